/*
 * Uploads one picked image file in the background as a multipart POST, then hands a successful
 * reply to the chat fragment so it sends a photo message. onPreExecute shows the fragment's
 * sending label, doInBackground posts the file with the user session, and onPostExecute either
 * forwards the reply or shows an error toast, then hides the label in both cases. The fragment
 * given to the constructor must already have its views created, because both UI callbacks touch
 * its sendingFotoText.
 */
package com.tortador.messaging;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.tortador.R;
import com.tortador.utils.GlobalVariable;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;

class ImageUploadTask extends AsyncTask<String, Void, String> {

	final PushActivity.FragmentMyList chatFragment;

	ImageUploadTask(PushActivity.FragmentMyList fragment) {
		chatFragment = fragment;
	}

	/**
	 * Only pictureInfo[0] is read, as a local file path. Any exception, from a missing file or the
	 * network, is caught and printed, and leaves the empty string as the result.
	 */
	protected String doInBackground(String... pictureInfo) {
		String returnString = "";
		HttpClient httpclient = new DefaultHttpClient();
		try {

			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			HttpPost httppost = new HttpPost(
					"http://upload.example:8081/frp/uf");
			// The session id is sent twice: as the cookie header here and as the sid form part
			// below.
			httppost.setHeader("Cookie", "JSESSIONID="
					+ GlobalVariable.preferences.getUserSession());
			MultipartEntity reqEntity = new MultipartEntity(
					HttpMultipartMode.BROWSER_COMPATIBLE);
			reqEntity.addPart("imgt", new StringBody("prv"));
			reqEntity.addPart("sid", new StringBody(
					GlobalVariable.preferences.getUserSession()));
			reqEntity.addPart("prv",
					new StringBody(PushActivity.currentUserId));
			reqEntity.addPart("image", new FileBody(new File(pictureInfo[0]), "image/jpg"));
			httppost.setEntity(reqEntity);
			HttpResponse response = httpclient.execute(httppost);
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(
							response.getEntity().getContent(), "UTF-8"));
			String sResponse;
			StringBuilder s = new StringBuilder();
			// Lines are appended without separators, so a multi-line body becomes one string.
			while ((sResponse = reader.readLine()) != null) {
				s = s.append(sResponse);
			}
			reader.close();
			returnString = s.toString();
			Log.w("multipartResponse", returnString);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Shutting the connection manager down in finally releases its connections whether
			// execute succeeded or threw.
			httpclient.getConnectionManager().shutdown();
		}
		return returnString;
	}

	protected void onPreExecute() {
		chatFragment.sendingFotoText.setVisibility(View.VISIBLE);
	}

	protected void onProgressUpdate(Void... progress) {
	}

	protected void onPostExecute(String result) {
		// Success depends only on the body starting with <fid>. For example, <fid>abc</fid> is
		// passed on whole, and sendFotoMessage removes the closing tag. Anything else, including
		// the empty string left by an exception, shows the toast.
		if (!result.isEmpty() && result.startsWith("<fid>")) {
			// photo uploaded successfully so send the message
			chatFragment.sendFotoMessage(result);
		} else {
			Toast.makeText(GlobalVariable.getInstance(), R.string.error_occured_try_again, Toast.LENGTH_SHORT).show();
		}
		chatFragment.sendingFotoText.setVisibility(View.GONE);

	}
}
