/*
 * Sorts the list from listFriends by nickname and returns it as one JSON array string, with two
 * entries per friend: the user id, then the nickname. It runs as a Callable, so the caller chooses
 * the thread.
 */
package com.jalvedex.web;

import com.jalvedex.si.bq;
import com.jalvedex.social.PPYUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.Callable;

import org.json.JSONArray;

final class FriendListCall
  implements Callable
{
  public final Object call()
  {
    String str = "[]";
    JSONArray friends = new JSONArray();
    ArrayList friendList = bq.getInstance().listFriends();
    Collections.sort(friendList, new Comparator<PPYUser>()
    {
      public final int compare(PPYUser first, PPYUser second)
      {
        // String.compareTo is case-sensitive, so "Zed" sorts before "amy".
        return first.getNickname().compareTo(second.getNickname());
      }
    });
    // Flat list of id/nickname pairs
    for (int i = 0; i < friendList.size(); i++)
    {
      PPYUser user = (PPYUser)friendList.get(i);
      friends.put(user.getUserID());
      friends.put(user.getNickname());
    }
    if (friends.length() != 0)
      str = friends.toString();
    return str;
  }
}
