/*
 * A single shared Controller drives every screen of MainActivity: home search list, song detail
 * and full-screen banner. It owns the Database and a Save object that keeps home-screen state
 * across layout switches. On first creation it copies the bundled database out of assets before
 * opening it. It also downloads extra songs on a background thread and refreshes the list on the
 * UI thread. A counter of song views decides when returning home shows the full-screen banner
 * first.
 */
package com.dorritra.ultrasnapoli;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class Controller
{
	/**
	 * Null until setInstance runs. getInstance does not create it.
	 */
	private static Controller instance;
	
	private MainActivity ma;
	private Database db;
	private Save save;
	
	/**
	 * Decremented on each song view. At zero or below, the next home request shows the big banner
	 * instead.
	 */
	private int contatorePerBannerBig = 10;
	
	private Controller()
	{
	}
	
	public static Controller getInstance()
	{
		return instance;	
	}
	
	public static Controller setInstance(MainActivity activity)
	{
		Log.d("Carlo", "start: setInstance(MainActivity activity)");

		if(instance == null)
		{
			Log.d("Carlo", "Creazione Istanza del Controller");
			instance = new Controller();
			instance.ma = activity;
			// The copy must happen before Database is built, so that the helper opens the copied
			// file.
			instance.copiaDatabase();
			instance.db = new Database(instance.ma);
			instance.save = new Save();
		}
		// Rebinds to the newest activity on every call, because an existing instance would
		// otherwise keep a stale activity.
		instance.ma = activity;
		
		Log.d("Carlo", "stop: setInstance(MainActivity activity)");
		return instance;
	}
	
	public void faiGraficaHome()
	{
		Log.d("Carlo", "start: faiGraficaHome()");
		
		// Example: after ten song views the counter is 0, so going home shows the banner and
		// resets the counter to 10. The banner's continue button then reaches faiGraficaHome again
		// and draws home.
		if(contatorePerBannerBig <= 0)
		{
			contatorePerBannerBig = 10;
			faiGraficaBanner();
			return;
		}
		else
		{
			ma.setContentView(R.layout.home);
			
			final ListView lvcanzoni = (ListView) ma.findViewById(R.id.lvcanzoni);
			TextView email = (TextView) ma.findViewById(R.id.email);
			// The list is loaded from the database only when Save has none, so later visits reuse
			// the stored results.
			if(save.getCanzoni() == null) save.setCanzoni( db.searchCanzone(save.getTestoCerca()) );
			
			email.setOnClickListener(
				new View.OnClickListener()
				{	
					@Override
					public void onClick(View v)
					{
						inviaMail();
					}
				}
			);
			
			lvcanzoni.setAdapter( new CanzoniAdapter(ma, R.layout.canzone_in, save.getCanzoni()) );
		
			final EditText tpiccolo = (EditText) ma.findViewById(R.id.tpiccolo);
			tpiccolo.setText(save.getTestoCerca());
			
			lvcanzoni.setOnItemClickListener(
				new AdapterView.OnItemClickListener()
				{
					public void onItemClick(AdapterView<?> parent, View view, int position, long id)
					{
						Canzone itemValue = (Canzone) parent.getAdapter().getItem(position);
						save.setCanzoneSelezionata( db.getCanzone(itemValue.getId()) );
						save.setTestoCerca(tpiccolo.getText().toString());
						// Scroll state is saved before the layout changes so that it can be
						// restored when home is drawn again.
						save.setPosizioneListView(lvcanzoni.onSaveInstanceState());
						faiGraficaCanzone();
					}
				}
			);
			
			if(save.getPosizioneListView() != null)
			{
				lvcanzoni.onRestoreInstanceState(save.getPosizioneListView());
			}
			
			tpiccolo.addTextChangedListener(
				new TextWatcher()
				{
					@Override
					public void afterTextChanged(Editable str)
					{
						ArrayList<Canzone> listaCanzoni = save.getCanzoni();
						// Blank or whitespace-only text keeps the last stored list instead of
						// running a new query.
						if(!str.toString().trim().equals("") )
						{
							listaCanzoni =  db.searchCanzone(str.toString());
							save.setCanzoni(listaCanzoni);
						}
						CanzoniAdapter canzoniAdapter = new CanzoniAdapter(ma, R.layout.canzone_in, listaCanzoni);
						lvcanzoni.setAdapter( canzoniAdapter );
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after){ }
					
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count){ }
				}
			);
			
			riempiBanner();
		}
		Log.d("Carlo", "stop: faiGraficaHome()");
	}

	public void faiGraficaCanzone()
	{
		Log.d("Carlo", "start: faiGraficaCanzone()");
		
		ma.setContentView(R.layout.canzone);
		
		// Each song view counts toward the big banner.
		contatorePerBannerBig--;
		
		final Canzone canzone = save.getCanzoneSelezionata();
		TextView ttitolo = (TextView) ma.findViewById(R.id.ttitolo);
		ttitolo.setText( Html.fromHtml(canzone.getTitolo()) );
	
		TextView ttesto = (TextView) ma.findViewById(R.id.ttesto);
		ttesto.setText( Html.fromHtml(canzone.getTesto()) );

		ImageButton byoutube = (ImageButton) ma.findViewById(R.id.byoutube);
		// An empty link hides the video button. The click listener is attached either way.
		if( canzone.getLink().equals("") ) byoutube.setVisibility(View.GONE);
		byoutube.setOnClickListener(
			new View.OnClickListener()
			{	
				@Override
				public void onClick(View v)
				{
					openUrl(canzone.getLink());
				}});
		
		riempiBanner();
		
		Log.d("Carlo", "stop: faiGraficaCanzone()");
	}
	
	public void faiGraficaBanner()
	{
		Log.d("Carlo", "start: faiGraficaBanner()");
		ma.setContentView(R.layout.banner_big);
		AdView banner = (AdView) ma.findViewById(R.id.banner);
		AdRequest adRequest = new AdRequest.Builder().build();
		banner.loadAd(adRequest);
		banner.setFocusableInTouchMode(true);
		banner.requestFocus();
		
		// The countdown task keeps back presses from leaving the banner until it finishes.
		Attesa attesa = new Attesa(ma);
		attesa.execute("");
		
		Log.d("Carlo", "stop: faiGraficaBanner()");
	}
	
	public boolean isConnessioneInternet()
	{
		Log.d("Carlo", "start: isConnessioneInternet()");
		try
		{
			ConnectivityManager cm = (ConnectivityManager) ma.getSystemService(Context.CONNECTIVITY_SERVICE);
			// on devices without a mobile radio the mobile NetworkInfo is null
			NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if( mobile != null && mobile.getState() == NetworkInfo.State.CONNECTED )
			{
				Log.d("Carlo", "isConnessioneInternet - connesso con 3G" );
				return true;
			}
			else
			{
				NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				if( wifi != null && wifi.getState() == NetworkInfo.State.CONNECTED )
				{
					Log.d("Carlo", "stop: isConnessioneInternet - connesso con WIFI");
					return true;
				}
			}
		}
		catch(Exception e)
		{
			Log.e("Carlo", e.getMessage());
		}
		Log.d("Carlo", "stop: isConnessioneInternet - Nessuna connessione ad Internet");
		return false;
	}

	public void riempiBanner()
	{
		Log.d("Carlo", "start: riempiBanner()");
		AdView banner = (AdView) ma.findViewById(R.id.ll_banner);

		banner.setFocusableInTouchMode(true);
		banner.requestFocus();

		// With no connection the ad view is hidden and collapsed to zero height. Otherwise it gets
		// a height of 100 dp, for example 2.0 × 100 + 0.5 = 200.5, which becomes 200 px.
		if( !isConnessioneInternet() )
		{
			banner.setVisibility(View.INVISIBLE);
			banner.getLayoutParams().height = 0;
			return;
		}
		else
		{
			final float scale = ma.getResources().getDisplayMetrics().density;
			banner.getLayoutParams().height = (int) (100 * scale + 0.5);
			banner.setVisibility(View.VISIBLE);

			AdRequest adRequest = new AdRequest.Builder().build();
			banner.loadAd(adRequest);
		}
		Log.d("Carlo", "stop: riempiBanner()");
	}
	
	/**
	 * The asset is copied only when the database file is missing. Everything in the database
	 * directory is deleted first, then the data is streamed over in 1 KB chunks.
	 */
	private void copiaDatabase()
	{		
		Log.d("Carlo", "start: copiaDatabase()");
		try
		{
			File dbFile = ma.getDatabasePath(IDatabase.DATABASE_NAME );
			
			if(dbFile.exists()) return;
			else {
				Log.i("Carlo", "Eliminazione db vecchio");
				File dir = ma.getDatabasePath(".");
				dir.mkdirs();
				for (File file : dir.listFiles()) file.delete();
				dbFile.createNewFile();

				InputStream is = ma.getAssets().open(IDatabase.DATABASE_NAME);
				OutputStream os = new FileOutputStream(dbFile);
				try
				{
					byte[] buffer = new byte[1024];
					int length;
					while ((length = is.read(buffer)) > 0) {
						os.write(buffer, 0, length);
					}
				}
				finally
				{
					os.close();
					is.close();
				}
			}
		}
		catch (IOException e)
		{
			// A partial file is removed so that the next start attempts the copy again instead of
			// seeing an existing file.
			ma.getDatabasePath(IDatabase.DATABASE_NAME).delete();
			Log.e("Carlo", e.getMessage());
		}
		Log.d("Carlo", "stop: copiaDatabase()");
	}
	
	public void inviaMail()
	{
		// The subject and body prefixes are URI-encoded so that the spaces and colons survive in
		// the mailto query.
		String url = "mailto:contatti@mail.example?cc=&subject=" + Uri.encode("TITOLO: ") + "&body=" + Uri.encode("TESTO: ");
		Intent intent=new Intent(android.content.Intent.ACTION_SENDTO);
	    intent.setType("text/html");
	    intent.setData(Uri.parse(url));
	    try
	    {
	    	ma.startActivity(intent);
	    }catch(Exception e){}
	}
	
	public void openUrl(String url)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		ma.startActivity(intent);
	}
	
	/**
	 * Returns true only when it finishes the activity from home. On the banner it does nothing
	 * while the countdown runs, and otherwise goes home.
	 */
	public boolean gestisciTastoBack()
	{
		if(ma.getContentView()==R.layout.home)
		{
			ma.finish();
			return true;
		}
		else if(ma.getContentView()==R.layout.banner_big)
		{
			if(Attesa.isAttesa()) return false;
			else faiGraficaHome();
		}
		return false;
	}
	
	public boolean gestisciTastoBack1()
	{
		if(ma.getContentView()==R.layout.banner_big)
		{
			if(Attesa.isAttesa()) return false;
			else faiGraficaHome();
		}
		return false;
	}
	
	
	public void aggDatabaseWeb()
	{
		Log.d("Carlo", "start: aggDatabaseWeb()");
		Thread t = new Thread() 
		{
            public void run()
            {
                // Runs off the UI thread and exits quietly when neither mobile data nor Wi-Fi is
                // connected.
                if( !isConnessioneInternet() ) return;
                HttpURLConnection conn = null;
                try
                {
                	// Parameter n is the number of rows with id from 200 to 499, taken from
                	// getNumCanzoniAgg.
                	URL url = new URL("http://www.songs.example/mobile/ultrasnapoli/aggdb.php?n=" + db.getNumCanzoniAgg() );
                	conn = (HttpURLConnection) url.openConnection();
        			InputStream is = conn.getInputStream();
        			BufferedReader in = new BufferedReader(new InputStreamReader(is));
        			String riga;
        			ArrayList<String> lista = new ArrayList<String>();
        			while ((riga = in.readLine()) != null)
        			{
						lista.add(riga);
						Log.d("Carlo", "AAAAAAAAAAAA: " + riga);
        			}
					is.close();
					// Each response line becomes one inserted row.
					db.addCanzoniAgg(lista);
					
					if(lista.size() > 0)
					{
						inviaMessaggio("Avviso", "Aggiornamento di " + lista.size() + " canzoni eseguito correttamente.");
						// The refresh runs on the UI thread. findViewById returns null when home
						// isn't the current layout, and then only Save is updated.
						ma.runOnUiThread(
							new Thread()
							{
								public void run()
								{
									ListView lvcanzoni = (ListView) ma.findViewById(R.id.lvcanzoni);
									save.setCanzoni( db.searchCanzone(save.getTestoCerca()) );
									CanzoniAdapter canzoniAdapter = new CanzoniAdapter(ma, R.layout.canzone_in, save.getCanzoni());
									if(lvcanzoni != null) lvcanzoni.setAdapter( canzoniAdapter );
								}
							}
						);
					}
				}catch (Exception e) 
                { 
                	e.printStackTrace();
					Log.e("Carlo", "ERRORE: " + e.getMessage());
                } 
                finally
                {
                	if(conn != null) conn.disconnect();
                }
            }
        };
        t.start();
		Log.d("Carlo", "stop: aggDatabaseWeb()");
    }
	
	/**
	 * The dialog is built and shown on the UI thread, where the Thread is used only as a Runnable
	 * and is never started.
	 */
	public void inviaMessaggio(final String obj, final String msg)
	{		
		Thread t = new Thread() 
		{
            public void run()
            {
            	AlertDialog.Builder  builder = new AlertDialog.Builder(ma);
        		builder.setTitle(obj);
        		builder.setMessage(msg);

        		builder.setNegativeButton("OK", new DialogInterface.OnClickListener()
        		{
        			@Override
        			public void onClick(DialogInterface dialog, int which)
        			{
        				dialog.cancel();
        			}
        		});
        		
        		builder.show();
        	}
		};
		ma.runOnUiThread(t);
	}
}
