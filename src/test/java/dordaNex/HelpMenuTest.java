/*
 * Drives the Help menu of a fresh main window through TestGui and checks what each item produces.
 * About, Help and Release Notes must each open one new frame whose editor pane shows the named
 * HTML page with real content. Extract Manual must report a copied file that starts with the PDF
 * signature. Extract Icons must write three icons into the folder given to the chooser and store
 * that folder as the icons path.
 */
package dordaNex;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JEditorPane;
import javax.swing.JFrame;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HelpMenuTest {
	private CDgui gui;

	@BeforeEach
	void start() {
		gui = TestGui.start();
	}

	@AfterEach
	void close() {
		TestGui.closeAll();
	}

	/** The page shown by the newest plain JFrame that the menu item opened. */
	private JEditorPane shownPage(String command) {
		// Counting frames first lets the assertion prove the item opened exactly one frame, and
		// the newest frame is last in the list.
		int before = TestGui.windows(JFrame.class).size();
		TestGui.menu(gui, command);
		List<JFrame> frames = TestGui.windows(JFrame.class);
		assertEquals(before + 1, frames.size());
		JEditorPane pane = TestGui.find(frames.get(frames.size() - 1).getContentPane(), JEditorPane.class);
		assertNotNull(pane);
		// Waits at most 100 rounds of 50 ms for 100 characters, then returns the pane anyway, so
		// the caller's length check reports a page that never filled.
		for (int i = 0; i < 100 && pane.getDocument().getLength() < 100; i++) {
			TestGui.edt(() -> Thread.sleep(50)); // the page loads on another thread
		}
		return pane;
	}

	@Test
	void aboutHelpAndReleaseNotesShowTheirPages() {
		String[][] items = {{"About", "about.html"}, {"Help", "help.html"}, {"Release Notes", "relnotes.html"}};
		for (String[] item : items) {
			JEditorPane pane = shownPage(item[0]);
			assertTrue(pane.getPage().toString().endsWith(item[1]), item[0]);
			assertTrue(pane.getDocument().getLength() >= 100, item[0]);
		}
		// Every option pane text shown meanwhile is recorded, and none may mention "not found".
		assertTrue(TestGui.messages.stream().noneMatch(m -> m.contains("not found")), TestGui.messages.toString());
	}

	@Test
	void extractManualCopiesThePdf() throws Exception {
		TestGui.menu(gui, "Extract Manual");
		assertTrue(TestGui.messages.get(0).startsWith("Manual copied to "), TestGui.messages.toString());
		// Takes only the message's first line after the prefix as the path, so any later lines are
		// dropped.
		Path copied = Path.of(TestGui.messages.get(0).substring("Manual copied to ".length()).split("\n")[0]);
		byte[] pdf = Files.readAllBytes(copied);
		assertEquals("%PDF", new String(pdf, 0, 4));
		Files.delete(copied);
	}

	@Test
	void extractIconsCopiesThemAndSetsThePath(@TempDir File dir) {
		TestGui.answers.add(dir);
		TestGui.menu(gui, "Extract Icons");
		String[] copied = dir.list();
		// dir.list has no fixed order, so it is sorted before comparing.
		java.util.Arrays.sort(copied);
		assertArrayEquals(new String[] {"end.png", "ev.png", "start.png"}, copied);
		assertEquals(dir.getAbsolutePath(), gui.getPreferences().getIconsPath());
		// A positive width from the program's own loader shows the copied file decodes as an
		// image.
		assertFalse(InputFileJSON.iconFromPathString(new File(dir, "start.png").getPath()).getIconWidth() <= 0);
	}
}
