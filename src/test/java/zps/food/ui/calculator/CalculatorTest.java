/*
 * Tests the Calculator page: values committed into five NutrientField views are checked against
 * limits, formatted, and coloured by food or drink thresholds, and a nutrient's info page places
 * the value on its scale. Before each test the app is launched from SplashScreen, put in touch
 * mode and switched to the calculator tab. Helpers type into a field's input, commit it by
 * pressing Done, by tapping a button or by moving to another field, and then read back the field's
 * text, value and background. Background colours are turned into the letters G, O, R and W, so the
 * expected colours of several fields fit into one string. Refusals are checked through
 * ShadowToast, whose count is reset after each refusal so that later checks start from zero.
 */
package zps.food.ui.calculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import zps.food.MainActivity;
import zps.food.R;
import zps.food.SplashScreen;
import zps.food.Start;
import zps.food.views.NutrientField;

/** Jobs 7 and 8: the Calculator page and the nutrient-info page it opens. */
@RunWith(Start.Host.class)
public class CalculatorTest {

    /**
     * Layout ids of the five NutrientField views, listed in the order that the colour strings
     * below use.
     */
    private static final int ENERGY = R.id.layout_field_energy, FAT = R.id.layout_field_fat, FASAT = R.id.layout_field_fasat,
            SUGAR = R.id.layout_field_sugar, SALT = R.id.layout_field_salt;

    private MainActivity activity;

    @Before
    public void openCalculatorPage() {
        // The launch starts at SplashScreen and yields the MainActivity it leads to.
        activity = Start.launch(new Intent(RuntimeEnvironment.getApplication(), SplashScreen.class));
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true); // a phone used by finger
        // Clicking the navigation item and idling the looper lets the calculator page be built
        // before fields are looked up by id.
        activity.findViewById(R.id.navigation_calculator).performClick();
        ShadowLooper.idleMainLooper();
    }

    private NutrientField field(int id) {
        return activity.findViewById(id);
    }

    private String shown(int id) {
        // Returns the input's text, which after a commit is the formatted display rather than the
        // raw entry; for example "0.346" shows as "0.35g".
        return field(id).getFieldInput().getText().toString();
    }

    /** Taps into the field's input (which empties it) and types the text. */
    private EditText type(int id, String text) {
        EditText input = field(id).getFieldInput();
        // Focus is requested before the text is set because gaining focus empties the input, so
        // text set first would be lost.
        input.requestFocus();
        input.setText(text);
        return input;
    }

    /** Types the text, presses Done and returns what the field then shows. */
    private String enter(int id, String text) {
        type(id, text).onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Idling runs the commit's follow-up work, such as formatting and any toast, before the
        // text is read.
        ShadowLooper.idleMainLooper();
        return shown(id);
    }

    private void tap(int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** G, O, R or W for the field's green, orange, red or white background. */
    private char colour(int id) {
        // Assumes that the field background is a ColorDrawable. The colour is compared with
        // resolved resource colours, because resource ids are not colour values.
        int colour = ((ColorDrawable) field(id).getBackground()).getColor();
        // Each pair holds a letter, stored as an int, and a colour resource id; the match casts
        // the letter back to a char.
        for (int[] c : new int[][]{{'G', R.color.vkjColorGreen}, {'O', R.color.vkjColorOrange}, {'R', R.color.vkjColorRed}, {'W', R.color.vkjColorWhite}}) {
            if (colour == activity.getColor(c[1])) return (char) c[0];
        }
        // Any other colour gives '?', so a mismatch shows up plainly in the failing string.
        return '?';
    }

    private String colours(int... ids) {
        StringBuilder s = new StringBuilder();
        for (int id : ids) s.append(colour(id));
        return s.toString();
    }

    /** Checks that the value just committed was refused with exactly this one toast and its field reset. */
    private void assertRefused(int id, int toast) {
        assertEquals(activity.getString(toast), ShadowToast.getTextOfLatestToast());
        // A count of exactly 1 also catches a second toast raised by the same commit.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("", shown(id));
        // -1 is the value the tests expect from an empty field, which differs from an entered 0.
        assertEquals(-1, field(id).getFieldValue(), 0);
        // Resetting lets the next refusal count from zero, and lets later assertNull checks see no
        // toast.
        ShadowToast.reset();
    }

    @Test
    public void calculatorTakesValuesFormatsThemAndColoursThemForFoodOrDrink() {
        // Energy is entered in kcal and shown in kJ too: 250 × 4.184 = 1046.
        assertEquals("1046 kJ / 250 kcal", enter(ENERGY, "250"));
        assertEquals("12.5g", enter(FAT, "12.5"));
        // A trailing zero is dropped ("1.0" shows as "1g"), and more decimals are rounded to two,
        // so 0.346 shows as "0.35".
        assertEquals("1g", enter(FASAT, "1.0"));
        assertEquals("30g", enter(SUGAR, "30"));
        assertEquals("0.35g", enter(SALT, "0.346"));
        assertNull(ShadowToast.getLatestToast());
        // As food: energy is white, fat 12.5 is orange (3 to 17.5), saturates 1 is green (under
        // 1.5), sugar 30 is red (over 22.5) and salt 0.35 is orange (0.3 to 1.5).
        assertEquals("WOGRO", colours(ENERGY, FAT, FASAT, SUGAR, SALT));

        // Switching to drink recolours the committed values without entering them again: fat 12.5
        // is over 8.75, saturates 1 is between 0.75 and 2.5, and sugar 30 is over 11.25.
        tap(R.id.button_drink);
        assertEquals("WRORO", colours(ENERGY, FAT, FASAT, SUGAR, SALT));
        tap(R.id.button_food);
        assertEquals("WOGRO", colours(ENERGY, FAT, FASAT, SUGAR, SALT));
    }

    @Test
    public void tappingANutrientOpensItsInfoPageWithTheValueOnItsScale() {
        enter(SUGAR, "30");
        type(FAT, "10");
        tap(FAT); // commits the 10 g being typed, then opens the page
        TextView title = activity.findViewById(R.id.nutrient_desc_title);
        View indicator = activity.findViewById(R.id.value_indicator);
        assertEquals(activity.getString(R.string.calc_fat_str), title.getText().toString());
        assertEquals(activity.getString(R.string.info_desc_fat), ((TextView) activity.findViewById(R.id.nutrient_desc_text)).getText().toString());
        // The scale's labels come in good, neutral and bad order from the food threshold array.
        assertEquals(Arrays.asList(activity.getResources().getStringArray(R.array.fat_thresh_food_str)), Arrays.asList(
                ((TextView) activity.findViewById(R.id.value_text_good)).getText().toString(),
                ((TextView) activity.findViewById(R.id.value_text_neutral)).getText().toString(),
                ((TextView) activity.findViewById(R.id.value_text_bad)).getText().toString()));
        // thresholds 3, 17.5, 35: 10 g lies in the second third of the scale
        assertEquals(View.VISIBLE, indicator.getVisibility());
        // The scale is split into three equal thirds, with the value placed linearly inside its
        // third: 1/3 + (10 − 3)/14.5/3 ≈ 0.494.
        assertEquals(1 / 3f + (10 - 3) / 14.5f / 3, ((ConstraintLayout.LayoutParams) indicator.getLayoutParams()).verticalBias, 1e-4);
        // Fat is the first nutrient in the page order, so it has no back button.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.nutrient_desc_back).getVisibility());

        tap(R.id.nutrient_desc_forward);
        assertEquals(activity.getString(R.string.calc_fasat_str), title.getText().toString());
        assertEquals(View.INVISIBLE, indicator.getVisibility()); // no saturates entered
        tap(R.id.nutrient_desc_forward);
        assertEquals(activity.getString(R.string.calc_sugar_str), title.getText().toString());
        assertEquals(View.VISIBLE, indicator.getVisibility());
        // Sugar 30 lies in the top third, which starts at 22.5 and spans 22.5: 2/3 + 7.5/22.5/3 ≈
        // 0.778.
        assertEquals(2 / 3f + (30 - 22.5f) / 22.5f / 3, ((ConstraintLayout.LayoutParams) indicator.getLayoutParams()).verticalBias, 1e-4);
        tap(R.id.nutrient_desc_forward);
        assertEquals(activity.getString(R.string.calc_salt_str), title.getText().toString());
        // Salt is the last nutrient, so the forward button is hidden.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.nutrient_desc_forward).getVisibility());
        tap(R.id.nutrient_desc_back);
        assertEquals(activity.getString(R.string.calc_sugar_str), title.getText().toString());
        tap(R.id.desc_url);
        // The link starts an activity whose data is the sugar url resource.
        assertEquals(activity.getString(R.string.url_sugar), shadowOf(activity).getNextStartedActivity().getDataString());

        tap(R.id.back_button);
        // The info page is gone. The fat committed by the tap survives alongside the sugar and
        // keeps its food colour: 10 g is orange and 30 g is red.
        assertNull(activity.findViewById(R.id.nutrient_desc_title));
        assertEquals("10g", shown(FAT));
        assertEquals("30g", shown(SUGAR));
        assertEquals("OR", colours(FAT, SUGAR));
    }

    @Test
    public void coloursFollowTheFoodAndTheDrinkThresholdsAtAndAroundTheirLimits() {
        // value:colour as food, then as drink (below the first limit green, up to the second orange, above it red)
        Object[][] cases = {
                {FAT, "1.49:GG 1.5:GO 2.99:GO 3:OO 8.75:OO 8.76:OR 17.5:OR 17.51:RR"},
                {FASAT, "0.74:GG 0.75:GO 1.49:GO 1.5:OO 2.5:OO 2.51:OR 5:OR 5.01:RR"},
                {SUGAR, "2.49:GG 2.5:GO 4.99:GO 5:OO 11.25:OO 11.26:OR 22.5:OR 22.51:RR"},
                {SALT, "0.29:GG 0.3:OO 0.31:OO 0.75:OO 0.76:OR 1.5:OR 1.51:RR"}};
        // Each case string holds entries of the form value:XY, where X is the expected food colour
        // and Y the expected drink colour.
        for (Object[] nutrient : cases) {
            int id = (int) nutrient[0];
            for (String test : ((String) nutrient[1]).split(" ")) {
                String[] valueColours = test.split(":");
                // Each entry replaces the previous value in the same field, and the loop switches
                // back to food, so every entry is first checked as food.
                enter(id, valueColours[0]);
                assertEquals("food " + test, valueColours[1].charAt(0), colour(id));
                tap(R.id.button_drink);
                assertEquals("drink " + test, valueColours[1].charAt(1), colour(id));
                tap(R.id.button_food);
            }
        }
        // Values above a colour limit only change the colour; none of them raises a toast.
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void eachCheckRefusesWithItsToastAndResetsTheFieldButButterIsAccepted() {
        // 901 kcal is over the 900 kcal limit. The accepted 900 then shows 3766 kJ, because 900 ×
        // 4.184 = 3765.6, rounded.
        enter(ENERGY, "901");
        assertRefused(ENERGY, R.string.energyTooHigh);
        assertEquals("3766 kJ / 900 kcal", enter(ENERGY, "900"));
        // Any single field above 100 g is refused, here by 0.01 g.
        enter(FAT, "100.01");
        assertRefused(FAT, R.string.fieldTooHigh);
        enter(FASAT, "101"); // with no fat given yet
        assertRefused(FASAT, R.string.fieldTooHigh);
        // With 82 g of fat, saturates of 82.01 g exceed the fat and are refused with their own
        // toast.
        enter(FAT, "82");
        enter(FASAT, "82.01");
        assertRefused(FASAT, R.string.fasatTooHigh);

        // butter: saturates are part of the fat, not added to the total
        assertEquals(Arrays.asList("82g", "52g", "0.6g", "0.02g"),
                Arrays.asList(shown(FAT), enter(FASAT, "52"), enter(SUGAR, "0.6"), enter(SALT, "0.02")));
        assertNull(ShadowToast.getLatestToast());

        enter(SUGAR, "18"); // 82 + 18 + 0.02
        // Only the sugar field is reset by the refusal; the fat, saturates and salt are kept, as
        // the checks that follow confirm.
        assertRefused(SUGAR, R.string.sumTooHigh);
        assertEquals("17.98g", enter(SUGAR, "17.98")); // a total of exactly 100 g
        assertEquals(Arrays.asList("82g", "52g", "0.02g"), Arrays.asList(shown(FAT), shown(FASAT), shown(SALT)));
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void aValueCommittedByMovingToAnotherFieldOrByItsButtonIsCheckedAsEntered() {
        // The 150 g of fat is only typed here, so the refusal comes from the focus change alone.
        type(FAT, "150");
        type(SUGAR, "4"); // moving into sugar commits the fat
        assertRefused(FAT, R.string.fieldTooHigh);
        // The field button commits the 4 that is still typed in sugar.
        tap(R.id.field_button_sugar);
        assertEquals("4g", shown(SUGAR));

        type(FAT, "12");
        // Moving into saturates commits the fat of 12. The 20 of saturates waits for its button,
        // and is then refused for exceeding the fat.
        type(FASAT, "20");
        assertEquals("12g", shown(FAT));
        tap(R.id.field_button_fasat);
        assertRefused(FASAT, R.string.fasatTooHigh);
        type(FASAT, "2");
        // Focusing salt, even with empty text, commits the 2 typed in saturates.
        type(SALT, "");
        assertEquals("2g", shown(FASAT));
        // As food, fat 12 is orange, saturates 2 is orange (1.5 to 5) and sugar 4 is green (under
        // 5).
        assertEquals("OOG", colours(FAT, FASAT, SUGAR));
        assertNull(ShadowToast.getLatestToast());
    }

    /**
     * Gives W for a white border, '-' for the grey border colour and '?' for anything else, in
     * west, east, north, south order.
     */
    private String borders() {
        StringBuilder s = new StringBuilder();
        for (int id : new int[]{R.id.nutrients_border_west, R.id.nutrients_border_east, R.id.nutrients_border_north, R.id.nutrients_border_south}) {
            int colour = ((ColorDrawable) activity.findViewById(id).getBackground()).getColor();
            s.append(colour == activity.getColor(R.color.vkjColorWhite) ? 'W' : colour == activity.getColor(R.color.vkjColorGreyBorders01) ? '-' : '?');
        }
        return s.toString();
    }

    @Test
    public void bordersBetweenTwoFilledFieldsTurnWhite() {
        // west fat/sugar, east saturates/salt, north fat/saturates, south sugar/salt
        enter(FAT, "10");
        // One filled field turns no border white; a border turns white only once both fields
        // beside it hold values.
        assertEquals("----", borders());
        enter(SUGAR, "5");
        assertEquals("W---", borders());
        enter(FASAT, "2");
        assertEquals("W-W-", borders());
        enter(SALT, "1");
        assertEquals("WWWW", borders());
        field(FAT).getFieldInput().requestFocus(); // editing fat empties it
        // West (fat and sugar) and north (fat and saturates) turn grey again while east and south
        // stay white.
        assertEquals("-W-W", borders());
        enter(FAT, "150");
        // A refused 150 leaves the fat empty, so the borders stay as they were.
        assertEquals("-W-W", borders());
        enter(FAT, "9");
        assertEquals("WWWW", borders());
    }
}
