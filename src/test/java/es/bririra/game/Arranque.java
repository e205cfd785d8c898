/*
 * Plays the app's activities in Robolectric the way a device's system would, keeping its own stack
 * of activity controllers. iniciar sets the host's state and opens the launch activity; each
 * ejecutar applies one order and then seguir drains the main looper, opens whatever the front
 * activity started, tears down the activities that are finishing, hands their results to their
 * callers and resumes the new front. vista, texto and pantalla read the view tree of the showing
 * dialog, or of the front activity when no dialog shows. Tests read sonidos and fuera to see the
 * media sources looked up and the last intent sent outside the game.
 */
package es.bririra.game;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.facebook.Session;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the game as a device would, in Robolectric: the host's part (the signed package, the
 * media player, the activity stack with its results) is done here, the rest is the app's own code.
 * Each line read is an order: the id or the text of a view to tap, "atras", "cuenta EMAIL" (a
 * Google account on the device), "abrir CLASE" (an activity opened by its intent) or "salir".
 */
@RunWith(RobolectricTestRunner.class)
public class Arranque {

	/**
	 * One stack entry: the activity's controller, the entry that started it and the request code
	 * it used (below zero when no result is wanted), and whether this harness has paused it.
	 */
	private static class Registro {
		ActivityController<? extends Activity> controlador;
		Registro llamante;
		int codigo;
		boolean pausada;
	}

	/**
	 * Activities in the order they were opened; the last one is in front. Only abrir adds entries
	 * and only cerrar removes them.
	 */
	private final List<Registro> pila = new ArrayList<Registro>();
	/**
	 * How many toasts pantalla has already printed, so each toast is printed once.
	 */
	private int toastsVistos;
	/**
	 * Raised by the media info provider that iniciar installs, once for each data source a media
	 * player looks up.
	 */
	public int sonidos;
	/**
	 * The last intent that abrir did not open because it has no component or names a class outside
	 * es.bririra.game.
	 */
	public Intent fuera;

	/**
	 * Runs the arrancar test outside a build tool; the exit status is 0 only if every test passed.
	 */
	public static void main(String[] args) {
		Result resultado = JUnitCore.runClasses(Arranque.class);
		for (Failure fallo : resultado.getFailures())
			System.out.println(fallo.getTrace());
		System.exit(resultado.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void arrancar() throws Exception {
		iniciar();
		System.out.print(pantalla());
		BufferedReader entrada = new BufferedReader(new InputStreamReader(System.in));
		String orden;
		// End of input or a trimmed "salir" ends the session; other orders are trimmed before they
		// run.
		while ((orden = entrada.readLine()) != null && !orden.trim().equals("salir")) {
			System.out.println("> " + orden);
			ejecutar(orden.trim());
			System.out.print(pantalla());
		}
	}

	/** A new process: the installed, signed package is started from the launcher. */
	public Arranque iniciar() {
		Application app = RuntimeEnvironment.getApplication();
		// The installed package gets one signature, as a signed install has.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[]{new Signature("3082")};
		// Robolectric's networks have no type name, which a device's always have.
		for (NetworkInfo red : app.getSystemService(ConnectivityManager.class).getAllNetworkInfo())
			ReflectionHelpers.setField(red, "mTypeName", ConnectivityManager.getNetworkTypeName(red.getType()));
		// Every data source is reported as 500 ms long with no preparation delay, so sounds end
		// after half a second of looper time.
		ShadowMediaPlayer.setMediaInfoProvider(fuente -> { sonidos++; return new ShadowMediaPlayer.MediaInfo(500, 0); });
		// AsyncTask background work runs at once on the calling thread; its onPostExecute is
		// posted to the main looper and runs when seguir idles it.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// The game's static state and the active Facebook session are set back to a fresh
		// install's values before the first activity is created.
		GameApplication.Puntuacion = 0;
		GameApplication.sharedInFacebook = false;
		GameApplication.sonidoActivo = true;
		Session.setActiveSession(null);
		// No caller and code -1, so the launch activity never delivers a result.
		abrir(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), null, -1);
		seguir();
		return this;
	}

	public void ejecutar(String orden) {
		if (orden.equals("atras")) {
			// A back press is a down event then an up event on the front activity.
			actividad().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			actividad().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		} else if (orden.startsWith("cuenta ")) {
			// The text after "cuenta " is the account name; the account is only on the device, so
			// the app sees it when it next asks.
			shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account(orden.substring(7), "com.google"));
		} else if (orden.startsWith("abrir ")) {
			// The text after "abrir " is a class name in es.bririra.game; it opens on top with no
			// caller.
			abrir(new Intent().setClassName(RuntimeEnvironment.getApplication(), "es.bririra.game." + orden.substring(6)), null, -1);
		} else {
			View vista = vista(orden);
			if (vista == null)
				System.out.println("No hay nada que se llame " + orden);
			else
				vista.performClick();
		}
		// Runs after every order, even an unknown name, so posted work and started activities are
		// always handled before the screen is printed.
		seguir();
	}

	private Registro cima() {
		return pila.isEmpty() ? null : pila.get(pila.size() - 1);
	}

	public Activity actividad() {
		// Null once every activity has closed, which pantalla reports as the end of the game.
		return pila.isEmpty() ? null : cima().controlador.get();
	}

	public Dialog dialogo() {
		// Only the latest dialog is seen, and only while it shows; an older dialog still showing
		// under it is ignored.
		Dialog dialogo = ShadowDialog.getLatestDialog();
		return dialogo != null && dialogo.isShowing() ? dialogo : null;
	}

	public View raiz() {
		// A showing dialog covers the activity, so lookups and screen dumps go to its decor view.
		if (dialogo() != null)
			return dialogo().getWindow().getDecorView();
		return actividad() == null ? null : actividad().findViewById(android.R.id.content);
	}

	/** Runs what the taps posted, then does the host's part for the activities started or finished. */
	private void seguir() {
		boolean cambio = true;
		while (cambio) {
			shadowOf(Looper.getMainLooper()).idle();
			// Only the front activity's started intents are read, one per pass. A plain
			// startActivity arrives with request code -1, so no result is sent back for it.
			ShadowActivity.IntentForResult iniciada = pila.isEmpty() ? null : shadowOf(actividad()).getNextStartedActivityForResult();
			cambio = iniciada != null;
			if (cambio)
				abrir(iniciada.intent, cima(), iniciada.requestCode);
			// Iterates over a copy because cerrar removes from pila.
			for (Registro registro : new ArrayList<Registro>(pila)) {
				if (registro.controlador.get().isFinishing()) {
					cerrar(registro);
					// A result goes back only for a start with a request code and only while the
					// caller is still on the stack; otherwise it is dropped.
					if (registro.codigo >= 0 && pila.contains(registro.llamante)) {
						ShadowActivity sombra = shadowOf(registro.controlador.get());
						// Delivered while the caller is still paused, before the resume below, as
						// Android orders them.
						shadowOf(registro.llamante.controlador.get()).callOnActivityResult(registro.codigo, sombra.getResultCode(), sombra.getResultIntent());
					}
					cambio = true;
				}
			}
			// The new front is resumed only if this harness paused it.
			if (!pila.isEmpty() && cima().pausada) {
				cima().pausada = false;
				cima().controlador.resume();
			}
		}
	}

	private void cerrar(Registro registro) {
		// Removed first, so cima already names the next activity.
		pila.remove(registro);
		// An entry paused when something opened over it is not paused again.
		if (!registro.pausada)
			registro.controlador.pause();
		registro.controlador.stop().destroy();
	}

	/**
	 * llamante null and codigo -1 mean the caller wants no result.
	 */
	private void abrir(Intent intent, Registro llamante, int codigo) {
		String clase = intent.getComponent() == null ? null : intent.getComponent().getClassName();
		// Nothing opens and the caller stays resumed; the intent is kept in fuera for the tests to
		// read.
		if (clase == null || !clase.startsWith("es.bririra.game")) {
			fuera = intent;
			System.out.println("Abre fuera del juego: " + intent + " " + intent.getExtras());
			return;
		}
		// The newest instance of the class and every activity above it are closed, then a fresh
		// instance is created. Example: Menu, Question, GameOver opening Menu with CLEAR_TOP
		// closes all three and opens a new Menu. None of the closed activities deliver results.
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
			for (int i = pila.size() - 1; i >= 0; i--) {
				if (pila.get(i).controlador.get().getClass().getName().equals(clase)) {
					while (pila.size() > i)
						cerrar(cima());
					break;
				}
			}
		}
		// The front is paused before the new activity is created, as the old front is paused first
		// on a device.
		if (!pila.isEmpty() && !cima().pausada) {
			cima().pausada = true;
			cima().controlador.pause();
		}
		Registro registro = new Registro();
		try {
			// setup() takes the activity through create, start, post-create and resume and makes
			// it visible.
			registro.controlador = Robolectric.buildActivity(Class.forName(clase).asSubclass(Activity.class), intent).setup();
		} catch (ClassNotFoundException e) {
			throw new IllegalArgumentException(clase, e);
		}
		registro.llamante = llamante;
		registro.codigo = codigo;
		pila.add(registro);
	}

	/** The view in front with this id or text. */
	public View vista(String nombre) {
		return buscar(raiz(), nombre);
	}

	/** The text of the view in front with this id or text. */
	public String texto(String nombre) {
		// Fails with NullPointerException when nothing matches and ClassCastException when the
		// match is not a TextView.
		return ((TextView) vista(nombre)).getText().toString();
	}

	/** The name of the drawable resource that an image view shows, or null. */
	public static String imagen(ImageView vista) {
		int recurso = shadowOf(vista.getDrawable()).getCreatedFromResId();
		// A resource id of 0 means the drawable was not built from a resource, so null comes back.
		return recurso > 0 ? vista.getResources().getResourceEntryName(recurso) : null;
	}

	private static View buscar(View vista, String nombre) {
		// A view that is not visible hides its whole subtree. The search is depth first with each
		// parent before its children, and the first match wins.
		if (vista == null || vista.getVisibility() != View.VISIBLE)
			return null;
		if (nombre.equals(nombreId(vista)) || (vista instanceof TextView && nombre.equals(((TextView) vista).getText().toString().trim())))
			return vista;
		if (vista instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) {
				View encontrada = buscar(((ViewGroup) vista).getChildAt(i), nombre);
				if (encontrada != null)
					return encontrada;
			}
		return null;
	}

	private static String nombreId(View vista) {
		// Only ids in the app's own resource package (top byte 0x7f) have names here; framework
		// and generated ids give null.
		return vista.getId() > 0 && (vista.getId() >>> 24) == 0x7f ? vista.getResources().getResourceEntryName(vista.getId()) : null;
	}

	/** What the screen shows: the activity or the dialog in front, and the latest toast. */
	public String pantalla() {
		StringBuilder texto = new StringBuilder();
		texto.append("== ").append(actividad() == null ? "(ninguna pantalla: el juego ha terminado)" : actividad().getClass().getSimpleName()).append(dialogo() != null ? " + dialogo" : "").append('\n');
		describir(raiz(), texto);
		// Only a toast shown since the last call is printed, and only the latest one: two toasts
		// between screens print just the second.
		if (ShadowToast.shownToastCount() > toastsVistos) {
			toastsVistos = ShadowToast.shownToastCount();
			texto.append("  (aviso) ").append(ShadowToast.getTextOfLatestToast()).append('\n');
		}
		return texto.toString();
	}

	private static void describir(View vista, StringBuilder texto) {
		if (vista == null || vista.getVisibility() != View.VISIBLE)
			return;
		String nombre = nombreId(vista);
		String contenido = vista instanceof TextView ? ((TextView) vista).getText().toString() : vista.getClass().getSimpleName();
		if (vista instanceof CompoundButton)
			contenido += ((CompoundButton) vista).isChecked() ? " (marcado)" : " (sin marcar)";
		if (vista instanceof ImageView && imagen((ImageView) vista) != null)
			contenido = imagen((ImageView) vista);
		// A view is listed if it has an app id or shows non-empty text. Example: a layout with an
		// id prints as "[its id] LinearLayout"; an unnamed one prints nothing but its children are
		// still walked.
		if (nombre != null || (vista instanceof TextView && !contenido.isEmpty()))
			texto.append("  ").append(nombre == null ? "" : "[" + nombre + "] ").append(contenido).append('\n');
		if (vista instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++)
				describir(((ViewGroup) vista).getChildAt(i), texto);
	}
}
