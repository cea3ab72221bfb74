/*
 * Part of the stand-in for the maker's cloud server: the remote-control library. It reads the
 * small catalogue shipped beside the server (catalog.json: device categories, brands, protocols,
 * remotes with their keys and plain IR codes, model tags, learnable key names, notices, app
 * version, weather) and the IR rule script (ir.js), and answers the library requests from them.
 * IR codes, rule data and the script are encrypted with the app's AES256 when they are served.
 */
package com.cyvelin.smartegg.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cyvelin.smartegg.utils.AES256;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Catalogue {

    private static final int PAGE = 20;

    final JSONObject data;
    final String script;

    Catalogue() {
        data = JSON.parseObject(resource("catalog.json"));
        script = resource(data.getJSONObject("ir_script").getString("file"));
    }

    private static String resource(String name) {
        try (InputStream in = Catalogue.class.getResourceAsStream(name)) {
            if (in == null) {
                throw new IllegalStateException(name + " is not on the class path (test resources stubs/server/resources)");
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    List<JSONObject> list(String name) {
        return data.getJSONArray(name).toJavaList(JSONObject.class);
    }

    JSONObject find(String list, String id) {
        for (JSONObject item : list(list)) {
            if (item.getString("id").equals(id)) {
                return item;
            }
        }
        return null;
    }

    private static boolean newer(JSONObject item, String since) {
        return since == null || since.isEmpty() || item.getLongValue("updated_at") > Long.parseLong(since);
    }

    static List<String> split(String ids) {
        List<String> out = new ArrayList<>();
        if (ids != null) {
            for (String id : ids.split(",")) {
                if (!id.trim().isEmpty()) {
                    out.add(id.trim());
                }
            }
        }
        return out;
    }

    /** device_categories */
    JSONObject categories(Map<String, String> p, JSONObject reply) {
        JSONArray out = new JSONArray();
        for (JSONObject c : list("categories")) {
            if (newer(c, p.get("latest_timestamp"))) {
                out.add(c);
            }
        }
        return reply.fluentPut("device_categories", out);
    }

    /** brands: the brands that have remotes of the category. */
    JSONObject brands(Map<String, String> p, JSONObject reply, long now) {
        Set<String> ids = new HashSet<>();
        for (JSONObject r : list("remoters")) {
            if (r.getString("category").equals(p.get("device_category_id"))) {
                ids.add(r.getString("brand"));
            }
        }
        JSONArray out = new JSONArray();
        for (JSONObject b : list("brands")) {
            if (ids.contains(b.getString("id")) && newer(b, p.get("latest_timestamp"))) {
                out.add(brand(b, "name_cn", "name_en").fluentPut("is_hot", b.getString("is_hot"))
                        .fluentPut("nations", b.getString("nations")));
            }
        }
        return reply.fluentPut("brands", out).fluentPut("server_time", "" + now);
    }

    private static JSONObject brand(JSONObject b, String cn, String en) {
        return new JSONObject(true).fluentPut("id", b.get("id")).fluentPut(cn, b.getString("name_cn"))
                .fluentPut(en, b.getString("name_en"));
    }

    /** remoters/tag_list: the model names of a category and brand. */
    JSONObject tagList(Map<String, String> p, JSONObject reply, long now) {
        JSONArray tags = new JSONArray();
        for (JSONObject t : list("tags")) {
            if (t.getString("category").equals(p.get("device_category_id")) && t.getString("brand").equals(p.get("brand_id"))
                    && newer(t, p.get("latest_timestamp"))) {
                tags.add(t.getString("name"));
            }
        }
        return reply.fluentPut("server_time", "" + now).fluentPut("tags", tags);
    }

    /** remoters/search: the remotes of one tag, or of the tags of a category and brand whose name holds the keyword. */
    JSONObject search(Map<String, String> p, JSONObject reply) {
        Set<String> ids = new java.util.LinkedHashSet<>();
        String tagId = p.get("tag_id");
        String keyword = p.get("keyword") == null ? "" : p.get("keyword").toLowerCase();
        for (JSONObject t : list("tags")) {
            boolean match = tagId != null && !tagId.isEmpty() ? t.getString("id").equals(tagId)
                    : t.getString("category").equals(p.get("device_category_id")) && t.getString("brand").equals(p.get("brand_id"))
                    && t.getString("name").toLowerCase().contains(keyword);
            if (match) {
                ids.addAll(t.getJSONArray("remoters").toJavaList(String.class));
            }
        }
        JSONArray result = new JSONArray();
        for (String id : ids) {
            result.add(new JSONObject(true).fluentPut("id", id).fluentPut("name_en", find("remoters", id).getString("name")));
        }
        return reply.fluentPut("count", "" + result.size()).fluentPut("result", result);
    }

    /** remoters/global_tag_list: tags whose model, brand or category name holds the keyword, 20 a page from page 1. */
    JSONObject globalTagList(Map<String, String> p, JSONObject reply) {
        String keyword = p.get("keyword") == null ? "" : p.get("keyword").toLowerCase();
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject t : list("tags")) {
            JSONObject c = find("categories", t.getString("category"));
            JSONObject b = find("brands", t.getString("brand"));
            String text = (t.getString("name") + "\n" + b.getString("name_en") + "\n" + b.getString("name_cn") + "\n"
                    + c.getString("name_en") + "\n" + c.getString("name_cn")).toLowerCase();
            if (text.contains(keyword)) {
                found.add(new JSONObject(true)
                        .fluentPut("device_category", new JSONObject(true).fluentPut("id", c.getLongValue("id"))
                                .fluentPut("cn_short", c.getString("name_cn")).fluentPut("en_short", c.getString("name_en")))
                        .fluentPut("brand", new JSONObject(true).fluentPut("id", b.getLongValue("id"))
                                .fluentPut("cn", b.getString("name_cn")).fluentPut("en", b.getString("name_en")))
                        .fluentPut("name", t.getString("name")).fluentPut("tag_id", t.getLongValue("id")));
            }
        }
        int page = Math.max(1, Integer.parseInt(p.get("page")));
        int from = Math.min(found.size(), (page - 1) * PAGE);
        return reply.fluentPut("result", new JSONArray(new ArrayList<Object>(found.subList(from, Math.min(found.size(), from + PAGE)))));
    }

    /** The keys of a remote as code_bases, IR codes encrypted; a key the library has no code for has an empty one. */
    JSONArray codeBases(JSONObject remoter) {
        JSONArray out = new JSONArray();
        for (JSONObject k : remoter.getJSONArray("keys").toJavaList(JSONObject.class)) {
            String code = k.getString("code").isEmpty() ? "" : AES256.aes_encrypt_256(k.getString("code"));
            out.add(new JSONObject(true).fluentPut("id", k.getString("id")).fluentPut("name_cn", k.getString("name_cn"))
                    .fluentPut("name_en", k.getString("name_en")).fluentPut("ir_code", code)
                    .fluentPut("code_order", k.getString("order")).fluentPut("code_group", k.getString("group"))
                    .fluentPut("icon", k.getString("icon")).fluentPut("send_method", "0"));
        }
        return out;
    }

    /** The rule of a rule air conditioner, its data encrypted; null for the others. */
    JSONObject rule(JSONObject remoter) {
        JSONObject rule = remoter.getJSONObject("rule");
        if (rule == null) {
            return null;
        }
        return new JSONObject(true).fluentPut("ir_header", rule.getString("ir_header"))
                .fluentPut("data", AES256.aes_encrypt_256(rule.getJSONObject("data").toJSONString()));
    }

    /** remoters/download; 43001 for an unknown remote. */
    JSONObject download(Map<String, String> p, JSONObject reply) {
        JSONObject r = find("remoters", p.get("remoter_id"));
        if (r == null) {
            return reply.fluentPut("rescode", 43001);
        }
        return reply.fluentPut("code_bases", codeBases(r)).fluentPut("rule", rule(r));
    }

    /** remoters/batch_download: the known remotes among remoter_ids. */
    JSONObject batchDownload(Map<String, String> p, JSONObject reply) {
        JSONArray out = new JSONArray();
        for (String id : split(p.get("remoter_ids"))) {
            JSONObject r = find("remoters", id);
            if (r != null) {
                out.add(new JSONObject(true).fluentPut("id", id).fluentPut("device_category_id", r.getString("category"))
                        .fluentPut("brand", brand(find("brands", r.getString("brand")), "name_cn", "name_en"))
                        .fluentPut("name_en", r.getString("name")).fluentPut("rule", rule(r)).fluentPut("code_bases", codeBases(r)));
            }
        }
        return reply.fluentPut("remoters", out);
    }

    /** remoters/download_by_protocol: the remotes that use the named protocol. */
    JSONObject byProtocol(Map<String, String> p, JSONObject reply) {
        List<String> ids = new ArrayList<>();
        for (JSONObject r : list("remoters")) {
            if (find("protocols", r.getString("protocol")).getString("name").equalsIgnoreCase(p.get("protocol_name"))) {
                ids.add(r.getString("id"));
            }
        }
        return reply.fluentPut("remoter_ids", String.join(",", ids));
    }

    /** users/get_common_key: the learnable keys of a category, 20 a page from page 1. */
    JSONObject commonKeys(Map<String, String> p, JSONObject reply) {
        List<Object> keys = new ArrayList<>();
        for (JSONObject k : list("key_attrs")) {
            if (split(k.getString("categories")).contains(p.get("device_category_id"))) {
                keys.add(new JSONObject(true).fluentPut("id", k.getLongValue("id")).fluentPut("name_cn", k.getString("name_cn"))
                        .fluentPut("name_en", k.getString("name_en")).fluentPut("icon", k.getString("icon"))
                        .fluentPut("group", k.getIntValue("group")).fluentPut("order", k.getIntValue("order")));
            }
        }
        int page = Math.max(1, Integer.parseInt(p.get("page")));
        int from = Math.min(keys.size(), (page - 1) * PAGE);
        return reply.fluentPut("key_attrs", new JSONArray(new ArrayList<>(keys.subList(from, Math.min(keys.size(), from + PAGE)))));
    }

    /**
     * remoters/pair and remoters/smart_match. The candidates are the remotes of the category and
     * brand, or the remoter_ids given (those a learned code's protocol found may be of any
     * brand). One key is offered per distinct code of a key name: at step 1 the power key, later
     * the key name (other than those of code_base_ids) whose codes split the candidates most. A
     * refresh (smart_match) offers another key name for the same candidates, starting over when
     * all were shown, and answers -1 when there is none.
     */
    JSONObject pair(Map<String, String> p, JSONObject reply, boolean refresh) {
        List<String> only = split(p.get("remoter_ids"));
        List<JSONObject> candidates = new ArrayList<>();
        for (JSONObject r : list("remoters")) {
            if (r.getString("category").equals(p.get("device_category_id"))
                    && (only.isEmpty() ? r.getString("brand").equals(p.get("brand_id")) : only.contains(r.getString("id")))) {
                candidates.add(r);
            }
        }
        Set<String> shown = new HashSet<>();
        List<String> shownIds = split(p.get("code_base_ids"));
        for (JSONObject r : list("remoters")) {
            for (JSONObject k : r.getJSONArray("keys").toJavaList(JSONObject.class)) {
                if (shownIds.contains(k.getString("id"))) {
                    shown.add(k.getString("name_en"));
                }
            }
        }
        boolean first = "1".equals(p.get("step")) && !refresh;
        String name = choose(candidates, shown, first, first || refresh);
        if (name == null && refresh) {
            name = choose(candidates, new HashSet<String>(), false, true);
        }
        JSONArray result = new JSONArray();
        if (name == null) {
            return reply.fluentPut("rescode", refresh ? -1 : 0).fluentPut("result", result);
        }
        Map<String, List<JSONObject[]>> byCode = new LinkedHashMap<>();
        for (JSONObject r : candidates) {
            JSONObject k = key(r, name);
            if (k != null) {
                if (!byCode.containsKey(k.getString("code"))) {
                    byCode.put(k.getString("code"), new ArrayList<JSONObject[]>());
                }
                byCode.get(k.getString("code")).add(new JSONObject[]{r, k});
            }
        }
        for (Map.Entry<String, List<JSONObject[]>> group : byCode.entrySet()) {
            List<String> remoters = new ArrayList<>(), keys = new ArrayList<>(), protocols = new ArrayList<>();
            for (JSONObject[] rk : group.getValue()) {
                remoters.add(rk[0].getString("id"));
                keys.add(rk[1].getString("id"));
                if (!protocols.contains(rk[0].getString("protocol"))) {
                    protocols.add(rk[0].getString("protocol"));
                }
            }
            JSONObject k = group.getValue().get(0)[1];
            result.add(new JSONObject(true).fluentPut("icon", k.getString("icon")).fluentPut("remoter_ids", String.join(",", remoters))
                    .fluentPut("code_base_ids", String.join(",", keys)).fluentPut("protocol_ids", String.join(",", protocols))
                    .fluentPut("counts", "" + remoters.size()).fluentPut("name_cn", k.getString("name_cn"))
                    .fluentPut("name_en", k.getString("name_en")).fluentPut("ir_code", AES256.aes_encrypt_256(group.getKey())));
        }
        result.sort((a, b) -> ((JSONObject) b).getIntValue("counts") - ((JSONObject) a).getIntValue("counts"));
        return reply.fluentPut("result", result);
    }

    private static JSONObject key(JSONObject remoter, String name) {
        for (JSONObject k : remoter.getJSONArray("keys").toJavaList(JSONObject.class)) {
            if (k.getString("name_en").equals(name)) {
                return k;
            }
        }
        return null;
    }

    /**
     * The key name to offer: the power key when asked, else the one whose codes differ most among
     * the candidates (at least two different codes unless anyCount).
     */
    private static String choose(List<JSONObject> candidates, Set<String> shown, boolean power, boolean anyCount) {
        String best = null;
        int bestCount = anyCount ? 0 : 1;
        for (JSONObject r : candidates) {
            for (JSONObject k : r.getJSONArray("keys").toJavaList(JSONObject.class)) {
                String name = k.getString("name_en");
                if (shown.contains(name)) {
                    continue;
                }
                if (power && k.getIntValue("group") == 1 && k.getIntValue("order") == 0) {
                    return name;
                }
                Set<String> codes = new HashSet<>();
                for (JSONObject c : candidates) {
                    JSONObject ck = key(c, name);
                    if (ck != null) {
                        codes.add(ck.getString("code"));
                    }
                }
                if (codes.size() > bestCount) {
                    best = name;
                    bestCount = codes.size();
                }
            }
        }
        return best;
    }

    /** The icon names the catalogue's keys use (served as PNGs under /icons/). */
    Set<String> icons() {
        Set<String> icons = new HashSet<>();
        for (JSONObject r : list("remoters")) {
            for (JSONObject k : r.getJSONArray("keys").toJavaList(JSONObject.class)) {
                icons.add(k.getString("icon"));
            }
        }
        for (JSONObject k : list("key_attrs")) {
            icons.add(k.getString("icon"));
        }
        icons.removeAll(Arrays.asList("", null));
        return icons;
    }
}
