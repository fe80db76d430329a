/*
 * Holds one row of the cache home page in memory only; it has no database mapping.
 */
package com.zenvavik.teach.beans;

/**
 * One course on the cache home page: its finished videos counted, with the first one's cover,
 * title, unit and course type.
 */
public class FolderBean {
    private String courseId;
    /**
     * Unit of the first video in the course, kept next to the course id so the folder can open at
     * that unit.
     */
    private String unitId;
    private int courseNum;
    private String cover;
    private String title;
    private boolean isNew;
    private int courseType;
    /**
     * Edit-mode selection; it exists only in this object and is never stored.
     */
    private boolean selected;

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getUnitId() {
        return unitId;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public int getCourseNum() {
        return courseNum;
    }

    public void setCourseNum(int courseNum) {
        this.courseNum = courseNum;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }

    public int getCourseType() {
        return courseType;
    }

    public void setCourseType(int courseType) {
        this.courseType = courseType;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
