/*
 * AppCompatSpinner with a transparent background whose selected view shows an animated arrow when
 * the list opens and again when it closes. performClick marks the spinner opened and starts
 * arrowDown. The next time the window regains focus, taken as the list closing,
 * onWindowFocusChanged starts arrowUp. Both paths set the CustomAdapter's upArrow flag, so the
 * adapter must be a CustomAdapter and the selected view a TextView.
 */
package zps.food.views;

import android.content.Context;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.core.content.res.ResourcesCompat;

import java.util.Objects;

import zps.food.R;

public class CustomSpinner extends AppCompatSpinner {
	
	public CustomSpinner(Context context) {
		super(context);
		init();
	}

	public CustomSpinner(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		init();
	}

	private AnimatedVectorDrawable arrowDown;
	private AnimatedVectorDrawable arrowUp;
	private boolean isOpened;

	private void init() {

		// mutate gives this spinner its own drawable state, so starting one animation does not
		// affect other users of the same resource.
		arrowDown = (AnimatedVectorDrawable) Objects.requireNonNull(ResourcesCompat.getDrawable(getResources(), R.drawable.animator_spinner_arrow_down, null)).mutate();
		arrowUp = (AnimatedVectorDrawable) Objects.requireNonNull(ResourcesCompat.getDrawable(getResources(), R.drawable.animator_spinner_arrow_up, null)).mutate();

		setBackgroundDrawable(new ColorDrawable(
				ResourcesCompat.getColor(getResources(), R.color.vkjColorTransparent, null)
		));
	}

	@Override
	public boolean performClick() {
		// An empty adapter has no selected view to carry the arrow.
		if (getSelectedView() != null) {
			moveArrowUp();
			isOpened = true;
		}
		return super.performClick();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus && isOpened) {
			moveArrowDown();
			isOpened = false;
		}
	}

	private void moveArrowUp() {
		((TextView) getSelectedView()).setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, arrowDown, null);
		arrowDown.start();
		((CustomAdapter) getAdapter()).upArrow = true;
	}

	private void moveArrowDown() {
		((TextView) getSelectedView()).setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, arrowUp, null);
		arrowUp.start();
		((CustomAdapter) getAdapter()).upArrow = false;
	}
}
