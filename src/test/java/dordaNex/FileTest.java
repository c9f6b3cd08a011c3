/*
 * Exercises File > Open, Save, Save As and Import from File on histories written into a temporary
 * directory, checking what is read into the model, what is written back and what the read log
 * records. Many tests pass extra string pairs to TestGui.history, which put a bad value in place
 * of a good one in the sample. The log text and TestGui.messages then show which items were
 * refused, while everything else is still read. Saved files are compared as JSON once saved has
 * removed programVersion. File choices and confirm answers are queued in TestGui.answers before
 * the menu item that asks for them.
 */
package dordaNex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JCheckBox;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** File > Open, Save, Save As and Import from File, with the read log. */
class FileTest {
	@TempDir
	File dir;
	private CDgui gui;

	@BeforeEach
	void start() {
		gui = TestGui.start();
	}

	@AfterEach
	void close() {
		TestGui.closeAll();
	}

	private EventData events() {
		return gui.getInput().getEventData();
	}

	private ConnectionData connections() {
		return gui.getInput().getConnections();
	}

	private JSONObject saved(File f) throws Exception {
		// The history itself sits under the CDdata key of the written file.
		JSONObject data = new JSONObject(Files.readString(f.toPath())).getJSONObject("CDdata");
		data.remove("programVersion"); // its timestamp is the time of writing
		return data;
	}

	@Test
	void openReadsEverySection() {
		File f = TestGui.history(dir, "h.json");
		TestGui.open(gui, f);
		assertTrue(gui.getTitle().endsWith(f.getAbsolutePath()), gui.getTitle());
		// The sample holds 8 events, 3 connections, 2 segments on Roman Empire, 1 saved filter and
		// 4 rows; the other tests measure their changes against these counts.
		assertEquals(8, events().getTotalNumberOfEvents());
		assertEquals(3, connections().getNumberOfConnections());
		assertEquals(2, events().getEventByName("Roman Empire").getTlSegmentList().getNumberOfSegments());
		assertSame(events().getEventByName("Roman Empire"), events().getEventByName("Edict of Milan").getEventTimeline());
		assertEquals(1, gui.getSavedFilterData().getNumFilters());
		assertEquals(4, gui.getRowData().getSize());
		assertTrue(gui.getIntroText().startsWith("Rome and its heirs."));
		// 900 is the HTML export width stored in the sample's settings.
		assertEquals(900, (int) TestGui.<Integer>field(gui.getHTMLDialog(), "newWidth"));
		assertNull(TestGui.last(LogScrollPane.class)); // no errors: the log closes itself
	}

	@Test
	void keysThatAreSavedAreReadBack() {
		TestGui.open(gui, TestGui.history(dir, "h.json"));
		// False is the choice stored in the sample, so it shows that the setting was read from the
		// file.
		assertFalse(gui.getPreferences().getShowRowNosChoice());
		// Connection.makeID builds a connection's key from the source name, a number and the
		// destination name.
		assertEquals("The eastern half continued.", connections().getConnectionByID(
				Connection.makeID("Roman Empire", "1", "Byzantine Empire")).getDescription());
	}

	@Test
	void saveWritesTheOpenFile() throws Exception {
		File f = TestGui.history(dir, "h.json");
		TestGui.open(gui, f);
		// After changing the intro, the test marks the file unsaved itself, as an edit made in the
		// GUI would.
		gui.setIntroText("Changed");
		gui.setFileSaved(false);
		TestGui.menu(gui, "Save");
		// The intro written to disk must be the changed one, and the unsaved label must be empty
		// again.
		assertEquals("Changed", saved(f).getJSONObject("intro").getString("introduction"));
		assertFalse(TestGui.<javax.swing.JLabel>field(gui, "unsavedChanges").getText().length() > 0);
	}

	@Test
	void saveAsAndOpenAgainGivesTheSameHistory() throws Exception {
		TestGui.open(gui, TestGui.history(dir, "h.json"));
		File first = new File(dir, "first.json");
		// The queued file answers the chooser that Save As opens.
		TestGui.answers.add(first);
		TestGui.menu(gui, "Save As ...");
		assertTrue(gui.getTitle().endsWith(first.getAbsolutePath()));

		TestGui.open(gui, first);
		assertEquals(8, events().getTotalNumberOfEvents());
		assertEquals(3, connections().getNumberOfConnections());
		// This name has no extension. Save As adds .json, which the later read of second.json
		// relies on.
		File second = new File(dir, "second");
		TestGui.answers.add(second);
		TestGui.menu(gui, "Save As ...");
		JSONObject a = saved(first);
		JSONObject b = saved(new File(dir, "second.json"));
		// similar compares JSON content without regard to key order, so the two saves must carry
		// the same data.
		assertTrue(a.similar(b), a + "\n" + b);
		// The connection description must survive a save, a reopen and a second save.
		assertEquals("The eastern half continued.",
				b.getJSONArray("connections").getJSONObject(0).getString("description"));
	}

	/** Imports the chosen items (all when none are named) of f into the open history. */
	private ImportSelector importFrom(File f, boolean colours, boolean tags, String... only) {
		// The queued file answers the chooser that Import opens.
		TestGui.answers.add(f);
		TestGui.menu(gui, "Import from File ...");
		ImportSelector sel = TestGui.last(ImportSelector.class);
		assertNotNull(sel);
		TestGui.edt(() -> {
			TestGui.button(sel.getContentPane(), "Colours").setSelected(colours);
			TestGui.button(sel.getContentPane(), "Tags").setSelected(tags);
			// names and checkBoxes run in parallel: names[i] labels boxes[i].
			String[] names = TestGui.field(sel, "names");
			JCheckBox[] boxes = TestGui.field(sel, "checkBoxes");
			for (int i = 0; i < boxes.length; i++) {
				// With no names given every item is ticked; otherwise only the items whose names
				// are listed.
				boxes[i].setSelected(only.length == 0 || java.util.Arrays.asList(only).contains(names[i]));
			}
		});
		TestGui.click(sel.getContentPane(), "Import");
		return sel;
	}

	@Test
	void importAddsTheChosenItemsToTheOpenHistory() {
		TestGui.open(gui, TestGui.history(dir, "h.json"));
		// The source is the sample with Roman Empire renamed Rome. Rome is therefore new to the
		// open history, and so is its connection to Byzantine Empire.
		String cnID = Connection.makeID("Rome", "1", "Byzantine Empire");
		importFrom(TestGui.history(dir, "other.json", "Roman Empire", "Rome"), true, true, "Rome", cnID);
		assertTrue(TestGui.logText().contains("Importing from file"));
		// 8 events plus Rome make 9, and 3 connections plus the imported one make 4.
		assertEquals(9, events().getTotalNumberOfEvents());
		assertEquals(4, connections().getNumberOfConnections());
		Connection cn = connections().getConnectionByID(cnID);
		// The imported connection must point at the events now in the open history, not at copies
		// taken from the import file.
		assertSame(events().getEventByName("Rome"), cn.getSourceEvent());
		assertSame(events().getEventByName("Byzantine Empire"), cn.getDestEvent());
	}

	@Test
	void importWithoutTagsDropsEveryUnknownTag() {
		TestGui.menu(gui, "New File ...");
		// Everything is imported into an empty history with Tags unticked, and an empty history
		// knows no tags, so every tag must be dropped.
		importFrom(TestGui.history(dir, "h.json"), true, false);
		for (Event ev : events().getListOfAllEvents(false)) {
			assertTrue(ev.getTags().isEmpty(), ev.getName() + ": " + ev.getTags().getTagsAsString());
		}
		for (Connection cn : connections().getConnections()) {
			assertTrue(cn.getTags().isEmpty(), cn.getName() + ": " + cn.getTags().getTagsAsString());
		}
	}

	@Test
	void importedSegmentColourReachesThePalette() {
		TestGui.menu(gui, "New File ...");
		TestGui.answers.add(TestGui.history(dir, "h.json"));
		TestGui.menu(gui, "Import from File ...");
		ImportSelector sel = TestGui.last(ImportSelector.class);
		// The timeline-events option is unticked on this selector before importFrom imports Roman
		// Empire alone.
		TestGui.edt(() -> TestGui.button(sel.getContentPane(), "Include Timelines' Timeline-Events").setSelected(false));
		importFrom(new File(dir, "h.json"), true, true, "Roman Empire");
		// Gold is only the outer start colour of a segment; Cancel in Preferences must keep it
		TestGui.click(gui.getPreferences().getContentPane(), "Cancel");
		assertTrue(gui.getPreferences().getPalette().paletteColorExists("Gold"));
	}

	@Test
	void importKeepsTheOpenHistorysFonts() {
		TestGui.open(gui, TestGui.history(dir, "h.json"));
		// The open history's fonts are noted first; importing with colours must leave them in
		// place.
		java.awt.Font before = gui.getPreferences().getTlNameFont();
		importFrom(TestGui.history(dir, "other.json", "Roman Empire", "Rome"), true, true, "Rome");
		assertEquals(before, gui.getPreferences().getTlNameFont());
		assertNotNull(events().getEventByName("Rome"));
	}

	@Test
	void failedImportReadStopsThere() {
		TestGui.menu(gui, "New File ...");
		// The extra bracket leaves the events array unclosed, so the file is not valid JSON.
		File broken = TestGui.history(dir, "broken.json", "\"events\": [", "\"events\": [[");
		TestGui.answers.add(broken);
		TestGui.menu(gui, "Import from File ...");
		// A failed read opens no selector and is reported as one message, not as an unhandled
		// error.
		assertNull(TestGui.last(ImportSelector.class));
		assertTrue(TestGui.messages.contains("Could not read JSON Import file."), TestGui.messages.toString());
		assertTrue(TestGui.messages.stream().noneMatch(m -> m.startsWith("Unhandled Error")), TestGui.messages.toString());
	}

	@Test
	void readLogShowsTheErrorsOfAFailedRead() {
		// a bad date is logged, then a missing required key ends the read
		TestGui.open(gui, TestGui.history(dir, "broken.json", "0064-07-18", "0064-13-45", "\"lineType\": \"DIRECT\"", "\"lineKind\": \"DIRECT\""));
		// The read ends with a JSON exception message, and the log still holds the date error
		// found before it.
		assertTrue(TestGui.messages.stream().anyMatch(m -> m.contains("JSON Exception")), TestGui.messages.toString());
		assertTrue(TestGui.logText().contains("Invalid event early start date"), TestGui.logText());
	}

	@Test
	void oneBadItemIsLoggedAndLeftOutTheRestIsRead() throws Exception {
		// Four faults: month 13 in an event's start date, a timeline reference to no event, an
		// unknown line type on a connection, and day 40 in a segment's end date.
		File f = TestGui.history(dir, "bad.json",
				"\"earliestStartDate\": \"0064-07-18\"", "\"earliestStartDate\": \"0064-13-45\"",
				"\"timelineOfTimelineEvent\": \"Byzantine Empire\"", "\"timelineOfTimelineEvent\": \"Nowhere\"",
				"\"lineType\": \"WAVY\"", "\"lineType\": \"SPIRAL\"",
				"\"earliestEndDate\": \"0284-11-20\"", "\"earliestEndDate\": \"0284-11-40\"");
		TestGui.open(gui, f);
		assertTrue(gui.getTitle().endsWith(f.getAbsolutePath()), TestGui.messages.toString());
		String log = TestGui.logText();
		assertTrue(log.contains("Invalid event early start date"), log);
		assertTrue(log.contains("Timeline reference"), log);
		assertTrue(log.contains("Invalid line type SPIRAL"), log);
		assertNull(events().getEventByName("Great Fire of Rome"));
		assertNull(events().getEventByName("Fall of Constantinople"));
		// The sample's 8 events less the two refused ones leave 6.
		assertEquals(6, events().getTotalNumberOfEvents());
		// after the bad connection and the bad segment, the next ones are still read
		assertEquals(1, connections().getNumberOfConnections());
		// Of the sample's three connections only Rivalry is left.
		assertEquals("Rivalry", connections().getConnection(0).getName());
		assertEquals(1, events().getEventByName("Roman Empire").getTlSegmentList().getNumberOfSegments());
		File again = new File(dir, "again.json");
		TestGui.answers.add(again);
		TestGui.menu(gui, "Save As ...");
		// Saving writes only what was read, so the new file holds 6 events.
		assertEquals(6, saved(again).getJSONArray("events").length());
	}

	@Test
	void closingAConfirmDialogIsANo() throws Exception {
		File f = TestGui.history(dir, "h.json", "0064-07-18", "0064-13-45"); // its read log stays open
		TestGui.open(gui, f);
		gui.setFileSaved(false);
		// CLOSED_OPTION answers the question about unsaved changes as if its window were closed;
		// it must count as No, so the open history stays.
		TestGui.answers.add(javax.swing.JOptionPane.CLOSED_OPTION);
		TestGui.menu(gui, "New File ...");
		// 7 events: the sample's 8 less the one with the bad date.
		assertEquals(7, events().getTotalNumberOfEvents());
		String before = Files.readString(f.toPath());
		TestGui.answers.add(f);
		// The second answer closes the overwrite question, so the existing file must stay exactly
		// as it was.
		TestGui.answers.add(javax.swing.JOptionPane.CLOSED_OPTION);
		TestGui.menu(gui, "Save As ...");
		assertEquals(before, Files.readString(f.toPath()));
		TestGui.answers.add(f);
		TestGui.answers.add(javax.swing.JOptionPane.CLOSED_OPTION);
		// The log's Export asks before overwriting too, and closing that question must leave the
		// file alone.
		TestGui.click(TestGui.last(LogScrollPane.class).getContentPane(), "Export");
		assertEquals(before, Files.readString(f.toPath()));
	}

	@Test
	void settingsWithoutReportsOrRowsAndALateOnlyConnectionDateAreRead() {
		// Renames the reports and rows keys so that those sections are missing, and empties one
		// connection's early source date so that only its late date is left.
		File f = TestGui.history(dir, "h.json", "\"settingReports\"", "\"reports\"", "\"settingRows\"", "\"rowSettings\"",
				"\"sourceEarlyDate\": \"0330-05-11\"", "\"sourceEarlyDate\": \"\"");
		TestGui.open(gui, f);
		assertTrue(gui.getTitle().endsWith(f.getAbsolutePath()), TestGui.messages.toString());
		assertEquals(8, events().getTotalNumberOfEvents());
		assertEquals(3, connections().getNumberOfConnections());
	}

	@Test
	void unknownTypeOrEmptyConnectionEndIsLoggedAndLeftOut() {
		// Each case gives the text to replace, its bad replacement and the log line expected.
		String[][] cases = {
				{ "\"type\": \"UNTIMED\", \"name\": \"Aeneas\"", "\"type\": \"UNTIMD\", \"name\": \"Aeneas\"", "Invalid event type UNTIMD" },
				{ "\"sourceEvent\": \"Great Fire of Rome\"", "\"sourceEvent\": \"\"", "Empty Source Event" },
				{ "\"destinationEvent\": \"Fall of Constantinople\"", "\"destinationEvent\": \"\"", "Empty Destination Event" } };
		for (String[] c : cases) {
			File f = TestGui.history(dir, "bad.json", c[0], c[1]);
			TestGui.open(gui, f);
			assertTrue(gui.getTitle().endsWith(f.getAbsolutePath()), TestGui.messages.toString());
			assertTrue(TestGui.logText().contains(c[2]), TestGui.logText());
			boolean eventLeftOut = c[2].startsWith("Invalid");
			// A bad event type drops only that event, giving 7 events and 3 connections; an empty
			// connection end drops only that connection, giving 8 and 2.
			assertEquals(eventLeftOut ? 7 : 8, events().getTotalNumberOfEvents());
			assertEquals(eventLeftOut ? 3 : 2, connections().getNumberOfConnections());
			// The saved filter is read in every case.
			assertEquals(1, gui.getSavedFilterData().getNumFilters());
		}
		assertTrue(TestGui.messages.stream().noneMatch(m -> m.startsWith("Unhandled Error")), TestGui.messages.toString());
	}

	@Test
	void introductionKeepsItsEscapesThroughEditSaveAndExport() throws Exception {
		File f = TestGui.history(dir, "h.json");
		TestGui.open(gui, f);
		File first = new File(dir, "first.json");
		TestGui.answers.add(first);
		TestGui.menu(gui, "Save As ...");
		// A plain Save As must keep the intro exactly as it was read.
		assertTrue(saved(f).getJSONObject("intro").similar(saved(first).getJSONObject("intro")));

		// The typed text holds a newline, double quotes and a backslash.
		String typed = "A\nB \"q\" c\\d";
		TestGui.menu(gui, "Edit Introduction ...");
		TestGui.edt(() -> TestGui.<javax.swing.JTextArea>field(TestGui.last(IntroEditor.class), "introField").setText(typed));
		TestGui.click(TestGui.last(IntroEditor.class).getContentPane(), "OK");
		File second = new File(dir, "second.json");
		TestGui.answers.add(second);
		TestGui.menu(gui, "Save As ...");
		// Even after JSON decoding the stored value still holds backslash escapes: the newline is
		// kept as backslash-n, each quote and the backslash with a backslash in front.
		assertEquals("A\\nB \\\"q\\\" c\\\\d", saved(second).getJSONObject("intro").getString("introduction"));

		TestGui.open(gui, second);
		TestGui.menu(gui, "Edit Introduction ...");
		// Opening the file again undoes those escapes, so the editor shows the text exactly as
		// typed.
		assertEquals(typed, TestGui.<javax.swing.JTextArea>field(TestGui.last(IntroEditor.class), "introField").getText());
		TestGui.edt(() -> gui.getPreferences().setSummaryIntro(true)); // the history leaves it out
		TestGui.menu(gui, "Summary Report");
		// In the summary report the newline becomes <br>.
		assertTrue(TestGui.<String>field(TestGui.last(ReportSummary.class), "buffer").contains("A<br>B"));

		TestGui.menu(gui, "Export HTML ...");
		ExportHTML export = gui.getHTMLDialog();
		TestGui.edt(() -> TestGui.<javax.swing.JTextField>field(export, "exportFolderField").setText(dir.getPath()));
		TestGui.click(export.getContentPane(), "Export");
		javax.swing.JLabel working = TestGui.field(export, "workingLabel2");
		// Export runs while the test waits, so the completion label is polled up to 600 times at
		// 50 ms, about 30 s.
		for (int i = 0; i < 600 && !working.getText().equals("Export complete."); i++) {
			Thread.sleep(50);
		}
		File intro = Files.walk(dir.toPath()).filter(p -> p.endsWith("introduction.html")).findFirst().orElseThrow().toFile();
		// In the exported page the newline is a <br> followed by a line break, the quotes become
		// &quot; and the backslash is left as it is.
		assertTrue(Files.readString(intro.toPath()).contains("A<br>\nB &quot;q&quot; c\\d"));
	}
}
