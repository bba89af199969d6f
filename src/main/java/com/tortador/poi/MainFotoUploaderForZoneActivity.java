/*
 * Lets the user choose a gallery image, crop it to a square, store it as a JPEG in the app cache
 * and upload that file through MainPhotoUploadTask. The picker opens straight from onCreate, and
 * onActivityResult loads the picked image into the crop view. Tapping upload starts the crop, and
 * the upload task is started only from the save callback, after the file is written.
 * croppedImagePath is shared by the click handler and hasCroppedImage.
 */
package com.tortador.poi;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.isseiaoki.simplecropview.CropImageView;
import com.tortador.BaseActivity;
import com.tortador.R;
import com.tortador.utils.AppPreferences;
import com.tortador.utils.GlobalVariable;

import java.io.File;

public class MainFotoUploaderForZoneActivity extends BaseActivity {
    /**
     * Sent with the picker intent and matched again in onActivityResult.
     */
    int pickRequestCode = 1;
    /**
     * Empty until the first tap on upload, so hasCroppedImage returns false before then.
     */
    String croppedImagePath = "";
    AppPreferences userPreferences;
    CropImageView cropImageView;
    public ProgressDialog progressDialog;
    Button uploadButton;

    private void initViews(){
        getSupportActionBar().hide();
        uploadButton = (Button)findViewById(R.id.uploadBtn);
    }

    private void setClickListeners(){
        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A local dialog shadows the public field, so the callbacks of this crop dismiss
                // exactly the dialog shown for it.
                final ProgressDialog progressDialog = getProgess(MainFotoUploaderForZoneActivity.this);
                progressDialog.show();
                // Every crop writes to the single cache file "cropped", replacing what was there.
                Uri destination = Uri.fromFile(new File(getCacheDir(), "cropped"));
                // The path is stored before cropping completes and names the file the save step
                // will write.
                croppedImagePath = destination.getPath();
                cropImageView.startCrop(destination, new com.isseiaoki.simplecropview.callback.CropCallback() {
                            @Override
                            public void onError() {
                                progressDialog.dismiss();
                            }

                            // The cropped bitmap is ignored here; uploading waits for the save
                            // step so the task gets a complete file.
                            @Override
                            public void onSuccess(Bitmap bitmap) {
                            }
                        },
                        new com.isseiaoki.simplecropview.callback.SaveCallback() {
                            @Override
                            public void onSuccess(Uri outputUri) {
                                progressDialog.dismiss();
                                if(hasCroppedImage()){
                                    new MainPhotoUploadTask(MainFotoUploaderForZoneActivity.this).execute(croppedImagePath);
                                }
                            }
                            @Override
                            public void onError() {
                                progressDialog.dismiss();
                            }
                        });


            }
        });
    }


    final Boolean hasCroppedImage(){
        // An empty path gives false; any cache file path is longer than one character, so it gives
        // true.
        return croppedImagePath.length() > 1;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_foto_uploader_poi);
        userPreferences = GlobalVariable.preferences;
        initViews();
        setClickListeners();
        // The picker starts before the crop view is found below, which works because the picker
        // result is delivered only after onCreate returns.
        pickImage();

        cropImageView = (CropImageView) findViewById(R.id.ivImage);
        cropImageView.setCropMode(CropImageView.CropMode.SQUARE);
        // Crops are limited to 800 by 800 pixels and compressed as JPEG at quality 90.
        cropImageView.setOutputMaxSize(800, 800);
        cropImageView.setCompressFormat(Bitmap.CompressFormat.JPEG);
        cropImageView.setCompressQuality(90);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu is inflated; returning true just shows an empty menu.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    private void pickImage(){
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        MainFotoUploaderForZoneActivity.this.startActivityForResult(photoPickerIntent, pickRequestCode);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick or another request code leaves the crop view without an image.
        if (resultCode == RESULT_OK && requestCode == pickRequestCode) {
            Uri selectedImage = data.getData();
            cropImageView.startLoad(selectedImage, new com.isseiaoki.simplecropview.callback.LoadCallback() {
                @Override
                public void onError() {
                }

                @Override
                public void onSuccess() {
                }
            });
        }
    }

}
