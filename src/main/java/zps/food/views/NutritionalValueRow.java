/*
 * A ConstraintLayout row for a nutrition table, with a label pinned to the start and a value
 * pinned to the end. The XML rowType integer (0 to 8, in RowType order) chooses the label text.
 * The title row has fixed value text, and every other row shows the NA text until setNutriVal
 * replaces it. Title rows are bold on both sides; other rows have a plain label and a bold value.
 */
package zps.food.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import zps.food.R;

public class NutritionalValueRow extends ConstraintLayout {

    RowType nutritionalRowType = RowType.TITLE;
    TextView name;
    TextView nutriVal;

    private static final String TAG = "NutritionalValueRowTAG";

    public NutritionalValueRow(Context context) {
        super(context);
        init(context);
    }

    /**
     * Reads rowType from XML before init, because init picks texts and typefaces from it.
     */
    public NutritionalValueRow(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.NutritionalValueRow,
                0, 0
        );
        try {
            // A missing attribute reads as 0 and becomes TITLE; a value outside 0 to 8 leaves the
            // TITLE default unchanged.
            int type = a.getInteger(R.styleable.NutritionalValueRow_rowType, 0);
            if (type == 0) {
                nutritionalRowType = RowType.TITLE;
            } else if (type == 1) {
                nutritionalRowType = RowType.ENERGY_VALUE;
            } else if (type == 2) {
                nutritionalRowType = RowType.FAT;
            } else if (type ==3 ){
                nutritionalRowType = RowType.FASAT;
            } else if (type == 4) {
                nutritionalRowType = RowType.CARB;
            } else if (type == 5) {
                nutritionalRowType = RowType.SUGAR;
            } else if (type == 6) {
                nutritionalRowType = RowType.FIBT;
            } else if (type == 7) {
                nutritionalRowType = RowType.PROT;
            } else if (type == 8) {
                nutritionalRowType = RowType.SALT;
            }
        } finally {
            a.recycle();
        }
        init(context);
    }

    private void init(Context context) {
        // The child constraints below refer to this row's own id, so a row without one gets a
        // generated id first.
        if (this.getId() == NO_ID) {
            this.setId(generateViewId());
        }
        name = new TextView(context);
        nutriVal = new TextView(context);

        name.setId(generateViewId());
        nutriVal.setId(generateViewId());

        // Adds 6 dp of vertical padding above and below, so stacked rows are spaced apart.
        this.setPadding(0, getPixelsFromDp(6), 0, getPixelsFromDp(6));

        name.setTextColor(getResources().getColor(R.color.vkjColorGrey, context.getTheme()));
        name.setTextSize(14);


        nutriVal.setTextColor(getResources().getColor(R.color.vkjColorGrey, context.getTheme()));
        nutriVal.setTextSize(14);


        if(nutritionalRowType == RowType.TITLE) {
            name.setText(getResources().getText(R.string.vz_title));
            nutriVal.setText(getResources().getText(R.string.vz_title_val));
        } else if (nutritionalRowType == RowType.ENERGY_VALUE) {
            name.setText(getResources().getText(R.string.vz_energy_value));
            nutriVal.setText(getResources().getText(R.string.vz_NA));
        } else if (nutritionalRowType == RowType.FAT) {
            name.setText(getResources().getText(R.string.vz_fat));
            nutriVal.setText(getResources().getText(R.string.vz_NA));
        } else if (nutritionalRowType == RowType.FASAT) {
            name.setText(getResources().getText(R.string.vz_fasat));
            nutriVal.setText(getResources().getText(R.string.vz_NA));
        } else if (nutritionalRowType == RowType.CARB) {
            name.setText(getResources().getText(R.string.vz_carb));
            nutriVal.setText(getResources().getText(R.string.vz_NA));
        } else if (nutritionalRowType == RowType.SUGAR) {
            name.setText(getResources().getText(R.string.vz_sugar));
            nutriVal.setText(getResources().getText(R.string.vz_NA));
        } else if (nutritionalRowType == RowType.FIBT) {
            name.setText(getResources().getText(R.string.vz_fibt));
            nutriVal.setText(getResources().getText(R.string.vz_NA));
        } else if (nutritionalRowType == RowType.PROT) {
            name.setText(getResources().getText(R.string.vz_prot));
            nutriVal.setText(getResources().getText(R.string.vz_NA));
        } else if (nutritionalRowType == RowType.SALT) {
            name.setText(getResources().getText(R.string.vz_salt));
            nutriVal.setText(getResources().getText(R.string.vz_NA));
        }

        // Values are bold in every row, and labels only in the title row.
        if (nutritionalRowType == RowType.TITLE) {
            name.setTypeface(name.getTypeface(), Typeface.BOLD);
            nutriVal.setTypeface(nutriVal.getTypeface(), Typeface.BOLD);
        } else {
            name.setTypeface(name.getTypeface(), Typeface.NORMAL);
            nutriVal.setTypeface(nutriVal.getTypeface(), Typeface.BOLD);
        }

        addView(name);
        addView(nutriVal);

        // Both children are centred vertically, with the label at the start and the value at the
        // end; neither sets a width, so both wrap their text.
        LayoutParams nameParams = (LayoutParams) name.getLayoutParams();
        nameParams.startToStart = getId();
        nameParams.topToTop = getId();
        nameParams.bottomToBottom = getId();

        LayoutParams nutriValParams = (LayoutParams) nutriVal.getLayoutParams();
        nutriValParams.endToEnd = getId();
        nutriValParams.topToTop = getId();
        nutriValParams.bottomToBottom = getId();

    }

    /**
     * Replaces the NA placeholder with an already formatted value; no unit or rounding is added
     * here.
     */
    public void setNutriVal(String newNutriVal) {
        nutriVal.setText(newNutriVal);
    }

    /**
     * Rounds to the nearest pixel: 6 dp at density 2.625 gives 15.75 + 0.5, which is cut to 16.
     */
    private int getPixelsFromDp(int dpAmount) {
        return (int) (dpAmount * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    public enum RowType {
        TITLE,
        ENERGY_VALUE,
        FAT,
        FASAT,
        CARB,
        SUGAR,
        FIBT,
        PROT,
        SALT;
    }
}
