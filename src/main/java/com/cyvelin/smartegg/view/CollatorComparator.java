/*
 * Orders NationSortModel entries in ascending order by their code parsed as a decimal integer, so
 * "2" comes before "10". When a code does not parse, the comparison falls back to a rule where
 * non-numeric codes sort ahead of numeric ones.
 */
package com.cyvelin.smartegg.view;

import android.content.Context;
import android.os.Build;

import com.cyvelin.smartegg.view.dslv.NationSortModel;

import java.text.Collator;
import java.util.Comparator;

public class CollatorComparator implements Comparator<NationSortModel> {
    private Collator collator;

    public CollatorComparator(Context context) {
    }

    @Override
    public int compare(NationSortModel o1, NationSortModel o2) {
        try {
            //extract code
        int o1Code = Integer.parseInt(o1.getCode());
        int o2Code = Integer.parseInt(o2.getCode());
            // Integer.compare exists from API 19; the else branch gives the same -1, 0 or 1 result
            // on older versions.
            if (android.os.Build.VERSION.SDK_INT>=19){
                return Integer.compare(o1Code,o2Code);
            }else {
                if (o1Code<o2Code){
                    return -1;
                }else if (o1Code==o2Code){
                    return 0;
                }else {
                    return 1;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            // A null or non-numeric code sorts before any numeric code; two such codes compare
            // equal.
            boolean o1Valid = isNumeric(o1.getCode());
            boolean o2Valid = isNumeric(o2.getCode());
            return o1Valid == o2Valid ? 0 : (o1Valid ? 1 : -1);
        }
    }

    /**
     * Integer.parseInt throws NumberFormatException for null, for an empty string and for values
     * outside the int range. All of these count as non-numeric, so "99999999999" sorts with the
     * non-numeric codes.
     */
    private static boolean isNumeric(String code) {
        try {
            Integer.parseInt(code);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
