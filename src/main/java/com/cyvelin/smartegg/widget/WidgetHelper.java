/*
 * Picks the remoter at the widget's current index and chooses one of its codes to send, together
 * with the icon to show for it. fetchCode reads the remoter list from WidgetConstant and clamps
 * the shared index through currentIndexRemoter. It then loads that remoter's codes with
 * getAllCodes and lets fetchPowerCode pick one from the last saved power status. The chosen
 * remoter and icon stay in the one shared instance, so getCurrentRemoter and getIconResId report
 * the result of the latest fetchCode call.
 */
package com.cyvelin.smartegg.widget;

import android.content.Context;

import com.cyvelin.smartegg.database.Code;
import com.cyvelin.smartegg.database.Remoter;
import com.cyvelin.smartegg.dbhelp.CodeDBHelp;
import com.cyvelin.smartegg.dbhelp.DeviceDBHelp;
import com.cyvelin.smartegg.local.LocalConstant;
import com.cyvelin.smartegg.utils.RemoteHelper;
import com.aicotech.aicoupdate.R;

import java.util.ArrayList;
import java.util.List;

public class WidgetHelper {

    /**
     * Set by fetchCode and read by fetchPowerCode; it is null after a fetch that found no
     * remoters.
     */
    private Remoter currentRemoter = null;

    /**
     * Not reset between calls, so when fetchPowerCode falls back without a match the icon from the
     * previous pick remains.
     */
    private int iconResId = R.mipmap.icon_power_on;

    /**
     * Holds the single instance, which is created when getInstance first touches this class.
     */
    private static class Holder {
        private static final WidgetHelper INSTANCE = new WidgetHelper();

    }

    public static WidgetHelper getInstance() {
        return Holder.INSTANCE;
    }

    public Remoter getCurrentRemoter() {
        return currentRemoter;
    }

    public int getIconResId() {
        return iconResId;
    }

    public Code fetchCode(Context context) {
        List<Remoter> remoters = WidgetConstant.getRemoters(context);
        if (remoters != null && remoters.size() > 0) {
            currentRemoter = getInstance().currentIndexRemoter(remoters);
            List<Code> codes = getAllCodes(context, currentRemoter);
            Code powerCode = fetchPowerCode(context, codes);
            if (powerCode != null) {
                return powerCode;
            }
        }else {
            currentRemoter = null;
        }

        return new Code();
    }

    /**
     * Writes the clamped index back to WidgetConstant.currentIndex before using it: with three
     * remoters an index of 5 becomes 2, and a negative one becomes 0. The list must not be empty,
     * because the index would then become -1.
     */
    public Remoter currentIndexRemoter(List<Remoter> remoters) {
        if (WidgetConstant.currentIndex >= remoters.size()) {
            WidgetConstant.currentIndex = remoters.size() - 1;
        } else if (WidgetConstant.currentIndex <= 0) {
            WidgetConstant.currentIndex = 0;
        }
        return remoters.get(WidgetConstant.currentIndex);
    }

    /**
     * The remoter's icon gives its device id; device id 4 takes the virtual aircon code set, and
     * every other id takes the widget code set.
     */
    public ArrayList<Code> getAllCodes(Context context, Remoter remoter){
        long device_id = DeviceDBHelp.gethelp(context).getDeviceIDByIcon(remoter.getIcon());
        ArrayList<Code> codes = new ArrayList<>();
        if (device_id == 4) {
            //Virtual AC
            codes.addAll(new RemoteHelper(remoter).setContext(context).getVirtualAirconCodes());
        } else {
            codes.addAll(new RemoteHelper(remoter).setContext(context).getRemoteCodesForWidget());
        }
        return codes;
    }

    /**
     * currentRemoter must already be set, as fetchCode does before calling this. When both power
     * on and power off codes exist, it returns the opposite of the saved status: a saved "on"
     * gives the first code with group 1 and order 1, plus the power-off icon. Aircons, cameras and
     * other devices each have their own match. With no match it returns the first code, or an
     * empty Code for an empty list.
     */
    private Code fetchPowerCode(Context context, List<Code> codes) {
        // Status is stored per remoter under its id followed by "status", so remoter id 7 reads
        // the key "7status".
        String powerStatus = LocalConstant.getInstance(context).getLastRemoteStatus(currentRemoter.getId() + "status");
        boolean exist = CodeDBHelp.gethelp(context).hasPowerOnAndOffCode(codes);
        for (Code code : codes) {
            if (exist) {
                if ("on".equals(powerStatus) && isPowerOff(code)) {
                    iconResId = R.mipmap.icon_power_off;
                    return code;
                } else if ("off".equals(powerStatus) && isPowerOn(code)) {
                    iconResId = R.mipmap.icon_power_on;
                    return code;
                }
            } else {
                DeviceDBHelp deviceDBHelp = DeviceDBHelp.gethelp(context);
                long device_id = deviceDBHelp.getDeviceIDByIcon(currentRemoter.getIcon());
                if (deviceDBHelp.isAircon(device_id)) {
                    if ("on".equals(powerStatus) && isPowerOrAirconPowerOff(code)) {
                        iconResId = R.mipmap.icon_power_off;
                        return code;
                    } else if ("off".equals(powerStatus) && "eco".equals(code.getKey_value())) {
                        iconResId = R.mipmap.icon_power_on;
                        return code;
                    }
                } else if (deviceDBHelp.isCamera(device_id)) {
                    if (isCameraCode(code)) {
                        iconResId = R.mipmap.icon_camera;
                        return code;
                    }
                } else {
                    if (isPowerOrAirconPowerOff(code)) {
                        iconResId = R.mipmap.icon_power_on;
                        return code;
                    }
                }
            }
        }
        if (codes.size() > 0) {
            return codes.get(0);
        }
        return new Code();
    }

    private boolean isCameraCode(Code mCode) {
        return mCode.getCode_group().shortValue() == 2 && mCode.getCode_order().shortValue() == 10;
    }

    private boolean isPowerOrAirconPowerOff(Code mCode) {
        return mCode.getCode_group().shortValue() == 1 && mCode.getCode_order().shortValue()
                == 0;
    }

    private boolean isPowerOff(Code mCode) {
        return mCode.getCode_group().shortValue() == 1 && mCode.getCode_order().shortValue() ==
                1;
    }

    private boolean isPowerOn(Code mCode) {
        return mCode.getCode_group().shortValue() == 1 && mCode.getCode_order().shortValue() ==
                0;
    }
}
