/*
 * Runs one HTTP request as an AsyncTask and hands the response string to an ApiCallback on the UI
 * thread. The constructor fixes the request's shape. A non-null JSON object always becomes the
 * POST body. Otherwise the parameter map becomes a GET query string or a set of POST form pairs.
 * performRequest first signals the start through publishProgress, then sends the request via
 * HttpHelper to the first URL given to execute.
 */
package com.tortador.connection;

import android.net.Uri;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class HttpTask extends AsyncTask {
	
	String method;
	HashMap<String, String> params = null;
	JSONObject jsonBody = null;
	
	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	String query = "";
	
	private ApiCallback callback;
	boolean useJsonBody = false;
	
	
	public HttpTask(ApiCallback callback, HashMap<String, String> params, JSONObject jsonObj, String method) {
		this.callback = callback;
		this.method = method;
		this.jsonBody = jsonObj;

		if ((params != null)&&(jsonObj == null)) {
			this.params = params;
			if (this.method.equalsIgnoreCase("GET") && !params.isEmpty()) {
				for (String key : params.keySet()) {
					nameValuePairs.add(new BasicNameValuePair(key, Uri.encode(params.get(key))));
				}

				// Builds the query in HashMap iteration order, with values URI-encoded and keys
				// left as they are. For example, {a=1, b=2} adds "?a=1&" here and "b=2" below,
				// giving "?a=1&b=2". A single pair skips this loop and gets its "?" below.
				for (int i = 0; i < nameValuePairs.size()-1; i++) {
					query += (i == 0 ? "?" : "") + nameValuePairs.get(i).getName() + "=" + nameValuePairs.get(i).getValue() + "&";
				}
				query += (nameValuePairs.size() == 1 ? "?" : "") + nameValuePairs.get(nameValuePairs.size()-1).getName() + "=" + 
						nameValuePairs.get(nameValuePairs.size()-1).getValue();
			}
			if (this.method.equalsIgnoreCase("POST")) {
				for (String key : params.keySet()) {
					nameValuePairs.add(new BasicNameValuePair(key, params.get(key)));
				}
			}
		}

		if ((this.params == null)&& (jsonObj != null)) {
			useJsonBody = true;
		}
	}
	
	/**
	 * Only urls[0] is used, and a method other than GET or POST sends nothing and returns null.
	 */
	protected String performRequest(String...urls) {

		String response = null;
		// tells the callback that the request has started
		publishProgress((Object[]) null);
		if (method.equalsIgnoreCase("GET")) {
			response = HttpHelper.httpGet(urls[0] + query);
		}

		if (method.equalsIgnoreCase("POST")) {
			if (useJsonBody) {
				
				response = HttpHelper.postJson(urls[0], jsonBody);
				
			} else {
				response = HttpHelper.httpPostForm(urls[0], nameValuePairs);
			}
		}

		return response;
	}

	protected void deliverResult(String result) {
		callback.onResult(result);		
	}

	protected void notifyProgress(Void...p) {
		callback.onProgress();
	}

	@Override
	protected Object doInBackground(Object... params) {
		// The cast works only when the task was started with a String array, as
		// ServerApi.sendRequest does.
		return performRequest((String[])params);
	}

	@Override
	protected void onPostExecute(Object result) {
		deliverResult((String) result);
	}

	@Override
	protected void onProgressUpdate(Object[] progress) {
		notifyProgress((Void[]) progress);
	}
}
