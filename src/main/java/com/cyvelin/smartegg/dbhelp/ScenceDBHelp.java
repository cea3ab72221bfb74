/*
 * Stores and queries scene rows through a SceneDao behind one shared, lazily created helper. The
 * DAO is taken from the inherited daoSession in init, so sceneDao stays null until init has run.
 * Lookups filter by user id, by scene id, or by both. Each user's scenes get a run scene id,
 * handed out as the smallest unused value from 1 to 20. The helper can also find the scenes whose
 * JSON content refers to a given remoter id.
 */
package com.cyvelin.smartegg.dbhelp;

import android.content.Context;

import com.cyvelin.smartegg.database.Scene;
import com.cyvelin.smartegg.database.SceneDao;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScenceDBHelp extends DataBaseHelp {
    /**
     * Shared instance, built on the first getHelp call and returned to every later caller.
     */
    public static ScenceDBHelp dbHelp;

    /**
     * Highest run scene id a user can be given; getnewRunSceneID hands out values from 1 up to
     * this.
     */
    private static final int maxrunsceneid = 20;

    public ScenceDBHelp(Context context) {
        super(context);
    }

    /**
     * The context is used only when the instance is first built; later calls ignore it.
     */
    public static ScenceDBHelp getHelp(Context context) {
        if (dbHelp == null) {
            dbHelp = new ScenceDBHelp(context);
        }
        return dbHelp;
    }

    /**
     * Assigned only in init; every query below needs init to have run first.
     */
    public SceneDao sceneDao;

    @Override
    public void init() {
        sceneDao = daoSession.getSceneDao();
    }

    public int getSceneCount() {
        // Loads the rows of every user just to count them.
        return sceneDao.loadAll().size();
    }

    public void addScene(Scene scene) {
        // Plain insert, for a new row; updateScene uses insertOrReplace so that a row with the
        // same key is overwritten.
        sceneDao.insert(scene);
    }

    public void updateScene(Scene scene) {
        sceneDao.insertOrReplace(scene);
    }

    public List<Scene> getSceneList(String user_id) {
        // Any exception from the query gives an empty list instead of being thrown to the caller.
        try {
            List<Scene> sceneList = sceneDao.queryBuilder()
                    .where(SceneDao.Properties.User_id.eq(user_id)).build().list();
            return sceneList;
        } catch (Exception e) {
            return new ArrayList<Scene>();
        }
    }

    // Returns the lowest free run scene id for the user, or 0 when the limit is reached.
    public long getnewRunSceneID(String user_id) {

        // Collects the run scene ids already used by this user's scenes.
        List<Scene> list = sceneDao.queryBuilder()
                .where(SceneDao.Properties.User_id.eq(user_id)).build().list();
        List<Long> runsceneids = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            runsceneids.add(list.get(i).getRun_scene_id());
        }

        // Fewer than 20 scenes means at least one id in 1..20 is free; at 20 or more scenes the
        // method returns 0.
        if (list.size() < maxrunsceneid) {
            for (long i = 1; i <= maxrunsceneid; i++) {
                // i is a long, so it is autoboxed to Long and matches the Long elements by value.
                // For example, with used ids {1, 2, 4}, 1 and 2 are skipped and 3 is returned.
                if (runsceneids.contains(i))
                    continue;
                else {
                    return i;
                }
            }
        } else
            return 0;
        return 0;
    }

    /**
     * Matches on scene id alone; user_id is used only to give out a new run id when no scene
     * matches.
     */
    public long getrunSceneID(String scene_id, String user_id) {
        List<Scene> list = sceneDao.queryBuilder()
                .where(SceneDao.Properties.Id.eq(scene_id)).build().list();
        if (list.size() == 0)
            return getnewRunSceneID(user_id);
        else
            return list.get(0).getRun_scene_id();
    }

    /**
     * Returns null when nothing matches and the first row when there is exactly one match.
     */
    public Scene getSceneWithUserSceneID(String scene_id, String user_id) {
        List<Scene> list = sceneDao.queryBuilder()
                .where(SceneDao.Properties.Id.eq(scene_id), SceneDao.Properties.User_id.eq(user_id)).build().list();

        if (list.size() == 0) {
            return null;
        } else if (list.size() == 1) {
            return list.get(0);
        } else {
            // With more than one match, the method logs under the tag and still returns the first
            // row.
            Logger.t("sd_error").d("md,你运行错了 [getSceneWithSceneID]");
        }
        return list.get(0);
    }

    /**
     * Like getSceneWithUserSceneID, but it ignores the user, so any user's scene with this id can
     * be returned.
     */
    public Scene getSceneWithSceneID(String scene_id) {
        List<Scene> list = sceneDao.queryBuilder()
                .where(SceneDao.Properties.Id.eq(scene_id)).build().list();

        if (list.size() == 0) {
            return null;
        } else if (list.size() == 1) {
            return list.get(0);
        } else {
            Logger.t("sd_error").d("md,你运行错了 [getSceneWithSceneID]");
        }
        return list.get(0);
    }

    public void deleteByID(long id) {
        sceneDao.deleteByKey(id);
    }

    /**
     * Returns the ids of this user's scenes whose content JSON array holds an object with
     * relation_remoter_id equal to user_remoter_id, ignoring case.
     */
    public List<Long> checkehasSceneWhenDeleteControll(String user_id, String user_remoter_id) {
        List<Long> sceneids = new ArrayList<>();
        List<Scene> list = sceneDao.queryBuilder()
                .where(SceneDao.Properties.User_id.eq(user_id)).build().list();
        // A user with no scenes gets an empty list.
        if (list == null || list.size() <= 0)
            return sceneids;
        for (int i = 0; i < list.size(); i++) {
            Scene scene = list.get(i);
            String contentalways = scene.getContent();
            long scene_id = scene.getId();
            try {
                // Content that is not a JSON array throws; the catch below prints the error and
                // skips only that scene.
                JSONArray jsonArray = new JSONArray(contentalways);
                for (int j = 0; j < jsonArray.length(); j++) {
                    JSONObject jsnObject = jsonArray.optJSONObject(j);
                    // optString gives an empty string when the key is absent, so such an element
                    // never matches a non-empty id.
                    String u_r_id = jsnObject.optString("relation_remoter_id");
                    // The concatenation turns a null user_remoter_id into the text "null" instead
                    // of throwing.
                    if (u_r_id.equalsIgnoreCase("" + user_remoter_id)) {
                        sceneids.add(scene_id);
                        // Stop at the first match so that each scene id is added at most once.
                        break;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return sceneids;
    }

    public void clear() {
        // Removes the scenes of every user, not just one.
        sceneDao.deleteAll();
    }

}
