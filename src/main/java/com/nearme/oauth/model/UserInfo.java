/*
 * Both methods start an activity for a result on the given activity, so the picture comes back to
 * that activity's onActivityResult under requestCode; the caller owns the out Uri.
 */
package com.nearme.oauth.model;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Starts the camera or the gallery for the player's picture; the image is written to out.
 */
public class UserInfo {

    public static void doTakePhoto(Activity activity, Uri out, int requestCode) {
        Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        it.putExtra(MediaStore.EXTRA_OUTPUT, out);
        activity.startActivityForResult(it, requestCode);
    }

    public static void doPickPhotoFromGallery(Activity activity, Uri out, int requestCode) {
        Intent it = new Intent(Intent.ACTION_GET_CONTENT);
        it.setType("image/*");
        // These extras ask for a square 1:1 crop. With return-data false, the image is expected at
        // out rather than inside the result intent.
        it.putExtra("crop", "true");
        it.putExtra("aspectX", 1);
        it.putExtra("aspectY", 1);
        it.putExtra("return-data", false);
        it.putExtra(MediaStore.EXTRA_OUTPUT, out);
        activity.startActivityForResult(it, requestCode);
    }
}
