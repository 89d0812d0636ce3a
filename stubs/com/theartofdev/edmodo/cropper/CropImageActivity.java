// Stand-in for the image-cropper library, written from the app's calls, with only the members the app uses.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

// Shows the picture and, on "Crop", returns the largest centred part with the asked aspect ratio.
public class CropImageActivity extends Activity {
    private Bitmap picture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try (InputStream in = getContentResolver().openInputStream(getIntent().getData())) {
            picture = BitmapFactory.decodeStream(in);
            if (picture == null) {
                throw new IOException("Cannot decode " + getIntent().getData());
            }
        } catch (Exception e) {
            fail(e);
            return;
        }
        ImageView preview = new ImageView(this);
        preview.setImageBitmap(picture);
        Button crop = new Button(this);
        crop.setText("Crop");
        crop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                crop();
            }
        });
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(preview, new LinearLayout.LayoutParams(MATCH_PARENT, 0, 1));
        layout.addView(crop, new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        setContentView(layout);
    }

    /**
     * This stub always takes the largest centred area at the requested ratio with no user input,
     * unlike the library, where the user moves and resizes the crop window before confirming.
     */
    private void crop() {
        int ratioX = getIntent().getIntExtra(CropImage.EXTRA_RATIO_X, 1);
        int ratioY = getIntent().getIntExtra(CropImage.EXTRA_RATIO_Y, 1);
        int w = picture.getWidth(), h = picture.getHeight();
        int cropW = w, cropH = (int) ((long) w * ratioY / ratioX);
        if (cropH > h) {
            cropH = h;
            cropW = (int) ((long) h * ratioX / ratioY);
        }
        try {
            Bitmap cropped = Bitmap.createBitmap(picture, (w - cropW) / 2, (h - cropH) / 2, cropW, cropH);
            File file = File.createTempFile("cropped", ".jpg", getCacheDir());
            try (OutputStream out = new FileOutputStream(file)) {
                cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
            finish();
        } catch (Exception e) {
            fail(e);
        }
    }

    private void fail(Exception e) {
        setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, new Intent().putExtra(CropImage.EXTRA_ERROR, e));
        finish();
    }
}
