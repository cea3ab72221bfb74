/*
 * Hands out integer ids from fixed ranges and records each one handed out in memory so it is not
 * given twice. Callers seed the used set with init. Study ids come from 10050 to 10499 and
 * temporary study ids from 10000 to 10049, which have their own list that clearTempStudyIds
 * empties. General ids come from 1 to 500, or 1 to 1500, starting at a random point.
 * removeCodeRunEggId frees an id for reuse. One shared instance is created on the first
 * getInstance call.
 */
package com.cyvelin.smartegg.dbhelp;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class EggIdGenerator {
    private List<Integer> ids = new ArrayList<>();
    private List<Integer> tempIds;
    public static EggIdGenerator instance;

    public static EggIdGenerator getInstance() {
        if (instance == null) {
            instance = new EggIdGenerator();
        }
        return instance;
    }

    /**
     * Replaces the whole used set, so ids handed out before this call are forgotten unless they
     * are in usedIds.
     */
    public void init(List<Integer> usedIds) {
        ids.clear();
        ids.addAll(usedIds);
    }

    public int getAvailableStudyId(List<Integer> usedIds) {
        for (int i = 10050; i < 10500; i++) {
            if (!ids.contains(i)) {
                ids.add(i);
                return i;
            }
        }
        // Reached only when all 450 study ids are already in ids; the caller's usedIds then get
        // the final say. If that also finds none, 10050 is returned without being recorded.
        if (usedIds != null && usedIds.size() > 0) {
            for (int i = 10050; i < 10500; i++) {
                if (!usedIds.contains(i)) {
                    ids.add(i);
                    return i;
                }
            }
        }
        return 10050;
    }

    public int getAvailableTempStudyId() {
        for (int i = 10000; i < 10050; i++) {
            if (!getTempIds().contains(i)) {
                getTempIds().add(i);
                return i;
            }
        }
        // When all 50 temporary ids are taken, 10000 is handed out again.
        return 10000;
    }

    public void clearTempStudyIds() {
        if (tempIds != null) {
            tempIds.clear();
            tempIds = null;
        }
    }

    public List<Integer> getTempIds() {
        if (tempIds == null) {
            tempIds = new ArrayList<>();
        }
        return tempIds;
    }

    public int getAvailableId(boolean has1500, List<Integer> allEggsIds) {

        int difference = 500;
        if (has1500) {
            difference = 1500;
        }
        //找到一个范围内没有使用过的数字
        int randomNum = getRandomNum(difference);
        int num = randomNum;
        // Scans up from the random start, then down from just below it. Example: with limit 500,
        // start 498 and 498 to 500 taken, the upward pass fails and the downward pass returns 497
        // if free.
        for (; num <= difference; num++) {
            if (!ids.contains(num)) {
                ids.add(num);
                return num;
            }
        }
        num = randomNum - 1;
        for (; num >= 1; num--) {
            if (!ids.contains(num)) {
                ids.add(num);
                return num;
            }
        }
        if (allEggsIds != null && allEggsIds.size() > 0) {
            num = getRandomNum(difference);
            // This last pass checks only allEggsIds, not ids, and stops before the limit itself.
            // When nothing is found, 1 is returned even if already used.
            for (; num < difference; num++) {
                if (!allEggsIds.contains(num)) {
                    ids.add(num);
                    return num;
                }
            }
        }
        return 1;
    }

    private int getRandomNum(int difference) {
        Random r = new Random();
        // nextInt(difference) yields 0 to difference-1, so adding 1 gives 1 to difference
        // inclusive.
        return r.nextInt(difference - 1 + 1) + 1;//1到difference的随机整数
    }

    public void removeCodeRunEggId(Integer id) {
        // The parameter is an Integer, so remove(Object) deletes that value; an int argument would
        // instead remove by position.
        ids.remove(id);
    }
}
