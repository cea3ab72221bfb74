package com.cyvelin.smartegg.update_copy_remoter;

/**
 * Holds no fields. The comment records the key_data layout, in which delete is one comma-separated
 * ID string.
 */
public class KeyDataParamsModel {
    /*
        * key_data
        * create
        * update
        * delete 字符串"ID,$ID"
        * */

}
