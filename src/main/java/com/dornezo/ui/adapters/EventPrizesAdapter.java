/*
 * Shows event prize tiers, one row per EventPrizeCd, with its rank range, a rank badge picked by
 * list position, and counts of men, lingots and cash. createView inflates the prize row and keeps
 * its views in a ViewHolder set as the row tag. getView reuses recycled rows and sets every field
 * again, badge visibility included, on each call.
 */
package com.dornezo.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dornezo.typesCD.EventPrizeCd;
import com.lanretro.dornezo.R;

import java.util.List;

public class EventPrizesAdapter extends ArrayAdapter<EventPrizeCd> {
	private LayoutInflater inflater;
	private Context context;
	public EventPrizesAdapter(Context context, int resource)
	{
		super(context, resource);
		inflater = LayoutInflater.from(context);
		this.context = context;
	}

	/**
	 * Adds each prize through add; a null list adds nothing.
	 */
	public void addAll (List<EventPrizeCd> items)
	{
		if (items != null)
			for (EventPrizeCd chk : items)
				add(chk);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		EventPrizeCd item = getItem(position);
		if (convertView == null) {
			convertView = createView(parent);
		}
		ViewHolder holder = (ViewHolder)convertView.getTag();
		holder.eventsPrizeRange.setText(item.getRange());
		
		// Position picks the rank badge: 0 uses rank 1, 1 uses rank 2, and every later position
		// uses rank 3. All badges are hidden first, since rows are reused.
		holder.relativeLayoutPrizeRank1.setVisibility(View.GONE);
		holder.relativeLayoutPrizeRank2.setVisibility(View.GONE);
		holder.relativeLayoutPrizeRank3.setVisibility(View.GONE);
		if (position == 0)		
			holder.relativeLayoutPrizeRank1.setVisibility(View.VISIBLE);
		else if (position == 1)
			holder.relativeLayoutPrizeRank2.setVisibility(View.VISIBLE);
		else
			holder.relativeLayoutPrizeRank3.setVisibility(View.VISIBLE);
		
		// Integer.toString is needed because TextView.setText(int) treats its argument as a string
		// resource id, so passing 250 directly would look up resource 250 instead of showing
		// "250".
		holder.eventsPrizeNbMen.setText(Integer.toString(item.getNbMen()));
		holder.eventsPrizeNbLingots.setText(Integer.toString(item.getNbLingots()));
		holder.eventPrizeCash.setText(Integer.toString(item.getCash()));
		
		return convertView;
	}

	private View createView(ViewGroup parent)
	{
		// The parent is passed so the row gets its layout params; attachToRoot is false because
		// the list attaches the returned row itself.
		final View view = inflater.inflate(R.layout.listview_event_prize, parent, false);

		final ViewHolder holder = new ViewHolder();

		holder.eventsPrizeRange =(TextView) view.findViewById(R.id.eventPrizeRange);
		holder.relativeLayoutPrizeRank1 = (RelativeLayout) view.findViewById(R.id.relativeLayoutPrizeRank1);
		holder.relativeLayoutPrizeRank2 = (RelativeLayout) view.findViewById(R.id.relativeLayoutPrizeRank2);
		holder.relativeLayoutPrizeRank3 = (RelativeLayout) view.findViewById(R.id.relativeLayoutPrizeRank3);
		holder.eventsPrizeNbMen =(TextView) view.findViewById(R.id.eventPrizeTextViewMen);
		holder.eventsPrizeNbLingots =(TextView) view.findViewById(R.id.eventPrizeTextViewLingots);
		holder.eventPrizeCash =(TextView) view.findViewById(R.id.eventPrizeTextViewCash);
		

		
		view.setTag(holder);

		return view;
	}

	/**
	 * The views are found once per row in createView and read back from the tag on each bind.
	 */
	public static class ViewHolder
	{
		public TextView eventsPrizeRange;
		public RelativeLayout relativeLayoutPrizeRank1;
		public RelativeLayout relativeLayoutPrizeRank2;
		public RelativeLayout relativeLayoutPrizeRank3;
		public TextView eventsPrizeNbMen;
		public TextView eventsPrizeNbLingots;
		public TextView eventPrizeCash;
	}
}
