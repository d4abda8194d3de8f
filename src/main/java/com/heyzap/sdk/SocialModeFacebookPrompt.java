/*
 * Shows a floating, centred, dimmed window that asks the user to sign in with Facebook to turn on
 * social mode. The constructor builds a padded vertical container and tracks the "shown" event. It
 * also loads SocialLogin and adds the title, intro image and sign-in button from buildDialogView.
 * When the window is attached, the intro image starts composing itself in the background. Tapping
 * outside the window or pressing back hides it. The sign-in button calls SocialLogin.login, and
 * its Runnable opens a SocialModeHeyzapPrompt with "login" and hides this prompt.
 */
package com.heyzap.sdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SocialModeFacebookPrompt extends ClickableToast {

    /**
     * Field initialisers run after super(context), so getContext() already returns the context
     * here.
     */
    protected final float density = getContext().getResources().getDisplayMetrics().density;
    /**
     * Measured in dp. getWmParams multiplies it by density for both width and height, so at
     * density 1.5 the window is 450x450 pixels.
     */
    protected int promptSize = 300;
    protected LinearLayout container;
    /**
     * Created in buildDialogView, which the constructor calls. onAttachedToWindow relies on it
     * being set by then.
     */
    GamesIntroImageView introImage;
    private View contentView;

    public SocialModeFacebookPrompt(Context context) {
        super(context);
        container = new LinearLayout(getContext());
        container.setOrientation(LinearLayout.VERTICAL);
        int padding = SdkUtils.dpToPx(context, 2);
        container.setPadding(padding, padding, padding, padding);
        
        // Returns false, so key events are never consumed here. The back key is handled in
        // dispatchKeyEvent.
        setOnKeyListener(new View.OnKeyListener() {
            
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                return false;
            }
        });
        
        Analytics.trackEvent(getContext(), "sm_facebook_prompt_shown");
        
        // Called before the view is built and before any later SocialLogin.login from the button.
        SocialLogin.load(context);
        
        container.addView(buildDialogView());
        
        // The Runnable widens the padding from 2dp to 10dp. It is passed as a callback alongside
        // the nine-patch background for DrawableHelper to run.
        DrawableHelper.setBackgroundDrawable(container.getContext(), container, "heyzap_social_dialog_bg_large_header.9.png", new Runnable() {
            
            @Override
            public void run() {
                int p = (int)(10 * density);
                container.setPadding(p,p,p,p);
            }
        });
        
        // The container fills this window, and the window's size comes from getWmParams.
        this.addView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
    }
    
    
    protected View buildDialogView() {
        LinearLayout contentView = new LinearLayout(getContext());
        contentView.setOrientation(LinearLayout.VERTICAL);
        contentView.setGravity(Gravity.CENTER_HORIZONTAL);

        LinearLayout titleView = new LinearLayout(getContext());
        titleView.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams titleViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        titleViewParams.gravity = Gravity.CENTER_HORIZONTAL;
        titleView.setLayoutParams(titleViewParams);
        titleView.setGravity(Gravity.CENTER);
        int paddingT = (int)(6 * density);
        titleView.setPadding(paddingT, paddingT, paddingT, (int) (1 * density));

        TextView socialModeText = new TextView(getContext());
        socialModeText.setText("Turn on Social Mode");
        socialModeText.setShadowLayer(0.01f, 0, -1, 0x44000000);
        socialModeText.setTextColor(0xffa1c501);
        socialModeText.setTextSize(18);
        socialModeText.setTypeface(Typeface.DEFAULT_BOLD);
        socialModeText.setGravity(Gravity.CENTER_HORIZONTAL);
        
        TextView authWithFbText = new TextView(getContext());
        authWithFbText.setText("to share with your friends");
        authWithFbText.setTextColor(Color.WHITE);
        authWithFbText.setShadowLayer(0.01f, 0, -1, 0x44000000);
        authWithFbText.setTextSize(16);
        authWithFbText.setTypeface(Typeface.DEFAULT_BOLD);
        authWithFbText.setGravity(Gravity.CENTER_HORIZONTAL);

        titleView.addView(socialModeText);
        titleView.addView(authWithFbText);
        contentView.addView(titleView);
        
        // createImage is not called here. It runs from onAttachedToWindow, so the bitmap work
        // starts only once the prompt is shown.
        introImage = new GamesIntroImageView(getContext());
        
        LinearLayout.LayoutParams introImageParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        introImageParams.topMargin = (int)(18 * density);
        // A negative bottom margin pulls the button 4dp up so it overlaps the image's lower edge.
        introImageParams.bottomMargin = (int)(-4 * density);
        introImage.setLayoutParams(introImageParams);
        introImage.setAdjustViewBounds(true);
        
        contentView.addView(introImage);

        final Button authButton = new Button(getContext());
        authButton.setBackgroundDrawable(DrawableHelper.getFacebookButtonBackground(getContext()));
        authButton.setText("Sign in with Facebook");
        authButton.setTextColor(Color.WHITE);
        authButton.setShadowLayer(0.01f, 0, -1, 0x44000000);
        authButton.setTextSize(18);
        authButton.setTypeface(Typeface.DEFAULT_BOLD);
        authButton.setGravity(Gravity.CENTER);
        int p = (int)(22 * density);
        int pV = (int)(8 * density);
        authButton.setPadding(p, pV, p, pV);

        authButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Logger.log("sign in clicked");
                // The cast requires this prompt to be built with an Activity context, otherwise a
                // ClassCastException is thrown on click.
                SocialLogin.login((Activity) getContext(), "dialog", new Runnable() {
                    
                    @Override
                    public void run() {
                        // Shows the next prompt before hiding this one.
                        new SocialModeHeyzapPrompt(getContext(), "login").show();
                        SocialModeFacebookPrompt.this.hide();
                    }
                });
                
            }
        });

        LinearLayout.LayoutParams authButtonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        authButtonParams.gravity = Gravity.CENTER;
        int m = (int)(8 * density);
        authButtonParams.setMargins(m, (int)(10 * density), m, (int)(5 * density));
        contentView.addView(authButton, authButtonParams);
        return contentView;
    }    
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Hides and consumes the back key. Every other key goes through the normal dispatch.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            this.hide();
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }
    
    @Override
    public WindowManager.LayoutParams getWmParams() {
        WindowManager.LayoutParams params = super.getWmParams();
        // Assigns rather than ORs these flags, so any flags from the superclass are replaced.
        // NOT_TOUCH_MODAL lets touches outside reach the windows behind. WATCH_OUTSIDE_TOUCH still
        // delivers ACTION_OUTSIDE here, which onTouchEvent uses to hide the prompt.
        params.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        params.windowAnimations = android.R.style.Animation_Dialog;
        
        // Both sides use promptSize, so the window is always square.
        params.width = (int) (density * promptSize);
        params.height = (int) (density * promptSize);
        
        params.verticalMargin = 0;
        params.dimAmount = 0.5f;
        params.gravity = Gravity.CENTER;
        
        return params;
    }
    
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Each attach starts a new worker thread that rebuilds the intro bitmap.
        introImage.createImage();
    }
    
    public void setView(View view){
        // contentView starts as null, and the view built in the constructor is never recorded in
        // it. The first call therefore removes nothing and adds the new view above it at index 0.
        // Later calls swap out only the previous setView view.
        if(contentView != null ) {
            container.removeView(contentView);
        }
        
        container.addView(view, 0);
        contentView = view;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // ACTION_OUTSIDE arrives because of WATCH_OUTSIDE_TOUCH, so a tap outside hides the
        // prompt. The event is still passed on to the superclass afterwards.
        if (ev.getAction() == MotionEvent.ACTION_OUTSIDE) {
            hide();
        }
              
        return super.onTouchEvent(ev);
    }

}
