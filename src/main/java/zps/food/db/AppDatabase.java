/*
 * Provides one process-wide Room database holding favourite items and their groups, built lazily
 * on first request and reused by every later call.
 */
package zps.food.db;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;

import zps.food.db.migrations.MigrationFrom17to18;

@Database(entities = {FavouritesItem.class, GroupItem.class}, version = 18, exportSchema = true, autoMigrations = {})
public abstract class AppDatabase extends RoomDatabase {
    public abstract FavouritesDao favouritesDao();
    private static AppDatabase INSTANCE;
    public static final Migration MIGRATION_17_18 = new MigrationFrom17to18();

    // Synchronized so that concurrent first calls build only one instance, and the context passed
    // on later calls is ignored. A version-17 file is upgraded by MIGRATION_17_18. Any other older
    // version has no migration path, so the destructive fallback rebuilds it empty.
    public static synchronized AppDatabase getDatabase(Context context) {
        if (INSTANCE == null) {
            INSTANCE= Room.databaseBuilder(context,
                    AppDatabase.class, "db_favourites_1.0")
                    .addMigrations(MIGRATION_17_18)
                    .fallbackToDestructiveMigration()
                    .build();
        }
        return INSTANCE;
    }


}
