/*
 * Extends SimpleAdapter's binding of ingot pack rows. After the default binding it picks a pack
 * image from the ingot amount and shows a promotion from the row's "skupromo" value. Each row's
 * data is a string map with "ingots", "cost", and optionally "skupromo" and "oldPrice". Any
 * failure during this extra work is caught, and the row keeps SimpleAdapter's default binding.
 */
package com.dornezo.ui.adapters;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.dornezo.ui.views.ButtonPromoPrice;
import com.lanretro.dornezo.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IngotsAdapter extends SimpleAdapter {

    public IngotsAdapter(Context context, List<? extends Map<String, ?>> data,
                      int resource, String[] from, int[] to) {
        super(context, data, resource, from, to);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // SimpleAdapter first binds the mapped fields and handles view recycling; the code below
        // only adjusts that row.
        View view = super.getView(position, convertView, parent);
        try {
            // This is an unchecked cast; row data that is not a HashMap throws ClassCastException,
            // which the catch below absorbs.
            HashMap<String, String> obj = (HashMap<String, String>) getItem(position);
            ImageView imageIngots = (ImageView) view.findViewById(R.id.imageViewIngots);

            // A missing or non-numeric "ingots" value throws here. The image and promo updates are
            // then skipped.
            int ingots = Integer.parseInt( obj.get("ingots"));
            // The amounts 50 and 500, and any amount not listed, share the smallest pack image;
            // larger amounts get progressively larger images.
            switch (ingots) {
                case 50:
                    imageIngots.setImageResource(R.drawable.xlingots);
                    break;
                case 500:
                    imageIngots.setImageResource(R.drawable.xlingots);
                    break;
                case 1200:
                    imageIngots.setImageResource(R.drawable.xxlingots);
                    break;
                case 2500:
                    imageIngots.setImageResource(R.drawable.xxxlingots);
                    break;
                case 6500:
                    imageIngots.setImageResource(R.drawable.xxxxlingots);
                    break;
                case 14000:
                    imageIngots.setImageResource(R.drawable.xxxxxlingots);
                    break;
                case 30000:
                    imageIngots.setImageResource(R.drawable.xxxxxxlingots);
                    break;
                default:
                    imageIngots.setImageResource(R.drawable.xlingots);
            }

            String promo = obj.get("skupromo");
            ImageView promoIngots = (ImageView) view.findViewById(R.id.imageViewPromoIngots);
            ButtonPromoPrice priceIngots = (ButtonPromoPrice) view.findViewById(R.id.tutorialNextArrow);
            RelativeLayout layoutPromo = (RelativeLayout) view.findViewById(R.id.layoutPromoPrice);
            TextView textViewPromo = (TextView) view.findViewById(R.id.textViewPromoPrice);

            // The split check passes for any non-empty string, so a promo with fewer than four
            // underscore-separated parts throws ArrayIndexOutOfBoundsException at val[2] or val[3]
            // and falls into the catch.
            if (promo != null && !promo.equals("") && promo.split("_").length > 0) {
                String[] val = promo.split("_");
                // The third field chooses the kind of promotion and the fourth its value:
                // "quantity" with "2" or "3" shows a multiplier badge, and "price" with "50" or
                // "75" shows a discount label.
                if(val[2].equals("quantity")){
                    if(val[3].equals("2")){
                        promoIngots.setImageResource(R.drawable.x2);
                        promoIngots.setVisibility(View.VISIBLE);
                        layoutPromo.setVisibility(View.INVISIBLE);
                    }else if(val[3].equals("3")){
                        promoIngots.setImageResource(R.drawable.x3);
                        promoIngots.setVisibility(View.VISIBLE);
                        layoutPromo.setVisibility(View.INVISIBLE);
                    }
                    // A quantity promotion shows the cost without a strike. Values other than 2 or
                    // 3 still set the price, but leave the badge visibility as it was.
                    priceIngots.setStrikePrice(false);
                    priceIngots.setText(obj.get("cost"));
                }else if(val[2].equals("price")){
                    if(val[3].equals("50")){
                        textViewPromo.setText("-50%");
                        promoIngots.setVisibility(View.INVISIBLE);
                        layoutPromo.setVisibility(View.VISIBLE);
                    }else if(val[3].equals("75")){
                        textViewPromo.setText("-75%");
                        promoIngots.setVisibility(View.INVISIBLE);
                        layoutPromo.setVisibility(View.VISIBLE);
                    }

                    // When an old price is present, it is struck through and shown above the
                    // current cost on a second line, using an HTML line break.
                    if( obj.get("oldPrice") != null && !obj.get("oldPrice").equals("")){
                        priceIngots.setStrikePrice(true);
                        priceIngots.setText(Html.fromHtml(obj.get("oldPrice") + "<BR />" + obj.get("cost")));
                    }else {
                        priceIngots.setStrikePrice(false);
                        priceIngots.setText(obj.get("cost"));
                    }
                }
            } else {
                // With no promotion, both the badge and the discount label are hidden, so a
                // recycled row does not keep a previous row's promotion.
                priceIngots.setStrikePrice(false);
                priceIngots.setText(obj.get("cost"));
                promoIngots.setVisibility(View.INVISIBLE);
                layoutPromo.setVisibility(View.INVISIBLE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return view;
    }
}
