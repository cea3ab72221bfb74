/*
 * The remote record in the add_copy_remoter response, with its id and updated_at.
 */
package com.cyvelin.smartegg.add_copy_remoter;

public class UserCopyRemoterModelObject {
    public String id;
    public String updated_at;
}
