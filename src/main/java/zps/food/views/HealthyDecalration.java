/*
 * A horizontal row with the ico_varovalno_zivilo icon and bold grey text limited to 203 dp. The
 * underlined more string and a green > follow the message on the same line after a space. Both
 * setDeclarationText overloads swap the message, taking either a string or a string resource, and
 * always re-append that suffix.
 */
package zps.food.views;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import zps.food.R;

public class HealthyDecalration extends LinearLayout {
    ImageView image;
    TextView text;

    public HealthyDecalration(Context context) {
        super(context);
        init(context);
    }

    /**
     * setMargins runs only for views inflated from XML; the plain constructor leaves the children
     * with default params.
     */
    public HealthyDecalration(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
        setMargins();
    }

    private void init(Context context)
    {
        image = new ImageView(context);
        image.setId(View.generateViewId());
        text = new TextView(context);
        text.setId(View.generateViewId());

        // Set the appearance of the view
        this.setOrientation(HORIZONTAL);
        this.setGravity(Gravity.CENTER_VERTICAL);
        this.setPadding(getPixelsFromDp(10), getPixelsFromDp(10), getPixelsFromDp(10), getPixelsFromDp(10));

        image.setImageResource(R.drawable.ico_varovalno_zivilo);
        text.setText(stringToSpanned(getResources().getString(R.string.vz_default_message)));
        text.setMaxWidth(getPixelsFromDp(203));
        text.setTextSize(10f);
        text.setTextColor(ResourcesCompat.getColor(getResources(), R.color.vkjColorGrey, null));
        text.setTypeface(text.getTypeface(), Typeface.BOLD);



        // add inner (image, text) -> (this) -> (outer)
        this.addView(image);
        this.addView(text);
    }

    /**
     * The margins of 18 and 10 are pixel values applied directly, whereas the icon size is
     * converted from 32 dp.
     */
    private void setMargins()
    {
        ((LinearLayout.LayoutParams) image.getLayoutParams()).setMargins(18,0,10,0);
        image.getLayoutParams().width = getPixelsFromDp(32);
        image.getLayoutParams().height = getPixelsFromDp(32);
        ((LayoutParams) image.getLayoutParams()).gravity = Gravity.CENTER;
        ((LinearLayout.LayoutParams) text.getLayoutParams()).setMargins(10,0,10,0);
    }

    public void setDeclarationText(String stringText)
    {
        this.text.setText(stringToSpanned(stringText));
    }

    public void setDeclarationText(int stringResource)
    {
        // Going through toString turns a styled resource into plain text, which is then wrapped as
        // HTML.
        this.text.setText(stringToSpanned(getResources().getText(stringResource).toString()));
    }

    private Spanned stringToSpanned(String baseText)
    {
        // Because the message is embedded in HTML, any markup inside it is rendered rather than
        // shown literally.
        String defaultText = baseText + " <u>" + getResources().getString(R.string.vz_more) + " </u><font color=\"#40B24A\">></font>";
        return Html.fromHtml(defaultText, Html.FROM_HTML_MODE_LEGACY);
    }

    private int getPixelsFromDp(int dp) {
        return (int) (dp * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }
}
