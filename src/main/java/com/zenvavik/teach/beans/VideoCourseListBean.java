/*
 * Mirrors a video-course list JSON. is_selected marks the video to start with and has the only
 * setter, so the selection can move after parsing.
 */
package com.zenvavik.teach.beans;

import java.util.List;

/**
 * The JSON of a video-course list page: its videos in order.
 */
public class VideoCourseListBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String video_id;
        private String title;
        private boolean is_selected;

        public String getVideo_id() {
            return video_id;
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
