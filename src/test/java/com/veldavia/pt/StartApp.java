package com.veldavia.pt;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

/**
 * Starts the app as its launcher icon does, in Robolectric, against the portal stand-in, and prints
 * the screen it shows. Not one of the tests: README.md gives the command that runs it.
 */
public class StartApp extends AppTestCase {

	@Test
	public void start() {
		Login login = launch();
		System.out.println("Portal stand-in at " + portal.url());
		System.out.println("Screen " + login.getLocalClassName() + ", titled \"" + login.getTitle() + "\":");
		// android.R.id.content holds the layout the screen set.
		print(login.findViewById(android.R.id.content), "  ");
	}

	static void print(View v, String indent) {
		String line = indent + v.getClass().getSimpleName();
		if (v.getId() != View.NO_ID) {
			// The id's name as in the layout, e.g. "btnLogin".
			line += " #" + v.getResources().getResourceEntryName(v.getId());
		}
		if (v instanceof TextView) {
			TextView tv = (TextView) v;
			// The hint is printed only when one is set.
			line += " \"" + tv.getText() + "\"" + (tv.getHint() == null ? "" : " hint \"" + tv.getHint() + "\"");
		}
		System.out.println(line);
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			print(((ViewGroup) v).getChildAt(i), indent + "  ");
		}
	}
}
