/*
 * Adds striped backgrounds to SimpleAdapter rows: even positions get white and odd positions light
 * gray. The color is set on every call because super.getView may return a recycled row that still
 * has the other stripe.
 */
package com.dornezo.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import com.lanretro.dornezo.R;

import java.util.HashMap;
import java.util.List;

public class CustomAdapter extends SimpleAdapter {

	public CustomAdapter(Context context, List<HashMap<String, String>> data,
			int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = super.getView(position, convertView, parent);

		if (position % 2 == 0)
			view.setBackgroundResource(R.color.white);
		else
			view.setBackgroundResource(R.color.light_gray);
		return view;

	}
}
