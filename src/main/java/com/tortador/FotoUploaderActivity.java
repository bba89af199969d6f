/*
 * Lets the user pick a gallery image, crop it to a square and hand the saved crop to UploadTask.
 * onCreate configures the crop view and opens the image source dialog at once. A gallery result
 * arrives in onActivityResult and is loaded into cropImageView. The upload button's listener reads
 * the profile checkbox, crops and saves to a cache file, and starts UploadTask with that file's
 * path only after the save succeeds. croppedImagePath and isProfilePhoto are the state shared
 * between these steps.
 */
package com.tortador;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Toast;

import com.isseiaoki.simplecropview.CropImageView;
import com.isseiaoki.simplecropview.callback.CropCallback;
import com.isseiaoki.simplecropview.callback.LoadCallback;
import com.isseiaoki.simplecropview.callback.SaveCallback;
import com.tortador.connection.ApiCallback;
import com.tortador.utils.AppPreferences;
import com.tortador.utils.GlobalVariable;

import java.io.File;

public class FotoUploaderActivity extends BaseActivity {

	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult to tell
	 * camera and gallery results apart, so the two values must differ.
	 */
	int takePhotoRequestCode = 0;
	int pickImageRequestCode = 1;

	Button uploadButton;
	String imageSource = "";

	CropImageView cropImageView;

	public ProgressDialog progressDialog;

	/**
	 * Overwritten from the profile checkbox on every upload tap, just before cropping starts.
	 */
	boolean isProfilePhoto = false;

	final ApiCallback connectionCallback = new ApiCallback() {

		@Override
		public void onResult(final String result) {

		}

		@Override
		public void onProgress() {

		}
	};

	private void initViews() {
		getSupportActionBar().hide();

		uploadButton = (Button) findViewById(R.id.uploadBtn);
	}

	private void setUploadListener() {
		uploadButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View view) {
				final ProgressDialog progress = getProgess(FotoUploaderActivity.this);
				progress.show();
				// The checkbox is read at tap time, so the flag matches what the user saw when
				// pressing upload.
				readProfileCheckbox();
				// Every crop writes the same cache file named "cropped", so only the latest crop
				// exists on disk; its path is kept in croppedImagePath for UploadTask.
				final Uri saveUri = Uri.fromFile(new File(getCacheDir(), "cropped"));
				croppedImagePath = saveUri.getPath();
				cropImageView.startCrop(saveUri, new CropCallback() {

					@Override
					public void onError() {
						progress.dismiss();
					}

					@Override
					public void onSuccess(final Bitmap cropped) {

					}
				}, new SaveCallback() {

					// An error from either the crop or the save closes the progress dialog. The
					// crop success callback leaves it open because saving still follows.
					@Override
					public void onError() {
						progress.dismiss();
					}

					@Override
					public void onSuccess(final Uri savedUri) {
						// Upload starts only after the file has been written, since UploadTask is
						// given croppedImagePath.
						progress.dismiss();
						if (validateImage()) {
							new UploadTask(FotoUploaderActivity.this).execute(croppedImagePath);
						}
					}
				});
			}
		});
	}

	final Boolean validateImage() {
		boolean isValid = true;
		// A path of one character or less counts as no image: the user gets a toast and the source
		// dialog opens again.
		if (croppedImagePath.length() > 1) {
		} else {
			isValid = false;
			Toast.makeText(getApplicationContext(), getString(R.string.select_an_image),
										 Toast.LENGTH_SHORT).show();
			showImageSourceDialog();
		}
		return isValid;
	}

	final void readProfileCheckbox() {
		final CheckBox box = (CheckBox) findViewById(R.id.profileChck);
		isProfilePhoto = box.isChecked();
	}

	private void showImageSourceDialog() {

		// The dialog offers these two entries, and the click handler chooses its action by
		// comparing the clicked label text with the string resources.
		final CharSequence[] items = {getString(R.string.choose_from_Library), getString(R.string.cancel)};

		final AlertDialog.Builder builder = new AlertDialog.Builder(FotoUploaderActivity.this);
		builder.setTitle(R.string.add_foto);
		builder.setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(final DialogInterface dialog, final int item) {
				if (items[item].equals(getString(R.string.take_foto))) {
					final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					startActivityForResult(intent, takePhotoRequestCode);
				} else if (items[item].equals(getString(R.string.choose_from_Library))) {

					final Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(intent, pickImageRequestCode);
				} else if (items[item].equals(getString(R.string.cancel))) {
					dialog.dismiss();
				}
			}
		});
		builder.show();
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Cancelled results are ignored, and only gallery results are loaded. The loaded image
		// replaces whatever the crop view showed.
		if (resultCode == RESULT_OK) {
			if (requestCode == pickImageRequestCode) {
				cropImageView.startLoad(data.getData(), new LoadCallback() {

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

	AppPreferences globalConfig;

	String croppedImagePath = "";

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_foto_uploader);
		globalConfig = GlobalVariable.preferences;
		initViews();

		setUploadListener();

		// The dialog opens before cropImageView is looked up. Its result arrives later in
		// onActivityResult, after onCreate has assigned the view.
		showImageSourceDialog();

		cropImageView = (CropImageView) findViewById(R.id.ivImage);

		// Square crop frame, output capped at 800 px per side and saved as JPEG at quality 90.
		// startCrop uses these settings on upload.
		cropImageView.setCropMode(CropImageView.CropMode.SQUARE);

		cropImageView.setOutputMaxSize(800, 800);
		cropImageView.setCompressFormat(Bitmap.CompressFormat.JPEG);
		cropImageView.setCompressQuality(90);
	 }

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
}
