/*
 * Hosts three tabs, for the user's own posts, own replies and collected items, which a
 * FragmentSwitcher swaps inside one container. Each tab click goes through showTab, which asks the
 * switcher to show that index and then sets the edit button's visibility. The dot on the replies
 * tab follows the "hasnews" value in the "gameSpirit" preferences, which is read once at creation.
 * The edit button is visible only while the collect tab is showing.
 */
package com.renvovel.gamespirit.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.renvovel.gamespirit.R;
import com.renvovel.gamespirit.fragment.mycollect.MyContentFragment;
import com.renvovel.gamespirit.fragment.mycollect.MyReplyFragment;
import com.renvovel.gamespirit.fragment.mycollect.MyStoreFragment;
import com.renvovel.gamespirit.util.FragmentSwitcher;
import com.renvovel.gamespirit.util.SharedPreferencesHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.Arrays;

/**
 * 我的动态：我的帖子、我的回复、我的收藏三个标签。布局先设置，片段再按需加入，
 * 因为片段的onCreateView要找宿主的identify_store和collect_edit。
 */
public class MyCollectActivity extends FragmentActivity implements View.OnClickListener {
	/**
	 * Index of MyStoreFragment in fragments; showTab shows collect_edit only for this index.
	 */
	private static final int TAB_STORE = 2;

	/**
	 * The order must match the tabs array in onCreate: index 0 is content, 1 is reply and 2 is
	 * store.
	 */
	private Fragment[] fragments = { new MyContentFragment(), new MyReplyFragment(), new MyStoreFragment() };
	private FragmentSwitcher switcher;
	private TextView collect_edit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 不恢复系统保存的标签：下面的切换器重新加入自己的片段，恢复的会叠在下面。
		super.onCreate(null);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_collect);
		findViewById(R.id.my_collect_back).setOnClickListener(this);
		collect_edit = (TextView) findViewById(R.id.collect_edit);
		TextView[] tabs = { (TextView) findViewById(R.id.my_collect_tab_content),
				(TextView) findViewById(R.id.my_collect_tab_reply), (TextView) findViewById(R.id.my_collect_tab_store) };
		// The switcher receives the fragments, the container id and the tab views together, so
		// index i of each list refers to the same tab.
		switcher = new FragmentSwitcher(this, Arrays.asList(fragments), R.id.my_collect_content, tabs);
		for (TextView tab : tabs) {
			tab.setOnClickListener(this);
		}
		// 有新回复时在“我的回复”上显示小红点
		String hasnews = new SharedPreferencesHelper(this, "gameSpirit").getValue("hasnews");
		findViewById(R.id.identify_store).setVisibility("1".equals(hasnews) ? View.VISIBLE : View.GONE);
		showTab(0);
	}

	private void showTab(int index) {
		// A false result from switcher.show leaves the edit button as it was.
		if (!switcher.show(index)) return;
		// 编辑只属于收藏标签
		collect_edit.setVisibility(index == TAB_STORE ? View.VISIBLE : View.GONE);
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.my_collect_back:
				finish();
				break;
			case R.id.my_collect_tab_content:
				showTab(0);
				break;
			case R.id.my_collect_tab_reply:
				showTab(1);
				break;
			case R.id.my_collect_tab_store:
				showTab(TAB_STORE);
				break;
		}
	}
}
