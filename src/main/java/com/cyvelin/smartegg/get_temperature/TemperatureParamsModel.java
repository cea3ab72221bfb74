package com.cyvelin.smartegg.get_temperature;

import com.cyvelin.smartegg.apimodel.BaseParamsModel;

/**
 * AIco 查询环境的温度数据   参数
 * */
public class TemperatureParamsModel extends BaseParamsModel {
}
