package de.dalsavik.jtrak.gui2;

import static de.dalsavik.jtrak.testutil.Dialogs.waitFor;
import static de.dalsavik.jtrak.testutil.JobOutput.lines;
import static de.dalsavik.jtrak.testutil.JobOutput.print;
import static org.junit.jupiter.api.Assertions.assertEquals;

import de.dalsavik.jtrak.app.JTrakLinux;
import de.dalsavik.jtrak.persistence.dz.Persistor;
import de.dalsavik.jtrak.persistence.entities.Logbook;
import de.dalsavik.jtrak.testutil.Dialogs;

import java.awt.Frame;
import java.awt.Window;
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
 * The jobs of the Logbook menu: New and Rename refuse a name that exists (in any case), Open
 * switches, Renumber sets the number the table counts from, Remove deletes the stored logbook only
 * when the user confirms and frees its name; closing the window stores the logbooks and the one
 * open. Each run is its own JVM started by the start class.
 */
class LogbookMenuTest {

	@TempDir
	Path home;

	/** One run: the jobs named in the arguments, then the window is closed. */
	public static class Run {
		static JTrakFrame frame;

		public static void main(String[] args) {
			try {
				jobs(args);
			} catch (Throwable t) { // a dialog that did not come: end the run instead of waiting forever
				t.printStackTrace(System.out);
				System.exit(1);
			}
		}

		static void jobs(String[] args) throws Exception {
			new Thread(() -> JTrakLinux.main(new String[0])).start();
			Dialogs.click(JCheckBox.class, "OK"); // the QR info after the start
			for (int i = 0; frame == null && i < 400; i++, Thread.sleep(50))
				for (Frame f : Frame.getFrames())
					if (f instanceof JTrakFrame && f.isShowing())
						frame = (JTrakFrame) f;
			JTable table = Dialogs.find(frame.getContentPane(), JTable.class);
			for (int i = 0; args[0].equals("first") && table.getRowCount() == 0 && i < 200; i++)
				Thread.sleep(50); // the demo dives, read on a thread of their own
			if (args[0].equals("first")) {
				menu("Renumber"); // what is not a number is asked again
				Dialogs.answer(JTextField.class, f -> f.setText("ten"));
				Dialogs.click(JTextField.class, "OK");
				Dialogs.click(JOptionPane.class, "OK");
				Dialogs.answer(JTextField.class, f -> f.setText("100"));
				Dialogs.click(JTextField.class, "OK");
				waitFor(() -> table.getValueAt(0, 0).toString().equals("103"));
				print("NUMBERS", table, 0);
				print("TITLE", Dialogs.onEdt(() -> titleLabel().getText().split(" {4}")[0]));
				menu("New"); // a name that exists in other case is refused; closing the dialog then makes nothing
				Dialogs.answer(JTextField.class, f -> f.setText("demo LOGBOOK"));
				Dialogs.click(JTextField.class, "OK");
				Dialogs.click(JOptionPane.class, "OK");
				Dialogs.answer(JTextField.class, f -> {
					f.setText("Lakes");
					Window w = SwingUtilities.getWindowAncestor(f);
					w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING));
				});
				Dialogs.onEdt(() -> { });
				print("MENU", logbooks());
				menu("New");
				Dialogs.answer(JTextField.class, f -> f.setText("Second"));
				Dialogs.click(JTextField.class, "OK");
				waitFor(() -> table.getRowCount() == 0);
				menu("Rename"); // the new logbook, to a name that exists, then to a free one
				Dialogs.answer(JTextField.class, f -> f.setText("DEMO logbook"));
				Dialogs.click(JTextField.class, "OK");
				Dialogs.click(JOptionPane.class, "OK");
				Dialogs.answer(JTextField.class, f -> f.setText("Trips"));
				Dialogs.click(JTextField.class, "OK");
				Dialogs.onEdt(() -> { });
				print("MENU", logbooks());
			} else {
				print("MENU", logbooks());
				print("WINDOW", frame.getTitle()); // the logbook open at the close is open again
				menu("Open", "Demo logbook (4)");
				waitFor(() -> table.getRowCount() == 4);
				print("NUMBERS", table, 0);
				menu("Open", "Trips (0)");
				waitFor(() -> table.getRowCount() == 0);
				menu("Remove");
				Dialogs.click(JOptionPane.class, "Cancel");
				Dialogs.onEdt(() -> { }); // the menu click, with the action after the frame's dialog, has ended
				print("STORED", storedLogbooks());
				menu("Remove");
				Dialogs.click(JOptionPane.class, "OK");
				Dialogs.onEdt(() -> { });
				print("STORED", storedLogbooks());
				menu("New"); // the removed logbook's name is free again
				Dialogs.answer(JTextField.class, f -> f.setText("trips"));
				Dialogs.click(JTextField.class, "OK");
				waitFor(() -> table.getRowCount() == 0);
				print("MENU", logbooks());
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

		/** The items of Logbook › Open. */
		static String logbooks() throws Exception {
			return Dialogs.onEdt(() -> {
				List<String> names = new ArrayList<String>();
				JMenu open = (JMenu) frame.getJMenuBar().getMenu(0).getItem(1);
				for (int i = 0; i < open.getItemCount(); i++)
					names.add(open.getItem(i).getText());
				return names.toString();
			});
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

	@Test
	void logbookJobsAreShownAndStored() throws Exception {
		String first = run("first");
		// the bottom row of the table gets number 100
		assertEquals(List.of("[103, 102, 101, 100]"), lines(first, "NUMBERS"), first);
		assertEquals(List.of("No.: 103"), lines(first, "TITLE"), first);
		assertEquals(List.of("[Demo logbook (4)]", "[Demo logbook (4), Trips (0)]"), lines(first, "MENU"), first);

		String second = run("second");
		assertEquals(List.of("Trips - Dive Logbook"), lines(second, "WINDOW"), second);
		assertEquals(List.of("[103, 102, 101, 100]"), lines(second, "NUMBERS"), second);
		assertEquals(List.of("[Demo logbook, Trips]", "[Demo logbook]"), lines(second, "STORED"), second);
		assertEquals(List.of("[Demo logbook (4), Trips (0)]", "[Demo logbook (4), trips (0)]"), lines(second, "MENU"),
				second);
	}
}
