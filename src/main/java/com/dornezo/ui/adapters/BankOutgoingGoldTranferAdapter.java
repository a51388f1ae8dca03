/*
 * Lists gold spent from the bank, one row per entry, showing the date, the amount and a text
 * naming what the gold paid for. getView reuses recycled rows, whose views createView caches in a
 * ViewHolder set as the row tag. Each entry's action code is turned into a localized string by
 * getAction.
 */
package com.dornezo.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dornezo.typesCD.BankOutgoingGoldCd;
import com.dornezo.utils.DateUtil;
import com.lanretro.dornezo.R;

import java.text.SimpleDateFormat;
import java.util.List;

public class BankOutgoingGoldTranferAdapter extends ArrayAdapter<BankOutgoingGoldCd>{
	
	private LayoutInflater inflater;
	private Context context;
	public BankOutgoingGoldTranferAdapter(Context context, int resource)
	{
		super(context, resource);
		inflater = LayoutInflater.from(context);
		this.context = context;
	}
	
	/**
	 * Adds each entry through add; a null list is ignored.
	 */
	public void addAll (List<BankOutgoingGoldCd> bankOutgoingGold)
	{
		if (bankOutgoingGold != null)
			for (BankOutgoingGoldCd chk : bankOutgoingGold)
				add(chk);
	}
	
	/**
	 * The quoted 'CET' is literal text and is not a zone. DateUtil.getDate gives the server format
	 * the CET zone; formatting uses the device's default zone.
	 */
	SimpleDateFormat formatServer = new SimpleDateFormat("yyyy-MM-dd'CET'HH:mm:ss");
	SimpleDateFormat formatApp = new SimpleDateFormat("dd/MM/yyyy, HH:mm");

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BankOutgoingGoldCd item = getItem(position);

		if (convertView == null) {

			convertView = createView(parent);

		}
		ViewHolder holder = (ViewHolder) convertView.getTag();

		
		
		// A null date shows as empty text; otherwise the server string is parsed and shown in the
		// day/month/year, hour:minute form.
		holder.txt_date.setText(item.getDate() != null? DateUtil.getDate(item.getDate(), formatServer, formatApp): "");
		// A value of 200 gives "200 " followed by the localized gold label.
		holder.txt_amount.setText(item.getValue()+" "+context.getString(R.string.golds));
		// The player text view of the shared row layout carries the action text here.
		holder.txt_status_player.setText(getAction(item.getActionType()));

		return convertView;
	}
	
	/**
	 * Maps action codes 1 to 7, 10 and 11 to their strings; 8, 9 and any other code give an empty
	 * string, so the row shows no action text.
	 */
	private String getAction(int action)
	{
		switch (action)
		{
			case 1:
				return this.context.getString(R.string.cancel_waiting_perdoid_next_hq);
		
			case 2:

				return this.context.getString(R.string.reset_rallies_all_member);
			case 3:
				return this.context.getString(R.string.change_recuruits_to_members); 
			case 4:
				return this.context.getString(R.string.reset_already_taken_titles);
				
			case 5:
				return this.context.getString(R.string.hide_all_hq_one_month);
				
			case 6:
				return this.context.getString(R.string.make_new_transfer_from_the_bank);
			case 7:
				return this.context.getString(R.string.merge_bank);
				
			case 10:
				return this.context.getString(R.string.relocate_your_bank);
				
			case 11:
				return 	this.context.getString(R.string.hide_your_bank);

			default:
				return "";
		}
	}

	private View createView(ViewGroup parent)
	{
		// Inflates the same row layout as the incoming-transfer adapter.
		final View view = inflater.inflate(R.layout.listview_outgoing_gold_tranfer, parent, false);

		final ViewHolder holder = new ViewHolder();
		holder.txt_date = (TextView)view.findViewById(R.id.txt_date);
		holder.txt_amount = (TextView)view.findViewById(R.id.txt_amount);
		holder.txt_status_player = (TextView)view.findViewById(R.id.txt_status_player);
		holder.dateContainer = (LinearLayout)view.findViewById(R.id.dateContainer);
		view.setTag(holder);

		return view;
	}

	public static class ViewHolder
	{
		public TextView txt_date;
		public TextView txt_amount;
		public TextView txt_status_player;
		public LinearLayout dateContainer;


	}

}
