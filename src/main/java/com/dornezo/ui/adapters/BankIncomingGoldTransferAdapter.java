/*
 * Lists incoming gold transfers, one row per entry, showing the date, the sending player's name
 * and the amount in golds. createView inflates the transfer row layout and keeps its text views in
 * a ViewHolder set as the row tag. getView reuses recycled rows and sets every field again on each
 * call.
 */
package com.dornezo.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dornezo.typesCD.BankIncomingGoldCd;
import com.dornezo.utils.DateUtil;
import com.lanretro.dornezo.R;

import java.text.SimpleDateFormat;
import java.util.List;

public class BankIncomingGoldTransferAdapter extends
		ArrayAdapter<BankIncomingGoldCd> {
	private LayoutInflater inflater;
	private Context context;
	public BankIncomingGoldTransferAdapter(Context context, int resource)
	{
		super(context, resource);
		inflater = LayoutInflater.from(context);
		this.context = context;
	}

	/**
	 * Adds entries one by one through add; a null list is ignored.
	 */
	public void addAll (List<BankIncomingGoldCd> items)
	{
		if (items != null)
			for (BankIncomingGoldCd chk : items)
				add(chk);
	}
	
	/**
	 * The quoted 'CET' is matched as literal text and is not read as a time zone. DateUtil.getDate
	 * gives the server format the CET zone; the app format works in the device's default zone.
	 */
	SimpleDateFormat formatServer = new SimpleDateFormat("yyyy-MM-dd'CET'HH:mm:ss");
	SimpleDateFormat formatApp = new SimpleDateFormat("dd/MM/yyyy, HH:mm");

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		BankIncomingGoldCd item = getItem(position);
		
		if (convertView == null) {
			convertView = createView(parent);
		}
		ViewHolder holder = (ViewHolder)convertView.getTag();
	
		
		holder.textViewPalyer.setText(R.string.player);
		
		// A null date shows as empty text; otherwise the server string is parsed with formatServer
		// and shown in the day/month/year, hour:minute form.
		holder.txt_date.setText(item.getDate() != null? DateUtil.getDate(item.getDate(), formatServer, formatApp): "");
		holder.txt_status_player.setText(item.getUsername());
		// The amount is the raw value, a space, then the localized gold label, so 150 gives "150 "
		// followed by that label.
		holder.txt_amount.setText(item.getValue() + " " +context.getString(R.string.golds));

		return convertView;
	}
	
	private View createView(ViewGroup parent)
	{
		// This is the same row layout BankOutgoingGoldTranferAdapter inflates; here it must also
		// hold a textViewPalyer view.
		final View view = inflater.inflate(R.layout.listview_outgoing_gold_tranfer, parent, false);

		final ViewHolder holder = new ViewHolder();
		holder.txt_date = (TextView)view.findViewById(R.id.txt_date);
		holder.txt_amount = (TextView)view.findViewById(R.id.txt_amount);
		holder.txt_status_player = (TextView)view.findViewById(R.id.txt_status_player);
		holder.textViewPalyer = (TextView)view.findViewById(R.id.textViewPalyer);
		view.setTag(holder);
		
		return view;
	}
	
	/**
	 * Views are found once per inflated row in createView and read back from the tag in getView.
	 */
	public static class ViewHolder
	{
		 public TextView txt_date;
		 public TextView txt_amount;
		 public TextView txt_status_player;
		 public TextView textViewPalyer;

	}
}
