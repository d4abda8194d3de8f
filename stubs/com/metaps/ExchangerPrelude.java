/*
 * Plain stand-in for the Metaps SDK (com.metaps), written from this game's calls only.
 * No ad service is reached here and no ad is ever served: the strip stays empty.
 */
package com.metaps;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** The strip of offer icons: a real view with no icons in it. */
public class ExchangerPrelude extends LinearLayout {

	public ExchangerPrelude(Context context, AttributeSet attrs, ExchangerPreludeConfig config) {
		super(context, attrs);
	}
}
