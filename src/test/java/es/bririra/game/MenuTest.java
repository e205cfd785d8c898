/*
 * Checks the menu through Arranque: the first start without a Google account, the info screen, the
 * leaderboard button with and without an account and the Facebook button. Each test taps views by
 * id or by shown text and reads GameApplication's static fields.
 */
package es.bririra.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import com.facebook.Session;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	private final Arranque juego = new Arranque();

	@Test
	public void arrancaElMenuSinCuentaDeGoogleYReiniciaLaPartida() {
		// Mid-game values, so the asserts after the start show that opening the menu resets the
		// progress fields.
		GameApplication.posicionPreguntaActual = 7;
		GameApplication.numeroPreguntaActual = 8;
		GameApplication.lifes = 1;
		GameApplication.nivelPartida = 3;
		GameApplication.numeroSaltos = 2;
		juego.iniciar();

		assertTrue(juego.actividad() instanceof MenuActivity);
		assertTrue(GameApplication.internet);
		assertEquals(1, ShadowLog.getLogsForTag("KeyHash:").size());
		// With no account the start shows the no_google message, which buttonAceptar dismisses
		// before the menu's views can be found.
		assertEquals(juego.actividad().getString(R.string.no_google), juego.texto("textViewMensajeError"));
		juego.ejecutar("buttonAceptar");
		for (String id : new String[]{"buttonIniciarJuego", "buttonMostrarPuntuaciones", "buttonInfo", "checkBoxSonido", "authButton", "profilePicture"})
			assertNotNull(id, juego.vista(id));
		assertEquals(0, GameApplication.posicionPreguntaActual);
		assertEquals(1, GameApplication.numeroPreguntaActual);
		assertEquals(3, GameApplication.lifes);
		assertEquals(1, GameApplication.nivelPartida);
		assertEquals(0, GameApplication.numeroSaltos);
	}

	@Test
	public void laInformacionSeAbreYSeCierraConEntendido() {
		juego.iniciar().ejecutar("buttonAceptar");
		juego.ejecutar("buttonInfo");
		assertTrue(juego.actividad() instanceof InfoActivity);
		// The info text and the button that closes the screen are found by their shown text.
		assertNotNull(juego.vista(juego.actividad().getString(R.string.info_juego_1)));
		juego.ejecutar(juego.actividad().getString(R.string.entendido));
		assertTrue(juego.actividad() instanceof MenuActivity);
	}

	@Test
	public void lasPuntuacionesPidenEntrarEnGoogle() {
		juego.iniciar().ejecutar("buttonAceptar");
		juego.ejecutar("buttonMostrarPuntuaciones");
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals("No leaderBoard disponible", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// The dialog's OK button is tapped by its text.
		juego.ejecutar(juego.actividad().getString(android.R.string.ok));

		// A second Arranque adds the account before starting, so the app sees it and shows no
		// dialog.
		Arranque conCuenta = new Arranque();
		conCuenta.ejecutar("cuenta ana@example.com");
		conCuenta.iniciar();
		assertEquals(null, conCuenta.dialogo());
		conCuenta.ejecutar("buttonMostrarPuntuaciones");
		// The leaderboard intent leaves the game's package, so Arranque keeps it in fuera instead
		// of opening it.
		assertEquals(conCuenta.actividad().getString(R.string.leaderboard_mejores_puntuaciones), conCuenta.fuera.getStringExtra("leaderboardId"));
	}

	@Test
	public void elBotonDeFacebookAbreYCierraLaSesionYLaFoto() {
		juego.iniciar().ejecutar("buttonAceptar");
		juego.ejecutar("authButton");
		assertTrue(Session.getActiveSession().isOpened());
		assertEquals(View.VISIBLE, juego.actividad().findViewById(R.id.profilePicture).getVisibility());
		juego.ejecutar("authButton");
		assertTrue(Session.getActiveSession().isClosed());
		// findViewById is used because vista skips views that are not visible.
		assertEquals(View.INVISIBLE, juego.actividad().findViewById(R.id.profilePicture).getVisibility());
	}
}
