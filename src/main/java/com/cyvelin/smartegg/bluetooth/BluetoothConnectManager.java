/*
 * Drives one BLE device through a state machine: scan, connect, discover services, enable
 * notifications, then poll RSSI. beginFirstConnect sets isWorking and starts a Timer calling
 * excute every second; excute runs under a lock, starts a scan when idle and otherwise busy-waits
 * while a timed state stays unchanged, calling step2 when its limit passes. The callbacks
 * connected, serviceFound, notifySuccess and disconnected move curState forward or back from other
 * threads. Repeated failures send the state back to idle so a later tick rescans.
 */
package com.cyvelin.smartegg.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.text.TextUtils;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class BluetoothConnectManager {

  private static BluetoothConnectManager instance;

  public static BluetoothConnectManager getInstance() {
    if (instance == null) {
      instance = new BluetoothConnectManager();
    }
    return instance;
  }

  enum WorkState {
    idle, //闲置状态
    scanning,//扫描状态
    connectingTiming, //连接计时状态
    connected, //连接成功，但是没发现service
    findServiceTiming,//service timing
    serviceFinded, //service findind后
    enableNotifyTiming,//获取notify计时工作状态
    notifySuccess, //获取notify成功后工作状态
    disconnnected, //因异常导致的断开,主要用于停留在每个状态时间长了,强行重连
  }

  /**
   * volatile because callbacks on other threads change it while excute's wait loops poll it.
   */
  volatile WorkState curState = WorkState.idle; //当前工作状态

  public volatile boolean isWorking = false; //当前manager是否工作
  Timer checkTimer = null;

  int timeoutTimes = 0; //通信超时的次数，超过5次后，重新连接一次
  String currentEggAddress = ""; ///当前的地址


  /**
   * Makes sure only one excute body runs at a time.
   */
  private final Lock lock = new ReentrantLock();

  public boolean isWorking() {
    return isWorking;
  }

  public boolean isConnected() {
    return curState == WorkState.notifySuccess;
  }

  /**
   * Several of the ifs below can run in one call: after waiting out one timed state, the state a
   * callback set meanwhile is handled by the next if. waitIdle(1) sleeps at least 1 ms, so each
   * loop's cnt is a lower bound on elapsed milliseconds.
   */
  public void excute() {
    lock.lock();
    if (!isWorking) {
      lock.unlock();
      return;
    }

    if (curState == WorkState.idle) {
      curState = WorkState.scanning;
      // The scan result arrives on the scanner's background thread, so curState can change while
      // the wait loop below is running.
      BleScanner.getInstance().scanAndConnect(new BleScanCallback() {
        @Override
        public void onScanComplete(String bleAddr) {
          if (TextUtils.isEmpty(bleAddr)) {
            curState = WorkState.idle;
          } else {  ///开始配对
            currentEggAddress = bleAddr;
            curState = WorkState.connectingTiming;
            TiBlueToothService.getInstance().connectAfterPair(bleAddr);
          }
        }
      });
    }
      /*******************此时的动作可能在其他线程，上面的线程对其后续的进行判断，以及影响********************/
    if (curState == WorkState.scanning) { //此时是后台线程

      int cnt = 0;

      while (curState == WorkState.scanning) ///扫描成功后已经自动连接
      {
        ++cnt;
        waitIdle(1);
        // Gives up after Bluetooth_Scan_Period + 1000 iterations, about 6 s with the default 5000,
        // one second longer than the scanner waits before reporting.
        if (cnt > BlueToothConfig.Bluetooth_Scan_Period + 1000) {
          curState = WorkState.idle;
          break;
        }
      }
    }

        /*******************此时的动作可能在其他线程,非核心，*******************/
    if (curState == WorkState.connectingTiming) { ///此时是后台线程
      int cnt = 0;
      while (curState == WorkState.connectingTiming) {
        ++cnt;
        waitIdle(1);
        // After about Bluetooth_Connect_MaxTime ms without a connection, step2 disconnects and
        // either retries the same address or returns to idle.
        if (cnt > BlueToothConfig.Bluetooth_Connect_MaxTime) {
          step2();
          break;
        }
      }
    }

    if (curState == WorkState.findServiceTiming) //超时线程处理
    {
      int cnt = 0;
      while (curState == WorkState.findServiceTiming) {
        ++cnt;
        waitIdle(1);
        if (cnt > BlueToothConfig.Bluetooth_FindService_MaxTime) {
          step2();
          break;
        }
      }
    }

    if (curState == WorkState.enableNotifyTiming) {

      int cnt = 0;
      while (curState == WorkState.enableNotifyTiming) {
        ++cnt;
        waitIdle(1);
        if (cnt > BlueToothConfig.Bluetooth_Notify_MaxTime) {
          step2();
          break;
        }
      }
    }

    // Reconnects straight to the last address without rescanning, after a one-second pause;
    // curState is set to connectingTiming first so the next tick times this attempt.
    if (curState == WorkState.disconnnected  ////此状态可能变为connect而跳出
        && !TextUtils.isEmpty(currentEggAddress)
        && TiBlueToothService.getInstance().getBleAdapter() != null) {
      if (BluetoothAdapter.checkBluetoothAddress(currentEggAddress)) {
        Log.d("BluetoothConnectManager", "checkBluetoothAddress true");
        curState = WorkState.connectingTiming;
        waitIdle(1000);
        TiBlueToothService.getInstance().connectAfterPair(currentEggAddress);

      } else {
        Log.d("BluetoothConnectManager", "checkBluetoothAddress false");
      }
    }

    // Once fully connected, each tick requests an RSSI reading.
    if (curState == WorkState.notifySuccess) {
      BluetoothUtils.getInstance().read_rssi();
    }

    lock.unlock();
  }

  /**
   * Clears the cached device fields in BlueToothConfig, disconnects, stops BluetoothUtils and
   * resets to idle; the timer keeps firing, but excute returns at once while isWorking is false.
   */
  public void disconnAndStopWork() {
    stopWork();
    Log.d("BluetoothConnectManager", "disconnAndStopWork");
    BlueToothConfig.charge = 0;
    BlueToothConfig.Serial_Number = "";
    BlueToothConfig.eggUserId = "";
    BlueToothConfig.rssi = -100;

    if (TiBlueToothService.getInstance() != null) {
      TiBlueToothService.getInstance().disconnect();
    }
    BluetoothUtils.getInstance().stopWork();
    curState = WorkState.idle;
  }

  public void setAddress(String address) {
    currentEggAddress = address;
  }

  public void beginFirstConnect() {
    startWork();
    Log.d("BluetoothConnectManager",
        "begin First Connect current state " + curState.name());
    // Only the first call creates the timer, which first runs after 10 ms and then every 1000 ms;
    // later calls only set isWorking again.
    if (checkTimer == null) {
      checkTimer = new Timer();
      checkTimer.schedule(new TimerTask() {
        @Override
        public void run() {
          excute();
        }
      }, 10, 1000);

    }
  }

  public void startWork() {
    if (isWorking) {
      return;
    }
    isWorking = true;
  }

  public void stopWork() {
    isWorking = false;
  }

  /**
   * Accepted only from idle, connectingTiming or disconnnected; it resets timeoutTimes and passes
   * through connected straight into findServiceTiming, so the next tick times service discovery.
   */
  public void connected() {
    if (curState == WorkState.idle || curState == WorkState.connectingTiming
        || curState == WorkState.disconnnected) {
      Log.d("BluetoothConnectManager", "change status to connect");
      timeoutTimes = 0;

      curState = WorkState.connected;
      curState = WorkState.findServiceTiming;
    }
  }

  int reConnectedTime = 0;

  /**
   * Ignored when already disconnnected, and a failure is counted only if it happens during
   * connectingTiming. Whatever the count, the method ends by setting disconnnected, so the next
   * tick reconnects to currentEggAddress directly.
   */
  public void disconnected() {
    if (curState == WorkState.disconnnected) {
      return;
    }

    if (curState == WorkState.connectingTiming) {
      reConnectedTime++;
    }

    Log.d("BluetoothConnectManager", "change status to disconnected 重连次数" + reConnectedTime);
    if (reConnectedTime >= 3) {
      curState = WorkState.idle;
      reConnectedTime = 0;
    }

    if (TiBlueToothService.getInstance() != null) {
      TiBlueToothService.getInstance().disconnect();
    }
    BluetoothUtils.getInstance().stopWork();
    curState = WorkState.disconnnected;
  }

  /**
   * Called when a timed state runs out, sharing reConnectedTime with disconnected. Starting from
   * 0, calls raise it to 1 and 2, each leaving disconnnected so excute retries the same address;
   * the third resets it to 0 and goes idle so the next tick rescans.
   */
  public void step2() {
    reConnectedTime++;
    Log.d("BluetoothConnectManager", "change status to disconnected 重连次数" + reConnectedTime);
    if (reConnectedTime < 3) {
      TiBlueToothService.getInstance().disconnect();
      curState = WorkState.disconnnected; //断开服务
    } else {  ///当前没有无服务，进入scann模式
      TiBlueToothService.getInstance().disconnect();
      curState = WorkState.idle;
      reConnectedTime = 0;
    }
  }

  /**
   * Sleeps 1 ms per unit, so waitIdle(n) takes at least n ms; an interruption is printed and the
   * loop continues.
   */
  public void waitIdle(int time) {
    while (time-- > 0) {
      try {
        Thread.sleep(1);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * enableNotify is issued before the switch to enableNotifyTiming, so serviceFinded holds only
   * for the length of that call.
   */
  public void serviceFound() {
    Log.d("BluetoothConnectManager", "service founded");
    curState = WorkState.serviceFinded;
    TiBlueToothService.getInstance().enableNotify();
    curState = WorkState.enableNotifyTiming;
  }

  /**
   * Starts BluetoothUtils, waits about 100 ms, then launches ReadEggStatusTask on a new thread.
   */
  public void notifySuccess() {
    Log.d("BluetoothConnectManager", "notify success");
    curState = WorkState.notifySuccess;
    BluetoothUtils.getInstance().startWork();
    waitIdle(100);
    new Thread(new ReadEggStatusTask()).start();
  }

  /**
   * From the fifth timeout on, each call disconnects and sets disconnnected; the count is reset
   * only by clearTimeout or connected, not here.
   */
  public void conmunicationTimeout() {
    ++timeoutTimes;
    Log.d("BluetoothConnectManager", "communication time out " + timeoutTimes);
    if (timeoutTimes >= 5) {
      TiBlueToothService.getInstance().disconnect();
      curState = WorkState.disconnnected;
    }
  }

  public void clearTimeout() {
    timeoutTimes = 0;
  }

  /**
   * Cancels the timer so excute stops being scheduled, then tears down as disconnAndStopWork does.
   */
  public void close() {
    if (checkTimer != null) {
      checkTimer.cancel();
      checkTimer = null;
    }
    disconnAndStopWork();
    curState = WorkState.idle;
  }
}
