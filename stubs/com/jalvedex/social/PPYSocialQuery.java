package com.jalvedex.social;

// Plain local stand-in for the social SDK (a sign-in service, not rebuilt); everything stays on
// the device.

import org.json.JSONObject;

/** A named question for PPYSocial.query; the answer goes to its QueryDelegate. */
public class PPYSocialQuery
{
  public interface QueryDelegate
  {
    void onQueryFailed(PPYSocialQuery query, String error);

    void onQueryResponse(PPYSocialQuery query, JSONObject result);
  }

  private final String name;
  private final QueryDelegate delegate;

  public PPYSocialQuery(String name, QueryDelegate delegate)
  {
    this.name = name;
    this.delegate = delegate;
  }

  String getName()
  {
    return name;
  }

  QueryDelegate getDelegate()
  {
    return delegate;
  }
}
