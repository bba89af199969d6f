/*
 * Uploads one photo file as a logo image and records the id the server returns. onPreExecute shows
 * a spinner dialog and stores it in the owning activity's progressDialog field. doInBackground
 * posts the file as multipart form data with the user's session cookie. onPostExecute dismisses
 * that dialog, stores the returned id through setLogoId and goes back from the activity. The task
 * reads the activity's dialog and preferences at both ends, so that activity must still be alive
 * when the upload finishes.
 */
package com.tortador.poi;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.tortador.R;
import com.tortador.utils.GlobalVariable;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;

class LogoPhotoUploadTask extends AsyncTask<String, Void, String>
{
	final LogoFotoUploaderForZoneActivity activity;

	LogoPhotoUploadTask(LogoFotoUploaderForZoneActivity activity)
	{
		this.activity = activity;
	}

	@Override
	protected void onPreExecute()
	{
		activity.progressDialog = new ProgressDialog(activity);
		activity.progressDialog.setMessage(activity.getString(R.string.uploading));
		activity.progressDialog.setIndeterminate(false);
		activity.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		activity.progressDialog.show();
	}

	@Override
	protected String doInBackground(String... params)
	{
		return uploadPhoto(params);
	}

	/**
	 * Only photoPath[0] is sent, and any further paths are ignored. Returns the response body with
	 * its line breaks removed, or an empty string if any step throws.
	 */
	protected String uploadPhoto(String... photoPath)
	{
		String serverResponse = "";
		HttpClient httpClient = new DefaultHttpClient();

		try
		{
			HttpPost httpPost = new HttpPost("http://upload.example:8081/frp/uf");
			// The server identifies the user from the session id in the activity's stored
			// preferences, sent as a JSESSIONID cookie.
			httpPost.setHeader("Cookie", "JSESSIONID=" + activity.userPreferences.getUserSession());

			MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			// The "imgt" part tags the kind of image. It is "poi" here, while the offer upload
			// sends "offer" plus poi and oid parts.
			multipartEntity.addPart("imgt", new StringBody("poi"));
			multipartEntity.addPart("image", new FileBody(new File(photoPath[0]), "image/jpg"));

			httpPost.setEntity(multipartEntity);
			HttpResponse response = httpClient.execute(httpPost);
			HttpEntity httpEntity = response.getEntity();
			BufferedReader in = new BufferedReader(new InputStreamReader(httpEntity.getContent(), "UTF-8"));

			StringBuilder sb = new StringBuilder();

			String line;
			while ((line = in.readLine()) != null)
			{
				sb = sb.append(line);
			}
			in.close();

			serverResponse = sb.toString();
			Log.w("multipartResponse", serverResponse);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			// Runs after both success and failure, so each task releases its client's connections.
			httpClient.getConnectionManager().shutdown();
		}

		return serverResponse;
	}

	protected void updateProgress(Void... progress)
	{

	}

	@Override
	protected void onProgressUpdate(Void... progress)
	{
		updateProgress(progress);
	}

	protected void onUploadFinished(String result)
	{
		activity.progressDialog.dismiss();

		// A reply of "<fid>42</fid>" passes this check and stores "42". The empty string from a
		// failed upload shows the error toast and leaves the activity open for another try.
		if (!result.isEmpty() && result.startsWith("<fid>"))
		{
			GlobalVariable.dataManagement.setLogoId(result.replace("<fid>", "").replace("</fid>", ""));
			Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.foto_added_successfully), Toast
					.LENGTH_SHORT).show();
			activity.onBackPressed();
		}
		else
		{
			Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.error_occured_try_again), Toast
					.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onPostExecute(String result)
	{
		onUploadFinished(result);
	}
}
