package com.cyvelin.smartegg.view;

import java.io.Serializable;

/**
 * One row of a letter-indexed list: a display name with its id, pinyin spelling, index letter
 * ("A" to "Z" or "#", or a section title such as the hot brands) and hot flag. Serializable so a
 * row can be deep-copied into another section.
 */
public class SortModel implements Serializable {
    private long id;
    private String name;
    private String sortLetters;
    private String pinyin;
    private boolean hot;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public boolean isHot() {
        return hot;
    }

    public void setHot(boolean hot) {
        this.hot = hot;
    }
}
