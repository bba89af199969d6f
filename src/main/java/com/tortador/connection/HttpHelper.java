/*
 * Sends HTTP requests through the Apache client and returns each response body as one string.
 * httpGet, httpPostForm and postJson each build a new DefaultHttpClient, execute one request and
 * pass the body stream to readStream. Exceptions raised while the request runs are logged, and the
 * caller gets an empty string instead. Only postJson carries a session: it sends the id held in
 * the shared preferences as a JSESSIONID cookie and stores any new id the server returns, so later
 * postJson calls reuse it.
 */
package com.tortador.connection;

import android.util.Log;

import com.tortador.utils.AppPreferences;
import com.tortador.utils.GlobalVariable;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

public class HttpHelper {

	/**
	 * Read once, when the class is first initialized; postJson reads and writes the session id
	 * through this same preferences object.
	 */
	private static AppPreferences session = GlobalVariable.preferences;
	
	public static String readStream(InputStream is) throws IOException {

		// Lines are joined with no separator, so a body of "a\nb" comes back as "ab"; the reader
		// decodes with the platform default charset.
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));		
		String response = "";

		String s;

		try {
			while ((s = reader.readLine()) != null)
				response += s;
		} finally {
			// The stream is closed even when readLine throws, and that exception still reaches the
			// caller.
			is.close();
		}

		return response;
	}

	public static String httpGet(String url) {
		String responseString = "";
		try {
			HttpClient client = new DefaultHttpClient();

			HttpGet get = new HttpGet(url);

			HttpResponse response = client.execute(get);

			InputStream is = response.getEntity().getContent();
			if (is != null) {
				responseString = readStream(is);

			}
			else {
				// Callers get this fixed text when the entity has no content stream, and an empty
				// string when the request throws.
				responseString = "Did not work!";
			}
		} catch (Exception e) {
			Log.d("InputStream", String.valueOf(e));
		}

		return responseString;
	}

	public static String httpPostForm(String url,
			List<NameValuePair> parameters) {
		String responseString = "";
		try {
			HttpClient client = new DefaultHttpClient();

			HttpPost httpPost = new HttpPost(url);
			// The parameters go in the body as an application/x-www-form-urlencoded string in
			// UTF-8.
			httpPost.setEntity(new UrlEncodedFormEntity(parameters, HTTP.UTF_8));
			HttpResponse response = client.execute(httpPost);
			InputStream is = response.getEntity().getContent();
			if (is != null) {
				responseString = readStream(is);
			} else {
				responseString = "Did not work!";
			}
		} catch (Exception e) {
			Log.d("InputStream", String.valueOf(e));
		}

		return responseString;
	}

	public static String postJson(String url, JSONObject obj) {
		Log.w("POST", obj.toString()); 
		HttpClient client = new DefaultHttpClient();
		String responseString = "";
		try {
			HttpPost httpPost = new HttpPost(url);
			httpPost.setHeader("Content-type",
					"application/json; charset=utf-8");
			// Each call uses a new client, and no cookie store is carried over between calls, so
			// the session travels only through this header.
			httpPost.setHeader("Cookie","JSESSIONID="+session.getUserSession());
			StringEntity entity = new StringEntity(obj.toString(),
					HTTP.UTF_8);
			httpPost.setEntity(entity);
			HttpResponse response = client.execute(httpPost);
			InputStream is = response.getEntity().getContent();
			// Headers are read before the body, and every JSESSIONID Set-Cookie header overwrites
			// the saved session, so the last one wins.
			Header[] headers = response.getAllHeaders();
			for (Header header : headers) {
			    // "JSESSIONID=" is 11 characters; the id runs from there to the first ';'.
			    if( header.getName().equalsIgnoreCase("Set-Cookie") && header.getValue().startsWith("JSESSIONID=")){
			    	// keep only the session id that follows "JSESSIONID=" in the cookie header
			    	session.setUserSession(header.getValue().substring(11).split(";")[0]);		    	
			    }
			}
			if (is != null) {
				responseString = readStream(is);
				Log.w("RESPONSE", responseString); 
			} else {
				responseString = "Did not work!";
			}
			
		} catch (Exception e) {
			Log.d("InputStream", String.valueOf(e));
		}

		return responseString;
	}
}
