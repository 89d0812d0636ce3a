/*
 * Runs the photo editing screen for the image in SharedImage.bitmap, which the user can place over
 * a chosen background, apply one of the StickerEffects to, decorate with stickers and save. Three
 * toolbar buttons toggle the effect, sticker and background strips, and opening one closes the
 * other two. Each sticker is a StickerView placed in stickerContainer and recorded in
 * stickerViews, and selectedSticker tracks the one in edit mode. The text button opens
 * AddTextActivity, and the bitmap it leaves in BitmapState becomes another sticker. Saving
 * captures mainFrame, crops away transparent edges, writes a JPEG in the background and then opens
 * ShareActivity, whose RESULT_OK also closes this screen.
 */
package com.pelnotra.musicmedia.weddingphotosuit.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pelnotra.musicmedia.weddingphotosuit.R;
import com.pelnotra.musicmedia.weddingphotosuit.view.HorizontalListView;
import com.pelnotra.musicmedia.weddingphotosuit.view.StickerEffects;
import com.pelnotra.musicmedia.weddingphotosuit.view.StickerView;

import adapters.EffectAdapter;
import adapters.StickerAdapter;
import holders.BitmapState;
import holders.SharedImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class EditActivity extends AppCompatActivity {

    adapters.BackgroundAdapter backgroundAdapter;
    HorizontalListView backgroundList;
    ArrayList<models.BackgroundItem> backgrounds;
    RelativeLayout mainFrame;
    ImageView backButton, backgroundView, photoView;
    FrameLayout stickerContainer;
    /**
     * The sticker in edit mode. It is null until the first sticker is added, after which
     * selectSticker and the onEdit callbacks replace it.
     */
    StickerView selectedSticker;
    StickerAdapter stickerAdapter;
    HorizontalListView stickerList;
    /**
     * Drawable ids in the order the sticker strip shows them, so a tapped strip position indexes
     * straight into this list.
     */
    ArrayList<Integer> stickerIds;
    ImageView saveButton;
    LinearLayout effectButton, stickerButton, textButton, backgroundButton;
    LinearLayout effectPanel;
    LinearLayout stickerPanel, backPanel;
    EffectAdapter effectAdapter;
    HorizontalListView effectList;
    /**
     * Holds ten copies of the same drawable, so only the tapped position, not the image, decides
     * which effect runs.
     */
    ArrayList<Integer> effectThumbs;
    /**
     * These are static, so they outlive this instance. savedFile is null after a failed write, and
     * onPostExecute checks for that.
     */
    public static File savedFile;
    public static String savedPath;
    /**
     * The stacking order of the stickers added so far. Delete removes an entry and onTop moves an
     * entry to the end.
     */
    ArrayList<View> stickerViews = new ArrayList<>();
    /**
     * Takes the current sticker out of edit mode and does nothing while no sticker has been
     * selected. Taps on the main frame and every toolbar button call it first.
     */
    listeners.DeselectListener deselectListener = new listeners.DeselectListener() {
        @Override
        public void onDeselect() {
            if (EditActivity.this.selectedSticker != null) {
                EditActivity.this.selectedSticker.setInEdit(false);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);
        this.effectThumbs = new ArrayList<>();
        this.stickerIds = new ArrayList<>();
        this.photoView = findViewById(R.id.iv_img);
        // SharedImage.bitmap must already hold the photo when this screen starts. SaveTask later
        // overwrites it with the captured and cropped result.
        this.photoView.setImageBitmap(SharedImage.bitmap);
        this.backButton = findViewById(R.id.ivBack);
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditActivity.this.onBackPressed();
            }
        });
        this.backgroundView = findViewById(R.id.ivBackground);
        this.effectButton = findViewById(R.id.llEffect);
        this.stickerButton = findViewById(R.id.llSticker);
        this.effectPanel = findViewById(R.id.ll_effect);
        this.backPanel = findViewById(R.id.ll_back);
        this.backgroundButton = findViewById(R.id.llBack);
        this.stickerPanel = findViewById(R.id.ll_sticker);
        this.textButton = findViewById(R.id.llText);
        this.effectList = findViewById(R.id.hlv_effect);
        // This must follow the effectList lookup and the effectThumbs allocation, because
        // setupEffects fills that list and attaches the adapter to that view.
        setupEffects();
        this.stickerContainer = findViewById(R.id.fl_sticker);
        this.stickerList = findViewById(R.id.hlv_sticker);
        // The ids are loaded before the adapter is built, so the strip starts with all 41
        // stickers.
        loadStickers();
        this.stickerAdapter = new StickerAdapter(this, this.stickerIds);
        this.stickerList.setAdapter(this.stickerAdapter);
        this.stickerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                EditActivity.this.addSticker(EditActivity.this.stickerIds.get(position).intValue());
            }
        });
        // loadBackgrounds creates the list, so it has to run before the adapter on the next lines
        // receives it.
        loadBackgrounds();
        this.backgroundList = findViewById(R.id.hlv_back);
        this.backgroundAdapter = new adapters.BackgroundAdapter(this, this.backgrounds);
        this.backgroundList.setAdapter(this.backgroundAdapter);
        this.backgroundList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The strip is redrawn and the preview gets the item's large resource. For
                // example, tapping position 3 shows background_large_3.
                EditActivity.this.backgroundAdapter.notifyDataSetChanged();
                EditActivity.this.backgroundView.setImageResource(EditActivity.this.backgrounds.get(position).getLargeResource());
            }
        });
        this.mainFrame = findViewById(R.id.main_frm);
        // A tap on an empty part of the frame, outside any sticker, ends sticker editing.
        this.mainFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditActivity.this.deselectListener.onDeselect();
            }
        });
        this.saveButton = findViewById(R.id.ivSave);
        // Toggle: if this panel is open it closes; otherwise it opens and the other two close, so
        // at most one panel is visible after any toolbar tap.
        this.effectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditActivity.this.deselectListener.onDeselect();
                if (EditActivity.this.effectPanel.getVisibility() == View.VISIBLE) {
                    EditActivity.this.effectPanel.setVisibility(View.GONE);
                } else {
                    EditActivity.this.effectPanel.setVisibility(View.VISIBLE);
                    EditActivity.this.stickerPanel.setVisibility(View.GONE);
                    EditActivity.this.backPanel.setVisibility(View.GONE);
                }
            }
        });
        // Same toggle rule as the effect button, applied to the sticker strip.
        this.stickerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditActivity.this.deselectListener.onDeselect();
                if (EditActivity.this.stickerPanel.getVisibility() == View.VISIBLE) {
                    EditActivity.this.stickerPanel.setVisibility(View.GONE);
                } else {
                    EditActivity.this.stickerPanel.setVisibility(View.VISIBLE);
                    EditActivity.this.effectPanel.setVisibility(View.GONE);
                    EditActivity.this.backPanel.setVisibility(View.GONE);
                }
            }
        });
        this.textButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditActivity.this.deselectListener.onDeselect();
                EditActivity.this.effectPanel.setVisibility(View.GONE);
                EditActivity.this.stickerPanel.setVisibility(View.GONE);
                EditActivity.this.backPanel.setVisibility(View.GONE);
                // Request code 111 is the one onActivityResult turns into a text sticker.
                EditActivity.this.startActivityForResult(new Intent(EditActivity.this, AddTextActivity.class), 111);
            }
        });
        // Same toggle rule, applied to the background strip.
        this.backgroundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditActivity.this.deselectListener.onDeselect();
                if (EditActivity.this.backPanel.getVisibility() == View.VISIBLE) {
                    EditActivity.this.backPanel.setVisibility(View.GONE);
                } else {
                    EditActivity.this.backPanel.setVisibility(View.VISIBLE);
                    EditActivity.this.effectPanel.setVisibility(View.GONE);
                    EditActivity.this.stickerPanel.setVisibility(View.GONE);
                }
            }
        });
        this.saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditActivity.this.deselectListener.onDeselect();
                EditActivity.this.stickerPanel.setVisibility(View.GONE);
                EditActivity.this.backPanel.setVisibility(View.GONE);
                EditActivity.this.effectPanel.setVisibility(View.GONE);
                // The photo and the sticker layer are forced visible so that both appear in the
                // capture taken in onPreExecute.
                EditActivity.this.photoView.setVisibility(View.VISIBLE);
                EditActivity.this.stickerContainer.setVisibility(View.VISIBLE);
                EditActivity.this.startSave();
            }
        });
    }

    private void startSave() {
        // An AsyncTask instance runs only once, so each press builds a new task. Its onPreExecute
        // runs on the UI thread before this call returns.
        new SaveTask().execute();
    }

    private void setupEffects() {
        // Fills ten entries, so the strip offers positions 0 to 9.
        for (int i = 0; i < 10; i++) {
            this.effectThumbs.add(Integer.valueOf(R.drawable.effect_thumb));
        }
        this.effectAdapter = new EffectAdapter(this, this.effectThumbs);
        this.effectList.setAdapter(this.effectAdapter);
        this.effectList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                EditActivity.this.effectAdapter.setSelectedPosition(position);
                EditActivity.this.effectAdapter.notifyDataSetChanged();
                // Each position runs the matching StickerEffects method on both the photo and the
                // background so they stay consistent. For example, position 3 calls applyEffect3
                // on each view.
                if (position == 0) {
                    StickerEffects.applyEffect0(EditActivity.this.photoView);
                    StickerEffects.applyEffect0(EditActivity.this.backgroundView);
                } else if (position == 1) {
                    StickerEffects.applyEffect1(EditActivity.this.photoView);
                    StickerEffects.applyEffect1(EditActivity.this.backgroundView);
                } else if (position == 2) {
                    StickerEffects.applyEffect2(EditActivity.this.photoView);
                    StickerEffects.applyEffect2(EditActivity.this.backgroundView);
                } else if (position == 3) {
                    StickerEffects.applyEffect3(EditActivity.this.photoView);
                    StickerEffects.applyEffect3(EditActivity.this.backgroundView);
                } else if (position == 4) {
                    StickerEffects.applyEffect4(EditActivity.this.photoView);
                    StickerEffects.applyEffect4(EditActivity.this.backgroundView);
                } else if (position == 5) {
                    StickerEffects.applyEffect5(EditActivity.this.photoView);
                    StickerEffects.applyEffect5(EditActivity.this.backgroundView);
                } else if (position == 6) {
                    StickerEffects.applyEffect6(EditActivity.this.photoView);
                    StickerEffects.applyEffect6(EditActivity.this.backgroundView);
                } else if (position == 7) {
                    StickerEffects.applyEffect7(EditActivity.this.photoView);
                    StickerEffects.applyEffect7(EditActivity.this.backgroundView);
                } else if (position == 8) {
                    StickerEffects.applyEffect8(EditActivity.this.photoView);
                    StickerEffects.applyEffect8(EditActivity.this.backgroundView);
                } else if (position == 9) {
                    StickerEffects.applyEffect9(EditActivity.this.photoView);
                    StickerEffects.applyEffect9(EditActivity.this.backgroundView);
                } else if (position == 10) {
                    StickerEffects.applyEffect10(EditActivity.this.photoView);
                    StickerEffects.applyEffect10(EditActivity.this.backgroundView);
                }
            }
        });
    }

    private void loadStickers() {
        // Clearing first keeps a repeated call from listing every sticker twice.
        this.stickerIds.clear();
        this.stickerIds.add(Integer.valueOf(R.drawable.sticker1));
        this.stickerIds.add(Integer.valueOf(R.drawable.sticker2));
        this.stickerIds.add(Integer.valueOf(R.drawable.sticker3));
        this.stickerIds.add(Integer.valueOf(R.drawable.sticker4));
        this.stickerIds.add(Integer.valueOf(R.drawable.sticker5));
        this.stickerIds.add(Integer.valueOf(R.drawable.sticker6));
        this.stickerIds.add(Integer.valueOf(R.drawable.sticker7));
        this.stickerIds.add(Integer.valueOf(R.drawable.sticker8));
        this.stickerIds.add(Integer.valueOf(R.drawable.sticker9));
        this.stickerIds.add(Integer.valueOf(R.drawable.sticker10));
        this.stickerIds.add(Integer.valueOf(R.drawable.sticker11));
        this.stickerIds.add(Integer.valueOf(R.drawable.sticker12));
        this.stickerIds.add(Integer.valueOf(R.drawable.sticker13));
        this.stickerIds.add(Integer.valueOf(R.drawable.sticker14));
        this.stickerIds.add(Integer.valueOf(R.drawable.sticker15));
        this.stickerIds.add(Integer.valueOf(R.drawable.sticker16));
        this.stickerIds.add(Integer.valueOf(R.drawable.sticker17));
        this.stickerIds.add(Integer.valueOf(R.drawable.sticker18));
        this.stickerIds.add(Integer.valueOf(R.drawable.sticker19));
        this.stickerIds.add(Integer.valueOf(R.drawable.sticker20));
        this.stickerIds.add(Integer.valueOf(R.drawable.sticker21));
        this.stickerIds.add(Integer.valueOf(R.drawable.sticker22));
        this.stickerIds.add(Integer.valueOf(R.drawable.sticker23));
        this.stickerIds.add(Integer.valueOf(R.drawable.sticker24));
        this.stickerIds.add(Integer.valueOf(R.drawable.sticker25));
        this.stickerIds.add(Integer.valueOf(R.drawable.sticker26));
        this.stickerIds.add(Integer.valueOf(R.drawable.sticker27));
        this.stickerIds.add(Integer.valueOf(R.drawable.sticker28));
        this.stickerIds.add(Integer.valueOf(R.drawable.sticker29));
        this.stickerIds.add(Integer.valueOf(R.drawable.sticker30));
        this.stickerIds.add(Integer.valueOf(R.drawable.sticker31));
        this.stickerIds.add(Integer.valueOf(R.drawable.sticker32));
        this.stickerIds.add(Integer.valueOf(R.drawable.sticker33));
        this.stickerIds.add(Integer.valueOf(R.drawable.sticker34));
        this.stickerIds.add(Integer.valueOf(R.drawable.sticker35));
        this.stickerIds.add(Integer.valueOf(R.drawable.sticker36));
        this.stickerIds.add(Integer.valueOf(R.drawable.sticker37));
        this.stickerIds.add(Integer.valueOf(R.drawable.sticker38));
        this.stickerIds.add(Integer.valueOf(R.drawable.sticker39));
        this.stickerIds.add(Integer.valueOf(R.drawable.sticker40));
        this.stickerIds.add(Integer.valueOf(R.drawable.sticker41));
    }

    private void loadBackgrounds() {
        // A fresh list on each call, where each item pairs a small drawable id with a large one
        // for the same background.
        this.backgrounds = new ArrayList<>();
        this.backgrounds.add(new models.BackgroundItem(R.drawable.background_small_0, R.drawable.background_large_0));
        this.backgrounds.add(new models.BackgroundItem(R.drawable.background_small_1, R.drawable.background_large_1));
        this.backgrounds.add(new models.BackgroundItem(R.drawable.background_small_2, R.drawable.background_large_2));
        this.backgrounds.add(new models.BackgroundItem(R.drawable.background_small_3, R.drawable.background_large_3));
        this.backgrounds.add(new models.BackgroundItem(R.drawable.background_small_4, R.drawable.background_large_4));
        this.backgrounds.add(new models.BackgroundItem(R.drawable.background_small_5, R.drawable.background_large_5));
        this.backgrounds.add(new models.BackgroundItem(R.drawable.background_small_6, R.drawable.background_large_6));
        this.backgrounds.add(new models.BackgroundItem(R.drawable.background_small_7, R.drawable.background_large_7));
        this.backgrounds.add(new models.BackgroundItem(R.drawable.background_small_8, R.drawable.background_large_8));
        this.backgrounds.add(new models.BackgroundItem(R.drawable.background_small_9, R.drawable.background_large_9));
        this.backgrounds.add(new models.BackgroundItem(R.drawable.background_small_10, R.drawable.background_large_10));
    }

    // Scales the alpha of every pixel by the given alpha (0-255).
    public Bitmap applyAlphaMask(Bitmap original, int alpha) {
        Bitmap bitmap;
        // A mutable input is changed in place and returned. An immutable one is copied to a
        // mutable ARGB_8888 bitmap and the original is left as it was.
        if (original.isMutable()) {
            bitmap = original;
        } else {
            bitmap = original.copy(Bitmap.Config.ARGB_8888, true);
        }
        Canvas canvas = new Canvas(bitmap);
        // DST_IN keeps each destination pixel scaled by the source colour's alpha, which here is
        // only the low 8 bits of alpha. For example, alpha 128 turns a fully opaque pixel to about
        // half opacity, and 256 acts as 0.
        canvas.drawColor((alpha & 0xff) << 24, PorterDuff.Mode.DST_IN);
        return bitmap;
    }

    private void selectSticker(StickerView sticker) {
        // The previous sticker is released first, so at most one sticker is in edit mode after
        // this call.
        if (this.selectedSticker != null) {
            this.selectedSticker.setInEdit(false);
        }
        this.selectedSticker = sticker;
        this.selectedSticker.setInEdit(true);
    }

    private Bitmap captureView(View v) {
        // The bitmap matches the view's current laid-out size, so a view of width or height 0
        // makes createBitmap throw.
        Bitmap screenshot = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(screenshot));
        return screenshot;
    }

    // Crops to the bounds of the non-transparent pixels; returns null if all pixels are transparent.
    Bitmap cropToContent(Bitmap bitmap) {
        // The bounds start inverted, with first at the full size and last at -1, so any visible
        // pixel tightens them, and with none they stay inverted.
        int firstX = bitmap.getWidth();
        int firstY = bitmap.getHeight();
        int lastX = -1;
        int lastY = -1;
        // Here x is the row index and y the column index. getPixel takes the column first, hence
        // getPixel(y, x).
        for (int x = 0; x < bitmap.getHeight(); x++) {
            for (int y = 0; y < bitmap.getWidth(); y++) {
                // Any alpha above 0 counts as content, so even a faint shadow widens the crop.
                if (((bitmap.getPixel(y, x) >> 24) & 0xff) > 0) {
                    if (y < firstX) {
                        firstX = y;
                    }
                    if (y > lastX) {
                        lastX = y;
                    }
                    if (x < firstY) {
                        firstY = x;
                    }
                    if (x > lastY) {
                        lastY = x;
                    }
                }
            }
        }
        // For example, if visible pixels span columns 2 to 5 and rows 1 to 3, the crop starts at
        // (2,1) and is 4 wide by 3 high.
        if (lastX >= firstX && lastY >= firstY) {
            return Bitmap.createBitmap(bitmap, firstX, firstY, (lastX - firstX) + 1, (lastY - firstY) + 1);
        }
        return null;
    }

    private void saveBitmap(Bitmap bitmap) {
        File externalStorageDir = Environment.getExternalStorageDirectory();
        // The folder sits directly under the external storage root. mkdirs simply returns false
        // when the folder already exists.
        File myDir = new File(externalStorageDir.getAbsolutePath() + "/Wedding Photo Suit");
        myDir.mkdirs();
        // The name has one-second resolution, so two saves in the same second produce the same
        // name and the second write replaces the first file.
        String fname = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpeg";
        // savedFile and savedPath are static and are set before writing; a failed write clears
        // savedFile, so the share screen does not open.
        savedFile = new File(myDir, fname);
        savedFile.renameTo(savedFile);
        String capturedImageFilePath = "file://" + externalStorageDir.getAbsolutePath() + "/Wedding Photo Suit/" + fname;
        savedPath = externalStorageDir.getAbsolutePath() + "/Wedding Photo Suit/" + fname;
        Log.d("cache uri=", capturedImageFilePath);
        try {
            OutputStream outStream = new FileOutputStream(savedFile);
            // JPEG at quality 100 stores no alpha channel, so any transparency left after cropping
            // is flattened in the file.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
            outStream.flush();
            outStream.close();
            // This asks the media scanner to index the new file so that gallery apps can list it.
            sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(savedFile)));
        } catch (Exception e) {
            e.printStackTrace();
            savedFile = null;
        }
    }

    private void addSticker(int resourceId) {
        // Builds a sticker from a drawable resource and wires its delete, edit and bring-to-top
        // callbacks to this screen's list and container.
        final StickerView sticker = new StickerView(this);
        sticker.setImageResource(resourceId);
        sticker.setOperationListener(new StickerView.OperationListener() {
            @Override
            public void onDeleteClick() {
                // Delete removes the sticker from both the tracking list and the container,
                // keeping the two in step.
                EditActivity.this.stickerViews.remove(sticker);
                EditActivity.this.stickerContainer.removeView(sticker);
            }

            @Override
            public void onEdit(StickerView stickerView) {
                EditActivity.this.selectedSticker.setInEdit(false);
                EditActivity.this.selectedSticker = stickerView;
                EditActivity.this.selectedSticker.setInEdit(true);
            }

            @Override
            public void onTop(StickerView stickerView) {
                // Moves the sticker to the end of stickerViews unless it is already last. For
                // example, [A, B, C] with A becomes [B, C, A].
                int position = EditActivity.this.stickerViews.indexOf(stickerView);
                if (position != EditActivity.this.stickerViews.size() - 1) {
                    View removed = EditActivity.this.stickerViews.remove(position);
                    EditActivity.this.stickerViews.add(EditActivity.this.stickerViews.size(), removed);
                }
            }
        });
        // The layer's size is reset from photoView's current size on each added sticker, so it
        // follows the photo if the photo's size has changed.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(this.photoView.getWidth(), this.photoView.getHeight());
        // The sticker layer is sized to the photo's
        // current laid-out size and centred, so stickers share the photo's area.
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.stickerContainer.setLayoutParams(params);
        // Later children draw over earlier ones, so a new sticker appears above the existing
        // stickers and takes the selection.
        this.stickerContainer.addView(sticker);
        this.stickerViews.add(sticker);
        selectSticker(sticker);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 300 matches the ShareActivity request in SaveTask. A RESULT_OK from it
        // is passed on to this screen's caller and this screen closes.
        if (requestCode == 300 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
            return;
        }
        if (requestCode == 111 && resultCode == RESULT_OK) {
            // The alpha chosen in the text screen is applied first, and then the bitmap is doubled
            // in size without filtering. For example, 200x50 becomes 400x100.
            BitmapState.bitmap = applyAlphaMask(BitmapState.bitmap, BitmapState.alpha);
            BitmapState.bitmap = Bitmap.createScaledBitmap(BitmapState.bitmap, BitmapState.bitmap.getWidth() * 2, BitmapState.bitmap.getHeight() * 2, false);
            // The sticker setup below matches addSticker, except that the image comes from a
            // bitmap instead of a resource id.
            final StickerView sticker = new StickerView(this);
            sticker.setBitmap(BitmapState.bitmap);
            sticker.setOperationListener(new StickerView.OperationListener() {
                @Override
                public void onDeleteClick() {
                    EditActivity.this.stickerViews.remove(sticker);
                    EditActivity.this.stickerContainer.removeView(sticker);
                }

                @Override
                public void onEdit(StickerView stickerView) {
                    EditActivity.this.selectedSticker.setInEdit(false);
                    EditActivity.this.selectedSticker = stickerView;
                    EditActivity.this.selectedSticker.setInEdit(true);
                }

                @Override
                public void onTop(StickerView stickerView) {
                    int position = EditActivity.this.stickerViews.indexOf(stickerView);
                    if (position != EditActivity.this.stickerViews.size() - 1) {
                        View removed = EditActivity.this.stickerViews.remove(position);
                        EditActivity.this.stickerViews.add(EditActivity.this.stickerViews.size(), removed);
                    }
                }
            });
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(this.photoView.getWidth(), this.photoView.getHeight());
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            this.stickerContainer.setLayoutParams(params);
            this.stickerContainer.addView(sticker);
            this.stickerViews.add(sticker);
            selectSticker(sticker);
        }
    }

    private class SaveTask extends AsyncTask<String, String, String> {
        /**
         * Created in onPreExecute and dismissed in onPostExecute, so it stays on screen for the
         * whole background step.
         */
        ProgressDialog progressDialog;

        @Override
        protected String doInBackground(String... params) {
            // AsyncTask's default onProgressUpdate does nothing, so this message is never shown.
            publishProgress("Sleeping...");
            // Cropping and writing both run off the UI thread. A fully transparent capture crops
            // to null, and the save then fails and reports "Image not saved".
            SharedImage.bitmap = EditActivity.this.cropToContent(SharedImage.bitmap);
            EditActivity.this.saveBitmap(SharedImage.bitmap);
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            this.progressDialog.dismiss();
            // savedFile is null only when saveBitmap caught an exception during the write.
            if (savedFile == null) {
                Toast.makeText(EditActivity.this, "Image not saved", Toast.LENGTH_SHORT).show();
                return;
            }
            // Request code 300 is the one onActivityResult checks before it passes RESULT_OK back
            // and closes this screen.
            EditActivity.this.startActivityForResult(new Intent(EditActivity.this, ShareActivity.class), 300);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // This captures the whole main frame, with background, photo and sticker layer, at its
            // current size, on the UI thread. The save button deselects the sticker and closes the
            // panels first, so the frame is drawn in its final state.
            SharedImage.bitmap = EditActivity.this.captureView(EditActivity.this.mainFrame);
            this.progressDialog = new ProgressDialog(EditActivity.this);
            this.progressDialog.setMessage("Please Wait...");
            this.progressDialog.show();
        }
    }
}
