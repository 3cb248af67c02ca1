/*
 * ArrayAdapter for the app's spinners. It inflates its own spinner_main layout for the closed view
 * and adds an arrow drawable and optional text limits. The layout passed to the constructor is
 * then used only for the open drop-down items.
 */
package zps.food.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import java.util.List;

import zps.food.R;

public class CustomAdapter<T> extends ArrayAdapter<T> {

    public boolean upArrow = false;

	public boolean smallerText = false, oneLine = false;

    public CustomAdapter(Context context, int resource, List<T> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflate the view if null
        if (convertView == null) {
            // The inflated root must be a TextView, as the casts below and ArrayAdapter's text
            // binding both assume.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.spinner_main, parent, false);

            Drawable chosenArrow = ResourcesCompat.getDrawable(getContext().getResources(), R.drawable.animator_spinner_arrow_down, null);

            // upArrow is read only when a view is first inflated; a recycled view keeps the arrow
            // it was built with.
            if (upArrow)
			{
				chosenArrow = ResourcesCompat.getDrawable(getContext().getResources(), R.drawable.animator_spinner_arrow_up, null);
			}

			((TextView) convertView).setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, chosenArrow, null);
        }
		if (smallerText) ((TextView) convertView).setTextSize(12);
		if (oneLine) ((TextView) convertView).setMaxLines(1);

        return super.getView(position, convertView, parent);
    }
}
