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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.FileOutputStream;

/** The start: builds MainActivity as the host would, prints the songs of the home screen and saves it as target/home.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Avvio
{
	@Test
	public void avvia() throws Exception
	{
		MainActivity ma = Robolectric.buildActivity(MainActivity.class).setup().get();
		attendiAggiornamento();

		AlertDialog avviso = ShadowAlertDialog.getLatestAlertDialog();
		if(avviso != null) System.out.println(((TextView) avviso.findViewById(android.R.id.message)).getText());

		ListView lvcanzoni = (ListView) ma.findViewById(R.id.lvcanzoni);
		for(int i=0; i<lvcanzoni.getCount(); i++)
		{
			Canzone c = (Canzone) lvcanzoni.getItemAtPosition(i);
			System.out.println(c.getId() + "\t" + Html.fromHtml(c.getTitolo()));
		}

		View schermo = ma.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(schermo.getWidth(), schermo.getHeight(), Bitmap.Config.ARGB_8888);
		schermo.draw(new Canvas(bitmap));
		try(FileOutputStream png = new FileOutputStream("target/home.png"))
		{
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		}
		System.out.println("Schermata: target/home.png");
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
