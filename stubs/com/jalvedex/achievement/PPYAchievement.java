package com.jalvedex.achievement;

// Plain local stand-in for the social SDK (a sign-in service, not rebuilt); everything stays on
// the device.

import android.os.Handler;
import android.os.Looper;

import com.jalvedex.social.PPYSession;

/** One of the session's achievements, by position (0..51) in the list. */
public class PPYAchievement
{
  private final int index;

  public PPYAchievement(int index)
  {
    this.index = index;
  }

  public boolean isUnlocked()
  {
    return PPYSession.getInstance().isUnlocked(index);
  }

  /** Marks it unlocked at once; the delegate then hears onUnlockSuccess(true). */
  public void unlock(final PPYAchievementDelegate delegate)
  {
    final boolean unlocked = PPYSession.getInstance().unlock(index);
    if (delegate == null)
      return;
    new Handler(Looper.getMainLooper()).post(new Runnable()
    {
      public void run()
      {
        delegate.onUnlockSuccess(Boolean.valueOf(unlocked));
      }
    });
  }
}
