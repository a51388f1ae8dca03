/*
 * Shows gangs in a list: each row has the gang emblem drawn in the gang's colours, its name with
 * its tag, and its points. Rows are built once by createView, which stores a ViewHolder as the
 * view tag, and getView rebinds that holder for each position. Colour strings are normalised to
 * start with "#" before they are parsed.
 */
package com.dornezo.ui.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dornezo.typesCD.GangCdV2;
import com.dornezo.ui.views.IconeGangImageView;
import com.lanretro.dornezo.R;

import java.util.List;

public class GangAdapter extends ArrayAdapter<GangCdV2> {

	private static final boolean DEBUG = true;
	private static final String TAG = GangAdapter.class.getSimpleName();

	private LayoutInflater inflater;
	private Context context;

	/**
	 * Both constructors run init so that the inflater and context are set before getView is
	 * called.
	 */
	public GangAdapter(Context context, int resource, int textViewResourceId, List<GangCdV2> objects) {
		super(context, resource, textViewResourceId, objects);
		init(context);
	}

	public GangAdapter(Context context, int resource) {
		super(context, resource);
		init(context);
	}

	private void init(Context context) {
		inflater = LayoutInflater.from(context);
		this.context = context;
	}

	/**
	 * Adds items one at a time, and skips a null list.
	 */
	public void addAll(List<GangCdV2> collection) {
		if (collection != null) {
			for (GangCdV2 obj : collection) {
				add(obj);
			}
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final GangCdV2 gang = getItem(position);
		View v = convertView;
		if (v == null) {
			v = createView(parent);
		}

		final ViewHolder holder = (ViewHolder) v.getTag();

		// A bad colour string only skips the emblem update, because the exception is printed and
		// caught here. The name and points lines below are still set.
		try {
			// ## Normalisation ##
			String borderColor = gang.getAreaBorderColor();
			// Checks contains rather than startsWith, so "FF0000" becomes "#FF0000" while a value
			// with "#" anywhere is left unchanged. Color.parseColor throws
			// IllegalArgumentException for anything that is not a valid colour string.
			if (!borderColor.contains("#"))
				borderColor = "#" + borderColor;

			String backGroundColor = gang.getAreaBackgroundColor();
			if (!backGroundColor.contains("#"))
				backGroundColor = "#" + backGroundColor;

			holder.icone.setGangDataFromData(gang.getEmblemNumber(), Color.parseColor(borderColor),
					Color.parseColor(backGroundColor), gang.getLevel());
		} catch (Exception e) {
			e.printStackTrace();
		}
		holder.ranking.setText(gang.getPoints() + " " + context.getString(R.string.string_points));
		// Example: gang name "Wolves" with tag "WLF" is shown as "Wolves [WLF]".
		holder.name.setText(gang.getGangName() + " [" + gang.getGangTag() + "]");
		// Set on every bind, so a recycled row always ends up with a transparent background.
		v.setBackgroundResource(R.color.transparent);

		return v;
	}

	/**
	 * Inflates the gang row without attaching it to parent, then caches its three child views in
	 * the tag.
	 */
	private View createView(ViewGroup parent) {
		final View view = inflater.inflate(R.layout.listview_gangs, parent, false);
		final ViewHolder holder = new ViewHolder();
		holder.icone = (IconeGangImageView) view.findViewById(R.id.gangs_gang_icone);
		holder.name = (TextView) view.findViewById(R.id.gangs_gang_name);
		holder.ranking = (TextView) view.findViewById(R.id.gangs_gang_ranking);
		view.setTag(holder);
		return view;
	}

	private static class ViewHolder {
		public IconeGangImageView icone;
		public TextView name;
		public TextView ranking;
	}

}
