/*
 * Holds the parsed tag-list reply: a server time and a list of tag strings.
 */
package com.cyvelin.smartegg.tag_list;

import com.cyvelin.smartegg.apimodel.SDBaseModel;

import java.util.List;

public class TagRemotersModelObject extends SDBaseModel {

    public String server_time = null;
    public List<String> tags = null;
}
