/*
 * Shows the settings menu as a list and opens the screen for the tapped row. onCreate builds the
 * rows in a fixed order, one map per row under the key param_name. Clicks are dispatched by
 * position, while the two developer rows are recognized by their title. For developers, a hidden
 * spinner lists each ServerDorneZo entry and saves the chosen server's address through
 * SharesPrefHelper; the Server row opens this spinner.
 */
package com.dornezo.parametres;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.dornezo.BaseDorneZoSherlockActivity;
import com.dornezo.Player;
import com.dornezo.enums.ServerDorneZo;
import com.dornezo.helpers.SharesPrefHelper;
import com.dornezo.ui.widget.ToastCd;
import com.lanretro.dornezo.R;

import java.util.ArrayList;
import java.util.HashMap;

public class AllParametersActivity extends BaseDorneZoSherlockActivity {
    /**
     * The order of rows here must match the position cases in the click listener.
     */
    private ArrayList<HashMap<String, String>> listItem;
    private ListView paramlistListView;
    private ActionBar mActionBar;
    /**
     * These literal titles both label the developer rows and identify their clicks, so a change to
     * one applies to both.
     */
    private final String titreModeDev = "Mode developper";
    private final String titreUrlServer = "Server";
    /**
     * Laid out but invisible; performClick from the Server row still opens its dropdown.
     */
    private Spinner spinner = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_parameters);
        // Needs the layout from setContentView, since it looks the spinner up there.
        buildSpinnerServer();

        mActionBar = getSupportActionBar();
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setTitle(getBaseContext().getString(R.string.action_settings));
        mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.top_navigation));


        listItem = new ArrayList<HashMap<String, String>>();

        HashMap<String, String> map = new HashMap<String, String>();

        // Rows 0 to 5 are always present and line up with cases 0 to 5 in the click listener.
        map.put("param_name", getString(R.string.notifications));
        listItem.add(map);

        map = new HashMap<String, String>();
        map.put("param_name", getString(R.string.param_sound_notifs));
        listItem.add(map);

        map = new HashMap<String, String>();
        map.put("param_name", getString(R.string.param_filter_maps));
        listItem.add(map);

        map = new HashMap<String, String>();
        map.put("param_name", getString(R.string.param_filter_security));
        listItem.add(map);

        map = new HashMap<String, String>();
        map.put("param_name", getString(R.string.aff_button_map));
        listItem.add(map);


        //Adding gender Item
        map = new HashMap<String, String>();
        map.put("param_name", getString(R.string.change_gender));
        listItem.add(map);

        // With getFb() null, username and password take positions 6 and 7; otherwise any developer
        // rows move up into those positions.
        if (Player.getInstance().getFb() == null) {
            map = new HashMap<>();
            map.put("param_name", getResources().getString(R.string.change_username));
            listItem.add(map);
        }
        if (Player.getInstance().getFb() == null) {
            map = new HashMap<String, String>();
            map.put("param_name", getString(R.string.changer_mdp));
            listItem.add(map);
        }

        // Developer rows come last: at 8 and 9 after the two optional rows, or else at 6 and 7.
        if (Player.getInstance().isADev()) {
            map = new HashMap<String, String>();
            map.put("param_name", titreModeDev);
            listItem.add(map);

            map = new HashMap<String, String>();
            map.put("param_name", titreUrlServer);
            listItem.add(map);
        }

        paramlistListView = (ListView) findViewById(R.id.liste_elements);
        final SimpleAdapter adapter = new SimpleAdapter(getBaseContext(),
                listItem,
                R.layout.listview_all_parameters,
                new String[]{"param_name"},
                new int[]{R.id.param_name});

        paramlistListView.setAdapter(adapter);
        paramlistListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                Boolean valid = true;
                // The title comes from the tapped row's own map, so this works whatever the row's
                // position.
                final String title = (String) ((HashMap<String, String>) adapter.getItem(arg2)).get("param_name");
                if (title != null) {
                    // Flips developer mode and shows the new state, for example "Mode developper
                    // ON".
                    if (title.equals(titreModeDev)) {
                        Player.getInstance().setModeDev(!Player.getInstance().getModeDev());
                        ToastCd.makeText(getBaseContext(), titreModeDev + (Player.getInstance().getModeDev() ? " ON" : " OFF"),
                                Toast.LENGTH_SHORT).show();
                    }
                    if (title.equals(titreUrlServer) && Player.getInstance().isADev()) {
                        spinner.performClick();
                    }
                }
                Intent intent = null;
                // Runs for every click, developer rows included. Those rows land in default or in
                // cases 6 and 7 with valid false, so only the title checks above act on them.
                switch (arg2) {
                    // Notifications
                    case 0:
                        intent = new Intent(getBaseContext(), NotificationParametersActivity.class);
                        valid = true;
                        break;
                    case 1:
                        intent = new Intent(getBaseContext(), SoundNotifParamActivity.class);
                        valid = true;
                        break;
                    case 2:
                        intent = new Intent(getBaseContext(), ChoisirFiltreActivity.class);
                        valid = true;
                        break;
                    case 3:
                        intent = new Intent(getBaseContext(), SecurityParamsActivity.class);
                        valid = true;
                        break;
                    case 4:
                        intent = new Intent(getBaseContext(), SendButtonMapPreferencesActivity.class);
                        valid = true;
                        break;
                    case 5:
                        intent = new Intent(getBaseContext(), ChangeGenderActivity.class);
                        valid = true;
                        break;
                    case 6:
                        intent = new Intent(getBaseContext(), ChangeUserNameInquiryActivity.class);
                        // Without the username entry this position holds a developer item
                        valid = Player.getInstance().getFb() == null;
                        break;
                    case 7:
                        intent = new Intent(getBaseContext(), ChangePassordActivity.class);
                        valid = Player.getInstance().getFb() == null;
                        break;
                    default:
                        valid = false;
                }
                // Every case that sets valid to true also builds an intent, so intent is never
                // null here.
                if (valid)
                    startActivity(intent);
            }
        });

    }


    /**
     * Fills the spinner with each server's label in enum order and preselects the one whose
     * address equals the saved URL. With no match, index 0 stays selected; with several matches,
     * the last one wins.
     */
    private void buildSpinnerServer() {
        spinner = (Spinner) findViewById(R.id.spinnerServer);
        spinner.setVisibility(View.INVISIBLE);
        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);

        // Drop down layout style - list view with radio button
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        int i = 0;
        int select = 0;
        for (ServerDorneZo server : ServerDorneZo.values()) {
            dataAdapter.add(server.getLibelle());
            if (server.getAdresse().equals(SharesPrefHelper.getUrlServer(getBaseContext())))
                select = i;
            i++;
        }


        spinner.setAdapter(dataAdapter);
        spinner.setSelection(select);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int arg2, long arg3) {
                // Non-developers change nothing here, since this whole block is skipped for them.
                if (Player.getInstance().isADev()) {
                    // Spinner positions equal enum indexes, because the adapter was filled from
                    // values() in order.
                    String server = ServerDorneZo.values()[arg2].getAdresse();
                    // Any server but the first turns developer mode on; the first leaves developer
                    // mode as it is.
                    if (arg2 > 0)
                        Player.getInstance().setModeDev(true);
                    SharesPrefHelper.setUrlServer(getBaseContext(), server);
                }
            }

            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                break;

            default:
                break;
        }

        // Returns true for every item, so none reach the superclass; only home acts, by closing
        // the screen.
        return true;
    }

}
