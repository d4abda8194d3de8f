package com.jalvedex.social;

// Plain local stand-in for the social SDK (a sign-in service, not rebuilt); everything stays on
// the device.

/** One player: an id and a nickname (never null). */
public class PPYUser
{
  private final int userID;
  private final String nickname;

  public PPYUser(int userID, String nickname)
  {
    this.userID = userID;
    this.nickname = nickname == null ? "" : nickname;
  }

  public int getUserID()
  {
    return userID;
  }

  public String getNickname()
  {
    return nickname;
  }
}
