/*
 * Holds the server paths for the API layer. SpliceRequestString prefixes a relative endpoint path
 * with a base path, and each endpoint has a constant, often paired with a getter that returns the
 * full URL. The base is chosen on every call, so setting isInside or the system property affects
 * the next URL built. ApiService.sendRequest passes a subclass's path constant through
 * SpliceRequestString. Constants without a getter can only become full URLs that way or through
 * callers concatenating them with a base themselves.
 */
package com.cyvelin.smartegg.api;

/**
 * Main server url lib
 */
public class HttpUrl {
    /**
     * A static boolean starts as false, so the outside base path is used until something sets this
     * to true.
     */
    static public boolean isInside;
    static public String BASE_URL;
    static public String BASE_PATH_OUTSIDE;
    static public String BASE_PATH_INSIDE;
    static {
        BASE_URL = "http://192.168.2.89:3000";
        BASE_PATH_OUTSIDE = "https://api.vendor.example/api/v4/";
        BASE_PATH_INSIDE = "https://api.vendor.example/api/v4/";
    }

    /**
     * Precedence is the smartegg.api property first, then isInside. For example, users/login with
     * no property set and isInside false yields BASE_PATH_OUTSIDE followed by users/login. The
     * property value is prepended with no separator, so it needs its own trailing slash.
     */
    public static String SpliceRequestString(String path) {
        // The system property smartegg.api, when set, replaces the base path (e.g. a local server).
        String api = System.getProperty("smartegg.api");
        if (api != null) return api + path;
        if (isInside == true) {
            return BASE_PATH_INSIDE + path;
        } else {
            return BASE_PATH_OUTSIDE + path;
        }
    }

    static final public String CHECK_VERSION_URL  = "check_version";
    /**
     * Each getter calls SpliceRequestString on every call, so the returned URL reflects the base
     * chosen at that moment rather than at class load.
     */
    static public String getCheck_versionUrl() {
        return SpliceRequestString(CHECK_VERSION_URL);
    }

    /**
     * The account and profile endpoints down to users/feedback all share the users/ prefix, and
     * each has a getter that adds the base path.
     */
    static final public String USER_INIT_URL = "users/init";
    static public String getUserInitUrl() {return SpliceRequestString(USER_INIT_URL);}

    static final public String AVAILABLEUSER_URL = "users/available";
    static public String getAvailableuserUrl() {return SpliceRequestString(AVAILABLEUSER_URL);}

    static final public String SEND_CAPTCHA_URL = "users/send_captcha";
    static public String getSendCaptchaUrl() {return SpliceRequestString(SEND_CAPTCHA_URL);}

    static final public String VERIFY_CAPTCHA_USERS_URL = "users/verify_captcha";
    static public String getVerifyCaptchaUsersUrl() {return SpliceRequestString(VERIFY_CAPTCHA_USERS_URL);}

    static final public String REGISTER_USERS_URL = "users/register";
    static public String getRegisterUsersUrl() {return SpliceRequestString(REGISTER_USERS_URL);}

    static final public String RESET_PASSWORD_URL = "users/reset_password";
    static public String getResetPasswordUrl() {return SpliceRequestString(RESET_PASSWORD_URL);}

    static final public String FORGET_PASSWORD_URL = "users/forget_password";
    static public String getForgetPasswordUrl() {return SpliceRequestString(FORGET_PASSWORD_URL);}

    static final public String SWITCH_VERIFY_USERS_URL = "users/switch_verify";
    static public String getSwitchVerifyUsersUrl() {return SpliceRequestString(SWITCH_VERIFY_USERS_URL);}

    static final public String GET_LOGIN_USERINFO_URL = "users/get_login";
    static public String getGetLoginUserinfoUrl() {return SpliceRequestString(GET_LOGIN_USERINFO_URL);}

    static final public String GET_INFO_URL = "users/get_info";
    static public String getGetInfoUrl() {return SpliceRequestString(GET_INFO_URL);}

    static final public String UPDATE_INFO_URL = "users/update_info";
    static public String getUpdateInfoUrl() {return SpliceRequestString(UPDATE_INFO_URL);}

    static final public String FEEDBACK_URL = "users/feedback";
    static public String getFeedbackUrl() {return SpliceRequestString(FEEDBACK_URL);}

    /**
     * device_categories appears again below as CATEGORY_URL, and both getters return the same URL.
     */
    static final public String DEVICE_CATEGORIES_URL = "device_categories";
    static public String getDeviceCategoriesUrl() {return SpliceRequestString(DEVICE_CATEGORIES_URL);}

    static final public String BRANDS_URL = "brands";
    static public String getBrandsUrl() {return SpliceRequestString(BRANDS_URL);}

    /**
     * The remote catalogue endpoints use the remoters/ prefix, unlike the per-user remote
     * endpoints under users/ further down.
     */
    static final public String PAIR_REMOTERS_URL = "remoters/pair";
    static public String getPairRemotersUrl() {return SpliceRequestString(PAIR_REMOTERS_URL);}

    static final public String DOWNLOAD_REMOTERS_URL = "remoters/download";
    static public String getDownloadRemotersUrl() {return SpliceRequestString(DOWNLOAD_REMOTERS_URL);}

    static final public String BATCH_DOWNLOAD_REMOTERS_URL = "remoters/batch_download";
    static public String getBatchDownloadRemotersUrl() {return SpliceRequestString(BATCH_DOWNLOAD_REMOTERS_URL);}

    static final public String TAG_LIST_REMOTERS_URL = "remoters/tag_list";
    static public String getTagListRemotersUrl() {return SpliceRequestString(TAG_LIST_REMOTERS_URL);}

    static final public String SEARCH_REMOTERS_URL = "remoters/search";
    static public String getSearchRemotersUrl() {return SpliceRequestString(SEARCH_REMOTERS_URL);}

    /**
     * These paths have no users/ or remoters/ prefix and sit directly under the base path.
     */
    static final public String GET_TEMPERATURE_URL = "get_temperature";
    static public String getGetTemperatureUrl() {return SpliceRequestString(GET_TEMPERATURE_URL);}

    static final public String UPDATE_PRODUCTS_URL = "products/update";
    static public String getUpdateProductsUrl() {return SpliceRequestString(UPDATE_PRODUCTS_URL);}

    static final public String ACCESS_PRODUCTS_URL = "products/access";
    static public String getAccessProductsUrl() {return SpliceRequestString(ACCESS_PRODUCTS_URL);}

    static final public String FIRMWARE_UPDATE_PRODUCTS_URL = "products/firmware_update";
    static public String getFirmwareUpdateProductsUrl() {return SpliceRequestString(FIRMWARE_UPDATE_PRODUCTS_URL);}

    /**
     * The per-user remote, custom key, copy and scene endpoints all sit under users/, each with a
     * getter.
     */
    static final public String ADD_REMOTER_URL = "users/add_remoter";
    static public String getAddRemoterUrl() {return SpliceRequestString(ADD_REMOTER_URL);}

    static final public String UPDATE_REMOTER_URL = "users/update_remoter";
    static public String getUpdateRemoterUrl() {return SpliceRequestString(UPDATE_REMOTER_URL);}

    static final public String DELETE_REMOTER_URL = "users/delete_remoter";
    static public String getDeleteRemoterUrl() {return SpliceRequestString(DELETE_REMOTER_URL);}

    static final public String ADD_CUSTOM_KEY_URL = "users/add_custom_key";
    static public String getAddCustomKeyUrl() {return SpliceRequestString(ADD_CUSTOM_KEY_URL);}

    static final public String ADD_COPY_REMOTER_URL = "users/add_copy_remoter";
    static public String getAddCopyRemoterUrl() {return SpliceRequestString(ADD_COPY_REMOTER_URL);}

    static final public String UPDATE_COPY_REMOTER_URL = "users/update_copy_remoter";
    static public String getUpdateCopyRemoterUrl() {return SpliceRequestString(UPDATE_COPY_REMOTER_URL);}

    static final public String DELETE_COPY_REMOTER_URL = "users/delete_copy_remoter";
    static public String getDeleteCopyRemoterUrl() {return SpliceRequestString(DELETE_COPY_REMOTER_URL);}

    static final public String ADD_SCENE_URL = "users/add_scene";
    static public String getAddSceneUrl() {return SpliceRequestString(ADD_SCENE_URL);}

    static final public String UPDATE_SCENE_URL = "users/update_scene";
    static public String getUpdateSceneUrl() {return SpliceRequestString(UPDATE_SCENE_URL);}

    static final public String DELTE_SCENE_URL = "users/delete_scene";
    static public String getDelteSceneUrl() {return SpliceRequestString(DELTE_SCENE_URL);}

    /**
     * AddTimerApiService returns this bare constant from getRequestString, and sendRequest then
     * applies SpliceRequestString, so that path never calls getAddTimerUrl.
     */
    static final public String ADD_TIMER_URL = "users/add_timer";
    static public String getAddTimerUrl() {return SpliceRequestString(ADD_TIMER_URL);}

    /**
     * From here on most constants have no getter, so a caller must pass them through
     * SpliceRequestString, as ApiService.sendRequest does with getRequestString.
     */
    static final public String USER_OAUTHLOGIN = "users/oauth_login";

    static final public String LOGIN_URL = "users/login";
    static public String getLoginUrl() {return SpliceRequestString(LOGIN_URL);}

    static final public String LOGOUT_URL = "users/logout";

    static final public String SYNC_DOWNLOAD_URL = "users/sync_download";

    static final public String SYN_ALL_REMOTERS_URL = "users/sync_upload";

    static final public String UPDATE_TIMER_URL = "users/update_timer";

    static final public String DELETE_TIMER_URL = "users/delete_timer";


    /**
     * The beacon endpoints follow the same users/ add, update and delete pattern as timers and
     * scenes.
     */
    static final public String ADD_BEACON_URL = "users/add_beacon";

    static final public String UPDATE_BEACON_URL = "users/update_beacon";

    static final public String DELETE_BEACON_URL = "users/delete_beacon";

    /**
     * These two paths, like the other remote catalogue lookups, sit under remoters/ rather than
     * users/.
     */
    static final public String DOWNLOAD_BY_PROTOCOL = "remoters/download_by_protocol";

    static final public String GLOBAL_SEARCH = "remoters/global_tag_list";

    static final public String GET_COMMON_KEY = "users/get_common_key";

    static final public String SMART_MATCH = "remoters/smart_match";

    /**
     * ApiService.getCategory uses this getter and appends latest_timestamp and nation as query
     * parameters.
     */
    static final public String CATEGORY_URL = "device_categories";
    static public String getCategoryUrl() {return SpliceRequestString(CATEGORY_URL);}

    // 通知
    static final public String GET_NOTIFICATION_URL = "notifications";

    /**
     * The remaining constants are bare paths; log_upload and the custom_remoters/ path are the
     * only ones outside the users/ prefix.
     */
    static final public String UPLOAD_USER_INFO = "users/upload_user_info";

    static final public String FILE_CHECKLIST_URL = "users/file_checklist";

    static final public String CHECK_SYNC_URL = "users/check_revision";

    static final public String UPDATE_CUSTOM_REMOTER_URL = "custom_remoters/update_custom_remoters";

    static final public String UPDATE_LOG_FILE = "log_upload";
}
