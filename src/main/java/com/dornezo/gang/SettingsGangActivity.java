/*
 * Fragment screen for editing a gang's name, tag, colours and icon: either the player's own gang
 * or, when isTrahison is set, a gang reached through the trahison endpoint. onActivityCreated
 * binds the widgets, fills the name and tag fields, and starts an icon-list fetch and a gang
 * fetch. It then wires each control to record one field in element_to_edit and edited_content_*
 * before starting a JSONRequest. That request POSTs the single field; on success, own-gang edits
 * update the local cache and the Player singleton, while trahison edits close the screen. Locked
 * icons go through a purchase task first, whose success callback then submits the icon choice.
 */
package com.dornezo.gang;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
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

/**
 * Listens to three tasks: the single-gang fetch supplies the description, the icon-list fetch
 * fills the grid, and the icon purchase leads on to an icon submit.
 */
public class SettingsGangActivity extends Fragment implements RequestOneGangAsyncTask.RequestOneGangListener,
        GetIconListAsyncTask.GetIconListInterface, PurchaseIconAsyncTask.PurchaseIconInterface {
    /**
     * Null until onActivityCreated assigns the Player singleton; refreshGang and every click
     * handler dereference it, so they all depend on that step having run first.
     */
    private Player playerClass = null;

    private Button buttonColor;
    private Button buttonBackgroundcolor;
    private Button buttonValidName;
    private Button buttonDescription;
    private Button buttonValidTag;
    EditText editTextNom;
    EditText editTextTag;
    /**
     * Start colour for the picker; each colour button overwrites it from the stored hex string
     * just before opening the dialog.
     */
    int currentColor = 0xffffffff;
    ImageView gangDisplayPreview;

    /**
     * Shared progress dialog: created for the initial icon-list load and dismissed in onListFound
     * or onNoListFound, then replaced during an icon purchase and dismissed by the purchase
     * callbacks. JSONRequest keeps its own separate dialog.
     */
    private ProgressDialog pDialog;

    /**
     * Pending edit: element_to_edit names the field ("color", "borderColor", "name", "tag" or
     * "icon") and one of the two content fields holds its value; JSONRequest copies all three when
     * it is constructed.
     */
    String element_to_edit = "";
    String edited_content_string = "";
    int edited_content_int = 0;
    /**
     * When true, the trahison endpoint is used and the fields are pre-filled from trahisonGangName
     * and trahisonGangTag instead of Player. Any successful edit then closes the host activity.
     */
    public Boolean isTrahison = false;


    private String trahisonGangName = "";
    private String trahisonGangTag = "";
    public static final String EXTRA_SETTINGS_GANG_NAME = "setting_gang_name";
    public static final String EXTRA_SETTINGS_GANG_TAG = "setting_gang_tag";
    public String TAG;
    private TextView tv;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        // Widgets are looked up through the host activity rather than the inflated view;
        // onActivityCreated repeats the same lookups, and those later results are the ones the
        // handlers use.
        View view = inflater.inflate(R.layout.activity_gang_settings, container, false);
        editTextNom = (EditText) getActivity().findViewById(R.id.editTextNom);
        editTextTag = (EditText) getActivity().findViewById(R.id.editTextTag);
        buttonColor = (Button) getActivity().findViewById(R.id.buttonColor);
        buttonBackgroundcolor = (Button) getActivity().findViewById(R.id.buttonBordercolor);
        buttonValidName = (Button) getActivity().findViewById(R.id.buttonValidName);
        buttonDescription = (Button) getActivity().findViewById(R.id.buttonDescription);
        buttonValidTag = (Button) getActivity().findViewById(R.id.buttonValidTag);
        tv = (TextView) getActivity().findViewById(R.id.textViewErrorSetting);

        return view;
    }

    /**
     * Only takes effect if called before onActivityCreated with isTrahison true, because that is
     * when these two values are copied into the text fields.
     */
    public void setNameAndGangTag(String name, String tag) {
        this.trahisonGangName = name;
        this.trahisonGangTag = tag;
    }

    /**
     * Fetches the gang with the player's gang id, passing the current mode; the result arrives in
     * onGangFound or onNoGangFound. It reads playerClass, so it must run after onActivityCreated.
     */
    public void refreshGang() {
        RequestOneGangAsyncTask task = new RequestOneGangAsyncTask(getActivity(), isTrahison, playerClass.getGangId());
        task.setListener(this);
        task.execute();
    }

    private String description;

    @Override
    public void onGangFound(GangCdV2 gang, ArrayList<HashMap<String, String>> gangMembers, String leaderName, int members_number) {
        if (getActivity() != null) {
            description = gang.getDescription();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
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

        playerClass = Player.getInstance();
        // This dialog stays up until the icon-list callback dismisses it; it is cancelable, so the
        // user can close it sooner.
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage(getActivity().getString(R.string.chargement_player));
        pDialog.setCancelable(true);
        pDialog.show();

        GetIconListAsyncTask getIconListAsyncTask = new GetIconListAsyncTask(getActivity());
        getIconListAsyncTask.setListener(this);
        getIconListAsyncTask.execute();

        // Trahison mode shows the values given to setNameAndGangTag; otherwise the fields show the
        // Player's current gang name and tag.
        if (isTrahison) {
            editTextNom.setText(trahisonGangName);
            editTextTag.setText(trahisonGangTag);
        } else {
            editTextNom.setText(playerClass.getGangName());
            editTextTag.setText(playerClass.getGangTag());
        }

        // Enter key-downs are consumed and answered with a toast, so a line break cannot be typed
        // into the name.
        editTextNom.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    ToastCd.makeText(getActivity(), "" + getActivity().getString(R.string.no_new_line), Toast.LENGTH_SHORT).show();
                    return true;
                }
                return false;
            }
        });

        // Caps the tag at three characters: typing "ABCD" resets the text to "ABC". That setText
        // fires afterTextChanged again, but at length three the check fails, so it does not
        // recurse further.
        editTextTag.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if (s.length() > 3) {
                    String tag = s.subSequence(0, 3).toString();
                    editTextTag.setText(tag);
                    ToastCd.makeText(getActivity().getBaseContext(), "" + 3 + " " + getString(R.string.caracteres_maximum), Toast.LENGTH_SHORT).show();
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        editTextTag.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    ToastCd.makeText(getActivity(), "" + getActivity().getString(R.string.no_new_line), Toast.LENGTH_SHORT).show();
                    return true;
                }
                return false;
            }
        });

        // Queued after the icon-list task; both finish through listener callbacks on this
        // fragment.
        refreshGang();
        ScrollView sv = (ScrollView) getActivity().findViewById(R.id.ScrollViewSetting);
        sv.smoothScrollTo(0, 0);

        buttonColor.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The stored colour is a hex string parsed in base 16, so "3366CC" becomes
                // 0x003366CC; parseInt throws on a null or non-hex value.
                currentColor = Integer.parseInt(playerClass.getGangColor(), 16);
                AmbilWarnaDialog dialog = new AmbilWarnaDialog(getActivity(), currentColor, new AmbilWarnaDialog.OnAmbilWarnaListener() {
                    // Only OK sends anything: it records the picked ARGB colour and starts a
                    // request, while cancel leaves all state unchanged.
                    public void onOk(AmbilWarnaDialog dialog, int color) {
                        element_to_edit = "color";
                        edited_content_int = color;
                        JSONRequest jsonRequest = new JSONRequest();
                        jsonRequest.execute();
                    }

                    public void onCancel(AmbilWarnaDialog dialog) {
                    }
                });
                dialog.show();
            }
        });

        buttonBackgroundcolor.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Same flow as the colour button, but it starts from the border colour and sends
                // the result under "borderColor".
                currentColor = Integer.parseInt(playerClass.getGangBordercolor(), 16);
                AmbilWarnaDialog dialog = new AmbilWarnaDialog(getActivity(), currentColor, new AmbilWarnaDialog.OnAmbilWarnaListener() {
                    public void onOk(AmbilWarnaDialog dialog, int color) {
                        element_to_edit = "borderColor";
                        edited_content_int = color;
                        JSONRequest jsonRequest = new JSONRequest();
                        jsonRequest.execute();
                    }

                    public void onCancel(AmbilWarnaDialog dialog) {
                    }
                });
                dialog.show();
            }
        });


        buttonValidName.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                EditText nomGang = (EditText) getActivity().findViewById(R.id.editTextNom);
                element_to_edit = "name";
                // Runs of whitespace, newlines included, collapse to one space: "Les   Rois"
                // becomes "Les Rois". Leading or trailing runs become a single space rather than
                // being removed.
                edited_content_string = nomGang.getText().toString().toString().replaceAll("\\s+", " ");
                JSONRequest jsonRequest = new JSONRequest();
                jsonRequest.execute();
            }
        });

        buttonValidTag.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                EditText tag = (EditText) getActivity().findViewById(R.id.editTextTag);
                element_to_edit = "tag";
                // The tag gets the same whitespace collapsing, after the three-character cap has
                // already been applied during typing.
                edited_content_string = tag.getText().toString().toString().replaceAll("\\s+", " ");
                JSONRequest jsonRequest = new JSONRequest();
                jsonRequest.execute();
            }
        });

        buttonDescription.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), DescriptionActivity.class);
                intent.putExtra("type_provenance", "gang");
                // Until onGangFound has run, description is still null, and that null is what the
                // extra carries.
                intent.putExtra("description", description);
                startActivity(intent);
            }
        });

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onNoGangFound() {

    }

    /**
     * Sends a single edited field per request. It copies element_to_edit and edited_content_* from
     * the fragment when the task is created, so a later tap cannot change what an already started
     * request sends or applies.
     */
    class JSONRequest extends AsyncTask<String, String, String> {
        /**
         * Set true only when the response matches the shape expected for the current mode; a
         * detached fragment, a null response or a JSON error leaves it false.
         */
        private boolean sucess = false;
        private final String element_to_edit = SettingsGangActivity.this.element_to_edit;
        private final String edited_content_string = SettingsGangActivity.this.edited_content_string;
        private final int edited_content_int = SettingsGangActivity.this.edited_content_int;
        /**
         * Separate from the fragment's pDialog, so this request's dialog does not replace the load
         * or purchase dialog.
         */
        private ProgressDialog pDialog;

        @SuppressWarnings("deprecation")
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage(getString(R.string.patientez_svp));
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
        }

        protected String doInBackground(String... args) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            String middle;
            // The mode is read from the fragment when the task runs, not copied at construction
            // like the edit fields.
            if (isTrahison) {
                middle = "gangs/trahison/edit";
            } else {
                middle = "gangs/self/edit";
            }
            // With the fragment detached, no request is made and sucess stays false; onPostExecute
            // then does nothing, because it checks getActivity() as well.
            if (getActivity() != null && getActivity().getApplicationContext() != null) {
                JSONParser jsonParser = new JSONParser(getActivity().getApplicationContext());
                // Colours are sent as six upper-case hex digits, icons as a decimal id, and name
                // or tag as the collapsed string.
                if (element_to_edit != "color" && element_to_edit != "borderColor") {
                    if (element_to_edit == "icon") {
                        params.add(new BasicNameValuePair(element_to_edit, "" + edited_content_int));
                    } else {
                        params.add(new BasicNameValuePair(element_to_edit, edited_content_string));
                    }
                } else {
                    // For an opaque colour, toHexString gives eight digits and substring(2) drops
                    // the alpha pair: 0xFF3366CC gives "ff3366cc", then "3366CC".
                    params.add(new BasicNameValuePair(element_to_edit, "" + Integer.toHexString(edited_content_int).substring(2).toUpperCase()));
                }
                // A null result skips all parsing, so the edit is reported as failed.
                JSONObject json = jsonParser.makeHttpRequest("POST", params, middle);
                if (json != null) {
                    Log.v(TAG, json.toString());
                    try {
                        JSONObject jo_response = json.getJSONObject("response");
                        // Own-gang mode requires a response.gang object; its fields rebuild a
                        // GangCdV2 that replaces the cached copy in SquareSQL and flags
                        // OneGangActivity to refresh.
                        if (!isTrahison) {
                            if (jo_response.has("gang")) {
                                JSONObject jo_gang = jo_response.getJSONObject("gang");
                                int gang_id = jo_gang.getInt("id");
                                String tag = jo_gang.getString("tag");
                                String name = jo_gang.getString("name");
                                String color = jo_gang.getString("color");
                                String bordercolor = jo_gang.getString("bordercolor");
                                int iconId = jo_gang.getInt("icon");
                                ImageBundle imageBundle = Data.getInstance().getImageBundleById(iconId);
                                // The level key is optional in the payload, and -1 stands for its
                                // absence.
                                int level = -1;
                                if (jo_gang.has("level")) {
                                    level = jo_gang.getInt("level");
                                }
                                GangCdV2 squareGang = new GangCdV2(color, bordercolor, gang_id, tag, name, imageBundle, iconId);
                                squareGang.setLevel(level);
                                SquareSQL.getInstance().updateGang(getActivity().getApplicationContext(), squareGang.getIdAreaGang(), squareGang);
                                sucess = true;
                                OneGangActivity.NEED_UPDATE = true;
                            }
                        } else {
                            // Trahison mode reads no gang payload: it counts as success unless the
                            // top-level error object has a type. The response key must still be
                            // present, since it is read before this branch.
                            if (json.has("error") && json.getJSONObject("error").has("type")) {
                                sucess = false;
                            } else {
                                sucess = true;
                                OneGangActivity.NEED_UPDATE = true;
                            }
                        }
                    } catch (JSONException e) {
                        // Any missing key or wrong type lands here, and the edit is reported as
                        // failed.
                        e.printStackTrace();
                    }
                }
            }
            return null;
        }

        /**
         * The argument is always null, because doInBackground returns null.
         */
        protected void onPostExecute(final String gang_id) {
            if (getActivity() != null) {
                if (pDialog != null && pDialog.isShowing()) {
                    try {
                        pDialog.dismiss();
                    } catch (Exception e) {
                    }
                }

                // On failure the generic error text is shown and the scroll view jumps to the top
                // so it is visible.
                if (sucess) {
                    tv.setVisibility(View.GONE);
                } else {
                    tv.setText(getString(R.string.error));
                    tv.setVisibility(View.VISIBLE);
                    ScrollView sv = (ScrollView) getActivity().findViewById(R.id.ScrollViewSetting);
                    sv.scrollTo(0, 0);
                }

                // In own-gang mode a successful edit is mirrored into the Player singleton. The
                // final branch handles "icon": it shows the purchase toast and closes the screen.
                if (!isTrahison && sucess) {
                    if (element_to_edit == "color") {
                        playerClass.setGangColor("" + Integer.toHexString(edited_content_int).substring(2).toUpperCase());
                    } else if (element_to_edit == "borderColor") {
                        playerClass.setGangBordercolor("" + Integer.toHexString(edited_content_int).substring(2).toUpperCase());
                    } else if (element_to_edit == "name") {
                        playerClass.setGangName("" + edited_content_string);
                    } else if (element_to_edit == "tag") {
                        playerClass.setGangTag("" + edited_content_string);
                    } else {
                        playerClass.setGangIcon(edited_content_int);
                        ToastCd.makeText(getActivity(), "" + (getActivity().getString(R.string.achat_efectue)), Toast.LENGTH_LONG).show();
                        getActivity().finish();
                    }
                } else {
                    // In trahison mode nothing local is updated; a success simply closes the host
                    // activity.
                    if (sucess) {
                        getActivity().finish();
                    }
                }
            }
        }
    }

    // ============================================================================
    //  List Of Emblemes
    // ============================================================================
    public void onClickRadioButton(View view) {
        RadioButton radioButton = (RadioButton) view;

        if (radioButton != null) {
            element_to_edit = "icon";
            // The radio button's label must be the decimal icon id, or parseInt throws. The button
            // is unchecked again, and the icon is submitted with no purchase step.
            edited_content_int = Integer.parseInt(radioButton.getText().toString());
            radioButton.setChecked(false);
            JSONRequest jsonRequest = new JSONRequest();
            jsonRequest.execute();
        }
    }

    @Override
    public void onListFound(ArrayList<Integer> resources, ArrayList<Integer> freeIconIds, ArrayList<Integer> boughtIcons, ArrayList<Integer> lockedIcons) {
        // Nothing is done while detached, including dismissing the loading dialog.
        if (getActivity() != null) {
            tv.setVisibility(View.GONE);
            final GridView gridView = (GridView) getActivity().findViewById(R.id.grid_view_setting);

            // This handler indexes mThumbIdsP, mThumbIdCost and lockedIcons with the same offset,
            // so the adapter must keep those three lists aligned.
            final IconesGangAdapter adapter = new IconesGangAdapter(getActivity(), resources, freeIconIds, boughtIcons, lockedIcons);
            gridView.setAdapter(adapter);
            Utility.setGridViewHeightBasedOnChildren(gridView);
            gridView.setOnItemClickListener(new GridView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
                    element_to_edit = "icon";
                    IconesGangAdapter ia = (IconesGangAdapter) parent.getAdapter();
                    // Positions below mThumbIds.size() are submitted straight away. Higher
                    // positions map into the locked lists by subtracting that size: with five
                    // selectable icons, position 7 is locked entry 2.
                    if (position < ia.mThumbIds.size()) {
                        edited_content_int = ia.mThumbIds.get(position);
                        JSONRequest jsonRequest = new JSONRequest();
                        jsonRequest.execute();
                    } else {
                        // Locked icon: ask for confirmation before buying it with ingots
                        edited_content_int = ia.mThumbIdsP.get(position - ia.mThumbIds.size());
                        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                        alertDialog.setTitle(getActivity().getString(R.string.d_bloquer_cet_embl_me_de_gang_));
                        alertDialog.setCancelable(true);
                        // The message is formatted with that locked entry's ingot cost.
                        alertDialog.setMessage(getActivity().getString(R.string.string_warning_incon, adapter.mThumbIdCost.get(position - ia.mThumbIds.size())));
                        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.oui), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The purchase task is started only if the player's ingot balance
                                // covers the cost. Its success callback submits the icon using the
                                // id stored in edited_content_int above.
                                if (playerClass.getIngots() >= adapter.mThumbIdCost.get(position - ia.mThumbIds.size())) {
                                    try {
                                        // Replaces the fragment's pDialog with a non-cancelable
                                        // one, which the purchase callbacks dismiss.
                                        pDialog = new ProgressDialog(getActivity());
                                        pDialog.setMessage(getActivity().getString(R.string.chargement_player));
                                        pDialog.setIndeterminate(false);
                                        pDialog.setCancelable(false);
                                        pDialog.show();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    PurchaseIconAsyncTask displayBoughtIconAsyncTask = new PurchaseIconAsyncTask(getActivity());
                                    displayBoughtIconAsyncTask.setListener(SettingsGangActivity.this);
                                    // The locked icon id is passed as a string, taken from
                                    // lockedIcons at the same offset used for mThumbIdsP.
                                    displayBoughtIconAsyncTask.execute("" + lockedIcons.get(position - ia.mThumbIds.size()));
                                } else {
                                    // With too few ingots, the user is offered the ingot store
                                    // instead; this dialog is only shown while the activity is not
                                    // finishing.
                                    final AlertDialog alertDialog2 = new AlertDialog.Builder(getActivity()).create();
                                    alertDialog2.setTitle(R.string.more_ingot);
                                    alertDialog2.setMessage(getString(R.string.not_enought_ingots));
                                    alertDialog2.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.oui), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent(getActivity(), PurchaseIngotsActivity.class);
                                            startActivity(intent);
                                        }
                                    });
                                    alertDialog2.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.non), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    });
                                    alertDialog2.setCancelable(true);
                                    if (!getActivity().isFinishing()) {
                                        alertDialog2.show();
                                    }
                                }
                            }
                        });
                        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.annuler), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        alertDialog.show();
                    }
                }
            });
            try {
                // Closes the loading dialog opened in onActivityCreated; any exception from
                // dismissing it is only logged.
                pDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onNoListFound() {
        if (getActivity() != null) {

            try {
                pDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The icon grid stays unpopulated, and the error text is shown at the top of the
            // scroll view.
            tv.setText(getString(R.string.une_erreur_c_est_produite_merci));
            tv.setVisibility(View.VISIBLE);
            ScrollView sv = (ScrollView) getActivity().findViewById(R.id.ScrollViewSetting);
            sv.scrollTo(0, 0);
        }
    }

    @Override
    public void onBuyIconSucced() {
        if (getActivity() != null) {
            try {
                pDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            tv.setVisibility(View.GONE);
            // Submits the bought icon through a normal JSONRequest, which copies element_to_edit
            // "icon" and the id set when the locked icon was tapped, unless another control
            // changed them in between.
            JSONRequest jsonRequest = new JSONRequest();
            jsonRequest.execute();
        }

    }

    @Override
    public void onBuyIconNoSucced(String message) {
        if (getActivity() != null) {
            try {
                pDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A failed purchase shows only the generic error text; the message passed to this
            // callback is not displayed.
            tv.setText(getString(R.string.error));
            tv.setVisibility(View.VISIBLE);
            ScrollView sv = (ScrollView) getActivity().findViewById(R.id.ScrollViewSetting);
            sv.scrollTo(0, 0);
        }
    }
}
