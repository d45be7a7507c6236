// Stand-in for Android Image Cropper's CropImageActivity (not served): no UI; in onCreate it decodes the
// source image, crops its centre to the aspect ratio, scales it to the requested size, writes a JPEG to the
// cache dir and finishes with RESULT_OK and the file's Uri (RESULT_CANCELED if the image cannot be read).
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class CropImageActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri source = intent.getParcelableExtra(CropImage.IMAGE);
        try {
            InputStream in = getContentResolver().openInputStream(source);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int ratioX = intent.getIntExtra(CropImage.RATIO_WIDE, 0);
            int ratioY = intent.getIntExtra(CropImage.RATIO_HIGH, 0);
            if (ratioX > 0 && ratioY > 0) {
                if ((long) width * ratioY > (long) height * ratioX) {
                    width = Math.max(1, height * ratioX / ratioY);
                } else {
                    height = Math.max(1, width * ratioY / ratioX);
                }
            }
            // Always the centre; the library lets the user place the crop.
            Bitmap cropped = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2, (bitmap.getHeight() - height) / 2, width, height);
            int reqWidth = intent.getIntExtra(CropImage.SIZE_WIDE, 0);
            int reqHeight = intent.getIntExtra(CropImage.SIZE_HIGH, 0);
            if (reqWidth > 0 && reqHeight > 0) {
                // Scaled to exactly this size; the library by default fits inside it.
                cropped = Bitmap.createScaledBitmap(cropped, reqWidth, reqHeight, true);
            }
            File file = File.createTempFile("cropped", ".jpg", getCacheDir());
            FileOutputStream out = new FileOutputStream(file);
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            setResult(RESULT_OK, new Intent().putExtra(CropImage.CROPPED, Uri.fromFile(file)));
        } catch (Exception e) {
            // The library reports a failed crop with result code 204 and the error instead.
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
