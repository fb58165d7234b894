/*
 * Names the database file, its schema version and the table-qualified columns. COLONNE lists id,
 * title, text and link in the order that getCanzone reads as cursor indices 0 to 3.
 */
package com.dorritra.ultrasnapoli;

import android.provider.BaseColumns;

public interface IDatabase extends BaseColumns
{
	public final static String DATABASE_NAME = "canzoni_6.mp3";
	public final static int SCHEMA_VERSION = 6;
	
	public final static String NOME_TABELLA = "canzoni";
	public final static String ID = NOME_TABELLA + ".id";
	public final static String TITOLO = NOME_TABELLA + ".titolo";
	public final static String TESTO = NOME_TABELLA + ".testo";
	public final static String LINK = NOME_TABELLA + ".link";

	public final static String[] COLONNE = new String[] { ID, TITOLO, TESTO, LINK };
}
