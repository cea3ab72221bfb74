/*
 * Builds lists of remote-control key codes for display. For air conditioners it makes power-off,
 * eco and per-temperature codes that are not read from storage; for widgets it reads a remoter's
 * stored codes through the database helpers and orders them by group, order and id. Most instance
 * methods read the remoter passed to the constructor. The methods that query storage also need a
 * context from setContext, and the list-building ones return an empty list without it.
 * getVirtualAirconCodes picks one of two paths: remoters with no data get temperatures parsed from
 * stored key names, and all others get temperatures from RuleRemoterCodeExcuter.
 */
package com.cyvelin.smartegg.utils;

import android.content.Context;
import android.text.TextUtils;

import com.cyvelin.smartegg.constant.RunConstant;
import com.cyvelin.smartegg.database.Code;
import com.cyvelin.smartegg.database.Remoter;
import com.cyvelin.smartegg.dbhelp.CodeDBHelp;
import com.cyvelin.smartegg.dbhelp.DeviceDBHelp;
import com.cyvelin.smartegg.dbhelp.RemoterDBHelp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class RemoteHelper {
    /**
     * Needed only by the methods that query the database; stays null until setContext is called.
     */
    private Context context;
    /**
     * Null after the no-argument constructor; of the instance methods, only the eco and power-off
     * builders check for that.
     */
    private Remoter curRemoter;

    public RemoteHelper(Remoter remoter) {
        this.curRemoter = remoter;
    }

    public RemoteHelper(){

    }

    /**
     * Returns this so it can be chained, e.g. new
     * RemoteHelper(remoter).setContext(ctx).getVirtualAirconCodes().
     */
    public RemoteHelper setContext(Context context) {
        this.context = context;
        return this;
    }

    /**
     * 规则空调的虚拟温度code
     */
    private Code airconRuleVirtualTemperatureCode(Integer airconTemperature)
    {
        Code code =composeAirconVirtualTemperatureCode(airconTemperature);
        // Same code as the panel version except that it is tagged with the rule id -999 instead of
        // -998.
        code.setCode_id(AIRCON_RULE_VIRTUAL_CODE_ID);
        return code;
    }

    /**
     * 返回空调所有温度的情景点code
     */
    public  List<Code> airconRuleVirtualTemperatureCodes()
    {
        List<Code> datas = new ArrayList<Code>();
        // Temperatures come from the remoter's rule rather than from stored key names, and their
        // order is kept in the result without sorting.
        List<Integer> supportedDegrees = RuleRemoterCodeExcuter.getAllSupportedTempreture(curRemoter);
        Iterator<Integer> it = supportedDegrees.iterator();
        while (it.hasNext()) {
            Integer degree = it.next();
            datas.add(airconRuleVirtualTemperatureCode(degree));
        }
        return datas;
    }

    /**
     * Fixed order: power off first, then eco, then one code per supported temperature, all
     * carrying AIRCON_RULE_VIRTUAL_CODE_ID.
     */
    public List<Code> airconRuleAllVirtualCodes() {
        List<Code> datas = new ArrayList<Code>();
        datas.add(airconRuleVirtualPowerOffCode());
        datas.add(airconRuleVirtualEcoCode());
        datas.addAll(airconRuleVirtualTemperatureCodes());
        return datas;
    }

    private Code airconVirtualTemperatureCode(Integer temprature)
    {
        Code code =composeAirconVirtualTemperatureCode(temprature);
        code.setCode_id(AIRCON_VIRTUAL_CODE_ID);
        return code;
    }

    /**
     * 传统空调遥控面板使用
     */
    public List<Code> airconAllVirtualCodes() {
        // Without a context the stored keys cannot be read, so an empty list comes back instead of
        // even the eco entry.
        if (context == null) {
            return new ArrayList<Code>();
        }

        List<Code> datas = new ArrayList<Code>();
        List<Integer> allTemperatures = new ArrayList<Integer>();
        // Keys are looked up by the remoter's id turned into a string.
        List<Code> codesWithPk = CodeDBHelp.gethelp(context).getCodesWithRemoterPk(curRemoter.getId()+"");
        Code offCode = null;

        for (int i = 0; i < codesWithPk.size(); i++) {
            Code code = codesWithPk.get(i);
            Integer temperatureEx = extractTemperatureFromCodeName(code.getEn_name());
            // Only the first stored key for each temperature makes a virtual code; e.g. keys named
            // "A-26-COOL" and "B-26-HEAT" both yield 26 and produce one entry.
            if (temperatureEx != null && !allTemperatures.contains(temperatureEx)) {
                allTemperatures.add(temperatureEx);

                Code codeEx = airconVirtualTemperatureCode(temperatureEx);
                datas.add(codeEx);
            } else {
                // Keys with no parsable temperature, and later keys repeating a temperature
                // already seen, are tested for power off; if several match, the last one in
                // storage order is kept.
                if (isPowerOffCode(code)){
                    offCode = code;
                }
            }
        }


        // Key values hold the Celsius number as text, so they are compared as strings, e.g. "18"
        // before "26".
        Collections.sort(datas, new Comparator<Code>() {

            @Override
            public int compare(Code lhs, Code rhs) {
                return lhs.getKey_value().compareTo(rhs.getKey_value());
            }
        });

        // Inserting at index 0 twice puts the stored off key first and eco second, ahead of the
        // sorted temperatures; eco is always added, off only if a stored key matched.
        datas.add(0,airconVirtualEcoCode());
        if (offCode != null){
            datas.add(0, offCode);
        }


        return datas;
    }

    public static final String AIRCON_OFF = "POWER OFF";
    private static String TEMPERATURE_CODE_NAME_SEPERATOR = "-";
    /**
     * Returns the number between the first and last "-" of a key name: "TEMP-26-COOL" gives 26,
     * while "26", "A-26" and "A-x-B" give null.
     */
    public Integer extractTemperatureFromCodeName(String name)
    {
        int firstSeperator = name.indexOf(TEMPERATURE_CODE_NAME_SEPERATOR);
        if (firstSeperator != -1) {
            int lastSeperator = name.lastIndexOf(TEMPERATURE_CODE_NAME_SEPERATOR);
            // The two separators must differ, so a name with a single "-" yields no temperature.
            if (lastSeperator != -1 && firstSeperator != lastSeperator){
                String temKey = name.substring(firstSeperator+1,lastSeperator);
                try {
                    // Any parse failure, including empty text between adjacent separators, becomes
                    // null rather than an exception.
                    return Integer.valueOf(temKey);
                }catch (Exception e)
                {
                    return null;
                }
            }

        }
        return null;
    }

    /**
     * Same values, 0 and 100, that serverSideECOCodeOfRuleAircon and
     * serverSidePowerOffCodeOfRuleAircon set as literals.
     */
    public static long CS_RULE_AIRCON_VIRTUAL_ECO_CODE_ID  = 0;
    public static long CS_RULE_AIRCON_VIRTUAL_POWEROFF_CODE_ID = 100;
    /**
     * isAirRemoter compares this with the remoter's id, getUserRemotes with its remoter_id.
     */
    public static long DEMO_PLAYER_REMOTE_ID = 13145;

    public boolean isAirRemoter()
    {
        long deviceType = 0;
        // The demo remote gets device type 6 without a lookup, and other remoters get their type
        // from the device table by icon. Only type 4 counts, so the demo remote is never reported
        // as one.
        if (curRemoter.getId() == DEMO_PLAYER_REMOTE_ID)
        {
            deviceType = 6;
        }else {
            deviceType = DeviceDBHelp.gethelp(context).getDeviceIDByIcon(curRemoter.getIcon());
        }
        return (deviceType==4 ? true : false);
    }



    /**
     * Power off is recognised only by position, group 1 order 0, the same pair that
     * virtualPoweroffCodeWithBasicInfo assigns; names are not checked.
     */
    private boolean isPowerOffCode(Code code) {
        if (code == null) return false;
        if (code.getCode_group() == 1
                && code.getCode_order() == 0) {
            return true;
        }

        return false;
    }

    private Code composeAirconVirtualTemperatureCode(Integer temprature)
    {
        Code code =new Code();
        // Group 2 order 1 places temperature keys after eco, which is group 2 order 0, when sorted
        // by group and order.
        code.setCode_group((short) 2);
        code.setCode_order((short) 1);
        String iconName = "";
        String numberName = "";
        // In Fahrenheit mode the value is converted and truncated: 26 gives (int) 46.8 + 32 = 78,
        // icon "ak_78f" and name "78˚F". In Celsius, 26 gives icon "26c" and name "26˚C".
        if (!ImageLoader.isCTempreture )
        {
            int  f = (int) (temprature * 1.8) + 32;
            iconName = "ak_" + f + "f";
            numberName = f + "˚F";
        }else {
            iconName = temprature + "c";
            numberName = temprature + "˚C";
        }

        code.setEn_name(numberName);
        code.setCn_name(numberName);

        code.setIcon(iconName);
        code.setIs_copy(false);
        code.setRemoter_id(curRemoter.getId());
        code.setUser_remoter_id(curRemoter.getUser_remoter_id());
        // The key value stays in Celsius whatever the display unit, so the sort in
        // airconAllVirtualCodes works on the Celsius number.
        code.setKey_value(temprature+"");
        return code;
    }

    /**
     * Marks virtual codes built for the rule-based list; AIRCON_VIRTUAL_CODE_ID marks those built
     * for the panel list from stored keys.
     */
    public static Long AIRCON_RULE_VIRTUAL_CODE_ID = -999l;
    public static Long AIRCON_VIRTUAL_CODE_ID = -998l;

    /**
     * Key values for the virtual eco and power-off codes, used where temperature codes carry their
     * Celsius number.
     */
    public static final String AIRCON_VIRTUAL_ECO_VALUE = "eco";
    public static final String AIRCON_VIRTUAL_POWEROFF_VALUE = "off";
    public static final String CS_REMOTE_CODE_TYPE_COPY = "UserCopyKey";
    public static final String CS_REMOTE_CODE_TYPE_NORMAL = "Key";
    public static final String CS_REMOTE_CODE_TYPE_AIRCON = "Aircon";
    private Code airconRuleVirtualPowerOffCode()
    {
        Code code =virtualPoweroffCodeWithBasicInfo();
        code.setCode_id(AIRCON_RULE_VIRTUAL_CODE_ID);
        code.setKey_value(AIRCON_VIRTUAL_POWEROFF_VALUE);
        return code;
    }

    private Code airconRuleVirtualEcoCode()
    {
        Code code =virtualECOCodeWithBasicInfo();
        code.setCode_id(AIRCON_RULE_VIRTUAL_CODE_ID);
        code.setKey_value(AIRCON_VIRTUAL_ECO_VALUE);
        return code;
    }

    private Code airconVirtualEcoCode()
    {
        Code code =virtualECOCodeWithBasicInfo();
        code.setCode_id(AIRCON_VIRTUAL_CODE_ID);
        code.setKey_value(AIRCON_VIRTUAL_ECO_VALUE);
        return code;
    }

    /**
     * Builds an eco code at group 2 order 0 with no code id or key value; callers set those.
     */
    public Code virtualECOCodeWithBasicInfo()
    {
        Code code =new Code();
        code.setIcon("ak_eco");
        code.setEn_name("Eco");
        code.setCn_name("Eco");
        code.setCode_group((short) 2);
        code.setCode_order((short) 0);
        code.setIs_copy(false);
        // Without a remoter the code keeps no remoter or user remoter id.
        if (curRemoter != null)
        {
            code.setRemoter_id(curRemoter.getId());
            code.setUser_remoter_id(curRemoter.getUser_remoter_id());
        }
        return code;
    }

    /**
     * Group 1 order 0 is what isPowerOffCode recognises, and it sorts before every group 2 key.
     */
    public Code virtualPoweroffCodeWithBasicInfo()
    {
        Code code =new Code();
        code.setIcon("ak_power_off");
        code.setEn_name(AIRCON_OFF);
        code.setCn_name("关");
        code.setCode_group((short) 1);
        code.setCode_order((short) 0);
        code.setIs_copy(false);
        if (curRemoter != null)
        {
            code.setRemoter_id(curRemoter.getId());
            code.setUser_remoter_id(curRemoter.getUser_remoter_id());
        }
        return code;
    }

    /**
     * A remoter counts as traditional when its data is empty, null or the literal text "null".
     */
    private boolean isTraditionalAircon(){
        return TextUtils.isEmpty( curRemoter.getData())
                || "null".equals(curRemoter.getData());
    }

    /**
     * Traditional remoters get the panel list built from stored key names; all others get the rule
     * list with temperatures from RuleRemoterCodeExcuter.
     */
    public List<Code> getVirtualAirconCodes(){
        if (isTraditionalAircon()){
            return airconAllVirtualCodes();
        }else {
            return airconRuleAllVirtualCodes();
        }
    }

    /**
     * 为小部件获取遥控器所有可展示的code
     */
    public List<Code> getRemoteCodesForWidget()
    {
        if (context == null) {
            return new ArrayList<Code>();
        }
        List<Code> datas = new ArrayList<Code>();
        List<Code> codesWithPk = CodeDBHelp.gethelp(context).getCodesWithRemoterPk(curRemoter.getId()+"");

        // A null result from the database is treated like no keys.
        if (codesWithPk != null){
            for (int i = 0; i < codesWithPk.size(); i++) {
                Code code = codesWithPk.get(i);
                if (code.getCode_group() == 1 || code.getCode_group() == 2) {
                    // Within groups 1 and 2, keys with order 50 through 62 inclusive are left out;
                    // e.g. orders 49 and 63 are kept.
                    if (code.getCode_order() >=50 && code.getCode_order() <= 62){
                        continue;
                    }
                    datas.add(code);
                }
            }
        }

        // Only groups 1 and 2 remain, so the group-3 flag has no effect here.
        sortRemoteCodesByGroupOrder(datas,true);
        return datas;
    }

    /***
     * 按照分组、排序来排序code
     * @param codesWithPk
     */
    public static void sortRemoteCodesByGroupOrder(List<Code> codesWithPk, final boolean group3NeedSort)
    {
        // Sorts in place by group, then order, then code id; e.g. (group 2, order 1) before (2,
        // 11) before (3, 0). Group 3 keys compare equal when group3NeedSort is false, and because
        // Collections.sort is stable they keep their incoming order.
        Collections.sort(codesWithPk, new Comparator<Code>() {

            @Override
            public int compare(Code lhs, Code rhs) {
                if (lhs.getCode_group() == rhs.getCode_group())
                {
                    if (lhs.getCode_group() == 3 && !group3NeedSort){
                        return 0; // 不需要排序
                    }else   if (lhs.getCode_order() == rhs.getCode_order())
                    {
                        // Ties on group and order fall back to the code id, so the result does not
                        // depend on input order.
                        return lhs.getCode_id().compareTo(rhs.getCode_id());
                    } else
                    {
                        return lhs.getCode_order() - rhs.getCode_order();
                    }
                }
                return lhs.getCode_group() - rhs.getCode_group();
            }
        });
    }

    public List<Remoter> getUserRemotes(String user_id) {
        if (context == null || user_id == null) {
            return new ArrayList<Remoter>();
        }
        List<Remoter> datas = RemoterDBHelp.getHelp(context).getRemoterList(user_id);

        // For user "0" when RunConstant.isPublic() is false, the first entry whose remoter_id is
        // the demo id is dropped. The loop stops right after the removal, so iteration does not go
        // on over the changed list.
        if (user_id.equals("0") && RunConstant.isPublic() == false) {
            for (Remoter remoter : datas) {
                if (remoter.getRemoter_id() == DEMO_PLAYER_REMOTE_ID) {
                    datas.remove(remoter);
                    break;
                }
            }
        }
        return datas;
    }

    public Code serverSidePowerOffCodeOfRuleAircon()
    {
        // Power-off code with id 100 and no key value, unlike the rule-list version with id -999
        // and key "off".
        Code cod =virtualPoweroffCodeWithBasicInfo();
        cod.setCode_id(100L);
        return cod;
    }

    public Code serverSideECOCodeOfRuleAircon()
    {
        Code cod =virtualECOCodeWithBasicInfo();
        // Eco code with id 0 and no key value, unlike the rule-list version with id -999 and key
        // "eco".
        cod.setCode_id(0L);
        return cod;
    }

    public static String getDemoPlayerRemoteData() {
        // Fixed payload with result code "0", a null rule and fifteen code_bases entries, each
        // with an id, two names, an ir_code string, an order, a group, an icon and a send_method.
        // Group 2 entries use orders 10 to 24, and every group 3 entry has order 0, so with
        // group3NeedSort false they keep this listed order.
        return  "{\n" +
                "    \"rescode\": \"0\",\n" +
                "    \"rule\": null,\n" +
                "    \"code_bases\": [\n" +
                "        {\n" +
                "            \"id\": 388167,\n" +
                "            \"name_cn\": \"上\",\n" +
                "            \"name_en\": \"UP\",\n" +
                "            \"ir_code\": \"s4faKiCGobGtm/+xL6pnwbZ146tdw5ewt4sdW/ZrWsZK5C58OQVdAJQfmV5hE5L6ipJNKnkXEvHHCfnvLWksQNgv8uk2SW8tj7htVV0BB0g=\",\n" +
                "            \"code_order\": 11,\n" +
                "            \"code_group\": 2,\n" +
                "            \"icon\": \"ak_up\",\n" +
                "            \"send_method\": 0\n" +
                "        },\n" +
                "        {\n" +
                "            \"id\": 388168,\n" +
                "            \"name_cn\": \"左\",\n" +
                "            \"name_en\": \"LEFT\",\n" +
                "            \"ir_code\": \"fcrndKfdDcXlsGlEREUIgpWLl+J+onXU/YgInQd5YFvHQCkh1HgezMLnbqLd3C/wiq1plVcezJvZsHZv5Oad7oHCUqNRgn2cFOqpRrfwVCA=\",\n" +
                "            \"code_order\": 12,\n" +
                "            \"code_group\": 2,\n" +
                "            \"icon\": \"ak_left\",\n" +
                "            \"send_method\": 0\n" +
                "        },\n" +
                "        {\n" +
                "            \"id\": 388169,\n" +
                "            \"name_cn\": \"下\",\n" +
                "            \"name_en\": \"DOWN\",\n" +
                "            \"ir_code\": \"8bjiKSb3WD7Pq+K+GPdkb9bVFVY7Db6vlta+BV9kEPauzSxwznEOHyksdOVSapUH+fBX/mjoUej/JJdrVEZCyN4+mXOJOhocPYe44I0zxFk=\",\n" +
                "            \"code_order\": 13,\n" +
                "            \"code_group\": 2,\n" +
                "            \"icon\": \"ak_down\",\n" +
                "            \"send_method\": 0\n" +
                "        },\n" +
                "        {\n" +
                "            \"id\": 388170,\n" +
                "            \"name_cn\": \"右\",\n" +
                "            \"name_en\": \"RIGHT\",\n" +
                "            \"ir_code\": \"K0qV7fPSIP75gth9lX28Rx83YgaC9+DwO3Pgx4IG2s0lXRxQ6dHbw+OWtZUKaBiUcsmnTkLb8p5z8h1owX3/H1lB+dk3DvLSCyVXswu6xbU=\",\n" +
                "            \"code_order\": 14,\n" +
                "            \"code_group\": 2,\n" +
                "            \"icon\": \"ak_right\",\n" +
                "            \"send_method\": 0\n" +
                "        },\n" +
                "        {\n" +
                "            \"id\": 388171,\n" +
                "            \"name_cn\": \"确认\",\n" +
                "            \"name_en\": \"OK\",\n" +
                "            \"ir_code\": \"WtRPtzf1WROXTze3I86JtwMJZNG1z70flFYdeL2WlrOV6f4M7k9kQvdUYG6Gtw/riAMygFBDkhzGuE7o5OJ9TMHKnD1lOU32TWcXVzhUlPs=\",\n" +
                "            \"code_order\": 10,\n" +
                "            \"code_group\": 2,\n" +
                "            \"icon\": \"ak_ok\",\n" +
                "            \"send_method\": 0\n" +
                "        },\n" +
                "        {\n" +
                "            \"id\": 388172,\n" +
                "            \"name_cn\": \"音量减\",\n" +
                "            \"name_en\": \"VOL-\",\n" +
                "            \"ir_code\": \"dwLtMq8ByU5QgEdKV98e4S7QaN59RA+nzAcbZdms0uLtnVoLTuUb5eQK+GNvJCfc2APih3on6Q+NCMpZe5dN2qBlBF4hqhaBuxqGLoYA260=\",\n" +
                "            \"code_order\": 22,\n" +
                "            \"code_group\": 2,\n" +
                "            \"icon\": \"ak_vol_min\",\n" +
                "            \"send_method\": 0\n" +
                "        },\n" +
                "        {\n" +
                "            \"id\": 388173,\n" +
                "            \"name_cn\": \"音量加\",\n" +
                "            \"name_en\": \"VOL+\",\n" +
                "            \"ir_code\": \"lKiJEuXub5QGLXvX1B9U2sXsGEJS0U3+6vlABU/8mwcX5apKv5TUUCIV/3HU40AAoxZXQhtcSpt26I2mnOG1JfvHXwH5jNhcLWCsO5elsNY=\",\n" +
                "            \"code_order\": 24,\n" +
                "            \"code_group\": 2,\n" +
                "            \"icon\": \"ak_vol_add\",\n" +
                "            \"send_method\": 0\n" +
                "        },\n" +
                "        {\n" +
                "            \"id\": 388175,\n" +
                "            \"name_cn\": \"静音\",\n" +
                "            \"name_en\": \"MUTE\",\n" +
                "            \"ir_code\": \"fXpqiL3pjmuNT6IXBIpqAgU0mEFJv3rWc9/8vKGSrcHQ6w4+Ra7ZD9pgkuM1pPx15ttC9awZ0vXTCPnWiaOFpRvxZ76wh71RHO2yzrEdOZc=\",\n" +
                "            \"code_order\": 0,\n" +
                "            \"code_group\": 3,\n" +
                "            \"icon\": \"ak_mute\",\n" +
                "            \"send_method\": 0\n" +
                "        },\n" +
                "        {\n" +
                "            \"id\": 388177,\n" +
                "            \"name_cn\": \"图片\",\n" +
                "            \"name_en\": \"PICTURE\",\n" +
                "            \"ir_code\": \"13E1R4UXIqIKZmSzAq3Ciam7AbvaKydzWDpZthGZdGlZVHk1xY8/XygUqGJ+J4l6cfXhc0kcjd3NwTWjuR2tqHd2X1VlNmUPK4xn6IZRUqQ=\",\n" +
                "            \"code_order\": 0,\n" +
                "            \"code_group\": 3,\n" +
                "            \"icon\": \"ak_image_mode\",\n" +
                "            \"send_method\": 0\n" +
                "        },\n" +
                "        {\n" +
                "            \"id\": 388179,\n" +
                "            \"name_cn\": \"电影\",\n" +
                "            \"name_en\": \"FILM\",\n" +
                "            \"ir_code\": \"cwSzgDV3lJBVtbnuQyMoK5n+94ODwkk0Jyd+nGjU4iFQDmMhTjD5k5Wpy1B0O/vOudzCh0C8SS7fDP4WX2arI+hWFBLghCupSaBwOG+yDE8=\",\n" +
                "            \"code_order\": 0,\n" +
                "            \"code_group\": 3,\n" +
                "            \"icon\": \"ak_film\",\n" +
                "            \"send_method\": 0\n" +
                "        },\n" +
                "        {\n" +
                "            \"id\": 388180,\n" +
                "            \"name_cn\": \"播放/暂停\",\n" +
                "            \"name_en\": \"PLAY/PAUSE\",\n" +
                "            \"ir_code\": \"sPBvqAmd9dGN77pQv182U5+3WIFkMwI59qAmklHDPRF88GEoeaEw+p7SDyAEgq5vaMTkpCQcVQhWjCQBA6fUpO3v6P0wmc72zliN0sSkSQ4=\",\n" +
                "            \"code_order\": 0,\n" +
                "            \"code_group\": 3,\n" +
                "            \"icon\": \"ak_play_pause\",\n" +
                "            \"send_method\": 0\n" +
                "        },\n" +
                "        {\n" +
                "            \"id\": 388183,\n" +
                "            \"name_cn\": \"快退\",\n" +
                "            \"name_en\": \"FAST BACKWARD\",\n" +
                "            \"ir_code\": \"I9RsGp0Q3xzGZCf0FltEJFmRC1rYHJcp+BkQ+eW4llETAOAxqMtJb179G5HveARqikmbEbPvBWKjjoll4WeqqPknWOjnsAIhX/dexDBadvs=\",\n" +
                "            \"code_order\": 0,\n" +
                "            \"code_group\": 3,\n" +
                "            \"icon\": \"ak_fast_backward\",\n" +
                "            \"send_method\": 0\n" +
                "        },\n" +
                "        {\n" +
                "            \"id\": 388184,\n" +
                "            \"name_cn\": \"上一曲\",\n" +
                "            \"name_en\": \"PREVIOUS\",\n" +
                "            \"ir_code\": \"9L3uocxf0Xr9diyB1QAalXruQI9r/2rPP8jf8vhbrlHT/baSWwFF2j0NmrSZPZn9veYIv6kgYgV79yRJJydCJSp+0PkAi8FYusuMjkwRn7A=\",\n" +
                "            \"code_order\": 0,\n" +
                "            \"code_group\": 3,\n" +
                "            \"icon\": \"ak_page_up\",\n" +
                "            \"send_method\": 0\n" +
                "        },\n" +
                "        {\n" +
                "            \"id\": 388185,\n" +
                "            \"name_cn\": \"快进\",\n" +
                "            \"name_en\": \"FAST FORWARD\",\n" +
                "            \"ir_code\": \"H871GypRhkiSQLeTksJKDH+jIyjFsD9CN0LL7HYc2Jc2nwr7NlbUk/rLLbNVzU0WZLikpKG2MhWNQ/ABfsoU9rM5K00D78NTxNFg7SEuAWY=\",\n" +
                "            \"code_order\": 0,\n" +
                "            \"code_group\": 3,\n" +
                "            \"icon\": \"ak_fast_forward\",\n" +
                "            \"send_method\": 0\n" +
                "        },\n" +
                "        {\n" +
                "            \"id\": 388186,\n" +
                "            \"name_cn\": \"下一曲\",\n" +
                "            \"name_en\": \"NEXT\",\n" +
                "            \"ir_code\": \"Om6E2efBnd+ASeOwFCSnDGBt5O1o+Q1KL6dI6mVetrLtXAUJrQAeeY2sYre5F1Ta6ez9gI+dvLGawZ1i+SsE1i0VgToD1RNQr2xHyBF5JDQ=\",\n" +
                "            \"code_order\": 0,\n" +
                "            \"code_group\": 3,\n" +
                "            \"icon\": \"ak_page_down\",\n" +
                "            \"send_method\": 0\n" +
                "        }\n" +
                "    ]\n" +
                "}";
    }
}
