/*
 * Serializable entity for one row of the "code" table. It holds a command's ids, its names in two
 * languages, its order and group, an icon, a key value, the ids of its owning remoters and a send
 * method. CodeDao reads rows into it through the fifteen-argument constructor and writes it back
 * through the getters. The nested CodeBuilder makes in-memory instances that fill only the code
 * id, icon, names, group, order, key value and remoter ids. testEggCodeId and tempName live only
 * in memory, because CodeDao maps no column to either of them.
 */
package com.cyvelin.smartegg.database;

import java.io.Serializable;

public class Code implements Serializable {

    /**
     * Primary key stored in the "_id" column. It is null until the entity is inserted;
     * CodeDao.updateKeyAfterInsert then fills it with the new row id.
     */
    private Long id;
    private Long code_id;
    private Integer egg_code_id;

    private Integer code_index;
    private String cn_name;
    private String en_name;
    private Short code_order;
    private Short code_group;
    private String icon;
    /**
     * Starts as false for the no-argument, id-only and builder constructors. The full constructor
     * overwrites it and passes null through when the column is NULL, so readers should use
     * isCopyCode.
     */
    private Boolean is_copy = false;
    private String key_value;
    private Boolean icon_download;
    private Long remoter_id;
    private Long user_remoter_id;

    /**
     * Neither of these fields has a column, so a Code loaded from the database always has them
     * null until a caller sets them.
     */
    private Integer testEggCodeId;
    private String tempName;

    /**
     * Stored in SEND_METHOD, the last column at index 14. On older databases DaoMaster's upgrade
     * adds this column.
     */
    private String send_method;

    public Code() {
    }

    /**
     * Copies the nine builder fields. id, egg_code_id, code_index, icon_download and send_method
     * stay null and is_copy stays false, so a built Code has no row identity until it is inserted.
     */
    private Code(CodeBuilder codeBuilder) {
        this.code_id = codeBuilder.codeId;
        this.icon=codeBuilder.icon;
        this.en_name=codeBuilder.enName;
        this.cn_name=codeBuilder.cnName;
        this.code_group=codeBuilder.codeGroup;
        this.code_order=codeBuilder.codeOrder;
        this.remoter_id=codeBuilder.remoter_id;
        this.user_remoter_id=codeBuilder.user_remoter_id;
        this.key_value=codeBuilder.key_value;
    }

    public String getTempName() {
        return tempName;
    }

    public void setTempName(String tempName) {
        this.tempName = tempName;
    }

    /**
     * Leaves every field but id null, except is_copy, which keeps its false default.
     */
    public Code(Long id) {
        this.id = id;
    }

    /**
     * CodeDao.readEntity calls this constructor. Its argument order matches column indexes 0 to
     * 14, so adding a column means changing this constructor and readEntity together.
     */
    public Code(Long id, Long code_id, Integer egg_code_id, Integer code_index, String cn_name, String en_name, Short code_order, Short code_group, String icon, Boolean is_copy, String key_value, Boolean icon_download, Long remoter_id, Long user_remoter_id,String send_method) {
        this.id = id;
        this.code_id = code_id;
        this.egg_code_id = egg_code_id;
        this.code_index = code_index;
        this.cn_name = cn_name;
        this.en_name = en_name;
        this.code_order = code_order;
        this.code_group = code_group;
        this.icon = icon;
        this.is_copy = is_copy;
        this.key_value = key_value;
        this.icon_download = icon_download;
        this.remoter_id = remoter_id;
        this.user_remoter_id = user_remoter_id;
        this.send_method=send_method;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getCode_id() {
        return code_id;
    }

    public void setCode_id(Long code_id) {
        this.code_id = code_id;
    }

    public Integer getEgg_code_id() {
        return egg_code_id;
    }

    public void setEgg_code_id(Integer egg_code_id) {
        this.egg_code_id = egg_code_id;
    }

    public Integer getCode_index() {
        return code_index;
    }

    public void setCode_index(Integer code_index) {
        this.code_index = code_index;
    }

    public String getCn_name() {
        return cn_name;
    }

    public void setCn_name(String cn_name) {
        this.cn_name = cn_name;
    }

    public String getEn_name() {
        return en_name;
    }

    public void setEn_name(String en_name) {
        this.en_name = en_name;
    }

    public Short getCode_order() {
        return code_order;
    }

    public void setCode_order(Short code_order) {
        this.code_order = code_order;
    }

    public Short getCode_group() {
        return code_group;
    }

    public void setCode_group(Short code_group) {
        this.code_group = code_group;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public Boolean getIs_copy() {
        return is_copy;
    }

    public void setIs_copy(Boolean is_copy) {
        this.is_copy = is_copy;
    }

    public String getKey_value() {
        return key_value;
    }

    public void setKey_value(String key_value) {
        this.key_value = key_value;
    }

    public Boolean getIcon_download() {
        return icon_download;
    }

    public void setIcon_download(Boolean icon_download) {
        this.icon_download = icon_download;
    }

    public Long getRemoter_id() {
        return remoter_id;
    }

    public void setRemoter_id(Long remoter_id) {
        this.remoter_id = remoter_id;
    }

    public Long getUser_remoter_id() {
        return user_remoter_id;
    }

    public void setUser_remoter_id(Long user_remoter_id) {
        this.user_remoter_id = user_remoter_id;
    }

    public String getSend_method() {
        return send_method;
    }

    public void setSend_method(String send_method) {
        this.send_method = send_method;
    }

    public void setTestEggCodeId(Integer testEggCodeId) {
        this.testEggCodeId = testEggCodeId;
    }

    public Integer getTestEggCodeId() {
        return testEggCodeId;
    }

    /**
     * Unboxes without risk of a null dereference. Both null and false give false, and only TRUE
     * gives true.
     */
    public boolean isCopyCode() {
        return is_copy != null && is_copy;
    }

    @Override
    public String toString() {
        return "Code{" +
                "id=" + id +
                ", code_id=" + code_id +
                ", egg_code_id=" + egg_code_id +
                ", code_index=" + code_index +
                ", cn_name='" + cn_name + '\'' +
                ", en_name='" + en_name + '\'' +
                ", code_order=" + code_order +
                ", code_group=" + code_group +
                ", icon='" + icon + '\'' +
                ", is_copy=" + is_copy +
                ", key_value='" + key_value + '\'' +
                ", icon_download=" + icon_download +
                ", remoter_id=" + remoter_id +
                ", user_remoter_id=" + user_remoter_id +
                ", testEggCodeId=" + testEggCodeId +
                ", tempName='" + tempName + '\'' +
                '}';
    }

    /**
     * Fluent builder whose setters return this so calls can chain. Each build() call makes a new
     * Code from the values set so far, so one builder can produce several entities.
     */
    public static class CodeBuilder {
        private Long codeId;
        private String icon;
        private String enName;
        private String cnName;
        private Short codeGroup;
        private Short codeOrder;
        private String key_value;
        private Long remoter_id;
        private Long user_remoter_id;

        /**
         * The code id is required at construction, but codeId(Long) can replace it later.
         */
        public CodeBuilder(Long codeId) {
            this.codeId = codeId;
        }

        public Code build() {
            return new Code(this);
        }

        /**
         * Preset builder with code id 100, icon ak_power_off, group 1 and order 0. Callers can
         * chain more setters, such as setRemoter_id, before build().
         */
        public static CodeBuilder virtualPowerOffCodeBuilder() {
            return new CodeBuilder(100L)
                    .icon("ak_power_off")
                    .enName("POWER OFF")
                    .cnName("关")
                    .codeGroup((short) 1)
                    .codeOrder((short) 0);
        }

        /**
         * Preset builder with code id 0, icon ak_eco, group 2 and order 0. Like the power-off
         * preset, it sets no key value or remoter ids.
         */
        public static CodeBuilder virtualEcoCodeBuilder() {
            return new CodeBuilder(0L)
                    .icon("ak_eco")
                    .enName("Eco")
                    .cnName("Eco")
                    .codeGroup((short) 2)
                    .codeOrder((short) 0);
        }

        public CodeBuilder codeId(Long codeId) {
            this.codeId = codeId;
            return this;
        }

        public CodeBuilder icon(String icon) {
            this.icon = icon;
            return this;
        }

        public CodeBuilder enName(String enName) {
            this.enName = enName;
            return this;
        }

        public CodeBuilder cnName(String cnName) {
            this.cnName = cnName;
            return this;
        }

        public CodeBuilder codeGroup(Short codeGroup) {
            this.codeGroup = codeGroup;
            return this;
        }

        public CodeBuilder codeOrder(Short codeOrder) {
            this.codeOrder = codeOrder;
            return this;
        }

        /**
         * These three setters use set-prefixed names unlike the others, but they still return the
         * builder so they can be chained.
         */
        public CodeBuilder setKey_value(String key_value) {
            this.key_value = key_value;
            return this;
        }

        public CodeBuilder setRemoter_id(Long remoter_id) {
            this.remoter_id = remoter_id;
            return this;
        }

        public CodeBuilder setUser_remoter_id(Long user_remoter_id) {
            this.user_remoter_id = user_remoter_id;
            return this;
        }
    }


}
