/*
 * Robolectric tests that look up barcodes in MainActivity and then check the recent page. They
 * check that rows are listed newest first, that the compare spinner shows one value column, that a
 * row's heart tags or untags the entry through the favourites popup and delete dialog, and that
 * tapping a row name reopens the product page. Each test must call lookUp for every code before
 * navigate opens the recent page, because the rows are built from those earlier lookups. The group
 * and popup helpers come from FavouritesTest.
 */
package zps.food.ui.recent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static zps.food.ui.favourites.FavouritesTest.groupId;
import static zps.food.ui.favourites.FavouritesTest.heartToNewGroup;
import static zps.food.ui.favourites.FavouritesTest.items;
import static zps.food.ui.favourites.FavouritesTest.navigate;
import static zps.food.ui.favourites.FavouritesTest.newGroup;
import static zps.food.ui.favourites.FavouritesTest.popup;
import static zps.food.ui.favourites.FavouritesTest.recentGroup;
import static zps.food.ui.favourites.FavouritesTest.res;
import static zps.food.ui.favourites.FavouritesTest.select;

import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import zps.food.Lookup;
import zps.food.MainActivity;
import zps.food.R;
import zps.food.Start;
import zps.food.views.CompareRow;
import zps.food.views.ProductRow;

@RunWith(Start.Host.class)
public class RecentTest {

    /**
     * Returns the child at index of recent_items_holder; index 0 is the newest lookup, as the
     * first test shows. A child that is not a ProductRow throws ClassCastException.
     */
    private static ProductRow row(MainActivity activity, int index) {
        return (ProductRow) ((ViewGroup) activity.findViewById(R.id.recent_items_holder)).getChildAt(index);
    }

    /**
     * getCompoundDrawablesRelative returns start, top, end and bottom drawables, so index 1 is the
     * icon drawn above the child's text; res turns it into a drawable resource id.
     */
    private static int icon(ProductRow row, int child) {
        return res(((TextView) row.getChildAt(child)).getCompoundDrawablesRelative()[1]);
    }

    /**
     * Waiting for the scan page after back means the next lookUp starts from the scan page;
     * without it the next code could be typed while the product page is still showing.
     */
    private static void lookUp(MainActivity activity, String code) throws InterruptedException {
        Lookup.type(activity, code);
        activity.onBackPressed();
        Lookup.until(() -> Lookup.page(activity) == R.id.navigation_scan);
    }

    @Test
    public void recentPageListsLookupsNewestFirstComparesAndReopens() throws Exception {
        MainActivity activity = Lookup.app();
        lookUp(activity, "3838888888881");
        lookUp(activity, "3838888888882");
        navigate(activity, R.id.navigation_recent);

        // Two lookups give two rows; the juice, looked up second, is row 0.
        assertEquals(2, ((ViewGroup) activity.findViewById(R.id.recent_items_holder)).getChildCount());
        assertEquals("Pomarančni sok", row(activity, 0).getProductName());
        ProductRow biscuits = row(activity, 1);
        assertEquals("Polnozrnati piškoti", biscuits.getProductName());
        // The black heart marks an entry that is not yet tagged to a favourites group.
        assertEquals(R.drawable.ico_favorite_black, res(biscuits.getButtonAddOrDelete().getDrawable()));

        // compare fat: the fat value shows on every row, the other values are hidden
        select(((CompareRow) activity.findViewById(R.id.compare_row_recent)).getSelectSpinner(), 1);
        // Spinner position 1 selects fat, and child 2 of the biscuits row shows their 18 g.
        assertEquals("18g", ((TextView) biscuits.getChildAt(2)).getText().toString());
        for (int i = 0; i < 2; i++) {
            // On each row, child 2 (the compared value) has alpha 1 and child 3 has alpha 0, so
            // only the fat column is visible.
            assertEquals(1f, row(activity, i).getChildAt(2).getAlpha(), 0);
            assertEquals(0f, row(activity, i).getChildAt(3).getAlpha(), 0);
        }

        // Child 1 is the row's name; the test waits for the page to change before checking that it
        // is the product page for the same product.
        biscuits.getChildAt(1).performClick();
        Lookup.until(() -> Lookup.page(activity) != R.id.navigation_recent);
        assertEquals(R.id.navigation_product_info, Lookup.page(activity));
        assertEquals("Polnozrnati piškoti", ((TextView) activity.findViewById(R.id.product_name_text)).getText().toString());
    }

    @Test
    public void recentHeartTagsTheEntryAndDeleteUntagsIt() throws Exception {
        MainActivity activity = Lookup.app();
        lookUp(activity, "3838888888881");
        navigate(activity, R.id.navigation_recent);

        // A heart click on an untagged row opens the add-favourite popup, with the name prefilled
        // and the favourite button container invisible.
        row(activity, 0).getButtonAddOrDelete().performClick();
        assertTrue(activity.getPopupAddFavourite().isShowing());
        assertEquals(View.INVISIBLE, popup(activity).findViewById(R.id.container_popup_fav_button).getVisibility());
        assertEquals("Polnozrnati piškoti", ((TextView) popup(activity).findViewById(R.id.popup_add_fav_name_input)).getText().toString());
        newGroup(activity, "Zajtrk");
        popup(activity).findViewById(R.id.popup_add_fav_button_add).performClick();
        // Favourite items are stored as "name|barcode"; the wait covers the save finishing after
        // the add click.
        Lookup.until(() -> items(activity).size() == 1);
        assertEquals("Polnozrnati piškoti|3838888888881", items(activity).get(0));
        // The recent entry now carries the new group's id, and its heart turns blue.
        assertEquals(groupId(activity, "Zajtrk"), recentGroup(activity, 0));
        assertEquals(R.drawable.ico_favorite_blue, res(row(activity, 0).getButtonAddOrDelete().getDrawable()));


        // On a tagged entry the heart opens the delete dialog instead of the popup, and yes
        // confirms the removal.
        row(activity, 0).getButtonAddOrDelete().performClick();
        assertFalse(activity.getPopupAddFavourite().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.del_fav_button_yes).performClick();
        Lookup.until(() -> items(activity).isEmpty());
        assertTrue(items(activity).isEmpty());
        // A group of -1 marks a recent entry that belongs to no group.
        assertEquals(-1, recentGroup(activity, 0));
        assertEquals(R.drawable.ico_favorite_black, res(row(activity, 0).getButtonAddOrDelete().getDrawable()));
    }

    @Test
    public void rowNameOfAVanishedProductCanBeTappedAgainAndALeftPageIsNotOpenedFrom() throws Exception {
        MainActivity activity = Lookup.app();
        lookUp(activity, "3838888888881");
        lookUp(activity, "3838888888882");
        // the juice has since left the product database
        SharedPreferences last10 = activity.getSharedPreferences("last10", 0);
        // Rewrites the stored recent JSON so the juice entry holds a code that, per the comment
        // above, the database no longer has; commit writes it before the page reads it.
        last10.edit().putString("last10Array", last10.getString("last10Array", "").replace("3838888888882", "3838888888880")).commit();
        navigate(activity, R.id.navigation_recent);

        // the biscuits are tapped, and the page is left (its view is gone) and opened again before their answer comes
        row(activity, 1).getChildAt(1).performClick();
        ((BottomNavigationView) activity.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_scan);
        // Running the pending transactions destroys the recent page's view now, so the biscuits'
        // answer arrives for a page that has been left.
        activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment).getChildFragmentManager().executePendingTransactions();
        navigate(activity, R.id.navigation_recent);
        View juice = row(activity, 0).getChildAt(1);
        juice.performClick();
        // The name stays unclickable while its lookup runs and becomes clickable again when the
        // lookup ends. The page stays on recent because the juice is not found and the biscuits'
        // answer belongs to a page that was left.
        assertFalse(juice.isClickable());
        Lookup.until(juice::isClickable);
        assertTrue(juice.isClickable());
        assertEquals(R.id.navigation_recent, Lookup.page(activity));
    }
}
