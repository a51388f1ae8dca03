/*
 * Hosts the tutorial's commerce screen with two fragments, one for buying men and one for premium
 * items, placed straight into the window content. onCreate configures a tabbed action bar and then
 * hides it, so fragments are switched by code and not by tabs. setupFragments adds both fragments
 * hidden, reusing restored ones after a recreation, and showFragment then reveals the men
 * fragment. mVisible records the shown fragment so the next switch can hide it, and the back key
 * does nothing on this screen.
 */
package com.dornezo.tutorial;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.MotionEvent;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dornezo.BaseDorneZoSherlockFragmentActivity;
import com.lanretro.dornezo.R;

public class CommerceManagerTutorial extends BaseDorneZoSherlockFragmentActivity {

    /**
     * Bundle key under which the selected navigation index is saved and looked up again on
     * recreation.
     */
    public static String ACTIVE_TAB = "activeTab";
    private CommerceMenActivityTutorial frag0 = null;
    private CommercePremiumActivityTutorial frag1 = null;
    private Fragment mVisible = null;
    private ActionBar mActionBar;

    /**
     * Returning true consumes ACTION_OUTSIDE touches that land outside the window. Every other
     * event is reported as unhandled.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_OUTSIDE) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commerce_tab);

        mActionBar = getSupportActionBar();
        mActionBar.setTitle(getBaseContext().getString(R.string.commerce));
        mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.top_navigation));
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        mActionBar.hide();
        if (savedInstanceState != null && mActionBar.getTabCount() > 0) {
            getSupportActionBar().setSelectedNavigationItem(savedInstanceState.getInt(ACTIVE_TAB));
        }
        // setupFragments must run first. It creates frag0 and queues the transaction that hides
        // it, so showFragment's later commit is the one that leaves frag0 visible.
        setupFragments();
        showFragment(frag0);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt(ACTIVE_TAB, getSupportActionBar().getSelectedNavigationIndex());
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // No item is handled, including the home-as-up button enabled in onCreate. Returning false
        // reports every selection as not consumed.
        switch (item.getItemId()) {
        default:
            return false;
        }
    }

    /**
     * A null fragment is ignored. Otherwise one fade-animated transaction hides the currently
     * visible fragment, if any, and shows f. mVisible is then updated so the next call knows what
     * to hide.
     */
    private void showFragment(Fragment f) {
        if (f == null) {
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        // Animation when switch between tabs
        ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);

        if (mVisible != null) {
            ft.hide(mVisible);
        }
        ft.show(f).commit();
        mVisible = f;
    }

    private void setupFragments() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // After a recreation the restored fragments are reused rather than added again.
        for (Fragment f : fm.getFragments()) {
            if (f instanceof CommerceMenActivityTutorial) frag0 = (CommerceMenActivityTutorial) f;
            if (f instanceof CommercePremiumActivityTutorial) frag1 = (CommercePremiumActivityTutorial) f;
        }
        if (frag0 == null) {
            frag0 = new CommerceMenActivityTutorial();
            ft.add(android.R.id.content, frag0, frag0.TAG);
        }
        ft.hide(frag0);
        if (frag1 == null) {
            frag1 = new CommercePremiumActivityTutorial();
            ft.add(android.R.id.content, frag1, frag1.TAG);
        }
        ft.hide(frag1);
        ft.commit();
    }

    /**
     * super is not called, so the back key neither pops fragments nor closes the activity.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * All three callbacks are empty, so a tab change switches no fragment through this listener.
     */
    class MyTabListener implements ActionBar.TabListener {

        @Override
        public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
        }

        @Override
        public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        }

        @Override
        public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
        }
    }
}
