package com.zenvavik.teach;

import android.app.Application;

import com.blankj.utilcode.util.Utils;
import com.easefun.polyvsdk.PolyvDownloaderManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zenvavik.teach.db.DaoMaster;
import com.zenvavik.teach.db.DaoSession;
import com.zenvavik.teach.utils.PolyvStorageUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * Sets up the libraries that the native screens use and holds the app's greenDAO session.
 */
public class MyApplication extends Application {

    /** A route that arrived (from WeChat) before MainActivity could receive it; handed on once. */
    public static String ROUTE_EXTRAS;

    private DaoSession mDaoSession;

    @Override
    public void onCreate() {
        super.onCreate();
        Utils.init(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        // Polyv's download folder is on the first mounted external storage; with none there is no folder.
        ArrayList<File> dirs = PolyvStorageUtils.getExternalFilesDirs(this);
        if (!dirs.isEmpty()) {
            PolyvDownloaderManager.setDownloadDir(new File(dirs.get(0), "polyvdownload"));
        }
        mDaoSession = new DaoMaster(new DaoMaster.DevOpenHelper(this, "zenvavik.db").getWritableDb()).newSession();
    }

    public DaoSession getDaoSession() {
        return mDaoSession;
    }
}
