/*
 * Runs MainActivity against a local HTTP server built from a data file before each test and
 * stopped after it, with the JVM proxy properties pointing the app's HTTP requests at that server.
 * Each test starts the activity through Avvio, which clears the Controller singleton and waits for
 * its update threads. The tests then check the alert text, the order and count of song ids in the
 * home list, and the banner. They cover a repeated start, an update that lands while a song is
 * open, searches typed during updates, and a start with no network.
 */
package com.dorritra.ultrasnapoli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.file.Paths;
import java.util.Arrays;

import server.ServerCanzoni;

/** The web update against the songs server's stand-in, reached through the JVM's proxy settings. */
@RunWith(RobolectricTestRunner.class)
public class AggiornamentoTest
{
	private HttpServer server;

	@Before
	public void avviaServer() throws Exception
	{
		// Port 0 lets the system pick a free port, which getAddress().getPort() reads back for the
		// proxy setting.
		server = ServerCanzoni.avvia(0, Paths.get("stubs/server/canzoni.tsv"));
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	@After
	public void fermaServer()
	{
		// Cleared so that later tests don't send requests to the proxy of a stopped server.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop(0);
	}

	@Test
	public void aggiungeLeCanzoniMancantiUnaVolta() throws Exception
	{
		MainActivity ma = Avvio.avvia();
		AlertDialog avviso = ShadowAlertDialog.getLatestAlertDialog();
		// The update brings two songs, 203 and 202, which lead the list ahead of the six the app
		// shows without an update, giving 8.
		assertEquals("Aggiornamento di 2 canzoni eseguito correttamente.", ((TextView) avviso.findViewById(android.R.id.message)).getText().toString());
		assertEquals(Arrays.asList("203", "202", "201", "200", "2", "1"), Avvio.id(ma).subList(0, 6));
		assertEquals(8, Avvio.id(ma).size());

		// Dismissing the dialog and resetting the shadow makes the next getLatestAlertDialog see
		// only the second start's dialog, if there is one.
		avviso.dismiss();
		ShadowAlertDialog.reset();
		ma = Avvio.avvia();
		// No dialog and an unchanged count of 8 show that the second update adds nothing and no
		// song is doubled.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(Arrays.asList("203", "202", "201", "200", "2", "1"), Avvio.id(ma).subList(0, 6));
		assertEquals(8, Avvio.id(ma).size());
	}

	@Test
	public void aggiornamentoArrivatoSullaCanzoneRinfrescaLaHome() throws Exception
	{
		// setProperty returns the previous port, so the proxy can point at port 1 only for the
		// first start and then be restored for the explicit update.
		String porta = System.setProperty("http.proxyPort", "1");
		MainActivity ma = Avvio.avvia();
		System.setProperty("http.proxyPort", porta);
		((ListView) ma.findViewById(R.id.lvcanzoni)).performItemClick(null, 0, 0);
		// The update runs while the song screen is open, after the row click.
		Controller.getInstance().aggDatabaseWeb();
		Avvio.attendiAggiornamento();
		// The finished update leaves the song screen in place, and the new songs appear only after
		// Back.
		assertEquals(R.layout.canzone, ma.getContentView());

		ma.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(Arrays.asList("203", "202", "201", "200", "2", "1"), Avvio.id(ma).subList(0, 6));
	}

	@Test
	public void ricercheDuranteLAggiornamento() throws Exception
	{
		MainActivity ma = Avvio.avvia();
		EditText tpiccolo = (EditText) ma.findViewById(R.id.tpiccolo);
		// The update calls are interleaved with the search text switching between two words; the
		// last pass, i=99, is odd and sets "bandiere", so once the updates finish the list must
		// still be filtered to 203 alone.
		for(int i=0; i<100; i++)
		{
			Controller.getInstance().aggDatabaseWeb();
			tpiccolo.setText(i % 2 == 0 ? "curva" : "bandiere");
		}
		Avvio.attendiAggiornamento();
		assertEquals(Arrays.asList("203"), Avvio.id(ma));
	}

	@Test
	public void senzaReteNienteBannerNeAggiornamento() throws Exception
	{
		ActivityController<MainActivity> avvio = Robolectric.buildActivity(MainActivity.class);
		ConnectivityManager cm = (ConnectivityManager) avvio.get().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The network info is set on the built but not yet created activity, so onCreate already
		// sees neither mobile nor wifi; Avvio.avvia(avvio) then runs setup.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		MainActivity ma = Avvio.avvia(avvio);

		View banner = ma.findViewById(R.id.ll_banner);
		assertEquals(View.INVISIBLE, banner.getVisibility());
		assertEquals(0, banner.getLayoutParams().height);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// Six songs means nothing came from the web.
		assertEquals(6, Avvio.id(ma).size());
	}
}
