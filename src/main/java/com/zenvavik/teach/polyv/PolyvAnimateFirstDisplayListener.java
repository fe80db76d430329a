/*
 * Fades an image in on the first successful load of each URI. The URIs are kept in a static
 * synchronized list shared by every instance, so later loads of the same URI appear without
 * animation.
 */
package com.zenvavik.teach.polyv;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class PolyvAnimateFirstDisplayListener extends SimpleImageLoadingListener {

    public static List<String> displayedImages =  Collections.synchronizedList(new LinkedList<String>());

    boolean cacheFound;

    @Override
    public void onLoadingStarted(String imageUri, View view) {
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        // A failed load with no bitmap is not recorded, so a later success still animates.
        if(loadedImage != null){
            ImageView imageView = (ImageView)view;
            //只执行一次加载动画
            if (!displayedImages.contains(imageUri)) {
                FadeInBitmapDisplayer.animate(imageView, 500);
                displayedImages.add(imageUri);
            }
        }
    }
}
