/*
 * Builds the packed "Eco" rule codes for an air-conditioner remote and queues temperature codes
 * for sending. updateAirconEcoCodes reads a firmware version from AIBLEService to pick a layout:
 * 15 slots (every degree 16–30) or 7 slots (even degrees 16–28). It then decides whether existing
 * rule codes must be deleted, and collects the remote's codes with index -1 and -2 into two groups
 * sorted by numeric name. buwei pads each group to the slot count, and RemoterDBHelp turns both
 * groups into one key string. That string seeds a new Eco code (index -3) plus fifteen
 * per-temperature codes (index -4), saved through CodeDBHelp.
 */
package com.cyvelin.smartegg.utils;

import android.content.Context;
import android.text.TextUtils;

import com.cyvelin.smartegg.application.AIBLEService;
import com.cyvelin.smartegg.database.Code;
import com.cyvelin.smartegg.database.Remoter;
import com.cyvelin.smartegg.dbhelp.CodeDBHelp;
import com.cyvelin.smartegg.dbhelp.RemoterDBHelp;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class EcoUtils {
    /**
     * Shared instance, created lazily by getInstance; the class keeps no other state.
     */
    public static EcoUtils instance;


    /**
     * Returns the one stored instance, constructing it on the first call.
     */
    public static EcoUtils getInstance() {
        if (instance == null) {
            instance = new EcoUtils();
        }
        return instance;
    }



    //isall为false时只发送低于30度的偶数温度codes
    public void updateTemperatureCodesInEcoModeToEgg(Context mcontext, Remoter remoter, boolean isall) {
        // The remote id is passed to the helper as its decimal string.
        List<Code> tempretureCodes = CodeDBHelp.gethelp(mcontext).getRulePackedTempretureCodes(remoter.getId() + "");
        for (Code c : tempretureCodes) {
            if (isall) {
                RemoteCodeSendManager.addIrCode(c);
            } else {
                // Code names are expected to hold plain integer temperatures.
                int temperature = Integer.parseInt(c.getCn_name());
                if (temperature < 30) {
                    try {
                        // Only even temperatures below 30 are queued, e.g. 24 is sent while 25 and
                        // 30 are not.
                        if (temperature % 2 == 0) {
                            RemoteCodeSendManager.addIrCode(c);
                        }
                    } catch (Exception e) {

                    }
                }
            }
        }
    }



    /**
     * 更新打包值
     */
    public void updateAirconEcoCodes(Context mcontext, Remoter remoter) {

        // Stays false when the service, the version string or its parsing fails, so any such
        // failure selects the 7-slot layout.
        boolean isnewFirmware = false;
        try {
            String firmwareVersion = AIBLEService.instance.getFirmwareVersion();
            if (!TextUtils.isEmpty(firmwareVersion)){
                // A version string such as "140" selects the 15-slot layout, while "120" keeps the
                // 7-slot one.
                if (Integer.parseInt(firmwareVersion) >= 132){
                    isnewFirmware = true;
                }
            }
        }catch (Exception e){

        }

        // An existing Eco code means rule codes were already packed, so the packed count shows
        // which layout they used.
        Code c = CodeDBHelp.gethelp(mcontext).getRuleEcoCodeWithRemoterPk(remoter.getId() + "");
        if (c != null) {
            int packedCodeCount = CodeDBHelp.gethelp(mcontext).getRulePackedCodeCount(remoter.getId() + "");
            // A count of 7 or less matches the old layout and is rebuilt only on new firmware;
            // 8–15 matches the new layout and is rebuilt only on old firmware. Above 15 nothing is
            // deleted, and the Eco check further down then skips all writes.
            if (packedCodeCount <= 7) {
                if (!isnewFirmware) {
                    return;
                }
                CodeDBHelp.gethelp(mcontext).deleteRuleCodes(remoter.getId() + "");
            } else if (packedCodeCount <= 15) {
                if (isnewFirmware) {
                    return;
                }
                CodeDBHelp.gethelp(mcontext).deleteRuleCodes(remoter.getId() + "");
            }
        } else {
            // Without an Eco code nothing is deleted and the build goes ahead.
            Logger.t("sander").d("不存在eco");
        }

        //先获取不同温度的codes
        List<Code> codesForPk = CodeDBHelp.gethelp(mcontext).getAllCodesWithRemoterPk(remoter.getId() + "");

        // Group A takes codes with index -1 and group B those with index -2; each becomes one half
        // of the packed list.
        List<Code> codesA = new ArrayList<>();
        List<Code> codesB = new ArrayList<>();
        for (Code code : codesForPk) {
            // The null check avoids unboxing a missing index.
            if (code.getCode_index() != null && code.getCode_index() == -1) {
                if (isnewFirmware) {
                    codesA.add(code);
                } else {
                    try {
                        // Old firmware keeps only even names below 30; names that do not parse are
                        // dropped.
                        int i = Integer.parseInt(code.getCn_name());
                        if (i % 2 == 0 && i < 30) {
                            codesA.add(code);
                        }
                    } catch (Exception e) {

                    }
                }
            }
            if (code.getCode_index() != null && code.getCode_index() == -2) {
                if (isnewFirmware) {
                    codesB.add(code);
                } else {
                    try {
                        int i = Integer.parseInt(code.getCn_name());
                        if ((i % 2 == 0) && i < 30) {
                            codesB.add(code);
                        }
                    } catch (Exception e) {

                    }
                }
            }
        }

        // Both groups are required; if either is empty, nothing is written.
        if (codesA.size() == 0 || codesB.size() == 0) {
            return;
        }
        // Sorts ascending by numeric name. A pair where either name fails to parse compares as
        // equal.
        Collections.sort(codesA, new Comparator<Code>() {
            @Override
            public int compare(Code code, Code code2) {
                try {
                    int i = Integer.parseInt(code.getCn_name());
                    int j = Integer.parseInt(code2.getCn_name());
                    if (i < j) {
                        return -1;
                    } else if (i == j) {
                        return 0;
                    } else {
                        return 1;
                    }
                } catch (Exception e) {

                    return 0;
                }
            }
        });


        // Same ascending numeric order for group B.
        Collections.sort(codesB, new Comparator<Code>() {
            @Override
            public int compare(Code code, Code code2) {
                try {
                    int i = Integer.parseInt(code.getCn_name());
                    int j = Integer.parseInt(code2.getCn_name());
                    if (i < j) {
                        return -1;
                    } else if (i == j) {
                        return 0;
                    } else {
                        return 1;
                    }
                } catch (Exception e) {

                    return 0;
                }
            }
        });


        // 15 slots cover 16..30 by one degree; 7 slots cover 16,18,...,28.
        int size = 15;
        if (!isnewFirmware) {
            size = 7;
        }
        // A group that already fills every slot is kept in its sorted order; a shorter one is
        // rebuilt into one code per slot.
        if (codesA.size() < size) {
            codesA = buwei(codesA, isnewFirmware);
        }

        if (codesB.size() < size) {
            codesB = buwei(codesB, isnewFirmware);
        }


        // Group A comes first, then group B, in the list handed to getEcoModelCodeKeyModel.
        List<Code> codeList = new ArrayList<>();
        codeList.addAll(codesA);
        codeList.addAll(codesB);

        String keys = RemoterDBHelp.getHelp(mcontext).getEcoModelCodeKeyModel(codeList);


        // Checked again after any deletion above, so new codes are written only when no Eco code
        // is found at this point.
        if (CodeDBHelp.gethelp(mcontext).getRuleEcoCodeWithRemoterPk(remoter.getId() + "") == null) {
            Code code = new Code();
            code.setCode_id(-999l);
            code.setId(null);
            code.setCn_name("Eco");
            code.setRemoter_id(remoter.getId());
            code.setUser_remoter_id(remoter.getUser_remoter_id());
            code.setEn_name("Eco");
            code.setIcon("ak_eco");
            code.setCode_index(-3);
            // The Eco code's key value is derived from the same packed key string as the
            // temperature codes.
            code.setKey_value(RemoterDBHelp.getHelp(mcontext).getEcoModelCodeKeyForAutoEco(keys));
            CodeDBHelp.gethelp(mcontext).updateCode(code);

            // Writes exactly 15 codes, one for each degree from 16 to 30, even on old firmware
            // where only 7 slots were packed.
            int i = 16;
            while (i < 31) {
                Code code1 = new Code();
                code1.setCode_id(-999l);
                code1.setRemoter_id(remoter.getId());
                code1.setUser_remoter_id(remoter.getUser_remoter_id());
                code1.setCn_name(i + "");
                code1.setEn_name(i + "");
                String airCon = RemoterDBHelp.getHelp(mcontext).getRuleCodeForTemperature(i, keys);
                code1.setKey_value(airCon);
                code1.setCode_index(-4);
                CodeDBHelp.gethelp(mcontext).updateCode(code1);

                i++;

            }
        }

    }


    /**
     * 排序补位
     */
    public List<Code> buwei(List<Code> codes, boolean isNewFirmware) {
        // Output holds one entry per slot, in ascending temperature order.
        List<Code> newCodes = new ArrayList<>();
        int start = 0;
        if (isNewFirmware) {
            // One flag per temperature 16..30; 1 means a real code was found for that slot.
            int[] posArray = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
            int i = 16;
            while (i < 31) {
                Code byTempreture = getByTempreture(codes, i);
                if (byTempreture == null) {
                    // An empty Code holds the slot open until the fill pass below replaces it.
                    newCodes.add(new Code());
                } else {
                    // For example, a code named 20 sets flag 4.
                    posArray[i - 16] = 1;
                    newCodes.add(byTempreture);
                }
                i++;
            }


            // Each unfilled slot copies the nearest filled slot after it, or else the nearest one
            // before it. With filled slots 2 and 5, slots 0–1 take slot 2, slots 3–4 take slot 5,
            // and slots 6–14 find nothing later and take slot 5. Flags are not updated, so every
            // search uses the original matches only.
            while (start < 15) {
                if (posArray[start] == 0) {
                    int target = -1;
                    for (int j = start; j < 15; j++) {
                        if (posArray[j] == 1) {
                            target = j;
                            break;
                        }
                    }
                    if (target == -1) {
                        for (int j = start; j >= 0; j--) {
                            if (posArray[j] == 1) {
                                target = j;
                                break;
                            }
                        }
                    }

                    // If no temperature matched at all, the empty placeholder Codes remain.
                    if (target >= 0) {
                        newCodes.set(start, newCodes.get(target));
                    }
                }
                start++;
            }


        } else {
            // One flag per even temperature 16,18,...,28; the loop stops before 30.
            int[] posArray = {0, 0, 0, 0, 0, 0, 0};

            int i = 16;
            while (i < 30) {
                Code byTempreture = getByTempreture(codes, i);
                if (byTempreture == null) {
                    newCodes.add(new Code());
                } else {
                    // For example, 22 maps to slot (22-16)/2 = 3.
                    posArray[(i - 16) / 2] = 1;
                    newCodes.add(byTempreture);
                }
                i += 2;
            }


            while (start < 7) {
                if (posArray[start] == 0) {
                    int target = -1;
                    for (int j = start; j < 7; j++) {
                        if (posArray[j] == 1) {
                            target = j;
                            break;
                        }
                    }
                    if (target == -1) {
                        for (int j = start; j >= 0; j--) {
                            if (posArray[j] == 1) {
                                target = j;
                                break;
                            }
                        }
                    }

                    if (target >= 0) {
                        newCodes.set(start, newCodes.get(target));
                    }
                }
                start++;
            }

        }
        return newCodes;

    }


    /**
     * Returns the first code whose name equals the temperature. A non-numeric name is skipped;
     * null is returned if no code matches.
     */
    public Code getByTempreture(List<Code> codes, int tempreture) {
        for (Code code : codes) {
            try {
                int i = Integer.parseInt(code.getCn_name());
                if (i == tempreture) {
                    return code;
                }
            } catch (Exception e) {
                continue;
            }
        }
        return null;
    }
}
