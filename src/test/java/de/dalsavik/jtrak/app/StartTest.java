package de.dalsavik.jtrak.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.dalsavik.jtrak.gui2.JTrakFrame;
import de.dalsavik.jtrak.testutil.Dialogs;

import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JMenu;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The start class brings up the main window: on a first run with the demo logbook, on the next run
 * with the logbooks the first run stored. Each run is its own JVM, ended by closing the window.
 */
class StartTest {

	@TempDir
	Path home;

	@TempDir
	Path elsewhere;

	/** One run of the program: prints what the main window shows, then closes it. */
	public static class Run {
		public static void main(String[] args) throws Exception {
			new Thread(() -> JTrakLinux.main(new String[0])).start();
			Dialogs.click(JCheckBox.class, "OK"); // the QR info after the start
			JTrakFrame frame = null;
			for (int i = 0; frame == null && i < 400; i++, Thread.sleep(50))
				for (Frame f : Frame.getFrames())
					if (f instanceof JTrakFrame && f.isShowing())
						frame = (JTrakFrame) f;
			JTable table = Dialogs.find(frame.getContentPane(), JTable.class);
			for (int i = 0; table.getRowCount() == 0 && i < 200; i++)
				Thread.sleep(50);
			JTrakFrame shown = frame;
			List<String> logbooks = new ArrayList<String>();
			Dialogs.onEdt(() -> { // the items of the submenu Logbook › Open
				JMenu logbookMenu = shown.getJMenuBar().getMenu(0);
				for (int i = 0; i < logbookMenu.getItemCount(); i++)
					if (logbookMenu.getItem(i) instanceof JMenu)
						for (int j = 0; j < ((JMenu) logbookMenu.getItem(i)).getItemCount(); j++)
							logbooks.add(((JMenu) logbookMenu.getItem(i)).getItem(j).getText());
			});
			System.out.println("ROWS " + table.getRowCount());
			System.out.println("LOGBOOKS " + logbooks);
			System.out.flush();
			Dialogs.onEdt(() -> shown.dispatchEvent(new WindowEvent(shown, WindowEvent.WINDOW_CLOSING)));
		}
	}

	private String run(File workingDir) throws Exception {
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Duser.home=" + home,
				"-Djava.library.path=" + System.getProperty("java.library.path"), "-cp",
				System.getProperty("java.class.path"), Run.class.getName()).directory(workingDir)
				.redirectError(ProcessBuilder.Redirect.DISCARD).start();
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(0, p.waitFor(), out);
		return out;
	}

	@Test
	void firstRunShowsTheDemoLogbookAndTheNextRunTheStoredOne() throws Exception {
		String first = run(new File(System.getProperty("user.dir")));
		assertTrue(first.contains("ROWS 4"), first);

		String second = run(elsewhere.toFile()); // no lib/demo.asd there: the dives come from the database
		assertTrue(second.contains("ROWS 4"), second);
		assertEquals("LOGBOOKS [Demo logbook (4)]", line(first, "LOGBOOKS"));
		assertEquals(line(first, "LOGBOOKS"), line(second, "LOGBOOKS"));
	}

	private static String line(String out, String key) {
		for (String l : out.split("\n"))
			if (l.startsWith(key))
				return l;
		return null;
	}
}
