/*
 * Upload result for one user remoter, pairing the server id with local_id and its update time.
 */
package com.cyvelin.smartegg.syn_remoter;

public class SynUserRemotersModelObject {

    public String id;
    public String local_id;
    public String updated_at;
}
