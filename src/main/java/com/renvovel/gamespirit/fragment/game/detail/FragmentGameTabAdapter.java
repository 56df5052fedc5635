package com.renvovel.gamespirit.fragment.game.detail;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.RadioGroup;

import com.renvovel.gamespirit.util.FragmentSwitcher;

import java.util.List;

/**
 * Shows in the container the fragment at the index of the checked RadioButton among the group's
 * children, and hides the others. Fragments are added on first show; the entries at the divider
 * positions (odd children, never checked) are never attached. The first fragment shows at once.
 */
public class FragmentGameTabAdapter implements RadioGroup.OnCheckedChangeListener {

	private FragmentSwitcher switcher;
	private RadioGroup rgs;

	public FragmentGameTabAdapter(FragmentActivity activity, List<Fragment> fragments, int containerId, RadioGroup rgs) {
		this.switcher = new FragmentSwitcher(activity, fragments, containerId);
		this.rgs = rgs;
		switcher.show(0);
		rgs.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		for (int i = 0; i < rgs.getChildCount(); i++) {
			if (rgs.getChildAt(i).getId() == checkedId) {
				switcher.show(i);
				return;
			}
		}
	}
}
