/*
 * Stores and queries timer rows through a TimerDao behind one shared, lazily created helper, set
 * up in init from the inherited daoSession. Timers are filtered by user id, by device imei, or by
 * both. getuseFulTimerList checks each timer's target against the scene helper or the remoter
 * helper. It deletes the timers whose target is gone and returns the rest. Other methods
 * bulk-disable timers or gather the timers tied to a remoter or to a list of scene ids, which
 * callers can use before deleting those targets.
 */
package com.cyvelin.smartegg.dbhelp;

import android.content.Context;
import android.text.TextUtils;

import com.cyvelin.smartegg.database.Scene;
import com.cyvelin.smartegg.database.Timer;
import com.cyvelin.smartegg.database.TimerDao;

import java.util.ArrayList;
import java.util.List;

public class TimerDBHelp extends DataBaseHelp {
    /**
     * Shared instance, built on the first getHelp call and reused afterwards.
     */
    public static TimerDBHelp dbHelp;

    public TimerDBHelp(Context context) {
        super(context);
    }

    public static TimerDBHelp getHelp(Context context) {
        if (dbHelp == null) {
            dbHelp = new TimerDBHelp(context);
        }
        return dbHelp;
    }

    /**
     * Assigned only in init and null before it.
     */
    public TimerDao timerDao;

    @Override
    public void init() {
        timerDao = daoSession.getTimerDao();
    }

    public void addTimer(Timer timer) {
        timerDao.insert(timer);
    }

    public int getTimerCount(String imei) {
        // A null or empty imei gives 0 without running a query.
        if (TextUtils.isEmpty(imei)) return 0;
        List<Timer> list = timerDao.queryBuilder()
                .where(TimerDao.Properties.Imei.eq(imei))
                .build().list();
        return list.size();
    }

    public void updateTimer(Timer timer) {
        timerDao.insertOrReplace(timer);
    }

    /**
     * Both conditions must match; there is no null check, unlike disableTimerList.
     */
    public List<Timer> getTimerList(String user_id, String imei) {
        return timerDao.queryBuilder()
                .where(TimerDao.Properties.User_id.eq(user_id),
                        TimerDao.Properties.Imei.eq(imei))
                .build().list();
    }

    public List<Timer> getAllTimerList(String user_id) {
        return timerDao.queryBuilder()
                .where(TimerDao.Properties.User_id.eq(user_id))
                .build().list();
    }

    // Returns the timers whose scene or remoter still exists; timers pointing to missing targets are deleted.
    public List<Timer> getuseFulTimerList(String user_id, String imei) {
        List<Timer> timerlist = getTimerList(user_id, imei);
        List<Timer> returnlist = new ArrayList<>();
        for (Timer timer : timerlist) {
            // Target types 2 and above, except 3, are treated as scene targets. For example, types
            // 2 and 4 take this branch, while types 1 and 3 fall through to the remoter check.
            if (timer.getTarget_type() >= 2 && timer.getTarget_type() != 3) {
                long scene_id = timer.getTarget_id();
                // The scene is looked up by id only, so a scene with that id owned by any user
                // keeps the timer.
                Scene scene = ScenceDBHelp.getHelp(context).getSceneWithSceneID("" + scene_id);
                if (scene == null) {
                    // The row is deleted from the database; the list being iterated is a separate
                    // query result, so the loop is unaffected.
                    delete(timer.getId());
                } else {
                    returnlist.add(timer);
                }
                continue;
            }
            // A timer that is not a scene target and has no remoter id is neither returned nor
            // deleted.
            if (timer.getUser_remoter_id() != null) {
                long user_remoter_id = timer.getUser_remoter_id();
                if (RemoterDBHelp.getHelp(context).getWithUserRemoterId("" + user_remoter_id) == null) {
                    delete(timer.getId());
                } else {
                    returnlist.add(timer);
                }
                continue;
            }
        }
        return returnlist;
    }

    public void disableTimerList(String user_id, String imei) {
        // A null user_id or imei leaves every timer unchanged.
        if (user_id == null || imei == null)
            return;
        List<Timer> list = getTimerList(user_id, imei);
        for (Timer timer : list) {
            // Each timer is marked not running and written back one at a time with
            // insertOrReplace.
            timer.setRunstatus(false);
            updateTimer(timer);
        }
    }

    public void delete(long id) {
        timerDao.deleteByKey(id);
    }

    /**
     * Looks up by primary key and returns null when no row has that id.
     */
    public Timer getTimerByuserTimerID(long timer_id) {
        List<Timer> list = timerDao.queryBuilder()
                .where(TimerDao.Properties.Id.eq(timer_id))
                .build().list();
        if (list == null || list.size() == 0)
            return null;
        return list.get(0);
    }

    /**
     * Returns the user's timers whose user remoter id, as trimmed text, equals controller_imei,
     * ignoring case.
     */
    public List<Timer> checkhasTimerWhenDeleteController(String controller_imei,
                                                         String user_id) {
        List<Timer> timers = timerDao.queryBuilder()
                .where(TimerDao.Properties.User_id.eq(user_id))
                .build().list();
        List<Timer> cc = new ArrayList<Timer>();
        for (int i = 0; i < timers.size(); i++) {
            Timer timer = timers.get(i);
            long timer_id = timers.get(i).getId();
            // Timers with no remoter id are skipped, so toString is never called on null.
            if (timers.get(i).getUser_remoter_id() != null) {
                String user_remoter_id = timers.get(i).getUser_remoter_id()
                        .toString().trim();
                if (user_remoter_id.equalsIgnoreCase(controller_imei)) {
                    cc.add(timers.get(i));
                }
            }
        }
        return cc;
    }

    /**
     * Returns the user's timers whose target id is in own, whatever their target type. The list
     * holds Long values, so the autoboxed target id matches by value.
     */
    public List<Timer> checkHasTimerWhenDeleteSceneList(List<Long> own, String user_id) {
        List<Timer> timers = timerDao.queryBuilder()
                .where(TimerDao.Properties.User_id.eq(user_id))
                .build().list();
        List<Timer> cc = new ArrayList<Timer>();
        for (int i = 0; i < timers.size(); i++) {
            Timer timer = timers.get(i);
            if (own.contains(timer.getTarget_id())) {
                cc.add(timer);
            }
        }
        return cc;
    }

    public void clear() {
        // Removes the timers of every user.
        timerDao.deleteAll();
    }
}
