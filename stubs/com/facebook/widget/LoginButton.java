/*
 * Stand-in for the Facebook SDK's LoginButton (no Facebook server here): a tap opens a session on
 * the device and makes it the active one, the next tap closes it; each change is reported to the
 * status callback.
 */
package com.facebook.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.Session;

public class LoginButton extends Button {

	private Session.StatusCallback statusCallback;

	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setText("Entrar con Facebook");
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Session session = Session.getActiveSession();
				if (session != null && session.isOpened()) {
					session.close();
					setText("Entrar con Facebook");
				} else {
					// Opens at once, with no login screen as the SDK's button shows.
					session = new Session();
					Session.setActiveSession(session);
					setText("Salir de Facebook");
				}
				if (statusCallback != null) {
					statusCallback.call(session, session.getState(), null);
				}
			}
		});
	}

	public void setSessionStatusCallback(Session.StatusCallback statusCallback) {
		this.statusCallback = statusCallback;
	}
}
