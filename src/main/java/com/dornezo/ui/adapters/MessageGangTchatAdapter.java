package com.dornezo.ui.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dornezo.typesCD.MessageGangTchatCd;
import com.lanretro.dornezo.R;

import java.util.List;

/**
 * Gang chat rows: a header holding the date and the pseudo in gold, then the message as plain
 * text.
 */
public class MessageGangTchatAdapter extends ArrayAdapter<MessageGangTchatCd>
{	
	private LayoutInflater inflater = null;
	private Context context;
	/**
	 * Overwritten on every getView call, so it is only meaningful inside that call.
	 */
	private ViewHolder holder;

	public MessageGangTchatAdapter(Context context, int resource)
	{
		super(context, resource);
	    init(context);
	}

    private void init(Context context)
    {
    	inflater = LayoutInflater.from(context);
    	this.context = context;
    }
	
	public void addAll(List<MessageGangTchatCd> items) 
	{
		if (items != null)
		{
			for (MessageGangTchatCd item : items) 
			{
		        add(item);
		    }
		}
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		final MessageGangTchatCd message = getItem(position);
		
	    View myView = null;
	    if (convertView == null)
	    {
            myView = createView(parent);
	    }
	    else
	    {
	        myView = convertView;
	    }
	
	    holder = (ViewHolder) myView.getTag();

		// The pseudo's < and > become &#60; and &#62;, so Html.fromHtml shows them as characters
		// instead of markup. The colour is the int from getColor written in decimal. The message
		// itself goes in as plain text, so it is never parsed as HTML.
		holder.messageSender.setText(Html.fromHtml("<i><small>"+message.getDate()+"</small></i> <b><FONT COLOR="+myView.getResources().getColor(R.color.gold) + " >"+ 
				message.getPseudo().replaceAll("<", "&#60;").replaceAll(">", "&#62;") + "</FONT></b>"));

		holder.message.setText(message.getMessage());
       return myView;
	}

	private View createView(ViewGroup parent)
	{
		View myView = inflater.inflate(R.layout.listview_gang_tchat, parent, false);
		// Now we can fill the layout with the right values
		ViewHolder holder = new ViewHolder();
		holder.messageSender = (TextView) myView.findViewById(R.id.infos);
		holder.message = (TextView) myView.findViewById(R.id.message);
		myView.setTag(holder);
		return myView;
	}
	
    private static class ViewHolder 
	{
	    public TextView messageSender;
	    public TextView message;
	}
}
