/*
 * An image downloader for Universal Image Loader that fetches URIs the base class does not handle
 * itself. It sends a server image request on the shared Volley queue and blocks the loader's
 * thread until the answer comes. Each call creates a RequestResultHolder, attaches it as the
 * request's object and waits on it; onRequestResult takes the holder back from the result and
 * wakes the waiting thread. The bytes are returned as a stream, and any error, nonzero result code
 * or empty body becomes an IOException.
 */
package com.sellavo.datamanage;

import android.content.Context;
import android.net.Uri;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.sellavo.HYApplication;
import com.sellavo.data.Image;
import com.sellavo.net.ServerInfo;
import com.sellavo.net.ServerRequest;
import com.sellavo.net.ServerRequestResult;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public class WiseImageDownloader extends BaseImageDownloader implements ServerRequest.RequestResultListener {
	/**
	 * One holder per download, used as the monitor between the waiting loader thread and the
	 * result callback.
	 */
	private static class RequestResultHolder {
		ServerRequestResult result;
		RequestQueue mRequestQueue;
		
		RequestResultHolder(RequestQueue queue) {
			mRequestQueue = queue;
		}
		
		void notifyResultAvailable(ServerRequestResult result) {
			this.result = result;
			synchronized (this) { notify(); }
		}
		
		void sendRequestAndWaitForResult(ServerRequest request) {
			// The request is added inside the lock, so the result callback cannot notify before
			// this thread is waiting on the holder.
			synchronized (this) {
				mRequestQueue.add(request);
				// Waits until the result is there, so a spurious wakeup waits again.
				while (result == null) {
					// An interrupt is swallowed and the loop waits again, so only a result ends
					// the wait.
					try {
						wait();
					} catch (InterruptedException ignored) {}
				}
			}
		}
	}
	
	private Context mContext;
	private RequestQueue mRequestQueue;
	
	public WiseImageDownloader(Context context) {
		super(context);
		initialize(context);
	}
	
	public WiseImageDownloader(Context context,
			int connectTimeout, int readTimeout) {
		super(context, connectTimeout, readTimeout);
		initialize(context);
	}

	private void initialize(Context context) {
		mContext = context.getApplicationContext();
		mRequestQueue = HYApplication.instance(context).getGlobalRequestQueue();
	}

	@Override
	protected InputStream getStreamFromOtherSource(String imageUri, Object extra)
			throws IOException {
		RequestResultHolder holder = new RequestResultHolder(mRequestQueue);
		ServerRequest request = new ServerRequest.Builder(mContext)
				.prepareForDownloadImage(Image.fromImageUri(Uri.parse(imageUri)))
				.setRequestResultListener(this)
				.setObject(holder)
				.build();
		// Allows one attempt with no retries, with a timeout equal to the sum of the loader's
		// connect and read timeouts; 5000 and 20000 ms give 25000 ms.
		request.setRetryPolicy(
				new DefaultRetryPolicy(connectTimeout + readTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		
		holder.sendRequestAndWaitForResult(request);
		ServerRequestResult result = holder.result;
		// Checked in this order: transport error first, then the server result code, then an empty
		// body.
		if (result.error != null)
			throw new IOException(result.error);
		else if (result.resultCode != ServerInfo.ERROR_NONE)
			throw new IOException("Server Result Code (" + result.resultCode + ")");
		else if (result.rawData == null || result.rawData.length == 0)
			throw new IOException("No any data received");
		
		return new ByteArrayInputStream(result.rawData);
	}

	@Override
	public void onRequestResult(ServerRequestResult result) {
		// The holder comes back through the request object set in getStreamFromOtherSource.
		RequestResultHolder holder = (RequestResultHolder) result.getObject();
		holder.notifyResultAvailable(result);
	}
}
