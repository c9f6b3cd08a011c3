/*
 * Drives the running GUI through the Edit menu and the editor windows for events, connections,
 * segments, tags, rows and the introduction, then checks the model behind them. A new GUI comes
 * from TestGui.start before each test, and TestGui.closeAll runs after it. Helpers reach private
 * fields by name through TestGui.field, wrap changes in TestGui.edt and press buttons by their
 * label. Dialogs that open along the way take queued entries from TestGui.answers, and refused
 * input shows up in TestGui.messages. Many tests first open the sample history written into the
 * temporary directory.
 */
package dordaNex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Edit menu and the editors that a double-click opens. */
class EditorTest {
	/**
	 * JUnit gives each test a fresh directory, and openSample writes h.json there.
	 */
	@TempDir
	File dir;
	/**
	 * The GUI under test, replaced before each test.
	 */
	private CDgui gui;

	@BeforeEach
	void start() {
		gui = TestGui.start();
	}

	@AfterEach
	void close() {
		TestGui.closeAll();
	}

	/**
	 * Goes through the GUI's current input on every call, so it follows whichever file was last
	 * opened or created instead of holding on to an old EventData.
	 */
	private EventData events() {
		return gui.getInput().getEventData();
	}

	/**
	 * A history counts as unsaved while the unsavedChanges label shows any text; an empty label
	 * means saved.
	 */
	private boolean unsaved() {
		return !TestGui.<JLabel>field(gui, "unsavedChanges").getText().isEmpty();
	}

	private void openSample() {
		// Writes the sample history as h.json in the temporary directory and opens it in the GUI.
		TestGui.open(gui, TestGui.history(dir, "h.json"));
	}

	/** Fills the newest event editor's name and dates ("" leaves a date empty) and presses a button. */
	private EventEditor newEvent(String menuItem, String name, String start, String end, String button) {
		// The menu item opens a new EventEditor, which is then taken as the most recently opened
		// one of that class.
		TestGui.menu(gui, menuItem);
		EventEditor ed = TestGui.last(EventEditor.class);
		// All three fields are set in one edt call before the button is pressed, so the editor
		// reads the name and both dates together.
		TestGui.edt(() -> {
			TestGui.<JTextArea>field(ed, "nameField").setText(name);
			TestGui.<JTextField>field(ed, "evEarlyStartField").setText(start);
			TestGui.<JTextField>field(ed, "evEarlyEndField").setText(end);
		});
		// OK or Apply makes the editor check and store the event. The editor is returned so that a
		// caller can still use it, for example its Delete button after Apply.
		TestGui.click(ed.getContentPane(), button);
		return ed;
	}

	private EventEditor editorOf(String name) {
		// Opens the editor of an existing event, looked up by name, so the name must exist in the
		// model.
		TestGui.edt(() -> gui.showEventEditor(events().getEventByName(name)));
		return TestGui.last(EventEditor.class);
	}

	@Test
	void timelineWithItsEventIsCreatedAndDeletedTogether() {
		// New File starts from an empty history whose only row is row 0, so the first timeline
		// lands there.
		TestGui.menu(gui, "New File ...");
		newEvent("New Timeline ...", "Empire", "1600-01-01", "1700-01-01", "OK");
		Event tl = events().getEventByName("Empire");
		assertNotNull(tl);
		assertEquals(0, gui.getRowData().getRowOfEvent(tl));
		assertTrue(unsaved());
		// The empty end date stays blank. Empire is the only timeline in this history, so Battle
		// must be tied to it.
		newEvent("New Timeline Event ...", "Battle", "1650-01-01", "", "OK");
		Event battle = events().getEventByName("Battle");
		assertEquals(tl, battle.getEventTimeline());

		// The editor is reopened on Empire, and its Delete button is reached through its field and
		// clicked inside edt.
		TestGui.edt(TestGui.<JButton>field(editorOf("Empire"), "buttonDelete")::doClick);
		assertNull(events().getEventByName("Empire"));
		assertNull(events().getEventByName("Battle"), "the timeline's events go with it");
	}

	@Test
	void newUntimedEventsGetTheirOwnSequenceNumbers() {
		TestGui.menu(gui, "New File ...");
		// Untimed items can be created as soon as a file exists, so the menu item must be enabled
		// right after New File.
		assertTrue(TestGui.<javax.swing.JMenuItem>field(gui, "itemNewUntimed").isEnabled());
		newEvent("New Untimed Event ...", "First", "", "", "OK");
		newEvent("New Untimed Event ...", "Second", "", "", "OK");
		assertEquals(2, events().getNumberOfUntimed());
		// The test asks only that the two sequence numbers differ, not that they have particular
		// values.
		assertFalse(events().getEventByName("First").getSequenceNo() == events().getEventByName("Second").getSequenceNo());
	}

	@Test
	void generalEventDeleteWorksAfterTheFirstApply() {
		TestGui.menu(gui, "New File ...");
		// Apply stores the event but leaves the editor open. Its Delete button must therefore be
		// enabled for an event that did not exist before this first Apply.
		EventEditor ed = newEvent("New General Event ...", "Fire", "1666-09-02", "1666-09-05", "Apply");
		assertNotNull(events().getEventByName("Fire"));
		assertTrue(TestGui.<JButton>field(ed, "buttonDelete").isEnabled());
		TestGui.edt(TestGui.<JButton>field(ed, "buttonDelete")::doClick);
		assertNull(events().getEventByName("Fire"));
	}

	@Test
	void okOnAFirstFitEventAddsNoRow() {
		openSample();
		int rows = gui.getRowData().getSize();
		// Byzantine Empire already sits in row 1 of the sample, so OK with no change must neither
		// add a row nor move it.
		TestGui.click(editorOf("Byzantine Empire").getContentPane(), "OK");
		assertEquals(rows, gui.getRowData().getSize());
		assertEquals(1, gui.getRowData().getRowOfEvent(events().getEventByName("Byzantine Empire")));
	}

	@Test
	void cancelAfterApplyKeepsWhatWasApplied() {
		openSample();
		Event ev = events().getEventByName("Great Fire of Rome");
		EventEditor ed = editorOf("Great Fire of Rome");
		// The tag goes into the tag panel's new-tag list, as a user would add it, and not onto the
		// event directly.
		TestGui.edt(() -> TestGui.<TagSelector>field(ed, "mainTagsPanel").getNewTagList().addTag("applied"));
		List<Link> links = TestGui.field(ed, "editLinks");
		TestGui.edt(() -> {
			links.add(new Link("Applied", "https://example.org/a"));
			// Reflection sets CommonEditor's linkDialogRan flag, leaving the editor in the state
			// it is in after the user has edited links in the link dialog.
			java.lang.reflect.Field f = CommonEditor.class.getDeclaredField("linkDialogRan");
			f.setAccessible(true);
			f.set(ed, true);
		});
		// Apply writes both the tag and the link to the event, and both must survive the Cancel
		// below.
		TestGui.click(ed.getContentPane(), "Apply");
		assertTrue(ev.getTags().tagExists("applied"));
		// later edits in the tag panel and the link dialog, then Cancel
		TestGui.edt(() -> {
			TestGui.<TagSelector>field(ed, "mainTagsPanel").getNewTagList().addTag("cancelled");
			links.clear();
		});
		// Cancel must drop only what was changed after the last Apply: the new tag and the cleared
		// link list. That leaves exactly the one applied link.
		TestGui.click(ed.getContentPane(), "Cancel");
		assertFalse(ev.getTags().tagExists("cancelled"));
		assertEquals(1, ev.getLinks().size());
		assertEquals("Applied", ev.getLinks().get(0).getText());
	}

	@Test
	void refusedEditOrCancelLeavesTheItemAsItWas() {
		openSample();
		Event aeneas = events().getEventByName("Aeneas");
		int seq = aeneas.getSequenceNo();
		EventEditor ed = editorOf("Aeneas");
		TestGui.edt(() -> {
			// An empty name makes OK refuse the edit. The sequence number changed in the same edit
			// must not reach the event, and Cancel then closes the editor without storing
			// anything.
			TestGui.<JTextArea>field(ed, "nameField").setText("");
			TestGui.<javax.swing.JSpinner>field(ed, "evSeqSpinner").setValue(1);
		});
		TestGui.click(ed.getContentPane(), "OK");
		TestGui.click(ed.getContentPane(), "Cancel");
		assertEquals(seq, aeneas.getSequenceNo());

		// getConnection(1) is the second connection of the sample, whose index reads as the string
		// 2.
		Connection rivalry = gui.getInput().getConnections().getConnection(1);
		TestGui.edt(() -> gui.showConnectionEditor(rivalry));
		ConnectionEditor ce = TestGui.last(ConnectionEditor.class);
		TestGui.edt(() -> {
			TestGui.<javax.swing.JComboBox<String>>field(ce, "cnDstEventField").setSelectedItem("Sack of Rome");
			// Month 13 with day 45 is not a valid date, so OK is refused and the new destination
			// must not be kept either.
			TestGui.<JTextField>field(ce, "cnSrcEarlyDateField").setText("0400-13-45");
		});
		TestGui.click(ce.getContentPane(), "OK");
		TestGui.click(ce.getContentPane(), "Cancel");
		assertEquals("2", rivalry.getIndex());
		Double bezier = rivalry.getBezCtrlX();
		TestGui.edt(() -> gui.showConnectionEditor(rivalry));
		ConnectionEditor curve = TestGui.last(ConnectionEditor.class);
		// A non-numeric curve control value is refused the same way. The stored value, which may
		// be null, must come back unchanged.
		TestGui.edt(() -> TestGui.<JTextField>field(curve, "cnBezCtrlX").setText("abc"));
		TestGui.click(curve.getContentPane(), "OK");
		TestGui.click(curve.getContentPane(), "Cancel");
		assertEquals(bezier, rivalry.getBezCtrlX());
		assertEquals(3, TestGui.messages.size(), TestGui.messages.toString()); // all three edits were refused

		Preferences prefs = gui.getPreferences();
		// Showing the palette table with Red selected lets the Edit button below act on that
		// colour.
		TestGui.edt(() -> TestGui.<PaletteColorPanel>field(prefs, "paletteColorPanel").updatePaletteTable(prefs.getPalette(), true, "Red"));
		// The queued answer fills the colour dialog with the new name Rust and confirms it.
		TestGui.answers.add((java.util.function.Consumer<javax.swing.JDialog>) d -> {
			TestGui.find(d.getContentPane(), JTextField.class).setText("Rust");
			TestGui.button(d.getContentPane(), "OK").doClick();
		});
		TestGui.click(prefs.getContentPane(), "Edit");
		// The rename reaches items at once: Roman Empire uses Red in the sample and now shows
		// Rust.
		assertEquals("Rust", events().getEventByName("Roman Empire").getColor());
		// Cancel in Preferences undoes the rename on events and on connections alike.
		TestGui.click(prefs.getContentPane(), "Cancel");
		assertEquals("Red", events().getEventByName("Roman Empire").getColor());
		assertEquals("Red", gui.getInput().getConnections().getConnection(2).getColor());
	}

	@Test
	void linkWithoutSchemeIsRefusedWithAMessage() {
		openSample();
		EventEditor ed = editorOf("Great Fire of Rome");
		// The first answer fills the first row of the link dialog with a text and an address that
		// has no scheme.
		TestGui.answers.add((java.util.function.Consumer<javax.swing.JDialog>) d -> {
			TestGui.<List<JTextField>>field(d, "linkTextFields").get(0).setText("Site");
			TestGui.<List<JTextField>>field(d, "linkURLFields").get(0).setText("www.example.org");
			// pressed after this answer, so that the message it shows is answered in turn
			javax.swing.SwingUtilities.invokeLater(TestGui.button(d.getContentPane(), "OK")::doClick);
		});
		// The next dialog to open is answered by pressing Cancel, also later on the event queue.
		TestGui.answers.add((java.util.function.Consumer<javax.swing.JDialog>) d -> javax.swing.SwingUtilities.invokeLater(
				TestGui.button(d.getContentPane(), "Cancel")::doClick));
		TestGui.click(ed.getContentPane(), "Edit");
		// The refusal is seen only through the recorded messages, matched by how they start.
		assertTrue(TestGui.messages.stream().anyMatch(m -> m.startsWith("Link Editor: Invalid URL")), TestGui.messages.toString());
	}

	@Test
	void connectionIsCreatedBetweenUntimedEvents() {
		TestGui.menu(gui, "New File ...");
		newEvent("New Untimed Event ...", "First", "", "", "OK");
		newEvent("New Untimed Event ...", "Second", "", "", "OK");
		// With two untimed events available, New Connection must open an editor; otherwise the
		// recorded messages explain why it did not.
		TestGui.menu(gui, "New Connection ...");
		ConnectionEditor ed = TestGui.last(ConnectionEditor.class);
		assertNotNull(ed, TestGui.messages.toString());
		TestGui.edt(() -> TestGui.<JTextArea>field(ed, "nameField").setText("Link"));
		TestGui.click(ed.getContentPane(), "OK");
		// The new connection is the first, at index 0. Only its name was set, so its source is
		// whatever the editor chose, and the test expects First.
		Connection cn = gui.getInput().getConnections().getConnection(0);
		assertEquals("Link", cn.getName());
		assertEquals(events().getEventByName("First"), cn.getSourceEvent());
	}

	private SegmentEditor segmentEditor() {
		// Opens the editor of Roman Empire's first timeline segment; the sample gives that
		// timeline two segments.
		Segment seg = events().getEventByName("Roman Empire").getTlSegmentList().getASegment(0);
		TestGui.edt(() -> gui.showSegmentEditor(seg));
		return TestGui.last(SegmentEditor.class);
	}

	@Test
	void segmentIsAddedAndDeletedAsUnsaved() {
		openSample();
		// New Segment in the timeline's editor opens a segment editor, and a start and an end date
		// are all it is given here.
		TestGui.click(editorOf("Roman Empire").getContentPane(), "New Segment");
		SegmentEditor added = TestGui.last(SegmentEditor.class);
		TestGui.edt(() -> {
			TestGui.<JTextField>field(added, "segEStartField").setText("0001-01-01");
			TestGui.<JTextField>field(added, "segEEndField").setText("0100-01-01");
		});
		TestGui.click(added.getContentPane(), "OK");
		SegmentList segs = events().getEventByName("Roman Empire").getTlSegmentList();
		// The two sample segments plus the new one make three.
		assertEquals(3, segs.getNumberOfSegments());

		// Save clears the unsaved mark, so the Delete below has to set it again.
		TestGui.menu(gui, "Save");
		assertFalse(unsaved());
		TestGui.click(segmentEditor().getContentPane(), "Delete");
		assertEquals(2, segs.getNumberOfSegments());
		assertTrue(unsaved());
	}

	@Test
	void segmentSampleFollowsThePickedColour() {
		openSample();
		SegmentEditor ed = segmentEditor();
		// The palette table for the segment's inner background colour.
		PaletteColorPanel inner = TestGui.field(ed, "bgInnerPanel");
		JTable table = TestGui.find(inner, JTable.class);
		TestGui.edt(() -> {
			// The row is selected and a mouse release is dispatched, as a user's click on the
			// table would produce both.
			table.setRowSelectionInterval(0, 0);
			table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_RELEASED, 0, 0, 1, 1, 1, false));
		});
		// The editor's chosen inner colour must be the name of the palette colour that was picked.
		assertEquals(inner.getSelectedPaletteColor().getName(), TestGui.field(ed, "segNewColorBGInner"));
	}

	/** Picks a tag in a list of the tag panel as a user clicks it. */
	private void pick(TagSelector tags, String list, String tag) throws InterruptedException {
		javax.swing.JList<String> l = TestGui.field(tags, list);
		// a click gives the list the focus; the window's first focus would clear the selection
		TestGui.edt(l::requestFocusInWindow);
		// The 300 ms pause lets the focus request be processed before the selection is made.
		Thread.sleep(300);
		TestGui.edt(() -> {
			// False keeps the list from scrolling. The dispatched click is what the tag panel
			// receives, as it would from a user.
			l.setSelectedValue(tag, false);
			l.dispatchEvent(new MouseEvent(l, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false));
		});
	}

	/** Opens the tag panel of an event's editor, with an unused tag in the master list. */
	private TagSelector tagsOf(String name) {
		// The master list then holds one tag that no event carries, which the delete test needs.
		gui.getMasterTags().addTag("unused");
		return TestGui.field(editorOf(name), "mainTagsPanel");
	}

	@Test
	void renamingATagRenamesItEverywhereAsUnsaved() throws Exception {
		openSample();
		TagSelector tags = tagsOf("Great Fire of Rome");
		// empire is a tag the sample already uses, for example on Roman Empire.
		pick(tags, "availableTagsField", "empire");
		TestGui.answers.add((java.util.function.Consumer<javax.swing.JDialog>) d -> {
			// The rename dialog gets #realm, which must then appear on events and in the master
			// list alike.
			TestGui.find(d.getContentPane(), JTextField.class).setText("#realm");
			TestGui.button(d.getContentPane(), "OK").doClick();
		});
		TestGui.click(tags, "Rename");
		assertTrue(events().getEventByName("Roman Empire").getTags().tagExists("#realm"));
		assertTrue(gui.getMasterTags().tagExists("#realm"));
		assertTrue(unsaved());
	}

	@Test
	void deletingATagLeavesUsedTagsOutOfAvailable() throws Exception {
		openSample();
		TagSelector tags = tagsOf("Great Fire of Rome");
		javax.swing.JList<String> available = TestGui.field(tags, "availableTagsField");
		// Only the unused tag is picked, so Delete may remove it.
		pick(tags, "availableTagsField", "unused");
		TestGui.click(tags, "Delete");
		assertFalse(gui.getMasterTags().tagExists("unused"));
		List<String> shown = new ArrayList<>();
		// The model is copied into a plain list so that a failure message can show it.
		for (int i = 0; i < available.getModel().getSize(); i++) {
			shown.add(available.getModel().getElementAt(i));
		}
		// rome, a tag the edited event already carries, must stay out of the available list, while
		// empire, which it lacks, must stay in.
		assertFalse(shown.contains("rome"), shown.toString());
		assertTrue(shown.contains("empire"), shown.toString());
	}

	@Test
	void rowEditorInsertsRowsAndNeverDeletesTheLastOne() {
		TestGui.menu(gui, "New File ...");
		TestGui.menu(gui, "Edit Rows ...");
		// The row editor is read from the GUI's own field instead of being searched for among open
		// windows.
		RowEditor ed = TestGui.field(gui, "rowEditor");
		assertEquals(1, gui.getRowData().getSize());
		// With a single row Delete is disabled, so the last row can never be removed.
		assertFalse(TestGui.<JButton>field(ed, "deleteButton").isEnabled());
		// Insert makes a second row, which enables Delete and marks the file unsaved.
		TestGui.click(ed.getContentPane(), "Insert");
		assertEquals(2, gui.getRowData().getSize());
		assertTrue(TestGui.<JButton>field(ed, "deleteButton").isEnabled());
		assertTrue(unsaved());
	}

	@Test
	void introductionIsEditedAndItsWindowReleased() {
		TestGui.menu(gui, "New File ...");
		WindowManager wm = gui.getWindowManager();
		// openWindows is the window manager's count of open windows; once OK closes the editor,
		// the count must return to this value.
		int open = TestGui.field(wm, "openWindows");
		TestGui.menu(gui, "Edit Introduction ...");
		IntroEditor ed = TestGui.last(IntroEditor.class);
		TestGui.edt(() -> TestGui.<JTextArea>field(ed, "introField").setText("About this"));
		TestGui.click(ed.getContentPane(), "OK");
		assertEquals("About this", gui.getIntroText());
		assertTrue(unsaved());
		assertEquals(open, (int) TestGui.field(wm, "openWindows"));
	}
}
