/*
 * Lists the ward items in an inventory. Each row has a pin image chosen by the ward type and a
 * one-line summary of its type, radius, power or value effect, and duration in hours. Row views
 * are inflated once by createView and rebound through a ViewHolder tag in getView.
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

import java.util.List;

public class InventaireBaliseAdapter extends ArrayAdapter<WardCd> {

	private static final boolean DEBUG = true;
	private static final String TAG = GangAdapter.class.getSimpleName();

	private LayoutInflater inflater;
	/**
	 * Kept for resource and package-name lookups in getView, alongside getContext().
	 */
	private Context context;

	public InventaireBaliseAdapter(Context context, int resource, int textViewResourceId, List<WardCd> objects) {
		super(context, resource, textViewResourceId, objects);
		init(context);
	}

	public InventaireBaliseAdapter(Context context, int resource) {
		super(context, resource);
		init(context);
	}

	private void init(Context context) {
		inflater = LayoutInflater.from(context);
		this.context = context;
	}

	/**
	 * Adds each item separately; null input adds nothing.
	 */
	public void addAll(List<WardCd> collection) {
		if (collection != null) {
			for (WardCd obj : collection) {
				add(obj);
			}
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final WardCd param = getItem(position);
		View v = convertView;
		if (v == null) {
			v = createView(parent);
		}

		final ViewHolder holder = (ViewHolder) v.getTag();

		Resources mResources = context.getResources();
		String param_type = "";
		// unknown types fall back to the attack pin
		String pinName = "attack_pin";
		// Type 1 is attack, 2 is defense and 3 is revenue. Any other type leaves the type label
		// empty and uses the attack pin.
		if(param.type == 1) {
			param_type += ""+getContext().getString(R.string.type_XXX,getContext().getString(R.string.attack_normal));
		}else if(param.type == 2) {
			param_type += ""+getContext().getString(R.string.type_XXX,getContext().getString(R.string.defense));
			pinName = "defense_pin";
		}
		else if(param.type == 3) {
			param_type += ""+getContext().getString(R.string.type_XXX,getContext().getString(R.string.revenu));
			pinName = "gold_pin";
		}

		// Type 3 rows show a fixed text instead of a power value. Duration is in seconds and is
		// divided as an integer, so 5400 shows as "1h" and anything under 3600 shows as "0h".
		final String paraInfo = param_type+ ""+getContext().getString(R.string._rayon_) +param.radius
								+(param.type==3? ""+getContext().getString(R.string.double_la_valeur_de_la_zone) :  ""+getContext().getString(R.string._puissance_) +param.power)
								+ ""+getContext().getString(R.string._dur_e_) +param.duration/3600 +"h";

		// The drawable is looked up by name at runtime; a name that does not exist yields id 0.
		int drawableResourceId = mResources.getIdentifier(pinName, "drawable", context.getPackageName());
		holder.imageBalise.setImageResource(drawableResourceId);
		holder.param_name.setText(paraInfo);
		// Reset on every bind so that recycled rows all have a transparent background.
		v.setBackgroundResource(R.color.transparent);

		return v;
	}

	private View createView(ViewGroup parent) {
		// The row is not attached to parent here, which leaves attaching to the list; its image
		// and text views are cached in the tag.
		final View view = inflater.inflate(R.layout.listview_inventaire_balises, parent,
				false);
		final ViewHolder holder = new ViewHolder();
		holder.imageBalise = (ImageView) view.findViewById(R.id.imageViewBalise);
		holder.param_name = (TextView) view.findViewById(R.id.param_name);
		view.setTag(holder);
		return view;
	}

	private static class ViewHolder {
		public ImageView imageBalise;
		public TextView param_name;
	}
	
}
