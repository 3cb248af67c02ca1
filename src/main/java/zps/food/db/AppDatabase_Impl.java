/*
 * Supplies the concrete schema handling behind AppDatabase: an open delegate that creates, drops,
 * opens and validates the FavouritesItem and GroupItem tables, an invalidation tracker over both
 * tables, and a lazily created DAO. On each open it switches foreign keys on and starts change
 * tracking, which LiveData queries rely on to refresh. Validation compares the expected columns,
 * foreign key and indices of each table with what the file actually holds, and reports the first
 * mismatch. No automatic migrations or specs are registered, so upgrades depend only on what
 * AppDatabase adds to its builder.
 */
package zps.food.db;

import androidx.annotation.NonNull;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenDelegate;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.SQLite;
import androidx.sqlite.SQLiteConnection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Volatile so that a DAO published by one thread inside the synchronized block is seen fully
  // built by threads that read it without the lock.
  private volatile FavouritesDao _favouritesDao;

  @Override
  @NonNull
  protected RoomOpenDelegate createOpenDelegate() {
    // Version 18 matches the @Database version. The first string is the same value that
    // createAllTables stores in room_master_table.
    final RoomOpenDelegate _openDelegate = new RoomOpenDelegate(18, "fbcc6b1db3f3041af1ba5aacd36fa00c", "ad380d6e5ce2440d292509b1dd870976") {
      @Override
      public void createAllTables(@NonNull final SQLiteConnection connection) {
        // FavouritesItem is created before the GroupItem it references, which SQLite accepts
        // because a foreign key is only checked when rows change. Boxed Double fields map to REAL
        // without NOT NULL, primitives map to NOT NULL, and booleans map to INTEGER.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `FavouritesItem` (`itemId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `groupId` INTEGER NOT NULL, `itemName` TEXT, `itemType` INTEGER NOT NULL, `barcode` TEXT, `kj` REAL NOT NULL, `kcal` REAL NOT NULL, `fat` REAL NOT NULL, `fasat` REAL NOT NULL, `chot` REAL, `sugar` REAL NOT NULL, `prot` REAL, `fibt` REAL, `salt` REAL NOT NULL, `vkjStatus` REAL NOT NULL, `isDrink` INTEGER NOT NULL, `isAlcohol` INTEGER NOT NULL, `containsAlcohol` INTEGER NOT NULL, `alcoholContent` REAL, `containsCaffeine` INTEGER NOT NULL, `caffeineContent` REAL, `containsSweeteners` INTEGER NOT NULL, FOREIGN KEY(`groupId`) REFERENCES `GroupItem`(`groupId`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // Indexing groupId lets the cascade on group deletion find the child rows without scanning
        // the whole table.
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_FavouritesItem_groupId` ON `FavouritesItem` (`groupId`)");
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `GroupItem` (`groupId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `groupName` TEXT, `description` TEXT)");
        // The unique index makes inserting a second group with an equal groupName fail, though
        // SQLite still lets several rows hold a NULL groupName.
        SQLite.execSQL(connection, "CREATE UNIQUE INDEX IF NOT EXISTS `index_GroupItem_groupName` ON `GroupItem` (`groupName`)");
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on the fixed id 42 keeps exactly one identity row and overwrites any
        // earlier one when the tables are recreated.
        SQLite.execSQL(connection, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'fbcc6b1db3f3041af1ba5aacd36fa00c')");
      }

      @Override
      public void dropAllTables(@NonNull final SQLiteConnection connection) {
        // The child table is dropped before its parent. room_master_table is left in place, and
        // its row is overwritten when createAllTables runs again.
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `FavouritesItem`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `GroupItem`");
      }

      @Override
      public void onCreate(@NonNull final SQLiteConnection connection) {
      }

      @Override
      public void onOpen(@NonNull final SQLiteConnection connection) {
        SQLite.execSQL(connection, "PRAGMA foreign_keys = ON");
        // Registers change tracking on this connection so that writes to either table notify
        // observers to refresh.
        internalInitInvalidationTracker(connection);
      }

      @Override
      public void onPreMigrate(@NonNull final SQLiteConnection connection) {
        DBUtil.dropFtsSyncTriggers(connection);
      }

      @Override
      public void onPostMigrate(@NonNull final SQLiteConnection connection) {
      }

      @Override
      @NonNull
      public RoomOpenDelegate.ValidationResult onValidateSchema(
          @NonNull final SQLiteConnection connection) {
        // Each Column records the name, SQL type, NOT NULL flag, primary-key position (0 when the
        // column is not part of the key), default value and origin. The map capacity of 22 matches
        // the column count. For example, itemId is NOT NULL at key position 1, while chot is
        // nullable because its field is a Double.
        final Map<String, TableInfo.Column> _columnsFavouritesItem = new HashMap<String, TableInfo.Column>(22);
        _columnsFavouritesItem.put("itemId", new TableInfo.Column("itemId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFavouritesItem.put("groupId", new TableInfo.Column("groupId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFavouritesItem.put("itemName", new TableInfo.Column("itemName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFavouritesItem.put("itemType", new TableInfo.Column("itemType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFavouritesItem.put("barcode", new TableInfo.Column("barcode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFavouritesItem.put("kj", new TableInfo.Column("kj", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFavouritesItem.put("kcal", new TableInfo.Column("kcal", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFavouritesItem.put("fat", new TableInfo.Column("fat", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFavouritesItem.put("fasat", new TableInfo.Column("fasat", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFavouritesItem.put("chot", new TableInfo.Column("chot", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFavouritesItem.put("sugar", new TableInfo.Column("sugar", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFavouritesItem.put("prot", new TableInfo.Column("prot", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFavouritesItem.put("fibt", new TableInfo.Column("fibt", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFavouritesItem.put("salt", new TableInfo.Column("salt", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFavouritesItem.put("vkjStatus", new TableInfo.Column("vkjStatus", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFavouritesItem.put("isDrink", new TableInfo.Column("isDrink", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFavouritesItem.put("isAlcohol", new TableInfo.Column("isAlcohol", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFavouritesItem.put("containsAlcohol", new TableInfo.Column("containsAlcohol", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFavouritesItem.put("alcoholContent", new TableInfo.Column("alcoholContent", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFavouritesItem.put("containsCaffeine", new TableInfo.Column("containsCaffeine", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFavouritesItem.put("caffeineContent", new TableInfo.Column("caffeineContent", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFavouritesItem.put("containsSweeteners", new TableInfo.Column("containsSweeteners", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysFavouritesItem = new HashSet<TableInfo.ForeignKey>(1);
        // The arguments are the referenced table, the ON DELETE action, the ON UPDATE action, then
        // the child and parent columns, mirroring the FOREIGN KEY clause of the CREATE statement.
        _foreignKeysFavouritesItem.add(new TableInfo.ForeignKey("GroupItem", "CASCADE", "NO ACTION", Arrays.asList("groupId"), Arrays.asList("groupId")));
        final Set<TableInfo.Index> _indicesFavouritesItem = new HashSet<TableInfo.Index>(1);
        // The Index arguments are name, unique flag, columns and sort orders. False here allows
        // many items to share one groupId.
        _indicesFavouritesItem.add(new TableInfo.Index("index_FavouritesItem_groupId", false, Arrays.asList("groupId"), Arrays.asList("ASC")));
        final TableInfo _infoFavouritesItem = new TableInfo("FavouritesItem", _columnsFavouritesItem, _foreignKeysFavouritesItem, _indicesFavouritesItem);
        // TableInfo.read inspects the live file, and equals compares every column, key and index.
        // Any drift, such as a migration that left salt nullable, therefore fails validation.
        final TableInfo _existingFavouritesItem = TableInfo.read(connection, "FavouritesItem");
        // On a mismatch the result carries both descriptions, and GroupItem is never checked
        // because the method returns at the first failing table.
        if (!_infoFavouritesItem.equals(_existingFavouritesItem)) {
          return new RoomOpenDelegate.ValidationResult(false, "FavouritesItem(zps.food.db.FavouritesItem).\n"
                  + " Expected:\n" + _infoFavouritesItem + "\n"
                  + " Found:\n" + _existingFavouritesItem);
        }
        final Map<String, TableInfo.Column> _columnsGroupItem = new HashMap<String, TableInfo.Column>(3);
        _columnsGroupItem.put("groupId", new TableInfo.Column("groupId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGroupItem.put("groupName", new TableInfo.Column("groupName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGroupItem.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysGroupItem = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesGroupItem = new HashSet<TableInfo.Index>(1);
        // True marks this index as unique, which has to agree with the CREATE UNIQUE INDEX
        // statement for validation to pass.
        _indicesGroupItem.add(new TableInfo.Index("index_GroupItem_groupName", true, Arrays.asList("groupName"), Arrays.asList("ASC")));
        final TableInfo _infoGroupItem = new TableInfo("GroupItem", _columnsGroupItem, _foreignKeysGroupItem, _indicesGroupItem);
        final TableInfo _existingGroupItem = TableInfo.read(connection, "GroupItem");
        if (!_infoGroupItem.equals(_existingGroupItem)) {
          return new RoomOpenDelegate.ValidationResult(false, "GroupItem(zps.food.db.GroupItem).\n"
                  + " Expected:\n" + _infoGroupItem + "\n"
                  + " Found:\n" + _existingGroupItem);
        }
        // Reached only when both tables match. Success carries a null message.
        return new RoomOpenDelegate.ValidationResult(true, null);
      }
    };
    return _openDelegate;
  }

  @SuppressWarnings("deprecation")
  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because the schema has no FTS shadow tables and no views. Only the two
    // named tables are watched.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "FavouritesItem", "GroupItem");
  }

  @Override
  public void clearAllTables() {
    // Deletes every row from both tables. True tells the base class that foreign keys exist among
    // them.
    super.performClear(true, "FavouritesItem", "GroupItem");
  }

  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Reports, keyed by DAO interface, the converter classes that the DAO implementation says it
    // needs.
    _typeConvertersMap.put(FavouritesDao.class, FavouritesDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // Empty because the annotation lists no automatic migrations. Upgrades come only from
    // MIGRATION_17_18 or the destructive fallback in AppDatabase.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  @Override
  public FavouritesDao favouritesDao() {
    // Double-checked locking: the unlocked read skips synchronizing once the DAO exists. The
    // second null check inside the lock stops two racing first callers from each creating a DAO,
    // so every caller shares one instance.
    if (_favouritesDao != null) {
      return _favouritesDao;
    } else {
      synchronized(this) {
        if(_favouritesDao == null) {
          _favouritesDao = new FavouritesDao_Impl(this);
        }
        return _favouritesDao;
      }
    }
  }
}
