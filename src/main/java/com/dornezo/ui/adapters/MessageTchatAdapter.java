/*
 * Renders social chat messages, each with a date, a gold-coloured sender name, the message text,
 * the player id and a gang emblem icon. getView reuses or inflates a row, fills its text from the
 * message, then looks up the message's gang through SquareSQL and chooses how to draw the icon.
 * Gang area 1 gets a fixed drawable, other gangs get their emblem, border colour, background
 * colour and level, and an unknown gang or a colour that cannot be parsed gets a fallback emblem.
 */
package com.dornezo.ui.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dornezo.typesCD.GangCdV2;
import com.dornezo.typesCD.MessageTchatCd;
import com.dornezo.ui.views.IconeGangImageView;
import com.dornezo.utils.SquareSQL;
import com.lanretro.dornezo.R;

import java.util.List;

public class MessageTchatAdapter extends ArrayAdapter<MessageTchatCd>
{	
	private LayoutInflater inflater = null;
	private Context context;
	/**
	 * Reassigned at the start of each getView call, so it only holds the row currently being
	 * bound.
	 */
	private ViewHolder holder;

	public MessageTchatAdapter(Context context, int resource)
	{
		super(context, resource);
	    init(context);
	}

    private void init(Context context)
    {
    	inflater = LayoutInflater.from(context);
    	this.context = context;
    }
	
	public void addAll(List<MessageTchatCd> items) 
	{
		if (items != null)
		{
			for (MessageTchatCd item : items) 
			{
		        add(item);
		    }
		}
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		final MessageTchatCd message = getItem(position);
		
	    View myView = null;
	    if (convertView == null)
	    {
            myView = createView(parent);
	    }
	    else
	    {
	        myView = convertView;
	    }
	
	    // The tag was set by createView, whether this view is new or recycled.
	    holder = (ViewHolder) myView.getTag();

	    //tentative de protection xss
		holder.messageSender.setText(Html.fromHtml("<i><small>"+message.getDate()+"</small></i> <b><FONT COLOR="+myView.getResources().getColor(R.color.gold) + " >"+ 
				message.getPseudo().replaceAll("<", "&#60;").replaceAll(">", "&#62;") + "</FONT></b>"));

		holder.message.setText(message.getMessage());
		holder.idPlayerToView.setText(message.getIdPlayer());

		/*icones*/
		GangCdV2 gangCdTemp = SquareSQL.getInstance().getGang(context, Integer.parseInt(message.getIdGang()));
		Resources res = context.getResources();
		// Fallback border and background values, passed with emblem 1 and level -1 whenever the
		// gang is unknown or its colours fail to parse.
		int border1 = 1;
		int bacground1 = 10;

		if(gangCdTemp != null)
	     {
			 if(gangCdTemp.getIdAreaGang() == 1)
			 {
				 // Resolves the drawable by name at run time; getIdentifier returns 0 if no
				 // drawable has that name.
				 int id = res.getIdentifier("buste_al_capone", "drawable", context.getPackageName());
				 holder.icone.setGangData(id, -1,-1,-1);
			 }
			 else
			 {
				 try
				 {			
					 // Colours may arrive with or without '#'. Color.parseColor needs it, so
					 // "FF0000" becomes "#FF0000". A parse failure is caught and shows the
					 // unknown-gang icon.
					 String border = gangCdTemp.getAreaBorderColor();
					 if(!border.contains("#"))
					 {
						 border = "#" + border;
					 }
					 String cote = gangCdTemp.getAreaBackgroundColor();
					 if(!cote.contains("#"))
					 {
						 cote = "#" + cote;
					 }
					 holder.icone.setGangDataFromDataInVirus(gangCdTemp.getEmblemNumber(), Color.parseColor(border),Color.parseColor(cote), gangCdTemp.getLevel()); 
				 }
				 catch (Exception e)
				 {
					 e.printStackTrace();
					 // The fallback is wrapped in its own try, so a failure there is only printed
					 // and the row is still returned.
					 try
					 {
						 holder.icone.setGangDataFromDataInVirus(1, border1, bacground1, -1);
					 }
					 catch (Exception e2)
					 {
						 e2.printStackTrace();
					 }
				 }
			 }
		}
		else
		{
			try
			 {			
				 // No local gang record exists for this id, so the fallback emblem is drawn.
				 holder.icone.setGangDataFromDataInVirus(1, border1, bacground1, -1);
			 }
			 catch (Exception e)
			 {
				 e.printStackTrace();
			 }
		}

       return myView;
	}

	private View createView(ViewGroup parent)
	{
		View myView = inflater.inflate(R.layout.listview_social_tchat, parent, false);
		// Now we can fill the layout with the right values
		ViewHolder holder = new ViewHolder();
		holder.messageSender = (TextView) myView.findViewById(R.id.infos);
		holder.message = (TextView) myView.findViewById(R.id.message);
		holder.icone = (IconeGangImageView) myView.findViewById(R.id.MygangDisplayPreview);
		holder.idPlayerToView = (TextView) myView.findViewById(R.id.idPlayerToView);
		myView.setTag(holder);
		return myView;
	}
	
    private static class ViewHolder 
	{
	    public TextView messageSender;
	    public TextView message;
	    public IconeGangImageView icone;
	    public TextView idPlayerToView;
	}
}
