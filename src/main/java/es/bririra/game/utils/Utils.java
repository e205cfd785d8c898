/*
 * Static helpers for a quiz game: loading the question list for the current level, moving to the
 * next question screen, dialogs, showing remaining skips, timing each answer for a score bonus,
 * posting to the Facebook feed, and checking the network. getQuestions reads the asset for
 * GameApplication.nivelPartida, turns it into questions with parseJsonPreguntas and shuffles it;
 * for levels 1, 2 and 4 it then inserts one fixed extra question. iniciarTiempo_Puntos and
 * terminarTimerTask share puntuacion, TIEMPO, task and timer, and must be called in that order for
 * each question. The skip dialog and cargarSiguientePregunta update the shared counters in
 * GameApplication.
 */
package es.bririra.game.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;

import es.bririra.game.GameApplication;
import es.bririra.game.QuestionActivity;
import es.bririra.game.R;
import es.bririra.game.models.Pregunta;
import es.bririra.game.models.Respuesta;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils{
	
	/**
	 * Ticks counted since iniciarTiempo_Puntos, capped at TIEMPO; it is read and written only
	 * under the Utils.class lock, and only terminarTimerTask resets it.
	 */
	static int puntuacion = 0;	
	/**
	 * Read once when the class loads; it is both the cap on ticks and the numerator of the bonus.
	 */
	static int TIEMPO = GameApplication.TIEMPO_MAX;
	static TimerTask task;
	static Timer timer;
	/**
	 * Delay and period of the tick in milliseconds, so a count of n ticks is about n * 10 ms.
	 */
	static final int VELOCIDAD = 10;
		
	/**
	 * Gives back the shuffled list for the current level, or null when a JSON or runtime error
	 * reaches the outer catch.
	 */
	public static List<Pregunta> getQuestions(Context contexto){
		
		List<Pregunta> listaPreguntas = null;						
		
		try{								
			try
            {
				// Setting an empty list first means an IOException on the level asset leaves an
				// empty list, not null, for the steps below.
				listaPreguntas = new ArrayList<Pregunta>();                
                String jsonLine = "";
                String response = "";
                // The asset name carries the level, e.g. level 3 opens "preguntas3.json"; the
                // bytes are decoded as ISO-8859-1.
                InputStream entrada = contexto.getAssets().open("preguntas" + GameApplication.nivelPartida + ".json");
                BufferedReader buffer = new BufferedReader(new InputStreamReader(entrada, "ISO-8859-1"));
                // Lines are joined with no separator, which JSON text tolerates because line
                // breaks can only sit between its tokens.
                while((jsonLine = buffer.readLine()) != null)                                    
                    response += jsonLine;                
                buffer.close();
                
                JSONArray jsonarray = new JSONArray(response);
                // parseJsonPreguntas returns the questions it finished before any error, so a bad
                // entry shortens the list instead of failing here.
                listaPreguntas = parseJsonPreguntas(jsonarray);                                      
            }//end try
            catch(IOException e){
                e.printStackTrace();
            }//end catch
            // The shuffle runs before the fixed question is inserted, so that question keeps its
            // set place.
            Collections.shuffle(listaPreguntas);            
            
			//Añadir la pregunta 19 en el nivel 1, la 39 en el nivel 2 o la última en el nivel 4
            if(GameApplication.nivelPartida == 1){
            	try{
                    String jsonLine = "";
                    String response = "";
                    InputStream entrada = contexto.getAssets().open("pregunta19.json");
                    BufferedReader buffer = new BufferedReader(new InputStreamReader(entrada, "ISO-8859-1"));
                    while((jsonLine = buffer.readLine()) != null)                                    
                        response += jsonLine;
                    buffer.close();
                    JSONArray jsonarray = new JSONArray(response);
                    List<Pregunta> listaUltimaPregunta = parseJsonPreguntas(jsonarray);
                    // Inserting at size() - 1 makes it second to last: with 20 shuffled questions
                    // it lands at index 19 and the old last moves to index 20.
                    listaPreguntas.add(listaPreguntas.size() - 1, listaUltimaPregunta.get(0));
                    // On success the method returns here; an IOException instead falls through to
                    // the final return with the shuffled list and no extra question.
                    return listaPreguntas;
                }//end try 
                catch(IOException e){
                    e.printStackTrace();
                }//end catch 
            }
            else if(GameApplication.nivelPartida == 2) {
            	try{
                    String jsonLine = "";                    
                    String response = "";
                    InputStream entrada = contexto.getAssets().open("pregunta39.json");
                    BufferedReader buffer = new BufferedReader(new InputStreamReader(entrada, "ISO-8859-1"));
                    while((jsonLine = buffer.readLine()) != null)                                    
                        response += jsonLine;
                    buffer.close();
                    JSONArray jsonarray = new JSONArray(response);
                    List<Pregunta> listaUltimaPregunta = parseJsonPreguntas(jsonarray);
                    // Same second-to-last placement as level 1, with the level 2 asset.
                    listaPreguntas.add(listaPreguntas.size() - 1, listaUltimaPregunta.get(0));
                    return listaPreguntas;
            	}//end try
                catch(IOException e){
                    e.printStackTrace();
                }//end catch 
            }
            else if(GameApplication.nivelPartida == 4){
                try{                                    
                    String jsonLine = "";                    
                    String response = "";
                    InputStream entrada = contexto.getAssets().open("ultima_pregunta.json");
                    BufferedReader buffer = new BufferedReader(new InputStreamReader(entrada, "ISO-8859-1"));
                    while((jsonLine = buffer.readLine()) != null)                                    
                        response += jsonLine;                    
                    buffer.close();
                    JSONArray jsonarray = new JSONArray(response);
                    List<Pregunta> listaUltimaPregunta = parseJsonPreguntas(jsonarray);
                    // Index size() appends, so at level 4 the extra question is always the last
                    // one.
                    listaPreguntas.add(listaPreguntas.size() , listaUltimaPregunta.get(0));
                    return listaPreguntas;
                }
                catch(IOException e){
                    e.printStackTrace();
                }//end catch
            }
		}catch(Exception e){
			// Any JSONException or runtime error from the steps above lands here and turns the
			// result into null.
			listaPreguntas = null;
		}
		return listaPreguntas;
	}//end getQuestions();
	
	/**
	 * Expects each array element to wrap a "pregunta" object holding idPregunta, texto, tipo,
	 * saltarPregunta and a respuestas array whose elements wrap a "respuesta" object with id,
	 * respuesta and esCorrecta. A question is added only after all its answers are read, so an
	 * error mid-question leaves it out.
	 */
	private static List<Pregunta> parseJsonPreguntas(JSONArray jsonarray){
        List<Pregunta> listaPreguntas = new ArrayList<Pregunta>();
        try                                                     
        {
            for(int position = 0; position < jsonarray.length(); position++){
                Pregunta pregunta = new Pregunta();                
                JSONObject jsonobject = (JSONObject) ((JSONObject)jsonarray.get(position)).get("pregunta");
                pregunta.setIdPregunta(jsonobject.getInt("idPregunta"));
                pregunta.setPregunta(jsonobject.getString("texto"));        
                pregunta.setTipo(jsonobject.getInt("tipo"));
                pregunta.setSaltarPregunta(jsonobject.getBoolean("saltarPregunta"));
                pregunta.setIdPregunta(jsonobject.getInt("idPregunta"));
                
                JSONArray jsonarrayRespuestas = jsonobject.getJSONArray("respuestas");
                List<Respuesta> listaRespuestas = new ArrayList<Respuesta>();
                for(int i = 0; i < jsonarrayRespuestas.length(); i++){
                    Respuesta respuesta = new Respuesta();
                    JSONObject jsonobjectRespuesta = (JSONObject) jsonarrayRespuestas.getJSONObject(i).get("respuesta");
                    respuesta.setIdRespuesta(jsonobjectRespuesta.getInt("id"));
                    respuesta.setRespuesta(jsonobjectRespuesta.getString("respuesta"));
                    respuesta.setEsCorrecta(jsonobjectRespuesta.getBoolean("esCorrecta"));
                    listaRespuestas.add(respuesta);
                }
                pregunta.setListaRespuestas(listaRespuestas);
                listaPreguntas.add(pregunta);
            }
            return listaPreguntas;
        }
        catch(Exception e){}
        return listaPreguntas;
    }//end parseJsonPreguntas();
	   
	/**
	 * Asks whether to skip: the yes button spends one skip and moves on, the no button only closes
	 * the dialog.
	 */
	public static void mostrarDialogSaltarPregunta(final Activity activity){
		final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_saltar_pregunta);
        Button buttonSi = (Button)dialog.findViewById(R.id.buttonSi);
        Button buttonNo = (Button)dialog.findViewById(R.id.buttonNo);
        
        buttonSi.setOnClickListener(new OnClickListener() {				
			@Override
			public void onClick(View v) {
				// The count drops before the next screen starts, so that screen sees the reduced
				// number of skips.
				GameApplication.numeroSaltos--;
				cargarSiguientePregunta(activity);
				dialog.dismiss();
			}//end onClick()
		});                

        buttonNo.setOnClickListener(new OnClickListener() {				
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}//end onClick()
		});                
        
        dialog.show();
	}//end mostrarDialogSaltarPregunta(Activity activity)
	
	/**
	 * Both counters advance before the new QuestionActivity starts, since that screen reads them
	 * to pick and number its question.
	 */
	public static void cargarSiguientePregunta(Activity activity){
		GameApplication.posicionPreguntaActual++;
		GameApplication.numeroPreguntaActual++;
		Intent intent = new Intent(activity,QuestionActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_left_right, R.anim.slide_left_right);            
        // Finishing the current screen keeps the old question out of the back stack.
        activity.finish();
	}//end cargarSiguientePregunta()
	
	/**
	 * Sets the drawable on the first N of four icons, where N is numeroSaltos, e.g. 2 changes
	 * salto1 and salto2; any value outside 1 to 4 changes nothing, and unchanged icons keep the
	 * image they already show.
	 */
	public static void setNumeroSaltos(LinearLayout linearLayoutSaltos){
		
		ImageView salto1 = (ImageView)linearLayoutSaltos.findViewById(R.id.salto1);
		ImageView salto2 = (ImageView)linearLayoutSaltos.findViewById(R.id.salto2);
		ImageView salto3 = (ImageView)linearLayoutSaltos.findViewById(R.id.salto3);
		ImageView salto4 = (ImageView)linearLayoutSaltos.findViewById(R.id.salto4);
		
		switch(GameApplication.numeroSaltos){
		case 1:			
			salto1.setImageResource(R.drawable.cabeza_gili);			
			break;
		case 2:
			salto1.setImageResource(R.drawable.cabeza_gili);
			salto2.setImageResource(R.drawable.cabeza_gili);			
			break;
		case 3:
			salto1.setImageResource(R.drawable.cabeza_gili);
			salto2.setImageResource(R.drawable.cabeza_gili);	
			salto3.setImageResource(R.drawable.cabeza_gili);
			break;
		case 4:
			salto1.setImageResource(R.drawable.cabeza_gili);
			salto2.setImageResource(R.drawable.cabeza_gili);	
			salto3.setImageResource(R.drawable.cabeza_gili);
			salto4.setImageResource(R.drawable.cabeza_gili);
			break;		
		}//end switch
	}
	
	/**
	 * Uses the same Utils.class lock as the tick, so a tick cannot slip in between reading and
	 * resetting puntuacion. It must follow iniciarTiempo_Puntos, which sets task and timer. The
	 * bonus is integer division: with TIEMPO 1000 and 250 ticks it adds 4, and a capped count adds
	 * 1; zero ticks adds nothing. The result is always true.
	 */
	public static synchronized boolean terminarTimerTask(){
		task.cancel();
		timer.cancel();
		if(puntuacion > 0)
			GameApplication.Puntuacion += TIEMPO / puntuacion;
		// Clearing the count here is what lets the next question start from zero.
		puntuacion = 0;
		return true;
	}//end terminarTimerTask()
	
	/**
	 * Each tick adds one to puntuacion until it reaches TIEMPO; the count is not cleared here,
	 * only in terminarTimerTask.
	 */
	public static void iniciarTiempo_Puntos(){
			
			task = new TimerTask(){
				
				@Override
				public void run() {
					// Locked because the Timer thread increments while the UI thread may be
					// reading in terminarTimerTask.
					synchronized(Utils.class){
						puntuacion++;
						if(puntuacion >= TIEMPO)
							puntuacion = TIEMPO;
					}
				}
			};
			
			// The Timer is kept in the static field, so that terminarTimerTask, or the next
			// question if nothing ended this one, can end its thread.
			if(timer != null)
				timer.cancel();
			timer = new Timer();			
			// The first tick comes after 10 ms and then one every 10 ms.
			timer.schedule(task, VELOCIDAD, VELOCIDAD);			
		}//end iniciarTiempo_Puntos()
	
	/**
	 * The permission a session must hold before posting to the feed.
	 */
	private final static List<String> PERMISSIONS = Arrays.asList("publish_actions");
	private final static String PENDING_PUBLISH_KEY = "pendingPublishReauthorization";
	private static boolean pendingPublishReauthorization = false;
	/**
	 * Does nothing without an active session. Otherwise it posts name, resumen and descripcion,
	 * with link and picture fixed in the code, to the user's feed in the background and reports
	 * the outcome in the callback.
	 */
	public static void publishStory(final Activity activity,String name,String resumen,String descripcion,
			String link,String urlImagen) {
		
	    Session session = Session.getActiveSession();
	    
	    if (session != null){

	        // Check for publish permissions    
	    	List<String> permissions = session.getPermissions();
	        // Without publish permission, the flag is set and a permission request is started;
	        // the story is posted only if the permission is granted at once.
	        if (!isSubsetOf(PERMISSIONS, permissions)) {
	            pendingPublishReauthorization = true;
	            Session.NewPermissionsRequest newPermissionsRequest = new Session
	                    .NewPermissionsRequest(activity, PERMISSIONS);
	            session.requestNewPublishPermissions(newPermissionsRequest);
	            // The permissions are checked again right after the request; if they are still
	            // missing, nothing is posted now.
	            if (!isSubsetOf(PERMISSIONS, session.getPermissions()))
	            	return;
	        }

	        Bundle postParams = new Bundle();
	        postParams.putString("name", name);
	        // resumen goes out as the post caption and descripcion as its description.
	        postParams.putString("caption", resumen);
	        postParams.putString("description", descripcion);
	        postParams.putString("link", "https://play.google.com/store/apps/details?id=" +
	        		"es.bririra.game");
	        postParams.putString("picture", "https://lh5.ggpht.com/" +
	        		"db8sfdFjXnmCB5cOi8y1I4MnRxt7i1eoPq-oXTK9JvO-sli9M2yueHuitmXk0o7bCro=w300");
	        Request.Callback callback= new Request.Callback() {
	            // On success it hides buttonPuntosFace; a request error shows its message in a
	            // Toast. A missing "id" raises a JSONException that is only logged, and any other
	            // exception shows the error dialog with the no_reto text.
	            public void onCompleted(Response response) {	            	
	            	try {
	            		JSONObject graphResponse = response.getGraphObject().getInnerJSONObject();
	            	    String postId = graphResponse.getString("id");	            	    
	            	    FacebookRequestError error = response.getError();
	            	    if (error != null) {
	            	    	Toast.makeText(activity, error.getErrorMessage(), Toast.LENGTH_SHORT).show();
	            	    }else { 
	            	    	activity.findViewById(R.id.buttonPuntosFace).setVisibility(View.GONE);
	            	    	}	            	    
	            	} catch (JSONException e) {
	            	    Log.i("JSON error","JSON error " + e.getMessage());
	            	}   
	            	catch(Exception e){
	            		Utils.mostrarDialogError(activity, activity.getString(R.string.no_reto));
	            	}
	            }
	        };
	        
			// A POST to the Graph path me/feed with the bundle above as the post fields.
			Request request = new Request(session, "me/feed", postParams, 
					HttpMethod.POST, callback);

			RequestAsyncTask task = new RequestAsyncTask(request);
			// The request runs off the UI thread; the callback runs when it completes.
			task.execute();
	    }

	}//end publishStory
	
	/**
	 * True when every element of subset is in superset; an empty subset gives true.
	 */
	private static boolean isSubsetOf(Collection<String> subset, Collection<String> superset) {
	    for (String string : subset) {
	        if (!superset.contains(string)) {
	            return false;
	        }
	    }
	    return true;
	}//end isSubsetOf
	
	/**
	 * Shows mensaje in a dialog with no title whose only button closes it.
	 */
	public static void mostrarDialogError(Activity activity,String mensaje){
		final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_error);
        Button buttonAceptar = (Button)dialog.findViewById(R.id.buttonAceptar);
        TextView textViewMensaje = (TextView)dialog.findViewById(R.id.textViewMensajeError);
        textViewMensaje.setText(mensaje);
        buttonAceptar.setOnClickListener(new OnClickListener() {				
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}//end onClick()
		});                
        dialog.show();
	}//end mostrarDialogError
	
	/**
	 * True when any network reported as WIFI or MOBILE is connected; networks of any other type
	 * are not counted.
	 */
	public static boolean haveNetworkConnection(Activity activity) {
	    boolean haveConnectedWifi = false;
	    boolean haveConnectedMobile = false;

	    ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo[] netInfo = cm.getAllNetworkInfo();
	    for (NetworkInfo ni : netInfo) {
	        if (ni.getTypeName().equalsIgnoreCase("WIFI"))
	            if (ni.isConnected())
	                haveConnectedWifi = true;
	        if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
	            if (ni.isConnected())
	                haveConnectedMobile = true;
	    }
	    return haveConnectedWifi || haveConnectedMobile;
	}//end haveNetworkConnection(Activity activity)
}
