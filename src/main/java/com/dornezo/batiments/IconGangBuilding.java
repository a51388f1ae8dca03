/*
 * A fragment that draws one gang building's icon and picks its look from the building record that
 * BuildingManager holds for the given type. onCreateView inflates and binds the views, then
 * initUserControls does the work. It branches on whether a record exists, whether the bank is in
 * its hidden window, who owns the building, its level and whether it is active or taken in
 * revenge. The isButton, level and isRevengeClickable fields are read during that call, so
 * setButton, setLevelBuilding and setRevengeClickable only affect it when called beforehand.
 */
package com.dornezo.batiments;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dornezo.ConstantsManager;
import com.dornezo.Player;
import com.dornezo.gang.OneGangActivity;
import com.dornezo.gang.OneGangSherlockActivity;
import com.dornezo.ui.views.GangBuildingIcon;
import com.dornezo.ui.views.IconeGangImageView;
import com.dornezo.ui.views.ProgressionGangView;
import com.dornezo.utils.DateUtil;
import com.lanretro.dornezo.R;

public class IconGangBuilding extends Fragment {

    private GangBuildingIcon img_building = null;
    private ImageView image_gangbuilding_icon_image;

    private ImageView img_gangBuilding_magnifier = null;
    private TextView txt_gangbuilding_icon = null;
    private TextView txt_gangBuilding_level = null;

    private IconeGangImageView view_gangIcon = null;
    private RelativeLayout layout_gangBuilding_level = null;
    private ProgressionGangView progress_gangBuilding_level = null;

    /**
     * Read in initUserControls to show or hide the magnifier; forced back to false when the
     * building belongs to another gang.
     */
    private boolean isButton = false;
    /**
     * Zero hides the level badge in the active and inactive views; it stays zero unless
     * setLevelBuilding ran first.
     */
    private int level = 0;
    /**
     * Captured when the conquered view is prepared and read later by its click listener; zero
     * means a click does nothing.
     */
    private int id_gang_revenge = 0;
    /**
     * Checked only while the conquered view is prepared, so changing it afterwards neither adds
     * nor removes the listener.
     */
    private boolean isRevengeClickable = true;

    /**
     * Kept so the conquered view can look the record up again by type.
     */
    private String buildingType = "";

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_gang_building_icon, container, false);
        this.initCreatedView(view);

        // Starts with no building drawn; initUserControls sets it to exist only once it finds a
        // record.
        img_building.setExist(false);


        return view;
    }

    /**
     * Every other method works through these fields, so this must run before initUserControls or
     * setLevelBuilding, or they hit null views.
     */
    private void initCreatedView(View view) {
        this.img_building = (GangBuildingIcon) view.findViewById(R.id.image_gangbuilding_icon);
        this.image_gangbuilding_icon_image = (ImageView) view.findViewById(R.id.image_gangbuilding_icon_image);
        this.img_gangBuilding_magnifier = (ImageView) view.findViewById(R.id.img_gangBuilding_magnifier);
        this.txt_gangbuilding_icon = (TextView) view.findViewById(R.id.txt_gangbuilding_icon);
        this.txt_gangBuilding_level = (TextView) view.findViewById(R.id.txt_gangBuilding_level);
        this.view_gangIcon = (IconeGangImageView) view.findViewById(R.id.MygangDisplayPreview);
        this.layout_gangBuilding_level = (RelativeLayout) view.findViewById(R.id.layout_gangBuilding_level);
        this.progress_gangBuilding_level = (ProgressionGangView) view.findViewById(R.id.progress_gangBuilding_level);
    }

    /**
     * The k argument is only logged and has no effect on the view.
     */
    public void initUserControls(String buildingType, boolean showLabel, String k) {
        Log.e("PrintFromAata"," k "+k);
        this.buildingType = buildingType;
        img_building.setType(buildingType);


        // With no record, the build or unlock label is shown and the method returns, so every
        // later lookup can assume a non-null record.
        if (BuildingManager.getInstance().getGangBuilding(buildingType) == null) {
            prepareViewNoBuilding(showLabel);
            return;
        }


        // A bank outside its hide window and every other type get the static icon, while a bank
        // inside the window gets the animated image instead; the record is fetched again for each
        // check rather than held.
        if (buildingType.equals("bank") && !DateUtil.isBankHidden(BuildingManager.getInstance().getGangBuilding(buildingType).getStartHideBankDate(), BuildingManager.getInstance().getGangBuilding(buildingType).getEndHideBankDate())) {
            img_building.setExist(true);
            image_gangbuilding_icon_image.setVisibility(View.GONE);
            img_building.setVisibility(View.VISIBLE);
        } else if (buildingType.equals("bank") && DateUtil.isBankHidden(BuildingManager.getInstance().getGangBuilding(buildingType).getStartHideBankDate(), BuildingManager.getInstance().getGangBuilding(buildingType).getEndHideBankDate())) {
            setGifGlideImage();
        } else {
            image_gangbuilding_icon_image.setVisibility(View.GONE);
            img_building.setVisibility(View.VISIBLE);
            img_building.setExist(true);
        }

        // This runs before the magnifier check below, so for another gang's building it overrides
        // a true set through setButton and hides the level badge.
        if (BuildingManager.getInstance().getGangBuilding(buildingType).getId_gang() != Player.getInstance().getGangId()) {
            prepareViewOtherGang();
        }

        if (isButton) {
            img_gangBuilding_magnifier.setVisibility(View.VISIBLE);
        } else {
            img_gangBuilding_magnifier.setVisibility(View.INVISIBLE);
        }

        // Exactly level 15 gets the max-level badge drawable; any other level gets the normal one.
        if (BuildingManager.getInstance().getGangBuilding(buildingType).getCurrentlevel() == 15) {
            progress_gangBuilding_level.setProgressDrawable(getResources().getDrawable(R.drawable.layer_progression_level_max_building_badge));
            progress_gangBuilding_level.setProgressDrawable(getResources().getDrawable(R.drawable.layer_progression_level_max_building_badge));

        } else {
            progress_gangBuilding_level.setProgressDrawable(getResources().getDrawable(R.drawable.layer_progression_level_building_badge));
            progress_gangBuilding_level.setProgressDrawable(getResources().getDrawable(R.drawable.layer_progression_level_building_badge));

        }

        Log.e("buildingtypeInIncon", " gang  1 " + buildingType);
        // Active leads to the active view; inactive and not taken in revenge leads to the inactive
        // view; inactive and taken in revenge shows the avenging gang's emblem.
        if (BuildingManager.getInstance().getGangBuilding(buildingType).isActive()) {

            Log.e("buildingtypeInIncon", " gang 2 " + buildingType);
            prepareViewActiveBuilding();
        } else {
            Log.e("buildingtypeInIncon", " gang 3 " + buildingType);
            if (!BuildingManager.getInstance().getGangBuilding(buildingType).isGangRevenge()) {
                Log.e("buildingtypeInIncon", " gang 4 " + buildingType);
                prepareViewInactiveBuilding();
            } else {
                Log.e("buildingtypeInIncon", " gang 5 " + buildingType);
                prepareViewConqueredBuilding();
            }
        }
    }

    /**
     * Swaps the plain ImageView in for the custom icon and has Glide play bank_hidden as a GIF,
     * caching source data on disk; it needs getContext, so the fragment must be attached.
     */
    public void setGifGlideImage() {
        image_gangbuilding_icon_image.setVisibility(View.VISIBLE);
        img_building.setVisibility(View.GONE);
        Glide.with(getContext()).load(R.drawable.bank_hidden).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).crossFade().into(image_gangbuilding_icon_image);
    }

    /**
     * The badge shows only for a non-zero level, e.g. after setLevelBuilding(4); with level 0 it
     * is made invisible but still takes space.
     */
    private void prepareViewActiveBuilding() {
        img_building.setActive(true);
        txt_gangbuilding_icon.setVisibility(View.GONE);
        view_gangIcon.setVisibility(View.GONE);
        if (level == 0) {
            layout_gangBuilding_level.setVisibility(View.INVISIBLE);
        } else {
            layout_gangBuilding_level.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same as the active view except the icon is drawn inactive.
     */
    private void prepareViewInactiveBuilding() {
        img_building.setActive(false);
        txt_gangbuilding_icon.setVisibility(View.GONE);
        view_gangIcon.setVisibility(View.GONE);
        if (level == 0) {
            layout_gangBuilding_level.setVisibility(View.INVISIBLE);
        } else {
            layout_gangBuilding_level.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the avenging gang's icon built from its icon, border, background and level ids in the
     * record; an exception there is printed and the id and listener are still set.
     */
    private void prepareViewConqueredBuilding() {

        img_building.setActive(false);
        txt_gangbuilding_icon.setVisibility(View.GONE);
        view_gangIcon.setVisibility(View.VISIBLE);
        try {
            view_gangIcon.setGangDataFromData(BuildingManager.getInstance().getGangBuilding(buildingType).getId_icon_revenge(), BuildingManager.getInstance().getGangBuilding(buildingType).getId_bordercolor_revenge(), BuildingManager.getInstance().getGangBuilding(buildingType).getId_backgroundcolor_revenge(), BuildingManager.getInstance().getGangBuilding(buildingType).getLevel_revenge());
        } catch (Exception e) {
            e.printStackTrace();
        }
        id_gang_revenge = BuildingManager.getInstance().getGangBuilding(buildingType).getId_gang_revenge();

        if (this.isRevengeClickable) {
            this.view_gangIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A zero id ignores the click; otherwise the gang screen opens with the id
                    // passed as a string, e.g. 42 becomes "42".
                    if (id_gang_revenge != 0) {
                        Log.e("GangInfoScreenCalled", " j  ");
                        final Intent intent = new Intent(getActivity().getBaseContext(), OneGangSherlockActivity.class);
                        intent.putExtra(OneGangActivity.EXTRA_GANG_ID, "" + id_gang_revenge);
                        startActivity(intent);

                    }

                }
            });
        }
    }

    private void prepareViewNoBuilding(boolean showLabel) {
        // The label is made visible only when showLabel is true; otherwise its current visibility
        // is left as is.
        if (showLabel) {
            txt_gangbuilding_icon.setVisibility(View.VISIBLE);
        }
        // The constant is parsed as an int, so a non-numeric value throws here. With a threshold
        // of 3, gang level 2 gets the "enabled at level 3" text and gang level 3 gets the build
        // prompt.
        int initialLevToBuild = Integer.parseInt(ConstantsManager.getInstance().getValue("buildingGeneralconst", "initialLvlToBuild"));
        if (initialLevToBuild > Player.getInstance().getGangLevel()) {
            txt_gangbuilding_icon.setText(getString(R.string.enabled_at_gang_level_x, initialLevToBuild));
        } else {
            txt_gangbuilding_icon.setText(getString(R.string.build_something, getString(R.string.gang_building_label)));
        }
        view_gangIcon.setVisibility(View.GONE);
        layout_gangBuilding_level.setVisibility(View.INVISIBLE);
        img_building.setExist(false);
    }

    private void prepareViewOtherGang() {
        // Clearing the flag here is what makes the later magnifier check hide it.
        isButton = false;

        layout_gangBuilding_level.setVisibility(View.INVISIBLE);
    }

    public boolean isButton() {
        return isButton;
    }

    public void setButton(boolean isButton) {
        this.isButton = isButton;
    }

    /**
     * Shows the badge for any level, including 0, but the prepare methods called later by
     * initUserControls can hide it again. It needs the bound views, since only the text view is
     * null-checked.
     */
    public void setLevelBuilding(int level) {
        this.level = level;
        layout_gangBuilding_level.setVisibility(View.VISIBLE);
        if (txt_gangBuilding_level != null) {
            txt_gangBuilding_level.setText(level + "");
        }
        img_building.setLevel(level);
    }

    public boolean isRevengeClickable() {
        return isRevengeClickable;
    }

    /**
     * Must be set before initUserControls to decide whether the conquered emblem gets a click
     * listener.
     */
    public void setRevengeClickable(boolean isRevengeClickable) {
        this.isRevengeClickable = isRevengeClickable;
    }

}
