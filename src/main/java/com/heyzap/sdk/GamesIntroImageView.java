/*
 * Builds a composite picture on a background thread and shows it as this view's background. It
 * takes the app's launcher icon, trims its see-through border, and draws it into a frame bitmap
 * with a pin on top. The finished bitmap is then handed back to the UI thread. createImage is the
 * only entry point, and each call starts a new thread and redraws from scratch.
 */
package com.heyzap.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GamesIntroImageView extends ImageView {

    public GamesIntroImageView(Context context) {
        super(context);
    }

    public GamesIntroImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GamesIntroImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    /**
     * Does the decoding and drawing on a worker thread, then posts only the setBackgroundDrawable
     * step to the view. View state must only be changed on the UI thread.
     */
    public void createImage() {
        final Context context = getContext();
        new Thread(new Runnable() {

            @Override
            public void run() {
                final float density = context.getResources().getDisplayMetrics().density;
                
                Bitmap gameBitmap = BitmapFactory.decodeResource(context.getResources(), context.getApplicationInfo().icon);
                
                // Crop the transparent edge out of the icon
                int topLeft;
                int bottomRight;

                // Walks the diagonal from (0,0) inward until a pixel's alpha exceeds the
                // threshold. If density is 2, the limit is 20 pixels. If the first such pixel is
                // at (6,6), topLeft is 6. If none is found, topLeft ends at the limit. The icon
                // must be at least this many pixels on each side, or getPixel throws.
                int maxCount = (int) (10 * density);
                // Color.alpha takes the top byte, so the threshold is 0xdd (221), and only nearly
                // opaque pixels end the scan.
                int threshold = Color.alpha(0xdd000000);
                for (topLeft = 0; topLeft < maxCount; topLeft++) {
                    int pixel = gameBitmap.getPixel(topLeft, topLeft);
                    int alpha = Color.alpha(pixel);
                    Logger.log(threshold, alpha);
                    if (alpha > threshold) break;
                }

                maxCount = (int) (15 * density);
                for (bottomRight = 0; bottomRight < maxCount; bottomRight++) {
                    // Same scan from the bottom-right corner inward: step n reads (width-1-n,
                    // height-1-n), with a limit of 15dp instead of 10dp.
                    int pixel = gameBitmap.getPixel(-1 * bottomRight + gameBitmap.getWidth() - 1, -1 * bottomRight + gameBitmap.getHeight() - 1);
                    int alpha = Color.alpha(pixel);
                    Logger.log(threshold, alpha);
                    if (alpha > threshold) break;
                }

                // Keeps only the part inside the two diagonal hits. With a 96-pixel icon, topLeft
                // 6 and bottomRight 8, this is (6,6)-(88,88).
                Rect croppedRect = new Rect(topLeft, topLeft, gameBitmap.getWidth() - bottomRight, gameBitmap.getHeight() - bottomRight);
                
                // The copy is made mutable because a Canvas can only draw into a mutable bitmap.
                final Bitmap bg = DrawableHelper.getBitmap(context, "gamesintro_frame.png").copy(Bitmap.Config.ARGB_8888, true);
                Bitmap pin = DrawableHelper.getBitmap(context, "pin_heyzap.png");
        
                Canvas canvas = new Canvas(bg);
                Paint paint = new Paint();
                paint.setFilterBitmap(true);
                // Scales the cropped icon into a fixed 137x137 box in frame pixel coordinates, not
                // density pixels. It is filtered so the scaling is smoothed.
                canvas.drawBitmap(gameBitmap, croppedRect, new Rect(86, 35, 223, 172), paint);
                
                canvas.drawBitmap(pin, 132, 0, paint);
            
                // The bitmap is captured as final, so the posted Runnable can wrap it once the
                // worker thread has finished drawing.
                GamesIntroImageView.this.post(new Runnable() {
                    
                    @Override
                    public void run() {
                        BitmapDrawable drawable = new BitmapDrawable(bg);
                        drawable.setTargetDensity(context.getResources().getDisplayMetrics().densityDpi);
                        GamesIntroImageView.this.setBackgroundDrawable(drawable);
                        
                    }
                });
                
            }
        }).start();
    }
}
