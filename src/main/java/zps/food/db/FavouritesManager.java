/*
 * Keeps an in-memory copy of favourite groups and products, loads it once from the Room DAO, and
 * then keeps it in step as groups and products are added or removed. The constructor starts two
 * one-shot LiveData reads: one fills the group names and their ids, the other fills the products
 * bucketed by group id. Each observer detaches after its first delivery. Deletes also rewrite the
 * JSON list of recent searches in the "last10" preferences, so removed products show group -1
 * there. Database writes run on the shared single-thread executor, except the group insert, which
 * waits on its own executor.
 */
package zps.food.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

import zps.food.MainActivity;
import zps.food.R;
import zps.food.views.ProductRow;

public class FavouritesManager {

	private static final String TAG = "FavouritesManagerTAG";

	/**
	 * Sorted group names, so groupExists, updateGroups and getAllProductRows all see groups in
	 * alphabetical order.
	 */
	private final TreeSet<String> GROUPS = new TreeSet<>();
	/**
	 * Names of products across all groups, read by itemExists; a name present in two groups is
	 * stored once.
	 */
	private final TreeSet<String> ALL_PRODUCTS = new TreeSet<>();
	/**
	 * To preserve order of favourite products -
	 * store them in TreeMap and use customized FavouritesItem comparator to determine order
	 */
	private final HashMap<Integer, TreeMap<FavouritesItem, ProductRow>> FAVOURITE_PRODUCTS = new HashMap<>();
	/**
	 * Group name to Room-generated id; a name missing here makes getGroupId return -1.
	 */
	private final HashMap<String, Integer> GROUP_NAMES_TO_ID_LINK = new HashMap<>();

	private final FavouritesDao DB_DAO;
	private final MainActivity ACTIVITY;
	/**
	 * One worker thread for the item inserts and the deletes, in the order they are asked for.
	 */
	private static final ExecutorService DB_EXECUTOR = Executors.newSingleThreadExecutor();

	/**
	 * Both loads are asynchronous and tied to the activity lifecycle, so the maps are still empty
	 * when the constructor returns and fill once the activity is active.
	 */
	public FavouritesManager(MainActivity activity) {
		ACTIVITY = activity;
		DB_DAO = AppDatabase.getDatabase(activity).favouritesDao();
		initGroupNames();
		retrieveFavouriteObjects();
	}

	/*
	 INITIALIZE GROUP NAMES
	 */
	private void initGroupNames() {
		@SuppressWarnings("Convert2Diamond")
		LiveData<List<GroupItem>> names = DB_DAO.getAllGroups();
		names.observe(ACTIVITY, new Observer<List<GroupItem>>() {
			@Override
			public void onChanged(@Nullable List<GroupItem> groupsList) {
				for(GroupItem item : groupsList) {
					GROUPS.add(item.groupName);
					GROUP_NAMES_TO_ID_LINK.put(item.groupName, item.groupId);
				}
				// Detaching after the first list makes this a one-time load; later changes are
				// applied by this class to its own maps rather than re-read.
				names.removeObserver(this);
			}
		});
	}

	///////////////////////////
	////// RETRIEVE DATA //////
	/////////////////////////
	private void retrieveFavouriteObjects() {
		// The flag makes the reset below run only while favourites are empty and the flag is
		// unset; once it has run, the flag stays true.
		SharedPreferences recentIdsCheck = ACTIVITY.getSharedPreferences("recentIdsCheck1.0", Context.MODE_PRIVATE);
		boolean alreadyChecked = recentIdsCheck.getBoolean("alreadyChecked", false);

		@SuppressWarnings("Convert2Diamond")
		LiveData<List<FavouritesItem>> favouriteProductsList = this.DB_DAO.getAllFavourites();
		favouriteProductsList.observe(ACTIVITY, new Observer<List<FavouritesItem>>() {
			@Override
			public void onChanged(@Nullable List<FavouritesItem> favouritesItems) {
				// With no favourites stored, any recent entry that still names a group points at
				// nothing, so all of them are cleared.
				if(favouritesItems.isEmpty() && !alreadyChecked) {
					resetRecentSearchesGroups();
					recentIdsCheck.edit().putBoolean("alreadyChecked", true).apply();
				}
				// Loaded items already have their itemId, so addNewFavouriteProduct stores none again.
				for(FavouritesItem item : favouritesItems) {
					addNewFavouriteProduct(item);
				}
				favouriteProductsList.removeObserver(this);
			}
		});
	}

	/**
	 * Each element of last10Array is a string holding a JSON object with NAME and
	 * FAVOURITES_GROUP. Every entry whose group is not -1 is set to -1, and the array is written
	 * back only if at least one entry changed. Any parse or cast failure abandons the pass before
	 * the write, leaving the preferences as they were.
	 */
	private void resetRecentSearchesGroups() {
		Log.d("retrieveFavouriteObjects: ", "Favourites empty, checking recent entries");
		SharedPreferences sharedPreferences = ACTIVITY.getSharedPreferences("last10", Context.MODE_PRIVATE);
		String recentItemsJsonString = sharedPreferences.getString("last10Array", null);
		try {
			JSONArray recentItemsArray = new JSONArray(recentItemsJsonString);
			boolean toSave = false;
			for(int i = 0; i < recentItemsArray.length(); i++) {
				JSONObject recentItem = new JSONObject((String) recentItemsArray.get(i));
				if((int) recentItem.get("FAVOURITES_GROUP") != (-1)) {
					recentItem.put("FAVOURITES_GROUP", -1);
					recentItemsArray.put(i, recentItem.toString());
					toSave = true;
				}
			}
			if(toSave) sharedPreferences.edit().putString("last10Array", recentItemsArray.toString()).apply();
		} catch(Exception e) {
		}
	}

	///////////////////////////////
	////// ADD/DELETE DATA ////////
	///////////////////////////////

	/*
	CREATE GROUP
	 */
	public void addGroup(String newGroupName, @Nullable String description) {
		GROUPS.add(newGroupName);
		final GroupItem newGroup = new GroupItem(newGroupName, description);
		// The insert runs on a fresh executor and the main thread waits up to 2 seconds, so the
		// lookup by name below usually finds the new row with its generated id.
		ExecutorService executor = Executors.newSingleThreadExecutor();
		executor.execute(() -> DB_DAO.addGroupItem(newGroup));
		executor.shutdown();
		try {
			executor.awaitTermination(2L, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		@SuppressWarnings("Convert2Diamond")
		LiveData<GroupItem> groupItem = DB_DAO.getGroupItemByName(newGroupName);
		groupItem.observe(ACTIVITY, new Observer<GroupItem>() {
			@Override
			public void onChanged(@Nullable GroupItem group) {
				GROUP_NAMES_TO_ID_LINK.put(group.groupName, group.groupId);
				groupItem.removeObserver(this);
			}
		});
	}

	/*
	CREATE FAVOURITE PRODUCT
	 */
	public void addNewFavouriteProduct(final FavouritesItem newFavItem) {
		// A group's bucket is created with its first item. Putting an item that compares equal to
		// an existing key replaces that key's row.
		if(FAVOURITE_PRODUCTS.get(newFavItem.groupId) != null) {
			Objects.requireNonNull(FAVOURITE_PRODUCTS.get(newFavItem.groupId)).put(newFavItem, newFavItem.getProductRow(ACTIVITY));
		} else {
			TreeMap<FavouritesItem, ProductRow> map = new TreeMap<>();
			map.put(newFavItem, newFavItem.getProductRow(ACTIVITY));
			FAVOURITE_PRODUCTS.put(newFavItem.groupId, map);
		}
		ALL_PRODUCTS.add(newFavItem.itemName);
		// A new item keeps itemId 0 until Room gives it one; only such an item is inserted.
		if(newFavItem.itemId == 0) DB_EXECUTOR.execute(() -> DB_DAO.addFavouritesItem(newFavItem));
	}


	/*
	DELETE GROUP
	 */
	public void deleteGroup(String groupName) {
		// An unknown name gives a null id; HashMap.get(null) then returns null, so only the name
		// sets are cleared and the database delete is queued.
		Integer groupId = GROUP_NAMES_TO_ID_LINK.get(groupName);
		ArrayList<String> productNamesOfDeletedGroup = new ArrayList<>();
		if(FAVOURITE_PRODUCTS.get(groupId) != null) {
			Collection<ProductRow> allRowsOfGroup = Objects.requireNonNull(FAVOURITE_PRODUCTS.get(groupId)).values();
			for(ProductRow deletedProductRow : allRowsOfGroup) {
				//noinspection SuspiciousMethodCalls
				ALL_PRODUCTS.remove(deletedProductRow.getProductName());
				productNamesOfDeletedGroup.add(deletedProductRow.getProductName());
			}
			// Recent entries for this group's products are reset before the bucket is dropped.
			updateSavedRecentItems(productNamesOfDeletedGroup);
			FAVOURITE_PRODUCTS.remove(groupId);
		}
		GROUP_NAMES_TO_ID_LINK.remove(groupName);
		GROUPS.remove(groupName);
		// Queued behind any earlier inserts on the same single thread, so a pending insert runs
		// before this delete.
		DB_EXECUTOR.execute(() -> DB_DAO.removeGroupItem(groupName));
	}


	/***
	 * Remove favourite item and reset its group in saved recent searches.
	 * The item is looked up by barcode if given, otherwise (null or empty) by product name.
	 */
	public void deleteProduct(String productName, int groupId, @Nullable String barcode) {
		// Only the first recent entry whose NAME matches is reset, then the loop stops; the write
		// happens inside the loop for that one entry.
		SharedPreferences sharedPreferences = ACTIVITY.getSharedPreferences("last10", Context.MODE_PRIVATE);
		String recentItemsJsonString = sharedPreferences.getString("last10Array", null);

		try {
			JSONArray recentItemsArray = new JSONArray(recentItemsJsonString);
			for(int i = 0; i < recentItemsArray.length(); i++) {
				JSONObject recentItem = new JSONObject((String) recentItemsArray.get(i));
				if(((String) recentItem.get("NAME")).equals(productName)) {
					recentItem.put("FAVOURITES_GROUP", -1);
					recentItemsArray.put(i, recentItem.toString());
					sharedPreferences.edit().putString("last10Array", recentItemsArray.toString()).apply();
					break;
				}
			}
		} catch(Exception e) {
			Log.e(TAG, "deleteProduct: No data1!!!" );
		}

		LiveData<FavouritesItem> productItem;
		if(barcode != null && !barcode.isEmpty()) {
			productItem = this.DB_DAO.getFavouritesItemByBarcode(barcode);
		} else {
			productItem = this.DB_DAO.getFavouritesItem(productName);
		}
		Log.e(TAG, "deleteProduct: productItem: " + productItem );
		// The matching row arrives later, and removal happens then. The bucket is chosen by the
		// groupId argument, and TreeMap.remove finds the key by comparison. A missing bucket or a
		// null item raises the NullPointerException caught below, and then no database delete is
		// queued.
		productItem.observe(ACTIVITY, new Observer<FavouritesItem>() {
			@Override
			public void onChanged(@Nullable FavouritesItem favouritesItem) {
				Log.e(TAG, "onChanged: " + favouritesItem );
				try {
					Objects.requireNonNull(FAVOURITE_PRODUCTS.get(groupId)).remove(favouritesItem);
					ALL_PRODUCTS.remove(favouritesItem.itemName);
					DB_EXECUTOR.execute(() -> DB_DAO.removeFavouritesItem(favouritesItem.itemId));
				} catch (NullPointerException e) {
					Log.e(TAG, "deleteProduct: No data2!!!" );
				}
				productItem.removeObserver(this);
			}
		});
	}

	/*
	 * Create/delete group and update groups list in search options
	 */
	public ArrayList<String> updateGroups(String newGroup, String groupToDelete, int newGroupId) {
		// A non-negative newGroupId is stored directly. A negative one triggers the same by-name
		// lookup that addGroup uses.
		if(newGroup != null) {
			GROUPS.add(newGroup);
			if(newGroupId >= 0) {
				GROUP_NAMES_TO_ID_LINK.put(newGroup, newGroupId);
			} else {
				@SuppressWarnings("Convert2Diamond")
				LiveData<GroupItem> groupItem = DB_DAO.getGroupItemByName(newGroup);
				groupItem.observe(ACTIVITY, new Observer<GroupItem>() {
					@Override
					public void onChanged(@Nullable GroupItem group) {
						GROUP_NAMES_TO_ID_LINK.put(group.groupName, group.groupId);
						groupItem.removeObserver(this);
					}
				});
			}
		}
		// Only the name sets change here; products and the database are untouched, unlike
		// deleteGroup.
		if(groupToDelete != null) {
			GROUPS.remove(groupToDelete);
			GROUP_NAMES_TO_ID_LINK.remove(groupToDelete);
		}

		// The localized "all" label always comes first, followed by the sorted group names.
		ArrayList<String> updatedGroups = new ArrayList<>();
		updatedGroups.add(ACTIVITY.getResources().getString(R.string.favourites_selected_group_all));
		updatedGroups.addAll(GROUPS);
		return updatedGroups;
	}

	/**
	 * Same rewrite as resetRecentSearchesGroups, limited to entries whose NAME is in
	 * deletedProductNames.
	 */
	private void updateSavedRecentItems(@NonNull Collection<String> deletedProductNames) {
		SharedPreferences sharedPreferences = ACTIVITY.getSharedPreferences("last10", Context.MODE_PRIVATE);
		String recentItemsJsonString = sharedPreferences.getString("last10Array", null);
		try {
			JSONArray recentItemsArray = new JSONArray(recentItemsJsonString);
			boolean toSave = false;
			for(int i = 0; i < recentItemsArray.length(); i++) {
				JSONObject recentItem = new JSONObject((String) recentItemsArray.get(i));
				if(deletedProductNames.contains((String) recentItem.get("NAME"))) {
					recentItem.put("FAVOURITES_GROUP", -1);
					recentItemsArray.put(i, recentItem.toString());
					toSave = true;
				}
			}
			if(toSave) sharedPreferences.edit().putString("last10Array", recentItemsArray.toString()).apply();
		} catch(Exception e) {
		}
	}



	////////////////////
	//// UPDATE DATA
	////////////////////

	public void updateRowsColorblindMode (boolean colorblindMode) {
		// Covers every cached row in every group.
		for(TreeMap<FavouritesItem, ProductRow> productRows : this.FAVOURITE_PRODUCTS.values()) {
			for(ProductRow row : productRows.values()) {
				row.colorblindMode = colorblindMode;
				row.updateIcons();
			}
		}
	}

	/**
	 * Rows are cached here and reused, so each fragment that shows them binds its own listeners.
	 */
	public void setOnClickListeners(Fragment callingFragment) {
		for(TreeMap<FavouritesItem, ProductRow> productRows : this.FAVOURITE_PRODUCTS.values()) {
			for(ProductRow row : productRows.values() ) {
				row.applyClickListener(callingFragment);
			}
		}
	}


	////////////////////
	//// GET DATA
	////////////////////
	public boolean groupExists(String groupName) {
		return this.GROUPS.contains(groupName);
	}
	public boolean itemExists(String itemName) {
		return this.ALL_PRODUCTS.contains(itemName);
	}
	/**
	 * Returns the live set itself, so changes made by the caller change this manager's groups.
	 */
	public TreeSet<String> getGroups() {
		return this.GROUPS;
	}
	/**
	 * -1 while the name has no id yet, for example before the async id lookup of a group just
	 * added has finished; such a group has no products yet.
	 */
	public int getGroupId(String groupName) {
		Integer groupId = this.GROUP_NAMES_TO_ID_LINK.get(groupName);
		return groupId != null ? groupId : -1;
	}

	/**
	 * Rows are reached through GROUPS, then the id, then the bucket, so products whose group has
	 * no id yet are left out. The result is ordered by ProductRow's own ordering, and rows that
	 * compare equal collapse into one.
	 */
	public TreeSet<ProductRow> getAllProductRows() {
		TreeSet<ProductRow> allProducts = new TreeSet<>();
		for(String group : this.GROUPS) {
			Integer groupID = this.GROUP_NAMES_TO_ID_LINK.get(group);
			TreeMap<FavouritesItem, ProductRow> productsOfGroup = this.FAVOURITE_PRODUCTS.get(groupID);
			if(productsOfGroup != null)
				allProducts.addAll(productsOfGroup.values());
		}
		return allProducts;
	}

	/**
	 * Returns null for a group with no products loaded or added.
	 */
	public TreeMap<FavouritesItem, ProductRow> getProductRowsForGroup(int groupId) {
		return FAVOURITE_PRODUCTS.get(groupId);
	}


}
