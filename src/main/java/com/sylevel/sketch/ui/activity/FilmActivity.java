/*
 * Lists the device's images in a three-column grid and copies the picked one into the app's own
 * pictures folder. onCreate reads the draft key, fills mList from the media store, and only then
 * builds the adapter on that list. A click copies the file and returns its path to the caller; if
 * the copy fails, the activity stays open.
 */
package com.sylevel.sketch.ui.activity;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sylevel.sketch.R;
import com.sylevel.sketch.ui.film.ImageInfoBean;
import com.sylevel.sketch.ui.film.RvImgAdapter;
import com.sylevel.sketch.util.ToastUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 照片选择: lists the device's images, newest first. The chosen one is copied into an app-owned
 * file named after the draft key ("draftSaveTime"), whose path goes back as "film_photo_data"
 * with result code SketchActivity.REQUEST_PROVIDER_CODE.
 */
public class FilmActivity extends AppCompatActivity {

    private final List<ImageInfoBean> mList = new ArrayList<>();
    private long draftSaveTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_film);
        // Without a key the current time is used, so the copy still gets a name of its own.
        draftSaveTime = getIntent().getLongExtra("draftSaveTime", System.currentTimeMillis());
        loadImages();

        RecyclerView recyclerView = findViewById(R.id.rcv_film);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.setAdapter(new RvImgAdapter(this, mList, new RvImgAdapter.OnRcvClickListener() {
            @Override
            public void onImgClick(String imgPath, Uri imgUri) {
                choosePhoto(imgPath);
            }
        }));
    }

    private void loadImages() {
        // The projection order fixes the column indexes read below: 0 is the row id, 1 is the file
        // path.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        // The query may return null; the list then stays empty and the grid shows nothing.
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            // Builds the image's content URI from its row id.
            Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0));
            mList.add(new ImageInfoBean(cursor.getString(1), uri, false));
        }
        cursor.close();
    }

    private void choosePhoto(String imgPath) {
        // The name is "bg_" plus the draft key with no extension, so picking again for the same
        // draft overwrites the same file.
        File target = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "bg_" + draftSaveTime);
        // try-with-resources closes both streams, also when the copy fails partway.
        try (InputStream in = new FileInputStream(imgPath); OutputStream out = new FileOutputStream(target)) {
            byte[] buf = new byte[8192];
            int n;
            // Copies in 8 KB chunks until read returns -1; n may be smaller than the buffer, so
            // only n bytes are written each time.
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        } catch (IOException e) {
            e.printStackTrace();
            ToastUtil.getInstance(this).show("图片读取失败", Toast.LENGTH_SHORT);
            // No result is set and finish is skipped, so the user can pick another image.
            return;
        }
        Intent data = new Intent();
        data.putExtra("film_photo_data", target.getAbsolutePath());
        // The result code is this request constant rather than RESULT_OK, so the caller must check
        // for it.
        setResult(SketchActivity.REQUEST_PROVIDER_CODE, data);
        finish();
    }
}
