/*
 * Builds an HTML summary of the open file's untimed events, timelines, events, connections and
 * saved filters, then shows it in a read-only window with Export, Print and Close buttons. The
 * constructor calls getSummaryHTML once and keeps the result in buffer. That one string feeds both
 * the on-screen pane and any exported file, so both show the data as it stood when the window
 * opened. getSummaryHTML reads which parts to include from the preferences held by the main GUI
 * object, and uses makeConnectionEntry and escapeHtml for connection lines and user text. The
 * connection list it reads is shared with the rest of the program and is re-sorted in place while
 * the report is built.
 */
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
 * The whole report is built and the frame is shown from inside the constructor, so creating an
 * instance is all a caller does; there is no separate show or refresh step.
 */
class ReportSummary extends JFrame{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Main window object that supplies the open file name, the event and connection data, the
	 * saved filters, the intro text, the preferences and the window manager that is told when this
	 * frame closes.
	 */
	private CDgui ourGUI;
	private JFrame summaryFrame;
	/**
	 * Complete HTML of the report, built once in the constructor; the pane displays it and Export
	 * writes the same string, so exporting never rebuilds or re-filters the report.
	 */
	private String buffer;
		
	//HTML stuff
	private String head = "<html><head><meta charset=\"UTF-8\">\n<title>Cultural Dynamics Summary Report</title>";
	
	private String body = "<body style=\"font-size:10pt;\">";
		/**
		 * These header strings name the contents entries; the section headings further down repeat
		 * the same words as literals (only Saved Filters reuses the field), so a change here must
		 * be matched there or the contents labels stop matching the headings.
		 */
		private String headerIntroduction = "Introduction";
		private String headerUntimed = "Untimed Events";
		private String headerTimelines = "Timelines";
		private String headerEvents = "Events";
		private String headerConnections = "Connections";
		private String headerFilters = "Saved Filters";
		private String headerStatistics = "Statistics";
		
	//GUI stuff
	private FlowLayout flowLayoutCenter = new FlowLayout(FlowLayout.CENTER);
		
		/**
		 * Counts filled in by getSummaryHTML from the unfiltered lists and printed in the
		 * Statistics section; numUntimed is only assigned inside the untimed section, so when that
		 * section is off or empty it keeps its initial 0.
		 */
		private int numUntimed = 0;
		private int numTimelines = 0;
		private int numEvents = 0;
		private int numConnections = 0;
		
		private JButton exportButton = new JButton("Export");
			private String exportButtonTip = "Export report to an html file.";
		private JButton printButton = new JButton("Print");
			private String printButtonTip = "Print the summary report. "
					+ "Note the number of pages is not available in the print dialog.";
		private JButton closeButton = new JButton("Close");
			private String closeButtonTip = "Close the summary.";

	// Export GUI stuff
		private String currentExportDir = "";
		
		// File Writer
		private BufferedWriter outBuffer = null;
		
		// General use GUI responses:
		private String newOverwriteDialog = "New output file already exists. Do you want to overwrite it?";
		
	/**
	 * Takes the main GUI, builds the HTML report, wires the pane and the three buttons, then shows
	 * a 600 by 600 frame; the report content is fixed from this point on.
	 */
	ReportSummary(CDgui mainGUI){	
		this.ourGUI = mainGUI;
		// Kept as a field so the anonymous Close listener can dispose this frame by name.
		summaryFrame = this;
		
		this.summaryFrame.setTitle("Summary Report of "+ourGUI.getOpenFile());
	
		// Closing from the title bar reports the closure to the window manager, just as the Close
		// button does, so the manager's record of open windows stays in step either way.
		this.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent we) {
				ourGUI.getWindowManager().closeWindow();
			}
		});

		// The HTML has to exist before the editor pane is created, since the pane is constructed
		// with this string as its content.
		buffer = getSummaryHTML();
		
		// Declared final so the anonymous hyperlink and print listeners can reach it.
		final JEditorPane htmlPane = new JEditorPane("text/html", buffer);
		htmlPane.addHyperlinkListener(new HyperlinkListener() {
			@Override
			public void hyperlinkUpdate(HyperlinkEvent hle) {
				// Only a click (ACTIVATED) acts; hover enter and exit events also reach this
				// listener and are ignored.
				if (HyperlinkEvent.EventType.ACTIVATED.equals(hle.getEventType())) {
					String ref = hle.getDescription();
					// A description starting with # is a link inside the report, such as the
					// contents entries or the ev_ and cn_ cross links; stripping the # leaves the
					// name that scrollToReference looks for.
					if ( (ref != null) && ref.startsWith("#") ){
						// Scroll the page for references within this document
						ref = ref.substring(1); // skip #
						htmlPane.scrollToReference(ref);
					} else {
						// handle link to a URL
						try {
							// Any other link goes to the system browser through java.awt.Desktop;
							// any failure here, such as a missing desktop or a link with no URL,
							// is only printed as a stack trace and the window carries on.
							Desktop desktop = Desktop.getDesktop();
							desktop.browse(hle.getURL().toURI());
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				}
			}
		});
		JScrollPane summaryScrollPane = new JScrollPane(htmlPane);
		// Putting the caret at the start keeps the view at the top of the report rather than
		// wherever setting the text left it.
		htmlPane.setCaretPosition(0);
		htmlPane.setEditable(false);
		
		JPanel buttonPanel = new JPanel(flowLayoutCenter);	
		
		printButton.setToolTipText(printButtonTip);
		printButton.addActionListener(new ActionListener() {		
			public void actionPerformed(ActionEvent print) {
				try {
					// JTextComponent.print shows the system print dialog and prints the pane; the
					// null header means no page header, and the footer format fills {0} with the
					// page number, giving for example Page - 3. Its boolean result, false when the
					// user cancels, is not used.
					htmlPane.print(null,new MessageFormat("Page - {0}"));
				} catch (PrinterException e) {
					e.printStackTrace();
				}
			}
		});
		
		exportButton.setToolTipText(exportButtonTip);
		exportButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The field starts as the empty literal, so the first export opens in the user's
				// home directory; later exports start in the folder of the last chosen file, set
				// just after the dialog.
				if (currentExportDir == "") {
					currentExportDir = System.getProperty("user.home");}
				JFileChooser expChooser = new JFileChooser(currentExportDir);
				expChooser.setDialogTitle("Save Report to HTML File");
				expChooser.setMultiSelectionEnabled(false);
				expChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
				FileNameExtensionFilter filter = new FileNameExtensionFilter("HTML files", "htm", "html");
				expChooser.setFileFilter(filter);
				expChooser.setFileHidingEnabled(true);
				
				int expChoice = expChooser.showSaveDialog(ourGUI);
				// Cancel, closing the dialog or a dialog error all end the export with nothing
				// written.
				if (expChoice != JFileChooser.APPROVE_OPTION) {
					return;
				}
				
				// The chosen name is used as typed; the HTML filter only narrows what the dialog
				// lists and no .html extension is added.
				File saveFile = expChooser.getSelectedFile();
				currentExportDir = saveFile.getParent();
				// An existing file is only replaced after the user answers Yes; any other answer,
				// including closing the prompt, stops the export.
				if (saveFile.exists()) {
					int newOverwriteSelection = JOptionPane.showConfirmDialog(ourGUI,
							newOverwriteDialog, "That File Already Exists - overwrite it?", 
							JOptionPane.YES_NO_OPTION, 
							JOptionPane.QUESTION_MESSAGE);
					if (newOverwriteSelection != JOptionPane.YES_OPTION) { return; }
				}
				
				// Create the output file; an existing one is overwritten
				try {
					// FileOutputStream opened on the path truncates an existing file, which is how
					// the overwrite takes effect.
					saveFile.createNewFile();
					String path = saveFile.getAbsolutePath();
					// The file is written as UTF-8, matching the charset meta tag in head, so
					// non-ASCII names and text read back correctly in a browser.
					Writer outWriter =
							new BufferedWriter(
								new OutputStreamWriter(
									new FileOutputStream(path), StandardCharsets.UTF_8
								)
							);
					outBuffer = new BufferedWriter(outWriter);
				} catch (IOException ex) {
					JOptionPane.showMessageDialog(ourGUI,
							"Output File: IO Exception opening file for write" + ex.getMessage());
					return;
				}

				// The resource alias makes try-with-resources close outBuffer whether the write
				// succeeds or throws, which also flushes and closes the file stream beneath it.
				try (Writer closing = outBuffer) {
					// A write failure is shown to the user; the file is closed either way.
					outBuffer.write(buffer);
					outBuffer.flush();
				} catch (Exception ex) {
					JOptionPane.showMessageDialog(ourGUI, "Output File: IO Exception writing file " + ex.getMessage());
				}
				
			}
		});
		
		closeButton.setToolTipText(closeButtonTip);
		// Close first tells the window manager this window is gone and then disposes the frame,
		// releasing its native resources; the report string is not kept anywhere else.
		closeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent close) {
				// Mark this pane as closed
				ourGUI.getWindowManager().closeWindow();
				summaryFrame.dispose();
				
			}
		});
		
				
		// A vertical box stacks the scrolling report above the button row, so the buttons stay
		// visible as the report scrolls.
		Box overallPanel = Box.createVerticalBox();
		
		buttonPanel.add(exportButton);
		buttonPanel.add(printButton);
		buttonPanel.add(closeButton);
		
		overallPanel.add(summaryScrollPane);
		overallPanel.add(buttonPanel);
		
		this.add(overallPanel);
		// The frame is shown first and then sized; both happen at the end so every component is
		// already in place.
		this.setVisible(true);
		this.setSize(600, 600);			
	}

	/**
	 * Builds the full report by appending section after section to one string. Each optional part
	 * is switched by a summary preference, and the omit-empty preference drops headings whose
	 * content is empty. The filter preference limits items to those whose isShown is true. User
	 * text goes through escapeHtml, and internal links use ev_, cn_, fil_ and toc_ prefixes. Also
	 * sets the count fields and leaves the shared connection list sorted by ID.
	 */
	public String getSummaryHTML(){
		String htmlBuffer = "";
		
		//HTML and head for Report
		htmlBuffer = htmlBuffer + head;
		htmlBuffer = htmlBuffer + Utils.getHTMLstyles();
		htmlBuffer = htmlBuffer + "</head>";
		
		//Start writing body
				
		htmlBuffer = htmlBuffer + body;
		//Write headline and time stamp for report
		String tmpTimestamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) 
				+ " with " + ourGUI.getProgramName() + " version " + ourGUI.getProgramVersion();
		// The header block is the title, the file name, a timestamp with program name and version,
		// and a one-line record of every summary preference, so a saved report shows how it was
		// produced.
		htmlBuffer = htmlBuffer + Utils.makeH1("Summary Report");
		htmlBuffer = htmlBuffer + "For file "+ escapeHtml(String.valueOf(ourGUI.getOpenFile())) + "<br>";
		htmlBuffer = htmlBuffer + "File written at " + tmpTimestamp + "<br>";
		String currentFilter = "";
		// The active filter's name is only looked up and shown when filtering is switched on;
		// otherwise the Apply Filter box is followed by nothing.
		if (ourGUI.getPreferences().getSummaryFilter()) {
			currentFilter = escapeHtml(ourGUI.getFilterEditor().getActiveFilter().getName());
		}
		htmlBuffer = htmlBuffer + "Settings: "
				  +"Introduction: " +Utils.makeHTMLCheckbox(ourGUI.getPreferences().getSummaryIntro())+" "
				  +"Description: " +Utils.makeHTMLCheckbox(ourGUI.getPreferences().getSummaryDescription())+" "
				  +"Untimed Events: " +Utils.makeHTMLCheckbox(ourGUI.getPreferences().getSummaryUntimed())+" "
				  +"Links: " +Utils.makeHTMLCheckbox(ourGUI.getPreferences().getSummaryLinks())+" "
				  +"Tags: " +Utils.makeHTMLCheckbox(ourGUI.getPreferences().getSummaryTags())+" "
				  +"Icons: " +Utils.makeHTMLCheckbox(ourGUI.getPreferences().getSummaryIcons())+" "
				  +"Timeline Event List: " 
				  	+Utils.makeHTMLCheckbox(ourGUI.getPreferences().getSummaryTlEventList())+" "
				  +"Connections: " +Utils.makeHTMLCheckbox(ourGUI.getPreferences().getSummaryConnections())+" "
				  +"Statistics: " +Utils.makeHTMLCheckbox(ourGUI.getPreferences().getSummaryStats())+" "
				  +"Omit Emtpy Titles: " +Utils.makeHTMLCheckbox(ourGUI.getPreferences().getSummaryOmitEmpty())+" "
				  +"Apply Filter: " +Utils.makeHTMLCheckbox(ourGUI.getPreferences().getSummaryFilter())
				  					+" " + currentFilter +"<br>";
		
		// Collect lists of each object to display
		EventData allEvents = ourGUI.getInput().getEventData();
		// The true argument is passed to all three list getters in this method; the untimed list
		// is fetched here, before the contents list, because its size decides whether the Untimed
		// Events entry appears.
		List<Event> untimedList = allEvents.getListOfUntimedEvents(true);
		
		//Contents section
		htmlBuffer = htmlBuffer + Utils.makeH2("Contents");
		// Contents entries mirror the conditions of their sections below: Introduction and Untimed
		// Events appear only when their sections will be written, Statistics only when stats are
		// on. Timelines, Events, Connections and Saved Filters are always listed, because those
		// sections are always written.
		if (ourGUI.getPreferences().getSummaryIntro()){
		  if (!ourGUI.getIntroText().equals("") || 
				(ourGUI.getIntroText().equals("") && !ourGUI.getPreferences().getSummaryOmitEmpty())){	
			// Each entry targets toc_ plus the header text passed through Utils.noSpace; for
			// example Saved Filters gives toc_ plus the result of noSpace on that text.
			htmlBuffer = htmlBuffer + Utils.makeIntLink("toc_"+Utils.noSpace(headerIntroduction),headerIntroduction)+"<br>\n";
		  }
		}
		if (ourGUI.getPreferences().getSummaryUntimed() && untimedList.size() !=0){
			htmlBuffer = htmlBuffer + Utils.makeIntLink("toc_"+Utils.noSpace(headerUntimed),headerUntimed)+"<br>\n";
		}
		htmlBuffer = htmlBuffer + Utils.makeIntLink("toc_"+Utils.noSpace(headerTimelines),headerTimelines)+"<br>\n";
		htmlBuffer = htmlBuffer + Utils.makeIntLink("toc_"+Utils.noSpace(headerEvents),headerEvents)+"<br>\n";
		htmlBuffer = htmlBuffer + Utils.makeIntLink("toc_"+Utils.noSpace(headerConnections),headerConnections)+"<br>\n";
		htmlBuffer = htmlBuffer + Utils.makeIntLink("toc_"+Utils.noSpace(headerFilters),headerFilters)+"<br>\n";
		if (ourGUI.getPreferences().getSummaryStats()) {
			htmlBuffer = htmlBuffer + Utils.makeIntLink("toc_"+Utils.noSpace(headerStatistics),headerStatistics)+"<br>\n";
		}

	//Introduction section
		if (ourGUI.getPreferences().getSummaryIntro()){
		  // The condition reduces to: text present, or omit-empty off. So an empty intro with
		  // omit-empty on writes nothing, while with omit-empty off it writes the heading and an
		  // empty body.
		  if (!ourGUI.getIntroText().equals("") || 
				  (ourGUI.getIntroText().equals("") && !ourGUI.getPreferences().getSummaryOmitEmpty())) {
			htmlBuffer = htmlBuffer + Utils.makeH2("Introduction");
			// Escapes are decoded first so any characters they produce are escaped too; newlines
			// become br tags only after escaping, so those tags are not turned into text.
			String tmp = escapeHtml(Utils.decodeEscapes(ourGUI.getIntroText()));
			tmp = tmp.replace("\n", "<br>");
			htmlBuffer = htmlBuffer + tmp;
		  }
		}
		
	//Untimed Event section
		if (ourGUI.getPreferences().getSummaryUntimed() && untimedList.size() != 0) {
			htmlBuffer = htmlBuffer + Utils.makeH2("Untimed Events");
			// Sorts the fetched list in place before output.
			EventData.sortEventsBySequence(untimedList);
			// Taken from the unfiltered list, so the statistic counts every untimed event even
			// when the filter hides some.
			numUntimed = untimedList.size();
			for (int i = 0; i < untimedList.size(); i++) {
				Event ourEv = untimedList.get(i);
				// With the filter preference off every item is written; with it on only items
				// whose isShown is true are written. The same test guards timelines, events and
				// connections below.
				if (ourEv.isShown() || !ourGUI.getPreferences().getSummaryFilter()) {
				htmlBuffer = htmlBuffer + Utils.makeH3("Untimed: " + Utils.makeAnchor("ev_", escapeHtml(ourEv.getName())));
				if (ourGUI.getPreferences().getSummaryDescription()) {
					// Same rule as the intro: a Description heading appears when the text is
					// non-empty or omit-empty is off, the same test used for every description
					// below.
					if (!ourEv.getDescription().equals("") || 
							(ourEv.getDescription().equals("") && !ourGUI.getPreferences().getSummaryOmitEmpty())) {
						String tmp = escapeHtml(Utils.decodeEscapes(ourEv.getDescription()));
						tmp = tmp.replace("\n", "<br>");
						htmlBuffer = htmlBuffer + Utils.makeH4("Description");
						htmlBuffer = htmlBuffer + Utils.makeP(tmp);
					}
				}

				if (ourGUI.getPreferences().getSummaryLinks()) {
					// With omit-empty off a Links heading is written even for zero links, followed
					// by no entries; each link writes its text and a URL paragraph in which the
					// escaped URL is both the target and the visible text.
					if (ourEv.getLinks().size() != 0 || 
						(ourEv.getLinks().size() == 0 && !ourGUI.getPreferences().getSummaryOmitEmpty())) {
						htmlBuffer = htmlBuffer + Utils.makeH4("Links");
						for (int j = 0; j < ourEv.getLinks().size(); j++) {
							htmlBuffer = htmlBuffer + Utils.makeP("Text: " + escapeHtml(ourEv.getLinks().get(j).getText()));
							htmlBuffer = htmlBuffer + Utils.makeP("URL:" + Utils.makeExtLink(escapeHtml(ourEv.getLinks().get(j).getURL()),
											escapeHtml(ourEv.getLinks().get(j).getURL())));
						}
					}
				}

				if (ourGUI.getPreferences().getSummaryTags()) {
					if (ourEv.getTags().getSize() != 0 ||
							(ourEv.getTags().getSize() == 0 && !ourGUI.getPreferences().getSummaryOmitEmpty())) {
						htmlBuffer = htmlBuffer + Utils.makeH4("Tags");
						// Each tag is preceded by a space, so tags a and b give the paragraph text
						// " a b".
						String[] tagsArray = ourEv.getTags().getTagsAsArray();
						String tmp = "";
						for (int j = 0; j < tagsArray.length; j++) {
							tmp = tmp + " " + escapeHtml(tagsArray[j]);
						}
						htmlBuffer = htmlBuffer + Utils.makeP(tmp);
					}
				}

				// The connections block below is repeated for timelines and events: an optional
				// count pass, then a heading and one line per matching connection.
				if (ourGUI.getPreferences().getSummaryConnections()) {
					
					ConnectionData connections = ourGUI.getInput().getConnections();
					int connectedCount = 0;
					// The count pass only runs under omit-empty and matches by name, counting
					// connections whose source or destination name equals this item's name.
					if (ourGUI.getPreferences().getSummaryOmitEmpty()) {
						for (int k = 0; k < connections.getNumberOfConnections(); k++) {
						  Connection ourCn = connections.getConnection(k);
						  if (ourCn.getDestEvent().getName().equals(ourEv.getName())
							|| ourCn.getSourceEvent().getName().equals(ourEv.getName())) {
							connectedCount++;
						  }
						}
					}
					// A heading is written when omit-empty is off or the name count found at least
					// one; lines are then picked by Connection equals, so a connection that starts
					// and ends at this item writes both a To and a From line.
					if (!ourGUI.getPreferences().getSummaryOmitEmpty() || (connectedCount != 0)) {
						htmlBuffer = htmlBuffer + Utils.makeH4("Connections");
						// This reorders the shared connection list in place; the Connections
						// section later re-sorts by ID before numbering, so that later sort must
						// stay after every call here.
						connections.sortConnectionsByName();
						for (int k = 0; k < connections.getNumberOfConnections(); k++) {
							Connection ourCn = connections.getConnection(k);
							if (ourCn.getSourceEvent().equals(ourEv)) { // To another from this event
								htmlBuffer = htmlBuffer + makeConnectionEntry(ourCn, "To");
							}
							if (ourCn.getDestEvent().equals(ourEv)) { // From another to this one
								htmlBuffer = htmlBuffer + makeConnectionEntry(ourCn, "From");
							}
						}
					}
				}
			}
		  }
		}
		
	
		//Timeline section
		
		htmlBuffer = htmlBuffer + Utils.makeH2("Timelines");
		// The timeline count is the size of the full list, before the filter test, matching the
		// unfiltered note in Statistics.
		List<Event> timelineList = allEvents.getListOfTimelines(true);
		numTimelines = timelineList.size();
		for(int i=0; i<numTimelines; i++){
			Event ourTl = timelineList.get(i);
			if (ourTl.isShown() || !ourGUI.getPreferences().getSummaryFilter()) {
				htmlBuffer = htmlBuffer + Utils.makeH3("Timeline: " + Utils.makeAnchor("ev_",escapeHtml(ourTl.getName())));
				
				//Format dates & times
				if (ourTl.getDates().getLateStartDate()==null){
					// With no late start date a single Start line is written; otherwise an
					// Earliest Start and Latest Start pair. The end date below follows the same
					// pattern, and timelines always write an end line.
					htmlBuffer = htmlBuffer + Utils.makeP("Start: "
								+ Utils.dayFormatter.format(ourTl.getDates().getEarlyStartDate()));}
				else {
					htmlBuffer = htmlBuffer + Utils.makeP("Earliest Start: "
							+ Utils.dayFormatter.format(ourTl.getDates().getEarlyStartDate())
							+ " Latest Start: "
							+ Utils.dayFormatter.format(ourTl.getDates().getLateStartDate()));
				}
				
				if (ourTl.getDates().getLateEndDate()==null){
					htmlBuffer = htmlBuffer + Utils.makeP("End:" 
							+ Utils.dayFormatter.format(ourTl.getDates().getEarlyEndDate()));}
				else{
					htmlBuffer = htmlBuffer + Utils.makeP("Earliest End: "
							+ Utils.dayFormatter.format(ourTl.getDates().getEarlyEndDate())
							+ " Latest End: "
							+ Utils.dayFormatter.format(ourTl.getDates().getLateEndDate()));
				}
				
				//Write segment if segment list exists
				if(ourTl.getTlSegmentList() != null){
					// Segment headings and dates are only written when the timeline has a segment
					// list; each segment writes its escaped text and indented start and end lines
					// chosen the same way as the timeline's.
					htmlBuffer = htmlBuffer + Utils.makeH3("Segments: ");
					SegmentList ourSegs = ourTl.getTlSegmentList();
					for(int j=0; j<ourSegs.getNumberOfSegments(); j++){
						Segment seg = ourSegs.getASegment(j);
						htmlBuffer = htmlBuffer + Utils.makeP(escapeHtml(seg.getText()));
						if(seg.getDates().getLateStartDate()==null){
							htmlBuffer = htmlBuffer + Utils.makePindent("Start: "
										+Utils.dayFormatter.format(seg.getDates().getEarlyStartDate()));}									
						else{
							htmlBuffer = htmlBuffer + Utils.makePindent("Earliest Start: "
									+ Utils.dayFormatter.format(seg.getDates().getEarlyStartDate())
									+" Latest Start: "
									+ Utils.dayFormatter.format(seg.getDates().getLateStartDate()));
						}
						
						if(seg.getDates().getLateEndDate()==null){
							htmlBuffer = htmlBuffer + Utils.makePindent("End:" 
									+ Utils.dayFormatter.format(seg.getDates().getEarlyEndDate()));}									
						else {
							htmlBuffer = htmlBuffer + Utils.makePindent("Earliest End: "
										+ Utils.dayFormatter.format(seg.getDates().getEarlyEndDate())
										+" Latest End: "
										+ Utils.dayFormatter.format(seg.getDates().getLateEndDate()));
						}

					}
				}
				
				if (ourGUI.getPreferences().getSummaryDescription()) {
					if (!ourTl.getDescription().equals("") || 
							(ourTl.getDescription().equals("") && !ourGUI.getPreferences().getSummaryOmitEmpty())) {
						String tmp = escapeHtml(Utils.decodeEscapes(ourTl.getDescription()));
						tmp = tmp.replace("\n", "<br>");
						htmlBuffer = htmlBuffer + Utils.makeH4("Description");
						htmlBuffer = htmlBuffer + Utils.makeP(tmp);
					}
				}

				if (ourGUI.getPreferences().getSummaryLinks()) {
					if (ourTl.getLinks().size() != 0 || 
						(ourTl.getLinks().size() == 0 && !ourGUI.getPreferences().getSummaryOmitEmpty())) {
						htmlBuffer = htmlBuffer + Utils.makeH4("Links");
						for (int j = 0; j < ourTl.getLinks().size(); j++) {
							htmlBuffer = htmlBuffer + Utils.makeP("Text: " + escapeHtml(ourTl.getLinks().get(j).getText()));
							htmlBuffer = htmlBuffer + Utils.makeP("URL:" + Utils.makeExtLink(escapeHtml(ourTl.getLinks().get(j).getURL()), escapeHtml(ourTl.getLinks().get(j).getURL())));
						}
					}
				}

				if (ourGUI.getPreferences().getSummaryIcons()) {
					// The heading appears when a start or end icon exists, or omit-empty is off;
					// each present icon writes its description, so a timeline with only an end
					// icon shows just an End line.
					if ((ourTl.getIcon() != null || ourTl.getEndIcon() != null) ||
						(ourTl.getIcon() == null && ourTl.getEndIcon() == null && !ourGUI.getPreferences().getSummaryOmitEmpty())) {
						htmlBuffer = htmlBuffer + Utils.makeH4("Icons");
						if (ourTl.getIcon() != null) {
							htmlBuffer = htmlBuffer + Utils.makeP("Start: " + escapeHtml(ourTl.getIcon().getDescription()));
						}
						if (ourTl.getEndIcon() != null) {
							htmlBuffer = htmlBuffer + Utils.makeP("End: " + escapeHtml(ourTl.getEndIcon().getDescription()));
						}
					}
				}

				if (ourGUI.getPreferences().getSummaryTags()) {
					if (ourTl.getTags().getSize() != 0 || 
						(ourTl.getTags().getSize() == 0 && !ourGUI.getPreferences().getSummaryOmitEmpty())){
						htmlBuffer = htmlBuffer + Utils.makeH4("Tags");
						String[] tagsArray = ourTl.getTags().getTagsAsArray();
						String tmp = "";
						for (int j = 0; j < tagsArray.length; j++) {
							tmp = tmp + " " + escapeHtml(tagsArray[j]);
						}
						htmlBuffer = htmlBuffer + Utils.makeP(tmp);
					}
				}

				if (ourGUI.getPreferences().getSummaryTlEventList()) {
					// With omit-empty off the heading is written even when the event list is null,
					// which is why the null check is repeated before the loop.
					if (!ourGUI.getPreferences().getSummaryOmitEmpty() || 
					    (ourTl.getTlEventList() != null && ourTl.getTlEventList().getNumberOfEventsOnly() != 0)){
					   htmlBuffer = htmlBuffer + Utils.makeH4("Timeline Events");
					   if (ourTl.getTlEventList() != null) {
						   for (int j = 0; j < ourTl.getTlEventList().getNumberOfEventsOnly(); j++) {
							   Event ourEv = ourTl.getTlEventList().getEventByIndex(j);
							   String dstName = escapeHtml(ourEv.getName());
							   // The target is built from the escaped name, the same form passed
							   // to Utils.makeAnchor for the event headings, so the link and the
							   // anchor start from identical text.
							   String dstTarget = "ev_" + Utils.noSpace(dstName);
							   htmlBuffer = htmlBuffer + Utils.makeP(Utils.makeIntLink(dstTarget, dstName));
						   }
					   }
					}
				}

				if (ourGUI.getPreferences().getSummaryConnections()) {
				 	
					// Same connection logic as for untimed events, matched against this timeline.
					ConnectionData connections = ourGUI.getInput().getConnections();
					int connectedCount = 0;
					if (ourGUI.getPreferences().getSummaryOmitEmpty()) {
						for (int j = 0; j < connections.getNumberOfConnections(); j++) {
							Connection ourCn = connections.getConnection(j);
							if (ourCn.getDestEvent().getName().equals(ourTl.getName())
									|| ourCn.getSourceEvent().getName().equals(ourTl.getName())) {
								connectedCount++;
							}
						}
					}
					if (!ourGUI.getPreferences().getSummaryOmitEmpty() || (connectedCount != 0)) {
						htmlBuffer = htmlBuffer + Utils.makeH4("Connections");
						connections.sortConnectionsByName();
						for (int j = 0; j < connections.getNumberOfConnections(); j++) {
							Connection ourCn = connections.getConnection(j);
							if (ourCn.getSourceEvent().equals(ourTl)) { // To another from this event
								htmlBuffer = htmlBuffer + makeConnectionEntry(ourCn, "To");
							}
							if (ourCn.getDestEvent().equals(ourTl)) { // From another to this one
								htmlBuffer = htmlBuffer + makeConnectionEntry(ourCn, "From");
							}
						}
					}
				}
			}
		}
		
		//Event section
				
		htmlBuffer = htmlBuffer + Utils.makeH2("Events");
		// Events here are those returned by getListOfEventsOnly, a list kept apart from the
		// untimed and timeline lists above.
		List<Event> eventsList = allEvents.getListOfEventsOnly(true);
		numEvents = eventsList.size();
		for(int i=0; i<numEvents; i++){
			Event ourEv = eventsList.get(i);
			if (ourEv.isShown() || !ourGUI.getPreferences().getSummaryFilter()) {
				String parentTimeline = "";
				// Events that belong to a timeline get a link back to it; the link text follows
				// the H3 rather than sitting inside it, because it is appended after the makeH3
				// call.
				if(ourEv.getEventType().equals(CommonData.EventType.TIMELINE_EVENT)){
					String srcName = escapeHtml(ourEv.getEventTimeline().getName());
					String srcTarget = "ev_" + srcName;
					parentTimeline = " in Timeline  " + Utils.makeIntLink(Utils.noSpace(srcTarget), srcName);
				}
				htmlBuffer = htmlBuffer + Utils.makeH3(ourEv.getEventTypeAsName() + ": " 
						+ Utils.makeAnchor("ev_",escapeHtml(ourEv.getName()))) + parentTimeline;
				
				//Write dates; the end date only if it exists
				if(ourEv.getDates().getLateStartDate()==null){
					htmlBuffer = htmlBuffer + Utils.makeP("Start: "
							+ Utils.dayFormatter.format(ourEv.getDates().getEarlyStartDate()));}
				else{
					htmlBuffer = htmlBuffer + Utils.makeP("Earliest Start: "
							+ Utils.dayFormatter.format(ourEv.getDates().getEarlyStartDate())
							+ " Latest Start: "
							+ Utils.dayFormatter.format(ourEv.getDates().getLateStartDate()));
				}
				// An event without an early end date writes no end line at all, unlike timelines.
				if (ourEv.getDates().getEarlyEndDate()!=null){					
					if(ourEv.getDates().getLateEndDate()==null){
						htmlBuffer = htmlBuffer + Utils.makeP("End:"
								+ Utils.dayFormatter.format(ourEv.getDates().getEarlyEndDate()));}
					else{
						htmlBuffer = htmlBuffer + Utils.makeP("Earliest End: "
								+ Utils.dayFormatter.format(ourEv.getDates().getEarlyEndDate())
								+ " Latest End: "
								+ Utils.dayFormatter.format(ourEv.getDates().getLateEndDate()));
					}
				}

				// Events carry one icon; with omit-empty off an Icon heading is written even when
				// the icon is null.
				if (ourGUI.getPreferences().getSummaryIcons()) {
					if ((ourEv.getIcon() != null) ||
						(ourEv.getIcon() == null && !ourGUI.getPreferences().getSummaryOmitEmpty())) {
						htmlBuffer = htmlBuffer + Utils.makeH4("Icon");
						if (ourEv.getIcon() != null) {
							htmlBuffer = htmlBuffer + Utils.makeP("Start: " + escapeHtml(ourEv.getIcon().getDescription()));
						}
					}
				}

				if (ourGUI.getPreferences().getSummaryTags()) {
					if (ourEv.getTags().getSize() != 0 || 
						(ourEv.getTags().getSize() == 0 && !ourGUI.getPreferences().getSummaryOmitEmpty())) {
						htmlBuffer = htmlBuffer + Utils.makeH4("Tags");
						String[] tagsArray = ourEv.getTags().getTagsAsArray();
						String tmp = "";
						for (int j = 0; j < tagsArray.length; j++) {
							tmp = tmp + " " + escapeHtml(tagsArray[j]);
						}
						htmlBuffer = htmlBuffer + Utils.makeP(tmp);
					}
				}

				if (ourGUI.getPreferences().getSummaryDescription()) {
					if (!ourEv.getDescription().equals("") ||
							(ourEv.getDescription().equals("") && !ourGUI.getPreferences().getSummaryOmitEmpty())) {
						String tmp = escapeHtml(Utils.decodeEscapes(ourEv.getDescription()));
						tmp = tmp.replace("\n", "<br>");
						htmlBuffer = htmlBuffer + Utils.makeH4("Description");
						htmlBuffer = htmlBuffer + Utils.makeP(tmp);
					}
				}

				if (ourGUI.getPreferences().getSummaryLinks()) {
					if (ourEv.getLinks().size() != 0 || 
						(ourEv.getLinks().size() == 0 && !ourGUI.getPreferences().getSummaryOmitEmpty())) {
						htmlBuffer = htmlBuffer + Utils.makeH4("Links");
						for (int j = 0; j < ourEv.getLinks().size(); j++) {
							htmlBuffer = htmlBuffer + Utils.makeP("Text: " + escapeHtml(ourEv.getLinks().get(j)
											.getText()));
							htmlBuffer = htmlBuffer + Utils.makeP("URL: " + Utils.makeExtLink(
											escapeHtml(ourEv.getLinks().get(j).getURL()), escapeHtml(ourEv.getLinks().get(j).getURL())));
						}
					}
				}
								
				/* Look up connections to print */
				if (ourGUI.getPreferences().getSummaryConnections()) {	
					// Same connection logic as for untimed events, matched against this event.
					ConnectionData connections = ourGUI.getInput().getConnections();
					int connectedCount = 0;
					if (ourGUI.getPreferences().getSummaryOmitEmpty()) {
						for (int k = 0; k < connections.getNumberOfConnections(); k++) {
							Connection ourCn = connections.getConnection(k);
							if (ourCn.getDestEvent().getName().equals(ourEv.getName())
									|| ourCn.getSourceEvent().getName().equals(ourEv.getName())) {
								connectedCount++;
							}
						}
					}
					if (!ourGUI.getPreferences().getSummaryOmitEmpty() || (connectedCount != 0)) {
						htmlBuffer = htmlBuffer + Utils.makeH4("Connections");
						connections.sortConnectionsByName();
						for (int k = 0; k < connections.getNumberOfConnections(); k++) {
							Connection ourCn = connections.getConnection(k);
							if (ourCn.getSourceEvent().equals(ourEv)) { // To another from this event
								htmlBuffer = htmlBuffer + makeConnectionEntry(ourCn, "To");
							}
							if (ourCn.getDestEvent().equals(ourEv)) { // From another to this one
								htmlBuffer = htmlBuffer + makeConnectionEntry(ourCn, "From");
							}
						}
					}
				}
			}
		}
		
		//Connection section
				
		htmlBuffer = htmlBuffer + Utils.makeH2("Connections");
		ConnectionData connections = ourGUI.getInput().getConnections();
		// Earlier per-item sections left the shared list sorted by name; sorting by ID here gives
		// this section its ID order and leaves that order in place after the report.
		connections.sortConnectionsByID();
		numConnections = connections.getNumberOfConnections();
		for(int i=0; i<numConnections; i++){
			Connection ourCn = connections.getConnection(i);
			if (ourCn.isShown() || !ourGUI.getPreferences().getSummaryFilter()) {
				// The cn_ anchor made here is what makeConnectionEntry links to, both built from
				// cn_ plus the connection ID.
				String anchor = "cn_" + ourCn.getID();
				htmlBuffer = htmlBuffer + Utils.makeH3("Connection: " 
										+ Utils.makeCnAnchor(anchor,ourCn.getNiceID()));	
				// The name line is written when a name exists or omit-empty is off, and passes
				// through Utils.flatline before escaping.
				if (!ourCn.getName().equals("") || !ourGUI.getPreferences().getSummaryOmitEmpty()) {
					htmlBuffer = htmlBuffer + "Name: " + escapeHtml(Utils.flatline(ourCn.getName()));
				}
										
				// Whitespace is stripped from the raw name with a regex before escaping, so a name
				// like Big Fire gives the link target ev_BigFire.
				String sourceText = ourCn.getSourceEvent().getEventTypeAsName() 
								+ ": " 
								+ Utils.makeIntLink("ev_"+escapeHtml(ourCn.getSourceEvent().getName().replaceAll("\\s+", "")),
													escapeHtml(ourCn.getSourceEvent().getName()));
				htmlBuffer = htmlBuffer + Utils.makeP("From: " + sourceText);
				// A source date is only written when the source is a timeline and its source
				// timeline point value is 1; the destination date below uses the same test with
				// its own fields.
				if(ourCn.getSourceEvent().getEventType().equals(CommonData.EventType.TIMELINE)
					&& ourCn.getSourceTimelinePoint() == 1){
					if (ourCn.getDates().getSrcLateDate()==null){
					  htmlBuffer = htmlBuffer + Utils.makeP("Date: " 
								+ Utils.dayFormatter.format(ourCn.getDates().getSrcEarlyDate()));					
					}
					else {
						  htmlBuffer = htmlBuffer + Utils.makeP("Earliest Start: " 
									+ Utils.dayFormatter.format(ourCn.getDates().getSrcEarlyDate())
									+ " Latest Start: "
									+ Utils.dayFormatter.format(ourCn.getDates().getSrcLateDate()));																		
					}
				}
				String destinationText =  ourCn.getDestEvent().getEventTypeAsName() 
						+ ": " 
						+ Utils.makeIntLink("ev_"+escapeHtml(ourCn.getDestEvent().getName().replaceAll("\\s+", "")), 
			  								  escapeHtml(ourCn.getDestEvent().getName()));				
				htmlBuffer = htmlBuffer + Utils.makeP("To: " + destinationText);
				if(ourCn.getDestEvent().getEventType().equals(CommonData.EventType.TIMELINE)
					&& ourCn.getDestTimelinePoint() == 1){
					if(ourCn.getDates().getDstLateDate() == null){
						htmlBuffer = htmlBuffer + Utils.makeP("Date: " 
								+ Utils.dayFormatter.format(ourCn.getDates().getDstEarlyDate()));					
					}
					else {
						  htmlBuffer = htmlBuffer + Utils.makeP("Earliest Start: " 
									+ Utils.dayFormatter.format(ourCn.getDates().getDstEarlyDate())
									+ " Latest Start: "
									+ Utils.dayFormatter.format(ourCn.getDates().getDstLateDate()));																		
					}
				}
				if (ourGUI.getPreferences().getSummaryTags()) {
					if (ourCn.getTags().getSize() != 0 || 
						(ourCn.getTags().getSize() == 0 && !ourGUI.getPreferences().getSummaryOmitEmpty())) {
						htmlBuffer = htmlBuffer + Utils.makeH4("Tags");
						String[] tagsArray = ourCn.getTags().getTagsAsArray();
						String tmp = "";
						for (int j = 0; j < tagsArray.length; j++) {
							tmp = tmp + " " + escapeHtml(tagsArray[j]);
						}
						htmlBuffer = htmlBuffer + Utils.makeP(tmp);
					}
				}

				if (ourGUI.getPreferences().getSummaryDescription()) {
					if (!ourCn.getDescription().equals("") ||
							(ourCn.getDescription().equals("") && !ourGUI.getPreferences().getSummaryOmitEmpty())) {
						String tmp = escapeHtml(Utils.decodeEscapes(ourCn.getDescription()));
						tmp = tmp.replace("\n", "<br>");
						htmlBuffer = htmlBuffer + Utils.makeH4("Description");
						htmlBuffer = htmlBuffer + Utils.makeP(tmp);
					}
				}

				if (ourGUI.getPreferences().getSummaryLinks()) {
					if (ourCn.getLinks().size() != 0 ||
						(ourCn.getLinks().size() == 0 && !ourGUI.getPreferences().getSummaryOmitEmpty())) {
						htmlBuffer = htmlBuffer + Utils.makeH4("Links");
						for (int j = 0; j < ourCn.getLinks().size(); j++) {
							htmlBuffer = htmlBuffer + Utils.makeP("Text: " + escapeHtml(ourCn.getLinks().get(j)
									.getText()));
							htmlBuffer = htmlBuffer + Utils.makeP("URL: " + Utils.makeExtLink(
									escapeHtml(ourCn.getLinks().get(j).getURL()), escapeHtml(ourCn.getLinks().get(j).getURL())));
						}
					}
				}
			  }
		  	}
		
		
		//Saved Filter section
		
		SavedFilterData ourFilters = ourGUI.getSavedFilterData();
		// Saved filters are listed with no filter test and no preference switch.
		htmlBuffer = htmlBuffer + Utils.makeH2(headerFilters);
		// Each filter gets a fil_ anchor heading followed by its stages, written inline on one
		// line without breaks.
		for(int i=0; i<ourFilters.getNumFilters(); i++){
			Filter filter = ourFilters.getSavedFilterByIndex(i);
			String filterName = escapeHtml(filter.getName());
			htmlBuffer = htmlBuffer + Utils.makeH3(Utils.makeAnchor("fil_", filterName)); 
			for(int j=0; j<filter.getNumFilterStages(); j++){
				String logic = String.valueOf(filter.getLogic(j));
				if(logic=="NOP")logic=""; // Show no logic text for NOP
				FilterEditor.Operation op = filter.getOperation(j);
				// Each stage adds its logic text and then its operation, converted by string
				// concatenation; the stage's saved tags follow, each preceded by a space.
				htmlBuffer = htmlBuffer + " " + logic + " " + op;				
				// add tag if any
				String[] tagsArray = filter.getFilterStageSaved(j).getTags().getTagsAsArray();
				for (int k = 0; k < tagsArray.length; k++) {
					htmlBuffer = htmlBuffer + " "+
							escapeHtml(tagsArray[k]);
				}					
			}			
		}

		//Statistics section		
		if (ourGUI.getPreferences().getSummaryStats()) {
			htmlBuffer = htmlBuffer+Utils.makeH2("Statistics");
			// The counts come from the full lists, so when a filter is active a note says they are
			// unfiltered.
			if (ourGUI.getPreferences().getSummaryFilter()) {
				htmlBuffer = htmlBuffer+"Note: numbers are unfiltered.<br>\n";
			}
			htmlBuffer = htmlBuffer+numUntimed + " untimed events.<br>\n";
			htmlBuffer = htmlBuffer+numTimelines + " timelines.<br>\n";
			htmlBuffer = htmlBuffer+numEvents + " events.<br>\n";
			// Read from the connection list again rather than from numConnections; both hold the
			// same value at this point.
			htmlBuffer = htmlBuffer+connections.getNumberOfConnections() + " connections.<br>\n";
			htmlBuffer = htmlBuffer+ourFilters.getNumFilters() + " filters.<br>\n";
		}
		
		//Close document and end function
		
		htmlBuffer = htmlBuffer + Utils.makeH2("End of Summary Report");
		// Closes body and html, opened by the head and body strings at the start.
		htmlBuffer = htmlBuffer + "</body></html>";
				
		return htmlBuffer;		
	}
	
 /**
  * Writes one paragraph for a connection seen from one of its ends. "To" links the connection and,
  * when it has one, its quoted name, then the destination type and a link to the destination.
  * "From" links the connection and then the source, without the name. Any other direction string
  * returns an error text and prints it to standard output. Example: direction To, name x and
  * destination B give the connection link, "x", then To, B's type name and a link to ev_B.
  */
 private String makeConnectionEntry(Connection ourCn, String direction) {
	 String srcName = escapeHtml(ourCn.getSourceEvent().getName());
	 String dstName = escapeHtml(ourCn.getDestEvent().getName());
     String cnName = "";
     String result = "";
     // Built from the raw ID like the cn_ anchor in the Connections section, then passed through
     // Utils.noSpace when used as a link target.
     String cnTarget = "cn_" + ourCn.getID();
     // A connection without a name adds no quoted name, leaving only the ID link and the arrow
     // text.
     if (!ourCn.getName().equals("") && !ourCn.getName().isEmpty()) {
     	cnName = "\"" + escapeHtml(Utils.flatline(ourCn.getName())) + "\"";
     }
	 switch (direction) {
	  case "To":
		{
		  // Uses the escaped destination name, as the event anchors do, so the link resolves to
		  // the same heading.
		  String dstTarget = "ev_" + dstName;
		  result = Utils.makeP(Utils.makeIntLink(Utils.noSpace(cnTarget), ourCn.getNiceID())
												+ cnName + " To "
												+ ourCn.getDestEvent().getEventTypeAsName()
												+ ": " + Utils.makeIntLink(Utils.noSpace(dstTarget), Utils.flatline(dstName)));
		  return result;
		}
	  case "From":
		{
		  // The source link is built the same way from the escaped source name.
		  String srcTarget = "ev_" + srcName;
		  result = Utils.makeP(Utils.makeIntLink(Utils.noSpace(cnTarget), ourCn.getNiceID())
												+ " From "
												+ ourCn.getSourceEvent().getEventTypeAsName()
												+ ": " + Utils.makeIntLink(Utils.noSpace(srcTarget), Utils.flatline(srcName)));
		  return result;
		}
	  default:
		{
		  // The error text is returned as-is and lands in the report, so a wrong direction shows
		  // up visibly rather than silently writing nothing.
		  result = "*** ReportSummary makeConnectionEntry() called with bad direction: " + direction;
		  System.out.println("*** ReportSummary makeConnectionEntry() called with bad direction: " + direction);
		  return result;
		}
	  }
 }

 /**
  * Replaces the five HTML-special characters with entities, so names and text show as written and
  * can sit inside quoted attributes such as link hrefs. Example: a<b & "c" becomes a&lt;b &amp;
  * &quot;c&quot;. Returns null for null input, and concatenation then prints that as "null".
  */
 private static String escapeHtml(String text) {
	 if (text == null) {
		 return null;
	 }
	 // Capacity starts at the input length and grows as entities make the output longer.
	 StringBuilder escaped = new StringBuilder(text.length());
	 for (int i = 0; i < text.length(); i++) {
		 char c = text.charAt(i);
		 switch (c) {
		  case '&': escaped.append("&amp;"); break;
		  case '<': escaped.append("&lt;"); break;
		  case '>': escaped.append("&gt;"); break;
		  case '"': escaped.append("&quot;"); break;
		  case '\'': escaped.append("&#39;"); break;
		  default: escaped.append(c);
		 }
	 }
	 return escaped.toString();
 }
	
}
