/*
 * Verifies that the security-info screen turns a ConnectionSecurityInfo, passed as the
 * "security_info" extra, into one list row per negotiated algorithm. Each row carries a label, the
 * algorithm name with its rating word, and an icon tinted for that rating. The header above the
 * list must show the weakest rating among the rows. Without the extra, the list must be empty.
 */
package com.ixlevik.connectbot;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlevik.connectbot.security.ConnectionSecurityInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SecurityInfoActivityTest {

	/**
	 * Builds the filter a row's icon is expected to carry: the resolved colour applied with
	 * SRC_ATOP. It is compared by equals, so both colour and mode must match.
	 */
	private static PorterDuffColorFilter tint(int colorRes) {
		return new PorterDuffColorFilter(RuntimeEnvironment.getApplication().getColor(colorRes), PorterDuff.Mode.SRC_ATOP);
	}

	@Test
	public void listsEachAlgorithmAndTheWeakestRatingOnTop() {
		ConnectionSecurityInfo info = new ConnectionSecurityInfo();
		info.connectionInfo = new ConnectionSecurityInfo.ConnectionInfo();
		info.connectionInfo.hostKeyAlgorithm = "ssh-ed25519";
		info.connectionInfo.keyExchangeAlgorithm = "curve25519-sha256";
		info.connectionInfo.clientToServerCipher = "aes256-ctr";
		info.connectionInfo.clientToServerMac = "hmac-sha1";
		info.connectionInfo.serverToClientCipher = "aes256-gcm@openssh.com";
		info.connectionInfo.serverToClientMac = "hmac-md5";
		info.publicKey = new ConnectionSecurityInfo.PublicKeyInfo();
		info.publicKey.algorithm = "ssh-rsa";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SecurityInfoActivity.class).putExtra("security_info", info);
		SecurityInfoActivity activity = Robolectric.buildActivity(SecurityInfoActivity.class, intent).setup().get();

		RecyclerView list = activity.findViewById(R.id.list);
		// A RecyclerView creates child views only during layout, so it is measured and laid out on
		// a 1000x5000 area, tall enough for all seven rows to exist as children.
		list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1000, 5000);
		// Expected label and value for each row, in the order the screen lists them: the six
		// connection algorithms first, then the public key algorithm last.
		String[][] rows = {
				{ "Host key algorithm", "ssh-ed25519 - strong" },
				{ "Key Exchange (KEX)", "curve25519-sha256 - strong" },
				{ "Client to Server cipher", "aes256-ctr - acceptable" },
				{ "Client to Server MAC", "hmac-sha1 - acceptable" },
				{ "Server to Client cipher", "aes256-gcm@openssh.com - strong" },
				{ "Server to Client MAC", "hmac-md5 - weak" },
				{ "Public key algorithm", "ssh-rsa - acceptable" } };
		assertEquals(rows.length, list.getChildCount());
		int[] colors = { R.color.strength_strong, R.color.strength_acceptable, R.color.strength_weak };
		for (int i = 0; i < rows.length; i++) {
			View row = list.getChildAt(i);
			assertEquals(rows[i][0], ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
			assertEquals(rows[i][1], ((TextView) row.findViewById(android.R.id.text2)).getText().toString());
			// Turns the rating word into an index into colors; for example "hmac-md5 - weak" ends
			// in neither strong nor acceptable, so it gets band 2, the weak colour.
			int band = rows[i][1].endsWith("strong") ? 0 : rows[i][1].endsWith("acceptable") ? 1 : 2;
			assertEquals(tint(colors[band]), ((ImageView) row.findViewById(android.R.id.icon)).getColorFilter());
		}

		// The test expects the first text2 and icon views found under the content root to belong
		// to the summary header. The summary reads weak because hmac-md5 is the lowest-rated row.
		View header = activity.findViewById(android.R.id.content);
		ImageView icon = header.findViewById(android.R.id.icon);
		assertEquals("weak", ((TextView) header.findViewById(android.R.id.text2)).getText().toString());
		assertEquals(tint(R.color.strength_weak), icon.getColorFilter());
		// Besides the tint, the header icon must be the weak drawable, checked through the
		// resource id that Robolectric records when a drawable is created.
		assertEquals(R.drawable.ic_strength_weak, shadowOf(icon.getDrawable()).getCreatedFromResId());

		// Built without an intent, so there is no security_info extra; the adapter must then
		// report zero items.
		SecurityInfoActivity empty = Robolectric.buildActivity(SecurityInfoActivity.class).setup().get();
		assertEquals(0, ((RecyclerView) empty.findViewById(R.id.list)).getAdapter().getItemCount());
	}
}
