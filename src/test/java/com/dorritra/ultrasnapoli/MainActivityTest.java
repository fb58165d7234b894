/*
 * Drives MainActivity under Robolectric through its home list, search field, song screen, video
 * and mail buttons, menu, hardware keys, interstitial and banner. Every test begins with
 * Avvio.avvia, which clears the Controller singleton and waits for the startup update, so each
 * test gets a fresh controller. Small helpers type a search, click a list row by position, send a
 * key-down event and read a TextView. Most assertions compare the content view layout id and the
 * order of song ids in the list.
 */
package com.dorritra.ultrasnapoli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	private MainActivity ma;

	@Before
	public void avvia() throws Exception
	{
		ma = Avvio.avvia();
	}

	/**
	 * Setting the text updates the list before the next line, since the assertions read the list
	 * straight after.
	 */
	private void cerca(String testo)
	{
		((EditText) ma.findViewById(R.id.tpiccolo)).setText(testo);
	}

	/**
	 * The position indexes the list as currently filtered, so the same number opens different
	 * songs after a search.
	 */
	private void apri(int posizione)
	{
		((ListView) ma.findViewById(R.id.lvcanzoni)).performItemClick(null, posizione, 0);
	}

	/**
	 * Returns whether onKeyDown handled the key.
	 */
	private boolean tasto(int codice)
	{
		return ma.onKeyDown(codice, new KeyEvent(KeyEvent.ACTION_DOWN, codice));
	}

	private String testo(int id)
	{
		return ((TextView) ma.findViewById(id)).getText().toString();
	}

	@Test
	public void homeElencaLeCanzoniNellOrdineDiRicerca()
	{
		assertEquals(R.layout.home, ma.getContentView());
		List<String> id = Avvio.id(ma);
		assertEquals(Arrays.asList("201", "200", "2", "1"), id.subList(0, 4));
		// Songs 500 and 501 are compared as a set because their order is not fixed by the test.
		assertEquals(new HashSet<String>(Arrays.asList("500", "501")), new HashSet<String>(id.subList(4, id.size())));
	}

	@Test
	public void ricercaPerTitoloOTestoSenzaMaiuscole()
	{
		cerca("CURVA");
		assertEquals(Arrays.asList("200", "1"), Avvio.id(ma));
		// A blank search leaves the previous filter in place: the list stays 200, 1.
		cerca("  ");
		assertEquals(Arrays.asList("200", "1"), Avvio.id(ma));
		// "golfo" selects only song 2, so a match can come from its text as well as its title.
		cerca("golfo");
		assertEquals(Arrays.asList("2"), Avvio.id(ma));
	}

	@Test
	public void apreUnaCanzoneEIndietroTornaAllaRicerca()
	{
		cerca("curva");
		// Row 0 of the "curva" results is song 200, whose text spans two lines.
		apri(0);
		assertEquals(R.layout.canzone, ma.getContentView());
		assertEquals("La Curva del Sole", testo(R.id.ttitolo));
		assertEquals("Batti le mani\nsalta con noi", testo(R.id.ttesto));

		// Back from a song returns home with the search text and filtered list kept.
		assertTrue(tasto(KeyEvent.KEYCODE_BACK));
		assertEquals(R.layout.home, ma.getContentView());
		assertEquals("curva", testo(R.id.tpiccolo));
		assertEquals(Arrays.asList("200", "1"), Avvio.id(ma));
	}

	@Test
	public void videoApreIlLinkOSparisceSenza()
	{
		// Unfiltered row 1 is song 200, which has a link; row 0 (song 201) has none, so its button
		// is GONE.
		apri(1);
		View byoutube = ma.findViewById(R.id.byoutube);
		assertEquals(View.VISIBLE, byoutube.getVisibility());
		byoutube.performClick();
		Intent intent = shadowOf(ma).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://video.example/curva", intent.getDataString());

		tasto(KeyEvent.KEYCODE_BACK);
		apri(0);
		assertEquals(View.GONE, ma.findViewById(R.id.byoutube).getVisibility());
	}

	@Test
	public void mailDallaHomeEDalMenu()
	{
		ma.findViewById(R.id.email).performClick();
		Intent intent = shadowOf(ma).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, intent.getAction());
		assertTrue(intent.getDataString().startsWith("mailto:contatti@mail.example?"));

		shadowOf(ma).clickMenuItem(R.id.email);
		assertEquals(Intent.ACTION_SENDTO, shadowOf(ma).getNextStartedActivity().getAction());
	}

	@Test
	public void tastiIndietroVolumeEHome()
	{
		AudioManager audio = (AudioManager) ma.getSystemService(Context.AUDIO_SERVICE);
		// Starting from volume 5, one up gives 6 and two downs give 4.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		assertTrue(tasto(KeyEvent.KEYCODE_VOLUME_UP));
		assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertTrue(tasto(KeyEvent.KEYCODE_VOLUME_DOWN));
		assertTrue(tasto(KeyEvent.KEYCODE_VOLUME_DOWN));
		assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertTrue(tasto(KeyEvent.KEYCODE_HOME));
		// Keys other than back, volume and home are not handled.
		assertFalse(tasto(KeyEvent.KEYCODE_A));

		apri(0);
		tasto(KeyEvent.KEYCODE_BACK);
		assertEquals(R.layout.home, ma.getContentView());
		assertFalse(ma.isFinishing());
		// Back on home finishes the activity, while Back on a song only returns home.
		tasto(KeyEvent.KEYCODE_BACK);
		assertTrue(ma.isFinishing());
	}

	@Test
	public void interstizialeOgniDieciCanzoni() throws Exception
	{
		// Ten songs opened from home: after the tenth Back the interstitial layout replaces home.
		for(int i=0; i<10; i++)
		{
			assertEquals(R.layout.home, ma.getContentView());
			apri(0);
			tasto(KeyEvent.KEYCODE_BACK);
		}
		assertEquals(R.layout.banner_big, ma.getContentView());
		assertEquals("Annuncio", testo(R.id.banner));

		Button continua = (Button) ma.findViewById(R.id.continua);
		List<String> letti = new ArrayList<String>();
		// Polls for up to 15 s, idling the main looper every 50 ms and recording each new button
		// text. It stops once "Continua" appears and Attesa is no longer waiting.
		long fine = System.currentTimeMillis() + 15000;
		while((!letti.contains("Continua") || Attesa.isAttesa()) && System.currentTimeMillis() < fine)
		{
			shadowOf(Looper.getMainLooper()).idle();
			String letto = continua.getText().toString();
			if(!letto.isEmpty() && (letti.isEmpty() || !letto.equals(letti.get(letti.size() - 1)))) letti.add(letto);
			if(letto.equals("3"))
			{
				// Back during the countdown must not leave the interstitial.
				tasto(KeyEvent.KEYCODE_BACK);
				assertEquals(R.layout.banner_big, ma.getContentView());
			}
			Thread.sleep(50);
		}
		assertEquals(Arrays.asList("3", "2", "1", "Continua"), letti);

		continua.performClick();
		// After Continua, one more open and Back lands on home, so the ten-song count starts
		// again.
		assertEquals(R.layout.home, ma.getContentView());
		apri(0);
		tasto(KeyEvent.KEYCODE_BACK);
		assertEquals(R.layout.home, ma.getContentView());
	}

	@Test
	public void bannerAltoCentoDpECaricatoConLaRete()
	{
		assertBannerCaricato();
		apri(0);
		assertBannerCaricato();
	}

	private void assertBannerCaricato()
	{
		AdView banner = (AdView) ma.findViewById(R.id.ll_banner);
		assertEquals(View.VISIBLE, banner.getVisibility());
		// 100 dp converted to pixels with rounding: density 1.5 gives 100*1.5+0.5 = 150.5, cast to
		// 150.
		assertEquals((int) (100 * ma.getResources().getDisplayMetrics().density + 0.5), banner.getLayoutParams().height);
		// The text is set only by loadAd, so it shows an ad was requested.
		assertEquals("Annuncio", banner.getText().toString());
	}
}
