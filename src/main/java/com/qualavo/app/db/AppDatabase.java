/*
 * Declares the Room database with its two DAO accessors and keeps one shared instance in a static
 * volatile field. Callers go through Companion.getDatabase, which builds the instance on first use
 * and returns the cached one after that.
 */
package com.qualavo.app.db;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class AppDatabase extends RoomDatabase {
    public abstract BookDao bookDao();
    public abstract ContentDao contentDao();

    /**
     * Assigned only inside getDatabase while the Companion's lock is held. It is volatile so a
     * thread taking the unlocked fast path sees a fully assigned reference.
     */
    private static volatile AppDatabase INSTANCE;
    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public static final AppDatabase getDatabase(Context context) {
            AppDatabase database = AppDatabase.INSTANCE;
            if (database == null) {
                synchronized (AppDatabase.Companion) {
                    // Another thread may have built it while this one waited for the lock.
                    if (AppDatabase.INSTANCE != null) return AppDatabase.INSTANCE;
                    // Uses the application context rather than the caller's, so the cached
                    // database does not keep the passed Context reachable.
                    Context applicationContext = context.getApplicationContext();
                    database = Room.databaseBuilder(applicationContext, AppDatabase.class, "qualavo_database").build();
                    AppDatabase.INSTANCE = database;
                }
            }
            return database;
        }

        private Companion() {}
    }
}
