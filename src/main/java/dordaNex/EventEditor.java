package dordaNex;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.DateTimeException;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeParseException;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

/**
 * Editor to create or edit general events, timelines, timeline events and
 * untimed events.
 * -General events and timelines have a row panel
 * -Untimed events have a sequence number panel
 * -Timeline events have a timeline combo box
 * -Timelines have a new event button, a new segment button
 * and an end icon panel.
 */
class EventEditor extends CommonEditor {

	private static final long serialVersionUID = 1L;

	private JFrame evEditorFrame; // make ourselves available to inner classes
	private JTabbedPane tabbedPane = new JTabbedPane();
	private CDgui ourGUI;
	private EventEditor evEditor;
	private TimePanel evDisplay;
	private EventData ourEventData;
	private List<Event> ourTimelineList;
	private ConnectionData ourConnectionData;

	// correct date format as a string
	private String evCorrectDate = "Use yyyy-mm-dd, yyyy-mm-dd CE, yyyy-mm-dd BCE.";

	// Row panel info
	private RowData rowData;
	// row panel data
	private JLabel evCurrentRowLabel = new JLabel("Current:");
	private JLabel evCurrentRow = new JLabel("?");
	private JCheckBox evOptimiseRowBox = new JCheckBox("First fit");
	private JLabel evRowNewLabel = new JLabel("New:");
	/**
	 * The minimum of 0 maps to row index -1, which OK and Apply turn into a new row at the end.
	 * The maximum is raised to row count + 1 once the rows are known.
	 */
	private SpinnerModel evRowModel = new SpinnerNumberModel(1, 0, 1, 1);
	private JSpinner evRowSpinner = new JSpinner(evRowModel);
	private boolean rowChanges = false;
	// old sequence number for untimed events
	private int evOldSeq;
	private int evNewSeq;
	// Untimed events - sequence panel data
	private JLabel evCurrentSeqLabel = new JLabel("Current:");
	private JLabel evCurrentSeq = new JLabel("?");
	private JLabel evSeqNewLabel = new JLabel("New - before:");
	/**
	 * The sequence spinner is one-based with a minimum of 1. Its maximum is set from the number of
	 * untimed events.
	 */
	private SpinnerModel evSeqModel = new SpinnerNumberModel(1, 1, 1, 1);
	private JSpinner evSeqSpinner = new JSpinner(evSeqModel);

	// Timeline panel
	private JComboBox<String> evTimelineField = new JComboBox<String>();
	private Event evNewTimeline;

	// Dates panel
	private JPanel evDatesPanel = new JPanel();
	private JTextField evEarlyStartField = new JTextField(12); // Earliest start date
	private JTextField evLateStartField = new JTextField(12); // Latest start date
	private JTextField evEarlyEndField = new JTextField(12); // Earliest end date
	private JTextField evLateEndField = new JTextField(12); // Latest end date
	// dates
	private LocalDate evNewEarlyStartDate;
	private LocalDate evNewLateStartDate;
	private LocalDate evNewEarlyEndDate;
	private LocalDate evNewLateEndDate;

	// old and new row indices
	private int evOldRowIdx;
	private int evNewRowIdx;
	private Event evOldTimeline;
	private boolean evNewOptimiseRow; // whether to optimise row choice for new dateset

	// Icons panel
	private Box evIconsPanel;
	private JLabel evIconLabel = new JLabel("Start Icon:", SwingConstants.RIGHT);
	private JTextField evIconField = new JTextField(30);
	private JLabel evIconLabelImage = new JLabel();
	private ImageIcon evNewIconImage;
	private String evOldIconPath = "";

	private JLabel evEndIconLabel = new JLabel("End Icon:", SwingConstants.RIGHT);
	private JTextField evEndIconField = new JTextField(30);
	private JLabel evEndIconLabelImage = new JLabel();
	private ImageIcon evNewEndIconImage;
	private String evOldEndIconPath = "";

	// connections panel information
	private ConnectionsPanel incomingPanel;
	private ConnectionsPanel outgoingPanel;
	// Buttons
	private JButton newOutgoingButton = new JButton("New");
	private String newOutgoingTip = "Create a new connection with this as source.";
	private JButton newIncomingButton = new JButton("New");
	private String newIncomingTip = "Create a new connection with this event as destination.";
	private JButton deleteIncomingButton = new JButton("Delete");
	private String deleteTip = "Delete the selected connections.";
	private JButton deleteOutgoingButton = new JButton("Delete");

	// New segment button
	private JButton buttonNewSeg = new JButton("New Segment");

	// New TL event button (for timeline editor only)
	private JButton buttonNewTlEvent = new JButton("New Event");

	// border
	private LineBorder panelsBorder = new LineBorder(Color.lightGray, 3);

	/**
	 * Builds the editor for any of the four event types, adding only the panels that type uses.
	 * The event is linked to this editor at once, but a new event joins the event data only on a
	 * successful OK or Apply.
	 */
	EventEditor(final CDgui mainGUI, // CDgui given in
			final Event ourEv, // Event is given in
			final TimePanel timepanel, // the Time Panel
			final EventData events, // Set of events
			final ConnectionData ourConnections, // Original connections
			final NewObject isNewEvent) { // Is this a new event?

		super(mainGUI, ourEv);
		// Create an Event Editor dialogue box.

		// make ourselves available to inner classes
		evEditorFrame = this;
		evEditor = this;

		// tell the event its editor
		ourEv.setEditor(this);

		// Main GUI
		ourGUI = mainGUI;
		// Time panel
		evDisplay = timepanel;
		// our event data
		ourEventData = events;
		// The timeline list is cached here and reloaded each time the window is activated.
		ourTimelineList = ourEventData.getListOfTimelines(true);
		// our connection data
		ourConnectionData = ourConnections;
		// is this a new or an existing event?
		isNew = isNewEvent;

		// our row data
		rowData = ourGUI.getRowData();

		if (ourEv.getEventType().equals(CommonData.EventType.UNTIMED)) {
			// the old sequence number
			evOldSeq = ourEv.getSequenceNo();
		}

		// Timeline names are kept to one line. The name area shows one row with no vertical scroll
		// bar, and Enter is bound below to an empty action so it cannot insert a line break.
		if (ourEv.getEventType().equals(CommonData.EventType.TIMELINE)) {
			// make the name field a single line and fixed size
			nameField.setRows(1);
			nameScroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);

			// set an override for enter in the name field
			InputMap inputMap = nameField.getInputMap(JComponent.WHEN_FOCUSED);
			ActionMap actionMap = nameField.getActionMap();
			javax.swing.KeyStroke enterStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
			inputMap.put(enterStroke, enterStroke.toString());
			// The keystroke's string form is the key linking the input map entry to this action.
			actionMap.put(enterStroke.toString(), new AbstractAction() {
				static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent e) {
					// disables enter in the name field
				}
			});
		}

		// the main window layout
		getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));

		// Tell the window manager when we close
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent we) {

				// The event is unlinked from this editor when the window closes, just as on OK and
				// on delete.
				ourEv.setEditor(null);
				ourGUI.getWindowManager().closeWindow();
			}

			@Override
			// If another editor (or anything else) has changed our event
			// Row or sequence number
			public void windowActivated(WindowEvent wa) {
				// update the panels
				// get our event's new row and show it
				if ((ourEv.getEventType().equals(CommonData.EventType.TIMELINE)
						|| ourEv.getEventType().equals(CommonData.EventType.GENERAL_EVENT))
						&& ((int) evRowSpinner.getValue() == evOldRowIdx + 1)) {
					// an editor may have changed the row
					evOldRowIdx = rowData.getRowOfEvent(ourEv);
					evCurrentRow.setText(Integer.toString(evOldRowIdx + 1));
					// rowChanges is set through setRowChanges. It makes the spinner follow a row
					// that another editor moved this event to, and it is cleared once used.
					if (rowChanges) {
						// editor wants this new row
						evRowSpinner.setValue(evOldRowIdx + 1);
					}
					((SpinnerNumberModel) evRowModel).setMaximum(rowData.getSize() + 1);
					rowChanges = false;
				}
				// and similarly a new untimed sequence number
				if (ourEv.getEventType().equals(CommonData.EventType.UNTIMED)) {
					// an editor has changed the sequence
					evOldSeq = ourEv.getSequenceNo();
					evCurrentSeq.setText(Integer.toString(evOldSeq + 1));
					// update spinner range
					((SpinnerNumberModel) evSeqModel).setMaximum(events.getNumberOfUntimed() + 1);
				}
				// our user has a new color palette: update its combo lists
				colorPanel.updatePaletteTable(ourGUI.getPreferences().getPalette(), true,
						colorPanel.getSelectedColorName());
				// if this is a timeline event then the allowed timelines
				// might have changed
				if (ourEv.getEventType().equals(CommonData.EventType.TIMELINE_EVENT)) {
					// our user has changed the (timeline) events
					ourTimelineList = ourEventData.getListOfTimelines(true);
					Event selectedTl = null;

					// A timeline chosen but not yet applied is kept in preference to the stored
					// one when the combo is rebuilt.
					if (evNewTimeline != null) {
						selectedTl = evNewTimeline;
					} else {
						selectedTl = evOldTimeline;
					}

					// The combo is filled only here, from the same list the selection listener
					// indexes.
					Utils.updateCombos(ourTimelineList, selectedTl, evTimelineField);
				}
				// our user has changed the tag list: update the main tags panel
				mainTagsPanel.updateAvailableTags();
				// our user has changed the set of connections
				// update the connection panels
				incomingPanel.updateConnectionTable(ourGUI.getInput().getConnections(), // new connections
						true, // always refresh
						ConnectionData.Direction.INCOMING, // incoming connections
						""); // no query field

				outgoingPanel.updateConnectionTable(ourGUI.getInput().getConnections(), // new connections
						true, // always refresh
						ConnectionData.Direction.OUTGOING, // outgoing connections
						""); // no query field

				ourEditorFrame.revalidate();
			}

		});

		// Error counting
		errorCount = 0;

		// *******************************
		// Rows Panel
		// *******************************
		// border
		LineBorder evPanelsBorder = new LineBorder(Color.lightGray, 3);

		// Standard layouts for our panels
		FlowLayout flowLayoutRight = new FlowLayout(FlowLayout.RIGHT);
		FlowLayout flowLayoutLeft = new FlowLayout(FlowLayout.LEFT);

		// Row panel data
		JPanel evRowPanel = new JPanel(flowLayoutLeft);
		// Row panel is relevant only to timeline and general event editors
		if (ourEv.getEventType().equals(CommonData.EventType.GENERAL_EVENT)
				|| ourEv.getEventType().equals(CommonData.EventType.TIMELINE)) {
			// Current row information
			TitledBorder evRowTitle = new TitledBorder(evPanelsBorder, "Row", TitledBorder.LEFT, TitledBorder.TOP);

			evRowPanel.setBorder(evRowTitle);

			// current row
			evOldRowIdx = rowData.getRowOfEvent(ourEv);
			evCurrentRow.setText(Integer.toString(evOldRowIdx + 1));

			evRowPanel.add(evCurrentRowLabel);
			evRowPanel.add(evCurrentRow);

			// button value = false means place manually,
			// = true means place automatically

			// Optimisation choice
			boolean evOldOptimiseRow;
			// A new event takes its first-fit setting from preferences, while an existing event
			// keeps its own stored choice.
			if (isNew.equals(NewObject.NEW)) {
				// This is a new event, set optimise to the default
				evOldOptimiseRow = ourGUI.getPreferences().getOptimiseRowsChoice();
			} else {
				// this is an existing event
				// what was the status of the relevant row?
				evOldOptimiseRow = ourEv.getFirstFit();
			}
			// Set the optimise checkbox correctly for this row
			evOptimiseRowBox.setSelected(evOldOptimiseRow);

			// specified row
			evRowSpinner.setValue(evOldRowIdx + 1);
			((SpinnerNumberModel) evRowModel).setMaximum(rowData.getSize() + 1);
			// Fix width
			JComponent editor = evRowSpinner.getEditor();
			JFormattedTextField tf = ((JSpinner.DefaultEditor) editor).getTextField();
			tf.setColumns(3);

			// enable/disable row spinner according to optimise row box status
			// spinner is off when the box is on
			evRowSpinner.setEnabled(false);
			// The spinner can be used only for manual placement; in first-fit mode OK and Apply
			// choose the row.
			if (!evOldOptimiseRow) {
				evRowSpinner.setEnabled(true);
			}

			// row panel layout
			evRowPanel.add(evOptimiseRowBox);
			evRowPanel.add(evRowNewLabel);
			evRowPanel.add(evRowSpinner);

			// listen for changes to the optimise checkbox
			evOptimiseRowBox.addItemListener(new ItemListener() {

				@Override
				public void itemStateChanged(ItemEvent e) {
					// the optimise checkbox has changed
					if (evOptimiseRowBox.isSelected()) {
						// mode is auto row, do not allow spinner choice
						evRowSpinner.setEnabled(false);
					} else {
						// mode is manual, enable spinner choice
						evRowSpinner.setEnabled(true);
					}
				}

			});

		} // end of row panel

		// *******************************
		// Sequence panel (untimed events)
		// *******************************
		JPanel evSeqPanel = new JPanel(flowLayoutLeft);
		// untimed events need a sequence number
		if (ourEv.getEventType().equals(CommonData.EventType.UNTIMED)) {
			TitledBorder evSeqTitle = new TitledBorder(evPanelsBorder, "Sequence Number", TitledBorder.LEFT,
					TitledBorder.TOP);

			evSeqPanel.setBorder(evSeqTitle);
			// current sequence number
			// our sequence number is zero-based but we want to describe it
			// as one-based
			evCurrentSeq.setText(Integer.toString(evOldSeq + 1));
			evSeqPanel.add(evCurrentSeqLabel);
			evSeqPanel.add(evCurrentSeq);

			evSeqSpinner.setValue(evOldSeq + 1);
			((SpinnerNumberModel) evSeqModel).setMaximum(events.getNumberOfUntimed() + 1);
			// Fix width
			JComponent editor = evSeqSpinner.getEditor();
			JFormattedTextField tf = ((JSpinner.DefaultEditor) editor).getTextField();
			tf.setColumns(3);
			evSeqSpinner.setEnabled(true);

			// sequence panel layout
			evSeqPanel.add(evSeqNewLabel);
			evSeqPanel.add(evSeqSpinner);
		}
		// end of sequence panel

		// *******************************
		// Timeline Panel
		// *******************************
		JPanel evTimelinePanel = new JPanel(flowLayoutLeft);
		// only applies to timeline events
		if (ourEv.getEventType().equals(CommonData.EventType.TIMELINE_EVENT)) {
			// current timeline
			evOldTimeline = ourEv.getEventTimeline();

			TitledBorder evTimelinePanelTitle = new TitledBorder(evPanelsBorder, "Timeline", TitledBorder.LEFT,
					TitledBorder.TOP);

			// Starting from the current timeline means an untouched combo leaves the event on its
			// timeline.
			evNewTimeline = evOldTimeline;
			evTimelineField.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					int evNewTimelineIndex = evTimelineField.getSelectedIndex();
					// The selected index goes straight into ourTimelineList, so the combo entries
					// must keep that list's order.
					evNewTimeline = ourTimelineList.get(evNewTimelineIndex);
				}
			});

			evTimelinePanel.add(evTimelineField);

			evTimelinePanel.setBorder(evTimelinePanelTitle);
		}
		// *******************************
		// End Timeline Panel
		// *******************************

		// *******************************
		// Dates panel
		// *******************************
		if (ourEv.getEventType() == CommonData.EventType.TIMELINE
				|| ourEv.getEventType() == CommonData.EventType.TIMELINE_EVENT
				|| ourEv.getEventType() == CommonData.EventType.GENERAL_EVENT) {
			// create labels with default size.
			JLabel evEarlyStartLabel = new JLabel("Earliest Start: ", SwingConstants.RIGHT);
			JLabel evLateStartLabel = new JLabel("Latest Start: ", SwingConstants.RIGHT);
			JLabel evEarlyEndLabel = new JLabel("Earliest End: ", SwingConstants.RIGHT);
			JLabel evLateEndLabel = new JLabel("Latest End: ", SwingConstants.RIGHT);

			// fill labels with event data
			// get our event dates
			LocalDate evOldEarlyStartDate = ourEv.getDates().getEarlyStartDate();
			LocalDate evOldLateStartDate = ourEv.getDates().getLateStartDate();
			LocalDate evOldEarlyEndDate = ourEv.getDates().getEarlyEndDate();
			LocalDate evOldLateEndDate = ourEv.getDates().getLateEndDate();
			String evOldEarlyStart = "";
			String evOldLateStart = "";
			String evOldEarlyEnd = "";
			String evOldLateEnd = "";
			// fill them if any are non-null
			if (evOldEarlyStartDate != null) {
				evOldEarlyStart = Utils.dayFormatter.format(evOldEarlyStartDate);
			}
			if (evOldLateStartDate != null) {
				evOldLateStart = Utils.dayFormatter.format(evOldLateStartDate);
			}
			if (evOldEarlyEndDate != null) {
				evOldEarlyEnd = Utils.dayFormatter.format(evOldEarlyEndDate);
			}
			if (evOldLateEndDate != null) {
				evOldLateEnd = Utils.dayFormatter.format(evOldLateEndDate);
			}
			// now fill the fields with the dates
			evEarlyStartField.setText(evOldEarlyStart);
			evLateStartField.setText(evOldLateStart);
			evEarlyEndField.setText(evOldEarlyEnd);
			evLateEndField.setText(evOldLateEnd);

			// Four dates panels
			JPanel evEStartPanel = new JPanel(flowLayoutLeft);
			evEStartPanel.add(evEarlyStartLabel);
			evEStartPanel.add(evEarlyStartField);

			JPanel evLStartPanel = new JPanel(flowLayoutLeft);
			evLStartPanel.add(evLateStartLabel);
			evLStartPanel.add(evLateStartField);

			JPanel evEEndPanel = new JPanel(flowLayoutLeft);
			evEEndPanel.add(evEarlyEndLabel);
			evEEndPanel.add(evEarlyEndField);

			JPanel evLEndPanel = new JPanel(flowLayoutLeft);
			evLEndPanel.add(evLateEndLabel);
			evLEndPanel.add(evLateEndField);

			// Shortcuts if no end dates are given for earliest start date
			evEarlyStartField.addFocusListener(new FocusListener() {

				@Override
				public void focusGained(FocusEvent f) {
					// do nothing
				}

				@Override
				public void focusLost(FocusEvent f) {
					// looking for just a year
					String eStart = evEarlyStartField.getText();
					String eStartYear = evEarlyStartField.getText();
					// Year shortcut, applied only while latest start is empty. The pattern needs
					// digits followed by one character that is not a hyphen, so "1850" matches and
					// becomes 1850-01-01 with a latest start of 1850-12-31.
					if (!eStart.isEmpty() && eStart.matches("^[0-9]+[^-]") && evLateStartField.getText().isEmpty()) { // just
																														// a
																														// year
						// fill in with January 1st and December 31st
						evEarlyStartField.setText(eStartYear + "-01-01");
						evLateStartField.setText(eStartYear + "-12-31");
					} else if (!eStart.isEmpty() && eStart.matches("^[0-9]+-[0-9]+$") && evLateStartField.getText().isEmpty()) { // just
																																// a
																																// month
						// split the date
						String[] split = eStart.split("-");
						// do not check the validity of the year
						eStartYear = split[0];
						String eStartMonth = split[1];
						int ultimo = 0;
						try {
							int y = Integer.parseInt(eStartYear);
							int m = Integer.parseInt(eStartMonth);
							// YearMonth gives the month length with leap years included. "2000-02"
							// becomes 2000-02-01 to 2000-02-29, while "1999-02" ends on the 28th.
							// A month outside 1..12 throws DateTimeException, which is reported in
							// a dialog.
							YearMonth yearMonthObject = YearMonth.of(y, m);
							ultimo = yearMonthObject.lengthOfMonth();
						} catch (NumberFormatException | DateTimeException n) {
							JOptionPane.showMessageDialog(ourGUI,
									"Event Editor: invalid month or year in early start date field");
						}
						// fill in first and last day of month
						evEarlyStartField.setText(eStart + "-01");
						evLateStartField.setText(eStart + "-" + String.valueOf(ultimo));
					}
				}
			});

			// Shortcuts if no end dates are given for earliest end date
			evEarlyEndField.addFocusListener(new FocusListener() {

				@Override
				public void focusGained(FocusEvent f) {
					// do nothing
				}

				@Override
				public void focusLost(FocusEvent f) {
					// looking for just a year

					String eEnd = evEarlyEndField.getText();
					String eEndYear = evEarlyEndField.getText();
					// The same year and month shortcuts as for the start fields, here filling the
					// latest end field, and only while it is empty.
					if (!eEnd.isEmpty() && eEnd.matches("^[0-9]+[^-]") && evLateEndField.getText().isEmpty()) { // just
																												// a
																												// year
						// fill in with January 1st and December 31st
						evEarlyEndField.setText(eEndYear + "-01-01");
						evLateEndField.setText(eEndYear + "-12-31");
					} else if (!eEnd.isEmpty() && eEnd.matches("^[0-9]+-[0-9]+$") && evLateEndField.getText().isEmpty()) { // just
																															// a
																															// month
						// split the date
						String[] split = eEnd.split("-");
						// do not check the validity of the year
						eEndYear = split[0];
						String eEndMonth = split[1];
						int ultimo = 0;
						// get days per month
						try {
							int y = Integer.parseInt(eEndYear);
							int m = Integer.parseInt(eEndMonth);
							YearMonth yearMonthObject = YearMonth.of(y, m);
							ultimo = yearMonthObject.lengthOfMonth();
						} catch (NumberFormatException | DateTimeException n) {
							JOptionPane.showMessageDialog(ourGUI,
									"Event Editor: invalid month or year in early end date field");
						}
						// Fill in first and last day end dates
						evEarlyEndField.setText(eEnd + "-01");
						evLateEndField.setText(eEnd + "-" + String.valueOf(ultimo));
					}
				}
			});

			// dates panel layout
			evDatesPanel.setLayout(new GridLayout(0, 2));
			TitledBorder evDatesTitle = new TitledBorder(evPanelsBorder, "Dates", TitledBorder.LEFT, TitledBorder.TOP);
			evDatesPanel.setBorder(evDatesTitle);
			evDatesPanel.add(evEStartPanel);
			evDatesPanel.add(evLStartPanel);
			evDatesPanel.add(evEEndPanel);
			evDatesPanel.add(evLEndPanel);
		}
		// *******************************
		// End of dates panel
		// *******************************

		// *******************************
		// Icons panel (timelines, timeline events and general events)
		// *******************************
		if (ourEv.getEventType() == CommonData.EventType.TIMELINE
				|| ourEv.getEventType() == CommonData.EventType.TIMELINE_EVENT
				|| ourEv.getEventType() == CommonData.EventType.GENERAL_EVENT) {

			// The icons
			// Start
			if (ourEv.getIcon() != null) {
				// The field shows the icon's toString form, and that text is also Browse's
				// starting path. When it is empty, Browse starts in the icons folder under the
				// user's home directory, or in the home directory if that folder does not exist.
				Path evIconPath = Paths.get(ourEv.getIcon().toString());
				evOldIconPath = evIconPath.toString();
				evIconField.setText(evOldIconPath);
			}

			if (ourEv.getIcon() != null) {
				evIconLabelImage.setIcon(ourEv.getIcon());
			}

			// Browse button
			JButton evIconBrowse = new JButton("Browse");
			evIconBrowse.setPreferredSize(buttonLargeSize);
			evIconBrowse.setEnabled(true);
			evIconBrowse.setToolTipText("Find the new icon");

			evIconBrowse.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					try {
						String evBrowsePath = evOldIconPath;
						// if there is no existing path, try the icons subdirectory
						if (evBrowsePath.equals("")) {
							evBrowsePath = System.getProperty("user.home") + File.separator + "icons";
							// if no icons subdirectory, reset to home directory
							File tmp = new File(evBrowsePath);
							if (!tmp.exists()) {
								evBrowsePath = System.getProperty("user.home");
							}
						}
						// Display the file chooser at this location
						JFileChooser evIconChooser = new JFileChooser(evBrowsePath);
						evIconChooser.setDialogTitle("Choose an Icon");
						int evIconChoice = evIconChooser.showOpenDialog(evEditorFrame);
						if (evIconChoice == JFileChooser.APPROVE_OPTION) {
							// Remember and display the newly chosen icon
							File chosenFile = evIconChooser.getSelectedFile();
							String evNewIconPath = chosenFile.getAbsolutePath();
							evIconField.setText(evNewIconPath);
							// The chosen icon is only previewed here. It becomes the event's icon
							// when OK or Apply reloads it from the field.
							evIconLabelImage.setIcon(InputFileJSON.iconFromPathString(evNewIconPath));
							evEditorFrame.pack();
						}
					} catch (Throwable unforeseen) {
						JOptionPane.showMessageDialog(ourGUI, "Unhandled Error!\n" + ourGUI.displayError(unforeseen));
					}
				}
			});

			// End Icon (timeline only)
			if (ourEv.getEventType().equals(CommonData.EventType.TIMELINE)) {
				if (ourEv.getEndIcon() != null) {
					evEndIconLabelImage.setIcon(ourEv.getEndIcon());
				}

				if (ourEv.getEndIcon() != null) {
					Path evEndIconPath = Paths.get(ourEv.getEndIcon().toString());
					evOldEndIconPath = evEndIconPath.toString();
					evEndIconField.setText(evOldEndIconPath);
				}
			}

			// End icon browse button (timeline only)
			JButton evEndIconBrowse = new JButton("Browse");
			evEndIconBrowse.setPreferredSize(buttonLargeSize);
			evEndIconBrowse.setEnabled(true);
			evEndIconBrowse.setToolTipText("Find the new icon");

			evEndIconBrowse.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					try {
						// if there is no existing path, try the icons subdirectory
						String evBrowsePath = evOldEndIconPath;
						if (evBrowsePath.equals("")) {
							evBrowsePath = System.getProperty("user.home") + File.separator + "icons";
							// if no icons subdirectory, reset to home directory
							File tmp = new File(evBrowsePath);
							if (!tmp.exists()) {
								evBrowsePath = System.getProperty("user.home");
							}
						}
						// Display the file chooser at this location
						JFileChooser evEndIconChooser = new JFileChooser(evBrowsePath);
						evEndIconChooser.setDialogTitle("Choose an Icon");
						int evEndIconChoice = evEndIconChooser.showOpenDialog(evEditorFrame);
						if (evEndIconChoice == JFileChooser.APPROVE_OPTION) {
							// Remember and display the chosen file name i.e. the icon
							File chosenFile = evEndIconChooser.getSelectedFile();
							String evNewEndIconPath = chosenFile.getAbsolutePath();
							evEndIconField.setText(evNewEndIconPath);
							evEndIconLabelImage.setIcon(InputFileJSON.iconFromPathString(evNewEndIconPath));
							evEndIconLabelImage.setVisible(true);
							evEditorFrame.pack(); // redisplay
						}
					} catch (Throwable unforeseen) {
						JOptionPane.showMessageDialog(ourGUI,
								"Timeline Editor: Unhandled Error!\n" + ourGUI.displayError(unforeseen));
					}
				}
			});

			// icons panel layout
			// Start and end panels are nested within icon panel
			TitledBorder evIconPanelTitle = new TitledBorder(evPanelsBorder, "Icon", TitledBorder.LEFT,
					TitledBorder.TOP);
			JPanel evIconPanel = new JPanel(flowLayoutRight);
			JPanel evEndIconPanel = new JPanel(flowLayoutRight);

			evIconPanel.add(evIconLabel);
			evIconPanel.add(evIconField);
			evIconPanel.add(evIconLabelImage);
			evIconPanel.add(evIconBrowse);

			if (ourEv.getEventType().equals(CommonData.EventType.TIMELINE)) {
				// end icon panel
				evEndIconPanel.add(evEndIconLabel);
				evEndIconPanel.add(evEndIconField);
				evEndIconPanel.add(evEndIconLabelImage);
				evEndIconPanel.add(evEndIconBrowse);
			}

			// icons panel
			evIconsPanel = Box.createVerticalBox();
			evIconsPanel.setBorder(evIconPanelTitle);
			evIconsPanel.add(evIconPanel);
			// end icon panel present only in timelines
			if (ourEv.getEventType().equals(CommonData.EventType.TIMELINE)) {
				evIconsPanel.add(evEndIconPanel);
			}
		}
		// ****************************
		// End of icons panel
		// ****************************

		// ****************************
		// OK Button
		// ****************************
		buttonOK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The no-argument okApply runs before this class's part. errorCount is checked
				// only after both have run, and the editor closes only when it is zero.
				okApply();
				okApply(ourEv);
				if (errorCount == 0) {
					evEditorFrame.dispose();
					ourEv.setEditor(null);
					if (isNew.equals(NewObject.EXISTING)) {
						// only useful for an existing event
						ourGUI.getWindowManager().closeWindow();
					}
					// event data has changed
					ourGUI.setFileSaved(false);
					ourGUI.getFilterEditor().doFilter();

					ourGUI.setRange();
					ourGUI.panLimits();
					ourGUI.menuLogic();

				}
				evDisplay.repaint();
			}
		});

		// Apply button
		buttonApply.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				okApply();
				okApply(ourEv);
				if (errorCount == 0) {
					ourGUI.setFileSaved(false);
					// possible change of name
					evEditor.setTitle(
							ourEv.getEventType() + " Editor: " + Utils.flatline(newName));

				}
				// Apply refreshes the filter, range and display even when validation fails, and it
				// always leaves the editor open.
				ourGUI.getFilterEditor().doFilter();
				ourGUI.setRange();
				ourGUI.panLimits();
				ourGUI.menuLogic();
				evDisplay.repaint();
			}
		});

		// ****************************
		// Delete button
		// ****************************
		if (isNew.equals(NewObject.NEW)) {
			buttonDelete.setEnabled(false); // nothing to delete just created
		} else {
			buttonDelete.setEnabled(true);
		}
		buttonDelete.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent del) {
				String connectionsList = ourConnectionData.getConnectedEvTlNamesOfEvent(ourEv);

				// An empty string means no connection refers to this event. Otherwise deletion is
				// refused and nothing is changed.
				if (!connectionsList.equals("")) {
					JOptionPane.showMessageDialog(evEditorFrame,
							"Event Editor: You must delete or reroute the following connections before you can delete this event:\n"
									+ connectionsList);
				} else {
					if (!ourEventData.deleteEvent(ourEv)) {
						JOptionPane.showMessageDialog(evEditorFrame, "Event Editor: Failed to remove event");
					}
					// delete the event from its row (timeline and general events only)
					if (ourEv.getEventType() == CommonData.EventType.TIMELINE
							|| ourEv.getEventType() == CommonData.EventType.GENERAL_EVENT) {
						// The row is looked up again here rather than taken from evOldRowIdx,
						// since another editor may have moved the event.
						rowData.removeEventFromRow(ourEv, rowData.getRowOfEvent(ourEv));
					}
					// a timeline takes its timeline events with it
					if (ourEv.getTlEventList() != null) {
						for (Event tlEv : ourEv.getTlEventList().getListOfAllEvents(false)) {
							ourEventData.deleteEvent(tlEv);
						}
					}
					// delete it from its timeline
					if (ourEv.getEventType() == CommonData.EventType.TIMELINE_EVENT) {
						// A timeline event is also removed from its parent timeline's own list,
						// which is separate from the main event data.
						EventData tmpTlEvents = ourEv.getEventTimeline().getTlEventList();
						tmpTlEvents.deleteEvent(ourEv);
					}
					evEditorFrame.dispose();
					ourEv.setEditor(null);
					ourGUI.getWindowManager().closeWindow();
					ourGUI.setRange();
					ourGUI.panLimits();
					evDisplay.repaint();
					ourGUI.setFileSaved(false);
					ourGUI.menuLogic();
				}
			}

		});
		// ************************
		// End of Delete button
		// ************************

		// New segment (timeline only)
		if (ourEv.getEventType().equals(CommonData.EventType.TIMELINE)) {
			buttonNewSeg.setToolTipText("Create new segment on this time line");

			if (isNew.equals(NewObject.NEW)) {
				// A new timeline cannot take segments yet; okApply enables this button once the
				// timeline is stored.
				buttonNewSeg.setEnabled(false);
			}

			buttonNewSeg.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					// new segment created with default values
					Segment newSegment = new Segment(ourGUI.getPreferences(), ourEv, "Segment 1",
							ourGUI.getPreferences().defaultSegFG, ourGUI.getPreferences().defaultSegBGouterStart,
							ourGUI.getPreferences().defaultSegBGouterEnd, ourGUI.getPreferences().defaultBGinner,
							new Dates(null, null, null, null), 1);
					// The segment gets default colours, empty dates and the fixed name "Segment
					// 1", and is opened in its own editor as NEW.
					SegmentEditor newSegmentEditor = new SegmentEditor(ourGUI, newSegment, ourEv, evDisplay,
							NewObject.NEW);
					ourGUI.getWindowManager().positionWindow(newSegmentEditor, WindowManager.ScreenSide.CASCADE_TR);
				}
			});
		}

		// New timeline event (timeline only)
		if (ourEv.getEventType().equals(CommonData.EventType.TIMELINE)) {
			buttonNewTlEvent.setToolTipText("Create a new timeline event on this timeline");

			if (isNew.equals(NewObject.NEW)) {
				buttonNewTlEvent.setEnabled(false);
			}
			buttonNewTlEvent.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					// new event with no dates
					Event newEvent = new Event(CommonData.EventType.TIMELINE_EVENT, // timeline event
							"New Event", // event name
							ourGUI.getPreferences().getPalette().getColorName(0), // color
							0,
							new Dates(null, null, null, null), // dates
							null, // icon
							null, // end icon (timeline only)
							ourEv); // parent timeline
					// The new timeline event starts with no dates, the palette's first colour and
					// this timeline as parent. It is stored only when its own editor's OK or Apply
					// succeeds.
					EventEditor newEventEditor = new EventEditor(ourGUI, newEvent, ourGUI.getTimePanel(),
							ourGUI.getInput().getEventData(), ourGUI.getInput().getConnections(), NewObject.NEW);
					ourGUI.getWindowManager().positionWindow(newEventEditor, WindowManager.ScreenSide.CASCADE_TR);
				}
			});
		}

		// *****************************
		// General tab
		// *****************************
		// generalTab: has name, row & sequence panels, colors panel, icons panel
		Box generalTab = Box.createVerticalBox();
		// name panel present for all objects
		generalTab.add(namePanel);
		// row panel present only if timeline or general event
		if (ourEv.getEventType().equals(CommonData.EventType.GENERAL_EVENT)
				|| ourEv.getEventType().equals(CommonData.EventType.TIMELINE)) {
			generalTab.add(evRowPanel);
		}
		// sequence panel present only for untimed events
		if (ourEv.getEventType().equals(CommonData.EventType.UNTIMED)) {
			generalTab.add(evSeqPanel);
		}
		// timeline panel present only for timeline events
		if (ourEv.getEventType().equals(CommonData.EventType.TIMELINE_EVENT)) {
			generalTab.add(evTimelinePanel);
		}

		// dates panel present only for timeline, timeline events and gen events
		if (ourEv.getEventType().equals(CommonData.EventType.GENERAL_EVENT)
				|| ourEv.getEventType().equals(CommonData.EventType.TIMELINE_EVENT)
				|| ourEv.getEventType().equals(CommonData.EventType.TIMELINE)) {
			generalTab.add(evDatesPanel);
		}
		// color panel universal
		generalTab.add(colorPanel);

		// icons panel - present only for timeline, timeline events and gen events
		if (ourEv.getEventType().equals(CommonData.EventType.GENERAL_EVENT)
				|| ourEv.getEventType().equals(CommonData.EventType.TIMELINE_EVENT)
				|| ourEv.getEventType().equals(CommonData.EventType.TIMELINE)) {
			generalTab.add(evIconsPanel);
		}

		// Set the tool tip text for the buttons
		newOutgoingButton.setToolTipText(newOutgoingTip);
		newIncomingButton.setToolTipText(newIncomingTip);
		deleteIncomingButton.setToolTipText(deleteTip);
		deleteOutgoingButton.setToolTipText(deleteTip);

		// incoming connections panel
		JPanel incomingButtonsPanel = new JPanel(flowLayoutRight);
		incomingButtonsPanel.add(newIncomingButton);
		incomingButtonsPanel.add(deleteIncomingButton);

		Box incomingConnectionsPanel = Box.createVerticalBox();
		TitledBorder incomingTitle = new TitledBorder(panelsBorder, "Incoming Connections", TitledBorder.LEFT,
				TitledBorder.TOP);
		incomingConnectionsPanel.setBorder(incomingTitle);

		// incoming connections table
		incomingPanel = new ConnectionsPanel(ourGUI, // our GUI
				evEditor, // our calling editor
				ourGUI.getInput().getConnections(), // connections data
				ourEv, // our event
				ConnectionData.Direction.INCOMING);
		incomingConnectionsPanel.add(incomingButtonsPanel);
		incomingConnectionsPanel.add(incomingPanel);

		// Outgoing connections
		JPanel outgoingButtonsPanel = new JPanel(flowLayoutRight);
		outgoingButtonsPanel.add(newOutgoingButton);
		outgoingButtonsPanel.add(deleteOutgoingButton);

		Box outgoingConnectionsPanel = Box.createVerticalBox();
		TitledBorder outgoingTitle = new TitledBorder(panelsBorder, "Outgoing Connections", TitledBorder.LEFT,
				TitledBorder.TOP);
		outgoingConnectionsPanel.setBorder(outgoingTitle);

		// outgoing connections table
		outgoingPanel = new ConnectionsPanel(ourGUI, // our GUI
				evEditor, // our calling editor
				ourGUI.getInput().getConnections(), // connections data
				ourEv, // our event
				ConnectionData.Direction.OUTGOING);
		outgoingConnectionsPanel.add(outgoingButtonsPanel);
		outgoingConnectionsPanel.add(outgoingPanel);

		// Now put the panels of connections into the box for
		// the connections tab
		connectionsPanel = Box.createVerticalBox();
		connectionsPanel.add(incomingConnectionsPanel);
		connectionsPanel.add(outgoingConnectionsPanel);

		// **************************
		// Connection buttons
		// **************************
		newIncomingButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// make up a new connection with this thing as destination
				String cnIdx = makeUniqueIndex(ourGUI.getInput().getEventData().getEventByIndex(0), ourEv);
				Connection newConnection = new Connection(cnIdx, // ID
						"", // name
						ourGUI.getPreferences().getPalette().getColorName(0), // color
						ourGUI.getInput().getEventData().getEventByIndex(0), // first event in data
						null, // no source TL
						null, // no source TLE
						ourEv, // this as a destination
						null, // no destination TL
						null, // no destination TLE
						Connection.LineType.DIRECT, // line type - direct
						Connection.DashType.PLAIN, // dash type - none
						Connection.FwdArrow.NO_FWD_ARROW, // forward arrow - none
						Connection.BckArrow.NO_BCK_ARROW, // backward arrow - none
						Connection.Curve.STRAIGHT, // Curvature - straight
						ourGUI.getPreferences().getBezierCtrlX(), // default BezierX
						ourGUI.getPreferences().getBezierCtrlY(), // default BezierY
						Connection.ShowNameAtSrc.NO_NAME_AT_SRC, // no name at source
						Connection.INITIAL_CON_NAME_SRC, // default name at source
						Connection.ShowNameAtDst.NO_NAME_AT_DST, // no name at destination
						Connection.INITIAL_CON_NAME_DST); // default name at dst

				ConnectionEditor newConnectionEditor = new ConnectionEditor(ourGUI, newConnection,
						ourGUI.getInput().getEventData(), ourGUI.getInput().getConnections(), NewObject.NEW);
				ourGUI.getWindowManager().positionWindow(newConnectionEditor, WindowManager.ScreenSide.CASCADE_TR);

			}
		});

		// triggered by new outgoing connection button
		newOutgoingButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// make up a new connection with this thing as source
				String cnIdx = makeUniqueIndex(ourEv, ourGUI.getInput().getEventData().getEventByIndex(0));
				Connection newConnection = new Connection(cnIdx, // ID
						"", // name
						ourGUI.getPreferences().getPalette().getColorName(0), // color
						ourEv, // this as a source
						null, // no source TL
						null, // no source TLE
						ourGUI.getInput().getEventData().getEventByIndex(0), // first event in data
						null, // no destination TL
						null, // no destination TLE
						Connection.LineType.DIRECT, // line type - direct
						Connection.DashType.PLAIN, // dash type - none
						Connection.FwdArrow.NO_FWD_ARROW, // forward arrow - none
						Connection.BckArrow.NO_BCK_ARROW, // backward arrow - none
						Connection.Curve.STRAIGHT, // curvature - straight
						ourGUI.getPreferences().getBezierCtrlX(), // default BezierX
						ourGUI.getPreferences().getBezierCtrlY(), // default BezierY
						Connection.ShowNameAtSrc.NO_NAME_AT_SRC, // no name at source
						Connection.INITIAL_CON_NAME_SRC, // default name at source
						Connection.ShowNameAtDst.NO_NAME_AT_DST, // no name at dst
						Connection.INITIAL_CON_NAME_DST); // default name at dst

				ConnectionEditor newConnectionEditor = new ConnectionEditor(ourGUI, newConnection,
						ourGUI.getInput().getEventData(), ourGUI.getInput().getConnections(), NewObject.NEW);
				ourGUI.getWindowManager().positionWindow(newConnectionEditor, WindowManager.ScreenSide.CASCADE_TR);
			}
		});

		// triggered by delete incoming button
		deleteIncomingButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// delete incoming connections from the events panel
				deleteEventsConnections(incomingPanel);
				incomingPanel.updateConnectionTable(ourGUI.getInput().getConnections(), // new connections
						true, // always refresh
						ConnectionData.Direction.INCOMING, // incoming connections
						""); // no query field
			}
		});

		// triggered by delete outgoing button
		deleteOutgoingButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// delete outgoing connections from the events panel
				deleteEventsConnections(outgoingPanel);
				outgoingPanel.updateConnectionTable(ourGUI.getInput().getConnections(), // new connections
						true, // always refresh
						ConnectionData.Direction.OUTGOING, // outgoing connections
						""); // no query field
			}
		});

		// **************************
		// End of connection buttons
		// **************************

		// ------------------------
		// bottom buttons
		// ------------------------
		JPanel okPanel = new JPanel();
		okPanel.add(buttonOK);
		okPanel.add(buttonCancel);
		okPanel.add(buttonDelete);
		// new segment and new event buttons
		if (ourEv.getEventType().equals(CommonData.EventType.TIMELINE)) {
			okPanel.add(buttonNewSeg);
			okPanel.add(buttonNewTlEvent);
		}
		okPanel.add(buttonApply);

		// ************************************************
		// Put the panels into tabs in the tabbed pane
		// ************************************************
		tabbedPane.addTab("Data", null, generalTab, "General event data");
		tabbedPane.addTab("MetaData", null, metaDataPanel, "Event metadata");
		tabbedPane.addTab("Connections", null, connectionsPanel, "Incoming and Outgoing connections");

		// if we are creating a new event
		if (isNew.equals(NewObject.NEW)) {
			// A new event opens on the Data tab, which holds its required fields; an existing
			// event opens on MetaData.
			tabbedPane.setSelectedComponent(generalTab);
		} else { // going to an existing event
			tabbedPane.setSelectedComponent(metaDataPanel);
		}

		//**************************************
		JPanel allPane = new JPanel();
		allPane.setLayout(new BorderLayout());
		JScrollPane allScroll = new JScrollPane(allPane);
		allPane.add(tabbedPane, BorderLayout.CENTER);
		
		// The tabs sit in a scroll pane, and the buttons stay fixed at the bottom outside it.
		this.setLayout(new BorderLayout());
		this.add(allScroll, BorderLayout.CENTER);
		this.add(okPanel, BorderLayout.PAGE_END);

		// window name
		this.setTitle(ourEv.getEventType() + " Editor: " + Utils.flatline(ourEv.getName()));
		this.toFront();
		//pack everything together
		this.pack();

	} // End of constructor

	/**
	 * Deletes the connections selected in the given panel after one confirmation that lists their
	 * IDs. Any open editor of a deleted connection is disposed.
	 */
	private void deleteEventsConnections(ConnectionsPanel cnPanel) {
		// Panel has a list of selected rows
		// in the name column
		Connection[] selectedConnections = cnPanel.getSelectedConnections();

		String confirmList = "";
		for (int i = 0; i < selectedConnections.length; i++) {
			Connection nextCn = selectedConnections[i];
			// Null entries in the selection are skipped, both when listing them and when deleting.
			if (nextCn != null) {
				// build the confirmation message
				confirmList = confirmList + nextCn.getID() + "\n";
			}
		}

		// Ask for confirmation
		int deleteSelection = JOptionPane.showConfirmDialog(ourGUI, confirmList, // list of relevant connections
				"Delete the following connections?", // title
				JOptionPane.YES_NO_OPTION, // type of selection
				JOptionPane.QUESTION_MESSAGE);

		// OK_OPTION has the same value as YES_OPTION, so only Yes goes ahead. No, or closing the
		// dialog, deletes nothing.
		if (deleteSelection != JOptionPane.OK_OPTION) {
			return;
		}

		// now delete all selected connections
		for (int i = 0; i < selectedConnections.length; i++) {
			Connection nextCn = selectedConnections[i];
			if (nextCn != null) {
				if (!ourGUI.getInput().getConnections().deleteConnection(selectedConnections[i])) {
					JOptionPane.showMessageDialog(ourEditorFrame,
							"Event Editor: Delete incoming connection failed to remove connection " + nextCn.getID());
				} else {
					// if the connection has an editor
					if (nextCn.getEditor() != null) {
						// close that editor: closeWindow is called once for each editor disposed
						nextCn.getEditor().dispose();
						ourGUI.getWindowManager().closeWindow();
					}
				}
			}
		}

		ourGUI.getTimePanel().repaint();
		ourGUI.setFileSaved(false);
	}

	// method to be called from elsewhere to change
	// rows with a forward event move
	public void setRowChanges() {
		// Makes the next window activation set the spinner to the event's current row, provided
		// the spinner still shows the old row.
		rowChanges = true;
	}

	// set the row display externally
	public void setNewRow(int n) {
		// n is the one-based value shown, that is, row index + 1.
		evRowSpinner.setValue(n);
	}

	// remove or set the first-fit checkbox externally
	public void setFirstFit(boolean f) {
		// Changing the box fires its item listener, which disables or enables the row spinner to
		// match.
		evOptimiseRowBox.setSelected(f);
	}

	// disable or enable the delete incoming button
	public void enDisableDeleteIncoming(boolean set) {
		deleteIncomingButton.setEnabled(set);
	}

	// disable or enable the delete outgoing button
	public void enDisableDeleteOutgoing(boolean set) {
		deleteOutgoingButton.setEnabled(set);
	}

	// Apply and OK buttons - second part
	private void okApply(Event ourEv) {
		// Name: check for zero length, special characters and multiple lines
		if (nameField.getText().equals("")) {
			errorMsg = errorMsg + "\nEvent Editor: Event name cannot be blank";
			errorCount++;
		} else {
			if (nameField.getText().matches(".*[;\\\\?%*:|\"<>,=].*")) {
				errorMsg = errorMsg + "\nEvent Editor: Event name cannot contain any of ; \\ ? % * : | \" < > , =";
				errorCount++;
			} else if (ourEv.getEventType().equals(CommonData.EventType.TIMELINE)
					&& nameField.getText().matches(".*\\n.*")) {
				// Timeline names must be a single line; the constructor also blocks Enter in the
				// name field for timelines.
				errorMsg = errorMsg + "\nEvent Editor: Timeline event names can only have one line.";
				errorCount++;
			} else {
				// encode escapes in the new name
				newName = Utils.encodeEscapes(nameField.getText());
			}
		}
		// check the new name hasn't been changed to a duplicate
		Event tmpEv = ourEventData.getEventByName(newName);
		// The event may not exist i.e. be null so allow for that
		if (tmpEv != null) {
			// is that event edited by another editor?
			if (tmpEv.getEditor() != ourEditor) {
				// A name match counts as a duplicate unless the matching event's editor is
				// ourEditor, so the edited event can keep its own unchanged name.
				errorMsg = errorMsg + "\nEvent Editor: Event name must be unique";
				errorCount++;
			}
		}

		if (ourEv.getEventType().equals(CommonData.EventType.GENERAL_EVENT)
				|| ourEv.getEventType().equals(CommonData.EventType.TIMELINE_EVENT)
				|| ourEv.getEventType().equals(CommonData.EventType.TIMELINE)) {
			// Early Start Dates: check for valid
			// if there is no date record a null
			evNewEarlyStartDate = null;
			// Earliest start is the only date required for every dated type; the other three may
			// be blank and are then stored as null.
			if (evEarlyStartField.getText().equals("")) {
				errorMsg = errorMsg + "\nEvent Editor: Event earliest start date cannot be blank";
				errorCount++;
			} else {
				try {
					evNewEarlyStartDate = LocalDate.parse(evEarlyStartField.getText(), Utils.dayFormatter);
				} catch (DateTimeParseException f) {
					evNewEarlyStartDate = null;
				}
				// A parse failure leaves the date null, and it is reported as an invalid date
				// instead of being thrown.
				if (evNewEarlyStartDate == null) {
					errorMsg = errorMsg + "\nEvent Editor: Invalid event earliest start date - " + evCorrectDate;
					errorCount++;
				}
			}

			// Late Start Dates: check for valid
			// if there is no date record a null
			evNewLateStartDate = null;
			if (!evLateStartField.getText().equals("")) {
				try {
					evNewLateStartDate = LocalDate.parse(evLateStartField.getText(), Utils.dayFormatter);
				} catch (DateTimeParseException f) {
					evNewLateStartDate = null;
				}
				if (evNewLateStartDate == null) {
					errorMsg = errorMsg + "\nEvent Editor: Invalid event latest start date - " + evCorrectDate;
					errorCount++;
				}
			}

			// Early end dates: check for valid
			// if there is no date record a null
			evNewEarlyEndDate = null;
			// Early end date cannot be blank for a timeline
			if (evEarlyEndField.getText().equals("") && ourEv.getEventType().equals(CommonData.EventType.TIMELINE)) {
				// Timelines, unlike general and timeline events, must also have an earliest end
				// date.
				errorMsg = errorMsg + "\nEvent Editor: Event earliest end date cannot be blank";
				errorCount++;
			}
			if (!evEarlyEndField.getText().equals("")) {
				try {
					evNewEarlyEndDate = LocalDate.parse(evEarlyEndField.getText(), Utils.dayFormatter);
				} catch (DateTimeParseException f) {
					evNewEarlyEndDate = null;
				}
				if (evNewEarlyEndDate == null) {
					errorMsg = errorMsg + "\nEvent Editor: Invalid event earliest end date - " + evCorrectDate;
					errorCount++;
				}
			}

			// late end dates: check for valid
			// if there is no date record a null
			evNewLateEndDate = null;
			if (!evLateEndField.getText().equals("")) {
				try {
					evNewLateEndDate = LocalDate.parse(evLateEndField.getText(), Utils.dayFormatter);
				} catch (DateTimeParseException f) {
					evNewLateEndDate = null;
				}
				if (evNewLateEndDate == null) {
					errorMsg = errorMsg + "\nEvent Editor: Invalid event latest end date " + evCorrectDate;
					errorCount++;
				}
			}

			// Late end dates require earliest end dates
			if (evNewLateEndDate != null && evNewEarlyEndDate == null) {
				// A latest end without an earliest end is rejected, so any stored latest end
				// always has an earliest end with it.
				errorMsg = errorMsg + "\nEvent Editor: event latest end date cannot be given without an early end date";
				errorCount++;
			}

			// Now check the chronological order of start dates and end dates
			// both can be null so deal with that
			if (evNewEarlyStartDate != null) {
				if (evNewLateStartDate != null) {
					if (evNewLateStartDate.isBefore(evNewEarlyStartDate)) {
						errorMsg = errorMsg + "\nEvent Editor: Latest start date cannot be before earliest start date";
						errorCount++;
					}
				}
			}

			if (evNewEarlyEndDate != null) {
				if (evNewLateEndDate != null) {
					if (evNewLateEndDate.isBefore(evNewEarlyEndDate)) {
						errorMsg = errorMsg + "\nEvent Editor: Latest end date cannot be before earliest end date";
						errorCount++;
					}
				}
			}

			// Latest start date - late takes precedence
			// (if it exists)
			LocalDate tmpStart = evNewEarlyStartDate;
			// The end check uses the latest start when one is given, otherwise the earliest start.
			// Example: earliest start 2000-01-01, latest start 2000-06-01 and earliest end
			// 2000-03-01 is rejected, since the end comes before the latest possible start.
			if (evNewLateStartDate != null) {
				tmpStart = evNewLateStartDate;
			}
			// early end date before latest start date?
			// both dates may be null
			if (evNewEarlyEndDate != null) {
				if (tmpStart != null) {
					if (evNewEarlyEndDate.isBefore(tmpStart)) {
						errorMsg = errorMsg + "\nEvent Editor: End dates cannot be before start dates";
						errorCount++;
					}
				}
			}

			// did we get errors? if not then
			// can we place this event in its row?
			if (errorCount == 0 && (ourEv.getEventType().equals(CommonData.EventType.GENERAL_EVENT)
					|| ourEv.getEventType().equals(CommonData.EventType.TIMELINE))) {
				// which row are we aiming for?
				evNewRowIdx = (int) evRowSpinner.getValue() - 1;
				// is it moveable? use optimise box
				// is it a first fit row or is the specified row ok?
				evNewOptimiseRow = evOptimiseRowBox.isSelected();

				// the real end date of the event, used for fitting it in a row
				LocalDate realEnd = ourEv.getDates().getRealEndDateOf(evNewEarlyStartDate, evNewLateStartDate,
						evNewEarlyEndDate, evNewLateEndDate);
				// event creation: optimise row or specified row?
				if (isNew.equals(NewObject.NEW)) {
					// The result is either an existing row index or one past the last row, so the
					// event may go into a new row.
					if (evNewOptimiseRow) {
						// finds the first row with space for this event
						evNewRowIdx = rowData.getFirstRowWithFreeDates(evNewEarlyStartDate, // start date
								realEnd, // end date
								ourGUI.getPreferences().getRowMinXGap()); // returns row index or maximum + 1
					} else {
						// a user-supplied row is good if > = 0 and <= current max row
						if (evNewRowIdx >= 0 && evNewRowIdx <= rowData.getSize() - 1) {
							// in this case row is inside rowList so make sure it fits there
							if (!rowData.areEvDatesFreeInRow(ourEv, evNewEarlyStartDate, realEnd,
									ourGUI.getPreferences().getRowMinXGap(), evNewRowIdx)) {
								// show error message
								errorMsg = errorMsg + "\n Event Editor: Event will not fit in given row";
								errorCount++;
							}
						} else { // otherwise, put it into a fresh row
							evNewRowIdx = rowData.getSize();
						}
					}
				} else { // this is not a new event
					if (evOptimiseRowBox.isSelected()) { // another first fit

						// finds the first row with space for these dates, where the event's own
						// row counts as free; no row gives maximum + 1
						int tmpRow = rowData.getSize();
						for (int r = 0; r < rowData.getSize(); r++) {
							if (rowData.areEvDatesFreeInRow(ourEv, evNewEarlyStartDate, realEnd,
									ourGUI.getPreferences().getRowMinXGap(), r)) {
								tmpRow = r;
								break;
							}
						}
						// accept if this row is above the current row
						if (evOldRowIdx < 0 || tmpRow < evOldRowIdx) {
							evNewRowIdx = tmpRow;
						}
					} else {
						// not a first fit, the specified row
						evNewRowIdx = (int) evRowSpinner.getValue() - 1;
						// if it is -1, should be table length (essentially the same as first fit)
						if (evNewRowIdx == -1) {
							evNewRowIdx = rowData.getSize();
						}
						// however, if the row is inside the row list, we must
						// check there is room for it there
						if (evNewRowIdx < rowData.getSize()) {
							if (!rowData.areEvDatesFreeInRow(ourEv, evNewEarlyStartDate, realEnd,
									ourGUI.getPreferences().getRowMinXGap(), evNewRowIdx)) {
								// show error message
								errorMsg = errorMsg + "\n Event Editor: Event will not fit in given row";
								errorCount++;
							}
						}
					}
				}
			}
		} // end of date-checking

		// sequence number: the untimed events are renumbered only when the edit is accepted
		try {
			if (errorCount == 0 && ourEv.getEventType().equals(CommonData.EventType.UNTIMED)) {
				// The spinner is one-based; sequence numbers are zero-based.
				evNewSeq = (int) evSeqSpinner.getValue() - 1;

				List<Event> untimedEventList = ourGUI.getInput().getEventData().getListOfUntimedEvents(true);
				// Sorting first makes list position equal sequence order, which the bump loop
				// relies on because it works by position.
				EventData.sortEventsBySequence(untimedEventList);
				// A new event is not in the event data yet, so it is numbered with the others here.
				if (!untimedEventList.contains(ourEv)) {
					untimedEventList.add(ourEv);
				}

				// insert the event into its new position:
				// bump the others from there on up by one
				for (int i = evNewSeq; i < untimedEventList.size(); i++) {
					Event ev = untimedEventList.get(i);
					ev.setSequenceNo(i + 1);
				}
				// Set our event to the new place
				ourEv.setSequenceNo(evNewSeq);
				EventData.sortEventsBySequence(untimedEventList);

				// renumber the sequence without gaps
				for (int i = 0; i < untimedEventList.size(); i++) {
					Event ev = untimedEventList.get(i);
					ev.setSequenceNo(i);
				}

				evCurrentSeq.setText(String.valueOf(ourEv.getSequenceNo() + 1));
			}

			if (ourEv.getEventType().equals(CommonData.EventType.GENERAL_EVENT)
					|| ourEv.getEventType().equals(CommonData.EventType.TIMELINE_EVENT)
					|| ourEv.getEventType().equals(CommonData.EventType.TIMELINE)) {
				// temporary icon for testing
				ImageIcon tmpIcon;

				// start icon
				if (!evIconField.getText().equals("")) {
					// An empty icon field clears the icon. A non-empty field must load as an
					// image, and a null result counts as an error.
					tmpIcon = InputFileJSON.iconFromPathString(evIconField.getText());
					evIconLabelImage.setIcon(tmpIcon); // load the start icon
					evIconLabelImage.setVisible(true); // make sure it is visible
					// Check that this is an image
					if (tmpIcon == null) {
						errorMsg = errorMsg + "\nTimeline Editor: Invalid start icon file";
						errorCount++;
					} else {
						evNewIconImage = tmpIcon;
					}
				} else {
					evNewIconImage = null;
				}

				// timeline, if we have an end icon
				if (ourEv.getEventType().equals(CommonData.EventType.TIMELINE)) {
					if (!evEndIconField.getText().equals("")) {
						tmpIcon = InputFileJSON.iconFromPathString(evEndIconField.getText());
						evEndIconLabelImage.setIcon(tmpIcon);// load the end icon
						evEndIconLabelImage.setVisible(true);

						if (tmpIcon == null) {
							errorMsg = errorMsg + "\nTimeline Editor: Invalid end icon file";
							errorCount++;
						} else {
							evNewEndIconImage = tmpIcon;
						}
					} else {
						evNewEndIconImage = null;
					}
				}
			}

			// Report any and all errors here
			if (errorCount != 0) {
				// All messages collected in errorMsg are shown together in one dialog.
				JOptionPane.showMessageDialog(evEditorFrame, errorMsg);
			}

			// Update Data for a valid event
			if (errorCount == 0) {
				// update all our supplied data from the panels
				// new name
				ourEv.setName(newName);

				// The event is written only after every check above has passed, and its dates are
				// replaced as one new Dates object.
				if (ourEv.getEventType().equals(CommonData.EventType.GENERAL_EVENT)
						|| ourEv.getEventType().equals(CommonData.EventType.TIMELINE_EVENT)
						|| ourEv.getEventType().equals(CommonData.EventType.TIMELINE)) {

					// set our dates to the new ones
					ourEv.setDates(new Dates(evNewEarlyStartDate, //
							evNewLateStartDate, //
							evNewEarlyEndDate, //
							evNewLateEndDate));

					// set the row to the newly computed value
					// presently, only timeline and general events have rows
					if (ourEv.getEventType().equals(CommonData.EventType.GENERAL_EVENT)
							|| ourEv.getEventType().equals(CommonData.EventType.TIMELINE)) {

						// change in row position
						if (evNewRowIdx != evOldRowIdx) {
							// add row to table if necessary
							if (evNewRowIdx > rowData.getSize() - 1) {
								// The new row is inserted before the event leaves its old row.
								// evNewRowIdx is then at least the table size and so past
								// evOldRowIdx, so the insertion cannot shift the old row index
								// used just below.
								rowData.insertRow(new Row(), evNewRowIdx);
							}

							// remove the event from its current row (if it is not new)
							if (isNew.equals(NewObject.EXISTING)) {
								// An old row index of -1 means the event sits in no row, so there
								// is nothing to remove.
								if (evOldRowIdx != -1) {
									rowData.removeEventFromRow(ourEv, evOldRowIdx);
								}
							}
							// add the event to the new row
							if (ourEv.getEventType().equals(CommonData.EventType.GENERAL_EVENT)
									|| ourEv.getEventType().equals(CommonData.EventType.TIMELINE)) {
								boolean result = rowData.addEventToRow(ourEv, //
										ourGUI.getPreferences().getRowMinXGap(), //
										evNewRowIdx);
								// if it doesn't fit in that row, then error message
								if (result == false) {
									JOptionPane.showMessageDialog(evEditorFrame, "Event will not fit in row");
								}
							}
						} // end of change row

						// if we just pegged row beyond the end, then set display
						// to current real row index +1
						evRowSpinner.setValue(evNewRowIdx + 1);
						// The display and the spinner are one-based. Raising the maximum to size +
						// 1 keeps one value past the last row free for choosing a fresh row.
						evCurrentRow.setText(Integer.toString(evNewRowIdx + 1));
						((SpinnerNumberModel) evRowModel).setMaximum(rowData.getSize() + 1);
						ourEv.setFirstFit(evNewOptimiseRow);
					}
				}

				if (ourEv.getEventType().equals(CommonData.EventType.TIMELINE_EVENT)) {
					// either a new timeline event (with a timeline assigned)
					// which we have to add to the timeline
					if (isNew.equals(NewObject.NEW)) {
						// add to the timeline
						if (evNewTimeline.getTlEventList() == null) {
							// A timeline's event list may be null until its first timeline event,
							// so it is created on demand before adding.
							evNewTimeline.setTlEventList(new EventData());
						}
						// add it to the timeline
						evNewTimeline.getTlEventList().addEvent(ourEv);
						// new timeline is now old timeline
						ourEv.setEventTimeline(evNewTimeline);
						// link the event and its editor
						ourEv.setEditor(evEditor);

					} // otherwise, an existing timeline event moving from one
						// timeline to another
					else {
						// if these differ...
						if (evOldTimeline != evNewTimeline) {
							// bring the new timeline into line
							if (evNewTimeline.getTlEventList() == null) {
								// When an event moves between timelines, it is added to the new
								// timeline's list before being removed from the old one. The old
								// list is touched only when an old timeline exists.
								evNewTimeline.setTlEventList(new EventData());
							}
							// add to the new timeline
							evNewTimeline.getTlEventList().addEvent(ourEv);
							// if it has one
							if (evOldTimeline != null) {
								// remove this event from its old timeline only
								evOldTimeline.getTlEventList().deleteEvent(ourEv);
							}
							// new timeline is now old timeline
							ourEv.setEventTimeline(evNewTimeline);
						}
					}
				}

				// add the event to the event list
				// if it is a new one
				if (isNew.equals(NewObject.NEW)) {
					// might be cancelled so cannot put this earlier
					if (ourEv.getEventType().equals(CommonData.EventType.GENERAL_EVENT)
							|| ourEv.getEventType().equals(CommonData.EventType.TIMELINE_EVENT)
							|| ourEv.getEventType().equals(CommonData.EventType.UNTIMED)) {
						// put the event in the event table
						ourEventData.addEvent(ourEv);
						// link the event and its editor
						ourEv.setEditor(evEditor);
					}
				}
				// add a timeline to the event list
				// if it is a new one
				if (isNew.equals(NewObject.NEW)) {
					// but not if cancelled for the same reason
					if (ourEv.getEventType().equals(CommonData.EventType.TIMELINE)) {
						// put the event in the event table
						ourEventData.addEvent(ourEv);
						// link the event and its editor
						ourEv.setEditor(evEditor);
					}
				}

				// Dates may have changed, so the main event data and the parent timeline's own
				// list are both re-sorted by start.
				ourEventData.sortEventsByStart();
				// sort timeline event list, too
				if (ourEv.getEventType() == CommonData.EventType.TIMELINE_EVENT
						&& ourEv.getEventTimeline().getTlEventList() != null) {
					ourEv.getEventTimeline().getTlEventList().sortEventsByStart();
				}

				// set the event color from the new one
				ourEv.setColor(newColor);
				if (ourEv.getEventType().equals(CommonData.EventType.TIMELINE)
						|| ourEv.getEventType().equals(CommonData.EventType.GENERAL_EVENT)
						|| ourEv.getEventType().equals(CommonData.EventType.TIMELINE_EVENT)) {
					// set the icon from the new one
					ourEv.setIcon(evNewIconImage);
					// toggle the icon label according to whether we have created an icon
					if (evNewIconImage == null) {
						evIconLabelImage.setVisible(false);
					} else {
						evIconLabelImage.setVisible(true);
					}

					if (ourEv.getEventType().equals(CommonData.EventType.TIMELINE)) {
						// set the icon from the new one
						ourEv.setEndIcon(evNewEndIconImage);
						// toggle the icon label according to whether we have created an icon
						if (evNewEndIconImage == null) {
							evEndIconLabelImage.setVisible(false);
						} else {
							evEndIconLabelImage.setVisible(true);
						}
					}
				}

				// the new values are now the old ones
				evOldTimeline = evNewTimeline;
				// The old values are refreshed so a later Apply compares against what was just
				// stored. Without this, a second Apply would move rows or timelines again. Setting
				// isNew to EXISTING below likewise stops a second Apply from adding the event to
				// the event data twice.
				evOldRowIdx = evNewRowIdx;
				evOldSeq = evNewSeq;

				// we are now working with an existing event
				isNew = NewObject.EXISTING;
				buttonDelete.setEnabled(true);

				// good time to go get the tags panel data
				TagList updatedTags = mainTagsPanel.getNewTagList().getCopyOfTags();
				ourEv.setTags(updatedTags);

				// just a swap of the description
				ourEv.setDescription(newDescription);

				// were the links rebuilt using the dialog?
				if (linkDialogRan) {
					// The links are replaced only after the link dialog has run. The flag is
					// cleared so a later Apply without the dialog leaves the links as they are.
					ourEv.setLinks(newLinks);
					linkDialogRan = false; // dialog has done its work
				}

				// enable the new segment and new event buttons for this timeline
				if (ourEv.getEventType().equals(CommonData.EventType.TIMELINE)) {
					// These buttons are disabled while a timeline is new and are enabled once a
					// valid OK or Apply has added it to the event data.
					buttonNewSeg.setEnabled(true);
					buttonNewTlEvent.setEnabled(true);
				}
			}

		} catch (Throwable unforeseen) {
			// Any unexpected error in this part is shown in a dialog instead of escaping the
			// button handler.
			JOptionPane.showMessageDialog(evEditorFrame,
					"Event Editor: Unhandled Error!\n" + ourGUI.displayError(unforeseen));
		}

	} // End of OK/Apply second part

	// find the lowest connection index not yet used between src and dst
	private String makeUniqueIndex(Event src, Event dst) {
		// Indices start at 1 and the loop returns the first one with no existing ID for this
		// source and destination. Example: if 1 and 2 are taken it returns "3"; if 1 is free it
		// returns "1" even when 2 is taken.
		int index = 1;
		boolean conflict = true;
		while (conflict) {
			// find a connection with this source, that index and this destination
			Connection tmpCn = ourConnectionData
					.getConnectionByID(Connection.makeID(src.getName(), String.valueOf(index), dst.getName()));
			if (tmpCn != null) {
				index++;
			} else {
				// not used, finished!
				conflict = false;
			}
		}
		return String.valueOf(index);
	}
}
