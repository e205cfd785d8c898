/*
 * Static information screen that closes when its acknowledge button is tapped.
 */
package es.bririra.game;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

public class InfoActivity extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.info_activity);
	}
	
	public void onClickEntendido(View v) {
		finish();
	}

}
