/*
 * Runs the app headless from a command line: main runs the start test through JUnit and exits with
 * 0 or 1. start writes the device's Android id and the settings preferences, opens an activity
 * with launch, prints its text with screenText, then drives every pending job through runJob and
 * reports each job's messageId and whether it asked to be rescheduled. launch, screenText and
 * runJob are public and static so that tests such as AppStartTest can reuse them.
 */
package com.ixlevik.run;

import android.app.Activity;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Network;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PersistableBundle;
import android.provider.Settings;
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
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowJobService;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import com.ixlevik.messaging.MessageJobService;

import java.util.List;

/**
 * The host's part of a start, under Robolectric: Robolectric creates the application from the
 * manifest (ApplicationWithData), then this starts the launcher activity, or the activity named
 * by -Dactivity=<class>, and prints the text on its screen; then it runs the jobs the app scheduled,
 * as JobScheduler does once a network is there. -Dsettings="ip=127.0.0.1;port=12574" writes the
 * "settings" preferences first (discovery_address is 127.0.0.1 here, so discovery stays on this
 * machine). Not a test: the suite does not run it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	public static void main(String[] args) {
		// JUnitCore honours @RunWith, so Robolectric sets up its environment and the application
		// before start runs.
		Result result = JUnitCore.runClasses(AppStart.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The device's own: an Android id, and the settings given on the command line.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		SharedPreferences.Editor settings = app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit();
		settings.putString("discovery_address", "127.0.0.1");
		// Each pair is split at its first '=', so a value may itself contain '='. Keys and values
		// are trimmed, and pieces without '=' (including an empty property) are skipped.
		// discovery_address is put first, so a discovery_address pair given here replaces it.
		// Example: "a=1; b =2;x" stores a as "1" and b as "2" and ignores x.
		for (String pair : System.getProperty("settings", "").split(";")) {
			if (pair.contains("=")) {
				settings.putString(pair.substring(0, pair.indexOf('=')).trim(), pair.substring(pair.indexOf('=') + 1).trim());
			}
		}
		// commit writes synchronously, so the preferences are stored before the activity starts.
		settings.commit();
		Activity activity = launch(System.getProperty("activity", ""));
		System.out.println(screenText(activity));
		// Only jobs still pending after the activity has started are run, each once and in the
		// order the scheduler lists them; a job asking to be rescheduled is reported but not run
		// again.
		for (JobInfo job : ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs()) {
			ShadowJobService done = runJob(job);
			// getInt gives 0 when a job carries no messageId extra.
			System.out.println("job: message " + job.getExtras().getInt("messageId")
					+ (done.getIsRescheduleNeeded() ? " to be sent again" : " done"));
		}
	}

	/** Runs a pending job as JobScheduler does, and waits until it calls jobFinished. */
	public static ShadowJobService runJob(JobInfo job) throws InterruptedException {
		// JobParameters is built by reflection, and the parameter types must match a constructor
		// of the Android level Robolectric runs, or the call throws. Only the job id and the job's
		// extras are real, so the service sees what was scheduled; every other argument is null, 0
		// or false.
		JobParameters params = ReflectionHelpers.callConstructor(JobParameters.class, ClassParameter.from(IBinder.class, null),
				ClassParameter.from(String.class, null), ClassParameter.from(int.class, job.getId()),
				ClassParameter.from(PersistableBundle.class, job.getExtras()), ClassParameter.from(Bundle.class, null),
				ClassParameter.from(ClipData.class, null), ClassParameter.from(int.class, 0), ClassParameter.from(boolean.class, false),
				ClassParameter.from(boolean.class, false), ClassParameter.from(boolean.class, false), ClassParameter.from(Uri[].class, null),
				ClassParameter.from(String[].class, null), ClassParameter.from(Network.class, null));
		// Each job gets its own newly created service instance.
		MessageJobService service = Robolectric.buildService(MessageJobService.class).create().get();
		// The return value of onStartJob is ignored; the loop below decides when the job is over.
		service.onStartJob(params);
		ShadowJobService shadow = Shadows.shadowOf(service);
		// Polls every 20 ms for at most 10 seconds. If the job has not finished by then, the
		// shadow is returned anyway, with getIsJobFinished still false.
		for (long end = System.currentTimeMillis() + 10000; !shadow.getIsJobFinished() && System.currentTimeMillis() < end; ) {
			Thread.sleep(20);
		}
		return shadow;
	}

	/** Starts the named activity, or the manifest's launcher activity when the name is empty. */
	public static Activity launch(String activityClass) throws ClassNotFoundException {
		// With no name given, the app's own package is queried for a MAIN/LAUNCHER activity and
		// the first match is taken; get(0) throws when there is none.
		if (activityClass == null || activityClass.isEmpty()) {
			Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setPackage(RuntimeEnvironment.getApplication().getPackageName());
			List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
			activityClass = found.get(0).activityInfo.name;
		}
		// asSubclass throws ClassCastException when the named class is not an Activity.
		Class<? extends Activity> type = Class.forName(activityClass).asSubclass(Activity.class);
		// setup takes the activity through create, start and resume until it is visible. Idling
		// the main looper then runs work posted during those steps, so the screen is settled
		// before it is read.
		Activity activity = Robolectric.buildActivity(type).setup().get();
		ShadowLooper.idleMainLooper();
		return activity;
	}

	/** The text of every visible TextView (buttons included) on the activity's screen, a line each. */
	public static String screenText(Activity activity) {
		StringBuilder text = new StringBuilder();
		// Starting at the decor view covers the whole window, not only the content view.
		collect(activity.getWindow().getDecorView(), text);
		return text.toString();
	}

	private static void collect(View view, StringBuilder text) {
		// An invisible or gone view skips its whole subtree, since nothing under it is shown.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Buttons and edit fields extend TextView, so their text is included; an empty text adds
		// no line.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			text.append(((TextView) view).getText()).append('\n');
		}
		// Depth first, each parent before its children and the children in index order, so the
		// lines follow the view tree.
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), text);
			}
		}
	}
}
