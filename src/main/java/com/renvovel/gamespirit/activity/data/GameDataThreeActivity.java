/*
 * Reuses the base screen as is; getTabCount returning 3 also shows the tab row.
 */
package com.renvovel.gamespirit.activity.data;

/**
 * 游戏资料，3个分类。
 */
public class GameDataThreeActivity extends GameDataActivity {
	@Override
	protected int getTabCount() {
		return 3;
	}
}
