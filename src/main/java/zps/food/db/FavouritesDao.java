/*
 * Declares the reads and writes on favourites and groups. Each LiveData query delivers its result
 * again whenever its table changes.
 */
package zps.food.db;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Dao
public interface FavouritesDao {
    @Insert
    void addFavouritesItem(FavouritesItem favouritesItem);

    @Insert
    void addGroupItem(GroupItem groupItem);

    @Update
    void updateGroupItem(GroupItem groupItem);

    @Query("SELECT * FROM FavouritesItem")
    LiveData<List<FavouritesItem>> getAllFavourites();

    @Query("SELECT * FROM GroupItem")
    LiveData<List<GroupItem>> getAllGroups();

    /**
     * groupName is unique, so at most one row matches. The barcode and itemName queries below have
     * no unique index, so they yield one of possibly several matches, or null when none exist.
     */
    @Query("SELECT * FROM GroupItem WHERE groupName = :groupName")
    LiveData<GroupItem> getGroupItemByName(String groupName);

    @Query("SELECT * FROM FavouritesItem WHERE barcode = :barcode")
    LiveData<FavouritesItem> getFavouritesItemByBarcode(String barcode);

    @Query("SELECT * FROM FavouritesItem WHERE itemName = :itemName")
    LiveData<FavouritesItem> getFavouritesItem(String itemName);

    /**
     * With foreign keys on, deleting a group also deletes every FavouritesItem whose groupId
     * points to it.
     */
    @Query("DELETE FROM GroupItem WHERE groupName = :groupName")
    void removeGroupItem(String groupName);

    @Query("DELETE FROM FavouritesItem WHERE itemId = :itemId")
    void removeFavouritesItem(int itemId);

}
