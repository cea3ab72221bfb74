/*
 * One key entry of the add_copy_remoter response, pairing a local_id with an id.
 */
package com.cyvelin.smartegg.add_copy_remoter;

public class UserCopyRemoterCodeModelObject {
    public String local_id;
    public String id;
}
