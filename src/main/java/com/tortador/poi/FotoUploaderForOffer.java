/*
 * Lets the user pick a gallery image, crop it to a square and upload it for an offer. onCreate
 * reads poiId and offerId from the intent, wires the upload button, opens the source dialog and
 * configures the crop view. The picked image's Uri comes back in onActivityResult and is loaded
 * into the crop view. Tapping upload crops and saves to a file named cropped in the cache
 * directory; once saved, an OfferPhotoUploadTask is started with that path. Leaving asks for
 * confirmation, and a yes opens PoiProfileMapActivity.
 */
package com.tortador.poi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.isseiaoki.simplecropview.CropImageView;
import com.isseiaoki.simplecropview.callback.CropCallback;
import com.isseiaoki.simplecropview.callback.LoadCallback;
import com.isseiaoki.simplecropview.callback.SaveCallback;
import com.tortador.BaseActivity;
import com.tortador.R;
import com.tortador.utils.AppPreferences;
import com.tortador.utils.GlobalVariable;

import java.io.File;

public class FotoUploaderForOffer extends BaseActivity {

	public ProgressDialog progressDialog;
	Button uploadBtn;
	CropImageView cropImageView;
	AppPreferences userPreferences;
	long poiId;
	int offerId;

	String logTag = "FotoUploaderPoiActivity";
	/**
	 * onActivityResult acts only on requestCodeLibrary (1); requestCodeCamera is 0.
	 */
	int requestCodeCamera = 0;
	int requestCodeLibrary = 1;

	String lastPath = "";
	/**
	 * Empty until upload is tapped; then it holds the crop destination path, which hasImage
	 * checks.
	 */
	String imagePath = "";

	private void initViews() {

		getSupportActionBar().hide();
		uploadBtn = (Button) findViewById(R.id.uploadBtn);
	}

	private void setupListeners() {

		uploadBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Log.w(logTag, "onClick");

				// The same file is used every time, so each crop overwrites the last one.
				Uri destination = Uri.fromFile(new File(getCacheDir(), "cropped"));
				imagePath = destination.getPath();

				// startCrop with a destination also saves the crop there; the CropCallback does
				// nothing, and the SaveCallback decides whether to upload.
				cropImageView.startCrop(destination, new CropCallback() {

					@Override
					public void onError() {
					}

					@Override
					public void onSuccess(Bitmap image) {
					}
				}, new SaveCallback() {

					// A failed save tells the user to select an image and reopens the source
					// dialog.
					@Override
					public void onError() {
						Log.w(logTag, "onError");
						Toast.makeText(getApplicationContext(), getString(R.string.select_an_image), Toast.LENGTH_SHORT)
								.show();
						showImageSourceDialog();
					}

					@Override
					public void onSuccess(Uri uri) {

						Log.w(logTag, "onSuccess");
						// imagePath was set to the cache file path at the tap, so this check
						// passes once the save succeeds.
						if (hasImage()) {
							OfferPhotoUploadTask photoUpload = new OfferPhotoUploadTask(FotoUploaderForOffer.this);
							// The task receives the saved file's path as its single argument.
							photoUpload.execute(new String[] { imagePath });
						}
					}

				});
			}
		});
	}// end setupListeners

	/**
	 * Returns true when imagePath has more than one character. Otherwise it shows a toast, reopens
	 * the source dialog and returns false, as with the empty path before any upload tap.
	 */
	final Boolean hasImage() {

		Boolean flag = true;
		if (imagePath.length() > 1) {
			flag = true;
		} else {
			Toast.makeText(getApplicationContext(), getString(R.string.select_an_image), Toast.LENGTH_SHORT).show();
			showImageSourceDialog();
			flag = false;
		}
		return flag;
	}// end hasImage

	final void showImageSourceDialog() {

		// Choices are matched below by their displayed text rather than by position.
		final CharSequence[] items = { getString(R.string.choose_from_Library), getString(R.string.cancel) };
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.add_foto);
		builder.setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				if (items[which].equals(getString(R.string.take_foto))) {
					Intent takePicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					startActivityForResult(takePicture, requestCodeCamera);
				} else if (items[which].equals(getString(R.string.choose_from_Library))) {
					Intent selectImage = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(selectImage, requestCodeLibrary);
				} else if (items[which].equals(getString(R.string.cancel))) {
					dialog.dismiss();
				}

			}// end OnClick
		});
		builder.show();
	}// end showImageSourceDialog

	/**
	 * A null title leaves the dialog untitled, and setCancelable(false) means only the two buttons
	 * close it. Yes opens PoiProfileMapActivity with REORDER_TO_FRONT without finishing this
	 * activity; no just cancels the dialog.
	 */
	public void showConfirmDialog(Activity activity, String title, CharSequence message) {

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		if (title != null)
			builder.setTitle(title);

		builder.setMessage(message).setCancelable(false)
				.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						Intent intent = new Intent(FotoUploaderForOffer.this, PoiProfileMapActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						startActivity(intent);
					}
				}).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only successful results for the library request are handled: the returned Uri is loaded
		// into the crop view, and both load callbacks do nothing. cropImageView is set in
		// onCreate, which runs before any result can arrive.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == requestCodeLibrary) {

				// get image from gallery
				Uri reqUri = data.getData();
				cropImageView.startLoad(reqUri, new LoadCallback() {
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

	@Override
	public void onBackPressed() {
		showConfirmDialog(this, getString(R.string.app_name), getString(R.string.sure_to_exit_foto));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_foto_uploader_poi);

		userPreferences = GlobalVariable.preferences;
		// Both extras must be present; casting unboxes them, so a missing one throws here.
		poiId = (Long) getIntent().getSerializableExtra("poiId");
		offerId = (Integer) getIntent().getSerializableExtra("offerId");
		initViews();
		setupListeners();

		// The dialog opens before the crop view is configured below; the picked image only loads
		// once its result returns, by which time that setup has run.
		showImageSourceDialog();

		cropImageView = (CropImageView) findViewById(R.id.ivImage);
		// Crops are square and saved as JPEG at quality 90, at most 800 by 800 pixels.
		cropImageView.setCropMode(CropImageView.CropMode.SQUARE);

		cropImageView.setOutputMaxSize(800, 800);
		cropImageView.setCompressFormat(Bitmap.CompressFormat.JPEG);
		cropImageView.setCompressQuality(90);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The back key shows the confirmation dialog. The method returns false for every key and
		// does not pass the event to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showConfirmDialog(this, getString(R.string.app_name), getString(R.string.sure_to_exit_foto));
		}
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

}
