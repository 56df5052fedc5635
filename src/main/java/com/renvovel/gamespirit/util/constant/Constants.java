package com.renvovel.gamespirit.util.constant;

/**
 * Shared constants for the classes that implement it; it declares none.
 */
public interface Constants {
}
