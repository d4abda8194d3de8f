/*
 * Fetches the resource at the static url field and stores its body, decoded as UTF-8, in the
 * static content field. Callers set url, call downloadFromUrl, then read content; the read blocks
 * the calling thread. Any failure is swallowed and leaves content as it was.
 */
package org.dk.banluck;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public final class UrlDownloader {
	
	public static String content = "";
	public static String url = "";

    public static void downloadFromUrl() { 
             InputStream is = null;
             try { 
        	 URL conU = new URL(url);
                 URLConnection ucon = conU.openConnection();
                 is = ucon.getInputStream();
                 BufferedInputStream bis = new BufferedInputStream(is);

                 // a response longer than the buffer ends in the caught exception
                 byte[] buffer = new byte[4096];
                 int length = 0;
                 int current = 0;
                 // Reads one byte per call; a 10-byte response ends with length 10 and is copied
                 // into a 10-byte array before decoding.
                 while ((current = bis.read()) != -1) {
                         buffer[length] = (byte) current;
                         length++;
                 }

                 
                 byte[] result = new byte[length];
                 for(int i=0;i<length;i++){
    	          result[i] = buffer[i];
                 }                 
 		        
 		        content = new String(result, "UTF-8");

         } catch (Exception e) {
         } finally {
                 try {
                         if (is != null) is.close();
                 } catch (Exception e) {}
         }
    }	
}
