/*
 * Stand-in for BaseGameUtils' BaseGameActivity (Google Play games sign-in, which can't be had
 * here): signing in succeeds when the device has a Google account.
 */
package com.google.example.games.basegameutils;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;

import com.google.android.gms.games.GamesClient;

public abstract class BaseGameActivity extends Activity {

	private boolean signedIn;
	private final GamesClient gamesClient = new GamesClient();

	public abstract void onSignInFailed();

	public abstract void onSignInSucceeded();

	public void beginUserInitiatedSignIn() {
		// Callbacks run at once; the real sign-in completes asynchronously.
		signedIn = AccountManager.get(this).getAccountsByType("com.google").length > 0;
		if (signedIn) {
			onSignInSucceeded();
		} else {
			onSignInFailed();
		}
	}

	public boolean isSignedIn() {
		return signedIn;
	}

	public GamesClient getGamesClient() {
		return gamesClient;
	}

	public void showAlert(String message) {
		new AlertDialog.Builder(this).setMessage(message).setNeutralButton(android.R.string.ok, null).show();
	}
}
