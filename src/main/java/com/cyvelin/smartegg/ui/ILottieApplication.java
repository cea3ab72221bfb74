/*
 * Lets callers start recording dropped frames, then stop and get an Integer–Long pair.
 */
package com.cyvelin.smartegg.ui;

import android.support.v4.util.Pair;

interface ILottieApplication {
  void startRecordingDroppedFrames();
  Pair<Integer, Long> stopRecordingDroppedFrames();
}
