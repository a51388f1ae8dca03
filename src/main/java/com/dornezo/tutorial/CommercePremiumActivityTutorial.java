/*
 * Shows the premium tab of the commerce tutorial with its purchase buttons taken out of play. The
 * ingot and refill buttons are GONE, and the wards button is INVISIBLE so it still holds its
 * place. The image_arrow_right view is made visible. All views are found through the activity once
 * it exists, not through this fragment's own view.
 */
package com.dornezo.tutorial;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.lanretro.dornezo.R;

public class CommercePremiumActivityTutorial extends Fragment {

    private Button buttonBuyIngots = null;
    private Button buttonCommerceWards = null;
    private Button buttonCommerceReffils = null;
    /**
     * Tag under which CommerceManagerTutorial adds this fragment to the window content.
     */
    public final String TAG = "CommercePremiumActivity";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_commerce_objects, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        buttonBuyIngots = (Button) getActivity().findViewById(R.id.buttonBuyIngots);
        buttonCommerceWards = (Button) getActivity().findViewById(R.id.buttonCommerceBuyWards);
        buttonCommerceReffils = (Button) getActivity().findViewById(R.id.buttonCommerceBuyReffils);

        buttonBuyIngots.setVisibility(View.GONE);
        buttonCommerceWards.setVisibility(View.INVISIBLE);
        buttonCommerceReffils.setVisibility(View.GONE);
        ImageView arrow = (ImageView) getActivity().findViewById(R.id.image_arrow_right);
        arrow.setVisibility(View.VISIBLE);
    }

}
