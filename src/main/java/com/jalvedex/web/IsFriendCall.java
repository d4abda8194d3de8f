/*
 * Reports through its Callable result whether the given id is a friend, as the Integer 1 for yes
 * and 0 for no.
 */
package com.jalvedex.web;

import com.jalvedex.si.bq;

import java.util.concurrent.Callable;

final class IsFriendCall
  implements Callable
{
  private int friendId;

  IsFriendCall(int friendId)
  {
    this.friendId = friendId;
  }

  public final Object call()
  {
    return bq.getInstance().isFriend(this.friendId) ? 1 : 0;
  }
}
