/*
 * Lets the player edit a gang's name, tag, main and border colors, icon and description inside the
 * tutorial flow, as a Fragment drawing on views of its host activity. onActivityCreated binds the
 * views, shows a loading dialog, starts the icon list and gang requests, and wires the listeners.
 * Each edit writes the shared fields element_to_edit and edited_content_string or
 * edited_content_int, then starts a JSONRequest that copies them, POSTs a single parameter and, on
 * success, updates Player and may finish the activity. Locked icons go through a purchase dialog
 * whose success re-sends the icon edit, and isTrahison switches the initial texts, the endpoint
 * and how a response counts as success.
 */
package com.dornezo.tutorial;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.dornezo.Data;
import com.dornezo.DescriptionActivity;
import com.dornezo.JSONParser;
import com.dornezo.Player;
import com.dornezo.commerce.PurchaseIngotsActivity;
import com.dornezo.gang.OneGangActivity;
import com.dornezo.model.ImageBundle;
import com.dornezo.tasks.GetIconListAsyncTask;
import com.dornezo.tasks.PurchaseIconAsyncTask;
import com.dornezo.tasks.RequestOneGangAsyncTask;
import com.dornezo.typesCD.GangCdV2;
import com.dornezo.ui.adapters.IconesGangAdapter;
import com.dornezo.ui.widget.ToastCd;
import com.dornezo.utils.SquareSQL;
import com.dornezo.utils.Utility;
import com.lanretro.dornezo.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import yuku.ambilwarna.AmbilWarnaDialog;

public class SettingsGangActivityTutorial extends Fragment implements RequestOneGangAsyncTask.RequestOneGangListener, GetIconListAsyncTask.GetIconListInterface, PurchaseIconAsyncTask.PurchaseIconInterface {

    public static final String EXTRA_SETTINGS_GANG_NAME = "setting_gang_name" ;
    public static final String EXTRA_SETTINGS_GANG_TAG = "setting_gang_tag" ;

    /**
     * Log tag used when doInBackground logs the server response.
     */
    public String TAG;

    /**
     * Set from Player.getInstance() in onActivityCreated; refreshGang, the color buttons and
     * onPostExecute dereference it, so they depend on that call having run first.
     */
    private Player playerClass = null;

    /**
     * Starting color handed to the color picker, re-read from the Player hex string on each color
     * button click.
     */
    int currentColor = Color.WHITE;

    /**
     * Shared edit state: every handler writes these before constructing a JSONRequest, whose field
     * initializers copy them, so a later edit cannot alter a request already created.
     */
    String element_to_edit = "";
    String edited_content_string = "";
    int edited_content_int = 0;
    /**
     * Loading dialog for the icon list and icon purchase, dismissed by the list and purchase
     * callbacks; JSONRequest keeps its own separate dialog.
     */
    private ProgressDialog pDialog ;

    /**
     * Read in onActivityCreated and again in every JSONRequest, so it must be set before the
     * fragment's views are bound.
     */
    public Boolean isTrahison = false ;
    /**
     * Filled by setNameAndGangTag and shown in the edit fields instead of the Player values when
     * isTrahison is true.
     */
    private String trahisonGangName = "", trahisonGangTag = "" ;

    EditText editTextNom, editTextTag;
    private Button buttonColor, buttonBackgroundcolor, buttonValidName, buttonDescription, buttonValidTag;
    private TextView tv;
    /**
     * Gang description from onGangFound, passed on to DescriptionActivity; it stays null until
     * that callback arrives.
     */
    private String description ;

    /**
     * Static, so it outlives this fragment instance: set just before the activity is finished
     * after a successful edit, and consumed by replayBubblepointing to build a fresh bubble view.
     */
    private static boolean recreateInstance;
    private View tutorialBubbleView ;
    private TextView tvAlcapone ;
    private Button tutorialButton;
    private ImageView tutorialNextArrow ;
    private TutorialManager tutorialManager ;
    ImageView gangDisplayPreview;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View thisView = inflater.inflate(R.layout.activity_gang_settings, container, false);
        // These lookups go through the host activity rather than thisView; onActivityCreated
        // repeats every one of them, and the listeners are attached to those later results.
        editTextNom = (EditText) getActivity().findViewById(R.id.editTextNom);
        editTextTag = (EditText) getActivity().findViewById(R.id.editTextTag);
        buttonColor = (Button) getActivity().findViewById(R.id.buttonColor);
        buttonBackgroundcolor = (Button) getActivity().findViewById(R.id.buttonBordercolor);
        buttonValidName = (Button) getActivity().findViewById(R.id.buttonValidName);
        buttonDescription = (Button) getActivity().findViewById(R.id.buttonDescription);
        buttonValidTag = (Button) getActivity().findViewById(R.id.buttonValidTag);
        tv = (TextView) getActivity().findViewById(R.id.textViewErrorSetting);
        return thisView;
    }

    /**
     * Only stores the values; onActivityCreated copies them into the edit fields when isTrahison
     * is set, so this must be called before that.
     */
    public void setNameAndGangTag(String name, String tag) {
        trahisonGangName = name ;
        trahisonGangTag = tag ;
    }

    /**
     * Asks for the gang with the Player gang id and the isTrahison flag; the answer comes back
     * through onGangFound or onNoGangFound.
     */
    public void refreshGang() {
        RequestOneGangAsyncTask task = new RequestOneGangAsyncTask(getActivity(), isTrahison, playerClass.getGangId());
        task.setListener(this);
        task.execute();
    }

    @Override
    public void onGangFound(GangCdV2 gang, ArrayList<HashMap<String, String>> listMembers, String townName, int areaId) {
        // Skips the update when the fragment is no longer attached; only the description is kept,
        // every other argument is ignored.
        if (getActivity() != null) {
            description = gang.getDescription() ;
        }
    }

    /**
     * Nothing is done, so description keeps its previous value, null on first load.
     */
    @Override
    public void onNoGangFound() {
    }

    @Override
    public void onResume() {
        // The tutorial bubble is re-applied on every resume, including after returning from
        // DescriptionActivity or PurchaseIngotsActivity.
        super.onResume();
        replayBubblepointing();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        editTextNom = (EditText) getActivity().findViewById(R.id.editTextNom);
        editTextTag = (EditText) getActivity().findViewById(R.id.editTextTag);
        buttonColor = (Button) getActivity().findViewById(R.id.buttonColor);
        buttonBackgroundcolor = (Button) getActivity().findViewById(R.id.buttonBordercolor);
        buttonValidName = (Button) getActivity().findViewById(R.id.buttonValidName);
        buttonValidTag = (Button) getActivity().findViewById(R.id.buttonValidTag);
        buttonDescription = (Button) getActivity().findViewById(R.id.buttonDescription);
        tv = (TextView) getActivity().findViewById(R.id.textViewErrorSetting);
        // Must come before refreshGang and the click handlers, which all read playerClass.
        playerClass = Player.getInstance();

        // Closed by onListFound or onNoListFound once the icon list request answers.
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage(getActivity().getString(R.string.chargement_player));
        pDialog.setCancelable(true);
        pDialog.show();

        // AsyncTask for Icon List.
        GetIconListAsyncTask task = new GetIconListAsyncTask(this.getActivity());
        task.setListener(this);
        task.execute();

        if (isTrahison) {
            editTextNom.setText(trahisonGangName);
            editTextTag.setText(trahisonGangTag);
        } else {
            editTextNom.setText(playerClass.getGangName());
            editTextTag.setText(playerClass.getGangTag());

        }

        editTextNom.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Consuming Enter by returning true keeps the name on one line; the toast explains
                // why the key did nothing.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    ToastCd.makeText(SettingsGangActivityTutorial.this.getActivity(), getActivity().getString(R.string.no_new_line), Toast.LENGTH_SHORT).show();
                    return true;
                }
                return false;
            }
        });

        editTextTag.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable sequence) {
                // max_length.
                if (sequence.length() > 3) {
                    String str = sequence.subSequence(0, 3).toString();
                    editTextTag.setText(str)  ;
                    ToastCd.makeText(SettingsGangActivityTutorial.this.getActivity().getBaseContext(), 3 + " " + getString(R.string.caracteres_maximum), Toast.LENGTH_SHORT).show();
                }
            }

            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence sequence, int start, int before, int count) {

            }
        });

        editTextTag.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Same Enter blocking as for the name field.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    ToastCd.makeText(SettingsGangActivityTutorial.this.getActivity(), getActivity().getString(R.string.no_new_line), Toast.LENGTH_SHORT).show();
                    return true;
                }
                return false;
            }
        });
        // Runs after playerClass is set, since refreshGang reads the gang id from it.
        refreshGang();


        ScrollView s = (ScrollView) getActivity().findViewById(R.id.ScrollViewSetting);
        s.smoothScrollTo(0, 0);


        buttonColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Player stores the color as hex digits; for example "FF0000" parses to 16711680,
                // which seeds the picker.
                currentColor = Integer.parseInt(playerClass.getGangColor(), 16);
                // Initialisation of ColorPickerDialog.
                AmbilWarnaDialog dialog = new AmbilWarnaDialog(getActivity(), currentColor, new AmbilWarnaDialog.OnAmbilWarnaListener() {
                    public void onCancel(AmbilWarnaDialog dialog) {

                    }

                    // The picker returns an ARGB int; JSONRequest turns it back into six hex
                    // digits before sending.
                    public void onOk(AmbilWarnaDialog dialog, int color) {
                        element_to_edit = "color";
                        edited_content_int = color;
                        new JSONRequest().execute();
                    }
                });
                dialog.show();
            }
        });

        buttonBackgroundcolor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same parsing as the main color, from the Player border color string.
                currentColor = Integer.parseInt(playerClass.getGangBordercolor(), 16);
                // Initialisation of ColorPickerDialog.
                AmbilWarnaDialog dialog = new AmbilWarnaDialog(getActivity(), currentColor, new AmbilWarnaDialog.OnAmbilWarnaListener() {
                    public void onCancel(AmbilWarnaDialog dialog) {

                    }

                    public void onOk(AmbilWarnaDialog dialog, int color) {
                        element_to_edit = "borderColor";
                        edited_content_int = color;
                        new JSONRequest().execute();
                    }
                });
                dialog.show();
            }
        });

        buttonValidName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditText tmpEditText = (EditText) getActivity().findViewById(R.id.editTextNom);
                element_to_edit = "name";
                // Runs of whitespace collapse into one space, e.g. "Les   Rois" becomes "Les
                // Rois"; leading or trailing runs stay as a single space.
                edited_content_string = tmpEditText.getText().toString().toString().replaceAll("\\s+", " ");
                new JSONRequest().execute();
            }
        });

        buttonValidTag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                EditText tmpEditText = (EditText) getActivity().findViewById(R.id.editTextTag);
                element_to_edit = "tag";
                // Same whitespace collapsing as the name.
                edited_content_string = tmpEditText.getText().toString().toString().replaceAll("\\s+", " ");
                new JSONRequest().execute();
            }
        });

        buttonDescription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(SettingsGangActivityTutorial.this.getActivity(), DescriptionActivity.class);
                // DescriptionActivity receives the source type and the description loaded by
                // onGangFound.
                intent.putExtra("type_provenance", "gang");
                intent.putExtra("description", description);
                startActivity(intent);
            }
        });

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onListFound(ArrayList<Integer> iconList, ArrayList<Integer> pictoList, ArrayList<Integer> iconPrice, final ArrayList<Integer> lockedId) {
        if (getActivity() != null) {
            // A successful list load hides any earlier error text.
            tv.setVisibility(View.GONE);

            GridView gridview = (GridView) getActivity().findViewById(R.id.grid_view_setting);
            // Unlocked icons come from iconList, while the picto list is replaced by an empty
            // list; prices and locked ids feed the purchase path below.
            gridview.setAdapter(new IconesGangAdapter(getActivity(), iconList, new ArrayList<Integer>(), iconPrice, lockedId));
            Utility.setGridViewHeightBasedOnChildren(gridview);

            gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
                    element_to_edit = "icon";
                    final IconesGangAdapter ad = (IconesGangAdapter) parent.getAdapter();

                    // Positions past the unlocked icons belong to locked icons that must be purchased.
                    if (position >= ad.mThumbIds.size()) {
                        // The locked index is position minus the unlocked count, e.g. with 10
                        // unlocked icons position 12 gives index 2, used alike for the icon id,
                        // its cost and its purchase id.
                        edited_content_int = ad.mThumbIdsP.get(position - ad.mThumbIds.size()).intValue();
                        AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
                        dialog.setTitle(getActivity().getString(R.string.d_bloquer_cet_embl_me_de_gang_));
                        dialog.setCancelable(true);
                        dialog.setMessage(getActivity().getString(R.string.string_warning_incon, ad.mThumbIdCost.get(position - ad.mThumbIds.size())));
                        dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.oui), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Compares the Player ingot count with the icon cost: enough
                                // ingots starts the purchase, otherwise the player is offered the
                                // ingot store.
                                if (playerClass.getIngots() >= ad.mThumbIdCost.get(position - ad.mThumbIds.size()).intValue()) {
                                    try{
                                        // Replaces the fragment dialog; onBuyIconSucced or
                                        // onBuyIconNoSucced dismisses it.
                                        pDialog = new ProgressDialog(getActivity());
                                        pDialog.setMessage(getActivity().getString(R.string.chargement_player));
                                        pDialog.setIndeterminate(false);
                                        pDialog.setCancelable(false);
                                        pDialog.show();
                                    }catch(Exception e){
                                        e.printStackTrace();
                                    }

                                    PurchaseIconAsyncTask task = new PurchaseIconAsyncTask(getActivity());
                                    task.setListener(SettingsGangActivityTutorial.this);
                                    // The purchase id is sent as a string; edited_content_int
                                    // already holds the icon id, which onBuyIconSucced then
                                    // applies.
                                    task.execute("" + lockedId.get(position - ad.mThumbIds.size()));
                                } else {
                                    AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                                    alertDialog.setTitle(R.string.more_ingot);
                                    alertDialog.setMessage(getString(R.string.not_enought_ingots));
                                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.oui),
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog,
                                                                    int which) {
                                                    Intent i = new Intent(getActivity(), PurchaseIngotsActivity.class);
                                                    startActivity(i);
                                                }
                                            });
                                    alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.non),
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog,
                                                                    int which) {

                                                }
                                            });
                                    alertDialog.setCancelable(true);
                                    // The alert is shown only while the activity is not finishing.
                                    if (!getActivity().isFinishing()) {
                                        alertDialog.show();// Message Dialog.
                                    }
                                }

                            }
                        });
                        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.annuler), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        dialog.show();
                    } else {
                        // Unlocked icons are applied at once, with no purchase step.
                        edited_content_int = ad.mThumbIds.get(position).intValue();
                        new JSONRequest().execute();
                    }
                }
            });
            try{
                // Closes the loading dialog from onActivityCreated; any exception from dismiss is
                // only printed.
                pDialog.dismiss();
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onNoListFound() {
        if (getActivity() != null) {
            try{
                pDialog.dismiss();
            }catch(Exception e){
                e.printStackTrace();
            }
            // Shows a generic error and scrolls to the top so the message is in view.
            tv.setText(getString(R.string.une_erreur_c_est_produite_merci));
            tv.setVisibility(View.VISIBLE);
            ScrollView s = (ScrollView) getActivity().findViewById(R.id.ScrollViewSetting);
            s.scrollTo(0, 0);
        }

    }

    /**
     * The icon id is parsed from the button label, so a non-numeric label throws
     * NumberFormatException; the button is unchecked before the edit is sent.
     */
    public void onClickRadioButton(View v) {
        RadioButton rb = (RadioButton) v;
        if (rb != null) {
            element_to_edit = "icon";
            edited_content_int = Integer.parseInt(rb.getText().toString());
            rb.setChecked(false);
            new JSONRequest().execute();
        }
    }

    @Override
    public void onBuyIconSucced() {
        if (getActivity() != null) {
            try{
                pDialog.dismiss();
            }catch(Exception e){
                e.printStackTrace();
            }
            tv.setVisibility(View.GONE);
            // Relies on element_to_edit and edited_content_int still holding the icon chosen in
            // the grid, so the bought icon is applied right away.
            new JSONRequest().execute();
        }
    }

    @Override
    public void onBuyIconNoSucced(String error_message) {
        if (getActivity() != null) {
            try{
                pDialog.dismiss();
            }catch(Exception e){
                e.printStackTrace();
            }
            // The server's error_message is not shown; a generic error text is used instead.
            tv.setText(getString(R.string.error));
            tv.setVisibility(View.VISIBLE);
            ScrollView s = (ScrollView) getActivity().findViewById(R.id.ScrollViewSetting);
            s.scrollTo(0, 0);
        }
    }


    /**
     * Sends one gang edit and applies the result; it reports success through the sucess field,
     * since doInBackground always returns null.
     */
    class JSONRequest extends AsyncTask<String, String, String> {

        private ProgressDialog pDialog;
        private boolean sucess = false;
        /**
         * Field initializers run when the task is constructed, capturing the edit that triggered
         * it.
         */
        private final String element_to_edit = SettingsGangActivityTutorial.this.element_to_edit;
        private final String edited_content_string = SettingsGangActivityTutorial.this.edited_content_string;
        private final int edited_content_int = SettingsGangActivityTutorial.this.edited_content_int;

		/*
         * CallBack.
		 */

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Uses its own dialog, so the fragment's pDialog is left alone.
            pDialog = new ProgressDialog(SettingsGangActivityTutorial.this.getActivity());
            pDialog.setMessage(getString(R.string.patientez_svp));
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
        }

        ;

		/*
         * CallBack.
		 */

        protected String doInBackground(String... args) {

			/*
			 * Variables.
			 */

            List<NameValuePair> params = new ArrayList<NameValuePair>();

            // The isTrahison flag selects which endpoint receives the edit.
            String urlToSend = "gangs/self/edit";
            if (isTrahison) {
                urlToSend = "gangs/trahison/edit";
            }

			/*
			 * Parameters.
			 */

            if (getActivity() != null && getActivity().getApplicationContext() != null) {
                JSONParser jsonParser = new JSONParser(getActivity().getApplicationContext());

                // Comparison is by reference; it matches because every assignment to
                // element_to_edit uses these same string literals, which Java interns.
                if (element_to_edit == "color" || element_to_edit == "borderColor") {
                    // Drops the alpha byte and uppercases, e.g. picker value 0xFFFF0000 gives
                    // "ffff0000", then "ff0000", then "FF0000".
                    params.add(new BasicNameValuePair(element_to_edit, Integer.toHexString(edited_content_int).substring(2).toUpperCase()));
                } else if (element_to_edit == "icon") {
                    // Icon ids go as decimal text; the name and tag go as the collapsed strings.
                    params.add(new BasicNameValuePair(element_to_edit, edited_content_int + ""));
                } else {
                    params.add(new BasicNameValuePair(element_to_edit, edited_content_string));
                }

			/*
			 * SendParams.
			 */

                JSONObject json = jsonParser.makeHttpRequest("POST", params, urlToSend);

			/*
			 * Parse JSON Response.
			 */

                if (json != null) {
                    Log.v(TAG, json.toString());
                    JSONObject jsonChild;
                    try {
                        // A missing "response" object throws here, so even in isTrahison mode the
                        // request then counts as failed.
                        jsonChild = json.getJSONObject("response");
                        if (!isTrahison) {
                            // In normal mode success requires a "gang" object in the response;
                            // without one sucess stays false.
                            if (jsonChild.has("gang")) {
                                JSONObject jsonObject = jsonChild.getJSONObject("gang");
                                int idAreaGang = jsonObject.getInt("id");
                                String tagGang = jsonObject.getString("tag");
                                String nameGang = jsonObject.getString("name");
                                String colorGang = jsonObject.getString("color");
                                String bordercolorGang = jsonObject.getString("bordercolor");
                                int iconGang = jsonObject.getInt("icon");

                                ImageBundle iB = Data.getInstance().getImageBundleById(iconGang);
                                int level = -1;

                                // The level is optional and defaults to -1.
                                if (jsonObject.has("level")) {
                                    level = jsonObject.getInt("level");
                                }

                                GangCdV2 g = new GangCdV2(colorGang, bordercolorGang, idAreaGang, tagGang, nameGang, iB, iconGang);
                                g.setLevel(level);
                                // Stores the rebuilt gang in the local SquareSQL data under the
                                // gang id the server returned.
                                SquareSQL.getInstance().updateGang(getActivity().getApplicationContext(), g.getIdAreaGang(), g);

                                sucess = true;
                                // Set only after the store above, marking OneGangActivity as
                                // needing an update.
                                OneGangActivity.NEED_UPDATE = true;
                            }
                        } else {
                            // In isTrahison mode, success means no top-level error carrying a
                            // type; an "error" value that is not an object throws and counts as
                            // failure.
                            if (json.has("error") && json.getJSONObject("error").has("type")) {
                                sucess = false;
                            } else {
                                sucess = true;
                                OneGangActivity.NEED_UPDATE = true;
                            }
                        }
                    } catch (JSONException e) {
                        // sucess is set only after all fields parse, so any parse error here
                        // leaves it false.
                        e.printStackTrace();
                    }
                }
            }

            return null;
        }

        ;

		/*
         * CallBack.
		 */

        protected void onPostExecute(String url) {

            // Skipped when detached, which also leaves the dialog open.
            if (getActivity() != null) {

                if (pDialog != null && pDialog.isShowing()) {
                    try {
                        pDialog.dismiss();
                    } catch (Exception e) {
                    } // Catch.
                }
                ;

                // On failure the view scrolls to the top but the error text is not changed here.
                if (!sucess) {
                    ScrollView s = (ScrollView) getActivity().findViewById(R.id.ScrollViewSetting);
                    s.scrollTo(0, 0);
                } else {
                    tv.setVisibility(View.GONE);
                }

                // In normal mode the Player fields are written from the edited values only on
                // success. The trahison branch acts only on success.
                if (!isTrahison && sucess) {
                    if (element_to_edit == "color") {
                        // Same six-digit conversion as the request, so Player holds the value that
                        // was sent.
                        playerClass.setGangColor(Integer.toHexString(edited_content_int).substring(2).toUpperCase());
                    } else if (element_to_edit == "borderColor") {
                        playerClass.setGangBordercolor(Integer.toHexString(edited_content_int).substring(2).toUpperCase());

                    } else if (element_to_edit == "name") {
                        playerClass.setGangName(edited_content_string);
                    } else if (element_to_edit == "tag") {
                        playerClass.setGangTag(edited_content_string);
                    } else {
                        // Any other element, in practice "icon", stores the icon, flags
                        // recreateInstance and finishes the activity.
                        playerClass.setGangIcon(edited_content_int);
                        recreateInstance = true;
                        getActivity().finish();
                    }

                } else {
                    // In isTrahison mode every successful edit finishes the activity, whatever
                    // element was edited.
                    if (sucess) {
                        recreateInstance = true;
                        getActivity().finish();
                    }
                }
            }

        }

        ;


    }

    /**
     * Builds the tutorial bubble once per fragment instance, or again after an edit flagged
     * recreateInstance, then shows the color hint with button and arrow hidden.
     */
    private void replayBubblepointing() {

        tutorialManager = TutorialManager.getInstance();

        if (tutorialBubbleView == null) {
            tutorialBubbleView = TutorialManager.createBubbleView(getActivity().getLayoutInflater(), getActivity().getWindow());
        } else if(recreateInstance){
            // Reset right away so the flag causes only one rebuild.
            recreateInstance = false;
            tutorialBubbleView = TutorialManager.createBubbleView(getActivity().getLayoutInflater(), getActivity().getWindow());
        }

        tvAlcapone = (TextView) tutorialBubbleView.findViewById(R.id.tvAlcapone);
        tutorialButton = (Button)tutorialBubbleView.findViewById(R.id.tutorialButton);
        tutorialNextArrow= (ImageView)tutorialBubbleView.findViewById(R.id.tutorialNextArrow);

        tutorialButton.setVisibility(View.GONE);
        tutorialNextArrow.setVisibility(View.GONE);

        TutorialManager.moveBubbleViewToBottom(tutorialBubbleView);

        tvAlcapone.setText(R.string.tutorial_tu_peux_changer_ici_couleurs);

        // Advances only from EXIT_GANG_ACTIVITY; after that step has moved on, later resumes leave
        // it unchanged.
        if (tutorialManager.getCurrentStep() == TutorialStep.EXIT_GANG_ACTIVITY) {
            tutorialManager.goToNextStep();
        }

    }
}
