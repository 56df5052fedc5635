/*
 * Builds a game's data screen from the launching intent. onCreate reads the game and the category
 * map, asks getTabCount how many tabs to make, pairs each fragment from newTab with a label, and
 * hands both arrays to a FragmentSwitcher that shows one fragment at a time in game_data_content.
 * Subclasses override only getTabCount. The label click listeners read switcher, which onCreate
 * assigns before it returns.
 */
package com.renvovel.gamespirit.activity.data;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvovel.gamespirit.R;
import com.renvovel.gamespirit.entity.Game;
import com.renvovel.gamespirit.entity.GameEval;
import com.renvovel.gamespirit.fragment.data.FragmetnDataFour;
import com.renvovel.gamespirit.fragment.data.FragmetnDataOne;
import com.renvovel.gamespirit.fragment.data.FragmetnDataThree;
import com.renvovel.gamespirit.fragment.data.FragmetnDataTwo;
import com.renvovel.gamespirit.util.FragmentSwitcher;
import com.renvovel.gamespirit.util.StringTools;
import com.umeng.analytics.MobclickAgent;

import java.util.Arrays;
import java.util.HashMap;

/**
 * 游戏资料：每个资料分类一个标签，标签k是FragmetnDataK(game, hashmap.get("titlek"))，
 * 打开时停在index标签。本类一个标签；Two/Three/Four只改标签数。
 * 分类超过4个时hashmap为空，唯一的标签按datatype_id建。
 */
public class GameDataActivity extends FragmentActivity {
	private Game game;
	private FragmentSwitcher switcher;

	/**
	 * Tab count for this screen; 1 also hides the tab row and makes onCreate ignore the intent's
	 * index.
	 */
	protected int getTabCount() {
		return 1;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 不恢复系统保存的标签：它们会丢掉game和分类，下面按intent重新建。
		super.onCreate(null);
		// Must come before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_game_data);
		Intent intent = getIntent();
		HashMap<String, GameEval> hashMap = (HashMap<String, GameEval>) intent.getSerializableExtra("hashmap");
		game = (Game) intent.getSerializableExtra("game");
		int count = getTabCount();
		// index is the tapped category's place among all; the one-tab screen shows that category alone
		int index = count > 1 ? intent.getIntExtra("index", 0) : 0;

		findViewById(R.id.game_data_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.game_data_title)).setText(StringTools.isEmpty(game.getTitle()) ? "游戏资料" : game.getTitle());
		LinearLayout tabLayout = (LinearLayout) findViewById(R.id.game_data_tabs);
		tabLayout.setVisibility(count > 1 ? View.VISIBLE : View.GONE);
		Fragment[] fragments = new Fragment[count];
		TextView[] tabs = new TextView[count];
		for (int i = 0; i < count; i++) {
			GameEval gameEval = hashMap.get("title" + (i + 1));
			// Only tab 0 gets a fresh GameEval when its key is missing, holding just datatype_id
			// as mk, so its label stays empty; a later missing key leaves a null category for both
			// fragment and label.
			if (gameEval == null && i == 0) {
				gameEval = new GameEval();
				gameEval.setMk(intent.getStringExtra("datatype_id"));
			}
			fragments[i] = newTab(i, gameEval);
			tabs[i] = new TextView(this);
			tabs[i].setGravity(Gravity.CENTER);
			tabs[i].setText(gameEval == null ? "" : gameEval.getTitle());
			// Final copy of i, since the anonymous listener needs a fixed tab number.
			final int tab = i;
			tabs[i].setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					switcher.show(tab);
				}
			});
			// Zero width with weight 1 shares the row evenly: with three tabs each takes a third.
			tabLayout.addView(tabs[i], new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
		}
		switcher = new FragmentSwitcher(this, Arrays.asList(fragments), R.id.game_data_content, tabs);
		switcher.show(index);
	}

	/**
	 * Positions 0 to 2 give FragmetnDataOne, Two and Three, and every position from 3 up gives
	 * FragmetnDataFour.
	 */
	private Fragment newTab(int i, GameEval gameEval) {
		switch (i) {
			case 0:
				return new FragmetnDataOne(game, gameEval);
			case 1:
				return new FragmetnDataTwo(game, gameEval);
			case 2:
				return new FragmetnDataThree(game, gameEval);
			default:
				return new FragmetnDataFour(game, gameEval);
		}
	}

	protected void onResume() {
		super.onResume();
		// Each resume is reported to MobclickAgent and matched by the pause report below.
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
