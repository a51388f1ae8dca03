/*
 * Shows badges in one of two row layouts chosen at construction. The plain layout has a
 * description and bonus text. The account layout adds a level name, stars, progress toward the
 * next level and the ingot bonus for that level. getView reuses recycled rows through a ViewHolder
 * made by createView and finds the badge's current level by walking its level thresholds. It
 * restores colours and visibility that earlier badges may have changed before filling the row.
 */
package com.dornezo.ui.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dornezo.typesCD.BadgesCd;
import com.lanretro.dornezo.R;

import java.util.List;

public class BadgesAdapter extends ArrayAdapter<BadgesCd> {
    private LayoutInflater inflater;
    private Context context;
    private boolean isForCompte = false;
    /**
     * Holds the holder of the row bound last; getView reassigns it on every call.
     */
    private ViewHolder holder;

    public BadgesAdapter(Context context, boolean isForCompte) {
        super(context, 0);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.isForCompte = isForCompte;
    }

    /**
     * A null list is ignored; items are appended one by one to the adapter's own list.
     */
    public void addAll(List<BadgesCd> list) {
        if (list != null) {
            for (BadgesCd p : list) {
                add(p);
            }
        }
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        BadgesCd badgesCd = getItem(position);
        if (v == null) {
            v = createView(parent);
        }

        holder = (ViewHolder) v.getTag();

        holder.Description.setText(badgesCd.getDescription());
        int nbAvancement = badgesCd.getAvancement();
        int Avancement = 0;
        int nbMaxAvancement = 0;
        int mNextIngots = 0;
        boolean k = false;
        int i = 0;

        // i ends on the first level not yet reached, or on the number of levels if all are reached
        for (; i < badgesCd.getLevels().size(); i++) {
            // With levels 10, 50, -1: progress 30 stops at i 1 with a target of 50, and progress
            // 60 reaches the -1 at i 2 and sets k. With levels 10, 50 and progress 60, the loop
            // runs out with i 2 and k false.
            if ((Integer) badgesCd.getLevels().get(i) == -1) { // -1 marks the maximum level
                Avancement = 100;
                k = true;
                break;
            } else if (nbAvancement < (Integer) badgesCd.getLevels().get(i)) {
                nbMaxAvancement = (Integer) badgesCd.getLevels().get(i);
                // Truncated percentage of the next threshold: 30 of 50 gives 60.
                Avancement = (int) ((float) nbAvancement / (float) nbMaxAvancement * 100);
                break;
            }
        }

        Log.e("LevelsValueInBadges", " i " + i + "  k  " + k + " sizeOfLevels " + badgesCd.getLevels().size());

        // Recycled rows may still carry grey text or a visible ingot bonus from another badge. The
        // colours saved at creation and the hidden bonus views are restored before filling.
        if (isForCompte) {
            holder.Description.setTextColor(holder.mDescriptionColors);
            holder.niveau.setTextColor(holder.mNiveauColors);
            holder.nbAvancement.setTextColor(holder.mNbAvancementColors);
            holder.mLayoutBonusText.setVisibility(View.GONE);
            holder.mImageBonusIngots.setVisibility(View.GONE);
        }

        if (!isForCompte) {
            // The plain layout has no level, progress or stars to fill.
        } else if (!k) {
            holder.nbAvancement.setVisibility(View.VISIBLE);
            holder.Avancement.setProgress(Avancement);

            // i 0 means even the first threshold is not reached: the first level name is shown
            // with (0), in grey, with no stars. Otherwise i levels are done, shown as i stars and
            // the name at index i - 1, so names needs at least i entries.
            if (i == 0) {
                holder.niveau.setText((String) badgesCd.getNames().get(0) + " (0)");
                holder.Description.setTextColor(Color.GRAY);
                holder.niveau.setTextColor(Color.GRAY);
                holder.nbAvancement.setTextColor(Color.GRAY);
                holder.ratingBarBadge.setVisibility(View.INVISIBLE);
            } else {
                holder.ratingBarBadge.setVisibility(View.VISIBLE);
                holder.ratingBarBadge.setNumStars(i);
                holder.niveau.setText((String) badgesCd.getNames().get(i - 1) + " (" + i + ")");
            }

            // When a threshold remains, the row shows count/target, such as (30/50), plus the
            // ingot bonus at index i if the bonus list has that entry and it is positive. Past the
            // last threshold without a -1, the row shows the max-level text with a full bar.
            if (i < badgesCd.getLevels().size()) {
                holder.nbAvancement.setText("(" + nbAvancement + "/" + nbMaxAvancement + ")");
                if (badgesCd.getBonusIngots().size() != 0 && badgesCd.getBonusIngots().size() >= i + 1) {
                    mNextIngots = (Integer) badgesCd.getBonusIngots().get(i);
                    if (mNextIngots > 0) {
                        holder.mLayoutBonusText.setVisibility(View.VISIBLE);
                        holder.mImageBonusIngots.setVisibility(View.VISIBLE);
                        holder.BonusIngots.setText(String.valueOf(badgesCd.getBonusIngots().get(i)) + " x");
                    }
                }
            } else {
                holder.nbAvancement.setText(context.getString(R.string.niveau_max));
                holder.Avancement.setProgress(100);
            }
        } else {
            // A -1 was reached: the row shows the max-level text, the first level name, one star
            // and a full bar.
            holder.nbAvancement.setText(context.getString(R.string.niveau_max));
            holder.niveau.setText((String) badgesCd.getNames().get(0));
            holder.Avancement.setProgress(Avancement);
            holder.ratingBarBadge.setVisibility(View.VISIBLE);
            holder.ratingBarBadge.setNumStars(1);
        }

        if (isForCompte) {
            // A non-empty bonus replaces the description with HTML that adds the bonus_badge
            // string in dark red on a new line.
            if (badgesCd.getBonus() != null && badgesCd.getBonus().length() > 0) {
                holder.Description.setText(Html.fromHtml(badgesCd.getDescription() + " <br><FONT COLOR=#9F0F05 >" + context.getString(R.string.bonus_badge) + "</FONT>"));
            }

        } else {
            // A null bonus is shown as empty text.
            holder.Bonus.setText(badgesCd.getBonus() != null ? badgesCd.getBonus() : "");
        }

        return v;
    }

    private View createView(ViewGroup parent) {
        ViewHolder holder = new ViewHolder();
        View view;
        // Only the account layout has the level, progress, star and ingot views. The plain layout
        // leaves those holder fields null, and getView touches them only in account mode.
        if (isForCompte) {
            view = this.inflater.inflate(R.layout.listview_compte_badges, parent, false);
            holder.Avancement = (ProgressBar) view.findViewById(R.id.AvancementProgressBar);
            holder.nbAvancement = (TextView) view.findViewById(R.id.AvancementTextView);
            holder.niveau = (TextView) view.findViewById(R.id.GradeBadge);
            // Default text colours are saved so getView can restore them after greying a row.
            holder.mNiveauColors = holder.niveau.getTextColors();
            holder.mNbAvancementColors = holder.nbAvancement.getTextColors();
            holder.mLayoutBonusText = (RelativeLayout) view.findViewById(R.id.LayoutTextGoldBadges);
            holder.mImageBonusIngots = (ImageView) view.findViewById(R.id.imageGoldBadges);
            holder.BonusIngots = (TextView) view.findViewById(R.id.NextLevelGold);

            holder.ratingBarBadge = (RatingBar) view.findViewById(R.id.ratingBarBadge);
            holder.ratingBarBadgeOnlyOne = (RatingBar) view.findViewById(R.id.ratingBarBadgeOnlyOne);
        } else {
            view = this.inflater.inflate(R.layout.listview_badges, parent, false);
            holder.Bonus = ((TextView) view.findViewById(R.id.idPlayerToView));
        }
        holder.Description = ((TextView) view.findViewById(R.id.DescriptionBadge));
        holder.mDescriptionColors = holder.Description.getTextColors();

        view.setTag(holder);
        return view;
    }

    private class ViewHolder {
        public TextView Description;
        public TextView niveau;
        public ProgressBar Avancement;
        public TextView nbAvancement;
        public TextView Bonus;
        public ImageView mImageBonusIngots;
        public TextView BonusIngots;
        public RelativeLayout mLayoutBonusText;
        public RatingBar ratingBarBadge;
        public RatingBar ratingBarBadgeOnlyOne;
        public ColorStateList mDescriptionColors;
        public ColorStateList mNiveauColors;
        public ColorStateList mNbAvancementColors;
    }
}
