/*
 * Shows refill offers, each a map of string keys, as purchase rows. getView reuses or inflates a
 * row through createView, whose ViewHolder is kept as the view's tag. It then fills the refill
 * interval, title, description, cost and icon. An interval above zero is shown as localized days,
 * hours and minutes; otherwise the interval label is hidden. The "type" value picks the localized
 * title and the drawable, which is looked up by name.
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

public class PurchaseRefillsAdapter extends ArrayAdapter<HashMap<String, String>> 
{
    private LayoutInflater inflater;
    private Context context;

    /**
     * The resource id is only handed to ArrayAdapter; getView inflates listview_purchase_refills
     * on its own.
     */
    public PurchaseRefillsAdapter(Context context, int textViewResourceId) 
    {
		super(context, textViewResourceId);
		this.inflater = LayoutInflater.from(context);
        this.context = context;
	}
	
    /**
     * A null list is ignored; items go through ArrayAdapter.add one by one, in list order.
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
        public TextView refillTypeTitle;
        public TextView refillLabelInterval;
        public TextView refillInterval;
        public TextView refillDdescription;
        public ImageView refillIcon;
        public TextView refillCost;
        public RelativeLayout purchaseLayout;
        public int idObject = 0;
    }

    private View createView(ViewGroup parent)
    {
        View view = inflater.inflate(R.layout.listview_purchase_refills, 
        		parent, false);

        ViewHolder holder = new ViewHolder();
        holder.refillTypeTitle = (TextView)view.
        		findViewById(R.id.textViewPurchaseWardTitle);
        // The interval label and value are looked up under the textViewPower and
        // textViewWardPowerValue ids of the refills layout.
        holder.refillLabelInterval = (TextView)view.
        		findViewById(R.id.textViewPower);
        holder.refillInterval = (TextView)view.
        		findViewById(R.id.textViewWardPowerValue);
        holder.refillDdescription = (TextView)view.
        		findViewById(R.id.textViewPurchaseWardDesription);
        holder.refillIcon = (ImageView)view.
        		findViewById(R.id.imageViewBalise);
        holder.refillCost = (TextView)view.
        		findViewById(R.id.textViewBaliseCost);
        holder.purchaseLayout = (RelativeLayout)view.
        		findViewById(R.id.relativeLayoutBuyRefill);
        view.setTag(holder);

        return view;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) 
    {
        ViewHolder holder;
        HashMap<String, String> demande;
        String iconeId = "";
        

        // Get our items at the given position.
        demande = (HashMap<String, String>)this.getItem(position);

        if(convertView == null) 
        {
            convertView = createView(parent);
        }
        
    	holder = (ViewHolder)convertView.getTag();
    	// parseInt throws if "idObject" is missing or not an integer, as does "objectCost" below.
    	holder.idObject = Integer.parseInt(demande.get("idObject"));
    	if(demande.get("interval")!=null)
    	{
        	int interval = Integer.parseInt(demande.get("interval"));
        	if(interval > 0)
        	{
        		// Splits seconds into days, hours within the day and minutes within the hour; e.g.
        		// 3700 gives 0 days, 1 hour and 1 minute. Zero parts are left out, and the XXX_h
        		// string receives the hour count as a format argument.
        		int jour = (int)Math.floor(interval / 86400);
        		int heure = (int)Math.floor((interval - ((int)Math.floor(
        				interval/86400) * 86400)) / 3600);
        		int minute = (int)Math.floor((interval - ((int)Math.floor(
        				interval / 3600) * 3600)) / 60);
        		
        		String texte = (jour != 0 ? jour +  context.getString(R.string.j): "") +
        						(heure != 0 ?  "" + context.getString(R.string.XXX_h, heure) : "") +
        						(minute != 0 ? minute + context.getString(R.string.min) + " " : "");
        		
        		 holder.refillInterval.setText(texte);
                 holder.refillLabelInterval.setVisibility(View.VISIBLE);
        	}
        	else
        	{
        	    // Both the zero and the missing interval cases clear the text and hide the label,
        	    // so a recycled row never keeps a previous offer's interval.
        	    holder.refillLabelInterval.setVisibility(View.GONE);
        	    holder.refillInterval.setText("");
        	}
    	}
    	else
    	{
    	    holder.refillLabelInterval.setVisibility(View.GONE);
    	    holder.refillInterval.setText("");
    	}
    	
    	holder.refillTypeTitle.setText(demande.get("type"));
    	
    	// A missing description falls back to the description_no string rather than leaving old
    	// text from a recycled row.
    	if(demande.get("description") != null)
    	{
    		holder.refillDdescription.setText(demande.get("description"));
    	}
    	else
    	{
    		holder.refillDdescription.setText(context.getString(R.string.description_no));
    	}
        
        int cost = Integer.parseInt(demande.get("objectCost"));
        holder.refillCost.setText(context.getResources().getString (R.string.acheter) + "\n (" + cost + " " + context.getResources().getString (R.string.lingots)+" )");
        
        
        Resources res = context.getResources();
		
		
		 // The two checks are independent: a type containing both keys ends with the refillMen
		 // title and icon, and a type with neither keeps its raw text as the title.
		 if(demande.get("type").contains("refillRally"))
         {
			 holder.refillTypeTitle.setText(context.getString(R.string.string_refill_ralliment));
			 iconeId = "refill_ralliement";
         }
		if(demande.get("type").contains("refillMen"))
		{
			 holder.refillTypeTitle.setText(context.getString(R.string.string_refill_men));
			 iconeId = "refill_men";
		}
		 
          // With no matching key the name is empty and getIdentifier returns 0.
          int imageResource = 
          res.getIdentifier(iconeId, "drawable", context.getPackageName());
          holder.refillIcon.setImageResource(imageResource);
          
        return convertView;
    }
}
