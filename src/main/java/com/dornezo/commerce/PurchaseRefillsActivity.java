/*
 * Lists refills loaded by GetRefillsAsyncTask and buys one through PurchaseRefillAsyncTask when a
 * row's buy button is pressed; both tasks report back through the interfaces this activity
 * implements. The player's ingot count is shown from Player once, in onCreate. A buy hides the
 * list behind the progress bar until a result callback. On success, the daily area info in
 * SquareSQL and the map's timer are reset and the screen closes; on failure the list returns and
 * either NotEnoughIngotsDialog opens with the refill cost or a generic error dialog is shown.
 */
package com.dornezo.commerce;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dornezo.BaseDorneZoSherlockActivity;
import com.dornezo.Player;
import com.dornezo.dialog.NotEnoughIngotsDialog;
import com.dornezo.dialog.ShowDialogClass;
import com.dornezo.mapv2.CityMapsV2Activity;
import com.dornezo.tasks.GetRefillsAsyncTask;
import com.dornezo.tasks.PurchaseRefillAsyncTask;
import com.dornezo.ui.adapters.PurchaseRefillsAdapter;
import com.dornezo.ui.widget.ToastCd;
import com.dornezo.utils.SquareSQL;
import com.lanretro.dornezo.R;

import java.util.ArrayList;
import java.util.HashMap;

public class PurchaseRefillsActivity extends BaseDorneZoSherlockActivity implements GetRefillsAsyncTask.GetRefillsInterface, PurchaseRefillAsyncTask.PurchaseRefillInterface {
  private ArrayList<HashMap<String, String>> listItemReffils;
  private ListView reffilListView;
  private TextView txtView_nbIngots = null;
  private PurchaseRefillsAdapter adapter = null;
  private ProgressBar progressBarListReffilsLoading = null;
  private Context context = null;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_purchase_refills);
    reffilListView = (ListView) findViewById(R.id.liste_elements_purchase_boost);
    progressBarListReffilsLoading = (ProgressBar) findViewById(R.id.progressBarListLoading);
    context = this;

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

    GetRefillsAsyncTask getReffilPackAsyncTask = new GetRefillsAsyncTask(context);
    getReffilPackAsyncTask.setListener(this);
    getReffilPackAsyncTask.execute();
  }


  /**
   * The refill cost is sent as the "price" extra, and nothing is launched while the screen is
   * finishing.
   */
  private void proposeToBuyIngots(int npRessources) {
    if (!this.isFinishing()) {
      Intent proposeBuyIngots = new Intent(this.getBaseContext(), NotEnoughIngotsDialog.class);
      proposeBuyIngots.putExtra("price", npRessources);
      startActivity(proposeBuyIngots);
    }
  }

  @Override
  public void onListFound(ArrayList<HashMap<String, String>> listItemReffils) {
    if (context != null) {
      progressBarListReffilsLoading.setVisibility(View.INVISIBLE);
      this.listItemReffils = listItemReffils;
      adapter = new PurchaseRefillsAdapter(context, 0);
      adapter.addAll(this.listItemReffils);
      reffilListView.setAdapter(adapter);
    }
  }

  @Override
  public void onNoListFound() {
    // When no list is found, only the spinner is hidden; the list stays empty and no message is
    // shown.
    if (context != null) {
      progressBarListReffilsLoading.setVisibility(View.INVISIBLE);
    }
  }

  public void onClickInfoPlus(View View) {

  }

  /**
   * Works like the pack buy: the row comes from getPositionForView, and its idObject and
   * objectCost strings are parsed and sent to the task. Without a loaded list, an error dialog is
   * shown and the screen closes.
   */
  public void onClickBuyRefill(View View) {
    if (listItemReffils != null) {
      int indexView = reffilListView.getPositionForView(View);
      int resultIdRefill = Integer.parseInt(listItemReffils.get(indexView).get("idObject"));
      int refillCost = Integer.parseInt(listItemReffils.get(indexView).get("objectCost"));
      PurchaseRefillAsyncTask purchaseRefillAsyncTask = new PurchaseRefillAsyncTask(getApplicationContext());
      purchaseRefillAsyncTask.setListener(this);
      purchaseRefillAsyncTask.execute(resultIdRefill + "", refillCost + "");
      progressBarListReffilsLoading.setVisibility(View.VISIBLE);
      reffilListView.setVisibility(View.INVISIBLE);
    } else {
      ShowDialogClass.showDialogGen(getBaseContext(), getString(R.string.une_erreur_s_est_produite), getString(R.string.une_erreur_c_est_produite_merci));
      this.finish();
    }
  }

  @Override
  public void onBuyRefillSucced() {
    if (this.getBaseContext() != null ) {
      // Before closing, SquareSQL's daily area info is reset and, when the map screen exists, its
      // timer is reset through its static reference.
      SquareSQL.getInstance().resetDailyAreaInfo(getApplicationContext());
      progressBarListReffilsLoading.setVisibility(View.INVISIBLE);
      reffilListView.setVisibility(View.VISIBLE);
      ToastCd.makeText(context, R.string.succ_s_, Toast.LENGTH_SHORT).show();
      // reinitialiser le timer et la progress bar
      if (CityMapsV2Activity.mActivity != null) {
        CityMapsV2Activity
            .mActivity.resetTimerDiffinfo();
      }
      this.finish();
    }

  }

  @Override
  public void onBuyRefillNoSucced(String error, int refillCost) {
    if (this.getBaseContext() != null) {
      progressBarListReffilsLoading.setVisibility(View.INVISIBLE);
      reffilListView.setVisibility(View.VISIBLE);

      // Only the not_enough_lingots substring leads to the ingot offer; every other error gets the
      // generic dialog.
      if (error.contains("not_enough_lingots")) {
        proposeToBuyIngots(refillCost);

      } else {
        ShowDialogClass.showDialogGen(getBaseContext(), getString(R.string.une_erreur_s_est_produite), getString(R.string.une_erreur_c_est_produite_merci));
      }
    }

  }

}
