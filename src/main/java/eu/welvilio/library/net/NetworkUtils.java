/*
 * Fetches the response body of a URL as a string using Apache HttpClient, but only when the device
 * reports an active or connecting network. The public methods check connectivity and then
 * delegate. A GET is built when params is null; otherwise a form-encoded POST is built. The
 * request runs on a new client and the body is returned only for status 200. Caught protocol or
 * I/O errors, no connection, or a non-200 reply all give null. Each call creates its own client,
 * so calls share no state.
 */
package eu.welvilio.library.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;

public class NetworkUtils {
	private static final String TAG = "NetworkUtils";
	/**
	 * When true, the url and the whole response body are written to the debug log.
	 */
	private static final boolean DEBUG = true;
	
	/**
	 * Konektatzen da eta url-ko webgunetik html-ko body zatiaren kodea itzultzen du 
	 */
	public static String getRequestStringForUrl(Context context, String url) {
		// A null params list makes getHttpRequest build a plain GET.
		return getRequestStringForUrl(context, url, null);
	}
	
	/**
	 * Konektatzen da eta metodo post bidez gaindizkion parametro bezala pasatu zaizkion parametroekin
	 * eta url-ko webgunetik html-ko body zatiaren kodea itzultzen du 
	 */
	public static String getRequestStringForUrl(Context context, String url, List<NameValuePair> params, String charset) {
		if(DEBUG) Log.d(TAG, "url = "+url);
		if(isConnectionAvailable(context)){			
			try {
				// The charset is used only to encode the POST form parameters, not to decode the
				// reply.
				return getRequestResultWithUrl(url, params, charset);
			} catch (ClientProtocolException e) {
				Log.e(TAG, "[getRequestStringForUrl] Errorea konektatzerakoan: "+url);
				e.printStackTrace();
			} catch (IOException e) {
				Log.e(TAG, "[getRequestStringForUrl] IO errorea: "+url);
				e.printStackTrace();
			}			
		} 		
		// Null covers four cases: no connection, a caught exception, a non-200 status, or a reply
		// without an entity.
		return null;
	}
	
	/**
	 * Konektatzen da eta metodo post bidez gaindizkion parametro bezala 
	 * pasatu zaizkion parametroekin
	 */
	public static String getRequestStringForUrl(Context context, String url, List<NameValuePair> params) {
		if(DEBUG) Log.d(TAG, "url = "+url);
		if(isConnectionAvailable(context)){			
			try {
				return getRequestResultWithUrl(url, params);
			} catch (ClientProtocolException e) {
				Log.e(TAG, "[getRequestStringForUrl] Errorea konektatzerakoan: "+url);
				e.printStackTrace();
			} catch (IOException e) {
				Log.e(TAG, "[getRequestStringForUrl] IO errorea: "+url);
				e.printStackTrace();
			}			
		} 		
		return null;
	}
	
	private static String getRequestResultWithUrl(String url, List<NameValuePair> params, String charset) throws ClientProtocolException, IOException {
		String str = null;		
		HttpClient httpclient = new DefaultHttpClient();
		HttpUriRequest httpRequest = getHttpRequest(url, params, charset);
		// httpRequest is null only when the form entity could not be encoded, so nothing is sent
		// and str stays null.
		if(httpRequest != null){
			HttpResponse response = httpclient.execute(httpRequest);
	        if (isResponseStatusOk(response)) {
	        	str = getResultFromEntity(response.getEntity());
	        } else {
	        	Log.w(TAG, "[getRequestResultWithUrl] Errorea gertatu da: "+url);
	        }
		}
		// Closes the connection, also when the entity of an error reply was not read
		httpclient.getConnectionManager().shutdown();
		return str;
	}
	
	private static String getRequestResultWithUrl(String url, List<NameValuePair> params) throws ClientProtocolException, IOException {
		String str = null;		
		HttpClient httpclient = new DefaultHttpClient();
		HttpUriRequest httpRequest = getHttpRequest(url, params);
		if(httpRequest != null){
			HttpResponse response = httpclient.execute(httpRequest);
	        if (isResponseStatusOk(response)) {
	        	str = getResultFromEntity(response.getEntity());
	        } else {
	        	Log.w(TAG, "[getRequestResultWithUrl] Errorea gertatu da: "+url);
	        }
		}
		// Closes the connection, also when the entity of an error reply was not read
		httpclient.getConnectionManager().shutdown();
		return str;
	}

	private static HttpUriRequest getHttpRequest(String url, List<NameValuePair> params, String charset) {
		HttpUriRequest httpRequest;
		// A null list means GET, but any non-null list means POST; an empty list gives a POST with
		// an empty form body.
		if(params == null) {
			httpRequest = new HttpGet(url);
		} else {
			httpRequest = new HttpPost(url);
			try {
				((HttpPost)httpRequest).setEntity(new UrlEncodedFormEntity(params, charset));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				// The null return tells getRequestResultWithUrl to skip executing the request.
				httpRequest = null;
			}
		}
		return httpRequest;
	}
	
	private static HttpUriRequest getHttpRequest(String url, List<NameValuePair> params) {
		HttpUriRequest httpRequest;
		if(params == null) {
			httpRequest = new HttpGet(url);
		} else {
			// The one-argument UrlEncodedFormEntity encodes with HttpClient's default charset.
			httpRequest = new HttpPost(url);
			try {
				((HttpPost)httpRequest).setEntity(new UrlEncodedFormEntity(params));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				httpRequest = null;
			}
		}
		return httpRequest;
	}
	
	private static String getResultFromEntity(HttpEntity entity)throws IOException {
		String str;
		// A reply without an entity gives null, which callers cannot tell apart from a failure.
		if (entity == null) return null;
		InputStream inputStream = entity.getContent();
		str = getResultFromInputStream(inputStream);
	    // Called after the stream has been read, so that the entity's content is released.
	    entity.consumeContent();
	    if(DEBUG) Log.d(TAG, "result = "+str);
		return str;
	}
	
	private static String getResultFromInputStream(InputStream is)throws IOException {
		// The body is always decoded as UTF-8, whatever charset was used for the request; the
		// reader's buffer holds 8 characters.
		BufferedReader reader = new BufferedReader(
		        new InputStreamReader(is, "utf-8"), 8);
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
			    // readLine strips each line ending and a "\n" is appended instead, so "a\r\nb"
			    // becomes "a\nb\n", with a trailing newline even when the body has none.
			    sb.append(line + "\n");
			}
		} finally {
			if(is != null) is.close();
		}
		return sb.toString();
	}
	
	public static boolean isConnectionAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo is null when there is no active network; a network that is still
        // connecting also counts as available.
        return (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting());
    }
	
	private static boolean isResponseStatusOk(HttpResponse response) {
		// Only exactly 200 counts as success, so 204 or 301 replies produce null.
		return (response.getStatusLine().getStatusCode() == 200);
	}
}
