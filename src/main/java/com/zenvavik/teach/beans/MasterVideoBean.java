package com.zenvavik.teach.beans;

/**
 * The JSON of a master-class page: one video with its course, cover and time (seconds).
 */
public class MasterVideoBean {
    private String vid;
    private String title;
    private String courseId;
    private String cover;
    private long startTime;
    private long endTime;

    public String getVid() {
        return vid;
    }

    public String getTitle() {
        return title;
    }

    public String getCourseId() {
        return courseId;
    }

    public String getCover() {
        return cover;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }
}
