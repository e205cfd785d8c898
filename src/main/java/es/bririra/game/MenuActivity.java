/*
 * Main menu that sets up a new game, the sound toggle, and the Facebook and Google Play Games
 * sign-ins. onResume resets the per-game counters in GameApplication each time the menu returns to
 * the foreground. Starting a game loads the question list into the shared state and hands over to
 * QuestionActivity. The Facebook login button's callback refreshes the profile picture, and the
 * scores button opens the Play Games leaderboard once signed in.
 */
package es.bririra.game;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.android.Facebook;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;
import com.facebook.widget.ProfilePictureView;
import com.google.example.games.basegameutils.BaseGameActivity;

import es.bririra.game.utils.Utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MenuActivity extends BaseGameActivity {

	SharedPreferences mPrefs;
	Session session;
	Facebook facebook;
	ProfilePictureView profilePictureView;
	private int REQUEST_LEADERBOARD = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu_activity);
		
		// Stores the connectivity check once per menu creation for other screens to read.
		GameApplication.internet = Utils.haveNetworkConnection(this);

		final CheckBox checkBoxSonido = (CheckBox) findViewById(R.id.checkBoxSonido);
		Button btnIniciarJuego = (Button) findViewById(R.id.buttonIniciarJuego);
		Button btnMostrarPuntuaciones = (Button) findViewById(R.id.buttonMostrarPuntuaciones);
		Button btnInfo = (Button) findViewById(R.id.buttonInfo);
		

		// Shows sonidoActivo, true by default; the setting is kept only in memory for this
		// process.
		checkBoxSonido.setChecked(GameApplication.sonidoActivo);
		checkBoxSonido.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if(isChecked) GameApplication.sonidoActivo = true;
				else GameApplication.sonidoActivo = false;
			}
		});

		Typeface font = Typeface.createFromAsset(this.getAssets(),"Bunaken_Underwater.ttf");
		btnIniciarJuego.setTypeface(font);
		btnMostrarPuntuaciones.setTypeface(font);
		btnInfo.setTypeface(font);
		checkBoxSonido.setTypeface(font);

		LoginButton authButton = (LoginButton) findViewById(R.id.authButton);
		// Each session state change stores the session and refreshes the profile picture.
		authButton.setSessionStatusCallback(new Session.StatusCallback() {
			@Override
			public void call(Session session, SessionState state, Exception exception) {
				setSession(session);
				loginFacebook();
			}
		});

		loginGoogle();
		loginFacebook();
		
		// Logs a Base64 SHA digest of each signing certificate of this package under tag
		// "KeyHash:"; lookup or digest failures are ignored.
		try {
			  PackageInfo info = getPackageManager().getPackageInfo(
			  "es.bririra.game", 
			  PackageManager.GET_SIGNATURES);
			  for (Signature signature : info.signatures) {
			      MessageDigest md = MessageDigest.getInstance("SHA");
			      md.update(signature.toByteArray());
			      Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
			      }
			  } catch (PackageManager.NameNotFoundException e) {
			}
			  catch (NoSuchAlgorithmException e) {
			}

	}
	
	

	/**
	 * startActivity only queues the launch, so the question list is filled before QuestionActivity
	 * is created; finish removes the menu from the back stack.
	 */
	public void iniciarJuego(View v) {
		Intent intent = new Intent(this, QuestionActivity.class);
		this.startActivity(intent);
		
		GameApplication.listaPreguntas = Utils.getQuestions(this);
		this.finish();
	}
	
	public void mostrarPuntuaciones(View v) {
		onShowLeaderboardsRequested();
	}
	
	public void info(View v) {
		Intent intent = new Intent(this, InfoActivity.class);
		this.startActivity(intent);
	}

	/**
	 * Resets a game to its start: question position 0, question number 1, skips from
	 * NUMERO_DE_SALTOS, lives to 3, level 1.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		GameApplication.posicionPreguntaActual = 0;
		GameApplication.numeroPreguntaActual = 1;
		GameApplication.numeroSaltos = GameApplication.NUMERO_DE_SALTOS;
		GameApplication.lifes = GameApplication.NUMERO_DE_VIDAS;
		GameApplication.nivelPartida = 1;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only successful results are forwarded to the Facebook session; other result codes stop
		// here.
		if (Session.getActiveSession() != null && resultCode == RESULT_OK) {
			Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
		}
	}

	/**
	 * Shows the picture and loads it asynchronously when the session is open, hides it when
	 * closed, and leaves it unchanged in other states or with no session.
	 */
	public void loginFacebook() {
		profilePictureView = (ProfilePictureView) findViewById(R.id.profilePicture);
		session = Session.getActiveSession();
		if (session != null) {
			if (session.isOpened()) {
				profilePictureView.setVisibility(ProfilePictureView.VISIBLE);
				Request.newMeRequest(session, new Request.GraphUserCallback() {
					@Override
					public void onCompleted(GraphUser user, Response response) {
						if (user != null) {
							profilePictureView.setProfileId(user.getId());
						}
					}
				}).executeAsync();
			} else if (session.isClosed()) {
				profilePictureView.setVisibility(ProfilePictureView.INVISIBLE);
			}
		}
	}

	public void loginGoogle() {
		beginUserInitiatedSignIn();
	}

	@Override
	public void onSignInFailed() {
		// Failed Google sign-in shows an error dialog; the leaderboard button then shows an alert
		// instead of scores.
		String mensaje = getString(R.string.no_google);
		Utils.mostrarDialogError(this, mensaje);
	}

	@Override
	public void onSignInSucceeded() {
		
	}

	public void onShowLeaderboardsRequested() {
		if (isSignedIn()) {
			// Request code 0 identifies the leaderboard screen in onActivityResult.
			startActivityForResult(getGamesClient().getLeaderboardIntent(getString(R.string.leaderboard_mejores_puntuaciones)), REQUEST_LEADERBOARD);
		} else {
			showAlert("No leaderBoard disponible");
		}
	}

	public Session getSession() {
		return session;
	}

	public void setSession(Session session) {
		this.session = session;
	}

}
