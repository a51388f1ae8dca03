/*
 * Hosts the invitation screens. Leaders and adjoints get two action-bar tabs, private invitations
 * at position 0 and gang requests at position 1, while other players see only their own
 * invitations, without tabs. After a recreation the fragments are found again by tag; otherwise
 * each is created on first use. They are displayed by showFragment, which hides the one recorded
 * in mVisible. Row clicks wired from layouts reach the myClick methods and are forwarded to the
 * matching fragment, and refresh, called through DemandeCdAdapter.CandidatureInterface, reloads
 * the fragment that the invitation type belongs to.
 */
package com.dornezo.gang;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dornezo.BaseDorneZoSherlockFragmentActivity;
import com.dornezo.Player;
import com.dornezo.enums.EnumInvitation;
import com.dornezo.ui.adapters.DemandeCdAdapter;
import com.lanretro.dornezo.R;

public class ManageInvitationFragmentManager extends BaseDorneZoSherlockFragmentActivity implements DemandeCdAdapter.CandidatureInterface
{
        /**
         * Bundle key for the selected tab index, written in onSaveInstanceState and read back only
         * for leaders and adjoints.
         */
        public static String ACTIVE_TAB = "activeTab";
        private Fragment mVisible;

        private ManageInvitationGang 		fragGestionInvitGang;
        private ManageMyInvitation fragMyInvitation;

        private ActionBar mActionBar;


        @Override
        protected void onCreate(Bundle savedInstanceState)
        {
                super.onCreate(savedInstanceState);
                setContentView(R.layout.activity_manage_invitation_fragment_manager);
                // Looking fragments up by tag reuses the ones restored after a recreation, so
                // setupFragments and the tab listener do not add second copies.
                fragMyInvitation = (ManageMyInvitation) getSupportFragmentManager().findFragmentByTag(TAG_MY_INVITATION);
                fragGestionInvitGang = (ManageInvitationGang) getSupportFragmentManager().findFragmentByTag(TAG_GANG);


                mActionBar = getSupportActionBar();
                mActionBar.setTitle(getBaseContext().getString(R.string.title_gerer_les_invitation));
                mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.top_navigation));
                mActionBar.setDisplayHomeAsUpEnabled(true);
                Player playerClass = Player.getInstance();
                if (!playerClass.getIsLeader() && !playerClass.getIsAdjoint())
                {
                        // setupFragments commits a hide before showFragment commits a show, so the
                        // invitations fragment ends visible.
                        setupFragments();
                        showFragment(fragMyInvitation);
                } else
                {
                        mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

                        ActionBar.Tab tab = mActionBar.newTab()
                                .setText(getBaseContext().getString(R.string.title_tab_private))
                                .setTabListener(new MyTabListener());

                        // As the first tab added, this one becomes selected, and its listener
                        // creates and shows the private invitations fragment.
                        mActionBar.addTab(tab);

                        ActionBar.Tab menuGang = mActionBar.newTab();
                        menuGang.setText(getBaseContext().getString(R.string.gang));
                        menuGang.setTabListener(new MyTabListener());

                        mActionBar.addTab(menuGang);

                        // A saved index reselects that tab, which runs the listener for it.
                        if (savedInstanceState != null)
                                getSupportActionBar().setSelectedNavigationItem(
                                        savedInstanceState.getInt(ACTIVE_TAB));
                        setupFragments();
                        // setupFragments always hides fragMyInvitation, so the current fragment is
                        // shown again here, or the invitations fragment if none has been shown.
                        showFragment(mVisible != null ? mVisible : fragMyInvitation);
                }

        }

        /**
         * Methode qui correspond au caractere accepteMyinvitation cliqur,
         *
         * @param view
         */

        public void myClick(View view)
        {
                // These handlers serve onClick attributes in the fragment layouts; each passes the
                // view and this activity to the fragment that owns the row. The gang handlers need
                // fragGestionInvitGang, which exists only once the gang tab has been opened or
                // restored.
                fragMyInvitation.myClick(view, ManageInvitationFragmentManager.this);
        }

        public void myClickRefuse(View view)
        {
                fragMyInvitation.myClickRefuse(view, ManageInvitationFragmentManager.this);
        }

        public void myClickProfilPlayer(View view)
        {
                fragGestionInvitGang.ClickSeeProfil(view, ManageInvitationFragmentManager.this);
        }

        /**
         * Methode qui correspont au click qui permet d'apcepter un candidature
         *
         * @param view
         */
        public void myClickAcceptPlayer(View view)
        {
                fragGestionInvitGang.ClickAcceptCandidature(view, ManageInvitationFragmentManager.this);
        }

        public void myClickRejectPlayerPlayer(View view)
        {
                fragGestionInvitGang.ClickRefuseCandidature(view, ManageInvitationFragmentManager.this);
        }

        public void myClickRejectProposition(View view)
        {
                fragGestionInvitGang.ClickRejectProposition(view, ManageInvitationFragmentManager.this);
        }

        public void myClickRejectDemandePlayer(View view)
        {
                fragMyInvitation.myClickRejectDemandePlayer(view, ManageInvitationFragmentManager.this);
        }


    /**
     * Adds the private invitations fragment if it is missing and always hides it, in its own
     * transaction; callers show a fragment afterwards.
     */
    private void setupFragments() {
        FragmentManager fm = this.getSupportFragmentManager();

        FragmentTransaction ft = fm.beginTransaction();

        if (fragMyInvitation == null) {
            fragMyInvitation = new ManageMyInvitation();
            ft.add(android.R.id.content, fragMyInvitation, TAG_MY_INVITATION);
        }

        ft.hide(fragMyInvitation);

        ft.commit();
    }

        class MyTabListener implements ActionBar.TabListener
        {
                @Override
                public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft)
                {
                        // Position 0 builds the private invitations fragment and any other
                        // position builds the gang requests fragment. Additions go into the action
                        // bar's transaction, while the show goes into showFragment's own.
                        if (tab.getPosition() == 0)
                        {

                                if (fragMyInvitation == null)
                                {
                                        fragMyInvitation = new ManageMyInvitation();
                                        ft.add(android.R.id.content, fragMyInvitation, TAG_MY_INVITATION);
                                }
                                showFragment(fragMyInvitation);
                        } else
                        {
                                if (fragGestionInvitGang == null)
                                {
                                        fragGestionInvitGang = new ManageInvitationGang();
                                        ft.add(android.R.id.content, fragGestionInvitGang, TAG_GANG);
                                }
                                showFragment(fragGestionInvitGang);
                        }

                }


                /**
                 * Leaving a tab needs no work, since showFragment hides the previous fragment.
                 */
                @Override
                public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft)
                {


                }

                @Override
                public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft)
                {

                }

        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item)
        {
                switch (item.getItemId())
                {

                        // Respond to the action bar's Up/Home button
                        case android.R.id.home:

                                finish();
                                break;

                }
                return false;
        }


        @Override
        protected void onSaveInstanceState(Bundle outState)
        {
                // Saves the selected tab index for the recreated onCreate to reselect.
                outState.putInt(ACTIVE_TAB, getSupportActionBar().getSelectedNavigationIndex());
                super.onSaveInstanceState(outState);
        }

        private static final String Tag = "ManageInvitationFragmentManager";
        private static final String TAG_MY_INVITATION = "myInvitation";
        private static final String TAG_GANG = "gangInvitation";

        /**
         * Ignores null; otherwise it hides the fragment in mVisible, shows the given one with a
         * fade and records it.
         */
        private void showFragment(Fragment fragment)
        {
                if (fragment == null)
                {
                        return;
                }
                FragmentManager fm = this.getSupportFragmentManager();

                FragmentTransaction ft = fm.beginTransaction();

                ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                if (mVisible != null)
                {
                        ft.hide(mVisible);

                }
                ft.show(fragment).commit();
                mVisible = fragment;

        }

        @Override
        public void refresh( EnumInvitation invitaton )
        {
            // The three gang-request outcomes, accepted, refused and cancelled, reload the gang
            // requests list; every other value reloads the player's own invitations.
            switch (invitaton) {
                case DemandeGangAccepter:
                case DemandeGangRefuser:
                case DemandeGangAnnuler:
                    refreshGang();
                    break;
                default:
                    refreshMyInvitations();
                    break;
            }

        }

        public void refreshGang()
        {
                // Both refresh methods call showInvit on their fragment, so that fragment must
                // already exist.
                fragGestionInvitGang.showInvit();

        }

        public void refreshMyInvitations()
        {

                fragMyInvitation.showInvit();
        }
}
