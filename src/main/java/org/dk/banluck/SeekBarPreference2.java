/*
 * Android's preference lifecycle drives it: the default comes from onGetDefaultValue, the start
 * value from onSetInitialValue, a fresh bar is built each time the dialog opens, and the result is
 * saved when it closes.
 */
package org.dk.banluck;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

/**
 * An int preference edited with a seek bar from 0 to max; OK stores the bar's value.
 */
public class SeekBarPreference2 extends DialogPreference {
	/**
	 * Read only when the dialog view is built, so setMax takes effect from the next opening.
	 */
	private int max = 100;
	private int value;
	private SeekBar seekBar;

	public SeekBarPreference2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMax(int max) {
		this.max = max;
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		return a.getInt(index, 0);
	}

	@Override
	protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
		// When restoring, the current value (0 on a new instance) is the fallback if nothing is
		// stored yet.
		value = restorePersistedValue ? getPersistedInt(value) : (Integer) defaultValue;
	}

	@Override
	protected View onCreateDialogView() {
		seekBar = new SeekBar(getContext());
		seekBar.setMax(max);
		seekBar.setProgress(value);
		return seekBar;
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		// A change listener that returns false vetoes the new value, and both value and the stored
		// int stay as they were.
		if (positiveResult && callChangeListener(seekBar.getProgress())) {
			value = seekBar.getProgress();
			persistInt(value);
		}
	}
}
