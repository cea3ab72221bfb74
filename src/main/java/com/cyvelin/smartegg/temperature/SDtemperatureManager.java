/*
 * Computes temperatures for an air-conditioner eco setting. It derives a seasonal optimum from the
 * outdoor or refined temperature, looks up a felt temperature by humidity and temperature in a
 * bundled plist table, and blends these with the stored air-conditioner temperature. getManager
 * creates one shared instance, whose constructor starts a background parse of the table into
 * temperatureInfoList. getFeltTemperature re-parses the table if that parse has not finished.
 * getFeltTemperature stores its result in Felt_tempatrue, which getEcoTemperature and
 * sendbaseTemperature read later, so the felt lookup should run first or the default of 26 is
 * used.
 */
package com.cyvelin.smartegg.temperature;

import android.content.Context;

import com.cyvelin.smartegg.application.AIBLEService;
import com.cyvelin.smartegg.constant.RunConstant;
import com.cyvelin.smartegg.local.LocalConstant;
import com.longevitysoft.android.xml.plist.PListXMLHandler;
import com.longevitysoft.android.xml.plist.PListXMLParser;
import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.PListObject;
import com.longevitysoft.android.xml.plist.domain.Real;
import com.orhanobut.logger.Logger;

import java.util.Map;

public class SDtemperatureManager {
    private static SDtemperatureManager tmp = null;
    /**
     * Static, so every instance shares the context set by the most recent Context constructor; the
     * asset and LocalConstant lookups both read it.
     */
    private static Context tmContent = null;
    public float baseTemperature = 0;//基础温度
    public float Felt_tempatrue = 26;//体感温度
    /**
     * Set once sendbaseTemperature has pushed an eco value; after that, this instance sends
     * nothing more.
     */
    public boolean isSendBase_temperature = false;
    public int SE_OPTIMUM_TEMPERATURE = 26;//空调的最优温度状态eco
    public int SUMMER_TEMPERATURE_LOWER = 24;//高于此温度最优温度显示26度最优
    public int WINTER_TEMPERATURE_HIGHER = 18;//低于此温度最优温度显示20度最优
    /**
     * Maps rounded humidity strings to dictionaries of temperature-string keys and
     * felt-temperature reals; it stays null until the first parse completes.
     */
    private Map<String, PListObject> temperatureInfoList;
    public int kOptimumTemperatureForWinter = 20;
    public int kOptimumTemperatureForSummer = 26;
    public int kOptimumTemperatureForSpringAutumn = 23;


    /**
     * Loads no table and leaves the shared context untouched.
     */
    public SDtemperatureManager() {

    }

    public SDtemperatureManager(Context content) {
        tmContent = content;
        getTemperatureList();
    }

    /**
     * Only the first call's context is used; later calls return the existing instance.
     */
    public static SDtemperatureManager getManager(Context content) {
        if (tmp == null) {
            tmp = new SDtemperatureManager(content);
        }
        return tmp;
    }

    public void getTemperatureList() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                getPlistFile("plist/temperature_humidity.plist");
            }
        }).start();
    }

    /**
     * Parses the named asset as a plist and keeps the map of the root dictionary; the root element
     * is read even if parsing logged an error.
     */
    public void getPlistFile(String ename) {

        PListXMLHandler handler1 = new PListXMLHandler();
        PListXMLParser parser = new PListXMLParser();
        parser.setHandler(handler1);
        try {
            parser.parse(tmContent.getAssets().open(ename));
        } catch (Exception e) {
            Logger.t("sander").e("开启文件失败" + e.toString());
        }
        PListXMLHandler handler = (PListXMLHandler) parser.getHandler();
        Dict dict1 = ((Dict) handler.getPlist().getRootElement());
        temperatureInfoList = dict1.getConfigMap();
    }

    /**
     * Falls back to the refined temperature whenever the city temperature or the humidity is still
     * zero. Example: 21 degrees lies between 18 and 24 and gives 23, 24 gives 26, and 18 gives 20.
     */
    public int optimumTemperatureForCityTemp() {
        float tempareture = 0;
        //1 如果有城市天气 按照城市天气的温度
        //2 如果没有城市天气 按照平均室外温度

        if (RunConstant.temperature_current == 0 || RunConstant.humidity == 0) {
            tempareture = AIBLEService.instance.getRefinedTemperature();  //先走平均室外温度的逻辑
        } else {
            tempareture = RunConstant.temperature_current;
        }
        //按温度区间选择夏季、冬季或春秋的最优温度
        int optimumTemperatureForCityTemp = 0;
        if (tempareture >= SUMMER_TEMPERATURE_LOWER) {
            optimumTemperatureForCityTemp = kOptimumTemperatureForSummer;
        } else if (tempareture <= WINTER_TEMPERATURE_HIGHER) {
            optimumTemperatureForCityTemp = kOptimumTemperatureForWinter;
        } else {
            optimumTemperatureForCityTemp = kOptimumTemperatureForSpringAutumn;
        }
        return optimumTemperatureForCityTemp;
    }

    /**
     * Rounds the area_temp humidity to a table row, then looks up textStr as a temperature key in
     * that row. It runs on its own thread and publishes the result through Felt_tempatrue and
     * AIBLEService.willSaveBlu_baseTemperature.
     */
    public void getFeltTemperature(final String textStr, final String area_temp) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, PListObject> configList1;
                if (temperatureInfoList == null) {
                    getPlistFile("plist/temperature_humidity.plist");
                }
                //拿到区域内的字典数据
                String humidityinteger = getIntegerFromhumidity(area_temp);
                Logger.t("sander").d("显示温度值 ----> " + humidityinteger);
                Dict dict = (Dict) temperatureInfoList.get(humidityinteger);
                configList1 = dict.getConfigMap();
                PListObject pListObject = configList1.get(textStr);
                if (pListObject != null) {
                    Real real = (Real) pListObject;
                    float temp = real.getValue();
                    Felt_tempatrue = temp;
                } else {
                    // When there is no exact key, the scan records whether any key lies above
                    // (cmax) or below (cmin) the requested temperature, and tracks the smallest
                    // and largest keys.
                    Object[] keys = configList1.keySet().toArray();
                    int cmin = -1;
                    int cmax = -1;
                    int min = 9999;
                    int max = -1;

                    // textStr and every key must be integer strings; otherwise Integer.valueOf
                    // throws and the thread ends without updating the felt value.
                    int textTempInt = Integer.valueOf(textStr);
                    for (Object key : keys) {
                        int keyInt = Integer.valueOf(String.valueOf(key));
                        if (textTempInt < keyInt) {
                            cmax = keyInt;
                        } else if (textTempInt > keyInt) {
                            cmin = keyInt;
                        }
                        max = max < keyInt ? keyInt : max;
                        min = min > keyInt ? keyInt : min;
                    }
                    // 超出表格范围时取最近的边界值
                    if (cmax == -1) {
                        textTempInt = max;
                    }
                    if (cmin == -1) {
                        textTempInt = min;
                    }
                    Real realmin = (Real) configList1.get("" + textTempInt);
                    if (realmin != null) {
                        Felt_tempatrue = realmin.getValue();
                    } else {
                        Felt_tempatrue = Float.valueOf("" + textTempInt);
                    }
                }
                Logger.t("sander").d("-------------> " + Felt_tempatrue);
                AIBLEService.willSaveBlu_baseTemperature = Math.round(Felt_tempatrue);
            }
        }).start();

    }

    public int getEcoTemperature() {
/*
        eco温度计算公式：
        蛋的温度 x0.6 + 空调温度 x0.25 + 体感温度 x0.15 = eco温度

        */
        int optimumTemperatureForCityTemp = this.optimumTemperatureForCityTemp();
        LocalConstant localConstant = LocalConstant.getInstance(tmContent);
        float aircon_temptur = localConstant.getAircon_temptur();
        Logger.t("sander").d("蛋的温度 : " + optimumTemperatureForCityTemp + "室外温度 : " + RunConstant.temperature_current + " 湿度 : " + RunConstant.humidity + "体感温度 :" + Felt_tempatrue
                + " 平均温度 :" + aircon_temptur);

        double optimumWeight = 0.6;
        double airconWeight = 0.25;
        // Example: optimum 26, air conditioner 24 and felt 28 give 0.6*26 + 0.25*24 + 0.15*28 =
        // 25.8, which is returned as 26.
        float ecoTemperature = (float) (optimumWeight * optimumTemperatureForCityTemp + airconWeight * aircon_temptur + 0.15 * Felt_tempatrue);
        Logger.t("sander").d("0.6 * " + optimumTemperatureForCityTemp + " + 0x25 * "
                + aircon_temptur + " + 0.15 * " + Felt_tempatrue + " = "
                + ecoTemperature);
        return Math.round(ecoTemperature);
    }

    /**
     * Sends the eco temperature on a background thread, and only when
     * AIBLEService.egg_bage_temperature is not -99 and differs from the eco value. If those checks
     * fail, the flag stays false, so a later call can try again.
     */
    public void sendbaseTemperature() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!isSendBase_temperature) {
                    if (AIBLEService.egg_bage_temperature != -99&&
                            AIBLEService.egg_bage_temperature != getEcoTemperature()) {
                        AIBLEService.instance.setEcoTemperature(getEcoTemperature());
                        isSendBase_temperature = true;
                    }
                }
            }
        }).start();

    }

    /**
     * Rounds humidity to a multiple of five, rounding remainders of 1 or 2 down and 3 or 4 up,
     * then clamps the result to 20..100 for use as the temperatureInfoList key. Example: 47 gives
     * 45, 48 gives 50, and 12 gives 20.
     */
    public String getIntegerFromhumidity(String humidtstr) {
        int humidity = Integer.valueOf(humidtstr);

        int b = humidity % 5;
        int a = humidity / 5;

        if (b == 0) {
            humidity = 5 * a;
        } else if (b < 2.5) {
            humidity = 5 * a;
        } else {
            humidity = 5 * (a + 1);
        }
        humidity = humidity < 20 ? 20 : humidity;
        humidity = humidity > 100 ? 100 : humidity;

        return "" + humidity;
    }

    //用户是否点击过模式
    private boolean isModeClicked = false;

    /**
     * When a mode has been clicked, any stored mode other than "cold" counts as heating, and the
     * stored mode must not be null in that branch.
     */
    public boolean isHotModel(String deviceCode, int remoteNumber) {
        LocalConstant localConstant = LocalConstant.getInstance(tmContent);
        String mode = localConstant.getLastRemoteMode(deviceCode);
        //用户没有点击过模式，说明是默认offset值，直接按照之前的规则走。
        if (!isModeClicked) {
            int optimumTemperatureForCityTemp = this.optimumTemperatureForCityTemp();//获取最优温度方法
            return airconHotModeInCurrentSeason(optimumTemperatureForCityTemp, AIBLEService.instance.getRefinedTemperature(), remoteNumber);
        } else {
            return !mode.equals("cold");

        }
    }

    public void setModeClicked(boolean modeClicked) {
        isModeClicked = modeClicked;
    }

    /**
     * Decides on heating from how far the refined temperature sits from the offset, using a
     * different cut-off for each seasonal optimum. Example: optimum 20, refined 22 and offset 20
     * give a delta of 2, which is at most 3, so heating is chosen; with optimum 26 the same delta
     * means cooling.
     */
    public static boolean airconHotModeInCurrentSeason(int kOptimumTemperature, int refinedTemperature, int offset) {
        int deltaTemperature = refinedTemperature - offset;

        //based on optimum temperature,  use hot or cold model

        return kOptimumTemperature == 26 ? (deltaTemperature < -3)
                : (kOptimumTemperature == 20 ? (deltaTemperature <= 3)
                : (deltaTemperature < 0));
    }


}
