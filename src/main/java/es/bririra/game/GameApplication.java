/*
 * Holds the game's shared state as static fields that every activity reads and writes directly, so
 * it lasts only as long as the process. MenuActivity resets the counters from the constants before
 * each new game.
 */
package es.bririra.game;

import android.app.Application;

import es.bririra.game.models.Pregunta;

import java.util.List;

public class GameApplication extends Application{
	public static final int NUMERO_DE_VIDAS = 3;
	/**
	 * Starting number of skips; MenuActivity.onResume copies it into numeroSaltos, so with 0 a new
	 * game begins with no skips.
	 */
	public static int NUMERO_DE_SALTOS = 0;
	public static final int TIEMPO_MAX = 6000;
	public static final int RESPUESTA_NUMERO_PREGUNTA = 1;
	
	public static int lifes = NUMERO_DE_VIDAS;
	public static int numeroSaltos = NUMERO_DE_SALTOS;
	public static int posicionPreguntaActual = 0;
	public static int numeroPreguntaActual = 1;
	public static List<Pregunta> listaPreguntas;
	public static boolean sonidoActivo = true;
	public static int nivelPartida = 1;
	public static int Puntuacion = 0;
	public static boolean internet = false;
	
	public static boolean sharedInFacebook = false;

}
