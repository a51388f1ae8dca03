/*
 * Hosts the gang screens as action-bar tabs: position 0 is the local ranking, 1 all gangs, 2 the
 * player's gang, 3 gang chat and 4 settings, which is added only for a leader. Each fragment is
 * created when its tab is first selected and added to android.R.id.content. It is then displayed
 * through showFragment, which hides the fragment recorded in mVisible, so the latest shown
 * replaces the previous one. Tab changes also switch which options-menu items are visible, through
 * setupBoutonsMyGang and setupBoutonsTchatGang; these do nothing until onCreateOptionsMenu has
 * stored mMenu. While a mini tutorial runs, the tabs are hidden, back and Up are restricted, and
 * menu clicks advance the gang-invitation steps.
 */
package com.dornezo.gang;

import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dornezo.BaseDorneZoSherlockFragmentActivity;
import com.dornezo.Player;
import com.dornezo.miniTutorial.MiniTutorialManager;
import com.dornezo.miniTutorial.StepGangInvitation;
import com.dornezo.social.BadgeNotifMenuConstructor;
import com.dornezo.ui.widget.ToastCd;
import com.lanretro.dornezo.R;

/**
 * Activitée qui affcihe les infomations des différent gang et rend l'information du gang du joueur
 */
public class GangActivity extends BaseDorneZoSherlockFragmentActivity{


    private static final String TAG = GangActivity.class.getSimpleName();
    /**
     * Bundle key whose int value is the tab index reselected when the activity is recreated.
     */
    public static String ACTIVE_TAB = "activeTab";

    private OneGangActivity fragMyGang;
    private AllGangsActivity fragAllgang;
    /**
     * The anonymous menu listeners read this static field when clicked, and several handlers
     * refresh it from MiniTutorialManager.getInstance() before use.
     */
    private static MiniTutorialManager miniTutorialManager;
    private TchatGangActivity fragTchatGangActivity;
    private SettingsGangActivity fragSettingMyGang;
    private AllGangLocaleActivity fragClassementLocal;


    private ActionBar mActionBar;
    private Menu mMenu;
    /**
     * The fragment currently shown by showFragment; the next call hides it before showing another,
     * so it must stay in step with every show.
     */
    private Fragment mVisible;
    private Player playerClass = null;
    /**
     * Static so code outside this activity can reach the local-ranking tab; onDestroy clears it
     * only while it still belongs to this instance.
     */
    public static ActionBar.Tab tabClassementLocal = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // After a recreation the fragment manager has restored the old tab fragments, which no
        // field points at any more; they are removed so the tabs below build the only copies.
        if (savedInstanceState != null) {
            FragmentTransaction removal = getSupportFragmentManager().beginTransaction();
            for (Fragment fragment : getSupportFragmentManager().getFragments())
                removal.remove(fragment);
            // commitNow runs the removal at once, so the old fragments are gone before the tabs
            // below add new ones.
            removal.commitNow();
        }



        mActionBar = getSupportActionBar();
        mActionBar.setTitle(getBaseContext().getString(R.string.gang));
        mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.top_navigation));

        mActionBar.setDisplayHomeAsUpEnabled(true);
        playerClass = Player.getInstance();


        // Tabs mode must be set before the tabs are added, since the action bar runs tab listeners
        // only in that mode.
        mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        miniTutorialManager = MiniTutorialManager.getInstance();
        // During the gang-invitation tutorial the player's own gang tab at position 2 is opened
        // first, whatever defaultTab held.
        if(miniTutorialManager.isDoingMiniTuto() && miniTutorialManager.getType() == MiniTutorialManager.MiniTutorialType.GANG_INVITATION){
            defaultTab=2;
        }

        tabClassementLocal = mActionBar.newTab()
                .setCustomView( BadgeNotifMenuConstructor.renderTabView(this.getBaseContext(), R.string.locale, R.drawable.tabicon_gang_gangs,-1,this.getResources()))
                .setTabListener(new MyTabListener());

        // The third argument selects the tab only when its position equals defaultTab, and
        // selecting it runs onTabSelected, which builds its fragment.
        mActionBar.addTab(tabClassementLocal,0,defaultTab==0);

        ActionBar.Tab tab = mActionBar.newTab()
                .setCustomView( BadgeNotifMenuConstructor.renderTabView(this.getBaseContext(), R.string.gangs, R.drawable.tabicon_gang_gangs_global,-1,this.getResources()))
                .setTabListener(new MyTabListener());

        mActionBar.addTab(tab,1,defaultTab==1);

        ActionBar.Tab tab_my_gang = mActionBar.newTab()
                .setCustomView( BadgeNotifMenuConstructor.renderTabView(this.getBaseContext(), R.string.title_mon_gang, R.drawable.tabicon_gang_me,-1,this.getResources()))
                .setTabListener(new MyTabListener());

        mActionBar.addTab(tab_my_gang, 2,defaultTab==2);

        ActionBar.Tab tab_tchat_gang = mActionBar.newTab()
                .setCustomView( BadgeNotifMenuConstructor.renderTabView(this.getBaseContext(), R.string.title_global_chat, R.drawable.tabicon_gang_tchat,-1,this.getResources()))
                .setTabListener(new MyTabListener());
        mActionBar.addTab(tab_tchat_gang, 3,defaultTab==3);

        // Only a leader gets position 4, so for other players a defaultTab of 4 matches no tab.
        if(playerClass.getIsLeader()) {
            ActionBar.Tab tab_settings_gang = mActionBar.newTab()
                    .setCustomView( BadgeNotifMenuConstructor.renderTabView(this.getBaseContext(), R.string.action_settings, R.drawable.mi_setting, -1,this.getResources()))
                    .setTabListener(new MyTabListener());
            mActionBar.addTab(tab_settings_gang, 4,defaultTab==4);
        }


        // During any mini tutorial the tab bar is hidden by switching to standard mode; otherwise
        // tabs mode is kept.
        if(miniTutorialManager.isDoingMiniTuto())
        {
            mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

        }
        else
        {
            mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        }


        // In tabs mode, reselecting the saved index runs onTabSelected for that tab, which
        // rebuilds its fragment after the removal at the top.
        if (savedInstanceState != null)
            getSupportActionBar().setSelectedNavigationItem(
                    savedInstanceState.getInt(ACTIVE_TAB));

        // setupFragments commits its own transaction that adds the local-ranking fragment hidden
        // if it is missing, so case 0 below finds it already created.
        setupFragments();
        FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();

        // Each case builds the defaultTab fragment only when the tab listener has not already done
        // so, then shows it; ft carries those additions and is committed last.
        switch (defaultTab)
        {

            case 0:
            if(fragClassementLocal == null)
            {
                fragClassementLocal = new AllGangLocaleActivity();
                ft.add(android.R.id.content, fragClassementLocal, "AllGangLocaleActivity");

            }
            showFragment(fragClassementLocal);
                break;

            case 1:
                if(fragAllgang == null)
                {
                    fragAllgang = new AllGangsActivity();
                    ft.add(android.R.id.content, fragAllgang);
                    ft.hide(fragAllgang);
                }
                showFragment(fragAllgang);
                break;

            case 2:
                if(fragMyGang == null)
                {
                    fragMyGang = new OneGangActivity();
                    fragMyGang.is_trahison = false;
                    ft.add(android.R.id.content, fragMyGang, fragMyGang.TAG);

                }
                showFragment(fragMyGang);
                break;
            case 3:
                if(fragTchatGangActivity == null)
                {
                    fragTchatGangActivity = new TchatGangActivity();
                    ft.add(android.R.id.content, fragTchatGangActivity, "TchatGangActivity");
                }
                showFragment(fragTchatGangActivity);

                break;
            case 4:
                // For a non-leader a defaultTab of 4 shows nothing, matching the absent settings
                // tab.
                if(Player.getInstance().getIsLeader()) {
                    if (fragSettingMyGang == null) {
                        fragSettingMyGang = new SettingsGangActivity();
                        ft.add(android.R.id.content, fragSettingMyGang, fragSettingMyGang.TAG);
                    }
                    showFragment(fragSettingMyGang);
                }
                break;
        }



        ft.commit();

    }

    class MyTabListener implements ActionBar.TabListener
    {
        /**
         * The action bar commits arg1 after this returns, so new fragments are added to it, while
         * showFragment commits the show in a separate transaction.
         */
        @Override
        public void onTabSelected(ActionBar.Tab tab, FragmentTransaction arg1)
        {

            /**
             * DEBUT DE LA PARTI DE SELECTION DU MENU CLASSEMENTLOCAL
             */
            if(tab.getPosition() == 0)
            {

                // Tabs 0 and 1 hide both the my-gang and the chat menu items; each call is guarded
                // because setupBoutonsMyGang reads fragMyGang.
                if(fragTchatGangActivity!=null) setupBoutonsTchatGang(false);
                if(fragMyGang!=null) setupBoutonsMyGang(false);

                /**
                 * Je charge le fragment du menu
                 */
                if(fragClassementLocal == null)
                {
                    fragClassementLocal = new AllGangLocaleActivity();
                    arg1.add(android.R.id.content, fragClassementLocal, "AllGangLocaleActivity");
                }
                showFragment(fragClassementLocal);
            }

            /**
             * DEBUT DE LA PARTI DE SELECTION DU MENU GANGS
             */


            if(tab.getPosition() == 1)
            {

                if(fragTchatGangActivity!=null) setupBoutonsTchatGang(false);
                if(fragMyGang!=null) setupBoutonsMyGang(false);

                /**
                 * Je charge le fragment du menu
                 */
                if(fragAllgang == null)
                {
                    fragAllgang = new AllGangsActivity();
                    arg1.add(android.R.id.content, fragAllgang);
                }
                showFragment(fragAllgang);

            }

            /**
             * DEBUT DE LA PARTI DE SELECTION DU MENU MON GANG
             */


            else
                if(tab.getPosition() == 2)
                {

                    // Only the my-gang tab shows its action and invitation items; the chat refresh
                    // item is hidden first.
                    if(fragTchatGangActivity!=null) setupBoutonsTchatGang(false);
                /**
                 * Je charge le fragment du menu
                 */
                if(fragMyGang == null)
                {
                    fragMyGang = new OneGangActivity();
                    fragMyGang.is_trahison = false;
                    arg1.add(android.R.id.content, fragMyGang, fragMyGang.TAG);
                }
                    setupBoutonsMyGang(true);
                    Log.v(TAG, "Je vais afficer le menu pour les gangs");
                showFragment(fragMyGang);

            }
            else

            if(tab.getPosition() == 3)
            {

                /**
                 * Je charge le fragment du menu
                 */
                if(fragTchatGangActivity == null)
                {
                    fragTchatGangActivity = new TchatGangActivity();
                    arg1.add(android.R.id.content, fragTchatGangActivity, "TchatGangActivity");
                }

                // Any exception from switching the menu items is swallowed, so the chat fragment
                // is still shown.
                if(fragMyGang!= null)
                {
                    try {
                        setupBoutonsMyGang(false);
                    }
                    catch (Exception exc)
                    {

                    }
                }
                if(fragTchatGangActivity!= null)
                {
                    try{
                        setupBoutonsTchatGang(true);
                    }
                    catch (Exception exc)
                    {

                    }
                }

                showFragment(fragTchatGangActivity);



            }
            else
                if(tab.getPosition() == 4)
                {

                /**
                 * Je charge le fragment du menu
                 */

                    if(fragMyGang!= null)
                    {
                        setupBoutonsMyGang(false);
                        // The my-gang fragment is removed and cleared, so the next
                        // visit to tab 2 builds a new one and re-reads its data.
                        arg1.remove(fragMyGang);
                        fragMyGang = null;
                    }
                    if(fragTchatGangActivity!= null)
                    {
                        try{
                            setupBoutonsTchatGang(false);
                        }
                        catch (Exception exc)
                        {

                        }
                    }

                    if(Player.getInstance().getIsLeader()) {
                        if (fragSettingMyGang == null) {
                            fragSettingMyGang = new SettingsGangActivity();
                            arg1.add(android.R.id.content, fragSettingMyGang, fragSettingMyGang.TAG);
                        }
                        showFragment(fragSettingMyGang);
                    }

            }



        }

        /**
         * Reselecting or leaving a tab needs no work, since showFragment hides the previous
         * fragment when the next is shown.
         */
        @Override
        public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft)
        {

        }

        @Override
        public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft)
        {

        }
    }

    /**
     * Adds the local-ranking fragment in a hidden state if it is missing, committing its own
     * transaction; a later showFragment commit makes it visible.
     */
    private void setupFragments()
    {
        FragmentManager fm = this.getSupportFragmentManager();

        FragmentTransaction ft = fm.beginTransaction();

        playerClass = Player.getInstance();
        if(fragClassementLocal == null)
        {
            fragClassementLocal = new AllGangLocaleActivity();
            ft.add(android.R.id.content, fragClassementLocal, "AllGangLocaleActivity");

        }
        ft.hide(fragClassementLocal);
        ft.commit();
    }

    /**
     * Ignores null. Otherwise it hides the fragment recorded in mVisible, shows the given one with
     * a fade, commits, and records it so the next call knows what to hide.
     */
    public void showFragment(Fragment fragment)
    {
        if(fragment==null)
        {
            return;
        }
        FragmentManager fm = this.getSupportFragmentManager();

        FragmentTransaction ft = fm.beginTransaction();

        ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        if(mVisible!=null)
        {
            ft.hide(mVisible);

        }
        ft.show(fragment).commit();
        mVisible=fragment;


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.gang_activity_menu, menu);
        this.mMenu = menu;
        // The homezone entry gets the normal title when a homezone can be set, and an HTML-styled
        // disabled title otherwise.
        if (Player.getInstance().isSetHomezone()) {
            mMenu.findItem(R.id.buttonSetHomezone).setTitle(R.string.set_homezone);
        } else {
            mMenu.findItem(R.id.buttonSetHomezone).setTitle(Html.fromHtml(getString(R.string.set_homezone_disabled)));
        }

        // When the chat tab opened first, its listener ran before mMenu existed and could not show
        // the refresh item, so it is shown here.
        if(defaultTab==3)
            setupBoutonsTchatGang(true);

        miniTutorialManager = MiniTutorialManager.getInstance();
        if(miniTutorialManager.isDoingMiniTuto() )
        {
            // At the tutorial step that asks for the menu button, the my-gang items are made
            // visible and two listeners chain the next steps.
            if (miniTutorialManager.getCurrentStepName().equals(StepGangInvitation.CLICK_ON_MENU_BUTTON.name()))
            {
                setupBoutonsMyGang(true);
                mMenu.findItem(R.id.buttonMenuGangAction).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem arg0) {
                        // The step is rechecked at click time, so later clicks do nothing here.
                        // Returning false leaves the click unconsumed, so normal menu handling
                        // continues.
                        if(miniTutorialManager.isDoingMiniTuto() && miniTutorialManager.getCurrentStepName().equals(StepGangInvitation.CLICK_ON_MENU_BUTTON.name())) {
                            miniTutorialManager.goToNextStep();
                            fragMyGang.hideArrowOnMenuButton();
                            // The other entries are disabled and the invitations item gets an
                            // arrow icon, leaving that entry as the one to tap for the next step.
                            mMenu.findItem(R.id.buttonMenuGangSearch).setEnabled(false);
                            mMenu.findItem(R.id.buttonMenuGangDiplomatie).setEnabled(false);
                            mMenu.findItem(R.id.buttonMenuGangQuitterGang).setEnabled(false);

                            mMenu.findItem(R.id.buttonManageInvitationsgangMenu).setIcon(R.drawable.arrow_right);
                        }
                        return false;
                    }
                });


                mMenu.findItem(R.id.buttonManageInvitationsgangMenu).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem arg0) {
                        // On the applications step the tutorial ends and the activity finishes.
                        // Returning false still lets onOptionsItemSelected open the join requests
                        // through seeGangJoinRequest.
                        if(miniTutorialManager.isDoingMiniTuto() && miniTutorialManager.getCurrentStepName().equals(StepGangInvitation.CLICK_ON_APPLICATIONS.name())) {
                            miniTutorialManager.endMiniTutorial();
                            finish();
                            mMenu.findItem(R.id.buttonManageInvitationsgangMenu).setIcon(R.drawable.ic_invitation);
                        }
                        return false;
                    }
                });
            }
        }
        else {
            // Outside the tutorial the invitations item gets its normal icon, replacing the arrow
            // set during the tutorial.
            mMenu.findItem(R.id.buttonManageInvitationsgangMenu).setIcon(R.drawable.ic_invitation);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Shows or hides the my-gang menu items, and does nothing before the menu exists. When the
     * menu exists it reads fragMyGang, so callers check that fragment first.
     */
    private void setupBoutonsMyGang(boolean enbale)
    {
        if(mMenu!=null) {
            mMenu.findItem(R.id.buttonMenuGangAction).setVisible(enbale);
            // Only a leader or adjoint gets the invitations item tied to enbale; the merge item
            // follows leadership, not enbale.
            if (playerClass.getIsAdjoint() || playerClass.getIsLeader()) {

                mMenu.findItem(R.id.buttonManageInvitationsgangMenu).setVisible(enbale);
                mMenu.findItem(R.id.buttonMenuGangMergeGang).setVisible(playerClass.getIsLeader());
                // With pending requests the fragment shows its warning and the title gains the
                // count; for example, 3 requests give the request title followed by " (3)".
                if(fragMyGang.nbInvitationGang()>0)
                {
                    fragMyGang.warningInvitations();
                    mMenu.findItem(R.id.buttonManageInvitationsgangMenu)
                            .setTitle(getString(R.string.title_view_gang_request)
                                    + " (" + fragMyGang.nbInvitationGang() + ")");

                }
            } else {
                if (fragMyGang.nbInvitationGang() > 0) {
                    mMenu.findItem(R.id.buttonManageInvitationsgangMenu).setVisible(true);
                } else {
                    mMenu.findItem(R.id.buttonManageInvitationsgangMenu).setVisible(true);
                }
            }
        }

    }

    /**
     * Shows or hides only the chat refresh item, and does nothing before the menu exists.
     */
    private void setupBoutonsTchatGang(boolean enbale)
    {
        if(mMenu!=null) {
            mMenu.findItem(R.id.buttonMenuGangrefresh).setVisible(enbale);

        }

    }

    /**
     * Most entries forward to the my-gang fragment; the method returns false for every item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.buttonMenuGangSearch:fragMyGang.rechercherGang();
                break;

            case R.id.buttonSetHomezone:
                // The homezone is set only when the player state allows it; otherwise a short
                // toast explains the limit.
                if (Player.getInstance().isSetHomezone()) {
                    fragMyGang.setHomeZone();
                } else {
                    ToastCd.makeText(GangActivity.this, "You can only set the homezone as a beginner and only if you are alone in your gang", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.buttonMenuGangQuitterGang:fragMyGang.quitterGang();
                break;
            case R.id.buttonMenuGangMergeGang:fragMyGang.mergeGang();
                break;
            case R.id.buttonMenuGangrefresh:  /*
                                                 * Boton refresh
                                                 */
                TchatGangActivity.NEED_REFRESH = true;
                fragTchatGangActivity.refresh();
                break;
            case R.id.buttonMenuGangDiplomatie:fragMyGang.affcheDiplomatie();
                break;
            case R.id.buttonManageInvitationsgangMenu:fragMyGang.seeGangJoinRequest();
                break;
            case android.R.id.home:
                miniTutorialManager = MiniTutorialManager.getInstance();
                // During a tutorial, Up finishes the activity except on the two gang-invitation
                // steps, which are finished through the menu.
                if(miniTutorialManager.isDoingMiniTuto())
                {
                    if(!miniTutorialManager.getCurrentStepName().equals(StepGangInvitation.CLICK_ON_APPLICATIONS.name()) && !miniTutorialManager.getCurrentStepName().equals(StepGangInvitation.CLICK_ON_MENU_BUTTON.name()))
                        finish();
                }
                else
                {
                    finish();
                }
                break;

        }
        return false;
    }

    /**
     * Back finishes the activity only outside a mini tutorial; super is not called, so during a
     * tutorial the key does nothing.
     */
    @Override
    public void onBackPressed()
    {
        miniTutorialManager = MiniTutorialManager.getInstance();
        if(!miniTutorialManager.isDoingMiniTuto())
            finish();
    }


    /**
     * Target of a layout onClick attribute, forwarded to the settings fragment, which exists only
     * after a leader has opened tab 4.
     */
    public void onClickRadioButton(View view) {
        fragSettingMyGang.onClickRadioButton(view);
    }

    @Override
    protected void onDestroy() {
        // tabClassementLocal is static and a newer instance may already have replaced it, so it is
        // cleared only while it is still this action bar's first tab.
        if (mActionBar != null && mActionBar.getTabCount() > 0 && tabClassementLocal == mActionBar.getTabAt(0)) {
            tabClassementLocal = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-applies the homezone title on each resume, using the same rule as
        // onCreateOptionsMenu, once the menu exists.
        if (mMenu!=null){
            if (Player.getInstance().isSetHomezone()) {
                mMenu.findItem(R.id.buttonSetHomezone).setTitle(R.string.set_homezone);
            } else {
                mMenu.findItem(R.id.buttonSetHomezone).setTitle(Html.fromHtml(getString(R.string.set_homezone_disabled)));
            }
        }
    }
}
