/*
 * Scans for BLE devices named AIBLEConstants.DEVICE_DEFAULT_NAME, keeps one entry per MAC with its
 * latest RSSI, and after a fixed period picks the best-scoring one. scanAndConnect clears the list
 * and starts scanning through TiBlueToothService's adapter, then a background thread waits
 * Bluetooth_Scan_Period ms, stops the scan and hands judgeWhichToConnect's choice to the
 * BleScanCallback. A device's score adds a signal-strength weight to a weight for its position in
 * BlueToothConfig.deviceListStr, and BlueToothConfig.seekBarPercent shifts the balance between
 * them. Pre-Lollipop systems use the legacy LeScanCallback, newer ones the BluetoothLeScanner API.
 */
package com.cyvelin.smartegg.bluetooth;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.cyvelin.smartegg.bluetooth.v2.AIBLEConstants;

import java.util.ArrayList;
import java.util.List;

public class BleScanner {

  /**
   * Created lazily without any locking.
   */
  public static BleScanner instance;

  public static BleScanner getInstance() {
    if (instance == null) {
      instance = new BleScanner();
    }
    return instance;
  }

  public boolean isScaningBle = false;
  /**
   * Guarded by synchronizing on the list itself, because scan callbacks and the background
   * selection thread both use it.
   */
  List<DeviceBean> mBluetoothDevices = new ArrayList<DeviceBean>();
  public static boolean foundLastConnectedMac = false;


  public void addDevice(String deviceName, String deviceMacAddress, int rssi) {
    Log.e("lastConnectedMac", BlueToothConfig.lastConnectedMac);

    if (TextUtils.isEmpty(deviceMacAddress)) {
      return;
    }

    if (TextUtils.isEmpty(deviceName)) {
      return;
    }

    // An address already seen only gets its RSSI refreshed, so each MAC appears once.
    synchronized (mBluetoothDevices) {
      for (DeviceBean mDeviceBean : mBluetoothDevices) {
        if (mDeviceBean.getMacAddr().equals(deviceMacAddress)) {
          mDeviceBean.setRssi(rssi);
          return;
        }
      }

      DeviceBean deviceBean = new DeviceBean();
      deviceBean.setMacAddr(deviceMacAddress);
      deviceBean.setName(deviceName);
      deviceBean.setRssi(rssi);
      mBluetoothDevices.add(deviceBean);
    }

    Log.d("BluetoothConnectManager", "scan ble device size " + mBluetoothDevices.size());
  }


  /**
   * Returns "" when no device was collected. Only a device with a weight above zero can win, and
   * because the test is strictly greater, ties keep the earlier entry. Example with seekBarPercent
   * 3: a device at -70 dBm scores (10-3)*4 = 28, plus (5-1)*3 = 12 if it is second in the saved
   * list, giving 40.
   */
  public String judgeWhichToConnect() {

    if (mBluetoothDevices.size() == 0) {
      return "";
    }

    int maxWeight = 0;

    DeviceBean good = null;

    synchronized (mBluetoothDevices) {
      for (DeviceBean deviceBean : mBluetoothDevices) {
        int weight = getRssiWeight(deviceBean.getRssi()) + getAddressWeight(deviceBean.getMacAddr());
        Log.d("BluetoothConnectManager", deviceBean.getMacAddr() + " weight is " + weight);
        if (weight > maxWeight) {
          good = deviceBean;
          maxWeight = weight;
        }
      }
    }
    return good.getMacAddr();
  }

  /**
   * Signals above -60, -80 and -100 dBm earn 5, 4 and 3 units of (10 - seekBarPercent); weaker
   * ones earn 0. With seekBarPercent 3 the tiers are 35, 28 and 21.
   */
  int getRssiWeight(int rssi) {
    if (rssi > -60) {
      return (10 - BlueToothConfig.seekBarPercent) * 5;
    }
    if (rssi > -80) {
      return (10 - BlueToothConfig.seekBarPercent) * 4;
    }
    if (rssi > -100) {
      return (10 - BlueToothConfig.seekBarPercent) * 3;
    }
    return 0;
  }

  /**
   * A saved address scores (5 - position) * seekBarPercent, so with 3 the first entry earns 15 and
   * the fifth 3; addresses not in the list earn 0.
   */
  int getAddressWeight(String macAddr) {

    if (BlueToothConfig.deviceListStr == null || BlueToothConfig.deviceListStr.isEmpty()) {
      return 0;
    }
    String[] macLists = BlueToothConfig.deviceListStr.split(",");
    for (int i = 0; i < macLists.length; i++) {
      if (macLists[i].equals(macAddr)) {
        return (5 - i) * BlueToothConfig.seekBarPercent;
      }
    }
    return 0;
  }


  private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
    @Override
    public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
      Log.d("BluetoothConnectManager", "搜索到蓝牙  " + device.getName());
      // Drops unnamed devices, signals at or below -100 dBm and any name other than the default
      // device name, so only matching devices reach addDevice.
      if ("".equals(device.getName()) || rssi <= -100 || device.getName() == null) {
        return;
      }
      if (!AIBLEConstants.DEVICE_DEFAULT_NAME.equals(device.getName())) {
        return;
      }
      addDevice(device.getName(), device.getAddress(), rssi);
    }
  };

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public void scanLeDevice(final BluetoothAdapter bluetoothAdapter, final boolean enable) {
    if (enable) {
      synchronized (mBluetoothDevices) {
        mBluetoothDevices.clear();
      }
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
        bluetoothAdapter.startLeScan(mLeScanCallback);
      } else {
        // A new ScanCallback is made for each scan and kept in the field so the stop branch passes
        // the same instance to stopScan.
        mScanCallback = new ScanCallback() {
          public void onScanResult(final int callbackType, final ScanResult result) {
            // we got a result
            final BluetoothDevice device = result.getDevice();
            Log.d("BluetoothConnectManager", "搜索到蓝牙  " + device.getName());
            if ("".equals(device.getName()) || result.getRssi() <= -100 || device.getName()
                == null) {
              return;
            }
            if (!AIBLEConstants.DEVICE_DEFAULT_NAME.equals(device.getName())) {
              return;
            }
            addDevice(device.getName(), device.getAddress(), result.getRssi());
          }

          public void onBatchScanResults(List<ScanResult> results) {
            for (ScanResult sr : results) {
            }
          }

          public void onScanFailed(int errorCode) {
            // scan failed
            Log.e("BluetoothConnectManager", "Error Code: " + errorCode);
          }
        };
        bluetoothAdapter.getBluetoothLeScanner().startScan(mScanCallback);
      }
      Log.d("BluetoothConnectManager", "begin scanning...................");
      isScaningBle = true;
    } else {
      isScaningBle = false;
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
        bluetoothAdapter.stopLeScan(mLeScanCallback);
      } else {
        if (mScanCallback != null) {
          bluetoothAdapter.getBluetoothLeScanner().stopScan(mScanCallback);
        }
      }
      Log.d("BluetoothConnectManager", "stop scanning...................");
    }
  }

  ScanCallback mScanCallback = null;

  /**
   * Returns without scanning or calling back when TiBlueToothService has no instance; any
   * exception inside the thread is swallowed, and the callback is then not invoked.
   */
  public void scanAndConnect(final BleScanCallback callback) {
    Log.d("TiBlueToothService", "called by blescanner before ");
    if (TiBlueToothService.getInstance() == null) {
      return;
    }
    Log.d("TiBlueToothService", "called by blescanner after");

    scanLeDevice(TiBlueToothService.getInstance().getBleAdapter(), true);
    Log.e("seekBarPercent", BlueToothConfig.seekBarPercent + "");

    new Thread(new Runnable() {
      @Override
      public void run() {
        int cnt = 0;
        try {
          // Sleeps in 200 ms steps until Bluetooth_Scan_Period ms have passed; with the default
          // 5000 that is 25 sleeps.
          while (cnt < BlueToothConfig.Bluetooth_Scan_Period) {
            Thread.sleep(200);
            cnt += 200;
          }
          scanLeDevice(TiBlueToothService.getInstance().getBleAdapter(), false);
          String macAddres = judgeWhichToConnect();
          callback.onScanComplete(macAddres);
        } catch (Exception e) {

        }
      }
    }).start();
  }
}
