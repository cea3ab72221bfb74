/*
 * A small working stand-in for the TinyPinyin library (com.github.promeg.pinyinhelper), written
 * from the project's callers: upper-case pinyin without tones for Chinese characters (pinyin4j
 * does the lookup, first reading of each character), other characters kept as they are, words of
 * the configured dictionaries matched longest first; every character or word is followed by the
 * separator except the last.
 */
package com.github.promeg.pinyinhelper;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Pinyin {

    private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

    static {
        FORMAT.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    private static Map<String, String[]> words = new HashMap<>();
    private static int longestWord = 0;

    private Pinyin() {
    }

    public static Config newConfig() {
        return new Config();
    }

    /** Replaces the dictionaries with those of config (none when config is null). */
    public static synchronized void init(Config config) {
        Map<String, String[]> merged = new HashMap<>();
        int longest = 0;
        if (config != null) {
            for (PinyinMapDict dict : config.dicts) {
                Map<String, String[]> mapping = dict.mapping();
                if (mapping == null) {
                    continue;
                }
                for (Map.Entry<String, String[]> e : mapping.entrySet()) {
                    merged.put(e.getKey(), e.getValue());
                    longest = Math.max(longest, e.getKey().length());
                }
            }
        }
        words = merged;
        longestWord = longest;
    }

    public static String toPinyin(String str, String separator) {
        Map<String, String[]> dict = words;
        StringBuilder sb = new StringBuilder();
        int i = 0;
        while (i < str.length()) {
            if (i > 0) {
                sb.append(separator);
            }
            String[] syllables = null;
            int len = Math.min(longestWord, str.length() - i);
            for (; len > 0; len--) {
                syllables = dict.get(str.substring(i, i + len));
                if (syllables != null) {
                    break;
                }
            }
            if (syllables != null) {
                for (int k = 0; k < syllables.length; k++) {
                    if (k > 0) {
                        sb.append(separator);
                    }
                    sb.append(syllables[k]);
                }
                i += len;
            } else {
                sb.append(toPinyin(str.charAt(i)));
                i++;
            }
        }
        return sb.toString();
    }

    /**
     * Package-private in this stub, while TinyPinyin's toPinyin(char) is public.
     */
    static String toPinyin(char c) {
        try {
            String[] readings = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
            if (readings != null && readings.length > 0) {
                return readings[0];
            }
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            throw new IllegalStateException(e);
        }
        return String.valueOf(c);
    }

    public static final class Config {
        private final List<PinyinMapDict> dicts = new ArrayList<>();

        private Config() {
        }

        public Config with(PinyinMapDict dict) {
            if (dict != null) {
                dicts.add(dict);
            }
            return this;
        }
    }
}
