/*
 * Lets the user edit one stored beacon's settings (distance mode, sensitivity mode, cool-down
 * minutes and daily working window), sends them to the server and saves the result locally.
 * onCreate builds the views, then initData loads the beacon by the "ID" extra and renders each
 * setting as text. Each row opens a picker activity, and onActivityResult turns the returned text
 * or number back into the mode fields. Saving copies those fields into the loaded Beacon, and
 * after a zero rescode it stores the beacon, reloads the running beacons and closes the screen
 * through mHandler.
 */
package com.cyvelin.smartegg.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvelin.smartegg.api.SDCallback;
import com.cyvelin.smartegg.apimodel.SDBaseModel;
import com.cyvelin.smartegg.application.AIBLEService;
import com.cyvelin.smartegg.beacon.BeaconManager;
import com.cyvelin.smartegg.constant.RunConstant;
import com.cyvelin.smartegg.database.Beacon;
import com.cyvelin.smartegg.dbhelp.BeaconDbHelp;
import com.cyvelin.smartegg.local.LocalConstant;
import com.cyvelin.smartegg.update_beacon.UpdateBeaconApiService;
import com.cyvelin.smartegg.update_beacon.UpdateBeaconModelObject;
import com.cyvelin.smartegg.update_beacon.UpdateBeaconParamsMode;
import com.aicotech.aicoupdate.R;

public class UpdateBeaconActivity extends BaseActivity {

    /**
     * Request codes for startActivityForResult, so onActivityResult can tell which picker
     * returned.
     */
    private static final int DISTANCE_CODE = 8001;
    private static final int TIME_CODE = 8002;
    private static final int INTERVAL_CODE = 8003;
    private static final int SENSITIVITY_CODE = 8004;

    String TAG = "UpdateBeaconActivity";
    private int distance_mode1;

    private String sense;

    RelativeLayout layout_distance, layout_sense, layout_time, layout_circle;
    /**
     * distance_mode is 1 near, 2 middle, 3 far; sense_mode runs the other way in its labels: 3
     * high, 2 medium, 1 low.
     */
    private int distance_mode, sense_mode;
    TextView text_sense, text_time, text_circle, text_dis;
    private TextView btn_complete;
    /**
     * Cool-down length in minutes, such as 240 for four hours.
     */
    private int time;

    Beacon bean;
    /**
     * Working window as start and end text; equal values are shown as the all-day label, so the
     * initial "00:00"/"00:00" means all day.
     */
    String circle_time1 = "00:00", circle_time2 = "00:00";

    String circle1 = "00:00", circle2 = "00:00";
    private LayoutInflater myInflater;
    View parent;

    long beacon_id, user_beacon_id;



    /**
     * Created while the activity is being built, so it runs on the main thread; updateBeacon's
     * network callback posts what 1 here to do UI work and finish the activity.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 1) {
                dismissProgress();
                // Refreshes the beacon list so it shows the saved settings when this screen
                // closes.
                BeaconListFragment.instance.refresh();

                // A scene chooser may still be open beneath this screen; it is closed too, so the
                // user returns straight to the list.
                if (BeaconChooseSceneActivity.instance != null) {
                    BeaconChooseSceneActivity.instance.finish();
                }

                finish();
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.beacon_set);

        setStatusBarColor(findViewById(R.id.statusBarBackground), Color.rgb(66, 213, 145));

        initView();
        setBack();
        initData();
    }

    void initView() {


        myInflater = getLayoutInflater();
        // The beacon id comes in as a string extra; Integer.parseInt throws NumberFormatException
        // if it is absent or not a decimal integer.
        user_beacon_id =  Integer.parseInt(getIntent().getStringExtra("ID"));

        /* 总根目录 */
        parent = findViewById(R.id.main);

        text_sense = (TextView) findViewById(R.id.text_sense);
        text_time = (TextView) findViewById(R.id.text_time);
        text_circle = (TextView) findViewById(R.id.text_circle);
        text_dis = (TextView) findViewById(R.id.text_dis);

        layout_distance = (RelativeLayout) findViewById(R.id.layout_distance);

        layout_sense = (RelativeLayout) findViewById(R.id.layout_sense);
        layout_sense.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(UpdateBeaconActivity.this, BeaconChoseSensitivityActivity.class);
                // The current label text is sent, and the picker returns label text that
                // onActivityResult maps back to sense_mode.
                intent.putExtra("selectedSensitivity", text_sense.getText().toString());
                startActivityForResult(intent, SENSITIVITY_CODE);
            }
        });

        layout_time = (RelativeLayout) findViewById(R.id.layout_time);
        layout_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(UpdateBeaconActivity.this, BeaconChoseIntervalActivity.class);
                intent.putExtra("selected_time", text_time.getText().toString());
                startActivityForResult(intent, INTERVAL_CODE);
            }
        });



        layout_circle = (RelativeLayout) findViewById(R.id.layout_circle);
        layout_circle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(UpdateBeaconActivity.this, BeaconTimeSetActivity.class);
                // The current window goes to the time picker, whose "start_Time"/"end_Time" result
                // replaces circle_time1/2.
                intent.putExtra("startTime", circle_time1);
                intent.putExtra("endTime", circle_time2);
                startActivityForResult(intent, TIME_CODE);
            }
        });


        btn_complete = (TextView) findViewById(R.id.btn_complete);
        btn_complete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Resets the fields to defaults and redraws every label; nothing is stored until
                // save is pressed.
                useDefault();


                // Minutes under 60 show as minutes; 60 to 119 show as "1" plus the singular hour
                // label; from 120 the plural is used. For example, 240 / 60 = 4 gives the plural
                // label, and 90 / 60 = 1 gives the singular one.
                if ((time / 60) == 0) {
                    text_time.setText(String.valueOf(time) +  getString(R.string.KeyIbeaconCoolDownCellMin));
                } else {
                    if ((time / 60) > 1) {
                        text_time.setText(String.valueOf(time / 60) + getString(R.string.KeyIbeaconCoolDownCellHours));
                    } else {
                        text_time.setText(String.valueOf(time / 60) + getString(R.string.KeyIbeaconCoolDownCellHour));
                    }
                }

                if (circle_time1.equals(circle_time2)) {
                    text_circle.setText(R.string.KeyIbeaconWorkDurationAllDayTime);
                } else {
                    text_circle.setText(circle_time1 + "~" + circle_time2);
                    // Forced left to right so that "08:00~22:00" keeps its order in right-to-left
                    // locales.
                    text_circle.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                    text_circle.setTextDirection(View.TEXT_DIRECTION_LTR);

                }

                if (distance_mode == 1) {
                    text_dis.setText(getString(R.string.KeyIbeaconDistanceNear));


                } else if (distance_mode == 2) {
                    text_dis.setText(getString(R.string.KeyIbeaconDistanceMiddle));

                } else if (distance_mode == 3) {
                    text_dis.setText(getString(R.string.KeyIbeaconDistanceFar));
                }


                if (sense_mode == 3) {
                    text_sense.setText(getString(R.string.Key_ibeacon_High));

                } else if (sense_mode == 2) {
                    text_sense.setText(getString(R.string.Key_ibeacon_medium));

                } else if (sense_mode == 1) {
                    text_sense.setText(getString(R.string.Key_ibeacon_low));
                }

            }
        });


        setSave(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a connected device serial number the beacon cannot be tied to a device,
                // so saving is refused.
                if (TextUtils.isEmpty(AIBLEService.instance.getSerialNumber())) {
                    showMessageShort(R.string.Key_BLE_Disconnected);
                    return;
                }
                updateBeacon();
            }
        });

    }

    private void updateBeacon() {
        // getBeacon writes the edited fields into the loaded bean and returns that same object,
        // which the callback below changes further.
        final Beacon beacon = getBeacon();
        LocalConstant local = LocalConstant.getInstance(this);

        String token = local.getToken();
        // Every numeric setting is sent as a string.
        UpdateBeaconParamsMode params = new UpdateBeaconParamsMode(RunConstant.user_id, token,
                beacon.getUser_beacon_id()+"", beacon.getDistance_mode()+"", beacon.getStart_time(),
                beacon.getEnd_time(), beacon.getCdtime_mode()+"", beacon.getSense_mode()+"");
        showProgress();
        UpdateBeaconApiService service = new UpdateBeaconApiService(params);
        service.send(new SDCallback() {
            @Override
            public void onFailure(Exception e) {
                dismissProgress();
                checkNetWork();
            }

            @Override
            public void onResponse(final SDBaseModel model) {
                // Error reporting runs on the UI thread, while the code after it stays on the
                // callback's thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dealWithThingForHttpRequirErrorInfo(model);
                    }
                });
                UpdateBeaconModelObject data = (UpdateBeaconModelObject) model;

                // A rescode of 0 counts as success; the server's user_beacon_id and update time
                // then replace the local values.
                if(data.getRescode() == 0) {
                    beacon.setUser_beacon_id(Long.parseLong(data.user_beacon_id));
                    beacon.setUpdate_at(data.updated_at);
                    beacon.setId(Long.parseLong(data.user_beacon_id));
                    beacon.setRun_status(true);
                    // The first run is set 30 * 1000 ms, that is 30 seconds, after now.
                    beacon.setFirst_exec_time(System.currentTimeMillis() + 30 *1000);

                    // The beacon is saved first, so the query below returns it when BeaconManager
                    // is reloaded with the running beacons of this user and device.
                    BeaconDbHelp.getHelp(getApplicationContext()).saveOrUpdate(beacon);

                    //更新数据库查到的最新数据
                    BeaconManager.getInstance().loadBeacon(BeaconDbHelp.getHelp(getApplicationContext())
                            .getBeaconRunStatus(RunConstant.user_id, AIBLEService.instance.getSerialNumber()));

                    // Dismissing the progress, refreshing and finishing need the main thread, so
                    // they are handed to mHandler.
                    mHandler.sendEmptyMessage(1);
                }else {
                    // On a nonzero rescode the progress is dismissed and the screen stays open for
                    // another try.
                    dismissProgress();
                }
            }
        });
    }

    //初始化数据
    void initData() {
        // Looks up the stored beacon by the id passed in; if none is found, every setting keeps
        // its field initial value (time 0, window "00:00"/"00:00").
        bean = BeaconDbHelp.getHelp(getApplicationContext()).getBeaconByUserBeaconId(user_beacon_id+"");
        if(bean != null) {
            beacon_id = bean.getId();

            time = bean.getCdtime_mode();
            distance_mode = bean.getDistance_mode();
            sense_mode = bean.getSense_mode();

            circle_time1 = bean.getStart_time();
            circle_time2 = bean.getEnd_time();
        }else {
            beacon_id = 0;
        }


        // Same rendering as the complete button, here applied to the loaded values.
        if ((time / 60) == 0) {
            text_time.setText(String.valueOf(time) + getString(R.string.KeyIbeaconCoolDownCellMin));
        } else {
            if ((time / 60) > 1) {
                text_time.setText(String.valueOf(time / 60) + getString(R.string.KeyIbeaconCoolDownCellHours));
            } else {
                text_time.setText(String.valueOf(time / 60) +  getString(R.string.KeyIbeaconCoolDownCellHour));
            }

        }

        if (circle_time1.equals(circle_time2)) {
            text_circle.setText(R.string.KeyIbeaconWorkDurationAllDayTime);
        } else {
            text_circle.setText(circle_time1 + "~" + circle_time2);
            text_circle.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            text_circle.setTextDirection(View.TEXT_DIRECTION_LTR);

        }


        if (distance_mode == 1) {
            text_dis.setText(getString(R.string.KeyIbeaconDistanceNear));


        } else if (distance_mode == 2) {
            text_dis.setText(getString(R.string.KeyIbeaconDistanceMiddle));

        } else if (distance_mode == 3) {
            text_dis.setText(getString(R.string.KeyIbeaconDistanceFar));
        }


        // A sense_mode outside 1 to 3 leaves the layout's own text in place.
        if (sense_mode == 3) {
            text_sense.setText(getString(R.string.Key_ibeacon_High));

        } else if (sense_mode == 2) {
            text_sense.setText(getString(R.string.Key_ibeacon_medium));

        } else if (sense_mode == 1) {
            text_sense.setText(getString(R.string.Key_ibeacon_low));
        }



        //点击监听
        layout_distance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current mode is passed as an int, and the picker answers with
                // "distanceMode".
                Intent intent = new Intent(UpdateBeaconActivity.this, DistanceSetActivity.class);
                intent.putExtra("distance_mode", distance_mode);
                startActivityForResult(intent, DISTANCE_CODE);
            }
        });
    }

    /**
     * Overwrites the loaded bean with the screen's values, resets its last execution time to 0 and
     * marks it running for the connected device.
     */
    public Beacon getBeacon() {
        bean.setDistance_mode(distance_mode);
        bean.setSense_mode(sense_mode);
        bean.setStart_time(circle_time1);
        bean.setEnd_time(circle_time2);
        bean.setCdtime_mode(time);
        bean.setLast_exec_time(0L);
        bean.setImei(AIBLEService.instance.getSerialNumber());
        bean.setRun_status(true);
        return bean;

    }

    //恢复默认数据
    public void useDefault() {

        // Defaults: window 08:00 to 22:00, middle distance, medium sensitivity and 240 minutes
        // (shown as 4 hours).
        circle_time1 = "08:00";
        circle_time2 = "22:00";

        distance_mode = 2;
        sense_mode = 2;
        time = 240;



    }


    //点击返回键
    @Override
    public void onBackPressed() {
        // Closes without saving; edits made here are lost.
        this.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //距离设置的回调
        if (requestCode == DISTANCE_CODE && resultCode == RESULT_OK) {
            //首先判断是否是距离设置返回的值
            distance_mode1 = data.getIntExtra("distanceMode", 1);
            // An absent extra falls back to 1, near.
            distance_mode = data.getIntExtra("distanceMode", 1);
            if (distance_mode1 == 1) {
                text_dis.setText(getString(R.string.KeyIbeaconDistanceNear));
            } else if (distance_mode1 == 2) {
                text_dis.setText(getString(R.string.KeyIbeaconDistanceMiddle));

            } else if (distance_mode1 == 3) {
                text_dis.setText(getString(R.string.KeyIbeaconDistanceFar));
            }

        } else if (requestCode == TIME_CODE && resultCode == RESULT_OK) {
            //首先判断是否是时间选择返回的值
            circle1 = data.getStringExtra("start_Time");
            circle2 = data.getStringExtra("end_Time");

            // Stored in circle_time1/2 as well, since those are what getBeacon saves and what the
            // time picker receives next.
            circle_time1 = data.getStringExtra("start_Time");
            circle_time2 = data.getStringExtra("end_Time");

            if (circle1.equals(circle2)) {
                text_circle.setText(R.string.KeyIbeaconWorkDurationAllDayTime);
            } else {
                text_circle.setText(circle1 + "~" + circle2);
                text_circle.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                text_circle.setTextDirection(View.TEXT_DIRECTION_LTR);

            }
        } else if (requestCode == INTERVAL_CODE && resultCode == RESULT_OK) {

            // The interval comes back as display text, a number followed by a unit label, which is
            // parsed back into minutes.
            String selectedTime = data.getStringExtra("selectedTime");

            // The number before the minute label is used as is, for example "30" plus the minute
            // label gives 30.
            if (selectedTime.contains(getString(R.string.KeyIbeaconCoolDownCellMin))) {
                time = Integer.parseInt(selectedTime.substring(0, selectedTime.indexOf(getString(R.string.KeyIbeaconCoolDownCellMin))));
            }
            // An hour label overrides the minute result, and its number is multiplied by 60, so
            // "2" plus the plural label gives 120.
            if (selectedTime.contains(getString(R.string.KeyIbeaconCoolDownCellHours))) {
                time = Integer.parseInt(selectedTime.substring(0, selectedTime.indexOf(getString(R.string.KeyIbeaconCoolDownCellHours))));
                time *= 60;
            } else if (selectedTime.contains(getString(R.string.KeyIbeaconCoolDownCellHour))) {
                time = Integer.parseInt(selectedTime.substring(0, selectedTime.indexOf(getString(R.string.KeyIbeaconCoolDownCellHour))));
                time *= 60;
            }

            // The returned text is shown unchanged rather than rebuilt from time.
            text_time.setText(selectedTime);
        } else if (requestCode == SENSITIVITY_CODE && resultCode == RESULT_OK) {
            sense = data.getStringExtra("selectedSensitivity");

            // Label text is mapped back to a mode by comparing it with the localized strings; text
            // that matches none leaves sense_mode unchanged.
            if (sense.equals(getString(R.string.Key_ibeacon_High))) {
                sense_mode = 3;

            } else if (sense.equals(getString(R.string.Key_ibeacon_medium))) {
                sense_mode = 2;
            } else if (sense.equals(getString(R.string.Key_ibeacon_low))) {
                sense_mode = 1;
            }
            // The label is updated even when no mode matched.
            text_sense.setText(sense);
        }

    }

}
