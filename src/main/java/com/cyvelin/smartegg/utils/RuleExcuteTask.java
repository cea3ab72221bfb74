/*
 * Mutable holder bundling a remoter's ids, its data, an air status, a result callback, a name and
 * a header; toString prints only the ids, the name and the callback.
 */
package com.cyvelin.smartegg.utils;

import com.cyvelin.smartegg.database.RuleAirStatus;

public class RuleExcuteTask {
    public long remoter_id;
    public long user_remoer_id;
    public String data;
    public RuleAirStatus status;
    public RuleRemoterCodeExcuter.RuleRemoterCodeExecutorResult callback;
    public String cn_name;
    public String header;

    @Override
    public String toString() {
        return "RuleExcuteTask{" +
                ", remoter_id=" + remoter_id +
                ", user_remoer_id=" + user_remoer_id +
                ", cn_name='" + cn_name + '\'' +
                ", callback=" + callback +
                '}';
    }
}
