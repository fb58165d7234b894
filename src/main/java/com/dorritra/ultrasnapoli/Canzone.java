/*
 * Holds one song as four strings (id, titolo, testo, link), each read and written through a plain
 * getter and setter with no checks; the tests treat an empty link as a song without video.
 */
package com.dorritra.ultrasnapoli;

public class Canzone
{
	private String id;
	private String titolo;
	private String testo;
	private String link;

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public String getTitolo()
	{
		return titolo;
	}

	public void setTitolo(String titolo)
	{
		this.titolo = titolo;
	}

	public String getTesto()
	{
		return testo;
	}

	public void setTesto(String testo)
	{
		this.testo = testo;
	}

	public String getLink()
	{
		return link;
	}

	public void setLink(String link)
	{
		this.link = link;
	}
}
