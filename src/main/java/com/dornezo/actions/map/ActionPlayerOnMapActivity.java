/*
 * A transparent, untitled popup for acting on another player seen on the map. The intent extras
 * give the username, gang id, player id, current action state and an in-range flag. The gang is
 * loaded from SquareSQL, and the name, gang and diplomacy status are rendered. Buttons are greyed
 * according to action state, hidden location and range. Clicks either start a
 * RacketAndDealAsyncTask or open info, profile or messaging screens. The task's callbacks show a
 * toast, add ingots or money to the Player singleton, reset the map's timer and close the popup.
 */
package com.dornezo.actions.map;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dornezo.BaseDorneZoSherlockActivity;
import com.dornezo.MessagesThreadActivity;
import com.dornezo.Player;
import com.dornezo.compte.CompteActivity;
import com.dornezo.dialog.ShowDialogClass;
import com.dornezo.mapv2.CityMapsV2Activity;
import com.dornezo.tasks.RacketAndDealAsyncTask;
import com.dornezo.typesCD.GangCdV2;
import com.dornezo.ui.widget.ToastCd;
import com.dornezo.utils.SquareSQL;
import com.lanretro.dornezo.R;

public class ActionPlayerOnMapActivity extends BaseDorneZoSherlockActivity implements View.OnClickListener, RacketAndDealAsyncTask.RacketDealInterface {
	public static final String TAG = "ActionPlayerOnMapActivity";

	private TextView textviewPlayerName = null;
	private TextView textviewPlayerGang = null;
	private TextView textviewStatut = null;
	private TextView textviewERR = null;
	private Button racketButton = null;
	private Button dealButton = null;
	private Button privateMessageButton = null;
	private Button playerProfilButton = null;
	private ImageView buttonInfo = null;
	private ImageView closeButton = null;
	/**
	 * This is overwritten from the "checkInRadius" extra. A missing extra reads as false, which
	 * greys and blocks both racket and deal.
	 */
	private boolean checkInRadius = false ;
	/**
	 * This is compared against the five constants below. Null or empty means no prior interaction
	 * with this player.
	 */
	private String mAction;
	private int mPlayerId, mGangId;
	private String mUsername;
	private GangCdV2 mGang;
	/**
	 * These values describe the interaction state carried in the "action" extra and checked in
	 * setUpInterface and onClick.
	 */
	public static final String RACKET = "racket";
	public static final String DealSent = "dealSent";
	public static final String DealRecived = "dealReceived";
	public static final String DEAL_DONE = "dealDone";
	public static final String RACKET_DONE = "racketDone";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_action_player_on_map);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		// This must run first, because mGangId, mUsername and mAction feed the gang lookup and
		// setUpInterface.
		getIntents();
		// This fills the view fields that setUpInterface dereferences, so it must come before that
		// call.
		onCreateButtons();
		closeButton = (ImageView) findViewById(R.id.closeButton);
		if (closeButton != null) {
			closeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}

		mGang = SquareSQL.getInstance().getGang(getBaseContext(), mGangId);

		setUpInterface();
		Log.e("ActionMapColorInPlayer", " j " + mGang.getAreaBackgroundColor());
	}

	private void setUpInterface() {
		{
			// Angle brackets become numeric entities, so Html.fromHtml shows the name literally.
			// For example, "a<b>" is sent as "a&#60;b&#62;" and displayed as "a<b>".
			String user = mUsername.replaceAll("<", "&#60;").replaceAll(">",
			"&#62;");
			textviewPlayerName.setText(Html.fromHtml("<u>"
					+ getString(R.string.pseudo) + "</u> " + user));
		}

		{
			// Both name and tag are escaped, then joined as name[tag]. For example, name "Kings"
			// and tag "KG" give "Kings[KG]".
			String gang = mGang.getGangName().replaceAll("<", "&#60;").replaceAll(">",
			"&#62;") + "[" + mGang.getGangTag().replaceAll("<", "&#60;").replaceAll(">","&#62;") + "]";
			textviewPlayerGang.setText(Html.fromHtml("<u>"
					+ getString(R.string.gang) + "</u>  : " + gang));
		}

		{
			// Allies are checked before enemies, so a gang id in both lists shows as ally. If the
			// allies list is null, the status is emptied but stays visible. The enemies list is
			// only read when the allies list is non-null.
			if (CityMapsV2Activity.mAlliesPlayerGangsIds != null) {
				if (CityMapsV2Activity.mAlliesPlayerGangsIds.contains(mGangId)) {
					textviewStatut.setText(Html.fromHtml("<u>"
							+ getString(R.string.diplomatie) + "</u>  : <b>"
							+ getString(R.string.allie) + "<b>"));
					textviewStatut.setTextColor(getResources().getColor(R.color.green));
				} else if (CityMapsV2Activity.mEnemiesPlayerGangsIds.contains(mGangId)) {
					textviewStatut.setText(Html.fromHtml("<u>"
							+ getString(R.string.diplomatie) + "</u>  : <b>"
							+ getString(R.string.ennemi) + "<b>"));
					textviewStatut.setTextColor(getResources().getColor(R.color.red));		
				} else {
					textviewStatut.setVisibility(View.GONE);
				}
			} else {
				textviewStatut.setText("");
			}

			
		}

		racketButton.setOnClickListener(this);
		dealButton.setOnClickListener(this);
		privateMessageButton.setOnClickListener(this);
		playerProfilButton.setOnClickListener(this);
		buttonInfo.setOnClickListener(this);

		// Only backgrounds and labels change here. onClick re-checks mAction itself, so a grey
		// button is not disabled by this alone.
		if (mAction != null && mAction.length() > 0) {
			if(mAction.compareTo(DEAL_DONE) == 0 || mAction.compareTo(RACKET_DONE) == 0 ){
				racketButton.setBackgroundResource(R.drawable.grey_button);
				dealButton.setBackgroundResource(R.drawable.grey_button);
				textviewERR.setText(getString(R.string.action_d_j_r_alis_e));
				textviewERR.setVisibility(View.VISIBLE);

			}
			else if(mAction.compareTo(DealSent) == 0){
				dealButton.setText(R.string.envoy_);
				textviewERR.setText(getString(R.string.action_d_j_r_alis_e));
				racketButton.setBackgroundResource(R.drawable.grey_button);
			}
			else if(mAction.compareTo(DealRecived) == 0){
				dealButton.setText(getString(R.string.conclure));
			}
			else if (mAction.compareTo(RACKET) == 0) {
				racketButton.setBackgroundResource(R.drawable.grey_button);
				dealButton.setBackgroundResource(R.drawable.grey_button);
				textviewERR.setText(getString(R.string.il_vous_a_rackett_));
			}

		}
		// This runs after the action-state branch, so the hidden-location message replaces any
		// action message.
		if (Player.getInstance().getIsLocationHidden()){
			racketButton.setBackgroundResource(R.drawable.grey_button);
			dealButton.setBackgroundResource(R.drawable.grey_button);
			textviewERR.setText(getString(R.string.hidden_loc_errormsg));
			textviewERR.setVisibility(View.VISIBLE);
		}
		// Out of range greys both buttons without a message. The toast is shown on click instead.
		if (!checkInRadius){
			racketButton.setBackgroundResource(R.drawable.grey_button);
			dealButton.setBackgroundResource(R.drawable.grey_button);
		}

	}

	private void onCreateButtons() {
		textviewPlayerName = (TextView) findViewById(R.id.textviewPlayerName);
		textviewPlayerGang = (TextView) findViewById(R.id.textviewPlayerGang);
		textviewStatut = (TextView) findViewById(R.id.textviewPlayerGangStatut);
		textviewERR = (TextView) findViewById(R.id.tutorialTextView);
		racketButton = (Button) findViewById(R.id.racketButton);
		dealButton = (Button) findViewById(R.id.buttonDealer);
		privateMessageButton = (Button) findViewById(R.id.buttonMessagePrive);
		playerProfilButton = (Button) findViewById(R.id.buttonProfil);
		buttonInfo = (ImageView) findViewById(R.id.buttonInfo);
	}

	private void getIntents() {
		// The extras bundle must be present. Missing int extras read as 0, and a missing boolean
		// reads as false.
		Bundle b = getIntent().getExtras();
		mUsername = b.getString("username");
		mGangId = b.getInt("gang_id");
		mPlayerId = b.getInt("id");
		mAction= b.getString("action");
		checkInRadius=b.getBoolean("checkInRadius");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buttonInfo:
			Intent showInfo = new Intent(getBaseContext(), InfoDealActivity.class);
			startActivity(showInfo);
			break;
		// Checks run in order: range, then hidden location, then action state. The task starts
		// only when mAction is empty or DealRecived. For example, when mAction is DealSent or
		// RACKET, no branch matches and the break at 440 does nothing.
		case R.id.buttonDealer:
			if (!checkInRadius){

				ToastCd.makeText(getBaseContext(), getString(R.string.player_not_in_range),ToastCd.OFFSET_Y_LOW).show();
				break;
			}
			else if (!Player.getInstance().getIsLocationHidden()){
				if (mAction==null || mAction.length()<=0){
					// The deal button passes true here, and the racket button passes false.
					RacketAndDealAsyncTask dealTask = new RacketAndDealAsyncTask(true, mPlayerId, this,this);
					dealTask.execute();
					break;
				}
				else if(mAction.compareTo(DEAL_DONE)==0 ||mAction.compareTo(RACKET_DONE)==0){
					ShowDialogClass.showDialogGen(getBaseContext(),getString(R.string.permission_denied),getString(R.string.action_d_j_r_alis_e));
					break;

				}
				else if(mAction.compareTo(DealRecived)==0){
					RacketAndDealAsyncTask dealTask = new RacketAndDealAsyncTask(true, mPlayerId, this,this);
					dealTask.execute();
					break;
				}
				break;
			}
			else{
				ShowDialogClass.showDialogGen(getBaseContext(),getString(R.string.permission_denied),getString(R.string.hiddem_loc_errormsg2));
				break;
			}

		// Racket is refused for the done states and for RACKET. Any other non-empty state, such as
		// DealSent or DealRecived, falls to the else branch and still starts the task.
		case R.id.racketButton:

			if (!checkInRadius){
				ToastCd.makeText(getBaseContext(), getString(R.string.player_not_in_range),ToastCd.OFFSET_Y_LOW).show();
				break;
			}
			if(!Player.getInstance().getIsLocationHidden()){
				if (mAction == null || mAction.length() <= 0) {
					RacketAndDealAsyncTask racketTask = new RacketAndDealAsyncTask(
							false, mPlayerId, this,this);
					racketTask.execute();
					break;
				}
				else if (mAction.compareTo(DEAL_DONE)==0 ||mAction.compareTo(RACKET_DONE)==0 || mAction.compareTo(RACKET)==0){
					ShowDialogClass.showDialogGen(getBaseContext(),getString(R.string.permission_denied),getString(R.string.action_d_j_r_alis_e));
					break;

				}
				else {

					RacketAndDealAsyncTask racketTask = new RacketAndDealAsyncTask(
							false, mPlayerId, this,this);
					racketTask.execute();
					break;
				}
			}
			else{
				ShowDialogClass.showDialogGen(getBaseContext(),getString(R.string.permission_denied),getString(R.string.hiddem_loc_errormsg2));
				break;
			}
		case R.id.buttonProfil:
			Intent i = new Intent(getBaseContext(), CompteActivity.class);
			i.putExtra("id", "" + mPlayerId);
			startActivity(i);
			break;
		case R.id.buttonMessagePrive:
			Intent i2 = new Intent(getBaseContext(),
					MessagesThreadActivity.class);
			i2.putExtra("id", "" + mPlayerId);
			startActivity(i2);
			break;

		default:
			ToastCd.makeText(getBaseContext(), "Not ready", Toast.LENGTH_SHORT, ToastCd.OFFSET_Y_LOW).show();
			break;
		}

	}

	@Override
	public void onSuccess(Boolean isDeal, int ingots, int money) {
		if(getBaseContext() != null) {
			if (isDeal) {
				if (ingots > 0) {
					String mGainToAstToast = getString(R.string.votre_coop_ration_t_fructueuse_)
					+ getString(R.string.XXX_lingots, ingots);
					ToastCd.makeText(getBaseContext(), mGainToAstToast, Toast.LENGTH_SHORT,ToastCd.OFFSET_Y_LOW).show();
					Player.getInstance().setIngots(Player.getInstance().getIngots()+ingots);
					mAction = DEAL_DONE;
				} else {
					ToastCd.makeText(getBaseContext(), getString(R.string.cooperation_unsuccessful), Toast.LENGTH_SHORT,ToastCd.OFFSET_Y_LOW).show();
					mAction = DEAL_DONE;
				}
			} else {
				ToastCd.makeText(getBaseContext(), getString(R.string.racket_r_ussi_) + money + " $",Toast.LENGTH_SHORT,ToastCd.OFFSET_Y_LOW).show();
				Player.getInstance().setMoney(Player.getInstance().getMoney()+money);
				mAction = RACKET_DONE;
			}
			// Exceptions from the map reset are swallowed, so finish() still runs.
			try {
				if (CityMapsV2Activity.mActivity != null)
					CityMapsV2Activity.mActivity.resetTimerDiffinfo();
			} catch (Exception e) {

			}
			
			finish();
		}
	}

	@Override
	public void onNoSuccess(Boolean isDeal, String error) {
		if(getBaseContext() != null) {
			
			// The "too_soon" code is matched ignoring case. Every other error gets the generic
			// message.
			if(error.compareToIgnoreCase("too_soon") == 0) {
				ToastCd.makeText(getBaseContext(), getString(R.string.alread_interracted), Toast.LENGTH_SHORT,ToastCd.OFFSET_Y_LOW).show();
			} else {
				// default
				ToastCd.makeText(getBaseContext(),getString(R.string.une_erreur_c_est_produite_merci),Toast.LENGTH_SHORT,ToastCd.OFFSET_Y_LOW).show();
			}
			
			finish();
		}
	}

	@Override
	public void onSuccess() {
		if(getBaseContext() != null) {
			ToastCd.makeText(getBaseContext(), getString(R.string.recieved_deal),Toast.LENGTH_LONG, ToastCd.OFFSET_Y_LOW).show();
			mAction = DEAL_DONE;
			finish();
		}
	}

}
