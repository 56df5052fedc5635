/*
 * Data-access object for the gift table, typed to the Gift entity through SimpleDao.
 */
package com.renvovel.gamespirit.dao;

import android.content.Context;

import com.renvovel.gamespirit.core.db.SimpleDao;
import com.renvovel.gamespirit.entity.Gift;

public class GiftDao extends SimpleDao<Gift, String> {

    public static final String TABLE_NAME = "gift";

    public GiftDao(Context context) {
        this(TABLE_NAME, context);
    }
    
    /**
     * The table argument is not passed on; super always receives TABLE_NAME.
     */
    public GiftDao(String table, Context context) {
        super(TABLE_NAME, context);
    }
    
}
