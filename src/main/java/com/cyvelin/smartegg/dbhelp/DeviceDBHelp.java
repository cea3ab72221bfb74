/*
 * Looks up and stores Device rows through the shared greenDAO session, one instance reused after
 * the first gethelp call. Lookups go by icon file name or by id, with fallback results instead of
 * exceptions when nothing matches. Two checks compare a device id against fixed values.
 */
package com.cyvelin.smartegg.dbhelp;

import android.content.Context;
import android.text.TextUtils;

import com.cyvelin.smartegg.database.Device;
import com.cyvelin.smartegg.database.DeviceDao;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.List;

public class DeviceDBHelp extends DataBaseHelp {
    private static DeviceDBHelp dbHelp;
    private DeviceDao deviceDao;

    public static DeviceDBHelp gethelp(Context context) {
        if (dbHelp == null) dbHelp = new DeviceDBHelp(context);
        return dbHelp;
    }

    public DeviceDBHelp(Context context) {
        super(context);
    }

    @Override
    public void init() {
        deviceDao = daoSession.getDeviceDao();
    }

    public void addDevice(Device device) {
        deviceDao.insert(device);
    }

    public void updateOneDeviceInfo(Device device) {
        deviceDao.insertOrReplace(device);
    }

    public List<Device> getDeviceList() {
        // Sorted by Weight, highest first; an empty result is swapped for a new list.
        List<Device> list = deviceDao.queryBuilder().orderDesc(DeviceDao.Properties.Weight).build().list();
        if (list.size() == 0) return new ArrayList<>();
        return list;

    }


    /**
     * @param icon 图标名，没有.png后缀时会补上
     * @return 设备id，找不到时为40
     */

    public long getDeviceIDByIcon(String icon) {
        // Null or empty input returns 40 without a query. Otherwise ".png" is added when missing,
        // e.g. "tv" becomes "tv.png". A miss also returns 40.
        if (icon == null || TextUtils.isEmpty(icon)) return 40;
        if (!icon.endsWith(".png")) icon += ".png";
        List<Device> list = deviceDao.queryBuilder().where(DeviceDao.Properties.Icon.eq(icon)).build().list();
        if (list.size() >= 1) {
            Device tt = list.get(0);
            return (tt.getId());
        }
        return 40;
    }

    public String getIconByDeviceID(long deviceID) {
        List<Device> list = deviceDao.queryBuilder().where(DeviceDao.Properties.Id.eq(deviceID)).build().list();
        if (list.size() >= 1) {
            Device tt = list.get(0);
            return (tt.getIcon());
        }
        // An empty string, not null, signals that no device has this id.
        return "";
    }


    public Device getDeviceByDeviceID(String deviceID) {
        // The id arrives as a String here; more than one match is logged and the first is
        // returned.
        List<Device> list = deviceDao.queryBuilder().where(DeviceDao.Properties.Id.eq(deviceID)).build().list();
        if (list.size() >= 1) {
            if (list.size() > 1) {
                Logger.t("sderror").e("发现有错误,这里不应该执行的");
            }
            Device tt = list.get(0);
            return tt;
        }
        return null;
    }

    public boolean isAircon(long deviceID) {
        // True only for device id 4; isCamera below does the same for id 22.
        return deviceID == 4l;
    }


    public boolean isCamera(long deviceID) {
        return deviceID == 22l;
    }


}
