/*
 * Static helpers for the app's UI and stored data. They map a float index onto a fixed palette of
 * fill and border colours, and draw a small two-tone dot from that pair. They also resolve icon
 * file names to mipmap resource ids and turn Timer records into display strings: time plus name, a
 * localized day list, and the target's name. getAllSceneAndTimerEggId walks every timer and scene
 * of the current user through the Code, Remoter and Scene DB helpers to gather egg code ids.
 * drawCircle passes one index to both colour getters, so the ring and the fill are picked
 * together.
 */
package com.cyvelin.smartegg.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.text.TextUtils;

import com.cyvelin.smartegg.application.AIBLEService;
import com.cyvelin.smartegg.constant.RunConstant;
import com.cyvelin.smartegg.database.Code;
import com.cyvelin.smartegg.database.Remoter;
import com.cyvelin.smartegg.database.Scene;
import com.cyvelin.smartegg.database.Timer;
import com.cyvelin.smartegg.dbhelp.CodeDBHelp;
import com.cyvelin.smartegg.dbhelp.RemoterDBHelp;
import com.cyvelin.smartegg.dbhelp.ScenceDBHelp;
import com.cyvelin.smartegg.dbhelp.TimerDBHelp;
import com.aicotech.aicoupdate.R;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class AppTool {
    /**
     * Wall-clock milliseconds since the epoch, taken directly from System.currentTimeMillis, so
     * the value can jump if the device clock is changed.
     */
    public static long getCurrentTimeMills() {
        return System.currentTimeMillis();
    }






    /**
     * Chooses a fill colour from the index. Values strictly between 0 and 1 are first turned into
     * a slot by taking the tenths digit modulo 7. For example, 0.35 gives 3.5, which truncates to
     * 3 (light blue), and 0.75 gives 7, which wraps to 0 (dark blue). Other values are truncated
     * by the int cast, so 4.9 picks slot 4 (green), while 7 or more and -1 or less fall to the
     * default dark blue.
     */
    public static int getBackGroupColor(float alphPercent){
        int colorTmp = 0;
        // Both bounds are exclusive, so exactly 0 and exactly 1 skip the remap and are used
        // directly as slots 0 and 1.
        if(alphPercent<1&&alphPercent>0){
            alphPercent = ((long)(alphPercent*10)%7);
        }
        switch ((int)alphPercent) {
            case 0:
                colorTmp = darkBlueColor();
                break;

            case 1:
                colorTmp = purpleColor();
                break;

            case 2:
                colorTmp = lightYellowColor();
                break;
            case 3:
                colorTmp = lightBlueColor();
                break;
            case 4:
                colorTmp = greenColor();
                break;
            case 5:
                colorTmp = darkYellowColor();
                break;
            case 6:
                colorTmp = redColor();
                break;
            default:
                colorTmp = darkBlueColor();
                break;
        }
        return colorTmp;

    }

    /**
     * Uses the same slot rule as getBackGroupColor but returns the deeper border shade for each
     * slot, so a fill and its border match. It adds slot 7 (gray), which only a direct value in
     * [7,8) reaches, because the 0-to-1 remap ends in modulo 7 and yields 0 to 6 only.
     * getBackGroupColor sends that same 7 to dark blue.
     */
    public static int getBorderColor(float alphPercent){
        int colorTmp = 0;

        if(alphPercent<1&&alphPercent>0){
            alphPercent = ((long)(alphPercent*10)%7);
        }

        switch ((int)alphPercent) {
            case 0:
                colorTmp = darkBlueBorderColor();
                break;

            case 1:
                colorTmp = purpleBorderColor();
                break;

            case 2:
                colorTmp = lightYellowBorderColor();
                break;
            case 3:
                colorTmp = lightBlueBorderColor();
                break;
            case 4:
                colorTmp = greenBorderColor();
                break;
            case 5:
                colorTmp = darkYellowBorderColor();
                break;
            case 6:
                colorTmp = redBorderColor();
                break;
            case 7:
                colorTmp = grayColor();
                break;
            default:
                colorTmp = darkBlueBorderColor();
                break;
        }
        return colorTmp;

    }



    /**
     * Opaque mid-gray in ARGB form, used here only as border slot 7.
     */
    public static int grayColor(){
        return 0xFF888888;
    }

    //暗蓝色背景
    public static int darkBlueColor(){
        return Color.rgb(129, 143, 252);
    }

    public static int purpleColor(){
        return Color.rgb(211, 154, 224);
    }

    public static int lightYellowColor(){
        return Color.rgb(237, 208, 107);
    }

    public static int lightBlueColor(){
        return Color.rgb(105, 191, 238);
    }


    public static int greenColor(){
        return Color.rgb(141, 214, 119);
    }

    public static int darkYellowColor(){
        return  Color.rgb(244, 183, 112);
    }

    public static int redColor(){
        return  Color.rgb(252, 133, 129);
    }

    //暗蓝色
    public static int darkBlueBorderColor(){
        // Slot 0 border colour and the fallback for out-of-range values; it pairs with
        // darkBlueColor as the fill.
        return Color.rgb(94, 112, 250);
    }
    public static int purpleBorderColor(){
        return Color.rgb(197, 95, 221);
    }
    public static int lightYellowBorderColor(){
        return Color.rgb(241, 193, 25);
    }

    public static int lightBlueBorderColor(){
        return Color.rgb(25, 162, 237);
    }
    public static int greenBorderColor(){
        return Color.rgb(73, 196, 36);
    }

    public static int darkYellowBorderColor(){
        return  Color.rgb(249, 146, 28);
    }

    public static int redBorderColor(){
        return  Color.rgb(248, 82, 75);
    }

    /**
     * Draws a 19 by 19 dp ARGB bitmap holding a dot. It first draws a 5 dp radius circle in the
     * border colour, then a circle 0.5 dp smaller in the fill colour on top, so only a thin outer
     * ring of the border colour stays visible. Both circles share the bitmap centre, and the
     * corners stay transparent.
     */
    public static Bitmap drawCircle(Context context,float alphPercent) {
        int  w = DisplayUtil.dip2px(context,19), h = DisplayUtil.dip2px(context,19);
        int  radius = DisplayUtil.dip2px(context,5);
        Bitmap newb = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        //brush color
        paint.setColor(getBorderColor(alphPercent));
        //抗锯齿
        paint.setAntiAlias(true);
        Canvas canvas = new Canvas(newb);
        //绘制border
        float cxy = w/2f;
        canvas.drawCircle(cxy, h/2f, radius, paint);

        //绘制圆
        paint.setColor(getBackGroupColor(alphPercent));
        canvas.drawCircle(cxy, h/2f, radius-DisplayUtil.dip2px(context,0.5f), paint);
        return newb;
    }

    /**
     * Maps an icon file name to a mipmap id in this app's package. The name is lower-cased and its
     * last extension stripped, so "Light.PNG" becomes "light". getIdentifier yields 0 when no
     * resource matches, so callers must handle 0. A null name throws.
     */
    public static int getResId(String iconName,Context context){

        String nameTmp = iconName.toLowerCase();

        // "switch.png" in any case is redirected to the resource "switchor". That result has no
        // dot, so the stripping step below leaves it alone. A bare "switch" is not redirected.
        if("switch.png".equals(nameTmp)){
            nameTmp = "switchor";
        }

        if(nameTmp.contains(".")){
            nameTmp = nameTmp.substring(0,nameTmp.lastIndexOf('.'));
        }
        int resId = context.getResources().getIdentifier(nameTmp, "mipmap",context.getPackageName());

        return resId;
    }





    /**
     * Builds a label of the form "HH:MM name". exec_time is split on ":", and when there are
     * exactly two parts each single-digit part is zero-padded; for example, "7:5" with name "Lamp"
     * gives "07:05 Lamp". Any other shape is kept unchanged before the name is appended.
     */
    public static String getTimerName(Timer timerTmp){
        String cmdName = timerTmp.getExec_time();
        String[] nameArray = cmdName.split(":");
        if(nameArray.length==2){
            String hour = nameArray[0];
            String min = nameArray[1];
            if(hour.length()==1){
                hour = "0"+hour;
            }
            if(min.length()==1){
                min = "0"+min;
            }

            cmdName = hour+":"+min;
        }
        cmdName+=(" "+timerTmp.getName());
        return cmdName;
    }




    /**
     * Turns exec_day, a comma-separated list of day numbers from 1 (Monday) to 7 (Sunday), into
     * localized text. An empty or blank value means a one-time timer. Exactly days 1-5 give the
     * weekday label, exactly 6-7 the weekend label, and all seven the every-day label. These
     * checks look for each digit anywhere in the string, so order and separators do not affect
     * these cases.
     */
    public static String getTimerWeakDay(Timer timerTmp,Context context){
        String days = timerTmp.getExec_day().trim();
        if(days.equalsIgnoreCase("")){
            return context.getString(R.string.KeyTimerRunDaysOneTime);
        }else if(days.contains("1")&&days.contains("2")&&days.contains("3")&&days.contains("4")
                &&days.contains("5")&&!days.contains("6")&&!days.contains("7")){
            return context.getString(R.string.KeyTimerRunDaysWeekday);
        }else if(days.contains("6")&&days.contains("7")&&!days.contains("1")&&!days.contains("2")
                &&!days.contains("3") &&!days.contains("4") && !days.contains("5")){
            return context.getString(R.string.KeyTimerRunDaysWeekend);
        }else if(days.contains("1")&&days.contains("2")&&days.contains("3")&&days.contains("4")
                &&days.contains("5")&&days.contains("6")&&days.contains("7")){
            return context.getString(R.string.KeyTimerRunDaysAll);
        }else{
            // Any other set is listed day by day in stored order; for example, "1,3" becomes the
            // Monday and Wednesday strings joined with a comma. Tokens outside 1-7 are kept as
            // their raw text.
            String[] daysNum = days.split(",");
            StringBuffer daysTemp = null;
            for (int i = 0; i < daysNum.length; i++) {
                if(daysNum[i].equalsIgnoreCase("1")){
                    daysNum[i] = context.getString(R.string.KeyMonday_);
                }else if(daysNum[i].equalsIgnoreCase("2")){
                    daysNum[i] = context.getString(R.string.KeyTuesday_);
                }else if(daysNum[i].equalsIgnoreCase("3")){
                    daysNum[i] = context.getString(R.string.KeyWednesday_);
                }else if(daysNum[i].equalsIgnoreCase("4")){
                    daysNum[i] = context.getString(R.string.KeyThursday_);
                }else if(daysNum[i].equalsIgnoreCase("5")){
                    daysNum[i] = context.getString(R.string.KeyFriday_);
                }else if(daysNum[i].equalsIgnoreCase("6")){
                    daysNum[i] = context.getString(R.string.KeySaturday_);
                }else if(daysNum[i].equalsIgnoreCase("7")){
                    daysNum[i] = context.getString(R.string.keySunday_);
                }
                // The first token starts the buffer and later ones are appended after a comma, so
                // no leading separator appears.
                if(daysTemp == null){
                    daysTemp = new StringBuffer(daysNum[i]);
                }else{
                    daysTemp.append(","+daysNum[i]);
                }
            }
            return daysTemp.toString();
        }
    }



    /**
     * Returns the display name of what the timer fires. Types 0 and 1 point at a code, found by
     * target id and the timer's user remoter id, and the name of that code's remoter is returned.
     * Type 2 is a scene looked up by id, and type 3 is a whole remoter looked up by user remoter
     * id. Any missed lookup or other type yields "". target_type must be non-null, since it is
     * unboxed for comparison.
     */
    public static String getTimerType(Timer timerTmp,Context context){
        Short targetType = timerTmp.getTarget_type();
        Long targetItemID = timerTmp.getTarget_id();
        if(targetType.shortValue() == 0){
            Code codeTmp = CodeDBHelp.gethelp(context).getByCodeIDAndUserRemoterID(targetItemID, timerTmp.getUser_remoter_id());
            if(codeTmp == null){
                return "";
            }
            Remoter remoterTmp = RemoterDBHelp.getHelp(context).loadRemoter(codeTmp.getRemoter_id());
            return remoterTmp == null ? "" : remoterTmp.getName();
        }else if (targetType.shortValue() == 1){
            Code codeTmp = CodeDBHelp.gethelp(context).getByCodeIDAndUserRemoterID(targetItemID, timerTmp.getUser_remoter_id());
            if(codeTmp == null){
                return "";
            }
            Remoter remoterTmp = RemoterDBHelp.getHelp(context).loadRemoter(codeTmp.getRemoter_id());
            return remoterTmp == null ? "" : remoterTmp.getName();
        }else if (targetType.shortValue() == 2){
            // 情景
            Scene sceneTmp = ScenceDBHelp.getHelp(context).getSceneWithSceneID(String.valueOf(targetItemID));
            return sceneTmp == null ? "" : sceneTmp.getName();
        }else if (targetType.shortValue() == 3){
            Remoter remoterTmp = RemoterDBHelp.getHelp(context).getWithUserRemoterId(""+ timerTmp.getUser_remoter_id());
            return remoterTmp == null ? "" : remoterTmp.getName();
        }
        return "";
    }


    /**
     * Collects the egg code ids of every code the current user's timers and scenes can send. It
     * reads user data through AIBLEService.instance, so the service must already be running.
     * Duplicates are not removed: a code used by several timers appears once per reference. A
     * scene that a timer targets is expanded here and again in the scene loop below, so its codes
     * appear twice.
     */
    public static List<Integer> getAllSceneAndTimerEggId() {

        List<Timer> timerList = TimerDBHelp.getHelp(AIBLEService.instance.getApplicationContext()).getAllTimerList(RunConstant.user_id);

        List<Scene> sceneList = ScenceDBHelp.getHelp(AIBLEService.instance.getApplicationContext()).getSceneList(RunConstant.user_id);

        List<Integer> eggID = new ArrayList<Integer>();

        // Timer target types mirror getTimerType: 0 and 1 resolve a single code, 2 expands a
        // scene, and 3 takes every code of the remoter.
        for (Timer timer : timerList) {

            if(timer.getTarget_type().shortValue()==0){
                long codeBaseID = timer.getTarget_id();
                Code code = CodeDBHelp.gethelp(AIBLEService.instance.getApplicationContext()).getByCodeIDAndUserRemoterID(codeBaseID, timer.getUser_remoter_id());

                if(code!=null) {
                    eggID.add(code.getEgg_code_id());
                }

            }else if(timer.getTarget_type().shortValue()==2){

                Scene scene = ScenceDBHelp.getHelp(AIBLEService.instance.getApplicationContext()).getSceneWithSceneID(timer.getTarget_id()+"");

                if(scene==null){
                    continue;
                }

                // Scene content is a JSON array whose elements each carry code_base_id,
                // code_base_type and relation_remoter_id. code_base_type 0 or 1 names one code,
                // and 2 names a whole remoter.
                JSONArray array = JSON. parseArray(scene.getContent());


                for(int index=0;index<array.size();index++) {

                    JSONObject element = (JSONObject) array.get(index);

                    long code_base_id = element.getLong("code_base_id");
                    Integer code_base_type = element.getIntValue("code_base_type");
                    String relation_remoter_id = element.getString("relation_remoter_id");

                    // relation_remoter_id is read as text here and then parsed, so a non-numeric
                    // value throws NumberFormatException; the scene loop below reads it with
                    // getLong instead.
                    Long user_remoter_id = Long.valueOf(relation_remoter_id);
                    if(code_base_type==0){
                        Code code = CodeDBHelp.gethelp(AIBLEService.instance.getApplicationContext()).getByCodeIDAndUserRemoterID(code_base_id, user_remoter_id);
                        if(code!=null) {
                            eggID.add(code.getEgg_code_id());
                        }
                    }else if(code_base_type==2){

                        Remoter remoter = RemoterDBHelp.getHelp(AIBLEService.instance.getApplicationContext()).getWithUserRemoterId(relation_remoter_id);
                        // A remoter that is missing or has no remoter_id contributes nothing; the
                        // else branch adds every code stored under its primary key.
                        if(remoter==null||remoter.getRemoter_id()==null){

                        }else{

                            List<Code> codes = CodeDBHelp.gethelp(AIBLEService.instance.getApplicationContext()).getAllCodesWithRemoterPk(""+remoter.getRemoter_id());

                            for(int codeIndex = 0;codeIndex<codes.size();codeIndex++){
                                eggID.add(codes.get(codeIndex).getEgg_code_id());
                            }
                        }


                    }else if(code_base_type==1){
                        Code code = CodeDBHelp.gethelp(AIBLEService.instance.getApplicationContext()).getByCodeIDAndUserRemoterID(code_base_id, user_remoter_id);
                        if(code!=null) {
                            eggID.add(code.getEgg_code_id());
                        }
                    }

                }
            }else if(timer.getTarget_type().shortValue()==3){

                Remoter remoter = RemoterDBHelp.getHelp(AIBLEService.instance.getApplicationContext()).getWithUserRemoterId(""+timer.getUser_remoter_id());
                if(remoter==null||remoter.getRemoter_id()==null){

                }else{

                    List<Code> codes = CodeDBHelp.gethelp(AIBLEService.instance.getApplicationContext()).getAllCodesWithRemoterPk(""+remoter.getRemoter_id());

                    for(int codeIndex = 0;codeIndex<codes.size();codeIndex++){
                        eggID.add(codes.get(codeIndex).getEgg_code_id());
                    }
                }

            }else if(timer.getTarget_type().shortValue()==1){
                long codeBaseID = timer.getTarget_id();
                Code code = CodeDBHelp.gethelp(AIBLEService.instance.getApplicationContext()).getByCodeIDAndUserRemoterID(codeBaseID, timer.getUser_remoter_id());

                if(code!=null) {
                    eggID.add(code.getEgg_code_id());
                }
            }
        }

        // Second pass over the user's own scenes, using the same element rules as above,
        // regardless of whether any timer targets them.
        for (Scene scene : sceneList) {
            JSONArray array = JSON. parseArray(scene.getContent());


            for(int index=0;index<array.size();index++) {

                JSONObject element = (JSONObject) array.get(index);

                long code_base_id = element.getLong("code_base_id");
                Integer code_base_type = element.getIntValue("code_base_type");
                long user_remoter_id = element.getLong("relation_remoter_id");

                if(code_base_type==0){
                    Code code = CodeDBHelp.gethelp(AIBLEService.instance.getApplicationContext()).getByCodeIDAndUserRemoterID(code_base_id, user_remoter_id);
                    if(code!=null) {
                        eggID.add(code.getEgg_code_id());
                    }
                }else if(code_base_type==2){

                    Remoter remoter = RemoterDBHelp.getHelp(AIBLEService.instance.getApplicationContext()).getWithUserRemoterId(""+user_remoter_id);
                    if(remoter==null||remoter.getRemoter_id()==null){

                    }else{

                        List<Code> codes = CodeDBHelp.gethelp(AIBLEService.instance.getApplicationContext()).getAllCodesWithRemoterPk(""+remoter.getRemoter_id());

                        for(int codeIndex = 0;codeIndex<codes.size();codeIndex++){
                            eggID.add(codes.get(codeIndex).getEgg_code_id());
                        }
                    }


                }else if(code_base_type==1){
                    Code code = CodeDBHelp.gethelp(AIBLEService.instance.getApplicationContext()).getByCodeIDAndUserRemoterID(code_base_id, user_remoter_id);
                    if(code!=null) {
                        eggID.add(code.getEgg_code_id());
                    }
                }

            }
        }

        return eggID;
    }
    /**
     * Returns the device model string from Build.MODEL. Unlike the other helpers, this is an
     * instance method, so it needs an AppTool object.
     */
    public String getPhoneModel() {
        return Build.MODEL;
    }


    /**
     * @function:获得版本名称
     * @param context
     * @return
     */
    private String getAppVersionName(Context context) {
        // Starts as "", so the method returns an empty string rather than null when the package
        // lookup throws.
        String versionName = "";
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            versionName = pi.versionName;

            // TextUtils.isEmpty treats both null and "" as empty, so a null versionName is
            // returned as "".
            if (TextUtils.isEmpty(versionName)) {
                return "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

}
