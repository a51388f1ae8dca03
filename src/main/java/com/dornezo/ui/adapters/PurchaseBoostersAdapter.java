/*
 * Shows booster offers, each a map of string keys, as purchase rows. getView reuses a recycled row
 * or inflates a new one through createView. createView caches the row's child views in a
 * ViewHolder stored as the view's tag. getView then fills the title, interval, multiplier, cost
 * and icon from the map. The "type" value picks the localized title, the power format and the
 * drawable name, and the drawable is looked up by name each time a row is bound.
 */
package com.dornezo.ui.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanretro.dornezo.R;

import java.util.HashMap;
import java.util.List;

public class PurchaseBoostersAdapter extends ArrayAdapter<HashMap<String, String>> 
{
    private LayoutInflater inflater;
    private Context context;

    /**
     * The resource id is only handed on to ArrayAdapter; getView below inflates
     * listview_purchase_boosters itself.
     */
    public PurchaseBoostersAdapter(Context context, int textViewResourceId) 
    {
		super(context, textViewResourceId);
		this.inflater = LayoutInflater.from(context);
        this.context = context;
	}
	
    /**
     * A null list is ignored; each map goes through ArrayAdapter.add one at a time, in list order.
     */
    public void addAll(List<HashMap<String, String>> items) 
    {
    	if (items != null) 
    	{
	    	for (HashMap<String, String> item : items)
	    	{
	    		add(item);
	        }
    	}
    }
    
    public static class ViewHolder 
    {
        public TextView BoosterTypeTitle;
        public TextView BoosterLabelPower;
        public TextView BoosterPower;
        public TextView BoosterLabelInterval;
        public TextView BoosterInterval;
        public ImageView BoosterIcon;
        public TextView BoosterCost;
        public RelativeLayout purchaseLayout;
        /**
         * Numeric id of the offer bound to this row, rewritten on every bind.
         */
        public int idObject = 0;
    }

    private View createView(ViewGroup parent)
    {
        View view = inflater.inflate(R.layout.listview_purchase_boosters, 
        		parent, false);

        ViewHolder holder = new ViewHolder();
        holder.BoosterTypeTitle = (TextView)view.
        		findViewById(R.id.textViewPurchaseWardTitle);
        holder.BoosterLabelPower = (TextView)view.
        		findViewById(R.id.textViewPower);
        holder.BoosterPower = (TextView)view.
        		findViewById(R.id.textViewWardPowerValue);
        holder.BoosterLabelInterval = (TextView)view.
        		findViewById(R.id.textViewPeriod);
        holder.BoosterInterval = (TextView)view.
        		findViewById(R.id.textViewWardTimeValue);
        holder.BoosterIcon = (ImageView)view.
        		findViewById(R.id.imageViewBooster);
        holder.BoosterCost = (TextView)view.
        		findViewById(R.id.textViewBaliseCost);
        holder.purchaseLayout = (RelativeLayout)view.
        		findViewById(R.id.relativeLayoutBuyBooster);
        // Storing the holder as the tag lets getView skip the findViewById calls when a row is
        // recycled.
        view.setTag(holder);

        return view;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) 
    {
        ViewHolder holder;
        HashMap<String, String> demande;
        String iconeId = "";
        

        demande = (HashMap<String, String>)this.getItem(position);

        // Only a null convertView costs an inflation; otherwise the recycled row and its holder
        // are rebound.
        if(convertView == null) 
        {
            convertView = createView(parent);
        }
        
    	holder = (ViewHolder)convertView.getTag();
    	// "idObject" must hold an integer; a missing key or non-numeric text makes parseInt throw,
    	// as does "objectCost" below.
    	holder.idObject = Integer.parseInt(demande.get("idObject"));

    	if(demande.get("duration")!=null)
    	{
        	int duration = Integer.parseInt(demande.get("duration"));
    		// Splits seconds into days, hours within the day and minutes within the hour, dropping
    		// leftover seconds; e.g. 90061 gives 1 day, 1 hour and 1 minute, so "1j 1h 1min ".
    		// Anything under 60 seconds gives an empty string.
    		int jour = (int)Math.floor(duration / 86400);
    		int heure = (int)Math.floor((duration - ((int)Math.floor(
    				duration/86400) * 86400)) / 3600);
    		int minute = (int)Math.floor((duration - ((int)Math.floor(
    				duration / 3600) * 3600)) / 60);
    		String texte = (jour != 0 ? jour + "j " : "") +
    						(heure != 0 ? heure + "h " : "") +
    						(minute != 0 ? minute + "min " : "");
    		 holder.BoosterInterval.setText(texte);
             holder.BoosterLabelInterval.setVisibility(View.VISIBLE);
    	}
    	
    	// Stays 0 when "value" is absent or cannot be parsed, so the row then shows "x0.0" or
    	// "+0.0".
    	double power = 0;
    	if(demande.get("value")!=null)
    	{
    		try
    		{
    			power = Double.parseDouble(demande.get("value"));
    		}catch(Exception exception){}
    	}
    	// The raw type string is the fallback title, replaced below when it contains a known
    	// booster key.
    	holder.BoosterTypeTitle.setText(demande.get("type"));
        int cost = Integer.parseInt(demande.get("objectCost"));
        holder.BoosterCost.setText(context.getResources().getString (R.string.acheter) + "\n (" + cost + " " + context.getResources().getString (R.string.lingots)+" )");
        
        
        Resources res = context.getResources();

    	 // The four checks are independent, so a type containing several keys ends with the title,
    	 // power and icon of the last match.
    	 if(demande.get("type").contains("boosterAttack"))
         {
    		 holder.BoosterTypeTitle.setText(context.getString(R.string.string_booster_attack));
    		 holder.BoosterPower.setText("x"+power);
             iconeId = "booster_attack";
         }
    	 if(demande.get("type").contains("boosterIncome"))
         {
    		 holder.BoosterTypeTitle.setText(context.getString(R.string.string_booster_income));
    		 holder.BoosterPower.setText("x"+power);
             iconeId = "booster_income";
         }
    	 if(demande.get("type").contains("boosterRadius"))
         {
    		 holder.BoosterTypeTitle.setText(context.getString(R.string.string_booster_radius));
    		 // Radius power is shown in thousands, e.g. a value of 500 displays "+0.5".
    		 holder.BoosterPower.setText("+"+power/1000);
             iconeId = "booster_radius";
         }
		if(demande.get("type").contains("boosterRally"))
		{
			holder.BoosterTypeTitle.setText(context.getString(R.string.string_booster_rally));
			holder.BoosterPower.setText("x"+power);
			iconeId = "booster_rally";
		}
		 
          // getIdentifier returns 0 when no drawable has this name, as with the empty default when
          // no booster key matched.
          int imageResource = 
        	 res.getIdentifier(iconeId, "drawable", context.getPackageName());
          holder.BoosterIcon.setImageResource(imageResource);
          
        return convertView;
    }
}
