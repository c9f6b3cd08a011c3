/*
 * Opens a copy of the sample history before each test, then checks the Export Image layouts, a
 * failed open, and how the time panel, axis and event editor paint. The export helper sets options
 * on the event thread, answers Browse with a file and clicks Export. It then waits for the status
 * label and reads back every PNG in the target folder, ordered by page number. The paint tests
 * render a component into an image and count pixels or compare the bounds of event names.
 */
package dordaNex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The time panel, File > Open when it fails, and File > Export Image with its layouts. */
class TimePanelTest {
	@TempDir
	File dir;
	private CDgui gui;

	@BeforeEach
	void start() {
		gui = TestGui.start();
		TestGui.open(gui, TestGui.history(dir, "h.json"));
	}

	@AfterEach
	void close() {
		TestGui.closeAll();
	}

	/** Exports through the Export Image window at 72 dpi on custom paper of the given height. */
	private List<BufferedImage> export(File file, String layout, boolean splitRows, boolean axisEveryPage,
			String paperHeightInches) throws Exception {
		TestGui.menu(gui, "Export Image ...");
		ExportDialog d = gui.getExportDialog();
		TestGui.edt(() -> {
			// Radio choices are clicked, so their action listeners run, while the two checkboxes
			// are set with setSelected, which fires no action event.
			TestGui.button(d.getContentPane(), "72").doClick();
			TestGui.button(d.getContentPane(), "Inch").doClick();
			TestGui.button(d.getContentPane(), layout).doClick();
			TestGui.button(d.getContentPane(), "Split rows across pages").setSelected(splitRows);
			TestGui.button(d.getContentPane(), "X-Axis on each page").setSelected(axisEveryPage);
			if (paperHeightInches != null) {
				JTextField height = TestGui.field(d, "heightField");
				height.setText(paperHeightInches);
				// Calls each focus-lost listener as if the user had left the field, so listeners
				// that act on leaving it see the new height.
				for (FocusListener l : height.getFocusListeners()) {
					l.focusLost(new FocusEvent(height, FocusEvent.FOCUS_LOST));
				}
			}
		});
		// The file answers the chooser that Browse opens, which sets the export target.
		TestGui.answers.add(file);
		TestGui.click(d.getContentPane(), "Browse");
		TestGui.click(d.getContentPane(), "Export");
		JLabel working = TestGui.field(d, "workingLabel");
		// Waits for the status for up to 600 × 50 ms, about 30 seconds.
		for (int i = 0; i < 600 && !working.getText().startsWith("Export done"); i++) {
			Thread.sleep(50);
		}
		assertTrue(working.getText().startsWith("Export done"), working.getText() + TestGui.messages);
		// Every PNG in the folder is taken, which is why tests that export more than once use a
		// separate folder for each export.
		File[] written = file.getParentFile().listFiles((f, n) -> n.endsWith(".png"));
		// Sorting by number puts page_2.png (2) before page_10.png (10), which name order would
		// reverse.
		Arrays.sort(written, (a, b) -> Integer.compare(pageNo(a), pageNo(b)));
		// Only the text before " The" is compared, and it must give the same page count as the
		// files found.
		assertEquals("Export done " + written.length + " pages.", working.getText().split(" The")[0]);
		List<BufferedImage> images = new ArrayList<>();
		for (File f : written) {
			images.add(ImageIO.read(f));
		}
		return images;
	}

	private static int pageNo(File f) {
		// Strips every non-digit, so "page_12.png" gives 12 and "single.png" gives an empty
		// string, counted as 0.
		String n = f.getName().replaceAll("\\D", "");
		return n.isEmpty() ? 0 : Integer.parseInt(n);
	}

	private int scaledXAxisHeight() {
		// The time panel's private axis height is the lower bound the size checks build on.
		return TestGui.field(gui.getTimePanel(), "xAxisHeight");
	}

	@Test
	void singleImageHoldsTheDiagramAndItsAxis() throws Exception {
		File single = new File(dir, "single.png");
		List<BufferedImage> pages = export(single, "Single image", false, false, null);
		assertEquals(1, pages.size());
		// The image must exceed the axis by more than 100 pixels, so it holds rows as well as the
		// axis.
		assertTrue(pages.get(0).getHeight() > scaledXAxisHeight() + 100);
		// closing the overwrite question is a No
		java.nio.file.Files.writeString(single.toPath(), "kept");
		TestGui.answers.add(javax.swing.JOptionPane.CLOSED_OPTION);
		TestGui.click(gui.getExportDialog().getContentPane(), "Export");
		// The status still shows the earlier export, and the file below keeps "kept", so the
		// declined question stopped a second export.
		assertTrue(TestGui.<JLabel>field(gui.getExportDialog(), "workingLabel").getText().startsWith("Export done"), "no new export");
		assertEquals("kept", java.nio.file.Files.readString(single.toPath()));
	}

	@Test
	void multipleImagesHighSplitKeepsEveryPageAndTheAxis() throws Exception {
		File one = new File(dir, "one");
		one.mkdir();
		// The height of the single image is the reference that the split pages must add up to.
		int whole = export(new File(one, "whole.png"), "Single image", false, false, null).get(0).getHeight();
		File many = new File(dir, "many");
		many.mkdir();
		File rows = new File(dir, "rows");
		rows.mkdir();
		// cut at constant intervals, then at row boundaries: the pages hold the whole image and its axis
		for (List<BufferedImage> pages : List.of(export(new File(many, "page.png"), "Multiple images high", true, false, "2"),
				export(new File(rows, "page.png"), "Multiple images high", false, false, "2"))) {
			assertTrue(pages.size() > 1, pages.size() + " pages");
			int total = 0;
			for (BufferedImage p : pages) {
				total += p.getHeight();
			}
			// Equal totals mean no pixel row was lost or repeated at the cuts; for example, pages
			// of 144, 144 and 60 must add up to a 348-pixel single image.
			assertEquals(whole, total);
		}
	}

	@Test
	void multipleImagesHighAtRowsWritesWhatItReports() throws Exception {
		// With the axis on each page and 5-inch paper, the helper's own check requires the
		// reported page count to match the files written.
		List<BufferedImage> pages = export(new File(dir, "rows.png"), "Multiple images high", false, true, "5");
		assertFalse(pages.isEmpty());
	}

	@Test
	void pageNamesSplitOnlyTheFileName() throws Exception {
		// The dot in the folder name must not be read as the start of the extension, so the pages
		// must be named page_1.png and page_2.png inside that folder.
		File dotted = new File(dir, "my.images");
		dotted.mkdir();
		export(new File(dotted, "page.png"), "Multiple images high", true, true, "5");
		assertTrue(new File(dotted, "page_1.png").exists());
		assertTrue(new File(dotted, "page_2.png").exists());
		// a name without a dot takes the format's extension, in the chosen folder
		File noext = new File(dir, "noext");
		noext.mkdir();
		// A base name with no dot must still get the page suffix and the PNG extension.
		export(new File(noext, "hansa"), "Multiple images high", true, true, "5");
		assertTrue(new File(noext, "hansa_1.png").exists());
		assertTrue(new File(noext, "hansa_2.png").exists());
	}

	@Test
	void fullDiagramCoversTheWholeRangeAcrossAndDown() throws Exception {
		// Setting the magnification slider to 4 narrows the visible range, so the full diagram
		// needs more than one page across.
		TestGui.edt(() -> TestGui.<javax.swing.JSlider>field(gui, "xMagSlider").setValue(4));
		long days = ChronoUnit.DAYS.between(gui.getRangeStart(), gui.getRangeEnd());
		// Pages across is the data range divided by the visible days, rounded up: 1000 days over a
		// 300-day view gives ceil(3.33) = 4.
		int across = (int) Math.ceil((double) days / gui.getViewRangeDays());
		assertTrue(across > 1, across + " across");
		List<BufferedImage> pages = export(new File(dir, "full.png"), "Full diagram", true, true, null);
		// Without a paper height, the full diagram gives exactly one page per view width.
		assertEquals(across, pages.size());

		File down = new File(dir, "down");
		down.mkdir();
		// A 5-inch paper height also splits the diagram downward, so there must be more pages than
		// the count across.
		assertTrue(export(new File(down, "full.png"), "Full diagram", true, true, "5").size() > across);
	}

	@Test
	void failedOpenShowsThePreviousHistoryAgain() {
		String title = gui.getTitle();
		// Doubling the bracket nests the event list in another array, so opening this file fails.
		TestGui.open(gui, TestGui.history(dir, "broken.json", "\"events\": [", "\"events\": [["));
		assertEquals(title, gui.getTitle());
		// The title, the sample's 8 events and the showing panel must all be unchanged after the
		// failed open.
		assertEquals(8, gui.getInput().getEventData().getTotalNumberOfEvents());
		assertTrue(gui.getTimePanel().isShowing());
	}

	/** Paints the time panel as the screen does, into an image. */
	private BufferedImage paint() {
		return paint(gui.getTimePanel());
	}

	private BufferedImage paint(javax.swing.JComponent panel) {
		// The image matches the component's current size, so an unlaid-out component of zero size
		// cannot be painted.
		BufferedImage img = new BufferedImage(panel.getWidth(), panel.getHeight(), BufferedImage.TYPE_INT_RGB);
		// Painting runs on the event thread, as Swing components must be used there.
		TestGui.edt(() -> {
			java.awt.Graphics2D g = img.createGraphics();
			panel.paint(g);
			g.dispose();
		});
		return img;
	}

	@Test
	void stackedEventsDoNotOverlap() {
		EventData events = gui.getInput().getEventData();
		TestGui.edt(() -> {
			Event tl = events.getEventByName("Byzantine Empire");
			// All three events share this date, so their names would overlap unless stacking
			// separates them.
			Dates near = new Dates(java.time.LocalDate.of(1000, 1, 1), null, null, null);
			for (String name : new String[] {"Stack one", "Stack two", "Stack three"}) {
				Event ev = new Event(CommonData.EventType.TIMELINE_EVENT, name, "Red", 0, near, null, null, null);
				// Each event is linked to the timeline, added to its event list and added to the
				// global event data, so it is drawn as part of that timeline.
				ev.setEventTimeline(tl);
				tl.getTlEventList().addEvent(ev);
				events.addEvent(ev);
			}
			gui.getPreferences().setStackEvents(true);
		});
		// The name bounds are read only after this paint.
		paint();
		List<Rectangle2D> boxes = new ArrayList<>();
		for (Event ev : events.getListOfEventsOnly(false)) {
			if (ev.getName().startsWith("Stack")) {
				boxes.add(ev.getNameBounds());
			}
		}
		assertEquals(3, boxes.size());
		// Checks every pair once, so three boxes give three comparisons.
		for (int i = 0; i < boxes.size(); i++) {
			for (int j = i + 1; j < boxes.size(); j++) {
				assertFalse(boxes.get(i).intersects(boxes.get(j)), boxes.toString());
			}
		}
	}

	private int bluePixels(BufferedImage img) {
		int n = 0;
		for (int x = 0; x < img.getWidth(); x++) {
			for (int y = 0; y < img.getHeight(); y++) {
				// The mask drops alpha, so only pure blue, 0x0000ff, is counted.
				n += (img.getRGB(x, y) & 0xffffff) == 0x0000ff ? 1 : 0;
			}
		}
		return n;
	}

	@Test
	void foundConnectionIsDrawnThick() {
		// The count before the search is the baseline for the thicker drawing.
		int plain = bluePixels(paint());
		TestGui.menu(gui, "Find ...");
		Find find = TestGui.last(Find.class); // in front, as a user sees it: it searches again when activated
		TestGui.edt(() -> TestGui.<JTextField>field(find, "findField").setText("Succession"));
		TestGui.click(find.getContentPane(), "Search");
		JTable table = TestGui.field(find, "foundTable");
		TestGui.edt(() -> {
			table.setRowSelectionInterval(0, 0);
			// Row 0 is selected, then a one-click mouse event is sent, as a real click would
			// deliver both.
			table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false));
		});
		TestGui.click(find.getContentPane(), "Go there");
		// More pure-blue pixels after Go there show the found connection is drawn thicker.
		assertTrue(bluePixels(paint()) > plain);
	}

	@Test
	void xAxisSpansTheDataWidthBesideTheScrollBar() {
		TestGui.edt(() -> {
			// Forty extra rows make the panel taller than its view, so the vertical scroll bar
			// appears.
			for (int i = 0; i < 40; i++) {
				gui.getRowData().appendRow(new Row());
			}
		});
		paint(); // the rows' height becomes the panel's preferred height
		TestGui.edt(() -> {
			// Revalidating the panel and then validating the scroll pane lays the bar out before
			// it is measured.
			gui.getTimePanel().revalidate();
			gui.getTimeScrollPane().validate();
		});
		paint();
		int bar = gui.getTimeScrollPane().getVerticalScrollBar().getWidth();
		assertTrue(bar > 0);
		XAxisPanel axis = gui.getXAxis();
		BufferedImage img = paint(axis);
		// the ticks end where the data ends, beside the scroll bar and the right margin
		int tickTop = axis.getHeight() - gui.getPreferences().getMarginBottom() - scaledXAxisHeight() + 1;
		int rightmost = 0;
		for (int x = 0; x < img.getWidth(); x++) {
			for (int y = tickTop; y < tickTop + 20; y++) {
				// Pure black pixels count as tick marks, and rightmost keeps the last column
				// found.
				if ((img.getRGB(x, y) & 0xffffff) == 0) {
					rightmost = x;
				}
			}
		}
		// The ticks may end at most 2 pixels past the panel width minus the bar and the right
		// margin.
		assertTrue(rightmost <= gui.getTimePanel().getWidth() - bar - gui.getPreferences().getMarginRight() + 2,
				rightmost + " with bar " + bar);
	}

	@Test
	void connectionsTabNamesTheOtherEnd() {
		TestGui.edt(() -> gui.showEventEditor(gui.getInput().getEventData().getEventByName("Roman Empire")));
		EventEditor ed = TestGui.last(EventEditor.class);
		List<String> headers = new ArrayList<>();
		// Reads the editor's private incoming and outgoing panels and the first column header of
		// each one's table, which between them must be Source and Destination.
		for (ConnectionsPanel p : new ConnectionsPanel[] {TestGui.field(ed, "incomingPanel"), TestGui.field(ed, "outgoingPanel")}) {
			headers.add(TestGui.find(p, JTable.class).getColumnName(0));
		}
		assertTrue(headers.contains("Source") && headers.contains("Destination"), headers.toString());
	}
}
