package com.sylevel.sketch.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Loads, composes and writes the board's pictures. Drafts are WebP files written in the
 * background; the listener is called on the main thread when the write ends, also when it failed.
 */
public class BitmapHelper {

    public interface SaveBitmapListener {
        void saveBitmapComplete();
    }

    /**
     * Null when the path is empty or does not decode.
     */
    public static Bitmap loadingImageBitmap(Context context, String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        return BitmapFactory.decodeFile(path);
    }

    /**
     * Writes the bitmap as a new WebP file in the folder dirName of the storage root and returns
     * its path at once.
     */
    public static String joinWebPSketchToGallery(Context context, Bitmap bitmap, String dirName, SaveBitmapListener listener) {
        File folder = new File(SDCardUtils.getSDCardRootDir(), dirName);
        folder.mkdirs();
        File file = new File(folder, System.currentTimeMillis() + ".webp");
        writeWebP(context, bitmap, file, listener);
        return file.getAbsolutePath();
    }

    /**
     * Overwrites the WebP file at path with the bitmap and returns the path.
     */
    public static String updateWebPSketchToGallery(Context context, Bitmap bitmap, String path, SaveBitmapListener listener) {
        writeWebP(context, bitmap, new File(path), listener);
        return path;
    }

    private static void writeWebP(final Context context, Bitmap bitmap, final File file, final SaveBitmapListener listener) {
        // A copy, as drawing goes on in the bitmap while the file is written.
        final Bitmap copy = bitmap.copy(Bitmap.Config.ARGB_8888, false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (write(copy, Bitmap.CompressFormat.WEBP, file)) {
                    scanMediaFile(context, file);
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.saveBitmapComplete();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Writes the bitmap as a JPEG into file; returns its path, or null when it could not be written.
     */
    public static String addJpgSketchToGallery(Context context, Bitmap bitmap, File file) {
        if (!write(bitmap, Bitmap.CompressFormat.JPEG, file)) {
            return null;
        }
        scanMediaFile(context, file);
        return file.getAbsolutePath();
    }

    private static boolean write(Bitmap bitmap, Bitmap.CompressFormat format, File file) {
        try (OutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(format, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The drawing over its background, which is stretched to the drawing's size and drawn with
     * the given alpha (0-255) on white. A null background leaves the white.
     */
    public static Bitmap compositionBitmap(Bitmap drawBitmap, Bitmap bgBitmap, int alpha) {
        Bitmap result = Bitmap.createBitmap(drawBitmap.getWidth(), drawBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.WHITE);
        if (bgBitmap != null) {
            Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
            paint.setAlpha(alpha);
            canvas.drawBitmap(bgBitmap, null, new Rect(0, 0, result.getWidth(), result.getHeight()), paint);
        }
        canvas.drawBitmap(drawBitmap, 0, 0, null);
        return result;
    }

    /**
     * Tells the media store that the file was added, changed or deleted.
     */
    public static void scanMediaFile(Context context, File file) {
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
    }
}
