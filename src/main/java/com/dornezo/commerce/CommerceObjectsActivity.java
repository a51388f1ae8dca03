/*
 * Builds the shop menu that shows the player's ingot count and opens a separate purchase screen
 * for ingots, packs, wards, refills or boosters. Its buttons are taken from the host activity once
 * that activity has been created. While the mini tutorial is running, every purchase button except
 * the packs button does nothing. The packs button moves the tutorial to its next step. An extra
 * button leads to the offerwalls, or to the terms screen first, and is shown only when Commerce
 * has that feature turned on. Each resume asks an async task to refresh the ingot count, and the
 * label is redrawn from the Player singleton when the task finishes.
 */
package com.dornezo.commerce;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dornezo.AcceptTermsActivity;
import com.dornezo.Player;
import com.dornezo.helpers.SharesPrefHelper;
import com.dornezo.miniTutorial.MiniTutorialManager;
import com.dornezo.miniTutorial.StepPacks;
import com.dornezo.offerwalls.OfferwallsActivity;
import com.dornezo.tasks.getPlayerNbLingotsAsyncTask;
import com.dornezo.ui.anim.ColorBeating;
import com.lanretro.dornezo.R;

public class CommerceObjectsActivity extends Fragment implements getPlayerNbLingotsAsyncTask.getPlayerNbLingotsInterface {

    /////////MEMBRE
    /////////Conteneur
    private static MiniTutorialManager miniTutorialManager;
    /////////objet
    private TextView txtView_nbIngots = null;
    private Button buttonBuyIngots = null;
    private Button buttonCommerceWards = null;
    private Button buttonCommercePacks = null;
    private Button buttonCommerceReffils = null;
    private Button buttonCommerceBoosters = null;

    private Button btn_winIngots = null;

    /////////divers
    public String TAG = "CommerceObjectsActivity";
    /**
     * Public and never assigned in this fragment, so any value must come from outside.
     */
    public CommerceTabActivity commerceTabActivity = null;
    private ColorBeating colorBeatingIngots = null;

    private ImageView arrowPacks = null;

    ///////////////////////////////// GESTION DU CYCLE DE VIE DE L'ACTIVITE ET DES OBJETS
    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater,
                             @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_commerce_objects, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //Récupération des composants
        buttonBuyIngots = getActivity().findViewById(R.id.buttonBuyIngots);
        buttonCommercePacks = getActivity().findViewById(R.id.buttonCommerceBuyPack);
        buttonCommerceWards = getActivity().findViewById(R.id.buttonCommerceBuyWards);
        buttonCommerceReffils = getActivity().findViewById(R.id.buttonCommerceBuyReffils);
        buttonCommerceBoosters = getActivity().findViewById(R.id.buttonCommerceBuyBoosters);

        btn_winIngots = getActivity().findViewById(R.id.btn_winIngots);
        // Hidden at first; the Commerce check further down decides whether it is shown.
        btn_winIngots.setVisibility(View.GONE);


        arrowPacks = getActivity().findViewById(R.id.arrowPacks);

        txtView_nbIngots = getActivity().findViewById(R.id.TxtViewNbIngots);


        //Declaration des objets
        miniTutorialManager = MiniTutorialManager.getInstance();

        //Initialisation
        buttonBuyIngots.setVisibility(View.VISIBLE);
        // Shows the ingot count already cached in Player; onResume then starts a refresh that
        // updates this label.
        txtView_nbIngots.setText("" + Player.getInstance().getIngots());


        //Défini le OnClickListener pour aller a l'achat d'ingots
        buttonBuyIngots.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                if (!miniTutorialManager.isDoingMiniTuto()) {
                    final Intent intent = new Intent(CommerceTabActivity.thisActivity, PurchaseIngotsActivity.class);
                    // Request code 1 is shared by all purchase screens started from this menu.
                    startActivityForResult(intent, 1);
                }

            }
        });
        // If the tutorial is waiting on the packs step when the menu opens, an animated arrow
        // points the user to the packs button.
        if (miniTutorialManager.isDoingMiniTuto() && miniTutorialManager.getCurrentStepName().equals(StepPacks.CLICK_ON_PACKS_BUTTON.name())) {
            displayPacksArrow();
        }
        //Défini le OnClickListener pour aller a l'achat des Packs
        buttonCommercePacks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                // Only the packs button works during the tutorial, and only at its packs step.
                // That step stops and hides the arrow, moves the tutorial forward and finishes the
                // host activity before the pack screen is started below.
                if (miniTutorialManager.isDoingMiniTuto() && miniTutorialManager.getCurrentStepName().equals(StepPacks.CLICK_ON_PACKS_BUTTON.name())) {
                    final ImageView arrowPacks = getActivity().findViewById(R.id.arrowPacks);
                    MiniTutorialManager.stopArrowMovement(arrowPacks);
                    arrowPacks.setVisibility(View.GONE);
                    miniTutorialManager.goToNextStep();
                    getActivity().finish();
                }

                // Outside the tutorial's packs step, this is the only effect of the click. Unlike
                // the other buttons, it is not blocked by an active tutorial.
                final Intent intent = new Intent(CommerceTabActivity.thisActivity, PurchasePackActivity.class);
                startActivityForResult(intent, 1);
            }
        });
        //Défini le OnClickListener pour aller a l'achat des gardiens
        buttonCommerceWards.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                if (!miniTutorialManager.isDoingMiniTuto()) {
                    final Intent intent = new Intent(CommerceTabActivity.thisActivity, PurchaseWardsActivity.class);
                    startActivityForResult(intent, 1);
                }
            }
        });
        //Défini le OnClickListener pour aller a l'achat des recharges
        buttonCommerceReffils.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                if (!miniTutorialManager.isDoingMiniTuto()) {
                    final Intent intent = new Intent(CommerceTabActivity.thisActivity, PurchaseRefillsActivity.class);
                    startActivityForResult(intent, 1);
                }
            }
        });
        //Défini le OnClickListener pour aller a l'achat des boosters
        buttonCommerceBoosters.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                if (!miniTutorialManager.isDoingMiniTuto()) {
                    final Intent intent = new Intent(CommerceTabActivity.thisActivity, PurchaseBoostersActivity.class);
                    startActivityForResult(intent, 1);
                }
            }
        });

        // Created here; started in onStart and stopped in onStop.
        this.colorBeatingIngots = new ColorBeating(getActivity(), buttonBuyIngots.getBackground(), 255, 160, 120, 80, 150);


        // The offerwall entry appears only when Commerce reports the feature as activated. Users
        // who have not accepted the terms are sent to the terms screen instead.
        if(Commerce.getInstance().isSupersonicadsactivated()) {
            btn_winIngots.setVisibility(View.VISIBLE);
            btn_winIngots.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    if(SharesPrefHelper.isAcceptedTermsAndConditions(getActivity().getApplicationContext())) {
                        final Intent intent = new Intent(getActivity(), OfferwallsActivity.class);
                        getActivity().startActivity(intent);
                    } else {
                        final Intent intent = new Intent(getActivity(), AcceptTermsActivity.class);
                        getActivity().startActivity(intent);
                    }
                }
            });
        } else {
            btn_winIngots.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        if (this.colorBeatingIngots != null) {
            this.colorBeatingIngots.start();
        }
    }

    @Override
    public void onStop() {
        // Si besoin, on arrête l'ensemble des animations clignotant du menu d'achat.
        if (this.colorBeatingIngots != null) {
            this.colorBeatingIngots.stop();
        }

        super.onStop();
    }

    ///////////////////////////////// TUTORIEL ////////////////////////////////////////
    public void displayPacksArrow() {
        // Looks the arrow up again in the host activity instead of using the arrowPacks field.
        final ImageView arrowPacks = getActivity().findViewById(R.id.arrowPacks);
        arrowPacks.setVisibility(View.VISIBLE);
        MiniTutorialManager.startHorizontalMovement(arrowPacks, false);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refreshes the ingot count every time the menu comes back into view, for example after
        // returning from a purchase screen; the result arrives in onGetPlayerNbLingotsDone.
        new getPlayerNbLingotsAsyncTask(getActivity(), this).execute();
    }

    @Override
    public void onGetPlayerNbLingotsDone() {
        // Reads the count back from the Player singleton, not from the task's result.
        txtView_nbIngots.setText("" + Player.getInstance().getIngots());
    }
}
