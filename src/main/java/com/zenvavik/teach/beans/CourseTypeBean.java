package com.zenvavik.teach.beans;

/**
 * A group header on the second cache level: class type 2 (preview) or 1 (main lectures).
 */
public class CourseTypeBean {
    private boolean isNew;
    private boolean selected;
    private int type;

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
