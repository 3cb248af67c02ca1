/*
 * Shows the recently viewed products kept in the "last10" shared preferences and lets the user
 * compare nutrients across them and add or remove each one as a favourite. onAttach stores the
 * context, and onCreateView then calls updateRecentProducts, which rebuilds one ProductRow per
 * stored JSON entry and records each row's JSON in products. The compare row's spinner drives
 * onItemSelected, which highlights one nutrient on every row. Each row's heart button leads to
 * addOrDeleteFavourite, which reads products to build the data for the add popup.
 */
package zps.food.ui.recent;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.util.HashMap;
import java.util.Objects;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

import zps.food.MainActivity;
import zps.food.R;
import zps.food.db.FavouritesManager;
import zps.food.ui.misc.PopupAddFavourite;
import zps.food.util.ProductValues;
import zps.food.views.CompareRow;
import zps.food.views.NutrientField;
import zps.food.views.ProductRow;

public class RecentFragment extends Fragment implements AdapterView.OnItemSelectedListener {

    private static final String TAG = "RecentFragmentTAG";
    public static final String RECENT_PREFERENCES = "last10";
    public static final String RECENT_ARRAY = "last10Array";
    private Context context;
    private View rootView;
    private FavouritesManager favouritesManager;
    private PopupAddFavourite popupAddFavourite;
    private CompareRow recentCompareRow;
    private LinearLayout recentHolder;
    /**
     * Maps each displayed row to the JSON it was built from. With no comparator, keys are ordered
     * by ProductRow's natural ordering, and the map is replaced on every refresh.
     */
    private TreeMap<ProductRow, JSONObject> products;

    @SuppressLint("CheckResult")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_recent, container, false);


        // The favourites manager and the add popup are taken from MainActivity, so the cast fails
        // if the fragment is hosted by any other activity.
        favouritesManager = ((MainActivity) requireActivity()).favouritesManager;
        popupAddFavourite = ((MainActivity) requireActivity()).getPopupAddFavourite();

        recentCompareRow = root.findViewById(R.id.compare_row_recent);
        recentCompareRow.getSelectSpinner().setOnItemSelectedListener(this);
        recentHolder = root.findViewById(R.id.recent_items_holder);
        //creates view for all saved products
        updateRecentProducts();


        MainActivity activity = (MainActivity) requireActivity();
        // hide add favourite button
        activity.mButtonAddFavourite.setVisibility(View.GONE);
        // hide the camera button
        activity.mButtonCamera.setVisibility(View.GONE);

        // Kept for addOrDeleteFavourite, which looks up the delete dialog's parent layout in it.
        rootView = root;

        return root;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Spinner position 0 leaves nutrient null, and that null is passed to every row as is.
        // Positions 1 to 4 select FAT, FASAT, SUGAR and SALT; for example, position 3 exposes
        // SUGAR.
        NutrientField.FieldType nutrient = null;
        switch (position) {
            case 0: break;
            case 1:
                nutrient = NutrientField.FieldType.FAT;
                break;
            case 2:
                nutrient = NutrientField.FieldType.FASAT;
                break;
            case 3:
                nutrient = NutrientField.FieldType.SUGAR;
                break;
            case 4:
                nutrient = NutrientField.FieldType.SALT;
                break;

        }
        for (int i = 0; i < products.size(); i++) {
            ((ProductRow)recentHolder.getChildAt(i)).exposeNutrient(nutrient);
        }
        // The compare row's icon takes the raw spinner position, including 0.
        recentCompareRow.exposeIcon(position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    private void addOrDeleteFavourite(ProductRow product) {
        Log.e(TAG, "addOrDeleteFavourite: " + product.barcode );
        // A groupId of -1 marks a product that is in no favourites group; any other value is the
        // group it is stored in, and that value is passed to deleteProduct.
        if (product.groupId != -1) {
            // this product is saved in Favourites
            // => display dialog asking for permission to delete from Favourites

            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogAnimationTheme );

            final View dialog = LayoutInflater.from(context).inflate(R.layout.dialog_delete_favourite,
                    rootView.findViewById(R.id.del_fav_main_layout));

            builder.setView(dialog);
            AlertDialog alertDialog = builder.create();

            TextView textViewDelete = dialog.findViewById(R.id.del_fav_product_name);
            textViewDelete.setText(product.getProductName());

            // After deleting, the row's groupId is reset to -1 and its heart is redrawn, so the
            // next tap takes the add branch.
            dialog.findViewById(R.id.del_fav_button_yes).setOnClickListener(l -> {
                // delete
                favouritesManager.deleteProduct(product.getProductName(), product.groupId, null);
                // update the product
                product.groupId = -1;
                product.setButtonIcoHeart();

                alertDialog.dismiss();
            });

            // do nothing
            dialog.findViewById(R.id.del_fav_button_no).setOnClickListener(l -> {
                alertDialog.dismiss();
            });


            // A transparent window background leaves only the inflated layout's own background
            // visible.
            Objects.requireNonNull(alertDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            alertDialog.show();
        } else {
            // this product is not saved in Favourites
            // => add the product
            // get product related data before adding

            JSONObject productJson = Objects.requireNonNull(products.get(product));
            HashMap<String, Object> nutrients = new ProductValues(productJson, product.barcode, -1).getProductProperties();

            // send product related data to the PopupAddFavourite
            popupAddFavourite.preparePopupForRecent(nutrients, this);

            // open the popup for adding to Favourites
            popupAddFavourite.display();
        }
    }

    public void updateRecentProducts() {

        // Clearing the holder and starting a fresh map drops the rows from any earlier call, so
        // the method can be called again to refresh the list.
        recentHolder.removeAllViews();
        recentHolder.removeAllViewsInLayout();
        products = new TreeMap<>();
        SharedPreferences recentPrefs = context.getSharedPreferences(RECENT_PREFERENCES, Context.MODE_PRIVATE);

        String returnedProducts = recentPrefs.getString(RECENT_ARRAY, null);
        // When the key is absent, getString returns null and parsing fails. Any exception ends the
        // loop silently, and rows added before the failure remain.
        try {
            JSONArray jsonArray = new JSONArray(returnedProducts);
            // Walks the stored array from its last element to its first, so the last stored entry
            // is added first and appears at the top: for [A, B, C] the rows appear as C, B, A.
            for (int i = jsonArray.length() - 1; i >= 0; i--) {

                ProductRow row = new ProductRow(context, jsonArray.get(i).toString());
                row.setButtonIcoHeart();
                row.applyClickListener(this);
                row.getButtonAddOrDelete().setOnClickListener(l -> {
                    addOrDeleteFavourite(row);
                });
                //keep track of originals json object to pass to add favourite dialog for the nutrients
                products.put(row, new JSONObject(jsonArray.get(i).toString()));
                recentHolder.addView(row);
            }
        } catch (Exception e) {
        }

    }

    public void updateRecentColorblindMode(boolean colorblindMode){
        // Only the rows recorded by the latest updateRecentProducts call are updated.
        for (ProductRow row: products.keySet()) {
            row.colorblindMode = colorblindMode;
            row.updateIcons();
        }
    }
}
