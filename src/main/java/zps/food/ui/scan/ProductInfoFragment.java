/*
 * Shows one product's details from a map of named properties. The map is taken from the saved
 * state when there is one, otherwise from the navigation arguments' ProductValues. onCreateView
 * fills the nutrient fields, footnote rows, healthy and eco declarations and contains-fields from
 * that map, and it also takes over the host activity's favourites and camera buttons. Tapping one
 * of the four clickable nutrient fields or the healthy declaration swaps in a detail fragment
 * prepared ahead of time, while the eco declaration opens a dialog. A scroll listener on the
 * horizontal claim row shows or hides the left and right more-markers, and a boolean flag tracks
 * whether it is registered so the lifecycle callbacks add or remove it at most once.
 */
package zps.food.ui.scan;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import zps.food.AddProduct;
import zps.food.MainActivity;
import zps.food.R;
import zps.food.ui.calculator.NutrientsInfoFragment;
import zps.food.ui.calculator.NutritionalValuesFragment;
import zps.food.util.AdditionalData;
import zps.food.util.ProductValues;
import zps.food.util.Schema;
import zps.food.util.deserializers.SchemaDeserializer;
import zps.food.views.ContainsField;
import zps.food.views.EcoDeclaration;
import zps.food.views.HealthyDecalration;
import zps.food.views.NutrientField;

public class ProductInfoFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "ProductInfoFragmentTAG";

    /**
     * The same instance is used in onCreateView, onResume and the teardown callbacks; only that
     * exact object can be removed from the tree observer.
     */
    private ViewTreeObserver.OnScrollChangedListener scrollListener;
    private HorizontalScrollView horizontalScrollView;
    private TextView dietary_calim_more_left;
    private TextView dietary_calim_more_right;
    private ImageButton favouritesButton;
    private ImageButton cameraButton;
    /**
     * Intent extra key under which the product barcode is passed to AddProduct.
     */
    private final String UPLOAD_PRODUCT_BARCODE = "UPLOAD_PRODUCT_2";

    /**
     * Property map keyed by names such as "NAME", "BARCODE" and the nutrient codes. Values are
     * read with casts, so each key must hold the cast type: Double for the nutrients and
     * "VKJ_STATUS", Integer for "FAVOURITES_GROUP" and "GROUP_ID", Boolean for the contains flags,
     * String for "VZ_STATUS" and "VZ_MESSAGE".
     */
    private HashMap<String, Object> productValues;
    /**
     * Filled in onCreateView from the five nutrient fields after each is set up, then handed to
     * NutrientsInfoFragment.
     */
    private final HashMap<NutrientField.FieldType, Double> FIELD_VALUES = new HashMap<>();
    /**
     * True only while scrollListener is registered on the scroll view's tree observer; each add
     * and remove site checks and flips it.
     */
    private Boolean onChangeListenerSet = false;

    /**
     * The two detail fragments are created once per onCreateView and reused on every tap.
     */
    private NutrientsInfoFragment infoFragment;
    private NutritionalValuesFragment nutritionalValuesFragment;
    private ConstraintLayout dietary_claim;
    private HealthyDecalration itemHealthyDeclaration;
    private EcoDeclaration itemEcoDeclaration;

    private ContainsField cf1;
    private ContainsField cf2;
    private ContainsField cf3;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Saves the property map so a recreated fragment rebuilds from it in onCreateView instead
        // of from the arguments.
        ProductValues.saveToBundle(outState, productValues);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // When saved state is present it takes precedence over the navigation arguments.
        if(savedInstanceState != null){
            productValues = ProductValues.fromBundle(savedInstanceState);
        } else {
            ProductValues retrievedProductValues = ProductInfoFragmentArgs.fromBundle(getArguments()).getProductValues();
            // requireNonNull makes a missing ProductValues fail here rather than at the first map
            // lookup.
            productValues = Objects.requireNonNull(retrievedProductValues).getProductProperties();
        }

        View view = inflater.inflate(R.layout.fragment_product_info, container, false);

        // The host is cast to MainActivity. Its favourites and camera buttons are shared activity
        // views, which is why onDestroy puts them back.
        MainActivity mainActivity = (MainActivity) requireActivity();
        favouritesButton = mainActivity.mButtonAddFavourite;
        cameraButton = mainActivity.mButtonCamera;

        // Any group id other than -1 switches to the filled favourites icon; onDestroy restores
        // the white one.
        if((Integer) Objects.requireNonNull(productValues.get("FAVOURITES_GROUP")) != -1) {
            favouritesButton.setImageResource(R.drawable.ico_priljubljene_fill);
        }

        favouritesButton.setVisibility(View.VISIBLE);

        // Replaces any click listener the shared camera button already had; onDestroy clears it
        // again.
        cameraButton.setOnClickListener(view1 -> {
            Intent proceedIntent = new Intent(getContext(), AddProduct.class);
            proceedIntent.putExtra(UPLOAD_PRODUCT_BARCODE, (String) productValues.get("BARCODE"));
            startActivity(proceedIntent);
        });

        cameraButton.setVisibility(View.VISIBLE);

        final int foodType;

        // foodType holds one of two button view ids, chosen by the drink flag, and every
        // NutrientField receives it through setFoodType.
        if((Boolean) Objects.requireNonNull(productValues.get("IS_DRINK"))){
            foodType = R.id.button_drink;
        } else {
            foodType = R.id.button_food;
        }

        String productName = (String) productValues.get("NAME");

        TextView product_name_text = view.findViewById(R.id.product_name_text);
        NutrientField product_energy_field = view.findViewById(R.id.product_energy_field);
        NutrientField product_fat_field = view.findViewById(R.id.product_fat_field);
        NutrientField product_fasat_field = view.findViewById(R.id.product_fasat_field);
        NutrientField product_sugar_field = view.findViewById(R.id.product_sugar_field);
        NutrientField product_salt_field = view.findViewById(R.id.product_salt_field);
        TableRow product_footnote_row2 = view.findViewById(R.id.product_footnote_row2);
        TextView product_footnote_row2_text = view.findViewById(R.id.product_footnote_row2_text);

        //dietary claim
        dietary_calim_more_left = view.findViewById(R.id.dietary_calim_more_left);
        dietary_calim_more_right = view.findViewById(R.id.dietary_calim_more_right);
        horizontalScrollView = view.findViewById(R.id.horizontalScrollView);
        dietary_claim = view.findViewById(R.id.dietary_claim);
        itemHealthyDeclaration = view.findViewById(R.id.itemHealthyDeclaration);
        itemEcoDeclaration = view.findViewById(R.id.itemEcoDeclaration);

        cf1 = view.findViewById(R.id.cf1);
        cf2 = view.findViewById(R.id.cf2);
        cf3 = view.findViewById(R.id.cf3);

        product_name_text.setText(productName);

        product_energy_field.setFieldType(NutrientField.FieldType.ENERGY);
        product_fat_field.setFieldType(NutrientField.FieldType.FAT);
        product_fasat_field.setFieldType(NutrientField.FieldType.FASAT);
        product_sugar_field.setFieldType(NutrientField.FieldType.SUGAR);
        product_salt_field.setFieldType(NutrientField.FieldType.SALT);

        // Reads the offsets fresh on each scroll. The left marker hides at offset 0, and the right
        // marker hides when the visible edge meets the content end: with width 300 and content 500
        // it hides only at scrollX 200.
        scrollListener = () -> {
            int scrollX = horizontalScrollView.getScrollX();
            int width = horizontalScrollView.getWidth();
            int contentWidth = horizontalScrollView.getChildAt(0).getWidth();

            if (scrollX == 0) {
                dietary_calim_more_left.setVisibility(View.INVISIBLE);
            } else {
                dietary_calim_more_left.setVisibility(View.VISIBLE);
            }

            if (scrollX + width == contentWidth) {
                dietary_calim_more_right.setVisibility(View.INVISIBLE);
            } else {
                dietary_calim_more_right.setVisibility(View.VISIBLE);
            }
        };

        // Energy takes two values, from "ENERA" and "ENERACAL"; the other fields take one each,
        // and salt reads the "NA" key.
        product_energy_field.setNonEditableText((Double) productValues.get("ENERA"), (Double) productValues.get("ENERACAL"));
        product_fat_field.setNonEditableText((Double) productValues.get("FAT"));
        product_fasat_field.setNonEditableText((Double) productValues.get("FASAT"));
        product_sugar_field.setNonEditableText((Double) productValues.get("SUGAR"));
        product_salt_field.setNonEditableText((Double) productValues.get("NA"));

        product_energy_field.setFoodType(foodType);

        // Energy goes into FIELD_VALUES but, unlike the four fields below, gets no click listener,
        // so it never opens the info fragment.
        FIELD_VALUES.put(product_energy_field.getFieldType(), product_energy_field.getFieldValue());

        NutrientField[] productDetailsFields = {product_fat_field, product_fasat_field, product_sugar_field, product_salt_field};

        for (NutrientField productDetailsField : productDetailsFields) {
            productDetailsField.setOnClickListener(this);
            // Gaining focus counts as a tap, so moving focus onto a field also opens its info
            // fragment.
            productDetailsField.setOnFocusChangeListener((view1, hasFocus) -> {
                if (hasFocus) {
                    view1.performClick();
                }
            });
            productDetailsField.setFoodType(foodType);
            FIELD_VALUES.put(productDetailsField.getFieldType(), productDetailsField.getFieldValue());
            productDetailsField.updateField();
        }

        // A "VKJ_STATUS" of 0 greys out the four detail fields and shows the second footnote row;
        // energy is left unchanged.
        if (isProductGrey()) {
            product_footnote_row2.setVisibility(View.VISIBLE);
            product_fat_field.greyOut();
            product_fasat_field.greyOut();
            product_sugar_field.greyOut();
            product_salt_field.greyOut();
        }

        // Status "A" or "P" and status "Y" are handled the same way; any other status leaves the
        // declaration hidden. A message of "-1" keeps the view's default text.
        if (((String) Objects.requireNonNull(productValues.get("VZ_STATUS"))).equals("A") || ((String) Objects.requireNonNull(productValues.get("VZ_STATUS"))).equals("P")) {
            itemHealthyDeclaration.setVisibility(View.VISIBLE);
            if (!((String) Objects.requireNonNull(productValues.get("VZ_MESSAGE"))).equals("-1")) {
                itemHealthyDeclaration.setDeclarationText((String) Objects.requireNonNull(productValues.get("VZ_MESSAGE")));
            }
            itemHealthyDeclaration.setOnClickListener(this);
        }else if (((String) Objects.requireNonNull(productValues.get("VZ_STATUS"))).equals("Y")) {
            itemHealthyDeclaration.setVisibility(View.VISIBLE);
            if (!((String) Objects.requireNonNull(productValues.get("VZ_MESSAGE"))).equals("-1")) {
                itemHealthyDeclaration.setDeclarationText((String) Objects.requireNonNull(productValues.get("VZ_MESSAGE")));
            }
            itemHealthyDeclaration.setOnClickListener(this);
        }

        // The "SCHEMAS" value is written to JSON and parsed back as a Schema list, turning
        // whatever structure the map holds into Schema objects through SchemaDeserializer.
        Gson gsonProcessed = new GsonBuilder()
                .registerTypeAdapter(Schema.class, new SchemaDeserializer())
                .create();

        Type schemaArrayListType = new TypeToken<ArrayList<Schema>>() {
        }.getType();

        ArrayList<Schema> ppSchemasList = gsonProcessed.fromJson(gsonProcessed.toJson(productValues.get("SCHEMAS")), schemaArrayListType);

        // A missing "SCHEMAS" entry becomes the JSON null and parses to a null list, which this
        // check skips.
        if (ppSchemasList != null) {
            ppSchemasList.forEach(ppSchemas -> {
                // Only a schema with exactly this name shows the eco declaration; a repeated match
                // just repeats the same two calls.
                if (ppSchemas.getNAME().equals("Ekološki (Evropski EKO simbol)")) {
                    itemEcoDeclaration.setVisibility(View.VISIBLE);
                    itemEcoDeclaration.setOnClickListener(this);
                }
            });
        }


        // Sweeteners also grey out the sugar field and show the third footnote row, even when the
        // product is not grey.
        if((Boolean) Objects.requireNonNull(productValues.get("CONTAINS_SWEETENERS"))){
            addContainsField(1);
            product_sugar_field.greyOut();
            view.findViewById(R.id.product_footnote_row3).setVisibility(View.VISIBLE);
        }

        if((Boolean) Objects.requireNonNull(productValues.get("CONTAINS_ALCOHOL"))){
            addContainsField(2);
        }

        if((Boolean) Objects.requireNonNull(productValues.get("CONTAINS_CAFFEINE"))){
            addContainsField(0);
        }

        // Posted so it runs after layout, when the scroll view and its child have real widths. If
        // the content fits, both markers stay hidden and no listener is added.
        view.post(() -> {
            if (horizontalScrollView.getChildAt(0).getWidth() > horizontalScrollView.getWidth()) {
                int scrollX = horizontalScrollView.getScrollX();
                int width = horizontalScrollView.getWidth();
                int contentWidth = horizontalScrollView.getChildAt(0).getWidth();

                if (scrollX == 0) {
                    dietary_calim_more_left.setVisibility(View.INVISIBLE);
                } else {
                    dietary_calim_more_left.setVisibility(View.VISIBLE);
                }

                if (scrollX + width == contentWidth) {
                    dietary_calim_more_right.setVisibility(View.INVISIBLE);
                } else {
                    dietary_calim_more_right.setVisibility(View.VISIBLE);
                }

                if (!onChangeListenerSet) {
                    horizontalScrollView.getViewTreeObserver().addOnScrollChangedListener(scrollListener);
                    onChangeListenerSet = true;
                }

            } else {
                dietary_calim_more_left.setVisibility(View.INVISIBLE);
                dietary_calim_more_right.setVisibility(View.INVISIBLE);
            }
        });

        // Two specific group ids swap the second footnote's text; the row itself is only made
        // visible by the grey-out check above.
        int groupId = Objects.requireNonNull((int) productValues.get("GROUP_ID"));

        if(groupId == 250106 || groupId == 250107){
            product_footnote_row2_text.setText(R.string.product_footnote_special_group);
        }

        // Created after FIELD_VALUES holds all five entries.
        infoFragment = new NutrientsInfoFragment(productName, foodType, FIELD_VALUES);
        nutritionalValuesFragment = new NutritionalValuesFragment(productName, productValues);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Puts the shared activity buttons back, since they outlive this fragment.
        favouritesButton.setImageResource(R.drawable.ico_priljubljene_white);
        cameraButton.setOnClickListener(null);
        // Same guarded removal as onPause and onDestroyView; once the flag is false, later calls
        // skip the removal.
        if (onChangeListenerSet) {
            horizontalScrollView.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
            onChangeListenerSet = false;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (onChangeListenerSet) {
            horizontalScrollView.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
            onChangeListenerSet = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (onChangeListenerSet) {
            horizontalScrollView.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
            onChangeListenerSet = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Repeats the posted check from onCreateView and re-registers the listener that onPause
        // removed. It reads widths directly, assuming the scroll view is already laid out.
        if (horizontalScrollView.getChildAt(0).getWidth() > horizontalScrollView.getWidth()) {
            int scrollX = horizontalScrollView.getScrollX();
            int width = horizontalScrollView.getWidth();
            int contentWidth = horizontalScrollView.getChildAt(0).getWidth();

            if (scrollX == 0) {
                dietary_calim_more_left.setVisibility(View.INVISIBLE);
            } else {
                dietary_calim_more_left.setVisibility(View.VISIBLE);
            }

            if (scrollX + width == contentWidth) {
                dietary_calim_more_right.setVisibility(View.INVISIBLE);
            } else {
                dietary_calim_more_right.setVisibility(View.VISIBLE);
            }

            if (!onChangeListenerSet) {
                horizontalScrollView.getViewTreeObserver().addOnScrollChangedListener(scrollListener);
                onChangeListenerSet = true;
            }

        } else {
            dietary_calim_more_left.setVisibility(View.INVISIBLE);
            dietary_calim_more_right.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id. Any other view is cast to NutrientField, so it must be one of the
        // four fields registered in onCreateView.
        if(view.getId() == itemHealthyDeclaration.getId()) {
            openNutritionalValuesFragment();
        } else if(view.getId() == itemEcoDeclaration.getId()){
            openNutritionalValuesEcoFragment();
        } else {
            openInfoFragmentForProduct((NutrientField) view);
        }
    }

    // type: 0 = caffeine, 1 = sweeteners, 2 = alcohol
    private void addContainsField(int type){
        dietary_claim.setVisibility(View.VISIBLE);
        if(type == 0) {
            cf3.setVisibility(View.VISIBLE);
            cf3.setContent(type);
        }
        if(type == 1){
            cf1.setVisibility(View.VISIBLE);
            cf1.setContent(type);
        }
        if(type == 2){
            cf2.setVisibility(View.VISIBLE);
            cf2.setContent(type);
        }
    }

    private void openInfoFragmentForProduct(NutrientField view){
        // Sets the nutrient on the shared instance before showing it, so one fragment serves every
        // field.
        infoFragment.setNutrientType(view.getFieldType());
        FragmentTransaction transaction = requireActivity().getSupportFragmentManager().beginTransaction();
        // Replaces the content of main_container_product_info and adds the change to the back
        // stack, so Back returns to the product view.
        transaction.replace(R.id.main_container_product_info, infoFragment, "tagInfo");
        transaction.addToBackStack(infoFragment.getClass().getName());
        transaction.commit();
    }

    private void openNutritionalValuesFragment() {
        FragmentTransaction transaction = requireActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.main_container_product_info, nutritionalValuesFragment, "tagNutritionalValues");
        transaction.addToBackStack(nutritionalValuesFragment.getClass().getName());
        transaction.commit();
    }

    private void openNutritionalValuesEcoFragment() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(),
                R.style.DialogAnimationTheme
        );

        View viewDialogEco = LayoutInflater.from(getContext()).inflate(

                R.layout.eco_dialog,
                requireView().findViewById(R.id.layoutDialogEcoContainer)
        );

        builder.setView(viewDialogEco);
        AlertDialog alertDialogEco = builder.create();

        TextView tvDeclaration1 = viewDialogEco.findViewById(R.id.tvDeclaration1);
        TextView tvDeclaration2 = viewDialogEco.findViewById(R.id.tvDeclaration2);

        Gson gsonProcessed = new GsonBuilder()
                .registerTypeAdapter(Schema.class, new SchemaDeserializer())
                .create();

        Type schemaArrayListType = new TypeToken<ArrayList<Schema>>() {
        }.getType();

        // Same JSON round trip as in onCreateView. The source and certificate lines are set only
        // when the matching schema has ADDITIONAL_DATA.
        ArrayList<Schema> ppSchemasList = gsonProcessed.fromJson(gsonProcessed.toJson(productValues.get("SCHEMAS")), schemaArrayListType);

        if (ppSchemasList != null) {
            ppSchemasList.forEach(ppSchemas -> {
                if (ppSchemas.getNAME().equals("Ekološki (Evropski EKO simbol)")) {
                    AdditionalData additionalData = ppSchemas.getADDITIONAL_DATA();
                    if (additionalData != null) {
                        tvDeclaration1.setText(String.format("%s %s", getResources().getText(R.string.eco_declaration_1), additionalData.getSource()));
                        tvDeclaration2.setText(String.format("%s %s", getResources().getText(R.string.eco_declaration_2), additionalData.getCertificate()));
                    }
                }
            });
        }

        viewDialogEco.findViewById(R.id.bOk).setOnClickListener(view -> alertDialogEco.dismiss());

        // The window is fully transparent, so only the dialog layout's own background shows.
        Objects.requireNonNull(alertDialogEco.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The dialog cannot be cancelled, so only the OK button closes it.
        alertDialogEco.setCancelable(false);
        alertDialogEco.show();

    }

    private boolean isProductGrey() {
        // Throws if "VKJ_STATUS" is absent; only exactly 0 counts as grey.
        return Objects.requireNonNull((Double) productValues.get("VKJ_STATUS")) == 0;
    }

    public HashMap<String, Object> getValues() {
        // Returns the live map rather than a copy, so changes made by the caller show up in this
        // fragment.
        return productValues;
    }

    public int getFavouriteGroupId() {
        return Objects.requireNonNull((Integer) productValues.get("FAVOURITES_GROUP"));
    }

    public void setFavouriteGroupId(int favouriteGroupId) {
        // Writes into the same map that onSaveInstanceState saves and that onCreateView read the
        // original group from.
        productValues.put("FAVOURITES_GROUP", favouriteGroupId);
    }

    public String getProductName() {
        return (String) productValues.get("NAME");
    }

    public String getProductBarcode() {
        return (String) productValues.get("BARCODE");
    }
}
