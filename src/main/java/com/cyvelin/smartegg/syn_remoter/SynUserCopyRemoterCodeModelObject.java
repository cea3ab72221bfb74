/*
 * Per-key upload result inside a copied remoter, pairing a server id with a local_id.
 */
package com.cyvelin.smartegg.syn_remoter;

public class SynUserCopyRemoterCodeModelObject {

    public String id;
    public String local_id;
}
