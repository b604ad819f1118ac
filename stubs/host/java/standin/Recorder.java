/*
 * Stand-in support, not project code: records the calls that Java makes into a native library that
 * is not rebuilt here (the game engine libkingsempire, the social SDK core libtango_sdk), one line
 * per call, in order, printed to standard output and readable by tests and runs.
 */
package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class Recorder {
	public static final Recorder ENGINE = new Recorder("engine");
	public static final Recorder CORE = new Recorder("sdk-core");

	private final String name;
	private final List<String> lines = new ArrayList<String>();
	private final List<Object[]> arguments = new ArrayList<Object[]>();
	private final List<String> threads = new ArrayList<String>();

	private Recorder(String name) {
		this.name = name;
	}

	public synchronized void call(String method, Object... args) {
		String text = Arrays.deepToString(args);
		String line = method + "(" + text.substring(1, text.length() - 1) + ")";
		lines.add(line);
		arguments.add(args);
		threads.add(Thread.currentThread().getName());
		System.out.println("[" + name + "] " + line);
		notifyAll();
	}

	public synchronized List<String> calls() {
		return new ArrayList<String>(lines);
	}

	public synchronized void clear() {
		lines.clear();
		arguments.clear();
		threads.clear();
	}

	private int latest(String method) {
		for (int i = lines.size() - 1; i >= 0; i--) {
			String head = lines.get(i).substring(0, lines.get(i).indexOf('('));
			if (head.equals(method) || head.endsWith("." + method)) {
				return i;
			}
		}
		return -1;
	}

	/** Waits up to ms for a call of method ("name" or "Class.name"); returns its line, or null. */
	public synchronized String await(String method, long ms) {
		long end = System.currentTimeMillis() + ms;
		int i;
		while ((i = latest(method)) < 0 && System.currentTimeMillis() < end) {
			try {
				wait(Math.max(1, end - System.currentTimeMillis()));
			} catch (InterruptedException e) {
				return null;
			}
		}
		return i < 0 ? null : lines.get(i);
	}

	public synchronized Object[] args(String method) {
		int i = latest(method);
		return i < 0 ? null : arguments.get(i);
	}

	public synchronized String thread(String method) {
		int i = latest(method);
		return i < 0 ? null : threads.get(i);
	}
}
