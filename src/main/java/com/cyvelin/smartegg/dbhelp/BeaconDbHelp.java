/*
 * Provides beacon records from the local greenDAO database, looked up by scene, by user_beacon_id,
 * or by scene and IMEI. A single shared instance comes from getHelp, and every query goes through
 * the dao set in init. The per-user methods first fetch the user's scenes through ScenceDBHelp,
 * then look up one beacon per scene with the single-row queries here.
 */
package com.cyvelin.smartegg.dbhelp;

import android.content.Context;

import com.cyvelin.smartegg.database.Beacon;
import com.cyvelin.smartegg.database.BeaconDao;
import com.cyvelin.smartegg.database.Scene;

import java.util.ArrayList;
import java.util.List;

public class  BeaconDbHelp extends DataBaseHelp {

    /**
     * Created on the first getHelp call and reused afterwards, so the contexts passed by later
     * callers are ignored.
     */
    private static BeaconDbHelp help;

    BeaconDao dao;

    private List<Scene> beaconsList;
    private List<Beacon> lists;
    Context mContext;

    public BeaconDbHelp(Context context) {
        super(context);
        // The application context is kept so the shared instance does not hold on to a
        // shorter-lived context.
        mContext = context.getApplicationContext();
    }

    public static BeaconDbHelp getHelp(Context context) {
        if (help == null) {
            help = new BeaconDbHelp(context);
        }
        return help;
    }

    @Override
    public void init() {
        dao = daoSession.getBeaconDao();
    }

    /**
     * 根据场景获取信标
     */
    public Beacon getBeaconBySceneId(long id) {
        // If more than one row matches, only the first is returned; null means no row matched.
        List<Beacon> beaconList = dao.queryBuilder()
                .where(BeaconDao.Properties.Scene_id.eq(id))
                .build().list();
        if (beaconList == null || beaconList.size() == 0) {
            return null;
        } else {
            return beaconList.get(0);
        }
    }

    /***
     * 根据信标的user_beacon_id获取一条数据
     */
    public Beacon getBeaconByUserBeaconId(String beaconid) {
        List<Beacon> beaconList = dao.queryBuilder()
                .where(BeaconDao.Properties.User_beacon_id.eq(beaconid))
                .build().list();
        if (beaconList == null || beaconList.size() == 0) {
            return null;
        }
        return beaconList.get(0);
    }

    /**
     * 获取所有信标
     */
    public List<Beacon> getAll() {
        return dao.loadAll();
    }

    /**
     * 保存或更新信标
     *
     * @param beacon 更新或保存的对象
     */
    public void saveOrUpdate(Beacon beacon) {
        // insertOrReplace overwrites the row with the same key, or inserts a new one.
        dao.insertOrReplace(beacon);
    }

    /**
     * 根据场景Id删除信标
     *
     * @param scene_id 需要删除的场景id
     */
    public void deleteBySceneId(long scene_id) {
        // Only the first beacon found for the scene is removed; any further matches stay.
        Beacon beacon = getBeaconBySceneId(scene_id);
        if (beacon != null) {
            dao.delete(beacon);
        }
    }

    /**
     * 根据信标的user_beacon_id删除信标
     *
     * @param beaconid 需要删除的信标user_beacon_id
     */
    public void deleteByUserBeaconId(String beaconid) {
        Beacon beacon = getBeaconByUserBeaconId(beaconid);
        if (beacon != null) {
            dao.delete(beacon);
        }
    }

    /**
     * 清除所有信标
     */
    public void clear() {
        dao.deleteAll();
    }

    public Beacon getBeaconBySceneIdAndImei(long sceneId, String Imei) {
        List<Beacon> beaconList = dao.queryBuilder()
                .where(BeaconDao.Properties.Scene_id.eq(sceneId),
                        BeaconDao.Properties.Imei.eq(Imei))
                .build().list();
        if (beaconList == null || beaconList.size() == 0) {
            return null;
        } else {
            return beaconList.get(0);
        }
    }

    /**
     * 获取主机上所有的执行状态和场景开启的信标信息
     */
    public List<Beacon> getBeaconRunStatus(String userId, String imei) {
        // Both fields are replaced on each call, so a list returned by an earlier call is not
        // changed by a later one.
        beaconsList = new ArrayList<>();
        lists = new ArrayList<>();
        beaconsList = ScenceDBHelp.getHelp(mContext).getSceneList(userId);//获取用户所有Scene
        if (beaconsList.size() > 0) {
            for (int i = 0; i < beaconsList.size(); i++) {
                Beacon everyScene = getBeaconBySceneIdAndImei(beaconsList.get(i).getId(), imei);
                if (everyScene != null) {
                    // Only beacons on the given IMEI whose run status is true are collected, at
                    // most one per scene.
                    if (everyScene.getRun_status()) {
                        lists.add(everyScene);
                    }
                }
            }
        }
        return lists;
    }

    /**
     * 更新信标
     */
    public void updateBeacon(Beacon beacon) {
        dao.insertOrReplace(beacon);
    }

    public void delete(long id) {
        dao.deleteByKey(id);
    }

    /**
     * 获取这个用户所有有场景的信标
     *
     * @param userId 用户ID
     * @return 信标集合
     */
    public List<Beacon> getBeaconByUserId(String userId) {
        beaconsList = new ArrayList<>();
        lists = new ArrayList<>();
        beaconsList = ScenceDBHelp.getHelp(mContext).getSceneList(userId);//获取用户所有Scene
        if (beaconsList.size() > 0) {
            for (int i = 0; i < beaconsList.size(); i++) {
                // Unlike getBeaconRunStatus, this ignores IMEI and run status and returns the
                // first beacon of each of the user's scenes.
                Beacon bea = getBeaconBySceneId(beaconsList.get(i).getId());
                if (bea != null) {
                    lists.add(bea);
                }
            }
        }
        return lists;
    }

}
