package com.jalvedex.web;

import com.jalvedex.si.bq;

import java.util.concurrent.Callable;

final class WebScriptBase$72
  implements Callable
{
  private int friendId;

  WebScriptBase$72(int friendId)
  {
    this.friendId = friendId;
  }

  public final Object call()
  {
    return bq.getInstance().isFriend(this.friendId) ? 1 : 0;
  }
}
