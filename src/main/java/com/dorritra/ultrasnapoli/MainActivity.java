/*
 * Hosts every screen and hands drawing and actions to the shared Controller. It records the layout
 * id set through setContentView so that back presses and the Controller can tell which screen is
 * showing. Volume keys adjust the music stream, and back steps from song or banner to home and
 * from home out of the app.
 */
package com.dorritra.ultrasnapoli;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

public class MainActivity extends Activity
{
	private int layoutAttuale;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Reuses an existing Controller but binds it to this activity, then draws home and starts
		// the web update.
		Controller controller = Controller.setInstance(this);
		
		controller.faiGraficaHome();
		controller.aggDatabaseWeb();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		Controller controller = Controller.getInstance();
		if (item.getItemId() == R.id.email)
		{
			controller.inviaMail();
		}
		// Returns false even after handling the email item.
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		Controller controller = Controller.getInstance();
		AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_VOLUME_UP:
				audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC , AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
				return true;
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
				return true;
			// The home key is consumed here.
			case KeyEvent.KEYCODE_HOME:
				return true;
			case KeyEvent.KEYCODE_BACK:
				// While the banner countdown runs, back is swallowed. Afterwards it leads home, as
				// it does from a song.
				if(getContentView()==R.layout.banner_big)
				{
					if(Attesa.isAttesa()) return true;
					else controller.faiGraficaHome();
				}
				else
					if(getContentView()==R.layout.canzone)
					{						
						controller.faiGraficaHome();
					}
				else
					if(getContentView()==R.layout.home)
					{
						finish();
					}
				return true;
			default:
				return false;
		}
	}

	/**
	 * Only layouts set through this int overload are recorded in layoutAttuale.
	 */
	@Override
	public void setContentView(int layoutResID)
	{
		super.setContentView(layoutResID);
		layoutAttuale = layoutResID;
	}
	
	public int getContentView()
	{
		return layoutAttuale;
	}

}
