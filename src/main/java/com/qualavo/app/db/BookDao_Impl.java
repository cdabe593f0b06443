/*
 * Runs the book queries on the shared RoomDatabase. Each public method wraps its work in a
 * function object and hands it, together with the database, to DBUtil.performSuspending, or to FlowUtil.createFlow for the
 * Flow. When that object is invoked with a SQLiteConnection, it calls one of the static bridges
 * here. The bridge calls a private do* method that prepares, binds, steps and closes the
 * statement.
 */
package com.qualavo.app.db;

import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.coroutines.FlowUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;

import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

public final class BookDao_Impl implements BookDao {
    private final RoomDatabase __db;
    private final EntityInsertAdapter<BookEntity> __insertAdapterOfBookEntity;

    public BookDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        // INSERT OR REPLACE makes an insert of an existing id overwrite that row instead of
        // failing.
        this.__insertAdapterOfBookEntity = new EntityInsertAdapter<BookEntity>() {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `books` (`id`,`title`,`cover`,`file`,`isDownloaded`) VALUES (?,?,?,?,?)";
            }

            @Override
            public void bind(SQLiteStatement statement, BookEntity entity) {
                // Positions 1 to 5 follow the column order in createQuery. title and cover are NOT
                // NULL in the table, so a null bound there makes the insert fail.
                statement.bindLong(1, entity.getId());
                if (entity.getTitle() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindText(2, entity.getTitle());
                }
                if (entity.getCover() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindText(3, entity.getCover());
                }
                if (entity.getFile() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindText(4, entity.getFile());
                }
                // The boolean is stored as 1 or 0, the form doGetAllBooks reads back by testing
                // for non-zero.
                statement.bindLong(5, (long) (entity.isDownloaded() ? 1 : 0));
            }
        };
    }

    /**
     * The bridge takes isDownloaded before bookId, while the constructor of
     * UpdateDownloadStatusFunction takes bookId first.
     */
    public static Unit updateDownloadStatusTransaction(boolean isDownloaded, int bookId, SQLiteConnection connection) {
        return doUpdateDownloadStatus(isDownloaded, bookId, connection);
    }

    public static Unit insertBooksTransaction(BookDao_Impl dao, List list, SQLiteConnection connection) {
        return dao.doInsertBooks(list, connection);
    }

    public static List getAllBooksQuery(SQLiteConnection connection) {
        return doGetAllBooks(connection);
    }

    public static Unit deleteAllBooksTransaction(SQLiteConnection connection) {
        return doDeleteAll(connection);
    }

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    private static Unit doDeleteAll(SQLiteConnection connection) {
        // Removes every row of books; contents is untouched.
        SQLiteStatement _stmt = connection.prepare("DELETE FROM books");
        try {
            _stmt.step();
            return Unit.INSTANCE;
        } finally {
            _stmt.close();
        }
    }

    private static List doGetAllBooks(SQLiteConnection connection) {
        // Returns the highest id first: stored ids 3, 7 and 5 come back as 7, 5, 3. Column
        // positions are looked up by name once, before stepping.
        SQLiteStatement _stmt = connection.prepare("SELECT * FROM books ORDER BY id DESC");
        ArrayList _result;
        try {
            int _cursorIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
            int _cursorIndexOfTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "title");
            int _cursorIndexOfCover = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "cover");
            int _cursorIndexOfFile = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "file");
            int _cursorIndexOfIsDownloaded = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isDownloaded");
            _result = new ArrayList<>();
            while (_stmt.step()) {
                int _tmpId = (int) _stmt.getLong(_cursorIndexOfId);
                String _tmpTitle = _stmt.isNull(_cursorIndexOfTitle) ? null : _stmt.getText(_cursorIndexOfTitle);
                String _tmpCover = _stmt.isNull(_cursorIndexOfCover) ? null : _stmt.getText(_cursorIndexOfCover);
                String _tmpFile = _stmt.isNull(_cursorIndexOfFile) ? null : _stmt.getText(_cursorIndexOfFile);
                boolean _tmpIsDownloaded = (int) _stmt.getLong(_cursorIndexOfIsDownloaded) != 0;
                _result.add(new BookEntity(_tmpId, _tmpTitle, _tmpCover, _tmpFile, _tmpIsDownloaded));
            }
        } finally {
            _stmt.close();
        }
        return _result;
    }

    private Unit doInsertBooks(List list, SQLiteConnection connection) {
        __insertAdapterOfBookEntity.insert(connection, list);
        return Unit.INSTANCE;
    }

    private static Unit doUpdateDownloadStatus(boolean isDownloaded, int bookId, SQLiteConnection connection) {
        SQLiteStatement _stmt = connection.prepare("UPDATE books SET isDownloaded = ? WHERE id = ?");
        // For example, bookId 12 with true sets isDownloaded to 1 where id is 12. An id with no
        // row changes nothing and raises no error.
        long downloadedValue = (long) (isDownloaded ? 1 : 0);
        try {
            _stmt.bindLong(1, downloadedValue);
            _stmt.bindLong(2, bookId);
            _stmt.step();
            return Unit.INSTANCE;
        } finally {
            _stmt.close();
        }
    }

    @Override
    public Object deleteAll(Continuation<? super Unit> continuation) {
        RoomDatabase db = __db;
        // DaoActionFunction kind 1 routes to deleteAllBooksTransaction.
        return DBUtil.performSuspending(db, false, true, new DaoActionFunction(1), continuation);
    }

    @Override
    public Flow<List<BookEntity>> getAllBooks() {
        // DaoActionFunction kind 0 runs getAllBooksQuery, and books is the table name passed with
        // it.
        return FlowUtil.createFlow(__db, false, new String[]{"books"}, new DaoActionFunction(0));
    }

    @Override
    public Object insertBooks(List<BookEntity> list, Continuation<? super Unit> continuation) {
        RoomDatabase db = __db;
        // InsertDispatchFunction kind 0 casts its target back to this DAO and inserts the list
        // through the adapter.
        return DBUtil.performSuspending(db, false, true, new InsertDispatchFunction(this, 0, list), continuation);
    }

    @Override
    public Object updateDownloadStatus(int bookId, boolean downloaded, Continuation<? super Unit> continuation) {
        RoomDatabase db = __db;
        return DBUtil.performSuspending(db, false, true, new UpdateDownloadStatusFunction(bookId, downloaded), continuation);
    }
}
