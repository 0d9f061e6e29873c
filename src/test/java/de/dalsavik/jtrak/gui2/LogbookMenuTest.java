package de.dalsavik.jtrak.gui2;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.dalsavik.jtrak.app.JTrakLinux;
import de.dalsavik.jtrak.persistence.dz.Persistor;
import de.dalsavik.jtrak.persistence.entities.Logbook;
import de.dalsavik.jtrak.testutil.Dialogs;

import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Logbook › Renumber sets the number of the first dive; Logbook › Remove deletes the stored
 * logbook only when the user confirms. Each run is its own JVM started by the start class.
 */
class LogbookMenuTest {

	@TempDir
	Path home;

	/** One run: the jobs named in the arguments, then the window is closed. */
	public static class Run {
		static JTrakFrame frame;

		public static void main(String[] args) throws Exception {
			new Thread(() -> JTrakLinux.main(new String[0])).start();
			Dialogs.click(JCheckBox.class, "OK"); // the QR info after the start
			for (int i = 0; frame == null && i < 400; i++, Thread.sleep(50))
				for (Frame f : Frame.getFrames())
					if (f instanceof JTrakFrame && f.isShowing())
						frame = (JTrakFrame) f;
			JTable table = Dialogs.find(frame.getContentPane(), JTable.class);
			for (int i = 0; table.getRowCount() == 0 && i < 200; i++)
				Thread.sleep(50);
			if (args[0].equals("first")) {
				menu("Renumber");
				Dialogs.answer(JTextField.class, f -> f.setText("100"));
				Dialogs.click(JTextField.class, "OK");
				waitFor(() -> table.getValueAt(0, 0).toString().equals("103"));
				print("NUMBERS", table, 0);
				print("TITLE", Dialogs.onEdt(() -> titleLabel().getText().split(" {4}")[0]));
				menu("New");
				Dialogs.answer(JTextField.class, f -> f.setText("Second"));
				Dialogs.click(JTextField.class, "OK");
				waitFor(() -> table.getRowCount() == 0);
			} else {
				menu("Open", "Second (0)");
				waitFor(() -> table.getRowCount() == 0);
				menu("Remove");
				Dialogs.click(JOptionPane.class, "Cancel");
				Dialogs.onEdt(() -> { }); // the menu click, with the action after the frame's dialog, has ended
				print("STORED", storedLogbooks());
				menu("Remove");
				Dialogs.click(JOptionPane.class, "OK");
				Dialogs.onEdt(() -> { });
				print("STORED", storedLogbooks());
				print("NUMBERS", table, 0);
			}
			Dialogs.onEdt(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
		}

		/** Clicks Logbook › item (› subitem) as the user does; a dialog it opens stays open. */
		static void menu(String item, String... sub) throws Exception {
			JMenuItem target = Dialogs.onEdt(() -> {
				JMenu logbook = frame.getJMenuBar().getMenu(0);
				for (int i = 0; i < logbook.getItemCount(); i++) {
					JMenuItem it = logbook.getItem(i);
					if (it != null && it.getText().startsWith(item)) {
						if (sub.length == 0)
							return it;
						for (int j = 0; j < ((JMenu) it).getItemCount(); j++)
							if (((JMenu) it).getItem(j).getText().equals(sub[0]))
								return ((JMenu) it).getItem(j);
					}
				}
				throw new AssertionError("no menu item " + item);
			});
			SwingUtilities.invokeLater(target::doClick);
			Thread.sleep(300);
		}

		static JLabel titleLabel() {
			for (JLabel l : Dialogs.all(frame.getContentPane(), JLabel.class))
				if (l.getText() != null && l.getText().startsWith("No.:"))
					return l;
			throw new AssertionError("no title line");
		}

		static String storedLogbooks() throws Exception {
			TreeSet<String> names = new TreeSet<String>();
			for (Logbook l : Persistor.getInstance().getLogbooks())
				names.add(l.getName());
			return names.toString();
		}

		static void waitFor(java.util.concurrent.Callable<Boolean> c) throws Exception {
			for (int i = 0; i < 200 && !Dialogs.onEdt(c); i++)
				Thread.sleep(50);
		}

		static void print(String key, JTable table, int col) throws Exception {
			List<String> values = new ArrayList<String>();
			Dialogs.onEdt(() -> {
				for (int r = 0; r < table.getRowCount(); r++)
					values.add(table.getValueAt(r, col).toString());
			});
			print(key, values.toString());
		}

		static void print(String key, String value) {
			System.out.println(key + " " + value);
			System.out.flush();
		}
	}

	private String run(String job) throws Exception {
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Duser.home=" + home,
				"-Djava.library.path=" + System.getProperty("java.library.path"), "-cp",
				System.getProperty("java.class.path"), Run.class.getName(), job)
				.directory(new File(System.getProperty("user.dir"))).redirectError(ProcessBuilder.Redirect.DISCARD)
				.start();
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(0, p.waitFor(), out);
		return out;
	}

	private static List<String> lines(String out, String key) {
		List<String> r = new ArrayList<String>();
		for (String l : out.split("\n"))
			if (l.startsWith(key + " "))
				r.add(l.substring(key.length() + 1));
		return r;
	}

	@Test
	void renumberIsShownAndStoredAndRemoveDeletesOnlyWhenConfirmed() throws Exception {
		String first = run("first");
		// the oldest of the four demo dives gets number 100, the table lists the newest first
		assertEquals(List.of("[103, 102, 101, 100]"), lines(first, "NUMBERS"), first);
		assertEquals(List.of("No.: 103"), lines(first, "TITLE"), first);

		String second = run("second");
		assertEquals(List.of("[Demo logbook, Second]", "[Demo logbook]"), lines(second, "STORED"), second);
		assertEquals(List.of("[103, 102, 101, 100]"), lines(second, "NUMBERS"), second);
	}
}
