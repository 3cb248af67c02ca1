/*
 * Maps two tables, favourite food items and the groups they belong to, between rows and Java
 * objects for the favourites data-access interface. Writes (adding an item, adding or updating a
 * group, deleting an item or group) each run as one blocking call inside a transaction through the
 * shared database handle. Reads come back as LiveData that the database's invalidation tracker
 * re-queries whenever its watched table changes, so observers see later writes without asking
 * again. Insert and update statements are built once in the constructor and reused by every write
 * call.
 */
package zps.food.db;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.room.EntityDeleteOrUpdateAdapter;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements the favourites DAO over one RoomDatabase; every method shares the single database
 * handle and the three statement adapters built in the constructor.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class FavouritesDao_Impl implements FavouritesDao {
  // Database handle that every write and every LiveData query goes through; it also supplies the
  // invalidation tracker that drives the LiveData results.
  private final RoomDatabase __db;

  // Upsert adapter for favourite items, used only by addFavouritesItem; its bind step writes all
  // 22 columns of a FavouritesItem in the order of the column list in its query.
  private final EntityInsertAdapter<FavouritesItem> __insertAdapterOfFavouritesItem;

  // Upsert adapter for groups, used only by addGroupItem; binds groupId, groupName and
  // description.
  private final EntityInsertAdapter<GroupItem> __insertAdapterOfGroupItem;

  // Update adapter for groups, used only by updateGroupItem; it locates the row by the entity's
  // own groupId.
  private final EntityDeleteOrUpdateAdapter<GroupItem> __updateAdapterOfGroupItem;

  // Builds the three adapters once so each write call only binds values to an already defined
  // statement; the adapters hold no per-call state.
  public FavouritesDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfFavouritesItem = new EntityInsertAdapter<FavouritesItem>() {
      @Override
      protected @NonNull String createQuery() {
        // nullif(?, 0) turns a bound itemId of 0 into NULL, so an item that has never been saved
        // (itemId 0) reaches the table with no key and, if itemId is an integer primary key, the
        // database chooses one; a nonzero itemId is kept as given. OR REPLACE means a row that
        // clashes on a unique key is deleted and replaced instead of failing the insert.
        return "INSERT OR REPLACE INTO `FavouritesItem` (`itemId`,`groupId`,`itemName`,`itemType`,`barcode`,`kj`,`kcal`,`fat`,`fasat`,`chot`,`sugar`,`prot`,`fibt`,`salt`,`vkjStatus`,`isDrink`,`isAlcohol`,`containsAlcohol`,`alcoholContent`,`containsCaffeine`,`caffeineContent`,`containsSweeteners`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final FavouritesItem entity) {
        // Placeholder 1 feeds the nullif in the query: binding 0 here asks for a new row, any
        // other value targets that key and replaces the row already stored under it.
        statement.bindLong(1, (long) entity.itemId);
        statement.bindLong(2, (long) entity.groupId);
        // Reference-typed fields are checked for null and bound as SQL NULL, because the text
        // binder needs a real value; primitive fields below are bound directly.
        if (entity.itemName == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.itemName);
        }
        statement.bindLong(4, (long) entity.itemType);
        if (entity.barcode == null) {
          statement.bindNull(5);
        } else {
          statement.bindText(5, entity.barcode);
        }
        // kj, kcal, fat, fasat, sugar, salt and vkjStatus are primitive doubles, so they are
        // always stored as numbers and are never NULL in rows written here.
        statement.bindDouble(6, entity.kj);
        statement.bindDouble(7, entity.kcal);
        statement.bindDouble(8, entity.fat);
        statement.bindDouble(9, entity.fasat);
        // chot, prot, fibt, alcoholContent and caffeineContent are boxed Doubles; a null value is
        // stored as NULL, and the read paths turn that NULL back into null rather than 0.0.
        if (entity.chot == null) {
          statement.bindNull(10);
        } else {
          statement.bindDouble(10, entity.chot);
        }
        statement.bindDouble(11, entity.sugar);
        if (entity.prot == null) {
          statement.bindNull(12);
        } else {
          statement.bindDouble(12, entity.prot);
        }
        if (entity.fibt == null) {
          statement.bindNull(13);
        } else {
          statement.bindDouble(13, entity.fibt);
        }
        statement.bindDouble(14, entity.salt);
        statement.bindDouble(15, entity.vkjStatus);
        // Booleans are stored as integers 1 or 0; the read paths treat any nonzero value as true,
        // so a stored 2 would also come back as true.
        final int _tmp = entity.isDrink ? 1 : 0;
        statement.bindLong(16, (long) _tmp);
        final int _tmp_1 = entity.isAlcohol ? 1 : 0;
        statement.bindLong(17, (long) _tmp_1);
        final int _tmp_2 = entity.containsAlcohol ? 1 : 0;
        statement.bindLong(18, (long) _tmp_2);
        if (entity.alcoholContent == null) {
          statement.bindNull(19);
        } else {
          statement.bindDouble(19, entity.alcoholContent);
        }
        final int _tmp_3 = entity.containsCaffeine ? 1 : 0;
        statement.bindLong(20, (long) _tmp_3);
        if (entity.caffeineContent == null) {
          statement.bindNull(21);
        } else {
          statement.bindDouble(21, entity.caffeineContent);
        }
        final int _tmp_4 = entity.containsSweeteners ? 1 : 0;
        statement.bindLong(22, (long) _tmp_4);
      }
    };
    this.__insertAdapterOfGroupItem = new EntityInsertAdapter<GroupItem>() {
      @Override
      protected @NonNull String createQuery() {
        // Same upsert pattern as for items: a groupId of 0 becomes NULL so a new group gets a key,
        // while a nonzero groupId replaces the stored group with that key.
        return "INSERT OR REPLACE INTO `GroupItem` (`groupId`,`groupName`,`description`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final GroupItem entity) {
        // Placeholder order must match the column list in the query above: groupId, groupName,
        // description.
        statement.bindLong(1, (long) entity.groupId);
        if (entity.groupName == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.groupName);
        }
        if (entity.description == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.description);
        }
      }
    };
    this.__updateAdapterOfGroupItem = new EntityDeleteOrUpdateAdapter<GroupItem>() {
      @Override
      protected @NonNull String createQuery() {
        // The entity's groupId is both written (first placeholder) and used to find the row
        // (fourth placeholder), so the key itself never changes; OR REPLACE removes any other row
        // that would clash on a unique column after the update.
        return "UPDATE OR REPLACE `GroupItem` SET `groupId` = ?,`groupName` = ?,`description` = ? WHERE `groupId` = ?";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final GroupItem entity) {
        // Position 1 is the SET value for groupId; position 4 below binds the same value again for
        // the WHERE clause.
        statement.bindLong(1, (long) entity.groupId);
        if (entity.groupName == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.groupName);
        }
        if (entity.description == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.description);
        }
        // Binding the key a second time selects the row to update; for a groupId that no row has,
        // the update changes nothing and raises no error.
        statement.bindLong(4, (long) entity.groupId);
      }
    };
  }

  @Override
  public void addFavouritesItem(final FavouritesItem item) {
    // Runs the insert as a write (not read-only) inside a transaction and blocks the calling
    // thread until it finishes; the lambda returns null only because the helper expects a result.
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      // The insert adapter binds this item to its prepared statement and executes it on the
      // connection handed to the lambda.
      __insertAdapterOfFavouritesItem.insert(_connection, item);
      return null;
    });
  }

  @Override
  public void addGroupItem(final GroupItem group) {
    // Same blocking, transactional write path as addFavouritesItem, here applied to a group.
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __insertAdapterOfGroupItem.insert(_connection, group);
      return null;
    });
  }

  @Override
  public void updateGroupItem(final GroupItem group) {
    // Blocking transactional write; any count of changed rows from the adapter is discarded, so
    // callers cannot tell whether a row matched.
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __updateAdapterOfGroupItem.handle(_connection, group);
      return null;
    });
  }

  // Returns every favourite item, in whatever order the database yields since the query has no
  // ORDER BY.
  @Override
  public LiveData<List<FavouritesItem>> getAllFavourites() {
    final String _sql = "select * from FavouritesItem";
    // The LiveData watches table FavouritesItem and re-runs the lambda below each time that table
    // is written, including writes made through this class; the false argument means the query is
    // not wrapped in a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[] {"FavouritesItem"}, false,
        (_connection) -> {
          // A fresh statement is prepared on each run of the query, and it is closed in the
          // finally block below even if reading a row throws.
          final SQLiteStatement _stmt = _connection.prepare(_sql);
          try {
            // Each column position is looked up by name once before the row loop; a missing column
            // makes this throw instead of reading wrong data, so renaming a column requires
            // changing these names.
            final int _columnIndexOfItemId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "itemId");
            final int _columnIndexOfGroupId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "groupId");
            final int _columnIndexOfItemName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "itemName");
            final int _columnIndexOfItemType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "itemType");
            final int _columnIndexOfBarcode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "barcode");
            final int _columnIndexOfKj = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "kj");
            final int _columnIndexOfKcal = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "kcal");
            final int _columnIndexOfFat = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "fat");
            final int _columnIndexOfFasat = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "fasat");
            final int _columnIndexOfChot = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "chot");
            final int _columnIndexOfSugar = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sugar");
            final int _columnIndexOfProt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "prot");
            final int _columnIndexOfFibt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "fibt");
            final int _columnIndexOfSalt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "salt");
            final int _columnIndexOfVkjStatus = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "vkjStatus");
            final int _columnIndexOfIsDrink = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isDrink");
            final int _columnIndexOfIsAlcohol = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isAlcohol");
            final int _columnIndexOfContainsAlcohol = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "containsAlcohol");
            final int _columnIndexOfAlcoholContent = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "alcoholContent");
            final int _columnIndexOfContainsCaffeine = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "containsCaffeine");
            final int _columnIndexOfCaffeineContent = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "caffeineContent");
            final int _columnIndexOfContainsSweeteners = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "containsSweeteners");
            final List<FavouritesItem> _result = new ArrayList<FavouritesItem>();
            // step() moves to the next row and returns false after the last, so zero matching rows
            // leave the list empty rather than null.
            while (_stmt.step()) {
              final FavouritesItem _item;
              final int _tmpGroupId;
              // Integer columns are read as long and narrowed to int; a stored value beyond the
              // int range would wrap to a different number, for example 4294967297 becomes 1.
              _tmpGroupId = (int) (_stmt.getLong(_columnIndexOfGroupId));
              final String _tmpItemName;
              // itemName and barcode can be NULL in the table, so each is tested first and mapped
              // to a null String.
              if (_stmt.isNull(_columnIndexOfItemName)) {
                _tmpItemName = null;
              } else {
                _tmpItemName = _stmt.getText(_columnIndexOfItemName);
              }
              final int _tmpItemType;
              _tmpItemType = (int) (_stmt.getLong(_columnIndexOfItemType));
              final String _tmpBarcode;
              if (_stmt.isNull(_columnIndexOfBarcode)) {
                _tmpBarcode = null;
              } else {
                _tmpBarcode = _stmt.getText(_columnIndexOfBarcode);
              }
              final double _tmpKj;
              _tmpKj = _stmt.getDouble(_columnIndexOfKj);
              final double _tmpKcal;
              _tmpKcal = _stmt.getDouble(_columnIndexOfKcal);
              final double _tmpFat;
              _tmpFat = _stmt.getDouble(_columnIndexOfFat);
              final double _tmpFasat;
              _tmpFasat = _stmt.getDouble(_columnIndexOfFasat);
              // Nullable numeric columns use a boxed Double so NULL stays distinct from 0.0;
              // getDouble alone would give 0.0 for NULL.
              final Double _tmpChot;
              if (_stmt.isNull(_columnIndexOfChot)) {
                _tmpChot = null;
              } else {
                _tmpChot = _stmt.getDouble(_columnIndexOfChot);
              }
              final double _tmpSugar;
              _tmpSugar = _stmt.getDouble(_columnIndexOfSugar);
              final Double _tmpProt;
              if (_stmt.isNull(_columnIndexOfProt)) {
                _tmpProt = null;
              } else {
                _tmpProt = _stmt.getDouble(_columnIndexOfProt);
              }
              final Double _tmpFibt;
              if (_stmt.isNull(_columnIndexOfFibt)) {
                _tmpFibt = null;
              } else {
                _tmpFibt = _stmt.getDouble(_columnIndexOfFibt);
              }
              final double _tmpSalt;
              _tmpSalt = _stmt.getDouble(_columnIndexOfSalt);
              final double _tmpVkjStatus;
              _tmpVkjStatus = _stmt.getDouble(_columnIndexOfVkjStatus);
              final boolean _tmpIsDrink;
              final int _tmp;
              _tmp = (int) (_stmt.getLong(_columnIndexOfIsDrink));
              // Integer flag to boolean: 0 gives false, 1 (or any other nonzero) gives true.
              _tmpIsDrink = _tmp != 0;
              final boolean _tmpIsAlcohol;
              final int _tmp_1;
              _tmp_1 = (int) (_stmt.getLong(_columnIndexOfIsAlcohol));
              _tmpIsAlcohol = _tmp_1 != 0;
              final boolean _tmpContainsAlcohol;
              final int _tmp_2;
              _tmp_2 = (int) (_stmt.getLong(_columnIndexOfContainsAlcohol));
              _tmpContainsAlcohol = _tmp_2 != 0;
              final Double _tmpAlcoholContent;
              if (_stmt.isNull(_columnIndexOfAlcoholContent)) {
                _tmpAlcoholContent = null;
              } else {
                _tmpAlcoholContent = _stmt.getDouble(_columnIndexOfAlcoholContent);
              }
              final boolean _tmpContainsCaffeine;
              final int _tmp_3;
              _tmp_3 = (int) (_stmt.getLong(_columnIndexOfContainsCaffeine));
              _tmpContainsCaffeine = _tmp_3 != 0;
              final Double _tmpCaffeineContent;
              if (_stmt.isNull(_columnIndexOfCaffeineContent)) {
                _tmpCaffeineContent = null;
              } else {
                _tmpCaffeineContent = _stmt.getDouble(_columnIndexOfCaffeineContent);
              }
              final boolean _tmpContainsSweeteners;
              final int _tmp_4;
              _tmp_4 = (int) (_stmt.getLong(_columnIndexOfContainsSweeteners));
              _tmpContainsSweeteners = _tmp_4 != 0;
              // The constructor takes barcode before itemName, unlike the column order of the
              // table, so changing either side requires keeping these argument positions in line
              // with the FavouritesItem constructor.
              _item = new FavouritesItem(_tmpGroupId,_tmpBarcode,_tmpItemName,_tmpItemType,_tmpKj,_tmpKcal,_tmpFat,_tmpFasat,_tmpChot,_tmpSugar,_tmpProt,_tmpFibt,_tmpSalt,_tmpVkjStatus,_tmpIsDrink,_tmpIsAlcohol,_tmpContainsAlcohol,_tmpAlcoholContent,_tmpContainsCaffeine,_tmpCaffeineContent,_tmpContainsSweeteners);
              final int _tmpItemId;
              _tmpItemId = (int) (_stmt.getLong(_columnIndexOfItemId));
              // itemId is not a constructor argument, so it is assigned afterwards from the row;
              // otherwise items would keep whatever default the constructor leaves, and a later
              // add with that value would not update this row.
              _item.itemId = _tmpItemId;
              _result.add(_item);
            }
            // Returned on each re-run of the query, and LiveData delivers it to active observers.
            return _result;
          } finally {
            // Closing releases the prepared statement for this run; the next invalidation prepares
            // a new one.
            _stmt.close();
          }
        });
  }

  @Override
  public LiveData<FavouritesItem> getFavouritesItem(final String itemName) {
    // Matching uses SQL equality on itemName, which for text in SQLite is case-sensitive by
    // default, so "Apple" does not match "apple".
    final String _sql = "select * from FavouritesItem where itemName = ?";
    return __db.getInvalidationTracker().createLiveData(new String[] {"FavouritesItem"}, false,
        (_connection) -> {
          final SQLiteStatement _stmt = _connection.prepare(_sql);
          try {
            int _argIndex = 1;
            // A null name is bound as NULL, and NULL = NULL is not true in SQL, so a null argument
            // never matches any row and the result is null.
            if (itemName == null) {
              _stmt.bindNull(_argIndex);
            } else {
              _stmt.bindText(_argIndex, itemName);
            }
            final int _columnIndexOfItemId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "itemId");
            final int _columnIndexOfGroupId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "groupId");
            final int _columnIndexOfItemName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "itemName");
            final int _columnIndexOfItemType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "itemType");
            final int _columnIndexOfBarcode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "barcode");
            final int _columnIndexOfKj = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "kj");
            final int _columnIndexOfKcal = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "kcal");
            final int _columnIndexOfFat = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "fat");
            final int _columnIndexOfFasat = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "fasat");
            final int _columnIndexOfChot = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "chot");
            final int _columnIndexOfSugar = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sugar");
            final int _columnIndexOfProt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "prot");
            final int _columnIndexOfFibt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "fibt");
            final int _columnIndexOfSalt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "salt");
            final int _columnIndexOfVkjStatus = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "vkjStatus");
            final int _columnIndexOfIsDrink = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isDrink");
            final int _columnIndexOfIsAlcohol = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isAlcohol");
            final int _columnIndexOfContainsAlcohol = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "containsAlcohol");
            final int _columnIndexOfAlcoholContent = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "alcoholContent");
            final int _columnIndexOfContainsCaffeine = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "containsCaffeine");
            final int _columnIndexOfCaffeineContent = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "caffeineContent");
            final int _columnIndexOfContainsSweeteners = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "containsSweeteners");
            final FavouritesItem _result;
            // Only the first returned row is read; if several items share the name, which one
            // comes back is not fixed because the query has no ORDER BY.
            if (_stmt.step()) {
              final int _tmpGroupId;
              _tmpGroupId = (int) (_stmt.getLong(_columnIndexOfGroupId));
              final String _tmpItemName;
              if (_stmt.isNull(_columnIndexOfItemName)) {
                _tmpItemName = null;
              } else {
                _tmpItemName = _stmt.getText(_columnIndexOfItemName);
              }
              final int _tmpItemType;
              _tmpItemType = (int) (_stmt.getLong(_columnIndexOfItemType));
              final String _tmpBarcode;
              if (_stmt.isNull(_columnIndexOfBarcode)) {
                _tmpBarcode = null;
              } else {
                _tmpBarcode = _stmt.getText(_columnIndexOfBarcode);
              }
              final double _tmpKj;
              _tmpKj = _stmt.getDouble(_columnIndexOfKj);
              final double _tmpKcal;
              _tmpKcal = _stmt.getDouble(_columnIndexOfKcal);
              final double _tmpFat;
              _tmpFat = _stmt.getDouble(_columnIndexOfFat);
              final double _tmpFasat;
              _tmpFasat = _stmt.getDouble(_columnIndexOfFasat);
              final Double _tmpChot;
              if (_stmt.isNull(_columnIndexOfChot)) {
                _tmpChot = null;
              } else {
                _tmpChot = _stmt.getDouble(_columnIndexOfChot);
              }
              final double _tmpSugar;
              _tmpSugar = _stmt.getDouble(_columnIndexOfSugar);
              final Double _tmpProt;
              if (_stmt.isNull(_columnIndexOfProt)) {
                _tmpProt = null;
              } else {
                _tmpProt = _stmt.getDouble(_columnIndexOfProt);
              }
              final Double _tmpFibt;
              if (_stmt.isNull(_columnIndexOfFibt)) {
                _tmpFibt = null;
              } else {
                _tmpFibt = _stmt.getDouble(_columnIndexOfFibt);
              }
              final double _tmpSalt;
              _tmpSalt = _stmt.getDouble(_columnIndexOfSalt);
              final double _tmpVkjStatus;
              _tmpVkjStatus = _stmt.getDouble(_columnIndexOfVkjStatus);
              final boolean _tmpIsDrink;
              final int _tmp;
              _tmp = (int) (_stmt.getLong(_columnIndexOfIsDrink));
              _tmpIsDrink = _tmp != 0;
              final boolean _tmpIsAlcohol;
              final int _tmp_1;
              _tmp_1 = (int) (_stmt.getLong(_columnIndexOfIsAlcohol));
              _tmpIsAlcohol = _tmp_1 != 0;
              final boolean _tmpContainsAlcohol;
              final int _tmp_2;
              _tmp_2 = (int) (_stmt.getLong(_columnIndexOfContainsAlcohol));
              _tmpContainsAlcohol = _tmp_2 != 0;
              final Double _tmpAlcoholContent;
              if (_stmt.isNull(_columnIndexOfAlcoholContent)) {
                _tmpAlcoholContent = null;
              } else {
                _tmpAlcoholContent = _stmt.getDouble(_columnIndexOfAlcoholContent);
              }
              final boolean _tmpContainsCaffeine;
              final int _tmp_3;
              _tmp_3 = (int) (_stmt.getLong(_columnIndexOfContainsCaffeine));
              _tmpContainsCaffeine = _tmp_3 != 0;
              final Double _tmpCaffeineContent;
              if (_stmt.isNull(_columnIndexOfCaffeineContent)) {
                _tmpCaffeineContent = null;
              } else {
                _tmpCaffeineContent = _stmt.getDouble(_columnIndexOfCaffeineContent);
              }
              final boolean _tmpContainsSweeteners;
              final int _tmp_4;
              _tmp_4 = (int) (_stmt.getLong(_columnIndexOfContainsSweeteners));
              _tmpContainsSweeteners = _tmp_4 != 0;
              _result = new FavouritesItem(_tmpGroupId,_tmpBarcode,_tmpItemName,_tmpItemType,_tmpKj,_tmpKcal,_tmpFat,_tmpFasat,_tmpChot,_tmpSugar,_tmpProt,_tmpFibt,_tmpSalt,_tmpVkjStatus,_tmpIsDrink,_tmpIsAlcohol,_tmpContainsAlcohol,_tmpAlcoholContent,_tmpContainsCaffeine,_tmpCaffeineContent,_tmpContainsSweeteners);
              final int _tmpItemId;
              _tmpItemId = (int) (_stmt.getLong(_columnIndexOfItemId));
              _result.itemId = _tmpItemId;
            } else {
              // No matching row gives null, so observers must handle a null value and not only a
              // populated item.
              _result = null;
            }
            return _result;
          } finally {
            _stmt.close();
          }
        });
  }

  @Override
  public LiveData<FavouritesItem> getFavouritesItemByBarcode(final String barcode) {
    final String _sql = "select * from FavouritesItem where barcode = ?";
    return __db.getInvalidationTracker().createLiveData(new String[] {"FavouritesItem"}, false,
        (_connection) -> {
          final SQLiteStatement _stmt = _connection.prepare(_sql);
          try {
            int _argIndex = 1;
            // As with the name lookup, a null barcode is bound as NULL and never equals anything,
            // so items stored without a barcode cannot be found through this method.
            if (barcode == null) {
              _stmt.bindNull(_argIndex);
            } else {
              _stmt.bindText(_argIndex, barcode);
            }
            final int _columnIndexOfItemId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "itemId");
            final int _columnIndexOfGroupId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "groupId");
            final int _columnIndexOfItemName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "itemName");
            final int _columnIndexOfItemType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "itemType");
            final int _columnIndexOfBarcode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "barcode");
            final int _columnIndexOfKj = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "kj");
            final int _columnIndexOfKcal = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "kcal");
            final int _columnIndexOfFat = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "fat");
            final int _columnIndexOfFasat = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "fasat");
            final int _columnIndexOfChot = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "chot");
            final int _columnIndexOfSugar = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sugar");
            final int _columnIndexOfProt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "prot");
            final int _columnIndexOfFibt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "fibt");
            final int _columnIndexOfSalt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "salt");
            final int _columnIndexOfVkjStatus = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "vkjStatus");
            final int _columnIndexOfIsDrink = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isDrink");
            final int _columnIndexOfIsAlcohol = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "isAlcohol");
            final int _columnIndexOfContainsAlcohol = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "containsAlcohol");
            final int _columnIndexOfAlcoholContent = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "alcoholContent");
            final int _columnIndexOfContainsCaffeine = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "containsCaffeine");
            final int _columnIndexOfCaffeineContent = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "caffeineContent");
            final int _columnIndexOfContainsSweeteners = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "containsSweeteners");
            final FavouritesItem _result;
            // First matching row only; duplicate barcodes are not detected here.
            if (_stmt.step()) {
              final int _tmpGroupId;
              _tmpGroupId = (int) (_stmt.getLong(_columnIndexOfGroupId));
              final String _tmpItemName;
              if (_stmt.isNull(_columnIndexOfItemName)) {
                _tmpItemName = null;
              } else {
                _tmpItemName = _stmt.getText(_columnIndexOfItemName);
              }
              final int _tmpItemType;
              _tmpItemType = (int) (_stmt.getLong(_columnIndexOfItemType));
              final String _tmpBarcode;
              if (_stmt.isNull(_columnIndexOfBarcode)) {
                _tmpBarcode = null;
              } else {
                _tmpBarcode = _stmt.getText(_columnIndexOfBarcode);
              }
              final double _tmpKj;
              _tmpKj = _stmt.getDouble(_columnIndexOfKj);
              final double _tmpKcal;
              _tmpKcal = _stmt.getDouble(_columnIndexOfKcal);
              final double _tmpFat;
              _tmpFat = _stmt.getDouble(_columnIndexOfFat);
              final double _tmpFasat;
              _tmpFasat = _stmt.getDouble(_columnIndexOfFasat);
              final Double _tmpChot;
              if (_stmt.isNull(_columnIndexOfChot)) {
                _tmpChot = null;
              } else {
                _tmpChot = _stmt.getDouble(_columnIndexOfChot);
              }
              final double _tmpSugar;
              _tmpSugar = _stmt.getDouble(_columnIndexOfSugar);
              final Double _tmpProt;
              if (_stmt.isNull(_columnIndexOfProt)) {
                _tmpProt = null;
              } else {
                _tmpProt = _stmt.getDouble(_columnIndexOfProt);
              }
              final Double _tmpFibt;
              if (_stmt.isNull(_columnIndexOfFibt)) {
                _tmpFibt = null;
              } else {
                _tmpFibt = _stmt.getDouble(_columnIndexOfFibt);
              }
              final double _tmpSalt;
              _tmpSalt = _stmt.getDouble(_columnIndexOfSalt);
              final double _tmpVkjStatus;
              _tmpVkjStatus = _stmt.getDouble(_columnIndexOfVkjStatus);
              final boolean _tmpIsDrink;
              final int _tmp;
              _tmp = (int) (_stmt.getLong(_columnIndexOfIsDrink));
              _tmpIsDrink = _tmp != 0;
              final boolean _tmpIsAlcohol;
              final int _tmp_1;
              _tmp_1 = (int) (_stmt.getLong(_columnIndexOfIsAlcohol));
              _tmpIsAlcohol = _tmp_1 != 0;
              final boolean _tmpContainsAlcohol;
              final int _tmp_2;
              _tmp_2 = (int) (_stmt.getLong(_columnIndexOfContainsAlcohol));
              _tmpContainsAlcohol = _tmp_2 != 0;
              final Double _tmpAlcoholContent;
              if (_stmt.isNull(_columnIndexOfAlcoholContent)) {
                _tmpAlcoholContent = null;
              } else {
                _tmpAlcoholContent = _stmt.getDouble(_columnIndexOfAlcoholContent);
              }
              final boolean _tmpContainsCaffeine;
              final int _tmp_3;
              _tmp_3 = (int) (_stmt.getLong(_columnIndexOfContainsCaffeine));
              _tmpContainsCaffeine = _tmp_3 != 0;
              final Double _tmpCaffeineContent;
              if (_stmt.isNull(_columnIndexOfCaffeineContent)) {
                _tmpCaffeineContent = null;
              } else {
                _tmpCaffeineContent = _stmt.getDouble(_columnIndexOfCaffeineContent);
              }
              final boolean _tmpContainsSweeteners;
              final int _tmp_4;
              _tmp_4 = (int) (_stmt.getLong(_columnIndexOfContainsSweeteners));
              _tmpContainsSweeteners = _tmp_4 != 0;
              // Same argument order as the other readers, with barcode ahead of itemName.
              _result = new FavouritesItem(_tmpGroupId,_tmpBarcode,_tmpItemName,_tmpItemType,_tmpKj,_tmpKcal,_tmpFat,_tmpFasat,_tmpChot,_tmpSugar,_tmpProt,_tmpFibt,_tmpSalt,_tmpVkjStatus,_tmpIsDrink,_tmpIsAlcohol,_tmpContainsAlcohol,_tmpAlcoholContent,_tmpContainsCaffeine,_tmpCaffeineContent,_tmpContainsSweeteners);
              final int _tmpItemId;
              _tmpItemId = (int) (_stmt.getLong(_columnIndexOfItemId));
              _result.itemId = _tmpItemId;
            } else {
              // Unknown barcode gives a null LiveData value.
              _result = null;
            }
            return _result;
          } finally {
            _stmt.close();
          }
        });
  }

  @Override
  public LiveData<GroupItem> getGroupItemByName(final String groupName) {
    final String _sql = "select * from GroupItem where groupName = ?";
    return __db.getInvalidationTracker().createLiveData(new String[] {"GroupItem"}, false,
        (_connection) -> {
          final SQLiteStatement _stmt = _connection.prepare(_sql);
          try {
            int _argIndex = 1;
            // A null groupName binds NULL and therefore matches nothing, giving a null result.
            if (groupName == null) {
              _stmt.bindNull(_argIndex);
            } else {
              _stmt.bindText(_argIndex, groupName);
            }
            final int _columnIndexOfGroupId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "groupId");
            final int _columnIndexOfGroupName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "groupName");
            final int _columnIndexOfDescription = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "description");
            final GroupItem _result;
            if (_stmt.step()) {
              final String _tmpGroupName;
              if (_stmt.isNull(_columnIndexOfGroupName)) {
                _tmpGroupName = null;
              } else {
                _tmpGroupName = _stmt.getText(_columnIndexOfGroupName);
              }
              final String _tmpDescription;
              if (_stmt.isNull(_columnIndexOfDescription)) {
                _tmpDescription = null;
              } else {
                _tmpDescription = _stmt.getText(_columnIndexOfDescription);
              }
              // GroupItem is built from name and description only; groupId is set afterwards from
              // the row, so a group read here and passed to updateGroupItem targets its stored
              // row.
              _result = new GroupItem(_tmpGroupName,_tmpDescription);
              final int _tmpGroupId;
              _tmpGroupId = (int) (_stmt.getLong(_columnIndexOfGroupId));
              // Without this assignment the group would keep its constructor default id, and
              // updateGroupItem would look up the wrong key.
              _result.groupId = _tmpGroupId;
            } else {
              // No group with that name gives a null value to observers.
              _result = null;
            }
            return _result;
          } finally {
            _stmt.close();
          }
        });
  }

  @Override
  public LiveData<List<GroupItem>> getAllGroups() {
    final String _sql = "select * from GroupItem";
    return __db.getInvalidationTracker().createLiveData(new String[] {"GroupItem"}, false,
        (_connection) -> {
          final SQLiteStatement _stmt = _connection.prepare(_sql);
          try {
            final int _columnIndexOfGroupId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "groupId");
            final int _columnIndexOfGroupName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "groupName");
            final int _columnIndexOfDescription = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "description");
            // An empty table yields an empty list, never null.
            final List<GroupItem> _result = new ArrayList<GroupItem>();
            while (_stmt.step()) {
              final GroupItem _item;
              final String _tmpGroupName;
              if (_stmt.isNull(_columnIndexOfGroupName)) {
                _tmpGroupName = null;
              } else {
                _tmpGroupName = _stmt.getText(_columnIndexOfGroupName);
              }
              final String _tmpDescription;
              if (_stmt.isNull(_columnIndexOfDescription)) {
                _tmpDescription = null;
              } else {
                _tmpDescription = _stmt.getText(_columnIndexOfDescription);
              }
              // Each row becomes a new GroupItem with its stored groupId assigned right after
              // construction, as in getGroupItemByName.
              _item = new GroupItem(_tmpGroupName,_tmpDescription);
              final int _tmpGroupId;
              _tmpGroupId = (int) (_stmt.getLong(_columnIndexOfGroupId));
              _item.groupId = _tmpGroupId;
              _result.add(_item);
            }
            return _result;
          } finally {
            _stmt.close();
          }
        });
  }

  @Override
  public void removeFavouritesItem(final int itemId) {
    final String _sql = "delete from favouritesItem where itemId = ?";
    // Blocking write inside a transaction, so LiveData built on FavouritesItem re-queries after it
    // finishes.
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // The int id is widened to long for binding; the match is exact on itemId.
        _stmt.bindLong(_argIndex, (long) (itemId));
        // A single step() executes the delete; there are no result rows to read and the count of
        // deleted rows is not returned.
        _stmt.step();
        return null;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public void removeGroupItem(final String groupName) {
    // Only GroupItem rows are deleted; nothing in this statement touches FavouritesItem rows that
    // carry the group's id.
    final String _sql = "delete from groupItem where groupName = ?";
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // A null name binds NULL, which equals nothing in SQL, so removeGroupItem(null) deletes no
        // rows.
        if (groupName == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, groupName);
        }
        // Executes the delete in one step; LiveData on GroupItem, such as getAllGroups, re-queries
        // afterwards.
        _stmt.step();
        return null;
      } finally {
        _stmt.close();
      }
    });
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
