/*
 * Process-wide singleton that reads and writes the account tables through ORMLite DAOs obtained
 * from GaeaGameDBHelper. The public methods for the saved-account list and for the last-login
 * table share a set of generic helpers. selectAll and selectByUser run queries. save either builds
 * a new row (id below 0) or loads the existing one by id, then writes it with createOrUpdate.
 * delete removes the rows that match a user id. onDestroy closes the helper and drops the
 * singleton, so the next getInstance builds a fresh DAO.
 */
package com.welbetec.gaeagame.base.android.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.SelectArg;
import com.welbetec.gaeagame.base.android.bean.GaeaGameAccount;
import com.welbetec.gaeagame.base.android.bean.GaeaGameGaeaAccount;
import com.welbetec.gaeagame.base.android.bean.GaeaGameGaeaAccountTwice;
import com.welbetec.gaeagame.base.sqlite.GaeaGameDBHelper;
import com.welbetec.gaeagame.lib.log.GaeaLog;

import java.util.List;

/**
 * 账号表的读写。参数顺序：(type, nick, account, pwd, userId, accountType, lastInterface)。
 * 出错只记日志，查询出错返回 null。
 */
public class GaeaGameDBDao {

    private static final String TAG = "GaeaGameDBDao";
    private static GaeaGameDBDao instance;
    /**
     * Kept from the first getInstance call. Later calls ignore their context argument until
     * onDestroy clears the instance.
     */
    private final Context context;

    private GaeaGameDBDao(Context context) {
        this.context = context;
    }

    public static synchronized GaeaGameDBDao getInstance(Context context) {
        if (instance == null) {
            instance = new GaeaGameDBDao(context);
        }
        return instance;
    }

    @SuppressWarnings("unchecked")
    private <T> Dao<T, Integer> dao(Class<T> clazz) throws Exception {
        return GaeaGameDBHelper.getInstance(context).getDao(clazz);
    }

    public void insertAccount(String type, String uid, String token) {
        try {
            dao(GaeaGameAccount.class).create(new GaeaGameAccount(type, uid, token));
        } catch (Exception e) {
            GaeaLog.exception(TAG, e);
        }
    }

    private <T> List<T> selectAll(Class<T> clazz) {
        try {
            return dao(clazz).queryForAll();
        } catch (Exception e) {
            GaeaLog.exception(TAG, e);
            return null;
        }
    }

    private <T> List<T> selectByUser(Class<T> clazz, String userId) {
        try {
            // SelectArg binds userId as a query parameter instead of writing it into the SQL text.
            return dao(clazz).queryForEq("userId", new SelectArg(userId));
        } catch (Exception e) {
            GaeaLog.exception(TAG, e);
            return null;
        }
    }

    private static boolean isEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }

    private <T extends GaeaGameGaeaAccount> void save(Class<T> clazz, int id, String type, String nick,
            String account, String pwd, String userId, String accountType, String lastInterface) {
        try {
            // A negative id means a new row. The new object keeps id 0, which createOrUpdate
            // treats as unset and inserts, while a loaded row keeps its id and is updated.
            // Example: insertGaeaAccount passes -1 and creates a row, while updateGaeaAccount(5,
            // ...) reloads row 5 and overwrites every column.
            T row = id < 0 ? clazz.newInstance() : dao(clazz).queryForId(id);
            row.setValues(type, nick, account, pwd, userId, accountType, lastInterface);
            dao(clazz).createOrUpdate(row);
        } catch (Exception e) {
            GaeaLog.exception(TAG, e);
        }
    }

    private <T extends GaeaGameGaeaAccount> void delete(Class<T> clazz, String userId) {
        try {
            // Loads the matching rows first and passes them to the collection delete, so every row
            // with that userId is removed in one call.
            dao(clazz).delete(selectByUser(clazz, userId));
        } catch (Exception e) {
            GaeaLog.exception(TAG, e);
        }
    }

    /**
     * Also true when the query failed, since selectAll returns null on error.
     */
    public boolean isNoGaeaAccount() {
        return isEmpty(selectAll(GaeaGameGaeaAccount.class));
    }

    /** True when no saved account has that user id. */
    public boolean isNoGaeaAccountColumn(String userId) {
        return isEmpty(selectByUser(GaeaGameGaeaAccount.class, userId));
    }

    public GaeaGameGaeaAccount selectGaeaAccount(String userId) {
        List<GaeaGameGaeaAccount> list = selectByUser(GaeaGameGaeaAccount.class, userId);
        // When several rows share the user id, only the first one returned is used.
        return isEmpty(list) ? null : list.get(0);
    }

    public List<GaeaGameGaeaAccount> selectGaeaAccounts() {
        return selectAll(GaeaGameGaeaAccount.class);
    }

    public void insertGaeaAccount(String type, String nick, String account, String pwd, String userId,
            String accountType, String lastInterface) {
        save(GaeaGameGaeaAccount.class, -1, type, nick, account, pwd, userId, accountType, lastInterface);
    }

    public void updateGaeaAccount(int id, String type, String nick, String account, String pwd, String userId,
            String accountType, String lastInterface) {
        save(GaeaGameGaeaAccount.class, id, type, nick, account, pwd, userId, accountType, lastInterface);
    }

    public void deleteGaeaAccount(String userId) {
        delete(GaeaGameGaeaAccount.class, userId);
    }

    public boolean isNoGaeaAccountTwice() {
        return isEmpty(selectAll(GaeaGameGaeaAccountTwice.class));
    }

    public List<GaeaGameGaeaAccountTwice> selectGaeaAccountTwices() {
        return selectAll(GaeaGameGaeaAccountTwice.class);
    }

    public void insertGaeaAccountTwice(String type, String nick, String account, String pwd, String userId,
            String accountType, String lastInterface) {
        save(GaeaGameGaeaAccountTwice.class, -1, type, nick, account, pwd, userId, accountType, lastInterface);
    }

    public void updateGaeaAccountTwice(int id, String type, String nick, String account, String pwd,
            String userId, String accountType, String lastInterface) {
        save(GaeaGameGaeaAccountTwice.class, id, type, nick, account, pwd, userId, accountType, lastInterface);
    }

    public void deleteGaeaAccountTwice(String userId) {
        delete(GaeaGameGaeaAccountTwice.class, userId);
    }

    /** Closes the database helper; the next call opens it again. */
    public void onDestroy() {
        // Locks on the class object, the same monitor the static synchronized getInstance uses, so
        // a concurrent getInstance cannot hand out the instance being torn down.
        synchronized (GaeaGameDBDao.class) {
            if (GaeaGameDBHelper.dbHelper != null) {
                GaeaGameDBHelper.dbHelper.close();
                // Clearing the shared reference keeps a second onDestroy from closing the same
                // helper again.
                GaeaGameDBHelper.dbHelper = null;
            }
            instance = null;
        }
    }
}
