/*
 * Reuses the base screen as is; getTabCount returning 4 also shows the tab row.
 */
package com.renvovel.gamespirit.activity.data;

/**
 * 游戏资料，4个分类。
 */
public class GameDataFourActivity extends GameDataActivity {
	@Override
	protected int getTabCount() {
		return 4;
	}
}
