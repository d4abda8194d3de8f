/*
 * Keeps string key/value pairs in one web-cache file, chosen by CONTENT_URI's string, and serves
 * cached files through the provider's openFile. savePorvider and deletePorvider pass the file's
 * stream and a fresh map to bS.mapFromStream and change that map. They then lock the file and
 * rewrite it with the UTF-8 bytes of the string bS.outFromMap returns. queryProvider reads the
 * same file without a lock. Both writers are static synchronized, so inside one process only one
 * of them runs at a time.
 */
package com.jalvedex.web;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.jalvedex.CacheManagerBase;
import com.jalvedex.si.bS;
import com.jalvedex.si.bU;
import com.jalvedex.si.cZ;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.HashMap;
import java.util.Map;

public class PapayaWebContentProvider extends ContentProvider
{
  public static final String DB_NAME = "papaya_provider";
  public static final int TYPE_0 = 1;
  public static final int TYPE_1 = 1;
  public static final String AUTHORITY = "com.jalvedex.web.papayawebContentprovider";
  public static final String TABLE_NAME = "PapayaSQLite";
  public static final Uri CONTENT_URI = Uri.parse("content://com.jalvedex.web.papayawebContentprovider/PapayaSQLite");

  /**
   * Returns 1 once key is removed and the file rewritten, and -1 when the map holds no such key,
   * leaving the file unwritten. Returns 0 when the file cannot be created, read, locked or
   * written. A missing file is created first so that the read has a file to open.
   */
  public static synchronized int deletePorvider(String key)
  {
    FileLock lock = null;
    File cacheFile = CacheManagerBase.getWebCache().getCacheFile(CONTENT_URI.toString());
    if (!cacheFile.exists())
    {
      try
      {
        bU.d("new a file", new Object[0]);
        cacheFile.createNewFile();
      }
      catch (IOException e)
      {
        bU.e(e, "error in create new file", new Object[0]);
        return 0;
      }
    }
    Map map = new HashMap();
    FileInputStream inputStream = null;
    try
    {
      inputStream = new FileInputStream(cacheFile);
      bS.mapFromStream(inputStream, map);
    }
    catch (FileNotFoundException e)
    {
      bU.e(e, "error in read file", new Object[0]);
      return 0;
    }
    finally
    {
      bS.close(inputStream);
    }
    if (map.containsKey(key))
    {
      map.remove(key);
      FileOutputStream outputStream = null;
      try
      {
        // Append mode leaves the old contents in place until the lock is held, whereas a stream
        // opened without append would empty the file before tryLock runs.
        outputStream = new FileOutputStream(cacheFile, true);
        FileChannel channel = outputStream.getChannel();
        // tryLock returns null while another program holds a lock on the file; the call then gives
        // up with 0 instead of waiting.
        lock = channel.tryLock();
        if (lock == null)
        {
          channel.close();
          bS.close(outputStream);
          return 0;
        }
        // The stream appends, so without clearing the file the new text would follow the old.
        // After truncate(0) the append position is offset 0, so the write replaces the whole
        // contents.
        channel.truncate(0);
        String content = bS.outFromMap(map);
        if (bU.mv)
          bU.d("string from map is %s", new Object[] { content });
        outputStream.write(content.getBytes("UTF-8"));
      }
      catch (IOException e)
      {
        bU.e(e, "error in outputstream", new Object[0]);
        return 0;
      }
      finally
      {
        if (lock != null)
        {
          try
          {
            lock.release();
          }
          catch (IOException e)
          {
            bU.e(e, "io erro in filelock release", new Object[0]);
          }
        }
        bS.close(outputStream);
      }
      return 1;
    }
    // The key was not stored
    return -1;
  }

  /**
   * Returns the value stored for key, or an empty string when the map lacks it. Returns null when
   * the file cannot be opened, which includes the case where creating it failed.
   */
  public static String queryProvider(String key)
  {
    File cacheFile = CacheManagerBase.getWebCache().getCacheFile(CONTENT_URI.toString());
    if (!cacheFile.exists())
    {
      try
      {
        cacheFile.createNewFile();
      }
      catch (IOException e)
      {
        bU.e(e, "error in create new file", new Object[0]);
      }
    }
    String value = "";
    try
    {
      InputStream inputStream = new FileInputStream(cacheFile);
      Map map = new HashMap();
      bS.mapFromStream(inputStream, map);
      if (map.containsKey(key))
      {
        value = (String)map.get(key);
        inputStream.close();
      }
      else
      {
        value = "";
        inputStream.close();
      }
    }
    catch (FileNotFoundException e)
    {
      bU.e(e, "error in read file", new Object[0]);
      value = null;
    }
    catch (IOException e)
    {
      bU.e(e, "error in inputstrame", new Object[0]);
    }
    return value;
  }

  /**
   * Returns 1 after the locked rewrite and 0 on any create, read, lock or write failure. Example:
   * if the map read back holds a=1, savePorvider("b","2") adds b=2 and writes outFromMap's text
   * for both entries. A later call with ("b","3") replaces b's entry, because HashMap keeps one
   * value per key.
   */
  public static synchronized int savePorvider(String key, String value)
  {
    FileLock lock = null;
    File cacheFile = CacheManagerBase.getWebCache().getCacheFile(CONTENT_URI.toString());
    if (!cacheFile.exists())
    {
      if (bU.mv)
        bU.d("the provider file is NOT exist!!", new Object[0]);
      try
      {
        bU.d("new a file", new Object[0]);
        cacheFile.createNewFile();
      }
      catch (IOException e)
      {
        bU.e(e, "error in create new file", new Object[0]);
        return 0;
      }
    }
    Map map = new HashMap();
    FileInputStream inputStream = null;
    try
    {
      inputStream = new FileInputStream(cacheFile);
      bS.mapFromStream(inputStream, map);
    }
    catch (FileNotFoundException e)
    {
      bU.e(e, "error in read file", new Object[0]);
      return 0;
    }
    finally
    {
      bS.close(inputStream);
    }
    map.put(key, value);
    FileOutputStream outputStream = null;
    try
    {
      outputStream = new FileOutputStream(cacheFile, true);
      FileChannel channel = outputStream.getChannel();
      lock = channel.tryLock();
      if (lock == null)
      {
        channel.close();
        bS.close(outputStream);
        return 0;
      }
      channel.truncate(0);
      outputStream.write(bS.outFromMap(map).getBytes("UTF-8"));
    }
    catch (IOException e)
    {
      bU.e(e, "error in outputstream", new Object[0]);
      return 0;
    }
    finally
    {
      if (lock != null)
      {
        try
        {
          lock.release();
        }
        catch (IOException e)
        {
          bU.e(e, "io erro in filelock release", new Object[0]);
        }
      }
      bS.close(outputStream);
    }
    return 1;
  }

  /**
   * The table operations keep no data: delete and update report zero rows changed, and insert,
   * query and getType return null.
   */
  public int delete(Uri uri, String selection, String[] selectionArgs)
  {
    return 0;
  }

  public String getType(Uri uri)
  {
    return null;
  }

  public Uri insert(Uri uri, ContentValues values)
  {
    return null;
  }

  public boolean onCreate()
  {
    return false;
  }

  public ParcelFileDescriptor openFile(Uri uri, String mode)
  {
    ParcelFileDescriptor descriptor = null;
    try
    {
      String url = uri.toString();
      String path;
      boolean isAsset;
      if (url.startsWith("file:///android_asset/"))
      {
        path = url.substring("file:///android_asset/".length());
        isAsset = true;
      }
      else if (url.startsWith(cZ.uA))
      {
        path = url.substring(cZ.uA.length());
        isAsset = false;
      }
      else
      {
        isAsset = false;
        path = null;
      }
      // Only paths inside the web cache are served; asset urls are skipped
      if (path != null && !isAsset && !hasParentSegment(path))
      {
        File relativeFile = CacheManagerBase.getWebCache().getRelativeFile(path);
        // A missing file is only logged; ParcelFileDescriptor.open then throws
        // FileNotFoundException, and the catch turns that into a null result.
        if (!relativeFile.exists())
          bU.w("cache file doesn't exist %s", new Object[] { relativeFile });
        descriptor = ParcelFileDescriptor.open(relativeFile, ParcelFileDescriptor.MODE_READ_ONLY);
      }
    }
    catch (Exception e)
    {
      bU.w(e, "openFile failed %s", new Object[] { uri });
    }
    return descriptor;
  }

  /**
   * Percent escapes are decoded before the path is split on slash or backslash, so encoded dots
   * are caught too. Example: a/%2E%2E/b decodes to a/../b, and its .. segment gives true. a/..b/c
   * has no such segment and gives false.
   */
  private static boolean hasParentSegment(String path)
  {
    for (String segment : Uri.decode(path).split("[/\\\\]"))
    {
      if ("..".equals(segment))
        return true;
    }
    return false;
  }

  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
  {
    return null;
  }

  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
  {
    return 0;
  }
}
