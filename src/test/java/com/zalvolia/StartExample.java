package com.zalvolia;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import com.zalvolia.app.ui.main.MainActivity;
import com.zalvolia.stub.StandInServer;
import com.zalvolia.xcvolunteermobile.R;

/**
 * The start example (not part of the test suite): starts the stand-in server, points the proxy
 * setting at it, launches MainActivity under Robolectric and prints the home screen's entries.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

	@Test
	public void start() {
		StandInServer server = StandInServer.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		try {
			MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
			// Drains work posted to the main looper so the grid is filled before it is read.
			shadowOf(Looper.getMainLooper()).idle();
			System.out.println("Stand-in server on 127.0.0.1:" + server.port());
			System.out.println("MainActivity home screen:");
			GridView grid = (GridView) main.findViewById(R.id.main_gvmodem);
			for (int i = 0; i < grid.getAdapter().getCount(); i++) {
				// Each cell view is cast to TextView, so this relies on the adapter producing
				// plain text cells.
				TextView cell = (TextView) grid.getAdapter().getView(i, null, grid);
				System.out.println("  [" + (i + 1) + "] " + cell.getText());
			}
		} finally {
			server.stop();
		}
	}
}
