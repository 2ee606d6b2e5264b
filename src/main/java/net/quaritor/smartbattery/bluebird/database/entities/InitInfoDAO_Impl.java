/*
 * Stores and reads InitInfo rows (an int id plus nullable uniqueId and parameters strings) through
 * Room on the given RoomDatabase. The constructor builds one insert adapter and one update
 * adapter, and each binds the entity's fields in column order. insert and update each run their
 * adapter inside a transaction of their own. get runs a pooled one-argument query and maps at most
 * one row back into an InitInfo. The database must not be in a suspending transaction when any of
 * these three methods is called.
 */
package net.quaritor.smartbattery.bluebird.database.entities;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;

@SuppressWarnings("unchecked")
public final class InitInfoDAO_Impl extends InitInfoDAO {
    private final RoomDatabase __db;
    private final EntityInsertionAdapter<InitInfo> __insertionAdapterOfInitInfo;
    private final EntityDeletionOrUpdateAdapter<InitInfo> __updateAdapterOfInitInfo;
    public InitInfoDAO_Impl(final RoomDatabase __db) {
        this.__db = __db;
        // Parameters are bound in column-list order: 1 id, 2 uniqueId, 3 parameters; null strings
        // are bound as SQL NULL rather than skipped, so every slot is filled.
        this.__insertionAdapterOfInitInfo = new EntityInsertionAdapter<InitInfo>(__db) {
            @Override
            public String createQuery() {
                // nullif(?, 0) stores NULL instead of an id of 0, so an entity whose id is still 0
                // is inserted without a fixed key, while a nonzero id is written as given. OR
                // ABORT makes a key or constraint clash fail the statement with an exception.
                return "INSERT OR ABORT INTO `InitInfo` (`id`,`uniqueId`,`parameters`) VALUES (nullif(?, 0),?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, InitInfo value) {
                stmt.bindLong(1, value.getId());
                if (value.getUniqueId() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getUniqueId());
                }
                if (value.getParameters() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getParameters());
                }
            }
        };
        this.__updateAdapterOfInitInfo = new EntityDeletionOrUpdateAdapter<InitInfo>(__db) {
            @Override
            public String createQuery() {
                // The id is bound twice, as the new value (slot 1) and as the WHERE key (slot 4),
                // so the row is matched by the entity's current id. An entity whose id has no row
                // changes nothing.
                return "UPDATE OR ABORT `InitInfo` SET `id` = ?,`uniqueId` = ?,`parameters` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, InitInfo value) {
                stmt.bindLong(1, value.getId());
                if (value.getUniqueId() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getUniqueId());
                }
                if (value.getParameters() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getParameters());
                }
                stmt.bindLong(4, value.getId());
            }
        };
    }

    @Override
    public void insert(final InitInfo initInfo) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // If the insert throws, setTransactionSuccessful is skipped and endTransaction in
            // finally rolls the transaction back.
            __insertionAdapterOfInitInfo.insert(initInfo);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void update(final InitInfo initInfo) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // handle returns the number of rows changed, which is dropped here, so an update that
            // matched no row is not reported to the caller.
            __updateAdapterOfInitInfo.handle(initInfo);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public InitInfo get(final String uniqueId) {
        final String _sql = "SELECT * FROM InitInfo WHERE uniqueId = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (uniqueId == null) {
            // A null uniqueId is bound as NULL; since uniqueId = NULL is never true in SQL,
            // get(null) finds no row and returns null.
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, uniqueId);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Column positions are looked up by name and throw if a column is absent, so a renamed
            // column fails here rather than reading the wrong field.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfUniqueId = CursorUtil.getColumnIndexOrThrow(_cursor, "uniqueId");
            final int _cursorIndexOfParameters = CursorUtil.getColumnIndexOrThrow(_cursor, "parameters");
            final InitInfo _result;
            // Only the first row is read; if several rows share the uniqueId, the cursor's first
            // one wins and the rest are ignored. An empty cursor gives null.
            if(_cursor.moveToFirst()) {
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                final String _tmpUniqueId;
                if (_cursor.isNull(_cursorIndexOfUniqueId)) {
                    _tmpUniqueId = null;
                } else {
                    _tmpUniqueId = _cursor.getString(_cursorIndexOfUniqueId);
                }
                final String _tmpParameters;
                if (_cursor.isNull(_cursorIndexOfParameters)) {
                    _tmpParameters = null;
                } else {
                    _tmpParameters = _cursor.getString(_cursorIndexOfParameters);
                }
                _result = new InitInfo(_tmpId,_tmpUniqueId,_tmpParameters);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // Closing the cursor and releasing the pooled statement in finally returns both even
            // when mapping a row throws.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Every column is an int or a String, which need no type converters, so the list is empty.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
