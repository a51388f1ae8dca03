/*
 * Shows ward offers, each a map of string keys, as purchase rows. getView reuses or inflates a row
 * through createView, which caches child views in a ViewHolder set as the view's tag. It then
 * fills power, duration, radius and cost, and picks a title and drawable from the "type" value.
 * The keys "idObject", "duration", "radius", "objectCost" and "type" must all be present, since
 * each is parsed or read without a null check.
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

public class PurchaseWardAdapter extends ArrayAdapter<HashMap<String, String>> 
{
    private LayoutInflater inflater;
    private Context context;

    /**
     * Resource id 0 is enough since getView inflates listview_purchase_wards itself.
     */
    public PurchaseWardAdapter(Context context) 
    {
		super(context, 0);
		this.inflater = LayoutInflater.from(context);
        this.context = context;
	}
	
    /**
     * A null list is ignored; maps are added one at a time in list order.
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
        public TextView wardTypeTitle;
        public TextView wardPower;
        public TextView wardDuration;
        public TextView wardRadius;
        public ImageView baliseIcon;
        public TextView wardCost;
        public RelativeLayout purchaseLayout;
        public int idObject = 0;
    }

    private View createView(ViewGroup parent)
    {
        View view = inflater.inflate(R.layout.listview_purchase_wards, 
        		parent, false);

        // The row is inflated detached from its parent; the holder fields are filled once here and
        // reused on every later bind of this view.
        ViewHolder holder = new ViewHolder();
        holder.wardTypeTitle = (TextView)view.
        		findViewById(R.id.textViewPurchaseWardTitle);
        holder.wardPower = (TextView)view.
        		findViewById(R.id.textViewWardPowerValue);
        holder.wardDuration = (TextView)view.
        		findViewById(R.id.textViewWardTimeValue);
        holder.wardRadius = (TextView)view.
        		findViewById(R.id.textViewWardRadiusValue);
        holder.baliseIcon = (ImageView)view.
        		findViewById(R.id.imageViewBalise);
        holder.wardCost = (TextView)view.
        		findViewById(R.id.textViewBaliseCost);
        holder.purchaseLayout = (RelativeLayout)view.
        		findViewById(R.id.relativeLayoutBuyWard);
        view.setTag(holder);

        return view;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) 
    {
        ViewHolder holder;
        HashMap<String, String> demande;
        String iconeId = "attack_pin";
        String title = "";
        

        // Get our items at the given position.
        demande = (HashMap<String, String>)this.getItem(position);

        if(convertView == null) 
        {
            convertView = createView(parent);
        }
        
    	holder = (ViewHolder)convertView.getTag();
    	// Rewritten on every bind, so a recycled row carries the id of its current offer.
    	holder.idObject = Integer.parseInt(demande.get("idObject"));

    	
    	int duration = Integer.parseInt(demande.get("duration"));
		
		// Splits seconds into days, hours within the day and minutes within the hour, dropping
		// seconds; e.g. 7260 gives 0 days, 2 hours and 1 minute, so only the hour and minute parts
		// appear.
		int jour = (int)Math.floor(duration / 86400);
		int heure = (int)Math.floor((duration - ((int)Math.floor(
				duration/86400) * 86400)) / 3600);
		int minute = (int)Math.floor((duration - ((int)Math.floor(
				duration / 3600) * 3600)) / 60);
		
		String texte = (jour != 0 ? jour + context.getString(R.string.j) : "") +
						(heure != 0 ?  "" + context.getString(R.string.XXX_h, heure) : "") +
						(minute != 0 ? minute + context.getString(R.string.min) : "");
    	
		// The power text is shown as stored, with an "x" prefix and no parsing.
		holder.wardPower.setText("x" + demande.get("power"));
    	holder.wardDuration.setText(texte);
    	// The radius is passed to cases_ward in thousands, e.g. "1500" becomes 1.5.
    	holder.wardRadius.setText(context.getString(R.string.cases_ward, 
    			Float.parseFloat(demande.get("radius")) / 1000));
        int cost = Integer.parseInt(demande.get("objectCost"));
        holder.wardCost.setText(context.getResources().getString (R.string.acheter) + "\n (" + cost + " " + context.getResources().getString (R.string.lingots)+" )");
        
        
        Resources res = context.getResources();

    	 // wardAttackOneTime must be tested before wardAttack, because a type containing the
    	 // longer key also contains the shorter one and would otherwise get the attack title and
    	 // icon.
    	 if(demande.get("type").contains("wardAttackOneTime"))
         {
    		 String nomFinal = getContext().getString(R.string.bomb_ward_tag);
    		 
    		 title = nomFinal;
    		 iconeId = "bomb_pin";
         }
    	 else if(demande.get("type").contains("wardAttack"))
         {
    		 String nomFinal = getContext().getString( R.string.balise_d_attaque);
    		 
    		 title = nomFinal;
    		 iconeId = "attack_pin";
         }
		 else  if(demande.get("type").contains("wardDefense"))
         {
			 String nomFinal = getContext().getString(R.string.balise_de_d_fense);
			 
			 title = nomFinal;
			 iconeId = "defense_pin";
         }
		 else  if(demande.get("type").contains("wardIncome"))
         {
			 String nomFinal = getContext().getString( R.string.type_XXX, getContext().getString(R.string.revenu));
			 
			 title = nomFinal;
			 iconeId = "gold_pin";
         }
		
          // An unmatched type keeps the attack_pin icon and an empty title.
          int imageResource = 
          res.getIdentifier(iconeId, "drawable", context.getPackageName());
          holder.baliseIcon.setImageResource(imageResource);
          holder.wardTypeTitle.setText(title);
        return convertView;
    }
}
