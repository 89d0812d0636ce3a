/*
 * Text entry screen. Done rejects blank input, draws the trimmed text once into a bitmap sized to
 * fit it, and stores that bitmap and the seek bar's progress as its opacity in the static
 * BitmapState fields. It then finishes with RESULT_OK and no data, so whoever receives the result
 * must read BitmapState.
 */
package com.pelnotra.musicmedia.weddingphotosuit.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Toast;

import com.pelnotra.musicmedia.weddingphotosuit.R;
import com.pelnotra.musicmedia.weddingphotosuit.splashexit.activity.BaseActivity;

import holders.BitmapState;

/**
 * Renders the typed text into a bitmap and returns it, with the chosen opacity, through BitmapState.
 */
public class AddTextActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_text);
        final EditText textField = findViewById(R.id.etText);
        final SeekBar opacityBar = findViewById(R.id.sbOpacity);
        closeOnBack();
        findViewById(R.id.ivDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = textField.getText().toString().trim();
                // The check runs after trimming, so text made only of spaces also counts as empty,
                // and renderText never gets an empty string, whose zero measured width
                // createBitmap would refuse.
                if (text.isEmpty()) {
                    Toast.makeText(AddTextActivity.this, "Please enter some text", Toast.LENGTH_SHORT).show();
                    return;
                }
                BitmapState.bitmap = renderText(text);
                // The progress is used unscaled as an alpha, so the bar's maximum has to be 255 to
                // fit BitmapState's range.
                BitmapState.alpha = opacityBar.getProgress();
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    // A bitmap just big enough for the text: measured width by ascent-to-descent height.
    private Bitmap renderText(String text) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(48);
        paint.setColor(0xFF212121);
        Paint.FontMetrics fm = paint.getFontMetrics();
        int width = (int) Math.ceil(paint.measureText(text));
        int height = (int) Math.ceil(fm.descent - fm.ascent);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Ascent is negative, so a baseline at -ascent puts the tallest glyph at the top edge; for
        // example, ascent -44.5 puts the baseline at y 44.5.
        new Canvas(bitmap).drawText(text, 0, -fm.ascent, paint);
        return bitmap;
    }
}
