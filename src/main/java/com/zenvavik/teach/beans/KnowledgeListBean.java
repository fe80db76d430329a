package com.zenvavik.teach.beans;

import java.util.List;

/**
 * The JSON of a knowledge-system page: its videos in order, the one to start with flagged
 * is_selected.
 */
public class KnowledgeListBean {
    private List<VidBean> vid;

    public List<VidBean> getVid() {
        return vid;
    }

    public static class VidBean {
        private String vid;
        private String title;
        private boolean is_selected;

        public String getVid() {
            return vid;
        }

        public String getTitle() {
            return title;
        }

        public boolean isIs_selected() {
            return is_selected;
        }

        public void setIs_selected(boolean is_selected) {
            this.is_selected = is_selected;
        }
    }
}
