/*
 * Keeps, in the "settings" SharedPreferences, the last connected MAC address and a comma-separated
 * list of recently connected addresses, newest or most recently reused first. A successful
 * connection stores the address as last connected and brings it to the front of the list, where
 * new entries push out the oldest once five are held; a failed connection removes the address.
 * Every write commits synchronously.
 */
package com.cyvelin.smartegg.bluetooth;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

public class BleLocalConstant {

  /**
   * Created lazily with double-checked locking; the Context passed on the first call is the one
   * kept for the life of the process.
   */
  private static volatile BleLocalConstant instance;

  private SharedPreferences mPreferences;

  private SharedPreferences.Editor mEditor;

  private Context mContext;

  private String deviceList = "";

  private String lastConnectedMac = "";

  private BleLocalConstant(Context context) {
    mContext = context;
    mPreferences = mContext.getSharedPreferences("settings", Context.MODE_PRIVATE);
    mEditor = mPreferences.edit();
  }


  public static BleLocalConstant getInstance(Context context) {

    if (instance == null) {
      synchronized (BleLocalConstant.class) {
        if (instance == null) {
          instance = new BleLocalConstant(context);
        }
      }
    }
    return instance;
  }

  public String getDeviceList() {
    // Falls back to the field's empty string when nothing has been saved yet.
    return mPreferences.getString("deviceList", deviceList);
  }

  private void removeDeviceFromList(String macAddr) {
    if (TextUtils.isEmpty(macAddr)) {
      return;
    }

    String deviceList = mPreferences.getString("deviceList", null);
    if (deviceList == null || deviceList.isEmpty()) {
      return;
    }

    int index = deviceList.indexOf(macAddr);
    if (index == -1) {
      return;
    }

    // Keeps the text before the match; if the match ends the string, the comma before it is also
    // cut, otherwise the text after the match and its trailing comma is appended. Example:
    // removing B from "A,B,C" gives "A," + "C" = "A,C", and removing C gives "A,B".
    String newDeviceList = deviceList.substring(0, index);
    if (macAddr.length() + index == deviceList.length()) ////如果最后一个了
    {
      index = newDeviceList.lastIndexOf(",");
      if (index != -1)
      {
        newDeviceList = newDeviceList.substring(0, index);//去掉最后一个，号
      }
    } else {
      String bim11 = deviceList
          .substring(index + macAddr.length() + 1, deviceList.length());
      newDeviceList += bim11;
    }
    mEditor.putString("deviceList", newDeviceList);
    mEditor.commit();
  }

  public void putDeviceList(String macAddr) {
    if (TextUtils.isEmpty(macAddr)) {
      return;
    }
    String sourceDeviceList = mPreferences.getString("deviceList", null);
    String newDeviceList = "";
    Log.d("BluetoothConnectManager", "before:" + sourceDeviceList);
    if (sourceDeviceList == null || sourceDeviceList.isEmpty()) {
      newDeviceList = macAddr;
    } else {
      if (sourceDeviceList.contains(macAddr)) {
        //交换下顺序
        String[] macLists = sourceDeviceList.split(",");
        // A known address is swapped with the first entry rather than shifted, so reusing C in
        // "A,B,C" gives "C,B,A".
        int index = 0;
        for (; index < macLists.length; index++) {
          if (macAddr.equals(macLists[index])) {
            break;
          }
        }
        if (index > 0) {
          String temp = macLists[0];
          macLists[0] = macAddr;
          macLists[index] = temp;
        }

        for (index = 0; index < macLists.length; index++) {
          newDeviceList += macLists[index];
          if (index != macLists.length - 1) {
            newDeviceList += ",";
          }
        }

      } else {
        // A new address is prepended, and with five or more entries the last one is cut at the
        // final comma, so "A,B,C,D,E" plus F becomes "F,A,B,C,D".
        String[] macLists = sourceDeviceList.split(",");
        if (macLists.length < 5) {
          newDeviceList = macAddr + ",";
          newDeviceList += (sourceDeviceList);
        } else {
          newDeviceList = macAddr + ",";
          int index = sourceDeviceList.lastIndexOf(',');
          newDeviceList += sourceDeviceList.substring(0, index);
        }
      }
    }
    Log.d("BluetoothConnectManager", "after:" + newDeviceList);
    mEditor.putString("deviceList", newDeviceList);
    mEditor.commit();
  }

  public void setLastConnectedMac(String lastConnectedMac) {
    mEditor.putString("lastConnectedMac", lastConnectedMac);
    mEditor.commit();
  }

  public String getLastConnectedMac() {
    return mPreferences.getString("lastConnectedMac", lastConnectedMac);
  }


  public void connectSucceedToMySmartEgg(String macAddr) {
    if (TextUtils.isEmpty(macAddr)) {
      return;
    }
    setLastConnectedMac(macAddr);
    putDeviceList(macAddr);
  }

  public void connectFailedToOthersSmartEgg(String deviceMacAddr) {
    if (TextUtils.isEmpty(deviceMacAddr)) {
      return;
    }
    removeDeviceFromList(deviceMacAddr);
  }
}
