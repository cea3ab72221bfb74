/*
 * Builds an in-memory lookup of one air-conditioner remote's stored codes and turns it into
 * normalized command lists. The two-argument constructor loads the remote's codes through
 * CodeDBHelp, keys them by lowercased English name and picks out the power-off code.
 * getAllAirCodeList then asks getAirCodeMLS for each cooling and heating temperature, fills
 * unlearned temperatures from neighbouring learned ones, and returns a fixed-layout list. The
 * no-argument constructor leaves the map empty, so every lookup on such an instance yields null.
 */
package com.cyvelin.smartegg.dbhelp;

import android.content.Context;

import com.cyvelin.smartegg.database.Code;
import com.cyvelin.smartegg.database.Remoter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 空调规格化命令的类
 */

public class AirRemoterModel {

    public Remoter defineRemoter = null;
    /**
     * Keys are lowercased English names, so lookups such as "c-16-a" match only in lowercase; a
     * later code with the same name replaces an earlier one.
     */
    public Map<String, Code> codeMap = null;
    private Code powerOffCode = null;
    private Context airContent = null;

    public AirRemoterModel() {
        codeMap = new HashMap<String, Code>();
    }

    /**
     * defineremoter must be non-null, because its id is read to query the codes.
     */
    public AirRemoterModel(Context content, Remoter defineremoter) {
        codeMap = new HashMap<String, Code>();
        this.airContent = content;
        this.defineRemoter = defineremoter;
        List<Code> defineremotercodeList = CodeDBHelp.gethelp(airContent).getCodesWithRemoterPk(defineRemoter.getId() + "");
        for (int i = 0; i < defineremotercodeList.size(); i++) {
            Code defineCode = defineremotercodeList.get(i);
            String CodeContentkey = defineCode.getEn_name().toLowerCase();
            codeMap.put(CodeContentkey, defineCode);
            // Group 1 with order 0 marks the power-off code; if several codes match, the last one
            // in the query result wins.
            if (defineCode.getCode_group() == 1 && defineCode.getCode_order() == 0) {
                powerOffCode = defineCode;
            }
        }
    }

    public Code getPowerOffCode() {
        return powerOffCode;
    }

    /*获取全部mls学习的空调命令，缺失的温度位用相邻已学习的命令补齐*/
    public List<Code> getAllAirCodeList() {
        List<Code> allAircodeList = new ArrayList<Code>();
        List<Code> coldCodeList = new ArrayList<Code>();
        List<Code> hotcodeList = new ArrayList<Code>();
        // There is one flag per slot: index (t-16)/2 for temperatures 16, 18, ..., 28, set to 1
        // when a learned code exists. Unlearned slots get a blank Code so list positions stay
        // aligned with the flags.
        int[] coldProfile = new int[]{0, 0, 0, 0, 0, 0, 0};
        for (int i = 16; i < 30; i += 2) {
            Code mCode = getAirCodeMLS(i, "c");
            if (mCode != null) {
                coldProfile[(i - 16) / 2] = 1;
                coldCodeList.add(mCode);
            } else {
                coldCodeList.add(new Code());
            }
        }
        int[] hotProfile = new int[]{0, 0, 0, 0, 0, 0, 0};
        for (int i = 16; i < 30; i += 2) {
            Code mode = getAirCodeMLS(i, "h");
            if (mode != null) {
                hotProfile[(i - 16) / 2] = 1;
                hotcodeList.add(mode);
            } else {
                hotcodeList.add(new Code());
            }
        }
        // An unlearned slot copies the nearest learned slot at or above it, or else the nearest
        // one below. Example: codes learned only at 20 and 26 (slots 2 and 5) fill slots 0 and 1
        // from slot 2, and slots 3, 4 and 6 from slot 5.
        for (int i = 0; i < coldProfile.length; i++) {
            if (coldProfile[i] == 0) {
                int index = -1;
                for (int j = i; j < 7; j++) {
                    if (coldProfile[j] == 1) {
                        index = j;
                        break;
                    }
                }
                if (index == -1) {
                    for (int k = i; k >= 0; k--) {
                        if (coldProfile[k] == 1) {
                            index = k;
                            break;
                        }
                    }
                }
                if (index >= 0) {
                    coldCodeList.set(i, coldCodeList.get(index));
                }
            }
        }

        // The heating slots are filled by the same rule as the cooling slots.
        for (int i = 0; i < hotProfile.length; i++) {
            if (hotProfile[i] == 0) {
                int index = -1;
                for (int j = i; j < 7; j++) {
                    if (hotProfile[j] == 1) {
                        index = j;
                        break;
                    }
                }
                if (index == -1) {
                    for (int k = i; k >= 0; k--) {
                        if (hotProfile[k] == 1) {
                            index = k;
                            break;
                        }
                    }
                }
                if (index >= 0) {
                    hotcodeList.set(i, hotcodeList.get(index));
                }
            }
        }
        int coldCount = 0;
        for (int j1 : coldProfile) {
            coldCount += j1;
        }
        int hotCount = 0;
        for (int j1 : hotProfile) {
            hotCount += j1;
        }
        // When anything was learned the result has 14 entries, cooling then heating; a mode with
        // nothing learned is replaced by a second copy of the other mode's list. With nothing
        // learned at all, the list is empty.
        if (coldCount > 0 && hotCount > 0) {
            allAircodeList.addAll(coldCodeList);
            allAircodeList.addAll(hotcodeList);
        } else if (coldCount == 0 && hotCount > 0) {
            allAircodeList.addAll(hotcodeList);
            allAircodeList.addAll(hotcodeList);
        } else if (hotCount == 0 && coldCount > 0) {
            allAircodeList.addAll(coldCodeList);
            allAircodeList.addAll(coldCodeList);
        }
        return allAircodeList;
    }

    public Code getAirCodeMLS(Integer num, String hotordry) {
        /* 查找顺序 a->l->s->m */
        Code mCode = null;
        String CodeContentkey = hotordry + "-" + num + "-a";
        mCode = codeMap.get(CodeContentkey);
        if (mCode == null) {
            CodeContentkey = hotordry + "-" + num + "-l";
            mCode = codeMap.get(CodeContentkey);
        }
        if (mCode == null) {
            CodeContentkey = hotordry + "-" + num + "-s";
            mCode = codeMap.get(CodeContentkey);
        }
        if (mCode == null) {
            CodeContentkey = hotordry + "-" + num + "-m";
            mCode = codeMap.get(CodeContentkey);
        }
        return mCode;
    }
}
