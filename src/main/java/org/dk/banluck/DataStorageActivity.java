/*
 * Backs up and restores the game's BANLUCK.db between the app's databases directory and a ubj3data
 * folder on external storage. A click acts only while that storage is mounted, and it first
 * disables both buttons. Backup copies in a BackupTask off the main thread, while restore runs
 * copyFile directly on the main thread. Success finishes the activity, after MainActivity.checkDB
 * for a restore. Failure re-enables the buttons through resetButtons or the matching code in
 * onPostExecute.
 */
package org.dk.banluck;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

import org.dk.ulib.GameState;
import org.dk.ulib.SoundManager;

public class DataStorageActivity extends Activity implements
		View.OnClickListener {
	private Button backupButton;
	private Context context;
	private Button restoreButton;
	public static String dbFolderName = "ubj3data";
	public static String dbDirectory = "/data/data/org.dk.banluck/databases/";

	/**
	 * Posts through runOnUiThread so that BackupTask's background thread can report messages with
	 * it as well.
	 */
	private void showToast(final String msg) {
		Activity activity = (Activity) context;
		activity.runOnUiThread(new Runnable() {
			public final void run() {
				Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * The current database is first copied to BANLUCK.db2; a failure there is only toasted, and
	 * the restore goes on. copyFile reports copy errors as false, so the second catch sees only
	 * createNewFile failures. Returns true only when the backup was copied over BANLUCK.db.
	 */
	private boolean restoreDatabase() {
		ProgressDialog progressDialog;
		boolean res = false;
		progressDialog = new ProgressDialog(context);
		File dbFile = new File(dbDirectory + "BANLUCK.db");
		File dbCopy = new File(dbDirectory + "BANLUCK.db2");
		File backupFile = new File(Environment.getExternalStorageDirectory() + "/"
				+ dbFolderName + "/", "BANLUCK.db");
		if (!backupFile.exists()) {
			showToast(context.getResources().getString(R.string.nodb));
			resetButtons();
		} else {
			progressDialog.setMessage(context.getResources()
					.getString(R.string.rst));
			progressDialog.show();
			try {
				dbCopy.createNewFile();
				copyFile(dbFile, dbCopy);
			} catch (Exception e) {
				showToast(e.getMessage());
			}
			try {
				dbFile.createNewFile();
				res = copyFile(backupFile, dbFile);
			} catch (Exception e) {
				showToast(e.getMessage());
				if (progressDialog.isShowing())
					progressDialog.dismiss();
				resetButtons();
				return res;
			}
			if (progressDialog.isShowing())
				progressDialog.dismiss();
			if (res) {
				showToast(context.getResources().getString(R.string.rsts));
				MainActivity.checkDB();
				finish();
			} else {
				showToast(context.getResources().getString(R.string.rstf));
				resetButtons();
			}
		}
		return res;
	}

	/**
	 * Copies all of source over target, which FileOutputStream empties first, and returns false
	 * instead of throwing. The true result is returned before finally closes both channels.
	 */
	private static boolean copyFile(File source, File target) {
		FileChannel inChannel = null;
		FileChannel outChannel = null;
		try {
			inChannel = new FileInputStream(source).getChannel();
			outChannel = new FileOutputStream(target).getChannel();
			inChannel.transferTo(0L, inChannel.size(), outChannel);
			return true;
		} catch (Exception e) {
			// the failure is reported through the return value
		} finally {
			if (inChannel != null)
				try {
					inChannel.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			if (outChannel != null)
				try {
					outChannel.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		return false;
	}

	private void resetButtons() {
		backupButton.setEnabled(true);
		restoreButton.setEnabled(true);
		backupButton.setTextColor(Color.argb(255, 227, 233, 68));
		restoreButton.setTextColor(Color.argb(255, 227, 233, 68));
	}

	public void onClick(View view) {
		if (!GameState.soundMuted)
			SoundManager.playSound(19);
		// Both buttons are disabled before either operation starts, so a second tap cannot begin
		// another copy. They stay disabled until a failure path re-enables them or the activity
		// finishes.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			backupButton.setEnabled(false);
			backupButton.setTextColor(Color.LTGRAY);
			restoreButton.setEnabled(false);
			restoreButton.setTextColor(Color.LTGRAY);
			if (view == backupButton)
				new BackupTask().execute(new String[0]);
			else
				restoreDatabase();
		} else {
			showToast(context.getResources().getString(R.string.sd));
		}
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		context = this;
		setContentView(R.layout.db);
		backupButton = (Button) findViewById(R.id.dbbackup);
		backupButton.setOnClickListener(this);
		restoreButton = (Button) findViewById(R.id.dbrestore);
		restoreButton.setOnClickListener(this);
	}

	public final class BackupTask extends AsyncTask<String, Void, Boolean> {
		/**
		 * Built from the outer context field, so the task must be created after onCreate has set
		 * that field.
		 */
		private final ProgressDialog progressDialog = new ProgressDialog(
				context);
		
	  @Override
	  public final Boolean doInBackground(String... args) {
	    Boolean success = false;
	    File dbFile =
                new File(dbDirectory + "BANLUCK.db");
	    File backupDir = new File(Environment.getExternalStorageDirectory(), dbFolderName);
	    // A missing database returns false, so onPostExecute follows this toast with the failure
	    // toast and re-enables the buttons.
	    if (!dbFile.exists()) {
	      showToast(context.getResources().getString(R.string.nodb));
	    }else {
	      if (!backupDir.exists()) {
	        backupDir.mkdirs();
	      }
	      File backupFile =
	                new File(backupDir, dbFile.getName());
	      FileChannel src=null,dst=null;
	      try {
	        backupFile.createNewFile();
	        src=new FileInputStream(dbFile).getChannel();
	        try {
	          dst=new FileOutputStream(backupFile).getChannel();
	          src.transferTo(0, src.size(), dst);
	        }
  
	        finally {
	          if(src != null) src.close();
	          if(dst != null) dst.close();
	        }
	        // Reached only after both channels closed without error, so a failing close is also
	        // reported as a failed backup.
	        success=true;
	      }catch(Exception e) {
	        showToast(e.getMessage());
	      }
	    }
	      
	    return success;
	  }

		protected final void onPostExecute(Boolean success) {
			if (progressDialog.isShowing())
				progressDialog.dismiss();
			if (success) {
				Toast.makeText(context,
						context.getResources().getString(R.string.bkps),
						Toast.LENGTH_LONG).show();
				finish();
			} else {
				Toast.makeText(context,
						context.getResources().getString(R.string.bkpf),
						Toast.LENGTH_LONG).show();
				backupButton.setEnabled(true);
				restoreButton.setEnabled(true);
				backupButton.setTextColor(Color.argb(255, 227, 233, 68));
				restoreButton.setTextColor(Color.argb(255, 227, 233, 68));
			}
		}

		protected final void onPreExecute() {
			progressDialog
					.setMessage(context.getResources().getString(R.string.bkp));
			progressDialog.show();
		}
	}
}
