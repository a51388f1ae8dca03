/*
 * Shows one gang's members, one string HashMap per row, with pseudo, title, power points, optional
 * mafia points, distance, time and a rank colour. getView follows the ViewHolder pattern through
 * createView, then setStatus colours the title and shows the star only for the leader. The
 * isSelfGang flag, fixed at construction, decides whether each row also shows the member's dollar
 * and ingot investment, abbreviated by formatNumString.
 */
package com.dornezo.ui.adapters;

import android.content.Context;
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

public class PlayerOneGangAdapter extends ArrayAdapter<HashMap<String, String>> {
    private Context context;
    private LayoutInflater inflater;
    /**
     * True shows each member's investment line, which then requires numeric playerinvestdollars
     * and playerinvestingots in every row.
     */
    private boolean isSelfGang = false;    public PlayerOneGangAdapter(Context context, int resource,boolean isSelfGang) {
        super(context, resource);
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.isSelfGang = isSelfGang;
    }    public void addAll(List<HashMap<String, String>> results) {
        if (results != null) {
            for (HashMap<String, String> result : results) {
                add(result);
            }
        }
    }    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HashMap<String, String> mapData = getItem(position);
        if (convertView == null) {
            convertView = createView(parent);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        // id must be a whole-number string, as must powerpoints below; a parse failure throws out
        // of getView.
        holder.id = Integer.parseInt(mapData.get("id"));
        holder.txt_pseudoPlayer.setText(mapData.get("player"));
        holder.txt_statusPlayer.setText(mapData.get("title"));


        // Groups thousands, then swaps commas for dots: 1234567 becomes "1.234.567" when the
        // default locale groups with commas.
        String points = String.format("%,d",Long.parseLong(mapData.get("powerpoints"))).replace(",",".");

        holder.txt_pointsPlayer.setText(points + " " + context.getString(R.string.string_points));
        // INVISIBLE rather than GONE keeps the mafia points space, so rows line up whether or not
        // the key is set.
        if (mapData.get("mafiapoints") != null && !mapData.get("mafiapoints").equals("")) {
            holder.txt_mafiaPointsPlayer.setText(mapData.get("mafiapoints"));
            holder.lbl_mafiaPointsPlayer.setVisibility(View.VISIBLE);
            holder.txt_mafiaPointsPlayer.setVisibility(View.VISIBLE);
        } else {
            holder.lbl_mafiaPointsPlayer.setVisibility(View.INVISIBLE);
            holder.txt_mafiaPointsPlayer.setVisibility(View.INVISIBLE);
        }
        if(isSelfGang) {
            holder.layout_dollarSpentPlayer.setVisibility(View.VISIBLE);
            // Each amount is abbreviated separately, so 25000 dollars and 300 ingots show as "25k$
            // / 300".
            String dollars = formatNumString(Integer.parseInt(mapData.get("playerinvestdollars")));
            String ingots = formatNumString(Integer.parseInt(mapData.get("playerinvestingots")));
            holder.txt_dollarSpentPlayer.setText(dollars+"$ / "+ingots);
        } else {
            holder.layout_dollarSpentPlayer.setVisibility(View.GONE);
        }

        holder.txt_distancePlayer.setText(mapData.get("distance"));
        holder.txt_timePlayer.setText(mapData.get("time"));
        setStatus(holder, mapData);
        return convertView;
    }    private View createView(ViewGroup parent) {
        View view = this.inflater.inflate(R.layout.listview_one_gang, parent, false);
        ViewHolder holder = new ViewHolder();
        holder.txt_pseudoPlayer = (TextView) view.findViewById(R.id.txt_pseudo_player);
        holder.txt_statusPlayer = (TextView) view.findViewById(R.id.txt_status_player);
        holder.txt_pointsPlayer = (TextView) view.findViewById(R.id.txt_points_player);
        holder.txt_distancePlayer = (TextView) view.findViewById(R.id.txt_distance_player);
        holder.txt_timePlayer = (TextView) view.findViewById(R.id.txt_date_player);
        holder.txt_mafiaPointsPlayer = (TextView) view.findViewById(R.id.txt_mafiapoints_player);
        holder.lbl_mafiaPointsPlayer = (TextView) view.findViewById(R.id.txt_mafiapoints_title);
        holder.txt_dollarSpentPlayer = (TextView) view.findViewById(R.id.txt_dollarspent_player);
        holder.layout_dollarSpentPlayer = (RelativeLayout) view.findViewById(R.id.layout_dollarspent);
        holder.img_starChiefCaptain = (ImageView) view.findViewById(R.id.image_chief_player);
        view.setTag(holder);
        return view;
    }    private void setStatus(ViewHolder holder, HashMap<String, String> mapData) {
        String status = mapData.get("status");
        // status must be present, since equals is called on it; every branch sets the star's
        // visibility, so a recycled row never keeps a previous leader's star.
        if (status.equals("Leader")) {
            holder.txt_statusPlayer.setTextColor(context.getResources().getColor(R.color.orange_fonce));
            holder.img_starChiefCaptain.setVisibility(View.VISIBLE);
        } else if (status.equals("Adjoint")) {
            holder.txt_statusPlayer.setTextColor(context.getResources().getColor(R.color.orange_fonce));
            holder.img_starChiefCaptain.setVisibility(View.GONE);
        } else if (status.equals("Banker")) {
            holder.txt_statusPlayer.setTextColor(context.getResources().getColor(R.color.orange_fonce));
            holder.img_starChiefCaptain.setVisibility(View.GONE);
        } else if (status.equals("Recruit")) {
            holder.txt_statusPlayer.setTextColor(context.getResources().getColor(R.color.blue_light));
            holder.img_starChiefCaptain.setVisibility(View.GONE);
        } else {
            holder.txt_statusPlayer.setTextColor(context.getResources().getColor(R.color.grey_font));
            holder.img_starChiefCaptain.setVisibility(View.GONE);
        }
    }    /**
     * Format number 1200 => 1200
     *               12000 => 12k
     *               100000 => 100k
     * @param numIn int number to format
     * @return  string formated number
     */
    private String formatNumString(int numIn)
    {
        String numOut = "" + numIn;

        // Integer division truncates, so 15999 gives "15k", while 9999 stays "9999" and negative
        // numbers are never shortened.
        if (numIn >= 10000) numOut = "" + numIn / 1000 + "k";

        return(numOut);
    }    public static class ViewHolder {
        /**
         * Set from the row's id on every bind, and 0 until the first bind.
         */
        public int id = 0;
        public TextView txt_pseudoPlayer;
        public TextView txt_statusPlayer;
        public TextView txt_pointsPlayer;
        public TextView txt_distancePlayer;
        public TextView txt_timePlayer;
        public TextView txt_dollarSpentPlayer;
        public RelativeLayout layout_dollarSpentPlayer;
        public TextView txt_mafiaPointsPlayer;
        public TextView lbl_mafiaPointsPlayer;
        public ImageView img_starChiefCaptain;
    }
}
