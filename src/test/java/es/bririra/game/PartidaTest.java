/*
 * Plays games through Arranque, choosing answers from GameApplication's loaded questions, and
 * checks numbering, lives, sounds, trick questions, skips, levels and the end of the game with and
 * without Google and Facebook. The helpers read the current question at posicionPreguntaActual in
 * listaPreguntas and tap the view that answers it right or wrong, so each helper call is one
 * answer.
 */
package es.bririra.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import com.facebook.Session;
import com.google.android.gms.ads.AdView;

import es.bririra.game.models.Pregunta;
import es.bririra.game.utils.Utils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class PartidaTest {

	private Arranque juego = new Arranque();

	private Pregunta actual() {
		return GameApplication.listaPreguntas.get(GameApplication.posicionPreguntaActual);
	}

	private void empezar() {
		// buttonAceptar dismisses the no-account dialog before the game starts.
		juego.iniciar().ejecutar("buttonAceptar");
		juego.ejecutar("buttonIniciarJuego");
	}

	private void responder(boolean bien) {
		// A right answer to a number question taps the number and to a tipo 2 question taps the
		// question; otherwise the first button whose correctness matches bien is tapped. If no
		// button matches, nothing is tapped.
		if (bien && actual().getTipo() == GameApplication.RESPUESTA_NUMERO_PREGUNTA)
			juego.ejecutar("layoutNumeroPregunta");
		else if (bien && actual().getTipo() == 2)
			juego.ejecutar("layoutPregunta");
		else
			for (int i = 0; i < 4; i++)
				if (actual().getListaRespuestas().get(i).getEsCorrecta() == bien) {
					// Answers 0 to 3 sit on button1 to button4.
					juego.ejecutar("button" + (i + 1));
					return;
				}
	}

	private void jugarHasta(int numero) {
		// Each right answer must raise numeroPreguntaActual or this never returns.
		while (GameApplication.numeroPreguntaActual < numero)
			responder(true);
	}

	private void perder() {
		while (!(juego.actividad() instanceof GameOverActivity))
			responder(false);
	}

	private String salto(int i) {
		// The drawable name of the image on salto1 or salto2.
		return Arranque.imagen((ImageView) juego.vista("salto" + i));
	}

	@Test
	public void empezarAbreLaPrimeraPreguntaDelNivelUno() {
		empezar();
		assertTrue(juego.actividad() instanceof QuestionActivity);
		// A level holds 20 questions.
		assertEquals(20, GameApplication.listaPreguntas.size());
		assertEquals("1", juego.texto("textViewQuestionNumber"));
		assertEquals(actual().getPregunta(), juego.texto("textViewQuestion"));
		for (int i = 0; i < 4; i++)
			assertEquals(actual().getListaRespuestas().get(i).getRespuesta(), juego.texto("button" + (i + 1)));
		assertEquals("3", juego.texto("textViewLifesNumber"));
		assertTrue(((LinearLayout) juego.vista("linearLayoutAnuncio")).getChildAt(0) instanceof AdView);

		// Question 19 is the one whose number is hidden as "?".
		jugarHasta(19);
		assertEquals("?", juego.texto("textViewQuestionNumber"));
		assertEquals("¿Qué número tiene esta pregunta?", juego.texto("textViewQuestion"));
	}

	@Test
	public void unAciertoPuntuaYSuenaYUnFalloQuitaUnaVida() throws InterruptedException {
		Set<Thread> hilosAntes = Thread.getAllStackTraces().keySet();
		List<ShadowMediaPlayer> reproductores = new ArrayList<ShadowMediaPlayer>();
		// Every media player created from here on is kept, to check below that each one was
		// released.
		ShadowMediaPlayer.setCreateListener((reproductor, sombra) -> reproductores.add(sombra));
		empezar();
		// Waits 100 ms of wall time, since the score's timers run on their own threads rather than
		// on the looper.
		Thread.sleep(100);
		responder(true);
		assertEquals("2", juego.texto("textViewQuestionNumber"));
		assertEquals(1, juego.sonidos);
		assertTrue(GameApplication.Puntuacion > 0);

		responder(false);
		assertEquals("2", juego.texto("textViewLifesNumber"));
		assertEquals(View.VISIBLE, juego.vista("imageViewQuitarVida").getVisibility());
		assertEquals(2, juego.sonidos);
		// One second of looper time is more than the 500 ms each sound lasts, so every player has
		// finished and is expected released.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		for (ShadowMediaPlayer sombra : reproductores)
			assertEquals(ShadowMediaPlayer.State.END, sombra.getState());
		// The last two of the three lives.
		responder(false);
		responder(false);
		assertTrue(juego.actividad() instanceof GameOverActivity);
		assertEquals(0, GameApplication.lifes);
		// Neither the score's timers nor the lost lives' ones are left running.
		for (Thread hilo : Thread.getAllStackTraces().keySet())
			if (hilo.getName().startsWith("Timer-") && !hilosAntes.contains(hilo)) {
				// Each new Timer thread gets up to 2 s to end before it is checked.
				hilo.join(2000);
				assertFalse(hilo.getName(), hilo.isAlive());
			}
	}

	@Test
	public void sinSonidoNoSuenaNada() {
		juego.iniciar().ejecutar("buttonAceptar");
		// Unchecking sound before the game, so neither answer below looks up a sound.
		juego.ejecutar("checkBoxSonido");
		assertFalse(GameApplication.sonidoActivo);
		juego.ejecutar("buttonIniciarJuego");
		responder(true);
		responder(false);
		assertEquals(0, juego.sonidos);
	}

	@Test
	public void lasPreguntasTrampaSeRespondenTocandoLaPreguntaOSuNumero() {
		empezar();
		// On an ordinary first question, tapping the question or its number does not advance.
		juego.ejecutar("layoutPregunta");
		juego.ejecutar("layoutNumeroPregunta");
		assertEquals(1, GameApplication.numeroPreguntaActual);
		jugarHasta(19);
		// At question 19 only the number answers; at question 39 only the question does, and 40
		// follows.
		juego.ejecutar("layoutPregunta");
		assertEquals(19, GameApplication.numeroPreguntaActual);
		juego.ejecutar("layoutNumeroPregunta");
		assertEquals(20, GameApplication.numeroPreguntaActual);
		jugarHasta(39);
		juego.ejecutar("layoutNumeroPregunta");
		assertEquals(39, GameApplication.numeroPreguntaActual);
		juego.ejecutar("layoutPregunta");
		assertEquals(40, GameApplication.numeroPreguntaActual);
	}

	@Test
	public void cadaNivelDaUnSaltoQueSeGastaEnUnaPreguntaQueSePuedaSaltar() {
		empezar();
		// At question 1 there is no skip yet and no dialog shows.
		juego.ejecutar("linearLayoutSaltos");
		assertNull(juego.dialogo());
		jugarHasta(21);
		// Finishing level one gives one skip: the first image is full, the second spent.
		assertEquals(1, GameApplication.numeroSaltos);
		assertEquals("cabeza_gili", salto(1));
		assertEquals("cabeza_gili_vida_gastada", salto(2));
		jugarHasta(39);
		juego.ejecutar("linearLayoutSaltos");
		// Question 39 cannot be skipped and says so with no_salto.
		assertEquals(juego.actividad().getString(R.string.no_salto), juego.texto("textViewMensajeError"));
		juego.ejecutar("buttonAceptar");
		jugarHasta(41);
		// Past question 41 level three has given a second skip; right answers go on until a
		// question that may be skipped.
		while (!actual().getSaltarPregunta())
			responder(true);
		int numero = GameApplication.numeroPreguntaActual;
		juego.ejecutar("linearLayoutSaltos");
		// No keeps the question; Si moves on one and spends a skip, so 2 becomes 1.
		juego.ejecutar("buttonNo");
		assertEquals(numero, GameApplication.numeroPreguntaActual);
		juego.ejecutar("linearLayoutSaltos");
		juego.ejecutar("buttonSi");
		assertEquals(numero + 1, GameApplication.numeroPreguntaActual);
		assertEquals(1, GameApplication.numeroSaltos);

		// The maze screen shows the one skip left; using it returns to the questions at numero + 2
		// with none left.
		juego.ejecutar("abrir LaberintoActivity");
		assertEquals("cabeza_gili", salto(1));
		juego.ejecutar("linearLayoutSaltos");
		juego.ejecutar("buttonSi");
		assertTrue(juego.actividad() instanceof QuestionActivity);
		assertEquals(String.valueOf(numero + 2), juego.texto("textViewQuestionNumber"));
		assertEquals(0, GameApplication.numeroSaltos);
	}

	@Test
	public void losCuatroNivelesSeJueganHastaElFinDelJuego() {
		empezar();
		jugarHasta(21);
		// Question 21 is the first of level two, and question 80 of level four is the last of the
		// game.
		assertEquals(2, GameApplication.nivelPartida);
		jugarHasta(80);
		assertEquals(4, GameApplication.nivelPartida);
		assertEquals("Última pregunta: ¿cuántas preguntas tiene este juego?", juego.texto("textViewQuestion"));
		responder(true);
		assertTrue(juego.actividad() instanceof GameOverActivity);
		// Four levels give four skips and none were spent.
		assertEquals(4, GameApplication.numeroSaltos);
	}

	@Test
	public void sinFicheroDePreguntasAvisaYCierraLaPregunta() {
		juego.iniciar().ejecutar("buttonAceptar");
		// Level 9 has no question file, so a toast shows fallo_cargar_json and the stack ends
		// empty.
		GameApplication.nivelPartida = 9;
		juego.ejecutar("buttonIniciarJuego");
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.fallo_cargar_json), ShadowToast.getTextOfLatestToast());
		assertNull(juego.actividad());
	}

	@Test
	public void elFinDelJuegoMuestraLosPuntosYLosEnviaALaClasificacion() throws InterruptedException {
		juego.ejecutar("cuenta ana@example.com");
		// The account is added before the start, so no dialog needs dismissing.
		juego.iniciar().ejecutar("buttonIniciarJuego");
		Thread.sleep(100);
		responder(true);
		perder();
		int puntos = GameApplication.Puntuacion;
		assertTrue(puntos > 0);
		// The score text is the label, a space, the points and a trailing space.
		assertEquals(juego.actividad().getString(R.string.puntuacion_string) + " " + puntos + " ", juego.texto("textoPuntos"));
		juego.ejecutar("buttonSi");
		assertTrue(juego.actividad() instanceof MenuActivity);
		juego.ejecutar("buttonMostrarPuntuaciones");
		// The leaderboard intent carries the score as the first element of scores.
		assertEquals(puntos, juego.fuera.getLongArrayExtra("scores")[0]);

		juego.ejecutar("buttonIniciarJuego");
		perder();
		// No ends the game and every activity closes.
		juego.ejecutar("buttonNo");
		assertNull(juego.actividad());
		juego = new Arranque().iniciar();
		juego.ejecutar("buttonIniciarJuego");
		perder();
		// Back from the game-over screen returns to the menu.
		juego.ejecutar("atras");
		assertTrue(juego.actividad() instanceof MenuActivity);
	}

	@Test
	public void conFacebookElFinDelJuegoDoblaLosPuntosYPublicaElReto() throws InterruptedException {
		juego.iniciar().ejecutar("buttonAceptar");
		juego.ejecutar("authButton");
		juego.ejecutar("buttonIniciarJuego");
		Thread.sleep(100);
		responder(true);
		responder(false);
		responder(false);
		// The timer stopped, the last answer adds no points of its own.
		Utils.terminarTimerTask();
		Thread.sleep(20);
		Utils.terminarTimerTask();
		int puntos = GameApplication.Puntuacion;
		// With a Facebook session open the lost game doubles the points it had, so the score must
		// be exactly twice the value read here.
		perder();
		assertTrue(puntos > 0);
		assertEquals(2 * puntos, GameApplication.Puntuacion);
		assertTrue(Session.getActiveSession().getPermissions().contains("publish_actions"));
		// Publish permission is granted, but every Request completes with an error, so the no_reto
		// message shows before the thanks text.
		assertEquals(juego.actividad().getString(R.string.no_reto), juego.texto("textViewMensajeError"));
		juego.ejecutar("buttonAceptar");
		assertTrue(juego.texto("textoPuntos").startsWith(juego.actividad().getString(R.string.gracias_facebook)));
		assertTrue(juego.texto("textoPuntos").endsWith(" " + GameApplication.Puntuacion + " "));
		assertTrue(GameApplication.sharedInFacebook);
	}
}
