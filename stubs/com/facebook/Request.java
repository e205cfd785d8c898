/*
 * Stand-in for the Facebook SDK's Request (no Facebook server here): every request completes
 * with an error saying that Facebook can't be reached, and no graph object.
 */
package com.facebook;

import android.os.Bundle;

import com.facebook.model.GraphUser;

public class Request {

	private final String graphPath;
	private final HttpMethod httpMethod;
	private final Callback callback;

	/**
	 * session and parameters are ignored here, unlike the SDK, which sends them.
	 */
	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		this.graphPath = graphPath;
		this.httpMethod = httpMethod;
		this.callback = callback;
	}

	public static Request newMeRequest(Session session, final GraphUserCallback callback) {
		return new Request(session, "me", null, HttpMethod.GET, new Callback() {
			@Override
			public void onCompleted(Response response) {
				callback.onCompleted((GraphUser) response.getGraphObject(), response);
			}
		});
	}

	Response send() {
		return new Response(new FacebookRequestError("Facebook can't be reached: " + httpMethod + " " + graphPath));
	}

	void complete(Response response) {
		if (callback != null) {
			callback.onCompleted(response);
		}
	}

	/** Completes on the calling thread. */
	public Response executeAndWait() {
		Response response = send();
		complete(response);
		return response;
	}

	/** Completes on the UI thread, as RequestAsyncTask does. */
	public RequestAsyncTask executeAsync() {
		RequestAsyncTask task = new RequestAsyncTask(this);
		task.execute();
		return task;
	}

	public interface Callback {
		void onCompleted(Response response);
	}

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}
}
