/*
 * Implements the abstract database at schema version 1 for two tables, books and contents. Each
 * DAO accessor creates its implementation lazily, once per database object, and passes this object
 * as the RoomDatabase the DAO runs its statements against. createOpenDelegate returns the
 * callbacks that create, drop, validate and open the schema. The SQL in createAllTables and the
 * expected columns in onValidateSchema describe the same tables, so they must change together or
 * validation reports a mismatch. The same two table names go to clearAllTables and to the
 * invalidation tracker.
 */
package com.qualavo.app.db;

import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenDelegate;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.TableInfo;

import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

import kotlin.text.StringsKt;

public final class AppDatabase_Impl extends AppDatabase {
    /**
     * Volatile so the unlocked null check in bookDao sees a DAO published by another thread. It is
     * written only under the lock on this.
     */
    private volatile BookDao _bookDao;
    private volatile ContentDao _contentDao;

    @Override
    public BookDao bookDao() {
        BookDao _v;
        if (this._bookDao != null) {
            return this._bookDao;
        } else {
            // The second null check, made under the lock, stops two threads that both saw null
            // from each creating a BookDao_Impl.
            synchronized (this) {
                if(this._bookDao == null) {
                    this._bookDao = new BookDao_Impl(this);
                }
                _v = this._bookDao;
            }
            return _v;
        }
    }

    @Override
    public void clearAllTables() {
        super.performClear(false, "books", "contents");
    }

    @Override
    public ContentDao contentDao() {
        ContentDao _v;
        if (this._contentDao != null) {
            return this._contentDao;
        } else {
            // Uses the same double-checked pattern as bookDao and shares the lock on this, so only
            // one ContentDao_Impl is ever stored.
            synchronized (this) {
                if(this._contentDao == null) {
                    this._contentDao = new ContentDao_Impl(this);
                }
                _v = this._contentDao;
            }
            return _v;
        }
    }

    @Override
    public InvalidationTracker createInvalidationTracker() {
        HashMap shadowTablesMap = new HashMap<>(0);
        HashMap viewTables = new HashMap<>(0);
        // There are no shadow or view tables. Only books and contents are tracked, which are the
        // same names the DAOs pass when they build their Flow queries.
        return new InvalidationTracker(this, shadowTablesMap, viewTables, "books", "contents");
    }

    @Override
    public List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
        return new ArrayList();
    }

    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        return new HashSet<>();
    }

    @Override
    public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        // Both DAOs report empty lists, so no type converter has to be supplied for either of
        // them.
        HashMap _hashMap = new HashMap<>();
        _hashMap.put(BookDao.class, BookDao_Impl.getRequiredConverters());
        _hashMap.put(ContentDao.class, ContentDao_Impl.getRequiredConverters());
        return _hashMap;
    }

    @Override
    public RoomOpenDelegate createOpenDelegate() {
        // The second argument is schema version 1. The first string is the same value that
        // createAllTables writes as identity_hash.
        RoomOpenDelegate _openDelegate = new RoomOpenDelegate(1, "b1d2476999af851b8688a05dbbad3253", "000f0868db1e97526ceb51e55265b240") {
            @Override
            public void createAllTables(SQLiteConnection connection) {
                androidx.sqlite.SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `books` (`id` INTEGER NOT NULL, `title` TEXT NOT NULL, `cover` TEXT NOT NULL, `file` TEXT, `isDownloaded` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                androidx.sqlite.SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `contents` (`id` INTEGER NOT NULL, `title` TEXT NOT NULL, `image` TEXT, `cover` TEXT, `url` TEXT NOT NULL, `link` TEXT, `permalink` TEXT, `type` TEXT, `productType` TEXT, `postType` TEXT, `file` TEXT, PRIMARY KEY(`id`))");
                // room_master_table keeps a single row with id 42. INSERT OR REPLACE overwrites
                // its identity_hash instead of adding a second row.
                androidx.sqlite.SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                androidx.sqlite.SQLite.execSQL(connection, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'b1d2476999af851b8688a05dbbad3253')");
            }

            @Override
            public void dropAllTables(SQLiteConnection connection) {
                // Only the two entity tables are dropped; room_master_table is left in place.
                androidx.sqlite.SQLite.execSQL(connection, "DROP TABLE IF EXISTS `books`");
                androidx.sqlite.SQLite.execSQL(connection, "DROP TABLE IF EXISTS `contents`");
            }

            @Override
            public void onPreMigrate(SQLiteConnection connection) {
                // Collect the trigger names first, then drop the FTS sync triggers.
                List<String> triggerNames = new ArrayList<>(10);
                // The statement is closed in finally before any DROP runs. The schema therefore
                // never changes while this query is still stepping, and an exception during the
                // read still releases the statement.
                SQLiteStatement statement = connection.prepare("SELECT name FROM sqlite_master WHERE type = 'trigger'");
                try {
                    while (statement.step()) {
                        triggerNames.add(statement.getText(0));
                    }
                } finally {
                    statement.close();
                }
                // Each collected name is tested against room_fts_content_sync_. IF EXISTS means a
                // name already gone does not raise an error.
                ListIterator<String> iterator = triggerNames.listIterator(0);
                while (iterator.hasNext()) {
                    String triggerName = iterator.next();
                    if (StringsKt.startsWith(triggerName, "room_fts_content_sync_", false)) {
                        androidx.sqlite.SQLite.execSQL(connection, "DROP TRIGGER IF EXISTS ".concat(triggerName));
                    }
                }
            }

            @Override
            public void onPostMigrate(SQLiteConnection connection) {
            }

            @Override
            public RoomOpenDelegate.ValidationResult onValidateSchema(SQLiteConnection connection) {
                HashMap booksColumns = new HashMap(5);
                // The Column arguments are name, SQL type, not-null flag, primary-key position,
                // default value and created-from marker. id is the only key column, at position 1.
                // The not-null flags mirror the CREATE statement; for example, books.cover is true
                // here because it is declared TEXT NOT NULL.
                booksColumns.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                booksColumns.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, 1));
                booksColumns.put("cover", new TableInfo.Column("cover", "TEXT", true, 0, null, 1));
                booksColumns.put("file", new TableInfo.Column("file", "TEXT", false, 0, null, 1));
                booksColumns.put("isDownloaded", new TableInfo.Column("isDownloaded", "INTEGER", true, 0, null, 1));
                HashSet booksForeignKeys = new HashSet(0);
                HashSet booksIndices = new HashSet(0);
                TableInfo booksInfo = new TableInfo("books", booksColumns, booksForeignKeys, booksIndices);
                // The expected description is compared with the one obtained from the open
                // connection, and any difference in its columns fails validation.
                TableInfo booksFound = TableInfo.read(connection, "books");
                if (!booksInfo.equals(booksFound)) {
                    // books is checked first, so when both tables differ only the books mismatch
                    // is reported. The message names the table, the entity class, and both the
                    // expected and found descriptions.
                    return new RoomOpenDelegate.ValidationResult(false, "books(com.qualavo.app.db.BookEntity).\n Expected:\n" + booksInfo + "\n Found:\n" + booksFound);
                }
                HashMap contentsColumns = new HashMap(11);
                contentsColumns.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                contentsColumns.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, 1));
                contentsColumns.put("image", new TableInfo.Column("image", "TEXT", false, 0, null, 1));
                // Unlike in books, contents.cover is nullable. In this table, title and url are
                // the non-key columns that must be non-null.
                contentsColumns.put("cover", new TableInfo.Column("cover", "TEXT", false, 0, null, 1));
                contentsColumns.put("url", new TableInfo.Column("url", "TEXT", true, 0, null, 1));
                contentsColumns.put("link", new TableInfo.Column("link", "TEXT", false, 0, null, 1));
                contentsColumns.put("permalink", new TableInfo.Column("permalink", "TEXT", false, 0, null, 1));
                contentsColumns.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, 1));
                contentsColumns.put("productType", new TableInfo.Column("productType", "TEXT", false, 0, null, 1));
                contentsColumns.put("postType", new TableInfo.Column("postType", "TEXT", false, 0, null, 1));
                contentsColumns.put("file", new TableInfo.Column("file", "TEXT", false, 0, null, 1));
                HashSet contentsForeignKeys = new HashSet(0);
                HashSet contentsIndices = new HashSet(0);
                TableInfo contentsInfo = new TableInfo("contents", contentsColumns, contentsForeignKeys, contentsIndices);
                TableInfo contentsFound = TableInfo.read(connection, "contents");
                if (!contentsInfo.equals(contentsFound)) {
                    return new RoomOpenDelegate.ValidationResult(false, "contents(com.qualavo.app.db.ContentEntity).\n Expected:\n" + contentsInfo + "\n Found:\n" + contentsFound);
                }
                // Reached only when both tables match. A null message with true marks the schema
                // as valid.
                return new RoomOpenDelegate.ValidationResult(true, null);
            }

            @Override
            public void onOpen(SQLiteConnection connection) {
                // Hands the opened connection to the invalidation tracker built in
                // createInvalidationTracker.
                AppDatabase_Impl.this.internalInitInvalidationTracker(connection);
            }

            @Override
            public void onCreate(SQLiteConnection connection) {
            }
        };
        return _openDelegate;
    }
}
