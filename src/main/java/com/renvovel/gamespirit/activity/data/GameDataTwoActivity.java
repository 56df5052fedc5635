/*
 * Reuses the base screen as is; getTabCount returning 2 also shows the tab row.
 */
package com.renvovel.gamespirit.activity.data;

/**
 * 游戏资料，2个分类。
 */
public class GameDataTwoActivity extends GameDataActivity {
	@Override
	protected int getTabCount() {
		return 2;
	}
}
