package com.renvovel.gamespirit.util.constant;

/**
 * Shared constants for the classes that implement it. None of them reads a member of it yet.
 */
public interface Constants {
}
