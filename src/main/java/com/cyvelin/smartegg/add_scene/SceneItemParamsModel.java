/*
 * One step of a scene. Every field is a String, so numbers such as gap_time travel as JSON
 * strings.
 */
package com.cyvelin.smartegg.add_scene;

public class SceneItemParamsModel {
    public String gap_time;

    public String code_base_type;
    public String code_base_id;

    public String order;

    public String relation_remoter_id;

}
