/*
 * Result screen. It decodes the file at EditActivity.savedPath for display and offers that file to
 * other apps through a share chooser as a JPEG stream. Home finishes with RESULT_OK, while the
 * back button finishes through onBackPressed without setting a result.
 */
package com.pelnotra.musicmedia.weddingphotosuit.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.pelnotra.musicmedia.weddingphotosuit.R;
import com.pelnotra.musicmedia.weddingphotosuit.splashexit.activity.BaseActivity;

import java.io.File;

/**
 * Shows the picture saved by EditActivity and shares it. Home closes the editing screens.
 */
public class ShareActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        ImageView imageView = findViewById(R.id.ivImage);
        // decodeFile returns null for a missing or unreadable file, which leaves the image view
        // empty.
        imageView.setImageBitmap(BitmapFactory.decodeFile(EditActivity.savedPath));
        closeOnBack();
        findViewById(R.id.ivHome).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });
        findViewById(R.id.ivShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/jpeg");
                // The stream is a file Uri built from the same savedPath, so the receiving app
                // reads that file itself.
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(EditActivity.savedPath)));
                startActivity(Intent.createChooser(intent, "Share image"));
            }
        });
    }
}
