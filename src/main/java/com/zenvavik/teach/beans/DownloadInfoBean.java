/*
 * Each instance is one row in the greenDAO table for this entity, and the same object also travels
 * inside Intents. Every field declared here is a column except selected: the transient modifier
 * keeps it out of both the table and Java serialization, so it is false again after a reload or a
 * trip through an Intent.
 */
package com.zenvavik.teach.beans;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

import java.io.Serializable;

/**
 * One cached video of a user: what to download (vid, bit rate, size), where it belongs (course,
 * unit, their titles and cover) and how far it got (status, percent, the "new" mark). It is also
 * passed to DownloadSelectActivity in an Intent extra, hence Serializable; the edit-mode
 * selection is not stored.
 */
@Entity
public class DownloadInfoBean implements Serializable {
    /**
     * Pinned so that older serialized copies stay readable after fields are added or removed,
     * instead of failing with a version mismatch.
     */
    private static final long serialVersionUID = 1L;

    /**
     * A null id on insert lets the database assign the next row id; after that, the id identifies
     * the row for updates and deletes.
     */
    @Id(autoincrement = true)
    private Long id;
    /**
     * Together with userId, the vid ties a cache entry to one video of one user.
     */
    private String vid;
    private String userId;
    private String courseId;
    private int courseType;
    private int classType;
    private String uniteId;
    private int status;
    private String title;
    private String courseTitle;
    private String uniteTitle;
    private String cover;
    private int bitRate;
    private long fileSize;
    private int percent;
    private boolean isNew;
    /**
     * Edit-mode selection only: it is neither a column nor serialized.
     */
    private transient boolean selected;

    /**
     * Takes every column in field order to rebuild a row; it has no selected parameter, so loaded
     * beans start unselected.
     */
    public DownloadInfoBean(Long id, String vid, String userId, String courseId, int courseType, int classType,
                            String uniteId, int status, String title, String courseTitle, String uniteTitle,
                            String cover, int bitRate, long fileSize, int percent, boolean isNew) {
        this.id = id;
        this.vid = vid;
        this.userId = userId;
        this.courseId = courseId;
        this.courseType = courseType;
        this.classType = classType;
        this.uniteId = uniteId;
        this.status = status;
        this.title = title;
        this.courseTitle = courseTitle;
        this.uniteTitle = uniteTitle;
        this.cover = cover;
        this.bitRate = bitRate;
        this.fileSize = fileSize;
        this.percent = percent;
        this.isNew = isNew;
    }

    /**
     * Used to build a new entry field by field before it is inserted.
     */
    public DownloadInfoBean() {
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

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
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

    public String getUniteId() {
        return uniteId;
    }

    public void setUniteId(String uniteId) {
        this.uniteId = uniteId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCourseTitle() {
        return courseTitle;
    }

    public void setCourseTitle(String courseTitle) {
        this.courseTitle = courseTitle;
    }

    public String getUniteTitle() {
        return uniteTitle;
    }

    public void setUniteTitle(String uniteTitle) {
        this.uniteTitle = uniteTitle;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public int getBitRate() {
        return bitRate;
    }

    public void setBitRate(int bitRate) {
        this.bitRate = bitRate;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public int getPercent() {
        return percent;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    public boolean getIsNew() {
        return isNew;
    }

    public void setIsNew(boolean isNew) {
        this.isNew = isNew;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
