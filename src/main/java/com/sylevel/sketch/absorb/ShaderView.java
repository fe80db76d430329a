/*
 * Shows a circular magnifier over a bitmap that follows the finger and reads the color of the
 * pixel under it. onTouchEvent maps each touch back to a pixel of the unscaled bitmap, using the
 * scale and offset from setShaderMatrix. It then redraws everything into an off-screen buffer,
 * which onDraw only copies to the screen. The lens paints the FACTOR-times enlarged copy held in
 * the shader, and arcs around it show the old and new colors. setBitmap swaps in a new image and
 * rebuilds the buffers and shader.
 */
package com.sylevel.sketch.absorb;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Path.Direction;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.sylevel.sketch.R;
import com.sylevel.sketch.util.AppHelper;

/** 
 * The ShaderView is a view which helps to get a certain point's color of a derived bitmap via touch event from the user.
 */
public class ShaderView extends View {
	private static final float RADIUS_DP = 69.5f;
	
	private Bitmap bitmap;
	private Bitmap bufferBitmap;
	private BitmapShader shader;

	private Paint pointerPaint;
	private Paint newColorPaint;
	private Paint oldColorPaint;
	private Paint ovalColorPaint;
	private ShapeDrawable lensDrawable;

	private float currentX;
	private float currentY;

	/**
	 * Last picked color; it keeps its previous value when a touch lands outside the bitmap, and is
	 * 0 before any hit.
	 */
	private int color;
	private Path mPath;

	private Matrix matrix = new Matrix();

	private boolean isActionUp;
	private Bitmap backBitmap;
	private Canvas backCanvas;
	private Canvas bufferCanvas;
	/**
	 * Enlargement of the lens image; it is static, so when bitmapScale lowers it after running out
	 * of memory, every instance keeps the lower value.
	 */
	private static int FACTOR = 3;

	private OnShaderViewLongClickUpListener mListener;

	private RectF rectF;
	private RectF ovalRect;
	private final float INDICATOR_PAINT_WIDTH = 16.5f; // 圆环宽度
	private final float INDICATOR_PAINT_HALF_WIDTH = INDICATOR_PAINT_WIDTH / 2; // 圆环一半的宽度

	private static float RADIUS = RADIUS_DP;
	private static float density;
	/**
	 * Lifts the lens and its rings this many pixels above the touch point; the value is raw
	 * pixels, not scaled by density.
	 */
	private final static int OFFSET = 150;
	/**
	 * Scale and offset at which the host draws the bitmap; touch points are mapped back through
	 * them, and the defaults mean unscaled at the origin.
	 */
	private float mScale = 1;
	private PointF mOffset = new PointF(0, 0);
	private Matrix shaderMatrix;

	public interface OnShaderViewLongClickUpListener {
		void absorbColor(int absorbedColor);
	}

	public ShaderView(Context context) {
		super(context);
		init(context);
	}

	public ShaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ShaderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		density = getResources().getDisplayMetrics().density;
		RADIUS = RADIUS_DP * getResources().getDisplayMetrics().density;
		mPath = new Path();
		mPath.addCircle(RADIUS, RADIUS, RADIUS, Direction.CW);

		Bitmap source = BitmapFactory.decodeResource(getResources(),
				R.drawable.test_img);
		// Two RGB_565 copies: bitmap stays at source size for color picks, while the shader gets
		// one enlarged FACTOR times so the lens magnifies.
		source = source.copy(Config.RGB_565, true);
		bitmap = source.copy(Config.RGB_565, true);
		shader = new BitmapShader(Bitmap.createScaledBitmap(source,
				source.getWidth() * FACTOR, source.getHeight() * FACTOR, true),
				Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

		lensDrawable = new ShapeDrawable(new OvalShape());
		lensDrawable.getPaint().setShader(shader);
		lensDrawable.setBounds(0, 0, (int) RADIUS * 2, (int) RADIUS * 2);

		pointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		pointerPaint.setStyle(Paint.Style.STROKE);
		pointerPaint.setStrokeWidth(1.0f * density);
		pointerPaint.setColor(Color.WHITE);

		rectF = new RectF();
		ovalRect = new RectF();

		// 旧颜色圆弧
		oldColorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		oldColorPaint.setStyle(Paint.Style.STROKE);
		oldColorPaint.setStrokeWidth(INDICATOR_PAINT_WIDTH * density);
		oldColorPaint.setColor(0xff000000);
		// 新颜色圆弧
		newColorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		newColorPaint.setStyle(Paint.Style.STROKE);
		newColorPaint.setStrokeWidth(INDICATOR_PAINT_WIDTH * density);
		newColorPaint.setColor(0xffffff00);
		// 黑线圆圈
		ovalColorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		ovalColorPaint.setStyle(Paint.Style.STROKE);
		ovalColorPaint.setStrokeWidth(1.0f * density);
		ovalColorPaint.setColor(Color.parseColor("#26000000"));

		// The back and buffer canvases start as squares the width of the display; setBitmap later
		// replaces them with bitmap-sized ones.
		if (bufferBitmap == null) {
			// 底部图片
			backBitmap = Bitmap.createBitmap(
					AppHelper.getDisplayWidth(context),
					AppHelper.getDisplayWidth(context), Config.RGB_565);
			backCanvas = new Canvas(backBitmap);
			// 缓冲图片
			bufferBitmap = Bitmap.createBitmap(
					AppHelper.getDisplayWidth(context),
					AppHelper.getDisplayWidth(context), Config.RGB_565);
			bufferCanvas = new Canvas(bufferBitmap);
		}
	}

	/**
	 * show the shader
	 */
	public void showShader() {
		// Fakes an ACTION_DOWN at the middle of the screen so the lens and rings appear before any
		// touch; screen pixels are used as view coordinates here.
		onTouchEvent(MotionEvent.obtain(100, 100, MotionEvent.ACTION_DOWN,
				getResources().getDisplayMetrics().widthPixels / 2,
				getResources().getDisplayMetrics().heightPixels / 2, 0, 0, 0,
				0, 0, 0, 0));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Converts view coordinates to bitmap pixels: with offset 50 and scale 2, a touch at x 250
		// maps to pixel 100.
		int x = (int) ((event.getX() - mOffset.x) / mScale);
		int y = (int) ((event.getY() - mOffset.y) / mScale);
		currentX = event.getX();
		currentY = event.getY();

		if (x < bitmap.getWidth() && y < bitmap.getHeight() && x >= 0 && y >= 0)
			color = bitmap.getPixel(x, y);
		newColorPaint.setColor(color);

		// The ring bounds are inset by half the stroke width so the thick arcs stay inside the
		// lens circle, which is raised by OFFSET.
		rectF.set(currentX - RADIUS + INDICATOR_PAINT_HALF_WIDTH * density,
				(currentY - RADIUS - OFFSET + INDICATOR_PAINT_HALF_WIDTH
						* density),
				currentX + RADIUS - INDICATOR_PAINT_HALF_WIDTH * density,
				currentY + RADIUS - OFFSET - INDICATOR_PAINT_HALF_WIDTH
						* density);

		ovalRect.set(currentX - RADIUS - 1, currentY - (RADIUS + OFFSET) - 1,
				currentX + RADIUS + 1, currentY + (RADIUS - OFFSET) + 1);

		oldColorPaint.setStrokeWidth(INDICATOR_PAINT_WIDTH * density);
		newColorPaint.setStrokeWidth(INDICATOR_PAINT_WIDTH * density);
		ovalColorPaint.setStrokeWidth(2);

		// Centers the enlarged pixel under the finger: with FACTOR 3, pixel x 100 and RADIUS 139,
		// the shift is 139 - 300 = -161, so shader point 300 lands 139 px from the lens's left
		// edge.
		matrix.setTranslate(RADIUS - x * FACTOR, RADIUS - y * FACTOR);
		lensDrawable.getPaint().getShader().setLocalMatrix(matrix);

		lensDrawable.setBounds((int) (currentX - RADIUS),
				(int) (currentY - RADIUS - OFFSET),
				(int) (currentX + RADIUS), (int) (currentY + RADIUS - OFFSET));
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			isActionUp = false;
			break;
		// Only finger up reports the color to the listener; down and move events just update the
		// preview.
		case MotionEvent.ACTION_UP:
			isActionUp = true;
			if (mListener != null) {
				mListener.absorbColor(color);
			}
			break;
		}
		int scaledBitmapWidth = (int) (bitmap.getWidth() * mScale);
		int scaledBitmapHeight = (int) (bitmap.getHeight() * mScale);

		// Redraws the image at the host's scale and offset onto the back canvas; if memory runs
		// out, the back keeps its previous content.
		try {
			Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap,
					scaledBitmapWidth, scaledBitmapHeight, false).copy(
					Config.RGB_565, true);
			backCanvas.drawBitmap(scaledBitmap, mOffset.x, mOffset.y, null);

		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		// The back copy is laid down first so it covers the lens and rings drawn for the previous
		// event.
		bufferCanvas.drawBitmap(backBitmap, 0, 0, null);

		lensDrawable.draw(bufferCanvas);
		bufferCanvas.drawLine(currentX, currentY - OFFSET, currentX, currentY
				- RADIUS - OFFSET + INDICATOR_PAINT_WIDTH, pointerPaint);

		// The arcs sweep counterclockwise: the old color fills the quarter from the top to the
		// left side, and the new color the quarter from the right side to the top.
		if (Build.VERSION.SDK_INT >= 21) {
			// 绘制旧颜色和新颜色圆弧
			bufferCanvas.drawArc(rectF, -90, -90, false, oldColorPaint);
			bufferCanvas.drawArc(rectF, 0, -90, false, newColorPaint);
		}
		bufferCanvas.drawOval(ovalRect, ovalColorPaint);
		invalidate();
		// Consumes every event so that move and up events keep arriving after down.
		return true;
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawBitmap(bufferBitmap, 0, 0, null);
	}

	public void setOldColor(int color) {
		oldColorPaint.setColor(color);
	}

	public int getAbsorbColor() {
		return color;
	}

	public void setListener(OnShaderViewLongClickUpListener listener) {
		mListener = listener;
	}

	/**
	 * Resizes the back and buffer bitmaps to the bitmap width and the given height, fills the back
	 * with a fixed background color, and rebuilds the shader from an enlarged copy.
	 */
	public void setBitmap(Bitmap bitmap, int bitmapHeight) {
		// 底部图片
		backBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmapHeight,
				Config.RGB_565);
		backBitmap.eraseColor(Color.parseColor("#F4F4F4"));
		backCanvas = new Canvas(backBitmap);
		// 缓冲图片
		bufferBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmapHeight,
				Config.RGB_565);
		bufferCanvas = new Canvas(bufferBitmap);
		
		if (bitmap != null) {
			this.bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
					bitmap.getHeight()).copy(Config.RGB_565, true);
		} else {
			this.bitmap = Bitmap.createBitmap(getWidth(), getHeight(),
					Config.RGB_565);
		}
		// bitmapScale may lower FACTOR while running, so the shader built here and the lens matrix
		// in onTouchEvent end up using the same final FACTOR.
		Bitmap scaledBitmap = bitmapScale(
				bitmap.copy(Config.RGB_565, true)).copy(Config.RGB_565, true);

		shader = null;
		shader = new BitmapShader(scaledBitmap, Shader.TileMode.CLAMP,
				Shader.TileMode.CLAMP);
		lensDrawable.getPaint().setShader(shader);
	}

	public void setShaderMatrix(Matrix shaderMatrix, float scale, float offsetX,
			float offsetY) {
		this.shaderMatrix = shaderMatrix;
		this.mScale = scale;
		this.mOffset.x = offsetX;
		this.mOffset.y = offsetY;
	}

	/**
	 * Returns a copy enlarged FACTOR times. On OutOfMemoryError it lowers FACTOR, rebuilds the
	 * shader smaller and tries again at the lower FACTOR; at FACTOR 1 it returns the input unscaled.
	 */
	public Bitmap bitmapScale(Bitmap bitmap) {
		Matrix matrix = new Matrix();
		matrix.postScale(FACTOR, FACTOR);
		Bitmap source = Bitmap.createBitmap(bitmap).copy(Config.RGB_565, true);
		try {
			return Bitmap.createBitmap(source, 0, 0,
					bitmap.getWidth(), bitmap.getHeight(), matrix, true).copy(
					Config.RGB_565, true);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			if (FACTOR == 1) {
				return bitmap;
			}
			// Example: a failure at FACTOR 3 retries at 2; a failure at 2 drops FACTOR to 1 and
			// returns the input unscaled, so the check above fires only when the method is called
			// at 1.
			FACTOR--;
			shader = new BitmapShader(Bitmap.createScaledBitmap(bitmap,
					bitmap.getWidth() * FACTOR, bitmap.getHeight() * FACTOR,
					true).copy(Config.RGB_565, true), Shader.TileMode.CLAMP,
					Shader.TileMode.CLAMP);
			if (FACTOR > 1) {
				return bitmapScale(bitmap);
			}
			return bitmap;
		}
	}
}
