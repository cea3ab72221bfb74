/*
 * Keeps process-wide mutable state in public static fields (token, user and region, selected
 * category and brand, mode flags, a cached remote) along with helpers that choose localized
 * display names. The name helpers build an Android string-resource name from the English name and
 * a prefix, and fall back to the Chinese or English text by language. downloadAndCacheRemote
 * fetches a remote and caches it under the class lock, while hasValidatedCameraWithRemote reads
 * that cache under the same lock. It returns false until a successful download for the same id has
 * finished.
 */
package com.cyvelin.smartegg.constant;

import android.content.Context;
import android.text.TextUtils;

import com.cyvelin.smartegg.api.SDCallback;
import com.cyvelin.smartegg.apimodel.SDBaseModel;
import com.cyvelin.smartegg.application.AIBLEService;
import com.cyvelin.smartegg.database.Code;
import com.cyvelin.smartegg.database.Remoter;
import com.cyvelin.smartegg.dbhelp.RemoterDBHelp;
import com.cyvelin.smartegg.downloadRemoters.DownloadRemotersApiService;
import com.cyvelin.smartegg.downloadRemoters.DownloadRemotersModelObject;
import com.cyvelin.smartegg.downloadRemoters.DownloadRemotersParamsModel;
import com.cyvelin.smartegg.downloadRemoters.RemoterCodeModelObject;
import com.cyvelin.smartegg.utils.MultiLanguageUtil;
import com.orhanobut.logger.Logger;

/**
 * <B>说明：运行常量 只能在程序中动态设置 </B>
 *
 */
public class RunConstant {

    public static String token;
    public static int humidity;
    public static int temperature_current;


    public static boolean isMatchMode;
    public static boolean isStudyMode;
    public static boolean isAirStudyMode;

    public static boolean haveNavgationBar = true;

    /**
     * False while no AIBLEService instance is set, otherwise whatever that instance reports for
     * its active device.
     */
    public static boolean isPublic() {
        return AIBLEService.instance != null && AIBLEService.instance.isActiveDevicePublic();
    }

    public static int NoticeNumbers = 0;

    public static Code voiceUpCode;
    public static Code voiceDownCode;
    public static Code muteCode;

    //语言：1 中文，其他为英文
    public static int language = 1;
    
    // 以下与语言相关
    public static String localeNameOfCopyCode(String cnName,String enName){
        // Only language 1 selects the Chinese name, and any other value, 0 included, selects
        // English.
        if(language == 1)
            return cnName;
        return enName;
    }
    /**
     * For a copied remoter, group 1 or 2 codes and mute-icon codes use resource lookup, and other
     * copied codes return their raw English name. Codes with no remoter id, an unknown remoter or
     * a non-copied remoter also use resource lookup.
     */
    public static String localeNameOfCode(Context context, Code code) {

        String result = null;
        Remoter remoter = null;

        // With no remoter id the database is never queried, so remoter stays null and the final
        // else branch runs.
        if (code.getRemoter_id() != null) {
            RemoterDBHelp help = RemoterDBHelp.getHelp(context);
            remoter = help.loadRemoter(code.getRemoter_id());
        }
        // getIs_copy is null-checked before unboxing, and a null flag counts as not copied.
        if (remoter != null && remoter.getIs_copy() != null && remoter.getIs_copy()) {
            if (code.getCode_group() == 1 || code.getCode_group() == 2) {

                result = localeNameOfCode(context, code.getCn_name(), code.getEn_name());
            } else {
                if (MultiLanguageUtil.isMute(code.getIcon())) {

                    result = localeNameOfCode(context, code.getCn_name(), code.getEn_name());
                } else {
                    // No resource lookup or upper-casing here, so the English name comes back as
                    // stored, null included.
                    result= code.getEn_name();
                }
            }
        } else {
            result = localeNameOfCode(context, code.getCn_name(), code.getEn_name());
        }
        return result;
    }

    public static boolean auto;

    /**
     * Looks up a string resource named from the upper-cased English name with the "ak_ck_" prefix
     * through MultiLanguageUtil.validName.
     */
    public static String localeNameOfCode(Context context, String cnName, String enName) {

        String result = null;
        try {
            // A null enName throws here, and getIdentifier returns 0 for an unknown name, which
            // makes getString throw, so both cases fall through to the catch.
            result = context.getResources().getString(context.getResources().getIdentifier(MultiLanguageUtil.validName(enName.toUpperCase(), "ak_ck_"),
                    "string", context.getPackageName()));
        } catch (Exception e) {

            // The fallback is chosen by language and then upper-cased: with language 2 and enName
            // "power" the result is "POWER". A null pick stays null.
            result = RunConstant.language == 1 ? cnName : enName;
            if (result != null)
                result = result.toUpperCase();

        }

        return result;
    }

    public static String localeNameOfDevice(Context context, String cnName, String enName) {

        String result = null;


        try {
            // Same lookup as for codes but with the "ak_dk_" prefix and without upper-casing, and
            // the fallback returns names in their original case.
            result = context.getResources().getString(context.getResources().getIdentifier(MultiLanguageUtil.validName(enName, "ak_dk_"),
                    "string", context.getPackageName()));

        } catch (Exception e) {

            if (RunConstant.language == 1)
                result = cnName;
            else result = enName;

        }

        return result;
    }

    public static String localeNameOfSimpleDevice(Context context, String cnName, String enName) {

        String result = null;
        try {
            // Uses the "ak_dk_s_" prefix, and the fallback matches localeNameOfDevice.
            result = context.getResources().getString(context.getResources().getIdentifier(MultiLanguageUtil.validName(enName, "ak_dk_s_"),
                    "string", context.getPackageName()));

        } catch (Exception e) {

            if (RunConstant.language == 1)
                result = cnName;
            else result = enName;

        }

        return result;
    }

    public static boolean mute_mode = false;
    public static boolean longTouchSendMode = false;
    public static boolean centreLongTouchSendMode = false;

    public static boolean remoteAfterScene = false;


    public static String user_id = "0";
    public static String nation_code = "86";//国家代码
    public static String nation_name = "China";//国家名称
    public static String nation_img ="";//国旗名称。

    public static String category_name;
    public static long category_id;

    public static String brand_name;
    public static long brand_id;

    public static String username;
    public static long updateCsvTime = 0L;

    /**
     * Synchronized on RunConstant.class, the same lock that guards the cache write, so the id and
     * model read here form a pair. True only if the cached id equals remoteId and some code base
     * has group 2 together with order 10.
     */
    public static synchronized boolean hasValidatedCameraWithRemote(String remoteId) {

        Logger.t("RunConstant").d("RunConstant:" + downloadRemoterId + " remoteid:" + remoteId + "   " + downloadedRemoter);
        if (!TextUtils.isEmpty(downloadRemoterId) && downloadRemoterId.equals(remoteId) && downloadedRemoter != null) {

            for (RemoterCodeModelObject code_base : downloadedRemoter.code_bases) {
                // Both conditions must hold on the same code base, and the first match ends the
                // search.
                if (Short.valueOf(code_base.getCode_group()) == 2 && Short.valueOf(code_base.getCode_order()) == 10) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Written together with downloadRemoterId only inside the synchronized block of
     * downloadAndCacheRemote.
     */
    public static DownloadRemotersModelObject downloadedRemoter;
    public static String downloadRemoterId;

    public static String blacklist_url = "https://vendor.example/BL/ak_sn.bse";

    /**
     * Requests the remote with the device serial number, caches a successful answer, then forwards
     * the outcome to callback, which may be null.
     */
    public static void downloadAndCacheRemote(final String remoteid, final SDCallback callback) {
              String serialNumber = "";
        // With no service instance the serial number stays the empty string.
        if (AIBLEService.instance != null) serialNumber=AIBLEService.instance.getSerialNumber();
        DownloadRemotersParamsModel paramsModel = new DownloadRemotersParamsModel(remoteid, serialNumber);
        DownloadRemotersApiService apiService = new DownloadRemotersApiService(paramsModel);
        apiService.Send(new SDCallback() {
            @Override
            public void onFailure(Exception e) {
                if (callback != null) callback.onFailure(e);
            }

            @Override
            public void onResponse(SDBaseModel responseObject) {
                // The cast assumes DownloadRemotersApiService delivers a
                // DownloadRemotersModelObject.
                DownloadRemotersModelObject respModel = (DownloadRemotersModelObject) responseObject;

                // Only rescode 0 replaces the cache. Other codes leave the previous remote cached
                // but still reach the callback.
                if (respModel.getRescode() == 0) {
                    // The id and model are assigned together under the class lock, so the
                    // synchronized check never pairs a new id with an old model.
                    synchronized (RunConstant.class) {
                        downloadRemoterId = remoteid;
                        downloadedRemoter = respModel;
                        Logger.t("RunConstant").d("RunConstant:" + downloadRemoterId + "   " + downloadedRemoter);
                    }
                }
                if (callback != null) callback.onResponse(responseObject);
            }
        });
    }

}
