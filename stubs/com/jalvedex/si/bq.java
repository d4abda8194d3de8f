package com.jalvedex.si;

// Plain local stand-in for the social SDK (a sign-in service, not rebuilt); everything stays on
// the device.

import com.jalvedex.social.PPYUser;

import java.util.ArrayList;
import java.util.List;

/** The friends list, in memory on the device. */
public final class bq
{
  private static final bq instance = new bq();
  private final List<PPYUser> friends = new ArrayList<PPYUser>();

  private bq()
  {
  }

  public static bq getInstance()
  {
    return instance;
  }

  public synchronized boolean isFriend(int userID)
  {
    for (PPYUser user : friends)
      if (user.getUserID() == userID)
        return true;
    return false;
  }

  /** A copy, in the order added: the caller may sort it. */
  public synchronized ArrayList<PPYUser> listFriends()
  {
    return new ArrayList<PPYUser>(friends);
  }

  /** Adds the user, or replaces the friend with the same id. */
  public synchronized void addFriend(PPYUser user)
  {
    if (user == null)
      return;
    removeFriend(user.getUserID());
    friends.add(user);
  }

  public synchronized void removeFriend(int userID)
  {
    for (int i = friends.size() - 1; i >= 0; i--)
      if (friends.get(i).getUserID() == userID)
        friends.remove(i);
  }

  public synchronized void clearFriends()
  {
    friends.clear();
  }
}
