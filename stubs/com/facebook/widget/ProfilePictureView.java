/*
 * Stand-in for the Facebook SDK's ProfilePictureView (no Facebook server here): a plain
 * placeholder picture.
 */
package com.facebook.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class ProfilePictureView extends View {

	private String profileId;

	public ProfilePictureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.rgb(59, 89, 152));
	}

	public void setProfileId(String profileId) {
		// Only stored here; the SDK's view loads this profile's picture.
		this.profileId = profileId;
	}
}
