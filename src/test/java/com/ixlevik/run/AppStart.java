package com.ixlevik.run;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/**
 * The host's part of a start, under Robolectric: Robolectric creates the application from the
 * manifest (ApplicationWithData), then this starts the launcher activity, or the activity named
 * by -Dactivity=<class>, and prints the text on its screen. Not a test: the suite does not run it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(AppStart.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		Activity activity = launch(System.getProperty("activity", ""));
		System.out.println(screenText(activity));
	}

	/** Starts the named activity, or the manifest's launcher activity when the name is empty. */
	public static Activity launch(String activityClass) throws ClassNotFoundException {
		if (activityClass == null || activityClass.isEmpty()) {
			Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setPackage(RuntimeEnvironment.getApplication().getPackageName());
			List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
			activityClass = found.get(0).activityInfo.name;
		}
		Class<? extends Activity> type = Class.forName(activityClass).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(type).setup().get();
		ShadowLooper.idleMainLooper();
		return activity;
	}

	/** The text of every visible TextView (buttons included) on the activity's screen, a line each. */
	public static String screenText(Activity activity) {
		StringBuilder text = new StringBuilder();
		collect(activity.getWindow().getDecorView(), text);
		return text.toString();
	}

	private static void collect(View view, StringBuilder text) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			text.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), text);
			}
		}
	}
}
