package de.dalsavik.jtrak.gui2;

import static de.dalsavik.jtrak.testutil.Dialogs.waitFor;
import static de.dalsavik.jtrak.testutil.JobOutput.lines;
import static de.dalsavik.jtrak.testutil.JobOutput.print;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.dalsavik.jtrak.app.JTrakLinux;
import de.dalsavik.jtrak.dc.divereaders.DiveDictionary;
import de.dalsavik.jtrak.gui2.controllers.DeleteDiveAction;
import de.dalsavik.jtrak.gui2.framework.ChartPanel;
import de.dalsavik.jtrak.gui2.framework.GraphItem;
import de.dalsavik.jtrak.gui2.framework.ValuePanel;
import de.dalsavik.jtrak.persistence.dz.Persistor;
import de.dalsavik.jtrak.persistence.entities.Bottle;
import de.dalsavik.jtrak.persistence.entities.Dive;
import de.dalsavik.jtrak.persistence.entities.Logbook;
import de.dalsavik.jtrak.persistence.ie.ttce.TTCEImporter;
import de.dalsavik.jtrak.testutil.Dialogs;
import de.dalsavik.jtrak.util.JTrakConstants;

import java.awt.Frame;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The dive jobs of the main window: browse (table, profile graph, title), the Details tab, Dive ›
 * edit time and water type, Delete by the Del key, the menu and the tool bar. Input: dives.asd,
 * made from the demo logbook (the first dive with heart rate, the second in gauge mode with three
 * bottles, a fifth dive ten days after the fourth), taken as the demo logbook of a first run. Each
 * run is its own JVM started by the start class; the second run finds what the first stored.
 */
class DiveJobsTest {

	@TempDir
	Path home;

	@TempDir
	Path work;

	/** One run: the jobs of the first run, or what the second run finds stored. */
	public static class Run {
		static JTrakFrame frame;
		static JTable table;

		public static void main(String[] args) throws Exception {
			Thread.setDefaultUncaughtExceptionHandler((t, e) -> print("UNCAUGHT", e.toString()));
			new Thread(() -> JTrakLinux.main(new String[0])).start();
			Dialogs.click(JCheckBox.class, "OK"); // the QR info after the start
			for (int i = 0; frame == null && i < 400; i++, Thread.sleep(50))
				for (Frame f : Frame.getFrames())
					if (f instanceof JTrakFrame && f.isShowing())
						frame = (JTrakFrame) f;
			table = Dialogs.find(frame.getContentPane(), JTable.class);
			for (int i = 0; table.getRowCount() == 0 && i < 200; i++)
				Thread.sleep(50);
			waitFor(() -> title() != null);
			try {
				if (args[0].equals("first"))
					first();
				else
					print("STORED", stored());
			} finally {
				Dialogs.onEdt(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
			}
		}

		static void first() throws Exception {
			// browse: the first dive has heart rate; its check box takes the scale away
			GraphicsPanel graph = Dialogs.find(frame.getContentPane(), GraphicsPanel.class);
			ChartPanel chart = Dialogs.find(graph, ChartPanel.class);
			print("TITLE", Dialogs.onEdt(() -> title()));
			print("CHECKS", Dialogs.onEdt(() -> {
				List<String> l = new ArrayList<String>();
				for (JCheckBox c : Dialogs.all(graph, JCheckBox.class))
					l.add(c.getText());
				return l.toString();
			}));
			print("SCALES", "" + Dialogs.onEdt(() -> Dialogs.all(graph, GraphItem.class).size()));
			Dialogs.onEdt(() -> {
				for (JCheckBox c : Dialogs.all(graph, JCheckBox.class))
					if (c.getText().equals("Heart rate"))
						c.doClick();
			});
			print("SCALES", "" + Dialogs.onEdt(() -> Dialogs.all(graph, GraphItem.class).size()));
			// the cursor: a click in the middle of the chart, then ten times the Right key
			Dialogs.onEdt(() -> chart.dispatchEvent(new MouseEvent(chart, MouseEvent.MOUSE_PRESSED, 0, 0,
					chart.getWidth() / 2, 10, 1, false, MouseEvent.BUTTON1)));
			double clicked = Dialogs.onEdt(() -> graph.extraktTime());
			print("CURSOR", Dialogs.onEdt(() -> graph.showDepth(graph.extraktTime())));
			for (int i = 0; i < 10; i++)
				Dialogs.onEdt(() -> table.dispatchEvent(new KeyEvent(table, KeyEvent.KEY_PRESSED, 0, 0,
						KeyEvent.VK_RIGHT, KeyEvent.CHAR_UNDEFINED)));
			print("MOVED", "" + (Dialogs.onEdt(() -> graph.extraktTime()) > clicked));

			// details of the gauge dive, both bottles; confirmed on leaving the dive
			later(() -> table.setRowSelectionInterval(1, 1));
			DetailsPanel details = Dialogs.find(frame.getContentPane(), DetailsPanel.class);
			Dialogs.onEdt(() -> {
				((JComboBox<?>) field(details, "comboRating")).setSelectedIndex(4);
				((JComboBox<?>) field(details, "comboSuite")).setSelectedItem("Dry suit");
				type(field(details, "valueWeight"), "4.5");
				((JTextArea) field(details, "textComment")).setText("Reef");
				type(field(details, "valueO2Mix"), "32");
				type(field(details, "valueStartPress"), "220");
				type(field(details, "valueEndPress"), "100");
				((JComboBox<?>) field(details, "comboTanks")).setSelectedIndex(1);
				type(field(details, "valueO2Mix"), "50");
				type(field(details, "valueStartPress"), "180");
				type(field(details, "valueEndPress"), "150");
			});
			later(() -> table.setRowSelectionInterval(2, 2));
			Dialogs.click(JOptionPane.class, "Yes");
			print("SUIT", Dialogs.onEdt(() -> ((JComboBox<?>) field(details, "comboSuite")).getSelectedItem().toString()));

			// the start of the third and fourth dive one day and two hours later
			later(() -> table.setRowSelectionInterval(2, 3));
			menu("Edit dive time");
			Dialogs.answer(EditImmersionDialog.class, d -> {
				List<JComboBox> combos = Dialogs.all(d.getContentPane(), JComboBox.class);
				combos.get(0).setSelectedItem("1");
				combos.get(1).setSelectedItem("2");
			});
			Dialogs.click(EditImmersionDialog.class, "OK");
			Dialogs.click(JOptionPane.class, "OK");
			waitFor(() -> !table.getValueAt(2, 3).equals("8:55 AM"));
			print("STARTS", table, 3);
			print("TITLE", Dialogs.onEdt(() -> title()));

			// salt water for the first dive: its depth is read with the salt density
			later(() -> table.setRowSelectionInterval(0, 0));
			print("DEPTH", table.getValueAt(0, 6).toString());
			menu("Edit water type");
			Dialogs.answer(EditWaterTypeDialog.class, d -> Dialogs.all(d.getContentPane(), JRadioButton.class).get(0).doClick());
			Dialogs.click(EditWaterTypeDialog.class, "OK");
			Dialogs.click(JOptionPane.class, "OK");
			Dialogs.onEdt(() -> { });
			print("DEPTH", table.getValueAt(0, 6).toString());

			// delete: Del key on the last dive; the tool bar, cancelled; the menu on the fourth
			later(() -> table.setRowSelectionInterval(4, 4));
			later(() -> table.dispatchEvent(new KeyEvent(table, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_DELETE,
					KeyEvent.CHAR_UNDEFINED)));
			Dialogs.click(JOptionPane.class, "OK");
			waitFor(() -> table.getRowCount() == 4);
			print("NUMBERS", table, 0);
			print("TITLE", Dialogs.onEdt(() -> title()));
			later(() -> table.setRowSelectionInterval(3, 3));
			later(() -> { // the tool bar button, whose action the Del key used
				for (AbstractButton b : Dialogs.all(frame.getContentPane(), AbstractButton.class))
					if (b.getAction() instanceof DeleteDiveAction)
						b.doClick();
			});
			Dialogs.click(JOptionPane.class, "Cancel");
			Dialogs.onEdt(() -> { });
			print("CANCELLED", table.getRowCount() + " " + table.getSelectedRow());
			menu("Delete");
			Dialogs.click(JOptionPane.class, "OK");
			waitFor(() -> table.getRowCount() == 3);
			print("NUMBERS", table, 0);
		}

		/** The dives of the stored logbooks, by start: start, water bit, rating, suit, weight, comment, bottles. */
		static String stored() throws Exception {
			TreeMap<Long, String> dives = new TreeMap<Long, String>();
			for (Logbook l : Persistor.getInstance().getLogbooks())
				for (Dive d : l.getDives()) {
					StringBuilder b = new StringBuilder();
					b.append(DiveDictionary.isSaltWater(d) ? "salt " : "fresh ").append(d.getVote()).append(" [")
							.append(d.getEquipment().getSuit()).append("] ").append(d.getEquipment().getWeight())
							.append(" [").append(d.getComment()).append(']');
					for (Bottle t : d.getEquipment().getBottles())
						b.append(' ').append(t.getO2mixture()).append('/').append(t.getStartPressure()).append('/')
								.append(t.getEndPressure());
					dives.put(d.getImmersionAsLong(), b.toString());
				}
			return dives.toString();
		}

		static String title() {
			for (JLabel l : Dialogs.all(frame.getContentPane(), JLabel.class))
				if (l.getText() != null && l.getText().startsWith("No.:"))
					return l.getText().replaceAll(" {4}Duration.*", "").replaceAll(" {4}", ", ");
			return null;
		}

		/** Types into a value field as a user does: a key, then the focus leaves. */
		static void type(ValuePanel value, String text) {
			JTextField f = Dialogs.find(value, JTextField.class);
			f.setText(text);
			for (java.awt.event.KeyListener l : f.getKeyListeners())
				l.keyPressed(new KeyEvent(f, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_0, '0'));
			value.focusLost(new FocusEvent(f, FocusEvent.FOCUS_LOST));
		}

		@SuppressWarnings("unchecked")
		static <T> T field(Object o, String name) {
			try {
				Field f = o.getClass().getDeclaredField(name);
				f.setAccessible(true);
				return (T) f.get(o);
			} catch (ReflectiveOperationException e) {
				throw new AssertionError(e);
			}
		}

		/** Clicks Dive › item as the user does; a dialog it opens stays open. */
		static void menu(String item) throws Exception {
			JMenuItem target = Dialogs.onEdt(() -> {
				JMenu dive = frame.getJMenuBar().getMenu(1);
				for (int i = 0; i < dive.getItemCount(); i++)
					if (dive.getItem(i) != null && dive.getItem(i).getText().startsWith(item))
						return dive.getItem(i);
				throw new AssertionError("no menu item " + item);
			});
			later(target::doClick);
		}

		/** Runs on the event thread without waiting for it, as a dialog it opens blocks. */
		static void later(Runnable r) throws InterruptedException {
			SwingUtilities.invokeLater(r);
			Thread.sleep(300);
		}

	}

	private String run(String job) throws Exception {
		File out = work.resolve(job + ".out").toFile();
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Duser.home=" + home,
				"-Duser.language=en", "-Duser.country=US", "-Djava.library.path=" + System.getProperty("java.library.path"),
				"-cp", System.getProperty("java.class.path"), Run.class.getName(), job).directory(work.toFile())
				.redirectError(ProcessBuilder.Redirect.DISCARD).redirectOutput(out).start();
		boolean ended = p.waitFor(3, TimeUnit.MINUTES);
		if (!ended)
			p.destroyForcibly().waitFor();
		String text = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
		assertTrue(ended && p.exitValue() == 0, text);
		return text;
	}

	private static File dives() throws Exception {
		return new File(DiveJobsTest.class.getResource("dives.asd").toURI());
	}

	@Test
	void diveJobsAreShownAndStored() throws Exception {
		Files.createDirectories(work.resolve("lib"));
		Files.copy(dives().toPath(), work.resolve("lib/demo.asd"));
		String first = run("first");
		assertEquals(List.of("[Water temperature, Depth profile, Skin temperature, Heart rate]"), lines(first, "CHECKS"), first);
		assertEquals(List.of("3", "2"), lines(first, "SCALES"), first); // water and skin temperature and heart rate, then without heart rate
		assertTrue(lines(first, "CURSOR").get(0).startsWith("24."), first); // the bottom of a 24.6 m dive
		assertEquals(List.of("true"), lines(first, "MOVED"), first);
		assertEquals(List.of("[9:40 AM, 2:10 PM, 10:55 AM, 3:30 PM, 1:30 PM]"), lines(first, "STARTS"), first);
		assertEquals(List.of("24.6  m", "24.0  m"), lines(first, "DEPTH"), first);
		assertEquals(List.of("[4, 3, 2, 1]", "[3, 2, 1]"), lines(first, "NUMBERS"), first);
		assertEquals(List.of("No.: 5, Date: May 12, 2023, Start: 9:40 AM", "No.: 3, Date: May 14, 2023, Start: 10:55 AM",
				"No.: 4, Date: May 12, 2023, Start: 9:40 AM"), lines(first, "TITLE"), first);
		assertEquals(List.of("4 3"), lines(first, "CANCELLED"), first);
		assertEquals(List.of("Wet suit"), lines(first, "SUIT"), first); // the third dive's suit is none of the list

		assertEquals(List.of(), lines(first, "UNCAUGHT"), first);

		String second = run("second");
		// the first dive in salt water, the details of the second with both bottles, the third a day
		// and two hours (187200 half seconds) later; the fourth and fifth are deleted
		assertEquals(List.of("{1474399200=salt 0 [ ] 0.0 [] 21/200/152, "
				+ "1474431600=fresh 4 [Dry suit] 4.5 [Reef] 32/220/100 50/180/150 0/0/0, "
				+ "1474753800=fresh 0 [ ] 0.0 [] 21/200/145}"), lines(second, "STORED"), second);
	}

	private static List<Dive> loadDives() throws Exception {
		JTrakConstants.init();
		return TTCEImporter.getInstance().getDivesFromFile(dives(), (o, x) -> { });
	}

	/** The shift is counted in half seconds from days, hours and minutes; "-" moves the start back. */
	@Test
	void timeShiftIsSignedHalfSeconds() throws Exception {
		EditImmersionDialog dialog = Dialogs.onEdt(() -> new EditImmersionDialog(null, "", true));
		List<Object> data = Dialogs.onEdt(() -> {
			List<JComboBox> combos = Dialogs.all(dialog.getContentPane(), JComboBox.class);
			combos.get(0).setSelectedItem("1");
			combos.get(1).setSelectedItem("2");
			combos.get(2).setSelectedItem("30");
			Object plus = dialog.getData();
			Dialogs.all(dialog.getContentPane(), JRadioButton.class).get(1).setSelected(true);
			return List.of(plus, dialog.getData());
		});
		assertEquals(List.of(190800L, -190800L), data); // (30 + 2 * 60 + 24 * 60) * 120
		Dive dive = loadDives().get(2);
		DiveDictionary.writeDiveImmersion(dive, -190800L);
		assertEquals(1474566600L - 190800L, dive.getImmersionAsLong());
	}

	/** Salt water is bit 0x100000 of the first settings: set and cleared alone; depths read with 1.025. */
	@Test
	void waterTypeIsOneSettingsBit() throws Exception {
		Dive dive = loadDives().get(0); // has the heart rate bit 0x80000000
		DiveDictionary.writeWaterType(dive, true);
		assertEquals(0x80100000L, DiveDictionary.getPropertyFromDive(DiveDictionary.SETTINGS_1, dive).longValue() & 0xFFFFFFFFL);
		assertEquals(1.025, DiveDictionary.getSaltDensity(dive));
		DiveDictionary.writeWaterType(dive, false);
		assertEquals(0x80000000L, DiveDictionary.getPropertyFromDive(DiveDictionary.SETTINGS_1, dive).longValue() & 0xFFFFFFFFL);
		assertEquals(1.0, DiveDictionary.getSaltDensity(dive));
	}
}
