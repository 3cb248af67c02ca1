/*
 * Shows an alcoholic product's name, strength and energy, and lets the user choose a number of
 * servings on a slider, which is snapped to fixed volumes and converted to decilitres and energy.
 * Product values come from the navigation arguments, or from the saved state when the fragment is
 * re-created. The GROUP_ID value picks a product group, which sets the serving size, slider range,
 * icon and threshold array that the change listener uses. The fragment also takes over the
 * activity's favourite and camera buttons and resets them in onDestroy. A warning message is
 * chosen from ten, alternating between the first one and a random one through a stored
 * LocalStorage integer.
 */
package zps.food.ui.scan;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.android.material.slider.Slider;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Objects;
import java.util.Random;

import zps.food.AddProduct;
import zps.food.MainActivity;
import zps.food.R;
import zps.food.util.LocalStorage;
import zps.food.util.ProductValues;
import zps.food.views.NutrientField;

public class AlcoholContentFragment extends Fragment {
    private static final String TAG = "AlcoholContentFragment";
    /**
     * The first is the LocalStorage key for the warning state; the second is the intent extra key
     * under which the barcode is sent to AddProduct.
     */
    private static final String RANDOM_WARNING_NUMBER = "RANDOM_WARNING_NUMBER", UPLOAD_PRODUCT_BARCODE = "UPLOAD_PRODUCT_2";
    /**
     * Saved under "random" in onSaveInstanceState, then rewritten whenever setAlcoholRandomWarning
     * runs.
     */
    private int randomWarningNum = 1;
    /**
     * Keys read here are NAME, ALCOHOL_CONTENT, GROUP_ID, FAVOURITES_GROUP, BARCODE, ENERA and
     * ENERACAL; GROUP_ID and FAVOURITES_GROUP must be present or unboxing throws.
     */
    private HashMap<String, Object> productValues;

    private ImageButton favouritesButton;
    private ImageButton mButtonCamera;

    /**
     * Remains NEZNANO when GROUP_ID matches none of the ranges in onCreateView, which leaves
     * mericaDl at 0 and the threshold array empty.
     */
    private PRODUCT_GROUP product_group = PRODUCT_GROUP.NEZNANO;
    private enum PRODUCT_GROUP {VINO, PIVO, RADLER, ZGANA_PIJACA, NEZNANO}

    /**
     * mericaDl is the decilitres in one serving, so slider value times mericaDl gives decilitres.
     * currThreshold stays empty for an unknown group, so its slider snaps to nothing.
     */
    private float mericaDl = 0, currThreshold[] = {};
    /**
     * Thresholds are in decilitres; the listener compares slider value times mericaDl against them
     * and moves the slider to the nearest one.
     */
    private final float RADLER_THRESHOLDS[] = new float[]{0, 1, 2, 2.5f, 3.3f, 5, 5.7f, 6.6f, 7.5f, 10};
    private final float BEER_THRESHOLDS[] = new float[]{0, 1, 2, 2.5f, 3.3f, 5, 5.7f, 6.6f, 7.5f, 10, 12.5f};
    private final float WINE_THRESHOLDS[] = new float[]{0, 0.5f, 1, 1.5f, 2};
    private final float BRANDY_THRESHOLDS[] = new float[]{0, 0.15f, 0.3f, 0.45f, 0.6f, 1};

    public AlcoholContentFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both buttons belong to MainActivity and outlive this fragment, so the icon goes back to
        // white and the click listener that captured productValues is removed.
        favouritesButton.setImageResource(R.drawable.ico_priljubljene_white);
        mButtonCamera.setOnClickListener(null);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Stores the product map and warning number so onCreateView can rebuild from the bundle
        // without navigation arguments.
        ProductValues.saveToBundle(outState, productValues);
        outState.putInt("random", randomWarningNum);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            productValues = ProductValues.fromBundle(savedInstanceState);
            randomWarningNum = savedInstanceState.getInt("random");
        } else {
            // get product attributes passed in the navigation arguments
            AlcoholContentFragmentArgs args = AlcoholContentFragmentArgs.fromBundle(getArguments());
            // Throws if no product values were passed.
            productValues = Objects.requireNonNull(args.getProductValues()).getProductProperties();
        }
        View root = inflater.inflate(R.layout.fragment_alcohol_content, container, false);

        TextView productNameTextView = root.findViewById(R.id.product_name_text);
        NutrientField energyField = root.findViewById(R.id.product_energy_field);
        Slider slider = root.findViewById(R.id.rsSlider);
        TextView alcoholPercentageTextView = root.findViewById(R.id.tvAlcoholPercentage);
        ImageView alcoholMessageIV = root.findViewById(R.id.ivAlcoholMessage);
        TextView alcoholMessageTV = root.findViewById(R.id.tvAlcoholMessage);
        TextView pillButtonTextView = root.findViewById(R.id.tvPillButton);
        TextView perUnitText = root.findViewById(R.id.tv_per_unit);

        // set product name and get alcoholic content of product
        String productName = (String) productValues.get("NAME");
        // %.1f follows the default locale, and any dot is then turned into a comma, so 5.0 always
        // shows as "5,0".
        String ct = String.format("%.1f", (Double) productValues.get("ALCOHOL_CONTENT")).replace('.', ',');
        int groupId = Objects.requireNonNull((Integer) productValues.get("GROUP_ID"));

        // custom slider labels and values
        TextView tvSliderCT = root.findViewById(R.id.tvSliderCT);
        TextView tvSliderRT = root.findViewById(R.id.tvSliderRT);
        TextView tvMericeDcl = root.findViewById(R.id.tvMericeDcl);

        // replace app bar icons
        MainActivity mainActivity = (MainActivity) requireActivity();
        // A FAVOURITES_GROUP of -1 keeps the white icon; any other value shows the filled one.
        favouritesButton = mainActivity.mButtonAddFavourite;
        if (Objects.requireNonNull((Integer) productValues.get("FAVOURITES_GROUP")) != -1)
            favouritesButton.setImageResource(R.drawable.ico_priljubljene_fill);
        favouritesButton.setVisibility(View.VISIBLE);

        mButtonCamera = mainActivity.mButtonCamera;
        // Opens AddProduct with this product's barcode attached under UPLOAD_PRODUCT_BARCODE.
        mButtonCamera.setOnClickListener(view -> {
            Intent intent = new Intent(getContext(), AddProduct.class);
            intent.putExtra(UPLOAD_PRODUCT_BARCODE, (String) productValues.get("BARCODE"));
            startActivity(intent);
        });
        mButtonCamera.setVisibility(View.VISIBLE);

        energyField.setFieldType(NutrientField.FieldType.ENERGY);

        // fill in product name, alcoholic content, randomWarning message and percentage
        productNameTextView.setText(productName);
        // The label text depends on the value: halves 0.5 to 4.5 and the values 3 and 4 share one
        // ending, 1 and 2 each have their own, and 0 and all other values get a fourth. For
        // example, 1.5 becomes "1.5 merice".
        slider.setLabelFormatter(val -> {
            if (val == 0)
                return val + " meric";
            else if (val == 0.5f || val == 1.5f || val == 2.5f || val == 3.5f || val == 4.5f)
                return val + " merice";
            else if (val == 1)
                return val + " merica";
            else if (val == 2)
                return val + " merici";
            else if (val == 3 || val == 4)
                return val + " merice";
            else
                return val + " meric";
        });
        alcoholPercentageTextView.setText(ct + " vol. %");
        // One message is picked each time the view is created, which also advances the stored
        // alternating state.
        setAlcoholRandomWarning(getContext(), alcoholMessageIV, alcoholMessageTV);

        // custom pill button
        pillButtonTextView.setOnClickListener(view -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.link_questionnaire_alcohol)))));

        // compute amount of drinks based on product type (group id)
        ImageView typeImageView = root.findViewById(R.id.ivAlcoholTypeImage);

        // Maps the group id onto a product group; ids outside every listed range keep the NEZNANO
        // default.
        if ((groupId == 10060201) || (groupId == 10060202))
            product_group = PRODUCT_GROUP.PIVO;
        else if (((groupId >= 10060301) && (groupId <= 10060314)))
            product_group = PRODUCT_GROUP.VINO;
        else if (((groupId == 10060401) || (groupId == 10060402)))
            product_group = PRODUCT_GROUP.ZGANA_PIJACA;
        else if (((groupId >= 10060101) && (groupId <= 10060103)) ||
                ((groupId >= 10060501) && (groupId <= 10060505)) ||
                ((groupId == 10060601) || (groupId == 10060602)))
            product_group = PRODUCT_GROUP.RADLER;
        // Each group sets decilitres per serving, the slider maximum in servings, the icon and the
        // threshold set. For PIVO, 5 servings of 2.5 dl gives 12.5 dl, the last beer threshold.
        if (product_group == PRODUCT_GROUP.PIVO) {
            mericaDl = 2.5f;
            typeImageView.setImageResource(R.drawable.ic_beer);
            slider.setValueTo(5);
            currThreshold = BEER_THRESHOLDS;
        } else if (product_group == PRODUCT_GROUP.RADLER) {
            mericaDl = 5;
            typeImageView.setImageResource(R.drawable.ic_beer);
            slider.setValueTo(2);
            currThreshold = RADLER_THRESHOLDS;
        } else if (product_group == PRODUCT_GROUP.VINO) {
            mericaDl = 1;
            typeImageView.setImageResource(R.drawable.ic_wine);
            slider.setValueTo(2);
            currThreshold = WINE_THRESHOLDS;
        } else if (product_group == PRODUCT_GROUP.ZGANA_PIJACA) {
            mericaDl = 0.3f;
            typeImageView.setImageResource(R.drawable.ic_brandy);
            // 3.3333333 is formatted to two decimals and any comma is replaced so parseFloat
            // accepts it in comma locales, giving a maximum of 3.33 servings, which is 0.999 dl.
            slider.setValueTo(Float.parseFloat(String.format("%.2f", 3.3333333f).replace(",", ".")));
            currThreshold = BRANDY_THRESHOLDS;
        }

        // The middle label shows half the maximum in decilitres, without decimals when it is
        // whole. For wine, 2 / 2 * 1 gives "1"; for beer, 5 / 2 * 2.5 = 6.25 gives "6,3".
        if (((slider.getValueTo() / 2) * mericaDl) % 1 == 0)
            tvSliderCT.setText(String.format("%.0f", slider.getValueTo() / 2 * mericaDl) + getString(R.string.alcohol_unit_dcl));
        else
            tvSliderCT.setText(String.format("%.1f", slider.getValueTo() / 2 * mericaDl).replace('.', ',') + getString(R.string.alcohol_unit_dcl));
        // The right label shows the full maximum in decilitres, for beer 5 * 2.5 = "12,5".
        if ((slider.getValueTo() * mericaDl) % 1 == 0)
            tvSliderRT.setText(String.format("%.0f", slider.getValueTo() * mericaDl) + getString(R.string.alcohol_unit_dcl));
        else
            tvSliderRT.setText(String.format("%.1f", slider.getValueTo() * mericaDl).replace('.', ',') + getString(R.string.alcohol_unit_dcl));

        Double energyKJ = (Double) productValues.get("ENERA");
        Double energyKcal = (Double) productValues.get("ENERACAL");

        // On each change the value is snapped to the nearest threshold, then the energy field and
        // volume text are recomputed from the snapped value.
        slider.addOnChangeListener((rSlider, value, fromUser) -> {
            // snap the slider to the nearest threshold
            for (int i = 0; i < currThreshold.length; i++) {
                // Each threshold owns the interval from halfway to its lower neighbour up to
                // halfway to its upper one; the first starts at itself and the last ends at
                // itself. For beer at 1.1 servings, 2.75 dl falls in threshold 2.5's window of
                // 2.25 up to 2.9 and snaps to 1.00 serving. The first branch reads
                // currThreshold[1], so a non-empty array needs at least two entries.
                float minTh, maxTh;
                if (i == 0) {
                    minTh = currThreshold[i];
                    maxTh = minTh + (currThreshold[i + 1] - minTh) / 2;
                } else if (i == currThreshold.length - 1) {
                    minTh = currThreshold[i - 1] + (currThreshold[i] - currThreshold[i - 1]) / 2;
                    maxTh = currThreshold[i];
                } else {
                    minTh = currThreshold[i - 1] + (currThreshold[i] - currThreshold[i - 1]) / 2;
                    maxTh = currThreshold[i] + (currThreshold[i + 1] - currThreshold[i]) / 2;
                }

                if ((value*mericaDl >= minTh) && (value*mericaDl < maxTh)) {
                    // Converts the threshold back into slider units rounded to two decimals, going
                    // through a dot-separated string so parseFloat works in any locale.
                    String reformed = String.format("%.2f", (currThreshold[i] / mericaDl)).replace(",", ".");
                    value = Float.parseFloat(reformed);
                    try {
                        rSlider.setValue(value);
                    } catch (NullPointerException e) {
                        Log.e(TAG, "onCreateView: null value: " + e);
                        throw e;
                    }
                }
            }

            // ENERA and ENERACAL are treated as per-decilitre values, as the per-unit text states,
            // so energy is value servings times mericaDl dl times that figure. Beer at 1 serving
            // with 180 kJ gives 450 kJ.
            if (energyKJ != null && energyKcal != null) {
                energyField.setNonEditableText(mericaDl * energyKJ * value, mericaDl * energyKcal * value);
            }
            // The volume is rounded to two decimals, and DecimalFormat "0.####" then drops
            // trailing zeros. Brandy at 3.33 servings gives 0.999 dl, then "1.00", then "1".
            String floatingValue = String.format("%.2f", mericaDl * value).replace(",", ".");
            DecimalFormat df = new DecimalFormat("0.####");
            double roundedDouble = Double.parseDouble(floatingValue);

            String formattedValue = df.format(roundedDouble).replace('.', ',');

            energyField.setTitleString(formattedValue);
            // The serving count is shown whole when it has no fraction, otherwise with two
            // decimals, with any dot turned into a comma.
            tvMericeDcl.setText(String.format("%s dcl (št. meric: %s)", formattedValue,
                    (value % 1 == 0) ? String.format("%.0f", value).replace('.', ',') : String.format("%.2f", value).replace('.', ',')));
        });
        // Moving to the maximum first makes the next call a real change even if the slider already
        // sits at 1, so the listener fills in the texts for an initial single serving.
        slider.setValue(slider.getValueTo());
        slider.setValue(1);

        perUnitText.setText(String.format("%.0f kJ / %.0f kcal na 1 dcl", energyKJ, energyKcal));

        return root;
    }

    /**
     * Cycle through random warning messages
     */
    private void setRandomWarning(Context context, ImageView alcoholMessageIV, TextView alcoholMessageTV) {
        switch (randomWarningNum = LocalStorage.getInt(context, RANDOM_WARNING_NUMBER)) {
            case 1:
                alcoholMessageIV.setImageResource(R.drawable.ic_alkohol_lahko_povzroci_raka);
                alcoholMessageTV.setText(getResources().getString(R.string.alcohol_message_1));
                break;
            case 2:
                alcoholMessageIV.setImageResource(R.drawable.ic_alkohol_lahko_povzroci_tezave_v_dusevnem_zdravju);
                alcoholMessageTV.setText(getResources().getString(R.string.alcohol_message_2));
                break;
            case 3:
                alcoholMessageIV.setImageResource(R.drawable.ic_alkohol_lahko_povzroci_zasvojenost);
                alcoholMessageTV.setText(getResources().getString(R.string.alcohol_message_3));
                break;
            case 4:
                alcoholMessageIV.setImageResource(R.drawable.ic_alkohol_poveca_tveganje_za_nasilje);
                alcoholMessageTV.setText(getResources().getString(R.string.alcohol_message_4));
                break;
            case 5:
                alcoholMessageIV.setImageResource(R.drawable.ic_alkohol_skodi_nerojemeu_otroku);
                alcoholMessageTV.setText(getResources().getString(R.string.alcohol_message_5));
                break;
            case 6:
                alcoholMessageIV.setImageResource(R.drawable.ic_alkohol_zvisuje_tveganje_za_nezgode_in_poskodbe);
                alcoholMessageTV.setText(getResources().getString(R.string.alcohol_message_6));
                break;
            case 7:
                alcoholMessageIV.setImageResource(R.drawable.ic_mozgani_otroka_in_mladostnika_so_se_posebej_obcutljivi_na_alkohol);
                alcoholMessageTV.setText(getResources().getString(R.string.alcohol_message_7));
                break;
            case 8:
                alcoholMessageIV.setImageResource(R.drawable.ic_ne_pij_alkohola_ce_jemljes_zdravila);
                alcoholMessageTV.setText(getResources().getString(R.string.alcohol_message_8));
                break;
            case 9:
                alcoholMessageIV.setImageResource(R.drawable.ic_ne_pij_alkohola_ko_upravljas_s_stroji);
                alcoholMessageTV.setText(getResources().getString(R.string.alcohol_message_9));
                break;
            case 10:
                alcoholMessageIV.setImageResource(R.drawable.ic_ne_pij_alkohola_ko_vozis);
                alcoholMessageTV.setText(getResources().getString(R.string.alcohol_message_10));
                break;
        }

        // update to the next random number
        randomWarningNum++;
        if (randomWarningNum > 10) randomWarningNum = 1;
        LocalStorage.saveInt(context, RANDOM_WARNING_NUMBER, randomWarningNum);
    }


    /**
     * Alcohol warning: the first message and a random one are shown alternately
     */
    private void setAlcoholRandomWarning(Context context, ImageView alcoholMessageIV, TextView alcoholMessageTV) {
        boolean firstMessageShown = false;
        // LocalStorage is read and its value decides the branch before randomWarningNum is
        // overwritten.
        if ((randomWarningNum = LocalStorage.getInt(context, RANDOM_WARNING_NUMBER)) != 0) {  // if nonzero, show the first message, otherwise randomize (the stored state alternates between 0 & 1)
            firstMessageShown = true;
            randomWarningNum = 1;
        } else
            randomWarningNum = new Random().nextInt(9) + 2;
        switch (randomWarningNum) {
            case 1:
                alcoholMessageIV.setImageResource(R.drawable.ic_alkohol_lahko_povzroci_raka);
                alcoholMessageTV.setText(getResources().getString(R.string.alcohol_message_1));
                break;
            case 2:
                alcoholMessageIV.setImageResource(R.drawable.ic_alkohol_lahko_povzroci_tezave_v_dusevnem_zdravju);
                alcoholMessageTV.setText(getResources().getString(R.string.alcohol_message_2));
                break;
            case 3:
                alcoholMessageIV.setImageResource(R.drawable.ic_alkohol_lahko_povzroci_zasvojenost);
                alcoholMessageTV.setText(getResources().getString(R.string.alcohol_message_3));
                break;
            case 4:
                alcoholMessageIV.setImageResource(R.drawable.ic_alkohol_poveca_tveganje_za_nasilje);
                alcoholMessageTV.setText(getResources().getString(R.string.alcohol_message_4));
                break;
            case 5:
                alcoholMessageIV.setImageResource(R.drawable.ic_alkohol_skodi_nerojemeu_otroku);
                alcoholMessageTV.setText(getResources().getString(R.string.alcohol_message_5));
                break;
            case 6:
                alcoholMessageIV.setImageResource(R.drawable.ic_alkohol_zvisuje_tveganje_za_nezgode_in_poskodbe);
                alcoholMessageTV.setText(getResources().getString(R.string.alcohol_message_6));
                break;
            case 7:
                alcoholMessageIV.setImageResource(R.drawable.ic_mozgani_otroka_in_mladostnika_so_se_posebej_obcutljivi_na_alkohol);
                alcoholMessageTV.setText(getResources().getString(R.string.alcohol_message_7));
                break;
            case 8:
                alcoholMessageIV.setImageResource(R.drawable.ic_ne_pij_alkohola_ce_jemljes_zdravila);
                alcoholMessageTV.setText(getResources().getString(R.string.alcohol_message_8));
                break;
            case 9:
                alcoholMessageIV.setImageResource(R.drawable.ic_ne_pij_alkohola_ko_upravljas_s_stroji);
                alcoholMessageTV.setText(getResources().getString(R.string.alcohol_message_9));
                break;
            case 10:
                alcoholMessageIV.setImageResource(R.drawable.ic_ne_pij_alkohola_ko_vozis);
                alcoholMessageTV.setText(getResources().getString(R.string.alcohol_message_10));
                break;
        }

        // store the alternating state
        if (firstMessageShown)
            randomWarningNum = 0;
        LocalStorage.saveInt(context, RANDOM_WARNING_NUMBER, randomWarningNum);
    }

    /**
     * Returns the field itself, so changes the caller makes show up in this fragment and in its
     * saved state.
     */
    public HashMap<String, Object> getValues() {
        return productValues;
    }

    public int getFavouriteGroupId() {
        // Throws if the key is missing; -1 is the value that means no favourites group.
        return Objects.requireNonNull((Integer) productValues.get("FAVOURITES_GROUP"));
    }

    public void setFavouriteGroupId(int groupId) {
        // Changes only the map, so the saved state and getter see the new id; the favourite icon
        // is not updated here.
        productValues.put("FAVOURITES_GROUP", groupId);
    }

    public String getProductName() {
        return (String) productValues.get("NAME");
    }

    public String getProductBarcode() {
        return (String) productValues.get("BARCODE");
    }
}
