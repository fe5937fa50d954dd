/*
 * Stand-in for the class Room's compiler generates for AuthenticationDb (the compiler is served
 * only from Google's repository): the schema, and the DAO's queries on Android's SQLite.
 */
package com.oplus.shield.authcode.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import authdao.AuthenticationDao;

public final class AuthenticationDb_Impl extends AuthenticationDb {
    private volatile AuthenticationDao dao;

    @Override
    protected SQLiteOpenHelper createOpenHelper(Context context, String name) {
        return new SQLiteOpenHelper(context, name, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // Only this table is created; Room's generated helper also creates
                // room_master_table with the schema's identity hash and checks that hash on open,
                // which this stub skips.
                db.execSQL("CREATE TABLE IF NOT EXISTS authentication (package_name TEXT PRIMARY KEY NOT NULL, auth_code TEXT)");
            }

            // A version change leaves the tables as they are here, whereas Room runs the
            // registered migrations and, without one, throws unless destructive fallback is
            // enabled.
            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    @Override
    public AuthenticationDao authDao() {
        if (dao == null) {
            dao = new AuthenticationDao() {
                @Override
                public void insert(String packageName, String authCode) {
                    ContentValues values = new ContentValues();
                    values.put("package_name", packageName);
                    values.put("auth_code", authCode);
                    getOpenHelper().getWritableDatabase().insertWithOnConflict("authentication", null, values,
                            SQLiteDatabase.CONFLICT_REPLACE);
                }

                @Override
                public String queryAuthCode(String packageName) {
                    try (Cursor cursor = getOpenHelper().getReadableDatabase().rawQuery(
                            "SELECT auth_code FROM authentication WHERE package_name = ?", new String[]{packageName})) {
                        return cursor.moveToFirst() ? cursor.getString(0) : null;
                    }
                }
            };
        }
        return dao;
    }
}
