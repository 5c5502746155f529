/*
 * Hosts the GSWConnectBot plugin and checks three things: the client strings it reports, printing
 * strings and byte arrays to the file named by the printer.output system property, and how
 * sendMessage hands valid messages to MessagingHelper. Scheduled messages are read back from the
 * pending JobScheduler jobs, whose extras hold the fields in Base64. Ids outside 5000 to 5999 and
 * 300000 to 399999 are refused with an error and schedule nothing.
 */
package com.ixlevik.plugins.gswconnectbot;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.os.PersistableBundle;

import com.ixlevik.run.PluginStart;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GSWConnectBotTest {

	private static PluginResult call(CordovaPlugin plugin, String action, String args) throws Exception {
		CallbackContext callback = new CallbackContext();
		plugin.execute(action, new JSONArray(args), callback);
		// Only the first result is returned, which is the only one these tests inspect.
		return callback.getResults().get(0);
	}

	/** The fields of the pending MessagingHelper jobs, by message id. */
	private static Map<Integer, String> messages() {
		Map<Integer, String> byId = new HashMap<>();
		for (JobInfo job : RuntimeEnvironment.getApplication().getSystemService(JobScheduler.class).getAllPendingJobs()) {
			PersistableBundle e = job.getExtras();
			// The key is the message id, so a later job for the same id replaces the earlier
			// entry.
			byId.put(e.getInt("messageId"), e.getString("message") + "|" + e.getString("param1") + "|" + e.getString("param2") + "|" + e.getString("param3"));
		}
		return byId;
	}

	@Test
	public void getClientStringsReturnsTheMinimalValues() throws Exception {
		CordovaPlugin plugin = PluginStart.host(GSWConnectBot.class.getName(), "honeywell");
		JSONObject json = (JSONObject) call(plugin, "getClientStrings", "[]").getMessage();
		assertEquals("honeywell", json.getString("build_manufacturer"));
		assertEquals("2.7.020", json.getString("gswcb_version"));
		// When no config name is set, the key is left out rather than sent empty.
		assertFalse(json.has("gswcb_config_name"));
	}

	@Test
	public void printStringAndUint8ArrayReachThePrinterAndEmptyOnesAreErrors() throws Exception {
		File out = File.createTempFile("printer", ".txt");
		// Printer output goes to the file named by this property. The property is cleared before
		// the file is read back.
		System.setProperty("printer.output", out.getPath());
		CordovaPlugin plugin = PluginStart.host(GSWConnectBot.class.getName(), "");
		assertEquals(PluginResult.Status.OK, call(plugin, "printString", "[\"hi\"]").getStatus());
		// Array elements are keyed by index, and each value keeps only its low byte, so 200
		// becomes 0xC8 and 256 becomes 0.
		assertEquals(PluginResult.Status.OK, call(plugin, "printUint8Array", "[{\"0\":72,\"1\":200,\"2\":256}]").getStatus());
		assertEquals("Expected one non-empty string argument.", call(plugin, "printString", "[\"\"]").getMessage());
		assertEquals("Expected one non-empty Uint8 array argument.", call(plugin, "printUint8Array", "[{}]").getMessage());
		System.clearProperty("printer.output");
		// Both prints land in the file in call order, and the rejected empty calls add nothing.
		assertArrayEquals(new byte[] {'h', 'i', 'H', (byte) 0xC8, 0}, Files.readAllBytes(out.toPath()));
		out.delete();
	}

	@Test
	public void sendMessageReachesMessagingHelperAndAScanCarriesTheNickname() throws Exception {
		CordovaPlugin plugin = PluginStart.host(GSWConnectBot.class.getName(), "");
		plugin.preferences.set("Nickname", "dock7");
		call(plugin, "sendMessage", "[300001, \"a\", \"b\", \"c\", \"d\"]");
		// Passing fewer than four texts leaves the missing fields empty.
		call(plugin, "sendMessage", "[5001, \"only\"]");
		// For id 5000 the extra argument is dropped, and param1 carries the encoded Nickname
		// preference instead.
		call(plugin, "sendMessage", "[5000, \"x\", \"ignored\"]");

		Map<Integer, String> sent = messages(); // the fields, in Base64
		assertEquals("YQ==|Yg==|Yw==|ZA==", sent.get(300001));
		assertEquals("b25seQ==|||", sent.get(5001));
		assertEquals("eA==|ZG9jazc=||", sent.get(5000));
	}

	@Test
	public void sendMessageAcceptsOnlyTheTwoIdRangesAndNeedsAnId() throws Exception {
		CordovaPlugin plugin = PluginStart.host(GSWConnectBot.class.getName(), "");
		String answers = "";
		// The ids are the edges of both accepted ranges and the values just outside them.
		for (int id : new int[] {5000, 5999, 300000, 399999, 4999, 6000, 299999, 400000}) {
			// Each answer records the status and whether a job now exists for that id.
			answers += call(plugin, "sendMessage", "[" + id + "]").getStatus() + (messages().containsKey(id) ? "+ " : "- ");
		}
		assertEquals("OK+ OK+ OK+ OK+ ERROR- ERROR- ERROR- ERROR- ", answers);
		assertEquals("Message id must be specified", call(plugin, "sendMessage", "[]").getMessage());
	}
}
