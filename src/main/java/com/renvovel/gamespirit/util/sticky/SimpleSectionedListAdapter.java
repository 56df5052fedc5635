package com.renvovel.gamespirit.util.sticky;

/**
 * Section headers for a list. The code only names the Section type (unused fields in the game
 * detail tabs), so nothing more is held here.
 */
public class SimpleSectionedListAdapter {

	public static class Section {
	}
}
