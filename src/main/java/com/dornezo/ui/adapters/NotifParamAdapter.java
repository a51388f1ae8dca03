/*
 * Shows notification settings as rows that each have a name and a checkbox. Each item is a string
 * map: "notif_name" supplies the label and "notif_value" supplies the checkbox state. getView
 * reuses or inflates a row, reads the holder from its tag and binds both values.
 */
package com.dornezo.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lanretro.dornezo.R;

import java.util.ArrayList;
import java.util.HashMap;

public class NotifParamAdapter extends ArrayAdapter<java.util.HashMap<String,String>>
{
	private final static String TAG = NotifParamAdapter.class.getSimpleName();
    private final static boolean DEBUG = true;

	private Context context;
	private LayoutInflater inflater = null;
	
	/**
	 * Takes an initial array of setting maps; both constructors call init so the inflater is ready
	 * before getView.
	 */
	public NotifParamAdapter(Context context, int resource,int textViewResourceId, HashMap<String, String>[] objects)
	{
		super(context,resource,textViewResourceId,objects);
		init(context);
	}
	
	public NotifParamAdapter(Context context,int resource)
	{
		super(context,resource);
		init(context);
	}
	
	private void init(Context context)
	{
		this.context = context;
		inflater = LayoutInflater.from(context);
	}
	
	/**
	 * Adds maps one at a time through add and ignores a null list.
	 */
	public void addAll(ArrayList<HashMap<String,String>> listNotifParamCd)
	{
		if (listNotifParamCd != null)
		{
			for (HashMap<String,String> notifparamCd : listNotifParamCd)
			{
				add(notifparamCd);
		    }
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// The map must contain "notif_value"; if that key is missing, get returns null and the
		// compareTo call below throws a NullPointerException.
		final HashMap<String, String> notifParamCd = getItem(position);
		
	    View myView = null;
	    if (convertView == null)
	    {
            myView = createView(parent);
	    }
	    else
	    {
	        myView = convertView;
	    }
	    // Get the ViewHolder back to get fast UI access
	    ViewHolder holder = (ViewHolder) myView.getTag();
	    // Update the CheckBox and TextView
		if(notifParamCd.get("notif_value").compareTo("true")==0)
		{
			// The box is checked only when the value is exactly "true"; "True", "1" or any other
			// text leaves it unchecked.
			holder.checkBox.setChecked(true);
		}
		else
		{
			holder.checkBox.setChecked(false);
		}
	    holder.name.setText(notifParamCd.get("notif_name"));
	    
       return myView;
	}
	
	/**
	 * Inflates the row without attaching it, then caches the label and checkbox in a ViewHolder
	 * stored as the row's tag, which getView reads back.
	 */
	private View createView(ViewGroup parent)
	{
		View myView = inflater.inflate(R.layout.listview_notification_parameters, parent, false);
		// Now we can fill the layout with the right values
		ViewHolder holder = new ViewHolder();
		holder.name = (TextView) myView.findViewById(R.id.textNotifName);
		holder.checkBox = (CheckBox) myView.findViewById(R.id.checkBox1);
	
		myView.setTag(holder);
		
		return myView;
	}
	
    private static class ViewHolder
	{
	    public TextView name;
	    public CheckBox checkBox;	
	}
}
