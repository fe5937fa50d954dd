/*
 * One test resets the AuthenticationDb singleton, checks that getInstance hands back the same
 * object each time, and stores auth codes per package through the DAO. A second insert for a
 * package replaces its code, an unknown package gives null, and the database file
 * authentication.db exists afterwards.
 */
package com.oplus.shield.authcode.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import authdao.AuthenticationDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AuthenticationDbTest {

    @Test
    public void authCodesAreStoredPerPackageAndTheLatestWins() {
        Application app = RuntimeEnvironment.getApplication();
        // Cleared so getInstance builds a new database in this test's application instead of
        // reusing one held from an earlier test.
        AuthenticationDb.INSTANCE = null;
        AuthenticationDb db = AuthenticationDb.getInstance(app);
        assertSame(db, AuthenticationDb.getInstance(app));

        AuthenticationDao dao = db.authDao();
        dao.insert("com.example.a", "code-1");
        dao.insert("com.example.b", "code-2");
        dao.insert("com.example.a", "code-3");
        assertEquals("code-3", dao.queryAuthCode("com.example.a"));
        assertEquals("code-2", dao.queryAuthCode("com.example.b"));
        assertNull(dao.queryAuthCode("com.example.c"));
        assertTrue(app.getDatabasePath("authentication.db").exists());
    }
}
