/*
 * Shows pack offers that add an amount to a player value as purchase rows. getView binds each
 * map's id, description and cost, then branches on "type". maxMen and maxCash rows show the
 * current value from the Player singleton, the increase and the result across an arrow. Radius
 * rows show one formatted line plus an info icon whose tap opens AideNextLevelActivity with a
 * title, an image name and the same radius text. createView inflates the row and caches its views
 * in a ViewHolder kept as the view's tag.
 */
package com.dornezo.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dornezo.Player;
import com.dornezo.commerce.AideNextLevelActivity;
import com.lanretro.dornezo.R;

import java.util.HashMap;
import java.util.List;

public class PurchasePackAdapter extends ArrayAdapter<HashMap<String, String>> 
{
    private LayoutInflater inflater;
    private Context context;

    /**
     * Resource id 0 is enough because getView inflates listview_purchase_pack itself rather than
     * relying on ArrayAdapter's default view.
     */
    public PurchasePackAdapter(Context context) 
    {
		super(context, 0);
		this.inflater = LayoutInflater.from(context);
        this.context = context;
	}
	
    /**
     * A null list is ignored; maps are appended one at a time in list order through
     * ArrayAdapter.add.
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
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) 
    {
        ViewHolder holder;
        HashMap<String, String> demande;
        String iconeId = "pack_men";
        String title = "";
        

        demande = (HashMap<String, String>)this.getItem(position);

        if(convertView == null) 
        {
            convertView = createView(parent);
        }
        
    	holder = (ViewHolder)convertView.getTag();
    	// parseInt throws if "idObject" or, below, "objectCost" is missing or not an integer.
    	holder.idObject = Integer.parseInt(demande.get("idObject"));
    	holder.description.setText(demande.get("description"));
        int cost = Integer.parseInt(demande.get("objectCost"));
        // For a cost of 50 this gives the acheter string, a line break, then " (50 ", the lingots
        // string and " )".
        holder.packCost.setText(
        	context.getResources().getString(R.string.acheter) 
        			+ "\n (" + cost + " " + 
        			context.getResources().getString(R.string.lingots) +" )");
        
        // The increase defaults to 20 when the map has no "value" key; a present but non-numeric
        // value makes parseInt throw.
        int value = 20;
        if (demande.containsKey("value"))
        {
        	value = Integer.parseInt(demande.get("value"));
        }
        // Float copy of the increase, captured by the click listener and used for the radius
        // arithmetic in thousands.
        final float valueFinal = value;
        Resources res = context.getResources();
    	 if(demande.get("type").contains("maxMen"))
         {
    		 String nomFinal = getContext().getString(R.string.augmentation_nb_hommes_maximum);
    		 
    		 // Shows the current maximum and the increase, e.g. "100 + 20" when getMaxMen()
    		 // returns 100 and value is 20.
    		 String valeurAvant = Player.getInstance().getMaxMen()+ " + "+ value; 
    		 holder.packBeforeValue.setText(valeurAvant);
    		 // With a numeric maximum, left-to-right evaluation adds the two numbers before the
    		 // empty string converts the result, so 100 and 20 give "120", not "10020".
    		 String valeurApres = Player.getInstance().getMaxMen() + value + ""; 
    		 holder.packAfterValue.setText(valeurApres);
    		 
    		 title = nomFinal;
    		 iconeId = "pack_men";
    		 
    		 // Each of the three branches sets the visibility of the info icon, arrow and after
    		 // value explicitly, because the row may be a recycled one left in another branch's
    		 // state.
    		 holder.mIconeInfo.setVisibility(View.GONE);
    		 holder.textViewArrow.setVisibility(View.VISIBLE);
    		 holder.packAfterValue.setVisibility(View.VISIBLE);
         }
		else if(demande.get("type").contains("maxCash"))
		{
			String nomFinal = getContext().getString(R.string.augmentation_argent_maximum);
			
			String valeurAvant = Player.getInstance().getMaxCash()+ " + "+ value; 
			holder.packBeforeValue.setText(valeurAvant);
			String valeurApres = Player.getInstance().getMaxCash() + value + ""; 
			holder.packAfterValue.setText(valeurApres);
			
			title = nomFinal;
			
			iconeId = "pack_cash";
			holder.mIconeInfo.setVisibility(View.GONE);
			holder.packAfterValue.setVisibility(View.VISIBLE);
			holder.textViewArrow.setVisibility(View.VISIBLE);
		}
    	 else  if(demande.get("type").contains("radius"))
         {
            	// cases_shop receives the current radius, the increase and the resulting radius,
            	// each divided by 1000; e.g. radius 1500 and value 200 give 1.5, 0.2 and 1.7.
            	String valeurAvant = context.getString(R.string.cases_shop, Player.getInstance().getRadius() / 1000f, valueFinal / 1000f, (Player.getInstance().getRadius() + valueFinal) / 1000f); 
            	holder.packBeforeValue.setText(valeurAvant);
            	 
            	// The single formatted line already holds the before and after values, so the
            	// arrow and after value are hidden.
            	holder.packAfterValue.setVisibility(View.GONE);
       		  
            	holder.textViewArrow.setVisibility(View.GONE);
            	title = getContext().getString(R.string.augmentation_rayon_d_action);
        		 
        		 iconeId = "pin_hat";
        		 holder.mIconeInfo.setVisibility(View.VISIBLE);
        		 // A new listener replaces the previous one on every bind, so a recycled row opens
        		 // help for its current offer.
        		 holder.mIconeInfo.setOnClickListener(new View.OnClickListener() 
        		 {
     			
     				@Override
     				public void onClick(View arg0) 
     				{
     					Intent intent = new Intent(context, AideNextLevelActivity.class);
     					// Extras go under the keys "titre", "imgeId" and "TextBottom" exactly as
     					// spelled here; the title joins two localized strings.
     					intent.putExtra("titre", context.getString(R.string.at_next_lvl)+context.getString(R.string._sans_les_bonus_de_badges_));
     					
     					// This is an exact string comparison: only an objectCost of "1600" selects
     					// radius_2300, and any other text, including "1600.0", selects
     					// radius_1700.
     					if(demande.get("objectCost").compareTo("1600") == 0)
     					{
     						intent.putExtra("imgeId", "radius_2300");
     						// The Player radius is read again at tap time, so the text reflects
     						// the radius at that moment, not at bind time.
     						intent.putExtra("TextBottom", context.getString(R.string.cases_shop, Player.getInstance().getRadius() / 1000f, valueFinal / 1000f, (Player.getInstance().getRadius() + valueFinal) / 1000f) );
     					}
     					else
     					{
     						intent.putExtra("imgeId", "radius_1700");
     						intent.putExtra("TextBottom", context.getString(R.string.cases_shop, Player.getInstance().getRadius() / 1000f, valueFinal / 1000f, (Player.getInstance().getRadius() + valueFinal) / 1000f) );
     					}
     					
     					
     					
     					context.startActivity(intent);
     				}
     			});
         }
		
          // A type that matches none of the branches keeps the "pack_men" icon and an empty title.
          int imageResource = 
          res.getIdentifier(iconeId, "drawable", context.getPackageName());
          holder.packIcon.setImageResource(imageResource);
          holder.packTypeTitle.setText(title);
        return convertView;
    }


    /**
     * Inflates without attaching to the parent so the list can add the row itself, and caches each
     * child view in a new ViewHolder.
     */
    private View createView(ViewGroup parent)
    {
        View view = inflater.inflate(R.layout.listview_purchase_pack, 
        		parent, false);

        ViewHolder holder = new ViewHolder();
        holder.packTypeTitle = (TextView)view.
        		findViewById(R.id.textViewPurchasePackTitle);
        holder.description = (TextView)view.
        		findViewById(R.id.textViewPurchasePackDescription);
        holder.packIcon = (ImageView)view.findViewById(R.id.imageViewPack);
        holder.packCost = (TextView)view.
        		findViewById(R.id.textViewPackCost);
        holder.purchaseLayout = (RelativeLayout)view.
        		findViewById(R.id.relativeLayoutBuyPack);
        holder.packBeforeValue = (TextView)view.
        		findViewById(R.id.textViewPackBeforeValue);
        holder.textViewArrow = (TextView)view.
        		findViewById(R.id.textViewArrow);
        holder.packAfterValue= (TextView)view.
        		findViewById(R.id.textViewPackAfterValue);
        holder.mIconeInfo = (ImageView)view.findViewById(R.id.tutorialNextArrow);
        view.setTag(holder);

        return view;
    }
    public static class ViewHolder 
    {
		public TextView packTypeTitle;
		public TextView description;
        public ImageView packIcon;
        public TextView packCost;
        public TextView packBeforeValue;
        public TextView textViewArrow;
        public TextView packAfterValue;
        public RelativeLayout purchaseLayout;
		public ImageView mIconeInfo;
        public int idObject = 0;
    }
}
