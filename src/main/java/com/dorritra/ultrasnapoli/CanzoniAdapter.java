/*
 * Binds search results to rows of the canzone_in layout, rendering each song's title and text as
 * HTML.
 */
package com.dorritra.ultrasnapoli;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class CanzoniAdapter extends ArrayAdapter<Canzone>
{
	public CanzoniAdapter(Context context, int textViewResourceId, ArrayList<Canzone> items)
	{
		super(context, textViewResourceId, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View v = convertView;

		// Recycled rows are reused as they are, and only a missing row is inflated.
		if (v == null)
		{
			LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.canzone_in, null);
		}

		Canzone c = getItem(position);

		TextView titolo = (TextView) v.findViewById(R.id.ttitolo_in);
		TextView testo = (TextView) v.findViewById(R.id.ttesto_in);

		// If the song, its title or its text is null, the row is left untouched, so a recycled row
		// keeps the previous song's text.
		if(c != null && c.getTitolo() != null && c.getTesto() != null)
		{
			titolo.setText( Html.fromHtml( c.getTitolo() ) );
			testo.setText( Html.fromHtml( c.getTesto() ) );
		}

		return v;
	}
}
