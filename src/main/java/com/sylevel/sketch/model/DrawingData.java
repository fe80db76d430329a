/*
 * Keeps the undo/redo history of a drawing as three parallel lists, each with its own current
 * index: drawing steps, bitmap snapshots of the canvas, and cloud path records. addDrawingStep
 * drops anything past the current position, appends one entry to each list and advances all three
 * indices. undo and redo move the three indices together and return the snapshot now shown.
 * Snapshots are capped at BITMAP_RANGE, so once that many exist the oldest is removed and the
 * bitmap index stays at its top value while the other two indices keep growing. After each added
 * step, the DrawingUpload record's path list is the same list object as the cloud list here.
 */
package com.sylevel.sketch.model;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class DrawingData {

    private static final String TAG = "DrawingData ";
    private final DrawingData self = this;

    /**
     * One entry per added step, in order, and never trimmed at the front, so its index can run
     * ahead of the bitmap index.
     */
    private List<DrawingStep> steps;
    /**
     * Snapshot copies of the canvas, at most BITMAP_RANGE of them; the oldest are dropped first,
     * so index 0 here is not necessarily step 0.
     */
    private List<Bitmap> bitmaps;

    /**
     * 撤销/重做图片可存放最大数量
     */
    private final static int BITMAP_RANGE = 21;

    /**
     * 当前步骤索引
     */
    private int showingStepIndex = -1;

    /**
     * 当前图片索引
     */
    private int showingBitmapIndex = -1;

    /**
     * 云端记录数据
     */
    private DrawingUpload drawingUpload;
    /**
     * Cloud path records, one per added step; addDrawingStep also stores this list as the
     * DrawingUpload's boardPath.
     */
    private List<DrawingUpload.BoardPathBean> mListBoardPath;

    /**
     * 当前数据索引
     */
    private int drawingUploadIndex = -1;

    /**
     * 加入一个新步骤时，要刷新撤销/重做的结构
     */
    public void addDrawingStep(DrawingStep drawingStep, Bitmap drawingBitmap, DrawingUpload.BoardPathBean boardPathBean, float boardSize) {

        /** -- 步骤/图片记录 --- **/
        //如果当前不是"重做"的最后一步，要把当前之后的步骤都抛弃掉，因为已经不可能重做了
        if (getShowingStepIndex() != getSteps().size() - 1) {
            // Discards the redo branch: with 5 steps and index 2 showing, positions 3 and 4 are
            // removed, and the new step then becomes index 3.
            removeSteps(getShowingStepIndex() + 1, getSteps().size());
            removeBitmaps(getShowingBitmapIndex() + 1, getBitmaps().size());
        }

        // Checked separately from the steps, because setDrawingUploadList can move the cloud index
        // on its own.
        if (getDrawingUploadIndex() != getDrawingUploadList().size() - 1) {
            removeUpload(getDrawingUploadIndex() + 1, getDrawingUploadList().size());
        }

        // All three indices advance together, but the bitmap setter clamps at BITMAP_RANGE - 1, so
        // a full snapshot list keeps index 20 while the step index goes on.
        setShowingStepIndex(getShowingStepIndex() + 1);
        setShowingBitmapIndex(getShowingBitmapIndex() + 1);
        setDrawingUploadIndex(getDrawingUploadIndex() + 1);

        getSteps().add(drawingStep);

        //如果list值集满容量，就移除第一个值
        if (getBitmaps().size() >= BITMAP_RANGE) {
            // Keeps at most 21 snapshots: with 21 stored, the oldest is removed before the copy is
            // added, leaving the new one at index 20.
            getBitmaps().remove(0);
        }
        try {
            // A mutable copy is stored so that later drawing on the caller's bitmap does not alter
            // the snapshot. On OutOfMemoryError no snapshot is added for this step, so the older
            // ones, which could no longer be matched to their steps, are dropped: undo starts
            // again from the next snapshot.
            getBitmaps().add(drawingBitmap.copy(drawingBitmap.getConfig(), true));
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            getBitmaps().clear();
            setShowingBitmapIndex(-1);
        }

        /** 记录云端数据 **/
        getDrawingUploadList().add(boardPathBean);
        //同时更新云端Bean中的list
        getDrawingUpload().setBoardPath(getDrawingUploadList());
        // The float becomes its decimal text, e.g. 423.5619f gives "423.5619", and the version
        // label is rewritten with every step.
        getDrawingUpload().setBoardSize(boardSize + "");
        getDrawingUpload().setCurrentVersion("v2.0.0");
    }

    /**
     * get position describing by {@link DrawingData#getShowingStepIndex()}
     */
    public DrawingStep getDrawingStep() {
        // Returns null before any step is added, while the index is still -1.
        if (getSteps().size() > getShowingStepIndex() && getShowingStepIndex() >= 0)
            return getSteps().get(getShowingStepIndex());
        else
            return null;
    }

    /**
     * 在给定范围内移除步骤
     *
     * @param start position
     * @param end   position
     */
    public void removeSteps(int start, int end) {
        // Removes positions start to end - 1 from the list itself; bounds outside the list throw
        // IndexOutOfBoundsException.
        getSteps().subList(start, end).clear();
    }

    /**
     * 在给定范围内移除图片
     *
     * @param start position
     * @param end   position
     */
    public void removeBitmaps(int start, int end) {
        getBitmaps().subList(start, end).clear();
    }

    /**
     * 在给定范围内移除云端记录
     *
     * @param start position
     * @param end   position
     */
    public void removeUpload(int start, int end) {
        getDrawingUploadList().subList(start, end).clear();
    }


    /**
     * 检查是否可以进行撤销
     */
    public boolean canUndo() {
        // Every index must be above 0, so position 0 is never undone past. With a full snapshot
        // list, at most 20 undos are possible before the bitmap index reaches 0.
        return (getShowingStepIndex() > 0) && (getShowingBitmapIndex() > 0) && (getDrawingUploadIndex() > 0);
    }

    /**
     * 检查是否可以进行重做
     */
    public boolean canRedo() {
        // The bitmap test uses the fixed cap rather than the list size, so it depends on undo
        // having moved the bitmap index back.
        return (getShowingStepIndex() < getSteps().size() - 1) && (getShowingBitmapIndex() < BITMAP_RANGE - 1) && (getDrawingUploadIndex() < getDrawingUploadList().size() - 1);
    }

    /**
     * take one step back and return the bitmap now showing
     */
    public Bitmap undo() {
        if (canUndo()) {
            setShowingStepIndex(getShowingStepIndex() - 1);
            setShowingBitmapIndex(getShowingBitmapIndex() - 1);
            setDrawingUploadIndex(getDrawingUploadIndex() - 1);
        }
        // Returns the current snapshot even when nothing moved. At least one snapshot must be
        // stored: before any step, or after an OutOfMemoryError cleared them, the index is -1 and
        // get throws.
        return getBitmaps().get(getShowingBitmapIndex());
    }

    /**
     * take one step forward and return the bitmap now showing
     */
    public Bitmap redo() {
        if (canRedo()) {
            setShowingStepIndex(getShowingStepIndex() + 1);
            setShowingBitmapIndex(getShowingBitmapIndex() + 1);
            setDrawingUploadIndex(getDrawingUploadIndex() + 1);
        }
        return getBitmaps().get(getShowingBitmapIndex());
    }

    /**
     * drop the steps and records after the current one
     */
    public void retrieveDo() {
        // Steps, bitmaps and cloud records are each trimmed after their own index.
        if (getSteps().size() - 1 != getShowingStepIndex()) {
            removeSteps(getShowingStepIndex() + 1, getSteps().size());
        }
        if (getBitmaps().size() - 1 != getShowingBitmapIndex()) {
            removeBitmaps(getShowingBitmapIndex() + 1, getBitmaps().size());
        }
        if (getDrawingUploadList().size() - 1 != getDrawingUploadIndex()) {
            removeUpload(getDrawingUploadIndex() + 1, getDrawingUploadList().size());
        }

        // After trimming, each index is the last valid position of its list, so canRedo is false
        // until undo is called again.
        setShowingStepIndex(getShowingStepIndex());
        setShowingBitmapIndex(getShowingBitmapIndex());
        setDrawingUploadIndex(getDrawingUploadIndex());
    }


    /**
     * 存放绘画步骤
     */
    public List<DrawingStep> getSteps() {
        // Each list is created on first access, so these getters never return null.
        if (steps == null)
            steps = new ArrayList<>();
        return steps;
    }

    /**
     * 存放绘画图片
     */
    public List<Bitmap> getBitmaps() {
        if (bitmaps == null)
            bitmaps = new ArrayList<>();
        return bitmaps;
    }

    /**
     * 云端数据相关
     */
    public DrawingUpload getDrawingUpload() {
        if (drawingUpload == null)
            drawingUpload = new DrawingUpload();
        return drawingUpload;
    }

    public void setDrawingUpload(DrawingUpload drawingUpload) {
        this.drawingUpload = drawingUpload;
        // The record's path list must be non-null, because its size is read. Only the cloud index
        // moves, to the list's last entry; the step and bitmap indices keep their values.
        setDrawingUploadList(drawingUpload.getBoardPath());
    }

    /**
     * 存放绘画数据
     */
    public List<DrawingUpload.BoardPathBean> getDrawingUploadList() {
        if (mListBoardPath == null)
            mListBoardPath = new ArrayList<>();
        return mListBoardPath;
    }

    public void setDrawingUploadList(List<DrawingUpload.BoardPathBean> listBoardPath) {
        mListBoardPath = listBoardPath;
        setDrawingUploadIndex(listBoardPath.size() - 1);
    }


    //////////////////////////
    ///////Getter and Setter
    /////////////////////////

    private DrawingData setShowingStepIndex(int showingStepIndex) {
        this.showingStepIndex = showingStepIndex;
        return self;
    }

    public int getShowingStepIndex() {
        return showingStepIndex;
    }

    private DrawingData setShowingBitmapIndex(int showingBitmapIndex) {
        // Clamps only from above, to at most 20; -1 passes through as the no-snapshot value.
        if (showingBitmapIndex < BITMAP_RANGE)
            this.showingBitmapIndex = showingBitmapIndex;
        else
            this.showingBitmapIndex = BITMAP_RANGE - 1;
        return self;
    }

    public int getShowingBitmapIndex() {
        return showingBitmapIndex;
    }

    private DrawingData setDrawingUploadIndex(int drawingUploadIndex) {
        this.drawingUploadIndex = drawingUploadIndex;
        return self;
    }

    public int getDrawingUploadIndex() {
        return drawingUploadIndex;
    }

}
