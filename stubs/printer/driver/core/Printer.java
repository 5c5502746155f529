// Stand-in for the device's printer driver (printer.driver.core; no printer here): what is printed is
// appended to a file, named by the system property printer.output (default printer-output.txt).
package printer.driver.core;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

public class Printer {
	private static final Printer instance = new Printer();

	public static Printer getInstance() {
		return instance;
	}

	public void printText(String text) {
		printBytes(text.getBytes(StandardCharsets.UTF_8));
	}

	public synchronized void printBytes(byte[] data) {
		try (FileOutputStream out = new FileOutputStream(System.getProperty("printer.output", "printer-output.txt"), true)) {
			out.write(data);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
