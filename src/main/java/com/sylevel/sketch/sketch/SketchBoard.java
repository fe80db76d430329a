/*
 * Hosts a square drawing board that two fingers can pan and pinch-zoom, while single-finger input
 * goes to SketchView for drawing. dispatchTouchEvent handles every event itself and, for each
 * gesture, forwards it to SketchView, moves the container by the shift of the two-finger midpoint,
 * or feeds the ScaleGestureDetector. The timing of the second finger tells a pan from a drawing
 * touch. After a pan or a size change it passes the container's scale and translation to
 * SketchView so strokes map into board coordinates. It also keeps a mutable copy of the background
 * bitmap.
 */
package com.sylevel.sketch.sketch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.sylevel.sketch.R;
import com.sylevel.sketch.util.AppHelper;
import com.sylevel.sketch.util.TouchEventUtil;

/**
 * 笔记编辑容器
 *
 */
public class SketchBoard extends RelativeLayout {

    private static final String TAG = "SketchBoard ";
    // 双指拖动时上一次的两指中点位置
    private PointF mDownPointer = null;
    private Bitmap mBgBitmap;
    /**
     * Set on the first finger's down and compared when a second finger lands.
     */
    private long mStartTime;
    /**
     * Set by any second finger and cleared only on ACTION_UP.
     */
    private boolean mIsDrag;
    /**
     * Marks a second finger that landed late; it locks out pan and zoom until release.
     */
    private boolean mIsDraw;

    private RelativeLayout mContainerBoard;
    private ImageView mIvBackgroundImg;
    private SketchView mSketchView;

    /**
     * Tracks the accumulated pinch scale apart from the container's own scale; its first entry is
     * read as the current zoom.
     */
    private Matrix mScaleMatrix;
    private ScaleGestureDetector mScaleDetector;

    private final float[] matrixValues = new float[9];

    /**
     * Static, so every instance shares these and each init overwrites them.
     */
    private static int SKETCH_WIDTH;
    private static int SKETCH_HEIGHT;

    public SketchBoard(Context context) {
        super(context);
        init(context);
    }

    public SketchBoard(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SketchBoard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        View background = LayoutInflater.from(context).inflate(R.layout.sketch_board, null);
        SKETCH_WIDTH = AppHelper.getDisplayWidth(context);
        // Both come from the display width, so the board is a square as wide as the screen.
        SKETCH_HEIGHT = AppHelper.getDisplayWidth(context);
        background.setLayoutParams(new LayoutParams(SKETCH_WIDTH, SKETCH_HEIGHT));
        mContainerBoard = (RelativeLayout) background.findViewById(R.id.container_board);
        mIvBackgroundImg = (ImageView) background.findViewById(R.id.iv_background_img);
        mSketchView = (SketchView) background.findViewById(R.id.sketch_view);
        mScaleDetector = new ScaleGestureDetector(context, mScaleListener);
        mScaleMatrix = new Matrix();
        addView(background);
    }

    /**
     * 减小/放大比例时控制放大的大小，以便双指拖动
     */
    float scale = 1f;
    private final float MIN_SCALE = 0.65f;
    private final float MAX_SCALE = 8f;
    private ScaleGestureDetector.SimpleOnScaleGestureListener mScaleListener = new ScaleGestureDetector.SimpleOnScaleGestureListener() {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            final float scaleFactor = detector.getScaleFactor();
            // Zoom-in steps are refused once the tracked scale is at or above 8 or at or below
            // 0.65; zoom-out steps always pass this test.
            if ((scaleFactor > 1.0 && scale >= MAX_SCALE) || (scaleFactor > 1.0 && scale <= MIN_SCALE)) {
                return false;
            }
            // Read before this step's postScale, so the bound check above sees the value from the
            // previous step.
            scale = getScale();
            mScaleMatrix.postScale(scaleFactor, scaleFactor, detector.getFocusX(), detector.getFocusY());
            // Multiplied rather than set, e.g. a scale of 1.5 and a factor of 1.2 give 1.8.
            mContainerBoard.setScaleX(mContainerBoard.getScaleX() * scaleFactor);
            mContainerBoard.setScaleY(mContainerBoard.getScaleY() * scaleFactor);
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {
            // Releasing below 0.65 snaps the board to 0.66, resets the tracked matrix to identity,
            // and puts the board flush left and centred vertically; SKETCH_WIDTH serves as the
            // height because both are equal.
            if (scale < MIN_SCALE) {
                mScaleMatrix = null;
                mScaleMatrix = new Matrix();
                scale = MIN_SCALE + 0.01f;
                mContainerBoard.setScaleX(scale);
                mContainerBoard.setScaleY(scale);
                mContainerBoard.setX(0);
                mContainerBoard.setY((getHeight() - SKETCH_WIDTH) / 2);
            }
        }

        private float getScale() {
            mScaleMatrix.getValues(matrixValues);
            return matrixValues[0];
        }
    };


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Centres the square vertically, e.g. a height of 1600 and a board of 1080 give y 260.
        mContainerBoard.setY((getHeight() - SKETCH_HEIGHT) / 2);
        Matrix matrix = mContainerBoard.getMatrix();
        matrix.getValues(matrixValues);
        // SketchView needs the container's scale and the translation terms of its transform to
        // correct touch coordinates.
        mSketchView.setScaleAndOffset(mContainerBoard.getScaleX(), matrixValues[Matrix.MTRANS_X], matrixValues[Matrix.MTRANS_Y]);

    }

    /**
     * @return 绘制的笔记画板
     */
    public SketchView getSketchView() {
        return mSketchView;
    }

    /**
     * @return 背景画布
     */
    public ImageView getIvBackground() {
        return mIvBackgroundImg;
    }

    /**
     * 设置背景
     */
    public void setBgBitmap(Bitmap bgBitmap) {
        mBgBitmap = null;
        if (null != bgBitmap) {
            // copy with true yields a separate mutable ARGB_8888 bitmap, so edits to mBgBitmap
            // leave the caller's bitmap alone.
            mBgBitmap = Bitmap.createBitmap(bgBitmap, 0, 0, bgBitmap.getWidth(), bgBitmap.getHeight()).copy(Bitmap.Config.ARGB_8888, true);
        } else {
            // Sized from this view, so it needs a laid-out view.
            mBgBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            mBgBitmap.eraseColor(Color.WHITE);
        }
        // Shows the argument itself, so null clears the displayed image while mBgBitmap holds a
        // white bitmap.
        mIvBackgroundImg.setImageBitmap(bgBitmap);
    }

    public Bitmap getBgBitmap() {
        if (null == mBgBitmap) {
            mBgBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            mBgBitmap.eraseColor(Color.WHITE);
        }
        return mBgBitmap;
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Masking drops the pointer index bits, so a down from any extra finger matches
        // ACTION_POINTER_DOWN.
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                //记录手指落下的时间
                mStartTime = System.currentTimeMillis();
                // Every first touch goes to SketchView; the second finger's timing later decides
                // whether the gesture is a draw.
                mSketchView.onTouchEvent(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                //单指且未拖动时，交给sketchView绘制
                if (!mIsDrag && ev.getPointerCount() == 1) {
                    return mSketchView.onTouchEvent(ev);
                } else if (ev.getPointerCount() == 2) {
                    if (!mIsDraw) {
                        PointF nowMiddle = TouchEventUtil.middleOfTwoFinger(ev);
                        // 横向移动距离
                        mContainerBoard.setX(mContainerBoard.getX() + nowMiddle.x - mDownPointer.x);

                        // 纵向移动距离
                        mContainerBoard.setY(mContainerBoard.getY() + nowMiddle.y - mDownPointer.y);

                        // The new midpoint becomes the reference, so each move shifts the board
                        // only by the delta since the previous event.
                        mDownPointer = nowMiddle;
                    }
                }
                break;
            //第二根手指落下时，根据距第一根手指落下的时长(>200ms)判断是在绘制还是拖动，
            //并记录两指的中点位置
            case MotionEvent.ACTION_POINTER_DOWN:
                if (ev.getPointerCount() <= 2) {
                    // E.g. a second finger 150 ms after the first allows pan and zoom; at 300 ms
                    // it counts as drawing and the board stays put.
                    if ((System.currentTimeMillis() - mStartTime) > 200) {
                        mIsDraw = true;
                    } else {
                        mSketchView.ensureDetectorNormal();
                    }
                    mIsDrag = true;
                    mDownPointer = TouchEventUtil.middleOfTwoFinger(ev);
                }
                break;
            //当手指松开时，如果是拖动编辑容器模式（两个手指头）时，设置并保存mContainerBoard当前的缩放和偏移
            //因为在mContainerBoard缩放拖动之后，绘制时我们要修正坐标，所以用矩阵做过相应的偏移和缩放
            case MotionEvent.ACTION_UP:
                // ACTION_UP comes with the last finger lifting.
                if (ev.getPointerCount() <= 2) {
                    // After a pan or zoom the new transform goes to SketchView; otherwise the
                    // flags are cleared and the up is forwarded so SketchView finishes the stroke.
                    if (mIsDrag && !mIsDraw) {
                        mContainerBoard.getMatrix().getValues(matrixValues);
                        mSketchView.setScaleAndOffset(mContainerBoard.getScaleX(), matrixValues[Matrix.MTRANS_X], matrixValues[Matrix.MTRANS_Y]);
                    } else {
                        mIsDrag = false;
                        mIsDraw = false;
                        return mSketchView.onTouchEvent(ev);
                    }
                    mIsDrag = false;
                    mIsDraw = false;
                }
                break;
            default:
                break;
        }
        // The scale detector sees only two-finger events outside drawing mode.
        if (!mIsDraw && ev.getPointerCount() == 2) {
            mScaleDetector.onTouchEvent(ev);
        }
        // super is never called, so child views get events only through the explicit SketchView
        // calls above.
        return true;
    }

    public float[] getMatrixValues() {
        mContainerBoard.getMatrix().getValues(matrixValues);
        // Returns the shared array, which the next call or any other use of matrixValues
        // overwrites.
        return matrixValues;
    }

    public Matrix getContainerMatrix() {
        return mContainerBoard.getMatrix();
    }

    public float getContainerX() {
        return mContainerBoard.getX();
    }

    public float getContainerY() {
        return mContainerBoard.getY();
    }

    public float getFingerScale() {
        // X and Y scale are always set together in this class, so X stands for both.
        return mContainerBoard.getScaleX();
    }


}
