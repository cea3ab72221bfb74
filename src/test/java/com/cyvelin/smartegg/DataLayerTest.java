/*
 * Exercises the app's database helpers under Robolectric. setUp clears the statics that hold the
 * shared DAO session, so each test's fresh application opens its own database. Tests write through
 * the helpers and read back through the queries the screens use. The upgrade test builds an
 * old-schema file with raw SQL before any helper opens it, so the first getHelp call runs the
 * schema upgrade.
 */
package com.cyvelin.smartegg;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cyvelin.smartegg.database.Code;
import com.cyvelin.smartegg.database.Remoter;
import com.cyvelin.smartegg.dbhelp.BeaconDbHelp;
import com.cyvelin.smartegg.dbhelp.BrandDBHelp;
import com.cyvelin.smartegg.dbhelp.CodeDBHelp;
import com.cyvelin.smartegg.dbhelp.CustomCodeDbHelp;
import com.cyvelin.smartegg.dbhelp.DataBaseHelp;
import com.cyvelin.smartegg.dbhelp.DeviceDBHelp;
import com.cyvelin.smartegg.dbhelp.EggTempretureDBHelp;
import com.cyvelin.smartegg.dbhelp.NotificationDBHelp;
import com.cyvelin.smartegg.dbhelp.RemoterDBHelp;
import com.cyvelin.smartegg.dbhelp.RuleAirStatusDBHelp;
import com.cyvelin.smartegg.dbhelp.ScenceDBHelp;
import com.cyvelin.smartegg.dbhelp.TimerDBHelp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The local database through the app's dbhelp classes, as the screens call them. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    /**
     * The test's application context; every helper is obtained through it.
     */
    private Context context;

    /** The helpers keep one session in statics; each test gets a new app, so they start over. */
    static void resetDatabase() throws Exception {
        // Clears the shared DAO master and session along with each helper's cached instance; a
        // helper kept from an earlier test would still point at that test's database.
        DataBaseHelp.daoMaster = null;
        DataBaseHelp.daoSession = null;
        for (Class<?> c : new Class<?>[]{BeaconDbHelp.class, BrandDBHelp.class, CodeDBHelp.class,
                CustomCodeDbHelp.class, DeviceDBHelp.class, EggTempretureDBHelp.class, NotificationDBHelp.class,
                RemoterDBHelp.class, RuleAirStatusDBHelp.class, ScenceDBHelp.class, TimerDBHelp.class}) {
            for (Field f : c.getDeclaredFields()) {
                // Only static fields whose type is DataBaseHelp or a subclass are cleared, which
                // covers the cached helper instances and leaves other statics alone.
                if (Modifier.isStatic(f.getModifiers()) && DataBaseHelp.class.isAssignableFrom(f.getType())) {
                    // Needed because the cached fields are not public.
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        resetDatabase();
    }

    private static Code code(long codeId, int group, int order, long remoterId) {
        // Builds a code whose remoter_id and user_remoter_id both start as the remote's id, with a
        // fixed key value checked later.
        Code code = new Code();
        code.setCode_id(codeId);
        code.setCode_group((short) group);
        code.setCode_order((short) order);
        code.setIs_copy(false);
        code.setKey_value("0102030405");
        code.setUser_remoter_id(remoterId);
        code.setRemoter_id(remoterId);
        return code;
    }

    /** IndexActivity.saveDemoUserData: codes saved, the remote saved, codes repointed to its row id. */
    @Test
    public void remoteAndCodesSavedAsTheDemoSeedReadBackInKeyOrder() {
        // The same id serves as the remote's row id, remoter_id and user_remoter_id, so the row id
        // returned on save equals it, as checked below.
        long id = 13145;
        Remoter remote = new Remoter();
        remote.setName("Demo Player");
        remote.setUser_id(0L);
        remote.setRemoter_id(id);
        remote.setUser_remoter_id(id);
        remote.setColor(3.0F);
        remote.setId(id);
        remote.setIcon("STB.png");
        remote.setCode_base_ids("31,11,33");
        CodeDBHelp codes = CodeDBHelp.gethelp(context);
        // Four codes: 11 in group 1, and 31, 32 and 33 in group 3.
        codes.updateCode(code(11, 1, 0, id));
        codes.updateCode(code(31, 3, 0, id));
        codes.updateCode(code(32, 3, 1, id));
        codes.updateCode(code(33, 3, 2, id));

        // updateRemoter returns the row id, which the loop below writes into each code's
        // remoter_id.
        long rid = RemoterDBHelp.getHelp(context).updateRemoter(remote);
        List<Code> saved = codes.getCodesForRemoteWithUserRemoterInfo(String.valueOf(remote.getRemoter_id()), false);
        for (Code c : saved) {
            c.setRemoter_id(rid);
            codes.updateCode(c);
        }

        assertEquals(id, rid);
        Remoter back = RemoterDBHelp.getHelp(context).getWithUserRemoterId("" + id);
        assertEquals("Demo Player", back.getName());
        assertEquals("31,11,33", back.getCode_base_ids());
        assertEquals(3.0F, back.getColor(), 0);
        // A count of 4 shows that saving the repointed codes again updated the rows instead of
        // adding new ones.
        assertEquals(4, codes.getCount());
        List<Long> order = new ArrayList<>();
        // Trace for the order asserted below: 11 comes first for group 1; then 31 and 33 follow
        // "31,11,33" (11 is already placed); 32, absent from the list, comes last.
        for (Code c : codes.getCodesForRemoteWithUserRemoterInfo("" + rid, false)) {
            order.add(c.getCode_id());
            assertEquals("0102030405", c.getKey_value());
            assertEquals(Long.valueOf(rid), c.getRemoter_id());
        }
        // Groups below 3 first, then code_base_ids order, then the codes the list leaves out.
        assertEquals(java.util.Arrays.asList(11L, 31L, 33L, 32L), order);
    }

    private static Remoter remote(long id, long userId, Boolean isCopy) {
        // The id is used both as row id and as user_remoter_id; isCopy may be null.
        Remoter r = new Remoter();
        r.setId(id);
        r.setUser_remoter_id(id);
        r.setUser_id(userId);
        r.setName("r" + id);
        r.setIs_copy(isCopy);
        return r;
    }

    /** Downloaded remotes are those with Is_copy null or false, learned ones Is_copy true. */
    @Test
    public void isCopyQueriesSplitDownloadedFromLearnedRemotes() {
        RemoterDBHelp help = RemoterDBHelp.getHelp(context);
        // Rows 1 and 2 (null and false) count as downloaded, row 3 as learned, and row 4 belongs
        // to user 8, so the user filter is checked as well.
        help.updateRemoter(remote(1, 7, null));
        help.updateRemoter(remote(2, 7, false));
        help.updateRemoter(remote(3, 7, true));
        help.updateRemoter(remote(4, 8, false));

        List<Long> down = new ArrayList<>();
        for (Remoter r : help.getDownRemoterList("7")) {
            down.add(r.getId());
        }
        // Sorted because the query's row order is not relied on.
        java.util.Collections.sort(down);
        assertEquals(java.util.Arrays.asList(1L, 2L), down);
        List<Remoter> learned = help.getStudyRemoterList("7");
        assertEquals(1, learned.size());
        assertEquals(Long.valueOf(3), learned.get(0).getId());
    }

    /** A version-3002 "aico-db" opened by the app gains the four columns and keeps its rows. */
    @Test
    public void upgradeFrom3002AddsTheFourColumnsAndKeepsRows() throws Exception {
        // The databases directory may not exist yet in a fresh application.
        context.getDatabasePath("aico-db").getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("aico-db"), null);
        // Each old table lacks one column that version 3003 adds: USED_COUNTS, NATIONS,
        // FIRST_EXEC_TIME and SEND_METHOD.
        old.execSQL("CREATE TABLE \"remoter\" (\"_id\" INTEGER PRIMARY KEY ,\"USER_REMOTER_ID\" INTEGER,"
                + "\"REMOTER_ID\" INTEGER,\"NAME\" TEXT,\"ICON\" TEXT,\"COLOR\" REAL NOT NULL,\"CODE_BASE_IDS\" TEXT,"
                + "\"IS_COPY\" INTEGER,\"BRAND_ID\" INTEGER,\"USER_ID\" INTEGER,\"LAST_MODIFY_TIME\" INTEGER,"
                + "\"IR_HEADER\" TEXT,\"DATA\" TEXT,\"REMARK\" TEXT);");
        old.execSQL("CREATE TABLE \"brand\" (\"_id\" INTEGER PRIMARY KEY ,\"CN_NAME\" TEXT,\"EN_NAME\" TEXT,"
                + "\"DEVICE_ID\" INTEGER,\"IS_HOT\" INTEGER,\"LAST_MODIFY_TIME\" INTEGER);");
        old.execSQL("CREATE TABLE \"beacon\" (\"_id\" INTEGER PRIMARY KEY ,\"USER_BEACON_ID\" INTEGER,"
                + "\"SCENE_ID\" INTEGER,\"IMEI\" TEXT,\"RUN_STATUS\" INTEGER,\"DISTANCE_MODE\" INTEGER,"
                + "\"SENSE_MODE\" INTEGER,\"CDTIME_MODE\" INTEGER,\"START_TIME\" TEXT,\"END_TIME\" TEXT,"
                + "\"LAST_EXEC_TIME\" INTEGER,\"UPDATE_AT\" TEXT);");
        old.execSQL("CREATE TABLE \"code\" (\"_id\" INTEGER PRIMARY KEY ,\"CODE_ID\" INTEGER,\"EGG_CODE_ID\" INTEGER,"
                + "\"CODE_INDEX\" INTEGER,\"CN_NAME\" TEXT,\"EN_NAME\" TEXT,\"CODE_ORDER\" INTEGER,\"CODE_GROUP\" INTEGER,"
                + "\"ICON\" TEXT,\"IS_COPY\" INTEGER,\"KEY_VALUE\" TEXT,\"ICON_DOWNLOAD\" INTEGER,"
                + "\"REMOTER_ID\" INTEGER,\"USER_REMOTER_ID\" INTEGER);");
        old.execSQL("INSERT INTO remoter (_id, USER_REMOTER_ID, NAME, COLOR, IS_COPY, USER_ID) VALUES (5, 5, 'Old TV', 2.0, 0, 7)");
        old.execSQL("INSERT INTO brand (_id, CN_NAME, EN_NAME) VALUES (9, '旧', 'Old')");
        old.execSQL("INSERT INTO code (_id, CODE_ID, CODE_GROUP, CODE_ORDER, KEY_VALUE, REMOTER_ID) VALUES (1, 77, 1, 0, 'ABCD', 5)");
        // Stamping 3002 makes the app's open see an older schema and upgrade it.
        old.setVersion(3002);
        old.close();

        // After the reset this first getHelp opens aico-db and runs the upgrade.
        RemoterDBHelp remoters = RemoterDBHelp.getHelp(context);

        // daoMaster was set by that open, so its database shows the upgraded version.
        SQLiteDatabase db = DataBaseHelp.daoMaster.getDatabase();
        assertEquals(3003, db.getVersion());
        assertTrue(columns(db, "remoter").contains("USED_COUNTS"));
        assertTrue(columns(db, "brand").contains("NATIONS"));
        assertTrue(columns(db, "beacon").contains("FIRST_EXEC_TIME"));
        assertTrue(columns(db, "code").contains("SEND_METHOD"));
        Remoter old5 = remoters.loadRemoter(5);
        assertEquals("Old TV", old5.getName());
        // Rows from before the upgrade read null in the new columns.
        assertNull(old5.getUsedCounts());
        assertEquals(1, remoters.getDownRemoterList("7").size());
        assertEquals("Old", BrandDBHelp.getHelp(context).getoneBrand("9").getEn_name());
        Code oldCode = CodeDBHelp.gethelp(context).getByCodeID(77);
        assertEquals("ABCD", oldCode.getKey_value());
        assertNull(oldCode.getSend_method());
        // The new column can be written and read back through the user's remote list.
        old5.setUsedCounts(4);
        remoters.updateRemoter(old5);
        assertEquals(Integer.valueOf(4), remoters.getRemoterList("7").get(0).getUsedCounts());
    }

    private static List<String> columns(SQLiteDatabase db, String table) {
        List<String> names = new ArrayList<>();
        Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null);
        while (c.moveToNext()) {
            names.add(c.getString(1));
        }
        c.close();
        return names;
    }
}
