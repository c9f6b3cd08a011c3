package dordaNex;

import java.awt.Desktop;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.print.PrinterException;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Reports on untimed events, timelines, events and connections which are missing data according to the users preferences,
 * plus unused palette colors, empty rows and statistics<br>
 * The constructor builds the whole report as HTML in an internal buffer and shows it in a window.
 */
class ReportMissing extends JFrame {

	// Cultural Dynamics Report Writer Class:
	private static final long serialVersionUID = 1L;
	private CDgui ourGUI;
	private JFrame missingFrame;

	/**
	 * This holds the complete HTML document. It is rendered in the window, printed, and written
	 * out unchanged on export.
	 */
	private String buffer; // HTML of the report, appended to while building

	private String head = "<html><head><meta charset=\"UTF-8\"><title>Cultural Dynamics Missing Meta-Data Report</title>";
	private String styles = "<style type=\"text/css\">\n\tp{margin: 0px 0px 0px 0px; padding: 0px 0px 0px 0px;}\n\t" + ".indent"
			+ "{margin: 0px 0px 0px 30px;}\n" + "h1{margin: 12pt 0px 0px 0px; padding: 0px 0px 0px 0px; font-size:24pt;}\n"
			+ "h2{margin:  9pt 0px 0px 0px; padding: 0px 0px 0px 0px; font-size:18pt;}\n"
			+ "h3{margin:  7pt 0px 0px 0px; padding: 0px 0px 0px 0px; font-size:14pt;}\n"
			+ "h4(margin:  6pt 0px 0px 0px; padding: 0px 0px 0px 0px; font-size:12pt;)\n" + "</style>";

	private String body = "<body style=\"font-size:10pt;\">";

	// constants for sections of report
	private String headerUntimed = "Untimed Events";
	private String headerTimelines = "Timelines";
	private String headerEvents = "Events";
	private String headerConnections = "Connections";
	private String headerColors = "Unused Colors";
	private String headerRows = "Empty Rows";
	private String headerStatistics = "Statistics";

	// variables for the other panels
	private JButton exportButton = new JButton("Export");
	private String exportButtonTip = "Export report to an html file.";
	private JButton printButton = new JButton("Print");
	private String printButtonTip = "Print the summary report. Note the number of pages is not available in the print dialog.";
	private JButton closeButton = new JButton("Close");
	private String closeButtonTip = "Close the summary.";
	private FlowLayout flowLayoutCenter = new FlowLayout(FlowLayout.CENTER);
	/**
	 * An empty value means nothing has been exported yet from this window.
	 */
	private String currentExportDir = ""; // for export files
	private BufferedWriter outBuffer = null;
	private String newOverwriteDialog = "New output file already exists. Do you want to overwrite it?";
	
	// counting things within
	private int numUntimed;
	private int numTimelines;
	private int numEvents;
	private int numConnections;

	/**
	 * The constructor builds the whole report, section by section, from the current preferences
	 * and data, then shows the window. The report does not change after it is built.
	 */
	ReportMissing(CDgui mainGUI) {
		ourGUI = mainGUI;
		missingFrame = this;
		this.setTitle("Missing Meta-Data Report of " + ourGUI.getOpenFile());
		this.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent we) {
				ourGUI.getWindowManager().closeWindow();
			}
		});

		// establish the string that we'll append to with everything else and pass to
		// HTML stuff
		buffer = "";

		// header must go first
		appendString(head);
		appendString(styles);
		appendString("</head>"); // end of head

		appendString(body); // start of body

		// set up a time stamped header
		String tmpTimestamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()) + " with "
				+ ourGUI.getProgramName() + " version " + ourGUI.getProgramVersion();
		appendString(Utils.makeH1("Missing MetaData Report"));
		appendString("For file " + ourGUI.getOpenFile() + "<br>");
		appendString("File written at " + tmpTimestamp + "<br>");
		// The settings line echoes the preferences that decide which checks below run. "&lt"
		// renders as "<" before the minimum tag count for connections.
		appendString("Settings: " + "Description: " + Utils.makeHTMLCheckbox(ourGUI.getPreferences().getMissingDescription()) + " "
				+ "Links: " + Utils.makeHTMLCheckbox(ourGUI.getPreferences().getMissingLinks()) + " " + "Tags: "
				+ Utils.makeHTMLCheckbox(ourGUI.getPreferences().getMissingTags()) + " " + "Connection Name: "
				+ Utils.makeHTMLCheckbox(ourGUI.getPreferences().getMissingCnName()) + " " + "Connection with &lt "
				+ ourGUI.getPreferences().getMissingCnTags() + " Tags " + "Empty Rows: "
				+ Utils.makeHTMLCheckbox(ourGUI.getPreferences().getMissingEmptyRows()) + " " + "Statistics: "
				+ Utils.makeHTMLCheckbox(ourGUI.getPreferences().getMissingStats()) + "<br>");

		// make table of contents
		appendString(Utils.makeH2("Contents"));
		appendString(Utils.makeIntLink("toc_" + Utils.noSpace(headerUntimed), headerUntimed) + "<br>\n");
		appendString(Utils.makeIntLink("toc_" + Utils.noSpace(headerTimelines), headerTimelines) + "<br>\n");
		appendString(Utils.makeIntLink("toc_" + Utils.noSpace(headerEvents), headerEvents) + "<br>\n");
		appendString(Utils.makeIntLink("toc_" + Utils.noSpace(headerConnections), headerConnections) + "<br>\n");
		appendString(Utils.makeIntLink("toc_" + Utils.noSpace(headerColors), headerColors) + "<br>\n");
		// The Empty Rows and Statistics entries appear only when their preferences are set. This
		// matches the conditions on those sections further down.
		if (ourGUI.getPreferences().getMissingEmptyRows()) {
			appendString(Utils.makeIntLink("toc_" + Utils.noSpace(headerRows), headerRows) + "<br>\n");
		}
		if (ourGUI.getPreferences().getMissingStats()) {
			appendString(Utils.makeIntLink("toc_" + Utils.noSpace(headerStatistics), headerStatistics) + "<br>\n");
		}
		

		// first part: Untimed Events
		appendString(Utils.makeH2(headerUntimed));
		List<Event> untimedList = ourGUI.getInput().getEventData().getListOfUntimedEvents(false);
		// Sorting by sequence fixes the order in which untimed events appear in the report.
		EventData.sortEventsBySequence(untimedList);
		numUntimed = 0;

		for (int i = 0; i < untimedList.size(); i++) {
			Event ourEv = untimedList.get(i);
			String result = "";
			boolean oneMissing = false;
			// A null description and an empty one both count as missing. Each check runs only when
			// its preference is on, so with every preference off no event is listed.
			if (ourGUI.getPreferences().getMissingDescription() && ((ourEv.getDescription() == null)||(ourEv.getDescription().isEmpty()))) {
				result += "Description<br>\n";
				oneMissing = true;
			}
			if (ourGUI.getPreferences().getMissingLinks() && (ourEv.getLinks().size() == 0)) {
				result += "Links<br>\n";
				oneMissing = true;
			}
			if (ourGUI.getPreferences().getMissingTags() && (ourEv.getTags().getSize() == 0)) {
				result += "Tags<br>\n";
				oneMissing = true;
			}
			// Items with nothing missing get no heading, so each section lists only items with at
			// least one issue.
			if (oneMissing) { // only write if there's at least one issue
				appendString(Utils.makeH3(Utils.flatline(ourEv.getName())));
				appendString(result);
				numUntimed++;
			}
		}

		// next part: Timelines (events elsewhere)
		appendString(Utils.makeH2("Timelines"));
		EventData allEvents = ourGUI.getInput().getEventData();
		numTimelines = 0;
		List<Event> timelineList = allEvents.getListOfTimelines(true);

		for (int i = 0; i < timelineList.size(); i++) {
			Event ourTl = timelineList.get(i);
			boolean oneMissing = false;
			String result = "";
			if (ourGUI.getPreferences().getMissingDescription() && ((ourTl.getDescription() == null)||(ourTl.getDescription().isEmpty()))) {
				result += "Description<br>\n";
				oneMissing = true;
			}
			if (ourGUI.getPreferences().getMissingLinks() && (ourTl.getLinks().size() == 0)) {
				result += "Links<br>\n";
				oneMissing = true;
			}
			if (ourGUI.getPreferences().getMissingTags() && (ourTl.getTags().getSize() == 0)) {
				result += "Tags<br>\n";
				oneMissing = true;
			}
			if (oneMissing) { // only write if there's at least one issue
				numTimelines++;
				appendString(Utils.makeH3(Utils.flatline(ourTl.getName())));
				appendString(result);
			}
		}

		// next part: Events (events elsewhere)
		List<Event> events = allEvents.getListOfEventsOnly(true);
		numEvents = 0;
		appendString(Utils.makeH2("Events"));

		for (int i = 0; i < events.size(); i++) {
			Event ourEv = events.get(i);
			String result = "";
			boolean oneMissing = false;
			if (ourGUI.getPreferences().getMissingDescription() && ((ourEv.getDescription() == null)||(ourEv.getDescription().isEmpty()))) {
				result += "Description<br>\n";
				oneMissing = true;
			}
			if (ourGUI.getPreferences().getMissingLinks() && (ourEv.getLinks().size() == 0)) {
				result += "Links<br>\n";
				oneMissing = true;
			}
			if (ourGUI.getPreferences().getMissingTags() && (ourEv.getTags().getSize() == 0)) {
				result += "Tags<br>\n";
				oneMissing = true;
			}
			if (oneMissing) { // only write if there's at least one issue
				appendString(Utils.makeH3(Utils.flatline(ourEv.getName())));
				appendString(result);
				numEvents++;
			}
		}

		// next part: Connections
		numConnections = 0;
		appendString(Utils.makeH2("Connections"));
		ConnectionData connections = ourGUI.getInput().getConnections();
		// Sorting by name before the loop means connections are listed in name order. The colour
		// search below walks the same sorted data.
		connections.sortConnectionsByName();
		for (int i = 0; i < connections.getNumberOfConnections(); i++) {
			boolean oneMissing = false;
			Connection ourCn = connections.getConnection(i);
			String result = "";
			if (ourGUI.getPreferences().getMissingCnName()) { // name
				if ((ourCn.getName() == null)||(ourCn.getName().isEmpty())) { // then missing
					result += "Name<br>\n";
					oneMissing = true;
				}
			}
			if (ourGUI.getPreferences().getMissingDescription()) { // description
				if ((ourCn.getDescription() == null)||(ourCn.getDescription().isEmpty())) { // then missing
					result += "Description<br>\n";
					oneMissing = true;
				}
			}
			if (ourGUI.getPreferences().getMissingLinks()) { // links
				if (ourCn.getLinks().size() == 0) { // then missing
					result += "Links<br>\n";
					oneMissing = true;
				}
			}
			if (ourGUI.getPreferences().getMissingTags()) { // tags
				// A connection's tags are measured against the preferred minimum count rather than
				// against zero. With a minimum of 2, a connection holding one tag is listed as
				// "Less than 2 Tags: " followed by the tags it has.
				if (ourCn.getTags().getSize() < ourGUI.getPreferences().getMissingCnTags()) { // then missing
					result += "Less than " + ourGUI.getPreferences().getMissingCnTags() + " Tags: " + ourCn.getTags().getTagsAsString()
							+ "<br>\n";
					oneMissing = true;
				}
			}
			if (oneMissing) { // only write if there's at least one issue
				// The heading uses the connection's ID rather than its name, because the name
				// itself may be the thing reported missing.
				appendString(Utils.makeH3(ourCn.getNiceID()));
				appendString(result);
				numConnections++;
			}
		}

		// next part: color value
		appendString(Utils.makeH2(headerColors));

		// establish a palette
		Palette ourPalette = ourGUI.getPreferences().getPalette();
		String currentColor = "";

		// search through each entity
		for (int i = 0; i < ourPalette.getSize(); i++) {
			currentColor = ourPalette.getColorName(i);
			boolean currentFound = false; // set to true if the color is found
			for (int j = 0; j < allEvents.getTotalNumberOfEvents(); j++) {
				Event ourEv = allEvents.getEventByIndex(j);
				// Matching is exact string equality on colour names, and each event must return a
				// non-null colour.
				if (ourEv.getColor().equals(currentColor)) { // then we have a find
					currentFound = true;
					break;
				} else if (ourEv.getEventType().equals(CommonData.EventType.TIMELINE)) {
					// check for found in segments
					if (ourEv.getTlSegmentList() != null) { // then do sub-segments
						SegmentList ourSegs = ourEv.getTlSegmentList();
						for (int k = 0; k < ourSegs.getNumberOfSegments(); k++) {
							Segment seg = ourSegs.getASegment(k);
							if (seg.getColorFG().equals(currentColor) || seg.getColorOuterStart().equals(currentColor)
									|| seg.getColorOuterEnd().equals(currentColor) || seg.getColorInner().equals(currentColor)) {
								currentFound = true; // if we're here its been found
								break;
							}
						}
					}
				}
			}
			// Connections are searched only when no event or segment already used the colour.
			if (currentFound == false) { // then couldn't find it above so check connections
				for (int j = 0; j < connections.getNumberOfConnections(); j++) {
					Connection ourCn = connections.getConnection(j);
					if (ourCn.getColor().equals(currentColor)) { // then we have a find
						currentFound = true;
						break;
					}
				}
			}
			if (currentFound == false) { // if its not found now then write it into the report
				appendString(Utils.makeP(currentColor));
			}
		}

		// next part: Empty Rows if the setting is set
		if (ourGUI.getPreferences().getMissingEmptyRows()) {
			appendString(Utils.makeH2(headerRows));
			appendString("<span style=\"color:green\"> Green if \"Keep Row Empty\" is set, </span> "
					+ "<span style=\"color:red\">otherwise red</span>.<br>\n");
			RowData rows = ourGUI.getRowData();
			String emptyRows = "";
			for (int i = 0; i < rows.getSize(); i++) {
				if (rows.getRowByIndex(i).isRowEmpty()) {
					String color = "red";
					// Green marks an empty row that is meant to stay empty; any other empty row is
					// red.
					if (rows.getRowByIndex(i).getKeepRowEmpty()) {
						color = "green";
					}
					// Rows are shown counting from 1, so row index 0 appears as "1".
					emptyRows += "<span style=\"color:"+color+"\">" + (i + 1) + "</span> ";
				}
			}
			appendString(emptyRows);
		}

		// next part: Stats if the setting is set
		if (ourGUI.getPreferences().getMissingStats()) {
			appendString(Utils.makeH2(headerStatistics));
			appendString(numUntimed + " untimed events.<br>\n");
			appendString(numTimelines + " timelines.<br>\n");
			appendString(numEvents + " events.<br>\n");
			appendString(numConnections + " connections.<br>\n");
		}

		// clean up and build
		appendString("</body></html>");
		//build interface
		JEditorPane htmlPane = new JEditorPane("text/html", buffer);
		htmlPane.addHyperlinkListener(new HyperlinkListener() {

			public void hyperlinkUpdate(HyperlinkEvent hle) {

				// what's the hyperlinkevent ?
				if (HyperlinkEvent.EventType.ACTIVATED.equals(hle.getEventType())) {
					String ref = hle.getDescription();
					// A link starting with "#" scrolls within this pane. Anything else is handed
					// to the desktop browser, and any failure there, including a link with no URL
					// or a platform without desktop support, is only printed.
					if ((ref != null) && ref.startsWith("#")) { // then assume jump to reference in same page
						ref = ref.substring(1); // remove the #
						htmlPane.scrollToReference(ref);
					} else { // launch a browser
						try {
							Desktop desktop = Desktop.getDesktop();
							desktop.browse(hle.getURL().toURI());
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				}
			}

		});

		// Add it to a scroll pane and set it's position to the top.
		JScrollPane missingScrollPane = new JScrollPane(htmlPane);
		// Putting the caret at the start keeps the view at the top of the report rather than at
		// the end of the loaded text.
		htmlPane.setCaretPosition(0);
		htmlPane.setEditable(false);

		this.add(missingScrollPane);

		JPanel buttonPanel = new JPanel(flowLayoutCenter); // panel for the buttons on the bottom
		printButton.setToolTipText(printButtonTip);
		printButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent print) {
				try {
					// There is no header, and the footer shows the page number in place of {0}.
					htmlPane.print(null, new MessageFormat("Page - {0}"));
				} catch (PrinterException e) {
					e.printStackTrace();
				}
			}
		});

		exportButton.setToolTipText(exportButtonTip);
		exportButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// start at last directory used for this or the home dir
				if (currentExportDir == "") {
					currentExportDir = System.getProperty("user.home"); // start at home dir
				}
				JFileChooser expChooser = new JFileChooser(currentExportDir);
				expChooser.setDialogTitle("Save Report to HTML File");
				expChooser.setMultiSelectionEnabled(false);
				expChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
				FileNameExtensionFilter filter = new FileNameExtensionFilter("HTML files", "htm", "html");
				expChooser.setFileFilter(filter);
				expChooser.setFileHidingEnabled(true);

				// Show the save dialog
				int expChoice = expChooser.showSaveDialog(ourGUI);

				// Check they didn't cancel
				if (expChoice != JFileChooser.APPROVE_OPTION) {
					return;
				}

				// File is now selected, so attempt to open it
				File saveFile = expChooser.getSelectedFile();

				// Save that this as the last directory used
				currentExportDir = saveFile.getParent();

				// Check for overwriting
				if (saveFile.exists()) { // need to overwrite?
					int newOverwriteSelection = JOptionPane.showConfirmDialog(ourGUI, newOverwriteDialog,
							"That File Already Exists - overwrite it?", // Title
																		// bar

							JOptionPane.YES_NO_OPTION, // yes or no options
							JOptionPane.QUESTION_MESSAGE); // question mark
															// icon

					// Need to cancel?
					if (newOverwriteSelection != JOptionPane.YES_OPTION) {
						return;
					}

				}

				// Make the file writer
				try {
					saveFile.createNewFile();
					String path = saveFile.getAbsolutePath();
					// The file is written as UTF-8 to agree with the charset declared in the
					// report's head.
					Writer outWriter = new BufferedWriter(
							new OutputStreamWriter(new FileOutputStream(path), StandardCharsets.UTF_8));
					outBuffer = new BufferedWriter(outWriter);
				} catch (IOException ex) {
					JOptionPane.showMessageDialog(ourGUI, "Output File: IO Exception opening file for write" + ex.getMessage());
					return;
				}

				// Write the file
				try (Writer closing = outBuffer) {
					// The exported file holds exactly the HTML shown in the window.
					outBuffer.write(buffer); // write the report
					outBuffer.flush();
				} catch (Exception ex) {
					JOptionPane.showMessageDialog(ourGUI, "Output File: IO Exception writing file " + ex.getMessage());
				}
			}
		});

		closeButton.setToolTipText(closeButtonTip);
		closeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent close) {
				// The window manager is told before the frame is disposed. The title-bar close at
				// the top of the constructor also informs the window manager.
				ourGUI.getWindowManager().closeWindow();
				missingFrame.dispose();
			}
		});

		// Add the buttons to the panel and overall panel
		Box overallPanel = Box.createVerticalBox();
		buttonPanel.add(exportButton);
		buttonPanel.add(printButton);
		buttonPanel.add(closeButton);
		overallPanel.add(missingScrollPane);
		overallPanel.add(buttonPanel);

		this.add(overallPanel);

		setVisible(true);
		setSize(600, 600);
	}

	/**
	 * Append String into the internal buffer<br>
	 * with a newLine as well
	 * @param str
	 */
	private void appendString(String str) {
		// Each piece goes on its own line, so the exported HTML stays line-separated.
		buffer += str + "\n";
	}

}
