/*
 * Defines a check-in dialog that shows a captured screenshot as its banner, with a caption over a
 * thin divider at the bottom. Its content row pairs a circular logo on the left with a ratings
 * image on the right. The constructor stores the bitmap and then builds and sets the whole dialog
 * view. Clicks are reported with "-screenshot" event names. The analytics parameters gain an image
 * flag and file path when a screenshot exists.
 */
package com.heyzap.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class PreMarketScreenshotDialog extends PreMarketCheckinDialog {
    
    private Bitmap screenshot;

    /**
     * screenshot may be null. The banner then shows no image, and no image parameters are added to
     * the analytics.
     */
    public PreMarketScreenshotDialog(Context context, String packageName, String deviceId, Bitmap screenshot) {
        super(context, packageName, deviceId);
        // Stored before setView(buildDialogView()), because buildBannerView reads this field.
        this.screenshot = screenshot;
        this.setView(buildDialogView());
    }
    
    @Override
    final View buildContentView() {
        RelativeLayout checkinView = new RelativeLayout(getContext());
        DrawableHelper.setBackgroundDrawable(checkinView, "checkin_dialog_bg.png");
        
        ImageView heyzapView = new ImageView(getContext());
        DrawableHelper.setBackgroundDrawable(heyzapView, "heyzap_circle.png");
        RelativeLayout.LayoutParams logoLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        logoLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        logoLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        logoLayoutParams.setMargins((int) (10 * scale), 0, 0, 0);
        checkinView.addView(heyzapView, logoLayoutParams);
        
        ImageView userRatingsView = new ImageView(getContext());
        DrawableHelper.setImageDrawable(getContext(), userRatingsView, "dialog_users_ratings.png");
        // A fixed box of 190x38 units scaled by the inherited scale. At scale 2 this is 380x76
        // pixels.
        RelativeLayout.LayoutParams ratingsLayoutParams = new RelativeLayout.LayoutParams((int) (190 * scale), (int) (38 * scale));
        ratingsLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        ratingsLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        ratingsLayoutParams.setMargins(0, 0, (int) (10 * scale), 0);
        checkinView.addView(userRatingsView, ratingsLayoutParams);
        
        return checkinView;
    }

    @Override
    public View buildBannerView() {
        final float density = getContext().getResources().getDisplayMetrics().density;

        RelativeLayout bannerView = new RelativeLayout(getContext());
        bannerView.setBackgroundColor(Color.BLACK);
        RelativeLayout.LayoutParams bannerLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, (int) (134 * density));

        ImageView bannerImageView = new ImageView(getContext());
        bannerImageView.setAdjustViewBounds(true);
        // CENTER_CROP fills the whole 134dp-high band and trims whatever overflows, so screenshots
        // of any aspect ratio leave no gaps.
        bannerImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        bannerImageView.setImageBitmap(this.screenshot);
        bannerView.addView(bannerImageView, bannerLayoutParams);

        LinearLayout bannerDivider = new LinearLayout(getContext());
        // ARGB colour: white at alpha 0x80, which is roughly half opacity.
        bannerDivider.setBackgroundColor(0x80ffffff);
        // This id only needs to be unique among bannerView's children, because the caption's ABOVE
        // rule finds the divider by it.
        int bannerDividerId = 9001;
        bannerDivider.setId(bannerDividerId);
        RelativeLayout.LayoutParams bannerDividerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, (int) (1 * density));
        bannerDividerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        bannerView.addView(bannerDivider, bannerDividerParams);

        RelativeLayout.LayoutParams bannerTextParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Anchors the caption just above the 1dp divider pinned to the bottom edge, so the text
        // sits over the lower part of the screenshot.
        bannerTextParams.addRule(RelativeLayout.ABOVE, bannerDividerId);

        Spanned text = Html.fromHtml("<b><font color='#FEBE1F'>This is your screenshot</font></b><br /><b>Save and share</b> it with Heyzap");
        View bannerTextView = buildBannerTextView(text);
        bannerView.addView(bannerTextView, bannerTextParams);
        
        return bannerView;
    }
    
    @Override
    protected void fireInstallClickedAnalytics() {
        Analytics.trackEvent(getContext(), "install-button-clicked-screenshot");
    }

    @Override
    protected void fireSkipClickedAnalytics() {
        Analytics.trackEvent(getContext(), "skip-button-clicked-screenshot");
    }
    
    @Override
    protected String getAdditionalAnalyticsParams() {
        // Starts from the check-in dialog's parameters and only appends to them.
        String addlAnalyticsParams = super.getAdditionalAnalyticsParams();
        
        // Adds the image parameters only when there is a screenshot and a path for hzSdkImage.png
        // can be resolved. The result then ends with "&has_image=1&image_file_path=" followed by
        // that path.
        if (this.screenshot != null) {
            String imageFilePath = SdkUtils.getAbsolutePath(getContext(), "hzSdkImage.png");
            if (imageFilePath != null) {
                addlAnalyticsParams += String.format("&has_image=1&image_file_path=%s", imageFilePath);
            }
        }
        
        return addlAnalyticsParams;
    }

}
