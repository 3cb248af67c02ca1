/*
 * Room migration from schema 17 to 18 that only adds an index on FavouritesItem's GroupId; IF NOT
 * EXISTS makes rerunning it harmless.
 */
package zps.food.db.migrations;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public class MigrationFrom17to18 extends Migration {
	public MigrationFrom17to18() {
		super(17, 18);
	}

	@Override
	public void migrate(@NonNull SupportSQLiteDatabase database) {
		database.execSQL("CREATE INDEX IF NOT EXISTS index_FavouritesItem_groupId ON FavouritesItem(GroupId)");
	}
}
