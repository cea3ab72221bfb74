/*
 * Upload result for one copied remoter: server id, local_id, update time and its per-key results.
 */
package com.cyvelin.smartegg.syn_remoter;

import java.util.List;

public class SynUserCopyRemotersModelObject {

    public String id;
    public String local_id;
    public String updated_at;
    public List<SynUserCopyRemoterCodeModelObject> keys;
}
