package com.wellefen.stretching.async;

import android.os.AsyncTask;

import com.wellefen.stretching.base.Constants;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.ExecutionException;

/**
 * POSTs to the content server's base address + the given path and gives back the response body, or
 * null when the server can't be reached or answers with an error.
 */
public class PostJsonTask extends AsyncTask<String, Void, String> {

	public interface Callback {
		void response(String res) throws ExecutionException, InterruptedException;
	}

	private Callback callback;

	public PostJsonTask() {
	}

	/** callback gets the result on the main thread when the task ends. */
	public PostJsonTask(Callback callback) {
		this.callback = callback;
	}

	@Override
	protected String doInBackground(String... params) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(Constants.SERVER_URL + params[0]).openConnection();
			conn.setRequestMethod("POST");
			InputStream in = conn.getInputStream();
			Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
			String res = scanner.hasNext() ? scanner.next() : "";
			in.close();
			return res;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(String res) {
		if (callback != null) {
			try {
				callback.response(res);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
