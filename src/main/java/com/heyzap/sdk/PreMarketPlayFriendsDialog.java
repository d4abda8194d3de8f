/*
 * Defines a pre-market dialog variant that invites the user to play a named game with friends. Its
 * content row shows an image drawable on the left and formatted text on the right, and above it
 * sits a fixed-height banner image. It also reports install and skip clicks under event names
 * ending in "-pwf", and adds action, package and player values to the analytics parameters. The
 * game name, scale and package name come from the PreMarketDialog superclass.
 */
package com.heyzap.sdk;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class PreMarketPlayFriendsDialog extends PreMarketDialog {

    /**
     * Used only in getAdditionalAnalyticsParams. This class never assigns it.
     */
    protected String playerId;
    /**
     * Shown as the left-hand icon. If it is null, the ImageView shows nothing.
     */
    protected Drawable imageDrawable;

    @Override
    final View buildContentView() {
        RelativeLayout contentView = new RelativeLayout(getContext());
        DrawableHelper.setBackgroundDrawable(contentView, "dialog_info_bg.png");
        
        RelativeLayout.LayoutParams iconLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        iconLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        iconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        // Converts 10 units to pixels with the inherited scale. At scale 1.5 this gives a 15-pixel
        // margin on the top, left and bottom.
        int iconMargin = (int) (10 * scale); 
        iconLayoutParams.setMargins(iconMargin, iconMargin, 0, iconMargin);
        ImageView iconView = new ImageView(getContext());
        iconView.setImageDrawable(imageDrawable);
        iconView.setAdjustViewBounds(true);
        contentView.addView(iconView, iconLayoutParams);
        
        
        // gameName is inserted unescaped into HTML. Html.fromHtml renders the bold and colour
        // tags, and any markup in the name is rendered too.
        String htmlBody = String.format("<b><font color='#FEBE1F'>Get Heyzap to play</font></b><br/><b>%s</b><br />with your friends.", gameName);
        
        RelativeLayout.LayoutParams textViewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        textViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        textViewLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        textViewLayoutParams.setMargins(0, 0, (int) (5 * scale), 0);
        TextView friendsTV = new TextView(getContext());
        friendsTV.setTextColor(Color.WHITE);
        friendsTV.setGravity(Gravity.LEFT);
        friendsTV.setTextSize(18);
        friendsTV.setText(Html.fromHtml(htmlBody));
        contentView.addView(friendsTV, textViewLayoutParams);

        // An empty anonymous subclass, so a tap anywhere on the row gets DialogClickListener's own
        // handling.
        contentView.setOnClickListener(new DialogClickListener() { });
        
        return contentView;
    }
    
    @Override
    View buildBannerView() {
        final float density = getContext().getResources().getDisplayMetrics().density;

        RelativeLayout bannerView = new RelativeLayout(getContext());
        bannerView.setBackgroundColor(Color.BLACK);
        // The banner height is 134dp (for example 268 pixels at density 2). The width fills the
        // parent, and setAdjustViewBounds keeps the image's aspect ratio within that box.
        RelativeLayout.LayoutParams bannerLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, (int) (134 * density));

        ImageView bannerImageView = new ImageView(getContext());
        bannerImageView.setAdjustViewBounds(true);
        DrawableHelper.setImageDrawable(getContext(), bannerImageView, "dialog_banner_pwf.jpg");
        bannerView.addView(bannerImageView, bannerLayoutParams);

        bannerView.setOnClickListener(new DialogClickListener() { });
        
        return bannerView;
    }

    
    /**
     * Passes null for both superclass arguments, so the dialog depends on fields being set
     * elsewhere before it is shown.
     */
    protected PreMarketPlayFriendsDialog() {
        super(null, null);
    }

    @Override
    protected void fireInstallClickedAnalytics() {
        Analytics.trackEvent(getContext(), "install-button-clicked-pwf");
    }

    @Override
    protected void fireSkipClickedAnalytics() {
        Analytics.trackEvent(getContext(), "skip-button-clicked-pwf");
    }

    @Override
    protected String getAdditionalAnalyticsParams() {
        // Values are inserted as-is without URL encoding, and String.format turns a null playerId
        // into "null". For example, package a.b and player 7 give
        // "action=pwf&game_package=a.b&playerId=7".
        return String.format("action=pwf&game_package=%s&playerId=%s", packageName, playerId);
    }

}
