/*
 * Builds a table row entirely in code, split into two equal halves by a 1 dp grey divider. The
 * left half holds a bold title and a spinner of comparison options; the right half holds a row of
 * five nutrient icons above an energy label. Callers get the spinner through getSelectSpinner to
 * react to a choice, then call exposeIcon to highlight the matching icon by dimming the other
 * three nutrient icons. Every size goes through dp, so the layout scales with screen density.
 */
package zps.food.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;

import java.util.Arrays;
import java.util.List;

import zps.food.R;

public class CompareRow extends TableRow {

    private Spinner selectSpinner;
    private ImageView icoFat;
    private ImageView icoFasat;
    private ImageView icoSugar;
    private ImageView icoSalt;

    public CompareRow(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CompareRow(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        ConstraintLayout constraintLayout = new ConstraintLayout(context);
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        TableRow iconTableRow = new TableRow(context);
        TableRow energyTableRow = new TableRow(context);
        TextView compareTitle = new TextView(context);
        selectSpinner = new CustomSpinner(context);
        icoFat = new ImageView(context);
        icoFasat = new ImageView(context);
        icoSugar = new ImageView(context);
        icoSalt = new ImageView(context);
        ImageView icoKJ = new ImageView(context);
        TextView kJTextView = new TextView(context);
        View divider = new View(context);
        divider.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.vkjColorGreyBorders01, null));

        // Each child gets a generated id because the ConstraintLayout constraints below refer to
        // views by id; without ids they could not name the title or the parent.
        constraintLayout.setId(View.generateViewId());
        linearLayout.setId(View.generateViewId());
        iconTableRow.setId(View.generateViewId());
        energyTableRow.setId(View.generateViewId());
        compareTitle.setId(View.generateViewId());
        selectSpinner.setId(View.generateViewId());
        icoFat.setId(View.generateViewId());
        icoFasat.setId(View.generateViewId());
        icoSugar.setId(View.generateViewId());
        icoSalt.setId(View.generateViewId());
        icoKJ.setId(View.generateViewId());
        kJTextView.setId(View.generateViewId());
        divider.setId(View.generateViewId());

        compareTitle.setText(R.string.compare_view_title_str);
        compareTitle.setTextColor(ResourcesCompat.getColor(getResources(), R.color.vkjColorGrey, null));
        compareTitle.setTypeface(ResourcesCompat.getFont(context, R.font.roboto_bold));
        compareTitle.setTextSize(15f);

        icoFat.setImageResource(R.drawable.ico_fat_black);
        icoFasat.setImageResource(R.drawable.ico_fasat_black);
        icoSugar.setImageResource(R.drawable.ico_sugar_black);
        icoSalt.setImageResource(R.drawable.ico_salt_black);
        icoKJ.setImageResource(R.drawable.ico_energyvalue2);

        kJTextView.setText(R.string.kj_kcal_str);
        kJTextView.setTextSize(9f);

        // Items come from a string array resource. CustomAdapter draws the closed spinner itself
        // and uses spinner_dropdown_item for the open list, and smallerText shrinks the closed
        // text to 12.
        List<String> spinnerItems = Arrays.asList(getResources().getStringArray(R.array.spinner_compare_items));
        CustomAdapter adapter = new CustomAdapter<>(context, R.layout.spinner_dropdown_item, spinnerItems);
        adapter.smallerText = true;
        selectSpinner.setAdapter(adapter);
        // Pushes the drop-down list 41 dp lower; at density 2.0 that is 82 pixels.
        selectSpinner.setDropDownVerticalOffset(dp(41));

        constraintLayout.addView(compareTitle);
        constraintLayout.addView(selectSpinner);

        // contraint for the 'compareTitle'
        ConstraintLayout.LayoutParams compareTitleLayoutParams = (ConstraintLayout.LayoutParams) compareTitle.getLayoutParams();
        // The cast works only because addView has already given the title ConstraintLayout's
        // default params; reading them before addView would return null.
        compareTitleLayoutParams.bottomToBottom = constraintLayout.getId();
        compareTitleLayoutParams.topToTop = constraintLayout.getId();
        compareTitleLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        compareTitleLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        compareTitleLayoutParams.startToStart = constraintLayout.getId();
        compareTitleLayoutParams.setMarginStart(dp(20));
        compareTitleLayoutParams.topMargin = dp(20);
        compareTitleLayoutParams.bottomMargin = dp(20);

        // contraint for the 'selectSpinner'
        ConstraintLayout.LayoutParams selectSpinnerLayoutParams = (ConstraintLayout.LayoutParams) selectSpinner.getLayoutParams();
        // Width 0 means match-constraint, so the spinner fills the space from the title's end to
        // the parent's end, less its 15 dp right margin.
        selectSpinnerLayoutParams.bottomToBottom = constraintLayout.getId();
        selectSpinnerLayoutParams.startToEnd = compareTitle.getId();
        selectSpinnerLayoutParams.topToTop = constraintLayout.getId();
        selectSpinnerLayoutParams.endToEnd = constraintLayout.getId();
        selectSpinnerLayoutParams.width = 0;
        selectSpinnerLayoutParams.rightMargin = dp(15);

        iconTableRow.addView(icoFat);
        iconTableRow.addView(icoFasat);
        iconTableRow.addView(icoSugar);
        iconTableRow.addView(icoSalt);
        iconTableRow.addView(icoKJ);
        // With a weight sum of 5 and each icon weighted 1, the row's spare width is shared equally
        // among the five icons. The loop leaves each width at WRAP_CONTENT, so each icon keeps its
        // own width plus that share.
        iconTableRow.setWeightSum(5f);
        View[] icons = {icoFat, icoFasat, icoSugar, icoSalt, icoKJ};
        for(int i = 0; i<5;i++)
        {
            icons[i].getLayoutParams().width = 0;
            icons[i].getLayoutParams().height = dp(40);
            ((LayoutParams) icons[i].getLayoutParams()).weight = 1f;
            icons[i].getLayoutParams().height = dp(40);
            icons[i].getLayoutParams().width = LayoutParams.WRAP_CONTENT;
            // Ten dp of top padding lowers each icon inside its 40 dp height.
            icons[i].setPaddingRelative(0,dp(10), 0,0);
        }

        // The empty view carries weight 1 of the sum 5 and sits before the label, so it pushes the
        // label right by that weighted share.
        View dummy = new View(context);
        energyTableRow.addView(dummy);
        energyTableRow.addView(kJTextView);
        energyTableRow.setWeightSum(5f);
        ((LayoutParams) dummy.getLayoutParams()).weight = 1f;

        linearLayout.addView(iconTableRow);
        linearLayout.addView(energyTableRow);

        this.addView(constraintLayout);
        this.addView(divider);
        this.addView(linearLayout);

        // Both halves get width 0 and weight 1 out of 2, so they split the width left after the
        // unweighted 1 dp divider evenly.
        this.setWeightSum(2f);
        View[] tableRows = {constraintLayout, linearLayout};
        for(int i=0; i<2; i++)
        {
            tableRows[i].getLayoutParams().height = LayoutParams.WRAP_CONTENT;
            tableRows[i].getLayoutParams().width = 0;
            ((TableRow.LayoutParams) tableRows[i].getLayoutParams()).weight = 1f;
        }
        // Overrides the WRAP_CONTENT set in the loop so the right half fills the row height, like
        // the divider.
        linearLayout.getLayoutParams().height = LayoutParams.MATCH_PARENT;
        divider.getLayoutParams().height = LayoutParams.MATCH_PARENT;
        divider.getLayoutParams().width = dp(1);

        this.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.vkjColorGreyBackground, null));
    }

    /**
     * Converts density-independent pixels to pixels and truncates; at density 2.625, dp(15) is
     * 39.375 and becomes 39.
     */
    private int dp(int dpValue)
    {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,dpValue, getResources().getDisplayMetrics());
    }

    public Spinner getSelectSpinner() {
        return selectSpinner;
    }

    /**
     * Selection 1 maps to icoFat, 2 to icoFasat, 3 to icoSugar and 4 to icoSalt; the energy icon
     * is never touched.
     */
    public void exposeIcon(int selection)
    {
        ImageView[] icons = new ImageView[4];
        ImageView imageToShow = null;
        icons[0] = icoFat;
        icons[1] = icoFasat;
        icons[2] = icoSugar;
        icons[3] = icoSalt;

        // all set to fully visible
        for(int i=0; i<4; i++)
        {
            // Resetting first stops a previous highlight from lingering when the selection changes
            // or is cleared.
            icons[i].setAlpha(1f);
        }

        // select which image to show
        switch (selection)
        {
            case 1: imageToShow = icoFat; break;
            case 2: imageToShow = icoFasat; break;
            case 3: imageToShow = icoSugar; break;
            case 4: imageToShow = icoSalt; break;
            default: imageToShow = null; break;
        }
        // Any value outside 1 to 4, such as 0, returns here with all four icons at full opacity.
        if (imageToShow == null) return;

        // dim every icon, then show only the selected one
        for(int i=0; i<4; i++)
        {
            // For selection 3, all four drop to 0.15 alpha and icoSugar is then restored to 1.
            icons[i].setAlpha(0.15f);
        }
        // show selected
        imageToShow.setAlpha(1f);
    }
}
