/*
 * Holds one row of the unit list in memory only, with no database mapping; selected and isNew
 * drive edit mode and the new mark.
 */
package com.zenvavik.teach.beans;

/**
 * One unit of a course on the second cache level, with its count of finished videos.
 */
public class UnitBean {
    private String unitId;
    private int classNum;
    /**
     * Edit-mode selection; it lives only in this object and is never stored.
     */
    private boolean selected;
    private String title;
    private boolean isNew;

    public String getUnitId() {
        return unitId;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public int getClassNum() {
        return classNum;
    }

    public void setClassNum(int classNum) {
        this.classNum = classNum;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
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
}
