/*
 * Uploads one image file to the server as a multipart POST on a background thread and reports the
 * result in the owning FotoUploaderActivity. onPreExecute builds and shows the activity's progress
 * dialog on the UI thread. doInBackground then runs uploadImage with the file path, and
 * onPostExecute hands the response body to handleResponse, which dismisses that dialog. The task
 * reads and writes the activity's fields directly (config, dialog, profile-photo flag, connection,
 * callback), so it must be built with the activity that started it.
 */
package com.tortador;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;

class UploadTask extends AsyncTask<String, Void, String> {
    final FotoUploaderActivity activity;

    UploadTask(FotoUploaderActivity activity) {
        this.activity = activity;
    }

    /**
     * Only paths[0] is sent. The session id goes out twice, as the JSESSIONID cookie and as the
     * "sid" form part. Any exception gives an empty string, which handleResponse treats as a
     * failure.
     */
    protected String uploadImage(String... paths) {
        BufferedReader reader;
        String line;
        HttpClient client = new DefaultHttpClient();
        try {
            HttpPost post = new HttpPost("http://upload-server.example:8081/frp/uf");
            post.setHeader("Cookie", "JSESSIONID=" + activity.globalConfig.getUserSession());
            MultipartEntity mpEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

            mpEntity.addPart("imgt", new StringBody("user_album"));
            mpEntity.addPart("sid", new StringBody(activity.globalConfig.getUserSession()));
            // The part is labelled image/jpg whatever the file actually contains.
            ContentBody cbFile = new FileBody(new File(paths[0]), "image/jpg");
            mpEntity.addPart("image", cbFile);

            post.setEntity(mpEntity);
            HttpResponse response = client.execute(post);
            reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
            StringBuilder total = new StringBuilder();
            // readLine drops line terminators, so the body is joined into a single line before the
            // "<fid>" prefix is checked.
            while ((line = reader.readLine()) != null) {
                total.append(line);
            }
            reader.close();
            Log.w("multipartResponse", total.toString());
            return total.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            // The connection manager is shut down on every path, so each upload uses a fresh
            // client.
            client.getConnectionManager().shutdown();
        }
    }

    /**
     * An upload counts as successful only when the body starts with "<fid>". Example:
     * "<fid>42</fid>" has both tags stripped and yields photo id 42.
     */
    protected void handleResponse(String result) {
        activity.progressDialog.dismiss();
        if (!result.isEmpty() && result.startsWith("<fid>")) {
            if (activity.isProfilePhoto) {
                // Stores the same fixed token value that UserProfileActivity's chat button checks
                // for, then asks the server to make the new photo the user's main photo.
                activity.globalConfig.setCsmToken("4573D498A748");
                activity.conn.setUserMainFoto(Long.parseLong(result.replace("<fid>", "").replace("</fid>", "")), activity.connectionCallback);
            }
            Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.foto_added_successfully), Toast.LENGTH_SHORT).show();
            // Leaves the uploader screen after a success; on failure the user stays on it and sees
            // an error toast.
            activity.onBackPressed();
        } else {
            Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.error_occured_try_again), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onProgressUpdate(Void... values) {
    }

    @Override
    protected String doInBackground(String... paths) {
        return uploadImage(paths);
    }

    @Override
    protected void onPostExecute(String result) {
        handleResponse(result);
    }

    @Override
    protected void onPreExecute() {
        activity.progressDialog = new ProgressDialog(activity);
        activity.progressDialog.setMessage(activity.getString(R.string.uploading));
        activity.progressDialog.setIndeterminate(false);
        activity.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        activity.progressDialog.show();
    }
}
