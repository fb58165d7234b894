package com.dorritra.ultrasnapoli;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.text.Html;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** The start: builds MainActivity as the host would, prints the songs of the home screen and saves it as target/home.png, then opens the first song with a video: target/canzone.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Avvio
{
	@Test
	public void mostraHome() throws Exception
	{
		MainActivity ma = avvia();

		AlertDialog avviso = ShadowAlertDialog.getLatestAlertDialog();
		if(avviso != null) System.out.println(((TextView) avviso.findViewById(android.R.id.message)).getText());

		List<Canzone> canzoni = elenco(ma);
		for(Canzone c : canzoni)
		{
			System.out.println(c.getId() + "\t" + Html.fromHtml(c.getTitolo()));
		}

		salva(ma, "target/home.png");
		int conVideo = 0;
		while(canzoni.get(conVideo).getLink().equals("")) conVideo++;
		((ListView) ma.findViewById(R.id.lvcanzoni)).performItemClick(null, conVideo, 0);
		shadowOf(Looper.getMainLooper()).idle();
		salva(ma, "target/canzone.png");
	}

	private static void salva(MainActivity ma, String nome) throws Exception
	{
		View schermo = ma.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(schermo.getWidth(), schermo.getHeight(), Bitmap.Config.ARGB_8888);
		schermo.draw(new Canvas(bitmap));
		try(FileOutputStream png = new FileOutputStream(nome))
		{
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		}
		System.out.println("Schermata: " + nome);
	}

	/** Starts MainActivity as in a new process (no Controller yet) and waits for its web update. */
	static MainActivity avvia() throws Exception
	{
		return avvia(Robolectric.buildActivity(MainActivity.class));
	}

	static MainActivity avvia(ActivityController<MainActivity> avvio) throws Exception
	{
		Field instance = Controller.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		MainActivity ma = avvio.setup().get();
		attendiAggiornamento();
		return ma;
	}

	/** The songs that the home list shows, in its order. */
	static List<Canzone> elenco(MainActivity ma)
	{
		ListView lvcanzoni = (ListView) ma.findViewById(R.id.lvcanzoni);
		List<Canzone> canzoni = new ArrayList<Canzone>();
		for(int i=0; i<lvcanzoni.getCount(); i++) canzoni.add((Canzone) lvcanzoni.getItemAtPosition(i));
		return canzoni;
	}

	/** The ids of the songs that the home list shows, in its order. */
	static List<String> id(MainActivity ma)
	{
		List<String> id = new ArrayList<String>();
		for(Canzone c : elenco(ma)) id.add(c.getId());
		return id;
	}

	/** Waits for the threads that Controller started (the web update), then runs what they posted to the main looper. */
	static void attendiAggiornamento() throws InterruptedException
	{
		for(Thread t : Thread.getAllStackTraces().keySet())
		{
			if(t.getClass().getEnclosingClass() == Controller.class) t.join(10000);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
