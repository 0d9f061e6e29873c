/*
 * Drives the logbook window through three child JVMs that share one temporary home folder, so each
 * run finds what the one before it left behind. The test method starts a loopback server that
 * records the first line of every request it gets and answers with 404. Each child's HTTP proxy
 * points at that server. In a child, Run.main starts the application on its own thread, finds the
 * showing JTrakFrame and its JTable, and runs the job named by its argument. It prints tagged
 * lines to standard output and then sends the frame a window-closing event. The parent reads that
 * output, expects exit code 0 and checks the tagged lines.
 */
package de.dalsavik.jtrak.gui2;

import static de.dalsavik.jtrak.testutil.JobOutput.lines;
import static de.dalsavik.jtrak.testutil.JobOutput.print;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.dalsavik.jtrak.app.JTrakLinux;
import de.dalsavik.jtrak.gui2.controllers.AboutMessage;
import de.dalsavik.jtrak.gui2.controllers.HelperAction;
import de.dalsavik.jtrak.gui2.controllers.OptionsAction;
import de.dalsavik.jtrak.gui2.controllers.StatisticsAction;
import de.dalsavik.jtrak.gui2.framework.ValuePanel;
import de.dalsavik.jtrak.model.LogbookManager;
import de.dalsavik.jtrak.persistence.entities.Options;
import de.dalsavik.jtrak.testutil.Dialogs;
import de.dalsavik.jtrak.util.Printer;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.help.JHelp;
import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Statistics, About, Help, print, Options, the Location tab and the QR info, each started as the
 * user starts it; a second run shows what the first one stored. Each run is its own JVM, its map
 * requests go through a proxy setting to a server of this test that has no map.
 */
class WindowJobsTest {

	/**
	 * JUnit makes this folder once for the test method, and every run gets it as user.home, so all
	 * three runs work on the same stored data.
	 */
	@TempDir
	Path home;

	/**
	 * Entry class of each child JVM; main sets frame and table once before any job, and every
	 * helper below reads them.
	 */
	public static class Run {
		static JTrakFrame frame;
		static JTable table;

		public static void main(String[] args) throws Exception {
			// The application's main runs on a thread of its own, so this thread stays free to
			// answer the QR info dialog that may come up during the start.
			Thread start = new Thread(() -> JTrakLinux.main(new String[0]));
			start.start();
			if (args[0].equals("first")) {
				// Selecting the check box before OK asks for the info not to be shown again, which
				// the second run checks.
				Dialogs.answer(JCheckBox.class, b -> b.setSelected(true)); // the QR info: not again
				Dialogs.click(JCheckBox.class, "OK");
			}
			start.join(60000);
			// In the second run nobody answers the dialog, so a start thread still alive after 60
			// s counts as the dialog having come; the first run always prints true.
			print("QR_SHOWN", "" + (args[0].equals("first") || start.isAlive()));
			// The frame is looked up once, with no polling, after the start thread was joined; if
			// several JTrakFrames were showing, the last one listed wins.
			for (Frame f : Frame.getFrames())
				if (f instanceof JTrakFrame && f.isShowing())
					frame = (JTrakFrame) f;
			table = Dialogs.find(frame.getContentPane(), JTable.class);
			// Only the jobs are guarded: a failure prints its stack trace to standard output,
			// where the parent's assertion message shows it, and exits with 1.
			try {
				// Any argument other than first or second (the test passes third) only prints the
				// items of the Location panel's first combo box.
				if (args[0].equals("first"))
					first();
				else if (args[0].equals("second"))
					second();
				else
					print("LOCATIONS", Dialogs.onEdt(() -> items(Dialogs.find(Dialogs.find(frame.getContentPane(), LocationPanel.class), JComboBox.class))));
			} catch (Throwable t) {
				t.printStackTrace(System.out);
				System.exit(1);
			}
			// This runs after every job, so the second run prints PLACES twice: once at the start
			// of second() and once here, after the location was deleted.
			print("PLACES", column(1));
			Dialogs.onEdt(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
		}

		/**
		 * The steps share the one frame and depend on their order: About, Help, print, Options
		 * cancelled then confirmed, and last the location edits.
		 */
		static void first() throws Exception {
			action(AboutMessage.class);
			// Line breaks are replaced so that the whole message stays on one tagged output line.
			Dialogs.answer(JOptionPane.class, p -> print("ABOUT", p.getMessage().toString().replace('\n', ' ')));
			Dialogs.click(JOptionPane.class, "OK");

			action(HelperAction.class);
			Window help = null;
			// Polls up to 200 times at 50 ms, about 10 s, for a showing window that holds a JHelp.
			// If none comes, HELP prints null and the assertion fails.
			for (int i = 0; help == null && i < 200; i++, Thread.sleep(50))
				for (Window w : Window.getWindows())
					if (w.isShowing() && Dialogs.find(w, JHelp.class) != null)
						help = w;
			print("HELP", help == null ? null : ((Frame) help).getTitle());
			// An effectively final copy, since the lambda cannot capture help, which the loop
			// assigns.
			Window shown = help;
			Dialogs.onEdt(() -> shown.dispose());

			GraphicsPanel profile = Dialogs.find(frame.getContentPane(), GraphicsPanel.class);
			PageFormat page = new PageFormat();
			page.setOrientation(PageFormat.LANDSCAPE);
			// The image is as large as the landscape page in points and is painted white first, so
			// every pixel that is not white counts as ink.
			BufferedImage img = new BufferedImage((int) page.getWidth(), (int) page.getHeight(), BufferedImage.TYPE_INT_RGB);
			Graphics2D g = img.createGraphics();
			g.setColor(Color.WHITE);
			g.fillRect(0, 0, img.getWidth(), img.getHeight());
			// Page 0 and page 1 are both asked for; the test expects the first to exist and the
			// second not to, which means the profile takes exactly one page.
			int[] pages = Dialogs.onEdt(() -> new int[] { new Printer(profile).print(g, page, 0), new Printer(profile).print(g, page, 1) });
			int inked = 0;
			for (int x = 0; x < img.getWidth(); x++)
				for (int y = 0; y < img.getHeight(); y++)
					inked += img.getRGB(x, y) == Color.WHITE.getRGB() ? 0 : 1;
			// The flag is true when more than a tenth of the pixels are inked; on an 800 by 600
			// image that would need more than 48,000 inked pixels.
			print("PRINT", pages[0] + " " + pages[1] + " " + (inked > img.getWidth() * img.getHeight() / 10));

			print("UNITS", units());
			action(OptionsAction.class);
			Dialogs.await(OptionsDialog.class);
			radios("ft", "lbs");
			// The units are printed before and after Cancel, and the test expects the two lines to
			// be equal.
			Dialogs.click(OptionsDialog.class, "Cancel");
			Dialogs.onEdt(() -> { }); // the action has ended
			print("UNITS", units());
			action(OptionsAction.class);
			OptionsDialog options = Dialogs.await(OptionsDialog.class);
			// The first value panel of the dialog is taken as body weight. type() also fires
			// focusLost, so the panel takes the value as it would when the user leaves the field.
			type(Dialogs.all(options, ValuePanel.class).get(0), "80"); // body weight, in kg
			radios("ft", "psi", "°F", "Cft", "lbs");
			Dialogs.click(OptionsDialog.class, "OK");
			Dialogs.onEdt(() -> { });
			print("UNITS", units());
			// Column 6 of the top row is read after the unit change: 24.6 m times 3.2808 gives
			// 80.7 ft, the value the test expects.
			print("DEPTH", Dialogs.onEdt(() -> table.getValueAt(0, 6).toString()));

			LocationPanel panel = Dialogs.find(frame.getContentPane(), LocationPanel.class);
			List<JComboBox> combos = Dialogs.all(panel, JComboBox.class);
			// The first combo gets one name and the second another; the place column then shows
			// the two joined as "first / second".
			insert(combos.get(0), "Red Sea");
			insert(combos.get(1), "Blue Hole");
			// These two coordinates come back as GPS in the second run, and the test looks for
			// them in the map requests.
			type(Dialogs.all(panel, ValuePanel.class).get(0), "27.1234");
			type(Dialogs.all(panel, ValuePanel.class).get(1), "34.5678");
			// Moving to row 1 saves the edits of row 0; the same names are then set for row 1, and
			// moving to row 2 saves those. Rows 0 and 1 carry the place, and the other rows show
			// "- / -".
			select(1);
			Dialogs.onEdt(() -> combos.get(0).setSelectedItem("Red Sea")); // assign the second dive
			Dialogs.onEdt(() -> combos.get(1).setSelectedItem("Blue Hole"));
			select(2);
		}

		static void second() throws Exception {
			print("UNITS", units());
			print("PLACES", column(1));
			LocationPanel panel = Dialogs.find(frame.getContentPane(), LocationPanel.class);
			print("GPS", Dialogs.onEdt(() -> Dialogs.all(panel, ValuePanel.class).get(0).getText() + " "
					+ Dialogs.all(panel, ValuePanel.class).get(1).getText()));
			action(StatisticsAction.class);
			StatisticDialog stats = Dialogs.await(StatisticDialog.class);
			List<String> values = new ArrayList<String>();
			Dialogs.onEdt(() -> Dialogs.all(stats, ValuePanel.class).forEach(v -> values.add(v.getText())));
			print("STATISTICS", values.toString());
			Dialogs.onEdt(() -> stats.dispose());

			JComboBox<?> location = Dialogs.find(panel, JComboBox.class);
			// Popup item 2 is used for the delete, while insert() uses item 0; the confirming Yes
			// is answered on this thread while the click runs on the event thread.
			SwingUtilities.invokeLater(() -> ((JMenuItem) location.getComponentPopupMenu().getComponent(2)).doClick());
			Dialogs.click(JOptionPane.class, "Yes"); // delete Red Sea
			// Moving to another row saves the cleared dive, so afterwards every row shows "- / -"
			// and the third run sees only "-" in the combo.
			select(2);
		}

		static String items(JComboBox<?> combo) {
			List<Object> items = new ArrayList<Object>();
			for (int i = 0; i < combo.getItemCount(); i++)
				items.add(combo.getItemAt(i));
			return items.toString();
		}

		/** Clicks the menu item or button of the frame that holds an action of the type. */
		static void action(Class<?> type) throws Exception {
			// Collects the buttons of the content pane and the top-level items of each menu, with
			// no submenu items. getItem gives null for separators, so those are skipped. The first
			// button whose action is an instance of the type is used.
			AbstractButton target = Dialogs.onEdt(() -> {
				List<AbstractButton> all = Dialogs.all(frame.getContentPane(), AbstractButton.class);
				for (int i = 0; i < frame.getJMenuBar().getMenuCount(); i++) {
					JMenu m = frame.getJMenuBar().getMenu(i);
					for (int j = 0; j < m.getItemCount(); j++)
						if (m.getItem(j) != null)
							all.add(m.getItem(j));
				}
				for (AbstractButton b : all)
					if (type.isInstance(b.getAction()))
						return b;
				throw new AssertionError("no " + type.getSimpleName());
			});
			// The click is queued instead of waited for, because a modal dialog the action opens
			// would keep the event thread busy until this thread answers it.
			SwingUtilities.invokeLater(target::doClick);
		}

		/**
		 * Every button whose text matches is clicked, so a text that appears on two buttons clicks
		 * both of them.
		 */
		static void radios(String... texts) throws Exception {
			OptionsDialog d = Dialogs.await(OptionsDialog.class);
			Dialogs.onEdt(() -> {
				for (String t : texts)
					for (AbstractButton b : Dialogs.all(d, AbstractButton.class))
						if (t.equals(b.getText()))
							b.doClick();
			});
		}

		/** Types into a value field and leaves it. */
		static void type(ValuePanel value, String text) throws Exception {
			Dialogs.onEdt(() -> {
				Dialogs.find(value, JTextField.class).setText(text);
				value.focusLost(new FocusEvent(value, FocusEvent.FOCUS_LOST));
			});
		}

		/** Popup Insert on a combo, then the name typed and Enter. */
		static void insert(JComboBox<?> combo, String name) throws Exception {
			// Popup item 0 starts the insert; postActionEvent then acts as the Enter key in the
			// combo's editor.
			Dialogs.onEdt(() -> {
				((JMenuItem) combo.getComponentPopupMenu().getComponent(0)).doClick();
				JTextField editor = (JTextField) combo.getEditor().getEditorComponent();
				editor.setText(name);
				editor.postActionEvent();
			});
		}

		/** Selects a row; the edits of the dive shown so far are saved when asked. */
		static void select(int row) throws Exception {
			// The selection is queued, and then this thread waits for the save question and
			// answers Yes. The empty onEdt call returns only after the events queued before it
			// have run.
			SwingUtilities.invokeLater(() -> table.setRowSelectionInterval(row, row));
			Dialogs.click(JOptionPane.class, "Yes");
			Dialogs.onEdt(() -> { });
		}

		static String units() {
			// Length, pressure, temperature, volume, weight and body weight, separated by spaces,
			// from the options currently in use.
			Options o = LogbookManager.getInstance().getCurrentOptions();
			return o.getLength() + " " + o.getPressure() + " " + o.getTemperature() + " " + o.getVolume() + " "
					+ o.getWeight() + " " + o.getBodyWeight();
		}

		static String column(int col) throws Exception {
			List<String> values = new ArrayList<String>();
			Dialogs.onEdt(() -> {
				for (int r = 0; r < table.getRowCount(); r++)
					values.add(table.getValueAt(r, col).toString());
			});
			return values.toString();
		}

	}

	/**
	 * The child uses the same java, classpath and library path. Its standard error is dropped, and
	 * its standard output is read to the end before waitFor, so a full pipe cannot block it.
	 */
	private String run(String job, int mapPort) throws Exception {
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Duser.home=" + home,
				"-Dhttp.proxyHost=127.0.0.1", "-Dhttp.proxyPort=" + mapPort,
				"-Djava.library.path=" + System.getProperty("java.library.path"), "-cp",
				System.getProperty("java.class.path"), Run.class.getName(), job)
				.directory(new File(System.getProperty("user.dir"))).redirectError(ProcessBuilder.Redirect.DISCARD)
				.start();
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(0, p.waitFor(), out);
		return out;
	}

	@Test
	void windowJobsShowTheirResultsAndTheirChangesAreStored() throws Exception {
		// Synchronized because the server thread adds request lines while the test thread reads
		// them at the end.
		List<String> asked = Collections.synchronizedList(new ArrayList<String>());
		// Port 0 lets the system pick a free port; binding to loopback keeps the server local.
		try (ServerSocket maps = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
			Thread server = new Thread(() -> {
				// Reads only the request line, then answers 404 with no body. Once the
				// try-with-resources closes the server socket, accept throws and the thread ends;
				// being a daemon thread, it also cannot keep the JVM alive.
				while (true)
					try (Socket s = maps.accept()) {
						asked.add(new BufferedReader(new InputStreamReader(s.getInputStream())).readLine());
						s.getOutputStream().write("HTTP/1.0 404 Not Found\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
					} catch (Exception e) {
						return;
					}
			});
			server.setDaemon(true);
			server.start();

			String first = run("first", maps.getLocalPort());
			assertTrue(lines(first, "ABOUT").get(0).contains("Version: 1.4.0"), first);
			assertEquals(List.of("Dive Logbook Help"), lines(first, "HELP"), first);
			// the profile fills one landscape page
			assertEquals(List.of(Printable.PAGE_EXISTS + " " + Printable.NO_SUCH_PAGE + " true"), lines(first, "PRINT"), first);
			List<String> units = lines(first, "UNITS");
			assertEquals(units.get(0), units.get(1), first); // Cancel leaves the units as they were
			// Every unit field reads 1 after the radios were clicked, and body weight reads 80.0
			// from the typed 80.
			assertEquals("1 1 1 1 1 80.0", units.get(2), first);
			assertEquals(List.of("80.7  ft"), lines(first, "DEPTH"), first); // 24.6 m
			String places = "[Red Sea / Blue Hole, Red Sea / Blue Hole, - / -, - / -]";
			assertEquals(List.of(places), lines(first, "PLACES"), first);

			String second = run("second", maps.getLocalPort());
			// The second run does not answer the QR dialog, so false shows that the first run's
			// choice was stored.
			assertEquals(List.of("false"), lines(second, "QR_SHOWN"), second);
			assertEquals(List.of("1 1 1 1 1 80.0"), lines(second, "UNITS"), second);
			String cleared = "[- / -, - / -, - / -, - / -]";
			assertEquals(List.of(places, cleared), lines(second, "PLACES"), second);
			assertEquals(List.of("27.1234 34.5678"), lines(second, "GPS"), second);
			// 31.0 m is the deepest dive, shown once converted
			assertTrue(lines(second, "STATISTICS").get(0).contains("101.7"), second);

			String third = run("third", maps.getLocalPort()); // the deleted location stays deleted
			assertEquals(List.of("[-]"), lines(third, "LOCATIONS"), third);
			assertEquals(List.of(cleared), lines(third, "PLACES"), third);
			// Checked after all three runs, since any one of them may have asked for the map.
			assertTrue(asked.stream().anyMatch(l -> l.contains("center=27.1234,34.5678")), asked.toString());
		}
	}
}
