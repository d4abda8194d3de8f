/*
 * Shows a bundled help page full screen in a WebView with JavaScript and zoom enabled. onResume
 * picks the page from MainActivity.helpPage: 1 or 3 load helpof_en.html, 2 loads help7_en.html,
 * and any other value loads help_en.html. Before the first load of that default page it writes
 * var.js to app-private storage from MainActivity.licensed. onPause clears the WebView cache.
 */
package org.dk.banluck;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

public class WebViewActivity extends Activity {
	private Context context;
	/**
	 * Counts resumes that take the default path, so var.js is written and the default page loaded
	 * only on the first of them.
	 */
	private byte loadCount = 0;
	WebView webView;
	
	private void loadUrl(String url) {		
		webView.loadUrl(url);
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    context = this;
	    
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setWindowAnimations(android.R.style.Animation_Toast);
		if(MainActivity.keepScreenOn)
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
	    // create the webview
		webView = new WebView(this);
		webView.setBackgroundColor(Color.rgb(35, 7, 3));
		setContentView(webView);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);       
    }
       
    @Override 
    protected void onPause(){
    	super.onPause();
		// Passing true clears disk cache files as well as memory each time the activity leaves the
		// foreground.
		webView.clearCache(true);    	    	
    }    
    
    @Override 
    protected void onResume(){
    	super.onResume();

    	String pageSuffix = (MainActivity.helpPage ==1 || MainActivity.helpPage == 3) ? "of" : (MainActivity.helpPage ==2)?"7":"";
    	String url = "file:///android_asset"+"/help"+pageSuffix+"_en.html";      
    	
       	// A positive helpPage reloads its page on every resume, unlike the default page.
       	if(MainActivity.helpPage > 0) loadUrl(url);
    	else if(loadCount++ == 0){
    		Context ctx = this.context;
    		
        	try{
        		// var.js tells the help page whether the full version is licensed
        		ctx.deleteFile("var.js");
        		ctx.openFileOutput("var.js", 0);
        		String full = MainActivity.licensed?"1":"0";

        	    FileOutputStream fos = ctx.openFileOutput("var.js", 0);       
        	    // With licensed true this writes var full='1'; mode 0 is MODE_PRIVATE, which
        	    // replaces any earlier content.
        	    String string = "var full='"+full+"';";
        	    OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fos);
        	    outputStreamWriter.write(string);
        	    outputStreamWriter.flush();
        	    outputStreamWriter.close();
        	}catch(Exception ex){}    
            
        	loadUrl(url);
    	}
    }
}
