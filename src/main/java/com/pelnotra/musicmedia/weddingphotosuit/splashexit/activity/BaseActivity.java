/*
 * Shared base for the screens: on request it fills the backgrounds and stickers lists by looking
 * drawables up by name, and it wires the common back button. A subclass calls loadBackgrounds or
 * loadStickers before using those lists.
 */
package com.pelnotra.musicmedia.weddingphotosuit.splashexit.activity;

import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.pelnotra.musicmedia.weddingphotosuit.R;

import models.BackgroundItem;

import java.util.ArrayList;

/**
 * Base of the app's screens: the background and sticker drawables, found by their numbered names.
 */
public class BaseActivity extends AppCompatActivity {
    protected ArrayList<BackgroundItem> backgrounds = new ArrayList<>();
    protected ArrayList<Integer> stickers = new ArrayList<>();

    protected void loadBackgrounds() {
        backgrounds.clear();
        // These are eleven pairs, numbered 0 to 10. Unlike MainActivity's frames, a missing name
        // is not skipped here and gives an id of 0.
        for (int i = 0; i <= 10; i++) {
            backgrounds.add(new BackgroundItem(drawable("background_small_" + i), drawable("background_large_" + i)));
        }
    }

    protected void loadStickers() {
        stickers.clear();
        for (int i = 1; i <= 41; i++) {
            // Stickers run from 1 to 41, and a missing name likewise gives 0.
            stickers.add(drawable("sticker" + i));
        }
    }

    /**
     * The id of the drawable with this name, or 0 when there is none.
     */
    protected int drawable(String name) {
        return getResources().getIdentifier(name, "drawable", getPackageName());
    }

    /**
     * Makes the screen's ivBack button close it.
     */
    protected void closeOnBack() {
        // This must run after setContentView, since it looks up ivBack in the current layout.
        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Called once the editor has been opened; nothing more to do by default.
     */
    protected void onEditStarted() {
    }
}
