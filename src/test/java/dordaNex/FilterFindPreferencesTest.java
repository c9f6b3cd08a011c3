/*
 * Checks the Filter, Find and Preferences windows against the sample history, which start opens
 * for every test together with a handle on the filter editor. Filter tests choose the saved
 * Politics filter by clicking its list entry and pressing Load and Apply, then read which events
 * are shown. Find tests type a search, pick the first result and press Go there. Preferences tests
 * change settings and compare what Apply, Cancel, OK and New File keep.
 */
package dordaNex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** View > Filter, View > Find and Program > Preferences. */
class FilterFindPreferencesTest {
	@TempDir
	File dir;
	private CDgui gui;
	/**
	 * The GUI's filter editor, fetched after the sample is open.
	 */
	private FilterEditor filter;

	@BeforeEach
	void start() {
		gui = TestGui.start();
		TestGui.open(gui, TestGui.history(dir, "h.json"));
		filter = gui.getFilterEditor();
	}

	@AfterEach
	void close() {
		TestGui.closeAll();
	}

	private Event event(String name) {
		return gui.getInput().getEventData().getEventByName(name);
	}

	/** Clicks a saved filter in the list, as a user picks it. */
	private void pickSaved(String name) throws InterruptedException {
		JList<String> list = TestGui.field(filter, "filtersField");
		// Waits at most 100 times 20 ms, about 2 s, for the name to appear.
		for (int i = 0; i < 100 && !listed(list, name); i++) {
			Thread.sleep(20); // the list is filled when the window has been shown
		}
		TestGui.edt(() -> {
			list.setSelectedValue(name, false);
			// A dispatched click follows the selection, as a user's click produces both.
			list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false));
		});
	}

	private static boolean listed(JList<String> list, String name) {
		for (int i = 0; i < list.getModel().getSize(); i++) {
			if (name.equals(list.getModel().getElementAt(i))) {
				return true;
			}
		}
		return false;
	}

	private void loadPolitics() throws InterruptedException {
		TestGui.menu(gui, "Filter ...");
		pickSaved("Politics");
		TestGui.click(filter.getContentPane(), "Load and Apply");
	}

	private void type(JTextField field, String text) {
		TestGui.edt(() -> {
			field.setText(text);
			// The key release after setText lets the field's key listeners see the new text, as
			// real typing would.
			field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_A, 'a'));
		});
	}

	@Test
	void savedFilterHidesByTagsAndTurnOffShowsAll() throws InterruptedException {
		loadPolitics();
		// Politics shows political items only, so an event with no tags stays hidden.
		assertTrue(event("Roman Empire").isShown());
		assertFalse(event("Aeneas").isShown(), "myth is excluded");
		assertFalse(event("Sack of Rome").isShown(), "no tags, not shown by this filter");
		assertTrue(TestGui.<javax.swing.JLabel>field(gui, "status").getText().contains("Politics"));
		// Turn Off must show every event again, including those the filter hid.
		TestGui.click(filter.getContentPane(), "Turn Off");
		for (Event ev : gui.getInput().getEventData().getListOfAllEvents(false)) {
			assertTrue(ev.isShown(), ev.getName());
		}
	}

	@Test
	void turnOffWithNoStagesShowsAll() throws InterruptedException {
		loadPolitics();
		Filter active = filter.getActiveFilter();
		// Each Remove press takes out one stage, so the loop ends with a filter that has no
		// stages.
		while (active.getNumFilterStages() > 0) {
			TestGui.click(filter.getContentPane(), "Remove");
		}
		TestGui.click(filter.getContentPane(), "Turn Off");
		assertTrue(event("Aeneas").isShown());
		assertTrue(event("Sack of Rome").isShown());
	}

	@Test
	void filtersAreSavedRenamedAndKeptInTheFile() throws InterruptedException {
		loadPolitics();
		// Typing Mine and pressing Save as stores a copy of the active filter, which then becomes
		// the active one.
		type(TestGui.field(filter, "saveAsName"), "Mine");
		TestGui.click(filter.getContentPane(), "Save as");
		assertEquals("Mine", filter.getActiveFilter().getName());
		pickSaved("Mine");
		TestGui.edt(() -> TestGui.<JTextField>field(filter, "nameField").setText("Ours"));
		// Renaming the picked saved filter renames the active one as well.
		TestGui.click(filter.getContentPane(), "Rename");
		assertEquals("Ours", filter.getActiveFilter().getName());

		TestGui.menu(gui, "Save");
		TestGui.open(gui, new File(dir, "h.json"));
		SavedFilterData saved = gui.getSavedFilterData();
		// After Save and a reopen the file holds Politics and Ours, and Ours keeps both stages it
		// copied from Politics.
		assertEquals(2, saved.getNumFilters());
		assertEquals(2, saved.getSavedFilterByName("Ours").getNumFilterStages());
		assertTrue(saved.getSavedFilterByName("Ours").getFilterStageSaved(0).getTags().tagExists("politics"));
	}

	@Test
	void savedFilterChangesOnlyOnSave() throws InterruptedException {
		loadPolitics();
		// Save stores the active filter, and the later tag edit on its first active stage must not
		// reach the saved copy.
		TestGui.click(filter.getContentPane(), "Save");
		TestGui.edt(() -> filter.getActiveFilter().getFilterStageActive(0).getTags().addTag("later"));
		assertFalse(gui.getSavedFilterData().getSavedFilterByName("Politics").getFilterStageSaved(0).getTags().tagExists("later"));
		assertEquals("Political items only", gui.getSavedFilterData().getSavedFilterByName("Politics").getDescription());
	}

	@Test
	void newFileForgetsTheLoadedFilter() throws InterruptedException {
		loadPolitics();
		TestGui.menu(gui, "New File ...");
		// New File clears the loaded name and disables Save, so nothing can be saved over a filter
		// from the previous file.
		assertEquals("", TestGui.field(filter, "currentLoadedName"));
		assertFalse(TestGui.<JButton>field(filter, "buttonSave").isEnabled());
	}

	/** Searches with Find as a user does and goes to the first result. */
	private Find find(String text, String... where) {
		TestGui.menu(gui, "Find ...");
		Find find = TestGui.last(Find.class); // in front, as a user sees it: it searches again when activated
		TestGui.edt(() -> {
			TestGui.<JTextField>field(find, "findField").setText(text);
			for (String box : where) {
				// Each named box is clicked once, which flips it from its current state.
				TestGui.button(find.getContentPane(), box).doClick();
			}
		});
		TestGui.click(find.getContentPane(), "Search");
		JTable table = TestGui.field(find, "foundTable");
		// At least one result is needed before the first one can be picked.
		assertTrue(table.getRowCount() > 0, text);
		TestGui.edt(() -> {
			table.setRowSelectionInterval(0, 0);
			table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false));
		});
		TestGui.click(find.getContentPane(), "Go there");
		return find;
	}

	@Test
	void findByNameAndByTagGoesThere() {
		find("Fall of");
		// Going to a result sets the time panel's found item.
		assertNotNull(TestGui.field(gui.getTimePanel(), "foundItem"));
		Find f = find("religion", "Name", "Tags");
		JTable table = TestGui.field(f, "foundTable");
		// With the search limited to tags, religion matches Edict of Milan alone.
		assertEquals(1, table.getRowCount());
		assertTrue(table.getValueAt(0, 1).toString().contains("Edict of Milan"));
	}

	@Test
	void highlightingAFoundConnectionLeavesItsEventAlone() {
		find("Memory", "Destination");
		TimePanel panel = gui.getTimePanel();
		// Painting once with the connection highlighted records the destination event's name
		// bounds.
		TestGui.edt(() -> panel.paint(panel.getGraphics()));
		Rectangle2D highlighted = (Rectangle2D) event("Fall of Constantinople").getNameBounds().clone();
		TestGui.edt(() -> {
			// The found item is cleared and the panel painted again; the event's bounds must not
			// change, so the highlight drew nothing on the event.
			panel.setFound(null, TimePanel.HighlightEnd.SRC);
			panel.paint(panel.getGraphics());
		});
		assertEquals(event("Fall of Constantinople").getNameBounds(), highlighted);
	}

	@Test
	void goingToAHiddenEventLeavesTheView() {
		TestGui.edt(() -> {
			// A general event dated 1 January 1000 is added but kept hidden.
			Event hidden = new Event(CommonData.EventType.GENERAL_EVENT, "Hidden one", "Red", 0,
					new Dates(java.time.LocalDate.of(1000, 1, 1), null, null, null), null, null, null);
			hidden.setShown(false);
			gui.getInput().getEventData().addEvent(hidden);
			// Magnifying the x axis narrows the view, so any jump to the hidden event would change
			// the view's start date.
			TestGui.<javax.swing.JSlider>field(gui, "xMagSlider").setValue(40);
		});
		java.time.LocalDate view = gui.getViewStartDate();
		find("Hidden one");
		assertEquals(view, gui.getViewStartDate());
	}

	@Test
	void showingFontsLeavesThemAsChosen() {
		Preferences prefs = gui.getPreferences();
		Font tl = prefs.getTlNameFont();
		Font ev = prefs.getEventNameFont();
		TestGui.menu(gui, "Preferences");
		JComboBox<?> object = TestGui.field(prefs, "generalFontObjectBox");
		TestGui.edt(() -> {
			// Switching the font object box to another entry and back must not write the fonts it
			// shows into the preferences.
			object.setSelectedIndex(3);
			object.setSelectedIndex(0);
		});
		assertEquals(tl.getFontName(), prefs.getTlNameFont().getFontName());
		assertEquals(ev.getFontName(), prefs.getEventNameFont().getFontName());
	}

	@Test
	void newFileSetsCurvesAndDashesBackToTheirDefaults() {
		Preferences prefs = gui.getPreferences();
		TestGui.menu(gui, "Preferences");
		TestGui.edt(() -> {
			TestGui.<javax.swing.JCheckBox>field(prefs, "bezCheckBox").setSelected(true);
			TestGui.<JSpinner>field(prefs, "spinnerDotDashGap2").setValue(30);
		});
		// Apply turns on curved connections and sets the second dot-dash gap to 30.
		TestGui.click(prefs.getContentPane(), "Apply");
		assertTrue(prefs.getCurveConnectionsChoice());
		TestGui.menu(gui, "New File ...");
		// New File puts both back to their defaults: curves off and a second gap of 10.
		assertFalse(prefs.getCurveConnectionsChoice());
		assertEquals(10, prefs.getNewDotDashGap2());
	}

	@Test
	void preferencesApplyKeepsAndCancelDropsChanges() {
		Preferences prefs = gui.getPreferences();
		TestGui.menu(gui, "Preferences");
		JSpinner left = TestGui.field(prefs, "spinnerMarginLeft");
		int margin = prefs.getMarginLeft();
		TestGui.edt(() -> left.setValue(margin + 10));
		TestGui.click(prefs.getContentPane(), "Apply");
		// Apply keeps the margin raised by 10.
		assertEquals(margin + 10, prefs.getMarginLeft());

		// The New dialog gets the name Teal and a colour. Cancel afterwards must drop both the new
		// colour and the second margin change.
		TestGui.answers.add((java.util.function.Consumer<JDialog>) d -> {
			TestGui.find(d.getContentPane(), JTextField.class).setText("Teal");
			TestGui.find(d.getContentPane(), JColorChooser.class).setColor(new Color(0, 128, 128));
			TestGui.button(d.getContentPane(), "OK").doClick();
		});
		TestGui.click(prefs.getContentPane(), "New");
		TestGui.edt(() -> left.setValue(margin + 20));
		TestGui.click(prefs.getContentPane(), "Cancel");
		// The margin raised by 10 through Apply stays, and the raise to 20 is dropped.
		assertEquals(margin + 10, prefs.getMarginLeft());
		assertFalse(prefs.getPalette().paletteColorExists("Teal"));

		TestGui.answers.add((java.util.function.Consumer<JDialog>) d -> {
			TestGui.find(d.getContentPane(), JTextField.class).setText("Teal");
			TestGui.button(d.getContentPane(), "OK").doClick();
		});
		// Teal is added again, this time without setting its colour, and OK in Preferences keeps
		// it.
		TestGui.click(prefs.getContentPane(), "New");
		TestGui.click(prefs.getContentPane(), "OK");
		assertTrue(prefs.getPalette().paletteColorExists("Teal"));
	}
}
