package com.jalvedex.social;

// Plain local stand-in for the social SDK (a sign-in service, not rebuilt); everything stays on
// the device.

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.jalvedex.CacheManagerBase;
import com.jalvedex.achievement.PPYAchievement;
import com.jalvedex.achievement.PPYAchievementDelegate;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entry points over the local PPYSession. Every answer (delegates, query and achievement
 * callbacks) is posted to the main looper, so it arrives after the call returns.
 */
public final class PPYSocial
{
  /** Told of sign-in and of each setScore. */
  public interface Delegate
  {
    void onSessionUpdated();

    void onAccountChanged(int newId, int previousId);

    void onScoreUpdated();
  }

  /** What a game hands to initWithConfig; the local session needs none of it. */
  public interface Config
  {
    String getApiKey();

    String getChinaApiKey();

    String getAndroidMapsAPIKey();

    PPYSNSRegion getSNSRegion();

    boolean isLeaderboardVisible();

    int getBillingChannels();

    String getPreferredLanguage();

    int timeToShowRegistration();
  }

  /** The one query answered: {"data": balance}. */
  public static final String BALANCE_QUERY = "papayas";

  private static final List<Delegate> delegates = new CopyOnWriteArrayList<Delegate>();

  private PPYSocial()
  {
  }

  /** Signs in on the device (stored nickname) and points the web cache at its cache folder. */
  public static void initWithConfig(Context context, Config config)
  {
    CacheManagerBase.init(context);
    PPYSession.getInstance().signIn(context, null);
  }

  public static void addDelegate(Delegate delegate)
  {
    if (delegate != null && !delegates.contains(delegate))
      delegates.add(delegate);
  }

  public static void removeDelegate(Delegate delegate)
  {
    delegates.remove(delegate);
  }

  /** Keeps the best score of the leaderboard, then tells the delegates onScoreUpdated. */
  public static void setScore(Context context, int score, String leaderboard)
  {
    PPYSession.getInstance().keepScore(context, leaderboard, score);
    post(new Runnable()
    {
      public void run()
      {
        for (Delegate delegate : delegates)
          delegate.onScoreUpdated();
      }
    });
  }

  /** The 52 achievements in order; onListFailed when not signed in. */
  public static void listAchievements(final PPYAchievementDelegate delegate)
  {
    if (delegate == null)
      return;
    post(new Runnable()
    {
      public void run()
      {
        if (!PPYSession.getInstance().isConnected())
        {
          delegate.onListFailed();
          return;
        }
        List<PPYAchievement> list = new ArrayList<PPYAchievement>();
        for (int i = 0; i < PPYSession.ACHIEVEMENT_COUNT; i++)
          list.add(new PPYAchievement(i));
        delegate.onListSuccess(list);
      }
    });
  }

  /** Answers the balance query while signed in; anything else fails. */
  public static void query(final PPYSocialQuery query)
  {
    if (query == null || query.getDelegate() == null)
      return;
    post(new Runnable()
    {
      public void run()
      {
        PPYSession session = PPYSession.getInstance();
        if (!session.isConnected())
          query.getDelegate().onQueryFailed(query, "not signed in");
        else if (!BALANCE_QUERY.equals(query.getName()))
          query.getDelegate().onQueryFailed(query, "unknown query " + query.getName());
        else
        {
          JSONObject result = new JSONObject();
          try
          {
            result.put("data", session.getBalance());
          }
          catch (JSONException e)
          {
            query.getDelegate().onQueryFailed(query, e.toString());
            return;
          }
          query.getDelegate().onQueryResponse(query, result);
        }
      }
    });
  }

  /** A plain summary screen: balance, achievements, scores and news. The tab is not used. */
  public static void showSocial(Context context, int tab)
  {
    PPYSession session = PPYSession.getInstance();
    StringBuilder text = new StringBuilder();
    text.append("Balance: ").append(session.getBalance());
    text.append("\nAchievements: ").append(session.countUnlocked()).append('/').append(PPYSession.ACHIEVEMENT_COUNT);
    for (Map.Entry<String, Integer> entry : session.getScores().entrySet())
      text.append('\n').append(entry.getKey()).append(": ").append(entry.getValue());
    for (String line : session.getNews())
      text.append("\n- ").append(line);
    String title = session.isConnected() ? session.getNickname() : "Not signed in";
    showText(context, title, text.toString());
  }

  /** The board's one local entry; withName puts the nickname before the score. */
  public static void showLeaderboard(Context context, String leaderboard, boolean withName)
  {
    PPYSession session = PPYSession.getInstance();
    int score = session.getScore(leaderboard);
    String name = session.getNickname();
    String text = score < 0 ? "No score yet." : "1. " + (withName && name != null ? name + "  " : "") + score;
    showText(context, "Leaderboard " + leaderboard, text);
  }

  private static void showText(Context context, String title, String text)
  {
    if (context instanceof Activity)
      new AlertDialog.Builder(context).setTitle(title).setMessage(text).setPositiveButton(android.R.string.ok, null).show();
    else if (context != null)
      Toast.makeText(context, title + "\n" + text, Toast.LENGTH_LONG).show();
  }

  static void sessionUpdated()
  {
    post(new Runnable()
    {
      public void run()
      {
        for (Delegate delegate : delegates)
          delegate.onSessionUpdated();
      }
    });
  }

  private static void post(Runnable task)
  {
    new Handler(Looper.getMainLooper()).post(task);
  }
}
