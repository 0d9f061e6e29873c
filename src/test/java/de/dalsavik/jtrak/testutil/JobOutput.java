package de.dalsavik.jtrak.testutil;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;

/**
 * What a job run in its own JVM reports to its test: one line "KEY value" on standard output for
 * each thing seen, read back by key.
 */
public final class JobOutput {

	private JobOutput() {
	}

	public static void print(String key, String value) {
		System.out.println(key + " " + value);
		System.out.flush();
	}

	/** The values of one column of the table, top row first. */
	public static void print(String key, JTable table, int col) throws Exception {
		List<String> values = new ArrayList<String>();
		Dialogs.onEdt(() -> {
			for (int r = 0; r < table.getRowCount(); r++)
				values.add(table.getValueAt(r, col).toString());
		});
		print(key, values.toString());
	}

	/** The values printed under the key, in their order. */
	public static List<String> lines(String out, String key) {
		List<String> r = new ArrayList<String>();
		for (String l : out.split("\n"))
			if (l.startsWith(key + " "))
				r.add(l.substring(key.length() + 1));
		return r;
	}
}
