/*
 * Compares the player's local records with the SDK leaderboards, lets the player submit improved
 * ones, and syncs unlocked achievements. onCreate shows loading dialog 0, checks maxMoney, the
 * achievement score and bonusPoints against the session's stored scores to reveal submit buttons,
 * and lists achievements to count pending unlocks. A submit hides its button, opens the shared
 * PapayaActivity.progressDialog, sends the score and records the matching highlight in
 * lastScoreIcon for PapayaActivity.onScoreUpdated to show. The achievement button lists again with
 * unlockNow true, unlocking each achievement that is unlocked locally but still locked remotely.
 */
package org.dk.banluck;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvedex.achievement.PPYAchievement;
import com.jalvedex.achievement.PPYAchievementDelegate;
import com.jalvedex.social.PPYSession;
import com.jalvedex.social.PPYSocial;

import java.util.List;

import org.dk.ulib.GameState;
import org.dk.ulib.SoundManager;

public class PapayaSubmitActivity extends Activity implements View.OnClickListener
{
	/**
	 * Order matches the buttons: index 0 gets maxMoney, 1 the achievement score, 2 bonusPoints.
	 */
	private static final String[] submitLeaderboardIds = { "lx1", "lx2", "lx3" };

	private Button scoreButton1, scoreButton2, scoreButton3, achButton;
	private TextView leaderboardText1, leaderboardText2, leaderboardText3;
	private TextView achievementText;
	private ImageView leaderboardIcon1,leaderboardIcon2, leaderboardIcon3;
	/**
	 * Static so the delegate in PapayaActivity can reach the icon for the most recent submission.
	 */
	protected static ImageView lastScoreIcon;
	private ImageView achIcon;
	private ImageView iconHighlight1,iconHighlight2,iconHighlight3,iconHighlight4;
	private Context context;
	/**
	 * Computed once in onCreate; the second button submits this cached value, not a fresh one.
	 */
	private int achievementScore = 0;
	/**
	 * Counts achievements unlocked locally but not remotely during a listing without unlocking; it
	 * is reset after each listing.
	 */
	int pendingUnlocks = 0;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.papayasubmit);
		context = this;
		pendingUnlocks=0;

		scoreButton1 = (Button) findViewById(R.id.cmdS1);
		scoreButton1.setOnClickListener(this);
		scoreButton2 = (Button) findViewById(R.id.cmdS2);
		scoreButton2.setOnClickListener(this);
		scoreButton3 = (Button) findViewById(R.id.cmdS3);
		scoreButton3.setOnClickListener(this);
		achButton = (Button) findViewById(R.id.cmdS4);
		achButton.setOnClickListener(this);

		leaderboardText1 = (TextView) findViewById(R.id.lb1);
		leaderboardText1.setOnClickListener(this);
		leaderboardText2 = (TextView) findViewById(R.id.lb2);
		leaderboardText2.setOnClickListener(this);
		leaderboardText3 = (TextView) findViewById(R.id.lb3);
		leaderboardText3.setOnClickListener(this);
		achievementText = (TextView) findViewById(R.id.ach);
		achievementText.setOnClickListener(this);

		leaderboardIcon1 = (ImageView) findViewById(R.id.img1);
		leaderboardIcon1.setOnClickListener(this);
		leaderboardIcon2 = (ImageView) findViewById(R.id.img2);
		leaderboardIcon2.setOnClickListener(this);
		leaderboardIcon3 = (ImageView) findViewById(R.id.img3);
		leaderboardIcon3.setOnClickListener(this);
		achIcon=(ImageView)findViewById(R.id.img4);
		achIcon.setOnClickListener(this);

		iconHighlight1=(ImageView)findViewById(R.id.img1s);
		iconHighlight2=(ImageView)findViewById(R.id.img2s);
		iconHighlight3=(ImageView)findViewById(R.id.img3s);
		iconHighlight4=(ImageView)findViewById(R.id.img4s);
		iconHighlight1.setVisibility(View.INVISIBLE);
		iconHighlight2.setVisibility(View.INVISIBLE);
		iconHighlight3.setVisibility(View.INVISIBLE);
		iconHighlight4.setVisibility(View.INVISIBLE);
		// Loading dialog 0 stays up until loadAchievements(false) finishes or fails.
		showDialog(0);
		achievementScore = MainActivity.achScore();
		// Each submit button appears only when its local value beats the stored score. For
		// example, with no stored score and maxMoney 500, the old score becomes 0 and the button
		// shows.
		if (isScoreImproved(submitLeaderboardIds[0], MainActivity.player.maxMoney))
			scoreButton1.setVisibility(View.VISIBLE);

		if (isScoreImproved(submitLeaderboardIds[1], achievementScore))
			scoreButton2.setVisibility(View.VISIBLE);

		// The cast keeps the low 32 bits of the long bonusPoints.
		if (isScoreImproved(submitLeaderboardIds[2], (int) MainActivity.player.bonusPoints))
			scoreButton3.setVisibility(View.VISIBLE);

		loadAchievements(false);
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		switch (id)
		{
		case 0:
		{
			return new AlertDialog.Builder(PapayaSubmitActivity.this).setMessage(R.string.alert_loading).setCancelable(true).create();
		}

		default:
			return super.onCreateDialog(id);
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	/**
	 * The button hides first so the same score cannot be sent twice from it. The progress dialog
	 * goes into the shared static, where PapayaActivity.onScoreUpdated closes it.
	 */
	private void submitScore(Button source, int score, String leaderboardIdentifier)
	{
		if(!GameState.soundMuted)SoundManager.playSound(19);
		source.setVisibility(View.INVISIBLE);
		PapayaActivity.progressDialog = ProgressDialog.show(context, "", context.getResources().getString(R.string.newrecord),false);
		PapayaActivity.progressDialog.setCancelable(true);
		PPYSocial.setScore(context, score, leaderboardIdentifier);
	}

	/**
	 * Walks the remote list by index alongside MainActivity.achievementStates, so both must be in
	 * the same order. Example: three remote entries, one unlocked remotely and two unlocked only
	 * locally. With unlockNow false the text reads "… 1/52 (2)" and the button appears; with
	 * unlockNow true both are unlocked and the text reads "… 3/52".
	 */
	private void loadAchievements(final boolean unlockNow)
	{
		PPYSocial.listAchievements(new PPYAchievementDelegate()
		{
			@Override
			public void onListSuccess(List achievements)
			{
				// A null or empty list returns without changing the text or closing any dialog.
				if ((achievements == null)||(achievements.size()==0)) return;
				int totalUnlocked = 0;
				for (int i = 0; i < achievements.size(); i++)
				{
					PPYAchievement ppyAchievement = (PPYAchievement) achievements.get(i);
					if (ppyAchievement.isUnlocked()) totalUnlocked++;
					if ((MainActivity.achievementStates[i].unlocked==1) && (!ppyAchievement.isUnlocked()))
					{
						if (unlockNow)
						{
							// The count rises right away, without waiting for the unlock result,
							// because onUnlockSuccess does nothing.
							ppyAchievement.unlock(this);
							totalUnlocked++;
						}
						else pendingUnlocks++;
					}
				}
				String unlockingNotice="";
				if (pendingUnlocks>0)
				{
					achButton.setVisibility(View.VISIBLE);
					unlockingNotice=" ("+pendingUnlocks+")";
				}
				achievementText.setText(context.getResources().getString(R.string.achunlocked) + " " + totalUnlocked + "/52"+unlockingNotice);
				// Reset so the next listing counts from zero.
				pendingUnlocks=0;
				// dismissDialog throws if dialog 0 was never created, and cancelling may fail
				// after the screen is gone; the catch ignores both.
				try
				{
					if(unlockNow)
					{
						if(PapayaActivity.progressDialog!=null)PapayaActivity.progressDialog.cancel();
						iconHighlight4.setVisibility(View.VISIBLE);
					}
					else{dismissDialog(0);}
				}
				catch(Exception e){}
			}

			@Override
			public void onDownloadIconSuccess(Bitmap icon){}

			@Override
			public void onListFailed(){Toast.makeText(context, "Failed to list achievements",Toast.LENGTH_LONG).show();try{if(unlockNow){if(PapayaActivity.progressDialog!=null)PapayaActivity.progressDialog.cancel();}else{dismissDialog(0);}}catch(Exception e){}}

			@Override
			public void onLoadSuccess(PPYAchievement achievement){}

			@Override
			public void onUnlockSuccess(Boolean unlocked){}
		});
	}

	/**
	 * A missing or negative stored score counts as 0, so any positive new score counts as an
	 * improvement.
	 */
	private static boolean isScoreImproved(String leaderboardIdentifier, int newScore)
	{
		int oldScore = PPYSession.getInstance().getScore(leaderboardIdentifier);
		if (oldScore <= 0) oldScore = 0;
		return (newScore > oldScore);
	}

	/**
	 * Each group of three ids shares one case: the button submits, while the label or icon opens
	 * the matching leaderboard. Only the leaderboard branch plays the click here, because
	 * submitScore plays its own.
	 */
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.cmdS1:
		case R.id.lb1:
		case R.id.img1:
		{
			if(v.getId()!=R.id.cmdS1)
			{
				if(!GameState.soundMuted)SoundManager.playSound(19);
				PPYSocial.showLeaderboard(PapayaSubmitActivity.this, submitLeaderboardIds[0], true);
			}
			else
			{
				lastScoreIcon=iconHighlight1;
				submitScore(scoreButton1, MainActivity.player.maxMoney, submitLeaderboardIds[0]);
			}
			break;
		}
		case R.id.cmdS2:
		case R.id.lb2:
		case R.id.img2:
		{
			if(v.getId()!=R.id.cmdS2)
			{
				if(!GameState.soundMuted)SoundManager.playSound(19);
				PPYSocial.showLeaderboard(PapayaSubmitActivity.this, submitLeaderboardIds[1], true);
			}
			else
			{
				lastScoreIcon=iconHighlight2;
				submitScore(scoreButton2, achievementScore, submitLeaderboardIds[1]);
			}
			break;
		}
		case R.id.cmdS3:
		case R.id.lb3:
		case R.id.img3:
		{
			if(v.getId()!=R.id.cmdS3)
			{
				if(!GameState.soundMuted)SoundManager.playSound(19);
				PPYSocial.showLeaderboard(PapayaSubmitActivity.this, submitLeaderboardIds[2], true);
			}
			else
			{
				lastScoreIcon=iconHighlight3;
				submitScore(scoreButton3, (int) MainActivity.player.bonusPoints, submitLeaderboardIds[2]);
			}
			break;
		}
		case R.id.cmdS4:
		case R.id.ach:
		case R.id.img4:
		{
			if(v.getId()!=R.id.cmdS4)
			{
				if(!GameState.soundMuted)SoundManager.playSound(19);
				// Label, icon and button for achievements follow the same pattern, but the view
				// opens SDK social page 8 and the button reruns the listing with unlockNow true.
				PPYSocial.showSocial(PapayaSubmitActivity.this, 8);
			}
			else
			{
				if(!GameState.soundMuted)SoundManager.playSound(19);
				achButton.setVisibility(View.INVISIBLE);
				PapayaActivity.progressDialog = ProgressDialog.show(context, "", context.getResources().getString(R.string.newrecord),false);
				PapayaActivity.progressDialog.setCancelable(true);
				loadAchievements(true);
			}
			break;
		}
		default:
			break;
		}
	}
}
