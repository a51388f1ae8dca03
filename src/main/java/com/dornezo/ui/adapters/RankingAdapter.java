/*
 * Fills a list of player ranking rows from PlayerRankingInfo items. Each row shows a gang emblem
 * tinted with the gang's colours, a position, grouped points, a name, a distance and, if the
 * layout has it, a date. getView reuses a recycled row or inflates one with createView, which
 * stores the row's child views in a ViewHolder tag, then writes every field. A flag toggled
 * through setAfffichePosition blanks the position column for all rows.
 */
package com.dornezo.ui.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dornezo.model.PlayerRankingInfo;
import com.dornezo.typesCD.GangCdV2;
import com.dornezo.ui.views.IconeGangImageView;
import com.lanretro.dornezo.R;

import java.util.List;

/**
 * Tableau dynamique pour afficher les positions des joueurs
 * 
 */
public class RankingAdapter extends ArrayAdapter<PlayerRankingInfo> {
	/**
	 * Layout resource that createView inflates for every row. The four-argument constructor
	 * takes rowLayoutResId for it.
	 */
	private int relativeLayout;
	/**
	 * When false, every row's position text is set to empty. Negative positions are blanked even
	 * when it is true.
	 */
	private boolean afffichePosition=true;
	/**
	 * Set by init from both constructors; createView inflates with it, and getView reads the unit
	 * strings from its context.
	 */
	private LayoutInflater inflater;
	Context mContext;

	private void init(Context context) {
		inflater = LayoutInflater.from(context);
	}
	
    /**
     * The list starts empty; super receives rowLayoutResId, but rows are inflated from
     * relativeLayout.
     */
    public RankingAdapter(Context context, int rowLayoutResId, int relativeLayout) {
        super(context, rowLayoutResId);
        this.relativeLayout = relativeLayout;
        mContext = context;
        init(context);
    }

    /**
     * Here the same id serves as the ArrayAdapter row resource and as the layout that createView
     * inflates.
     */
    public RankingAdapter(Context context, int rowLayoutResId, int textViewResId, List<PlayerRankingInfo> objects) {
        super(context, rowLayoutResId, textViewResId, objects);
        this.relativeLayout = rowLayoutResId;
        mContext = context;
        init(context);
    }
    
    /**
     * A null list is ignored. Items are added one at a time through ArrayAdapter.add, in list
     * order.
     */
    public void addAll(List<PlayerRankingInfo> items) {
		if(null == items) {
			return;
		}
		for(PlayerRankingInfo item : items) {
			this.add(item);
		}
	}
    
     
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PlayerRankingInfo info = getItem(position);
        GangCdV2 gang = info.getGang();

        // Réutiliser la vue existante si possible
        View view;
        // A recycled view is expected to come from createView, since its tag is read back as a
        // ViewHolder below.
        if (convertView != null) {
            view = convertView;
        } else {
            view = createView(parent);
        }

        // Associer les champs de la rangée
        ViewHolder holder = (ViewHolder) view.getTag();
        // Colour parsing and the icon update share one catch. A missing or malformed colour only
        // skips the emblem, and the rest of the row is still filled.
        try{
	        String borderColor = gang.getAreaBorderColor();
	        // Colours may arrive without the leading '#', e.g. "FF0000" becomes "#FF0000", which
	        // Color.parseColor needs.
	        if (!borderColor.contains("#"))  
	        {  
	            borderColor = "#" + borderColor;  
	        } 
	        
	        String bgColor = gang.getAreaBackgroundColor();
	        if (!bgColor.contains("#"))  
	        {  
	            bgColor = "#" + bgColor;  
	        } 
	        holder.icone.setGangDataFromData(gang.getEmblemNumber(), Color.parseColor(borderColor), Color.parseColor(bgColor), gang.getLevel());
        }
        catch(Exception e)
        {
        	e.printStackTrace();
        }
      
        // A position is shown only when it is zero or more and the position flag is on.
        if(info.getPosition()>=0 && afffichePosition)
        	holder.position.setText(info.getPosition()+"");
        else
           	holder.position.setText("");
        	
           // Points are converted to a long through their string form, then grouped. For 1234567
           // the format gives "1,234,567" in a locale that groups with commas, and the replace
           // turns it into "1.234.567".
           holder.points.setText(String.format("%,d",Long.parseLong(String.valueOf(info.getPoints()))).replace(",", ".")
           		+ " " + mContext.getString(R.string.string_points));
           
            holder.name.setText(info.getName());
            
            String distanceText = new String();
            // Distance is treated as kilometres. Above 1 it is cut to one decimal, e.g. 12.37 →
            // (int)123.7 = 123 → 12.3 plus the km string. Otherwise it becomes whole metres, e.g.
            // 0.456 → 456.
            if(info.getDistance()>1){
            	double result=(int)(info.getDistance()*10.0)/10.0;
            	distanceText= result+inflater.getContext().getString(R.string.km);
            }else{
            	double result=info.getDistance()*1000;
            	distanceText= (int)result+inflater.getContext().getString(R.string.m);
            }
            holder.distance.setText(distanceText);
            // The date field is optional because findViewById returns null when the layout has no
            // Temps view. Both colour methods run only when a date string exists.
            if(holder.temps!=null && info.getDateString(inflater.getContext())!=null )
            {
            	holder.temps.setText(info.getDateString(inflater.getContext()));
            	colorCodeTemps(holder, info);
            	colorCodeDistance(holder, info);
            }

        return view;
    }

    /**
     * Sets the date text to the titre_date colour; info is not read.
     */
    private void colorCodeTemps(ViewHolder holder, PlayerRankingInfo info) {
    	holder.temps.setTextColor(getContext().getResources().getColor(R.color.titre_date));
		
	}
    
    /**
     * Gives the distance text the same titre_date colour, whatever the row.
     */
    private void colorCodeDistance(ViewHolder holder, PlayerRankingInfo info) {
    	holder.distance.setTextColor(getContext().getResources().getColor(R.color.titre_date));
		
	}

    /**
     * Caches the row's child views so getView does not call findViewById on every bind. temps may
     * be null.
     */
    private static class ViewHolder {
        public IconeGangImageView icone;
        public TextView name;
        public TextView position;
        public TextView points;
		public TextView distance;
        public TextView temps;
    }

    /**
     * Crée une vue à partir du gabarit
     * @param parent Le récipient qui contiendra la vue créée
     * @return La vue créée
     */
    private View createView(ViewGroup parent) {
        // Inflating against the parent without attaching it gives the root the parent's layout
        // params. The ListView attaches the row itself.
        View view = inflater.inflate(relativeLayout, parent, false);
        ViewHolder holder = new ViewHolder();
        holder.icone = (IconeGangImageView) view.findViewById(R.id.ranking_gang_icone);
        holder.name = (TextView) view.findViewById(R.id.name);
        holder.position = (TextView) view.findViewById(R.id.position);
        holder.points = (TextView) view.findViewById(R.id.points);
        holder.distance= (TextView) view.findViewById(R.id.distance);
        holder.temps = (TextView) view.findViewById(R.id.Temps);
        // getView reads this tag back, so every inflated row must carry it.
        view.setTag(holder);
        return view;
    }

	public boolean isAfffichePosition() {
		return afffichePosition;
	}

	public void setAfffichePosition(boolean afffichePosition) {
		this.afffichePosition = afffichePosition;
	}
}
