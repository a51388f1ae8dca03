/*
 * Hosts three fragments (global social chat, friend list and messaging) behind action bar tabs.
 * All three are added once to the content view, and switching hides the visible one and shows the
 * chosen one. Tab selection goes through MyTabListener, which creates a fragment if it is still
 * missing, sets which options menu items are visible, and calls showFragment, which tracks the
 * shown fragment in mVisible. The activity registers with MenuActivity for new-message counts in
 * onCreate and unregisters in onDestroy. Each count change updates the badge on the messaging tab
 * and refreshes the messaging fragment.
 */
package com.dornezo.social;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.FrameLayout;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dornezo.BaseDorneZoSherlockFragmentActivity;
import com.dornezo.ResearchActivity;
import com.dornezo.menu.MenuActivity;
import com.dornezo.utils.CommonUtils;
import com.lanretro.dornezo.R;

/**
 * Activite regroupant les differents fragment du tchat
 */
public class SocialActivity extends BaseDorneZoSherlockFragmentActivity implements BadgeNotifMenuConstructor.BadgeNotifListener {

    /**
     * Reset in onResume, either to defaultTab or to the position of the currently selected tab.
     */
    private  int tabSelected = 0;

    /**
     * Holds the messaging tab so that onNbMessageChanged can update its badge view.
     */
    private ActionBar.Tab tabTchatMonGang = null;
    private MessagerieActivity fragMessagerie;
    private GlobalSocialActivity fragSocial;
    private FriendlistActivity fragFriend;
    /**
     * The fragment currently shown, which the next showFragment call hides; null until the first
     * one is shown.
     */
    private Fragment mVisible;
    /**
     * Null until onCreateOptionsMenu runs, so tab handling checks it before touching menu items.
     */
    private Menu mMenu = null;
    private ActionBar mActionBar = null;
    
    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        setContentView( R.layout.activity_social );

        // Reuse the fragments restored by the fragment manager when the activity is re-created.
        if ( savedInstanceState != null )
        {
            // Matching by type picks up the fragments the fragment manager re-added, so
            // setupFragments below does not add a second copy of each.
            for ( Fragment f : getSupportFragmentManager().getFragments() )
            {
                if ( f instanceof GlobalSocialActivity )
                    fragSocial = ( GlobalSocialActivity ) f;
                else if ( f instanceof FriendlistActivity )
                    fragFriend = ( FriendlistActivity ) f;
                else if ( f instanceof MessagerieActivity )
                    fragMessagerie = ( MessagerieActivity ) f;
            }
        }

        // Paired with removeNbMessageObserver in onDestroy.
        MenuActivity.addNbMessageObserver(this);

        mActionBar = getSupportActionBar();

        mActionBar.setTitle( this.getBaseContext().getString( R.string.social ) );
        mActionBar.setBackgroundDrawable( getResources().getDrawable( R.drawable.top_navigation ) );
        mActionBar.setDisplayHomeAsUpEnabled( true );
        mActionBar.setNavigationMode( ActionBar.NAVIGATION_MODE_TABS );

        ActionBar.Tab tabTchatCity = mActionBar
            .newTab()
            .setCustomView( BadgeNotifMenuConstructor.renderTabView( getBaseContext(), R.string.title_global_chat, R.drawable.tabicon_gang_tchat, -1, getResources() ) )
            .setTabListener( new MyTabListener() );
        // Only the tab whose index equals defaultTab is added as selected.
        mActionBar.addTab( tabTchatCity, 0, defaultTab == 0 );

        ActionBar.Tab tabTchatGang = mActionBar
            .newTab()
            .setCustomView( BadgeNotifMenuConstructor.renderTabView( getBaseContext(), R.string.title_friend_list, R.drawable.team_up, -1, getResources() ) )
            .setTabListener( new MyTabListener() );
        mActionBar.addTab( tabTchatGang, 1, defaultTab == 1 );

        // onglet messagerie, avec le badge du nombre de nouveaux messages
        ActionBar.Tab tabTchatGangGlobal = tabTchatMonGang = mActionBar
            .newTab()
            .setCustomView( BadgeNotifMenuConstructor.renderTabView( getBaseContext(), R.string.title_messagerie, R.drawable.tabicon_mail,
                MenuActivity.getNbNewMessage(), getResources() ) )
            .setTabListener( new MyTabListener() );
        mActionBar.addTab( tabTchatGangGlobal, 2, defaultTab == 2 );

        // Both setupFragments and onTabSelected create a fragment only when its field is null, so
        // whichever runs first creates it and the other reuses it.
        setupFragments();
        // Shows the fragment for defaultTab; any value other than 0, 1 or 2 leaves all three
        // hidden.
        switch ( defaultTab )
        {
            case 0:
                showFragment( fragSocial );
                break;
            case 1:
                showFragment( fragFriend );
                break;
            case 2:
                showFragment( fragMessagerie );
                break;
        }

    }

    /**
     * Adds any fragment that was neither restored nor already created, then hides all three in a
     * single transaction, so none is visible until showFragment picks one.
     */
    private void setupFragments()
    {
        FragmentManager fm = getSupportFragmentManager();

        FragmentTransaction transaction = fm.beginTransaction();
        if ( fragSocial == null )
        {
            fragSocial = new GlobalSocialActivity();
            transaction.add( android.R.id.content, fragSocial );
        }

        transaction.hide( fragSocial );

        if ( fragFriend == null )
        {
            fragFriend = new FriendlistActivity();
            transaction.add( android.R.id.content, fragFriend );
        }
        transaction.hide( fragFriend );

        if ( fragMessagerie == null )
        {
            fragMessagerie = new MessagerieActivity();
            transaction.add( android.R.id.content, fragMessagerie );
        }
        transaction.hide( fragMessagerie );

        transaction.commit();
    }

    @Override
    public boolean onCreateOptionsMenu( Menu menu )
    {
        MenuInflater mInflater = getMenuInflater();
        mInflater.inflate( R.menu.social_activity_menu, menu );
        mMenu = menu;
        return super.onCreateOptionsMenu( menu );
    }

    @Override
    protected void onNewIntent( Intent intent )
    {
        super.onNewIntent( intent );
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // On reset l'onglet
        try 
        {
        	// For example, with tabSelected 0 and defaultTab 2, it becomes 2; when they already
        	// match, it follows the tab currently selected in the action bar.
        	if (tabSelected != defaultTab)
        		tabSelected = defaultTab;
        	else
        		tabSelected = mActionBar.getSelectedTab().getPosition();
        }
        catch (Exception e)
        {
        	// Any failure while reading the selected tab, such as no tab being selected, falls
        	// back to defaultTab.
        	tabSelected = defaultTab;
        }
        	
        CommonUtils.hideKeyboard( SocialActivity.this );
    }

    /**
     * fonction permettant d'afficher un fragment donné en paramètre
     * 
     * @param fragment
     */
    public void showFragment( Fragment fragment )
    {
        // A null fragment is ignored, and the current one stays shown.
        if ( fragment == null )
            return;

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction(); // on cache
        // The fade animations apply to both the hide and the show in this transaction.
        transaction.setCustomAnimations( android.R.anim.fade_in, android.R.anim.fade_out );

        // le fragment precedent
        if ( mVisible != null )
            transaction.hide( mVisible );

        // on affiche le nouveau
        transaction.show( fragment ).commit();
        // Recorded so the next call knows what to hide. If the same fragment is passed again, it
        // is hidden and shown in the same transaction.
        mVisible = fragment;
    }

    // affiche le menu correspondant à l'activité visible
    public void setupMenuFriendList( boolean isVisible )
    {
        // Requires onCreateOptionsMenu to have run, since mMenu is null before that.
        mMenu.findItem( R.id.buttonMenuMessagerieRechercherJoueur ).setVisible( isVisible );
    }

    // affiche le menu correspondant à l'activité visible
    public void setupMenuMessagerie( boolean isVisible )
    {
        mMenu.findItem( R.id.buttonSocialNouveauMessage ).setVisible( isVisible );
        mMenu.findItem( R.id.buttonMenuMessagerieRefresh ).setVisible( isVisible );
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item )
    {
        switch ( item.getItemId() )
        {
            case android.R.id.home: // bouton "retour"
                this.finish();
                break;
            case R.id.buttonMenuMessagerieRechercherJoueur:// rechercher
                startActivity( new Intent( getBaseContext(), ResearchActivity.class ) );
                break;
            case R.id.buttonMenuMessagerieRefresh:// refresh
                // The refresh and new-message items are made visible only on the messaging tab.
                fragMessagerie.Refresh();
                break;
                
            case R.id.buttonSocialNearbyPlayers:
            	startActivity(new Intent(getBaseContext(), NearbyPlayersActivity.class));
            	
                break;
            case R.id.buttonSocialNouveauMessage:
                fragMessagerie.newMessage();
                break;
            
        }
        // Every item, handled or not, is reported as consumed.
        return true;
    }

    /**
     * Classe qui est notifiée lorsqu'on change entre les différant onglets.
     * Les menus options seront également gérés dans cette classe.
     */
    class MyTabListener implements ActionBar.TabListener
    {

        /**
         * The action bar passes its own transaction ft, which is used only to add a missing
         * fragment; showing goes through the separate transaction in showFragment.
         */
        public void onTabSelected( ActionBar.Tab tab, FragmentTransaction ft )
        {
            // Si le clavier est ouvert, on le cache
            CommonUtils.hideKeyboard( SocialActivity.this );

            // fragment du tchat global
            if ( tab.getPosition() == 0 )
            {
                if ( fragSocial == null )
                {
                    fragSocial = new GlobalSocialActivity();
                    ft.add( android.R.id.content, fragSocial );
                }

                if ( mMenu != null )
                {
                    setupMenuMessagerie( false );
                    setupMenuFriendList( false );
                    // The chat refresh item is hidden on all three tabs.
                    mMenu.findItem( R.id.buttonMenuTchatrefresh ).setVisible( false );
                }

                if ( fragSocial != null )
                {
                	// Setting the static flag before Refresh forces the global chat to reload each
                	// time its tab is selected.
                	GlobalSocialActivity.NEED_REFRESH = true;
                	fragSocial.Refresh();
                    // On affiche le fragment
                    showFragment( fragSocial );
                }
            }
            // fragment qui affiche la liste d'amis
            else if ( tab.getPosition() == 1 )
            {
                if ( fragFriend == null )
                {
                    fragFriend = new FriendlistActivity();
                    ft.add( android.R.id.content, fragFriend );
                }

                if ( mMenu != null )
                {
                    // On the friend list tab, only the player search item is shown.
                    setupMenuFriendList( true );
                    setupMenuMessagerie( false );
                    mMenu.findItem( R.id.buttonMenuTchatrefresh ).setVisible( false );
                }

                showFragment( fragFriend );

            }
            else if ( tab.getPosition() == 2 )
            {
                if ( fragMessagerie == null )
                {
                    fragMessagerie = new MessagerieActivity();
                    ft.add( android.R.id.content, fragMessagerie );
                }

                if ( mMenu != null )
                {
                    setupMenuFriendList( false );
                    setupMenuMessagerie( true );
                    mMenu.findItem( R.id.buttonMenuTchatrefresh ).setVisible( false );
                }

                showFragment( fragMessagerie );
            }

        }

        /**
         * Nothing to do on unselect, because showFragment hides the previous fragment when the
         * next tab is selected.
         */
        public void onTabUnselected( ActionBar.Tab tab, FragmentTransaction ft )
        {
            // Pas d'assistant de sélection gérée
        }

        public void onTabReselected( ActionBar.Tab tab, FragmentTransaction ft )
        {
            // Pas d'assistant de sélection gérée
        }
    }

    
    /**
     * Mise à jour du badge et de la messagerie quand le nombre de nouveaux messages change
     */
    @Override
    public void onNbMessageChanged( int newNbMessage )
    {
        Log.e( "onNbMEssageChanged", newNbMessage + "" );
        // The badge is redrawn only when the tab's custom view is a FrameLayout, the type
        // updateRenderTabView takes.
        if ( tabTchatMonGang != null && tabTchatMonGang.getCustomView() != null && tabTchatMonGang.getCustomView() instanceof FrameLayout )
            BadgeNotifMenuConstructor.updateRenderTabView( ( FrameLayout ) tabTchatMonGang.getCustomView(), newNbMessage );
        
        // Refreshes the messaging list on every count change, even while another tab is showing.
        if (fragMessagerie != null)
        {
        	fragMessagerie.Refresh();
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Undoes the observer registration made in onCreate.
        MenuActivity.removeNbMessageObserver( this );

    }
}
