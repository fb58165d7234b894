/*
 * Runs a background countdown before the full-screen banner can be left. It shows 3, 2, 1 on the
 * continua button, posting each change to the UI thread and sleeping 1600 ms between steps. It
 * then restores the button label and makes a click run the Controller's back handling. A static
 * flag is true while the countdown runs, and isAttesa lets the back handlers ignore back presses
 * until it ends.
 */
package com.dorritra.ultrasnapoli;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Button;

public class Attesa extends AsyncTask<Object, Integer, Object>
{
	/**
	 * Static, so Controller and MainActivity can read it without holding the task. Each new
	 * instance resets it to false.
	 */
	private static boolean in_attesa = false;
	private Button continua;
	private int countdown;
	private MainActivity ma;
	
	private Attesa()
	{
	}
	
	public Attesa(MainActivity ma)
	{
		in_attesa = false;
		
		this.ma = ma;		
		continua = (Button) ma.findViewById(R.id.continua);		
	}
	
	public void run()
	{
		in_attesa = true;
		
		// Three steps of 1600 ms each keep the button busy for about 4.8 seconds.
		for(countdown=3; countdown>0; countdown--)
		{
			try 
			{					
				ma.runOnUiThread(
					new Runnable()
					{
						public void run()
						{
							continua.setText(String.valueOf(countdown));
						}
					}
				);						
				Thread.sleep(1600);
			}
			catch (Exception e) 
			{ 
				Log.e("Carlo", "ERRORE: " + e.getMessage());
			}
		}
				
		ma.runOnUiThread(
			new Runnable()
			{
				public void run()
				{
					continua.setText( ma.getString(R.string.continua) );
					continua.setOnClickListener(
						new View.OnClickListener()
						{	
							@Override
							public void onClick(View v)
							{
								Controller.getInstance().gestisciTastoBack();
							}
						}
					);
				}
			}
		);
		
		// Cleared right after the final UI update is posted, which may be before that update has
		// run.
		in_attesa = false;
	}

	@Override
	protected Object doInBackground(Object... params)
	{
		run();
		return 0;
	}

	public static boolean isAttesa()
	{
		return in_attesa;
	}
}
