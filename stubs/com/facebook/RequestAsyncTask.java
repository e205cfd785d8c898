/*
 * Stand-in for the Facebook SDK's RequestAsyncTask: sends the request off the UI thread and
 * completes it on the UI thread.
 */
package com.facebook;

import android.os.AsyncTask;

public class RequestAsyncTask extends AsyncTask<Void, Void, Response> {

	private final Request request;

	public RequestAsyncTask(Request request) {
		this.request = request;
	}

	@Override
	protected Response doInBackground(Void... params) {
		return request.send();
	}

	@Override
	protected void onPostExecute(Response response) {
		request.complete(response);
	}
}
