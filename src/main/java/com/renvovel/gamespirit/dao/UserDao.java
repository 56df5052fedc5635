/*
 * Data-access object for the user table, typed to the User entity through SimpleDao.
 */
package com.renvovel.gamespirit.dao;

import android.content.Context;

import com.renvovel.gamespirit.core.db.SimpleDao;
import com.renvovel.gamespirit.entity.User;

public class UserDao extends SimpleDao<User, String> {
    public static final String TABLE_NAME = "user";
    
    public UserDao(Context context) {
        this(TABLE_NAME, context);
    }
    
    /**
     * The table argument is not passed on; super always receives TABLE_NAME.
     */
    public UserDao(String table, Context context) {
        super(TABLE_NAME, context);
    }

}
