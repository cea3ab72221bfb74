/*
 * Reads, filters and writes Code rows through the shared greenDAO session that DataBaseHelp sets
 * up, using one lazily created instance per process. Most queries select by a remoter key
 * (Remoter_id or User_remoter_id), then filter in memory on code_id sign, code_group/code_order
 * pairs or fixed Code_index values. Higher-level builders reuse getCodesWithRemoterPk, which keeps
 * only positive code_ids. They then arrange those codes for display: ordering by the remoter's
 * code_base_ids, picking power codes, or building the air-conditioner list of in-memory copies
 * with negated code_ids. The dao field is only set once init has run from the base constructor, so
 * every method assumes construction went through gethelp or the constructor.
 */
package com.cyvelin.smartegg.dbhelp;

import android.content.Context;

import com.cyvelin.smartegg.database.Code;
import com.cyvelin.smartegg.database.CodeDao;
import com.cyvelin.smartegg.database.Remoter;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CodeDBHelp extends  DataBaseHelp {
    public CodeDBHelp(Context context) {
        super(context);
    }


    /**
     * Created on the first gethelp call and reused afterwards, so the Context passed on later
     * calls is ignored.
     */
    public static CodeDBHelp dbHelp;

    public static CodeDBHelp gethelp(Context context) {
        if (dbHelp == null) dbHelp = new CodeDBHelp(context);
        return dbHelp;
    }

    /**
     * Declared without an initializer on purpose: init assigns it from the superclass constructor,
     * before subclass field initializers run, so an "= null" here would wipe it.
     */
    public CodeDao codeDao;

    @Override
    public void init() {
        codeDao = daoSession.getCodeDao();
    }

    public void updateCode(Code code) {
        codeDao.insertOrReplace(code);
    }

    public void insertCode(Code code) {
        codeDao.insert(code);
    }

    public void updateCodes(List<Code> codes) {
        codeDao.insertOrReplaceInTx(codes);
    }

    public void deleteById(long id) {
        codeDao.deleteByKey(id);
    }

    /**
     * Returns the rows it just removed so callers can still act on them; an empty list means
     * nothing matched.
     */
    public List<Code> deleteByRemoterId(long id) {
        List<Code> list = codeDao.queryBuilder().
                where(CodeDao.Properties.Remoter_id.eq(id)).list();
        codeDao.deleteInTx(list);
        return list;

    }

    public int getCount() {
        // Loads every row into memory just to count them.
        return codeDao.loadAll().size();
    }

    /**
     * Collects distinct non-null egg_code_ids in first-seen order; rows without one are skipped,
     * and contains makes this quadratic in the number of rows.
     */
    public List<Integer> getEggIds() {
        List<Code> allgit = codeDao.loadAll();
        List<Integer> ids = new ArrayList<>();
        for (Code code : allgit) {
            if (code.getEgg_code_id() != null) {
                if (!ids.contains(code.getEgg_code_id()))
                    ids.add(code.getEgg_code_id());
            }
        }
        return ids;

    }

    public Code getByCodeID(long id) {
        List<Code> list = codeDao.queryBuilder().where(CodeDao.Properties.Code_id.eq(id)).build().list();
        if (list != null && list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    /**
     * A null user_remoter_id falls back to matching on code_id alone, which may return a row
     * belonging to any remoter.
     */
    public Code getByCodeIDAndUserRemoterID(long id, Long user_remoter_id) {
        if (user_remoter_id != null) {
            List<Code> list = codeDao.queryBuilder().where(CodeDao.Properties.Code_id.eq(id),
                    CodeDao.Properties.User_remoter_id.eq(user_remoter_id)).build().list();
            if (list != null && list.size() > 0) {
                return list.get(0);
            }
            return null;

        } else {
            return getByCodeID(id) ;
        }
    }

    /**
     * Keeps only rows with a negative code_id, the same sign AirSpecialDone gives its virtual and
     * temperature codes.
     */
    public List<Code> getEcoModelCodesWithRemoterPk(String remoterPk) {
        List<Code> list = codeDao.queryBuilder().where(CodeDao.Properties.Remoter_id.eq(remoterPk)).build().list();
        List<Code> newlist = new ArrayList<>();
        for (Code code : list) {
            if (code.getCode_id() < 0) {
                newlist.add(code);
            }
        }
        return newlist;
    }

    /**
     * Matches remoterPk against User_remoter_id, not Remoter_id. One hit is returned, none gives
     * null, and several are logged with their count before the first is returned anyway.
     */
    public Code getEcoModelCode(String remoterPk, String code_id1) {
        List<Code> list = codeDao.queryBuilder().where(CodeDao.Properties.User_remoter_id.eq(remoterPk),
                CodeDao.Properties.Code_id.eq(code_id1)).build().list();
        if (list.size() == 1) return list.get(0);
        else if (list.size() == 0) return null;
        else {
            Logger.t("sander").d("this is a error. size = " + list.size());
        }
        return list.get(0);
    }


    public List<Code> getAllCodesWithRemoterPk(String remoterPk) {
        List<Code> list = codeDao.queryBuilder().where(CodeDao.Properties.Remoter_id.eq(remoterPk)).build().list();
        return list;
    }

    /**
     * Looks for the Code_index -3 row of this remoter; getRulePowerCodeWithRemoterPk below does
     * the same with -5.
     */
    public Code getRuleEcoCodeWithRemoterPk(String remoterPk) {
        List<Code> list = codeDao.queryBuilder().where(CodeDao.Properties.Remoter_id.eq(remoterPk),
                CodeDao.Properties.Code_index.eq(-3)).build().list();
        if (list == null || list.size() == 0) return null;
        return list.get(0);
    }

    public Code getRulePowerCodeWithRemoterPk(String remoterPk) {
        List<Code> list = codeDao.queryBuilder().where(CodeDao.Properties.Remoter_id.eq(remoterPk),
                CodeDao.Properties.Code_index.eq(-5)).build().list();
        if (list == null || list.size() == 0) return null;
        return list.get(0);
    }

    /**
     * The sp value is compared with Cn_name, within the Code_index -4 rows of this remoter.
     */
    public Code getRuleCodeWithRemoterPkAndTempreture(String remoterPk,String sp){
        List<Code> list = codeDao.queryBuilder().where(CodeDao.Properties.Remoter_id.eq(remoterPk),
                CodeDao.Properties.Cn_name.eq(sp), CodeDao.Properties.Code_index.eq(-4)).build().list();
        if (list == null || list.size() == 0) return null;
        return list.get(0);
    }


    /**
     * The where and whereOr conditions are ANDed, giving Remoter_id = remoterPk AND (Code_index =
     * -1 OR Code_index = -2).
     */
    public List<Code> getRulePackedTempretureCodes(String remoterPk) {
        return codeDao.queryBuilder().where(CodeDao.Properties.Remoter_id.eq(remoterPk)).
                whereOr(CodeDao.Properties.Code_index.eq(-1), CodeDao.Properties.Code_index.eq(-2)).build().list();
    }


    /**
     * 获取code_id 大于零的这些code
     */
    public List<Code> getCodesWithRemoterPk(String remoterPk) {
        List<Code> list = codeDao.queryBuilder().where(CodeDao.Properties.Remoter_id.eq(remoterPk)).build().list();
        List<Code> newlist = new ArrayList<>();
        for (Code code : list) {
            // Strictly greater than zero, so rows with code_id 0 and the negative virtual codes
            // are both dropped.
            if (code.getCode_id() > 0) {
                newlist.add(code);
            }
        }
        return newlist;
    }

    /**
     * 获取开关机区域的codes
     *
     * @param isCameraModel 是否为相机模式
     */
    public List<Code> getPowerCodeWithRemoterPk(String remoterPk, boolean isCameraModel) {
        List<Code> codes = getCodesWithRemoterPk(remoterPk);
        List<Code> powers = new ArrayList<>();
        boolean getCameraMode = false;
        // Camera selection applies only if the remoter really has a group 2 / order 10 code;
        // otherwise it quietly falls back to the group 1 order 0/1 pair.
        if (isCameraModel){
            getCameraMode = checkoutCameraIsCanUse(remoterPk);
        }
        for (Code code : codes) {
            if (getCameraMode) {
                if ((code.getCode_group() == 2 && code.getCode_order() == 10)) {
                    powers.add(code);
                }
            } else {
                if ((code.getCode_group() == 1 && code.getCode_order() == (short) 0)
                        || (code.getCode_group() == 1 && code.getCode_order() == (short) 1)) {
                    powers.add(code);
                }
            }
        }
        return powers;

    }

    /**
     * 是否拥有“开机”和“关机”的code
     */
    public boolean hasPowerOnAndOffCode(List<Code> powers){
        // Counts matches rather than checking each slot, so two order-0 codes also give true, and
        // three matching codes give false.
        int count = 0;
        for (Code code : powers) {
            if (  (code.getCode_group() == 1 && code.getCode_order() == (short) 0)
                    || (code.getCode_group() == 1 && code.getCode_order() == (short) 1)) {
                count ++;
            }
        }
        return count == 2;
    }

    /**
     * Queries the positive codes again on its own, so getPowerCodeWithRemoterPk hits the database
     * twice in camera mode.
     */
    public boolean checkoutCameraIsCanUse(String remoterPk){
        boolean getCameraMode = false;
        List<Code> codes = getCodesWithRemoterPk(remoterPk);
        for (Code code : codes) {
            if (code.getCode_group() == 2 && code.getCode_order() == 10) {
                 getCameraMode = true;
            }
        }
        return getCameraMode;
    }

    public int getRulePackedCodeCount(String remoterPk) {
        List<Code> list = codeDao.queryBuilder().where(CodeDao.Properties.Remoter_id.eq(remoterPk),
                CodeDao.Properties.Code_index.eq(-4)).build().list();
        if (list == null) return 0;
        return list.size();
    }

    public void deleteRuleCodes(String remoterPk) {
        final List<Code> list = codeDao.queryBuilder().where(CodeDao.Properties.Remoter_id.eq(remoterPk))
                .whereOr(CodeDao.Properties.Code_index.eq(-3), CodeDao.Properties.Code_index.eq(-4))
                .build().list();

        if (list != null) {
            for (Code code : list) {
                codeDao.delete(code);
            }
        }
    }


    /**
     * 按遥控器的code_base_ids顺序排列code，isOverall为true时直接返回全部code
     */
    public List<Code> getCodesForRemoteWithUserRemoterInfo(String remoterPk, boolean isOverall) {
        if (isOverall) {
            return getCodesWithRemoterPk(remoterPk);
        }
        List<Code> results = new ArrayList<>();
        // Looks up the remoter with the same key and calls getCode_base_ids on it directly, so
        // this path expects a Remoter row to exist for remoterPk.
        Remoter r = RemoterDBHelp.getHelp(context).getRemoterWithID(remoterPk);
        String codeBaseids=r.getCode_base_ids();
        if (codeBaseids!=null){
            String [] ids=codeBaseids.split(",");
            List<Code> codes = getCodesWithRemoterPk(remoterPk);
            //id对应的code，放在map里
            Map<String, Code> mapAllCode = new HashMap<>();
            for (int i = 0; i < codes.size(); i++) {
                Code code = codes.get(i);
                // An empty code_base_ids string sends every code straight to results in query
                // order, so the map stays empty and the ordering loops below add nothing.
                if (codeBaseids.length() == 0) {
                    results.add(code);
                } else {
                    // Groups below 3 keep their query order and come first. Group 3 and above are
                    // held back to be ordered by code_base_ids. Example: ids "12,7" with A(group
                    // 1), B(group 3, id 7), C(group 3, id 12) and D(group 5, id 9) gives A, C, B,
                    // then D.
                    if (code.getCode_group()<3){
                        results.add(code);
                    }else {
                        mapAllCode.put(code.getCode_id() + "", code);
                    }
                }
            }
            //id组转换为code组，依次读取
            for(String id:ids){
                Code code= mapAllCode.get(id);
                if (code!=null){
                    results.add(code);
                    // Removing the matched entry means a repeated id in code_base_ids adds its
                    // code only once, and what remains in the map is exactly the unlisted codes.
                    mapAllCode.remove(id);
                }
            }
            //map中剩余的code更改group=4，然后添加到全部里面
            for(Map.Entry<String,Code> entry:mapAllCode.entrySet()){
                Code code= entry.getValue();
                // Only the loaded object is changed; nothing here writes the group back. HashMap
                // iteration makes the order of these leftovers unspecified.
                code.setCode_group((short)4);
                results.add(code);
            }
        }else {
            results = getCodesWithRemoterPk(remoterPk);
        }



        return results;
    }


    public boolean isExsit(String user_remoter_userId) {
        List<Code> list = codeDao.queryBuilder().where(CodeDao.Properties.User_remoter_id.eq(user_remoter_userId)).build().list();
        if (list.size() > 0) {
            return true;
        }
        return false;
    }


    public List<Code> getCodesForSceneOrTimerbyRemoterPK(Long remotePK, String type, int temp) {
        List<Code> codesWithRemoterPk = getCodesWithRemoterPk(remotePK + "");
        // Only non-air types are sorted by code_id, highest first; type "4" keeps query order and
        // goes through AirSpecialDone.
        if (!type.equals("4")) {
            Collections.sort(codesWithRemoterPk, new Comparator<Code>() {
                @Override
                public int compare(Code s1, Code s2) {
                    Long d1 = s1.getCode_id();
                    Long d2 = s2.getCode_id();
                    return d2.compareTo(d1);
                }
            });
        }
        if (codesWithRemoterPk.size() == 0) return codesWithRemoterPk;
        // Takes the user_remoter_id of the first code for the whole list and unboxes it, so that
        // row must have one.
        long user_remoter_id = codesWithRemoterPk.get(0).getUser_remoter_id();
        //空调遥控器的特殊处理
        if (type.equals("4")) {
            List<Code> codes = AirSpecialDone(remotePK, user_remoter_id, codesWithRemoterPk, temp);
            return codes;
        }
        return codesWithRemoterPk;
    }


    /**
     * 空调遥控器：取开关机区域的code，加上虚拟的eco按钮和16-28度的温度code
     */
    private List<Code> AirSpecialDone(long remotePK, long user_remoter_id, List<Code> codesWithRemoterPk, float temp) {
        List<Code> datas = new ArrayList<>();
        Map<String, Code> preMap = new HashMap<>();
        boolean isHasA = false;
        Code onCode = null;
        for (int i = 0; i < codesWithRemoterPk.size(); i++) {
            Code codeTmp = codesWithRemoterPk.get(i);
            String s = codeTmp.getEn_name();
            // Keys are lower-cased en_names, so "C-16-A" and "c-16-a" collide and the later row
            // wins; getAirCodeMLS relies on this lower-case form.
            preMap.put(s.toLowerCase(), codeTmp);
            if (!isHasA) {
                isHasA = s.toLowerCase().contains("a");
            }
            if (codeTmp.getCode_group() == 1) {
                datas.add(codeTmp);

                if (codeTmp.getCode_group() == 1 && codeTmp.getCode_order() == (short) 0) {
                    // Keeps the last group 1 / order 0 code if there are several; without one, no
                    // Eco entry is added.
                    onCode = codeTmp;
                }
            }
        }
        if (onCode != null) {
            //这里创建一个虚拟的eco按钮
            long id = 0 - onCode.getCode_id();
            Code c = new Code();
            c.setIcon("ak_eco");
            c.setEn_name("Eco");
            c.setCn_name("Eco");
            c.setIs_copy(false);
            c.setCode_group((short) 2);
            c.setCode_order((short) 0);
            c.setCode_id(id);
            c.setRemoter_id(remotePK);
            c.setUser_remoter_id(user_remoter_id);
            c.setId(999l);
            datas.add(c);
        }

        //将各温度的code取反id后放入list
        for (int i = 16; i < 30; i = i + 2) {
            Code code = getCodeInfofromeControllerInfowithAllControllerlist(preMap, isHasA, i, temp);
            if (code != null) {
                long id = 0 - code.getCode_id();
                // The copy is negated, not the stored row, because
                // getCodeInfofromeControllerInfowithAllControllerlist returns a fresh Code.
                code.setCode_id(id);
                datas.add(code);
            }
        }
        return datas;
    }

    private Code getCodeInfofromeControllerInfowithAllControllerlist(Map<String, Code> preMap, boolean ha, int i, float t) {
        // Tries the "c" prefix first and falls back to "h" only when no "c" key exists for that
        // temperature.
        Code c = getAirCodeMLS(preMap, i, "c");
        if (c == null) c = getAirCodeMLS(preMap, i, "h");
        if (c != null) {
            Code controlCode = new Code();
            // Copies field by field, skipping nulls, so the returned object is detached and can be
            // changed without touching the loaded entity; the icon is copied even when null.
            if (c.getId() != null) controlCode.setId(c.getId());
            if (c.getCode_id() != null) controlCode.setCode_id(c.getCode_id());
            if (c.getEgg_code_id() != null) controlCode.setEgg_code_id(c.getEgg_code_id());
            if (c.getCn_name() != null) controlCode.setCn_name(c.getCn_name());
            if (c.getEn_name() != null) controlCode.setEn_name(c.getEn_name());
            if (c.getCode_order() != null) controlCode.setCode_order(c.getCode_order());
            if (c.getCode_group() != null) controlCode.setCode_group(c.getCode_group());
            if (c.getIs_copy() != null) controlCode.setIs_copy(c.getIs_copy());
            if (c.getKey_value() != null) controlCode.setKey_value(c.getKey_value());
            if (c.getRemoter_id() != null) controlCode.setRemoter_id(c.getRemoter_id());
            if (c.getUser_remoter_id() != null)
                controlCode.setUser_remoter_id(c.getUser_remoter_id());
            controlCode.setIcon(c.getIcon());
            return controlCode;
        }
        Logger.t("sander").d("嗝屁 ");
        return null;
    }

    public Code getAirCodeMLS(Map<String, Code> preMap, Integer i, String key1) {
        // Builds keys like "c-16-" and tries the suffixes a, l, s, m in that order, e.g. "c-16-a"
        // before "c-16-m"; the first match wins.
        String key = key1 + "-" + i + "-";
        Code code = preMap.get(key + "a");
        if (code == null) code = preMap.get(key + "l");
        if (code == null) code = preMap.get(key + "s");
        if (code == null) code = preMap.get(key + "m");
        return code;

    }

    public void clear() {
        codeDao.deleteAll();
    }

    /**
     * Returns exactly what getRuleCodeForCodeID returns, null included.
     */
    public Code getRuleCode(String username, String remoterUserPk) {
        Code list = getRuleCodeForCodeID(username, remoterUserPk);
        if (list != null) {
            return list;
        }
        return null;
    }

    public Code getRuleCodeForCodeID(String username, String remoterUserPk) {
        // The username is matched against En_name within the rows whose Remoter_id equals
        // remoterUserPk; the first match is returned.
        List<Code> list = codeDao.queryBuilder().where(CodeDao.Properties.Remoter_id.eq(remoterUserPk), CodeDao.Properties.En_name.eq(username)).build().list();
        if (list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    public Code getRuleCodeForUser_remoter_id(String username, String remoterPk) {
        List<Code> list = codeDao.queryBuilder().where(CodeDao.Properties.Remoter_id.eq(remoterPk), CodeDao.Properties.En_name.eq(username)).build().list();
        if (list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    public Code getRemotePowerOffCode(String user_remoter) {
        // Matches User_remoter_id, not Remoter_id, and takes the first group 1 / order 0 row.
        List<Code> list = codeDao.queryBuilder().where(CodeDao.Properties.User_remoter_id.eq(user_remoter),
                CodeDao.Properties.Code_order.eq(0),
                CodeDao.Properties.Code_group.eq(1)).build().list();
        if (list.size() > 0) {
            return list.get(0);
        }
        return null;

    }
}
