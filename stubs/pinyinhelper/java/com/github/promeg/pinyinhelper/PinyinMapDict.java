/*
 * A small working stand-in for the TinyPinyin library (com.github.promeg.pinyinhelper), written
 * from the project's callers: a user dictionary of words with their pinyin, one syllable per
 * character.
 */
package com.github.promeg.pinyinhelper;

import java.util.Map;

public abstract class PinyinMapDict {

    /** Word to its syllables, e.g. "重庆" to {"CHONG", "QING"}. */
    public abstract Map<String, String[]> mapping();
}
