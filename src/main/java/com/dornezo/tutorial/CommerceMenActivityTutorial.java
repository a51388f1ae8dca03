/*
 * Drives the tutorial step where the player buys men. A seek bar picks a count, its cost is shown
 * at 100 per man, and the purchase is accepted only at exactly 100 men. TutorialManager's current
 * step decides what onActivityCreated and onResume set up. A floating bubble with hint text, a
 * next button and animated arrows guides the user; it is kept in static fields shared with the
 * listeners and the task. Buying runs JSONRequestPost, which writes new totals into the Player
 * singleton, advances the step and calls onResume again to show the follow-up hint, whose button
 * advances once more and closes the activity.
 */
package com.dornezo.tutorial;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dornezo.Player;
import com.lanretro.dornezo.R;

import org.json.JSONObject;

public class CommerceMenActivityTutorial extends Fragment {

    private Player player = null;
    /**
     * Price of one man. It turns seek-bar progress into the displayed cost and divides the
     * player's money in getMaxMenBuy.
     */
    private int costPerMen = 100;
    private TextView nbMenWantedTextView = null;
    private TextView textviewCoutMen = null;
    private SeekBar nbMenWantedSeekBar = null;
    private TextView textviewCurrentMoney = null;
    private TextView textviewCurrentMen = null;
    private TextView textViewErrorLog = null;

    private Button buttonValidBuyMen = null;
    private ProgressBar progressBarLoading = null;
    private ProgressBar progressBarBuy = null;

    private ScrollView mScrollView = null;
    /**
     * Progress value at the moment the user last released the seek bar.
     */
    public int nbMenWanted = 0;
    private ImageView mImageView = null;
    public String TAG;

    /**
     * These are static so the listener and the task share the same bubble and arrows; each
     * fragment instance builds its own. recreateInstance forces a rebuild on the next resume.
     */
    public static ImageView tutorialArrowBuy;
    public static ImageView image_move_cursor;

    private TutorialManager tutorialManager;
    private static View tutorialBubbleView;
    private Button tutorialButton;
    private ImageView tutorialNextArrow;
    /**
     * Set just before the activity is finished from the follow-up step, so the next onResume
     * builds a fresh bubble even though the static reference is still set.
     */
    private static boolean recreateInstance = false;
    public static TextView tvAlcapone;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_commerce, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        tutorialManager = TutorialManager.getInstance();
        player = Player.getInstance();
        textviewCurrentMoney = (TextView) getActivity().findViewById(R.id.textviewCurrentMoney);
        textviewCurrentMen = (TextView) getActivity().findViewById(R.id.textviewCurrentMen);
        textviewCoutMen = (TextView) getActivity().findViewById(R.id.tvCoutHommes);
        nbMenWantedTextView = (TextView) getActivity().findViewById(R.id.textViewNbMenWanted);
        buttonValidBuyMen = (Button) getActivity().findViewById(R.id.submitBuyMen);
        nbMenWantedSeekBar = (SeekBar) getActivity().findViewById(R.id.seekBarNbMen);
        textViewErrorLog = (TextView) getActivity().findViewById(R.id.textViewErrorLog);
        mScrollView = (ScrollView) getActivity().findViewById(R.id.itemContainerScroll);
        mImageView = (ImageView) getActivity().findViewById(R.id.image_move_cursor);
        mImageView.setVisibility(View.VISIBLE);

        // The tutorial forces a known state. With 10000 money and 0 men, getMaxMenBuy's money term
        // is 10000 / 100 = 100, so the 100 men the step asks for are affordable when the men cap
        // allows it.
        if (tutorialManager.getCurrentStep() == TutorialStep.CHOOSE_100_MEN_TO_BUY) {
            player.setMoney(10000);
            player.setNbMen(0);
            buttonValidBuyMen.setEnabled(true);
            buttonValidBuyMen.refreshDrawableState();
            buttonValidBuyMen.setText(getString(R.string.acheter));

        }
        // Refreshes the shown totals and sets the seek bar maximum; the setMax call below repeats
        // that same bound.
        UpdatePlayerInfo();

        nbMenWantedSeekBar.setMax(getMaxMenBuy());
        nbMenWantedSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            public void onStartTrackingTouch(SeekBar seekBar) {
                // A maximum of zero or less means no man can be bought, because money is short or
                // the men cap is already reached.
                if (nbMenWantedSeekBar.getMax() <= 0) {
                    textViewErrorLog.setText(getString(R.string.achat_impossible));
                } else {
                    textViewErrorLog.setText("");
                }
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                textViewErrorLog.setText("");
                nbMenWanted = nbMenWantedSeekBar.getProgress();
                if (nbMenWantedSeekBar.getProgress() > 0) {
                    // The scroll is posted so it runs after pending layout, bringing the bottom of
                    // the form into view.
                    mScrollView.post(new Runnable() {
                        public void run() {
                            mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
                        }
                    });
                }
            }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                nbMenWantedTextView.setText(Integer.toString(nbMenWantedSeekBar.getProgress()));
                textViewErrorLog.setText("");
                // Total cost is progress times costPerMen; for example, 37 men shows 3700.
                textviewCoutMen.setText(Html.fromHtml("<b>" + getString(R.string.cout_tot)
                        + "</b>"
                        + Integer
                                .toString(nbMenWantedSeekBar.getProgress() * costPerMen)));
                // Below 100 the hint points at the slider with a moving cursor. At 100 or more,
                // the cursor stops, the buy arrow starts, and the bubble moves to the top with a
                // new text.
                if (tutorialManager.getCurrentStep() == TutorialStep.CHOOSE_100_MEN_TO_BUY) {
                    if (nbMenWantedSeekBar.getProgress() < 100) {
                        TutorialManager.stopArrowMovement(tutorialArrowBuy);
                        tutorialArrowBuy.setVisibility(View.GONE);
                        tvAlcapone.setText(R.string.tutorial_achete_100_hommes);
                        image_move_cursor.setVisibility(View.VISIBLE);
                        TutorialManager.startHorizontalMovement(image_move_cursor, true);
                    } else {
                        TutorialManager.stopArrowMovement(image_move_cursor);
                        image_move_cursor.setVisibility(View.GONE);
                        tutorialArrowBuy.setVisibility(View.VISIBLE);
                        TutorialManager.startVerticalMovement(tutorialArrowBuy, true);
                        TutorialManager.moveBubbleViewToTop(tutorialBubbleView);
                        tvAlcapone.setText(R.string.tutorial_clique_maintenant);
                    }
                }
            }
        });
        mImageView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        player = Player.getInstance();
        progressBarLoading = (ProgressBar) getActivity().findViewById(R.id.progressBarLoading);
        // 4 is View.INVISIBLE, so the loading spinner stays hidden but keeps its space.
        progressBarLoading.setVisibility(4);
        tutorialManager = TutorialManager.getInstance();
        // The bubble is kept statically. It is rebuilt for each new fragment instance, or when the
        // previous pass finished its activity and set recreateInstance.
        if (tutorialBubbleView == null || tutorialButton == null) {
            recreateInstance = false;
            tutorialBubbleView = TutorialManager.createBubbleView(getActivity().getLayoutInflater(), getActivity().getWindow());
            tvAlcapone = (TextView) tutorialBubbleView.findViewById(R.id.tvAlcapone);
            tutorialButton = (Button) tutorialBubbleView.findViewById(R.id.tutorialButton);
            tutorialNextArrow = (ImageView) tutorialBubbleView.findViewById(R.id.tutorialNextArrow);
            tutorialArrowBuy = (ImageView) getActivity().findViewById(R.id.tutorialArrowBuy);
            image_move_cursor = (ImageView) getActivity().findViewById(R.id.image_move_cursor);
        } else if (recreateInstance) {
            recreateInstance = false;
            tutorialBubbleView = TutorialManager.createBubbleView(getActivity().getLayoutInflater(), getActivity().getWindow());
            tvAlcapone = (TextView) tutorialBubbleView.findViewById(R.id.tvAlcapone);
            tutorialButton = (Button) tutorialBubbleView.findViewById(R.id.tutorialButton);
            tutorialNextArrow = (ImageView) tutorialBubbleView.findViewById(R.id.tutorialNextArrow);
            tutorialArrowBuy = (ImageView) getActivity().findViewById(R.id.tutorialArrowBuy);
            image_move_cursor = (ImageView) getActivity().findViewById(R.id.image_move_cursor);
        }
        // Every helper widget starts hidden, and the step branches below re-show only what their
        // step needs.
        tutorialButton.setVisibility(View.GONE);
        tutorialNextArrow.setVisibility(View.GONE);
        tutorialArrowBuy.setVisibility(View.GONE);
        image_move_cursor.setVisibility(View.GONE);

        if (tutorialManager.getCurrentStep() == TutorialStep.CHOOSE_100_MEN_TO_BUY) {
            tvAlcapone.setText(R.string.tutorial_achete_100_hommes);
            TutorialManager.moveBubbleViewToBottom(tutorialBubbleView);
            tutorialBubbleView.setVisibility(View.VISIBLE);
            image_move_cursor.setVisibility(View.VISIBLE);
            TutorialManager.startHorizontalMovement(image_move_cursor, true);

            buttonValidBuyMen.setOnClickListener(new View.OnClickListener() {

                public void onClick(View arg0) {
                    // The purchase proceeds only at exactly 100; any other value does nothing.
                    if (nbMenWantedSeekBar.getProgress() == 100) {
                        textViewErrorLog.setText("");
                        CommerceMenActivityTutorial.JSONRequestPost jsonRequestPost = new CommerceMenActivityTutorial.JSONRequestPost();
                        jsonRequestPost.execute();
                        // The reset fires onProgressChanged. While the step is still
                        // CHOOSE_100_MEN_TO_BUY, that brings the cursor hint back, and
                        // onPostExecute hides it after advancing the step.
                        nbMenWantedSeekBar.setProgress(0);
                        nbMenWantedTextView.setText("0");
                    }
                }
            });
        } else if (tutorialManager.getCurrentStep() == TutorialStep.GO_BACK_ON_MAP_AFTER_BUY) {
            TutorialManager.moveBubbleViewToBottom(tutorialBubbleView);
            tvAlcapone.setText(R.string.tutorial_bravo_tu_as_desormais_100_hommes);
            tutorialButton.setVisibility(View.VISIBLE);
            tutorialNextArrow.setVisibility(View.VISIBLE);
            TutorialManager.startHorizontalMovement(tutorialNextArrow, true);
            tutorialButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // The step advances and recreateInstance is set before the activity finishes,
                    // so the next onResume sees the new state and rebuilds the bubble.
                    TutorialManager.stopArrowMovement(tutorialNextArrow);
                    tutorialManager.goToNextStep();
                    recreateInstance = true;
                    getActivity().finish();
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the shared statics only while the bubble still belongs to this instance, meaning
        // its button is the one this fragment looked up. A bubble built by a newer instance is
        // left alone.
        if (tutorialBubbleView != null
                && tutorialButton == tutorialBubbleView.findViewById(R.id.tutorialButton)) {
            tutorialBubbleView = null;
            tvAlcapone = null;
            tutorialArrowBuy = null;
            image_move_cursor = null;
        }
    }

    /**
     * Bounded by free room under the men cap and by whole men affordable. Integer division floors,
     * so money 250 gives 2. The result is negative if men already exceed the cap.
     */
    private int getMaxMenBuy() {
        return Math.min((player.getMaxMen() - player.getNbMen()), player.getMoney()
                / costPerMen);
    }

    private void UpdatePlayerInfo() {
        textviewCurrentMoney = (TextView) getActivity().findViewById(R.id.textviewCurrentMoney);
        textviewCurrentMen = (TextView) getActivity().findViewById(R.id.textviewCurrentMen);
        player = Player.getInstance();
        textviewCurrentMoney.setText(Html.fromHtml("<b>"
                + getString(R.string.string_argent) + "</b> : " + player.getMoney() + " $ (/"
                + player.getMaxCash() + "$ max)."));
        textviewCurrentMen.setText(Html.fromHtml("<b>" + getString(R.string.nb_d_hommes)
                + "</b> : " + player.getNbMen() + " (/" + player.getMaxMen() + " max)."));
        // Progress above the new maximum is pulled down to it.
        nbMenWantedSeekBar.setMax(getMaxMenBuy());
        if (nbMenWantedSeekBar.getProgress() > getMaxMenBuy()) {
            nbMenWantedSeekBar.setProgress(getMaxMenBuy());
        }
    }

    /**
     * Performs the purchase locally on the Player singleton; doInBackground returns null.
     */
    class JSONRequestPost extends AsyncTask<String, String, String> {

        JSONObject json2 = null;
        String errorMessage = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBarBuy = (ProgressBar) getActivity().findViewById(R.id.progressBarBuy);
            // 4 - 4 is 0, View.VISIBLE, so the spinner shows. The buy button becomes INVISIBLE (4)
            // and cannot be tapped again until onPostExecute restores it.
            progressBarBuy.setVisibility(4 - 4);
            buttonValidBuyMen.setVisibility(4);
        }

        @Override
        protected String doInBackground(String... params) {
            player = Player.getInstance();
            // This purchase always ends at 100 men and 0 money, whatever the previous totals were.
            player.setNbMen(100);
            player.setMoney(0);
            return null;
        }

        @Override
        protected void onPostExecute(String JSON) {
            // The step advances even if the fragment is detached; the view updates below need an
            // attached activity.
            tutorialManager.goToNextStep();
            if (getActivity() != null) {
                TutorialManager.stopArrowMovement(image_move_cursor);
                image_move_cursor.setVisibility(View.GONE);
                progressBarBuy = (ProgressBar) getActivity().findViewById(R.id.progressBarBuy);
                progressBarBuy.setVisibility(4);
                buttonValidBuyMen.setVisibility(View.VISIBLE);
                UpdatePlayerInfo();
                mScrollView.scrollTo(0, 0);
                // Calling onResume directly redraws the bubble and its listeners for the step just
                // reached.
                onResume();
            }
        }
    }
}
