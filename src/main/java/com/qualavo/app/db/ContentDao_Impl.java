/*
 * Runs the content queries on the shared RoomDatabase, with the same layering as the book DAO.
 * Each public method builds a function object and passes it, together with the database, to
 * DBUtil.performSuspending or FlowUtil.createFlow. That object later calls a static bridge here with a SQLiteConnection, and
 * the bridge calls the private do* method that runs the SQL. Reads and deletes by type both match
 * rows with type = ?, so for a given type string they act on the same rows.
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

public final class ContentDao_Impl implements ContentDao {
    private final RoomDatabase __db;
    private final EntityInsertAdapter<ContentEntity> __insertAdapterOfContentEntity;

    public ContentDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        // INSERT OR REPLACE: inserting an id that already exists overwrites all eleven columns of
        // that row, and any field that is null in the new entity becomes null.
        this.__insertAdapterOfContentEntity = new EntityInsertAdapter<ContentEntity>() {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `contents` (`id`,`title`,`image`,`cover`,`url`,`link`,`permalink`,`type`,`productType`,`postType`,`file`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SQLiteStatement statement, ContentEntity entity) {
                // Positions 1 to 11 follow the column list in createQuery. title and url are NOT
                // NULL in the table, so an entity with null in either makes the insert fail; the
                // other nine columns accept null.
                statement.bindLong(1, entity.getId());
                if (entity.getTitle() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindText(2, entity.getTitle());
                }
                if (entity.getImage() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindText(3, entity.getImage());
                }
                if (entity.getCover() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindText(4, entity.getCover());
                }
                if (entity.getUrl() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindText(5, entity.getUrl());
                }
                if (entity.getLink() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindText(6, entity.getLink());
                }
                if (entity.getPermalink() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindText(7, entity.getPermalink());
                }
                if (entity.getType() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindText(8, entity.getType());
                }
                if (entity.getProductType() == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindText(9, entity.getProductType());
                }
                if (entity.getPostType() == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindText(10, entity.getPostType());
                }
                if (entity.getFile() == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindText(11, entity.getFile());
                }
            }
        };
    }

    public static List getContentsByTypeQuery(String type, SQLiteConnection connection) {
        return doGetContentsByType(type, connection);
    }

    public static Unit insertContentsTransaction(ContentDao_Impl dao, List list, SQLiteConnection connection) {
        return dao.doInsertContents(list, connection);
    }

    public static Unit deleteContentsByTypeTransaction(String type, SQLiteConnection connection) {
        return doDeleteByType(type, connection);
    }

    public static Unit deleteAllContentsTransaction(SQLiteConnection connection) {
        return doDeleteAll(connection);
    }

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    private static Unit doDeleteAll(SQLiteConnection connection) {
        // Clears contents only; books is untouched.
        SQLiteStatement _stmt = connection.prepare("DELETE FROM contents");
        try {
            _stmt.step();
            return Unit.INSTANCE;
        } finally {
            _stmt.close();
        }
    }

    private static Unit doDeleteByType(String type, SQLiteConnection connection) {
        SQLiteStatement _stmt = connection.prepare("DELETE FROM contents WHERE type = ?");
        try {
            // Binding null is allowed, but type = NULL is never true in SQL. deleteByType(null)
            // therefore deletes nothing, not even rows whose type is null.
            if (type == null) {
                _stmt.bindNull(1);
            } else {
                _stmt.bindText(1, type);
            }
            _stmt.step();
            return Unit.INSTANCE;
        } finally {
            _stmt.close();
        }
    }

    private static List doGetContentsByType(String type, SQLiteConnection connection) {
        // Returns the newest id first within one type. For example, rows (1, book), (4, post) and
        // (9, book) queried with book return ids 9 then 1. A null type returns an empty list,
        // because type = NULL matches no row.
        SQLiteStatement _stmt = connection.prepare("SELECT * FROM contents WHERE type = ? ORDER BY id DESC");
        ArrayList _result;
        try {
            if (type == null) {
                _stmt.bindNull(1);
            } else {
                _stmt.bindText(1, type);
            }
            // Column positions are looked up by name once, before the first step, and reused for
            // every row.
            int _cursorIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
            int _cursorIndexOfTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "title");
            int _cursorIndexOfImage = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "image");
            int _cursorIndexOfCover = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "cover");
            int _cursorIndexOfUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "url");
            int _cursorIndexOfLink = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "link");
            int _cursorIndexOfPermalink = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "permalink");
            int _cursorIndexOfType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "type");
            int _cursorIndexOfProductType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "productType");
            int _cursorIndexOfPostType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "postType");
            int _cursorIndexOfFile = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "file");
            _result = new ArrayList<>();
            while (_stmt.step()) {
                int _tmpId = (int) _stmt.getLong(_cursorIndexOfId);
                String _tmpTitle = _stmt.isNull(_cursorIndexOfTitle) ? null : _stmt.getText(_cursorIndexOfTitle);
                String _tmpImage = _stmt.isNull(_cursorIndexOfImage) ? null : _stmt.getText(_cursorIndexOfImage);
                String _tmpCover = _stmt.isNull(_cursorIndexOfCover) ? null : _stmt.getText(_cursorIndexOfCover);
                String _tmpUrl = _stmt.isNull(_cursorIndexOfUrl) ? null : _stmt.getText(_cursorIndexOfUrl);
                String _tmpLink = _stmt.isNull(_cursorIndexOfLink) ? null : _stmt.getText(_cursorIndexOfLink);
                String _tmpPermalink = _stmt.isNull(_cursorIndexOfPermalink) ? null : _stmt.getText(_cursorIndexOfPermalink);
                String _tmpType = _stmt.isNull(_cursorIndexOfType) ? null : _stmt.getText(_cursorIndexOfType);
                String _tmpProductType = _stmt.isNull(_cursorIndexOfProductType) ? null : _stmt.getText(_cursorIndexOfProductType);
                String _tmpPostType = _stmt.isNull(_cursorIndexOfPostType) ? null : _stmt.getText(_cursorIndexOfPostType);
                String _tmpFile = _stmt.isNull(_cursorIndexOfFile) ? null : _stmt.getText(_cursorIndexOfFile);
                // The constructor arguments follow the table's column order, id through file.
                // title and url are read with null checks even though the schema keeps them
                // non-null.
                _result.add(new ContentEntity(_tmpId, _tmpTitle, _tmpImage, _tmpCover, _tmpUrl, _tmpLink, _tmpPermalink, _tmpType, _tmpProductType, _tmpPostType, _tmpFile));
            }
        } finally {
            // Closed in finally so that a failure while reading still releases the statement.
            _stmt.close();
        }
        return _result;
    }

    private Unit doInsertContents(List list, SQLiteConnection connection) {
        __insertAdapterOfContentEntity.insert(connection, list);
        return Unit.INSTANCE;
    }

    @Override
    public Object deleteAll(Continuation<? super Unit> continuation) {
        RoomDatabase db = __db;
        // DaoActionFunction kind 2 routes to deleteAllContentsTransaction.
        return DBUtil.performSuspending(db, false, true, new DaoActionFunction(2), continuation);
    }

    @Override
    public Object deleteByType(String type, Continuation<? super Unit> continuation) {
        RoomDatabase db = __db;
        // ContentTypeFunction kind 0 carries the type string to deleteContentsByTypeTransaction.
        return DBUtil.performSuspending(db, false, true, new ContentTypeFunction(type, 0), continuation);
    }

    @Override
    public Flow<List<ContentEntity>> getContentsByType(String type) {
        // ContentTypeFunction kind 1 runs getContentsByTypeQuery with the same type, and contents
        // is the table name passed with it.
        return FlowUtil.createFlow(__db, false, new String[]{"contents"}, new ContentTypeFunction(type, 1));
    }

    @Override
    public Object insertContents(List<ContentEntity> list, Continuation<? super Unit> continuation) {
        RoomDatabase db = __db;
        // InsertDispatchFunction kind 1 casts its target back to this DAO and hands the list to
        // doInsertContents.
        return DBUtil.performSuspending(db, false, true, new InsertDispatchFunction(this, 1, list), continuation);
    }
}
