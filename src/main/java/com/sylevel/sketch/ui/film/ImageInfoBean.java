/*
 * Holds one image entry: its file path, an optional Uri and a selected flag, with plain getters
 * and setters.
 */
package com.sylevel.sketch.ui.film;

import android.net.Uri;

import java.io.Serializable;

public class ImageInfoBean implements Serializable {
    private String imgPath;
    private Uri imgUri;
    /**
     * Selection state; within the bean only setImgSelected changes it after construction.
     */
    private boolean imgSelected;

    /**
     * Leaves imgUri null, so getImgUri returns null for beans made this way.
     */
    public ImageInfoBean(String imgPath, boolean imgSelected) {
        this.imgPath = imgPath;
        this.imgSelected = imgSelected;
    }

    public ImageInfoBean(String imgPath, Uri imgUri, boolean imgSelected) {
        this.imgPath = imgPath;
        this.imgUri = imgUri;
        this.imgSelected = imgSelected;
    }

    public boolean isImgSelected() {
        return imgSelected;
    }

    public void setImgSelected(boolean imgSelected) {
        this.imgSelected = imgSelected;
    }

    public String getImgPath() {
        return imgPath;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public Uri getImgUri() {
        return imgUri;
    }

    public void setImgUri(Uri imgUri) {
        this.imgUri = imgUri;
    }

    /**
     * Lists all three fields, for logging.
     */
    @Override
    public String toString() {
        return "ImageInfoBean{" +
                "imgPath='" + imgPath + '\'' +
                ", imgUri=" + imgUri +
                ", imgSelected=" + imgSelected +
                '}';
    }
}
