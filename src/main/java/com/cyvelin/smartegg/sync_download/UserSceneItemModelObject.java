/*
 * One step of a user scene; every value, including order and gap_time, is a string.
 */
package com.cyvelin.smartegg.sync_download;

public class UserSceneItemModelObject {

    public String relation_remoter_id;
    public String code_base_id;
    public String code_base_type;
    public  String order;
    public String gap_time;
}
