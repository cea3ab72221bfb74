/*
 * Starts recording dropped frames, then stops and returns a pair of an integer and a long.
 */
package com.cyvelin.smartegg.view.dslv;

import android.support.v4.util.Pair;

interface ILottieApplication {
    void startRecordingDroppedFrames();

    Pair<Integer, Long> stopRecordingDroppedFrames();
}
