/*
 * Extends SimpleAdapter's default row binding for a notification list by colouring a marker
 * according to notification type and restyling the text according to read state. getView first
 * lets SimpleAdapter fill the row from the from/to mapping. It then reads the row's HashMap for
 * "type", "etat" and an optional "infosFormatHtml". setPlainStyle supplies both the encours look
 * and the fallback used when a row cannot be read.
 */
package com.dornezo.ui.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.dornezo.enums.EtatNotification;
import com.dornezo.enums.TypeNotifications;
import com.lanretro.dornezo.R;

import java.util.HashMap;
import java.util.List;

public class NotifsAdapter extends SimpleAdapter
{

    public NotifsAdapter(Context context, List<HashMap<String, String>> data, int resource, String[] from,
                         int[] to)
    {
        super(context, data, resource, from, to);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view = super.getView(position, convertView, parent);
        // A missing or unknown "etat" or "type", or a marker background that is not a
        // GradientDrawable, throws. The exception is printed and the row is returned with the
        // default binding, plain text styling and the default marker colour.
        try
        {
            // getItem returns the row's entry from the data list given to the constructor, so rows
            // must be HashMaps of strings for this cast to hold.
            @SuppressWarnings("unchecked")
            HashMap<String, String> item = (HashMap<String, String>)this.getItem(position);

            EtatNotification etat = EtatNotification.valueOf(item.get("etat"));
            TypeNotifications type = TypeNotifications.valueOf(item.get("type"));

            int color;
            // A type without a case of its own gets notif_default; the chosen colour fills the
            // marker shape below.
            switch (type)
            {
                case zoneLost:
                    color = view.getResources().getColor(R.color.notif_zonelost);
                    break;
                case zoneWin:
                    color = view.getResources().getColor(R.color.notif_zonewin);
                    break;
                case PM:
                    color = view.getResources().getColor(R.color.notif_pm);
                    break;
                case GM:
                    color = view.getResources().getColor(R.color.notif_gm);
                    break;
                case maxCash:
                    color = view.getResources().getColor(R.color.notif_maxcash);
                    break;
                case gangMemberNew:
                    color = view.getResources().getColor(R.color.notif_membernew);
                    break;
                case gangMemberQuit:
                    color = view.getResources().getColor(R.color.notif_memberquit);
                    break;
                case inviteGang:
                    color = view.getResources().getColor(R.color.notif_invitegang);
                    break;
                case news:
                    color = view.getResources().getColor(R.color.notif_news);
                    break;
                case newBadge:
                    color = view.getResources().getColor(R.color.notif_newbadge);
                    break;
                case deal:
                    color = view.getResources().getColor(R.color.notif_deal);
                    break;
                default:
                    color = view.getResources().getColor(R.color.notif_default);
                    break;
            }
            TextView infos = (TextView)view.findViewById(R.id.infos);
            TextView message = (TextView)view.findViewById(R.id.message);

            ImageView img = (ImageView)view.findViewById(R.id.imgrectangle);

            // The cast requires the marker's background to be a GradientDrawable, whose fill
            // colour is changed in place.
            final GradientDrawable imgG = (GradientDrawable)img.getBackground();
            imgG.setColor(color);

            // SimpleAdapter hands back recycled row views, so each branch resets typeface, colour
            // and background of both texts and of the row; an etat other than these three leaves
            // whatever styling the reused view already had.
            if (etat == EtatNotification.nouveau)
            {
                infos.setTypeface(null, Typeface.NORMAL);
                infos.setTextColor(Color.parseColor("#7C8387"));
                infos.setBackgroundResource(R.color.transparent);

                // New notifications differ from the plain style only by a bold message.
                message.setTypeface(null, Typeface.BOLD);
                message.setTextColor(Color.parseColor("#FFFFFF"));
                message.setBackgroundResource(R.color.transparent);

                view.setBackgroundResource(R.color.transparent);
            }
            else if (etat == EtatNotification.encours)
            {
                setPlainStyle(view);
            }
            else if (etat == EtatNotification.lu)
            {
                // Read notifications turn both texts italic and a dimmer grey.
                infos.setTypeface(null, Typeface.ITALIC);
                infos.setTextColor(Color.parseColor("#808080"));
                infos.setBackgroundResource(R.color.transparent);

                message.setTypeface(null, Typeface.ITALIC);
                message.setTextColor(Color.parseColor("#969595"));
                message.setBackgroundResource(R.color.transparent);

                view.setBackgroundResource(R.color.transparent);
            }

            // Only a non-empty infosFormatHtml replaces the infos text; otherwise the text
            // SimpleAdapter bound from the from/to mapping stays.
            String infosFormatHtml = item.get("infosFormatHtml");
            if (infosFormatHtml != null && !infosFormatHtml.isEmpty())
            {
                infos.setText(Html.fromHtml(infosFormatHtml));
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            setPlainStyle(view);
            Drawable bg = view.findViewById(R.id.imgrectangle).getBackground();
            // The instanceof check matters here because a failed cast on this same drawable may be
            // what led into the catch.
            if (bg instanceof GradientDrawable)
            {
                ((GradientDrawable)bg).setColor(view.getResources().getColor(R.color.notif_default));
            }
        }

        return view;
    }

    /**
     * The encours style, also used when a row cannot be read: plain grey infos, a plain white
     * message and transparent backgrounds.
     */
    private static void setPlainStyle(View view)
    {
        TextView infos = (TextView)view.findViewById(R.id.infos);
        TextView message = (TextView)view.findViewById(R.id.message);

        infos.setTypeface(null, Typeface.NORMAL);
        infos.setTextColor(Color.parseColor("#7C8387"));
        infos.setBackgroundResource(R.color.transparent);

        message.setTypeface(null, Typeface.NORMAL);
        message.setTextColor(Color.parseColor("#FFFFFF"));
        message.setBackgroundResource(R.color.transparent);

        view.setBackgroundResource(R.color.transparent);
    }

}
