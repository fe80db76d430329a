/*
 * Saves how far a user got in each video so playback can resume there; each record is one greenDAO
 * row, identified by its autoincrement id.
 */
package com.zenvavik.teach.beans;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * The position (ms) a user reached in a video, one row per vid and user.
 */
@Entity
public class TimeHistoryBean {
    @Id(autoincrement = true)
    private Long id;
    private String vid;
    private String userId;
    /**
     * In milliseconds: 90000 means a minute and a half into the video.
     */
    private long time;

    public TimeHistoryBean(Long id, String vid, String userId, long time) {
        this.id = id;
        this.vid = vid;
        this.userId = userId;
        this.time = time;
    }

    public TimeHistoryBean() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
