/*
 * Shows a gang ranking: each row has the gang's position, its emblem, its name with its tag, and
 * its points formatted with grouping separators. Each GangRankingInfo wraps a gang, which supplies
 * the colours, emblem, level, name and points. Row views are built by createView and reused
 * through a ViewHolder tag, the same way as in the other list adapters.
 */
package com.dornezo.ui.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dornezo.model.GangRankingInfo;
import com.dornezo.ui.views.IconeGangImageView;
import com.lanretro.dornezo.R;

import java.util.List;

public class GangRankingAdapter extends ArrayAdapter<GangRankingInfo> {

	private static final boolean DEBUG = true;
	private static final String TAG = GangRankingAdapter.class.getSimpleName();

	/**
	 * The only state kept here; getView takes its Context from this inflater when it loads string
	 * resources.
	 */
	private LayoutInflater inflater;

	public GangRankingAdapter(Context context, int resource, int textViewResourceId, List<GangRankingInfo> objects) {
		super(context, resource, textViewResourceId, objects);
		init(context);
	}

	public GangRankingAdapter(Context context, int resource) {
		super(context, resource);
		init(context);
	}

	private void init(Context context) {
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Adds items one at a time; a null list leaves the adapter unchanged.
	 */
	public void addAll(List<GangRankingInfo> collection) {
		if (collection != null) {
			for (GangRankingInfo obj : collection) {
				add(obj);
			}
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final GangRankingInfo gang = getItem(position);
		View v = convertView;
		if (v == null) {
			v = createView(parent);
		}

		final ViewHolder holder = (ViewHolder) v.getTag();

		// A colour that cannot be parsed is logged, and that row's emblem is simply not updated.
		// The rest of the row is still bound.
		try {
			// ## Normalisation ##
			String borderColor = gang.getGang().getAreaBorderColor();
			// A missing leading "#" is added, because Color.parseColor needs it.
			if (!borderColor.contains("#"))
				borderColor = "#" + borderColor;

			String backGroundColor = gang.getGang().getAreaBackgroundColor();
			if (!backGroundColor.contains("#"))
				backGroundColor = "#" + backGroundColor;

			holder.icone.setGangDataFromData(gang.getGang().getEmblemNumber(), Color.parseColor(borderColor),
					Color.parseColor(backGroundColor), gang.getGang().getLevel());
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Concatenating with "" turns the numeric position into text; calling setText with a bare
		// int would treat it as a resource id.
		holder.position.setText("" + gang.getPosition());
		holder.name.setText(gang.getGang().getGangName() + " [" + gang.getGang().getGangTag() + "]");
		String format = "%,d";
		// Points are converted to a long so that %d accepts them, and a value that is not an
		// integer throws NumberFormatException here, outside the try. With a locale that groups
		// with commas, 1234567 becomes "1,234,567" and then "1.234.567"; other grouping separators
		// are left as they are.
		String 	score = String.format(format, Long.parseLong(String.valueOf(gang.getGang().getPoints()))).replace(",", ".");
		holder.ranking.setText( score + " " + inflater.getContext().getString(R.string.string_points));
		v.setBackgroundResource(R.color.transparent);

		return v;
	}

	private View createView(ViewGroup parent) {
		// Uses the ranking row layout, which has an extra position field compared with the plain
		// gang list.
		final View view = inflater.inflate(R.layout.listview_classement_gangs, parent, false);
		final ViewHolder holder = new ViewHolder();
		holder.position = (TextView) view.findViewById(R.id.positionGang);
		holder.icone = (IconeGangImageView) view.findViewById(R.id.gangs_gang_icone);
		holder.name = (TextView) view.findViewById(R.id.gangs_gang_name);
		holder.ranking = (TextView) view.findViewById(R.id.gangs_gang_ranking);
		view.setTag(holder);
		return view;
	}

	private static class ViewHolder {
		public IconeGangImageView icone;
		public TextView name;
		public TextView position;
		public TextView ranking;
	}

}
