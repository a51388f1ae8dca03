/*
 * Lets the player buy men with in-game money, then shows the resulting money and head count. A
 * seekbar, limited by remaining capacity and affordability, picks the quantity. The buy button
 * starts a POST task, and a GET task refreshes the player when the screen is set up. Both tasks
 * write into the shared Player singleton in the background. Their onPostExecute then re-reads it
 * to redraw the labels and to choose between the purchase slider and a promotion button. Views are
 * looked up through the host activity, so they exist only once the fragment's layout is attached.
 */
package com.dornezo.commerce;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dornezo.JSONParser;
import com.dornezo.Player;
import com.dornezo.mapv2.CityMapsV2Activity;
import com.dornezo.promotions.Promotion;
import com.dornezo.promotions.PromotionManager;
import com.dornezo.tasks.JSonConstants;
import com.lanretro.dornezo.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment holding the purchase screen; its view fields are rebound in both onActivityCreated and
 * onResume.
 */
public class CommerceActivity extends Fragment {
	
	/**
	 * Price of one man, used both for the displayed total cost and as the divisor in getMaxMenBuy.
	 */
	private int costPerMen = 100;
	private TextView nbMenWantedTextView = null;
	private TextView textviewCoutMen=null;
	private SeekBar nbMenWantedSeekBar = null;
	private TextView textviewCurrentMoney = null;
	private TextView textviewCurrentMen = null;
	private TextView textViewErrorLog = null;
	private Button buttonValidBuyMen = null;
	private ProgressBar progressBarLoading = null;
	private ProgressBar progressBarBuy = null;
	/**
	 * Quantity captured when the user releases the seekbar; this field, not the live progress, is
	 * what JSONRequestPost sends.
	 */
	public int nbMenWanted = 0;
	TextView textViewMaxAmountMen;
    public String TAG;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.activity_commerce, container, false);
    }
    /**
     * Repeats the setup of onActivityCreated, so each resume rebinds the views, starts a fresh
     * player refresh and replaces the seekbar and button listeners.
     */
    @Override
    public void onResume() 
    {
    	super.onResume();
    	textviewCurrentMoney = (TextView) getActivity().findViewById(R.id.textviewCurrentMoney);
		textviewCurrentMen = (TextView) getActivity().findViewById(R.id.textviewCurrentMen);
    	textviewCoutMen = (TextView) getActivity().findViewById(R.id.tvCoutHommes);
        nbMenWantedTextView = (TextView) getActivity().findViewById(R.id.textViewNbMenWanted);
        buttonValidBuyMen = (Button) getActivity().findViewById(R.id.submitBuyMen);
        nbMenWantedSeekBar = (SeekBar) getActivity().findViewById(R.id.seekBarNbMen);
        textViewErrorLog = (TextView) getActivity().findViewById(R.id.textViewErrorLog);
		textViewMaxAmountMen = (TextView) getActivity().findViewById(R.id.commerce_max_men_reached);
		// Must run after the seekbar and max-men label are bound, because UpdatePlayerInfo calls
		// setMax on the seekbar and may show that label.
		UpdatePlayerInfo();
        // permet de rafraichir les informations
        new JSONRequest().execute();
        // Decides from the Player values already in memory; JSONRequest calls it again once the
        // server data has arrived.
        displayButtonBuyMoreIfNeccessary();
        nbMenWantedSeekBar.setMax(getMaxMenBuy());
        nbMenWantedSeekBar.setOnSeekBarChangeListener( new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar arg0) {
				
				textViewErrorLog.setText("");
				// Only released positions are stored, so dragging without letting go leaves
				// nbMenWanted at its previous value.
				nbMenWanted = nbMenWantedSeekBar.getProgress();
			}

			@Override
			public void onStartTrackingTouch(SeekBar arg0) {
				// The max is zero or less when there is no room left, when money is below
				// costPerMen, or when the player holds more men than the maximum.
				if(nbMenWantedSeekBar.getMax() <= 0)
				{
					textViewErrorLog.setText(getString(R.string.achat_impossible));
				}else
				{
					textViewErrorLog.setText("");
				}
			}

			@Override
			public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {

				nbMenWantedTextView.setText(Integer.toString(nbMenWantedSeekBar.getProgress()));
				textViewErrorLog.setText("");
				// Total is progress times costPerMen, for example 7 men at 100 each shows 700.
				textviewCoutMen.setText(Html.fromHtml("<b>"+getString(R.string.cout_tot)+"</b>"+Integer.toString(nbMenWantedSeekBar.getProgress()*costPerMen)));
			}
        	
        });
        buttonValidBuyMen.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// A zero quantity is refused locally and no request is sent.
				if( nbMenWantedSeekBar.getProgress() == 0 )
        		{
        			textViewErrorLog.setText(getResources().getString(R.string.aucun_homme));
        			
        		}else{
        			// Resetting the seekbar right after starting the task does not change what is
        			// sent, since doInBackground reads nbMenWanted.
        			textViewErrorLog.setText("");
        			// send http msg
        			new JSONRequestPost().execute();
        			// remise a zero du seekbar
        			nbMenWantedSeekBar.setProgress(0);
        			nbMenWantedTextView.setText("0");
        		}
			}
        	
        });
    }
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after onCreateView, so the activity-level findViewById calls below can reach this
        // fragment's views.
        super.onActivityCreated(savedInstanceState);
        textviewCurrentMoney = (TextView) getActivity().findViewById(R.id.textviewCurrentMoney);
		textviewCurrentMen = (TextView) getActivity().findViewById(R.id.textviewCurrentMen);
    	textviewCoutMen = (TextView) getActivity().findViewById(R.id.tvCoutHommes);
        nbMenWantedTextView = (TextView) getActivity().findViewById(R.id.textViewNbMenWanted);
        buttonValidBuyMen = (Button) getActivity().findViewById(R.id.submitBuyMen);
        nbMenWantedSeekBar = (SeekBar) getActivity().findViewById(R.id.seekBarNbMen);
        textViewErrorLog = (TextView) getActivity().findViewById(R.id.textViewErrorLog);
		textViewMaxAmountMen = (TextView) getActivity().findViewById(R.id.commerce_max_men_reached);
		UpdatePlayerInfo();
        // permet de rafraichir les informations
        new JSONRequest().execute();
        displayButtonBuyMoreIfNeccessary();
        nbMenWantedSeekBar.setMax(getMaxMenBuy());
        nbMenWantedSeekBar.setOnSeekBarChangeListener( new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar arg0) {
				
				textViewErrorLog.setText("");
				nbMenWanted = nbMenWantedSeekBar.getProgress();
			}

			@Override
			public void onStartTrackingTouch(SeekBar arg0) {
				if(nbMenWantedSeekBar.getMax() <= 0)
				{
					textViewErrorLog.setText(getString(R.string.achat_impossible));
				}else
				{
					textViewErrorLog.setText("");
				}
			}

			@Override
			public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {

				nbMenWantedTextView.setText(Integer.toString(nbMenWantedSeekBar.getProgress()));
				textViewErrorLog.setText("");
				textviewCoutMen.setText(Html.fromHtml("<b>"+getString(R.string.cout_tot)+"</b>"+Integer.toString(nbMenWantedSeekBar.getProgress()*costPerMen)));
			}
        	
        });
        buttonValidBuyMen.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				if( nbMenWantedSeekBar.getProgress() == 0 )
        		{
        			textViewErrorLog.setText(getResources().getString(R.string.aucun_homme));
        			
        		}else{
        			textViewErrorLog.setText("");
        			// send http msg
        			new JSONRequestPost().execute();
        			// remise a zero du seekbar
        			nbMenWantedSeekBar.setProgress(0);
        			nbMenWantedTextView.setText("0");
        		}
			}
        	
        });

    }
    
    /**
     * Shows the quantity controls and cost, and hides the shared ButtonBuyMore that the promotion
     * paths make visible.
     */
    private void displaySlider()
    {
    	 RelativeLayout rl = (RelativeLayout) getActivity().findViewById(R.id.RelativeLayoutSeekBar);
         TextView tv = (TextView) getActivity().findViewById(R.id.textViewQuantite);
         TextView tv2 = (TextView) getActivity().findViewById(R.id.textViewNbMenWanted);
         Button bt = (Button) getActivity().findViewById(R.id.submitBuyMen);
		 Button bt2 = (Button) getActivity().findViewById(R.id.ButtonBuyMore);
		 bt.setVisibility(View.VISIBLE);
		 tv.setVisibility(View.VISIBLE);
		 tv2.setVisibility(View.VISIBLE);
		 rl.setVisibility(View.VISIBLE);
		 bt2.setVisibility(View.GONE);
		 textviewCoutMen.setVisibility(View.VISIBLE);
    }
    /**
     * Hides the purchase controls but leaves ButtonBuyMore as it is, so callers decide separately
     * whether to show it.
     */
    private void hideSlider()
    {
    	RelativeLayout rl = (RelativeLayout) getActivity().findViewById(R.id.RelativeLayoutSeekBar);
        TextView tv = (TextView) getActivity().findViewById(R.id.textViewQuantite);
        TextView tv2 = (TextView) getActivity().findViewById(R.id.textViewNbMenWanted);
        Button bt = (Button) getActivity().findViewById(R.id.submitBuyMen);
        bt.setVisibility(View.GONE);
		rl.setVisibility(View.GONE);
		tv.setVisibility(View.GONE);
		tv2.setVisibility(View.GONE);
		textviewCoutMen.setVisibility(View.GONE);
    }
    /**
	 * Si le joueur n'a pas assez d'argent ou a atteint le maximum d'hommes, affiche un bouton permettant d'acceder aux promotions correspondantes. 
	 */
	public void displayButtonBuyMoreIfNeccessary()
	{
		// Money is checked first, so a player who is both at the men limit and below 100 sees the
		// money promotion, not the men one.
		if(Player.getInstance().getMoney() < 100)
		{
			displayButtonBuyMoreMoney();
		}else if(Player.getInstance().getNbMen() == Player.getInstance().getMaxMen())
		{
			displayButtonBuyMoreMen();
		}else if(Player.getInstance().getNbMen() > Player.getInstance().getMaxMen())
		{
			// Above the maximum, the slider is hidden and no promotion button is shown.
			hideSlider();
		}else displaySlider();
	}
	/**
	 * Affiche un bouton permettant d'augmenter le nombre d'hommes.
	 */
	private void displayButtonBuyMoreMen()
	{
		hideSlider();
		// ButtonBuyMore is shared with displayButtonBuyMoreMoney; each call resets its text and
		// replaces its click listener.
		Button buttonIncreaseMenMax = (Button) getActivity().findViewById(R.id.ButtonBuyMore);
		buttonIncreaseMenMax.setText(R.string.augmentation_nb_hommes_maximum);
		buttonIncreaseMenMax.setVisibility(View.VISIBLE);
		buttonIncreaseMenMax.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v) {
				PromotionManager.getInstance(getActivity().getApplicationContext()).display(getActivity(), Promotion.INCREASE_MAX_MEN);
			}
		});
	}
	/**
	 * Affiche un bouton permettant d'augmenter l'argent.
	 */
	private void displayButtonBuyMoreMoney()
	{
		// Same shared button as the men promotion, here relabelled and pointed at the money
		// promotion.
		hideSlider();
		Button buttonIncreaseMoneyMax = (Button) getActivity().findViewById(R.id.ButtonBuyMore);
		buttonIncreaseMoneyMax.setText(R.string.augmentation_argent_maximum);
		buttonIncreaseMoneyMax.setVisibility(View.VISIBLE);
		buttonIncreaseMoneyMax.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v) {
				PromotionManager.getInstance(getActivity().getApplicationContext()).display(getActivity(), Promotion.INCREASE_MAX_MONEY);
			}
		});
	}
	/**
	 * Limit is the smaller of free slots and affordable men; with maxMen 50, nbMen 42 and money
	 * 550 this is min(8, 550/100 = 5) = 5.
	 */
	private int getMaxMenBuy()
	{
		return Math.min(Player.getInstance().getMaxMen() - Player.getInstance().getNbMen(),
						Player.getInstance().getMoney()/costPerMen);
	}
    private void UpdatePlayerInfo()
	{
		textviewCurrentMoney = (TextView) getActivity().findViewById(R.id.textviewCurrentMoney);
		textviewCurrentMen = (TextView) getActivity().findViewById(R.id.textviewCurrentMen);
    	// Labels show current value against its cap, for money and for men.
    	textviewCurrentMoney.setText(Html.fromHtml("<b>"+getString(R.string.string_argent)+"</b>"+" : "+ Player.getInstance().getMoney()+" $ (/"+Player.getInstance().getMaxCash()+"$ max)."));
        textviewCurrentMen.setText(Html.fromHtml("<b>"+getString(R.string.nb_d_hommes)+"</b> "+Player.getInstance().getNbMen()+" (/"+Player.getInstance().getMaxMen()+" max)."));
        nbMenWantedSeekBar.setMax(getMaxMenBuy());
        // Keeps the current selection within the new limit after money or men change.
        if (nbMenWantedSeekBar.getProgress() > getMaxMenBuy())
        {
        	nbMenWantedSeekBar.setProgress(getMaxMenBuy());
        }
        // The limit label is only made visible here, never hidden again by this method.
        if(Player.getInstance().getNbMen() == Player.getInstance().getMaxMen())
        {
        	textViewMaxAmountMen.setVisibility(View.VISIBLE);
        }
	}
    /**
     * Classe interne permettant d'envoyer un packet http au serveur
     *
     */
    class JSONRequestPost extends AsyncTask<String, String, String> 
    {
    	/**
    	 * Stays null on the success path; onPostExecute uses it to choose between showing the
    	 * error and refreshing the labels.
    	 */
    	String errorMessage=null;
    	JSONObject jsonResult = null;
    	/**
    	 * Nous penons le focus en disparaissant le button et en faisant apparaitre un cercle de chargement
    	 */
    	@Override
    	protected void onPreExecute(){
    		super.onPreExecute();
    		// The spinner takes the buy button's place while the request runs, which also blocks a
    		// second tap.
    		progressBarBuy = (ProgressBar ) getActivity().findViewById(R.id.progressBarBuy);
			progressBarBuy.setVisibility(View.VISIBLE);
			buttonValidBuyMen.setVisibility(View.INVISIBLE);
		}
		/**
		 * Envoie la demande d'achat et met a jour les données du joueur
		 */
        @Override
        protected String doInBackground(String... args) 
        {
        	List<NameValuePair> params = new ArrayList<NameValuePair>();
           
            try
            {
            	    
	            	// The fragment may already be detached when this runs in the background; then
	            	// a generic error message is set instead.
	            	if(getActivity()!=null && getActivity().getApplicationContext()!=null)
	            	{
		           JSONParser jsonParser = new JSONParser(getActivity().getApplicationContext());
		            try
		            {
		            	
		            	// Quantity is sent as a string form parameter named number.
		            	params.add( new BasicNameValuePair("number", ""+nbMenWanted));
		        		jsonResult = jsonParser.makeHttpRequest("POST",params, "players/self/buyMen");
		                if(jsonResult != null)
		                {
		                	// The response is expected to carry an error object. A present type
		                	// field marks failure; if the object itself is missing, getJSONObject
		                	// throws. That JSONException is caught below, leaving errorMessage
		                	// null and the player unchanged.
		                	JSONObject errorJson = jsonResult.getJSONObject("error");
		                	if(errorJson.has("type"))
		                	{
			                	errorMessage = getString(R.string.une_erreur_s_est_produite)+errorJson.getString("type");
			                	// affichage du message erreur en debug
			                	jsonParser.ShowMessageDebug(new Exception("Exception log"), errorMessage);

		                	}
		                	else
		                	{
		                		// On success, the server's updated men count and cash from
		                		// response.player overwrite the local Player.
		                		Player.getInstance().setNbMen( jsonResult.getJSONObject("response").getJSONObject("player").getInt(JSonConstants.nbmen));
								Player.getInstance().setMoney( jsonResult.getJSONObject("response").getJSONObject("player").getInt(JSonConstants.cash));
		                	}
		                }
		            }
		            catch (JSONException e) 
		            {
		            	jsonParser.ShowMessageDebug(e, "JSONException");
		                e.printStackTrace();
		            }
	            }
	            	else errorMessage = getString(R.string.une_erreur_s_est_produite);
            }
	            catch( Exception e1)
	            {
	            	
	            	e1.printStackTrace();
	            }
            
            
            
            
            // The result is unused; onPostExecute reads errorMessage and the Player singleton
            // instead.
            return null;
        }
        /**
         * onPostExecute permet d'apres avoir reçu le resultat ce refraichir.
         * Il test avant si nous nous trouvont dans une activité ou non . 
         * En effet nous pouvont passer par d'autre fenetre que le jeu quand nous quittons et puis revenonts
         */
        @Override
        protected void onPostExecute(String file_url) 
        {	
        	// Skips all UI work if the fragment lost its activity while the request was in flight.
        	if(getActivity()!=null)
        	{
	        	progressBarBuy = (ProgressBar ) getActivity().findViewById(R.id.progressBarBuy);
				progressBarBuy.setVisibility(View.INVISIBLE);
				buttonValidBuyMen.setVisibility(View.VISIBLE);
	            if(errorMessage != null)
	            {
	            	textViewErrorLog.setText(errorMessage);
	            }else
	            {
	            	UpdatePlayerInfo();
	            }
            // Runs after both outcomes so the slider or promotion button matches the latest Player
            // state.
            displayButtonBuyMoreIfNeccessary();
            // When the static map activity reference is set, the host activity is closed after a
            // purchase attempt.
            if(CityMapsV2Activity.mActivity!=null){
            	getActivity().finish();
            }

        	}
        }

        
    }
    /**
     * Classe interne permettant de faire une requete JSON au serveur.
     */
    class JSONRequest extends AsyncTask<String, String, String> 
    {
    	JSONObject json = null;
    	/**
    	 * Set only after both player fields are stored, and gates the label refresh in
    	 * onPostExecute.
    	 */
    	private boolean success = false;
    	
    	/**
    	 * Permet de faire le focus pour le lancement du chargement
    	 */
    	@Override
    	protected void onPreExecute(){
    		super.onPreExecute();
    		progressBarLoading = (ProgressBar ) getActivity().findViewById(R.id.progressBarLoading);
			progressBarLoading.setVisibility(View.VISIBLE);
			// The buy button stays disabled until the refresh finishes, so a purchase cannot be
			// sent during loading.
			buttonValidBuyMen.setEnabled(false);
		}
		/**
		 * Recupere les informations du joueur
		 */
        @Override
        protected String doInBackground(String ... params) {
         
        // Building Parameters
        ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
        try 
            {
            	if(getActivity()!=null && getActivity().getApplicationContext()!=null)
            	{
            		JSONParser jParser = new JSONParser(getActivity().getApplicationContext());
            		json = jParser.makeHttpRequest("GET", param, "players/self");
            		if(json != null)
            		{
	            		// Values are read as strings and parsed with Integer.parseInt. A
	            		// NumberFormatException lands in the generic catch with success still
	            		// false. If cash parsed and nbmen did not, money has already been stored.
	            		JSONObject jsonObject = json.getJSONObject("response").getJSONObject("player");
	            		
	                		// Store player's profile info
	                		Player.getInstance().setMoney(Integer.parseInt(jsonObject.getString(JSonConstants.cash)));
	                		Player.getInstance().setNbMen(Integer.parseInt(jsonObject.getString(JSonConstants.nbmen)));
	                		success = true;
            		}

            }
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
            catch(Exception e)
            {
            	e.printStackTrace();
            }
        return null;
        }
        /**
         * Effectue les opérations a lancer une fois reçu la réponse du serveur.
         */
        @Override
        protected void onPostExecute(String file_url) 
        {
        	if(getActivity()!=null)
        	{
	        	progressBarLoading = (ProgressBar ) getActivity().findViewById(R.id.progressBarLoading);
				progressBarLoading.setVisibility(View.INVISIBLE);
				// On failure the labels keep their previous values, but the button is still
				// re-enabled below.
				if(success)
				{
					UpdatePlayerInfo();
				}
				buttonValidBuyMen.setEnabled(true);
    			buttonValidBuyMen.refreshDrawableState();
    			buttonValidBuyMen.setText(getString(R.string.acheter));
    			 
				// Re-evaluated here because the refreshed money and men counts may change which
				// controls apply.
				displayButtonBuyMoreIfNeccessary();
        	}
        }
    }
}
