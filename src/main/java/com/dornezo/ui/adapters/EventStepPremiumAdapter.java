/*
 * Shows a list of premium items (boosters and packs) inside an event step popup, with an image,
 * title, description and a buy button per row. Rows are inflated once by createView, which caches
 * their child views in a ViewHolder stored as the view tag, and getView fills that holder for each
 * item. A buy click is forwarded to the hosting activity, which is picked by the current event id
 * from EventsManager.
 */
package com.dornezo.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dornezo.events.EventsManager;
import com.dornezo.events.PopupStepEventActivity;
import com.dornezo.events.PopupStepVirusEventActivity;
import com.dornezo.typesCD.PremiumCd;
import com.lanretro.dornezo.R;

import java.util.List;

public class EventStepPremiumAdapter extends ArrayAdapter<PremiumCd> {


	/**
	 * Created once in the constructor from the same context that is later cast to the hosting
	 * activity in the click handlers.
	 */
	private LayoutInflater inflater;
	private Context context;

	public EventStepPremiumAdapter(Context context, int resource) {
		super(context, resource);
		inflater = LayoutInflater.from(context);
		this.context = context;
	}

	/**
	 * Adds the items one by one through ArrayAdapter.add; a null list adds nothing instead of
	 * throwing.
	 */
	public void addAll(List<PremiumCd> collection) {
		if (collection != null) {
			for (PremiumCd obj : collection) {
				add(obj);
			}
		}
	}

	public static class ViewHolder {
		public ImageView eventsPremiumLogo;
		public TextView eventsPremiumTitle;
		public TextView eventsPremiumDesc;
		public TextView eventPremiumBtntext;
		/**
		 * Starts at -1 until getView copies the bound item's id into it.
		 */
		public int idPremium = -1;

		public RelativeLayout eventPremiumBtnBuy;

	}

	/**
	 * Inflates without attaching to parent, so the list can supply its own layout params, and
	 * stores the holder as the tag that getView reads back.
	 */
	private View createView(ViewGroup parent) {
		final View view = inflater.inflate(R.layout.listview_events_premium, parent, false);
		final ViewHolder holder = new ViewHolder();
		holder.eventsPremiumLogo = (ImageView) view.findViewById(R.id.eventsPremiumLogo);
		holder.eventsPremiumTitle = (TextView) view.findViewById(R.id.eventsPremiumTitle);
		holder.eventsPremiumDesc = (TextView) view.findViewById(R.id.eventsPremiumDesc);
		holder.eventPremiumBtntext = (TextView) view.findViewById(R.id.eventPremiumBtntext);
		holder.eventPremiumBtnBuy = (RelativeLayout) view.findViewById(R.id.eventPremiumBtnBuy);
		view.setTag(holder);
		return view;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final PremiumCd premium = getItem(position);
		View view = convertView;
		if (view == null) {
			view = createView(parent);
		}

		// The tag is always a ViewHolder because every row view comes from createView, whether new
		// or recycled.
		ViewHolder holder = (ViewHolder) view.getTag();
		holder.idPremium = premium.getId();
		holder.eventsPremiumLogo.setImageResource(premium.getImageResourceId(context));
		holder.eventsPremiumTitle.setText(premium.getPremiumTitle(context));
		holder.eventsPremiumDesc.setText(premium.getDescription());

		// For an item costing 150 the label reads the R.string.acheter text, a line break, then
		// "(150 " plus the R.string.lingots text and ")".
		holder.eventPremiumBtntext.setText(context.getResources().getString(R.string.acheter) + "\n(" + premium.getCost() + " " + context.getResources().getString(R.string.lingots) + ")");

		// The whole row is passed to the activity, so the purchase handler can reach the row's
		// views and its holder.
		final View adapterView = view;
		if (premium.isBooster()) {
			holder.eventPremiumBtnBuy.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Event id 9 means the context must be a PopupStepVirusEventActivity, and any
					// other id means a PopupStepEventActivity; a different host makes the cast
					// throw ClassCastException on click.
					if(EventsManager.getInstance().getEventId() == 9){
						((PopupStepVirusEventActivity) context).onClickPurchaseBooster(adapterView);
					} else {
						((PopupStepEventActivity) context).onClickPurchaseBooster(adapterView);
					}

				}
			});
		} else if (premium.isPack()) {
			// The same event id check as for boosters chooses which activity handles the pack
			// purchase.
			holder.eventPremiumBtnBuy.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(EventsManager.getInstance().getEventId() == 9){
						((PopupStepVirusEventActivity) context).onClickPurchasePack(adapterView);
					}else {
						((PopupStepEventActivity) context).onClickPurchasePack(adapterView);
					}
				}
			});
		}
		return view;
	}

}
