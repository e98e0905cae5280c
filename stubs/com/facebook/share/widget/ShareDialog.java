/*
 * Stand-in for the Facebook SDK (a sign-in service, not rebuilt): the share dialog starts the share
 * screen carrying the photos.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

import java.util.ArrayList;

public class ShareDialog {
    public static final String ACTION_SHARE = "com.facebook.SHARE";
    public static final String EXTRA_PHOTOS = "photos";

    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public void show(SharePhotoContent content) {
        ArrayList<Bitmap> photos = new ArrayList<>();
        for (SharePhoto photo : content.getPhotos()) {
            photos.add(photo.getBitmap());
        }
        Intent intent = new Intent(ACTION_SHARE);
        intent.putParcelableArrayListExtra(EXTRA_PHOTOS, photos);
        activity.startActivity(intent);
    }
}
