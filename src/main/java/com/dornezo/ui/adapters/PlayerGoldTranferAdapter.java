/*
 * Lists gold transfers, one PlayerGoldTransferCd per row, showing date, amount, sender and
 * receiver. getView reuses row views through the ViewHolder pattern: createView inflates the
 * layout and stores its text views as the view's tag, and each later call only refills them from
 * the item. Dates arrive in the server pattern and are reformatted for display through DateUtil.
 */
package com.dornezo.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dornezo.typesCD.PlayerGoldTransferCd;
import com.dornezo.utils.DateUtil;
import com.lanretro.dornezo.R;

import java.text.SimpleDateFormat;
import java.util.List;

public class PlayerGoldTranferAdapter extends ArrayAdapter<PlayerGoldTransferCd> {
   SimpleDateFormat formatApp = new SimpleDateFormat("dd/MM/yyyy, HH:mm");
   /**
    * Server dates carry the literal text CET between the date and time parts; DateUtil converts
    * from this pattern to formatApp's day/month/year form.
    */
   SimpleDateFormat formatServer = new SimpleDateFormat("yyyy-MM-dd'CET'HH:mm:ss");
    private Context context;
    private LayoutInflater inflater;    public PlayerGoldTranferAdapter(Context context, int resource) {
        super(context, resource);
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }    public void addAll(List<PlayerGoldTransferCd> results) {
        if (results != null) {
            for (PlayerGoldTransferCd result : results) {
                add(result);
            }
        }
    }    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PlayerGoldTransferCd player = getItem(position);
        if (convertView == null) {
            convertView = createView(parent);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        // A null date leaves the cell blank instead of calling DateUtil.
        holder.txt_date.setText(player.getDate() != null ? DateUtil.getDate(player.getDate(), this.formatServer, this.formatApp) : "");
        holder.txt_amount.setText(player.getValue()+" "+context.getString(R.string.golds));
        holder.txt_reciever_player.setText(player.getReciever());
        holder.txt_sender_player.setText(player.getSender());
        return convertView;
    }    private View createView(ViewGroup parent) {
        View view = this.inflater.inflate(R.layout.listview_my_gold_tranfer, parent, false);
        ViewHolder holder = new ViewHolder();
        holder.txt_date = (TextView) view.findViewById(R.id.txt_date);
        holder.txt_amount = (TextView) view.findViewById(R.id.txt_amount);
        holder.txt_sender_player = (TextView) view.findViewById(R.id.txt_sender_player);
        holder.txt_reciever_player = (TextView) view.findViewById(R.id.txt_reciever_player);
        view.setTag(holder);
        return view;
    }    public static class ViewHolder {
        public TextView txt_date;
        public TextView txt_amount;
        public TextView txt_sender_player;
        public TextView txt_reciever_player;
    }
}
