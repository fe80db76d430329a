/*
 * Replays recorded strokes one after another as an animation. setPathListAndStart takes the stroke
 * at playIndex and animates a "phase" property from 0 to 1. The setter for that property turns the
 * stroke's length into a dash effect that reveals the stroke bit by bit. When the animator ends,
 * the finished stroke is baked into an offscreen bitmap and the method calls itself for the next
 * index. onDraw draws that bitmap under the stroke being animated, and pause, resume and rate all
 * work through the shared animator, rate, isPause and isComplete fields.
 */
package com.sylevel.sketch.replay;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PathMeasure;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.util.List;

public class PathView extends View {


    public interface PathViewListener {
        void onProgressChange(int progress);
        void onComplete();
    }

    private PathViewListener mListener;

    Paint paint;
    Path path;
    float length;
    private Canvas mCanvas;
    private Bitmap mBitmap;
    private boolean isPause;
    private boolean isComplete;

    private int playIndex = 0;

    private ObjectAnimator animator;

    private float rate = 1;
    /**
     * Index pairs: RATE divides stroke durations and RATE_TEXT is the speed multiplier returned
     * for display, e.g. level 2 sets rate 32 and returns 4.
     */
    public final int[] RATE = new int[]{1, 8, 32, 128, 512};
    public final int[] RATE_TEXT = new int[]{1, 2, 4, 8, 16};

    public PathView(Context context) {
        super(context);
        init();
    }

    public PathView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PathView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint = new Paint();
        paint.setColor(Color.DKGRAY);
        paint.setStrokeWidth(10);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setDither(true);
        path = new Path();

    }


    public void setPathListAndStart(final List<PathPlayerCarrier> carrierList){
        // Runs while playIndex names a stroke; once it passes the end, the else branch resets it
        // to 0, reports completion and sets isComplete so a later resume replays from the start.
        if (playIndex < carrierList.size() && playIndex > -1) {
            // Created once at the view's current size, so the view must already be laid out with
            // nonzero width and height; it accumulates every finished stroke across calls.
            if (mBitmap == null){
                mBitmap = Bitmap.createBitmap(
                        //获取大小
                        getWidth(),getHeight()
                        ,Bitmap.Config.ARGB_8888
                        ).copy(
                                Bitmap.Config.ARGB_8888
                                //是否是可以编辑的
                                ,true);
                mCanvas = new Canvas(mBitmap);
            }
            PathPlayerCarrier carrier = carrierList.get(playIndex);
            // The view adopts the carrier's own Paint, so the dash effect set in setPhase is
            // written onto that carrier's paint object.
            paint = carrier.getPaint();
            path = carrier.getPath();
            // The length must be known before the animator starts calling setPhase, which builds
            // the dash from it.
            length = new PathMeasure(path, false).getLength();
            animator = null;
            // ObjectAnimator finds setPhase through the property name "phase", so renaming that
            // setter stops the animation from drawing.
            animator = ObjectAnimator.ofFloat(
                    PathView.this
                    , "phase"
                    ,0.0f
                    ,1.0f);
            // Duration is |getDuration()| seconds divided by rate. For example, 2.5 at rate 8
            // gives 312 ms.
            if (carrier.getDuration() > 0) {
                animator.setDuration((long) (carrier.getDuration() * 1000 / rate));
            } else {
                // Negative durations are negated so they play like positive ones; a zero duration
                // ends at once.
                animator.setDuration((long) (carrier.getDuration() * -1000 / rate));
            }
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // On a normal end the last phase is 1, so the dash covers the whole path and
                    // the complete stroke is baked into the bitmap.
                    mCanvas.drawPath(path,paint);
                    // On older devices pausing cancels the animator, which also reaches this
                    // callback; isPause stops the index from advancing there. After stroke 0
                    // finishes normally, playIndex becomes 1 and the listener receives 2.
                    if (!isPause){
                        playIndex++;
                        if (mListener!=null)
                            mListener.onProgressChange(playIndex+1);
                        setPathListAndStart(carrierList);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animator.start();
        }else{
            playIndex = 0;
            if (animator != null)
                animator.cancel();
            if (mListener != null)
                mListener.onComplete();
            isComplete = true;
        }
    }

    public void pausePathDrawing() {
        if (animator != null) {
            rate = 1;
            // Animator.pause exists from API 19; older versions cancel and later restart the
            // current stroke from its beginning. Pausing and resuming both return to normal speed.
            if (Build.VERSION.SDK_INT >= 19) {
                animator.pause();
            } else {
                isPause = true;
                animator.cancel();
            }
        }
    }

    public void resumePathDrawing(List<PathPlayerCarrier> carrierList) {
        if (animator != null) {
            rate = 1;
            isPause = false;
            // After completion playIndex is already 0, so wiping the bitmap white and starting
            // again replays every stroke from the first.
            if (isComplete) {
                isComplete = false;
                mBitmap.eraseColor(Color.WHITE);
                setPathListAndStart(carrierList);
            } else if (Build.VERSION.SDK_INT >= 19) {
                animator.resume();
            } else {
                setPathListAndStart(carrierList);
            }
        }
    }

    public int setRate(int level) {
        // A level at or past the table length leaves rate unchanged and reports 1.
        if (level < RATE.length) {
            this.rate = RATE[level];
            return RATE_TEXT[level];
        }
        return 1;
    }

    public void setPhase(float phase) {
        Log.d("pathview","setPhase called with:" + String.valueOf(phase));
        // Called by the animator on each frame with a value from 0 to 1; invalidate makes onDraw
        // pick up the new effect.
        paint.setPathEffect(createPathEffect(length, phase, 0.0f));
        invalidate();
    }

    private static PathEffect createPathEffect(float pathLength, float phase, float offset) {
        // Dash and gap both equal the whole length, and the offset shifts the pattern so phase 0
        // puts the path in the gap and phase 1 in the dash. For length 200 and phase 0.25 the
        // offset is 150, so the first 50 units show.
        return new DashPathEffect(new float[] { pathLength, pathLength },
                pathLength - phase * pathLength);
    }


    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmap != null)
            //先绘制已播放完的路径，再绘制当前正在播放的路径
            canvas.drawBitmap(mBitmap,0,0,null);
        // The current stroke is drawn last, on top of the baked ones.
        canvas.drawPath(path, paint);
    }

    public void setOnPathViewListener(PathViewListener listener){
        this.mListener = listener;
    }


}
