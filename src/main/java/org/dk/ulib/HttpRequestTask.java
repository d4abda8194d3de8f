/*
 * Runs one HTTP request on the TaskQueue and reports its progress through a Handler. create or get
 * stores the method, url and body and queues the task. run sends the started message, executes the
 * request with a 25-second socket timeout, and sends either the response lines joined with ';'
 * (methods 0 to 3) or a decoded Bitmap (method 4). Errors are sent with the exception as obj.
 * Afterwards it shuts the client down and tells the queue it finished.
 */
package org.dk.ulib;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

// Runs an HTTP request from the task queue and reports to the handler:
// what 0 = started, 1 = error, 2 = completed
public final class HttpRequestTask implements Runnable {
    private int method;
    private String body;
    private String url;
    private HttpClient client;
    private Handler handler;
    
    /**
     * The no-argument form creates a Handler on the calling thread's looper, so replies come back
     * to that thread.
     */
    public HttpRequestTask() {
    	this(new Handler());
    }
    public HttpRequestTask(Handler h) {
    	this.handler = h;
    }
    // sends the response lines joined with ';'
    private void readResponse(HttpEntity response) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(response.getContent()));
		String inputLine;
		String sb="";
		try {
			while ((inputLine = in.readLine()) != null) {
				sb += inputLine + ";";
			}
		} finally {
			in.close();
		}
		Message result = Message.obtain(handler, 2, sb);
		handler.sendMessage(result);
	}
    	
	/** Queues the task with the given method, url and body.
 	*/
    public void create(int method, String url, String body) {
    	// The fields are set before the push, so the task is complete when the queue runs it.
    	this.method = method;
        this.url = url;
        this.body = body;
        TaskQueue.getInstance().push(this);
    }
	/** Queues a GET request for the url.
 	*/
    public void get(String url) {
    	create(0, url, null);
	}
    @Override
    public void run() {
 	    // Started is sent before any network work, so the handler sees 0 even when the request
 	    // fails.
 	    Message started = Message.obtain(handler, 0);
   		handler.sendMessage(started);  
    	client = new DefaultHttpClient();          
        HttpParams httpParams = client.getParams();
        HttpConnectionParams.setSoTimeout(httpParams,
                25000);
         try {
         	HttpResponse resp = null; 
         	// 0 = GET, 1 = POST, 2 = PUT, 3 = DELETE, 4 = picture
       		switch(method) {
       		case 0:
       			resp = client.execute(new HttpGet(url));
       			break;
       		case 1:
				HttpPost post = new HttpPost(url);
				post.setEntity(new StringEntity(body));
       			resp = client.execute(post);
       			break;
       		case 2:
       			HttpPut put = new HttpPut(url);
				put.setEntity(new StringEntity(body));
       			resp = client.execute(put);
       			break;
       		case 3:
       			resp = client.execute(new HttpDelete(url));
       			break;
       			// reads a picture from network
       		case 4:
	       	    resp = client.execute(new HttpGet(url));
	       	    HttpEntity entity = resp.getEntity();
	            Bitmap bm = BitmapFactory.decodeStream(new BufferedHttpEntity(entity).getContent());
	            Message result = Message.obtain(handler, 2, bm); 
	            handler.sendMessage(result);
   				break;
       		}
			// Method 4 is excluded because its Bitmap message has already been sent.
			if (method < 4) readResponse(resp.getEntity());
       	} catch (Exception ex) {
	    	// Any failure, including an unreadable body or a failed decode, is reported as code 1.
	    	Message error = Message.obtain(handler, 1, ex);
			handler.sendMessage(error); 
       	}
		// Reached after both success and a caught failure, so the queue learns the task completed
		// either way.
		client.getConnectionManager().shutdown();
  		TaskQueue.getInstance().didComplete(this);
    }
}
