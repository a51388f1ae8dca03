/*
 * Shows the user's private conversation list. Each resume sets the menu's new-message count to 0
 * and reloads the list with GetListMessagesMessagerieTask. A result builds a new adapter, and an
 * empty result shows the placeholder text. Tapping a row opens MessagesThreadActivity for that
 * conversation's user id. Views are bound in onActivityCreated, and Refresh uses them once the
 * fragment resumes.
 */
package com.dornezo.social;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dornezo.IDorneZoFragment;
import com.dornezo.MainActivity;
import com.dornezo.MessagesThreadActivity;
import com.dornezo.menu.MenuActivity;
import com.dornezo.tasks.GetListMessagesMessagerieTask;
import com.dornezo.typesCD.MessagerieItemCd;
import com.dornezo.ui.adapters.MessagerieItemAdapter;
import com.dornezo.utils.CommonUtils;
import com.lanretro.dornezo.R;

import java.util.ArrayList;

public class MessagerieActivity extends Fragment implements IDorneZoFragment, GetListMessagesMessagerieTask.GetListMessagesMessagerieInterface {

	private ProgressBar progressBarLoading = null;
	private TextView textViewMessagerie = null;
	private ListView messagerieListView = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(
				R.layout.activity_messagerie, container, false);
	}
	@Override
	public void onResume() {
		MenuActivity.setNbNewMessage(0);
		Refresh();
		CommonUtils.hideKeyboard(getActivity());
		CommonUtils.setupUI(getView(),getActivity());
		super.onResume();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		progressBarLoading = (ProgressBar)getActivity().findViewById(R.id.progressBarLoadingMessagerie);
		textViewMessagerie = (TextView)getActivity().findViewById(R.id.textViewMessagerie);
		messagerieListView = (ListView)getActivity().findViewById(R.id.liste_mp);
	}

	/**
	 * Opens SendMessageActivity to write a new message.
	 */
	public void newMessage()
	{
		Intent i = new Intent(getActivity().getBaseContext(),SendMessageActivity.class);
		startActivity(i);
	}

	@Override
	public void Refresh() {

		// The spinner change is posted to the UI thread of the activity held in
		// MainActivity.thisActivity before the task starts.
		MainActivity.thisActivity.runOnUiThread(new Runnable() {
			public void run() {
				progressBarLoading.setVisibility(View.VISIBLE);	
			}
		});

		GetListMessagesMessagerieTask lastMessTask = new GetListMessagesMessagerieTask(getActivity(), this);
		lastMessTask.execute(new String[0]);
	}

	@Override
	public void onListFound(final ArrayList<MessagerieItemCd> ItemRet) {
		if (getActivity() != null)
		{
			if (textViewMessagerie.getVisibility() == View.VISIBLE)
				textViewMessagerie.setVisibility(View.INVISIBLE);
			progressBarLoading.setVisibility(View.INVISIBLE);

			// A non-null empty list shows the placeholder text over an empty adapter.
			if (ItemRet != null && ItemRet.isEmpty())
			{
				textViewMessagerie.setVisibility(View.VISIBLE);
			}	


			// A new adapter is built for each result, so no rows from the previous load remain.
			MessagerieItemAdapter adapter = new MessagerieItemAdapter(getActivity(), 0);
			adapter.addAll(ItemRet);

			messagerieListView.setAdapter(adapter);

			messagerieListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

					// The row is read from the list captured in this call, which matches what the
					// adapter was filled with.
					final MessagerieItemCd itemcd = (MessagerieItemCd)ItemRet.get(position);

					Intent i = new Intent(getActivity().getBaseContext(),MessagesThreadActivity.class);
					i.putExtra("id", itemcd.getUserId());
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					startActivity(i);	   
				}
			});	
		}
	}

	@Override
	public void onNoListFound() {
		if (getActivity() != null)
		{
			progressBarLoading.setVisibility(View.INVISIBLE);

			// If a list is already shown it stays and the placeholder is hidden; the placeholder
			// shows only when no adapter was ever set.
			if (messagerieListView != null && messagerieListView.getAdapter() != null)
			{
				textViewMessagerie.setVisibility(View.INVISIBLE);
			}
			else
			{
				textViewMessagerie.setVisibility(View.VISIBLE);	
			}
		}
	}
	@Override
	public void onPause() {	
		CommonUtils.hideKeyboard(getActivity());
		super.onPause();
	}
}
