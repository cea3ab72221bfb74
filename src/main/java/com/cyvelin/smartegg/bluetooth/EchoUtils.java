/*
 * Picks the stored remote code that matches the gap between the device's set temperature and a
 * reported temperature. getEchoCode finds the remoter by otaPk and loads its codes. It returns
 * getCode's choice, or null when there is no remoter or no code matches.
 */
package com.cyvelin.smartegg.bluetooth;

import android.content.Context;
import android.util.Log;

import com.cyvelin.smartegg.bluetooth.v2.AIBLEManager;
import com.cyvelin.smartegg.database.Code;
import com.cyvelin.smartegg.database.Remoter;
import com.cyvelin.smartegg.dbhelp.CodeDBHelp;
import com.cyvelin.smartegg.dbhelp.RemoterDBHelp;

import java.util.List;

public class EchoUtils {

    public static Code getEchoCode(Context context, long otaPk, int echoTemp) {

        Log.d("echo temp", echoTemp + "");

        Remoter remoter = RemoterDBHelp.getHelp(context).getWithUserRemoterId(otaPk + "");
        if (remoter == null) {
            return null;
        }
        List<Code> codes = CodeDBHelp.gethelp(context).getCodesWithRemoterPk(
                remoter.getId() + "");

        Code echoCode = getCode(codes, echoTemp);

        Log.d("echo", echoCode == null ? "null" : echoCode.getCn_name());

        return echoCode;
    }

    static Code getCode(List<Code> codes, int echoTemp) {
        int settingT = AIBLEManager.s_instance.getActiveDeviceAttributes().getTemperature();
        String mode = "c";
        String level = "";
        // Example: set 22 and reported 25 give -3, so the mode is h with a gap of 3. Since 25 is
        // odd it becomes 26, and the targets are h-26-m and h-26-a.
        int echoTemp2 = settingT - echoTemp;

        if (echoTemp2 < 0) {
            mode = "h";
            echoTemp2 = 0 - echoTemp2;
        } else if (echoTemp2 > 0) {
            mode = "c";
        } else {
            mode = "c";
        }

        // Only positive odd values reach this branch. The temperature moves to the even neighbour
        // in the direction of the mode.
        if (echoTemp % 2 == 1) {
            if (mode.equals("h")) {
                echoTemp = echoTemp + 1;
            } else {
                echoTemp = echoTemp - 1;
            }
        }

        String temp = mode + "-" + echoTemp;

        // A zero gap leaves level empty, so target ends with a dash and only the -a form can
        // match.
        if (echoTemp2 < 2 && echoTemp2 > 0) {
            level = "l";
        } else if (echoTemp2 >= 2 && echoTemp2 < 4) {
            level = "m";
        } else if (echoTemp2 >= 4) {
            level = "s";
        }

        String target = temp + "-" + level;
        String target2 = temp + "-a";

        Log.d("aircon", echoTemp + "," + target + "," + target2);

        // The first code in list order whose lower-cased English name equals either target wins.
        for (Code code : codes) {
            if (code.getEn_name().toLowerCase().equals(target)
                    || code.getEn_name().toLowerCase().equals(target2)) {
                return code;
            }
        }
        return null;
    }

}
