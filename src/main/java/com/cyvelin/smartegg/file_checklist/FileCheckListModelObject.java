/*
 * Holds the parsed file-checklist reply: three string fields, the ir_file section as a nested
 * IrFileModelObject, and whatever SDBaseModel declares. Property names keep their underscores, so
 * for fastjson setSnb_file maps to snb_file.
 */
package com.cyvelin.smartegg.file_checklist;

import com.cyvelin.smartegg.apimodel.SDBaseModel;

public class FileCheckListModelObject extends SDBaseModel {

    private String snb_file;

    /**
     * A nested object, parsed into its own type with a version and a URL.
     */
    private IrFileModelObject ir_file;

    private String language_file;

    private String icon_url;

    public String getSnb_file() {
        return snb_file;
    }

    public void setSnb_file(String snb_file) {
        this.snb_file = snb_file;
    }

    public IrFileModelObject getIr_file() {
        return ir_file;
    }

    public void setIr_file(IrFileModelObject ir_file) {
        this.ir_file = ir_file;
    }

    public String getLanguage_file() {
        return language_file;
    }

    public void setLanguage_file(String language_file) {
        this.language_file = language_file;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public void setIcon_url(String icon_url) {
        this.icon_url = icon_url;
    }
}
