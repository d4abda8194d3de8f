/*
 * Plain stand-in for part of the Heyzap SDK (com.heyzap.sdk), written from the calls of this
 * game and of the SDK files it ships. No Heyzap service is reached here.
 */
package com.heyzap.sdk;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shown once the player has signed in to Social Mode: says it is on. Done or Back hides it.
 */
public class SocialModeHeyzapPrompt extends ClickableToast {

	/** Id of the Done button. */
	public static final int DONE_BUTTON_ID = 9201;

	public SocialModeHeyzapPrompt(Context context, String source) {
		super(context);
		float density = context.getResources().getDisplayMetrics().density;
		Analytics.trackEvent(context, "sm_heyzap_prompt_shown");
		Logger.log("social mode on, from", source);

		LinearLayout container = new LinearLayout(context);
		container.setOrientation(LinearLayout.VERTICAL);
		container.setGravity(Gravity.CENTER_HORIZONTAL);
		int p = (int) (10 * density);
		container.setPadding(p, p, p, p);
		DrawableHelper.setBackgroundDrawable(container, "heyzap_social_dialog_bg.9.png");

		TextView title = new TextView(context);
		title.setText("Social Mode is on");
		title.setTextColor(0xffa1c501);
		title.setTextSize(18);
		title.setTypeface(Typeface.DEFAULT_BOLD);
		title.setGravity(Gravity.CENTER_HORIZONTAL);
		container.addView(title);

		TextView body = new TextView(context);
		body.setText("Your check-ins are shared with your friends.");
		body.setTextColor(Color.WHITE);
		body.setTextSize(16);
		body.setGravity(Gravity.CENTER_HORIZONTAL);
		container.addView(body);

		Button done = new Button(context);
		done.setId(DONE_BUTTON_ID);
		done.setText("Done");
		done.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				hide();
			}
		});
		LinearLayout.LayoutParams doneParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		doneParams.topMargin = (int) (10 * density);
		container.addView(done, doneParams);

		addView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			hide();
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public WindowManager.LayoutParams getWmParams() {
		WindowManager.LayoutParams params = super.getWmParams();
		params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		params.dimAmount = 0.5f;
		params.width = (int) (300 * getContext().getResources().getDisplayMetrics().density);
		params.windowAnimations = android.R.style.Animation_Dialog;
		return params;
	}
}
