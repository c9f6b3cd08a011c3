package dordaNex;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedDeque;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Test side of the program's modal dialogs: a daemon thread answers each JOptionPane with the
 * next queued Integer (default: the first option, Yes/OK) and each JFileChooser with the next
 * queued File (none queued: Cancel); any other modal dialog goes to the next queued
 * Consumer. The texts of the option panes are kept in {@link #messages}.
 */
final class TestGui {
	static final List<String> messages = Collections.synchronizedList(new ArrayList<>());
	static final Deque<Object> answers = new ConcurrentLinkedDeque<>();

	static {
		Thread t = new Thread(() -> {
			while (true) {
				try {
					Thread.sleep(40);
					SwingUtilities.invokeAndWait(TestGui::answerDialogs);
				} catch (Exception e) {
					// keep polling
				}
			}
		});
		t.setDaemon(true);
		t.start();
	}

	private TestGui() {
	}

	@SuppressWarnings("unchecked")
	private static void answerDialogs() {
		for (Window w : Window.getWindows()) {
			if (!(w instanceof JDialog d) || !d.isShowing() || !d.isModal()) {
				continue;
			}
			JOptionPane op = find(d, JOptionPane.class);
			JFileChooser fc = find(d, JFileChooser.class);
			if (op != null) {
				messages.add(String.valueOf(op.getMessage()));
				Object a = answers.peek() instanceof Integer ? answers.poll() : Integer.valueOf(0);
				op.setValue(a);
				d.setVisible(false);
			} else if (answers.peek() instanceof java.util.function.Consumer<?> c) {
				answers.poll();
				((java.util.function.Consumer<JDialog>) c).accept(d);
			} else if (fc != null) {
				if (answers.peek() instanceof File f) {
					answers.poll();
					fc.setSelectedFile(f);
					fc.approveSelection();
				} else {
					fc.cancelSelection();
				}
			}
		}
	}

	static <T> T find(Container c, Class<T> type) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) {
				return type.cast(child);
			}
			if (child instanceof Container cc) {
				T found = find(cc, type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Runs r on the event thread and waits for it; dialogs it opens are answered meanwhile. */
	static void edt(ThrowingRunnable r) {
		try {
			SwingUtilities.invokeAndWait(() -> {
				try {
					r.run();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	interface ThrowingRunnable {
		void run() throws Exception;
	}

	/** A new main window as CDmain builds it. */
	static CDgui start() {
		messages.clear();
		answers.clear();
		CDgui[] gui = new CDgui[1];
		edt(() -> gui[0] = new CDgui());
		return gui[0];
	}

	/** Picks the menu item with this label. */
	static void menu(CDgui gui, String command) {
		edt(() -> gui.actionPerformed(new ActionEvent(gui, ActionEvent.ACTION_PERFORMED, command)));
		edt(() -> { }); // events that the action posted, such as componentShown
	}

	/** Opens a file through File > Open File, as a user picks it in the chooser. */
	static void open(CDgui gui, File f) {
		answers.add(f);
		menu(gui, "Open File ...");
	}

	/** The open windows of a type, newest last. */
	static <T extends Window> List<T> windows(Class<T> type) {
		List<T> list = new ArrayList<>();
		for (Window w : Window.getWindows()) {
			if (type.isInstance(w) && w.isDisplayable()) {
				list.add(type.cast(w));
			}
		}
		return list;
	}

	/** The button of a window with this text. */
	static javax.swing.AbstractButton button(Container c, String text) {
		for (Component child : c.getComponents()) {
			if (child instanceof javax.swing.AbstractButton b && text.equals(b.getText())) {
				return b;
			}
			if (child instanceof Container cc) {
				javax.swing.AbstractButton b = button(cc, text);
				if (b != null) {
					return b;
				}
			}
		}
		return null;
	}

	static void click(Container c, String text) {
		javax.swing.AbstractButton b = button(c, text);
		if (b == null) {
			throw new AssertionError("no button " + text);
		}
		edt(b::doClick);
	}

	/**
	 * The newest open window of a type. Off the event thread it waits up to a second for the
	 * window to be active, as a user sees it in front before typing into it: the editors fill
	 * their combos when they are activated.
	 */
	static <T extends Window> T last(Class<T> type) {
		List<T> list = windows(type);
		T w = list.isEmpty() ? null : list.get(list.size() - 1);
		boolean[] active = { w == null || SwingUtilities.isEventDispatchThread() };
		for (int i = 0; !active[0] && i < 50; i++) {
			edt(() -> active[0] = w.isActive());
			try {
				Thread.sleep(active[0] ? 0 : 20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		return w;
	}

	/** A private field of the program's own code, read as the test needs it. */
	@SuppressWarnings("unchecked")
	static <T> T field(Object o, String name) {
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				java.lang.reflect.Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return (T) f.get(o);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			} catch (ReflectiveOperationException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("no field " + name);
	}

	/** The text shown in the newest read or import log window. */
	static String logText() {
		javax.swing.JEditorPane pane = find(last(LogScrollPane.class).getContentPane(), javax.swing.JEditorPane.class);
		try {
			return pane.getDocument().getText(0, pane.getDocument().getLength());
		} catch (javax.swing.text.BadLocationException e) {
			throw new AssertionError(e);
		}
	}

	/** The test history (a copy of the shared sample) written into dir, with pairs of text replaced. */
	static File history(File dir, String name, String... replacements) {
		try {
			String text = new String(TestGui.class.getResourceAsStream("/history.json").readAllBytes(), "UTF-8");
			for (int i = 0; i < replacements.length; i += 2) {
				if (!text.contains(replacements[i])) {
					throw new AssertionError("not in history.json: " + replacements[i]);
				}
				text = text.replace(replacements[i], replacements[i + 1]);
			}
			File f = new File(dir, name);
			java.nio.file.Files.writeString(f.toPath(), text);
			return f;
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}

	static void closeAll() {
		edt(() -> {
			for (Window w : Window.getWindows()) {
				w.dispose();
			}
		});
	}
}
