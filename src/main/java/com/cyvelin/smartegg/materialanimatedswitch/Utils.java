package com.cyvelin.smartegg.materialanimatedswitch;

import android.content.res.Resources;
import android.util.TypedValue;

public class Utils {

    /**
     * Converts density-independent pixels to whole pixels with the given resources' display
     * metrics, e.g. 10 dp gives 30 px on a 3x screen.
     */
    public static int dpToPx(float dp, Resources resources) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }
}
