package com.jalvedex.si;

// Plain local stand-in for the social SDK (a sign-in service, not rebuilt); everything stays on
// the device.

/** Web constants. */
public final class cZ
{
  /** Prefix of the urls served from the web cache (content provider's authority). */
  public static final String uA = "content://com.jalvedex.web.papayawebContentprovider/";

  private cZ()
  {
  }
}
