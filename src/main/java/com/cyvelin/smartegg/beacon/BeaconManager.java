/*
 * Decides when beacon scenes fire, using a rolling window of signal-strength readings. start runs
 * a worker thread that reads AIBLEService's RSSI every second and calls push, which stores the
 * reading and runs calculate. calculate checks each beacon from loadBeacon for run status, first
 * run time, cooldown and a daily time window, then counts recent readings above a distance
 * threshold. On a match, excute stamps the run time and posts message 101 to the handler. The
 * beacons list is shared between threads and guarded by locking on it.
 */
package com.cyvelin.smartegg.beacon;

import android.os.Handler;
import android.os.Message;

import com.cyvelin.smartegg.application.AIBLEService;
import com.cyvelin.smartegg.database.Beacon;
import com.orhanobut.logger.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class BeaconManager {
    final String TAG = "BeaconManager";
    /**
     * Recent RSSI readings, newest at index 0, at most MAX_RSSI entries.
     */
    List<Integer> rssi_queue = new ArrayList<>();
    List<Beacon> beacons;
    public static final int MAX_RSSI = 10;
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    public BeaconManager() {
    }

    public static BeaconManager getInstance() {
        if (instance == null) {
            instance = new BeaconManager();
            instance.beacons = new ArrayList<Beacon>();
        }
        return instance;
    }
    public static BeaconManager instance;

    public void push(int rssi) {
        // When the queue is full, the oldest reading at the end is dropped before the new one goes
        // in front. For example, after 12 pushes the queue holds pushes 12 down to 3.
        if (rssi_queue.size() == MAX_RSSI)
            rssi_queue.remove(rssi_queue.size() - 1);
        rssi_queue.add(0, rssi);
        if (isExcuting) {
            return;
        }
        calculate();

    }

    public int getRssi() {
        if (rssi_queue.size() > 0)
            return rssi_queue.get(0);
        return 0;
    }

    Handler mHandler;

    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    public void start() {

        // Repeated calls do nothing while it is running. After stop, a new worker thread replaces
        // the old one.
        if (isWorking) return;
        isWorking = true;
        try {
            worker = new Thread(readRssiRunnable);
            worker.start();
        } catch (Exception e) {
            Logger.t(TAG).d("beacon start exception: "+e.toString());
        }

    }

    public void stop() {
        isWorking = false;
    }

    public void calculate() {
        synchronized (beacons) {
            long t = System.currentTimeMillis();
            for (Beacon beacon : beacons) {
                if (!beacon.getRun_status())
                    continue;
                Long first_exec_time = beacon.getFirst_exec_time();
                if (first_exec_time != null) {
                    if (System.currentTimeMillis() < first_exec_time)
                        continue;
                }
                Logger.t(TAG).d("last_exec_time:" + beacon.getLast_exec_time());
                // cdtime_mode is in minutes, so with 5 a beacon that ran less than 300000 ms ago
                // is skipped. A last run time of 0 means the beacon has never run.
                if (beacon.getLast_exec_time() > 0 && (t - beacon.getLast_exec_time() < beacon.getCdtime_mode() * 60 * 1000)) {
                    continue;
                }
                Logger.t(TAG).d("pass cd time check:" + beacon.getScene_id());
                try {
                    Logger.t(TAG).d("check:mode" + beacon.getScene_id());
                    // When start and end times are equal there is no window, so the beacon passes
                    // at any hour.
                    if (!beacon.getStart_time().equals(beacon.getEnd_time())) {
                        Date s = sdf1.parse(sdf.format(new Date()) + " " + beacon.getStart_time());
                        Date e = sdf1.parse(sdf.format(new Date()) + " " + beacon.getEnd_time());
                        long t1 = s.getTime();
                        long t2 = e.getTime();
                        // a window that ends before it starts runs past midnight
                        if (t1 > t2) {

                            Calendar calendar = Calendar.getInstance();
                            // Example for 22:00 to 06:00: at 03:00 t is before today's end, so
                            // start moves to 22:00 yesterday and t passes. At 23:30 end moves to
                            // 06:00 tomorrow and t passes. At 12:00 end also moves to tomorrow,
                            // but t is before 22:00, so the beacon is skipped.
                            if (t <= t2) {
                                calendar.setTime(s);
                                calendar.add(Calendar.DATE, -1);
                                t1 = calendar.getTime().getTime();
                            } else {
                            calendar.setTime(e);
                            calendar.add(Calendar.DATE, 1);
                            Date d = calendar.getTime();
                            t2 = d.getTime();
                            }

                        }
                        if (t < t1 || t > t2) {
                            continue;
                        }
                    }
                } catch (Exception ex) {
                    // A time that fails to parse is printed, and the beacon goes on to the RSSI
                    // check without a window check.
                    ex.printStackTrace();
                }
                Logger.t(TAG).d("pass circle check:" + beacon.getScene_id());
                if (rssi_queue.size() > 0) {
                    // Each mode needs every one of its last N readings above the threshold: N is
                    // 10 for mode 1, 5 for mode 2 and 2 for mode 3. With fewer stored readings
                    // than N the count cannot pass, and other modes fire nothing.
                    switch (beacon.getSense_mode()) {
                        case 1:
                            if (getSense(beacon.getDistance_mode(), 10) > 9) {
                                excute(beacon);
                            }
                            break;
                        case 2:
                            if (getSense(beacon.getDistance_mode(), 5) > 4) {
                                excute(beacon);
                            }
                            break;
                        case 3:
                            if (getSense(beacon.getDistance_mode(), 2) > 1) {
                                excute(beacon);
                            }
                            break;
                    }
                }
            }
        }
    }

    public void loadBeacon(List<Beacon> list) {
        // Replaces the list under the same lock that calculate holds, so a pass never sees it half
        // filled.
        synchronized (beacons) {
            beacons.clear();
            beacons.addAll(list);
        }
    }

    public void excute(Beacon beacon) {
        isExcuting = true;
        beacon.setLast_exec_time(System.currentTimeMillis());
        Message message = new Message();
        message.what = 101;
        message.obj = beacon;
        // setHandler must be called before any beacon fires.
        mHandler.sendMessage(message);
        isExcuting = false;
    }

    /**
     * Counts how many of the newest length readings are above the threshold: -65, -80 or -100 for
     * mode 1, 2 or 3, and 0 for any other mode. For example, mode 2 with readings -70, -85, -75
     * and length 5 caps length at 3 and counts 2.
     */
    public int getSense(int mode, int length) {
        int sense = 0;
        if (mode == 1) sense = -65;
        if (mode == 2) sense = -80;
        if (mode == 3) sense = -100;
        int count = 0;
        if (length > rssi_queue.size())
            length = rssi_queue.size();
        for (int i = 0; i < length; i++) {
            if (rssi_queue.get(i) > sense)
                count++;
        }
        return count;
    }

    boolean isExcuting = false;

    public boolean containScene(String scene_id) {
        try {
            // Returns false when scene_id is not a number or when no loaded beacon has that id.
            long id = Long.parseLong(scene_id);
            for (int i = 0; i < beacons.size(); i++) {
                if (beacons.get(i).getScene_id() == id)
                    return true;
            }
        } catch (Exception ex) {

        }
        return false;
    }

    volatile boolean isWorking = false;
    volatile Thread worker;
    Runnable readRssiRunnable = new Runnable() {
        @Override
        public void run() {

            // Checking worker lets an old thread exit once start has replaced it with a new one.
            while (isWorking && Thread.currentThread() == worker) {
                try {
                    int rssi = AIBLEService.instance.getRssi();
                    push(rssi);
                    Thread.sleep(1000);

                } catch (Exception e) {
                    Logger.t(TAG).d("readRssiRunnable exception: "+e.toString());
                }
            }
        }
    };

}
