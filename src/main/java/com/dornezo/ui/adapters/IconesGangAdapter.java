/*
 * Fills a grid of gang icons from lists of icon numbers, looking each drawable up by the name
 * "icon_" plus the number. The constructor copies the lists it is given. Free icons come first in
 * the grid, and paid icons follow, each shown with an ingot image and its cost taken from a
 * parallel list. A position is mapped into the paid lists by subtracting the number of free icons.
 */
package com.dornezo.ui.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanretro.dornezo.R;

import java.util.ArrayList;

public class IconesGangAdapter extends BaseAdapter {

    private Context mContext;

    public ArrayList<Integer> mThumbIds;
    /**
     * Paid icon numbers; index i here goes with the cost at index i in mThumbIdCost.
     */
    public ArrayList<Integer> mThumbIdsP;
    public ArrayList<Integer> mThumbIdCost;
    public ArrayList<Integer> mThumbId;

    /**
     * Copies each list into a new ArrayList, so later changes to the caller's lists do not change
     * the grid. Passing a null list throws NullPointerException in addAll.
     */
    public IconesGangAdapter(Context c, ArrayList<Integer> mThumbIds, ArrayList<Integer> mThumbIdsP, ArrayList<Integer> mThumbIdCost, ArrayList<Integer> mThumbId) {
        mContext = c;
        this.mThumbIds = new ArrayList<Integer>();
        this.mThumbIdsP  = new ArrayList<Integer>();
        this.mThumbIdCost = new ArrayList<Integer>();
        this.mThumbId = new ArrayList<Integer>();

        this.mThumbIds.addAll(mThumbIds);
        this.mThumbIdsP.addAll(mThumbIdsP);
        this.mThumbIdCost.addAll(mThumbIdCost);
        this.mThumbId.addAll(mThumbId);
    }

    /**
     * The grid size is free plus paid icons, e.g. 3 free and 2 paid give positions 0 to 4.
     */
    public int getCount() {
        return mThumbIds.size()+mThumbIdsP.size();
    }

    public Object getItem(int position) {
        return mThumbIds.size();
    }

    public long getItemId(int position) {
        return 0;
    }

    // free icons come first, then the paid ones with their ingot cost
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        {
            View gridView = new View(mContext);

            // A recycled cell is reused; otherwise a new cell is inflated with no parent, and its
            // layout params are set explicitly further down.
            gridView = convertView != null ? convertView : inflater.inflate(R.layout.grid_layout_icone, null);

            ImageView imageView = (ImageView) gridView
                    .findViewById(R.id.grid_item_image);
            ImageView imageIngot = (ImageView) gridView
                    .findViewById(R.id.grid_item_imageIngot);
            TextView textView = (TextView) gridView
                    .findViewById(R.id.grid_item_label);


            Resources mResources = mContext.getResources();

            // Positions below the free count are free icons.
            if(position < mThumbIds.size()) {

                // Example: icon number 7 resolves the drawable named "icon_7". getIdentifier
                // returns 0 when no drawable has that name.
                int drawableResourceId = mResources.getIdentifier("icon_"+String.valueOf(mThumbIds.get(position)), "drawable", mContext.getPackageName());
                imageView.setImageResource(drawableResourceId);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // Hides the ingot image and the cost label, because a recycled cell may come from
                // a paid icon where they were visible.
                imageIngot.setVisibility(View.GONE);
                textView.setVisibility(View.GONE);

                gridView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                return gridView;

            }
            else {
                // Example: with 3 free icons, position 4 maps to paid index 1 in both mThumbIdsP
                // and mThumbIdCost.
                int drawableResourceId = mResources.getIdentifier("icon_" + String.valueOf(mThumbIdsP.get(position-mThumbIds.size())), "drawable", mContext.getPackageName());
                imageView.setImageResource(drawableResourceId);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                textView.setText("" + String.valueOf(mThumbIdCost.get(position - mThumbIds.size())));
                // Shows the ingot image and cost again, in case the cell was recycled from a free
                // icon where they were hidden.
                imageIngot.setVisibility(View.VISIBLE);
                textView.setVisibility(View.VISIBLE);

                gridView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            return gridView;
        }
    }
}
