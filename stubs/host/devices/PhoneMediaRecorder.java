// A stand-in for the phone's video recorder (a Robolectric shadow): when a recording stops, the
// output file holds a small mp4 (its file-type header alone).
package devices;

import android.media.MediaRecorder;

import java.io.FileOutputStream;
import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

@Implements(MediaRecorder.class)
public class PhoneMediaRecorder extends ShadowMediaRecorder {

	private static final byte[] MP4 = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0,
			'i', 's', 'o', 'm', 'm', 'p', '4', '1'};

	@Implementation
	protected void stop() {
		boolean recording = getState() == STATE_RECORDING;
		super.stop();
		if (recording && getOutputPath() != null) {
			try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
				out.write(MP4);
			} catch (IOException e) {
				throw new RuntimeException("stop failed: " + e.getMessage());
			}
		}
	}
}
