/*
 * Supplies fixed lookup data parsed from JSON text held in string constants: a country list with
 * dialing codes and English and Chinese names, the same list headed by an ALL entry, a table from
 * scene icon file names to Chinese and English labels, and a two-level numeric table. All public
 * methods are static, and the only field, sceneInfo, is read but never written, so no state
 * changes between calls and any method can be called at any time in any order. Each method
 * reparses its literal on every call, so every result is a new object the caller may keep or
 * change without affecting other callers. The two list methods wrap each array element in a
 * LanguageModel, while the other two return org.json objects directly. Parse and lookup failures
 * are caught inside each method and reported as null rather than thrown, so callers must
 * null-check every result.
 */
package com.cyvelin.smartegg.utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds only static members and builds every result from string constants in this class, so
 * results do not depend on device locale, files, network or any other outside input; the same call
 * always produces equal content.
 */
public class AppLanguage {
    /**
     * Returns one LanguageModel per element of the embedded country array, in the order the
     * elements are written, or null if parsing or model construction throws. Each element carries
     * four string fields: country_code, code, country and country_cn. The code field is not
     * unique: "1" is shared by CA and US and "7" by KZ and RU, so a lookup by dialing code can
     * match two entries and must choose between them. country_code is not always two letters; the
     * NCL entry has three, so code that assumes a fixed length will not match it.
     */
    public static List<LanguageModel> getLanguageInfo() {
        // Filled in place by the loop below and created anew on each call, so a caller can sort,
        // filter or append to it without affecting later calls. It is returned only when every
        // element converts; on any failure the partly filled list is dropped and never seen by the
        // caller.
        List<LanguageModel> list = new ArrayList<>();
        // Starts as null and is assigned only inside the try; the catch never reads it, so its
        // value after a failure does not matter.
        JSONArray jsonArray = null;
        // A single try covers both parsing and the loop, so one failing element aborts the whole
        // list rather than being skipped, and the caller cannot tell which step failed.
        try {
            // The literal is one JSON array built by concatenating Java string pieces; the \n
            // sequences become newline characters between elements, which JSON treats as
            // whitespace, so adding or removing them changes nothing. The Chinese names are
            // written directly in the source, so the file must be compiled as UTF-8 for country_cn
            // to hold the intended characters. Any edit must keep the text valid JSON: a missing
            // comma, brace or quote makes this constructor throw and the method return null on
            // every call, not just for the edited entry.
            jsonArray = new JSONArray("[{\"country_code\":\"AD\",\"code\":\"376\",\"country\":\"Andorra\",\"country_cn\":\"安道尔\"},\n" +
                    "{\"country_code\":\"AE\",\"code\":\"971\",\"country\":\"United Arab Emirates\",\"country_cn\":\"阿拉伯联合酋长国\"},\n" +
                    "{\"country_code\":\"AF\",\"code\":\"93\",\"country\":\"Afghanistan\",\"country_cn\":\"阿富汗\"},\n" +
                    "{\"country_code\":\"AL\",\"code\":\"355\",\"country\":\"Albania\",\"country_cn\":\"阿尔巴尼亚\"},\n" +
                    "{\"country_code\":\"AM\",\"code\":\"374\",\"country\":\"Armenia\",\"country_cn\":\"亚美尼亚\"},\n" +
                    "{\"country_code\":\"AO\",\"code\":\"244\",\"country\":\"Angola\",\"country_cn\":\"安哥拉\"},\n" +
                    "{\"country_code\":\"AR\",\"code\":\"54\",\"country\":\"Argentina\",\"country_cn\":\"阿根廷\"},\n" +
                    "{\"country_code\":\"AT\",\"code\":\"43\",\"country\":\"Austria\",\"country_cn\":\"奥地利\"},\n" +
                    "{\"country_code\":\"AU\",\"code\":\"61\",\"country\":\"Australia\",\"country_cn\":\"澳大利亚\"},\n" +
                    "{\"country_code\":\"AW\",\"code\":\"297\",\"country\":\"Aruba\",\"country_cn\":\"阿鲁巴\"},\n" +
                    "{\"country_code\":\"AZ\",\"code\":\"994\",\"country\":\"Azerbaijan\",\"country_cn\":\"阿塞拜疆\"},\n" +
                    "{\"country_code\":\"BD\",\"code\":\"880\",\"country\":\"Bangladesh\",\"country_cn\":\"孟加拉国\"},\n" +
                    "{\"country_code\":\"BE\",\"code\":\"32\",\"country\":\"Belgium\",\"country_cn\":\"比利时\"},\n" +
                    "{\"country_code\":\"BF\",\"code\":\"226\",\"country\":\"Burkina Faso\",\"country_cn\":\"布基纳法索\"},\n" +
                    "{\"country_code\":\"BG\",\"code\":\"359\",\"country\":\"Bulgaria\",\"country_cn\":\"保加利亚\"},\n" +
                    "{\"country_code\":\"BH\",\"code\":\"973\",\"country\":\"Bahrain\",\"country_cn\":\"巴林\"},\n" +
                    "{\"country_code\":\"BI\",\"code\":\"257\",\"country\":\"Burundi\",\"country_cn\":\"布隆迪\"},\n" +
                    "{\"country_code\":\"BJ\",\"code\":\"229\",\"country\":\"Benin\",\"country_cn\":\"贝宁\"},\n" +
                    "{\"country_code\":\"BN\",\"code\":\"673\",\"country\":\"Brunei\",\"country_cn\":\"文莱\"},\n" +
                    "{\"country_code\":\"BO\",\"code\":\"591\",\"country\":\"Bolivia\",\"country_cn\":\"玻利维亚\"},\n" +
                    "{\"country_code\":\"BR\",\"code\":\"55\",\"country\":\"Brazil\",\"country_cn\":\"巴西\"},\n" +
                    "{\"country_code\":\"BT\",\"code\":\"975\",\"country\":\"Bhutan\",\"country_cn\":\"不丹\"},\n" +
                    "{\"country_code\":\"BY\",\"code\":\"375\",\"country\":\"Belarus\",\"country_cn\":\"白俄罗斯\"},\n" +
                    "{\"country_code\":\"BZ\",\"code\":\"501\",\"country\":\"Belize\",\"country_cn\":\"伯利兹\"},\n" +
                    "{\"country_code\":\"CA\",\"code\":\"1\",\"country\":\"Canada\",\"country_cn\":\"加拿大\"},\n" +
                    "{\"country_code\":\"NCL\",\"code\":\"687\",\"country\":\"Caledonia\",\"country_cn\":\"新喀里多尼亚\"},\n" +
                    "{\"country_code\":\"CD\",\"code\":\"243\",\"country\":\"Democratic Republic of the Congo\",\"country_cn\":\"刚果（金）\"},\n" +
                    "{\"country_code\":\"CF\",\"code\":\"236\",\"country\":\"Central African Republic\",\"country_cn\":\"中非共和国\"},\n" +
                    "{\"country_code\":\"CG\",\"code\":\"242\",\"country\":\"Republic Of The Congo\",\"country_cn\":\"刚果（布）\"},\n" +
                    "{\"country_code\":\"CH\",\"code\":\"41\",\"country\":\"Switzerland\",\"country_cn\":\"瑞士\"},\n" +
                    "{\"country_code\":\"CK\",\"code\":\"682\",\"country\":\"Cook Islands\",\"country_cn\":\"库克群岛\"},\n" +
                    "{\"country_code\":\"CL\",\"code\":\"56\",\"country\":\"Chile\",\"country_cn\":\"智利\"},\n" +
                    "{\"country_code\":\"CM\",\"code\":\"237\",\"country\":\"Cameroon\",\"country_cn\":\"喀麦隆\"},\n" +
                    "{\"country_code\":\"CN\",\"code\":\"86\",\"country\":\"China\",\"country_cn\":\"中国\"},\n" +
                    "{\"country_code\":\"CO\",\"code\":\"57\",\"country\":\"Colombia\",\"country_cn\":\"哥伦比亚\"},\n" +
                    "{\"country_code\":\"CR\",\"code\":\"506\",\"country\":\"Costa Rica\",\"country_cn\":\"哥斯达黎加\"},\n" +
                    "{\"country_code\":\"CU\",\"code\":\"53\",\"country\":\"Cuba\",\"country_cn\":\"古巴\"},\n" +
                    "{\"country_code\":\"CV\",\"code\":\"238\",\"country\":\"Cape Verde\",\"country_cn\":\"佛得角\"},\n" +
                    "{\"country_code\":\"CY\",\"code\":\"357\",\"country\":\"Cyprus\",\"country_cn\":\"塞浦路斯\"},\n" +
                    "{\"country_code\":\"CZ\",\"code\":\"420\",\"country\":\"Czech Republic\",\"country_cn\":\"捷克共和国\"},\n" +
                    "{\"country_code\":\"DE\",\"code\":\"49\",\"country\":\"Germany\",\"country_cn\":\"德国\"},\n" +
                    "{\"country_code\":\"DK\",\"code\":\"45\",\"country\":\"Denmark\",\"country_cn\":\"丹麦\"},\n" +
                    "{\"country_code\":\"EC\",\"code\":\"593\",\"country\":\"Ecuador\",\"country_cn\":\"厄瓜多尔\"},\n" +
                    "{\"country_code\":\"EE\",\"code\":\"372\",\"country\":\"Estonia\",\"country_cn\":\"爱沙尼亚\"},\n" +
                    "{\"country_code\":\"EG\",\"code\":\"20\",\"country\":\"Egypt\",\"country_cn\":\"埃及\"},\n" +
                    "{\"country_code\":\"ES\",\"code\":\"34\",\"country\":\"Spain\",\"country_cn\":\"西班牙\"},\n" +
                    "{\"country_code\":\"ET\",\"code\":\"251\",\"country\":\"Ethiopia\",\"country_cn\":\"埃塞俄比亚\"},\n" +
                    "{\"country_code\":\"FI\",\"code\":\"358\",\"country\":\"Finland\",\"country_cn\":\"芬兰\"},\n" +
                    "{\"country_code\":\"FJ\",\"code\":\"679\",\"country\":\"Fiji\",\"country_cn\":\"斐济\"},\n" +
                    "{\"country_code\":\"FM\",\"code\":\"691\",\"country\":\"Micronesia\",\"country_cn\":\"密克罗尼西亚\"},\n" +
                    "{\"country_code\":\"FO\",\"code\":\"298\",\"country\":\"Faroe Islands\",\"country_cn\":\"法罗群岛\"},\n" +
                    "{\"country_code\":\"FR\",\"code\":\"33\",\"country\":\"France\",\"country_cn\":\"法国\"},\n" +
                    "{\"country_code\":\"GA\",\"code\":\"241\",\"country\":\"Gabon\",\"country_cn\":\"加蓬\"},\n" +
                    "{\"country_code\":\"GB\",\"code\":\"44\",\"country\":\"United Kingdom\",\"country_cn\":\"英国\"},\n" +
                    "{\"country_code\":\"GE\",\"code\":\"995\",\"country\":\"Georgia\",\"country_cn\":\"格鲁吉亚\"},\n" +
                    "{\"country_code\":\"GH\",\"code\":\"233\",\"country\":\"Ghana\",\"country_cn\":\"加纳\"},\n" +
                    "{\"country_code\":\"GI\",\"code\":\"350\",\"country\":\"Gibraltar\",\"country_cn\":\"直布罗陀\"},\n" +
                    "{\"country_code\":\"GL\",\"code\":\"299\",\"country\":\"Greenland\",\"country_cn\":\"格陵兰\"},\n" +
                    "{\"country_code\":\"GM\",\"code\":\"220\",\"country\":\"Gambia\",\"country_cn\":\"冈比亚\"},\n" +
                    "{\"country_code\":\"GN\",\"code\":\"224\",\"country\":\"Guinea\",\"country_cn\":\"几内亚\"},\n" +
                    "{\"country_code\":\"GQ\",\"code\":\"240\",\"country\":\"Equatorial Guinea\",\"country_cn\":\"赤道几内亚\"},\n" +
                    "{\"country_code\":\"GR\",\"code\":\"30\",\"country\":\"Greece\",\"country_cn\":\"希腊\"},\n" +
                    "{\"country_code\":\"GT\",\"code\":\"502\",\"country\":\"Guatemala\",\"country_cn\":\"危地马拉\"},\n" +
                    "{\"country_code\":\"GY\",\"code\":\"592\",\"country\":\"Guyana\",\"country_cn\":\"圭亚那\"},\n" +
                    "{\"country_code\":\"HK\",\"code\":\"852\",\"country\":\"Hong Kong\",\"country_cn\":\"中国香港特别行政区\"},\n" +
                    "{\"country_code\":\"HN\",\"code\":\"504\",\"country\":\"Honduras\",\"country_cn\":\"洪都拉斯\"},\n" +
                    "{\"country_code\":\"HR\",\"code\":\"385\",\"country\":\"Croatia\",\"country_cn\":\"克罗地亚\"},\n" +
                    "{\"country_code\":\"HT\",\"code\":\"509\",\"country\":\"Haiti\",\"country_cn\":\"海地\"},\n" +
                    "{\"country_code\":\"HU\",\"code\":\"36\",\"country\":\"Hungary\",\"country_cn\":\"匈牙利\"},\n" +
                    "{\"country_code\":\"ID\",\"code\":\"62\",\"country\":\"Indonesia\",\"country_cn\":\"印度尼西亚\"},\n" +
                    "{\"country_code\":\"IE\",\"code\":\"353\",\"country\":\"Ireland\",\"country_cn\":\"爱尔兰\"},\n" +
                    "{\"country_code\":\"IL\",\"code\":\"972\",\"country\":\"Israel\",\"country_cn\":\"以色列\"},\n" +
                    "{\"country_code\":\"IN\",\"code\":\"91\",\"country\":\"India\",\"country_cn\":\"印度\"},\n" +
                    "{\"country_code\":\"IQ\",\"code\":\"964\",\"country\":\"Iraq\",\"country_cn\":\"伊拉克\"},\n" +
                    "{\"country_code\":\"IR\",\"code\":\"98\",\"country\":\"Iran\",\"country_cn\":\"伊朗\"},\n" +
                    "{\"country_code\":\"IS\",\"code\":\"354\",\"country\":\"Iceland\",\"country_cn\":\"冰岛\"},\n" +
                    "{\"country_code\":\"IT\",\"code\":\"39\",\"country\":\"Italy\",\"country_cn\":\"意大利\"},\n" +
                    "{\"country_code\":\"JO\",\"code\":\"962\",\"country\":\"Jordan\",\"country_cn\":\"约旦\"},\n" +
                    "{\"country_code\":\"JP\",\"code\":\"81\",\"country\":\"Japan\",\"country_cn\":\"日本\"},\n" +
                    "{\"country_code\":\"KE\",\"code\":\"254\",\"country\":\"Kenya\",\"country_cn\":\"肯尼亚\"},\n" +
                    "{\"country_code\":\"KG\",\"code\":\"996\",\"country\":\"Kyrgyzstan\",\"country_cn\":\"吉尔吉斯斯坦\"},\n" +
                    "{\"country_code\":\"KH\",\"code\":\"855\",\"country\":\"Cambodia\",\"country_cn\":\"柬埔寨\"},\n" +
                    "{\"country_code\":\"KI\",\"code\":\"686\",\"country\":\"Kiribati\",\"country_cn\":\"基里巴斯\"},\n" +
                    "{\"country_code\":\"KM\",\"code\":\"269\",\"country\":\"Comoros\",\"country_cn\":\"科摩罗\"},\n" +
                    "{\"country_code\":\"KR\",\"code\":\"82\",\"country\":\"South Korea\",\"country_cn\":\"韩国\"},\n" +
                    "{\"country_code\":\"KW\",\"code\":\"965\",\"country\":\"Kuwait\",\"country_cn\":\"科威特\"},\n" +
                    "{\"country_code\":\"KZ\",\"code\":\"7\",\"country\":\"Kazakhstan\",\"country_cn\":\"哈萨克斯坦\"},\n" +
                    "{\"country_code\":\"LA\",\"code\":\"856\",\"country\":\"Laos\",\"country_cn\":\"老挝\"},\n" +
                    "{\"country_code\":\"LB\",\"code\":\"961\",\"country\":\"Lebanon\",\"country_cn\":\"黎巴嫩\"},\n" +
                    "{\"country_code\":\"LI\",\"code\":\"423\",\"country\":\"Liechtenstein\",\"country_cn\":\"列支敦士登\"},\n" +
                    "{\"country_code\":\"LK\",\"code\":\"94\",\"country\":\"Sri Lanka\",\"country_cn\":\"斯里兰卡\"},\n" +
                    "{\"country_code\":\"LR\",\"code\":\"231\",\"country\":\"Liberia\",\"country_cn\":\"利比里亚\"},\n" +
                    "{\"country_code\":\"LT\",\"code\":\"370\",\"country\":\"Lithuania\",\"country_cn\":\"立陶宛\"},\n" +
                    "{\"country_code\":\"LU\",\"code\":\"352\",\"country\":\"Luxembourg\",\"country_cn\":\"卢森堡\"},\n" +
                    "{\"country_code\":\"LV\",\"code\":\"371\",\"country\":\"Latvia\",\"country_cn\":\"拉脱维亚\"},\n" +
                    "{\"country_code\":\"LY\",\"code\":\"218\",\"country\":\"Libya\",\"country_cn\":\"利比亚\"},\n" +
                    "{\"country_code\":\"MA\",\"code\":\"212\",\"country\":\"Morocco\",\"country_cn\":\"摩洛哥\"},\n" +
                    "{\"country_code\":\"MC\",\"code\":\"377\",\"country\":\"Monaco\",\"country_cn\":\"摩纳哥\"},\n" +
                    "{\"country_code\":\"MD\",\"code\":\"373\",\"country\":\"Moldova\",\"country_cn\":\"摩尔多瓦\"},\n" +
                    "{\"country_code\":\"ME\",\"code\":\"382\",\"country\":\"Montenegro\",\"country_cn\":\"黑山\"},\n" +
                    "{\"country_code\":\"MG\",\"code\":\"261\",\"country\":\"Madagascar\",\"country_cn\":\"马达加斯加\"},\n" +
                    "{\"country_code\":\"MK\",\"code\":\"389\",\"country\":\"Macedonia\",\"country_cn\":\"马其顿\"},\n" +
                    "{\"country_code\":\"ML\",\"code\":\"223\",\"country\":\"Mali\",\"country_cn\":\"马里\"},\n" +
                    "{\"country_code\":\"MM\",\"code\":\"95\",\"country\":\"Myanmar\",\"country_cn\":\"缅甸\"},\n" +
                    "{\"country_code\":\"MN\",\"code\":\"976\",\"country\":\"Mongolia\",\"country_cn\":\"蒙古\"},\n" +
                    "{\"country_code\":\"MO\",\"code\":\"853\",\"country\":\"Macau\",\"country_cn\":\"中国澳门特别行政区\"},\n" +
                    "{\"country_code\":\"MR\",\"code\":\"222\",\"country\":\"Mauritania\",\"country_cn\":\"毛里塔尼亚\"},\n" +
                    "{\"country_code\":\"MT\",\"code\":\"356\",\"country\":\"Malta\",\"country_cn\":\"马耳他\"},\n" +
                    "{\"country_code\":\"MU\",\"code\":\"230\",\"country\":\"Mauritius\",\"country_cn\":\"毛里求斯\"},\n" +
                    "{\"country_code\":\"MV\",\"code\":\"960\",\"country\":\"Maldives\",\"country_cn\":\"马尔代夫\"},\n" +
                    "{\"country_code\":\"MW\",\"code\":\"265\",\"country\":\"Malawi\",\"country_cn\":\"马拉维\"},\n" +
                    "{\"country_code\":\"MX\",\"code\":\"52\",\"country\":\"Mexico\",\"country_cn\":\"墨西哥\"},\n" +
                    "{\"country_code\":\"MY\",\"code\":\"60\",\"country\":\"Malaysia\",\"country_cn\":\"马来西亚\"},\n" +
                    "{\"country_code\":\"MZ\",\"code\":\"258\",\"country\":\"Mozambique\",\"country_cn\":\"莫桑比克\"},\n" +
                    "{\"country_code\":\"NA\",\"code\":\"264\",\"country\":\"Namibia\",\"country_cn\":\"纳米比亚\"},\n" +
                    "{\"country_code\":\"NE\",\"code\":\"227\",\"country\":\"Niger\",\"country_cn\":\"尼日尔\"},\n" +
                    "{\"country_code\":\"NG\",\"code\":\"234\",\"country\":\"Nigeria\",\"country_cn\":\"尼日利亚\"},\n" +
                    "{\"country_code\":\"NI\",\"code\":\"505\",\"country\":\"Nicaragua\",\"country_cn\":\"尼加拉瓜\"},\n" +
                    "{\"country_code\":\"NL\",\"code\":\"31\",\"country\":\"Netherlands\",\"country_cn\":\"荷兰\"},\n" +
                    "{\"country_code\":\"NO\",\"code\":\"47\",\"country\":\"Norway\",\"country_cn\":\"挪威\"},\n" +
                    "{\"country_code\":\"NP\",\"code\":\"977\",\"country\":\"Nepal\",\"country_cn\":\"尼泊尔\"},\n" +
                    "{\"country_code\":\"NZ\",\"code\":\"64\",\"country\":\"New Zealand\",\"country_cn\":\"新西兰\"},\n" +
                    "{\"country_code\":\"OM\",\"code\":\"968\",\"country\":\"Oman\",\"country_cn\":\"阿曼\"},\n" +
                    "{\"country_code\":\"PA\",\"code\":\"507\",\"country\":\"Panama\",\"country_cn\":\"巴拿马\"},\n" +
                    "{\"country_code\":\"PE\",\"code\":\"51\",\"country\":\"Peru\",\"country_cn\":\"秘鲁\"},\n" +
                    "{\"country_code\":\"PG\",\"code\":\"675\",\"country\":\"Papua New Guinea\",\"country_cn\":\"巴布亚新几内亚\"},\n" +
                    "{\"country_code\":\"PH\",\"code\":\"63\",\"country\":\"Philippines\",\"country_cn\":\"菲律宾\"},\n" +
                    "{\"country_code\":\"PK\",\"code\":\"92\",\"country\":\"Pakistan\",\"country_cn\":\"巴基斯坦\"},\n" +
                    "{\"country_code\":\"PL\",\"code\":\"48\",\"country\":\"Poland\",\"country_cn\":\"波兰\"},\n" +
                    "{\"country_code\":\"PT\",\"code\":\"351\",\"country\":\"Portugal\",\"country_cn\":\"葡萄牙\"},\n" +
                    "{\"country_code\":\"PW\",\"code\":\"680\",\"country\":\"Palau\",\"country_cn\":\"帕劳\"},\n" +
                    "{\"country_code\":\"PY\",\"code\":\"595\",\"country\":\"Paraguay\",\"country_cn\":\"巴拉圭\"},\n" +
                    "{\"country_code\":\"QA\",\"code\":\"974\",\"country\":\"Qatar\",\"country_cn\":\"卡塔尔\"},\n" +
                    "{\"country_code\":\"RO\",\"code\":\"40\",\"country\":\"Romania\",\"country_cn\":\"罗马尼亚\"},\n" +
                    "{\"country_code\":\"RS\",\"code\":\"381\",\"country\":\"Serbia\",\"country_cn\":\"塞尔维亚\"},\n" +
                    "{\"country_code\":\"RW\",\"code\":\"250\",\"country\":\"Rwanda\",\"country_cn\":\"卢旺达\"},\n" +
                    "{\"country_code\":\"RU\",\"code\":\"7\",\"country\":\"Russia\",\"country_cn\":\"俄罗斯\"},\n" +
                    "{\"country_code\":\"SA\",\"code\":\"966\",\"country\":\"Saudi Arabia\",\"country_cn\":\"沙特阿拉伯\"},\n" +
                    "{\"country_code\":\"SC\",\"code\":\"248\",\"country\":\"Seychelles\",\"country_cn\":\"塞舌尔\"},\n" +
                    "{\"country_code\":\"SD\",\"code\":\"249\",\"country\":\"Sudan\",\"country_cn\":\"苏丹\"},\n" +
                    "{\"country_code\":\"SE\",\"code\":\"46\",\"country\":\"Sweden\",\"country_cn\":\"瑞典\"},\n" +
                    "{\"country_code\":\"SG\",\"code\":\"65\",\"country\":\"Singapore\",\"country_cn\":\"新加坡\"},\n" +
                    "{\"country_code\":\"SI\",\"code\":\"386\",\"country\":\"Slovenia\",\"country_cn\":\"斯洛文尼亚\"},\n" +
                    "{\"country_code\":\"SK\",\"code\":\"421\",\"country\":\"Slovakia\",\"country_cn\":\"斯洛伐克\"},\n" +
                    "{\"country_code\":\"SL\",\"code\":\"232\",\"country\":\"Sierra Leone\",\"country_cn\":\"塞拉利昂\"},\n" +
                    "{\"country_code\":\"SN\",\"code\":\"221\",\"country\":\"Senegal\",\"country_cn\":\"塞内加尔\"},\n" +
                    "{\"country_code\":\"SO\",\"code\":\"252\",\"country\":\"Somalia\",\"country_cn\":\"索马里\"},\n" +
                    "{\"country_code\":\"SR\",\"code\":\"597\",\"country\":\"Suriname\",\"country_cn\":\"苏里南\"},\n" +
                    "{\"country_code\":\"SS\",\"code\":\"211\",\"country\":\"South Sudan\",\"country_cn\":\"南苏丹\"},\n" +
                    "{\"country_code\":\"SY\",\"code\":\"963\",\"country\":\"Syria\",\"country_cn\":\"叙利亚\"},\n" +
                    "{\"country_code\":\"SZ\",\"code\":\"268\",\"country\":\"Swaziland\",\"country_cn\":\"斯威士兰\"},\n" +
                    "{\"country_code\":\"TD\",\"code\":\"235\",\"country\":\"Chad\",\"country_cn\":\"乍得\"},\n" +
                    "{\"country_code\":\"TG\",\"code\":\"228\",\"country\":\"Togo\",\"country_cn\":\"多哥\"},\n" +
                    "{\"country_code\":\"TH\",\"code\":\"66\",\"country\":\"Thailand\",\"country_cn\":\"泰国\"},\n" +
                    "{\"country_code\":\"TJ\",\"code\":\"992\",\"country\":\"Tajikistan\",\"country_cn\":\"塔吉克斯坦\"},\n" +
                    "{\"country_code\":\"TL\",\"code\":\"670\",\"country\":\"East Timor\",\"country_cn\":\"东帝汶\"},\n" +
                    "{\"country_code\":\"TN\",\"code\":\"216\",\"country\":\"Tunisia\",\"country_cn\":\"突尼斯\"},\n" +
                    "{\"country_code\":\"TO\",\"code\":\"676\",\"country\":\"Tonga\",\"country_cn\":\"汤加\"},\n" +
                    "{\"country_code\":\"TR\",\"code\":\"90\",\"country\":\"Turkey\",\"country_cn\":\"土耳其\"},\n" +
                    "{\"country_code\":\"TW\",\"code\":\"886\",\"country\":\"Taiwan\",\"country_cn\":\"台湾\"},\n" +
                    "{\"country_code\":\"TZ\",\"code\":\"255\",\"country\":\"Tanzania\",\"country_cn\":\"坦桑尼亚\"},\n" +
                    "{\"country_code\":\"UA\",\"code\":\"380\",\"country\":\"Ukraine\",\"country_cn\":\"乌克兰\"},\n" +
                    "{\"country_code\":\"UG\",\"code\":\"256\",\"country\":\"Uganda\",\"country_cn\":\"乌干达\"},\n" +
                    "{\"country_code\":\"US\",\"code\":\"1\",\"country\":\"United States\",\"country_cn\":\"美国\"},\n" +
                    "{\"country_code\":\"UY\",\"code\":\"598\",\"country\":\"Uruguay\",\"country_cn\":\"乌拉圭\"},\n" +
                    "{\"country_code\":\"UZ\",\"code\":\"998\",\"country\":\"Uzbekistan\",\"country_cn\":\"乌兹别克斯坦\"},\n" +
                    "{\"country_code\":\"VE\",\"code\":\"58\",\"country\":\"Venezuela\",\"country_cn\":\"委内瑞拉\"},\n" +
                    "{\"country_code\":\"VN\",\"code\":\"84\",\"country\":\"Vietnam\",\"country_cn\":\"越南\"},\n" +
                    "{\"country_code\":\"VU\",\"code\":\"678\",\"country\":\"Vanuatu\",\"country_cn\":\"瓦努阿图\"},\n" +
                    "{\"country_code\":\"WS\",\"code\":\"685\",\"country\":\"Samoa\",\"country_cn\":\"萨摩亚\"},\n" +
                    "{\"country_code\":\"YE\",\"code\":\"967\",\"country\":\"Yemen\",\"country_cn\":\"也门\"},\n" +
                    "{\"country_code\":\"ZA\",\"code\":\"27\",\"country\":\"South Africa\",\"country_cn\":\"南非\"},\n" +
                    "{\"country_code\":\"ZM\",\"code\":\"260\",\"country\":\"Zambia\",\"country_cn\":\"赞比亚\"},\n" +
                    "{\"country_code\":\"ZW\",\"code\":\"263\",\"country\":\"Zimbabwe\",\"country_cn\":\"津巴布韦\"}]");

            // Reused across iterations; each pass overwrites it with the next element before it is
            // passed on.
            JSONObject obj;

            // Index runs from 0 to length minus 1, so elements convert in written order; an empty
            // array would leave the list empty and still return it, not null.
            for (int i = 0; i < jsonArray.length(); i++) {
                // getJSONObject throws JSONException if an element is not a JSON object, which the
                // catch turns into a null return for the whole call.
                obj = jsonArray.getJSONObject(i);
                // Each element goes to the LanguageModel constructor as a JSONObject, and any
                // exception that constructor throws also lands in the catch below. Example: index
                // 0 builds a model from the element with country_code AD, code 376, country
                // Andorra and country_cn 安道尔, and that model sits at index 0 of the result.
                list.add(new LanguageModel(obj));
            }

            // Reached only after every element converted, so a non-null result holds exactly one
            // model per array element, in array order.
            return list;
        } catch (Exception e) {
            // Failure is signalled by null, not by an empty list; because the input is a constant,
            // a failure here would repeat on every call, and a caller that iterates the result
            // without a null check would get a NullPointerException.
            return null;
        }

    }

    /**
     * Same process as getLanguageInfo, with one extra leading entry whose country_code and country
     * are ALL, code is 0 and country_cn is 全部, followed by the same country entries in the same
     * order. So index i here corresponds to index i minus 1 in getLanguageInfo: index 1 here is
     * Andorra, index 0 there. The ALL entry is an ordinary element, so callers must recognize it
     * by its country_code or by its position at index 0 to treat it differently from a real
     * country.
     */
    public static List<LanguageModel> getBrandListLanguageInfo() {
        // A new list on each call, so callers own it and may change it freely; it is returned only
        // if every element converts.
        List<LanguageModel> list = new ArrayList<>();
        JSONArray jsonArray = null;
        // As in getLanguageInfo, parsing and conversion share one try, so any failure at either
        // step yields null for the whole list.
        try {
            // The first piece ends with a plain comma and no \n, unlike the others; JSON ignores
            // whitespace between elements, so the parsed array is the same either way. The ALL
            // entry's code 0 is a marker rather than a dialing code, so code that turns code into
            // a dialing prefix should exclude that entry first. Country data is duplicated between
            // this literal and the one in getLanguageInfo, so a change to one country must be made
            // in both places or the two lists drift apart.
            jsonArray = new JSONArray("[{\"country_code\":\"ALL\",\"code\":\"0\",\"country\":\"ALL\",\"country_cn\":\"全部\"}," +
                    "{\"country_code\":\"AD\",\"code\":\"376\",\"country\":\"Andorra\",\"country_cn\":\"安道尔\"},\n" +
                    "{\"country_code\":\"AE\",\"code\":\"971\",\"country\":\"United Arab Emirates\",\"country_cn\":\"阿拉伯联合酋长国\"},\n" +
                    "{\"country_code\":\"AF\",\"code\":\"93\",\"country\":\"Afghanistan\",\"country_cn\":\"阿富汗\"},\n" +
                    "{\"country_code\":\"AL\",\"code\":\"355\",\"country\":\"Albania\",\"country_cn\":\"阿尔巴尼亚\"},\n" +
                    "{\"country_code\":\"AM\",\"code\":\"374\",\"country\":\"Armenia\",\"country_cn\":\"亚美尼亚\"},\n" +
                    "{\"country_code\":\"AO\",\"code\":\"244\",\"country\":\"Angola\",\"country_cn\":\"安哥拉\"},\n" +
                    "{\"country_code\":\"AR\",\"code\":\"54\",\"country\":\"Argentina\",\"country_cn\":\"阿根廷\"},\n" +
                    "{\"country_code\":\"AT\",\"code\":\"43\",\"country\":\"Austria\",\"country_cn\":\"奥地利\"},\n" +
                    "{\"country_code\":\"AU\",\"code\":\"61\",\"country\":\"Australia\",\"country_cn\":\"澳大利亚\"},\n" +
                    "{\"country_code\":\"AW\",\"code\":\"297\",\"country\":\"Aruba\",\"country_cn\":\"阿鲁巴\"},\n" +
                    "{\"country_code\":\"AZ\",\"code\":\"994\",\"country\":\"Azerbaijan\",\"country_cn\":\"阿塞拜疆\"},\n" +
                    "{\"country_code\":\"BD\",\"code\":\"880\",\"country\":\"Bangladesh\",\"country_cn\":\"孟加拉国\"},\n" +
                    "{\"country_code\":\"BE\",\"code\":\"32\",\"country\":\"Belgium\",\"country_cn\":\"比利时\"},\n" +
                    "{\"country_code\":\"BF\",\"code\":\"226\",\"country\":\"Burkina Faso\",\"country_cn\":\"布基纳法索\"},\n" +
                    "{\"country_code\":\"BG\",\"code\":\"359\",\"country\":\"Bulgaria\",\"country_cn\":\"保加利亚\"},\n" +
                    "{\"country_code\":\"BH\",\"code\":\"973\",\"country\":\"Bahrain\",\"country_cn\":\"巴林\"},\n" +
                    "{\"country_code\":\"BI\",\"code\":\"257\",\"country\":\"Burundi\",\"country_cn\":\"布隆迪\"},\n" +
                    "{\"country_code\":\"BJ\",\"code\":\"229\",\"country\":\"Benin\",\"country_cn\":\"贝宁\"},\n" +
                    "{\"country_code\":\"BN\",\"code\":\"673\",\"country\":\"Brunei\",\"country_cn\":\"文莱\"},\n" +
                    "{\"country_code\":\"BO\",\"code\":\"591\",\"country\":\"Bolivia\",\"country_cn\":\"玻利维亚\"},\n" +
                    "{\"country_code\":\"BR\",\"code\":\"55\",\"country\":\"Brazil\",\"country_cn\":\"巴西\"},\n" +
                    "{\"country_code\":\"BT\",\"code\":\"975\",\"country\":\"Bhutan\",\"country_cn\":\"不丹\"},\n" +
                    "{\"country_code\":\"BY\",\"code\":\"375\",\"country\":\"Belarus\",\"country_cn\":\"白俄罗斯\"},\n" +
                    "{\"country_code\":\"BZ\",\"code\":\"501\",\"country\":\"Belize\",\"country_cn\":\"伯利兹\"},\n" +
                    "{\"country_code\":\"CA\",\"code\":\"1\",\"country\":\"Canada\",\"country_cn\":\"加拿大\"},\n" +
                    "{\"country_code\":\"NCL\",\"code\":\"687\",\"country\":\"Caledonia\",\"country_cn\":\"新喀里多尼亚\"},\n" +
                    "{\"country_code\":\"CD\",\"code\":\"243\",\"country\":\"Democratic Republic of the Congo\",\"country_cn\":\"刚果（金）\"},\n" +
                    "{\"country_code\":\"CF\",\"code\":\"236\",\"country\":\"Central African Republic\",\"country_cn\":\"中非共和国\"},\n" +
                    "{\"country_code\":\"CG\",\"code\":\"242\",\"country\":\"Republic Of The Congo\",\"country_cn\":\"刚果（布）\"},\n" +
                    "{\"country_code\":\"CH\",\"code\":\"41\",\"country\":\"Switzerland\",\"country_cn\":\"瑞士\"},\n" +
                    "{\"country_code\":\"CK\",\"code\":\"682\",\"country\":\"Cook Islands\",\"country_cn\":\"库克群岛\"},\n" +
                    "{\"country_code\":\"CL\",\"code\":\"56\",\"country\":\"Chile\",\"country_cn\":\"智利\"},\n" +
                    "{\"country_code\":\"CM\",\"code\":\"237\",\"country\":\"Cameroon\",\"country_cn\":\"喀麦隆\"},\n" +
                    "{\"country_code\":\"CN\",\"code\":\"86\",\"country\":\"China\",\"country_cn\":\"中国\"},\n" +
                    "{\"country_code\":\"CO\",\"code\":\"57\",\"country\":\"Colombia\",\"country_cn\":\"哥伦比亚\"},\n" +
                    "{\"country_code\":\"CR\",\"code\":\"506\",\"country\":\"Costa Rica\",\"country_cn\":\"哥斯达黎加\"},\n" +
                    "{\"country_code\":\"CU\",\"code\":\"53\",\"country\":\"Cuba\",\"country_cn\":\"古巴\"},\n" +
                    "{\"country_code\":\"CV\",\"code\":\"238\",\"country\":\"Cape Verde\",\"country_cn\":\"佛得角\"},\n" +
                    "{\"country_code\":\"CY\",\"code\":\"357\",\"country\":\"Cyprus\",\"country_cn\":\"塞浦路斯\"},\n" +
                    "{\"country_code\":\"CZ\",\"code\":\"420\",\"country\":\"Czech Republic\",\"country_cn\":\"捷克共和国\"},\n" +
                    "{\"country_code\":\"DE\",\"code\":\"49\",\"country\":\"Germany\",\"country_cn\":\"德国\"},\n" +
                    "{\"country_code\":\"DK\",\"code\":\"45\",\"country\":\"Denmark\",\"country_cn\":\"丹麦\"},\n" +
                    "{\"country_code\":\"EC\",\"code\":\"593\",\"country\":\"Ecuador\",\"country_cn\":\"厄瓜多尔\"},\n" +
                    "{\"country_code\":\"EE\",\"code\":\"372\",\"country\":\"Estonia\",\"country_cn\":\"爱沙尼亚\"},\n" +
                    "{\"country_code\":\"EG\",\"code\":\"20\",\"country\":\"Egypt\",\"country_cn\":\"埃及\"},\n" +
                    "{\"country_code\":\"ES\",\"code\":\"34\",\"country\":\"Spain\",\"country_cn\":\"西班牙\"},\n" +
                    "{\"country_code\":\"ET\",\"code\":\"251\",\"country\":\"Ethiopia\",\"country_cn\":\"埃塞俄比亚\"},\n" +
                    "{\"country_code\":\"FI\",\"code\":\"358\",\"country\":\"Finland\",\"country_cn\":\"芬兰\"},\n" +
                    "{\"country_code\":\"FJ\",\"code\":\"679\",\"country\":\"Fiji\",\"country_cn\":\"斐济\"},\n" +
                    "{\"country_code\":\"FM\",\"code\":\"691\",\"country\":\"Micronesia\",\"country_cn\":\"密克罗尼西亚\"},\n" +
                    "{\"country_code\":\"FO\",\"code\":\"298\",\"country\":\"Faroe Islands\",\"country_cn\":\"法罗群岛\"},\n" +
                    "{\"country_code\":\"FR\",\"code\":\"33\",\"country\":\"France\",\"country_cn\":\"法国\"},\n" +
                    "{\"country_code\":\"GA\",\"code\":\"241\",\"country\":\"Gabon\",\"country_cn\":\"加蓬\"},\n" +
                    "{\"country_code\":\"GB\",\"code\":\"44\",\"country\":\"United Kingdom\",\"country_cn\":\"英国\"},\n" +
                    "{\"country_code\":\"GE\",\"code\":\"995\",\"country\":\"Georgia\",\"country_cn\":\"格鲁吉亚\"},\n" +
                    "{\"country_code\":\"GH\",\"code\":\"233\",\"country\":\"Ghana\",\"country_cn\":\"加纳\"},\n" +
                    "{\"country_code\":\"GI\",\"code\":\"350\",\"country\":\"Gibraltar\",\"country_cn\":\"直布罗陀\"},\n" +
                    "{\"country_code\":\"GL\",\"code\":\"299\",\"country\":\"Greenland\",\"country_cn\":\"格陵兰\"},\n" +
                    "{\"country_code\":\"GM\",\"code\":\"220\",\"country\":\"Gambia\",\"country_cn\":\"冈比亚\"},\n" +
                    "{\"country_code\":\"GN\",\"code\":\"224\",\"country\":\"Guinea\",\"country_cn\":\"几内亚\"},\n" +
                    "{\"country_code\":\"GQ\",\"code\":\"240\",\"country\":\"Equatorial Guinea\",\"country_cn\":\"赤道几内亚\"},\n" +
                    "{\"country_code\":\"GR\",\"code\":\"30\",\"country\":\"Greece\",\"country_cn\":\"希腊\"},\n" +
                    "{\"country_code\":\"GT\",\"code\":\"502\",\"country\":\"Guatemala\",\"country_cn\":\"危地马拉\"},\n" +
                    "{\"country_code\":\"GY\",\"code\":\"592\",\"country\":\"Guyana\",\"country_cn\":\"圭亚那\"},\n" +
                    "{\"country_code\":\"HK\",\"code\":\"852\",\"country\":\"Hong Kong\",\"country_cn\":\"中国香港特别行政区\"},\n" +
                    "{\"country_code\":\"HN\",\"code\":\"504\",\"country\":\"Honduras\",\"country_cn\":\"洪都拉斯\"},\n" +
                    "{\"country_code\":\"HR\",\"code\":\"385\",\"country\":\"Croatia\",\"country_cn\":\"克罗地亚\"},\n" +
                    "{\"country_code\":\"HT\",\"code\":\"509\",\"country\":\"Haiti\",\"country_cn\":\"海地\"},\n" +
                    "{\"country_code\":\"HU\",\"code\":\"36\",\"country\":\"Hungary\",\"country_cn\":\"匈牙利\"},\n" +
                    "{\"country_code\":\"ID\",\"code\":\"62\",\"country\":\"Indonesia\",\"country_cn\":\"印度尼西亚\"},\n" +
                    "{\"country_code\":\"IE\",\"code\":\"353\",\"country\":\"Ireland\",\"country_cn\":\"爱尔兰\"},\n" +
                    "{\"country_code\":\"IL\",\"code\":\"972\",\"country\":\"Israel\",\"country_cn\":\"以色列\"},\n" +
                    "{\"country_code\":\"IN\",\"code\":\"91\",\"country\":\"India\",\"country_cn\":\"印度\"},\n" +
                    "{\"country_code\":\"IQ\",\"code\":\"964\",\"country\":\"Iraq\",\"country_cn\":\"伊拉克\"},\n" +
                    "{\"country_code\":\"IR\",\"code\":\"98\",\"country\":\"Iran\",\"country_cn\":\"伊朗\"},\n" +
                    "{\"country_code\":\"IS\",\"code\":\"354\",\"country\":\"Iceland\",\"country_cn\":\"冰岛\"},\n" +
                    "{\"country_code\":\"IT\",\"code\":\"39\",\"country\":\"Italy\",\"country_cn\":\"意大利\"},\n" +
                    "{\"country_code\":\"JO\",\"code\":\"962\",\"country\":\"Jordan\",\"country_cn\":\"约旦\"},\n" +
                    "{\"country_code\":\"JP\",\"code\":\"81\",\"country\":\"Japan\",\"country_cn\":\"日本\"},\n" +
                    "{\"country_code\":\"KE\",\"code\":\"254\",\"country\":\"Kenya\",\"country_cn\":\"肯尼亚\"},\n" +
                    "{\"country_code\":\"KG\",\"code\":\"996\",\"country\":\"Kyrgyzstan\",\"country_cn\":\"吉尔吉斯斯坦\"},\n" +
                    "{\"country_code\":\"KH\",\"code\":\"855\",\"country\":\"Cambodia\",\"country_cn\":\"柬埔寨\"},\n" +
                    "{\"country_code\":\"KI\",\"code\":\"686\",\"country\":\"Kiribati\",\"country_cn\":\"基里巴斯\"},\n" +
                    "{\"country_code\":\"KM\",\"code\":\"269\",\"country\":\"Comoros\",\"country_cn\":\"科摩罗\"},\n" +
                    "{\"country_code\":\"KR\",\"code\":\"82\",\"country\":\"South Korea\",\"country_cn\":\"韩国\"},\n" +
                    "{\"country_code\":\"KW\",\"code\":\"965\",\"country\":\"Kuwait\",\"country_cn\":\"科威特\"},\n" +
                    "{\"country_code\":\"KZ\",\"code\":\"7\",\"country\":\"Kazakhstan\",\"country_cn\":\"哈萨克斯坦\"},\n" +
                    "{\"country_code\":\"LA\",\"code\":\"856\",\"country\":\"Laos\",\"country_cn\":\"老挝\"},\n" +
                    "{\"country_code\":\"LB\",\"code\":\"961\",\"country\":\"Lebanon\",\"country_cn\":\"黎巴嫩\"},\n" +
                    "{\"country_code\":\"LI\",\"code\":\"423\",\"country\":\"Liechtenstein\",\"country_cn\":\"列支敦士登\"},\n" +
                    "{\"country_code\":\"LK\",\"code\":\"94\",\"country\":\"Sri Lanka\",\"country_cn\":\"斯里兰卡\"},\n" +
                    "{\"country_code\":\"LR\",\"code\":\"231\",\"country\":\"Liberia\",\"country_cn\":\"利比里亚\"},\n" +
                    "{\"country_code\":\"LT\",\"code\":\"370\",\"country\":\"Lithuania\",\"country_cn\":\"立陶宛\"},\n" +
                    "{\"country_code\":\"LU\",\"code\":\"352\",\"country\":\"Luxembourg\",\"country_cn\":\"卢森堡\"},\n" +
                    "{\"country_code\":\"LV\",\"code\":\"371\",\"country\":\"Latvia\",\"country_cn\":\"拉脱维亚\"},\n" +
                    "{\"country_code\":\"LY\",\"code\":\"218\",\"country\":\"Libya\",\"country_cn\":\"利比亚\"},\n" +
                    "{\"country_code\":\"MA\",\"code\":\"212\",\"country\":\"Morocco\",\"country_cn\":\"摩洛哥\"},\n" +
                    "{\"country_code\":\"MC\",\"code\":\"377\",\"country\":\"Monaco\",\"country_cn\":\"摩纳哥\"},\n" +
                    "{\"country_code\":\"MD\",\"code\":\"373\",\"country\":\"Moldova\",\"country_cn\":\"摩尔多瓦\"},\n" +
                    "{\"country_code\":\"ME\",\"code\":\"382\",\"country\":\"Montenegro\",\"country_cn\":\"黑山\"},\n" +
                    "{\"country_code\":\"MG\",\"code\":\"261\",\"country\":\"Madagascar\",\"country_cn\":\"马达加斯加\"},\n" +
                    "{\"country_code\":\"MK\",\"code\":\"389\",\"country\":\"Macedonia\",\"country_cn\":\"马其顿\"},\n" +
                    "{\"country_code\":\"ML\",\"code\":\"223\",\"country\":\"Mali\",\"country_cn\":\"马里\"},\n" +
                    "{\"country_code\":\"MM\",\"code\":\"95\",\"country\":\"Myanmar\",\"country_cn\":\"缅甸\"},\n" +
                    "{\"country_code\":\"MN\",\"code\":\"976\",\"country\":\"Mongolia\",\"country_cn\":\"蒙古\"},\n" +
                    "{\"country_code\":\"MO\",\"code\":\"853\",\"country\":\"Macau\",\"country_cn\":\"中国澳门特别行政区\"},\n" +
                    "{\"country_code\":\"MR\",\"code\":\"222\",\"country\":\"Mauritania\",\"country_cn\":\"毛里塔尼亚\"},\n" +
                    "{\"country_code\":\"MT\",\"code\":\"356\",\"country\":\"Malta\",\"country_cn\":\"马耳他\"},\n" +
                    "{\"country_code\":\"MU\",\"code\":\"230\",\"country\":\"Mauritius\",\"country_cn\":\"毛里求斯\"},\n" +
                    "{\"country_code\":\"MV\",\"code\":\"960\",\"country\":\"Maldives\",\"country_cn\":\"马尔代夫\"},\n" +
                    "{\"country_code\":\"MW\",\"code\":\"265\",\"country\":\"Malawi\",\"country_cn\":\"马拉维\"},\n" +
                    "{\"country_code\":\"MX\",\"code\":\"52\",\"country\":\"Mexico\",\"country_cn\":\"墨西哥\"},\n" +
                    "{\"country_code\":\"MY\",\"code\":\"60\",\"country\":\"Malaysia\",\"country_cn\":\"马来西亚\"},\n" +
                    "{\"country_code\":\"MZ\",\"code\":\"258\",\"country\":\"Mozambique\",\"country_cn\":\"莫桑比克\"},\n" +
                    "{\"country_code\":\"NA\",\"code\":\"264\",\"country\":\"Namibia\",\"country_cn\":\"纳米比亚\"},\n" +
                    "{\"country_code\":\"NE\",\"code\":\"227\",\"country\":\"Niger\",\"country_cn\":\"尼日尔\"},\n" +
                    "{\"country_code\":\"NG\",\"code\":\"234\",\"country\":\"Nigeria\",\"country_cn\":\"尼日利亚\"},\n" +
                    "{\"country_code\":\"NI\",\"code\":\"505\",\"country\":\"Nicaragua\",\"country_cn\":\"尼加拉瓜\"},\n" +
                    "{\"country_code\":\"NL\",\"code\":\"31\",\"country\":\"Netherlands\",\"country_cn\":\"荷兰\"},\n" +
                    "{\"country_code\":\"NO\",\"code\":\"47\",\"country\":\"Norway\",\"country_cn\":\"挪威\"},\n" +
                    "{\"country_code\":\"NP\",\"code\":\"977\",\"country\":\"Nepal\",\"country_cn\":\"尼泊尔\"},\n" +
                    "{\"country_code\":\"NZ\",\"code\":\"64\",\"country\":\"New Zealand\",\"country_cn\":\"新西兰\"},\n" +
                    "{\"country_code\":\"OM\",\"code\":\"968\",\"country\":\"Oman\",\"country_cn\":\"阿曼\"},\n" +
                    "{\"country_code\":\"PA\",\"code\":\"507\",\"country\":\"Panama\",\"country_cn\":\"巴拿马\"},\n" +
                    "{\"country_code\":\"PE\",\"code\":\"51\",\"country\":\"Peru\",\"country_cn\":\"秘鲁\"},\n" +
                    "{\"country_code\":\"PG\",\"code\":\"675\",\"country\":\"Papua New Guinea\",\"country_cn\":\"巴布亚新几内亚\"},\n" +
                    "{\"country_code\":\"PH\",\"code\":\"63\",\"country\":\"Philippines\",\"country_cn\":\"菲律宾\"},\n" +
                    "{\"country_code\":\"PK\",\"code\":\"92\",\"country\":\"Pakistan\",\"country_cn\":\"巴基斯坦\"},\n" +
                    "{\"country_code\":\"PL\",\"code\":\"48\",\"country\":\"Poland\",\"country_cn\":\"波兰\"},\n" +
                    "{\"country_code\":\"PT\",\"code\":\"351\",\"country\":\"Portugal\",\"country_cn\":\"葡萄牙\"},\n" +
                    "{\"country_code\":\"PW\",\"code\":\"680\",\"country\":\"Palau\",\"country_cn\":\"帕劳\"},\n" +
                    "{\"country_code\":\"PY\",\"code\":\"595\",\"country\":\"Paraguay\",\"country_cn\":\"巴拉圭\"},\n" +
                    "{\"country_code\":\"QA\",\"code\":\"974\",\"country\":\"Qatar\",\"country_cn\":\"卡塔尔\"},\n" +
                    "{\"country_code\":\"RO\",\"code\":\"40\",\"country\":\"Romania\",\"country_cn\":\"罗马尼亚\"},\n" +
                    "{\"country_code\":\"RS\",\"code\":\"381\",\"country\":\"Serbia\",\"country_cn\":\"塞尔维亚\"},\n" +
                    "{\"country_code\":\"RW\",\"code\":\"250\",\"country\":\"Rwanda\",\"country_cn\":\"卢旺达\"},\n" +
                    "{\"country_code\":\"RU\",\"code\":\"7\",\"country\":\"Russia\",\"country_cn\":\"俄罗斯\"},\n" +
                    "{\"country_code\":\"SA\",\"code\":\"966\",\"country\":\"Saudi Arabia\",\"country_cn\":\"沙特阿拉伯\"},\n" +
                    "{\"country_code\":\"SC\",\"code\":\"248\",\"country\":\"Seychelles\",\"country_cn\":\"塞舌尔\"},\n" +
                    "{\"country_code\":\"SD\",\"code\":\"249\",\"country\":\"Sudan\",\"country_cn\":\"苏丹\"},\n" +
                    "{\"country_code\":\"SE\",\"code\":\"46\",\"country\":\"Sweden\",\"country_cn\":\"瑞典\"},\n" +
                    "{\"country_code\":\"SG\",\"code\":\"65\",\"country\":\"Singapore\",\"country_cn\":\"新加坡\"},\n" +
                    "{\"country_code\":\"SI\",\"code\":\"386\",\"country\":\"Slovenia\",\"country_cn\":\"斯洛文尼亚\"},\n" +
                    "{\"country_code\":\"SK\",\"code\":\"421\",\"country\":\"Slovakia\",\"country_cn\":\"斯洛伐克\"},\n" +
                    "{\"country_code\":\"SL\",\"code\":\"232\",\"country\":\"Sierra Leone\",\"country_cn\":\"塞拉利昂\"},\n" +
                    "{\"country_code\":\"SN\",\"code\":\"221\",\"country\":\"Senegal\",\"country_cn\":\"塞内加尔\"},\n" +
                    "{\"country_code\":\"SO\",\"code\":\"252\",\"country\":\"Somalia\",\"country_cn\":\"索马里\"},\n" +
                    "{\"country_code\":\"SR\",\"code\":\"597\",\"country\":\"Suriname\",\"country_cn\":\"苏里南\"},\n" +
                    "{\"country_code\":\"SS\",\"code\":\"211\",\"country\":\"South Sudan\",\"country_cn\":\"南苏丹\"},\n" +
                    "{\"country_code\":\"SY\",\"code\":\"963\",\"country\":\"Syria\",\"country_cn\":\"叙利亚\"},\n" +
                    "{\"country_code\":\"SZ\",\"code\":\"268\",\"country\":\"Swaziland\",\"country_cn\":\"斯威士兰\"},\n" +
                    "{\"country_code\":\"TD\",\"code\":\"235\",\"country\":\"Chad\",\"country_cn\":\"乍得\"},\n" +
                    "{\"country_code\":\"TG\",\"code\":\"228\",\"country\":\"Togo\",\"country_cn\":\"多哥\"},\n" +
                    "{\"country_code\":\"TH\",\"code\":\"66\",\"country\":\"Thailand\",\"country_cn\":\"泰国\"},\n" +
                    "{\"country_code\":\"TJ\",\"code\":\"992\",\"country\":\"Tajikistan\",\"country_cn\":\"塔吉克斯坦\"},\n" +
                    "{\"country_code\":\"TL\",\"code\":\"670\",\"country\":\"East Timor\",\"country_cn\":\"东帝汶\"},\n" +
                    "{\"country_code\":\"TN\",\"code\":\"216\",\"country\":\"Tunisia\",\"country_cn\":\"突尼斯\"},\n" +
                    "{\"country_code\":\"TO\",\"code\":\"676\",\"country\":\"Tonga\",\"country_cn\":\"汤加\"},\n" +
                    "{\"country_code\":\"TR\",\"code\":\"90\",\"country\":\"Turkey\",\"country_cn\":\"土耳其\"},\n" +
                    "{\"country_code\":\"TW\",\"code\":\"886\",\"country\":\"Taiwan\",\"country_cn\":\"台湾\"},\n" +
                    "{\"country_code\":\"TZ\",\"code\":\"255\",\"country\":\"Tanzania\",\"country_cn\":\"坦桑尼亚\"},\n" +
                    "{\"country_code\":\"UA\",\"code\":\"380\",\"country\":\"Ukraine\",\"country_cn\":\"乌克兰\"},\n" +
                    "{\"country_code\":\"UG\",\"code\":\"256\",\"country\":\"Uganda\",\"country_cn\":\"乌干达\"},\n" +
                    "{\"country_code\":\"US\",\"code\":\"1\",\"country\":\"United States\",\"country_cn\":\"美国\"},\n" +
                    "{\"country_code\":\"UY\",\"code\":\"598\",\"country\":\"Uruguay\",\"country_cn\":\"乌拉圭\"},\n" +
                    "{\"country_code\":\"UZ\",\"code\":\"998\",\"country\":\"Uzbekistan\",\"country_cn\":\"乌兹别克斯坦\"},\n" +
                    "{\"country_code\":\"VE\",\"code\":\"58\",\"country\":\"Venezuela\",\"country_cn\":\"委内瑞拉\"},\n" +
                    "{\"country_code\":\"VN\",\"code\":\"84\",\"country\":\"Vietnam\",\"country_cn\":\"越南\"},\n" +
                    "{\"country_code\":\"VU\",\"code\":\"678\",\"country\":\"Vanuatu\",\"country_cn\":\"瓦努阿图\"},\n" +
                    "{\"country_code\":\"WS\",\"code\":\"685\",\"country\":\"Samoa\",\"country_cn\":\"萨摩亚\"},\n" +
                    "{\"country_code\":\"YE\",\"code\":\"967\",\"country\":\"Yemen\",\"country_cn\":\"也门\"},\n" +
                    "{\"country_code\":\"ZA\",\"code\":\"27\",\"country\":\"South Africa\",\"country_cn\":\"南非\"},\n" +
                    "{\"country_code\":\"ZM\",\"code\":\"260\",\"country\":\"Zambia\",\"country_cn\":\"赞比亚\"},\n" +
                    "{\"country_code\":\"ZW\",\"code\":\"263\",\"country\":\"Zimbabwe\",\"country_cn\":\"津巴布韦\"}]");

            // Reused across iterations, overwritten with each element before use.
            JSONObject obj;

            // Runs over every element including the ALL entry at index 0, so the result has one
            // more model than getLanguageInfo returns.
            for (int i = 0; i < jsonArray.length(); i++) {
                // A non-object element makes this throw JSONException, which aborts the loop and
                // returns null.
                obj = jsonArray.getJSONObject(i);
                // Example: index 0 builds the model for the ALL entry with code 0, and index 1 the
                // Andorra entry with code 376.
                list.add(new LanguageModel(obj));
            }


            // A non-null result holds the ALL entry first, then every country in written order.
            return list;
        } catch (Exception e) {
            // Failure gives null for the whole list, including the ALL entry, so a caller cannot
            // fall back to showing only that entry.
            return null;
        }

    }

    /**
     * Maps icon file names ICON_SCENE_1.png through ICON_SCENE_32.png to an object with a cn and
     * an en label. The keys appear in no numeric order, which does not matter because JSON object
     * lookup is by name. Labels repeat: ICON_SCENE_22, 30, 31 and 32 all map to Bed Room and 卧室,
     * and ICON_SCENE_25 and 27 share the cn label 电影 while their en labels differ, so a label
     * cannot be turned back into a single icon name. Kept as a string and parsed on each lookup.
     */
    private static String sceneInfo = "{\"ICON_SCENE_27.png\":{\"cn\":\"电影\",\"en\":\"Video\"},\"ICON_SCENE_6.png\":{\"cn\":\"儿童房\",\"en\":\"Kid Room\"},\"ICON_SCENE_13.png\":{\"cn\":\"酒吧\",\"en\":\"Pub\"},\"ICON_SCENE_24.png\":{\"cn\":\"休闲室\",\"en\":\"Relaxing\"},\"ICON_SCENE_9.png\":{\"cn\":\"宠物\",\"en\":\"Pet Room\"},\"ICON_SCENE_18.png\":{\"cn\":\"娱乐室\",\"en\":\"Recreation\"},\"ICON_SCENE_2.png\":{\"cn\":\"洗衣机房\",\"en\":\"Laundry\"},\"ICON_SCENE_29.png\":{\"cn\":\"会议模式\",\"en\":\"Conference\"},\"ICON_SCENE_30.png\":{\"cn\":\"卧室\",\"en\":\"Bed Room\"},\"ICON_SCENE_10.png\":{\"cn\":\"客厅\",\"en\":\"Living Room\"},\"ICON_SCENE_21.png\":{\"cn\":\"离家\",\"en\":\"Away Mode\"},\"ICON_SCENE_15.png\":{\"cn\":\"游戏室\",\"en\":\"Arcade\"},\"ICON_SCENE_5.png\":{\"cn\":\"厨房\",\"en\":\"Kitchen\"},\"ICON_SCENE_26.png\":{\"cn\":\"摄像\",\"en\":\"Recording\"},\"ICON_SCENE_32.png\":{\"cn\":\"卧室\",\"en\":\"Bed Room\"},\"ICON_SCENE_8.png\":{\"cn\":\"卫生间\",\"en\":\"Bath Room\"},\"ICON_SCENE_12.png\":{\"cn\":\"BBQ\",\"en\":\"BBQ\"},\"ICON_SCENE_1.png\":{\"cn\":\"Spa间\",\"en\":\"Spa Room\"},\"ICON_SCENE_17.png\":{\"cn\":\"会议室\",\"en\":\"Meeting Room\"},\"ICON_SCENE_23.png\":{\"cn\":\"餐厅\",\"en\":\"Dining Room\"},\"ICON_SCENE_28.png\":{\"cn\":\"休闲娱乐\",\"en\":\"Resting\"},\"ICON_SCENE_4.png\":{\"cn\":\"保姆房\",\"en\":\"Maid Room\"},\"ICON_SCENE_20.png\":{\"cn\":\"回家\",\"en\":\"Home Mode\"},\"ICON_SCENE_14.png\":{\"cn\":\"影音室\",\"en\":\"Cinema\"},\"ICON_SCENE_7.png\":{\"cn\":\"淋浴室\",\"en\":\"Shower Room\"},\"ICON_SCENE_19.png\":{\"cn\":\"健身房\",\"en\":\"Gym\"},\"ICON_SCENE_25.png\":{\"cn\":\"电影\",\"en\":\"Movie Time\"},\"ICON_SCENE_31.png\":{\"cn\":\"卧室\",\"en\":\"Bed Room\"},\"ICON_SCENE_11.png\":{\"cn\":\"书房\",\"en\":\"Study Time\"},\"ICON_SCENE_3.png\":{\"cn\":\"老人房\",\"en\":\"Nursing House\"},\"ICON_SCENE_16.png\":{\"cn\":\"家庭影院\",\"en\":\"Theater\"},\"ICON_SCENE_22.png\":{\"cn\":\"卧室\",\"en\":\"Bed Room\"}}";

    /**
     * Returns the object holding cn and en for an exact key, including the .png suffix and
     * matching case: "ICON_SCENE_5.png" gives an object whose en is Kitchen and cn is 厨房, while
     * "ICON_SCENE_5" or "icon_scene_5.png" is not a key and gives null. A label is then read from
     * the result by its cn or en key; the result holds no other keys.
     */
    public static JSONObject getsceneInfoName(String sceneName){
        // Stays null unless the lookup below succeeds, and that null is what the method returns on
        // any failure.
        JSONObject jsonObject =null;
        try {
            // Parses the whole sceneInfo string on every call, then getJSONObject throws
            // JSONException when the key is absent or its value is not an object; the empty catch
            // swallows it and leaves jsonObject null. Each call returns a newly parsed object, so
            // changes a caller makes to it are not seen by later calls.
            jsonObject = new JSONObject(sceneInfo).getJSONObject(sceneName);
        }catch (Exception e){

        }
        // Makes no distinction between an unknown name and a parse failure; both come back as null
        // with nothing logged.
        return jsonObject;
    }

    /**
     * Returns a two-level table as a JSONObject: outer keys are the strings "20" through "100" in
     * steps of 5, and each maps to an object whose keys are "18" through "38" in steps of 1,
     * holding one decimal number per pair. Lookups need both keys as exact strings; values between
     * listed keys, such as outer 22 or inner 18.5, are absent, so a caller must snap to a listed
     * key or interpolate itself. Example: getJSONObject("30").getDouble("25") returns 25.6.
     */
    public static JSONObject getTemperature_correspondence() {
        // Null unless parsing succeeds; since the literal is fixed, the outcome is the same on
        // every call.
        JSONObject json = null;
        // The catch below is empty, so a parse failure leaves json null with no log and no
        // exception reaching the caller.
        try {
            // Some values are written as whole numbers, such as 25 under outer key 30 and inner
            // key 18; org.json stores those as integers and the rest as doubles, so read them with
            // getDouble or optDouble rather than casting the result of get to Double, which fails
            // for the whole-number entries. Example trace: outer 100 with inner 18 gives 13.9, and
            // outer 20 with inner 18 gives 22.8. A missing key on either level makes getJSONObject
            // or getDouble throw JSONException at the caller, not here.
            json = new JSONObject("{\"20\":{\"18\":22.8,\"19\":22.8,\"20\":23.3,\"21\":23.3,\"22\":23.9,\"23\":23.9,\"24\":24.4,\"25\":25,\"26\":25.6,\"27\":26.1,\"28\":26.7,\"29\":27.3,\"30\":28.3,\"31\":28.9,\"32\":30,\"33\":31.1,\"34\":32.2,\"35\":32.8,\"36\":34.4,\"37\":35.6,\"38\":36.7},\"25\":{\"18\":23.9,\"19\":23.9,\"20\":23.9,\"21\":23.9,\"22\":24.4,\"23\":24.4,\"24\":25,\"25\":25,\"26\":25.6,\"27\":26.1,\"28\":26.7,\"29\":27.8,\"30\":28.3,\"31\":29.4,\"32\":30.6,\"33\":31.1,\"34\":32.8,\"35\":33.9,\"36\":35,\"37\":36.7,\"38\":37.8},\"30\":{\"18\":25,\"19\":24.4,\"20\":24.4,\"21\":24.4,\"22\":24.4,\"23\":25,\"24\":25,\"25\":25.6,\"26\":26.1,\"27\":26.7,\"28\":27.2,\"29\":27.8,\"30\":28.9,\"31\":30,\"32\":30.6,\"33\":32.2,\"34\":33.3,\"35\":34.4,\"36\":36.1,\"37\":37.8,\"38\":39.4},\"35\":{\"18\":25.6,\"19\":25,\"20\":25,\"21\":25,\"22\":25,\"23\":25,\"24\":25,\"25\":25.6,\"26\":26.1,\"27\":26.7,\"28\":27.2,\"29\":28.3,\"30\":29.4,\"31\":30,\"32\":30.6,\"33\":32.8,\"34\":34.4,\"35\":35.6,\"36\":37.8,\"37\":39.4,\"38\":41.1},\"40\":{\"18\":25.6,\"19\":25.6,\"20\":25,\"21\":25,\"22\":25,\"23\":25,\"24\":25.6,\"25\":25.6,\"26\":26.1,\"27\":26.7,\"28\":27.8,\"29\":28.3,\"30\":29.4,\"31\":31.1,\"32\":31.7,\"33\":33.9,\"34\":35.6,\"35\":37.2,\"36\":38.9,\"37\":41.1,\"38\":43.3},\"45\":{\"18\":26.1,\"19\":25.6,\"20\":25.6,\"21\":25,\"22\":25,\"23\":25,\"24\":25.6,\"25\":26.1,\"26\":26.1,\"27\":27.2,\"28\":27.8,\"29\":28.9,\"30\":30.6,\"31\":31.7,\"32\":32.2,\"33\":35,\"34\":36.7,\"35\":38.9,\"36\":41.1,\"37\":43.3,\"38\":46.1},\"50\":{\"18\":26.1,\"19\":25.6,\"20\":25,\"21\":25,\"22\":25,\"23\":25,\"24\":25.6,\"25\":26.1,\"26\":26.7,\"27\":27.2,\"28\":28.3,\"29\":29.4,\"30\":31.1,\"31\":32.8,\"32\":33.3,\"33\":36.1,\"34\":38.3,\"35\":40.6,\"36\":43.3,\"37\":45.6,\"38\":48.3},\"55\":{\"18\":25.6,\"19\":25.6,\"20\":25,\"21\":25,\"22\":25,\"23\":25,\"24\":25.6,\"25\":26.1,\"26\":26.7,\"27\":27.8,\"28\":28.9,\"29\":30.6,\"30\":31.7,\"31\":33.9,\"32\":34.4,\"33\":37.8,\"34\":40,\"35\":42.8,\"36\":45.6,\"37\":48.3,\"38\":51.7},\"60\":{\"18\":25,\"19\":25,\"20\":24.4,\"21\":24.4,\"22\":24.4,\"23\":25,\"24\":25,\"25\":26.1,\"26\":26.7,\"27\":28.3,\"28\":29.4,\"29\":31.1,\"30\":32.8,\"31\":35,\"32\":35.6,\"33\":39.4,\"34\":42.2,\"35\":45,\"36\":48.3,\"37\":51.7,\"38\":55},\"65\":{\"18\":24.4,\"19\":24.4,\"20\":23.9,\"21\":23.9,\"22\":23.9,\"23\":24.4,\"24\":25,\"25\":26.1,\"26\":27.2,\"27\":28.3,\"28\":30,\"29\":31.7,\"30\":33.9,\"31\":36.1,\"32\":37.2,\"33\":41.7,\"34\":44.4,\"35\":47.8,\"36\":51.1,\"37\":54.4,\"38\":58.3},\"70\":{\"18\":23.9,\"19\":23.3,\"20\":23.3,\"21\":23.3,\"22\":23.3,\"23\":23.9,\"24\":25,\"25\":26.1,\"26\":27.2,\"27\":28.9,\"28\":30.6,\"29\":32.8,\"30\":35,\"31\":37.8,\"32\":38.9,\"33\":43.3,\"34\":46.7,\"35\":50.6,\"36\":53.9,\"37\":58.3,\"38\":62.8},\"75\":{\"18\":22.8,\"19\":22.2,\"20\":22.2,\"21\":22.2,\"22\":22.8,\"23\":23.9,\"24\":24.4,\"25\":26.1,\"26\":27.2,\"27\":29.4,\"28\":31.1,\"29\":33.9,\"30\":36.1,\"31\":39.4,\"32\":40.6,\"33\":45.6,\"34\":49.4,\"35\":53.3,\"36\":57.8,\"37\":62.2,\"38\":66.7},\"80\":{\"18\":21.1,\"19\":21.1,\"20\":21.1,\"21\":21.7,\"22\":22.2,\"23\":23.3,\"24\":24.4,\"25\":26.1,\"26\":27.8,\"27\":30,\"28\":32.2,\"29\":35,\"30\":37.8,\"31\":41.1,\"32\":42.2,\"33\":48.3,\"34\":52.2,\"35\":56.7,\"36\":61.1,\"37\":66.1,\"38\":71.1},\"85\":{\"18\":19.4,\"19\":19.4,\"20\":20,\"21\":20.6,\"22\":21.1,\"23\":22.8,\"24\":23.9,\"25\":25.6,\"26\":27.8,\"27\":30,\"28\":32.8,\"29\":36.1,\"30\":38.9,\"31\":42.8,\"32\":44.4,\"33\":50.6,\"34\":55,\"35\":60,\"36\":65,\"37\":70.6,\"38\":76.1},\"90\":{\"18\":17.8,\"19\":17.8,\"20\":18.3,\"21\":19.4,\"22\":20.6,\"23\":21.7,\"24\":23.3,\"25\":25.6,\"26\":27.8,\"27\":30.6,\"28\":33.9,\"29\":37.2,\"30\":40.6,\"31\":44.4,\"32\":46.7,\"33\":53.3,\"34\":58.3,\"35\":63.9,\"36\":69.4,\"37\":75,\"38\":81.1},\"95\":{\"18\":16.1,\"19\":16.1,\"20\":16.7,\"21\":17.8,\"22\":19.4,\"23\":21.1,\"24\":23.3,\"25\":25.6,\"26\":28.3,\"27\":31.1,\"28\":34.4,\"29\":38.3,\"30\":42.2,\"31\":46.7,\"32\":48.9,\"33\":56.7,\"34\":61.7,\"35\":67.8,\"36\":73.3,\"37\":80,\"38\":86.7},\"100\":{\"18\":13.9,\"19\":13.9,\"20\":15,\"21\":16.7,\"22\":18.3,\"23\":20,\"24\":22.8,\"25\":25.6,\"26\":28.3,\"27\":31.7,\"28\":35.6,\"29\":40,\"30\":44.4,\"31\":48.9,\"32\":53.9,\"33\":59.4,\"34\":65.6,\"35\":71.7,\"36\":78.3,\"37\":85,\"38\":92.2}}");
        } catch (Exception e) {
        }


        // Each call returns a newly parsed object, so a caller may keep or modify it without
        // affecting others; every call repeats the full parse, so a caller making many lookups can
        // keep one instance and reuse it.
        return json;
    }

}
