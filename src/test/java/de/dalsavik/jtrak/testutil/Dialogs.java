package de.dalsavik.jtrak.testutil;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

/** Finds the dialogs the program opens (under Xvfb) and answers them as a user would. */
public final class Dialogs {

	private Dialogs() {
	}

	/** Waits up to 60 s for a showing dialog of the given type or holding a component of that type. */
	public static <T extends Component> T await(Class<T> type) throws InterruptedException {
		for (int i = 0; i < 1200; i++) {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing()) {
					T found = type.isInstance(w) ? type.cast(w) : find(w, type);
					if (found != null)
						return found;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no dialog with a " + type.getSimpleName());
	}

	/** Waits up to 10 s until the condition, checked on the event thread, holds. */
	public static void waitFor(Callable<Boolean> c) throws Exception {
		for (int i = 0; i < 200 && !onEdt(c); i++)
			Thread.sleep(50);
	}

	/** Runs on the event thread and waits for it. */
	public static void onEdt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	public static <V> V onEdt(Callable<V> c) throws Exception {
		Object[] box = new Object[1];
		Exception[] err = new Exception[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				box[0] = c.call();
			} catch (Exception e) {
				err[0] = e;
			}
		});
		if (err[0] != null)
			throw err[0];
		@SuppressWarnings("unchecked")
		V v = (V) box[0];
		return v;
	}

	/** Waits for the dialog holding a component of the type and hands it to the answer, on the event thread. */
	public static <T extends Component> void answer(Class<T> type, Consumer<T> answer) throws Exception {
		T c = await(type);
		onEdt(() -> answer.accept(c));
	}

	/** Clicks the button with the given text in the dialog that holds a component of the type. */
	public static void click(Class<? extends Component> type, String buttonText) throws Exception {
		Component c = await(type);
		Window w = c instanceof Window ? (Window) c : SwingUtilities.getWindowAncestor(c);
		onEdt(() -> {
			for (AbstractButton b : all(w, AbstractButton.class)) {
				if (buttonText.equals(b.getText())) {
					b.doClick();
					return;
				}
			}
			throw new AssertionError("no button " + buttonText);
		});
	}

	public static <T extends Component> T find(Container root, Class<T> type) {
		java.util.List<T> l = all(root, type);
		return l.isEmpty() ? null : l.get(0);
	}

	public static <T extends Component> java.util.List<T> all(Container root, Class<T> type) {
		java.util.List<T> out = new java.util.ArrayList<T>();
		for (Component c : root.getComponents()) {
			if (type.isInstance(c))
				out.add(type.cast(c));
			if (c instanceof Container)
				out.addAll(all((Container) c, type));
		}
		return out;
	}
}
