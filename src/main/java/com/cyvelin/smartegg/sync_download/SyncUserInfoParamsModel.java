/*
 * The empty-string defaults keep every key in the Gson JSON unless a caller sets one to null.
 */
package com.cyvelin.smartegg.sync_download;

public class SyncUserInfoParamsModel {

    public String user_remoter = "";
    public String user_scene = "";
    public String user_timer = "";
    public String user_copy_remoter = "";

    public String user_beacon = "";
}
