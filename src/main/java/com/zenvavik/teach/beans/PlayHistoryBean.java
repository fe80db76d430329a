/*
 * One greenDAO row records the last video played in one list of a course for one user. The five
 * key fields are plain columns: nothing here enforces one row per key, and id is the only declared
 * key.
 */
package com.zenvavik.teach.beans;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * The video a user last played in one list of a course: keyed by course type, class type, course
 * id, unit id and user id, it keeps the vid and title and whether playback should continue.
 */
@Entity
public class PlayHistoryBean {
    /**
     * Null before insert; the database assigns it.
     */
    @Id(autoincrement = true)
    private Long id;
    private String vid;
    private String title;
    private String userId;
    private String courseId;
    private String uniteId;
    private int courseType;
    private int classType;
    private boolean needContinue;

    /**
     * Takes every column in field order to rebuild a row.
     */
    public PlayHistoryBean(Long id, String vid, String title, String userId, String courseId, String uniteId,
                           int courseType, int classType, boolean needContinue) {
        this.id = id;
        this.vid = vid;
        this.title = title;
        this.userId = userId;
        this.courseId = courseId;
        this.uniteId = uniteId;
        this.courseType = courseType;
        this.classType = classType;
        this.needContinue = needContinue;
    }

    /**
     * Used for a new entry that setters fill in before it is inserted.
     */
    public PlayHistoryBean() {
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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getUniteId() {
        return uniteId;
    }

    public void setUniteId(String uniteId) {
        this.uniteId = uniteId;
    }

    public int getCourseType() {
        return courseType;
    }

    public void setCourseType(int courseType) {
        this.courseType = courseType;
    }

    public int getClassType() {
        return classType;
    }

    public void setClassType(int classType) {
        this.classType = classType;
    }

    public boolean getNeedContinue() {
        return needContinue;
    }

    public void setNeedContinue(boolean needContinue) {
        this.needContinue = needContinue;
    }
}
