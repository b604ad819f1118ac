/*
 * Stand-in for the social SDK's native core libtango_sdk (not rebuilt): records each call into the
 * natives of com.prisatro.util.Log in standin.Recorder.CORE; keeps the set of log writers and gzips files as asked.
 */
package standin.sdk;

import com.prisatro.util.Log;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.GZIPOutputStream;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import standin.Recorder;

@Implements(Log.class)
public class ShadowLog {
	private static final Set<String> writers = new HashSet<String>();

	@Implementation
	protected static void log(int severity, int tag, String msg) {
		Recorder.CORE.call("Log.log", severity, tag, msg);
	}

	@Implementation
	protected static synchronized boolean addWriter(String tag) {
		Recorder.CORE.call("Log.addWriter", tag);
		return writers.add(tag);
	}

	@Implementation
	protected static synchronized boolean removeWriter(String tag) {
		Recorder.CORE.call("Log.removeWriter", tag);
		return writers.remove(tag);
	}

	/** Writes filename gzipped to gzfilename; readable by others when chmod has the other-read bit. */
	@Implementation
	protected static boolean gzCompressFile(String filename, String gzfilename, int chmod) {
		Recorder.CORE.call("Log.gzCompressFile", filename, gzfilename, chmod);
		try (InputStream in = new FileInputStream(filename);
				OutputStream out = new GZIPOutputStream(new FileOutputStream(gzfilename))) {
			in.transferTo(out);
		} catch (Exception e) {
			return false;
		}
		return new File(gzfilename).setReadable(true, (chmod & 04) == 0);
	}
}
