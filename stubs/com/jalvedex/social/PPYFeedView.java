package com.jalvedex.social;

// Plain local stand-in for the social SDK (a sign-in service, not rebuilt); everything stays on
// the device.

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import java.util.List;

/** The session's news, newest first, as plain text; read again each time it is attached. */
public class PPYFeedView extends TextView
{
  public PPYFeedView(Context context)
  {
    super(context);
    int pad = (int) (6 * context.getResources().getDisplayMetrics().density);
    setPadding(pad, pad, pad, pad);
    showNews();
  }

  @Override
  protected void onAttachedToWindow()
  {
    super.onAttachedToWindow();
    showNews();
  }

  private void showNews()
  {
    List<String> news = PPYSession.getInstance().getNews();
    setText(news.isEmpty() ? "No news yet." : TextUtils.join("\n", news));
  }
}
