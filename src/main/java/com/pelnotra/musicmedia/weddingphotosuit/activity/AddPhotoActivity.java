/*
 * Lets the user place two cropped photos, one on each side of a chosen couple frame, then flattens
 * the composed layout into one bitmap and passes it through a chain of activities. Tapping an add
 * button records the side in SharedImage.leftSide and opens the image chooser (or asks for camera
 * permission). The chosen Uri is cropped square, scaled to the screen and handed to
 * FreeCropActivity through SharedImage.image; its result is shown in the left or right view. Done
 * captures mainFrame into SharedImage.image and opens EraseActivity, then EditActivity, and
 * success there finishes this activity with RESULT_OK.
 */
package com.pelnotra.musicmedia.weddingphotosuit.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.view.Display;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.pelnotra.musicmedia.weddingphotosuit.R;
import com.pelnotra.musicmedia.weddingphotosuit.splashexit.activity.BaseActivity;
import com.pelnotra.musicmedia.weddingphotosuit.view.HorizontalListView;
import com.theartofdev.edmodo.cropper.CropImage;

import frame.FrameAdapter;
import frame.FrameIndex;
import listener.ImageTouchListener;
import model.BackgroundItem;
import util.SharedImage;

import java.util.ArrayList;

public class AddPhotoActivity extends BaseActivity {
   ImageView frameView;
    HorizontalListView frameList;
    ArrayList<BackgroundItem> frameItems;
     FrameAdapter frameAdapter;
     LinearLayout frameLayout;
     ImageView leftPhotoView,rightPhotoView;
     ImageView addLeftButton,addRightButton;
     FrameLayout mainFrame;
       ImageView backgroundView;
       ImageView backButton;
       HorizontalListView backgroundList;
       ImageView doneButton;
       LinearLayout imageLayout;
       /**
        * Set only when a picked image needs read-storage permission first;
        * onRequestPermissionsResult crops this Uri once request 201 is granted.
        */
       Uri pendingImageUri;

    public static boolean isPhotoSelected;
    public static int currentFrame;
    public static int selectedIndex=-1;
    ArrayList<Integer> savedIndices =new ArrayList<>();
    int photoCount=0;
    ArrayList<Bitmap> bitmaps=new ArrayList<>();
    /**
     * Scales the bitmap so its longer side matches the screen's size on the same axis, keeping the
     * aspect ratio with integer math. For example, a 1000x2000 portrait on a 1080x1920 screen
     * becomes 960x1920, since 1920*1000/2000 = 960. A square image takes the else branch and fills
     * the screen width. Passing false to createScaledBitmap turns off bilinear filtering.
     */
    private Bitmap resizeImage(Bitmap orignal) {
        Display display = getWindowManager().getDefaultDisplay();
        int scWidth = display.getWidth();
        int scHeight = display.getHeight();
        int width, height;

        if (orignal.getHeight() > orignal.getWidth()) {
            width = (scHeight * orignal.getWidth()) / orignal.getHeight();
            height = scHeight;
        } else {
            height = (scWidth * orignal.getHeight()) / orignal.getWidth();
            width = scWidth;
        }
        return Bitmap.createScaledBitmap(orignal, width, height, false);
    }
    /**
     * Draws the view into a new ARGB_8888 bitmap at its current laid-out size. The view must
     * already be measured, because createBitmap throws when the width or height is zero.
     */
    private Bitmap getBitmap(View v) {
        Bitmap returnedBitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        v.draw(canvas);
        return returnedBitmap;
    }
    private void cropImage(Uri uri) {
        // The 1:1 aspect ratio locks the crop box to a square; the result returns to
        // onActivityResult under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
        CropImage.activity(uri).setAspectRatio(1, 1).start(this);
    }
    /**
     * Rebuilds the frame choices, using the same drawable for both constructor arguments;
     * onItemClick reads position i from this list, so its order is the order shown in frameList.
     */
    private void loadFrames() {
         frameItems = new ArrayList<>();
        frameItems.add(new BackgroundItem(R.drawable.couple1, R.drawable.couple1));
        frameItems.add(new BackgroundItem(R.drawable.couple2, R.drawable.couple2));
        frameItems.add(new BackgroundItem(R.drawable.couple3, R.drawable.couple3));
        frameItems.add(new BackgroundItem(R.drawable.couple4, R.drawable.couple4));
        frameItems.add(new BackgroundItem(R.drawable.couple6, R.drawable.couple6));
        frameItems.add(new BackgroundItem(R.drawable.couple7, R.drawable.couple7));
        frameItems.add(new BackgroundItem(R.drawable.couple8, R.drawable.couple8));
        frameItems.add(new BackgroundItem(R.drawable.couple9, R.drawable.couple9));
        frameItems.add(new BackgroundItem(R.drawable.couple10, R.drawable.couple10));
        frameItems.add(new BackgroundItem(R.drawable.couple12, R.drawable.couple12));
        frameItems.add(new BackgroundItem(R.drawable.couple14, R.drawable.couple14));
        frameItems.add(new BackgroundItem(R.drawable.couple15, R.drawable.couple15));
        frameItems.add(new BackgroundItem(R.drawable.couple16, R.drawable.couple16));
        frameItems.add(new BackgroundItem(R.drawable.couple17, R.drawable.couple17));
        frameItems.add(new BackgroundItem(R.drawable.couple18, R.drawable.couple18));
        frameItems.add(new BackgroundItem(R.drawable.couple19, R.drawable.couple19));
        frameItems.add(new BackgroundItem(R.drawable.couple20, R.drawable.couple20));
        frameItems.add(new BackgroundItem(R.drawable.couple21, R.drawable.couple21));
        frameItems.add(new BackgroundItem(R.drawable.couple22, R.drawable.couple22));

    }
    /**
     * When the cropper library says camera permission must be asked for explicitly, it requests
     * CAMERA under code 2011 instead of opening the chooser, whose result returns under
     * PICK_IMAGE_CHOOSER_REQUEST_CODE.
     */
    private void startImagePickerOrPermission() {
        if (CropImage.isExplicitCameraPermissionRequired(this)) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 2011);
        } else {
            CropImage.startPickImageActivity(this);
        }
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This is the result of the chooser opened by startPickImageActivity. If read permission is
        // still needed, the Uri is kept so the grant in onRequestPermissionsResult can carry on
        // with it.
        if (requestCode == CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE && resultCode == RESULT_OK) {
            Uri imageUri = CropImage.getPickImageResultUri(this, data);
            if (CropImage.isReadExternalStoragePermissionsRequired(this, imageUri)) {
                pendingImageUri = imageUri;
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 201);
            } else {
                cropImage(imageUri);
            }
        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                Uri uri = result.getUri();
                Bitmap bitmap;
                try {
                    // Loads the cropped file at full size before resizeImage shrinks it to screen
                    // dimensions.
                    bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), uri);
                    // The scaled bitmap goes into the shared static field before FreeCropActivity
                    // starts; when request 1212 returns RESULT_OK, that same field is what gets
                    // displayed.
                    SharedImage.image = resizeImage(bitmap);
                    Intent myIntent = new Intent(this, FreeCropActivity.class);
                    startActivityForResult(myIntent, 1212);

                } catch (Exception e) {
                    // If decoding fails, no activity is started and both photo views keep their
                    // current images.
                    e.printStackTrace();
                }
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                result.getError();
            }
        } else if (requestCode == 1212 && resultCode == RESULT_OK) {
            // leftSide holds whichever add button was tapped last, so it decides which view
            // receives the image after the asynchronous pick, crop and free-crop steps.
            if (SharedImage.leftSide) {
                leftPhotoView.setImageBitmap(SharedImage.image);
            } else {
                rightPhotoView.setImageBitmap(SharedImage.image);
            }
        }else if (requestCode==11&&resultCode==RESULT_OK){
            // Request 11 is the EraseActivity opened by the done button; once it succeeds, editing
            // continues in EditActivity under request 300.
            Intent intent=new Intent(this,EditActivity.class);
            startActivityForResult(intent,300);
            onEditStarted();

        }else if (requestCode==300&&resultCode==RESULT_OK){
            // Passes success on to whoever started this activity, so the whole chain closes
            // together.
            setResult(RESULT_OK);
            finish();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_add_photo);
        loadBackgrounds();
        loadStickers();
        // A builder with nothing enabled produces a VM policy with no checks or penalties, and
        // installing it replaces any VM policy set earlier in the process.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        frameList=findViewById(R.id.hlvFrame);
        backgroundList=findViewById(R.id.hlv_back);
        frameLayout=findViewById(R.id.llFrame);
        leftPhotoView=findViewById(R.id.ivLeft);
        rightPhotoView=findViewById(R.id.ivRight);
        addLeftButton=findViewById(R.id.ivAddLeft);
        addRightButton=findViewById(R.id.ivAddRight);
        leftPhotoView.setOnTouchListener(new ImageTouchListener());
        rightPhotoView.setOnTouchListener(new ImageTouchListener());
        imageLayout=findViewById(R.id.llImg);

        frameView=findViewById(R.id.ivFrame);
        // The first frame comes from MainActivity.frames at the static FrameIndex.index, so that
        // list must already hold an entry at that index when this activity is created.
        int resId=MainActivity.frames.get(FrameIndex.index).getResId();
        frameView.setImageResource(resId);
        doneButton=findViewById(R.id.ivDone);
        mainFrame=findViewById(R.id.frm_main);
        backgroundView=findViewById(R.id.ivBackground);
        backButton=findViewById(R.id.ivBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Must run before the adapter is built, because frameItems stays null until loadFrames
        // assigns it.
        loadFrames();
        frameAdapter=new FrameAdapter(this,frameItems);
        frameList.setAdapter(frameAdapter);
        frameList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                int resourceId = frameItems.get(i).getDrawableId();
                frameView.setImageDrawable(getResources().getDrawable(resourceId));
                // FIT_XY stretches the chosen frame to the view's bounds whatever its aspect
                // ratio, so the frame always covers the whole view.
                frameView.setScaleType(ImageView.ScaleType.FIT_XY);

            }
        });
        addLeftButton.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                // The side is recorded before the picker opens because the result only arrives
                // later, in onActivityResult.
                SharedImage.leftSide=true;
             startImagePickerOrPermission();
            }
        });
        addRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedImage.leftSide=false;
                startImagePickerOrPermission();
            }
        });
        frameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the frame list; showing it hides the background list, but hiding it does
                // not bring the background list back.
                if (frameList.getVisibility()==View.GONE){
                    frameList.setVisibility(View.VISIBLE);
                    backgroundList.setVisibility(View.GONE);

                }
                else {
                    frameList.setVisibility(View.GONE);
                }
            }
        });
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Captures mainFrame as it is drawn at tap time into SharedImage.image, replacing
                // the last cropped photo stored there; EraseActivity's result returns as request
                // 11.
                SharedImage.image=getBitmap(mainFrame);
                Intent intent=new Intent(AddPhotoActivity.this,EraseActivity.class);
                startActivityForResult(intent,11);

            }
        });
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 201) {
            // The crop resumes only if a Uri is waiting and the first result is a grant; a denial,
            // an empty result array (as when the request is interrupted) or a null Uri shows the
            // toast instead.
            if (pendingImageUri != null && grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                cropImage(pendingImageUri);
            } else {
                Toast.makeText(this, "Cancelling, required permissions are not granted", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
