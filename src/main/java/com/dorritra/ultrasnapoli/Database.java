/*
 * Opens the song table from the copied database file and serves three reads and one write:
 * fetching one song by id, searching title and text case-insensitively, and counting rows in one
 * id band. Downloaded rows are inserted from tab-separated lines. Each method is synchronized and
 * closes its database handle before returning.
 */
package com.dorritra.ultrasnapoli;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

public class Database extends SQLiteOpenHelper
{	
	public Database(Context context)
	{
		super(context, IDatabase.DATABASE_NAME, null, IDatabase.SCHEMA_VERSION );
	}
	
	/**
	 * Neither hook does anything, so the table must already exist in the copied file.
	 */
	@Override
	public void onCreate(SQLiteDatabase db){	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){	}
	
	public synchronized Canzone getCanzone(String _id)
	{
		Log.d("Carlo", "start: getCanzoni()");
		
		Canzone canzone = new Canzone();
		SQLiteDatabase db = this.getReadableDatabase();
		// If several rows match, the last one read wins. If none match, an empty Canzone with
		// unset fields is returned.
		Cursor cr = db.query(true, IDatabase.NOME_TABELLA, IDatabase.COLONNE , IDatabase.ID + " = " + _id, null, null, null, "RANDOM()", null);
		
		try
		{
			while (cr.moveToNext())
			{		
				canzone.setId( cr.getString(0) );
				canzone.setTitolo( cr.getString(1) );
				canzone.setTesto( cr.getString(2) );
				canzone.setLink( cr.getString(3) );
			}
		}finally
		{
			cr.close();
			db.close();
		}
		
		Log.d("Carlo", "stop: getCanzone()");
		return canzone;
	}
	
	public synchronized ArrayList<Canzone> searchCanzone(String cerca)
	{
		Log.d("Carlo", "start: searchCanzone()");
		
		final int PRIMO   =    0;
		final int ULTIMO  =  500;
		
		// Apostrophes are doubled so that search text like l'amore becomes l''amore and stays
		// inside the SQL string literal.
		cerca = cerca.replace("'", "''");
		
		SQLiteDatabase db = getReadableDatabase();
		ArrayList<Canzone> listaCanzoni = new ArrayList<Canzone>();
		
		String WHER = " (LOWER(" + IDatabase.TITOLO + ") LIKE LOWER('%" + cerca + "%')" +
		              " OR LOWER(" + IDatabase.TESTO  + ") LIKE LOWER('%" + cerca + "%'))";
		
		// Results are gathered from three id bands: 200–499 newest first, then 1–199 newest first,
		// then 500 and above in random order.
		String query = "select id, titolo, testo, link from ( SELECT id, titolo, testo, link FROM " + IDatabase.NOME_TABELLA +
					" WHERE id>=" + (PRIMO+200) + " AND id<" + ULTIMO + " AND " + WHER +
					" ORDER BY id DESC )" + 
					" UNION ALL select id, titolo, testo, link from  ( SELECT id, titolo, testo, link FROM " + IDatabase.NOME_TABELLA +
					" WHERE id>" + PRIMO + " AND id<" + (PRIMO+200) + " AND " + WHER +
					" ORDER BY id DESC )" + 
					" UNION ALL select id, titolo, testo, link from  ( SELECT id, titolo, testo, link FROM " + IDatabase.NOME_TABELLA +
					" WHERE id>=" + ULTIMO + " AND " + WHER +
					" ORDER BY RANDOM() )";
		
		System.out.println(query);
		
		Cursor cursor = db.rawQuery(query, null);
		
		try
		{
			while (cursor.moveToNext())
			{		
				Canzone canzone = new Canzone();
				canzone.setId( cursor.getString(0) );
				canzone.setTitolo( cursor.getString(1) );
				canzone.setTesto( cursor.getString(2) );
				canzone.setLink( cursor.getString(3) );
				listaCanzoni.add(canzone);
			}
		}finally
		{
			cursor.close();
			db.close();
		}
		
		Log.d("Carlo", "stop: searchCanzone()");
		return listaCanzoni;
	}
	
	public synchronized int getNumCanzoniAgg()
	{
		Log.d("Carlo", "start: getNumCanzoniAgg()");
		
		SQLiteDatabase db = getReadableDatabase();
		// Uses the same 200–499 band as the first block of searchCanzone.
		String q = "SELECT count(*) num FROM " + IDatabase.NOME_TABELLA + " WHERE id >= 200 AND id<500";
		Cursor cursor =db.rawQuery(q, null);
		
		cursor.moveToNext();
		Log.d("Carlo", "stop: getNumCanzoniAgg()");
		int result = cursor.getInt(0);
		cursor.close();
		db.close();
		return result;
	}

	public synchronized void addCanzoniAgg(ArrayList<String> lista)
	{
		Log.d("Carlo", "start: addCanzoniAgg()");
		
		SQLiteDatabase db = getWritableDatabase();
		String query = "";
		for(int i=0; i<lista.size(); i++)
		{
			//aggiungo le canzoni pescate dal web
			query = "INSERT INTO " + IDatabase.NOME_TABELLA +
					"(id, link, titolo, testo) " +
					"VALUES( ? , ? , ? , ? );";
			// Each line needs four tab-separated values in the order id, link, titolo, testo to
			// match the placeholders.
			db.execSQL(query, lista.get(i).split("\t"));
			Log.d("Carlo", "stop: addCanzoniAgg()");
		}
		db.close();
	}
}
