/*
 * Shows a WebView whose address is the static url when a caller has set it, otherwise one chosen
 * by urlIndex: 0 gives a remote page and 1 the bundled about.html. The activity finishes as soon
 * as it is paused, so it is rebuilt on each launch.
 */
package org.dk.banluck;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.WindowManager;
import android.webkit.WebView;

public class WebViewActivityGeneral extends Activity {
	public static String url = null;
	public static int urlIndex = 0;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);     	
	    
		getWindow().setWindowAnimations(android.R.style.Animation_Toast);
		if(MainActivity.keepScreenOn)
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
	    // create the webview and load content
		WebView webView = new WebView(this);
		webView.setBackgroundColor(Color.rgb(35, 7, 3));
		setContentView(webView);		
		
		String address = "";
		
		if (url != null) address = url;
		else{
		    int urlInd = WebViewActivityGeneral.urlIndex;
		    // Reached only when url is already null; a url set by a caller stays set and is used
		    // by later launches too.
		    WebViewActivityGeneral.url = null;
		     
		    // Any other urlIndex leaves address empty and loads an empty string.
		    switch(urlInd){
		    	case 0:
		    		address = "http://ad.leadboltads.net/show_app_wall?section_id=YOUR_SECTION_ID";
		    	    break;
		    	case 1:
		    		address = "file:///android_asset/about.html";   		
		    	    break;
		    }
		}
		
		webView.loadUrl(address);
    }
    
    @Override 
    protected void onPause(){
    	super.onPause();
    	finish();
    }      
}
