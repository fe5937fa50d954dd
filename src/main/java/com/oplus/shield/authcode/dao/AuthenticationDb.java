/*
 * Lazily opens one shared Room database named authentication.db and exposes its DAO through
 * authDao. getInstance uses double-checked locking on the volatile INSTANCE field, so concurrent
 * first callers build the database only once.
 */
package com.oplus.shield.authcode.dao;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import authdao.AuthenticationDao;

public abstract class AuthenticationDb extends RoomDatabase {
    public static volatile AuthenticationDb INSTANCE = null;

    public abstract AuthenticationDao authDao();

    public static AuthenticationDb getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (AuthenticationDb.class) {
                if (INSTANCE == null) {
                    // Passing the application context keeps the singleton from holding on to a
                    // shorter-lived context.
                    INSTANCE = (AuthenticationDb) Room.databaseBuilder(context.getApplicationContext(), AuthenticationDb.class, "authentication.db").a().b();
                }
            }
        }
        return INSTANCE;
    }
}
