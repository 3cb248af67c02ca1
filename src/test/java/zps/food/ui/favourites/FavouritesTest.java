/*
 * Tests adding products and calculator values to favourite groups, the Favourites page with its
 * groups, comparison, editing and deleting, and that favourites come back after a restart. Helpers
 * read state directly: SQL run on the app database through its open helper, the recent-items JSON
 * kept in the "last10" shared preferences, and the add-favourite popup's views. They are public
 * and static, so other tests can use them. A typical test opens the app with Lookup.app, enters a
 * barcode with Lookup.type, presses the heart button, works the popup or the group form, and then
 * waits with Lookup.until for the database to show the result before asserting.
 */
package zps.food.ui.favourites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import zps.food.Lookup;
import zps.food.MainActivity;
import zps.food.R;
import zps.food.Start;
import zps.food.db.AppDatabase;
import zps.food.views.CompareRow;
import zps.food.views.NutrientField;
import zps.food.views.ProductRow;

@RunWith(Start.Host.class)
public class FavouritesTest {

    /**
     * Binds args to the ? placeholders, and returns the first column of each row as a string;
     * try-with-resources closes the cursor even if a read fails.
     */
    public static List<String> query(MainActivity activity, String sql, Object... args) {
        List<String> rows = new ArrayList<>();
        try (Cursor c = AppDatabase.getDatabase(activity).getOpenHelper().getReadableDatabase().query(sql, args)) {
            while (c.moveToNext()) {
                rows.add(c.getString(0));
            }
        }
        return rows;
    }

    /** The stored favourites as "name|barcode", oldest first. */
    public static List<String> items(MainActivity activity) {
        // In SQLite "||" concatenates, so an item stored with an empty barcode reads as "name|".
        return query(activity, "SELECT itemName || '|' || barcode FROM FavouritesItem ORDER BY itemId");
    }

    public static int groupId(MainActivity activity, String name) {
        List<String> id = query(activity, "SELECT groupId FROM GroupItem WHERE groupName = ?", name);
        // Gives -1 when no group has that name, which is how the tests show that a group was
        // renamed or deleted.
        return id.isEmpty() ? -1 : Integer.parseInt(id.get(0));
    }

    public static int recentGroup(MainActivity activity, int index) throws Exception {
        // Mode 0 is MODE_PRIVATE. Each array element is a JSON string holding a FAVOURITES_GROUP
        // id, and -1 marks an entry that belongs to no group. In these tests index 0 is the first
        // product looked up.
        JSONArray recent = new JSONArray(activity.getSharedPreferences("last10", 0).getString("last10Array", "[]"));
        return new JSONObject(recent.getString(index)).getInt("FAVOURITES_GROUP");
    }

    public static int res(Drawable drawable) {
        // The resource id the drawable was created from, so that the filled and the white heart
        // icons can be told apart by id.
        return shadowOf(drawable).getCreatedFromResId();
    }

    public static View popup(MainActivity activity) {
        // Only meaningful after a heart press has created the popup.
        return activity.getPopupAddFavourite().getContentView();
    }

    private static void write(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    public static void addInPopup(MainActivity activity) {
        popup(activity).findViewById(R.id.popup_add_fav_button_add).performClick();
    }

    /** In the open popup: types a new group's name and confirms it. */
    public static void newGroup(MainActivity activity, String name) {
        View popup = popup(activity);
        // The add-group button toggles the new-group input, so it is pressed only while the input
        // is hidden. Pressing it while the input is shown would close the input and bring back the
        // group list.
        if (popup.findViewById(R.id.popup_add_fav_new_group_input).getVisibility() != View.VISIBLE) {
            popup.findViewById(R.id.popup_add_fav_group_button_add).performClick();
        }
        write(popup, R.id.popup_add_fav_new_group_input, name);
        popup.findViewById(R.id.popup_add_fav_new_group_confirm).performClick();
    }

    /** Heart, a new group, add: waits until the item is stored. */
    public static void heartToNewGroup(MainActivity activity, String group) throws InterruptedException {
        // Counting first makes the wait also work when items are already stored.
        int stored = items(activity).size();
        activity.mButtonAddFavourite.performClick();
        newGroup(activity, group);
        addInPopup(activity);
        Lookup.until(() -> items(activity).size() > stored);
    }

    public static void navigate(MainActivity activity, int page) {
        ((BottomNavigationView) activity.findViewById(R.id.nav_view)).setSelectedItemId(page);
        ShadowLooper.idleMainLooper();
    }

    public static void select(Spinner spinner, int position) {
        spinner.setSelection(position);
        ShadowLooper.idleMainLooper();
    }

    /** Types the first values of 120 kcal, 3, 1, 10 and 0.2 g into the calculator. */
    private static void fillCalculator(MainActivity activity, int fields) {
        // Fields are filled in this order, so a count below 5 leaves the later fields empty; 4
        // leaves salt unset.
        int[] ids = {R.id.layout_field_energy, R.id.layout_field_fat, R.id.layout_field_fasat, R.id.layout_field_sugar, R.id.layout_field_salt};
        String[] values = {"120", "3", "1", "10", "0.2"};
        for (int i = 0; i < fields; i++) {
            NutrientField field = activity.findViewById(ids[i]);
            // A button click before the text and another after it surround the entry, and the
            // second click commits it.
            field.getFieldButton().performClick();
            field.getFieldInput().setText(values[i]);
            field.getFieldButton().performClick();
        }
    }

    private static void confirmEdit(MainActivity activity, String name, String description) {
        // The group form is looked up through the activity window's decor view rather than through
        // a dialog.
        write(activity.getWindow().getDecorView(), R.id.edit_group_group_name_input, name);
        write(activity.getWindow().getDecorView(), R.id.edit_group_group_desc_input, description);
        activity.findViewById(R.id.edit_group_button_confirm).performClick();
    }

    private static ProductRow row(MainActivity activity, int index) {
        // Rows are the holder's children in display order.
        return (ProductRow) ((ViewGroup) activity.findViewById(R.id.favourite_items_holder)).getChildAt(index);
    }

    private static int rowCount(MainActivity activity) {
        return ((ViewGroup) activity.findViewById(R.id.favourite_items_holder)).getChildCount();
    }

    private static List<String> groupsShown(MainActivity activity) {
        Spinner selector = activity.findViewById(R.id.group_name_selector);
        List<String> groups = new ArrayList<>();
        // Position 0 is the "Vsi izdelki" entry for all products, followed by the groups.
        for (int i = 0; i < selector.getAdapter().getCount(); i++) {
            groups.add((String) selector.getAdapter().getItem(i));
        }
        return groups;
    }

    private static View dialog() {
        // Only valid after a dialog has been shown, since it reads the latest dialog that
        // Robolectric recorded.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    @Test
    public void heartOnProductPageAddsToANewGroupAndTagsRecent() throws Exception {
        MainActivity activity = Lookup.app();
        Lookup.type(activity, "3838888888881");
        activity.mButtonAddFavourite.performClick();
        assertTrue(activity.getPopupAddFavourite().isShowing());
        // no groups yet: the popup opens on a new group's name; the product's name is fixed
        assertEquals(View.VISIBLE, popup(activity).findViewById(R.id.popup_add_fav_new_group_input).getVisibility());
        // On the product page the item's name is fixed, so its input is disabled.
        assertFalse(popup(activity).findViewById(R.id.popup_add_fav_name_input).isEnabled());
        // closing the name input shows the group list, which can be tapped while still empty
        popup(activity).findViewById(R.id.popup_add_fav_group_button_add).performClick();
        Spinner groups = popup(activity).findViewById(R.id.popup_add_fav_group_select);
        assertEquals(View.VISIBLE, groups.getVisibility());
        groups.performClick();
        newGroup(activity, "Zajtrk");
        addInPopup(activity);
        Lookup.until(() -> items(activity).size() == 1);
        // A successful add closes the popup.
        assertFalse(activity.getPopupAddFavourite().isShowing());
        assertEquals(Arrays.asList("Polnozrnati piškoti|3838888888881"), items(activity));
        // The heart switches to the filled icon once the shown product is a favourite.
        assertEquals(R.drawable.ico_priljubljene_fill, res(activity.mButtonAddFavourite.getDrawable()));
        // The recent entry for the product is tagged with the new group's database id.
        assertEquals(groupId(activity, "Zajtrk"), recentGroup(activity, 0));
    }

    @Test
    public void calculatorHeartNeedsAllValuesAndATypedNewName() throws Exception {
        MainActivity activity = Lookup.app();
        navigate(activity, R.id.navigation_calculator);
        fillCalculator(activity, 4);
        activity.mButtonAddFavourite.performClick();
        // With one of the five values missing, the heart only shows a toast and no popup.
        assertEquals(activity.getString(R.string.toast_calc_values_missing), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.getPopupAddFavourite().isShowing());

        fillCalculator(activity, 5);
        activity.mButtonAddFavourite.performClick();
        assertEquals(activity.getString(R.string.popup_add_fav_name_title_calc), Lookup.text(popup(activity), R.id.popup_add_fav_name_title));
        newGroup(activity, "Malica");
        addInPopup(activity);
        // Confirming a group is not enough: a calculator item still needs a typed name, and
        // nothing is stored until it has one.
        assertEquals(activity.getString(R.string.toast_empty_product_name), ShadowToast.getTextOfLatestToast());
        write(popup(activity), R.id.popup_add_fav_name_input, "Domači jogurt");
        addInPopup(activity);
        Lookup.until(() -> items(activity).size() == 1);
        // A calculator item is stored with an empty barcode.
        assertEquals(Arrays.asList("Domači jogurt|"), items(activity));

        activity.mButtonAddFavourite.performClick();
        write(popup(activity), R.id.popup_add_fav_name_input, "Domači jogurt");
        addInPopup(activity);
        // The popup is reopened without choosing a group again, and the repeated name is refused
        // without storing a second item.
        assertEquals(activity.getString(R.string.toast_product_already_exists), ShadowToast.getTextOfLatestToast());
        assertEquals(1, items(activity).size());
    }

    @Test
    public void favouritesPageShowsGroupsComparesEditsAndReopensProducts() throws Exception {
        MainActivity activity = Lookup.app();
        Lookup.type(activity, "3838888888881");
        heartToNewGroup(activity, "Zajtrk");
        Lookup.back(activity);
        Lookup.type(activity, "3838888888883");
        heartToNewGroup(activity, "Pijače");
        navigate(activity, R.id.navigation_favourites);
        // After the all entry the groups appear in name order rather than creation order, since
        // "Zajtrk" was made first; the later lists follow the same order.
        assertEquals(Arrays.asList("Vsi izdelki", "Pijače", "Zajtrk"), groupsShown(activity));
        Spinner selector = activity.findViewById(R.id.group_name_selector);
        select(selector, 2);
        assertEquals(1, rowCount(activity));
        ProductRow biscuits = row(activity, 0);
        assertEquals("Polnozrnati piškoti", biscuits.getProductName());

        // compare sugar: only the sugar values show
        select(((CompareRow) activity.findViewById(R.id.compare_row_favourites)).getSelectSpinner(), 3);
        // With sugar selected, child 4 shows the sugar value at full opacity while child 2 is
        // faded to zero.
        assertEquals("20g", ((TextView) biscuits.getChildAt(4)).getText().toString());
        assertEquals(1f, biscuits.getChildAt(4).getAlpha(), 0);
        assertEquals(0f, biscuits.getChildAt(2).getAlpha(), 0);

        // a new group with a description, added while "Zajtrk" is shown, then renamed
        activity.findViewById(R.id.button_group_add).performClick();
        ShadowLooper.idleMainLooper();
        // The form opened by the add-group button saves a new group with a name and a description.
        confirmEdit(activity, "Večerja", "Lahka hrana");
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("Vsi izdelki", "Pijače", "Večerja", "Zajtrk"), groupsShown(activity));
        // Position 2 is now the new, empty group, while the selection stays on a group by name
        // rather than by position.
        select(selector, 2);
        assertEquals(0, rowCount(activity));
        activity.findViewById(R.id.button_group_edit).performClick();
        ShadowLooper.idleMainLooper();
        // The edit form is filled with the selected group's stored values, so the test waits for
        // the name before reading the description.
        Lookup.until(() -> Lookup.text(activity.getWindow().getDecorView(), R.id.edit_group_group_name_input).equals("Večerja"));
        assertEquals("Lahka hrana", Lookup.text(activity.getWindow().getDecorView(), R.id.edit_group_group_desc_input));
        confirmEdit(activity, "Kosilo", "Toplo");
        // The stored row is renamed and its description replaced, so the old name no longer
        // matches any group.
        Lookup.until(() -> groupId(activity, "Kosilo") > 0);
        assertEquals(Arrays.asList("Toplo"), query(activity, "SELECT description FROM GroupItem WHERE groupName = 'Kosilo'"));
        assertEquals(-1, groupId(activity, "Večerja"));
        assertEquals(Arrays.asList("Vsi izdelki", "Kosilo", "Pijače", "Zajtrk"), groupsShown(activity));

        // a row reopens its product through the product API: the beer on its alcohol page
        select(selector, 0);
        // Under the all entry the beer is row 1, and tapping the row's child 1 reopens its
        // product.
        row(activity, 1).getChildAt(1).performClick();
        Lookup.until(() -> Lookup.page(activity) != R.id.navigation_favourites);
        // The product opens on its alcohol page, and the heart there is filled because the product
        // is a favourite.
        assertEquals(R.id.navigation_alcohol, Lookup.page(activity));
        assertEquals(R.drawable.ico_priljubljene_fill, res(activity.mButtonAddFavourite.getDrawable()));
    }

    @Test
    public void newGroupNamesMustBeFilledNewAndNotTheAllName() throws Exception {
        MainActivity activity = Lookup.app();
        Lookup.type(activity, "3838888888881");
        activity.mButtonAddFavourite.performClick();
        newGroup(activity, "Zajtrk");
        // The empty name, the name just confirmed and the all entry's own name are each refused
        // with the toast at the same index.
        String[] names = {"", "Zajtrk", "Vsi izdelki"};
        int[] toasts = {R.string.toast_empty_group_name, R.string.toast_group_already_exists, R.string.toast_invalid_group_name};
        for (int i = 0; i < names.length; i++) {
            newGroup(activity, names[i]);
            assertEquals(activity.getString(toasts[i]), ShadowToast.getTextOfLatestToast());
        }
        // the typed group is not confirmed: add asks for that first
        addInPopup(activity);
        // The refused name is left typed but unconfirmed, so adding asks for a confirmation first.
        assertEquals(activity.getString(R.string.toast_confirm_new_group), ShadowToast.getTextOfLatestToast());
        activity.getPopupAddFavourite().dismiss();

        navigate(activity, R.id.navigation_favourites);
        activity.findViewById(R.id.button_group_add).performClick();
        ShadowLooper.idleMainLooper();
        for (int i = 0; i < names.length; i++) {
            confirmEdit(activity, names[i], "");
            assertEquals(activity.getString(toasts[i]), ShadowToast.getTextOfLatestToast());
        }
        // "Zajtrk", confirmed in the popup although no item was added, shows as a group, while
        // none of the refused names was added.
        assertEquals(Arrays.asList("Vsi izdelki", "Zajtrk"), groupsShown(activity));
    }

    @Test
    public void deletingOneOfTwoCalculatorItemsDeletesThatOne() throws Exception {
        MainActivity activity = Lookup.app();
        navigate(activity, R.id.navigation_calculator);
        fillCalculator(activity, 5);
        activity.mButtonAddFavourite.performClick();
        newGroup(activity, "Malica");
        for (String name : new String[]{"Jogurt A", "Jogurt B"}) {
            // The first pass uses the popup the heart opened above. A successful add closes it, so
            // the second pass reopens it.
            if (!activity.getPopupAddFavourite().isShowing()) {
                activity.mButtonAddFavourite.performClick();
            }
            write(popup(activity), R.id.popup_add_fav_name_input, name);
            addInPopup(activity);
            // Each name is awaited with an empty barcode, so the next add starts only after the
            // previous one is stored.
            Lookup.until(() -> items(activity).contains(name + "|"));
        }
        navigate(activity, R.id.navigation_favourites);
        // Row 1 is the second item added.
        ProductRow b = row(activity, 1);
        assertEquals("Jogurt B", b.getProductName());
        // a row without a barcode has no product page
        b.getChildAt(1).performClick();
        // An item without a barcode has no product to reopen, so the tap only shows a toast.
        assertEquals(activity.getString(R.string.toast_local_item), ShadowToast.getTextOfLatestToast());

        b.getButtonAddOrDelete().performClick();
        dialog().findViewById(R.id.del_fav_button_yes).performClick();
        Lookup.until(() -> items(activity).size() == 1);
        // Both items share a group and an empty barcode, yet only the chosen one is removed.
        assertEquals(Arrays.asList("Jogurt A|"), items(activity));
        assertEquals(1, rowCount(activity));
        assertEquals("Jogurt A", row(activity, 0).getProductName());
    }

    @Test
    public void deletingAGroupDeletesItsItemsAndUntagsTheirRecentEntries() throws Exception {
        MainActivity activity = Lookup.app();
        Lookup.type(activity, "3838888888881");
        heartToNewGroup(activity, "Zajtrk");
        Lookup.back(activity);
        Lookup.type(activity, "3838888888882");
        heartToNewGroup(activity, "Pijače");
        navigate(activity, R.id.navigation_favourites);
        // "all" is no group to delete
        Dialog before = ShadowDialog.getLatestDialog();
        activity.findViewById(R.id.button_group_delete).performClick();
        // With the all entry selected, delete opens no new dialog, so the latest recorded dialog
        // is still the earlier one.
        assertSame(before, ShadowDialog.getLatestDialog());

        // Position 2 is "Zajtrk", after the all entry and "Pijače".
        select(activity.findViewById(R.id.group_name_selector), 2);
        activity.findViewById(R.id.button_group_delete).performClick();
        assertEquals(activity.getString(R.string.dialog_del_fav_title_group), Lookup.text(dialog(), R.id.del_fav_title));
        dialog().findViewById(R.id.del_fav_button_yes).performClick();
        Lookup.until(() -> items(activity).size() == 1);
        // Deleting the group also deletes its item, and the other group's item remains.
        assertEquals(Arrays.asList("Pomarančni sok|3838888888882"), items(activity));
        assertEquals(-1, groupId(activity, "Zajtrk"));
        assertEquals(Arrays.asList("Vsi izdelki", "Pijače"), groupsShown(activity));
        assertEquals(1, rowCount(activity));
        // The deleted group's product has its recent entry set to -1, while the other product
        // keeps its group's id.
        assertEquals(-1, recentGroup(activity, 0));
        assertEquals(groupId(activity, "Pijače"), recentGroup(activity, 1));
    }

    @Test
    public void favouritesAreReadBackAfterARestart() throws Exception {
        MainActivity first = Lookup.app();
        Lookup.type(first, "3838888888881");
        heartToNewGroup(first, "Zajtrk");
        // The first activity is finished before a new one opens on the same database.
        first.finish();

        MainActivity activity = Lookup.app();
        // the new activity's manager reads groups and items back from the database
        Lookup.until(() -> activity.favouritesManager.groupExists("Zajtrk") && activity.favouritesManager.itemExists("Polnozrnati piškoti"));
        navigate(activity, R.id.navigation_favourites);
        assertEquals(Arrays.asList("Vsi izdelki", "Zajtrk"), groupsShown(activity));
        select(activity.findViewById(R.id.group_name_selector), 1);
        assertEquals("Polnozrnati piškoti", row(activity, 0).getProductName());
        assertEquals(Arrays.asList("Polnozrnati piškoti|3838888888881"), items(activity));

        // the product page knows it is a favourite: its heart is filled and offers delete
        navigate(activity, R.id.navigation_scan);
        Lookup.type(activity, "3838888888881");
        assertEquals(R.drawable.ico_priljubljene_fill, res(activity.mButtonAddFavourite.getDrawable()));
        // For a favourite, the heart opens a delete dialog naming the product instead of the add
        // popup.
        activity.mButtonAddFavourite.performClick();
        assertFalse(activity.getPopupAddFavourite().isShowing());
        assertEquals("Polnozrnati piškoti", Lookup.text(dialog(), R.id.del_fav_product_name));
        dialog().findViewById(R.id.del_fav_button_yes).performClick();
        Lookup.until(() -> items(activity).isEmpty());
        assertTrue(items(activity).isEmpty());
        // Deleting from the product page empties the table, turns the heart back to white and
        // untags the recent entry.
        assertEquals(R.drawable.ico_priljubljene_white, res(activity.mButtonAddFavourite.getDrawable()));
        assertEquals(-1, recentGroup(activity, 0));
    }

    @Test
    public void anOpenGroupFormLetsTheAppBeRestoredInANewProcess() throws Exception {
        MainActivity activity = Lookup.app();
        navigate(activity, R.id.navigation_favourites);
        activity.findViewById(R.id.button_group_add).performClick();
        ShadowLooper.idleMainLooper();
        Bundle saved = new Bundle();
        // The state is saved while the group form is still open.
        ShadowInstrumentation.getInstrumentation().callActivityOnSaveInstanceState(activity, saved);

        ReflectionHelpers.setStaticField(AppDatabase.class, "INSTANCE", null); // a new process has no database open yet
        // setup(saved) recreates the activity through its lifecycle with the saved state.
        MainActivity restored = Robolectric.buildActivity(MainActivity.class, activity.getIntent()).setup(saved).get();
        assertEquals(R.id.navigation_favourites, Lookup.page(restored));
        // No group was created in this test, so only the all entry is listed.
        assertEquals(Arrays.asList("Vsi izdelki"), groupsShown(restored));
    }
}
