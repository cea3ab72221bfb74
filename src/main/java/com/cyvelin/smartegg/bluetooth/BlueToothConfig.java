/*
 * Holds Bluetooth settings and the state of the current device as mutable static fields shared
 * across the Bluetooth code, among them the saved device list, scan and connection time limits in
 * milliseconds, and the weight that balances signal strength against saved-list order.
 */
package com.cyvelin.smartegg.bluetooth;

import java.util.LinkedList;
import java.util.Queue;

public class BlueToothConfig {

  public static String platformVersion = "";
  public static String hardwareVersion = "";
  public static String latestHardwareVersion = "";
  public static String binDownloadUrl = "";
  public static String deviceListStr = "";
  public static String connected_address = "";
  public static String connected_name = "";
  public static String Serial_Number = "";
  public static String lastConnectedMac = ""; //最后一个连接成功的地址
  public static boolean isNewEgg = true; //标记是否是不是新蛋或者成功连接过
  public static int rssi = -100;
  public static Queue<Integer> rssis = new LinkedList<Integer>();
  public static int egg_bage_temperature = -99;
  public static String eggUserId = "";
  public static int charge = -1;
  public static int eggTempreture = 0;

  public static int ecoTempreture = 25;
  public static int checknum = 0;
  public static int Bluetooth_Scan_Period = 5000; ///扫描周期
  public static int Bluetooth_Connect_MaxTime = 5000; ///连接时长
  public static int Bluetooth_FindService_MaxTime = 10000; ///查找service
  public static int Bluetooth_Notify_MaxTime = 5000; //notify

  /**
   * BleScanner scales signal weight by 10 minus this value and list-position weight by the value
   * itself, so with 3 a strong signal scores 35 and first place in the list 15.
   */
  public static int seekBarPercent = 3;//手机优先级和rssi的权重

  /**
   * Stores the reading as the current RSSI and also queues it in rssis, keeping readings in
   * arrival order.
   */
  public static void setRssi(int _rssi) {
    rssi = _rssi;
    rssis.offer(rssi);
  }

  public static int currentConnectFeedbackStatus = 0; //老版本设备连接上手机的状态

  public static int willSaveBlu_baseTemperature = 26;
  public static boolean isPublic = false;
  public static String eggNation = "";
}
