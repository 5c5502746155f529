/*
 * Checks that MessagingHelper turns each message into a pending JobScheduler job for
 * MessageJobService, with the text, parameters and creation time in the job extras. It also checks
 * that ids listed in the message_filter global are not scheduled.
 */
package com.ixlevik.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.os.PersistableBundle;

import com.ixlevik.connectbot.ApplicationWithData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

@RunWith(RobolectricTestRunner.class)
public class MessagingHelperTest {
	private final ApplicationWithData app = (ApplicationWithData) RuntimeEnvironment.getApplication();

	/**
	 * Collects every pending job whose messageId extra equals id.
	 */
	private List<JobInfo> jobs(int id) {
		List<JobInfo> found = new ArrayList<>();
		for (JobInfo job : ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs()) {
			if (job.getExtras().getInt("messageId") == id) {
				found.add(job);
			}
		}
		return found;
	}

	@Test
	public void eachMessageBecomesAJob() {
		MessagingHelper.sendMessage(app, 5001, "hello", "p1");

		JobInfo job = jobs(5001).get(0);
		assertEquals(MessageJobService.class.getName(), job.getService().getClassName());
		// The job may run on any network type.
		assertEquals(JobInfo.NETWORK_TYPE_ANY, job.getNetworkType());
		PersistableBundle extras = job.getExtras();
		// Parameters that were not given are stored as empty strings, not left out.
		assertEquals(Arrays.asList("hello", "p1", "", ""), Arrays.asList(extras.getString("message"),
				extras.getString("param1"), extras.getString("param2"), extras.getString("param3")));
		// The creation time is stored as text in the pattern yyyy-MM-dd HH:mm:ss.
		assertTrue(extras.getString("createTime").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
	}

	@Test
	public void filteredIdsAreNotScheduled() {
		// The filter is read from the application globals, so this one queue blocks 5002 for every
		// later send.
		app.putGlobal("message_filter", new ConcurrentLinkedQueue<>(Arrays.asList(5002)));

		MessagingHelper.sendMessage(app, 5002, "dropped");
		MessagingHelper.sendScanMessage(app, 5003, "12345", "scanner");
		assertEquals(0, jobs(5002).size());
		// sendScanMessage stores its last argument as param1, and an id missing from the filter is
		// still scheduled.
		assertEquals("scanner", jobs(5003).get(0).getExtras().getString("param1"));
	}
}
