/*
 * Runs the social-network screen. It shows the connected player's nickname, a spinning logo, a
 * news feed and a score fetched from the PPY SDK, and its buttons lead to login, the dashboard,
 * newsfeed posting, help or the score-submission screen. When no session is connected, onResume
 * and the login, dashboard and submit buttons call initSocialSdk, which either shows a no-network
 * toast or opens the shared progressDialog and starts SDK initialisation. The activity registers
 * as an SDK delegate in onCreate and unregisters in onDestroy; onSessionUpdated then refreshes the
 * name, the feed and the score.
 */
package org.dk.banluck;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvedex.social.PPYFeedView;
import com.jalvedex.social.PPYPostNewsfeedDialog;
import com.jalvedex.social.PPYSNSRegion;
import com.jalvedex.social.PPYSession;
import com.jalvedex.social.PPYSocial;
import com.jalvedex.social.PPYSocialQuery;

import org.dk.ulib.GameState;
import org.dk.ulib.SoundManager;
import org.json.JSONObject;

public class PapayaActivity extends Activity implements View.OnClickListener, PPYSocial.Delegate
{
	/**
	 * Shared with PapayaSubmitActivity: whichever screen last opened a progress dialog stores it
	 * here, so resume, pause, the back key and the delegate callbacks can all close it.
	 */
	protected static ProgressDialog progressDialog;
	protected static final String[] leaderboardKeys = { "lb1", "lb2", "lb3" };
	/**
	 * Static and filled lazily in onCreate, so each name is read from resources only while its
	 * slot is still null.
	 */
	protected static final String[] leaderboardNames = new String[3];

	protected static TextView userNameText;
	/**
	 * These static views are reassigned in every onCreate, so they point at the layout of the most
	 * recently created instance.
	 */
	private static Button dashboardButton, loginButton, submitButton, helpButton;
	private static TextView loadingText,loadingSubText;
	private static ImageView logoImage;

	private Context context;
	private ImageView papas3Image;
	/**
	 * The three animations chain through SpinCycleListener: the first plays once, and after that
	 * the second and third alternate.
	 */
	Animation spinAnimation1;
	Animation spinAnimation2;
	Animation spinAnimation3;
	private TextView papayasText;
	/**
	 * papayaEntrance replaces this view on each call, removing the old one first, so the container
	 * holds at most one feed.
	 */
	PPYFeedView feedView;
	private RelativeLayout feedContainer;

	protected static boolean papayaIsConnected()
	{
		return PPYSession.getInstance().isConnected();
	}

	/**
	 * Gives an empty string when disconnected, "???" when connected without a nickname, and
	 * otherwise the nickname. refreshUserName treats the empty result as the disconnected case.
	 */
	protected static String papayaUserName()
	{
		PPYSession session = PPYSession.getInstance();
		return (session.isConnected()) ? (session.getNickname() == null) ? "???" : session.getNickname() : "";
	}

	/**
	 * Asks the SDK for the "papayas" value and shows loading dialog 0 while waiting. Both outcomes
	 * dismiss that dialog; a response writes the integer under "data" into papayasText, and optInt
	 * gives 0 when it is absent.
	 */
	private void queryScore()
	{
		PPYSocialQuery query = new PPYSocialQuery("papayas",
			new PPYSocialQuery.QueryDelegate()
			{
				@Override
				public final void onQueryFailed(PPYSocialQuery query, String anError)
				{
					dismissDialog(0);
					Toast.makeText(context, getResources().getString(R.string.queryerr), Toast.LENGTH_LONG).show();
				}

				@Override
				public final void onQueryResponse(PPYSocialQuery query, JSONObject result)
				{
					dismissDialog(0);
					papayasText.setText("" + result.optInt("data"));
				}
			});
		PPYSocial.query(query);
		showDialog(0);
	}

	/**
	 * One listener serves all three animations and tells them apart by identity. When 1 ends, 2
	 * starts; when 2 ends, 3 starts; when 3 ends, 2 starts again. The logo therefore keeps
	 * spinning until clearAnimation is called.
	 */
	private final class SpinCycleListener implements Animation.AnimationListener
	{
		public SpinCycleListener()
		{
		}

		@Override
		public final void onAnimationStart(Animation animation)
		{
		}

		@Override
		public final void onAnimationEnd(Animation animation)
		{
			if (animation == spinAnimation1)
			{
				logoImage.clearAnimation();
				logoImage.startAnimation(spinAnimation2);
			} else
				if (animation == spinAnimation2) logoImage.startAnimation(spinAnimation3);
			else if (animation == spinAnimation3) logoImage.startAnimation(spinAnimation2);
		}

		@Override
		public final void onAnimationRepeat(Animation animation)
		{
		}
	}

	/**
	 * A non-empty name shows the label and starts the spin cycle from its first animation. An
	 * empty name hides the label and stops the logo.
	 */
	private void refreshUserName()
	{
		String userName = papayaUserName();
		if (userName != "")
		{
			userNameText.setText(userName);
			userNameText.setVisibility(View.VISIBLE);
			logoImage.startAnimation(spinAnimation1);
		} else
		{
			userNameText.setText("");
			userNameText.setVisibility(View.INVISIBLE);
			logoImage.clearAnimation();
		}
	}

	public int counter = 0;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.papaya);
		getWindow().setWindowAnimations(android.R.style.Animation_Toast);
		// The screen is kept on only when the shared MainActivity flag asks for it.
		if (MainActivity.keepScreenOn) getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		PapayaActivity.dashboardButton = (Button) findViewById(R.id.cmdDashboard);
		dashboardButton.setOnClickListener(this);
		loginButton = (Button) findViewById(R.id.cmdLogin);
		loginButton.setOnClickListener(this);
		submitButton = (Button) findViewById(R.id.cmdSubmit);
		submitButton.setOnClickListener(this);
		helpButton = (Button) findViewById(R.id.cmdHelp);
		helpButton.setOnClickListener(this);
		userNameText = (TextView) findViewById(R.id.txtOFuser);
		papayasText = (TextView) findViewById(R.id.txtPapayas);
		loadingText = (TextView) findViewById(R.id.txtLoading);
		loadingSubText = (TextView) findViewById(R.id.txtLoading2);
		logoImage = (ImageView) findViewById(R.id.imgOF);
		logoImage.setOnClickListener(this);

		SpinCycleListener spinListener = new SpinCycleListener();
		spinAnimation1 = AnimationUtils.loadAnimation(this, R.anim.of_rotate1);
		spinAnimation2 = AnimationUtils.loadAnimation(this, R.anim.of_rotate2);
		spinAnimation3 = AnimationUtils.loadAnimation(this, R.anim.of_rotate3);
		spinAnimation1.setAnimationListener(spinListener);
		spinAnimation2.setAnimationListener(spinListener);
		spinAnimation3.setAnimationListener(spinListener);

		if (leaderboardNames[0] == null) leaderboardNames[0] = context.getResources().getString(R.string.lb1name);
		if (leaderboardNames[1] == null) leaderboardNames[1] = context.getResources().getString(R.string.lb2name);
		if (leaderboardNames[2] == null) leaderboardNames[2] = context.getResources().getString(R.string.lb3name);

		// Except at density 1.5 or on large screens, the third papaya image gets new layout
		// params: directly above the papayas count, centred horizontally, with zero margins.
		if((MainActivity.density!=1.5)&&(!MainActivity.isLargeScreen))
		{
			papas3Image = (ImageView) findViewById(R.id.imgPapayas3);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.ABOVE, R.id.txtPapayas);
			lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
			lp.setMargins(0, 0, 0, 0);
			papas3Image.setLayoutParams(lp);
		}
		// This delegate registration is paired with removeDelegate in onDestroy, so callbacks
		// reach this screen only while it exists.
		PPYSocial.addDelegate(this);
	}

	/**
	 * Dialog id 0 is the cancelable loading alert that queryScore shows and dismisses.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		switch (id)
		{
		case 0:
		{
			return new AlertDialog.Builder(PapayaActivity.this).setMessage(R.string.alert_loading).setCancelable(true).create();
		}

		default:
			return super.onCreateDialog(id);
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		PPYSocial.removeDelegate(this);
	}

	/**
	 * Without an active network it only shows a custom bottom toast. Otherwise it stores a
	 * cancelable progress dialog in the shared static and starts the SDK, and onSessionUpdated or
	 * the lifecycle methods later dismiss that dialog.
	 */
	private void initSocialSdk()
	{
		if (!isNetworkReachable())
		{
			String msg=context.getResources().getString(R.string.unableLogin)+" "+context.getResources().getString(R.string.noNetwork);
			LayoutInflater inflater = getLayoutInflater();
			// The toast body is inflated from its own layout, with its root looked up in this
			// screen's layout.
			View layout = inflater.inflate(R.layout.toast, (ViewGroup) findViewById(R.id.toast_layout_root2));

			TextView text = (TextView) layout.findViewById(R.id.text);
			text.setText(msg);

			Toast toast = new Toast(getApplicationContext());
			toast.setGravity(Gravity.BOTTOM, 0, 0);
			toast.setDuration(Toast.LENGTH_LONG);
			toast.setView(layout);
			toast.show();
		} else
		{
			progressDialog = ProgressDialog.show(context, "", context.getResources().getString(R.string.initialization),false);
			progressDialog.setCancelable(true);
			// The SDK is configured for the global region with leaderboards visible, language
			// "auto" and a registration delay of 0.
			PPYSocial.initWithConfig(PapayaActivity.this, // activity
				new PPYSocial.Config()
				{
					@Override
					public String getApiKey()
					{
						return "YOUR_PAPAYA_API_KEY";
					}

					@Override
					public String getChinaApiKey()
					{
						return "";
					}

					@Override
					public String getAndroidMapsAPIKey()
					{
						return "";
					}

					@Override
					public PPYSNSRegion getSNSRegion()
					{
						return PPYSNSRegion.GLOBAL;
					}

					@Override
					public boolean isLeaderboardVisible()
					{
						return true;
					}

					@Override
					public int getBillingChannels()
					{
						return Integer.MAX_VALUE;
					}

					@Override
					public String getPreferredLanguage()
					{
						return "auto";
					}

					@Override
					public int timeToShowRegistration()
					{
						return 0;
					}
				});
		}
	}

	@Override
	public void onClick(View v)
	{
		// The click sound is skipped while sounds are muted, as on every screen.
		if(!GameState.soundMuted)SoundManager.playSound(19);
		switch (v.getId())
		{
		case R.id.imgOF:
		{
			// Tapping the logo closes this screen.
			finish();
			break;
		}
		case R.id.cmdLogin:
		{
			// Once connected, the login button opens the score-submission screen instead of
			// logging in.
			if (papayaIsConnected() == false) initSocialSdk();
			else
			{
				Intent i = new Intent(PapayaActivity.this, PapayaSubmitActivity.class);
				startActivity(i);
			}
			break;
		}
		case R.id.cmdHelp:
		{
			// The shared help page index is set to 3 before the web view screen starts.
			MainActivity.helpPage=3;
			Intent i = new Intent(PapayaActivity.this, WebViewActivity.class);
			startActivity(i);
			break;
		}
		case R.id.cmdDashboard:
		{
			if (papayaIsConnected() == false) initSocialSdk();
			else PPYSocial.showSocial(PapayaActivity.this, 0);
			break;
		}
		case R.id.cmdSubmit:
		{
			if (papayaIsConnected() == false) initSocialSdk();
			else
			{
				// The post text is the recommend string, a space, the app name and " !".
				PPYPostNewsfeedDialog dlg = new PPYPostNewsfeedDialog(PapayaActivity.this,getResources().getString(R.string.recommend2)+" "+getResources().getString(R.string.app_name)+" !");
				dlg.show();
			}
			break;
		}

		default:
			break;
		}
	}

	/**
	 * A dialog left open from before is closed first. With a session, the feed is rebuilt and the
	 * score queried; without one, initialisation starts again, so every return to this screen
	 * retries login.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		if(progressDialog!=null)progressDialog.dismiss();
		refreshUserName();
		if (papayaIsConnected())
		{
			papayaEntrance();
			queryScore();
		} else
		{
			initSocialSdk();
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		if(progressDialog!=null)progressDialog.dismiss();
	}

	/**
	 * The container is looked up once and then reused. Any exception while swapping in a new feed
	 * view is ignored, which leaves the screen without a feed.
	 */
	public void papayaEntrance()
	{
		if(feedContainer==null)feedContainer = (RelativeLayout) findViewById(R.id.lytFeint);
		try
		{
			if(feedView != null) feedContainer.removeView(feedView);
			feedView = new PPYFeedView(context);
			feedContainer.addView(feedView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		catch(Exception e){}
	}

	/**
	 * Called by the SDK when the session changes: it closes the initialisation dialog, then
	 * updates the name, the feed and the score, just as onResume does when connected.
	 */
	@Override
	public void onSessionUpdated()
	{
		refreshUserName();
		if(progressDialog!=null)progressDialog.dismiss();
		papayaEntrance();
		queryScore();
	}

	@Override
	public void onAccountChanged(int newId, int previousId)
	{}

	/**
	 * PapayaSubmitActivity sets lastScoreIcon before each submission, so this reveals the
	 * highlight next to the score that was just sent.
	 */
	@Override
	public void onScoreUpdated()
	{
		if(progressDialog!=null)progressDialog.dismiss();
		if(PapayaSubmitActivity.lastScoreIcon!=null)PapayaSubmitActivity.lastScoreIcon.setVisibility(View.VISIBLE);
	}

	/**
	 * Reports true only when an active network exists and is connected; null network info counts
	 * as unreachable.
	 */
	public boolean isNetworkReachable()
	{
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo currentNetworkInfo = cm.getActiveNetworkInfo();
		return currentNetworkInfo != null && currentNetworkInfo.isConnected();
	}

	/**
	 * Back closes the shared progress dialog before the default back handling runs.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if (PapayaActivity.progressDialog != null) PapayaActivity.progressDialog.dismiss();
		}
		return super.onKeyDown(keyCode, event);
	}
}
