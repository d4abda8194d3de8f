/*
 * Plain stand-in for part of the Heyzap SDK (com.heyzap.sdk), written from the calls of this
 * game and of the SDK files it ships. No Heyzap service is reached here.
 */
package com.heyzap.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A dialog asking the player to get the Heyzap app: a banner, a content view and a row with
 * Skip and Install. Subclasses build the banner and content and name their analytics events.
 * Skip, Back and Install fire the events and close it; Install (or a tap on a view that uses
 * DialogClickListener) also opens the app store page of Heyzap.
 */
public abstract class PreMarketDialog {

	/** Ids of the Skip and Install buttons. */
	public static final int SKIP_BUTTON_ID = 9101;
	public static final int INSTALL_BUTTON_ID = 9102;

	protected Context context;
	protected String packageName;
	protected String gameName;
	/** Screen density, to scale sizes given in dp. */
	protected float scale = 1;
	private View view;
	private Dialog dialog;

	/** context may be null: the SDK then calls init before building the views. */
	protected PreMarketDialog(Context context, String packageName) {
		if (context != null) init(context, packageName);
	}

	/** Sets the context and the game: package name, and name from the app label. */
	void init(Context context, String packageName) {
		this.context = context;
		this.packageName = packageName;
		this.gameName = SdkUtils.getAppLabel(context);
		this.scale = context.getResources().getDisplayMetrics().density;
	}

	public Context getContext() {
		return context;
	}

	abstract View buildContentView();

	abstract View buildBannerView();

	protected abstract void fireInstallClickedAnalytics();

	protected abstract void fireSkipClickedAnalytics();

	/** Query-string fragment sent along with the store visit. */
	protected String getAdditionalAnalyticsParams() {
		return String.format("game_package=%s", packageName);
	}

	/** Banner, content, and the Skip and Install buttons, one under the other. */
	View buildDialogView() {
		LinearLayout dialogView = new LinearLayout(getContext());
		dialogView.setOrientation(LinearLayout.VERTICAL);
		dialogView.setBackgroundColor(Color.BLACK);
		LinearLayout.LayoutParams fill = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		dialogView.addView(buildBannerView(), fill);
		dialogView.addView(buildContentView(), new LinearLayout.LayoutParams(fill));

		LinearLayout buttons = new LinearLayout(getContext());
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		int p = (int) (5 * scale);
		buttons.setPadding(p, p, p, p);
		Button skip = new Button(getContext());
		skip.setId(SKIP_BUTTON_ID);
		skip.setText("Skip");
		skip.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onSkipClicked();
			}
		});
		Button install = new Button(getContext());
		install.setId(INSTALL_BUTTON_ID);
		install.setText("Install Heyzap");
		install.setOnClickListener(new DialogClickListener());
		LinearLayout.LayoutParams half = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		buttons.addView(skip, half);
		buttons.addView(install, new LinearLayout.LayoutParams(half));
		dialogView.addView(buttons, new LinearLayout.LayoutParams(fill));
		return dialogView;
	}

	/** A caption laid over the banner. */
	View buildBannerTextView(Spanned text) {
		TextView textView = new TextView(getContext());
		textView.setText(text);
		textView.setTextColor(Color.WHITE);
		textView.setTextSize(16);
		textView.setBackgroundColor(0x99000000);
		int p = (int) (8 * scale);
		textView.setPadding(p, p, p, p);
		return textView;
	}

	/** The view the dialog shows. */
	public void setView(View view) {
		this.view = view;
		if (dialog != null) dialog.setContentView(view);
	}

	public void show() {
		if (isShowing()) return;
		if (view == null) view = buildDialogView();
		if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
		dialog = new Dialog(getContext());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface d) {
				fireSkipClickedAnalytics();
				dialog = null;
			}
		});
		dialog.show();
		Logger.log("shown", getClass().getSimpleName(), packageName);
	}

	public void hide() {
		if (dialog == null) return;
		Dialog d = dialog;
		dialog = null;
		d.dismiss();
	}

	public boolean isShowing() {
		return dialog != null && dialog.isShowing();
	}

	/** The Dialog while shown, else null. */
	public Dialog getDialog() {
		return dialog;
	}

	void onSkipClicked() {
		fireSkipClickedAnalytics();
		hide();
	}

	void onInstallClicked() {
		fireInstallClickedAnalytics();
		openStorePage();
		hide();
	}

	/** Opens the store page of the Heyzap app, if this device has a store. */
	private void openStorePage() {
		String url = "market://details?id=" + SdkUtils.HEYZAP_PACKAGE + "&referrer=" + Uri.encode(getAdditionalAnalyticsParams());
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		if (!(getContext() instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			getContext().startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Logger.log("no app store here for", url);
		}
	}

	/** A tap on a view with this listener counts as Install. */
	protected class DialogClickListener implements View.OnClickListener {
		public void onClick(View v) {
			onInstallClicked();
		}
	}
}
