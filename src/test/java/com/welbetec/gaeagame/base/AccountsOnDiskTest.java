/*
 * Robolectric test of the SQLite account store. The login helper sets the current user id and then
 * calls saveDataToSql with the arguments the login code uses. The test reads the rows back through
 * GaeaGameDBDao and checks three things. Saving the same user id again updates that user's row. A
 * second user adds a row to the account table, while the last-login table keeps only the newest
 * login. Deleting by user id removes just that user's row.
 */
package com.welbetec.gaeagame.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welbetec.gaeagame.base.android.GaeaGame;
import com.welbetec.gaeagame.base.android.bean.GaeaGameGaeaAccount;
import com.welbetec.gaeagame.base.android.bean.GaeaGameGaeaAccountTwice;
import com.welbetec.gaeagame.base.android.dao.GaeaGameDBDao;
import com.welbetec.gaeagame.base.gaeagameaccount.GaeaGameAccountManager;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Issue 2, Accounts on disk: saveDataToSql keeps the accounts and the last login in SQLite. */
@RunWith(RobolectricTestRunner.class)
public class AccountsOnDiskTest {

    /**
     * Taken through getInstance in setUp; tearDown closes it with onDestroy.
     */
    GaeaGameDBDao dao;

    @Before
    public void setUp() {
        // The SDK reads its context from this static, so it must point at a live activity before
        // the DAO is created.
        GaeaGame.CONTEXT = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        // Calls onDestroy on the instance getInstance returns before the test takes its own. The
        // test therefore works on the instance obtained after that close.
        GaeaGameDBDao.getInstance(GaeaGame.CONTEXT).onDestroy();
        dao = GaeaGameDBDao.getInstance(GaeaGame.CONTEXT);
    }

    @After
    public void tearDown() {
        dao.onDestroy();
        GaeaGame.CONTEXT = null;
        // Cleared because login writes it and the next test must not see this test's user id.
        GaeaGame.LOGIN_AUTH_USERID = "";
    }

    private static void login(String guid, String name, String pwd, String type) {
        // saveDataToSql takes no user id, so the row's user id, checked against guid in assertRow,
        // comes from this static.
        GaeaGame.LOGIN_AUTH_USERID = guid;
        // (type, nick, account, pwd, accountType, lastInterface), as the login code passes them
        GaeaGameAccountManager.saveDataToSql(type, name, name + "@mail.example", pwd, "1", "login");
    }

    private static void assertRow(GaeaGameGaeaAccount row, String type, String nick, String pwd, String guid) {
        assertEquals(type, row.getType());
        assertEquals(nick, row.getNick());
        assertEquals(nick + "@mail.example", row.getAccount());
        assertEquals(pwd, row.getPwd());
        assertEquals(guid, row.getUserId());
        assertEquals("1", row.getAccountType());
        assertEquals("login", row.getAccountLastInterface());
    }

    @Test
    public void savesUpdatesAndDeletesAccounts() {
        // The store starts empty, so the sizes asserted below count only this test's saves.
        assertTrue(dao.isNoGaeaAccount());
        login("guid-1", "alice", "pw1", "gaea");
        List<GaeaGameGaeaAccount> rows = dao.selectGaeaAccounts();
        assertEquals(1, rows.size());
        assertRow(rows.get(0), "gaea", "alice", "pw1", "guid-1");

        // the same user again: its row is updated, not added
        login("guid-1", "alice", "pw2", "gaea");
        rows = dao.selectGaeaAccounts();
        assertEquals(1, rows.size());
        assertRow(rows.get(0), "gaea", "alice", "pw2", "guid-1");

        // another user: two accounts, and the last-login table keeps only the newest
        login("guid-2", "bob", "pw3", "guest");
        // guid-1's row, now with pw2, and guid-2's row.
        assertEquals(2, dao.selectGaeaAccounts().size());
        List<GaeaGameGaeaAccountTwice> last = dao.selectGaeaAccountTwices();
        assertEquals(1, last.size());
        assertRow(last.get(0), "guest", "bob", "pw3", "guid-2");

        // Deleting guid-1 must leave guid-2's row whole, which is checked by reading its nick
        // back.
        dao.deleteGaeaAccount("guid-1");
        assertTrue(dao.isNoGaeaAccountColumn("guid-1"));
        assertFalse(dao.isNoGaeaAccountColumn("guid-2"));
        assertEquals("bob", dao.selectGaeaAccount("guid-2").getNick());
        // The last-login table held only bob, so deleting guid-2 empties it.
        dao.deleteGaeaAccountTwice("guid-2");
        assertTrue(dao.isNoGaeaAccountTwice());
    }
}
