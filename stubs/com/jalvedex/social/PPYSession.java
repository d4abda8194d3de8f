package com.jalvedex.social;

// Plain local stand-in for the social SDK (a sign-in service, not rebuilt); everything stays on
// the device.

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The one local session: a nickname, the best score per leaderboard, 52 achievements, a balance
 * (what PPYSocial.BALANCE_QUERY answers) and a short news list. It lives in memory and, once a Context
 * is handed in (signIn, PPYSocial.initWithConfig or setScore), in that application's
 * SharedPreferences "ppy_session". A Context of another application starts again from that
 * application's stored state, signed out.
 */
public class PPYSession
{
  public static final int ACHIEVEMENT_COUNT = 52;
  public static final String DEFAULT_NICKNAME = "Player";
  private static final String PREFS = "ppy_session";
  private static final int NEWS_SIZE = 10;
  private static PPYSession instance;

  private Context application;
  private SharedPreferences prefs;
  private boolean connected;
  private String nickname;
  private int balance;
  private final Map<String, Integer> scores = new TreeMap<String, Integer>();
  private final boolean[] unlocked = new boolean[ACHIEVEMENT_COUNT];
  private final List<String> news = new ArrayList<String>();

  public static synchronized PPYSession getInstance()
  {
    if (instance == null)
      instance = new PPYSession();
    return instance;
  }

  public synchronized boolean isConnected()
  {
    return connected;
  }

  /** The nickname while signed in, else null. */
  public synchronized String getNickname()
  {
    return connected ? nickname : null;
  }

  /** The best score kept for the leaderboard, -1 when there is none. */
  public synchronized int getScore(String leaderboard)
  {
    Integer score = scores.get(leaderboard);
    return score == null ? -1 : score.intValue();
  }

  /**
   * Signs in and tells the PPYSocial delegates (onSessionUpdated, on the main thread). A null or
   * blank name keeps the stored nickname, or "Player" when none is stored.
   */
  public void signIn(Context context, String name)
  {
    synchronized (this)
    {
      attach(context);
      if (name != null && name.trim().length() > 0)
        nickname = name.trim();
      else if (nickname == null)
        nickname = DEFAULT_NICKNAME;
      connected = true;
      save();
    }
    PPYSocial.sessionUpdated();
  }

  /** Signs out quietly; what is stored stays. */
  public synchronized void signOut()
  {
    connected = false;
  }

  public synchronized int getBalance()
  {
    return balance;
  }

  public synchronized void setBalance(int count)
  {
    balance = Math.max(0, count);
    save();
  }

  public synchronized boolean isUnlocked(int index)
  {
    return index >= 0 && index < ACHIEVEMENT_COUNT && unlocked[index];
  }

  /** Marks achievement index (0..51) unlocked; false when there is no such achievement. */
  public synchronized boolean unlock(int index)
  {
    if (index < 0 || index >= ACHIEVEMENT_COUNT)
      return false;
    if (!unlocked[index])
    {
      unlocked[index] = true;
      addNews("Achievement " + (index + 1) + " unlocked");
    }
    return true;
  }

  synchronized int countUnlocked()
  {
    int count = 0;
    for (boolean done : unlocked)
      if (done)
        count++;
    return count;
  }

  /** Keeps the score when it beats the stored one; true when it did. */
  synchronized boolean keepScore(Context context, String leaderboard, int score)
  {
    attach(context);
    if (leaderboard == null || score <= getScore(leaderboard))
      return false;
    scores.put(leaderboard, Integer.valueOf(score));
    addNews("New best score " + score + " on " + leaderboard);
    return true;
  }

  synchronized Map<String, Integer> getScores()
  {
    return new TreeMap<String, Integer>(scores);
  }

  /** The news, newest first. */
  synchronized List<String> getNews()
  {
    return new ArrayList<String>(news);
  }

  synchronized void addNews(String line)
  {
    if (line == null || line.trim().length() == 0)
      return;
    news.add(0, line.replace('\n', ' ').trim());
    while (news.size() > NEWS_SIZE)
      news.remove(news.size() - 1);
    save();
  }

  /** Takes the stored state of the context's application, when it is not the one held. */
  private void attach(Context context)
  {
    if (context == null)
      return;
    Context app = context.getApplicationContext();
    if (app == null)
      app = context;
    if (app == application)
      return;
    application = app;
    prefs = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    connected = false;
    nickname = prefs.getString("nickname", null);
    balance = prefs.getInt("balance", 0);
    scores.clear();
    for (Map.Entry<String, ?> entry : prefs.getAll().entrySet())
      if (entry.getKey().startsWith("score.") && entry.getValue() instanceof Integer)
        scores.put(entry.getKey().substring(6), (Integer) entry.getValue());
    for (int i = 0; i < ACHIEVEMENT_COUNT; i++)
      unlocked[i] = prefs.getBoolean("ach." + i, false);
    news.clear();
    String stored = prefs.getString("news", "");
    if (stored.length() > 0)
      news.addAll(Arrays.asList(stored.split("\n")));
  }

  private void save()
  {
    if (prefs == null)
      return;
    SharedPreferences.Editor editor = prefs.edit().clear();
    if (nickname != null)
      editor.putString("nickname", nickname);
    editor.putInt("balance", balance);
    for (Map.Entry<String, Integer> entry : scores.entrySet())
      editor.putInt("score." + entry.getKey(), entry.getValue().intValue());
    for (int i = 0; i < ACHIEVEMENT_COUNT; i++)
      if (unlocked[i])
        editor.putBoolean("ach." + i, true);
    editor.putString("news", TextUtils.join("\n", news));
    editor.apply();
  }
}
