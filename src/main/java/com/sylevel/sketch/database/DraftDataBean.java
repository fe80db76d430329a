/*
 * A greenDAO entity holding one saved draft: file paths, background alpha, name, board size and
 * two times, each with a getter and setter. saveTime is the primary key, so it decides which
 * stored record a bean stands for, while updateTime is a plain field that can change on every
 * rewrite. DraftDataBeanManager.update builds a fresh bean through the all-fields constructor and
 * writes it by that key.
 */
package com.sylevel.sketch.database;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * A saved draft: the background photo and its alpha, the drawing's WebP file, the stroke data as
 * upload JSON, the name and the board size. The save time is the key of the record.
 */
@Entity
public class DraftDataBean {

    /**
     * A primitive long key, so every record has a save time and no two records may share one.
     */
    @Id
    private long saveTime;
    private String backBitmapPath;
    private int backBitmapAlpha;
    private String drawBitmapPath;
    private String drawBitmapDataListPath;
    private String draftName;
    private int boardSize;
    private long updateTime;

    /**
     * The argument order differs from the field order: saveTime comes second to last, just before
     * updateTime, so swapping the two long arguments compiles but writes to another key.
     */
    public DraftDataBean(String backBitmapPath, int backBitmapAlpha, String drawBitmapPath,
                         String drawBitmapDataListPath, String draftName, int boardSize,
                         long saveTime, long updateTime) {
        this.backBitmapPath = backBitmapPath;
        this.backBitmapAlpha = backBitmapAlpha;
        this.drawBitmapPath = drawBitmapPath;
        this.drawBitmapDataListPath = drawBitmapDataListPath;
        this.draftName = draftName;
        this.boardSize = boardSize;
        this.saveTime = saveTime;
        this.updateTime = updateTime;
    }

    public long getSaveTime() {
        return saveTime;
    }

    /**
     * Changing the key on a loaded bean makes later updates and deletes by key address a different
     * record.
     */
    public void setSaveTime(long saveTime) {
        this.saveTime = saveTime;
    }

    public String getBackBitmapPath() {
        return backBitmapPath;
    }

    public void setBackBitmapPath(String backBitmapPath) {
        this.backBitmapPath = backBitmapPath;
    }

    public int getBackBitmapAlpha() {
        return backBitmapAlpha;
    }

    public void setBackBitmapAlpha(int backBitmapAlpha) {
        this.backBitmapAlpha = backBitmapAlpha;
    }

    public String getDrawBitmapPath() {
        return drawBitmapPath;
    }

    public void setDrawBitmapPath(String drawBitmapPath) {
        this.drawBitmapPath = drawBitmapPath;
    }

    public String getDrawBitmapDataListPath() {
        return drawBitmapDataListPath;
    }

    public void setDrawBitmapDataListPath(String drawBitmapDataListPath) {
        this.drawBitmapDataListPath = drawBitmapDataListPath;
    }

    public String getDraftName() {
        return draftName;
    }

    public void setDraftName(String draftName) {
        this.draftName = draftName;
    }

    public int getBoardSize() {
        return boardSize;
    }

    public void setBoardSize(int boardSize) {
        this.boardSize = boardSize;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
