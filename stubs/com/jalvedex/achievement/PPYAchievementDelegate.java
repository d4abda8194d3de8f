package com.jalvedex.achievement;

// Plain local stand-in for the social SDK (a sign-in service, not rebuilt); everything stays on
// the device.

import android.graphics.Bitmap;

import java.util.List;

/** Answers of PPYSocial.listAchievements and PPYAchievement.unlock, on the main thread. */
public interface PPYAchievementDelegate
{
  void onListSuccess(List<PPYAchievement> achievements);

  void onListFailed();

  void onLoadSuccess(PPYAchievement achievement);

  void onUnlockSuccess(Boolean unlocked);

  void onDownloadIconSuccess(Bitmap icon);
}
