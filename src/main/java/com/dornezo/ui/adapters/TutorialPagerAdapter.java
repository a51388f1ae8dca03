/*
 * Serves tutorial pages from a caller-supplied list, kept as given; each element must be a
 * Fragment for getItem's cast, and the page count follows the list size.
 */
package com.dornezo.ui.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class TutorialPagerAdapter extends FragmentPagerAdapter {

	private final List fragments;

	public TutorialPagerAdapter(FragmentManager fm, List fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return (Fragment) this.fragments.get(position);
	}

	@Override
	public int getCount() {
		return this.fragments.size();
	}
}
