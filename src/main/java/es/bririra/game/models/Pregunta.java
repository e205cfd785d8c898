package es.bririra.game.models;

import java.util.List;

/**
 * A question as Utils.parseJsonPreguntas reads it: tipo 0 is answered with one of its buttons,
 * tipo 1 by tapping the question's number and tipo 2 by tapping the question itself.
 */
public class Pregunta{
	private int idPregunta;
	private String pregunta;
	private int tipo;
	/**
	 * Whether a saved jump may be spent on this question.
	 */
	private boolean saltarPregunta;
	/**
	 * In button order: the answer at index i is shown on button i + 1.
	 */
	private List<Respuesta> listaRespuestas;

	public void setIdPregunta(int idPregunta) {
		this.idPregunta = idPregunta;
	}

	public String getPregunta() {
		return pregunta;
	}

	public void setPregunta(String pregunta) {
		this.pregunta = pregunta;
	}

	public int getTipo() {
		return tipo;
	}

	public void setTipo(int tipo) {
		this.tipo = tipo;
	}

	public boolean getSaltarPregunta() {
		return saltarPregunta;
	}

	public void setSaltarPregunta(boolean saltarPregunta) {
		this.saltarPregunta = saltarPregunta;
	}

	public List<Respuesta> getListaRespuestas() {
		return listaRespuestas;
	}

	public void setListaRespuestas(List<Respuesta> listaRespuestas) {
		this.listaRespuestas = listaRespuestas;
	}
}
