/*
 * Declares checks for whether a view can currently be pulled down or up.
 */
package com.renvovel.gamespirit.util.exlvrefrest;

public interface Pullable {
	/**
	 * 判断是否可以在下拉
	 */
    boolean canPullDown();
    /**
     * 判断是否可以在上拉
     */
    boolean canPullUp();
	
}
