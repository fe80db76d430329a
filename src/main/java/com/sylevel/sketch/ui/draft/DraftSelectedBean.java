package com.sylevel.sketch.ui.draft;

/**
 * Whether the draft at one position of the drafts grid is selected for deletion.
 */
public class DraftSelectedBean {
    private boolean selected;

    public DraftSelectedBean(int position, boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
