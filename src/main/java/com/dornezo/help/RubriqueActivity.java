/*
 * Lists help entries in four category lists (map, gang, player and social), with only the list for
 * the current tab visible. onActivityCreated loads every entry from SquareSQL and sorts each into
 * an adapter by the category substring in its content id. It then picks the tab from the
 * help_rubrique_ID argument and scrolls that tab's list to the entry whose id equals the argument.
 * changeTabView keeps the position field and list visibility in step, and onItemClick relies on
 * that field to know which adapter a tapped row belongs to. Tapping an entry that has a pro tip
 * opens ProtipActivity.
 */
package com.dornezo.help;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.dornezo.model.HelpInfo;
import com.dornezo.ui.adapters.RubriqueAdapter;
import com.dornezo.utils.SquareSQL;
import com.lanretro.dornezo.R;

import java.util.List;

public class RubriqueActivity extends Fragment implements AdapterView.OnItemClickListener, View.OnTouchListener {

	public static final boolean DEBUG = true;
	public static final String TAG = "RubriqueActivity";

	private RubriqueAdapter adapter_map=null, adapter_gang=null, adapter_player=null, adapter_social=null;

	private ListView allMapListView=null, allGangListView=null, allPlayerListView=null, allSocialListView=null;
	/**
	 * Current tab, from 0 to 3; only changeTabView writes it.
	 */
	private int position=0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_rubrique, container,false);
	}
	@Override
	public void onResume() {
		super.onResume();

	}
	/**
	 * Shows the list for the given tab and hides the other three; a value outside 0 to 3 only
	 * updates the field. The null checks let it run before onActivityCreated has found the lists.
	 */
	public void changeTabView(int position) {
		Log.v("TAG", "Change position "+position);
		this.position=position;
		if(position==0) {
			if(allMapListView!=null)
				allMapListView.setVisibility(View.VISIBLE);
			if(allGangListView!=null)
				allGangListView.setVisibility(View.GONE);
			if(allPlayerListView!=null)
				allPlayerListView.setVisibility(View.GONE);
			if(allSocialListView!=null)
				allSocialListView.setVisibility(View.GONE);
		}
		if(position==1) {
			if(allMapListView!=null)
				allMapListView.setVisibility(View.GONE);
			if(allGangListView!=null)
				allGangListView.setVisibility(View.VISIBLE);
			if(allPlayerListView!=null)
				allPlayerListView.setVisibility(View.GONE);
			if(allSocialListView!=null)
				allSocialListView.setVisibility(View.GONE);
		}
		if(position==2) {
			if(allMapListView!=null)
				allMapListView.setVisibility(View.GONE);
			if(allGangListView!=null)
				allGangListView.setVisibility(View.GONE);
			if(allPlayerListView!=null)
				allPlayerListView.setVisibility(View.VISIBLE);
			if(allSocialListView!=null)
				allSocialListView.setVisibility(View.GONE);
		}
		if(position==3) {
			if(allMapListView!=null)
				allMapListView.setVisibility(View.GONE);
			if(allGangListView!=null)
				allGangListView.setVisibility(View.GONE);
			if(allPlayerListView!=null)
				allPlayerListView.setVisibility(View.GONE);
			if(allSocialListView!=null)
				allSocialListView.setVisibility(View.VISIBLE);
		}
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The lists are looked up in the hosting activity's view hierarchy rather than this
		// fragment's own view, so they must be there when this runs.
		this.allMapListView = (ListView) getActivity().findViewById(R.id.liste_rubrique_map);
		this.allMapListView.setOnItemClickListener(this);
		this.allGangListView = (ListView) getActivity().findViewById(R.id.liste_rubrique_gang);
		this.allGangListView.setOnItemClickListener(this);
		this.allPlayerListView = (ListView) getActivity().findViewById(R.id.liste_rubrique_player);
		this.allPlayerListView.setOnItemClickListener(this);
		this.allSocialListView = (ListView) getActivity().findViewById(R.id.liste_rubrique_social);
		this.allSocialListView.setOnItemClickListener(this);

		this.adapter_map = new RubriqueAdapter(getActivity(), 0);
		this.adapter_gang = new RubriqueAdapter(getActivity(), 0);
		this.adapter_player = new RubriqueAdapter(getActivity(), 0);
		this.adapter_social = new RubriqueAdapter(getActivity(), 0);

		// An id matching none of the four categories calls no changeTabView, so the tab and
		// visibilities stay as they were; a missing argument falls back to tab 0.
		String help_rubrique_ID = getArguments()!=null?getArguments().getString("help_rubrique_ID"):null;
		if(help_rubrique_ID!=null) {
			if(help_rubrique_ID.contains("help_map")){
				changeTabView(0);
			}else if(help_rubrique_ID.contains("help_gang")){
				changeTabView(1);
			}else if(help_rubrique_ID.contains("help_player")){
				changeTabView(2);
			}else if(help_rubrique_ID.contains("help_social")){
				changeTabView(3);
			}
		}if(help_rubrique_ID==null) {
			changeTabView(0);
		}

		// The total entry count is passed on to getAllHelp.
		int lenHelp=SquareSQL.getInstance().getLenHelp(getActivity());
		List<HelpInfo> AllHelpInfo = SquareSQL.getInstance().getAllHelp(getActivity(),lenHelp);
		int i;
		for(i=0; i<AllHelpInfo.size(); i++) {
			HelpInfo mHelpInfo = AllHelpInfo.get(i);
			if(mHelpInfo!=null && mHelpInfo.getHelp()!=null && mHelpInfo.getHelp().get_content_ID()!=null) {
				// Each entry lands in at most one adapter, at the first match in map, gang,
				// player, social order; entries with no match or a null content id are dropped.
				if(mHelpInfo.getHelp().get_content_ID().contains("help_map")){
					adapter_map.add(mHelpInfo);
				}else if(mHelpInfo.getHelp().get_content_ID().contains("help_gang")){
					adapter_gang.add(mHelpInfo);
				}else if(mHelpInfo.getHelp().get_content_ID().contains("help_player")){
					adapter_player.add(mHelpInfo);
				}else if(mHelpInfo.getHelp().get_content_ID().contains("help_social")){
					adapter_social.add(mHelpInfo);
				}
			}
		}
		if(allMapListView!=null)
			this.allMapListView.setAdapter(adapter_map);
		if(allGangListView!=null)
			this.allGangListView.setAdapter(adapter_gang);
		if(allPlayerListView!=null)
			this.allPlayerListView.setAdapter(adapter_player);
		if(allSocialListView!=null)
		this.allSocialListView.setAdapter(adapter_social);

		// list and adapter stay null when position is outside 0 to 3, which skips both the search
		// and the scroll.
		ListView list = null;
		int top = 0;
		RubriqueAdapter adapter=null;
		if(position==0) {
			list = allMapListView;
			adapter=adapter_map;;
		}
		if(position==1) {
			list = allGangListView;
			adapter=adapter_gang;
		}
		if(position==2) {
			list = allPlayerListView;
			adapter=adapter_player;
		}
		if(position==3) {
			list = allSocialListView;
			adapter=adapter_social;
		}

		// The scroll target is the row of the requested entry, capped at the last index.
		// Example with 10 rows: index 3 gives 3. If nothing matches, it
		// stays at 0.
		if(help_rubrique_ID!=null && adapter!=null){
			for(i=0; i<adapter.getCount(); i++){
				HelpInfo help = adapter.getItem(i);
				if(help!=null && help.getHelp()!=null && help.getHelp().get_content_ID().equals(help_rubrique_ID)){
					top = i;
					if(top >= adapter.getCount() - 1 )
						top = adapter.getCount() - 1;
					break;
				}
			}
		}




		if(list!=null){

			final ListView l = list;
			final int t = top;
			// Posted so the scroll runs after the current UI message, once the list can lay out
			// the rows just supplied by setAdapter; l and t are final copies for the runnable.
			list.post(new Runnable() {
				@Override
				public void run() {
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					{
						// Brings row t to the list's top edge over 700 ms.
						l.smoothScrollToPositionFromTop(t, 0, 700);
					}
					else
					{
						// A revoir
						TranslateAnimation anim = new TranslateAnimation(0, 0, t, t);
						anim.setFillAfter(true);
						anim.setDuration(0);
						l.startAnimation(anim);
					}
				}
			});
			list.setOnTouchListener(this);
		}
		// i holds the last loop's counter: the matched row, the adapter size when nothing matched,
		// or the entry count when the search loop did not run.
		Log.v("Find",help_rubrique_ID+" Bottom "+i);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position is the tapped row while this.position is the current tab; together they pick
		// the entry from that tab's adapter.
		if(DEBUG) Log.v("tre", "position "+position+" id "+id);

		HelpInfo info = null;

		if(this.position==0 && adapter_map!=null && position < adapter_map.getCount())
			info = adapter_map.getItem(position);
		if(this.position==1 && adapter_gang!=null && position < adapter_gang.getCount())
			info = adapter_gang.getItem(position);
		if(this.position==2 && adapter_player!=null && position < adapter_player.getCount())
			info = adapter_player.getItem(position);
		if(this.position==3 && adapter_social!=null && position < adapter_social.getCount())
			info = adapter_social.getItem(position);

		// The literal string "null" counts as a missing pro tip, so such entries open nothing.
		if(info!=null && info.getHelp()!=null && info.getHelp().get_protip_text()!=null && !info.getHelp().get_protip_text().equals("null")){
			Intent intent = new Intent(getActivity(),ProtipActivity.class);
			intent.putExtra("content_ID", info.getHelp().get_content_ID());
			startActivity(intent);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false leaves each touch unconsumed, so the list still scrolls and reports item
		// clicks.
		return false;
	}

}
