/*
 * Runs the main menu of the card game. onCreate reads preferences, builds the 52 achievement
 * definitions, loads the player record and achievement rows from the encrypted database, and wires
 * up buttons, animations, sounds and the text-to-speech check. When the device is online,
 * ConfigLoadTask downloads an XML parameter file in the background and then applies it to the ad
 * widgets and banner. The dcWrite and dcRead helpers frame every stored value as header, one-digit
 * index, value and end marker before encryption. A read that fails sets the shared dataCorrupt
 * flag, which onResume turns into a reset dialog. Many fields are static so other classes can read
 * them, and the static helpers rely on appContext and db having been set in onCreate.
 */
package org.dk.banluck;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.appbrain.AppBrain;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.InterstitialAd;
import com.heyzap.sdk.HeyzapButton;
import com.metaps.Exchanger;
import com.metaps.ExchangerListener;
import com.metaps.ExchangerPrelude;
import com.metaps.ExchangerPreludeConfig;

import java.io.File;
import java.io.InputStream;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.dk.ulib.Achievement;
import org.dk.ulib.Crypto;
import org.dk.ulib.GameState;
import org.dk.ulib.SoundManager;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Acts as the click listener for its own buttons and images, as the listener for the interstitial
 * ad, and as the exchanger listener, whose callbacks here mostly do nothing.
 */
public class MainActivity extends Activity implements View.OnClickListener, AdListener, ExchangerListener {
	/**
	 * Volumes are kept as percentages from preferences. musicVolume is divided by 100 before it
	 * reaches MediaPlayer.setVolume, so a stored 30 becomes a factor of 0.3.
	 */
	protected static int soundVolume;
	protected static int musicVolume;
	protected static int gameVolume;
	protected static boolean sessionFlag = false;
	protected static boolean musicMuted = false;
	protected static int platformVersion;
	/**
	 * There is one shared player. mpInit creates it on demand, and onPause and the back key
	 * release it and set it to null, so every use must allow for null.
	 */
	protected static MediaPlayer musicPlayer = null;

	/**
	 * Starts the leaving animation for the chosen mode. The game activity is opened only when
	 * AnimationEndListener sees hyperspaceOutAnim end, and it reads selectedMode to decide, so the
	 * mode is stored before the switch. A mode other than 0 or 1 is stored but starts nothing.
	 */
	private void startMode(int mode) {
		selectedMode = mode;
		switch (selectedMode) {
		case 1:
			//blackjack mode
			if (!GameState.soundMuted) SoundManager.playSound(5);
			// Controls stay disabled while the animation runs, so a second tap cannot start
			// another mode; EnableAll undoes this.
			disableAll();
			blackJackButton.startAnimation(hyperspaceOutAnim);
			loadingText.setVisibility(View.VISIBLE);
			break;
		case 0:
			//spotting mode
			if (!GameState.soundMuted) SoundManager.playSound(5);
			disableAll();
			// Raised to the front so its animation draws above the sibling views instead of being
			// covered by them.
			spotingButton.bringToFront();
			spotingButton.startAnimation(hyperspaceOutAnim);
			loadingText2.setVisibility(View.VISIBLE);
			break;	
		}
	}

	//animations
	private Animation hyperspaceOutAnim;
	private Animation zoomAnim;
	private Animation transAnim;

	/**
	 * Stays null when loadPlayer fails in onCreate, and ConfigLoadTask.onPostExecute checks for
	 * that before adding views.
	 */
	private RelativeLayout mainLayout;
	/**
	 * Filled field by field by loadPlayer from the first row of the X table.
	 */
	protected static PlayerState player;
	/**
	 * checkDB sets licensed when the stored lock value is "U" and deviceOK passes. It sets
	 * licenseInvalid when the lock is "U" but the device check fails.
	 */
	public static boolean licensed = false;
	public static boolean licenseInvalid = false;
	protected static float density;
	/**
	 * Set to this activity at the start of onCreate. showToast casts it to Activity, and isOnline,
	 * getDensity, mpInit and loadSounds all depend on it.
	 */
	public static Context appContext;
	public static Button spotingButton;
	public static Button blackJackButton;
	private static Button settingsButton;
	private static Button helpButton;
	private static TextView loadingText;
	private static TextView loadingText2;
	private static TextView trialText;
	private static ImageView titleImage;
	private static ImageView wallImage;
	private static ImageView bannerImage;
	private static ImageView ffImage;
	/**
	 * Assigned in onCreate before ConfigLoadTask starts, because the task writes the "hzap" key
	 * through it.
	 */
	private static SharedPreferences prefs;
	private SharedPreferences.Editor editor;
	private static String releaseDate;
	public static boolean musicPaused = false;
	private HeyzapButton heyzapButton;
	/**
	 * "0" hides the Heyzap button and skips its load. The value comes from the XML file, or
	 * offline from the stored "hzap" preference, which defaults to "1".
	 */
	private String heyzapConfig = "0";
	private ExchangerPrelude preludeView;
	private InterstitialAd interstitialAd;
	/**
	 * Recipient list placed in EXTRA_EMAIL by prepareEmail.
	 */
	protected static final String[] sendto = {"support@cardgame.example"};

	protected static TextToSpeech tts;
	public static int screenHeight;
	public static int screenWidth;  
	public static boolean isLargeScreen = false;
	/**
	 * When 1, onStart initialises AppBrain once and asks it for an interstitial. The XML
	 * "appBrain" value can change it.
	 */
	public static int appBrainMode=1;
	public static boolean appBrainInitialized=false;
	/**
	 * getDensity sets these to 70% of the screen width and 50% of the screen height.
	 */
	public static int pileMinX;
	public static int pileMinY;
	protected static boolean gestureEnabled;
	protected static boolean gestureDraw;

	public static BanluckDatabase db;

	/**
	 * 1 when the voice data check passed and an engine was created, 0 when the check failed, and 2
	 * when the platform version is 3 or lower and the check was skipped. ttsReady becomes true
	 * only after the engine reports a successful init.
	 */
	public static int ttsStatus;
	public static boolean ttsReady = false;

	protected static boolean keepScreenOn;
	public static String interstitialAdUnitId = "YOUR_ADMOB_INTERSTITIAL_ID";
	public static String bannerAdUnitId = "YOUR_ADMOB_BANNER_ID";
	
	/**
	 * Leaves the loading labels alone, because startMode shows one of them right after this call.
	 */
	private static void disableAll(){
		spotingButton.setEnabled(false);
		blackJackButton.setEnabled(false);
		helpButton.setEnabled(false);
		settingsButton.setEnabled(false);
		titleImage.setEnabled(false);
		wallImage.setEnabled(false);
	}

	/**
	 * Also hides both loading labels that startMode may have shown, so it fully reverses
	 * startMode's changes to the menu.
	 */
	public static void EnableAll(){
		loadingText.setVisibility(View.GONE);
		loadingText2.setVisibility(View.GONE);
		spotingButton.setEnabled(true);
		blackJackButton.setEnabled(true);
		helpButton.setEnabled(true);
		settingsButton.setEnabled(true);
		titleImage.setEnabled(true);
		wallImage.setEnabled(true);

	}


	/**
	 * Set by dcRead on any header, index or decryption mismatch. It is cleared only when the reset
	 * dialog is dismissed.
	 */
	protected static boolean dataCorrupt = false;
	protected static int helpPage = 0;

	/**
	 * Read by AnimationEndListener after the leaving animation to choose which button to hide.
	 */
	public static int selectedMode=0;
	/**
	 * True only when all 52 states are unlocked; loadPlayerAchievments recomputes it.
	 */
	protected static boolean allAchieved = false;
	private static final String[] versionNames = {"DEMO", "LITE","TRIAL"};
	//achievement data
	protected static Achievement[] achievementDefs = new Achievement[52];
	protected static ScoreTotals[] achievementStates = new ScoreTotals[52]; 
	static int counterLimit = 15;
	static int counterBase = 0;
	public static List banners = new ArrayList();
	int counterA=0;
	int counterB=0;
	/**
	 * onStart requests an interstitial when the start count is a multiple of this value, so with 2
	 * that happens on starts 2, 4, 6 and so on. The XML "fullFreq" value can replace it.
	 */
	int fullAdEvery=2;
	/**
	 * When 1, onPostExecute adds the exchanger prelude view to the layout.
	 */
	private int preludeMode=1;
	/**
	 * Picks which XML file ConfigLoadTask downloads: 0, 1 or 2 select one of three names, and any
	 * other value leaves the name empty.
	 */
	public static int bannerSet=0;
	public int tempCounter=0;
	public boolean enabled = true;


	/**
	 * Opened in a browser when the banner image is tapped. ConfigLoadTask can replace it or set it
	 * to null, and a null value makes the tap do nothing.
	 */
	private String bannerUrl = "http://www.cardgame.example/Ultimate_BlackJack_3D.html";
	private String bannerName;

	/**
	 * Parses the whole string into a DOM. Any parse error is logged and gives null, which callers
	 * check for.
	 */
	public Document getDomElement(String xml){
		Document doc = null;
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// the XML is downloaded, so external entities must not be resolved
		try {
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception e) {
		}
		// An error from setFeature above is ignored, so parsing still goes ahead on parsers that
		// lack those features.
		try {
			DocumentBuilder db = dbf.newDocumentBuilder();
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(xml));
			doc = db.parse(is); 
		} catch (Exception e) {
			Log.e("Error: ", e.getMessage());
			return null;
		}
		return doc;
	}

	/**
	 * Returns the first direct text child of the node, so both <val>1</val> and <val>1<b/></val>
	 * give "1". It returns null for a null node, a node with no children, or one whose children
	 * are all elements, and any exception also gives null.
	 */
	public final String getElementValue( Node elem ) {
		Node child;
		try{
			if( elem != null){
				if (elem.hasChildNodes()){
					for( child = elem.getFirstChild(); child != null; child = child.getNextSibling() ){
						if( child.getNodeType() == Node.TEXT_NODE  && child != null ) {
							return child.getNodeValue();
						}
					}
				}
			}
		}catch(Exception xc){}
		finally{
			child=null;
		}
		return null;
	}

	/**
	 * Takes the first descendant element named str and returns its text. For
	 * <heyzap><val>1</val></heyzap> with "val" it returns "1". A missing tag makes n.item(0) null,
	 * which getElementValue turns into null, and a null item throws, which the catch also turns
	 * into null.
	 */
	public String getValue(Element item, String str) {     
		String ret;
		Element elem=null;
		NodeList n=null;
		try{
			n = item.getElementsByTagName(str);        
			elem = (Element)n.item(0);
			ret = this.getElementValue(elem);
		}catch(Exception ef){
			ret=null;
		}
		finally{
			n = null;
			elem=null;
		}
		return ret;
	}     

	/**
	 * Builds a fresh interstitial on each call. onReceiveAd shows it once it arrives, and
	 * onFailedToReceiveAd shows the exchanger full screen instead.
	 */
	public void initAdMob(){
		interstitialAd = new InterstitialAd(this, interstitialAdUnitId);
		AdRequest request = new AdRequest();
		interstitialAd.loadAd(request);
		interstitialAd.setAdListener(this);
	}

	/**
	 * Adds the points of every unlocked achievement, so unlocking 0 (4 points) and 4 (6 points)
	 * gives 10. It needs all 52 state objects to exist, which onCreate ensures before anything
	 * else can call it.
	 */
	public static int achScore(){
		int total=0;
		for (int i=0;i<52;i++) if (achievementStates[i].unlocked==1) total+=achievementDefs[i].points;
		return total;
	}

	/**
	 * Counts unlocked achievements in the same way as achScore, without weighting them.
	 */
	protected static int achUnlocked(){
		int total=0;
		for (int i=0;i<52;i++) if (achievementStates[i].unlocked==1) total++;
		return total;
	}

	/**
	 * Posts the toast to the UI thread, so background code such as ConfigLoadTask or the database
	 * helpers can call it. It requires appContext to be an Activity.
	 */
	private static void showToast(final String msg){
		((Activity)appContext).runOnUiThread(new Runnable() {
			public void run() {   
				Toast.makeText(appContext, msg, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * The OK handler is empty, and all the work happens on dismiss. Closing the dialog by OK, by
	 * back, or by touching outside therefore always deletes the database and finishes the
	 * activity.
	 */
	private void showResetDialog(){
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setTitle(appContext.getResources().getString(R.string.crp));
		dialog.setMessage(appContext.getResources().getString(R.string.crp2));
		dialog.setCanceledOnTouchOutside(true);
		dialog.setButton(appContext.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogx, int which) {

			}
		});
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// After the database is deleted, an existing .db2 file is renamed to the main .db
				// name; without one, the main file stays deleted.
				db.deleteDB();
				File oldDb = new File(DataStorageActivity.dbDirectory+"BANLUCK"+".db");
				File newDb = new File(DataStorageActivity.dbDirectory+"BANLUCK"+".db2");
				if (newDb.exists()) newDb.renameTo(oldDb);
				dataCorrupt = false;
				finish();
			}
		});
		dialog.show();
	}

	/**
	 * Treats a missing connectivity service or any exception as offline.
	 */
	private static boolean isOnline() {
		try {
			ConnectivityManager cm =(ConnectivityManager)appContext.getSystemService(Context.CONNECTIVITY_SERVICE); 
			NetworkInfo netInfo = cm.getActiveNetworkInfo(); 
			if (netInfo != null && netInfo.isConnected()) {
				return true; 
			}
			return false; 
		} catch(Exception xc){
			return false;
		}
	} 	

	private boolean online;
	private boolean adShown = false;

	/**
	 * fsFlag "1" means an interstitial was requested and has not arrived yet. onStart requests
	 * again while it is "1", whatever the count, and onReceiveAd sets it back to "0".
	 */
	private void saveFsFlag(String v){
		fsFlag = v;
		try{
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("fs",v);
			editor.commit();
		}catch(Exception ef){
		}
	}

	/**
	 * The rate screen opens on starts that are multiples of 8, such as 8 and 16, until the "rate2"
	 * preference is true.
	 */
	private final int rateInterval = 8;
	private final int maxStarts = 11;
	private String fsFlag = "0";
	/**
	 * Downloads and parses the parameter file off the UI thread. It writes the activity's ad
	 * fields and the static banners list, and onPostExecute then applies them on the UI thread.
	 */
	private final class ConfigLoadTask extends AsyncTask<Void, Void, Void> {
		protected Void doInBackground(Void... params) {
			String format = "";
			// bannerSet 1 picks paramsBLs and 2 picks paramsBLt; 0 or any other value keeps the
			// defaults shown.
			if (bannerSet==0) format = "paramsBL";
			else if (bannerSet==1) format = "paramsBLs";
			else if (bannerSet==2) format = "paramsBLt";
			// The URL is passed to the downloader through a static field, and the text is read
			// back from UrlDownloader.content.
			UrlDownloader.url= "http://www.cardgame.example/banner/"+format+".xml";
			UrlDownloader.downloadFromUrl();
			String xml = UrlDownloader.content;
			// A null response or one under 1000 characters is ignored, so every setting keeps its
			// default and nothing is saved.
			if (xml==null || xml.length()<1000) return null;
			Document doc = getDomElement(xml);
			if (doc==null) return null;
			// Each setting changes only when its <val> text is found. A non-numeric value for an
			// integer setting throws, and the catch then ends parsing: the later settings and
			// banners are left unchanged and "hzap" is not saved.
			try{
				Element parameterNode = (Element)doc.getElementsByTagName("heyzap").item(0);
				String temp = getValue(parameterNode,"val");
				if (temp!=null) heyzapConfig = temp;

				parameterNode = (Element)doc.getElementsByTagName("appBrain").item(0);
				temp = getValue(parameterNode,"val");
				if (temp!=null) appBrainMode=Integer.parseInt(temp);

				parameterNode = (Element)doc.getElementsByTagName("metapsPrelude").item(0);
				temp = getValue(parameterNode,"val");
				if (temp!=null) preludeMode=Integer.parseInt(temp);

				parameterNode = (Element)doc.getElementsByTagName("icons").item(0);
				temp = getValue(parameterNode,"val");
				if (temp!=null) iconsFlag=temp;

				parameterNode = (Element)doc.getElementsByTagName("fullFreq").item(0);
				temp = getValue(parameterNode,"val");
				if (temp!=null) fullAdEvery=Integer.parseInt(temp);

				// These two values are assigned without a null check, so a missing bannerXLarge
				// element sets both to null.
				parameterNode = (Element)doc.getElementsByTagName("bannerXLarge").item(0);
				bannerName= getValue(parameterNode,"name");
				bannerUrl = getValue(parameterNode,"url");


				// Every <banner> that has both a name and a url is appended to the static list as
				// a two-key map; a banner missing either value is skipped.
				NodeList kids = doc.getElementsByTagName("banner");

				for (int iDX=0;iDX<kids.getLength();iDX++){
					parameterNode = (Element)kids.item(iDX);
					String valName = getValue(parameterNode,"name");
					String valUrl = getValue(parameterNode,"url");
					if (valName!=null && valUrl!=null){
						HashMap map = new HashMap();
						map.put("name", valName);
						map.put("url", valUrl);
						banners.add(map);
					}
				}

				// Only the Heyzap value is saved, because onCreate falls back to it when the
				// device is offline.
				editor = prefs.edit();
				editor.putString("hzap", heyzapConfig);	     
				editor.commit();
			}catch (Exception ef){			
			}		
			return null;
		}

		// Runs once the settings are read, and only on a main screen whose player loaded.
		protected void onPostExecute(Void result) {
			if (mainLayout!=null){
				// The Heyzap SDK is loaded only when the config is not "0".
				if (!heyzapConfig.equals("0")) com.heyzap.sdk.e.load(MainActivity.this, false);
				// downloadFile blocks on the network, so it runs on its own thread and posts the
				// bitmap back to the image view. A banner name of 0 or 1 characters is skipped.
				if(bannerImage!=null && bannerName!=null && bannerName.length()>1)new Thread(new Runnable(){
					public void run(){
						downloadFile("http://www.cardgame.example/banner/"+bannerName+".jpg",bannerImage,null);
					}
				}).start();
				// The prelude view is placed vertically centred against the right edge with a 15
				// pixel right margin. The Exchanger is started before the view is created, and any
				// failure is ignored.
				if (preludeMode==1){
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					params.addRule(RelativeLayout.CENTER_VERTICAL);
					params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					params.setMargins(0, 0, 15, 0);
					try{
						ExchangerPreludeConfig mPreludeConfig = new ExchangerPreludeConfig();
						mPreludeConfig.setIconSize(70);
						Exchanger.start(MainActivity.this, "YOUR_METAPS_APP_ID", 3, false);
						preludeView = new ExchangerPrelude(MainActivity.this, null, mPreludeConfig);
						if (preludeView!=null)mainLayout.addView(preludeView, params);  
						// as onResume shows it, which has run by now
						preludeView.setVisibility(iconsFlag.equals("1") ? View.VISIBLE : View.INVISIBLE);
					}catch(Exception xc){}
				}
			}
		}
	}

	/**
	 * Shows a short toast and stops when offline. Otherwise it opens the AppBrain offer wall and
	 * ignores any exception from it.
	 */
	private void showOfferWall2(){
		boolean online = isOnline();
		if (!online) {
			Toast.makeText(appContext, getResources().getString(R.string.noNetwork), Toast.LENGTH_SHORT).show();
			return;
		} 
		try{
			int abpercentage = Integer.parseInt(AppBrain.getSettings().get("AppBrainPercentage", "100"));
		}catch(Exception ef){
		} 
		try{
			AppBrain.getAds().showOfferWall(appContext);
		}catch(Exception xc){}
	}  

	/**
	 * Encrypts with key 0. On failure it toasts and returns an empty string, which is then stored
	 * in place of the value.
	 */
	protected static String dcCrypt(String input){
		try {
			return Crypto.encrypt(getKey(0), input, true);
		}catch (Exception e2) {
			e2.printStackTrace();
			showToast("Error (data write)!");
			return "";    	
		}
	}

	/**
	 * Same as the four-argument form with lre false.
	 */
	protected static String dcRead(String enc, String header, int idx ){
		return dcRead(enc, header, idx, false);
	}

	/**
	 * Expects the decrypted text to be a two-character header, a one-digit index, the value and
	 * the marker from getKey(2). For example, dcWrite(150,"BR",0) stores "BR0150" plus the marker,
	 * and this returns "150". A wrong header, a wrong index (which is not checked for header
	 * "LO"), a missing marker or a decryption error sets dataCorrupt and returns "0". The value
	 * ends at the first occurrence of the marker.
	 */
	protected static String dcRead(String enc, String header, int idx, boolean lre){
		try {
			String raw = Crypto.decrypt(getKey(0), enc, true);
			String arch = raw.substring(0,2);
			if (!arch.equals(header)){
				dataCorrupt = true;
				return "0";
			}
			// Only one digit is read, so the index must be 0 to 9. An index of 10 is written as
			// "10" and reads back as 1, which counts as a mismatch.
			int idx2 = Integer.parseInt(raw.substring(2,3));
			if (idx!=idx2 && !header.equals("LO")){
				dataCorrupt = true;
				return "0";
			}
			int endIndex  =raw.indexOf(getKey(2));
			return raw.substring(3,endIndex);
		}catch (Exception e2) {
			dataCorrupt=true;
			return "0";
		}   

	}

	/**
	 * A failed read returns "0", which parses as 0.0.
	 */
	protected static double dcReadDbl(String enc, String header,int idx, boolean lre){
		return Double.parseDouble(dcRead(enc,  header, idx, lre));
	}

	/**
	 * Values written by the double form look like "150.0", which Integer.parseInt rejects with an
	 * exception this method does not catch, so such values must be read with dcReadDbl.
	 */
	protected static int dcReadInt(String enc, String header,int idx){
		return Integer.parseInt(dcRead(enc,  header, idx));
	}

	protected static int dcReadInt(String enc, String header,int idx, boolean lre){
		return Integer.parseInt(dcRead(enc,  header, idx, lre));
	}

	/**
	 * String.valueOf gives text such as "2.5" or "150.0", so this must be paired with dcReadDbl.
	 */
	protected static String dcWrite(double value, String header, int idx){
		String strvalue = String.valueOf(value);
		String finalvalue = header+idx+strvalue+getKey(2);
		return dcCrypt(finalvalue);
	}

	protected static String dcWrite(String strvalue, String header, int idx){
		String finalvalue = header+idx+strvalue+getKey(2);
		return dcCrypt(finalvalue);
	}

	/**
	 * Here idx2 is the integer value being stored and idx is the one-digit record index.
	 */
	public static String dcWrite(int idx2, String header , int idx){
		String strvalue = String.valueOf(idx2);
		String finalvalue = header+idx+strvalue+getKey(2);
		return dcCrypt(finalvalue);
	}

	protected static String dcWrite(long idx2, String header , int idx){
		String strvalue = String.valueOf(idx2);
		String finalvalue = header+idx+strvalue+getKey(2);
		return dcCrypt(finalvalue);
	}  


	/**
	 * db.getIDX() selects the source of the device identity: 0 uses the telephony device id, 1
	 * uses ANDROID_ID, 2 uses a fixed string, and any other value uses none. The check passes when
	 * that identity equals the stored one, or when the SIM serial equals the stored SIM value.
	 */
	public static boolean deviceOK(){
		String did=null;
		switch(db.getIDX()){
		case 0:
			TelephonyManager tm = (TelephonyManager)appContext.getSystemService(Context.TELEPHONY_SERVICE);            
			did = tm.getDeviceId();
			break;
		case 1:
			did = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
			break;
		case 2:
			did = "0123456789";
			break;
		default:
			break;
		}
		String test = db.getDeviceID(false);
		if (did==null) did = "";
		if (test==null) test="";
		boolean v1 = false;
		// Both strings must be non-empty, so a missing id on either side never matches.
		if (did.length()>0 && test.length()>0) v1=did.equals(test);

		// A failed read here returns "0", which is non-empty, so the comparison still runs and
		// dataCorrupt is set. The reset dialog then appears on a later onResume.
		test = dcRead(db.getSIM(),"SI",0);
		boolean v2 = false;
		if (test.length()>0){
			TelephonyManager tm = (TelephonyManager)appContext.getSystemService(Context.TELEPHONY_SERVICE);            
			did = tm.getSimSerialNumber();
			if (did==null) did = "";
			v2=did.equals(test);
		}
		if (v1 || v2) return true;
		else return false;
	}

	/**
	 * Blocks while the image downloads and decodes, so callers run it off the UI thread. It
	 * returns false for a malformed link or any connection or read error, and true otherwise.
	 */
	public static boolean downloadFile(String link, final ImageView imgView, TextView view1){
		URL url;
		try {
			url = new URL(link);
		} catch (Exception e1) {
			return false;
		}
		HttpURLConnection conn=null;InputStream is=null;
		try{
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			conn.connect();
			conn.getContentLength();  
			is = conn.getInputStream();
			final Bitmap bmImg = BitmapFactory.decodeStream(is);
			// called off the UI thread, so the view is set on it
			if (view1==null) imgView.post(new Runnable(){
				public void run(){
					imgView.setImageBitmap(bmImg);
				}
			});
			else{
				BitmapDrawable d = new BitmapDrawable(bmImg);
				view1.setBackgroundDrawable(d);
			}  
			return true;  
		} catch (Exception ef){
			return false;
		} finally {
			// The stream and the connection are closed on every path, including after a failure.
			try{ if (is!=null) is.close(); }catch (Exception e){}
			if (conn!=null) conn.disconnect();
		}

	}

	/**
	 * Does nothing while a player already exists. Errors are swallowed, so musicPlayer can still
	 * be null afterwards and callers must check it.
	 */
	public static void mpInit(){
		if (musicPlayer==null){
			try{	 	
				musicPlayer = MediaPlayer.create(appContext, R.raw.intro2);
				musicPlayer.setVolume(musicVolume/(float)100,musicVolume/(float)100);
				musicPlayer.setLooping(true);
			}catch (Exception e){}
		}
	}

	/**
	 * Moves the saved count off the value that triggered the rate screen or an ad. With startCount
	 * 8 it becomes 9, so reopening does not trigger the same prompt again.
	 */
	private void incrementStarts(){
		try{
			editor = prefs.edit();
			GameState.startCount++;
			editor.putInt("starts", GameState.startCount);
			editor.commit();
		}catch (Exception ef){}
	}

	/**
	 * Besides returning the density, it fills in the screen size, the large-screen flag and the
	 * pile bounds. On an 800x480 screen the bounds are pileMinX = 7*800/10 = 560 and pileMinY =
	 * 480*5/10 = 240, in integer arithmetic with the multiplication done first.
	 */
	protected static float getDensity(){
		float temp=0;
		DisplayMetrics metrics = new DisplayMetrics();
		try{
			WindowManager wm = (WindowManager)appContext.getSystemService(Context.WINDOW_SERVICE); 
			wm.getDefaultDisplay().getMetrics(metrics);
		}catch(Exception ef){
			// If the metrics can't be read, the density is forced to 1.0, so that value is
			// returned rather than 0.
			metrics.density=(float) 1.0;
		}
		try{
			screenHeight = metrics.heightPixels;
			screenWidth = metrics.widthPixels;
			isLargeScreen =((appContext.getResources().getConfiguration().screenLayout
					& Configuration.SCREENLAYOUT_SIZE_MASK)
					== Configuration.SCREENLAYOUT_SIZE_XLARGE);
			pileMinX = 7*screenWidth/10;
			pileMinY = screenHeight*5/10;
		}catch (Exception efx){
			// These fallback sizes apply only when reading the metrics or configuration above
			// throws.
			screenHeight = 600;
			screenWidth = 800;
		}

		try{
			temp = metrics.density;
		}catch(Exception ef){
			metrics.density=(float) 1.0;
		}
		return temp;
	}

	/**
	 * Index 0 gives the encryption key used by dcCrypt and dcRead, and index 2 gives the end
	 * marker appended by dcWrite. Every other index gives an empty string.
	 */
	protected static String getKey(int i){
		String text="";
		switch (i){
		case 0:
			text = "myprotect";
			break;

		case 2:
			text = "sfx";
			break;
		}
		return text;
	}

	/**
	 * Reads Build.VERSION.SDK_INT through reflection and returns 3 if the class or field can't be
	 * found. onCreate uses values above 3 to decide whether to run the voice data check.
	 */
	public static int getPlatformVersion(){
		int version=3;
		try{
			Field field;
			@SuppressWarnings({ "unchecked", "rawtypes" })
			Class cls = Class.forName("android.os.Build$VERSION");
			field = cls.getField("SDK_INT");
			// SDK_INT is static, so the object passed to getInt is ignored.
			version = field.getInt(field); 
		}catch (Exception e){
			version=3;
		}

		return version;
	}

	/**
	 * Returns false only when the database fails to open, and onCreate answers that with the reset
	 * dialog. Each field is decrypted with its own header and index 0, and a bad field becomes 0
	 * and sets dataCorrupt instead of failing the load. The X table must hold a row, since an
	 * empty cursor makes getString throw out of this method.
	 */
	protected static boolean loadPlayer(){
		boolean opened = openDB();
		if (opened==false) return false;
		Cursor cursor;
		cursor = db.getRows("X","");
		cursor.moveToFirst();
		player.id=0;
		player.money=dcReadInt(cursor.getString(2),"BR",0,false);
		player.maxMoney=dcReadInt(cursor.getString(3),"BX",0,false);
		player.casinoMoney=dcReadInt(cursor.getString(4),"BM",0,false);
		player.handsPlayed=dcReadInt(cursor.getString(5),"PH",0,false);
		player.wins=dcReadInt(cursor.getString(6),"PW",0,false);
		player.losses=dcReadInt(cursor.getString(7),"PL",0,false);
		player.pushes=dcReadInt(cursor.getString(8),"PT",0,false);
		player.escapes=dcReadInt(cursor.getString(9),"PS",0,false);
		player.maxWinStreak=dcReadInt(cursor.getString(10),"WS",0,false);
		player.maxLossStreak=dcReadInt(cursor.getString(11),"LS",0,false);
		player.maxPushStreak=dcReadInt(cursor.getString(12),"TS",0,false);
		player.playerBusts=dcReadInt(cursor.getString(13),"PB",0,false);
		player.dealerBusts=dcReadInt(cursor.getString(14),"DB",0,false);
		player.banluckWins=dcReadInt(cursor.getString(15),"BP",0,false);
		player.dealerBanluckWins=dcReadInt(cursor.getString(16),"BD",0,false);
		player.pairWins=dcReadInt(cursor.getString(17),"DW",0,false);
		player.dl=dcReadInt(cursor.getString(18),"DL",0,false);
		player.dt=dcReadInt(cursor.getString(19),"DT",0,false);
		player.dragonHands=dcReadInt(cursor.getString(20),"SW",0,false);
		player.dealerDragonHands=dcReadInt(cursor.getString(21),"SL",0,false);
		player.st=dcReadInt(cursor.getString(22),"ST",0,false);
		player.sy=dcReadInt(cursor.getString(23),"SY",0,false);
		player.sn=dcReadInt(cursor.getString(24),"SN",0,false);
		player.banbanWins=dcReadInt(cursor.getString(25),"IW",0,false);
		player.dealerBanbanWins=dcReadInt(cursor.getString(26),"IL",0,false);
		// The only double field, read with dcReadDbl because it was stored as text such as "12.5".
		player.totalTurnTime=dcReadDbl(cursor.getString(27),"TP",0,false);
		player.turnCount=dcReadInt(cursor.getString(28),"TN",0, false);
		player.bonusPoints=dcReadInt(cursor.getString(29),"SP",0, false);
		player.level=dcReadInt(cursor.getString(30),"LV",0, false);
		// Kept as text. Header "LO" skips the index check in dcRead.
		player.lo=dcRead(cursor.getString(31),"LO",0, false);
		cursor.close();
		cursor=null;
		db.close();
		return true;
	}

	/**
	 * Clears all states and hides eight definitions, then applies each Y row to the state whose
	 * index is decrypted from column 0. Any error stops the loop, shows the exception message in a
	 * toast and leaves the rows read so far in place. It returns the row count reported by the
	 * cursor.
	 */
	protected static int loadPlayerAchievments(){
		Exception error = null;

		for (int j=0;j<52;j++) achievementStates[j].reset();
		// These are made visible again only by secretAchievementsShow, so that method must run
		// after this one, as it does in onCreate.
		achievementDefs[16].hidden = 1;
		achievementDefs[8].hidden = 1;
		achievementDefs[35].hidden = 1;
		achievementDefs[36].hidden = 1;
		achievementDefs[47].hidden = 1;
		achievementDefs[49].hidden = 1;
		achievementDefs[27].hidden = 1;
		achievementDefs[48].hidden = 1;
		Cursor cursor=null;
		int records=0; 
		try{
			openDB();
			cursor = db.getRows("Y","");
			cursor.moveToFirst();
			records = cursor.getCount();
			for (int i=0;i<records;i++){
				// An index that fails to decrypt reads as 0 and so overwrites achievement 0. An
				// index outside 0 to 51 throws, which ends the loop.
				int temp = dcReadInt(cursor.getString(0),"AD",0);
				achievementStates[temp].base = cursor.getInt(2);
				achievementStates[temp].unlocked = dcReadInt(cursor.getString(3),"AU",0);
				achievementStates[temp].seen = cursor.getInt(4);
				achievementStates[temp].saved = 1;
				cursor.moveToNext(); 
			}
			cursor.close();
			cursor=null;
			db.close();
		}catch(Exception xc){
			error = xc;
		}
		if (error!=null) showToast(error.getMessage());
		int total=0;
		for (int i=0;i<52;i++) if (achievementStates[i].unlocked==1) total++;
		// Recomputed on every load, so allAchieved is true only with all 52 unlocked.
		if (total>=52) allAchieved=true;else allAchieved=false;
		return records;
	}

	/**
	 * Fills the sound id map used by SoundManager.playSound. SoundManager.initSounds must already
	 * have run, as it does in onCreate. The keys do not follow resource order: s4o13 and s5o14
	 * take 406 and 407, while s6o15 to s11o20 take 400 to 405.
	 */
	public static void loadSounds(){

		SoundManager.soundIds.put(5, SoundManager.soundPool.load(appContext,R.raw.select,1));
		SoundManager.soundIds.put(25, SoundManager.soundPool.load(appContext,R.raw.eyes,1));
		SoundManager.soundIds.put(8, SoundManager.soundPool.load(appContext,R.raw.token2,1));
		SoundManager.soundIds.put(9, SoundManager.soundPool.load(appContext,R.raw.carddeal,1));
		SoundManager.soundIds.put(2, SoundManager.soundPool.load(appContext,R.raw.hammer,1));
		SoundManager.soundIds.put(4, SoundManager.soundPool.load(appContext,R.raw.waterdrop,1));
		SoundManager.soundIds.put(13, SoundManager.soundPool.load(appContext,R.raw.bust,1));
		SoundManager.soundIds.put(19, SoundManager.soundPool.load(appContext,R.raw.clickerx,1));
		SoundManager.soundIds.put(21, SoundManager.soundPool.load(appContext,R.raw.ach,1));
		SoundManager.soundIds.put(22, SoundManager.soundPool.load(appContext,R.raw.highscore,1));
		SoundManager.soundIds.put(23, SoundManager.soundPool.load(appContext,R.raw.menu,1));
		SoundManager.soundIds.put(24, SoundManager.soundPool.load(appContext,R.raw.applause,1));
		SoundManager.soundIds.put(30, SoundManager.soundPool.load(appContext,R.raw.levelend,1));
		SoundManager.soundIds.put(31, SoundManager.soundPool.load(appContext,R.raw.start,1));
		SoundManager.soundIds.put(32, SoundManager.soundPool.load(appContext,R.raw.levelend3,1));
		SoundManager.soundIds.put(33, SoundManager.soundPool.load(appContext,R.raw.success1_1,1));
		SoundManager.soundIds.put(36, SoundManager.soundPool.load(appContext,R.raw.success5,1));
		SoundManager.soundIds.put(37, SoundManager.soundPool.load(appContext,R.raw.success6_1,1));
		SoundManager.soundIds.put(38, SoundManager.soundPool.load(appContext,R.raw.escape,1));
		SoundManager.soundIds.put(39, SoundManager.soundPool.load(appContext,R.raw.success5_1,1));
		SoundManager.soundIds.put(40, SoundManager.soundPool.load(appContext,R.raw.success5_2,1));

		SoundManager.soundIds.put(300, SoundManager.soundPool.load(appContext,R.raw.s12o13,1));
		SoundManager.soundIds.put(301, SoundManager.soundPool.load(appContext,R.raw.s13o14,1));
		SoundManager.soundIds.put(302, SoundManager.soundPool.load(appContext,R.raw.s14o15,1));
		SoundManager.soundIds.put(303, SoundManager.soundPool.load(appContext,R.raw.s15o16,1));
		SoundManager.soundIds.put(304, SoundManager.soundPool.load(appContext,R.raw.s16o17,1));
		SoundManager.soundIds.put(305, SoundManager.soundPool.load(appContext,R.raw.s17o18,1));
		SoundManager.soundIds.put(306, SoundManager.soundPool.load(appContext,R.raw.s18o19,1));
		SoundManager.soundIds.put(307, SoundManager.soundPool.load(appContext,R.raw.s19o20,1));

		SoundManager.soundIds.put(406, SoundManager.soundPool.load(appContext,R.raw.s4o13,1));
		SoundManager.soundIds.put(407, SoundManager.soundPool.load(appContext,R.raw.s5o14,1));
		SoundManager.soundIds.put(400, SoundManager.soundPool.load(appContext,R.raw.s6o15,1));
		SoundManager.soundIds.put(401, SoundManager.soundPool.load(appContext,R.raw.s7o16,1));
		SoundManager.soundIds.put(402, SoundManager.soundPool.load(appContext,R.raw.s8o17,1));
		SoundManager.soundIds.put(403, SoundManager.soundPool.load(appContext,R.raw.s9o18,1));
		SoundManager.soundIds.put(404, SoundManager.soundPool.load(appContext,R.raw.s10o19,1));
		SoundManager.soundIds.put(405, SoundManager.soundPool.load(appContext,R.raw.s11o20,1));

		// Loads raw resources s2 to s21 under keys 100 to 119: at i = 0 the name is "s2" and the
		// key 100, and at i = 19 the name is "s21" and the key 119.
		for (int i=0;i<20;i++){
			String resName = "s"+String.valueOf(i+2);
			int resID = appContext.getResources().getIdentifier(resName , "raw", "org.dk.banluck");
			SoundManager.soundIds.put(100+i, SoundManager.soundPool.load(appContext,resID,1));
		}
	}

	/**
	 * Shows the error in a toast and returns false. checkDB and loadPlayerAchievments go on to
	 * query regardless of the result.
	 */
	public static boolean openDB(){
		try {
			db.open();
		} catch (Exception e) {
			showToast("Error reading data: "+e.getMessage());
			return false;
		} 
		return true;
	}

	/**
	 * Only builds the intent, and the caller starts it. The rfc822 type limits the choice to apps
	 * that send email.
	 */
	protected static Intent prepareEmail(String subject, String text) {
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_EMAIL, sendto);
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		sendIntent.putExtra(Intent.EXTRA_TEXT, text);
		sendIntent.setType("message/rfc822");
		return sendIntent;
	}


	/**
	 * Request code 1 is the voice data check started in onCreate. A pass creates the engine and
	 * sets ttsStatus to 1, and any other result sets 0. The language is set again in
	 * ttsInitListener once the engine has reported it is ready.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try{
			if (requestCode == 1) { 
				if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS ){
					tts=new TextToSpeech(appContext, ttsInitListener);
					ttsStatus=1;
					tts.setLanguage(Locale.US);
				}
				else{
					ttsStatus=0;
				}
			}

			com.heyzap.sdk.e.onActivityResult(requestCode, resultCode, data);
			super.onActivityResult(requestCode, resultCode, data);   	
		}catch (Exception ef){
			showToast(ef.getMessage());
		}
	}  

	/**
	 * Ignores any status other than SUCCESS, so ttsReady stays false when the engine fails to
	 * start.
	 */
	private TextToSpeech.OnInitListener ttsInitListener = new TextToSpeech.OnInitListener()
	{
		@Override
		public void onInit(int status)
		{
			if (status!=TextToSpeech.SUCCESS) return;
			try{
				tts.setSpeechRate((float) 1);
				tts.setLanguage(Locale.US);
				ttsReady=true;
			}catch (Exception ex){
				showToast(ex.getMessage());
			}
		}
	}; 

	private boolean transitioning = false;
	/**
	 * Help and the title image both open the same activity. The banner opens only while bannerUrl
	 * is non-null.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.cmdSpoting:
			startMode(0);
			break;
		case R.id.cmdBlackJack:
			startMode(1);
			break;
		case R.id.cmdHelp:
			if (!GameState.soundMuted) SoundManager.playSound(19);
			Intent helpIntent = new Intent(this, PapayaActivity.class);
			startActivity(helpIntent);
			break;
		case R.id.cmdSettings:
			if (!GameState.soundMuted) SoundManager.playSound(19);
			Intent settingsIntent = new Intent(this, MyPreferenceActivity.class);
			startActivity(settingsIntent);
			break;
		case R.id.imgWall:
			if (!GameState.soundMuted) SoundManager.playSound(19);
			showOfferWall2();
			break;
		case R.id.imgFF:
			if (!GameState.soundMuted) SoundManager.playSound(19);
			// The page address is passed to that activity through a static field, so it has to be
			// set before startActivity.
			WebViewActivityGeneral.url = "http://www.cardgame.example/FF";
			Intent intent = new Intent(this, WebViewActivityGeneral.class);
			startActivity(intent);
			break;
		case R.id.imgBanner:
			if (bannerUrl!=null){
				if (!GameState.soundMuted) SoundManager.playSound(19);
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(bannerUrl));
				startActivity(browserIntent);
			}
			break;
		case R.id.imgTitle:
			if (!GameState.soundMuted) SoundManager.playSound(19);
			Intent aboutIntent = new Intent(this, PapayaActivity.class);
			startActivity(aboutIntent);
			break;
		}
	}

	private GregorianCalendar currentDate = new GregorianCalendar();

	private GregorianCalendar expiryDate = new GregorianCalendar();

	private BroadcastReceiver screenReceiver;

	/**
	 * The order matters: appContext and prefs come first because isOnline, getDensity and
	 * ConfigLoadTask use them. The database, the states and the player must exist before
	 * loadPlayer, and everything after loadPlayer runs only when it succeeds.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = this;
		IntentFilter filter = new IntentFilter(Intent.ACTION_USER_PRESENT);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		screenReceiver = new ScreenReceiver();
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// this instance.
		registerReceiver(screenReceiver, filter);
		setContentView(R.layout.main);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		boolean online = isOnline();
		if (online){
			ConfigLoadTask task = new ConfigLoadTask();
			task.execute();
		}else{
			// When the device is offline, the value saved by an earlier download is used, or "1"
			// if none was saved.
			heyzapConfig = prefs.getString("hzap", "1");
		}

		showIntroAnim = true; 
		licenseInvalid=false;
		expiryDate.set(2012, 1, 10);
		sessionFlag = false;
		releaseDate = "10.02.2012";
		// Called early because it sets isLargeScreen, which decides later which zoom animation is
		// loaded.
		density = getDensity();
		spotingButton = (Button)findViewById(R.id.cmdSpoting);
		spotingButton.setOnClickListener(this);
		blackJackButton = (Button)findViewById(R.id.cmdBlackJack);
		blackJackButton.setOnClickListener(this);
		settingsButton = (Button)findViewById(R.id.cmdSettings);
		settingsButton.setOnClickListener(this);
		helpButton = (Button)findViewById(R.id.cmdHelp);
		helpButton.setOnClickListener(this);
		trialText = (TextView)findViewById(R.id.txtTrial);
		loadingText = (TextView)findViewById(R.id.txtLoading);
		loadingText2 = (TextView)findViewById(R.id.txtLoading2);
		wallImage = (ImageView)findViewById(R.id.imgWall);
		wallImage.setOnClickListener(this);
		titleImage = (ImageView)findViewById(R.id.imgTitle);
		titleImage.setOnClickListener(this);
		heyzapButton = (HeyzapButton)findViewById(R.id.btnHZ);
		// When online, the download runs in the background, so heyzapConfig may still be "0" here
		// and the button hidden; onStart checks it again.
		if (heyzapConfig.equals("0"))heyzapButton.setVisibility(HeyzapButton.GONE);
		ffImage = (ImageView)findViewById(R.id.imgFF);
		if (ffImage!=null)ffImage.setOnClickListener(this);
		bannerImage = (ImageView)findViewById(R.id.imgBanner);
		if (bannerImage!=null)bannerImage.setOnClickListener(this);

		keepScreenOn = prefs.getBoolean("screenOn", true);
		GameState.soundMuted = prefs.getBoolean("mute", false);
		musicMuted = prefs.getBoolean("mutem", false); 
		gestureEnabled = prefs.getBoolean("gesture",false);
		gestureDraw = prefs.getBoolean("gesturedraw",true);
		soundVolume = prefs.getInt("soundVol2", 100);
		musicVolume = prefs.getInt("soundVol2m", 100);
		gameVolume = prefs.getInt("soundVol2mg", 30);
		// The "rng" preference is stored as text. A non-numeric value throws out of onCreate.
		GameState.shuffleSource = Integer.parseInt((prefs.getString("rng", "0")));
		getWindow().setWindowAnimations(android.R.style.Animation_Toast);

		platformVersion = getPlatformVersion();

		db = new BanluckDatabase(this);	
		// Every state must exist before any load, score or unlock check, because those methods
		// read the array directly.
		for (int i=0;i<52;i++)achievementStates[i]=new ScoreTotals();
		player = new PlayerState();
		// Each definition's array position is the index that the Y rows and achievementStates use
		// for it.
		achievementDefs[0] = new Achievement((byte)0,"1485",this.getResources().getString(R.string.a1)+" III",this.getResources().getString(R.string.a5)+" 3 "+this.getResources().getString(R.string.a6),4,(byte) 0,(byte) 2,0,0);
		achievementDefs[1] = new Achievement((byte)13,"774843",this.getResources().getString(R.string.a2)+" "+this.getResources().getString(R.string.player),this.getResources().getString(R.string.a3)+" 100 "+this.getResources().getString(R.string.a4),4,(byte)1,(byte) 2,0,100);
		achievementDefs[2] = new Achievement((byte)26,"774953",this.getResources().getString(R.string.a7),this.getResources().getString(R.string.a8)+" 2000",4,(byte)2,(byte) 2,0,2000);
		achievementDefs[3] = new Achievement((byte)39,"774963",this.getResources().getString(R.string.a10a),this.getResources().getString(R.string.a3a),4,(byte)3,(byte) 2,0,0);
		achievementDefs[4] = new Achievement((byte)1,"774973",this.getResources().getString(R.string.a2a),this.getResources().getString(R.string.a12a),6,(byte)2,(byte) 3,0,20);
		achievementDefs[5] = new Achievement((byte)14,"775523",this.getResources().getString(R.string.a14a),this.getResources().getString(R.string.a13a),6,(byte)2,(byte) 3,0,20);
		achievementDefs[6] = new Achievement((byte)27,"775533",this.getResources().getString(R.string.a2)+" "+this.getResources().getString(R.string.a15),this.getResources().getString(R.string.a9)+" 50 "+this.getResources().getString(R.string.a16),6,(byte)2,(byte) 3,0,0);
		achievementDefs[7] = new Achievement((byte)40,"775543",this.getResources().getString(R.string.a17a),this.getResources().getString(R.string.a18a),6,(byte)2,(byte) 3,0,0);
		achievementDefs[8] = new Achievement((byte)2,"775553",this.getResources().getString(R.string.a19),this.getResources().getString(R.string.a20)+" 5s",8,(byte)2,(byte) 3,1,0);
		achievementDefs[9] = new Achievement((byte)15,"775563",this.getResources().getString(R.string.a21),this.getResources().getString(R.string.surrender)+" 5 "+this.getResources().getString(R.string.a22),8,(byte)2,(byte) 3,0,5);
		achievementDefs[10] = new Achievement((byte)28,"775573",this.getResources().getString(R.string.a24),this.getResources().getString(R.string.a25),8,(byte)2,(byte) 3,0,0);
		achievementDefs[11] = new Achievement((byte)41,"775583",this.getResources().getString(R.string.a11x)+" "+this.getResources().getString(R.string.player),this.getResources().getString(R.string.a3)+" 200 "+this.getResources().getString(R.string.a4),8,(byte)2,(byte) 3,0,200);
		achievementDefs[12] = new Achievement((byte)3,"775593",this.getResources().getString(R.string.a27)+" "+this.getResources().getString(R.string.a27),this.getResources().getString(R.string.a8)+" 5000",10,(byte)2,(byte) 3,0,5000);
		achievementDefs[13] = new Achievement((byte)16,"775603",this.getResources().getString(R.string.a10b),this.getResources().getString(R.string.a3b),10,(byte)2,(byte) 3,0,0);
		achievementDefs[14] = new Achievement((byte)29,"775613",this.getResources().getString(R.string.a28),this.getResources().getString(R.string.a29)+" 12 "+this.getResources().getString(R.string.a6),10,(byte)2,(byte) 3,0,0);
		achievementDefs[15] = new Achievement((byte)42,"775623",this.getResources().getString(R.string.a30),this.getResources().getString(R.string.a30a),10,(byte)2,(byte) 3,0,0);
		achievementDefs[16] = new Achievement((byte)4,"801532",this.getResources().getString(R.string.a31a),this.getResources().getString(R.string.a32a)+" 5",12,(byte)2,(byte) 3,1,0);
		achievementDefs[17] = new Achievement((byte)17,"801542",this.getResources().getString(R.string.a1)+" VI",this.getResources().getString(R.string.a5)+" 6 "+this.getResources().getString(R.string.a6),12,(byte)2,(byte) 3,0,0);
		achievementDefs[18] = new Achievement((byte)30,"801552",this.getResources().getString(R.string.a33a),this.getResources().getString(R.string.a34a),12,(byte)2,(byte) 3,0,0);
		achievementDefs[19] = new Achievement((byte)43,"775663",this.getResources().getString(R.string.a35a),this.getResources().getString(R.string.a36a),12,(byte)2,(byte) 3,0,0);
		achievementDefs[20] = new Achievement((byte)5,"775673",this.getResources().getString(R.string.a37a),this.getResources().getString(R.string.a38a),14,(byte)2,(byte) 3,0,10);
		achievementDefs[21] = new Achievement((byte)18,"775683",this.getResources().getString(R.string.a11x2)+" "+this.getResources().getString(R.string.player),this.getResources().getString(R.string.a3)+" 500 "+this.getResources().getString(R.string.a4),14,(byte)2,(byte) 3,0,500);
		achievementDefs[22] = new Achievement((byte)31,"775693",this.getResources().getString(R.string.a40),this.getResources().getString(R.string.a8)+" 12000",14,(byte)2,(byte) 3,0,12000);
		achievementDefs[23] = new Achievement((byte)44,"775683",this.getResources().getString(R.string.a26)+" "+this.getResources().getString(R.string.player),this.getResources().getString(R.string.a3)+" 1000 "+this.getResources().getString(R.string.a4),14,(byte)2,(byte) 3,0,1000);
		achievementDefs[24] = new Achievement((byte)6,"775713",this.getResources().getString(R.string.a65),this.getResources().getString(R.string.a29)+" 18 "+this.getResources().getString(R.string.a6),16,(byte)2,(byte) 3,0,0);
		achievementDefs[25] = new Achievement((byte)19,"775723",this.getResources().getString(R.string.a2b),this.getResources().getString(R.string.a12b),16,(byte)2,(byte) 3,0,150);
		achievementDefs[26] = new Achievement((byte)32,"775733",this.getResources().getString(R.string.a14b),this.getResources().getString(R.string.a13b),16,(byte)2,(byte) 3,0,150);
		achievementDefs[27] = new Achievement((byte)45,"775743",this.getResources().getString(R.string.a39)+" "+this.getResources().getString(R.string.a15),this.getResources().getString(R.string.a5)+" 1000 "+this.getResources().getString(R.string.a16),16,(byte)2,(byte) 3,1,0);
		achievementDefs[28] = new Achievement((byte)7,"775753",this.getResources().getString(R.string.a43),this.getResources().getString(R.string.a25b),18,(byte)2,(byte) 3,0,0);
		achievementDefs[29] = new Achievement((byte)20,"775763",this.getResources().getString(R.string.a44),this.getResources().getString(R.string.surrender)+" 20 "+this.getResources().getString(R.string.a22),18,(byte)2,(byte) 3,0,20);
		achievementDefs[30] = new Achievement((byte)33,"775773",this.getResources().getString(R.string.a37b),this.getResources().getString(R.string.a38b),18,(byte)2,(byte) 3,0,100);
		achievementDefs[31] = new Achievement((byte)46,"775783",this.getResources().getString(R.string.a11x3)+" "+this.getResources().getString(R.string.player),this.getResources().getString(R.string.a3)+" 2000 "+this.getResources().getString(R.string.a4),18,(byte)2,(byte) 3,0,2000);
		achievementDefs[32] = new Achievement((byte)8,"775793",this.getResources().getString(R.string.a47),this.getResources().getString(R.string.a8)+" 35000",20,(byte)2,(byte) 3,0,35000);
		achievementDefs[33] = new Achievement((byte)21,"775783",this.getResources().getString(R.string.a11x4)+" "+this.getResources().getString(R.string.player),this.getResources().getString(R.string.a3)+" 5000 "+this.getResources().getString(R.string.a4),18,(byte)2,(byte) 3,0,5000);
		achievementDefs[34] = new Achievement((byte)34,"775813",this.getResources().getString(R.string.a1)+" IX",this.getResources().getString(R.string.a5)+" 9 "+this.getResources().getString(R.string.a6),20,(byte)2,(byte) 3,0,0);
		achievementDefs[35] = new Achievement((byte)47,"775823",this.getResources().getString(R.string.a31b),this.getResources().getString(R.string.a32a)+" 13",20,(byte)2,(byte) 3,1,0);
		achievementDefs[36] = new Achievement((byte)9,"775833",this.getResources().getString(R.string.a51),this.getResources().getString(R.string.a20)+" 3s",24,(byte)2,(byte) 3,1,0);
		achievementDefs[37] = new Achievement((byte)22,"775843",this.getResources().getString(R.string.a1)+" XII",this.getResources().getString(R.string.a5)+" 12 "+this.getResources().getString(R.string.a6),24,(byte)2,(byte) 3,0,0);
		achievementDefs[38] = new Achievement((byte)35,"775853",this.getResources().getString(R.string.a2c),this.getResources().getString(R.string.a12c),24,(byte)2,(byte) 3,0,1000);
		achievementDefs[39] = new Achievement((byte)48,"775863",this.getResources().getString(R.string.a53),this.getResources().getString(R.string.a25d),24,(byte)2,(byte) 3,0,0);
		achievementDefs[40] = new Achievement((byte)10,"775873",this.getResources().getString(R.string.a54),this.getResources().getString(R.string.surrender)+" 200 "+this.getResources().getString(R.string.a22),28,(byte)2,(byte) 3,0,200);
		achievementDefs[41] = new Achievement((byte)23,"775883",this.getResources().getString(R.string.a39)+" "+this.getResources().getString(R.string.player),this.getResources().getString(R.string.a3)+" 10000 "+this.getResources().getString(R.string.a4),28,(byte)2,(byte) 3,0,10000);
		achievementDefs[42] = new Achievement((byte)36,"775893",this.getResources().getString(R.string.a56),this.getResources().getString(R.string.a25c),28,(byte)2,(byte) 3,0,0);
		achievementDefs[43] = new Achievement((byte)49,"775903",this.getResources().getString(R.string.a1)+" XV",this.getResources().getString(R.string.a5)+" 15 "+this.getResources().getString(R.string.a6),28,(byte)2,(byte) 3,0,0);
		achievementDefs[44] = new Achievement((byte)11,"775913",this.getResources().getString(R.string.a58),this.getResources().getString(R.string.a29)+" 25 "+this.getResources().getString(R.string.a6),32,(byte)2,(byte) 3,0,0);
		achievementDefs[45] = new Achievement((byte)24,"775923",this.getResources().getString(R.string.a37c),this.getResources().getString(R.string.a38c),32,(byte)2,(byte) 3,0,500);
		achievementDefs[46] = new Achievement((byte)37,"775933","777",this.getResources().getString(R.string.a60),32,(byte)2,(byte) 3,0,0);
		achievementDefs[47] = new Achievement((byte)50,"775943",this.getResources().getString(R.string.a61)+" "+this.getResources().getString(R.string.gonzales),this.getResources().getString(R.string.a20)+" 2s",32,(byte)2,(byte) 3,1,0);
		achievementDefs[48] = new Achievement((byte)12,"775953",this.getResources().getString(R.string.a55)+" "+this.getResources().getString(R.string.a15),this.getResources().getString(R.string.a5)+" 9000 "+this.getResources().getString(R.string.a16),58,(byte)2,(byte) 3,1,0);
		achievementDefs[49] = new Achievement((byte)25,"775963",this.getResources().getString(R.string.a31c),this.getResources().getString(R.string.a32a)+" 19",58,(byte)2,(byte) 3,1,0);
		achievementDefs[50] = new Achievement((byte)38,"775883",this.getResources().getString(R.string.a11x5)+" "+this.getResources().getString(R.string.player),this.getResources().getString(R.string.a3)+" 50000 "+this.getResources().getString(R.string.a4),28,(byte)2,(byte) 3,0,50000);
		achievementDefs[51] = new Achievement((byte)51,"775983",this.getResources().getString(R.string.a64),this.getResources().getString(R.string.a8)+" 150000",58,(byte)2,(byte) 3,0,150000);

		// loadPlayer returns false only when the database won't open. In that case animations,
		// sounds and mainLayout are never set up, and the dialog closes the activity.
		if ( loadPlayer()==false){
			showResetDialog();
		}else{

			loadPlayerAchievments();
			secretAchievementsShow();

			// One listener serves all three animations and the layout, and it tells them apart by
			// identity.
			AnimationEndListener excl = new AnimationEndListener();
			hyperspaceOutAnim = AnimationUtils.loadAnimation(appContext, R.anim.hyperspace_out);
			if (isLargeScreen) zoomAnim = AnimationUtils.loadAnimation(appContext, R.anim.zoom);
			else zoomAnim = AnimationUtils.loadAnimation(appContext, R.anim.zooms);
			transAnim = AnimationUtils.loadAnimation(appContext, R.anim.trans);


			hyperspaceOutAnim.setAnimationListener(excl);
			zoomAnim.setAnimationListener(excl);
			transAnim.setAnimationListener(excl);
			SoundManager.getInstance();
			SoundManager.initSounds(this);
			loadSounds();

			mainLayout =(RelativeLayout) findViewById(R.id.lytMain);
			mainLayout.setLayoutAnimationListener(excl);
			// The voice data check runs only above platform version 3. Its result arrives in
			// onActivityResult with request code 1.
			if (platformVersion>3){			 
				try{
					Intent checkIntent = new Intent();
					checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);                 
					startActivityForResult(checkIntent, 1);
				}catch(Exception ef){
					showToast(ef.getMessage());
				}
			}else ttsStatus=2;

		} 

	}

	/**
	 * "1" shows the offer wall image and the prelude view in onResume, and any other value hides
	 * both. The XML "icons" value can change it.
	 */
	public static String iconsFlag="0";

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);
		return true;
	}

	/**
	 * Runs in three branches. A hidden blackjack button means a game was left running, so the game
	 * is reopened. Otherwise corrupt data brings up the reset dialog. Otherwise the license is
	 * checked and the music and icons are refreshed.
	 */
	@Override
	public void onResume() {
		if (licensed)trialText.setVisibility(View.INVISIBLE);
		super.onResume();

		// AnimationEndListener hides only the blackjack button for mode 1, so only that mode is
		// resumed this way.
		if (blackJackButton.getVisibility()==View.INVISIBLE){
			//a game is in progress
			Intent gameIntent = new Intent(MainActivity.this, GLMainActivity.class);
			startActivity(gameIntent);

		}else if (dataCorrupt) showResetDialog();
		else{
			checkDB();
			// licenseInvalid is reset only in onCreate, so once it is set this warning appears on
			// every resume of this instance.
			if (licenseInvalid){
				licensed = false;
				final AlertDialog dialog = new AlertDialog.Builder(this).create();
				dialog.setTitle(appContext.getResources().getString(R.string.wp));
				dialog.setMessage(appContext.getResources().getString(R.string.wp2));
				dialog.setCanceledOnTouchOutside(true);
				dialog.setButton(appContext.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				dialog.show();

			}

			try{
				// The current system music volume is saved as "soundVol2", which onCreate reads
				// into soundVolume on the next creation.
				int tempA = SoundManager.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);  
				editor = prefs.edit();
				editor.putInt("soundVol2", tempA);
				editor.commit();
			}catch (Exception xc){
			}

			try{
				mainLayout.setKeepScreenOn(keepScreenOn);
				// The player is created only when none exists and neither mute flag is set. It is
				// always null after onPause, so this runs on most resumes.
				if ((musicPlayer==null) && !musicMuted && !GameState.soundMuted){
					mpInit();
					musicPlayer.setVolume(musicVolume/(float)100,musicVolume/(float)100);
				}

				// onPause always sets musicPaused to false, so the music restarts here after any
				// pause unless it is muted.
				if (!musicPaused && musicPlayer!=null && !musicMuted && !GameState.soundMuted){
					if (!musicPlayer.isPlaying()){
						musicPlayer.start();
						musicPaused = false;
					}
				}
			}catch(Exception xc){}

			if (iconsFlag.equals("1")){
				wallImage.setVisibility(View.VISIBLE);
				if (preludeView!=null) preludeView.setVisibility((View.VISIBLE));
			}else{
				wallImage.setVisibility(View.INVISIBLE);
				if (preludeView!=null) preludeView.setVisibility((View.INVISIBLE));
			}
		}
	}

	/**
	 * Set by onCreate and by the back key and cleared after the first onStart, so the logo zoom
	 * plays once per launch and not on every return to the menu.
	 */
	private static boolean showIntroAnim = true;

	@Override
	public void onStop(){
		super.onStop();
	}

	@Override
	public void onDestroy(){
		unregisterReceiver(screenReceiver);
		super.onDestroy();
	}

	/**
	 * Reads the start count saved in preferences on every start. That count drives both the rate
	 * prompt and the interstitial frequency.
	 */
	@Override
	public void onStart(){
		super.onStart();
		GameState.startCount = prefs.getInt("starts", 0);
		// zoomAnim is loaded only with the player
		if (showIntroAnim && zoomAnim!=null) titleImage.startAnimation(zoomAnim); //zoom logo
		showIntroAnim = false;


		online = isOnline();
		// For example, with startCount 16, "rate2" false and a connection, the rate screen opens
		// and the count is saved as 17.
		if (GameState.startCount!=0 && !prefs.getBoolean("rate2", false)){
			if (GameState.startCount%rateInterval==0 && isOnline()){
				incrementStarts();
				Intent rateIntent = new Intent(this, RateActivity.class);
				startActivity(rateIntent);
			}
		}
		if (online){

			// AppBrain is initialised at most once per process through the static flag. After that
			// it is asked for an interstitial on every online start after the first.
			if (GameState.startCount>0 && appBrainMode==1){
				if (!appBrainInitialized){
					AppBrain.init(this);
					appBrainInitialized = true;
				}
				AppBrain.getAds().maybeShowInterstitial(this);
			}

			if (!licensed){
				// A request is made on a multiple of fullAdEvery, or while an earlier one is still
				// pending. A start that finds adShown set only clears it, so one request is
				// skipped after each shown ad. A "fullFreq" of 0 from the XML makes the modulo
				// throw ArithmeticException.
				if ((GameState.startCount%fullAdEvery==0 || fsFlag.equals("1"))&& GameState.startCount!=0){
					if (adShown)adShown=false;
					else{	
						initAdMob();
						saveFsFlag("1");
						incrementStarts();
					}
				}
			}
			// Applies the latest Heyzap value, which ConfigLoadTask may have updated after
			// onCreate hid the button.
			if (heyzapConfig.equals("0"))heyzapButton.setVisibility(HeyzapButton.GONE);
			else heyzapButton.setVisibility(HeyzapButton.VISIBLE);
		}
	}

	/**
	 * The player is released instead of just paused, so onResume builds a new one through mpInit.
	 * Clearing musicPaused lets that resume start it again.
	 */
	@Override
	public void onPause(){
		super.onPause();
		musicPaused = false;
		if (musicPlayer!=null){
			if (musicPlayer.isPlaying())musicPlayer.pause();
			musicPlayer.release();
			musicPlayer=null;
		}
	}

	/**
	 * The back key releases text-to-speech, the sound pool and the music player, and sets
	 * showIntroAnim so the next launch plays the logo zoom. The event still goes to super, which
	 * handles leaving; other keys go straight to super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK){
			showIntroAnim = true; 
			try{
				if (tts!=null){
					tts.shutdown();
					tts=null;
				}
				SoundManager.cleanup();
				if (musicPlayer!=null){
					musicPlayer.stop();
					musicPlayer.release();
					musicPlayer=null;
				}	
			}catch (Exception ex){
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * When hyperspaceOutAnim ends, the selected mode's button is hidden and the game activity
	 * opens. onResume later treats the hidden blackjack button as a game in progress. When
	 * transAnim ends, the trial label shows or hides according to the license.
	 */
	public final class AnimationEndListener implements Animation.AnimationListener{
		public final void onAnimationEnd(Animation animation) {
			if (animation == hyperspaceOutAnim){
				switch(selectedMode){
				case 0:
					spotingButton.setVisibility(View.INVISIBLE);
					Intent gameIntent = new Intent(MainActivity.this, GLMainActivity.class);
					startActivity(gameIntent);
					break;
				case 1:
					blackJackButton.setVisibility(View.INVISIBLE);
					if (!transitioning){
						Intent gameIntent2 = new Intent(MainActivity.this, GLMainActivity.class);
						startActivity(gameIntent2);
					}

					break;
				}
			}else if (animation == zoomAnim){

			}else if (animation == transAnim){
				if (licensed) trialText.setVisibility(View.INVISIBLE);
				else trialText.setVisibility(View.VISIBLE);
			}
		}

		public final void onAnimationRepeat(Animation animation) {

		}

		public final void onAnimationStart(Animation animation) {

		}
	}

	/**
	 * Opens the database, reads the lock record under header "LO", and closes it again. Only the
	 * value "U" leads to the device check, and only when not already licensed. Any exception is
	 * shown in a toast.
	 */
	protected static void checkDB(){
		boolean cLine = false; 
		openDB();
		try{
			String licenseState =  MainActivity.dcRead(MainActivity.db.getLock(),"LO",0);  
			if (licenseState.equals("U")){
				cLine=true;
			}
			if (!licensed && cLine ){
				if (deviceOK())licensed = true;
				else licenseInvalid=true;
			}
		}catch(Exception x){
			showToast(x.getMessage());
		}
		db.close();
	}

	/**
	 * Every item plays the click sound, including items handled by super.
	 */
	@Override   
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean activated;
		activated = true;
		if (!GameState.soundMuted) SoundManager.playSound(19);
		switch (item.getItemId()) {
		case R.id.about:
			// Clearing url and setting urlIndex to 1 picks the page through the index instead of
			// an address.
			WebViewActivityGeneral.url = null;
			WebViewActivityGeneral.urlIndex = 1;
			Intent intent = new Intent(this, WebViewActivityGeneral.class);
			startActivity(intent);
			break;
		case R.id.help:
			helpPage =0;
			intent = new Intent(this, WebViewActivity.class);
			startActivity(intent);
			break;
		case R.id.appday:
			// Uses the online value cached in onStart; showOfferWall2 checks the connection again
			// itself.
			if (online){
				showOfferWall2();
			}else{
				String text="";
				Resources t = appContext.getResources();
				text +=t.getString(R.string.cdld); 
				text += '\n'+ appContext.getResources().getString(R.string.noNetwork);
				showToast(text);
			}
			break;
		case R.id.dbman:
			intent = new Intent(this, DataStorageActivity.class);
			startActivity(intent);
			break;
		default:
			activated = super.onContextItemSelected(item);
			break; 
		}
		return activated;
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu){
		if (!GameState.soundMuted) SoundManager.playSound(23);
		return super.onMenuOpened(featureId, menu);
	}

	/**
	 * The arithmetic gives the trigger indices. Unlocking 11 (16-5) reveals 16 and 8, 31 (36-5)
	 * reveals 35 and 36, 41 (46-5) reveals 47 and 49, 6 reveals 27, and 27 (35-8) reveals 48. It
	 * only ever reveals; loadPlayerAchievments is what hides them again.
	 */
	protected static void secretAchievementsShow(){
		if (achievementStates[16-5].unlocked==1){
			achievementDefs[16].hidden = 0;
			achievementDefs[8].hidden = 0;
		}
		if (achievementStates[36-5].unlocked==1){
			achievementDefs[35].hidden = 0;
			achievementDefs[36].hidden = 0;
		}
		if (achievementStates[46-5].unlocked==1){
			achievementDefs[47].hidden = 0;
			achievementDefs[49].hidden = 0;
		}
		if (achievementStates[6].unlocked==1){
			achievementDefs[27].hidden = 0;
		}
		if (achievementStates[35-8].unlocked==1){
			achievementDefs[48].hidden = 0;
		}

	}
	
	@Override
	public void onDismiss(Activity activity, int requestCode) {
		
	}
	@Override
	public void onDismissScreen(Ad ad) {
		
	}
	/**
	 * fsFlag stays "1" after a failure, so onStart requests another interstitial on a later online
	 * start.
	 */
	@Override
	public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {
		//fallback to metaps
		Exchanger.showFullScreen(this, null, false);
		
		
	}
	@Override
	public void onLeaveApplication(Ad ad) {
		
	}
	@Override
	public void onPresentScreen(Ad ad) {
		
	}
	/**
	 * Only the interstitial built by initAdMob is handled. It is shown as soon as it arrives, and
	 * the pending flag is cleared first.
	 */
	@Override
	public void onReceiveAd(Ad ad) {
		if (ad== interstitialAd){
			saveFsFlag("0");
			adShown = true;
			interstitialAd.show();    	
		}	
	}
	@Override
	public void onShow(Activity activity) {
		
	}
	/**
	 * Returning false leaves the exchanger's default handling in place.
	 */
	@Override
	public boolean onShowNotPossible(Activity activity, int reason) {
		return false;
	}
	@Override
	public void onStartWaiting(Activity activity) {
		
		
	}
}
