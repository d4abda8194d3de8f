/*
 * Application subclass that adds nothing beyond the platform's own startup.
 */
package org.dk.banluck;

import android.app.Application;

public class UBJ3D extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
	}

}
