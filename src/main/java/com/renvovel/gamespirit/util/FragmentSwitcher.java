package com.renvovel.gamespirit.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.widget.TextView;

import java.util.List;

/**
 * Shows one of a screen's fragments at a time in a container: each is added on its first show and
 * hidden when another shows. The given tab views, if any, mark the one showing by their colours.
 */
public class FragmentSwitcher {

	private final FragmentActivity activity;
	private final List<Fragment> fragments;
	private final int containerId;
	private final TextView[] tabs;
	private final boolean[] added;
	private int current = -1;

	public FragmentSwitcher(FragmentActivity activity, List<Fragment> fragments, int containerId, TextView... tabs) {
		this.activity = activity;
		this.fragments = fragments;
		this.containerId = containerId;
		this.tabs = tabs;
		this.added = new boolean[fragments.size()];
	}

	/** Shows the fragment at index; false, and nothing changes, when it shows already or there is none. */
	public boolean show(int index) {
		if (index == current || index >= fragments.size()) {
			return false;
		}
		FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
		if (current >= 0) {
			ft.hide(fragments.get(current));
		}
		if (added[index]) {
			ft.show(fragments.get(index));
		} else {
			ft.add(containerId, fragments.get(index));
			added[index] = true;
		}
		ft.commit();
		current = index;
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setTextColor(i == index ? 0xFF2D8CF0 : 0xFF555555);
			tabs[i].setBackgroundColor(i == index ? 0xFFFFFFFF : 0xFFF0F0F0);
		}
		return true;
	}
}
