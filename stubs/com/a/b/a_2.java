/*
 * Requests are built through a_3, which must be given an executor before a(d_2) runs download on
 * it. download streams the response into the file and posts progress, completion and errors to the
 * main looper. There post drops them once a(boolean) has cancelled the request or r() has cleared
 * the listener.
 */
package com.a.b;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * Stand-in for the obfuscated download client's request: downloads its url over HTTP into its
 * file on the given executor and calls its listeners back on the main looper.
 */
public class a_2 {
	/**
	 * The request's builder.
	 */
	public static class a_3 {
		private final a_2 myRequest;

		public a_3(String url, String dirPath, String fileName) {
			myRequest = new a_2(url, new File(dirPath, fileName));
		}

		/**
		 * Sets the tag.
		 */
		public a_3 a(Object tag) {
			myRequest.myTag = tag;
			return this;
		}

		public a_3 a(Executor executor) {
			myRequest.myExecutor = executor;
			return this;
		}

		/**
		 * Asks the server, never a cache.
		 */
		public a_3 a() {
			myRequest.myUseCaches = false;
			return this;
		}

		public a_3 a(e_2 priority) {
			myRequest.myPriority = priority;
			return this;
		}

		/**
		 * Adds a request header.
		 */
		public a_3 a(String name, String value) {
			myRequest.myHeaders.put(name, value);
			return this;
		}

		public a_2 b() {
			return myRequest;
		}
	}

	private final String myUrl;
	private final File myFile;
	private final Map<String, String> myHeaders = new HashMap<>();
	private final Handler myHandler = new Handler(Looper.getMainLooper());
	private Object myTag;
	private e_2 myPriority;
	private Executor myExecutor;
	private boolean myUseCaches = true;
	private volatile boolean myIsCancelled;
	private volatile com.a.g.e_2 myProgressListener;
	private volatile com.a.g.d_2 myListener;
	private volatile HttpURLConnection myConnection;

	private a_2(String url, File file) {
		myUrl = url;
		myFile = file;
	}

	/**
	 * Sets the progress listener; null removes it.
	 */
	public void a(com.a.g.e_2 listener) {
		myProgressListener = listener;
	}

	/**
	 * Starts the download.
	 */
	public void a(com.a.g.d_2 listener) {
		myListener = listener;
		myExecutor.execute(this::download);
	}

	/**
	 * Cancels: no callback comes after it.
	 */
	public void a(boolean force) {
		myIsCancelled = true;
		c();
	}

	/**
	 * Drops the listeners.
	 */
	public void r() {
		myProgressListener = null;
		myListener = null;
	}

	/**
	 * Closes the connection.
	 */
	public void c() {
		HttpURLConnection connection = myConnection;
		if (connection != null) connection.disconnect();
	}

	private void download() {
		String detail = "connectionError";
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(myUrl).openConnection();
			myConnection = connection;
			connection.setUseCaches(myUseCaches);
			for (Map.Entry<String, String> header : myHeaders.entrySet()) connection.setRequestProperty(header.getKey(), header.getValue());
			connection.connect();
			detail = "responseFromServerError";
			int code = connection.getResponseCode();
			if (code / 100 != 2) {
				onError(new com.a.d.a_2(this, detail, "HTTP " + code + ", url=" + myUrl, null));
				return;
			}
			long total = connection.getContentLengthLong();
			long received = 0;
			try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(myFile)) {
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) != -1 && !myIsCancelled; ) {
					out.write(buffer, 0, n);
					received += n;
					long bytesReceived = received;
					post(() -> {
						com.a.g.e_2 progressListener = myProgressListener;
						if (progressListener != null) progressListener.a(bytesReceived, total);
					});
				}
			}
			post(() -> myListener.a());
		} catch (IOException e) {
			onError(new com.a.d.a_2(this, detail, e.toString(), e));
		}
	}

	private void onError(com.a.d.a_2 error) {
		post(() -> myListener.a(error));
	}

	private void post(Runnable callback) {
		myHandler.post(() -> {
			if (!myIsCancelled && myListener != null) callback.run();
		});
	}

	@Override
	public String toString() {
		return "request, url=" + myUrl + ", tag=" + myTag + ", priority=" + myPriority;
	}
}
