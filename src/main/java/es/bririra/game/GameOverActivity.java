/*
 * Game-over screen that shows the final score, offers another game, and submits the score to a
 * Google Play Games leaderboard. If a Facebook session exists it first doubles the score and
 * fetches the user's first name on a background task. It then builds the score text and publishes
 * a challenge story. Leaderboard submission happens in onSignInSucceeded after the sign-in started
 * in onCreate, so it sends the already doubled score. Buttons return the player's choice to the
 * calling activity.
 */
package es.bririra.game;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.games.GamesClient;
import com.google.example.games.basegameutils.BaseGameActivity;

import es.bririra.game.utils.Utils;

public class GameOverActivity extends BaseGameActivity {

	Button botonPuntosFace;
	Session sesion;
	private TextView puntuacion;
	String textoPuntuacion = "";
	GamesClient mGamesClient;
	/**
	 * Request code passed to the Play Services error dialog when services are unavailable.
	 */
	private int REQUEST_DIALOG = 1;
	
	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// Keeps the activity from closing on an outside touch, so the player must pick an option.
		this.setFinishOnTouchOutside(false);
		
		setContentView(R.layout.game_over);
		
		Button buttonSi = (Button) findViewById(R.id.buttonSi);
		Button buttonNo = (Button) findViewById(R.id.buttonNo);
		botonPuntosFace = (Button) findViewById(R.id.buttonPuntosFace);
		TextView texto = (TextView) findViewById(R.id.textoGameOver);
		puntuacion = (TextView) findViewById(R.id.textoPuntos);
		
		Typeface font = Typeface.createFromAsset(this.getAssets(), "Bunaken_Underwater.ttf");
		texto.setTypeface(font);
		buttonSi.setTypeface(font);
		buttonNo.setTypeface(font);
		puntuacion.setTypeface(font);
		
		sesion = Session.getActiveSession();
		
		// Any non-null active session counts, opened or not: a score of 40 becomes 80 here, and 80
		// is both shown and submitted.
		if(sesion!=null) {
			GameApplication.Puntuacion = 2*GameApplication.Puntuacion;
			new claseFace().execute();
		}
		else {
			// Without Facebook the text is just the score label, a space and the score, e.g. label
			// plus "40 ".
			textoPuntuacion += getString(R.string.puntuacion_string)+" ";
			textoPuntuacion += GameApplication.Puntuacion+" ";
			puntuacion.setText(textoPuntuacion);
		}
		

		// Sign-in is started only when Play Services report SUCCESS; otherwise the platform error
		// dialog is shown and no score is submitted.
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this.getApplicationContext());
		if(resultCode == ConnectionResult.SUCCESS) {
			beginUserInitiatedSignIn();
		} else {
			GooglePlayServicesUtil.getErrorDialog(resultCode, this, REQUEST_DIALOG).show();
		}

		buttonSi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				seleccionarOpcion(true);
			}
		});
		
		buttonNo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				seleccionarOpcion(false);
			}
		});
	}
	
	/**
	 * Returns the choice as boolean extra "jugarOtraPartida" with RESULT_OK to whoever started
	 * this activity for a result, then closes.
	 */
	private void seleccionarOpcion(Boolean jugarOtraPartida) {
		Intent returnIntent = new Intent();
		returnIntent.putExtra("jugarOtraPartida",jugarOtraPartida);
		setResult(RESULT_OK,returnIntent);
		finish();
	}
	
	/**
	 * Publishes at most once while sharedInFacebook stays true. If publishStory throws, the
	 * exception is swallowed before the flag is set, so a later game over tries again.
	 */
	private void retarAmigos() {
		if(!GameApplication.sharedInFacebook) {
			try {
				String titulo = "He conseguido " + GameApplication.Puntuacion + " puntos.";
				String subTitulo = "\u00bfPuedes Superarme?";
				String cabecera = "La Pregunta Imposible";
				String cuerpo = null;
				String linkFoto = null;
				Utils.publishStory(this, titulo, cabecera, subTitulo, cuerpo,linkFoto);
				GameApplication.sharedInFacebook = true;
			}catch (Exception e){
			}
		}
	}

	@Override
	public void onSignInFailed() {
		
	}

	@Override
	public void onSignInSucceeded() {
		// Uses GameApplication.Puntuacion as it stands after onCreate, doubled if a Facebook
		// session was found.
		getGamesClient().submitScore(getString(R.string.leaderboard_mejores_puntuaciones), GameApplication.Puntuacion); 
	}
	
	/**
	 * Fetches the Facebook user on a worker thread, then completes the score text on the UI
	 * thread.
	 */
	private class claseFace extends AsyncTask<String, String, String> {
		ProgressDialog mDialog;
		
		@Override
		protected void onPreExecute() {
			mDialog = new ProgressDialog(getApplicationContext());
		}
		
		@Override
		protected String doInBackground(String... causa) {
			// executeAndWait blocks this worker thread until the callback has run, so
			// textoPuntuacion already holds the first name when onPostExecute appends to it.
			Request.newMeRequest(sesion, new Request.GraphUserCallback() {

				// callback after Graph API response with user object
				@Override
				public void onCompleted(GraphUser user, Response response) {
					if (user != null) {
						// Replaces rather than appends, so the text starts with the name; if no
						// user comes back it stays empty.
						textoPuntuacion = user.getFirstName()+" ";
					}
				}

			}).executeAndWait();
			
			return null;
		}
		
		@Override
		protected void onProgressUpdate(String... values) {
			mDialog.setMessage("Cargando...");
			mDialog.setCancelable(false);
			mDialog.show();
		}

		@Override
		protected void onPostExecute(String result) {
			// Builds "<name> <thanks> <label> <score> " and then triggers the one-time story
			// publish.
			textoPuntuacion += getString(R.string.gracias_facebook)+" ";
			textoPuntuacion += getString(R.string.puntuacion_string)+" ";
			textoPuntuacion += GameApplication.Puntuacion+" ";
			puntuacion.setText(textoPuntuacion);
			retarAmigos();
			mDialog.dismiss();
		}
	}
	
	@Override
	public void onBackPressed() {
		// The superclass call finishes this screen; the menu is then brought up with CLEAR_TOP so
		// it replaces activities above it.
		super.onBackPressed();
		
		Intent intent = new Intent(GameOverActivity.this,MenuActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
}
