/*
 * Collects finger strokes into an off-screen ARGB_8888 bitmap and records each stroke both as a
 * drawing step for undo and redo and as a line description for upload. onTouchEvent maps each
 * touch from view to bitmap coordinates and hands the growing path to the current brush, which
 * paints on the bitmap's canvas. On release the step is stored in the drawing data with the bitmap
 * and the filled line bean. onDraw shows the bitmap plus the brush's live path. The bitmap is
 * created lazily at the view's size, so drawing needs the view laid out with a non-zero size.
 */
package com.sylevel.sketch.sketch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.sylevel.sketch.brush.Brush;
import com.sylevel.sketch.brush.drawing.EraserBrush;
import com.sylevel.sketch.brush.drawing.MarkPenBrush;
import com.sylevel.sketch.model.DrawingData;
import com.sylevel.sketch.model.DrawingPoint;
import com.sylevel.sketch.model.DrawingStep;
import com.sylevel.sketch.model.DrawingUpload;
import com.sylevel.sketch.util.AppHelper;

import java.util.ArrayList;
import java.util.List;

public class SketchView extends View {

    public interface OnSketchViewDrawingListener {
        void onStartDrawing();

        void onEndDrawing();

        void onClearDrawing();
    }

    private static final String TAG = "SketchView ";
    private DrawingStep drawingStep = null;
    private List<DrawingUpload.BoardPathBean> mListBoardPath = new ArrayList<>();
    private DrawingUpload.BoardPathBean boardPathBean = null;
    //颜色的字节码格式 0xFFFFFFFF 共四个字节
    private List<Integer> listColor = new ArrayList<>();
    /**
     * One [x, y] pair per touched point of the current stroke, each rounded to a whole number; the
     * list is replaced on every press so each stroke's bean keeps its own points.
     */
    private List<List<Float>> mListLinePoints = new ArrayList<>();
    private List<Float> pointList = new ArrayList<>();


    /**
     * Turns on anti-aliasing and bitmap filtering when onDraw copies the bitmap to the screen.
     */
    private PaintFlagsDrawFilter mPfd;

    /**
     * Set by setScaleAndOffset: a touch at (300, 500) with offset (100, 100) and scale 2 maps to
     * bitmap point (100, 200).
     */
    private float mScale = 1;
    private PointF mOffset = new PointF(0, 0);

    // Canvas
    private Path mPath;
    private Paint mCanvasPaint;
    /**
     * mCanvas always wraps the current mBitmap; every path that replaces the bitmap also builds a
     * new canvas for it.
     */
    private Canvas mCanvas;
    private Bitmap mBitmap;

    private Brush brush, lastBrush; // 当前画笔，上一次画笔
    private DrawingData drawingData; // 绘画数据
    /**
     * Finished strokes: up by one on each release and each redo, down on each undo, zero after
     * clear.
     */
    private int drawNum;
    private long actionDownTime;

    /**
     * Copied from each brush passed to setBrush and stored as a string in every stroke's bean.
     */
    private int toolType = MarkPenBrush.TOOL_TYPE;  //绘制工具类型
    private int brushAlpha = 255;


    public SketchView(Context context) {
        super(context);
        init();
    }

    public SketchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SketchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {

        mCanvasPaint = new Paint();
        mCanvasPaint.setAntiAlias(true);
        mCanvasPaint.setDither(true);

        mPfd = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        clear();
    }

    /**
     * 绘画过程：
     * 按下时创建 DrawingStep 并记录起始点；
     * 移动时追加点并绘制路径；
     * 抬起或取消时记录线的点位、粗细、时长、工具类型和颜色，保存绘画步骤，计数器增1
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = (event.getX() - mOffset.x) / mScale;
        float y = (event.getY() - mOffset.y) / mScale;
        // The brush gets the current scale and offset on every event, before any drawing.
        getBrush().setScaleAndOffset(mScale, mOffset.x, mOffset.y); // 同步

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                actionDownTime = System.currentTimeMillis();
                // Each press starts a new view-sized step and a new bean; the color and point
                // lists are replaced rather than cleared, so beans of earlier strokes keep their
                // own lists.
                drawingStep = new DrawingStep(getWidth(), getHeight());
                boardPathBean = new DrawingUpload.BoardPathBean();
                if (listColor != null) {
                    listColor = new ArrayList<>();
                }
                if (mListLinePoints != null) {
                    mListLinePoints = new ArrayList<>();
                }
                drawBeginTouch(x, y, drawingStep, event);
                if (null != onSketchViewDrawingListener) {
                    onSketchViewDrawingListener.onStartDrawing();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                drawTouchMoving(x, y, drawingStep, event);
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Fills the bean on release; a press held 1500 ms records duration "1.5", and
                // width and tool type are stored as strings.
                boardPathBean.setLinePoints(mListLinePoints);
                //线宽
                boardPathBean.setLineWidth(getBrushWidth() + "");
                //时间
                boardPathBean.setDate((System.currentTimeMillis() - actionDownTime) / 1000f + "");
                //绘制工具类型
                boardPathBean.setToolType(toolType + "");
                //透明值
                listColor.add(brushAlpha);
                //三原色
                listColor.add((getBrush().getColor() >> 16) & 0xff);
                listColor.add((getBrush().getColor() >> 8) & 0xff);
                listColor.add((getBrush().getColor() & 0xff));
                // The color is alpha, red, green, blue: brush color 0xFF3366CC with brushAlpha 255
                // gives [255, 51, 102, 204]; the brush color's own alpha byte is not used.
                boardPathBean.setLineColor(listColor);
                //判断是否是点击了单个点
                if (drawingStep.getDrawingPath().getPoints().size() == 1) {
                    // A tap without movement leaves only the single point added on press, so the
                    // line is marked as a point.
                    boardPathBean.setIsPoint("1");
                } else {
                    boardPathBean.setIsPoint("0");
                }

                // The display width, not the view width, is stored as the board size with the
                // step.
                drawTouchEnd(drawingStep, AppHelper.getDisplayWidth(getContext()), event);
                drawNum++;
                if (null != onSketchViewDrawingListener) {
                    onSketchViewDrawingListener.onEndDrawing();
                }
                break;
            default:
                break;
        }

        invalidate();
        return true;
    }

    /**
     * 分配新的点 ID 后按移动处理起始点
     */
    private void drawBeginTouch(float x, float y, DrawingStep drawingStep, MotionEvent event) {
        DrawingPoint.IncrementPointerID();

        drawTouchMoving(x, y, drawingStep, event);
    }

    private void drawTouchMoving(float x, float y, DrawingStep drawingStep, MotionEvent event) {
        drawingStep.getDrawingPath().addPoint(new DrawingPoint(x, y));
        // A new list per point keeps each pair separate in mListLinePoints; reusing one list would
        // make every entry show the last point. For example 12.6 is stored as 13.0.
        pointList = new ArrayList<>();
        pointList.add((float) Math.round(x));
        pointList.add((float) Math.round(y));
        mListLinePoints.add(pointList);
        //按视图大小创建位图 ARGB_8888
        ensureSignatureBitmap();
        //绘制路径
        mPath = getBrush().drawPath(mCanvas, drawingStep.getDrawingPath(), event);
    }

    /**
     * Paints the finished path once more, then saves the step with the bitmap, the filled bean and
     * the board size; this is where a user stroke joins the history.
     */
    private void drawTouchEnd(DrawingStep drawingStep, float boardSize, MotionEvent event) {
        ensureSignatureBitmap();
        mPath = getBrush().drawPath(mCanvas, drawingStep.getDrawingPath(), event);
        getDrawingData().addDrawingStep(drawingStep, mBitmap, boardPathBean, boardSize);
    }

    public void setScaleAndOffset(float scale, float offsetX, float offsetY) {
        mScale = scale;
        mOffset.x = offsetX;
        mOffset.y = offsetY;
    }

    // 显示
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (null != mBitmap) {
            canvas.setDrawFilter(mPfd);
            canvas.drawBitmap(mBitmap, 0f, 0f, mCanvasPaint);
        }
        //橡皮擦不绘制当前路径
        if (mPath != null && !getBrush().isEraser()) {
            canvas.drawPath(mPath, getBrush().getPaint()); //这个方法只会显示最新的信息
        }
    }

    /**
     * Falls back to a default mark pen when no brush has been set; the result is cast to whatever
     * Brush subtype the caller expects.
     */
    public <T extends Brush> T getBrush() {
        if (brush == null) {
            brush = MarkPenBrush.defaultBrush(getContext());
        }

        return (T) brush;
    }

    public void setBrush(Brush newBrush) {
        // lastBrush changes only on a real switch, so setting the same brush twice keeps the
        // earlier one for getLastBrush.
        if (brush != newBrush) {
            lastBrush = brush;
        }

        brush = newBrush;
        toolType = newBrush.getToolType();
    }

    public void setBrushColor(int paintColor) {
        getBrush().setColor(paintColor);
    }

    public void setBrushAlpha(int brushAlpha) {
        this.brushAlpha = brushAlpha;
    }

    public void setBrushWidth(float paintSize) {
        getBrush().setSize(paintSize);
    }


    public float getBrushWidth() {
        return getBrush().getSize();
    }


    /**
     * While the eraser is active this returns the brush used before it, so callers can get back to
     * the drawing tool.
     */
    public Brush getLastBrush() {
        if (getBrush() instanceof EraserBrush) {
            return lastBrush;
        }

        return getBrush();
    }

    private SketchView setDrawingData(DrawingData drawingData) {
        this.drawingData = drawingData;
        return this;
    }

    /**
     * 获取绘画数据
     */
    public DrawingData getDrawingData() {
        if (drawingData == null) {
            drawingData = new DrawingData();
        }

        return drawingData;
    }

    public int getDrawNum() {
        return drawNum;
    }

    /**
     * 清空
     */
    public void clear() {
        // Acts only when a bitmap exists: the old one is recycled, ensureSignatureBitmap makes a
        // blank one and adds a step to the old data, and a fresh DrawingData then starts with one
        // blank step.
        if (null != mBitmap) {
            mBitmap.recycle();
            mBitmap = null;

            ensureSignatureBitmap(); // will create bitmap alone with drawing data
            // and updates default bitmap to data
            setDrawingData(new DrawingData()).getDrawingData().addDrawingStep(
                    new DrawingStep(getWidth(), getHeight()), mBitmap, new DrawingUpload.BoardPathBean(), AppHelper.getDisplayWidth(getContext()));
            if (mListBoardPath != null && mListBoardPath.size() > 0) {
                mListBoardPath.clear();
            }
            drawNum = 0;
        }
        invalidate();
    }

    /**
     * 恢复默认状态
     */
    public void ensureDetectorNormal() {
        getBrush().ensureDetectorNormal();
        mPath = new Path();
        invalidate();
    }

    /**
     * 获取位图
     */
    public Bitmap ensureSignatureBitmap() {
        // Creates the bitmap only when none exists; createBitmap throws for zero width or height,
        // so this needs a laid-out view.
        if (null == mBitmap) {
            mBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);

            // create first drawing step with defaults before set bitmap
            getDrawingData().addDrawingStep(new DrawingStep(getWidth(), getHeight()), mBitmap, new DrawingUpload.BoardPathBean(), AppHelper.getDisplayWidth(getContext()));
            mCanvas = new Canvas(mBitmap);
        }

        return mBitmap;
    }

    /**
     * 设置位图
     */
    public void setBitmap(Bitmap bitmap) {
        // Copies the top-left view-sized area of the source into a new mutable ARGB_8888 bitmap,
        // or makes a blank one for null; the source must be at least the view's size. Unlike
        // setDraftBitmap it adds no step, so undo and redo can use it.
        mBitmap = null;
        if (bitmap != null) {
            mBitmap = Bitmap.createBitmap(bitmap, 0, 0, getWidth(), getHeight()).copy(Bitmap.Config.ARGB_8888, true);
        } else {
            mBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        }
        mCanvas = new Canvas(mBitmap);

        invalidate();
    }

    /**
     * 设置草稿位图
     */
    public void setDraftBitmap(Bitmap bitmap) {
        // Same copy as setBitmap, but the loaded draft is also recorded as a step so later strokes
        // build on it in the history.
        if (bitmap != null) {
            mBitmap = Bitmap.createBitmap(bitmap, 0, 0, getWidth(), getHeight()).copy(Bitmap.Config.ARGB_8888, true);
        } else {
            mBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        }
        getDrawingData().addDrawingStep(new DrawingStep(getWidth(), getHeight()), mBitmap, new DrawingUpload.BoardPathBean(), AppHelper.getDisplayWidth(getContext()));
        mCanvas = new Canvas(mBitmap);

        invalidate();
    }

    /**
     * 撤销
     */
    public boolean undo() {
        if (canUndo()) {
            setBitmap(getDrawingData().undo());
            drawNum--;

            invalidate();
            return true;
        }

        return false;
    }

    /**
     * 重做
     */
    public boolean redo() {
        if (canRedo()) {
            setBitmap(getDrawingData().redo());
            drawNum++;
            invalidate();
            return true;
        }

        return false;
    }

    public void retrieveDo() {
        getDrawingData().retrieveDo();
    }

    /**
     * 是否可以撤销
     */
    public boolean canUndo() {
        return getDrawingData().canUndo();
    }

    /**
     * 是否可以重做
     */
    public boolean canRedo() {
        return getDrawingData().canRedo();
    }

    private OnSketchViewDrawingListener onSketchViewDrawingListener;

    /**
     * 绘画监听
     */
    public void setOnDrawViewListener(OnSketchViewDrawingListener listener) {
        this.onSketchViewDrawingListener = listener;

    }

}
