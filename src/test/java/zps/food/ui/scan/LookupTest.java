/*
 * Robolectric tests that type or deep-link barcodes and check what MainActivity shows. They cover
 * nutrient field colours by food and drink thresholds, greyed fields with footnotes and chips, the
 * eco and healthy declarations, nutrient info pages, the alcohol page and its slider, and the
 * recent list in SharedPreferences. They also cover the error paths: wrong format, an unknown code
 * leading to AddProduct, no network, and a failing server. The small helpers read a field's
 * background colour, resolve a colour resource, and parse the stored recent list.
 */
package zps.food.ui.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

import com.google.android.material.slider.Slider;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import zps.food.AddProduct;
import zps.food.Lookup;
import zps.food.MainActivity;
import zps.food.R;
import zps.food.Start;
import zps.food.views.NutrientField;
import zps.food.views.NutritionalValueRow;

@RunWith(Start.Host.class)
public class LookupTest {

    /**
     * Assumes the field background is a ColorDrawable; any other drawable throws
     * ClassCastException.
     */
    private static int colour(MainActivity activity, int field) {
        return ((ColorDrawable) activity.findViewById(field).getBackground()).getColor();
    }

    /**
     * Resolves a colour resource to the ARGB int that colour() returns, so the two can be compared
     * directly.
     */
    private static int colourOf(MainActivity activity, int colour) {
        return ContextCompat.getColor(activity, colour);
    }

    /**
     * The default "[]" gives an empty array when nothing is stored yet. Each element is the JSON
     * text of an object, so callers parse twice: getString, then new JSONObject.
     */
    private static JSONArray recent(MainActivity activity) throws Exception {
        SharedPreferences last10 = activity.getSharedPreferences("last10", Context.MODE_PRIVATE);
        return new JSONArray(last10.getString("last10Array", "[]"));
    }

    @Test
    public void typedFoodCodeOpensColouredProductPageAndIsStoredInRecent() throws Exception {
        MainActivity activity = Lookup.app();
        Lookup.type(activity, "3838888888881");

        // A valid product code ends on the product info page once Lookup.type returns.
        assertEquals(R.id.navigation_product_info, Lookup.page(activity));
        assertEquals("Polnozrnati piškoti", Lookup.text(activity.getWindow().getDecorView(), R.id.product_name_text));
        assertEquals("1941 kJ / 464 kcal", ((NutrientField) activity.findViewById(R.id.product_energy_field)).getFieldInput().getText().toString());
        // food thresholds: fat 18 above 17.5, saturates 4 and sugar 20 between, salt 0.5 between
        assertEquals(colourOf(activity, R.color.vkjColorRed), colour(activity, R.id.product_fat_field));
        assertEquals(colourOf(activity, R.color.vkjColorOrange), colour(activity, R.id.product_fasat_field));
        assertEquals(colourOf(activity, R.color.vkjColorOrange), colour(activity, R.id.product_sugar_field));
        // The recent list started empty, so the only lookup sits at index 0.
        assertEquals("3838888888881", new JSONObject(recent(activity).getString(0)).getString("BARCODE"));
    }

    @Test
    public void deepLinkBarcodeIsLookedUpOnTheScanPage() throws Exception {
        // The network is switched on before launch, because the VIEW intent's b parameter is
        // looked up as the activity starts.
        Lookup.stub();
        Start.internet(true);
        MainActivity activity = Start.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://food.example.org/p/?b=3838888888883")));
        // This code is the beer, so, as in the beer test, it ends on the alcohol page rather than
        // the product page.
        Lookup.until(() -> Lookup.page(activity) != R.id.navigation_scan);
        assertEquals(R.id.navigation_alcohol, Lookup.page(activity));
    }

    @Test
    public void drinkIsColouredByDrinkThresholds() throws Exception {
        MainActivity activity = Lookup.app();
        Lookup.type(activity, "3838888888882");
        // sugar 12 g/100 ml: red for a drink (above 11.25), where food would be orange
        assertEquals(colourOf(activity, R.color.vkjColorRed), colour(activity, R.id.product_sugar_field));
        // Fat is green here, so only sugar is judged against the stricter drink threshold.
        assertEquals(colourOf(activity, R.color.vkjColorGreen), colour(activity, R.id.product_fat_field));
    }

    @Test
    public void greyProductsAndSweetenersShowFootnotesAndChips() throws Exception {
        MainActivity activity = Lookup.app();
        Lookup.type(activity, "3838888888886");
        // For this product fat is greyed out and the second footnote row is shown while the third
        // is not.
        assertEquals(colourOf(activity, R.color.vkjColorGreyedOutField), colour(activity, R.id.product_fat_field));
        assertTrue(activity.findViewById(R.id.product_footnote_row2).isShown());
        assertFalse(activity.findViewById(R.id.product_footnote_row3).isShown());

        // Going back to the scan page first lets the next code open a fresh product page.
        Lookup.back(activity);
        Lookup.type(activity, "3838888888885");
        assertEquals(colourOf(activity, R.color.vkjColorGreyedOutField), colour(activity, R.id.product_sugar_field));
        // Only sugar is greyed for this product; salt keeps a threshold colour, and the third
        // footnote plus chips cf1 and cf3 appear.
        assertNotEquals(colourOf(activity, R.color.vkjColorGreyedOutField), colour(activity, R.id.product_salt_field));
        assertTrue(activity.findViewById(R.id.product_footnote_row3).isShown());
        assertTrue(activity.findViewById(R.id.cf1).isShown());
        assertTrue(activity.findViewById(R.id.cf3).isShown());
        assertFalse(activity.findViewById(R.id.cf2).isShown());
    }

    @Test
    public void healthyDeclarationOpensNutritionalValuesAndEcoMarkItsDialog() throws Exception {
        MainActivity activity = Lookup.app();
        Lookup.type(activity, "3838888888884");

        activity.findViewById(R.id.itemEcoDeclaration).performClick();
        AlertDialog eco = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(Lookup.text(eco.getWindow().getDecorView(), R.id.tvDeclaration1).endsWith("Kmetijstvo EU"));
        assertTrue(Lookup.text(eco.getWindow().getDecorView(), R.id.tvDeclaration2).endsWith("SI-EKO-001"));
        // The eco dialog is dismissed with OK before the next declaration is tapped.
        eco.findViewById(R.id.bOk).performClick();

        activity.findViewById(R.id.itemHealthyDeclaration).performClick();
        // Idling the main looper lets the navigation to the nutritional values page run before its
        // views are checked.
        ShadowLooper.idleMainLooper();
        NutritionalValueRow protein = activity.findViewById(R.id.nutritional_value_row_prot);
        assertTrue(protein.isShown());
        assertTrue(Lookup.text(activity.getWindow().getDecorView(), R.id.nutritional_claim).contains("Vir beljakovin"));

        // Back from the nutritional values page returns to the product page, again after idling
        // the looper.
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.findViewById(R.id.product_name_text).isShown());
    }

    @Test
    public void tappingANutrientOpensItsInfoPageAndBackReturns() throws Exception {
        MainActivity activity = Lookup.app();
        Lookup.type(activity, "3838888888881");
        activity.findViewById(R.id.product_sugar_field).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(activity.getString(R.string.calc_sugar_str), Lookup.text(activity.getWindow().getDecorView(), R.id.nutrient_desc_title));
        // The bad-value text is element 2 of the food sugar thresholds array, so the sugar page
        // uses the food thresholds for this product.
        assertEquals(activity.getResources().getStringArray(R.array.sugar_thresh_food_str)[2], Lookup.text(activity.getWindow().getDecorView(), R.id.value_text_bad));
        // Forward moves from the sugar page to the salt page.
        activity.findViewById(R.id.nutrient_desc_forward).performClick();
        assertEquals(activity.getString(R.string.calc_salt_str), Lookup.text(activity.getWindow().getDecorView(), R.id.nutrient_desc_title));

        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.findViewById(R.id.product_sugar_field).isShown());
    }

    @Test
    public void beerOpensAlcoholPageWithSnappingSliderAndAlternatingWarnings() throws Exception {
        MainActivity activity = Lookup.app();
        Lookup.type(activity, "3838888888883");

        assertEquals(R.id.navigation_alcohol, Lookup.page(activity));
        // Values use a decimal comma; the default serving is 2,5 dcl, counted as one measure.
        assertEquals("4,9 vol. %", Lookup.text(activity.getWindow().getDecorView(), R.id.tvAlcoholPercentage));
        assertEquals("2,5 dcl (št. meric: 1)", Lookup.text(activity.getWindow().getDecorView(), R.id.tvMericeDcl));
        assertEquals(activity.getString(R.string.alcohol_message_1), Lookup.text(activity.getWindow().getDecorView(), R.id.tvAlcoholMessage));

        Slider slider = activity.findViewById(R.id.rsSlider);
        slider.setValue(1.7f); // 4.25 dl snaps to the 5 dl serving
        // The slider lands on 2, the 5 dl serving, so the measure count becomes 2 and the energy
        // is shown for that serving.
        assertEquals(2f, slider.getValue(), 0.001);
        assertEquals("5 dcl (št. meric: 2)", Lookup.text(activity.getWindow().getDecorView(), R.id.tvMericeDcl));
        assertEquals("900 kJ / 215 kcal", ((NutrientField) activity.findViewById(R.id.product_energy_field)).getFieldInput().getText().toString());

        Lookup.back(activity);
        Lookup.type(activity, "3838888888883");
        // A second lookup of the same beer shows a different warning from the first, so the
        // messages alternate between lookups.
        assertNotEquals(activity.getString(R.string.alcohol_message_1), Lookup.text(activity.getWindow().getDecorView(), R.id.tvAlcoholMessage));
    }

    @Test
    public void alcoholOfAGroupWithNoServingsStillOpensItsPage() throws Exception {
        MainActivity activity = Lookup.app();
        Lookup.type(activity, "3838888888887"); // cider, group 10069901

        assertEquals(R.id.navigation_alcohol, Lookup.page(activity));
        assertEquals("Jabolčnik", Lookup.text(activity.getWindow().getDecorView(), R.id.product_name_text));
        assertEquals("4,5 vol. %", Lookup.text(activity.getWindow().getDecorView(), R.id.tvAlcoholPercentage));
    }

    @Test
    public void recentListKeepsTenNewestLastWithoutDuplicates() throws Exception {
        MainActivity activity = Lookup.app();
        // Ten stored entries with codes "100000000000" + i, that is 1000000000000 to
        // 1000000000009, fill the list.
        JSONArray full = new JSONArray();
        for (int i = 0; i < 10; i++) {
            full.put(new JSONObject().put("BARCODE", "100000000000" + i).toString());
        }
        activity.getSharedPreferences("last10", Context.MODE_PRIVATE).edit().putString("last10Array", full.toString()).commit();

        // A new code drops the oldest entry (…0), so …1 moves to index 0 and the new code takes
        // index 9.
        Lookup.type(activity, "38300018");
        JSONArray recent = recent(activity);
        assertEquals(10, recent.length());
        assertEquals("1000000000001", new JSONObject(recent.getString(0)).getString("BARCODE"));
        assertEquals("38300018", new JSONObject(recent.getString(9)).getString("BARCODE"));

        Lookup.back(activity);
        // Trace: after 38300018 the list is […1–…9, 38300018]. Adding 3838888888881 drops …1,
        // giving […2–…9, 38300018, 3838888888881]. Typing 38300018 again removes its old copy and
        // appends it, so the list stays at 10 with 3838888888881 at index 8.
        Lookup.type(activity, "3838888888881");
        Lookup.back(activity);
        Lookup.type(activity, "38300018");
        recent = recent(activity);
        assertEquals(10, recent.length());
        assertEquals("3838888888881", new JSONObject(recent.getString(8)).getString("BARCODE"));
        assertEquals("38300018", new JSONObject(recent.getString(9)).getString("BARCODE"));
    }

    @Test
    public void wrongLengthUnknownCodeAndNoNetwork() throws Exception {
        MainActivity activity = Lookup.app();
        // A five-digit code is rejected with a toast before any lookup, and the scan page stays.
        Lookup.type(activity, "12345");
        assertEquals(activity.getString(R.string.toast_wrong_code_format), ShadowToast.getTextOfLatestToast());
        assertEquals(R.id.navigation_scan, Lookup.page(activity));

        // A well-formed code with no product opens the not-found dialog, and No just closes it.
        Lookup.type(activity, "3830000000000");
        AlertDialog notFound = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(notFound.isShowing());
        notFound.findViewById(R.id.bNo).performClick();
        assertFalse(notFound.isShowing());

        Lookup.type(activity, "3830000000000");
        ShadowDialog.getLatestDialog().findViewById(R.id.bYes).performClick();
        // Yes starts AddProduct and passes the barcode in the UPLOAD_PRODUCT_2 extra.
        Intent addProduct = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddProduct.class.getName(), addProduct.getComponent().getClassName());
        assertEquals("3830000000000", addProduct.getStringExtra("UPLOAD_PRODUCT_2"));

        Start.internet(false);
        ((EditText) activity.findViewById(R.id.etBarcode)).setText("3838888888881");
        activity.findViewById(R.id.ivBarcode).performClick();
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.dialogErrorContentNetwork), Lookup.text(error.getWindow().getDecorView(), R.id.tvParagraph));
        assertEquals(R.id.navigation_scan, Lookup.page(activity));
        // OK enables the lookup button again
        error.findViewById(R.id.bOk).performClick();
        assertTrue(activity.findViewById(R.id.ivBarcode).isEnabled());
    }

    @Test
    public void aFailedLookupSaysSoAndEnablesTheButtonAgain() throws Exception {
        MainActivity activity = Lookup.app();
        ((EditText) activity.findViewById(R.id.etBarcode)).setText("3838888888888"); // the stand-in answers 503
        // The lookup button is disabled while a lookup runs; waiting for it to be enabled again
        // means the failed answer has been handled.
        activity.findViewById(R.id.ivBarcode).performClick();
        Lookup.until(() -> activity.findViewById(R.id.ivBarcode).isEnabled());

        assertTrue(activity.findViewById(R.id.ivBarcode).isEnabled());
        // A failing server gives the general error toast, and the scan page stays.
        assertEquals(activity.getString(R.string.dialogErrorGeneral), ShadowToast.getTextOfLatestToast());
        assertEquals(R.id.navigation_scan, Lookup.page(activity));
    }
}
