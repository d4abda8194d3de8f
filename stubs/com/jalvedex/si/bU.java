package com.jalvedex.si;

// Plain local stand-in for the social SDK (a sign-in service, not rebuilt); everything stays on
// the device.

import android.util.Log;

import java.util.Arrays;
import java.util.IllegalFormatException;
import java.util.Locale;

/** Log: String.format messages to android.util.Log under the tag "social". */
public final class bU
{
  private static final String TAG = "social";
  /** Verbose: callers log extra detail when set. */
  public static boolean mv = false;

  private bU()
  {
  }

  public static void d(String format, Object... args)
  {
    Log.d(TAG, format(format, args));
  }

  public static void w(String format, Object... args)
  {
    Log.w(TAG, format(format, args));
  }

  public static void w(Throwable error, String format, Object... args)
  {
    Log.w(TAG, format(format, args), error);
  }

  public static void e(Throwable error, String format, Object... args)
  {
    Log.e(TAG, format(format, args), error);
  }

  private static String format(String format, Object... args)
  {
    if (args == null || args.length == 0)
      return String.valueOf(format);
    try
    {
      return String.format(Locale.US, format, args);
    }
    catch (IllegalFormatException e)
    {
      return format + " " + Arrays.toString(args);
    }
  }
}
