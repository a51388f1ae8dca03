/*
 * Lists packs loaded by GetListPackAsyncTask and buys one through PurchasePackAsyncTask when its
 * buy button is pressed; both tasks report back through the interfaces this activity implements.
 * The player's ingot count is read from Player once, in onCreate. A buy hides the list behind the
 * progress bar. onBuyPackSucced then sets RESULT_OK and closes; onBuyPackNoSucced shows the list
 * again and, depending on the error, opens NotEnoughIngotsDialog, shows a virus-event toast, or
 * shows a generic error dialog. At the AL_CAPONE_EXPLAINS step of the mini tutorial, an
 * explanation bubble is added once.
 */
package com.dornezo.commerce;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dornezo.BaseDorneZoSherlockActivity;
import com.dornezo.Player;
import com.dornezo.dialog.NotEnoughIngotsDialog;
import com.dornezo.dialog.ShowDialogClass;
import com.dornezo.miniTutorial.MiniTutorialManager;
import com.dornezo.miniTutorial.StepPacks;
import com.dornezo.tasks.GetListPackAsyncTask;
import com.dornezo.tasks.PurchasePackAsyncTask;
import com.dornezo.ui.adapters.PurchasePackAdapter;
import com.dornezo.ui.widget.ToastCd;
import com.lanretro.dornezo.R;

import java.util.ArrayList;
import java.util.HashMap;

public class PurchasePackActivity extends BaseDorneZoSherlockActivity implements AdapterView.OnItemClickListener, GetListPackAsyncTask.GetListPackInterface, PurchasePackAsyncTask.PurchasePackInterface {
  private ListView packListView;
  private ArrayList<HashMap<String, String>> listItemPack;
  /**
   * These fields are static, so they are shared across instances and outlive this screen. The
   * bubble reference is cleared when the bubble is dismissed or the screen is destroyed.
   */
  private static View tutorialBubbleView;
  private TextView txtView_nbIngots = null;
  private PurchasePackAdapter adapter = null;
  private ProgressBar progressBarListPackLoading = null;
  private Context context = null;
  private static MiniTutorialManager miniTutorialManager;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    requestWindowFeature(Window.FEATURE_NO_TITLE);

    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_purchase_pack);

    packListView = (ListView) findViewById(R.id.liste_elements_purchase_pack);
    progressBarListPackLoading = (ProgressBar) findViewById(R.id.progressBarListLoading);
    context = this;

    // Stored in the static field; only onCreate uses it here.
    miniTutorialManager = MiniTutorialManager.getInstance();

    txtView_nbIngots = (TextView) findViewById(R.id.TxtViewNbIngots);
    txtView_nbIngots.setText(Player.getInstance().getIngots() + "");
    // si on a bien le bouton, on definit l'action a associer au clique
    ImageView eventResultCloseButton = (ImageView) findViewById(R.id.eventResultCloseButton);
    if (eventResultCloseButton != null)
      eventResultCloseButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          finish();
        }
      });

    GetListPackAsyncTask getListPackAsyncTask = new GetListPackAsyncTask(getApplicationContext());
    getListPackAsyncTask.setListener(this);
    getListPackAsyncTask.execute();
    // The bubble appears only while the mini tutorial is at the pack-explanation step.
    if (miniTutorialManager.isDoingMiniTuto() && miniTutorialManager.getCurrentStepName().equals(StepPacks.AL_CAPONE_EXPLAINS.name())) {
      tutorialBubbleView = MiniTutorialManager.createBubbleView(getLayoutInflater(), getWindow());
      miniTutorialManager.endMiniTutorial(); // display the Tutorial only Once
      TextView textview = (TextView) tutorialBubbleView.findViewById(R.id.tvAlcapone);
      Button button = (Button) tutorialBubbleView.findViewById(R.id.tutorialButton);
      ImageView imageView = (ImageView) tutorialBubbleView.findViewById(R.id.tutorialNextArrow);
      // The shared bubble layout is set up as a single OK button with the next arrow hidden,
      // because the tutorial has just been ended.
      button.setText(R.string.ok);
      imageView.setVisibility(View.GONE);
      textview.setText(R.string.mini_tutorial_describe_packs);
      MiniTutorialManager.moveBubbleViewToBottom(tutorialBubbleView);
      // setup listener
      button.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          hideMiniTutoUpgradeMaxMoneyIfNeccessary();
        }
      });
    }


  }

  @Override
  protected void onDestroy() {
    tutorialBubbleView = null;
    super.onDestroy();
  }

  private void hideMiniTutoUpgradeMaxMoneyIfNeccessary() {
    if (tutorialBubbleView != null) {
      // Removes the bubble from the parent createBubbleView attached it to, then nulls the field
      // so a second call does nothing.
      ViewGroup viewGroup = (ViewGroup) tutorialBubbleView.getParent();
      viewGroup.removeView(tutorialBubbleView);
      tutorialBubbleView = null;
    }
  }



  /**
   * The pack cost travels as the "price" extra. Nothing is launched while the screen is finishing,
   * so no dialog opens over a closing screen.
   */
  private void proposeToBuyIngots(int npPacks) {
    if (!this.isFinishing()) {
      Intent proposeBuyIngots = new Intent(this.getBaseContext(), NotEnoughIngotsDialog.class);
      proposeBuyIngots.putExtra("price", npPacks);
      startActivity(proposeBuyIngots);
    }
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {

  }

  public void onClickInfoPlus(View View) {

  }

  /**
   * Finds the pressed button's row with getPositionForView, parses that row's idObject and
   * objectCost strings, and passes both to the task as strings. The list stays hidden until a buy
   * callback shows it again. If the list has not loaded yet, an error dialog is shown and the
   * screen closes.
   */
  public void onClickBuyPack(View View) {
    if (listItemPack != null) {
      int indexView = packListView.getPositionForView(View);
      int resultIdPack = Integer.parseInt(listItemPack.get(indexView).get("idObject"));
      int packCost = Integer.parseInt(listItemPack.get(indexView).get("objectCost"));
      PurchasePackAsyncTask purchasePackAsyncTask = new PurchasePackAsyncTask(getApplicationContext());
      // context holds this activity, so the cast names the same listener as this.
      purchasePackAsyncTask.setListener((PurchasePackAsyncTask.PurchasePackInterface) context);
      purchasePackAsyncTask.execute(resultIdPack + "", packCost + "");
      progressBarListPackLoading.setVisibility(View.VISIBLE);
      packListView.setVisibility(View.INVISIBLE);
    } else {
      ShowDialogClass.showDialogGen(getBaseContext(), getString(R.string.une_erreur_s_est_produite), getString(R.string.une_erreur_c_est_produite_merci));
      this.finish();
    }
  }

  @Override
  public void onListFound(ArrayList<HashMap<String, String>> listItemPack) {
    progressBarListPackLoading.setVisibility(View.INVISIBLE);
    this.listItemPack = listItemPack;
    adapter = new PurchasePackAdapter(this);
    adapter.addAll(listItemPack);
    packListView.setAdapter(adapter);
  }

  @Override
  public void onNoListFound() {
    progressBarListPackLoading.setVisibility(View.INVISIBLE);
    ShowDialogClass.showDialogGen(getBaseContext(), getString(R.string.information), getString(R.string.aucune_offre));
  }

  @Override
  public void onBuyPackSucced() {
    progressBarListPackLoading.setVisibility(View.INVISIBLE);
    packListView.setVisibility(View.VISIBLE);
    ToastCd.makeText(context, R.string.succ_s_de_l_achat_, Toast.LENGTH_LONG).show();
    Intent intent = new Intent();
    setResult(RESULT_OK, intent);
    finish();

  }

  @Override
  public void onBuyPackNoSucced(String error, int packCost) {
    progressBarListPackLoading.setVisibility(View.INVISIBLE);
    packListView.setVisibility(View.VISIBLE);

    // The server error is matched by substring, and the cost passed back by the task becomes the
    // dialog's price.
    if (error.contains("not_enough_lingots")) {
      proposeToBuyIngots(packCost);

    } else if (error.contains("virusbot_event_active")) {
      ToastCd.makeText(context, getString(R.string.virus_event_active_error), ToastCd.OFFSET_Y_LOW).show();
    } else {
      ShowDialogClass.showDialogGen(getBaseContext(), getString(R.string.une_erreur_s_est_produite), getString(R.string.une_erreur_c_est_produite_merci));
    }

  }

}
