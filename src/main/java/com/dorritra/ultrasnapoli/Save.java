/*
 * Holds home-screen state in memory for the Controller between layout switches: last results,
 * search text, selected song and list scroll position.
 */
package com.dorritra.ultrasnapoli;

import android.os.Parcelable;

import java.util.ArrayList;

public class Save
{
	/**
	 * Null means not loaded yet, which is what makes faiGraficaHome run its first search.
	 */
	private ArrayList<Canzone> canzoni = null;
	private String testoCerca = "";
	private Canzone canzoneSelezionata = new Canzone();
	private Parcelable posizioneListView;

	public String getTestoCerca()
	{
		return testoCerca;
	}

	public void setTestoCerca(String testoCerca)
	{
		this.testoCerca = testoCerca;
	}

	public Canzone getCanzoneSelezionata()
	{
		return canzoneSelezionata;
	}

	public void setCanzoneSelezionata(Canzone canzoneSelezionata)
	{
		this.canzoneSelezionata = canzoneSelezionata;
	}

	public Parcelable getPosizioneListView()
	{
		return posizioneListView;
	}

	public void setPosizioneListView(Parcelable posizioneListView)
	{
		this.posizioneListView = posizioneListView;
	}

	public ArrayList<Canzone> getCanzoni()
	{
		return canzoni;
	}

	public void setCanzoni(ArrayList<Canzone> canzoni)
	{
		this.canzoni = canzoni;
	}
}
