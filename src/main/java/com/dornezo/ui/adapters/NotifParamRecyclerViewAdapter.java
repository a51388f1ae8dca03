/*
 * Binds a list of notification settings, one string map per row, to RecyclerView rows that show a
 * checkbox, a name and an optional distance slider. addAll supplies the list. onBindViewHolder
 * reads the row's map to set the checked state, slider visibility and slider position, then
 * attaches listeners. Those listeners write changes back into that list and push them to the
 * Player singleton or to shared preferences, chosen by row position. Positions are hard-wired to
 * settings, so the list order must match the switch cases, and rows 7, 8, 12 and 13 also carry
 * distances.
 */
package com.dornezo.ui.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dornezo.Player;
import com.dornezo.helpers.SharesPrefHelper;
import com.lanretro.dornezo.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Each change made in a row is written back into objects before it is pushed outward, so rebinding
 * a row shows its latest checkbox and slider state.
 */
public class NotifParamRecyclerViewAdapter extends RecyclerView.Adapter<NotifParamRecyclerViewAdapter.RecyclerViewHolder> {
   /**
    * Row data, one map per row, read through the keys notif_name, notif_value, sliderVisible,
    * sliderValue and notif_code; notif_value and sliderVisible compare against "true", and
    * sliderValue holds a number as text.
    */
   ArrayList<HashMap<String, String>> objects = new ArrayList<HashMap<String, String>>();
    /**
     * The context is read only when row 20's checkbox changes, to store the back-to-app flag in
     * shared preferences.
     */
    private Context context;    public NotifParamRecyclerViewAdapter(final Context context) {
        this.context = context;
    }    public void addAll(final ArrayList<HashMap<String, String>> objects) {
        // The list is kept by reference, not copied, so the listeners' edits land in the caller's
        // list; a null argument keeps the current list but still triggers a full refresh.
        if (objects != null) {
            this.objects = objects;
        }
        notifyDataSetChanged();
    }    @Override
    public long getItemId(final int pos) {
        return super.getItemId(pos);
    }    @Override
    public NotifParamRecyclerViewAdapter.RecyclerViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView adds the row to its parent itself; the parent
        // is still passed so the layout's own layout params apply.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.listview_notification_parameters, viewGroup, false);
        return new RecyclerViewHolder(v);
    }    @Override
    public void onBindViewHolder(final NotifParamRecyclerViewAdapter.RecyclerViewHolder viewHolder, final int position) {
        final HashMap<String, String> hMap = this.objects.get(position);
        Log.e("onBindCallHUa", hMap.get("sliderValue") + "   " + hMap.get("notif_name"));
        // Detaching the listener first stops setChecked below from firing a listener left on this
        // holder, which would push the bound value to Player as if the user had toggled it.
        viewHolder.checkBox.setOnCheckedChangeListener(null);
        // notif_value must be present, since compareTo is called on it; any value other than
        // exactly "true" counts as unchecked, and the slider is usable only while the box is
        // checked.
        if(hMap.get("notif_value").compareTo("true")==0) {
            viewHolder.checkBox.setChecked(true);
            viewHolder.seekBarValue.setEnabled(true);
        }
        else{
            viewHolder.checkBox.setChecked(false);
            viewHolder.seekBarValue.setEnabled(false);
        }
        viewHolder.name.setText(hMap.get("notif_name"));        viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {                if (isChecked) {
                    viewHolder.seekBarValue.setEnabled(true);
                } else {
                    viewHolder.seekBarValue.setEnabled(false);
                }
            }        });        if (hMap.get("sliderVisible").compareTo("true") == 0) {
            // sliderVisible must also be present; GONE rather than INVISIBLE lets rows without a
            // slider collapse to the checkbox line.
            viewHolder.relativeLayout.setVisibility(View.VISIBLE);
        } else {
            viewHolder.relativeLayout.setVisibility(View.GONE);
        }        viewHolder.seekBarValue.setMax(1000);
        viewHolder.seekBarValue.incrementProgressBy(1);
        viewHolder.seekBarValue.setTag(hMap.get("notif_code"));
        // A stored "0" is shown as 20 on the slider without setting the label; any other value is
        // parsed as a double and truncated, so "35.7" gives progress 35 and the label "35km".
        if (hMap.get("sliderValue").compareTo("0") == 0) {
            viewHolder.seekBarValue.setProgress(20);
        } else {
            int progress = (int) Double.parseDouble(hMap.get("sliderValue"));
            viewHolder.distanceRange.setText(progress + "km");
            viewHolder.seekBarValue.setProgress(progress);
        }        viewHolder.seekBarValue.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The label is rewritten first because the switch below reads the distance back
                // from it.
                viewHolder.distanceRange.setText(progress + "km");
                Log.e("SliderValuePrint", progress + "  k  " + progress + "   position " + position);
                // A fresh map replaces the row in objects, holding the new sliderValue plus
                // sliderVisible, notif_value and notif_name copied from the map captured at bind
                // time.
                HashMap<String, String> map = new HashMap<>();
                map.put("sliderValue", "" + progress);
                map.put("sliderVisible", hMap.get("sliderVisible"));
                map.put("notif_value", hMap.get("notif_value"));
                map.put("notif_name", hMap.get("notif_name"));
                NotifParamRecyclerViewAdapter.this.objects.set(position, map);                // only these rows carry a distance slider
                switch (position) {
                    case 7:
                        // Dropping the last two characters strips the "km" suffix, so a label of
                        // "35km" passes "35" to Player.
                        String progressSquareLoststr = viewHolder.distanceRange.getText().toString().substring(0, viewHolder.distanceRange.getText().length() - 2);
                        Player.getInstance().setOnNotifSquareLostDistance(progressSquareLoststr);
                        break;
                    case 8:
                        String progressHQLoststr = viewHolder.distanceRange.getText().toString().substring(0, viewHolder.distanceRange.getText().length() - 2);
                        Player.getInstance().setOnNotifHqLostDistance(progressHQLoststr);
                        break;
                    case 12:
                        String progressSquareWinstr = viewHolder.distanceRange.getText().toString().substring(0, viewHolder.distanceRange.getText().length() - 2);
                        Player.getInstance().setOnNotifSquareWinDistance(progressSquareWinstr);
                        break;
                    case 13:
                        String progressHQWinstr = viewHolder.distanceRange.getText().toString().substring(0, viewHolder.distanceRange.getText().length() - 2);
                        Player.getInstance().setOnNotifHqWinDistance(progressHQWinstr);
                        break;
                }                viewHolder.seekBarValue.performClick();
            }            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {            }            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {            }        });        viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.e("CompoundButtonCheck ", " k   " + isChecked);
                viewHolder.seekBarValue.setEnabled(isChecked);
                // Both maps are written because a slider move may already have replaced the row's
                // map in objects, leaving hMap detached; writing only hMap would lose the change
                // on the next bind.
                hMap.put("notif_value", String.valueOf(isChecked));
                NotifParamRecyclerViewAdapter.this.objects.get(position).put("notif_value", String.valueOf(isChecked));
                viewHolder.seekBarValue.performClick();                // each row position maps to one notification setting
                // Row 20 is stored through SharesPrefHelper rather than Player, and positions past
                // 20 change only the list.
                switch (position) {
                    case 0:
                        Player.getInstance().setNotifNewMessagePrive(isChecked);
                        break;
                    case 1:
                        Player.getInstance().setNotifNewMessageGang(isChecked);
                        break;
                    case 2:
                        Player.getInstance().setNotifCashMax(isChecked);
                        break;
                    case 3:
                        Player.getInstance().setNotifGangNewMember(isChecked);
                        break;
                    case 4:
                        Player.getInstance().setNotifGangMemberQuit(isChecked);
                        break;
                    case 5:
                        Player.getInstance().setNotifNews(isChecked);
                        break;
                    case 6:
                        Player.getInstance().setNotifGangInvit(isChecked);
                        break;
                    case 7:
                        Player.getInstance().setOnNotifSquareLost(isChecked);
                        break;
                    case 8:
                        Player.getInstance().setOnNotifHqLost(isChecked);
                        break;
                    case 9:
                        Player.getInstance().setOnNotifCasinoLost(isChecked);
                        break;
                    case 10:
                        Player.getInstance().setOnNotifMansionLost(isChecked);
                        break;
                    case 11:
                        Player.getInstance().setOnNotifBankLost(isChecked);
                        break;
                    case 12:
                        Player.getInstance().setOnNotifSquareWin(isChecked);
                        break;
                    case 13:
                        Player.getInstance().setOnNotifHqWin(isChecked);
                        break;
                    case 14:
                        Player.getInstance().setOnNotifCasinoWin(isChecked);
                        break;
                    case 15:
                        Player.getInstance().setOnNotifMansionWin(isChecked);
                        break;
                    case 16:
                        Player.getInstance().setOnNotifBankWin(isChecked);
                        break;
                    case 17:
                        Player.getInstance().setOnNotifCasinoUnderAttack(isChecked);
                        break;
                    case 18:
                        Player.getInstance().setOnNotifMansionUnderAttack(isChecked);
                        break;
                    case 19:
                        Player.getInstance().setOnNotifBankUnderAttack(isChecked);
                        break;
                    case 20:
                        SharesPrefHelper.setIsNotifBackToApp(context, isChecked);
                        break;                }
            }        });
    }    @Override
    public int getItemCount() {
        return this.objects.size();
    }    @Override
    public int getItemViewType(int position) {
        // Returning the position gives every row its own view type, so RecyclerView reuses a
        // holder only for the same position, and the position captured by the listeners matches
        // the row they were built for.
        return position;
    }    public class RecyclerViewHolder extends RecyclerView.ViewHolder {
        public SeekBar seekBarValue;
        public CheckBox checkBox;

        public TextView name;
        public TextView distanceRange;
        public RelativeLayout relativeLayout;

        /**
         * Each child view is looked up once here, so later binds reuse the references.
         */
        public RecyclerViewHolder(View v) {
            super(v);
            this.name = (TextView) v.findViewById(R.id.textNotifName);
            this.checkBox = (CheckBox) v.findViewById(R.id.checkBox1);
            this.seekBarValue = (SeekBar) v.findViewById(R.id.nbMenSeekBar);
            this.distanceRange = (TextView) v.findViewById(R.id.distanceValue);
            this.relativeLayout = (RelativeLayout) v.findViewById(R.id.mrelativeLayoutcursor);
        }
    }

}
