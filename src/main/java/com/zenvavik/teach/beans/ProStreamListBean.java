/*
 * Mirrors the stream-course JSON, with snake_case fields named after its keys. Getters read the
 * parsed values, and is_selected is the only one that can change after parsing, which lets the
 * code mark the chosen schedule.
 */
package com.zenvavik.teach.beans;

import java.util.List;

/**
 * The JSON of a stream-course page: its classes (terms), each with its schedules in order. A
 * schedule is live today (is_curr), past (is_past, with its video once uploaded) or not started;
 * times are in seconds.
 */
public class ProStreamListBean {
    private List<ClassesBean> classes;

    public List<ClassesBean> getClasses() {
        return classes;
    }

    public static class ClassesBean {
        private int course_id;
        private int class_id;
        private int term;
        private String name;
        private List<SchedulesBean> schedules;

        public int getCourse_id() {
            return course_id;
        }

        public int getClass_id() {
            return class_id;
        }

        public int getTerm() {
            return term;
        }

        public String getName() {
            return name;
        }

        public List<SchedulesBean> getSchedules() {
            return schedules;
        }

        public static class SchedulesBean {
            private String video_id;
            private String title;
            /**
             * begin_at and finish_at are seconds, not milliseconds: multiply by 1000 before
             * passing them to Java time APIs, so 3600 becomes 3600000 ms.
             */
            private long begin_at;
            private long finish_at;
            /**
             * is_curr and is_past are taken as the JSON gives them; nothing here derives them from
             * the times.
             */
            private boolean is_curr;
            private boolean is_past;
            private boolean is_selected;

            public String getVideo_id() {
                return video_id;
            }

            public String getTitle() {
                return title;
            }

            public long getBegin_at() {
                return begin_at;
            }

            public long getFinish_at() {
                return finish_at;
            }

            public boolean isIs_curr() {
                return is_curr;
            }

            public boolean isIs_past() {
                return is_past;
            }

            public boolean isIs_selected() {
                return is_selected;
            }

            /**
             * The bean's only setter, so selection is the one value changed after parsing.
             */
            public void setIs_selected(boolean is_selected) {
                this.is_selected = is_selected;
            }
        }
    }
}
