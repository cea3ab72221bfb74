/*
 * Holds the send-captcha reply fields that fastjson fills in: the last send time, the current time
 * and force_code, all kept as strings.
 */
package com.cyvelin.smartegg.SendCaptcha;

import com.cyvelin.smartegg.apimodel.SDBaseModel;

public class SendCaptchaModelObject extends SDBaseModel {

    /**
     * last_send_time: (string) 上次发送验证码时间,
     * current_time: (string) 当前时间
     */

    public String last_send_time;
    public String current_time;
    public String force_code;

    public String getLast_send_time() {
        return last_send_time;
    }

    public String getCurrent_time() {
        return current_time;
    }

    public String getForce_code() {
        return force_code;
    }
}
