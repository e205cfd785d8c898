/*
 * Runs one quiz question screen, reading the current question, lives, skip count and level from
 * static fields in GameApplication. It shows the question and four answers in a custom font and
 * adds a banner ad. Taps go through checkAnswer to buscarRespuesta, which either takes a life,
 * opening the game-over screen at zero, or moves on through Utils, fetching a new batch when a
 * 20-question level ends. The game-over screen's result returns in onActivityResult, which resets
 * the shared counters and then either closes or goes back to the menu.
 */
package es.bririra.game;

import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.example.games.basegameutils.BaseGameActivity;

import es.bririra.game.models.Pregunta;
import es.bririra.game.utils.Utils;

import java.util.Timer;
import java.util.TimerTask;

public class QuestionActivity extends BaseGameActivity {

	private TextView textViewLifesNumber, textViewQuestion, textViewQuestionNumber;
	private Button button1, button2, button3, button4;
	private ImageView imageViewQuitarVida;
	private LinearLayout linearLayoutSaltos;
	private Pregunta preguntaActual;
	/**
	 * Request code for the game-over screen; onActivityResult only acts on results carrying it.
	 */
	public static final int INTENT_GAME_OVER = 1;
	private static String UNIT_ID; //AdMob Unit ID
	private AdView adView;

	//SONIDOS
	private MediaPlayer mediaPlayer;
	/**
	 * Codes accepted by reproducirSonido; each selects one raw sound resource.
	 */
	public static final int TIPO_SONIDO_FALLO = 0, TIPO_SONIDO_ACIERTO = 1, TIPO_SONIDO_GAMEOVER = 2, TIPO_SONIDO_NO_JUGAR = 3;


	/**
	 * When numeroPreguntaActual equals this value, the number label shows "?" instead of the
	 * number.
	 */
	private final int NUM_PREGUNTA_INTERROGANTE = 19; // En la pregunta 19 ponemos un interrogante

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.question_activity);
		textViewLifesNumber = (TextView) findViewById(R.id.textViewLifesNumber);
		TextView textViewVidas = (TextView) findViewById(R.id.vidas);
		textViewQuestion = (TextView) findViewById(R.id.textViewQuestion);
		textViewQuestionNumber = (TextView) findViewById(R.id.textViewQuestionNumber);
		imageViewQuitarVida = (ImageView) findViewById(R.id.imageViewQuitarVida);
		button1 = (Button) findViewById(R.id.button1);
		button2 = (Button) findViewById(R.id.button2);
		button3 = (Button) findViewById(R.id.button3);
		button4 = (Button) findViewById(R.id.button4);
		linearLayoutSaltos = (LinearLayout) findViewById(R.id.linearLayoutSaltos);

		Typeface fuenteJuego = Typeface.createFromAsset(getAssets(), "Bunaken_Underwater.ttf");
		
		textViewLifesNumber.setTypeface(fuenteJuego);
		textViewQuestion.setTypeface(fuenteJuego);
		textViewQuestionNumber.setTypeface(fuenteJuego);
		textViewVidas.setTypeface(fuenteJuego);
		button1.setTypeface(fuenteJuego);
		button2.setTypeface(fuenteJuego);
		button3.setTypeface(fuenteJuego);
		button4.setTypeface(fuenteJuego);
		
		iniciarAnuncio();
		iniciarPregunta();
	}

	/**
	 * Reads the question at posicionPreguntaActual, so that index must be valid, and reads answers
	 * 0 to 3, so each question needs at least four. A null or empty list shows an error toast and
	 * closes the screen.
	 */
	private void iniciarPregunta(){

		textViewLifesNumber.setText(String.valueOf(GameApplication.lifes));

		if(GameApplication.listaPreguntas != null && GameApplication.listaPreguntas.size() > 0){

			preguntaActual = GameApplication.listaPreguntas.get(GameApplication.posicionPreguntaActual);

			if(GameApplication.numeroPreguntaActual == NUM_PREGUNTA_INTERROGANTE){
				textViewQuestionNumber.setText("?");
			} else{
				textViewQuestionNumber.setText(String.valueOf(GameApplication.numeroPreguntaActual));
			}

			textViewQuestion.setText(preguntaActual.getPregunta());
			// A 36-character question drops to size 40; 35 or fewer keeps the layout's size.
			if(preguntaActual.getPregunta().length() > 35){
				textViewQuestion.setTextSize(40);
			}

			// Each answer over 12 characters gets size 17 on its own button; the other buttons are
			// left as they are.
			if(preguntaActual.getListaRespuestas().get(0).getRespuesta().length() > 12){
				button1.setTextSize(17);
			}

			if(preguntaActual.getListaRespuestas().get(1).getRespuesta().length() > 12){
				button2.setTextSize(17);
			}

			if(preguntaActual.getListaRespuestas().get(2).getRespuesta().length() > 12){
				button3.setTextSize(17);
			}

			if(preguntaActual.getListaRespuestas().get(3).getRespuesta().length() > 12){
				button4.setTextSize(17);
			}

			// Called once per shown question; buscarRespuesta, updateLifes and the home key stop
			// it through Utils.terminarTimerTask.
			Utils.iniciarTiempo_Puntos();

			button1.setText(preguntaActual.getListaRespuestas().get(0).getRespuesta());
			button2.setText(preguntaActual.getListaRespuestas().get(1).getRespuesta());
			button3.setText(preguntaActual.getListaRespuestas().get(2).getRespuesta());
			button4.setText(preguntaActual.getListaRespuestas().get(3).getRespuesta());

			Utils.setNumeroSaltos(linearLayoutSaltos);


		} else{ // No se ha podido cargar nada
			Toast.makeText(this, R.string.fallo_cargar_json, Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	/**
	 * Click handler shared by the answer buttons and two layouts. Buttons map to answer indexes 0
	 * to 3. Taps on the question area or the number area count as a correct answer only when the
	 * question's tipo is 2 or RESPUESTA_NUMERO_PREGUNTA respectively; otherwise they do nothing.
	 */
	public void checkAnswer(View v) {

		switch(v.getId())
		{
		case R.id.button1:
			buscarRespuesta(0);
			break;
		case R.id.button2:
			buscarRespuesta(1);
			break;
		case R.id.button3:
			buscarRespuesta(2);
			break;
		case R.id.button4:
			buscarRespuesta(3);
			break;
		case R.id.layoutPregunta:
			if(preguntaActual.getTipo() == 2){
				Utils.cargarSiguientePregunta(this);
				reproducirSonido(TIPO_SONIDO_ACIERTO);				
			}
			break;			
		case R.id.layoutNumeroPregunta:
			if(preguntaActual.getTipo() == GameApplication.RESPUESTA_NUMERO_PREGUNTA){
				Utils.cargarSiguientePregunta(this);
				reproducirSonido(TIPO_SONIDO_ACIERTO);
			}
			break;
		}
	}

	private void buscarRespuesta(int buttonPulsado){
		// A wrong answer with no lives left changes nothing.
		if(!preguntaActual.getListaRespuestas().get(buttonPulsado).getEsCorrecta()){
			if(GameApplication.lifes > 0){
				GameApplication.lifes--;
				updateLifes();
				mostrarImagenQuitarVida();

				// The fail sound plays only while lives remain, because at zero updateLifes has
				// already played the game-over sound. For example, 1 life becomes 0, and only the
				// game-over sound is heard.
				if(GameApplication.lifes > 0){
					reproducirSonido(TIPO_SONIDO_FALLO);
				}
			}
		} else{
			reproducirSonido(TIPO_SONIDO_ACIERTO);
			Utils.terminarTimerTask();

			// More questions remain in the current list, so the next one is loaded.
			if(GameApplication.listaPreguntas.size() > (GameApplication.posicionPreguntaActual + 1)){ // Aun no es fin del nivel
				Utils.cargarSiguientePregunta(this);
			} else{ // Fin del nivel
				// The level ends when the position plus one is a multiple of 20. From position 19,
				// 20 % 20 == 0, so the skip count and level rise, the position goes to -1, one
				// before the first index, and a new list is fetched.
				if(((GameApplication.posicionPreguntaActual + 1) % 20) == 0){
					GameApplication.numeroSaltos++;
					GameApplication.nivelPartida++;
					GameApplication.posicionPreguntaActual = -1;
					GameApplication.listaPreguntas = Utils.getQuestions(this);
				}
				// A null or empty fetched list means no questions are left, so play ends on the
				// game-over screen.
				if(GameApplication.listaPreguntas == null || GameApplication.listaPreguntas.size() == 0){ // SE HAN TERMINADO LAS PREGUNTAS
					Utils.terminarTimerTask();
					Intent resultIntent = new Intent(this, GameOverActivity.class);
					startActivityForResult(resultIntent, INTENT_GAME_OVER);
					overridePendingTransition(R.anim.bounce, R.anim.bounce);
				} else{
					Utils.cargarSiguientePregunta(this);
				}
			}
		}
	}

	/**
	 * Shows the lost-life image with a shake and hides it after 1000 ms. The Timer runs on its own
	 * thread, so the hide is posted with runOnUiThread, and cancelling the timer ends that thread
	 * after its single task.
	 */
	private void mostrarImagenQuitarVida(){
		imageViewQuitarVida.setVisibility(View.VISIBLE);
		Animation animation = AnimationUtils.loadAnimation(this,R.anim.shake);
		imageViewQuitarVida.startAnimation(animation);

		final Timer timer = new Timer();
		TimerTask timerTask = new TimerTask() {

			@Override
			public void run() {

				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						imageViewQuitarVida.clearAnimation();
						imageViewQuitarVida.setVisibility(View.INVISIBLE);

					}
				});
				timer.cancel();
			}
		};

		timer.schedule(timerTask, 1000); //TASK, TIEMPO_ESPERA(milisegundos)
	}

	private void reproducirSonido(int tipoSonido){
		
		// With sound turned off, nothing plays.
		if(GameApplication.sonidoActivo){
			switch(tipoSonido){
			case TIPO_SONIDO_FALLO: //FALLO
				// A new MediaPlayer is created for each sound, and the field keeps only the latest
				// one; each one is released when it has finished playing.
				mediaPlayer = MediaPlayer.create(this, R.raw.error);
				mediaPlayer.start();

				break;
			case TIPO_SONIDO_ACIERTO: //ACIERTO
				mediaPlayer = MediaPlayer.create(this, R.raw.acierto);
				mediaPlayer.start();

				break;
			case TIPO_SONIDO_GAMEOVER: //GAME OVER
				mediaPlayer = MediaPlayer.create(this, R.raw.gameover);
				mediaPlayer.start();

				break;
				
			case TIPO_SONIDO_NO_JUGAR: //BUUUU HE DICHO QUE NO
				mediaPlayer = MediaPlayer.create(this, R.raw.buuu);
				mediaPlayer.start();

				break;
			}
			// The listener is attached to whichever player the switch just created.
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
		}
	}

	/**
	 * Called after a life is taken. At zero or below it stops the timer, opens the game-over
	 * screen and plays its sound. The label is updated in both cases.
	 */
	private void updateLifes(){
		if(GameApplication.lifes <= 0){ // Game Over

			Utils.terminarTimerTask();
			Intent resultIntent = new Intent(this, GameOverActivity.class);
			startActivityForResult(resultIntent, INTENT_GAME_OVER);
			overridePendingTransition(R.anim.bounce, R.anim.bounce);

			reproducirSonido(TIPO_SONIDO_GAMEOVER);
		}
		textViewLifesNumber.setText(String.valueOf(GameApplication.lifes));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// The score is reset on every result, whatever the request or result code.
		GameApplication.Puntuacion = 0; //Reiniciamos la puntuacion
		if (requestCode == INTENT_GAME_OVER && resultCode == RESULT_OK) {
			if(intent != null){
				if(intent.getExtras() != null){
					// getBoolean gives false when the extra is missing, so a missing key takes the
					// quit branch.
					boolean volverJugar = intent.getExtras().getBoolean("jugarOtraPartida");
					if(!volverJugar){
						// Both branches restore full lives and set position 0 and number 1 so the
						// next game starts from its first question.
						GameApplication.lifes = GameApplication.NUMERO_DE_VIDAS;
						GameApplication.posicionPreguntaActual = 0;
						GameApplication.numeroPreguntaActual = 1;
						finish();
						reproducirSonido(TIPO_SONIDO_NO_JUGAR);
					} else{
						GameApplication.lifes = GameApplication.NUMERO_DE_VIDAS;
						GameApplication.posicionPreguntaActual = 0;
						GameApplication.numeroPreguntaActual = 1;
						textViewLifesNumber.setText(String.valueOf(GameApplication.lifes));
						
						Intent intentVolverAJugar = new Intent(this, MenuActivity.class);
						startActivity(intentVolverAJugar);
						finish();
					}
				}
			}
		}
	}

	/**
	 * Offers a skip only when a skip is left, the question allows skipping, and it is not the last
	 * in the list. Only a non-skippable question gets an error dialog; no skips left or being last
	 * gives no feedback.
	 */
	public void saltarPregunta(View v){
		if(GameApplication.numeroSaltos > 0){
			if(preguntaActual.getSaltarPregunta()){
				if(GameApplication.listaPreguntas.size() > (GameApplication.posicionPreguntaActual + 1)){ // Aun no es la ultima
					Utils.mostrarDialogSaltarPregunta(this);
				}
			} else{
				Utils.mostrarDialogError(this, getString(R.string.no_salto));
			}
		}
	}

	/**
	 * Builds a banner AdView with the unit ID from resources, adds it to linearLayoutAnuncio, and
	 * requests an ad.
	 */
	public void iniciarAnuncio(){
		UNIT_ID = getString(R.string.ad_unit_id_game);
		adView = new AdView(this);
		adView.setAdUnitId(UNIT_ID);
		adView.setAdSize(AdSize.BANNER);

		LinearLayout layout = (LinearLayout) findViewById(R.id.linearLayoutAnuncio);

		layout.addView(adView);

		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}

	/**
	 * Sign-in callbacks required by BaseGameActivity; this screen takes no action on either.
	 */
	@Override
	public void onSignInFailed() {
	}

	@Override
	public void onSignInSucceeded() {
	}

	@Override
	public void onDestroy() {
		// Releases the ad view created in onCreate before the activity is torn down.
		adView.destroy();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens the menu, clearing activities above it, and closes this screen. Home resets
		// the score and stops the timer. Both still pass the key to the superclass.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			Intent intentMenu = new Intent(this, MenuActivity.class);
			intentMenu.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intentMenu);
			finish();
			break;

		case KeyEvent.KEYCODE_HOME: //STOP
			GameApplication.Puntuacion = 0;
			Utils.terminarTimerTask();

			break;
		}
		return super.onKeyDown(keyCode, event);
	}
}
