/*
 * Shows one page of a player's profile, choosing the page from the "position" argument:
 * progression at 0, resources at 1 for the user's own profile, and description at 2, or at 1 when
 * another player is viewed. onCreateView copies the arguments into fields and returns no view when
 * the player data is missing. Otherwise it inflates the matching layout, binds its views and calls
 * the matching init method, which fills them from the deserialized player data. The progression
 * page starts a 33 ms timer that re-tints the current rank image in step with the progression
 * view, and onDestroy cancels that timer. On the resources page the fragment registers with
 * PlayerDollarManager, so onValueUpdated can refresh and pulse the money text, and it stops the
 * manager's timer once that text view or the activity is absent.
 */
package com.dornezo.compte;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dornezo.DescriptionActivity;
import com.dornezo.MainActivity;
import com.dornezo.Player;
import com.dornezo.gang.OneGangActivity;
import com.dornezo.gang.OneGangSherlockActivity;
import com.dornezo.typesCD.DataPlayerCD;
import com.dornezo.typesCD.ProgressionCd;
import com.dornezo.ui.views.IconeGangImageView;
import com.dornezo.ui.views.ProgressionPlayerView;
import com.lanretro.dornezo.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements PlayerDollarListener so that PlayerDollarManager can call onValueUpdated after
 * initTimer registers this instance from the resources page.
 */
public final class AccountFragment extends Fragment implements PlayerDollarManager.PlayerDollarListener
{
    /**
     * Gang icon on the description page, filled only when another player's profile is shown, with
     * the same four gang values as the resources page.
     */
    private IconeGangImageView MyIconeGangAccountDescription;

	/**
	 * Request code passed to startActivityForResult for DescriptionActivity, and checked again in
	 * onActivityResult to pick out that result.
	 */
	public static final int EDIT_INFO_REQUEST_CODE = 54;
	/**
	 * Page index read from the arguments; if it stays -1, no branch in onCreateView matches and
	 * the fragment returns a null view.
	 */
	private int position = -1;
    /**
     * Player whose profile is shown, deserialized from the "playerRet" argument; every init method
     * dereferences it, so they run only after the null check in onCreateView.
     */
    private DataPlayerCD playerRet = null;
    /**
     * True when the profile belongs to the current user; it decides which layout position 1 shows,
     * the arrow labels, the radius bonus and whether the edit button or the gang frame appears.
     */
    private boolean myself = false;
    /**
     * The gang values below default to 0, 0, 0 and -1 when their keys are absent, and are passed
     * as-is to setGangDataFromData.
     */
    private int gangIconId = 0;
    private int borderColor = 0;
    private int backgroundColor = 0;
    private int levelgang = -1;


    /**
     * Pulse timer for the current rank image, created at most once while it is null and cancelled
     * and cleared in onDestroy.
     */
    private Timer timer;
    /**
     * Task scheduled on timer; it keeps references to this fragment's views through the inner
     * class.
     */
    private TimerTask timerTask;

	//page progression
    private ImageView layoutFragmentAccountHeaderProgression;
    private ImageView characterBg;
	private TextView NameFragmentAccountHeaderProgression;
	private TextView TextRankFragmentAccountHeaderProgression;
	private TextView TextPointsFragmentAccountHeaderProgression;
    /**
     * Six rank images, where index k stands for level k+1; init_progression indexes it with
     * level-1.
     */
    private ImageView[] ImageViewAccountProfil={null, null, null, null, null, null};
    /**
     * Bound only on the progression page; the pulse task reads its alpha, and onDestroy stops its
     * own timer.
     */
    private ProgressionPlayerView progressionPlayerViewAccount;
    private ImageView ImageViewProfileAccountProgression;
	private TextView ArrowDownFragmentProgressionTextView;
	private ImageView badgeImageView;

	//page ressource
	private ImageView ImageViewFragmentAccountHeaderRessource;
	private TextView  NameFragmentAccountHeaderRessource;

    private TextView TextViewAccountValueDollar;
    private TextView TableRowTextViewTotalDollar;
    private TextView TableRowTextViewDebitDollar;
    private ImageView ImageViewAccountPlusDollar;

    private TextView TextViewAccountValueMen;
    private TextView TextViewAccountValueTotalMen;
    private ImageView ImageViewAccountPlusMen;

    private TextView TextViewAccountValueLingot;
    private ImageView ImageViewAccountPlusLingot;

    private TextView TextViewAccountValueRadius;
    private ImageView ImageViewAccountPlusRadius;

    private IconeGangImageView MyIconeGangAccount;
    private TextView TextViewAccountGangName;

	//Page description
	private TextView ArrowUpFragmentDescriptionTextView;
	private TextView TextViewFragmentAccountDescription;
	private ImageView ImageViewFragmentAccountDescription;
	private TextView TitreFragmentAccountDescription;
	private Button ButtonFragmentAccountDescription;
    private RelativeLayout ImageViewFrameGangAccountDescription;
	private TextView TextViewAccountGangNameDescription;

    ////////////////////////////////////////////////////////////////////////////
    //PARTICULES
    private ParticlesSystem[] particles;
    /**
     * Allocates ten empty slots and searches for the first one that is null or dead. Because the
     * clearing loop leaves every slot null, the search stops at slot 0, where a 100-particle
     * system is placed at the dollar plus icon's position. This needs ImageViewAccountPlusDollar
     * to be bound, which happens only on the resources page.
     */
    private void initParticles()
    {
        particles = new ParticlesSystem[10];
        int index =0;

        for (int i = 0; i < particles.length; ++i) {
            particles[i] = null;
        }

        ParticlesSystem part=particles[0];

        // On a fresh array the first slot is null, so this loop does not run and index stays 0.
        while( (part!=null && part.isAlive() ) && index<particles.length)
        {
            index++;
            part=particles[index];
        }


        // The null-or-dead check allows a finished system in a slot to be replaced.
        if(part==null || (part!=null && part.isDead() ) )
            particles[index] = new ParticlesSystem( 100, (int)ImageViewAccountPlusDollar.getX(), (int)ImageViewAccountPlusDollar.getY() );

    }

	/**
	 * Bundle key for mContent in the saved state, also used as the log tag and message in
	 * newInstance.
	 */
	private static final String KEY_CONTENT = "TestFragment:Content";
	/**
	 * Returns a fragment with no arguments attached; onCreateView calls getArguments() without a
	 * null check, so the caller must set an arguments bundle before the fragment creates its view.
	 */
	public static AccountFragment newInstance(String content)
	{
		AccountFragment fragment = new AccountFragment();
        Log.v( KEY_CONTENT, KEY_CONTENT);

		return fragment;
	}

    /**
     * Cancels and purges the pulse timer and sets it to null, so no further ticks reach the
     * destroyed views, then stops the progression view's own timer before calling the superclass.
     */
    @Override
    public void onDestroy()
    {

        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }

        if (progressionPlayerViewAccount!= null ) {
            progressionPlayerViewAccount.destroyTimer();
        }
        super.onDestroy();
    }

	/**
	 * Fills the progression page. It requires the views bound in the position 0 branch of
	 * onCreateView and a non-null playerRet.
	 */
	private void init_progression()
	{


        // Progression can be null; in that case the points text and the progression view keep
        // their layout defaults, and the badge is hidden.
        ProgressionCd prog_temp = playerRet.getProgression();

        if(prog_temp!=null)
            TextPointsFragmentAccountHeaderProgression.setText(prog_temp.getpowerpoints()+" "+getString(R.string.string_points));

        if(progressionPlayerViewAccount!= null && prog_temp!=null)
        {
            // The progression is handed to the view with setprogression and then pushed again with
            // updateProgression.
            progressionPlayerViewAccount.setprogression(prog_temp);
            progressionPlayerViewAccount.updateProgression(prog_temp);
        }

		NameFragmentAccountHeaderProgression.setText(playerRet.getUserName());
        // Levels are expected to be 1 to 6; any other value leaves the rank text, header and
        // avatar as in the layout and skips the tinting loop.
        int level_tmp = playerRet.getLevel();

        // Badge visibility comes from the displayed player's progression.
        if(prog_temp != null && prog_temp.isIspolicebadgeenabled())
        {
            badgeImageView.setVisibility(View.VISIBLE);
        }
        else
            badgeImageView.setVisibility(View.GONE);

        // The fixed user id 991235 takes a fixed label and a fixed icon in place of the
        // level-based rank and avatar, though the tinting loop below still runs on its level.
        if(playerRet.getIdUser() == 991235)
        {
            TextRankFragmentAccountHeaderProgression.setText("VirusBot");
            ImageViewProfileAccountProgression.setImageResource(R.drawable.new_icon_1000);
        }
        else if(level_tmp >= 1 && level_tmp<= 6)
        {
            // Gender comes from the current user's Player singleton, not from playerRet, and is
            // parsed with Integer.parseInt, which throws on a non-numeric value; 1 picks the first
            // avatar set, and any other number picks the female set.
            if( Integer.parseInt( Player.getInstance().getPlayerGender() )==1 )
            {
                if(level_tmp==1)
                {
                    TextRankFragmentAccountHeaderProgression.setText(getString(R.string.rank_vermine));
                    layoutFragmentAccountHeaderProgression.setImageResource(R.drawable.mission_header_rank1);
                    setGifGlideImage(R.drawable.profil_avatar_1_2x);
                }
                else if(level_tmp==2)
                {
                    TextRankFragmentAccountHeaderProgression.setText(getString(R.string.rank_trafiquant));
                    layoutFragmentAccountHeaderProgression.setImageResource(R.drawable.mission_header_rank2);
                    setGifGlideImage(R.drawable.profil_avatar_2_2x);
                }
                else if(level_tmp==3)
                {
                    TextRankFragmentAccountHeaderProgression.setText(getString(R.string.rank_tueur));
                    layoutFragmentAccountHeaderProgression.setImageResource(R.drawable.mission_header_rank3);
                    setGifGlideImage(R.drawable.profil_avatar_3_2x);
                }
                else if(level_tmp==4)
                {
                    TextRankFragmentAccountHeaderProgression.setText(getString(R.string.rank_pointure));
                    layoutFragmentAccountHeaderProgression.setImageResource(R.drawable.mission_header_rank4);
                    setGifGlideImage(R.drawable.profil_avatar_4_2x);
                }
                else if(level_tmp==5)
                {
                    TextRankFragmentAccountHeaderProgression.setText(getString(R.string.rank_frabriquant));
                    layoutFragmentAccountHeaderProgression.setImageResource(R.drawable.mission_header_rank5);
                    setGifGlideImage(R.drawable.profil_avatar_5_2x);
                }
                else
                {
                    TextRankFragmentAccountHeaderProgression.setText(getString(R.string.rank_boss));
                    layoutFragmentAccountHeaderProgression.setImageResource(R.drawable.mission_header_rank6);
                    setGifGlideImage(R.drawable.profil_avatar_6_2x);
                }
            }
            else
            {
                if(level_tmp==1)
                {
                    TextRankFragmentAccountHeaderProgression.setText(getString(R.string.rank_vermine));
                    layoutFragmentAccountHeaderProgression.setImageResource(R.drawable.mission_header_rank1);
                    setGifGlideImage(R.drawable.profil_avatar_female_1_gif);
                }
                else if(level_tmp==2)
                {
                    TextRankFragmentAccountHeaderProgression.setText(getString(R.string.rank_trafiquant));
                    layoutFragmentAccountHeaderProgression.setImageResource(R.drawable.mission_header_rank2);
                    setGifGlideImage(R.drawable.profil_avatar_female_2_gif);
                }
                else if(level_tmp==3)
                {
                    TextRankFragmentAccountHeaderProgression.setText(getString(R.string.rank_tueur));
                    layoutFragmentAccountHeaderProgression.setImageResource(R.drawable.mission_header_rank3);
                    setGifGlideImage(R.drawable.profil_avatar_female_3_gif);
                }
                else if(level_tmp==4)
                {
                    TextRankFragmentAccountHeaderProgression.setText(getString(R.string.rank_pointure));
                    layoutFragmentAccountHeaderProgression.setImageResource(R.drawable.mission_header_rank4);
                    setGifGlideImage(R.drawable.profil_avatar_female_4_gif);
                }
                else if(level_tmp==5)
                {
                    TextRankFragmentAccountHeaderProgression.setText(getString(R.string.rank_frabriquant));
                    layoutFragmentAccountHeaderProgression.setImageResource(R.drawable.mission_header_rank5);
                    setGifGlideImage(R.drawable.profil_avatar_female_5_gif);
                }
                else
                {
                    TextRankFragmentAccountHeaderProgression.setText(getString(R.string.rank_boss));
                    layoutFragmentAccountHeaderProgression.setImageResource(R.drawable.mission_header_rank6);
                    setGifGlideImage(R.drawable.profil_avatar_female_6_gif);
                }
            }
        }

        // Darken the locked ranks and make the current rank pulse
        if(level_tmp>=1)
            for(int idLvl=level_tmp-1; idLvl<6; idLvl++ )
            {
                if(idLvl > level_tmp-1)
                {
                    // An alpha of 200 with black drawn SRC_ATOP darkens only the image's opaque
                    // pixels, marking ranks not yet reached.
                    int fadeColorLoose = Color.argb(200, 0, 0, 0);
                    PorterDuffColorFilter filter = new PorterDuffColorFilter( fadeColorLoose, PorterDuff.Mode.SRC_ATOP);
                    ImageViewAccountProfil[idLvl].setColorFilter(filter);
                }
                else if(idLvl == level_tmp-1)
                {
                    // The null guard keeps repeated calls from stacking timers on the same
                    // fragment.
                    if(timer ==null)
                    {
                        timer = new Timer();
                        timerTask = new TimerTask()
                        {
                            @Override
                            public void run()
                            {
                                // TimerTask runs on a background thread, so the view update is
                                // posted through MainActivity's static instance; ticks are skipped
                                // while it is null.
                                if(MainActivity.thisActivity!= null )
                                {
                                    MainActivity.thisActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run()
                                        {
                                            if (progressionPlayerViewAccount != null) {
                                                // Worked number: an alpha of -150 from the
                                                // progression view gives abs 150, divided by 3 gives
                                                // 50, so the overlay is argb(200, 50, 50, 50), a
                                                // grey that rises and falls with the view's alpha.
                                                int alpha_v = Math.abs(progressionPlayerViewAccount.getAlphaSemiOrange()) / 3;
                                                int fadeColorLoose = Color.argb(200, alpha_v, alpha_v, alpha_v);
                                                PorterDuffColorFilter filter = new PorterDuffColorFilter(fadeColorLoose, PorterDuff.Mode.SRC_ATOP);
                                                ImageViewAccountProfil[level_tmp-1].setColorFilter(filter);
                                            }
                                        }
                                    });
                                }
                            }
                        };
                        // Zero initial delay and a 33 ms period, about thirty re-tints per second,
                        // until onDestroy cancels it.
                        timer.scheduleAtFixedRate( timerTask, 0, 33);
                    }
                }
            }

        // The arrow label names the next page: description for another player, resources for the
        // current user, matching the position 1 choice in onCreateView.
        if(!myself)
            ArrowDownFragmentProgressionTextView.setText(R.string.profil_description_caps);
        else
            ArrowDownFragmentProgressionTextView.setText(R.string.profil_ressources_caps);
	}


    /**
     * Loads the drawable as an animated GIF with Glide into the progression avatar, caching source
     * data on disk and cross-fading it in; getActivity() must be non-null, so the fragment has to
     * be attached.
     */
    public  void setGifGlideImage(int IdRes)
    {
        Glide.with(getActivity())
                .load(IdRes)
                .asGif()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .crossFade()
                .into(ImageViewProfileAccountProgression);
    }


	/**
	 * Progress bar on the resources page, handed to PlayerDollarManager.initTimer together with
	 * this listener.
	 */
	private ProgressBar refreshItem			=	null;

	/**
	 * Fills the resources page from playerRet and wires each plus icon to a purchase screen of
	 * CompteActivity. It needs the views bound in the position 1 branch of onCreateView.
	 */
	private void init_ressource()
	{
		int level_tmp=playerRet.getLevel();

        // Levels outside 1 to 6 keep the header image from the layout.
        if( level_tmp>=1 && level_tmp<=6)
        {
            if(level_tmp==1)
            {
                ImageViewFragmentAccountHeaderRessource.setImageResource(R.drawable.mission_header_rank1);
            }
            else if(level_tmp==2)
            {
                ImageViewFragmentAccountHeaderRessource.setImageResource(R.drawable.mission_header_rank2);
            }
            else if(level_tmp==3)
            {
                ImageViewFragmentAccountHeaderRessource.setImageResource(R.drawable.mission_header_rank3);
            }
            else if(level_tmp==4)
            {
                ImageViewFragmentAccountHeaderRessource.setImageResource(R.drawable.mission_header_rank4);
            }
            else if(level_tmp==5)
            {
                ImageViewFragmentAccountHeaderRessource.setImageResource(R.drawable.mission_header_rank5);
            }
            else if(level_tmp==6)
            {
                ImageViewFragmentAccountHeaderRessource.setImageResource(R.drawable.mission_header_rank6);
            }
        }

        // Initial values come from playerRet; later refreshes in onValueUpdated read the money
        // from the Player singleton.
        TextViewAccountValueDollar.setText(""+playerRet.getMoney());
        TableRowTextViewTotalDollar.setText("" + playerRet.getMaxCash());
        TableRowTextViewDebitDollar.setText(playerRet.getIncome() + " $/h");
        // The dollar and radius plus icons both open showFragPack; each listener does nothing if
        // CompteActivity has no live instance.
        ImageViewAccountPlusDollar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(CompteActivity.thisActivity!=null)
                    CompteActivity.thisActivity.showFragPack();
            }
        });

        TextViewAccountValueMen.setText("" + playerRet.getNbMen());
        TextViewAccountValueTotalMen.setText("" + playerRet.getMaxMen());
        ImageViewAccountPlusMen.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(CompteActivity.thisActivity!=null)
                    CompteActivity.thisActivity.showFragMen();
            }
        });

        TextViewAccountValueLingot.setText("" +playerRet.getIngots());
        ImageViewAccountPlusLingot.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(CompteActivity.thisActivity!=null)
                    CompteActivity.thisActivity.showFragIngot();
            }
        });

        // The one-point bonus is added only on the user's own profile while the Player singleton
        // reports a valid radius booster.
        float radiusBonus = 0;
        if(myself && Player.getInstance().getIsBoosterRadiusValid())
            radiusBonus = 1.0f;

        // Worked number: a radius of 2350 gives 23.5, Math.round makes 24, and dividing by 10f
        // shows 2.4, or 3.4 with the booster bonus.
        TextViewAccountValueRadius.setText("" + ((Math.round(playerRet.getRadius() / 100f) / 10f + radiusBonus)));
        ImageViewAccountPlusRadius.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(CompteActivity.thisActivity!=null)
                    CompteActivity.thisActivity.showFragPack();
            }
        });

        // Any exception from wiring or filling the gang icon is printed and swallowed, so the gang
        // name below is still set.
        try
        {
            MyIconeGangAccount.setOnClickListener((view)->
            {
                if(  CompteActivity.thisActivity!=null)
                {
                    // The gang id is sent as a string extra under OneGangActivity's key, while the
                    // activity started is OneGangSherlockActivity.
                    Intent intent = new Intent( getActivity().getBaseContext(),OneGangSherlockActivity.class);
                    intent.putExtra( OneGangActivity.EXTRA_GANG_ID, ""+playerRet.getGangId() );
                    startActivity(intent);
                }
            });

            MyIconeGangAccount.setGangDataFromData( gangIconId, borderColor, backgroundColor, levelgang );
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }


        TextViewAccountGangName.setText(playerRet.getGangName());
	}

    /**
     * Same Glide GIF load as setGifGlideImage, but into the description page's avatar view.
     */
    public  void setGifGlideImage2(int IdRes)
    {
        Glide.with(getActivity())
                .load(IdRes)
                .asGif()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .crossFade()
                .into(ImageViewFragmentAccountDescription);
    }

	/**
	 * Fills the description page: the title joins the user name and rank, the avatar is chosen by
	 * level and by the current user's gender, and the bottom area depends on myself.
	 */
	private void init_description()
	{
		int level_tmp=playerRet.getLevel();

        // Same fixed-id case as on the progression page: a fixed title and icon, with no
        // level-based avatar.
        if(playerRet.getIdUser() == 991235)
        {
            TitreFragmentAccountDescription.setText("VirusBot");
            ImageViewFragmentAccountDescription.setImageResource(R.drawable.new_icon_1000);
        }
        else if( level_tmp>=1 && level_tmp<=6)
        {
            if( Integer.parseInt( Player.getInstance().getPlayerGender() )==1 )
            {
                if(level_tmp==1)
                {
                    TitreFragmentAccountDescription.setText(playerRet.getUserName() + ", "+getString(R.string.rank_vermine));
                    setGifGlideImage2(R.drawable.profil_avatar_1_2x);
                }
                else if(level_tmp==2)
                {
                    TitreFragmentAccountDescription.setText(playerRet.getUserName() + ", "+getString(R.string.rank_trafiquant));
                    setGifGlideImage2(R.drawable.profil_avatar_2_2x);
                }
                else if(level_tmp==3)
                {
                    TitreFragmentAccountDescription.setText(playerRet.getUserName() + ", "+getString(R.string.rank_tueur));
                    setGifGlideImage2(R.drawable.profil_avatar_3_2x);
                }
                else if(level_tmp==4)
                {
                    TitreFragmentAccountDescription.setText(playerRet.getUserName() + ", "+getString(R.string.rank_pointure));
                    setGifGlideImage2(R.drawable.profil_avatar_4_2x);
                }
                else if(level_tmp==5)
                {
                    TitreFragmentAccountDescription.setText(playerRet.getUserName() + ", "+getString(R.string.rank_frabriquant));
                    setGifGlideImage2(R.drawable.profil_avatar_5_2x);
                }
                else
                {
                    // The boss rank title breaks onto a new line where the other ranks use a comma
                    // and a space.
                    TitreFragmentAccountDescription.setText(playerRet.getUserName() + ",\n"+getString(R.string.rank_boss));
                    setGifGlideImage2(R.drawable.profil_avatar_6_2x);
                }
            }
            else
            {
                if(level_tmp==1)
                {
                    TitreFragmentAccountDescription.setText(playerRet.getUserName()+ ", "+getString(R.string.rank_vermine));
                    setGifGlideImage2(R.drawable.profil_avatar_female_1_gif);
                }
                else if(level_tmp==2)
                {
                    TitreFragmentAccountDescription.setText(playerRet.getUserName()+ ", "+getString(R.string.rank_trafiquant));
                    setGifGlideImage2(R.drawable.profil_avatar_female_2_gif);
                }
                else if(level_tmp==3)
                {
                    TitreFragmentAccountDescription.setText(playerRet.getUserName()+ ", "+getString(R.string.rank_tueur));
                    setGifGlideImage2(R.drawable.profil_avatar_female_3_gif);
                }
                else if(level_tmp==4)
                {
                    TitreFragmentAccountDescription.setText(playerRet.getUserName()+ ", "+getString(R.string.rank_pointure));
                    setGifGlideImage2(R.drawable.profil_avatar_female_4_gif);
                }
                else if(level_tmp==5)
                {
                    TitreFragmentAccountDescription.setText(playerRet.getUserName()+ ", "+getString(R.string.rank_frabriquant));
                    setGifGlideImage2(R.drawable.profil_avatar_female_5_gif);
                }
                else
                {
                    TitreFragmentAccountDescription.setText(playerRet.getUserName()+ ",\n"+getString(R.string.rank_boss));
                    setGifGlideImage2(R.drawable.profil_avatar_female_6_gif);
                }
            }
        }

		TextViewFragmentAccountDescription.setText(playerRet.getDescription());

		// The user's own profile gets an edit button and no gang frame; another player's profile
		// gets the gang frame and no button.
		if(myself)
		{
			ArrowUpFragmentDescriptionTextView.setText(R.string.profil_ressources_caps);
            ImageViewFrameGangAccountDescription.setVisibility(View.GONE);
            ButtonFragmentAccountDescription.setVisibility(View.VISIBLE);
			ButtonFragmentAccountDescription.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View bt)
				{
					if(CompteActivity.thisActivity!=null)
					{
						Intent intent = new Intent(CompteActivity.thisActivity, DescriptionActivity.class);
						intent.putExtra("type_provenance", "joueur");
						// Starting through the fragment, not the activity, routes the result back
						// to this fragment's onActivityResult with EDIT_INFO_REQUEST_CODE.
						startActivityForResult(intent, EDIT_INFO_REQUEST_CODE);
					}
				}
			});
		}
		else
		{
			ArrowUpFragmentDescriptionTextView.setText(R.string.profil_tableau_caps);
            ImageViewFrameGangAccountDescription.setVisibility(View.VISIBLE);
            ButtonFragmentAccountDescription.setVisibility(View.GONE);

            try
            {
                // Inside the same try as the icon, so an exception thrown here skips the icon's
                // listener and data as well.
                TextViewAccountGangNameDescription.setText(playerRet.getGangName());

                MyIconeGangAccountDescription.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (CompteActivity.thisActivity != null) {
                            Intent intent = new Intent(getActivity().getBaseContext(), OneGangSherlockActivity.class );
                            intent.putExtra(OneGangActivity.EXTRA_GANG_ID, "" + playerRet.getGangId());
                            startActivity(intent);
                        }
                    }
                });

                MyIconeGangAccountDescription.setGangDataFromData(gangIconId, borderColor, backgroundColor, levelgang);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
		}
	}

	/**
	 * On a successful edit, shows the returned "description" extra; data must be non-null when
	 * RESULT_OK is returned. Only the text view changes, and playerRet is left as it was.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == EDIT_INFO_REQUEST_CODE && resultCode == Activity.RESULT_OK)
		{
			String newDescription = data.getStringExtra("description");

			TextViewFragmentAccountDescription.setText(newDescription);
		}
	}

	/**
	 * Reads the arguments, checks for player data, then builds exactly one of the three pages; the
	 * view fields of the pages not chosen stay null.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Restores mContent from the saved state when the key is present.
		if ((savedInstanceState != null) && savedInstanceState.containsKey(KEY_CONTENT))
		{
			mContent = savedInstanceState.getString(KEY_CONTENT);
		}

		// getArguments() is dereferenced here without a check, so an arguments bundle is required.
		if (getArguments().containsKey("position"))
		{
            position = getArguments().getInt("position");
        }

        if (getArguments().containsKey("myself"))
        {
            myself = getArguments().getBoolean("myself");
        }

        if (getArguments().containsKey("gangIconId"))
        {
            gangIconId = getArguments().getInt("gangIconId");
        }

        if (getArguments().containsKey("borderColor"))
        {
            borderColor = getArguments().getInt("borderColor") ;
        }

        if (getArguments().containsKey("backgroundColor"))
        {
            backgroundColor = getArguments().getInt("backgroundColor");
        }

        // The "level" key holds the gang level for the icon, not the player's level, which comes
        // from playerRet.
        if (getArguments().containsKey("level"))
        {
            levelgang = getArguments().getInt("level");
        }


		if (getArguments().containsKey("playerRet"))
		{
			playerRet = (DataPlayerCD) getArguments().getSerializable("playerRet");
		}

        // With no player data the fragment gets no view and none of the init methods run.
        if(playerRet == null)
            return null;

        View rootView = null;

        if(position == 0)
        {
            rootView = inflater.inflate(R.layout.fragment_progression, container, false);

            layoutFragmentAccountHeaderProgression=  (ImageView) rootView.findViewById( R.id.layoutFragmentAccountHeaderProgression);
            characterBg = (ImageView) rootView.findViewById( R.id.character_bg);
            NameFragmentAccountHeaderProgression = (TextView) rootView.findViewById( R.id.NameFragmentAccountHeaderProgression);
            TextRankFragmentAccountHeaderProgression = (TextView) rootView.findViewById( R.id.TextRankFragmentAccountHeaderProgression);
            badgeImageView = (ImageView) rootView.findViewById( R.id.badgeImageView);
            ImageViewProfileAccountProgression = (ImageView) rootView.findViewById( R.id.ImageViewProfileAccountProgression);

            TextPointsFragmentAccountHeaderProgression = (TextView) rootView.findViewById( R.id.TextPointsFragmentAccountHeaderProgression);

            ImageViewAccountProfil[0] = (ImageView) rootView.findViewById( R.id.ImageViewAccountProfil1);
            ImageViewAccountProfil[1] = (ImageView) rootView.findViewById( R.id.ImageViewAccountProfil2);
            ImageViewAccountProfil[2] = (ImageView) rootView.findViewById( R.id.ImageViewAccountProfil3);
            ImageViewAccountProfil[3] = (ImageView) rootView.findViewById( R.id.ImageViewAccountProfil4);
            ImageViewAccountProfil[4] = (ImageView) rootView.findViewById( R.id.ImageViewAccountProfil5);
            ImageViewAccountProfil[5] = (ImageView) rootView.findViewById( R.id.ImageViewAccountProfil6);

            progressionPlayerViewAccount = (ProgressionPlayerView) rootView.findViewById(R.id.progressionPlayerViewAccount);
            // The progression view is told to draw the level progress before init_progression
            // feeds it data.
            if(progressionPlayerViewAccount!=null)
            {
                progressionPlayerViewAccount.setDraw_progresslevel(true);
            }

            ArrowDownFragmentProgressionTextView = (TextView) rootView.findViewById( R.id.ArrowDownFragmentProgressionTextView);

            // Called last, after every view it uses has been bound.
            init_progression();
        }
        else if(position==1 && myself)
        {
            // Resources page, shown only for the user's own profile.
            rootView = inflater.inflate( R.layout.fragment_ressource, container, false);

            ImageViewFragmentAccountHeaderRessource = (ImageView) rootView.findViewById(R.id.ImageViewFragmentAccountHeaderRessource);
            NameFragmentAccountHeaderRessource = (TextView) rootView.findViewById(R.id.NameFragmentAccountHeaderRessource);

            TextViewAccountValueDollar = (TextView) rootView.findViewById(R.id.TextViewAccountValueDollar);
            TableRowTextViewTotalDollar = (TextView) rootView.findViewById(R.id.TableRowTextViewTotalDollar);
            TableRowTextViewDebitDollar = (TextView) rootView.findViewById(R.id.TableRowTextViewDebitDollar);
            ImageViewAccountPlusDollar = (ImageView) rootView.findViewById(R.id.ImageViewAccountPlusDollar);

            TextViewAccountValueMen = (TextView) rootView.findViewById(R.id.TextViewAccountValueMen);
            TextViewAccountValueTotalMen = (TextView) rootView.findViewById(R.id.TextViewAccountValueTotalMen);
            ImageViewAccountPlusMen = (ImageView) rootView.findViewById(R.id.ImageViewAccountPlusMen);

            TextViewAccountValueLingot = (TextView) rootView.findViewById(R.id.TextViewAccountValueLingot);
            ImageViewAccountPlusLingot = (ImageView) rootView.findViewById(R.id.ImageViewAccountPlusLingot);

            TextViewAccountValueRadius = (TextView) rootView.findViewById(R.id.TextViewAccountValueRadius);
            ImageViewAccountPlusRadius = (ImageView) rootView.findViewById(R.id.ImageViewAccountPlusRadius);

            MyIconeGangAccount= (IconeGangImageView) rootView.findViewById(R.id.MyIconeGangAccount);
            TextViewAccountGangName = (TextView) rootView.findViewById(R.id.TextViewAccountGangName);

            init_ressource();



            refreshItem = (ProgressBar) rootView.findViewById(R.id.progressBarToday);


            // Registers this fragment as the listener with the progress bar; later callbacks
            // arrive in onValueUpdated.
            PlayerDollarManager.getInstance().initTimer(  this, refreshItem );
        }
        else if(position==2 || (!myself && position==1))
        {
            // Another player has no resources page, so both positions 1 and 2 show the description
            // for them.
            rootView = inflater.inflate(R.layout.fragment_description, container, false);

            ArrowUpFragmentDescriptionTextView = (TextView) rootView.findViewById(R.id.ArrowUpFragmentDescriptionTextView);
            TextViewFragmentAccountDescription = (TextView) rootView.findViewById(R.id.TextViewFragmentAccountDescription);
            ImageViewFragmentAccountDescription = (ImageView) rootView.findViewById(R.id.ImageViewFragmentAccountDescription);
            TitreFragmentAccountDescription = (TextView) rootView.findViewById(R.id.TitreFragmentAccountDescription);
            ButtonFragmentAccountDescription = (Button) rootView.findViewById(R.id.ButtonFragmentAccountDescription);
            ImageViewFrameGangAccountDescription = (RelativeLayout) rootView.findViewById(R.id.ImageViewFrameGangAccountDescription);
            TextViewAccountGangNameDescription = (TextView) rootView.findViewById(R.id.TextViewAccountGangNameDescription);
            MyIconeGangAccountDescription = (IconeGangImageView) rootView.findViewById(R.id.MyIconeGangAccountDescription);

            init_description();
        }

        // Null when position matched none of the branches, for example position 1 or 2 both
        // missing with myself false and position 0 absent.
        return rootView;
        
	}

	/**
	 * Saves mContent under KEY_CONTENT so onCreateView can restore it after recreation.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putString(KEY_CONTENT, mContent);
	}

	/**
	 * Defaults to "???" until a saved state supplies another value.
	 */
	private String mContent = "???";
	int currentImageProfilA=255;

	/**
	 * Called by PlayerDollarManager; updates are posted onto CompteActivity's UI thread, and the
	 * manager's timer is stopped when no activity instance exists.
	 */
	@Override
	public void onValueUpdated()
	{
		if(CompteActivity.thisActivity!=null)
		CompteActivity.thisActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// This view is bound only on the resources page, so on any other page the callback
				// stops the manager's timer.
				if( TextViewAccountValueDollar!=null)
				{
					TextViewAccountValueDollar.setText(""+Player.getInstance().getMoney());

					//Scale up animation
					ScaleAnimation expand =  new ScaleAnimation(1f, 1.1f, 1f, 1.1f, 0.5f, 0.5f);
					// Grows the text by 10 percent over 200 ms, slowing toward the end.
					expand.setInterpolator(new DecelerateInterpolator());
					expand.setDuration(200);

					//Scale down animation
					ScaleAnimation shrink =  new ScaleAnimation(1f, 1f/1.1f, 1f, 1f/1.1f, 0.5f, 0.5f);
					// Shrinks by 1/1.1 so that, stacked on the expand step, the net scale comes
					// back to 1.
					shrink.setInterpolator(new DecelerateInterpolator());
					shrink.setDuration(200);
					// The 200 ms offset starts the shrink just as the 200 ms expand ends, giving a
					// 400 ms pulse.
					shrink.setStartOffset(200);

					//Combine the two animations
					AnimationSet expandThenShrink = new AnimationSet(false);
					// With shareInterpolator false, each step keeps its own
					// DecelerateInterpolator.
					expandThenShrink.addAnimation(expand);
					expandThenShrink.addAnimation(shrink);

					TextViewAccountValueDollar.setAnimation(expandThenShrink);
				}
				else
				{
					PlayerDollarManager.getInstance().stopTimer();
				}
			}
		});
		else
		{
			// Without a live CompteActivity nothing can be posted to the UI, so the manager's
			// timer is stopped.
			PlayerDollarManager.getInstance().stopTimer();
		}
	}
}
