/*
 * Shows favourite products filtered by a chosen group, with buttons to add, edit and delete groups
 * and a comparison spinner that highlights one nutrient on every shown row. Data comes from the
 * FavouritesManager held by MainActivity: updateGroups puts the group names into the dropdown, and
 * the group picked there decides which ProductRow views updateDisplayedProducts moves into the
 * holder. currentDisplayedProducts is shared state that exposeCompareNutrient and the delete
 * dialog both work on. EditGroupFragment calls back into updateGroups and reads favouritesManager,
 * so onCreateView must have run before that form is opened.
 */
package zps.food.ui.favourites;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Objects;

import zps.food.MainActivity;
import zps.food.R;
import zps.food.db.FavouritesManager;
import zps.food.views.CompareRow;
import zps.food.views.CustomAdapter;
import zps.food.views.CustomSpinner;
import zps.food.views.NutrientField;
import zps.food.views.ProductRow;

public class FavouritesFragment extends Fragment {

    /**
     * Public because EditGroupFragment reads it directly to check, add and rename groups.
     */
    public FavouritesManager favouritesManager;
    private static final String TAG = "FavouritesFragmentTAG";
    private LinearLayout favouritesHolder;
    private CustomSpinner displayedGroupSelector;
    private Context context;
    private String selectedGroup;
    /**
     * Names in dropdown order; a spinner position indexes this list, so the list and the adapter
     * must always be replaced together.
     */
    private ArrayList<String> groups = new ArrayList<>();
    /**
     * Rows now in the holder; the compare spinner and the delete dialog act on this list, not on
     * the views themselves.
     */
    private ArrayList<ProductRow> currentDisplayedProducts = new ArrayList<>();
    private CompareRow favouritesCompareRow;
    private ImageButton buttonGroupEdit, buttonGroupDelete;
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_favourites, container, false);
        // The cast throws ClassCastException if the fragment is hosted by any other activity.
        MainActivity activity = (MainActivity)requireActivity();
        // Hide favourite and camera buttons since this page is selected
        activity.mButtonAddFavourite.setVisibility(View.GONE);
        activity.mButtonCamera.setVisibility(View.GONE);

        // Must be set before updateGroups below, which calls into the manager.
        favouritesManager = activity.favouritesManager;

        favouritesHolder = view.findViewById(R.id.favourite_items_holder);
        displayedGroupSelector = view.findViewById(R.id.group_name_selector);
        // Null names and -1 mean nothing was added or renamed, so this only loads the names; it
        // needs displayedGroupSelector found first.
        updateGroups(null, null,-1);

        buttonGroupEdit = view.findViewById(R.id.button_group_edit);
        buttonGroupDelete = view.findViewById(R.id.button_group_delete);

        /**
         * Set actions linked to comparison spinner view
         */
        favouritesCompareRow = view.findViewById(R.id.compare_row_favourites);
        // The chosen position is turned into a nutrient by exposeCompareNutrient.
        favouritesCompareRow.getSelectSpinner().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                exposeCompareNutrient(position);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        /**
         * When group is selected from group dropdown
         */
        displayedGroupSelector.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Valid because the adapter is built from this same groups list.
                selectedGroup = groups.get(position);
                // Stays -1 for the "all" entry, which has no group id.
                int groupId = -1;
                if (!selectedGroup.equals(getResources().getString(R.string.favourites_selected_group_all))) {
                    groupId = favouritesManager.getGroupId(selectedGroup);
                }
                // If "all" is chosen (selectedGroupId set to -1)
                if (selectedGroup.equals(getResources().getString(R.string.favourites_selected_group_all))) {
                    // Half alpha only dims the buttons; clicks still arrive, and
                    // openEditGroupFragment and deleteGroup return early for the "all" entry.
                    buttonGroupEdit.setAlpha(0.5f);
                    buttonGroupDelete.setAlpha(0.5f);
                    updateDisplayedProducts(favouritesManager.getAllProductRows(), null);
                } else if (favouritesManager.getProductRowsForGroup(groupId) == null) {
                    // If no products to display, update with no products
                    buttonGroupEdit.setAlpha(1f);
                    // A null map means the group exists but holds no products, so an empty list is
                    // shown, which clears the holder.
                    buttonGroupDelete.setAlpha(1f);
                    updateDisplayedProducts(new ArrayList<>(), null);
                } else {
                    buttonGroupEdit.setAlpha(1f);
                    buttonGroupDelete.setAlpha(1f);
                    // Update display to show only products of this group
                    updateDisplayedProducts(favouritesManager.getProductRowsForGroup(groupId).values(), null);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });

        /**
         * Go to EditGroup fragment with no arguments for adding a new group
         */
        view.findViewById(R.id.button_group_add).setOnClickListener(view1 -> openEditGroupFragment(null));

        /**
         * Go to EditGroup fragment with name of group to edit
         */
        buttonGroupEdit.setOnClickListener(view1 -> openEditGroupFragment(selectedGroup));

        // Deletes whatever group the dropdown shows at the moment of the click.
        buttonGroupDelete.setOnClickListener(view1 -> deleteGroup(selectedGroup));

        // Kept so the dialogs can look up their inflation root in this layout.
        rootView = view;
        return view;
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Runs after onCreateView, so favouritesManager is already set when the manager wires its
        // rows to this fragment.
        favouritesManager.setOnClickListeners(this);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Stored for the AlertDialog builders in the delete methods.
        this.context = context;
    }

    // Remove products that came from previous displayed group and show new products
    private void updateDisplayedProducts(Collection<ProductRow> newProducts, ProductRow removedProduct) {
        // With a removed row, only that row is detached and the rest stay in place; newProducts is
        // then the already shrunk list. Without one, the holder is rebuilt from scratch.
        if (removedProduct != null) {
            if (removedProduct.getParent() != null) {
                ((ViewGroup) removedProduct.getParent()).removeView(removedProduct);
            }
        } else {
            favouritesHolder.removeAllViews();
            for (ProductRow row : newProducts) {
                // A view can have only one parent, so a row still held by an older layout is
                // detached first or addView would throw.
                if (row.getParent() != null) {
                    ((ViewGroup) row.getParent()).removeView(row);
                }
                favouritesHolder.addView(row);
            }
        }
        // Copies the collection, so later changes to the caller's collection do not change what
        // this fragment thinks is shown.
        currentDisplayedProducts = new ArrayList<>(newProducts);
        // Re-applies the chosen nutrient so rows just added show the same highlight as before.
        exposeCompareNutrient(favouritesCompareRow.getSelectSpinner().getSelectedItemPosition());
        for (ProductRow row : currentDisplayedProducts) {
            ImageButton buttonAddOrDelete = row.getButtonAddOrDelete();
            // If click listener not set yet
            if (!buttonAddOrDelete.hasOnClickListeners()) {
                // Delete product from this group (should always be the same group)
                buttonAddOrDelete.setOnClickListener(view -> {
                    deleteProductFromFavourites(row);
                });
            }
        }
    }

    /**
     * Maps a compare spinner position to a nutrient, e.g. 3 gives SUGAR; 0 or any unknown position
     * gives null, which clears the highlight on every row.
     */
    private void exposeCompareNutrient(int position) {
        NutrientField.FieldType field;
        switch (position) {
            case 0:
            default:
                field = null;
                break;
            case 1:
                field = NutrientField.FieldType.FAT;
                break;
            case 2:
                field = NutrientField.FieldType.FASAT;
                break;
            case 3:
                field = NutrientField.FieldType.SUGAR;
                break;
            case 4:
                field = NutrientField.FieldType.SALT;
        }

        for (ProductRow row : currentDisplayedProducts) {
            row.exposeNutrient(field);
        }
        // The icon gets the raw position, not the nutrient.
        favouritesCompareRow.exposeIcon(position);
    }

    private void openEditGroupFragment(String groupName) {
        EditGroupFragment fragment;
        // Null opens an empty form for a new group; the "all" entry cannot be edited, so that case
        // returns without opening anything.
        if (groupName == null) {
            fragment = new EditGroupFragment(this);
        } else if (!groupName.equals(getResources().getString(R.string.favourites_selected_group_all))) {
            fragment = new EditGroupFragment(this, groupName);
        } else { return; }

        // Added to the back stack so the form's onBackPressed returns to this screen.
        requireActivity().getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.main_container_favourites, fragment, "tagEditGroup")
                .addToBackStack(fragment.getClass().getName())
                .commit();
    }

    /**
     * Updates groups variable to match group names from favouritesManager and refreshes the
     * group selector
     * @param newGroupName Added group
     * @param oldGroupName Renamed group (assumed if has newGroupName)
     */
    public void updateGroups(String newGroupName, String oldGroupName, int groupId) {
        // The manager applies the add or rename and returns the full fresh list of names.
        this.groups = favouritesManager.updateGroups(newGroupName, oldGroupName, groupId);
        CustomAdapter<String> adapter = new CustomAdapter<>(requireContext(), R.layout.spinner_dropdown_item, groups);
        // Read before setAdapter, because a new adapter resets the selection.
        int oldPos = displayedGroupSelector.getSelectedItemPosition();
        displayedGroupSelector.setAdapter(adapter);

        // Restore selection only if an entry other than the first one was selected
        if (oldPos > 0) {
            // After an add or rename the new name is selected, e.g. renaming "Snacks" at position
            // 2 selects wherever the new name now sits; when position 0 was selected, nothing is
            // restored.
            if (newGroupName != null) {
                displayedGroupSelector.setSelection(groups.indexOf(newGroupName));
            } else {
                displayedGroupSelector.setSelection(oldPos);
            }
        }
    }

    // Animate and allow user to confirm deletion of product
    private void deleteProductFromFavourites(ProductRow product) {
        // Uses the context saved in onAttach.
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogAnimationTheme);
        View dialogView = LayoutInflater.from(context).inflate(
                R.layout.dialog_delete_favourite,
                rootView.findViewById(R.id.del_fav_main_layout)
        );
        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();

        ((TextView) dialogView.findViewById(R.id.del_fav_product_name)).setText(product.getProductName());

        dialogView.findViewById(R.id.del_fav_button_yes).setOnClickListener(view -> {
            // Removed first, so updateDisplayedProducts copies the shrunk list, and passing the
            // row makes it detach only that one view.
            currentDisplayedProducts.remove(product);
            updateDisplayedProducts(currentDisplayedProducts, product);
            // Deletes the database entry by name, group id and barcode after the view is already
            // gone.
            favouritesManager.deleteProduct(product.getProductName(), product.groupId, product.barcode);
            dialog.dismiss();
        });
        dialogView.findViewById(R.id.del_fav_button_no).setOnClickListener(view -> dialog.dismiss());

        // A transparent window lets the layout's own background show; requireNonNull throws if the
        // dialog has no window.
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    // Animate and allow user to confirm deletion of group
    private void deleteGroup(String groupName) {
        // The "all" entry is not a real group and cannot be deleted.
        if (groupName.equals(getResources().getString(R.string.favourites_selected_group_all))) {
            return;
        }
        // Reuses the product delete layout, with its texts swapped for group wording below.
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogAnimationTheme);
        View dialogView = LayoutInflater.from(context).inflate(
                R.layout.dialog_delete_favourite,
                rootView.findViewById(R.id.del_fav_main_layout)
        );
        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();

        ((TextView) dialogView.findViewById(R.id.del_fav_title)).setText(R.string.dialog_del_fav_title_group);
        ((TextView) dialogView.findViewById(R.id.del_fav_ask_text1)).setText(R.string.dialog_del_fav_ask1_group);
        ((TextView) dialogView.findViewById(R.id.del_fav_product_name)).setText(groupName);
        ((TextView) dialogView.findViewById(R.id.del_fav_ask_text2)).setText(R.string.dialog_del_fav_ask2_group);

        dialogView.findViewById(R.id.del_fav_button_yes).setOnClickListener(view -> {
            // groups is then edited in place instead of reloaded through updateGroups, and the
            // dropdown moves to position 0.
            favouritesManager.deleteGroup(groupName);
            groups.remove(groupName);
            CustomAdapter adapter = new CustomAdapter<>(requireContext(), R.layout.spinner_dropdown_item, groups);
            displayedGroupSelector.setAdapter(adapter);
            displayedGroupSelector.setSelection(0);
            dialog.dismiss();
        });
        dialogView.findViewById(R.id.del_fav_button_no).setOnClickListener(view -> dialog.dismiss());

        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }
}
