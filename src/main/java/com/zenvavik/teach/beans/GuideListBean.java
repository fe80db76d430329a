/*
 * Mirrors the guide page's JSON: the snake_case field names are the JSON keys. The bean has only
 * getters, so it is read as parsed and never changed.
 */
package com.zenvavik.teach.beans;

import java.util.List;

/**
 * The JSON of a course-guide page: its sections, each with its lessons in order.
 */
public class GuideListBean {
    private List<SectionsBean> sections;

    public List<SectionsBean> getSections() {
        return sections;
    }

    public static class SectionsBean {
        private int course_id;
        private int section_id;
        private String title;
        /**
         * Lessons in display order; each one gives the video id to play and its title.
         */
        private List<LessonsBean> lessons;

        public int getCourse_id() {
            return course_id;
        }

        public int getSection_id() {
            return section_id;
        }

        public String getTitle() {
            return title;
        }

        public List<LessonsBean> getLessons() {
            return lessons;
        }

        public static class LessonsBean {
            private String video_id;
            private String title;

            public String getVideo_id() {
                return video_id;
            }

            public String getTitle() {
                return title;
            }
        }
    }
}
