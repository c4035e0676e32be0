/*
 * Runs the app interactively from standard input. After launch and a one-second settle it prints
 * the screen, then reads one command per line until quit or the end of input. Each known command
 * calls the matching Host method, settles for 1.5 seconds and prints the screen again. A failing
 * command prints its message, and the loop goes on.
 */
package host;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command: launches the app under the host and reads typed commands, printing the
 * screen after each. Commands: type ID TEXT | click ID-OR-TEXT | menu TITLE | back | gps LAT LON
 * ACCURACY | jobs | push KEY=VALUE|KEY=VALUE... | notification | wait SECONDS | screen | quit
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void run() throws Exception {
		Host host = new Host().launch();
		host.settle(1000);
		System.out.print(host.screen());
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		// quit is matched after trimming, so surrounding spaces still end the loop.
		for (String line = in.readLine(); line != null && !line.trim().equals("quit"); line = in.readLine()) {
			// Splits only at the first space, so the rest keeps its spaces; for example, click
			// Forgot Password passes Forgot Password.
			String[] words = line.trim().split(" ", 2);
			String rest = words.length > 1 ? words[1] : "";
			try {
				switch (words[0]) {
				case "type":
					// The first word of the rest is the view id and the remainder is the text,
					// which is empty when there is no remainder.
					host.type(rest.split(" ", 2)[0], rest.contains(" ") ? rest.split(" ", 2)[1] : "");
					break;
				case "click":
					host.click(rest);
					break;
				case "menu":
					host.menu(rest);
					break;
				case "back":
					host.back();
					break;
				case "gps":
					String[] fix = rest.split(" ");
					host.gps(Double.parseDouble(fix[0]), Double.parseDouble(fix[1]), Float.parseFloat(fix[2]));
					break;
				case "jobs":
					host.runJobs();
					break;
				case "push":
					Map<String, String> data = new LinkedHashMap<>();
					for (String pair : rest.split("\\|")) {
						// Pairs are split on the | character. The key ends at the first =, and the
						// value keeps any later = signs.
						data.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
					}
					host.push(data);
					break;
				case "notification":
					host.openNotification();
					break;
				case "wait":
					// Seconds may be fractional: wait 2.5 settles for 2500 ms.
					host.settle((long) (Double.parseDouble(rest) * 1000));
					break;
				case "screen":
				// An empty line or the screen command only reprints the screen after the settle
				// below.
				case "":
					break;
				default:
					System.out.println("unknown command: " + words[0]);
					// An unknown command skips both the settle and the print.
					continue;
				}
				host.settle(1500);
				System.out.print(host.screen());
			} catch (AssertionError | RuntimeException e) {
				System.out.println("! " + e.getMessage());
			}
		}
	}
}
