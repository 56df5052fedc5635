/*
 * Data-access object for the block table, typed to the Block entity through SimpleDao.
 */
package com.renvovel.gamespirit.dao;

import android.content.Context;

import com.renvovel.gamespirit.core.db.SimpleDao;
import com.renvovel.gamespirit.entity.Block;

public class BlockDao extends SimpleDao<Block,String> {
    public static final String TABLE_NAME = "block";

    public BlockDao(Context context) {
        this(TABLE_NAME, context);
    }
    
    /**
     * The table argument is not passed on; super always receives TABLE_NAME.
     */
    public BlockDao(String table, Context context) {
        super(TABLE_NAME, context);
    }

}
