/*
 * One entry of create_keys, with id and local_id both read as strings.
 */
package com.cyvelin.smartegg.add_custom_remoter;

public class CustomRemoterCodeModelObject {
    public String id;
    public String local_id;
}
