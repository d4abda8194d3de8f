package com.jalvedex;

// Plain local stand-in for the social SDK (a sign-in service, not rebuilt); everything stays on
// the device.

import android.content.Context;
import android.net.Uri;

import com.jalvedex.si.cZ;

import java.io.File;
import java.io.IOException;

/**
 * The web cache: one folder on the device, "webcache" in the app's cache folder once init has a
 * Context (PPYSocial.initWithConfig calls it), else in java.io.tmpdir (the app's cache folder on a
 * device).
 */
public class CacheManagerBase
{
  private static CacheManagerBase webCache;
  private final File root;

  private CacheManagerBase(File root)
  {
    this.root = root;
  }

  public static synchronized CacheManagerBase getWebCache()
  {
    if (webCache == null)
      webCache = new CacheManagerBase(new File(System.getProperty("java.io.tmpdir"), "webcache"));
    return webCache;
  }

  public static synchronized void init(Context context)
  {
    if (context != null)
      webCache = new CacheManagerBase(new File(context.getCacheDir(), "webcache"));
  }

  /**
   * The file kept for a url, its folder made. A url under cZ.uA is its path in the cache (so the
   * content provider serves it); any other gets a flat file name.
   */
  public File getCacheFile(String url)
  {
    File file = url.startsWith(cZ.uA) ? getRelativeFile(url.substring(cZ.uA.length()))
        : new File(root, url.replaceAll("[^A-Za-z0-9._-]", "_"));
    file.getParentFile().mkdirs();
    return file;
  }

  /** The file at an (encoded) path inside the cache; a path leading out of it is refused. */
  public File getRelativeFile(String path)
  {
    String decoded = Uri.decode(path);
    while (decoded.startsWith("/"))
      decoded = decoded.substring(1);
    File file = new File(root, decoded);
    try
    {
      String top = root.getCanonicalPath();
      String own = file.getCanonicalPath();
      if (!own.equals(top) && !own.startsWith(top + File.separator))
        throw new IllegalArgumentException("outside the cache: " + path);
    }
    catch (IOException e)
    {
      throw new IllegalArgumentException("bad cache path: " + path, e);
    }
    return file;
  }
}
