/*
 * Renders news feed entries as list rows. Each row shows the formatted date, the message rendered
 * from HTML and a divider icon chosen by the entry type. Rows are reused through a ViewHolder that
 * createView stores as the view's tag, and getView reads it back on every call.
 */
package com.dornezo.batiments;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dornezo.typesCD.NewsFeedCd;
import com.lanretro.dornezo.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class GangBatimentNewsFeedAdapter extends ArrayAdapter<NewsFeedCd> {
    private LayoutInflater inflater;
    private Context context = null;

    private class ViewHolder{
        public ImageView img_divider_newsfeed = null;
        public TextView txt_date_newsfeed = null;
        public TextView txt_message_newsfeed = null;
    }

    /**
     * A single field reassigned on every getView call, so it only refers to the row currently
     * being bound.
     */
    private ViewHolder holder;
    public GangBatimentNewsFeedAdapter(Context context, int resource) {
        super(context, resource);
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NewsFeedCd newsFeed = getItem(position);
        if(convertView == null) {
            convertView = createView(parent);
        }
        // A null item returns the view unbound, so a recycled row keeps its previous content.
        if(newsFeed == null){
            return convertView;
        }
        holder = (ViewHolder) convertView.getTag();
        // The brackets are literal text, so 5 March at 14:07 is shown as "[05/03, 14:07]" in the
        // default locale and time zone.
        String pattern = "[dd/MM, HH:mm]";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
        holder.txt_date_newsfeed.setText(simpleDateFormat.format(newsFeed.getNews_date()));
        holder.txt_date_newsfeed.setTextColor(context.getResources().getColor(R.color.white));

        holder.txt_message_newsfeed.setText(Html.fromHtml(newsFeed.getMessage()));

        holder.img_divider_newsfeed.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // "attack" and "conquest" share the knife divider, "speedup" gets gold and "invest" gets
        // the dollar. Every other type, including the three listed below, gets the exclamation
        // divider.
        if(newsFeed.getType().equals("attack")){
            holder.img_divider_newsfeed.setImageResource(R.drawable.divider_knife);
        }
        else if(newsFeed.getType().equals("speedup")){
            holder.img_divider_newsfeed.setImageResource(R.drawable.divider_gold);
        }
        else if(newsFeed.getType().equals("invest")){
            holder.img_divider_newsfeed.setImageResource(R.drawable.divider_dollar);
        }
        else if(newsFeed.getType().equals("conquest")){
            holder.img_divider_newsfeed.setImageResource(R.drawable.divider_knife);
        }
        else if(newsFeed.getType().equals("information")){
            holder.img_divider_newsfeed.setImageResource(R.drawable.divider_exclamation);
        } else if(newsFeed.getType().equals("hide bank")){
            holder.img_divider_newsfeed.setImageResource(R.drawable.divider_exclamation);
        } else if(newsFeed.getType().equals("relocate")){
            holder.img_divider_newsfeed.setImageResource(R.drawable.divider_exclamation);
        }
        else
        {
            holder.img_divider_newsfeed.setImageResource(R.drawable.divider_exclamation);
        }


        return convertView;
    }
    private View createView(ViewGroup parent){

        ViewHolder holder = new ViewHolder();


        // Inflated against the parent for layout params but not attached, so the ListView attaches
        // the row itself.
        View newView = inflater.inflate(R.layout.listview_gang_building_newsfeed, parent, false);
        holder.img_divider_newsfeed = (ImageView) newView.findViewById(R.id.img_divider_newsfeed);
        holder.txt_date_newsfeed = (TextView)newView.findViewById(R.id.txt_date_newsfeed);
        holder.txt_message_newsfeed = (TextView)newView.findViewById(R.id.txt_message_newsfeed);
        newView.setTag(holder);

        return newView;
    }

    /**
     * Adds entries one by one and ignores a null list; because the parameter is an ArrayList, this
     * overload is chosen over ArrayAdapter's own addAll for ArrayList arguments.
     */
    public void addAll(ArrayList<NewsFeedCd> items) {
        if(items == null){
            return;
        }
        for (NewsFeedCd item : items) {
            add(item);
        }
    }
}
