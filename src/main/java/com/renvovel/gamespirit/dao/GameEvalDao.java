/*
 * Data-access object for the gameeval table, typed to the GameEval entity through SimpleDao.
 */
package com.renvovel.gamespirit.dao;

import android.content.Context;

import com.renvovel.gamespirit.core.db.SimpleDao;
import com.renvovel.gamespirit.entity.GameEval;

public class GameEvalDao extends SimpleDao<GameEval, String> {

    public static final String TABLE_NAME = "gameeval";

    public GameEvalDao(Context context) {
        this(TABLE_NAME, context);
    }

    /**
     * The table argument is not passed on; super always receives TABLE_NAME.
     */
    public GameEvalDao(String table, Context context) {
        super(TABLE_NAME, context);
    }
    
}
