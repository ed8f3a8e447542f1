/*
 * Finds the launcher through the package manager, loads its class by name and checks that it is an
 * Activity before building it. It then lists on standard output the texts the screen shows,
 * through print. Last, it measures, lays out and draws the whole window at 480 by 800 into an ARGB
 * bitmap saved as PNG.
 */
package com.evrirex.xinridemo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start: Robolectric plays the Android host. It creates the application the manifest
 * names, launches the manifest's launcher activity, lets the main looper settle, prints the texts
 * the screen shows and writes target/start.png. Run with `mvn -q test -Dtest=StartApp`.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		// Idling after setup lets posted work finish, so the printed texts are the ones shown
		// after startup.
		shadowOf(activity.getMainLooper()).idle();
		View root = activity.getWindow().getDecorView();
		System.out.println("application: " + app.getClass().getName());
		System.out.println("screen: " + launcher.getName());
		print(root);
		// Any failure while measuring, drawing or writing is caught and printed, so the text
		// listing still stands when no picture can be made; measure and layout come first because
		// draw needs sized views.
		try {
			root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, 480, 800);
			Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			FileOutputStream out = new FileOutputStream("target/start.png");
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("picture: target/start.png");
		} catch (Throwable e) {
			System.out.println("no picture: " + e);
		}
	}

	/**
	 * Walks the view tree depth first and skips any view that is not VISIBLE, together with its
	 * children. A text view with empty text prints its hint in parentheses, and a checkable one is
	 * prefixed with [x] or [ ].
	 */
	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			String shown = text.getText().length() > 0 ? text.getText().toString() : "(" + text.getHint() + ")";
			if (view instanceof CompoundButton) {
				shown = (((CompoundButton) view).isChecked() ? "[x] " : "[ ] ") + shown;
			}
			System.out.println("  " + view.getClass().getSimpleName() + ": " + shown);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
