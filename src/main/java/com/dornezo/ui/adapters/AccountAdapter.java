/*
 * Supplies the pages of an account pager, each an AccountFragment for one CONTENT key, built with
 * the player data and display values held by the adapter. setData replaces those values and moves
 * the item ids forward, and getItemPosition reports every page as gone. A later rebuild of the
 * pager therefore makes fresh fragments with the new arguments instead of reusing old ones.
 * setData only stores values; the pages change when the pager is next asked to rebuild.
 */
package com.dornezo.ui.adapters;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.dornezo.compte.AccountFragment;
import com.dornezo.typesCD.DataPlayerCD;

public class AccountAdapter extends FragmentPagerAdapter {
    protected static final String[] CONTENT = new String[]{"progression", "ressource", "description"};

    DataPlayerCD playerRet = null;
    boolean myself = false;
    int gangIconId = 0;
    int borderColor = 0;
    int backgroundColor = 0;
    int level = -1;
    // Bumped by setData so rebuilt pages get new fragment tags instead of the cached fragments.
    long dataVersion = 0;

    public AccountAdapter(FragmentManager fm, DataPlayerCD playerRet, boolean myself, int gangIconId, int borderColor, int backgroundColor, int level) {
        super(fm);
        this.setData(playerRet, myself, gangIconId, borderColor, backgroundColor, level);
    }

    public void setData(DataPlayerCD playerRet, boolean myself, int gangIconId, int borderColor, int backgroundColor, int level) {
        this.playerRet = playerRet;
        this.myself = myself;
        this.gangIconId = gangIconId;
        this.borderColor = borderColor;
        this.backgroundColor = backgroundColor;
        this.level = level;
        this.dataVersion++;
    }

    @Override
    public long getItemId(int position) {
        // Ids advance by CONTENT.length per data version, so no two versions share an id. After
        // the constructor's setData the version is 1 and the pages get ids 3, 4 and 5; after one
        // more setData they get 6, 7 and 8.
        return dataVersion * CONTENT.length + position;
    }

    @Override
    public Fragment getItem(int x) {
        Fragment fragment = AccountFragment.newInstance(CONTENT[x]);
        if (fragment != null) {
            Bundle args = new Bundle();
            args.putInt("position", x);
            args.putBoolean("myself", myself);
            args.putInt("gangIconId", gangIconId);
            args.putInt("borderColor", borderColor);
            args.putInt("backgroundColor", backgroundColor);
            args.putInt("level", level);
            // x serves as both the CONTENT index and the stored position. playerRet is only added
            // when set, so the page must cope with its absence.
            if (null != playerRet) {
                args.putSerializable("playerRet", playerRet);
            }
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public int getCount() {
        if (myself) {
            return 3;// the description page is only shown for the player's own account
        } else {
            return 2;
        }
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
