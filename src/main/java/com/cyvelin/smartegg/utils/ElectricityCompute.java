/*
 * Converts a raw reading into a battery percentage. The reading is scaled by one of two factors
 * and then linearly interpolated in a fixed table of 17 descending points, each mapped to a
 * percentage. The constructor fills a static map (point to percent) and a static list that keeps
 * the points highest first; getCompute lazily creates one instance that fills them.
 */
package com.cyvelin.smartegg.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ElectricityCompute {

    private static ElectricityCompute compute;

    /**
     * Keys are read back with the same float literals stored in the list, so lookups by list
     * element always find an entry.
     */
    private static Map<Float,Integer> electricitymap = new HashMap<Float,Integer>();
    /**
     * Order matters: readPercentageForPower scans from highest to lowest.
     */
    private static List<Float> electricityList = new ArrayList<Float>();

    public static ElectricityCompute getCompute(){
        if(compute == null)
            compute = new ElectricityCompute();

        return compute;
    }


    public ElectricityCompute(){
        electricitymap.put(3.2f,100);
        electricityList.add(3.2f);
        electricitymap.put(3.1f,100);
        electricityList.add(3.1f);
        electricitymap.put(3.0f,95);
        electricityList.add(3.0f);
        electricitymap.put(2.9f,90);
        electricityList.add(2.9f);
        electricitymap.put(2.8f,85);
        electricityList.add(2.8f);
        electricitymap.put(2.75f,80);
        electricityList.add(2.75f);
        electricitymap.put(2.7f,75);
        electricityList.add(2.7f);
        electricitymap.put(2.65f,65);
        electricityList.add(2.65f);
        electricitymap.put(2.6f,55);
        electricityList.add(2.6f);
        electricitymap.put(2.55f,45);
        electricityList.add(2.55f);
        electricitymap.put(2.5f,35);
        electricityList.add(2.5f);
        electricitymap.put(2.45f,25);
        electricityList.add(2.45f);
        electricitymap.put(2.4f,15);
        electricityList.add(2.4f);
        electricitymap.put(2.35f,10);
        electricityList.add(2.35f);
        electricitymap.put(2.3f,5);
        electricityList.add(2.3f);
        electricitymap.put(2.25f,3);
        electricityList.add(2.25f);
        electricitymap.put(2.2f,0);
        electricityList.add(2.2f);
    }

    public int getshowElectricityPercentage(float power,boolean ce){
        // ce selects factor 0.033 over 0.031, and the result is truncated toward zero. For
        // example, 90 with ce false scales to 2.79, which lies between 2.8 (85) and 2.75 (80) and
        // gives about 84.
        return (int) readPercentageForPower(ce ? (float)(power*0.033) : (float) (power * 0.031));
    }


    public float readPercentageForPower(float power) {
        float start = -1;
        float end = -1;
        // start ends as the last point above power, and end as the first point at or below it.
        for (float f : electricityList) {
            if (power < f) {
                start = f;
                continue;
            }
            end = f;
            break;
        }
        float returnvalue = -1;
        // A value of 3.2 or more leaves only end set and yields 100; a value below 2.2 leaves only
        // start set and yields 0.
        if (end > 0 && start > 0) {
            float astrat = (float) electricitymap.get(start);
            float closestart = (float) electricitymap.get(end);
            // linear interpolation between the two neighbouring table points
            returnvalue = ((power - end)/(start-end)) * (astrat-closestart) + closestart;
        } else if (end > 0) {
            returnvalue = (float) electricitymap.get(end);
        } else if (start > 0) {
            returnvalue = (float) electricitymap.get(start);
        }
        // Returns -1 only when the list is empty.
        return returnvalue;
    }
}
