// Stand-in for Android Image Cropper's CropImage (not served): picks an image (ACTION_GET_CONTENT for
// image/*, request code 200) and crops it in CropImageActivity (request code 203, no UI): centre crop to the
// aspect ratio, scaled to the requested size, written as a JPEG to the cache dir.
package com.theartofdev.edmodo.cropper;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import java.io.InputStream;

public final class CropImage {
    // The extras between CropImage and CropImageActivity: the image to crop, the crop's ratio and size, the result.
    static final String IMAGE = "cropper.image";
    static final String RATIO_WIDE = "cropper.ratioWide";
    static final String RATIO_HIGH = "cropper.ratioHigh";
    static final String SIZE_WIDE = "cropper.sizeWide";
    static final String SIZE_HIGH = "cropper.sizeHigh";
    static final String CROPPED = "cropper.cropped";
    private static final int PICK_REQUEST = 200;
    private static final int CROP_REQUEST = 203;

    private CropImage() {
    }

    public static void startPickImageActivity(Activity activity) {
        // Only a content picker; the library's version offers a chooser that includes camera apps.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        activity.startActivityForResult(intent, PICK_REQUEST);
    }

    public static Uri getPickImageResultUri(Context context, Intent data) {
        // Null data gives null here; the library instead returns the camera capture file's Uri.
        return data != null ? data.getData() : null;
    }

    /** True when READ_EXTERNAL_STORAGE is not granted and the image cannot be opened without it. */
    public static boolean isReadExternalStoragePermissionsRequired(Context context, Uri uri) {
        if (Build.VERSION.SDK_INT < 23 || context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        try {
            InputStream stream = context.getContentResolver().openInputStream(uri);
            if (stream != null) {
                stream.close();
            }
            return false;
        } catch (Exception e) {
            return true;
        }
    }

    public static ActivityBuilder activity(Uri uri) {
        return new ActivityBuilder(uri);
    }

    public static ActivityResult getActivityResult(Intent data) {
        return data != null ? new ActivityResult((Uri) data.getParcelableExtra(CROPPED)) : null;
    }

    /** Only the ratio and the size are kept (0 when unset); the guidelines, shape, zoom and touch have no UI to change here. */
    public static final class ActivityBuilder {
        private final Uri source;
        private int ratioWide;
        private int ratioHigh;
        private int sizeWide;
        private int sizeHigh;

        private ActivityBuilder(Uri source) {
            this.source = source;
        }

        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            return this;
        }

        public ActivityBuilder setCropShape(CropImageView.CropShape cropShape) {
            return this;
        }

        public ActivityBuilder setAspectRatio(int wide, int high) {
            this.ratioWide = wide;
            this.ratioHigh = high;
            return this;
        }

        public ActivityBuilder setFixAspectRatio(boolean fixAspectRatio) {
            return this;
        }

        public ActivityBuilder setMultiTouchEnabled(boolean multiTouchEnabled) {
            return this;
        }

        public ActivityBuilder setAutoZoomEnabled(boolean autoZoomEnabled) {
            return this;
        }

        public ActivityBuilder setRequestedSize(int wide, int high) {
            this.sizeWide = wide;
            this.sizeHigh = high;
            return this;
        }

        public void start(Activity activity) {
            Intent intent = new Intent(activity, CropImageActivity.class)
                    .putExtra(IMAGE, source)
                    .putExtra(RATIO_WIDE, ratioWide)
                    .putExtra(RATIO_HIGH, ratioHigh)
                    .putExtra(SIZE_WIDE, sizeWide)
                    .putExtra(SIZE_HIGH, sizeHigh);
            activity.startActivityForResult(intent, CROP_REQUEST);
        }
    }

    /**
     * The library's result also carries the error, the crop rectangle and more; only the Uri is
     * kept here.
     */
    public static final class ActivityResult {
        private final Uri uri;

        ActivityResult(Uri uri) {
            this.uri = uri;
        }

        public Uri getUri() {
            return uri;
        }
    }
}
