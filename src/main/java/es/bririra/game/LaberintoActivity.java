/*
 * Screen that shows the remaining skips and lets the player skip the current question through a
 * confirmation dialog.
 */
package es.bririra.game;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import es.bririra.game.utils.Utils;

public class LaberintoActivity extends Activity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.laberinto_activity);
		
		LinearLayout linearSaltos = (LinearLayout) findViewById(R.id.linearLayoutSaltos);
		Utils.setNumeroSaltos(linearSaltos);
	}
	
	/**
	 * Requires a skip left and a following question: with 10 questions at position 9, 10 > 10
	 * fails, so the last question can't be skipped.
	 */
	public void saltarPregunta(View v) {
		if(GameApplication.numeroSaltos > 0 && GameApplication.listaPreguntas.size() > (GameApplication.posicionPreguntaActual+1))
			Utils.mostrarDialogSaltarPregunta(this);
	}


}
