/*
 * Shows a gang's chat in a fragment: GetLastMessageGangTask loads the newest messages,
 * GetOldMessageGangAsyncTask pages in older ones when the list is scrolled to the top, and the
 * inner JSONRequest_send task posts the typed text. The task callbacks write the shared fields
 * listMess, idLastMessage and idOlderMessage, and the next request of each kind starts from those
 * values. The static NEED_REFRESH flag lets a caller skip one reload: handlers that open a dialog
 * or activity set it false, and refresh sets it back to true. The send button, input box, list and
 * progress views are looked up in the host activity rather than in the inflated layout.
 */
package com.dornezo.gang;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;

import com.dornezo.JSONParser;
import com.dornezo.Player;
import com.dornezo.dialog.ShowDialogClass;
import com.dornezo.enums.DialogFrom;
import com.dornezo.social.OptionMessageDialog;
import com.dornezo.tasks.GetLastMessageGangTask;
import com.dornezo.tasks.GetOldMessageGangAsyncTask;
import com.dornezo.typesCD.MessageGangTchatCd;
import com.dornezo.ui.adapters.MessageGangTchatAdapter;
import com.dornezo.ui.widget.ToastCd;
import com.dornezo.utils.EndlessScroll;
import com.lanretro.dornezo.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class TchatGangActivity extends Fragment implements
        EndlessScroll.EndlessScrollListener, GetOldMessageGangAsyncTask.GetOldMessageGangInterface,
        GetLastMessageGangTask.GetLastMessagesGangInterface {

    /**
     * Page size passed to both loading tasks.
     */
    private static final int MESSAGE_LIMIT = 50;
    public static final String TAG = "TchatGangActivity";
    /**
     * Length bound for a message: sending needs a length strictly below 999, and reaching 999
     * shows the too-long dialog instead.
     */
    public static final Integer NB_CARACTER_MAX = 999;

    private Player playerClass = null;
    private ProgressBar progressBarRefresh = null;
    private RelativeLayout relativeLayoutLoadMoreMessage = null;
    private EndlessScroll endLessScroll = null;
    /**
     * Length at which the too-long dialog was last shown. For example, typing to 1000 shows it and
     * stores 1000; deleting back to 999 shows nothing because 999 < 1000; typing to 1000 again
     * shows it again.
     */
    private int nbCharBefore = 0;
    private AppCompatTextView noMsgTv;


    /**
     * Static, so the value is shared by every instance and survives fragment recreation; false
     * means the next refresh call does no request.
     */
    public static boolean NEED_REFRESH = true;

    /**
     * Passed to GetLastMessageGangTask as its starting id; it starts at 0 and is replaced by each
     * onLastMessagesFound.
     */
    private int idLastMessage = 0;
    /**
     * Starting id for paging older messages; it begins at Integer.MAX_VALUE and is replaced by the
     * id each load callback reports.
     */
    private int idOlderMessage = Integer.MAX_VALUE;
    /**
     * Messages currently shown; older pages are put in front of it, so the oldest message comes
     * first.
     */
    private ArrayList<MessageGangTchatCd> listMess;
    private ListView tchatGangListView;
    private Button buttonEnvoyer;
    EditText editTextMessage;
    String tchatMessage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the empty-state text comes from the inflated view; the other views come from the
        // host activity, so its layout must hold those ids.
        View view = inflater.inflate(R.layout.activity_gang_tchat, container, false);
        buttonEnvoyer = getActivity().findViewById(R.id.buttonEnvoyer);
        tchatGangListView = getActivity().findViewById(R.id.liste_messages_tchat);
        progressBarRefresh = getActivity().findViewById(R.id.progressBarRefresh);
        noMsgTv = view.findViewById(R.id.noMessageTextView);
        editTextMessage = getActivity().findViewById(R.id.editTextMessage);
        relativeLayoutLoadMoreMessage = getActivity().findViewById(R.id.relativeLayoutLoadingMoreMessagesGang);
        return view;
    }


    @Override
    public void onStart() {
        // Forces a reload on each start, even if a dialog left the flag cleared.
        NEED_REFRESH = true;
        super.onStart();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        buttonEnvoyer = getActivity().findViewById(R.id.buttonEnvoyer);
        tchatGangListView = getActivity().findViewById(R.id.liste_messages_tchat);
        progressBarRefresh = getActivity().findViewById(R.id.progressBarRefresh);
        editTextMessage = getActivity().findViewById(R.id.editTextMessage);
        relativeLayoutLoadMoreMessage = getActivity().findViewById(R.id.relativeLayoutLoadingMoreMessagesGang);

        editTextMessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String textMessageChat = editTextMessage.getText().toString();
                // Shows the dialog only at 999 characters or more and only while the text has not
                // shrunk below the last warned length.
                if (textMessageChat.length() >= NB_CARACTER_MAX && (editTextMessage.getText().toString().length() >= nbCharBefore)) {
                    nbCharBefore = editTextMessage.getText().toString().length();
                    ShowDialogClass.showDialogGen(getActivity(), getString(R.string.permission_denied), getString(R.string.big_message) + editTextMessage.getText().toString().length() + "/" + NB_CARACTER_MAX);
                    // Clears the flag, so the next refresh call is skipped instead of reloading
                    // the list.
                    NEED_REFRESH = false;
                }
            }

        });


        // Three cases: 1 to 998 characters starts the send, 999 or more shows the length dialog
        // with the count over 999, and empty text shows the empty-message dialog.
        buttonEnvoyer.setOnClickListener((View v) -> {
            if (editTextMessage.getText().toString().length() > 0 && editTextMessage.getText().toString().length() < NB_CARACTER_MAX) {
                new JSONRequest_send().execute();
            } else if (editTextMessage.getText().toString().length() >= NB_CARACTER_MAX) {
                ShowDialogClass.showDialogGen(getActivity(), getString(R.string.permission_denied), getString(R.string.big_message) + editTextMessage.getText().toString().length() + "/" + NB_CARACTER_MAX);
                NEED_REFRESH = false;
            } else {
                ShowDialogClass.showDialogGen(getActivity(), getString(R.string.permission_denied), getString(R.string.message_0_caracter));
                NEED_REFRESH = false;
            }
        });


        // The scroll listener calls onScrollReachTop when the list reaches its top.
        endLessScroll = new EndlessScroll();
        endLessScroll.setListener(this);
        tchatGangListView.setOnScrollListener(endLessScroll);


    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads before installing a fresh EndlessScroll, which replaces the listener set in
        // onActivityCreated.
        refresh();
        endLessScroll = new EndlessScroll();
        endLessScroll.setListener(this);
        tchatGangListView.setOnScrollListener(endLessScroll);
        // Hides the keyboard only when some view has focus, because its window token is needed.
        if(getActivity().getCurrentFocus() != null){
            InputMethodManager imm = (InputMethodManager) getActivity().getBaseContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


    /**
     * With the flag set, shows the progress bar and asks for up to 50 messages from idLastMessage,
     * with the result coming back in onLastMessagesFound or onNoLastMessagesFound. With the flag
     * cleared, it sends no request and sets the flag back, so only one call is skipped.
     */
    public void refresh() {
        playerClass = Player.getInstance();
        if (getActivity() != null && NEED_REFRESH) {
            noMsgTv.setVisibility(View.GONE);
            progressBarRefresh.setVisibility(View.VISIBLE);
            final GetLastMessageGangTask gmt = new GetLastMessageGangTask(getActivity(), this, MESSAGE_LIMIT, idLastMessage);
            Log.v(TAG, "GetLastMessageGangTask idLastMessage" + idLastMessage);

            gmt.execute();
        } else {
            NEED_REFRESH = true;
        }

    }

    @Override
    public void onScrollReachTop() {
        // The loading banner stays visible until onOldMessagesFound or onNoOldMessagesFound hides
        // it.
        relativeLayoutLoadMoreMessage.setVisibility(View.VISIBLE);
        GetOldMessageGangAsyncTask getOldMessageGangAsyncTask = new GetOldMessageGangAsyncTask(
                getActivity(), this, MESSAGE_LIMIT, idOlderMessage);
        Log.v(TAG, "GetOldMessageGangAsyncTask idOlderMessage" + idOlderMessage);
        getOldMessageGangAsyncTask.execute();
    }

    /**
     * Builds a new adapter from the given list on every call; stacking from the bottom keeps the
     * newest message at the bottom. A null or empty list only shows the empty-state text and
     * leaves the current adapter in place.
     */
    private void setNewListView(final ArrayList<MessageGangTchatCd> list) {
        tchatGangListView.setStackFromBottom(true);
        if (list != null && list.size() > 0) {
            noMsgTv.setVisibility(View.GONE);
            MessageGangTchatAdapter adapter = new MessageGangTchatAdapter(getActivity(), this.getId());
            adapter.addAll(list);
            tchatGangListView.setAdapter(adapter);

            // The listener reads from the list passed in here, so positions match the adapter
            // built from that same list.
            tchatGangListView.setOnItemClickListener((AdapterView<?> parent, View view, int position, long id) -> {
                Player playerClass = Player.getInstance();
                Intent i = new Intent(getActivity().getBaseContext(), OptionMessageDialog.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Own messages match when the sender id equals the current user id, ignoring case;
                // they get "self" plus the message id. The pseudo "alcapone" gets "al_capone" with
                // no message id, and any other sender gets the player id and message id.
                if (list.get(position).getIdPlayer().compareToIgnoreCase(Integer.toString(playerClass.getIdUser())) == 0) {
                    i.putExtra("id", "self");
                    i.putExtra("id_message", list.get(position).getId());
                } else if (list.get(position).getPseudo().compareToIgnoreCase("alcapone") == 0) {
                    i.putExtra("id", "al_capone");
                } else {
                    i.putExtra("id_message", list.get(position).getId());
                    i.putExtra("id", "" + list.get(position).getIdPlayer());
                }
                // The message extra is built as "pseudo date text" in double quotes.
                i.putExtra("message", "\"" + list.get(position).getPseudo() + " " + list.get(position).getDate() + " " + list.get(position).getMessage() + "\"");
                i.putExtra("dialogFrom", DialogFrom.Gang_message);
                // Stops the reload that would otherwise follow when the dialog activity closes and
                // this fragment resumes.
                NEED_REFRESH = false;
                startActivity(i);
            });
        }else{
            noMsgTv.setVisibility(View.VISIBLE);
        }

    }


    @Override
    public void onOldMessagesFound(List<MessageGangTchatCd> listLastMess, int idOlderMessage) {
        if (getActivity() != null) {
            int size;

            if (listLastMess.size() > 0) {
                endLessScroll.setCanLookForUpdate(true);
            }
            // The new id becomes the starting point for the next older page.
            this.idOlderMessage = idOlderMessage;

            MessageGangTchatAdapter adapter = new MessageGangTchatAdapter(getActivity(), this.getId());
            size = listLastMess.size();
            listLastMess.addAll(listMess);
            listMess = new ArrayList<>(listLastMess);
            adapter.clear();
            adapter.addAll(listMess);


            Log.v(TAG, "TchatGangActivity-" + "adapter size = " + adapter.getCount());
            setNewListView(listMess);
            // Uses the page size taken before the merge, so it points into the prepended part.
            tchatGangListView.setSelection(size - 2);

            if(getActivity().getCurrentFocus() != null) {
                InputMethodManager imm = (InputMethodManager) getActivity().getBaseContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
            relativeLayoutLoadMoreMessage.setVisibility(View.GONE);
        }


    }




    @Override
    public void onNoOldMessagesFound() {
        if (getActivity() != null) {
            relativeLayoutLoadMoreMessage.setVisibility(View.GONE);
            ToastCd.makeText(getActivity(), getString(R.string.error), Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void onLastMessagesFound(ArrayList<MessageGangTchatCd> listLastMess, int idOlderMessage, int idLastMessage) {
        if (getActivity() != null) {
            this.listMess = listLastMess;
            this.idOlderMessage = idOlderMessage;
            this.idLastMessage = idLastMessage;
            setNewListView(listLastMess);
            progressBarRefresh.setVisibility(View.INVISIBLE);
        }
    }


    @Override
    public void onNoLastMessagesFound() {
        if (getActivity() != null) {
            progressBarRefresh.setVisibility(View.INVISIBLE);
            // Sets the flag so the next refresh call reloads again.
            NEED_REFRESH = true;
        }
    }

    /**
     * Shows a modal progress dialog and posts the message; the result is true only when the
     * response holds an "error" object without a "type" key.
     */
    class JSONRequest_send extends AsyncTask<String, String, Boolean> {

        private ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage(getString(R.string.chargement_player));
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();

            // Copies the text on the UI thread before the background step, which reads
            // tchatMessage rather than the view.
            tchatMessage = editTextMessage.getText().toString();
        }

        @Override
        protected Boolean doInBackground(String... args) {

            Boolean message = false;
            List<NameValuePair> pairs = new ArrayList<>();

            if (getActivity() != null && getActivity().getApplicationContext() != null) {
                editTextMessage = getActivity().findViewById(R.id.editTextMessage);
                try {

                    JSONParser jsonParser = new JSONParser(getActivity().getApplicationContext());

                    pairs.add(new BasicNameValuePair("message", tchatMessage));
                    // POST to gangs/self/messages/add with a single "message" pair.
                    JSONObject jRep = jsonParser.makeHttpRequest("POST", pairs, "gangs/self/messages/add");
                    if (jRep != null) {
                        Log.v(TAG, jRep.toString());
                        // getJSONObject throws when "error" is missing; the catch below then
                        // leaves the result false, as it does for any exception.
                        JSONObject jError = jRep.getJSONObject("error");
                        if (!jError.has("type")) {
                            message = true;
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            return message;
        }

        @Override
        protected void onPostExecute(Boolean bool) {
            // The input is cleared whether or not the send worked; the outer check keeps these
            // steps from running once the fragment is detached.
            if (getActivity() != null) {
                if (getActivity() != null) {
                    editTextMessage = getActivity().findViewById(R.id.editTextMessage);
                    editTextMessage.setText("");
                    if(getActivity().getCurrentFocus() != null) {
                        InputMethodManager imm = (InputMethodManager) getActivity().getBaseContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    progressBarRefresh = getActivity().findViewById(R.id.progressBarRefresh);
                    progressBarRefresh.setVisibility(View.INVISIBLE);
                }
                if (pDialog != null && pDialog.isShowing()) {
                    try {
                        pDialog.dismiss();
                    } catch (Exception e) {
                        // ignored
                    }
                }
                editTextMessage.setText("");
                if (bool) {
                    // Sets the flag so this refresh reloads from idLastMessage even if a dialog
                    // cleared it earlier.
                    NEED_REFRESH = true;
                    refresh();
                } else {
                    // On failure the text is already cleared, so the user has to type it again.
                    ShowDialogClass.showDialogGen(getActivity(), getString(R.string.une_erreur_s_est_produite), getString(R.string.error_durring_send_message));
                }

            }
        }
    }


}
