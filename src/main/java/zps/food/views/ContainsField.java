/*
 * A horizontal LinearLayout that shows one of three content warnings, chosen by an integer type,
 * as an icon followed by bold, capitalised grey text. The constructor builds both children and
 * fixes the container size. setContent later swaps the icon and text in place using the same type
 * mapping.
 */
package zps.food.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import zps.food.R;

/**
 * Shows one content warning as an icon and a label, in a box 120 dp wide and 40 dp high.
 */
public class ContainsField extends LinearLayout {
    private static final String TAG = "ContainsFieldTAG";
    ImageView image;
    TextView text;

    public ContainsField(Context context) {
        super(context);
        init(context, 0);
    }

    public ContainsField(Context context, int type)
    {
        super(context);
        init(context, type);
    }

    public ContainsField(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, 0);
    }

    /**
     * Type 0 selects caffeine, 1 sweetener, and any other value, including negatives, alcohol. The
     * constructors that take no type pass 0.
     */
    private void init(Context context, int type)
    {
        image = new ImageView(context);
        text = new TextView(context);

        // Set the image and text that is used
        switch (type)
        {
            case 0: image.setImageResource(R.drawable.ic_kofein); text.setText(R.string.contains_caffeine); break;
            case 1: image.setImageResource(R.drawable.ic_sladila); text.setText(R.string.contains_sweetener); break;
            default: image.setImageResource(R.drawable.ic_alkohol); text.setText(R.string.contains_alcohol); break;
        }

        // Set the text style
        text.setAllCaps(true);
        text.setTextColor(ResourcesCompat.getColor(getResources(), R.color.vkjColorGrey, null));
        text.setTextSize(10.0f);
        text.setTypeface(text.getTypeface(), Typeface.BOLD);


        // Add the views
        setPadding(getPixelsFromDp(5), getPixelsFromDp(10), getPixelsFromDp(5), getPixelsFromDp(10));
        // With 10 dp of top and bottom padding, the 40 dp high box leaves 20 dp for the icon and
        // text.
        image.setPadding(0,0,0,0);
        this.addView(image);
        this.addView(text);

        // Set the layout params
        LayoutParams containerParams = new LayoutParams(
                getPixelsFromDp(120),
                getPixelsFromDp(40)
        );
        // These casts rely on addView having given each child this layout's default params;
        // fetching them before addView would return null.
        LayoutParams imageParams = (LayoutParams) image.getLayoutParams();
        LayoutParams txtParams = (LayoutParams) text.getLayoutParams();
        containerParams.gravity = Gravity.CENTER;
        // The view sets its own 120 by 40 dp params, so a parent that adds it without params keeps
        // that size, centred where the parent honours gravity.
        setLayoutParams(containerParams);
        txtParams.gravity = Gravity.CENTER;
        txtParams.setMargins(0, 0, 0, 0);
        imageParams.gravity = Gravity.CENTER;
        imageParams.height = LayoutParams.WRAP_CONTENT;
    }

    public void setContent(int type)
    {
        // Set the image and text that is used
        switch (type)
        {
            case 0: image.setImageResource(R.drawable.ic_kofein); text.setText(R.string.contains_caffeine); break;
            case 1: image.setImageResource(R.drawable.ic_sladila); text.setText(R.string.contains_sweetener); break;
            default: image.setImageResource(R.drawable.ic_alkohol); text.setText(R.string.contains_alcohol); break;
        }
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating; at density 2.625, 120 dp gives
     * 315.5, which becomes 315.
     */
    private int getPixelsFromDp(int dp) {
        return (int) (dp * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }
}
