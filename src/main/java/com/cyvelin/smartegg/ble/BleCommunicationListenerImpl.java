/*
 * Vibrates the phone for 200 ms when an incoming BLE frame starts with one of two byte pairs.
 * Frames starting 0x08 0x01 vibrate only while RunConstant.longTouchSendMode is false, and frames
 * starting 0x0C 0x01 vibrate in every case; the array must hold at least two bytes.
 */
package com.cyvelin.smartegg.ble;

import android.content.Context;

import com.cyvelin.smartegg.bluetooth.BleCommunicationListener;
import com.cyvelin.smartegg.constant.RunConstant;
import com.cyvelin.smartegg.local.LocalConstant;
import com.cyvelin.smartegg.utils.PhoneUtils;

public class BleCommunicationListenerImpl implements BleCommunicationListener {

  Context mContext;

  public BleCommunicationListenerImpl(Context context) {
    mContext = context;
  }

  @Override
  public void onDataReceived(byte[] data) {
    if (data[0] == (byte) 0x08 && data[1] == 0x1) {
      if (!RunConstant.longTouchSendMode) {
        PhoneUtils.Vibrate(mContext, 200, LocalConstant.getInstance(mContext).getKeys());
      }
    }
    if (data[0] == (byte) 0x0C && data[1] == 0x1) {
      PhoneUtils.Vibrate(mContext, 200, LocalConstant.getInstance(mContext).getKeys());
    }
  }
}
