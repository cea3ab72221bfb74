package com.cyvelin.smartegg.get_temperature;

import com.cyvelin.smartegg.apimodel.SDBaseModel;

/**
 * AICo 系统获取当前的温度数据  返回结果
 * */
public class TemperatureModelObject extends SDBaseModel {

    /**
     * 云平台当前的温湿度环境温湿度数据
     *
     *  "temperature": "19.0",
     *  "humidity" : "from 8.0 to 30.0",
     *
     * */
    public String temperature;
    /**
     * humidity is free text such as a range, so it is kept as a string.
     */
    public String humidity;
}
