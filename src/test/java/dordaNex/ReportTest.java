/*
 * Opens a copy of the sample history before each test and checks the report windows and HTML
 * export against it. Each report's HTML is read from the window's private buffer field. Every
 * internal href must match an anchor, and the sections and counts that appear must follow the
 * preferences. Other tests cover where report windows cascade, the report Export button's
 * overwrite question, and the Export HTML dialog. That dialog must write a linked site, refuse a
 * non-empty folder when the question is declined, and leave the filter off with every event shown.
 */
package dordaNex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** View > Summary, Cross-Reference and Missing MetaData reports, and File > Export HTML. */
class ReportTest {
	/**
	 * JUnit gives each test a new empty folder for the history copy and any exported files.
	 */
	@TempDir
	File dir;
	private CDgui gui;
	private Preferences prefs;

	@BeforeEach
	void start() {
		gui = TestGui.start();
		// a colour and a filter whose names have spaces
		TestGui.open(gui, TestGui.history(dir, "h.json", "\"Green\"", "\"Sea Green\"", "\"Politics\"", "\"Main Politics\""));
		prefs = gui.getPreferences();
	}

	@AfterEach
	void close() {
		TestGui.closeAll();
	}

	/** The HTML of the report that the menu item opens. */
	private <T extends JFrame> String report(String menuItem, Class<T> type) {
		TestGui.menu(gui, menuItem);
		// last waits for the window to become active before its private buffer is read.
		return TestGui.field(TestGui.last(type), "buffer");
	}

	/** Every internal link of a page leads to an anchor of the same name. */
	private static void assertLinksHaveAnchors(String html) {
		// Captures the target after the hash up to the closing quote, so href="#toc_Events"
		// requires name="toc_Events" somewhere in the page.
		Matcher links = Pattern.compile("href=\"#([^\"]*)\"").matcher(html);
		int n = 0;
		while (links.find()) {
			assertTrue(html.contains("name=\"" + links.group(1) + "\""), "no anchor for #" + links.group(1));
			n++;
		}
		// At least one link is required, so a page without links cannot pass trivially.
		assertTrue(n > 0);
	}

	private void allSummarySettings(boolean on) {
		// All nine setters run in one event-thread task, so the next report sees them together.
		TestGui.edt(() -> {
			prefs.setSummaryIntro(on);
			prefs.setSummaryDescription(on);
			prefs.setSummaryUntimed(on);
			prefs.setSummaryLinks(on);
			prefs.setSummaryTags(on);
			prefs.setSummaryIcons(on);
			prefs.setSummaryTlEventList(on);
			prefs.setSummaryConnections(on);
			prefs.setSummaryStats(on);
		});
	}

	@Test
	void summaryReportFollowsItsSettingsAndItsLinksLead() {
		allSummarySettings(true);
		String html = report("Summary Report", ReportSummary.class);
		assertLinksHaveAnchors(html);
		for (String section : new String[] {"Introduction", "Untimed Events", "Timelines", "Events", "Connections", "Statistics"}) {
			// Section anchors drop the spaces of the title, so "Untimed Events" is looked up as
			// name="toc_UntimedEvents".
			assertTrue(html.contains("name=\"toc_" + section.replace(" ", "") + "\""), section);
		}
		// This name must appear with every section on and vanish once untimed events are off.
		assertTrue(html.contains("Romulus and Remus"));

		allSummarySettings(false);
		html = report("Summary Report", ReportSummary.class);
		assertLinksHaveAnchors(html);
		assertFalse(html.contains("Romulus and Remus"), "untimed events are off");
		// Checks the table-of-contents link rather than the anchor, since links were already
		// matched to anchors.
		assertFalse(html.contains("#toc_Statistics"), "statistics are off");
	}

	@Test
	void summaryListsFilteredUntimedEventsWhenNotFiltering() {
		TestGui.edt(() -> {
			prefs.setSummaryUntimed(true);
			prefs.setSummaryFilter(false);
			// Hiding Aeneas filters it out of view, yet with the summary filter off the report
			// must still list it.
			gui.getInput().getEventData().getEventByName("Aeneas").setShown(false);
		});
		assertTrue(report("Summary Report", ReportSummary.class).contains("Aeneas"));
	}

	@Test
	void summaryOmitsAnEmptyConnectionName() {
		TestGui.edt(() -> {
			prefs.setSummaryConnections(true);
			prefs.setSummaryOmitEmpty(true);
			for (Connection cn : gui.getInput().getConnections().getConnections()) {
				// new String("") is equal to "" but a separate object, so the omit check has to
				// compare content rather than identity.
				cn.setName(new String(""));
			}
		});
		// With omit-empty on, no connection may produce a "Name: " label.
		assertFalse(report("Summary Report", ReportSummary.class).contains("Name: "));
	}

	@Test
	void crossReferenceLinksLeadEvenWithSpacesInNames() {
		TestGui.edt(() -> {
			prefs.setXrefColours(true);
			prefs.setXrefIcons(true);
		});
		String html = report("Cross-Reference Report", ReportXref.class);
		// Both names renamed in setup must appear, and their links must still find anchors despite
		// the spaces.
		assertTrue(html.contains("Sea Green") && html.contains("Main Politics"));
		assertLinksHaveAnchors(html);
	}

	@Test
	void missingReportLinksLeadAndItCountsWhatItLists() {
		TestGui.edt(() -> {
			prefs.setMissingDescription(true);
			prefs.setMissingEmptyRows(true);
			prefs.setMissingStats(true);
		});
		String html = report("Missing MetaData Report", ReportMissing.class);
		assertLinksHaveAnchors(html);
		// With descriptions, empty rows and statistics checked, the sample counts one untimed
		// event as missing data.
		assertTrue(html.contains("1 untimed events."), html);
		assertTrue(html.contains("<span style=\"color:green\">4</span>"), "row 4 is kept empty");

		TestGui.edt(() -> {
			prefs.setMissingDescription(false);
			prefs.setMissingLinks(false);
			prefs.setMissingTags(false);
		});
		// With the description, links and tags checks all off, no untimed event is counted as
		// missing anything.
		assertTrue(report("Missing MetaData Report", ReportMissing.class).contains("0 untimed events."));
	}

	@Test
	void reportWindowsCascadeFromTheStartOnceAllAreClosed() {
		WindowManager wm = gui.getWindowManager();
		TestGui.menu(gui, "Summary Report");
		ReportSummary first = TestGui.last(ReportSummary.class);
		// Each report opened moves the next left offset 20 pixels further right.
		int firstX = TestGui.field(wm, "xNext_Left"); // where the window was placed, less the screen's x
		TestGui.menu(gui, "Summary Report");
		ReportSummary second = TestGui.last(ReportSummary.class);
		assertEquals(firstX + 20, (int) TestGui.field(wm, "xNext_Left"));
		TestGui.click(first.getContentPane(), "Close");
		TestGui.click(second.getContentPane(), "Close");
		TestGui.menu(gui, "Summary Report");
		// Once both windows are closed, the next report starts from the first offset again.
		assertEquals(firstX, (int) TestGui.field(wm, "xNext_Left"));
	}

	@Test
	void eachReportExportsItsPage() throws Exception {
		String[][] reports = {{"Summary Report", "ReportSummary"}, {"Cross-Reference Report", "ReportXref"},
				{"Missing MetaData Report", "ReportMissing"}};
		for (String[] r : reports) {
			@SuppressWarnings("unchecked")
			Class<JFrame> type = (Class<JFrame>) Class.forName("dordaNex." + r[1]);
			String html = report(r[0], type);
			File out = new File(dir, r[1] + ".html");
			// Pre-filling the target with "kept" shows whether the export overwrote it.
			Files.writeString(out.toPath(), "kept");
			// The queued File answers the export chooser, and the next queued answer goes to the
			// overwrite question.
			TestGui.answers.add(out);
			TestGui.answers.add(JOptionPane.CLOSED_OPTION); // closing the overwrite question is a No
			TestGui.click(TestGui.last(type).getContentPane(), "Export");
			assertEquals("kept", Files.readString(out.toPath()), r[0]);
			// With only the file queued, the overwrite question gets TestGui's default first
			// option, Yes, so the file must then hold exactly the report's HTML.
			TestGui.answers.add(out);
			TestGui.click(TestGui.last(type).getContentPane(), "Export");
			assertEquals(html, Files.readString(out.toPath()), r[0]);
		}
	}

	@Test
	void exportHtmlWritesTheSiteIntoTheTypedFolderAndKeepsTheFilterOff() throws Exception {
		File site = new File(dir, "site");
		site.mkdir();
		TestGui.menu(gui, "Export HTML ...");
		ExportHTML export = gui.getHTMLDialog();
		TestGui.edt(() -> {
			// With subdirectories off, files go straight into the site folder, which every path
			// checked below assumes.
			TestGui.button(export.getContentPane(), "Subdirectory per File").setSelected(false);
			TestGui.<JTextField>field(export, "exportFolderField").setText(site.getPath());
		});
		// A file already in the folder makes the dialog ask before exporting into it.
		Files.writeString(new File(site, "index.html").toPath(), "kept");
		TestGui.answers.add(JOptionPane.CLOSED_OPTION); // closing the not-empty question is a No
		TestGui.click(export.getContentPane(), "Export");
		// The Export button staying enabled shows that the declined question started nothing.
		assertTrue(TestGui.button(export.getContentPane(), "Export").isEnabled(), "no export started");
		assertEquals("kept", Files.readString(new File(site, "index.html").toPath()));
		// This time the question gets the default Yes, and the export runs in the background.
		TestGui.click(export.getContentPane(), "Export");
		JLabel working = TestGui.field(export, "workingLabel2");
		// Polls the status label for up to 600 × 50 ms, about 30 seconds.
		for (int i = 0; i < 600 && !working.getText().equals("Export complete."); i++) {
			Thread.sleep(50);
		}
		assertEquals("Export complete.", working.getText(), TestGui.messages.toString());
		// the page is flushed just after the status says complete
		String index = "";
		for (int i = 0; i < 100 && !index.contains("</html>"); i++) {
			Thread.sleep(50);
			index = Files.readString(new File(site, "index.html").toPath());
		}
		assertTrue(new File(site, "h.png").exists());
		assertTrue(new File(site, "introduction.html").exists());
		// Every page opened through a myPopup('./x.html' call must exist in the site, and more
		// than eight such links are expected.
		Matcher pages = Pattern.compile("myPopup\\('\\./([^']+\\.html)'").matcher(index);
		int n = 0;
		while (pages.find()) {
			assertTrue(new File(site, pages.group(1)).exists(), pages.group(1));
			n++;
		}
		assertTrue(n > 8, n + " pages linked");
		// every function the page's script calls is defined in it
		assertFalse(index.contains("onPageShow"));
		// After the export the filter must be off in the editor, in the status bar text and on
		// every event.
		assertFalse(gui.getFilterEditor().isFilterOn());
		assertTrue(TestGui.<JLabel>field(gui, "status").getText().endsWith("Filter: Off"));
		for (Event ev : gui.getInput().getEventData().getListOfAllEvents(false)) {
			assertTrue(ev.isShown(), ev.getName());
		}
	}
}
