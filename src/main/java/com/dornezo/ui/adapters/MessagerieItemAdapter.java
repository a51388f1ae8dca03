package com.dornezo.ui.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dornezo.typesCD.GangCdV2;
import com.dornezo.typesCD.MessagerieItemCd;
import com.dornezo.ui.views.IconeGangImageView;
import com.dornezo.utils.SquareSQL;
import com.lanretro.dornezo.R;

import java.util.Date;
import java.util.List;

/**
 * Conversation list: each row shows the partner's gang icon, unread count, last message, date,
 * name and distance.
 */
public class MessagerieItemAdapter extends ArrayAdapter<MessagerieItemCd>
{
    private Context context = null;
    private LayoutInflater inflater = null;
    private ViewHolder holder;

    public MessagerieItemAdapter(Context context, int resource)
    {
        super(context, resource);
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void addAll(List<MessagerieItemCd> items)
    {
        if (items != null)
        {
            for (MessagerieItemCd item : items)
            {
                add(item);
            }
        }
    }

    /**
     * Both colour helpers set the same grey whatever date or distance they receive.
     */
    private void colorCodeTemps(ViewHolder holder, Date d)
    {
        holder.userDate.setTextColor(getContext().getResources().getColor(R.color.titre_gris));
    }

    private void colorCodeDistance(ViewHolder holder, double dist)
    {
        holder.userDistance.setTextColor(getContext().getResources().getColor(R.color.titre_gris));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        final MessagerieItemCd messagerieItemCd = getItem(position);
        Log.e("messageprintHa"," h "+messagerieItemCd);
        // A null gang makes gang.getIdAreaGang() throw. The inner catch leaves the icon untouched
        // while the rest of the row is still filled.
        GangCdV2 gang = SquareSQL.getInstance().getGang(context, messagerieItemCd.getGangId());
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
        // An exception past the icon block skips the remaining fields, which keep the values of
        // the previous binding.
        try
        {
            Resources res = context.getResources();

            try
            {
                int id = 0;
                if(gang.getIdAreaGang() == 1)
                {
                    id = res.getIdentifier("buste_al_capone", "drawable", context.getPackageName());
                    holder.icone.setGangData(id, -1,-1,-1);

                }
                else if(gang.getIdAreaGang() == 10 || gang.getIdAreaGang() == 21)
                {
                    id = res.getIdentifier("buste_joe", "drawable", context.getPackageName());
                    // Areas 10 and 21 parse colours as bare base-16 ints, so "FF0000" gives
                    // 16711680 with no alpha bits. A leading '#' makes parseInt throw, and that is
                    // caught below.
                    holder.icone.setGangData(id,Integer.parseInt(gang.getAreaBorderColor(), 16), Integer.parseInt(gang.getAreaBackgroundColor(), 16), -1);
                }
                else if(gang.getIdAreaGang() == 2)
                {
                    id = res.getIdentifier("zombie_capone_mini", "drawable", context.getPackageName());
                    holder.icone.setGangData(id,Integer.parseInt(gang.getAreaBorderColor(), 16), Integer.parseInt(gang.getAreaBackgroundColor(), 16), -1);
                }
                else
                {
	            	// Other areas go through Color.parseColor, which needs the '#'. A six-digit
	            	// "FF0000" becomes opaque 0xFFFF0000.
	            	String border = gang.getAreaBorderColor();
					 if(!border.contains("#"))
					 {
						 border = "#" + border;
					 }
					 String cote = gang.getAreaBackgroundColor();
					 if(!cote.contains("#"))
					 {
						 cote = "#" + cote;
					 }
					 holder.icone.setGangDataFromDataInVirus(gang.getEmblemNumber(), Color.parseColor(border),Color.parseColor(cote), gang.getLevel());
                }
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }

            // The text is cleared at zero so a recycled row never shows another conversation's
            // count.
            if(messagerieItemCd.getNbMessageUnread() > 0)
            {
                Log.v("mess_adapter0", "messages non lu +"+messagerieItemCd.getNbMessageUnread());
                holder.userNbMessages.setText(getContext().getString(R.string.new_messages) + " : " + messagerieItemCd.getNbMessageUnread());
            }
            else
            {
                holder.userNbMessages.setText("");
            }


            holder.lastMessageValue.setText(messagerieItemCd.getLastMessage());

            holder.userDate.setText("" + messagerieItemCd.getDateString(context));

            holder.userName.setText(messagerieItemCd.getUserName());
            // Distance
            double diff = messagerieItemCd.getDistance();
            String distanceText = new String();
            // Above 1 km the distance is truncated to one decimal, so 2.37 shows as 2.3 km.
            // Otherwise it is truncated to metres, so 0.4567 shows as 456 m, and exactly 1 gives
            // 1000 m. Only exactly 0 shows "ici", and negatives fall into metres.
            if (diff > 1)
            {
                double temp = ((int) (diff * 10)) / (double) 10;
                distanceText = temp + context.getString(R.string.km);
            }
            else if (diff != 0)
            {
                int temp = ((int) (diff * 1000));
                distanceText = temp + context.getString(R.string.m);
            }
            else
            {
                distanceText = context.getString(R.string.ici);
            }

            holder.userDistance.setText(distanceText);
            colorCodeTemps(holder, messagerieItemCd.getDateLastConnect());
            colorCodeDistance(holder, diff);

            // Reset on every bind so recycled rows share the same transparent background.
            holder.mLayout.setBackgroundColor(context.getResources().getColor(R.color.transparent));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }


        return myView;
    }

    private View createView(ViewGroup parent)
    {
        View myView = inflater.inflate(R.layout.listview_messagerie, parent,
                false);
        // Now we can fill the layout with the right values
        ViewHolder holder = new ViewHolder();
        holder.userName = (TextView) myView.findViewById(R.id.player_name);
        holder.mLayout = (RelativeLayout) myView.findViewById(R.id.LinearLayoutMessagerieItemList);
        holder.userDate = (TextView) myView.findViewById(R.id.player_connection);
        holder.userDistance = (TextView) myView.findViewById(R.id.player_distance);
        holder.icone = (IconeGangImageView) myView.findViewById(R.id.ranking_gang_icone);
        holder.lastMessageValue = (TextView) myView.findViewById(R.id.lastMessageValue);
        holder.userNbMessages = (TextView) myView.findViewById(R.id.player_nb_messages);

        myView.setTag(holder);

        return myView;
    }

    private static class ViewHolder
    {
        public TextView userName;
        public TextView userDate;
        public TextView userDistance;
        public IconeGangImageView icone;
        public TextView lastMessageValue;
        public TextView userNbMessages;
        public RelativeLayout mLayout;
    }
}
