package com.cyvelin.smartegg.search_remoters;

import java.io.Serializable;

/**
 * One remoter of a remoters/search result; passed between screens as a Serializable extra.
 */
public class RemoterTagModelObject implements Serializable {
    public String id;
    public String name_en;

    public String getId() {
        return id;
    }

    public String getName_en() {
        return name_en;
    }
}
