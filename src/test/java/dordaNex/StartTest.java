/*
 * Builds a main window and checks that its menu bar holds exactly five menus, in order, that the
 * time panel exists and is showing, and that the title begins with the program name.
 */
package dordaNex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.JMenuBar;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class StartTest {
	@AfterEach
	void close() {
		TestGui.closeAll();
	}

	@Test
	void mainWindowHasFiveMenusAndTimePanel() {
		CDgui gui = TestGui.start();
		JMenuBar bar = gui.getJMenuBar();
		String[] names = {"Program", "File", "Edit", "View", "Help"};
		// Comparing the count first keeps the loop from reading past the bar's menus.
		assertEquals(names.length, bar.getMenuCount());
		for (int i = 0; i < names.length; i++) {
			assertEquals(names[i], bar.getMenu(i).getText());
		}
		assertNotNull(gui.getTimePanel());
		assertTrue(gui.getTimePanel().isShowing());
		assertTrue(gui.getTitle().startsWith(gui.getProgramName()));
	}
}
