/*
 * Shows map wards in a list, one row per WardCd, with a pin icon picked by type, a power
 * multiplier, a day/hour/minute duration and a radius. getView reuses a recycled row when it gets
 * one and otherwise builds one through createView. createView looks up the row's views once and
 * stores them in a ViewHolder set as the row tag, so getView can fill them without searching
 * again.
 */
package com.dornezo.ui.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dornezo.typesCD.WardCd;
import com.lanretro.dornezo.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BaliseInMapAdapter extends ArrayAdapter<WardCd> {
	private LayoutInflater inflater;
	private Context context;

	public BaliseInMapAdapter(Context context, int resource) {
		super(context, resource);
		init(context);
	}

	public BaliseInMapAdapter(Context context, int resource,
			int textViewResourceId, List<WardCd> objects) {
		super(context, resource, textViewResourceId, objects);
		init(context);
	}

	private void init(Context context) {
		inflater = LayoutInflater.from(context);
		this.context = context;
	}

	/**
	 * Adds each ward in list order through add; a null list adds nothing.
	 */
	public void addAll(List<WardCd> items) {
		if (items != null) {
			for (WardCd chk : items) {
				add(chk);
			}
		}
	}

	/**
	 * Collections.sort is stable, so the last of these three sorts decides first: wards end up
	 * ordered by type from high to low, ties by radius ascending, then by duration ascending.
	 */
	private void sortWards(List<WardCd> wards) {
		Collections.sort(wards, new Comparator<WardCd>() {

			@Override
			public int compare(WardCd w1, WardCd w2) {
				return w1.duration - w2.duration;
			}
		});
		Collections.sort(wards, new Comparator<WardCd>() {

			@Override
			public int compare(WardCd w1, WardCd w2) {
				return (int) (w1.radius - w2.radius);
			}
		});
		Collections.sort(wards, new Comparator<WardCd>() {

			@Override
			public int compare(WardCd w1, WardCd w2) {
				return w2.type - w1.type;
			}
		});
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		WardCd item = getItem(position);

		if (convertView == null) {
			convertView = createView(parent);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();

		String durationText = "";
		Resources r = context.getResources();

		// split the duration (in seconds) into days, hours and minutes
		int duration = item.duration;
		// Integer division splits whole seconds and drops what is left: 90061 s gives nbJ 1, then
		// nbH 1 from the 3661 left, then nbM 1 from the 61 left, and the last second is not shown.
		int nbJ = (int) Math.floor(duration / 86400);
		int nbH = (int) Math
				.floor((duration - nbJ * 86400)
						/ 3600);
		int nbM = (int) Math.floor((duration - nbJ * 86400
				- nbH * 3600)
				/ 60);

		// Zero parts are left out, so a duration under 60 seconds shows as empty text.
		durationText += (nbJ != 0) ? nbJ + context.getString(R.string.j) : "";
		durationText += (nbH != 0) ? context
				.getString(R.string.XXX_h, nbH) : "";
		durationText += (nbM != 0) ? nbM + context.getString(R.string.min) : "";

		holder.wardPower.setText("x" + item.power);
		holder.wardDuration.setText(durationText);
		// Radius is divided by 1000 before formatting, so 1500 is shown as 1.5.
		holder.wardRadius.setText(context.getString(R.string.cases_ward,
				(item.radius / 1000.0f)));

		// Types 1 to 4 each pick their own pin; any other type keeps the attack pin default.
		String iconName = "attack_pin";
		if (item.type == 1) {
			iconName = "attack_pin";
		} else if (item.type == 2) {
			iconName = "defense_pin";
		} else if (item.type == 3) {
			iconName = "gold_pin";
		} else if (item.type == 4) {
			iconName = "bomb_pin";
		}
		// The drawable is found by name at runtime, so each name above must match a drawable in
		// the app package.
		int idResImage = r.getIdentifier(iconName, "drawable",
				context.getPackageName());
		holder.imageBalise.setImageResource(idResImage);

		return convertView;
	}

	private View createView(ViewGroup parent) {
		final View view = inflater.inflate(R.layout.listview_wards_in_map,
				parent, false);

		final ViewHolder holder = new ViewHolder();
		holder.imageBalise = (ImageView) view
				.findViewById(R.id.imageViewBalise);
		holder.wardPower = (TextView) view
				.findViewById(R.id.textViewWardPowerValue);
		holder.wardDuration = (TextView) view
				.findViewById(R.id.textViewWardTimeValue);
		holder.wardRadius = (TextView) view
				.findViewById(R.id.textViewWardRadiusValue);

		view.setTag(holder);

		return view;
	}

	private static class ViewHolder {
		public ImageView imageBalise;
		public TextView wardPower;
		public TextView wardDuration;
		public TextView wardRadius;

	}

	private static final String TAG = GangAdapter.class.getSimpleName();
	private static final boolean DEBUG = true;
}
