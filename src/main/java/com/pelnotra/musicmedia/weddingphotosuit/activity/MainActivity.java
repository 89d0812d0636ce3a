/*
 * Launcher grid of frames. onCreate rebuilds the static frames list from the numbered drawables
 * and shows it with FrameAdapter. A tap stores the grid position in FrameIndex.index before
 * opening AddPhotoActivity, so that position indexes MainActivity.frames.
 */
package com.pelnotra.musicmedia.weddingphotosuit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.pelnotra.musicmedia.weddingphotosuit.R;
import com.pelnotra.musicmedia.weddingphotosuit.splashexit.activity.BaseActivity;

import frame.FrameAdapter;
import frame.FrameIndex;
import model.BackgroundItem;

import java.util.ArrayList;

/**
 * The launcher: shows the couple frames; a tap opens AddPhotoActivity with that frame.
 */
public class MainActivity extends BaseActivity {
    public static ArrayList<BackgroundItem> frames = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // frames is static and outlives the activity, so without clearing, a second onCreate would
        // list every frame twice.
        frames.clear();
        // The frames are couple1 to couple22; numbers without a drawable are skipped.
        for (int i = 1; i <= 22; i++) {
            int resId = drawable("couple" + i);
            // Because missing numbers are skipped, a grid position can be lower than the
            // drawable's number minus one.
            if (resId != 0) {
                // A frame uses one drawable as both its thumbnail and its full image.
                frames.add(new BackgroundItem(resId, resId));
            }
        }
        GridView frameGrid = findViewById(R.id.gvFrames);
        frameGrid.setAdapter(new FrameAdapter(this, frames));
        frameGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                FrameIndex.index = position;
                startActivity(new Intent(MainActivity.this, AddPhotoActivity.class));
            }
        });
    }
}
