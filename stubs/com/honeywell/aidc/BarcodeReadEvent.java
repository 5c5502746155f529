// Stand-in for the Honeywell scanner SDK's BarcodeReadEvent (com.honeywell.aidc; no scanner here).
package com.honeywell.aidc;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/** One decoded barcode. */
public class BarcodeReadEvent {
	private final String data;
	private final String codeId;
	private final String aimId;
	private final String timestamp;

	BarcodeReadEvent(String data, String codeId, String aimId) {
		this.data = data;
		this.codeId = codeId;
		this.aimId = aimId;
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		this.timestamp = format.format(new Date());
	}

	public String getBarcodeData() {
		return data;
	}

	/** The character set the data was decoded in. */
	public Charset getCharset() {
		// Always UTF-8 in this stub, whereas the SDK's event reports the character set that each
		// decode actually used.
		return StandardCharsets.UTF_8;
	}

	public String getCodeId() {
		return codeId;
	}

	public String getAimId() {
		return aimId;
	}

	/** When it was read, UTC. */
	public String getTimestamp() {
		return timestamp;
	}
}
