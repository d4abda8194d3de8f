package com.jalvedex.si;

// Plain local stand-in for the social SDK (a sign-in service, not rebuilt); everything stays on
// the device.

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** A string map kept as one UTF-8 JSON object (the web cache's key/value file). */
public final class bS
{
  private bS()
  {
  }

  /** Adds the stream's entries to map; an empty or unreadable stream adds none. */
  public static void mapFromStream(InputStream in, Map<String, String> map)
  {
    if (in == null || map == null)
      return;
    try
    {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      byte[] buffer = new byte[4096];
      int count;
      while ((count = in.read(buffer)) > 0)
        bytes.write(buffer, 0, count);
      String text = bytes.toString("UTF-8").trim();
      if (text.length() == 0)
        return;
      JSONObject json = new JSONObject(text);
      for (Iterator<String> keys = json.keys(); keys.hasNext();)
      {
        String key = keys.next();
        map.put(key, json.optString(key));
      }
    }
    catch (IOException e)
    {
      bU.e(e, "map not read", new Object[0]);
    }
    catch (JSONException e)
    {
      bU.e(e, "map not read", new Object[0]);
    }
  }

  /** The map as text for mapFromStream; null keys and values are left out. */
  public static String outFromMap(Map<String, String> map)
  {
    JSONObject json = new JSONObject();
    if (map != null)
    {
      for (Map.Entry<String, String> entry : map.entrySet())
      {
        if (entry.getKey() == null || entry.getValue() == null)
          continue;
        try
        {
          json.put(entry.getKey(), entry.getValue());
        }
        catch (JSONException e)
        {
          bU.e(e, "entry left out", new Object[0]);
        }
      }
    }
    return json.toString();
  }

  public static void close(Closeable closeable)
  {
    if (closeable == null)
      return;
    try
    {
      closeable.close();
    }
    catch (IOException e)
    {
      bU.w(e, "close failed", new Object[0]);
    }
  }
}
