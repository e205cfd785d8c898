package es.bririra.game.models;

/**
 * One of the four answers of a Pregunta, shown on its button.
 */
public class Respuesta{
	private int idRespuesta;
	private String respuesta;
	/**
	 * On a tipo 0 question, the button of the answer with this set is the right one to tap.
	 */
	private boolean esCorrecta;

	public void setIdRespuesta(int idRespuesta) {
		this.idRespuesta = idRespuesta;
	}

	public String getRespuesta() {
		return respuesta;
	}

	public void setRespuesta(String respuesta) {
		this.respuesta = respuesta;
	}

	public boolean getEsCorrecta() {
		return esCorrecta;
	}

	public void setEsCorrecta(boolean esCorrecta) {
		this.esCorrecta = esCorrecta;
	}
}
