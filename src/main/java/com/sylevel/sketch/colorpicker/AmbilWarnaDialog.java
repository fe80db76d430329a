/*
 * Builds a colour picker dialog whose state is one HSV array shared by the two touch listeners,
 * the OK handler and updateColor. A touch on the hue bar writes the hue, a touch on the square
 * writes saturation and value, and each touch then calls updateColor to repaint the square at the
 * new hue and the new-colour swatch. The constructor loads the array from the start colour and
 * calls updateColor once, so both previews match that colour before show() is called. The Cancel
 * button and a dialog cancel both end in cancel(), so the listener hears onCancel for either.
 */
package com.sylevel.sketch.colorpicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import com.sylevel.sketch.R;

/**
 * Colour picker dialog: a hue bar and a saturation/value square. The old colour and the colour
 * being picked are shown side by side; OK hands the picked (opaque) colour to the listener.
 */
public class AmbilWarnaDialog {

    public interface OnAmbilWarnaListener {
        void onOk(AmbilWarnaDialog dialog, int color);

        void onCancel(AmbilWarnaDialog dialog);
    }

    private final AlertDialog dialog;
    private final OnAmbilWarnaListener listener;
    private final SatValView viewSatVal;
    private final View viewOldColor;
    private final View viewNewColor;
    /**
     * Hue 0-360, saturation and value 0-1.
     */
    private final float[] currentColorHsv = new float[3];

    public AmbilWarnaDialog(Context context, int color, OnAmbilWarnaListener listener) {
        this.listener = listener;
        // colorToHSV keeps no alpha, and HSVToColor on this array gives an opaque colour, so a
        // translucent start colour comes back opaque on OK.
        Color.colorToHSV(color, currentColorHsv);

        View view = LayoutInflater.from(context).inflate(R.layout.ambilwarna_dialog, null);
        viewSatVal = (SatValView) view.findViewById(R.id.ambilwarna_viewSatBri);
        View viewHue = view.findViewById(R.id.ambilwarna_viewHue);
        viewOldColor = view.findViewById(R.id.ambilwarna_oldColor);
        viewNewColor = view.findViewById(R.id.ambilwarna_newColor);

        // Red at the top and the bottom, the hue falling from 360 to 0 downwards.
        int[] hues = new int[7];
        for (int i = 0; i < hues.length; i++) {
            // Seven stops 60 degrees apart, e.g. i=0 gives hue 360 (red), i=3 gives 180, i=6 gives
            // 0 (red again). Because the stops are evenly spaced, position on the bar maps
            // linearly to hue, which is the mapping the hue touch listener uses.
            hues[i] = Color.HSVToColor(new float[]{360f - 60f * i, 1f, 1f});
        }
        viewHue.setBackground(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, hues));
        viewOldColor.setBackgroundColor(color);

        viewHue.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Clamps the touch so a drag past either end still gives a hue. The upper limit is
                // just under the height, so hue stays above 0 at the bottom; e.g. on a bar 300
                // high, y=150 gives 360 - 1.2 * 150 = 180.
                float y = Math.max(0f, Math.min(event.getY(), v.getHeight() - 0.001f));
                float hue = 360f - 360f / v.getHeight() * y;
                // y=0 gives 360, which is the same red as 0; storing 0 keeps the hue in [0, 360).
                currentColorHsv[0] = hue == 360f ? 0f : hue;
                updateColor();
                // Returning true consumes the down event, so the move events of a drag keep
                // arriving here.
                return true;
            }
        });
        viewSatVal.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Saturation is x over the width clamped to 0..1, e.g. x=50 on a 200-wide square
                // gives 0.25. Value is inverted, so the top row is value 1 and the bottom row
                // value 0; a touch three quarters down gives 0.25.
                currentColorHsv[1] = Math.max(0f, Math.min(event.getX() / v.getWidth(), 1f));
                currentColorHsv[2] = 1f - Math.max(0f, Math.min(event.getY() / v.getHeight(), 1f));
                updateColor();
                return true;
            }
        });

        dialog = new AlertDialog.Builder(context)
                .setView(view)
                .setPositiveButton(R.string.sketch_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (AmbilWarnaDialog.this.listener != null) {
                            // The picked colour is built from the array at the moment OK is
                            // pressed, not from the swatch.
                            AmbilWarnaDialog.this.listener.onOk(AmbilWarnaDialog.this, Color.HSVToColor(currentColorHsv));
                        }
                    }
                })
                .setNegativeButton(R.string.sketch_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        cancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface d) {
                        cancel();
                    }
                })
                .create();
        // Needed once here: the touch listeners only call updateColor after a touch, and the
        // square's hue is 0 until setHue is first called.
        updateColor();
    }

    private void cancel() {
        if (listener != null) {
            listener.onCancel(this);
        }
    }

    private void updateColor() {
        viewSatVal.setHue(currentColorHsv[0]);
        viewNewColor.setBackgroundColor(Color.HSVToColor(currentColorHsv));
    }

    public void show() {
        dialog.show();
    }

    /**
     * Shows the colour that the new one replaces.
     */
    public void setViewOldColor(int color) {
        viewOldColor.setBackgroundColor(color);
    }

    /**
     * Saturation grows from left to right and value falls from top to bottom, at one hue.
     */
    public static class SatValView extends View {

        /**
         * One Paint is reused for both layers; each draw replaces its shader.
         */
        private final Paint paint = new Paint();
        private float hue;

        public SatValView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        void setHue(float hue) {
            this.hue = hue;
            // invalidate only schedules onDraw, so several hue changes in one frame cost one
            // redraw.
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            int pure = Color.HSVToColor(new float[]{hue, 1f, 1f});
            // First layer runs from white on the left to the fully saturated hue on the right,
            // giving the saturation axis at value 1.
            paint.setShader(new LinearGradient(0, 0, getWidth(), 0, Color.WHITE, pure, Shader.TileMode.CLAMP));
            canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
            // Second layer fades from transparent at the top to black at the bottom over the
            // first, giving the value axis. It must be drawn second; drawn first it would be
            // covered by the opaque first layer.
            paint.setShader(new LinearGradient(0, 0, 0, getHeight(), Color.TRANSPARENT, Color.BLACK, Shader.TileMode.CLAMP));
            canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        }
    }
}
