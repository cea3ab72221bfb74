package com.cyvelin.smartegg.sync_download;

/**
 * A learned key of a user remoter in a sync_download reply: the key id and its plain IR code.
 */
public class UserRemoterCodeModelObject {
    public String key_id;
    public String code;
}
