/*
 * Describes a lesson with string ids, title, alias and stCat title, two separate selection flags,
 * and child lists of stCat levels and LessonCat categories. Most fields are public and also have
 * getters and setters; isSelect is private, so only setSelect changes it.
 */
package com.dalritia.medad.Classes;

import java.util.ArrayList;
import java.util.List;

public class Lesson {
    public String id;
    public String Linkid;
    public String Title;
    public String Alias;
    private boolean isSelect = false;
    public String stCatTitle;
    public boolean Checked = false;
    /**
     * Both lists start empty rather than null, so callers can add to them directly.
     */
    public List<stCat> levels = new ArrayList<>();
    public List<LessonCat> lessonCats = new ArrayList<>();

    public String getAlias() {
        return Alias;
    }

    public void setAlias(String alias) {
        Alias = alias;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public String getId() {
        return id;
    }

    public String getLinkid() {
        return Linkid;
    }

    public String getTitle() {
        return Title;
    }

    public String getStCatTitle() {
        return stCatTitle;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLinkid(String linkid) {
        Linkid = linkid;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public void setStCatTitle(String stCatTitle) {
        this.stCatTitle = stCatTitle;
    }


}
