package com.tornenex.tracker.https;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.tornenex.tracker.utils.TrackerLog;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public abstract class HttpsAsyncBase {
	
	private static AsyncHttpClient client = null;
	private static String versionName = null;
	private int httpsTimeout = 30 * 1000;
	public static final int HTTP_PORT = 80;
	public static final int HTTPS_PORT = 1213;
	private Timer timeoutTimer = null;
	
	public void post(Context context, String url, RequestParams parameters, int timeout) {		
		httpsTimeout = timeout;
		if(versionName == null) {
			try {
				PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				versionName = pInfo.versionName;
			}
			catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		
		if(client == null) {
			client = new AsyncHttpClient(false, HTTP_PORT, HTTPS_PORT) {
				// Requests run at once (the login's phonebook and short numbers): each gets a context
				// of its own, as in one shared context a request may take up another's connection
				// after that one was released, and fail
				@Override
				protected RequestHandle sendRequest(DefaultHttpClient httpClient, HttpContext httpContext,
						HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface responseHandler,
						Context context) {
					return super.sendRequest(httpClient, new BasicHttpContext(httpContext), uriRequest, contentType,
							responseHandler, context);
				}
			};
		}
		client.setTimeout(httpsTimeout);
		String userAgent = "yw5kbgv0z29s" + versionName;
		client.setUserAgent(userAgent);
		// Reports a timeout on its own if no response arrives in time
		createTimeoutTimer();
		TrackerLog.println(TrackerLog.getFileLineMethod(),"https url : " + url + ",   parameters : " + parameters.toString());
		client.post(serverUrl(url), parameters, responseHandler);
		
	}
	
	/**
	 * The address a request or download goes to. The system property tracker.server (e.g.
	 * "http://127.0.0.1:8080") replaces the server's base address at the start of url; unset, url
	 * is kept.
	 */
	public static String serverUrl(String url) {
		String server = System.getProperty("tracker.server");
		if (server != null && !server.isEmpty()) {
			for (String base : new String[] { "https://app.watchservice.example", "https://app.tracker.example" }) {
				if (url.startsWith(base)) {
					return server + url.substring(base.length());
				}
			}
		}
		return url;
	}

	private void createTimeoutTimer() {
		deleteTimeoutTimer();
		timeoutTimer = new Timer();
		timeoutTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				TrackerLog.println(TrackerLog.getFileLineMethod(), "segment received timeout");
				httpTimeout();
			}
		}, httpsTimeout);
	}
	
	private void deleteTimeoutTimer() {
		if(timeoutTimer == null)
			return;
		timeoutTimer.cancel();
		timeoutTimer = null;
	}

	public abstract void onHttpAsyncSuccess(String response);

    public abstract void onHttpAsyncFailure(String response);
    
    private void httpTimeout() {
    	// The timer's thread has no looper: the callers show the timeout on the main thread, as a response
    	new Handler(Looper.getMainLooper()).post(new Runnable() {
    		@Override
    		public void run() {
    			onHttpAsyncTimeout();
    		}
    	});
    }
    
    public abstract void onHttpAsyncTimeout();
    
	AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
	    @Override
	    public void onSuccess(int errorCode, Header[] headers, byte[] responseBody) {
	    	deleteTimeoutTimer();
	    	String strResponse = "success.........";
	    	
	    	if(null != responseBody)
	    	{
	    		strResponse = new String(responseBody);
	    	}
	    	TrackerLog.println(TrackerLog.getFileLineMethod(), "response body:" + strResponse);
	    	onHttpAsyncSuccess(strResponse);
	    } 
	    
	    @Override
	    public void onFailure(int errorCode, Header[] headers, byte[] responseBody, Throwable error) {
	    	deleteTimeoutTimer();
	    	String strResponse = "error............";
	    	 
	    	if(null != responseBody)
	    	{
	    		strResponse = new String(responseBody);
	    	}
	    	TrackerLog.e(TrackerLog.getFileLineMethod(),"response body:" + strResponse + "|||||| error message:" + error.getMessage());
	    	onHttpAsyncFailure(strResponse);
	    }
	};
}
