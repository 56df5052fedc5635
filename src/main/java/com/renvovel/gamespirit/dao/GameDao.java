/*
 * Data-access object for the game table, typed to the Game entity through SimpleDao.
 */
package com.renvovel.gamespirit.dao;

import android.content.Context;

import com.renvovel.gamespirit.core.db.SimpleDao;
import com.renvovel.gamespirit.entity.Game;

public class GameDao extends SimpleDao<Game, String> {
    public static final String TABLE_NAME = "game";

    public GameDao(Context context) {
        this(TABLE_NAME, context);
    }
    
    /**
     * The table argument is not passed on; super always receives TABLE_NAME.
     */
    public GameDao(String table, Context context) {
        super(TABLE_NAME, context);
    }
    
}
