package org.dk.banluck;

import static org.junit.Assert.*;

import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
	@Test
	public void mainStarts() {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertNotNull(a.findViewById(R.id.cmdBlackJack));
		System.out.println("dataCorrupt=" + MainActivity.dataCorrupt + " licensed=" + MainActivity.licensed);
	}
}
