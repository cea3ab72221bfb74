/*
 * Holds one row of the scene table as a plain bean that SceneDao fills from cursors and reads when
 * binding statements. All eight fields are boxed types, so each can be null, and id is set from
 * the SQLite row id after the first insert.
 */
package com.cyvelin.smartegg.database;

import java.io.Serializable;

/**
 * Entity mapped to table "scene".
 */
public class Scene implements Serializable {

    private Long id;
    private String name;
    private String icon;
    /**
     * A boxed Float, unlike Remoter's primitive color, so a scene can have no color at all;
     * unboxing a null from getColor throws NullPointerException.
     */
    private Float color;
    private String content;
    private Long user_id;
    private Long run_scene_id;
    private Long last_modify_time;

    public Scene() {
    }

    /**
     * Positional arguments in SceneDao's ordinal order; the three Long fields after content are
     * easy to swap without notice.
     */
    public Scene(Long id, String name, String icon, Float color, String content, Long user_id, Long run_scene_id, Long last_modify_time) {
        this.id = id;
        this.name = name;
        this.icon = icon;
        this.color = color;
        this.content = content;
        this.user_id = user_id;
        this.run_scene_id = run_scene_id;
        this.last_modify_time = last_modify_time;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public Float getColor() {
        return color;
    }

    public void setColor(Float color) {
        this.color = color;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Long getUser_id() {
        return user_id;
    }

    public void setUser_id(Long user_id) {
        this.user_id = user_id;
    }

    public Long getRun_scene_id() {
        return run_scene_id;
    }

    public void setRun_scene_id(Long run_scene_id) {
        this.run_scene_id = run_scene_id;
    }

    public Long getLast_modify_time() {
        return last_modify_time;
    }

    public void setLast_modify_time(Long last_modify_time) {
        this.last_modify_time = last_modify_time;
    }
}
