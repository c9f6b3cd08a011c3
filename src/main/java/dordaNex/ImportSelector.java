/*
 * Shows a window that lists the timelines, timeline-events, other events and connections of a
 * parsed import file, each with a checkbox, and copies the checked ones into the application's
 * live data when Import is pressed. The constructor builds the option panels and wires the
 * listeners, then createList fills the parallel arrays numbering, checkBoxes, types and names,
 * which every listener indexes by the same row position. The Import handler walks those arrays in
 * four passes: timelines, then timeline-events, then untimed and general events, then connections,
 * because each later kind is matched by name to objects added earlier. Every outcome goes through
 * log, which writes to a log window the handler opens and counts errors and warnings.
 */
package dordaNex;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

import dordaNex.LogScrollPane.lineType;

/** 
 * Manage the Import Selection dialog.
 *
 */
class ImportSelector extends JFrame {

	private static final long serialVersionUID = 1L;
	/**
	 * Preferred size of this selection frame; pack uses it at the end of the constructor.
	 */
	private static final Dimension INITIAL_SIZE   		  = new Dimension(500, 700);
	/**
	 * Size of the log window opened by each Import press, not of this frame.
	 */
	private static final Dimension INITIAL_SCROLL_SIZE    = new Dimension(600, 600);
	
	private CDgui                   ourGUI;
	/**
	 * Lets the anonymous listeners reach this frame, because inside them this refers to the
	 * listener object.
	 */
	private JFrame					ourFrame;
	/**
	 * Parsed import file: the source of the listed events and connections, and of palette colours
	 * copied in when the Colours box is checked.
	 */
	private InputFileJSON			ourImport;
	/**
	 * Reassigned from ourImport on every createList call; the Import handler looks up each checked
	 * name here.
	 */
	private EventData		    	ourEvents;		// Events in the import 
	private ConnectionData			ourConnections;	// Connections in the import
	/**
	 * Fetched again from the GUI just before each timeline or general event is placed, so rows are
	 * appended to the application's current row data.
	 */
	private RowData    		 		ourRowData;		// Rows in our application
	private LogScrollPane     		loggingScrollPane;

	/**
	 * Reset at the start of each Import press and changed only by log; both counts appear in the
	 * closing summary line.
	 */
	private int  					errorCount = 0;
	private int  					warningCount = 0;

	// Buttons and boxes
	//-------------------------------------------------------------------------------------------

	private JButton selectAll  = new JButton("Select All");
	private String  selectAllTip = "Check all the objects in the list to select for import.";
	
	private JButton clearAll = new JButton("Clear All");
	private String  clearAllTip = "Uncheck all the objects in the list.";
	
	private JButton importButton = new JButton("Import");
	private String  importButtonTip = "Start the import and show the log.";
	
	/**
	 * Read by selectListener: while checked, clicking a timeline row copies its new state to that
	 * timeline's timeline-event rows.
	 */
	private JCheckBox includeTlEventsBox = new JCheckBox("Include Timelines' Timeline-Events");
	private String includeTlEventsBoxTip = 
			"When selecting a timeline for import, automatically check and uncheck its timeline-events.";
	
	/**
	 * Read in the timeline pass; when unchecked, the timeline's segment list is set to null before
	 * the timeline is added.
	 */
	private JCheckBox includeTlSegmentsBox = new JCheckBox("Include Timeline Segments");
	private String includeTlSegmentsBoxTip = "Check to include all of a timeline's segments in the import.";
	
	/**
	 * Opens editors for imported timeline-events, untimed and general events, and connections; the
	 * timeline pass opens none.
	 */
	private JCheckBox openEditors = new JCheckBox("Open Editors");
	private String openEditorsTip = 
			"Open editors for all objects after import. CAUTION: for many objects this is overwhelming!";
	
	private JLabel createLabel = new JLabel("Create missing:");
	/**
	 * Consulted each time a colour name is missing from the application palette: checked copies
	 * the colour of that name from the import palette, unchecked only logs a warning.
	 */
	private JCheckBox colorsBox = new JCheckBox("Colours");
	private String colorsBoxTip = 
			"Check to create missing colours during import. If unchecked, a default colour is used.";
	
	/**
	 * Consulted each time a tag is missing from the master tag list: checked adds it there,
	 * unchecked removes it from the imported object.
	 */
	private JCheckBox tagsBox = new JCheckBox("Tags");
	private String tagsBoxTip = 
			"Check to create missing tags during import. If unchecked, missing tags are omitted.";

	//  Layout
	// -------------------------------------------------------------------------------------
	private FlowLayout flowLayoutLeft = new FlowLayout(FlowLayout.LEFT);
	
	// Borders and appearance
	private LineBorder panelsBorder = new LineBorder(Color.lightGray, 3);
	/**
	 * Replaced on every createList call; the include-timeline-events listener removes the old one
	 * from mainPanel before the rebuild and adds the new one after.
	 */
	private JScrollPane hScrollPane;

	//  List
	// -------------------------------------------------------------------------------------

	private int nItems = 0;
	/**
	 * Parallel arrays with one slot per list row, rebuilt by createList; slot i in each describes
	 * the same object, and i is also the action command of checkBoxes[i].
	 */
	private String[] numbering;
	private JCheckBox[] checkBoxes;
	private String[] types;
	private String[] names;
	
	private JLabel labelImport = new JLabel("Import");
	private JLabel labelType   = new JLabel("Type");
	private JLabel labelName   = new JLabel("Name");
	
	
	/** 
	 * Manage the Import Selection dialog.
	 * @param 	mainGUI 		Main GUI
	 * @param 	importFileIn 	Import Data
	 */
	ImportSelector(CDgui mainGUI, InputFileJSON importFileIn){
		this.ourGUI  	 = mainGUI;
		// Captured by the anonymous listeners below; the include-timeline-events listener calls
		// revalidate through it.
		this.ourFrame	 = this;
		this.ourImport   = importFileIn;
		
		this.setPreferredSize(INITIAL_SIZE);
		// The window title is the import file's name.
		this.setTitle(importFileIn.getFileName());
		
		// Closing this window hands control to the window manager's closeWindow instead of only
		// disposing the frame.
		this.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent we) {
				ourGUI.getWindowManager().closeWindow();
			}
		});
		
		//  Tips
		// -------------------------------------------------------------------------------------------
		
		this.selectAll.setToolTipText(	  	 selectAllTip);
		this.clearAll.setToolTipText(	  	 clearAllTip);
		this.importButton.setToolTipText(	 importButtonTip);
		this.includeTlEventsBox.setToolTipText(	 includeTlEventsBoxTip);
		this.includeTlSegmentsBox.setToolTipText(includeTlSegmentsBoxTip);
		this.openEditors.setToolTipText(	 openEditorsTip);
		this.colorsBox.setToolTipText(  	 colorsBoxTip);
		this.tagsBox.setToolTipText(  	 	 tagsBoxTip);
		
		//-------------------------------------------------------------------------------------------
		// Set up main panels
		//-------------------------------------------------------------------------------------------

		this.includeTlEventsBox.setSelected(true);
		
		// Both include boxes start checked, so by default picking a timeline also picks its
		// timeline-events and keeps its segments.
		this.includeTlSegmentsBox.setSelected(true);
		
		// Set up the Dialog Panels
		Box mainPanel = Box.createVerticalBox();

		// ----------------------------------------------------------------------------------------
		// Top Panel
		// ----------------------------------------------------------------------------------------
		
		JPanel buttonsPanel = new JPanel(flowLayoutLeft);
		buttonsPanel.add(this.selectAll);
		buttonsPanel.add(this.clearAll);
		buttonsPanel.add(this.importButton);
		
		JPanel includePanel = new JPanel(flowLayoutLeft);
		includePanel.add(this.includeTlEventsBox);
		includePanel.add(this.includeTlSegmentsBox);
		
		JPanel editorsPanel = new JPanel(flowLayoutLeft);
		editorsPanel.add(this.openEditors);
		
		// Group the two panels above for tidying up the labels
		Box groupPanel = Box.createVerticalBox();
		// The include options and the editor option are stacked vertically inside one box so they
		// sit as a unit under the Import title.
		groupPanel.add(includePanel);
		groupPanel.add(editorsPanel);
		
		JPanel missingPanel = new JPanel(flowLayoutLeft);
		missingPanel.add(this.createLabel);
		missingPanel.add(this.colorsBox);
		missingPanel.add(this.tagsBox);
		
		Box topPanel= Box.createVerticalBox();
		// Titled border drawn with the shared light-grey line border; the selection list below
		// uses the same border.
		TitledBorder topTitle = new TitledBorder(panelsBorder, "Import", TitledBorder.LEFT, TitledBorder.TOP);
		topPanel.setBorder(topTitle);

		topPanel.add(groupPanel);
		topPanel.add(missingPanel);
		topPanel.add(buttonsPanel);

		// mainPanel receives the option panel first; createList's scroll pane is added below it
		// later.
		mainPanel.add(topPanel);

		//-------------------------------------------------------------------------------------------
		
		// Disable until we have data ready
		this.selectAll.setEnabled(false);
		this.clearAll.setEnabled(false);	
		this.importButton.setEnabled(false);
		
		// Walks the checkBoxes array that createList last built; setSelected fires no action
		// event, so selectListener is not triggered by these loops.
		selectAll.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent selAll){
				for(JCheckBox chk : checkBoxes) {
					chk.setSelected(true);
				}
			}	
		});
		
		clearAll.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent clear){
				for(JCheckBox chk : checkBoxes) {
					chk.setSelected(false);
				}
			}	
		});
		
		importButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent imp){
				// Begin log	
				String readImportTitle = " for import";
				
				// A new log window is opened on every press, so each import run gets its own log;
				// it is cascaded to the top right by the window manager.
				loggingScrollPane = new LogScrollPane(ourGUI, 
									importFileIn.getFileName(), 
									readImportTitle,
									true);
				loggingScrollPane.setVisible(true);
				loggingScrollPane.setSize(INITIAL_SCROLL_SIZE);
				ourGUI.getWindowManager().positionWindow(loggingScrollPane, WindowManager.ScreenSide.CASCADE_TR);
				
				// Reset here so the closing summary counts only this press.
				errorCount   = 0;
				warningCount = 0;	     
				
				log(lineType.OK, "Importing from file " +	importFileIn.getFileName() 
								+ " " + readImportTitle + "\n");
				
				// Shared master tag list; a tag added while handling one object is already present
				// when later objects in any pass are checked.
				TagList masterTags = ourGUI.getMasterTags();
				
				// Pass one: timelines. They must go in before timeline-events, which are attached
				// to a timeline found by name in the application data.
				for(int i = 0; i < nItems; i++) {					
					if(types[i].equals("TIMELINE") && checkBoxes[i].isSelected()) {
						// Import Timeline
						Event newEvent = ourEvents.getEventByName(names[i]);
						// A name already present in the application data logs an ERROR and leaves
						// both data sets untouched for this row.
						if(ourGUI.getInput().getEventData().getEventByName(names[i])!= null) {
							log(lineType.ERROR, numbering[i] + " ***  Timeline already exists: " + names[i] + "\n");
						}
						else {
							if(!includeTlSegmentsBox.isSelected()) {
								newEvent.setTlSegmentList(null);
							}
							else {
								if(newEvent.getTlSegmentList() != null) {
									// Check fg, bg and outer colours
									for(int s = 0; s < newEvent.getTlSegmentList().getNumberOfSegments(); s++) {
										Segment seg = newEvent.getTlSegmentList().getASegment(s);
										String segCol = seg.getColorFG();
										// Every missing colour counts as a warning; with Colours
										// checked the named colour is fetched from the import
										// palette, added, and updatePaletteAfterRead is called so
										// the palette change takes effect before the next check.
										if (!ourGUI.getPreferences().getPalette().paletteColorExists(segCol)) {
											if(colorsBox.isSelected()) {	
												ourGUI.getPreferences().getPalette().
													addColorToPalette(ourImport.getPalette().getPaletteColorByName(segCol));
												ourGUI.getPreferences().updatePaletteAfterRead();
												log(lineType.WARNING, numbering[i] + " *  Segment foreground color missing: " + segCol + " - added\n"); 										
											}
											else {
												log(lineType.WARNING, numbering[i] + " *  Segment foreground color missing: " + segCol + " - using default\n"); 
											}
										}
										segCol = seg.getColorInner();
										if (!ourGUI.getPreferences().getPalette().paletteColorExists(segCol)) {
											if(colorsBox.isSelected()) {	
												ourGUI.getPreferences().getPalette().
													addColorToPalette(ourImport.getPalette().getPaletteColorByName(segCol));
												ourGUI.getPreferences().updatePaletteAfterRead();
												log(lineType.WARNING, numbering[i] + " *  Segment inner background color missing: " + segCol + " - added\n"); 										
											}
											else {
												log(lineType.WARNING, numbering[i] + " *  Segment inner background color missing: " + segCol + " - using default\n"); 
											}
										}
										segCol = seg.getColorOuterStart();
										if (!ourGUI.getPreferences().getPalette().paletteColorExists(segCol)) {
											if(colorsBox.isSelected()) {	
												ourGUI.getPreferences().getPalette().
													addColorToPalette(ourImport.getPalette().getPaletteColorByName(segCol));
												ourGUI.getPreferences().updatePaletteAfterRead();
												log(lineType.WARNING, numbering[i] + " *  Segment outer background start color missing: " + segCol + " - added\n"); 										
											}
											else {
												log(lineType.WARNING, numbering[i] + " *  Segment outer background start color missing: " + segCol + " - using default\n"); 
											}
										}
										segCol = seg.getColorOuterEnd();
										if (!ourGUI.getPreferences().getPalette().paletteColorExists(segCol)) {
											if(colorsBox.isSelected()) {	
												ourGUI.getPreferences().getPalette().
													addColorToPalette(ourImport.getPalette().getPaletteColorByName(segCol));
												ourGUI.getPreferences().updatePaletteAfterRead();
												log(lineType.WARNING, numbering[i] + " *  Segment outer background end color missing: " + segCol + " - added\n"); 	
											}
											else {
												log(lineType.WARNING, numbering[i] + " *  Segment outer background end color missing: " + segCol + " - using default\n"); 	
											}
										}
									}
									// Reports the number of segments kept; this runs only when the
									// timeline had a segment list.
									log(lineType.OK, numbering[i] + " " + newEvent.getTlSegmentList().getNumberOfSegments()
									+ " Segments of timeline: " + names[i] + " imported\n");	
								}
							}
							
							// Check colour and tags
							String newEventColor = newEvent.getColor();
							// The timeline's own colour is checked in the same way as its segment
							// colours.
							if (!ourGUI.getPreferences().getPalette().paletteColorExists(newEventColor)) {
								if(colorsBox.isSelected()) {	
									ourGUI.getPreferences().getPalette().
										addColorToPalette(ourImport.getPalette().getPaletteColorByName(newEventColor));
									ourGUI.getPreferences().updatePaletteAfterRead();
									log(lineType.WARNING, numbering[i] + " *  Timeline color missing: " + newEventColor + " - added\n"); 
								}
								else {
									log(lineType.WARNING, numbering[i] + " *  Timeline color missing: " + newEventColor + " - using default\n"); 
								}	
							}
							
							TagList eventTags =  newEvent.getTags();
							if (!eventTags.isEmpty()) {
								// Walks the tags from the end so that removing one does not move
								// tags still to be visited: with tags a, b, c and b missing,
								// removing b at index 1 leaves a at index 0 for the next step.
								for (int t = eventTags.getSize() - 1; t >= 0; t--) {
									String tag = eventTags.getTagByIndex(t);
									if (!masterTags.tagExists(tag)) {
										if(tagsBox.isSelected()) {
											masterTags.addTag(tag);
											log(lineType.WARNING, numbering[i] + " *  Timeline tag missing: " + tag + " - added\n");
										}
										else {
											newEvent.getTags().removeTagByName(tag);
											log(lineType.WARNING, numbering[i] + " *  Timeline tag missing: " + tag + " - removed\n");
										}
									}
								}
							}

							// First fit is cleared, and the timeline-event list is emptied so that
							// only the timeline-events checked in pass two get attached.
							newEvent.setFirstFit(false);
							newEvent.setTlEventList(null);	// Timeline events done separately
							
							ourGUI.getInput().getEventData().addEvent(newEvent);
							
							ourRowData = ourGUI.getRowData();
							// A fresh empty row is appended and its index is size minus one: with
							// 5 rows before, the new row is index 5 and holds only this timeline.
							ourRowData.appendRow(new Row());
							int evRowIdx = ourRowData.getSize() - 1;
							ourRowData.addEventToRow(newEvent, ourGUI.getPreferences().getRowMinXGap(), evRowIdx);	
							
							log(lineType.OK, numbering[i] + " Timeline: " + names[i] + " imported\n");	
						}
					}
				}
				
				// Pass two: timeline-events. It runs after every timeline is added, so a parent is
				// found whether it existed before or came in during pass one.
				for(int i = 0; i < nItems; i++) {					
					if(types[i].equals("TIMELINE_EVENT") && checkBoxes[i].isSelected()) {
						// Import timeline event and add to timeline
						Event newTlEvent = ourEvents.getEventByName(names[i]);
						if(ourGUI.getInput().getEventData().getEventByName(names[i])!= null) {
							log(lineType.ERROR, numbering[i] + " ***  Timeline-Event already exists: " + names[i] + "\n");
						}
						else {
							// Add to timeline
							Event importedParent = newTlEvent.getEventTimeline();
							if (ourGUI.getInput().getEventData().getEventByName(importedParent.getName()) == null)  {
								log(lineType.ERROR, numbering[i] + " ***  Timeline-Event's parent timeline does not exist: " + names[i] + "\n");
							}
							else {
								// The application-side timeline, which may be a different object
								// from importedParent when the timeline was not imported this
								// time.
								Event parent = ourGUI.getInput().getEventData().getEventByName(importedParent.getName());
								// Check colour and tags
								String newTlEventColor = newTlEvent.getColor();
								if (!ourGUI.getPreferences().getPalette().paletteColorExists(newTlEventColor)) {
									if(colorsBox.isSelected()) {	
										ourGUI.getPreferences().getPalette().
											addColorToPalette(ourImport.getPalette().getPaletteColorByName(newTlEventColor));
										ourGUI.getPreferences().updatePaletteAfterRead();
										log(lineType.WARNING, numbering[i] + " *  Timeline-Event color missing: " + newTlEventColor + " - added\n"); 
									}
									else {
										log(lineType.WARNING, numbering[i] + " *  Timeline-Event color missing: " + newTlEventColor + " - using default\n"); 
									}	
								}
								
								TagList tlEventTags =  newTlEvent.getTags();
								if (!tlEventTags.isEmpty()) {
									for (int t = tlEventTags.getSize() - 1; t >= 0; t--) {
										String tag = tlEventTags.getTagByIndex(t);
										if (!masterTags.tagExists(tag)) {
											if(tagsBox.isSelected()) {
												masterTags.addTag(tag);
												log(lineType.WARNING, numbering[i] + " *  Timeline-Event tag missing: " + tag + " - added\n");
											}
											else {
												newTlEvent.getTags().removeTagByName(tag);
												log(lineType.WARNING, numbering[i] + " *  Timeline-Event tag missing: " + tag + " - removed\n");
											}
										}
									}
								}
								
								ourGUI.getInput().getEventData().addEvent(newTlEvent);
								// The parent's timeline-event list is created on first use, which
								// covers timelines whose list pass one set to null.
								if(parent.getTlEventList() == null) {
									parent.setTlEventList(new EventData());
								}	
								parent.getTlEventList().addEvent(newTlEvent);
								// The event's parent link is moved from the import-side timeline
								// to the application's timeline found above.
								newTlEvent.setEventTimeline(parent);
								
								log(lineType.OK, numbering[i] + " Timeline-Event: " + names[i] + " imported\n");	
								if(openEditors.isSelected()) {
									EventEditor newTlEventEditor = 
											new EventEditor( ourGUI, 
											newTlEvent, ourGUI.getTimePanel(),					                                
											ourGUI.getInput().getEventData(),
											ourGUI.getInput().getConnections(),
							                CommonEditor.NewObject.EXISTING);
						    
									ourGUI.getWindowManager().positionWindow(newTlEventEditor, WindowManager.ScreenSide.CASCADE_TR);
								}
							}
						}
					}
				}
				
				
				// Pass three: untimed and general events, which need no parent and can be added
				// independently.
				for(int i = 0; i < nItems; i++) {					
					if((types[i].equals("UNTIMED") || types[i].equals("GENERAL_EVENT")) && checkBoxes[i].isSelected()) {
						// Import untimed or general event and add
						Event newEvent = ourEvents.getEventByName(names[i]);
						if(ourGUI.getInput().getEventData().getEventByName(names[i])!= null) {
							log(lineType.ERROR, numbering[i] + " ***  Untimed or General Event already exists: " + names[i] + "\n");
						}
						else {
							// Clear possible First Fit
							newEvent.setFirstFit(false);
							// Check colour and tags
							String newEventColor = newEvent.getColor();
							if (!ourGUI.getPreferences().getPalette().paletteColorExists(newEventColor)) {
								if(colorsBox.isSelected()) {	
									ourGUI.getPreferences().getPalette().
										addColorToPalette(ourImport.getPalette().getPaletteColorByName(newEventColor));
									ourGUI.getPreferences().updatePaletteAfterRead();
									log(lineType.WARNING, numbering[i] + " *  Untimed or General Event color missing: " + newEventColor + " - added\n"); 
								}
								else {
									log(lineType.WARNING, numbering[i] + " *  Untimed or General Event color missing: " + newEventColor + " - using default\n"); 
								}
							}
							
							// Tags are reconciled exactly as for timelines, walking backwards so
							// removals do not skip entries.
							TagList eventTags =  newEvent.getTags();
							if (!eventTags.isEmpty()) {
								for (int t = eventTags.getSize() - 1; t >= 0; t--) {
									String tag = eventTags.getTagByIndex(t);
									if (!masterTags.tagExists(tag)) {
										if(tagsBox.isSelected()) {
											masterTags.addTag(tag);
											log(lineType.WARNING, numbering[i] + " *  Untimed/General Event tag missing: " + tag + " - added\n");
										}
										else {
											newEvent.getTags().removeTagByName(tag);
											log(lineType.WARNING, numbering[i] + " *  Untimed/General Event tag missing: " + tag + " - removed\n");
										}
									}
								}
							}

							ourGUI.getInput().getEventData().addEvent(newEvent);
							// Only general events get a new row of their own; untimed events are
							// added to the event data without a row.
							if(types[i].equals("GENERAL_EVENT")) {
								log(lineType.OK, numbering[i] + " General Event: " + names[i] + " imported\n");	
							}
							else {
								log(lineType.OK, numbering[i] + " Untimed Event: " + names[i] + " imported\n");	
							}
							
							if(types[i].equals("GENERAL_EVENT")) {
								ourRowData = ourGUI.getRowData();
								ourRowData.appendRow(new Row());
								int evRowIdx = ourRowData.getSize() - 1;
								ourRowData.addEventToRow(newEvent, ourGUI.getPreferences().getRowMinXGap(), evRowIdx);
							}
							
							if(openEditors.isSelected()) {
								EventEditor newEventEditor = 
										new EventEditor( ourGUI, 
										newEvent, ourGUI.getTimePanel(),					                                
										ourGUI.getInput().getEventData(),
										ourGUI.getInput().getConnections(),
						                CommonEditor.NewObject.EXISTING);
					    
								ourGUI.getWindowManager().positionWindow(newEventEditor, WindowManager.ScreenSide.CASCADE_TR);
							}
						}
					}
				}
				
				
				// Pass four: connections. It runs last because both endpoints must already exist
				// in the application data, including events imported in the earlier passes.
				for(int i = 0; i < nItems; i++) {					
					if(types[i].equals("CONNECTION") && checkBoxes[i].isSelected()) {
						// Import connection and add
						Connection newCn = ourConnections.getConnectionByID(names[i]);
						if(newCn == null) {
							System.out.println("Import - Connection not found in import" + names[i]);
						}
						// An existing ID is an ERROR; otherwise the source endpoint, then the
						// destination endpoint, must exist by name in the application data.
						if(ourGUI.getInput().getConnections().getConnectionByID(names[i])!= null) {
							log(lineType.ERROR, numbering[i] + " ***  Connection already exists: " + names[i] + "\n");
						}
						else if(ourGUI.getInput().getEventData().getEventByName(newCn.getSourceEvent().getName())== null) {
							log(lineType.ERROR, numbering[i] + " ***  Connection source event not found in data or import: " 
										+ newCn.getSourceEvent().getName() + "\n");
						}
						else {
							// Rehang source event
							newCn.setSourceEvent(ourGUI.getInput().
									getEventData().getEventByName(newCn.getSourceEvent().getName()));
							// By this point the source has already been switched to the
							// application's event of the same name.
							if(ourGUI.getInput().getEventData().getEventByName(newCn.getDestEvent().getName()) == null) {
								log(lineType.ERROR, numbering[i] + " ***  Connection destination event not found in data or import: " 
										+ newCn.getDestEvent().getName() + "\n");
							}
							else {
								// The destination is switched to the application's event too, so
								// the added connection links live events and not the import-side
								// copies.
								newCn.setDestEvent(ourGUI.getInput().
										getEventData().getEventByName(newCn.getDestEvent().getName()));
								
								// Check colour and tags
								String newCnColor = newCn.getColor();
								if (!ourGUI.getPreferences().getPalette().paletteColorExists(newCnColor)) {
									if(colorsBox.isSelected()) {	
										ourGUI.getPreferences().getPalette().
											addColorToPalette(ourImport.getPalette().getPaletteColorByName(newCnColor));
										ourGUI.getPreferences().updatePaletteAfterRead();
										log(lineType.WARNING, numbering[i] + " *  Connection color missing: " + newCnColor + " - added\n"); 
									}
									else {
										log(lineType.WARNING, numbering[i] + " *  Connection color missing: " + newCnColor + " - using default\n"); 
									}
								}
								
								TagList cnTags =  newCn.getTags();
								if (!cnTags.isEmpty()) {
									for (int t = cnTags.getSize() - 1; t >= 0; t--) {
										String tag = cnTags.getTagByIndex(t);
										if (!masterTags.tagExists(tag)) {
											if(tagsBox.isSelected()) {
												masterTags.addTag(tag);
												log(lineType.WARNING, numbering[i] + " *  Connection tag missing: " + tag + " - added\n");
											}
											else {
												newCn.getTags().removeTagByName(tag);
												log(lineType.WARNING, numbering[i] + " *  Connection tag missing: " + tag + " - removed\n");
											}
										}
									}
								}
																
								// Colour and tag handling matches the event passes; only now is
								// the connection added to the application's connection data.
								ourGUI.getInput().getConnections().addConnection(newCn);
								log(lineType.OK, numbering[i] + " Connection: " + names[i] + " imported\n");
								
								if(openEditors.isSelected()) {					
									ConnectionEditor newCnEditor = 
											new ConnectionEditor( ourGUI, 
											newCn, ourGUI.getInput().getEventData(), 
											ourGUI.getInput().getConnections(),
							                CommonEditor.NewObject.EXISTING);
									ourGUI.getWindowManager().positionWindow(newCnEditor, WindowManager.ScreenSide.CASCADE_TR);
								}
							}
						}
					}
				}
				
				// Logged as OK, so the summary itself changes neither count.
				log(lineType.OK, "Completed with " + errorCount  + " errors and " + warningCount + " warnings.\n");
				// Closing the log and raising it puts the finished report in front of this
				// selection window.
				loggingScrollPane.endLog();
				loggingScrollPane.toFront();
				
				// Finish with Timepanel and signal completion to main GUI
				ourGUI.setRange();
				// The time range is recomputed, then the pan limits, then the time panel is
				// repainted so imported objects become visible.
				ourGUI.panLimits(); 
				ourGUI.getTimePanel().repaint();
				
				// The data is marked unsaved and the menus are updated to reflect that an import
				// changed it.
				ourGUI.setFileSaved(false); 
				ourGUI.menusAfterImport();	// Changes have been made
			}
		});
		
		// Rebuilding the list replaces every checkbox with a new, unchecked one, so any selection
		// made before this toggle is lost.
		includeTlEventsBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				mainPanel.remove(hScrollPane);
				createList();
				mainPanel.add(hScrollPane);
				ourFrame.revalidate();
			}
		});
		
		// selectListener is a field initialiser, which runs before this constructor body, so it is
		// already set when createList attaches it to each checkbox.
		createList();	// Also creates the scroll pane holding the list
		mainPanel.add(hScrollPane);
		
		add(mainPanel);
		
		// Lays out the finished component tree before the buttons are enabled.
		revalidate();
		
		// Enable buttons after all set up
		this.selectAll.setEnabled(true);
		this.clearAll.setEnabled(true);
		this.importButton.setEnabled(true);
		
		pack();	
	}
	
	// -----------------------------------------------------------------------------------------------------
	// Create list of all objects to import
	// -----------------------------------------------------------------------------------------------------
	
	/** Create the list for selection
	 * Order of selection: 	timelines and their Timeline-Events, 
	 * 						untimed and general events
	 * 						connections 
	 */
	private void createList() {
		
		// Events in the import file
		this.ourEvents 	   = this.ourImport.getEventData();
		// Both sources are re-read on every rebuild, so the list and the Import handler always
		// refer to the same import data.
		this.ourConnections = this.ourImport.getConnections();
	
		// Initialise
		this.nItems = this.ourEvents.getTotalNumberOfEvents() + this.ourConnections.getNumberOfConnections();
		
		// nItems is first the total count of events plus connections and only sizes the arrays; it
		// is set to the number of rows actually filled at the end.
		this.numbering    = new String[nItems];		// Sequence id
        this.checkBoxes   = new JCheckBox[nItems];
        this.types		  = new String[nItems];		// TIMELINE, TIMELINE_EVENT, UNTIMED etc
        this.names		  = new String[nItems];		// Name of event or connection id
        
        // Do timelines
		List<Event> timelines = this.ourEvents.getListOfTimelines(true);
		// Next free slot, shared by the timeline, other-event and connection sections so their
		// rows follow each other without gaps.
		int tableIdx = 0;
		for (int i = 0; i < timelines.size(); i++) {
			Event ourTl = timelines.get(i);
			// Timelines are numbered by their position among timelines, not by row.
			this.numbering[tableIdx]  = String.valueOf(i);
			this.checkBoxes[tableIdx] = new JCheckBox();
			this.types[tableIdx] 	  = ourTl.getEventTypeAsName();
			this.names[tableIdx]      = ourTl.getName();
			tableIdx++;
			
			// Check whether parent timeline has TL-Events
			List<Event> ourTlEvents = ourTl.getListOfTlEvents(true);
			// A timeline with a null or empty timeline-event list adds only its own row.
			if(ourTlEvents != null 
					&& ourTlEvents.size() > 0) { 
				for(int j = 0; j < ourTlEvents.size(); j ++) {
					// Timeline-events are numbered "timeline.position", e.g. "0.1" for the second
					// event of the first timeline, and sit directly after their timeline, which
					// selectListener relies on.
					this.numbering[tableIdx]  = String.valueOf(i)  + "." + String.valueOf(j);
					this.checkBoxes[tableIdx] = new JCheckBox();
					this.types[tableIdx] 	  = ourTlEvents.get(j).getEventTypeAsName();
					this.names[tableIdx]      = ourTlEvents.get(j).getName();
					tableIdx++;
				}	
			}
		}
		
        // Do other events
 		List<Event> allEvents = this.ourEvents.getListOfAllEvents(true);
 		
 		// Timelines and timeline-events are skipped here because the loops above have already
 		// listed them.
 		for (Event event : allEvents) {
 			// Avoid timelines and TL Events - already done
 			if(event.getEventType().equals(CommonData.EventType.TIMELINE)) {
 				;  // Already listed above
 			} else if(event.getEventType().equals(CommonData.EventType.TIMELINE_EVENT)) {
 				;  // Already displayed with timeline
 			} else {
 				// Other events and connections are numbered by row index, so numbers jump:
 				// timelines "0" and "1" with two events under "0" fill rows 0 to 3, and the next
 				// event is numbered "4".
 				this.numbering[tableIdx]  = String.valueOf(tableIdx);
 				this.checkBoxes[tableIdx] = new JCheckBox();
 				this.types[tableIdx] 	  = event.getEventTypeAsName();
 				this.names[tableIdx]      = event.getName();
 				tableIdx++;
 			}

 		}
 		
 		// Do connections
 		this.ourConnections.sortConnectionsByName();
 		List<Connection> allConnections = this.ourConnections.getConnections();
 		
 		for (Connection cn : allConnections) {
			this.numbering[tableIdx]  = String.valueOf(tableIdx);
			this.checkBoxes[tableIdx] = new JCheckBox();
			// This literal is the type the connection pass in the Import handler tests for.
			this.types[tableIdx] 	  = "CONNECTION";
			this.names[tableIdx]      = cn.getID();
			tableIdx++;
 		}
 		
		// Start list of events for import
		//-----------------------------------------------------------------------------------
    	JPanel selectPanel = new JPanel();
		TitledBorder hListTitle = new TitledBorder(panelsBorder, "Select for Import", TitledBorder.LEFT, TitledBorder.TOP);
		selectPanel.setBorder(hListTitle);
		
		GridBagLayout selectGrid = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();

		// West anchoring with zero weights keeps each cell at its preferred size, pressed to the
		// left.
		c.anchor = GridBagConstraints.WEST;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.insets = new Insets(2, 2, 2, 2); // top, left, bottom, right in pixels 

		selectPanel.setLayout(selectGrid);
		// Scroll bars appear only when the list outgrows the window.
		hScrollPane = new JScrollPane(selectPanel);
		hScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		hScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		
		// Column headings
		c.gridx = 1; c.gridy = 0;
		// The headings fill columns 1 to 3 of row 0; column 0 has no heading and holds the
		// numbering of each row.
		selectPanel.add(labelImport, c);
		c.gridx = 2; c.gridy = 0;
		selectPanel.add(labelType, c);
		c.gridx = 3; c.gridy = 0;
		selectPanel.add(labelName, c);
		
		Dimension labelSize = new Dimension(40, 20);
				
		// From here on nItems is the number of filled rows, which bounds every loop in the
		// listeners.
		this.nItems = tableIdx;
		for (int i = 0; i < this.nItems; i++) {
			JLabel rowLabel = new JLabel(i + ":", SwingConstants.RIGHT);
			rowLabel.setPreferredSize(labelSize);
			
			c.gridx = 0; c.gridy = i + 1;
			// Each object occupies grid row i + 1, below the headings, with the numbering in
			// column 0.
			selectPanel.add(new JLabel(this.numbering[i]), c);
			
			c.gridx = 1; c.gridy = i + 1;
			selectPanel.add(this.checkBoxes[i], c);
			// The row index is stored as the action command so selectListener can find the
			// matching slot in the parallel arrays.
			this.checkBoxes[i].setActionCommand(String.valueOf(i));				//  Set the command = index
			this.checkBoxes[i].addActionListener(selectListener);
			
			c.gridx = 2; c.gridy = i + 1;
			selectPanel.add(new JLabel(this.types[i]), c);
			
			c.gridx = 3; c.gridy = i + 1;
			selectPanel.add(new JLabel(this.names[i]), c);
		}
		
	}	
	
	
//	-----------------------------------------------------------------------------------------------------	
// Define Actions for Timeline Event List 
//-----------------------------------------------------------------------------------------------------

	private ActionListener selectListener = new ActionListener() {
		// Runs on each click of a row's checkbox; only timeline rows have any effect beyond the
		// click itself.
		public void actionPerformed(ActionEvent e) {	
			String cmd = e.getActionCommand();
			int index = Integer.parseInt(cmd);
			// The clicked box already shows its new state here, and that state is what gets
			// copied.
			boolean check = checkBoxes[index].isSelected();	
			if(types[index].equals("TIMELINE") 
					&& includeTlEventsBox.isSelected()) {
				// Toggle its Timeline Events
				index++;
				while(index < nItems 
						&& types[index].equals("TIMELINE_EVENT")) {
					checkBoxes[index].setSelected(check);
					index++;
				}
			}
		}
	};   // Close definitions for selectListener
	
	
	// -----------------------------------------------------------------------------------------------------
	// Some supporting methods
	// -----------------------------------------------------------------------------------------------------
	
	/**
	 * Common method to direct output to the Logging Panel.
	 * Update Logging Panel and increment error or warning count.
	 * @param 	error	Error flag
	 * @param 	msg		Message text
	 */
	private void log ( lineType type, String msg) {		
		// Needs the log window that the Import handler creates first; OK lines are written without
		// changing either count.
		this.loggingScrollPane.logLine(type, msg);
		if(type.equals(lineType.ERROR)) {
			this.errorCount++;
		}
		if(type.equals(lineType.WARNING)) {
			this.warningCount++;
		}
	} 

}
