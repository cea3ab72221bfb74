/*
 * Shows the temperature history of the connected device and of the first two other named devices
 * as a line chart. The chart shows either the hours of one selected day or one daily average per
 * day across a month. At start-up it reads the device-name map and gives each device a coloured
 * slot. It then asks the BLE service how many days of records the device holds, requests that many
 * days (fewer when recent days are already stored), and decodes the returned bytes 25 per day into
 * hourly database records. Both chart views are built only from database queries, keyed by the
 * shared selected date in year_c, month_c and day_c. The visibility of the list view doubles as
 * the flag for day or month mode.
 */
package com.cyvelin.smartegg.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvelin.smartegg.application.AIBLEService;
import com.cyvelin.smartegg.bluetooth.callback.AIBLEUserCallback;
import com.cyvelin.smartegg.bluetooth.v2.AIBLEConstants;
import com.cyvelin.smartegg.database.EggTempture;
import com.cyvelin.smartegg.dbhelp.EggTempretureDBHelp;
import com.cyvelin.smartegg.local.LocalConstant;
import com.cyvelin.smartegg.utils.MacInfo;
import com.cyvelin.smartegg.view.MyCalendar;
import com.cyvelin.smartegg.view.MyMarkerView;
import com.cyvelin.smartegg.view.dslv.TwoWayView;
import com.aicotech.aicoupdate.R;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as its own calendar listener through onDateSelect and as the click listener for the two
 * month arrows and the day and month tabs.
 */
public class TempretureRecordActivity extends BaseActivity implements MyCalendar.IKBAgendaEvent, View.OnClickListener{

    /**
     * Handler message codes. The handler also uses bare code 2 (decode allData, then redraw) and
     * code 5 (restart the one-second wait before code 2).
     */
    private static final int MESSAGE_WHAT_GET_TEMPERATURE_RECORD_DAYS = 3;
    private static final int MESSAGE_WHAT_RECEIVED_TEMPERATURE_RECORD_DAYS = 1;

    LineChart chart;
    /**
     * Parsed copy of the device-name map read in initView.
     */
    JSONArray arrays;
    TwoWayView list;
    Handler mHandler;
    private TextView topText = null;
    /**
     * Selected date, starting at today. year_c, month_c (1 to 12) and day_c feed every chart
     * query; the string forms are only an intermediate step.
     */
    private String sysDate = "";
    private String sys_year = "";
    private String sys_month = "";
    private String sys_day = "";
    private int year_c = 0;
    private int month_c = 0;
    private int day_c = 0;
    /**
     * Flat readings decoded by saveData, 25 per day with today's block first.
     */
    List<Integer> allData = new ArrayList<>();
    /**
     * Devices that get a chart line, in slot order: the connected device with the green legend
     * first, then up to two others. Each entry's colour is used for its line.
     */
    List<MacInfo> macInfolists = new ArrayList<>();
    /**
     * Every named device other than the connected one, in map order. Only the first two are copied
     * into macInfolists.
     */
    List<MacInfo> infoLists = new ArrayList<>();
    /**
     * Number of days in the displayed month, set by initView and updateMonth. getMonthInfo uses it
     * as the last x value.
     */
    private int dateMax = 0;
    private ImageView img_green;
    private ImageView img_red;
    private ImageView img_blue;
    private TextView tv_green;
    private TextView tv_red;
    private TextView tv_blue;
    private LinearLayout mBtnLeft;
    private LinearLayout mBtnRight;
    private LinearLayout mMonth;
    private LinearLayout mDay;
    private TextView month;
    private TextView day;
    private LinearLayout cl_background;
    /**
     * Shared by the constructor and onDateSelect. M and d give unpadded numbers, and splitting on
     * '-' yields the year, the 1-based month and the day.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
    MyCalendar mKBCalendar;
    private int mDate;
    /**
     * Kept as a field so getMonthInfo can replace the hourly range and labels right after
     * initChart has set them.
     */
    private XAxis xAxis;
    /**
     * Field initializers, including sdf, have already run here, so the selected date starts at
     * today before onCreate.
     */
    public TempretureRecordActivity() {
        sysDate = sdf.format(new Date());
        sys_year = sysDate.split("-")[0];
        sys_month = sysDate.split("-")[1];
        sys_day = sysDate.split("-")[2];
        year_c = Integer.parseInt(sys_year);
        month_c = Integer.parseInt(sys_month);
        day_c = Integer.parseInt(sys_day);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run before any chart draw, because the chart reads macInfolists and the
        // header and calendar are filled there.
        setContentView(R.layout.tempreture_record);
        setStatusBarColor(findViewById(R.id.statusBarBackground), Color.rgb(66, 213, 145));
        initView();
        updateChartView();
    }

    public void initView(){
        tv_green = findViewById(R.id.tv_green);
        tv_red = findViewById(R.id.tv_red);
        tv_blue = findViewById(R.id.tv_blue);
        img_green = findViewById(R.id.img_green);
        img_red = findViewById(R.id.img_red);
        img_blue = findViewById(R.id.img_blue);
        list = findViewById(R.id.list);
        mBtnLeft = (LinearLayout)findViewById(R.id.btn_prev_month);
        mBtnRight = (LinearLayout)findViewById(R.id.btn_next_month);
        cl_background = findViewById(R.id.cl_background);
        mBtnLeft.setOnClickListener(this);
        mBtnRight.setOnClickListener(this);
        topText = (TextView) findViewById(R.id.tv_month);
        mMonth = findViewById(R.id.btn_month);
        mDay = findViewById(R.id.btn_day);
        mMonth.setOnClickListener(this);
        mDay.setOnClickListener(this);
        month = findViewById(R.id.month);
        day = findViewById(R.id.day);
        // Header text shows the selected month, formatted in the next method.
        addTextToTopTextView(topText, year_c, month_c);
        // Collects a Date for every day of the selected month to feed the calendar strip.
        ArrayList<Date> dateInfo = new ArrayList<>();
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        Date fromDate = null, toDate = null;
        try {
            fromDate = sdf.parse("01/" + month_c + "/" + year_c);
            // For December the string names month 13. SimpleDateFormat is lenient by default and
            // rolls this to the 1st of January of the next year, so the end bound still works.
            toDate = sdf.parse("01/"+ (month_c+1) + "/" + year_c);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTime(fromDate);
        Date d1 = cal.getTime();
        cal.setTime(toDate);
        Date d2 = cal.getTime();
        // Steps one day at a time from the 1st until it reaches the next month's 1st, so dateInfo
        // holds exactly the month's days, for example 30 entries for a 30-day month.
        while (!d1.equals(d2)) {
            cal.setTime(d1);
            dateInfo.add(d1);
            cal.add(Calendar.DAY_OF_MONTH, 1);
            d1 = cal.getTime();
        }
        String currentDate = sdf.format(new Date());
        try {
            cal.setTime(sdf.parse(currentDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        mDate = cal.getTime().getDate();
        dateMax = dateInfo.size();
        // The calendar gets this activity as its event listener and day_c preselected; the user's
        // picks come back through onDateSelect.
        mKBCalendar = new MyCalendar(this, this, day_c);
        mKBCalendar.setListDays(dateInfo);
        mKBCalendar.setDayNumberSize(15);
        mKBCalendar.loadKBCalendar();
        // Sends message 2 (decode allData and redraw) once one second passes with no further
        // message 5.
        Runnable waitLastPacketTimer = new Runnable() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(2);
            }
        };
        // Handler() with no Looper argument binds to the thread that created it, the main thread
        // during onCreate, so BLE callbacks that post here have their work run on the UI thread.
        mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what){
                    // Saves before drawing so the chart's database query already sees the new
                    // records.
                    case 2:{
                       saveData();
                       updateChartView();
                    }
                        break;
                    case MESSAGE_WHAT_GET_TEMPERATURE_RECORD_DAYS:{
                    beginReadTempretureFromEgg();
                    }
                    break;
                    case MESSAGE_WHAT_RECEIVED_TEMPERATURE_RECORD_DAYS: {
                        // The count reported by the device is reduced by one before use, and 0
                        // stays 0. A reported 7 therefore allows at most 6 days to be requested.
                        int dayNum = msg.arg1;
                        if (dayNum > 0) {
                            dayNum--;
                        }
                        judgeReadDayNumber(dayNum);
                    }
                    break;
                    // Each message 5 cancels the pending timer and starts it again. A burst of
                    // them leads to a single message 2, one second after the last.
                    case 5: {
                        mHandler.removeCallbacks(waitLastPacketTimer);
                        mHandler.postDelayed(waitLastPacketTimer, 1000);
                        break;
                    }
                }
            }
        };
        setBack();
        // The name map is a JSON array of objects with mac and name fields. Its order decides
        // which other devices take the red and blue slots.
        String json = LocalConstant.getInstance(this).getEggNameMap();
        try {
            arrays = new JSONArray(json);
            for (int i = 0;i<arrays.length();i++){
                JSONObject childs = (JSONObject) arrays.get(i);
                String mac = childs.getString("mac");
                String name = childs.getString("name");
                // If no service instance exists, the NullPointerException thrown here lands in the
                // empty catch below and no device gets a slot.
                if(AIBLEService.instance.getDeviceAddress().equals(mac)){
                    tv_green.setVisibility(View.VISIBLE);
                    img_green.setVisibility(View.VISIBLE);
                    tv_green.setText(name);
                    // The connected device goes first in macInfolists with its fixed line colour,
                    // matching the green legend views made visible above.
                    macInfolists.add(new MacInfo(mac,name,0xff55ad71));
                }else {
                    infoLists.add(new MacInfo(mac, name, 0));
                }
            }
            // Index 0 of the other devices takes the red legend slot and index 1 the blue one,
            // each copied into macInfolists with its colour. Devices beyond the second are not
            // charted. Any JSON error jumps to the empty catch and keeps the slots filled so far.
            if (infoLists.size() > 0) {
                for (int i = 0; i < infoLists.size(); i++) {
                    if (i == 0) {
                        infoLists.get(0).setColor(0xff946b6f);
                        tv_red.setVisibility(View.VISIBLE);
                        img_red.setVisibility(View.VISIBLE);
                        tv_red.setText(infoLists.get(0).getName());
                        macInfolists.add(new MacInfo(infoLists.get(0).getMac(), infoLists.get(0).getName(), infoLists.get(0).getColor()));
                    }else if(i ==1){
                        infoLists.get(1).setColor(0xff4766ad);
                        tv_blue.setVisibility(View.VISIBLE);
                        img_blue.setVisibility(View.VISIBLE);
                        tv_blue.setText(infoLists.get(1).getName());
                        macInfolists.add(new MacInfo(infoLists.get(1).getMac(), infoLists.get(1).getName(), infoLists.get(1).getColor()));
                    }
                }
            }
        }catch (Exception e){
        }
        // Starts the BLE chain: message 3, then beginReadTempretureFromEgg, then message 1, then
        // judgeReadDayNumber, then readTempretureFromEgg, then saveRecordTemperatureData.
        mHandler.sendEmptyMessage(MESSAGE_WHAT_GET_TEMPERATURE_RECORD_DAYS);
        // Draws from whatever the database already holds, before any BLE data arrives.
        updateChartView();
    }

    /**
     * Decides how many days to request. With nothing stored for the connected device it asks for
     * all dayNum days; otherwise it asks only back to the day of the newest stored record.
     */
    void judgeReadDayNumber(int dayNum) {
        EggTempture eggTempture = EggTempretureDBHelp.getHelp(this).getLatestByMac(AIBLEService.instance.getDeviceAddress());
        if (eggTempture == null) {
            readTempretureFromEgg(dayNum);
        } else {
            // Any parse failure falls into the empty catch, and no read is started.
            try {
                String dayString = eggTempture.getYear() + "-" + eggTempture.getMonth() + "-" + eggTempture.getDay();
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                Date lastRecordDate = format.parse(dayString);
                Date nowDate = format.parse(getNow());
                Calendar lastRecordCalendar = Calendar.getInstance();
                lastRecordCalendar.setTime(lastRecordDate);
                int lastRecordDay = lastRecordCalendar.get(Calendar.DAY_OF_YEAR);
                Calendar cal2 = Calendar.getInstance();
                cal2.setTime(nowDate);
                int recordDay = cal2.get(Calendar.DAY_OF_YEAR);
                // Counts days between the two midnights, rounded so a 23- or 25-hour
                // daylight-saving day still counts as one. It adds 1 so the newest record's own
                // day is read again; a record from yesterday gives 1 + 1 = 2.
                int betweenDay = (int) Math.round((nowDate.getTime() - lastRecordDate.getTime()) / 86400000.0) + 1;
                // Takes the smaller value: with dayNum 6 and betweenDay 2, two days are read.
                if (betweenDay > dayNum) {
                    readTempretureFromEgg(dayNum);
                } else {
                    readTempretureFromEgg(betweenDay);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * First step of the read chain. A missing service instance ends it, and a failed result sends
     * no message, so no records are read.
     */
    public void beginReadTempretureFromEgg() {
        if (AIBLEService.instance == null)
            return;

        AIBLEService.instance.getTemperatureRecordDays(new AIBLEUserCallback() {
            @Override
            public void onResult(boolean result, HashMap map) {
                if (result) {
                    // The cast unboxes the map value, so a missing key would throw
                    // NullPointerException inside the callback.
                    int dayNumber = (int) map.get(AIBLEConstants.RESULT_KEY_OP_TEMP_RECORD_DAYS);
                    // The day count goes through mHandler so judgeReadDayNumber runs on the
                    // handler's main thread.
                    Message msg = new Message();
                    msg.what = MESSAGE_WHAT_RECEIVED_TEMPERATURE_RECORD_DAYS;
                    msg.arg1 = dayNumber;
                    mHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Gives today's date as yyyy-MM-dd text. judgeReadDayNumber parses it back to get local
     * midnight for the day count.
     */
    public String getNow() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String dateStr = format.format(new Date(System.currentTimeMillis()));
        return dateStr;
    }

    /**
     * Requests dayNum days of hourly records. On success with a non-null map, the raw bytes are
     * passed to saveRecordTemperatureData.
     */
    public void readTempretureFromEgg(int dayNum) {
        AIBLEService.instance.getRecordTemperature(dayNum, new AIBLEUserCallback() {
            @Override
            public void onResult(boolean result, HashMap map) {
                if (result && map != null) {
                    byte[] recordTemp = (byte[])map.get(AIBLEConstants.RESULT_KEY_OP_RECORD_TEMPERATURE);
                    saveRecordTemperatureData(recordTemp);
                }
            }
        });
    }

    /**
     * Decodes allData into hourly records for the connected device, walking back one day per
     * 25-value block from today. The values are boxed ints used as they are, with no byte masking.
     * It runs on handler message 2.
     */
    public void saveData(){
        int days = 0;
        int len = allData.size();
        for(Integer c:allData){
            c.intValue();
        }
        // An empty list stores nothing, and message 4 is not sent either.
        if(len == 0){
            return;
        }else{
            // 25 values per day: one leading value, then 24 hourly values
            days = len/25;
            // A trailing partial block counts as one more day. For example, 60 values give 2 full
            // days plus 10, so 3 days, and the third day stops once ptr reaches len.
            if(len%25>0){
                days+=1;
            }

        }
        for(int i = 0;i < days;i++) {
            // The Calendar is rebuilt from the current time for each day, so subtracting i always
            // starts from today.
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
            int currenthour = cal.get(Calendar.HOUR_OF_DAY);
            // Relies on Calendar leniency: a day-of-month of 0 or less rolls back into the
            // previous month (0 is its last day), so block i gets the date i days before today.
            cal.set(Calendar.DAY_OF_MONTH, (cal.get(Calendar.DAY_OF_MONTH) -i));
            int year = cal.get(Calendar.YEAR);
            int month = cal.get(Calendar.MONTH) + 1;
            int day = cal.get(Calendar.DAY_OF_MONTH);
            for (int k = 0; k < 24; k++) {
                // Applies to today only: at 09:xx, hours 10 to 23 of today's block are skipped.
                if(i == 0 && k>currenthour){
                    continue;
                }
                // Index 0 of each block is never read. Hour k of day i sits at i*25+k+1, so hour 0
                // of yesterday is index 26.
                int ptr = i*25 + k + 1;
                if (ptr < len) {
                    int mValue = allData.get(ptr);
                    // values above 100 encode negative temperatures
                    if(mValue > 100 && mValue < 0xff){
                            mValue -= 0xff;
                        }
                        // A value of 0xff is not stored; every other value becomes one record.
                        if (mValue != 0xff) {
                        EggTempture eggTempture = new EggTempture();
                            eggTempture.setYear(year);
                        eggTempture.setMac(AIBLEService.instance.getDeviceAddress());
                        eggTempture.setMonth(month);
                        eggTempture.setDay(day);
                            eggTempture.setHour(k);
                            eggTempture.setTempreture(mValue);
                            // The record is written only when exist() reports no match, so reading
                            // the same days again does not rewrite what it already finds.
                            boolean isExist = EggTempretureDBHelp.getHelp(this).exist(eggTempture);
                            if (!isExist) {
                                EggTempretureDBHelp.getHelp(this).update(eggTempture);
                            }
                        }
                    } else {
                        // A block cut short ends the hour loop. Later days start past len as well,
                        // so they store nothing.
                        break;
                    }

            }
        }
        mHandler.sendEmptyMessage(4);
    }

    /**
     * Decodes the byte buffer from getRecordTemperature. Block 0 is today and block 1 is
     * yesterday, and each stored hour becomes one EggTempture record for the connected device.
     */
    public void saveRecordTemperatureData(byte[] allData) {
        int days = 0;
        int len = allData.length;
        for (byte c : allData) {
        }
        if (len == 0) {
            return;
        } else {
            // 25 bytes per day: one leading byte, then 24 hourly values
            days = len / 25;
            // Same round-up as saveData: 30 bytes make one full day plus a partial second day
            // whose loop breaks once ptr reaches 30.
            if (len % 25 > 0) {
                days += 1;
            }
        }
        for (int i = 0; i < days; i++) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
            int currenthour = cal.get(Calendar.HOUR_OF_DAY);
            // Same lenient day rollback as in saveData: block i is dated i days before today,
            // crossing month and year ends as needed.
            cal.set(Calendar.DAY_OF_MONTH, (cal.get(Calendar.DAY_OF_MONTH) - i));
            int year = cal.get(Calendar.YEAR);
            // Calendar.MONTH is 0-based. Adding 1 stores the same 1-based month that month_c uses
            // in the chart queries.
            int month = cal.get(Calendar.MONTH) + 1;
            int day = cal.get(Calendar.DAY_OF_MONTH);
            for (int k = 0; k < 24; k++) {
                if (i == 0 && k > currenthour) {
                    continue;
                }
                int ptr = i * 25 + k + 1;
                if (ptr < len) {
                    // Masking with 0x00ff turns the signed byte into 0 to 255. A byte of -5
                    // becomes 251, which the next step maps to 251 - 255 = -4.
                    int mValue = (allData[ptr] & 0x00ff);
                    // values above 100 encode negative temperatures
                    if (mValue > 100 && mValue < 0xff) {
                        mValue -= 0xff;
                    }
                    if (mValue != 0xff) {
                        EggTempture eggTempture = new EggTempture();
                        eggTempture.setYear(year);
                        eggTempture.setMac(AIBLEService.instance.getDeviceAddress());
                        eggTempture.setMonth(month);
                        eggTempture.setDay(day);
                        eggTempture.setHour(k);
                        eggTempture.setTempreture(mValue);
                        // As in saveData, only records that exist() does not find are written.
                        boolean isExist = EggTempretureDBHelp.getHelp(this).exist(eggTempture);
                        if (!isExist) {
                            EggTempretureDBHelp.getHelp(this).update(eggTempture);
                        }
                    }
                } else {
                    break;
                }

            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Builds the header from the year and the 1-based month, e.g. year_c and 7 parse as the
     * seventh month of that year.
     */
    private void addTextToTopTextView(TextView view, int year, int month) {
        String monStr = year+"-"+month;

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM", Locale.getDefault());
        Date dat = null;
        try {
            dat = sdf.parse(monStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // KeyDateMonthFormat is a string resource used as the android.text.format.DateFormat
        // pattern, so the header follows the app's localized month format.
        CharSequence cs = DateFormat.format(this.getResources().getString(R.string.KeyDateMonthFormat), dat);
        view.setText(cs.toString());
    }

    /**
     * Called by MyCalendar when a day is picked. It re-derives year_c, month_c and day_c through
     * the same yyyy-M-d split as the constructor, then draws the hourly chart for that day.
     */
    @Override
    public void onDateSelect(Date date) {
        sysDate = sdf.format(date);
        sys_year = sysDate.split("-")[0];
        sys_month = sysDate.split("-")[1];
        sys_day = sysDate.split("-")[2];
        year_c = Integer.parseInt(sys_year);
        month_c =Integer.parseInt(sys_month);
        day_c = Integer.parseInt(sys_day);
        updateChartView();
    }

    /**
     * The arrows shift the displayed month. The two tabs switch between the hourly day chart and
     * the monthly average chart and swap the tab colours and background image.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next_month:
                updateView(1);
                break;

            case R.id.btn_prev_month:
                updateView(-1);
                break;
            case R.id.btn_month:{
                // Hiding the list marks month mode; updateView reads this back through isShown()
                // to pick which chart to redraw.
                list.setVisibility(View.GONE);
                month.setTextColor(getResources().getColor(R.color.green));
                day.setTextColor(Color.BLACK);
                cl_background.setBackground(getResources().getDrawable(R.mipmap.month_right));
                getMonthInfo();
            }
            break;
            case R.id.btn_day:{
                day.setTextColor(getResources().getColor(R.color.green));
                cl_background.setBackground(getResources().getDrawable(R.mipmap.day_left));
                month.setTextColor(Color.BLACK);
                list.setVisibility(View.VISIBLE);
                updateChartView();
            }
            break;
        }
    }
    /**
     * Moves month_c by i (plus or minus 1) and rolls the year over: 12 + 1 becomes month 1 of the
     * next year, and 1 - 1 becomes month 12 of the previous year.
     */
    private void updateView(int i) {
        month_c += i;
        if (month_c > 12) {
            month_c = 1;
            year_c++;
        } else if (month_c == 0) {
            month_c = 12;
            year_c--;
        }
        addTextToTopTextView(topText, year_c, month_c);
        // updateMonth runs before the redraw, so dateMax and day_c already match the new month
        // when the chart queries the database.
        updateMonth(year_c, month_c);
        if(list.isShown()){
            updateChartView();
        }else{
            getMonthInfo();
        }

    }
    /**
     * Rebuilds the calendar strip for the given month, using the same lenient next-month end bound
     * as initView, and refreshes dateMax.
     */
    private void updateMonth(int year, int month) {
        ArrayList<Date> dateInfo = new ArrayList<>();
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        Date fromDate = null, toDate = null;
        try {
            fromDate = sdf.parse("01/" + month + "/" + year);
            toDate = sdf.parse("01/"+ (month+1) + "/" + year);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTime(fromDate);
        Date d1 = cal.getTime();
        cal.setTime(toDate);
        Date d2 = cal.getTime();
        while (!d1.equals(d2)) {
            cal.setTime(d1);
            dateInfo.add(d1);
            cal.add(Calendar.DAY_OF_MONTH, 1);
            d1 = cal.getTime();
        }
        dateMax = dateInfo.size();
        // Keeps the selected day valid in the new month: day 31 moving into a 30-day month becomes
        // 30.
        if(day_c > dateMax){
            day_c = dateMax;
        }
        // A new MyCalendar replaces the previous one, with the clamped day preselected.
        mKBCalendar = new MyCalendar(this, this, day_c);
        mKBCalendar.setListDays(dateInfo);
        mKBCalendar.setDayNumberSize(15);
        mKBCalendar.loadKBCalendar();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Resets the chart to an empty hourly frame. Both chart views start here, so the previous
     * view's datasets are replaced.
     */
    private void initChart(){
        chart = (LineChart) findViewById(R.id.chart);
        // no description text
        chart.getDescription().setEnabled(false);
        // enable touch gestures
        chart.setTouchEnabled(true);
        chart.setDragDecelerationFrictionCoef(1f);
        chart.setDragEnabled(true);
        // enable scaling and dragging
        chart.setScaleEnabled(true);
        chart.setDrawGridBackground(false);
        chart.setHighlightPerDragEnabled(false);
        chart.setScaleXEnabled(true);
        chart.setScaleYEnabled(true);
        // set an alternative background color
        chart.setBackgroundColor(Color.WHITE);
        ArrayList<Entry> entries = new ArrayList<>();
        // A single point at x -1, y -100, drawn fully transparent, gives the chart data to
        // configure. It lies outside both axis ranges set below, so nothing shows.
        entries.add(new Entry(-1, -100));
        // create a dataset and give it a type
        LineDataSet dataSet = new LineDataSet(entries, "DataSet 1");
        dataSet.setColor(0x00000000);
        dataSet.setCircleColor(0x00000000);
        dataSet.setValueTextColor(0x00000000);
        LineData data = new LineData(dataSet);
        data.setValueTextColor(0x00000000);
        data.setValueTextSize(9f);
        // add data
        chart.setData(data);
        chart.invalidate();
        // get the legend (only possible after setting data)
        Legend l = chart.getLegend();
        l.setEnabled(false);

        xAxis = chart.getXAxis();
        xAxis.setTextSize(10f);
        xAxis.setTextColor(Color.WHITE);
        xAxis.setAxisLineColor(0x00000000);
        xAxis.setDrawAxisLine(true);
        xAxis.setDrawGridLines(false);
        xAxis.setTextColor(Color.BLACK);
        xAxis.setCenterAxisLabels(false);

        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setGranularity(1f);
        // The fixed 0 to 23 range with a step of 1 gives one tick per hour, labelled 00:00 through
        // 23:00 by the two-digit formatter.
        xAxis.setAxisMaximum(23);
        xAxis.setAxisMinimum(0);
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            private DecimalFormat df = new DecimalFormat("00");
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                return df.format(value) + ":00";
            }
        });
        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setTextColor(ColorTemplate.getHoloBlue());
        leftAxis.setDrawAxisLine(false);
        leftAxis.setDrawGridLines(true);
        leftAxis.setGranularityEnabled(true);
        // This -5 to 5 range is the default while no readings are drawn; updateChartView and
        // getMonthInfo replace it when they have lines.
        leftAxis.setAxisMinimum(-5);
        leftAxis.setAxisMaximum(5);
        leftAxis.setTextColor(Color.BLACK);
        leftAxis.setValueFormatter(new IAxisValueFormatter() {
            private DecimalFormat df = new DecimalFormat("0");
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // The unit suffix is picked from the stored setting each time labels are drawn,
                // the same setting that decides the value conversion.
                if(!LocalConstant.getInstance(TempretureRecordActivity.this).getIsCTempreture()) {
                    return df.format(value) + "℉";
                }else{
                    return df.format(value) + "℃";
                }
            }
        });
        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setEnabled(false);
    }

    /**
     * Draws the hourly chart for the selected day, one coloured line per device in macInfolists,
     * from database records only.
     */
    private void updateChartView(){
        initChart();
        List<ILineDataSet> dataSetsList = new ArrayList<>();
        if (macInfolists.size()>0){
            int max = 0;
            int min = 0;
            for (int m = 0;m<macInfolists.size();m++) {
                int tempMax = 0;
                int tempMin = 0;
                // Records for this device on year_c, month_c and day_c; their hours become the x
                // values.
                List<EggTempture> uList = EggTempretureDBHelp.getHelp(this).
                        getMonthTempreture(macInfolists.get(m).getMac(), year_c, month_c, day_c);
                Collections.sort(uList, new Comparator<EggTempture>() {
                    @Override
                    public int compare(EggTempture o1, EggTempture o2) {
                        if (o1.getMonth() < o2.getMonth()) {
                            if (o1.getDay() < o2.getDay()) {
                                if (o1.getHour() < o2.getHour()) {
                                    return -1;
                                } else if (o1.getHour() == o2.getHour()) {
                                    return 0;
                                } else {
                                    return 1;
                                }
                            } else if (o1.getDay() == o2.getDay()) {
                                return 0;
                            } else {
                                return 1;
                            }
                        } else if (o1.getMonth() == o2.getMonth()) {
                            return 0;
                        } else {
                            return 1;
                        }
                    }
                });
                // A device with no records for the day adds no line and leaves tempMax and tempMin
                // at 0.
                if (uList.size() > 0) {
                    tempMax = uList.get(0).getTempreture();
                    if(!LocalConstant.getInstance(this).getIsCTempreture()) {
                        // Converts Celsius to Fahrenheit and truncates: 21 becomes 69.8, then 69,
                        // and -4 becomes 24.8, then 24.
                        tempMax = (int) (1.8 * tempMax + 32);
                    }
                    tempMin = tempMax;
                    ArrayList<Entry> entry = new ArrayList<>();
                    // lastIndex -1 means no earlier record has been seen yet, so the first record
                    // starts no gap fill.
                    int lastIndex = -1;
                    int lastValue = 0;
                    for (int i = 0; i < uList.size(); i++) {
                        EggTempture user = uList.get(i);
                        int tempValue = uList.get(i).getTempreture();
                        if (!LocalConstant.getInstance(this).getIsCTempreture()) {
                            tempValue = (int) (1.8 * tempValue + 32);
                        }
                        if (tempMax < tempValue) {
                            tempMax = tempValue;
                        }
                        if (tempMin > tempValue) {
                            tempMin = tempValue;
                        }
                        entry.add(new Entry(uList.get(i).getHour(), tempValue));
                        // fill in the missing hours between two records
                        if (lastIndex >= 0) {
                            int indexdis = user.getHour() - lastIndex;
                            indexdis = indexdis - 1;
                            if (indexdis > 0) {
                                // The step is integer-divided across the gap. From hour 2 at 20 to
                                // hour 5 at 26: indexdis is 2 and spaceBit is 6/3 = 2, which adds
                                // points (3, 22) and (4, 24).
                                int spaceBit = (tempValue - lastValue) / (indexdis + 1);
                                int index = 1;
                                while (indexdis > 0) {
                                    entry.add(new Entry(lastIndex + index, lastValue + index * spaceBit));
                                    index++;
                                    indexdis--;
                                }
                            }
                        }
                        // This record's hour and converted value become the start of the next gap.
                        lastIndex = user.getHour();
                        lastValue = tempValue;
                    }
                    // Gap points are appended after the record that closes the gap, so the list is
                    // sorted by hour again; the chart library expects entries ordered by x.
                    Collections.sort(entry, new Comparator<Entry>() {
                        @Override
                        public int compare(Entry o1, Entry o2) {
                            if (o1.getX() < o2.getX()) {
                                return -1;
                            }
                            if (o1.getX() > o2.getX()) {
                                return 1;
                            }
                            return 0;
                        }
                    });
                    chart.setTouchEnabled(true);
                    // Every line takes its device's slot colour; value labels and highlight lines
                    // are hidden, and the marker view shows values instead.
                    LineDataSet set1 = new LineDataSet(entry, "DataSet 1");
                    set1.setAxisDependency(YAxis.AxisDependency.LEFT);
                    set1.setColor(macInfolists.get(m).getColor());
                    set1.setValueTextColor(macInfolists.get(m).getColor());
                    set1.setFillColor(macInfolists.get(m).getColor());
                    set1.setCircleColor(macInfolists.get(m).getColor());
                    set1.setLineWidth(1f);
                    set1.setDrawCircles(true);
                    set1.setCircleHoleRadius(2f);
                    set1.setCircleRadius(4f);
                    set1.setDrawValues(false);
                    set1.setFillAlpha(65);
                    set1.setHighLightColor(0x00000000);
                    set1.setDrawCircleHole(true);
                    dataSetsList.add(set1);
                }
                // The overall max and min start at 0 and only widen, so the y range always
                // includes 0.
                if (max < tempMax) {
                    max = tempMax;
                }
                if (min > tempMin) {
                    min = tempMin;
                }
            }
            LineData data = null;
            if (dataSetsList.size() > 0) {
                // Builds LineData from the collected sets, one per device that had records, in
                // slot order.
                if (dataSetsList.size() == 3) {
                    data = new LineData(dataSetsList.get(0), dataSetsList.get(1), dataSetsList.get(2));
                } else if (dataSetsList.size() == 2) {
                    data = new LineData(dataSetsList.get(0), dataSetsList.get(1));
                } else if (dataSetsList.size() == 1) {
                    data = new LineData(dataSetsList.get(0));
                }
                data.setValueTextColor(Color.BLACK);
                data.setValueTextSize(9f);
                chart.setData(data);
                // The marker view is attached only when at least one line exists.
                MyMarkerView mv = new MyMarkerView(this, R.layout.custom_marker_view);
                mv.setChartView(chart);
                chart.setMarker(mv);
                YAxis leftAxis = chart.getAxisLeft();

                leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
                leftAxis.setTextColor(ColorTemplate.getHoloBlue());
                leftAxis.setDrawAxisLine(false);
                leftAxis.setDrawGridLines(true);
                leftAxis.setGranularityEnabled(true);
                // Adds a margin of 5 at each end: readings between 18 and 25 with min still 0 give
                // an axis from -5 to 30.
                leftAxis.setAxisMinimum(min - 5);
                leftAxis.setAxisMaximum(max + 5);
                leftAxis.setTextColor(Color.BLACK);
                leftAxis.setValueFormatter(new IAxisValueFormatter() {
                    private DecimalFormat df = new DecimalFormat("0");

                    @Override
                    public String getFormattedValue(float value, AxisBase axis) {
                        if (!LocalConstant.getInstance(TempretureRecordActivity.this).getIsCTempreture()) {
                            return df.format(value) + "℉";
                        } else {
                            return df.format(value) + "℃";
                        }
                    }
                });
                YAxis rightAxis = chart.getAxisRight();
                //设置右侧轴不显示
                rightAxis.setEnabled(false);
            } else {
                // Reached when no device had records for the day, which leaves the empty
                // placeholder chart.
                initChart();
            }
        }
    }

    /**
     * Draws the month view: for each device, one point per day holding that day's average, with x
     * running from 1 to dateMax.
     */
    private void getMonthInfo(){
        initChart();
        // Overrides the hourly range that initChart just set, through the xAxis field assigned
        // there; labels become two-digit day numbers.
        xAxis.setAxisMaximum(dateMax);
        xAxis.setAxisMinimum(1);

        xAxis.setValueFormatter(new IAxisValueFormatter() {
            private DecimalFormat df = new DecimalFormat("00");
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                return df.format(value);
            }
        });
        List<ILineDataSet> dataSetsList = new ArrayList<>();
        int max = 0;
        int min = 0;
        for (int m = 0;m<macInfolists.size();m++) {
            ArrayList<Entry> entry = new ArrayList<>();
            // Runs one query per day of the month, so a 31-day month costs 31 database reads per
            // device.
            for(int j = 1;j<=dateMax;j++) {
                List<EggTempture> uList = EggTempretureDBHelp.getHelp(this).
                    getMonthTempreture(macInfolists.get(m).getMac(), year_c, month_c, j);
                int tempValue=0;
                if(uList.size() > 0){
                    tempValue = (uList.get(0).getTempreture());
                    if(!LocalConstant.getInstance(this).getIsCTempreture()) {
                        tempValue = (int) (1.8 * tempValue + 32);
                    }
                    int tempv = 0;
                    // Sums the stored values. For example, 20, 21 and 23 sum to 64, and 64/3 gives
                    // 21 after integer division.
                    for(int i = 0;i<uList.size();i++){
                        tempv += uList.get(i).getTempreture();
                    }
                    // daily average
                    tempValue = tempv/uList.size();
                    if(!LocalConstant.getInstance(this).getIsCTempreture()) {
                        tempValue = (int) (1.8 * tempValue + 32);
                    }
                    // Only days with records get a point, so the line joins neighbouring days that
                    // have data.
                    entry.add(new Entry(j, tempValue));
            }
                    // A day without records leaves tempValue at 0, which cannot widen the range
                    // because max and min also start at 0.
                    if (max < tempValue) {
                        max = tempValue;
                    }
                    if (min > tempValue) {
                        min = tempValue;
                    }

        }
            // Unlike the day view, every device gets a data set here, even one with no points.
            chart.setTouchEnabled(true);
            LineDataSet set1 = new LineDataSet(entry, "DataSet 1");
            set1.setAxisDependency(YAxis.AxisDependency.LEFT);
            set1.setColor(macInfolists.get(m).getColor());
            set1.setValueTextColor(macInfolists.get(m).getColor());
            set1.setFillColor(macInfolists.get(m).getColor());
            set1.setCircleColor(macInfolists.get(m).getColor());
            set1.setLineWidth(1f);
            set1.setDrawCircles(true);
            set1.setCircleHoleRadius(2f);
            set1.setCircleRadius(4f);
            set1.setDrawValues(false);
            set1.setFillAlpha(65);
            set1.setHighLightColor(0x00000000);
            set1.setDrawCircleHole(true);
            dataSetsList.add(set1);
   }
        LineData data = null;
        // The set count follows macInfolists here, since each device added one set above.
        if (dataSetsList.size() > 0) {
            if (dataSetsList.size() == 3) {
                data = new LineData(dataSetsList.get(0), dataSetsList.get(1), dataSetsList.get(2));
            } else if (dataSetsList.size() == 2) {
                data = new LineData(dataSetsList.get(0), dataSetsList.get(1));
            } else if (dataSetsList.size() == 1) {
                data = new LineData(dataSetsList.get(0));
            }
            data.setValueTextColor(Color.BLACK);
            data.setValueTextSize(9f);
            chart.setData(data);
            MyMarkerView mv = new MyMarkerView(this, R.layout.custom_marker_view);
            mv.setChartView(chart);
            chart.setMarker(mv);

            YAxis leftAxis = chart.getAxisLeft();

            leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
            leftAxis.setTextColor(ColorTemplate.getHoloBlue());
            leftAxis.setDrawAxisLine(false);
            leftAxis.setDrawGridLines(true);
            leftAxis.setGranularityEnabled(true);
            // Uses the same margin of 5 as the day view, around a range that started at 0.
            leftAxis.setAxisMinimum(min - 5);
            leftAxis.setAxisMaximum(max + 5);
            leftAxis.setTextColor(Color.BLACK);
            leftAxis.setValueFormatter(new IAxisValueFormatter() {
                private DecimalFormat df = new DecimalFormat("0");

                @Override
                public String getFormattedValue(float value, AxisBase axis) {
                    if (!LocalConstant.getInstance(TempretureRecordActivity.this).getIsCTempreture()) {
                        return df.format(value) + "℉";
                    } else {
                        return df.format(value) + "℃";
                    }
                }
            });
            YAxis rightAxis = chart.getAxisRight();
            //设置右侧轴不显示
            rightAxis.setEnabled(false);
        } else {
            // Reached only when macInfolists is empty, which leaves the placeholder chart.
            initChart();
        }
    }
}
