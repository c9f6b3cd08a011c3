/*
 * Provides a Swing dialog that edits one connection between two events: where its name shows, its
 * source and destination events with optional date ranges, line and dash type, arrows, curve
 * control points, colour, tags and metadata. The constructor builds the panels, loads them from
 * the connection, and attaches listeners that record pending choices in the cnNew* fields and
 * enable or gray out dependent fields. OK and Apply run okApply(ourData), which validates every
 * field, collects problems in errorMsg and errorCount, and writes to the connection only when no
 * error was found. A new connection is added to ConnectionData only after that first successful
 * commit. After every OK or Apply, the main GUI refilters, recomputes its range and pan limits,
 * and repaints the time panel.
 */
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
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.time.DateTimeException;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeParseException;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

/**
 * Relies on inherited members such as nameField, colorPanel, namePanel, mainTagsPanel, errorCount,
 * errorMsg, isNew and the OK, Apply, Delete and Cancel buttons.
 */
class ConnectionEditor extends CommonEditor {
	// One ConnectionEditor is launched for each connection requiring editing.

	private static final long serialVersionUID = 1L;

	/**
	 * Holds this editor so that anonymous listeners, where this means the listener, can still
	 * reach the frame.
	 */
	private ConnectionEditor ourFrame;
	private Preferences ourPrefs;
	private TimePanel ourTimePanel;

	/**
	 * The collection the connection joins on its first successful commit and leaves on Delete;
	 * makeUniqueIndex also searches it for ID clashes.
	 */
	private ConnectionData ourConnections;
	/**
	 * Taken once at construction and fed to both event combos on every window activation.
	 */
	private List<Event> eventList;

	private JTabbedPane tabbedPane = new JTabbedPane();

	private JLabel cnNameLabel = new JLabel("Show at:");
	private JCheckBox cnShowNameAtSrc = new JCheckBox("Source");
	private JCheckBox cnShowNameAtDst = new JCheckBox("Destination");

	// Various temporary values saved before a commit step
	private String cnNewIndex;
	/**
	 * Set by the combo listeners, including the programmatic selection made in the constructor, so
	 * they hold the stored type until the user picks another.
	 */
	private Connection.LineType cnNewLineType;
	private Connection.DashType cnNewDashType;
	/**
	 * Null until the user picks from the matching combo; windowActivated prefers these over the
	 * stored events, and srcDstLogic leaves a side alone while its value is null.
	 */
	private Event cnNewSrcEvent;
	private Event cnNewDstEvent;

	/**
	 * Appended to each date parse error so the user sees the accepted formats.
	 */
	private String cnCorrectDate = "Use yyyy-mm-dd, yyyy-mm-dd CE, yyyy-mm-dd BCE.";

	private JComboBox<String> cnSrcEventField = new JComboBox<String>();
	private JComboBox<String> cnDstEventField = new JComboBox<String>();

	private JLabel cnSrcEarlyDateLabel = new JLabel("Earliest: ", SwingConstants.RIGHT);
	private JTextField cnSrcEarlyDateField = new JTextField(12);

	private JLabel cnDstEarlyDateLabel = new JLabel("Earliest: ", SwingConstants.RIGHT);
	private JTextField cnDstEarlyDateField = new JTextField(12);

	private JLabel cnSrcLateDateLabel = new JLabel("Latest: ", SwingConstants.RIGHT);
	private JTextField cnSrcLateDateField = new JTextField(12);

	private JLabel cnDstLateDateLabel = new JLabel("Latest: ", SwingConstants.RIGHT);
	private JTextField cnDstLateDateField = new JTextField(12);

	private JLabel cnLineTypeLabel = new JLabel("Line Type: ", SwingConstants.RIGHT);
	private JComboBox<String> cnLineTypeField = new JComboBox<String>();

	private JLabel cnDashTypeLabel = new JLabel("Dash Type: ", SwingConstants.RIGHT);
	private JComboBox<String> cnDashTypeField = new JComboBox<String>();

	private JCheckBox cnArrowForward = new JCheckBox("Forward Arrow");
	private JCheckBox cnArrowBack = new JCheckBox("Back Arrow");

	private JCheckBox cnCurveChoice = new JCheckBox("Curve");
	private JLabel cnBezCtrlXLabel = new JLabel("Bézier Control X:");
	private JTextField cnBezCtrlX = new JTextField(5);
	private JLabel cnBezCtrlYLabel = new JLabel("Bézier Control Y:");
	private JTextField cnBezCtrlY = new JTextField(5);

	ConnectionEditor(CDgui mainGUI, Connection ourData, EventData allEvents, ConnectionData cnData,
			CommonEditor.NewObject isNewCn) {

		super(mainGUI, ourData);

		ourFrame = this;
		ourPrefs = ourGUI.getPreferences();

		ourConnections = cnData;

		isNew = isNewCn;

		eventList = allEvents.getListOfAllEvents(true);

		ourTimePanel = mainGUI.getTimePanel();

		addWindowListener(new WindowAdapter() {

			@Override
			public void windowClosing(WindowEvent we) {
				ourData.setEditor(null);
				ourGUI.getWindowManager().closeWindow();
			}

			@Override
			public void windowActivated(WindowEvent wa) {

				// Refresh the palette table
				colorPanel.updatePaletteTable(ourPrefs.getPalette(), true,
						colorPanel.getSelectedColorName());
				
				// A pending choice wins over the stored event, so switching away and back does not
				// undo an unapplied combo change.
				Event selectedEv = null;
				if (cnNewSrcEvent != null) {
					selectedEv = cnNewSrcEvent;
				} else {
					selectedEv = ourData.getSourceEvent();
				}
				Utils.updateCombos(eventList, selectedEv, cnSrcEventField);
				
				if (cnNewDstEvent != null) {
					selectedEv = cnNewDstEvent;
				} else {
					selectedEv = ourData.getDestEvent();
				}
				Utils.updateCombos(eventList, selectedEv, cnDstEventField);
				
				// Recomputed on each activation because other editors may have committed
				// connections between the same events in the meantime.
				cnNewIndex = makeUniqueIndex(cnNewSrcEvent, cnNewDstEvent);
				
				ourFrame.setTitle("Connection Editor: " + ourData.getNiceID());
				ourFrame.repaint();

				mainTagsPanel.updateAvailableTags();
				ourEditorFrame.revalidate();
			}
		});

		// NAME

		getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));

		// Starts at zero so the first validation pass counts only its own problems.
		errorCount = 0;

		String cnNamePosTip = "Select where to show the connection name.";
		cnNameLabel.setToolTipText(cnNamePosTip);
		cnShowNameAtSrc.setToolTipText(cnNamePosTip);
		cnShowNameAtDst.setToolTipText(cnNamePosTip);
		namePanel.add(cnNameLabel);
		namePanel.add(cnShowNameAtSrc);
		namePanel.add(cnShowNameAtDst);

		// First pass sets the enabled state of the Show at boxes from whatever name text is
		// present when the editor opens.
		cnShowNameLogic();

		// Re-evaluated when the name field loses focus, so clearing the name at once disables and
		// unticks both Show at boxes.
		nameField.addFocusListener(new FocusListener() {

			@Override
			public void focusGained(FocusEvent f) {
			}

			@Override
			public void focusLost(FocusEvent f) {
				cnShowNameLogic();
			}
		});

		cnShowNameAtSrc.setSelected(ourData.getShowAtSrc());
		cnShowNameAtDst.setSelected(ourData.getShowAtDst());

		LineBorder cnPanelsBorder = new LineBorder(Color.lightGray, 3);

		// SOURCE and EARLIEST & LATEST

		FlowLayout flowLayoutLeft = new FlowLayout(FlowLayout.LEFT);

		JPanel cnSourceEventPanel = new JPanel(flowLayoutLeft);
		cnSrcEventField.setToolTipText("Select the event from which the connection comes");
		cnSourceEventPanel.add(cnSrcEventField);

		JPanel cnSourceDatesPanel = new JPanel(flowLayoutLeft);
		cnSrcEarlyDateLabel.setToolTipText("The earliest or exact date for the connection");
		cnSourceDatesPanel.add(cnSrcEarlyDateLabel);
		cnSrcEarlyDateField.setToolTipText("The earliest or exact date for the connection");
		cnSourceDatesPanel.add(cnSrcEarlyDateField);
		cnSrcLateDateLabel.setToolTipText("The latest date for the connection if not exactly known");
		cnSourceDatesPanel.add(cnSrcLateDateLabel);
		cnSrcLateDateField.setToolTipText("The latest date for the connection if not exactly known");
		cnSourceDatesPanel.add(cnSrcLateDateField);

		Box cnSourcePanel = Box.createVerticalBox();
		TitledBorder cnSourcePanelTitle = new TitledBorder(cnPanelsBorder, "Source", TitledBorder.LEFT,
				TitledBorder.TOP);
		cnSourcePanel.setBorder(cnSourcePanelTitle);

		cnSourcePanel.add(cnSourceEventPanel);
		cnSourcePanel.add(cnSourceDatesPanel);

		// DESTINATION

		JPanel cnDestEventPanel = new JPanel(flowLayoutLeft);
		cnDestEventPanel.add(cnDstEventField);

		JPanel cnDestDatesPanel = new JPanel(flowLayoutLeft);
		cnDstEarlyDateLabel.setToolTipText("The earliest or exact date for the connection");
		cnDestDatesPanel.add(cnDstEarlyDateLabel);
		cnDstEarlyDateField.setToolTipText("The earliest or exact date for the connection");
		cnDestDatesPanel.add(cnDstEarlyDateField);
		cnDstLateDateLabel.setToolTipText("The latest date for the connection if not exactly known");
		cnDestDatesPanel.add(cnDstLateDateLabel);
		cnDstLateDateField.setToolTipText("The latest date for the connection if not exactly known");
		cnDestDatesPanel.add(cnDstLateDateField);

		Box cnDestPanel = Box.createVerticalBox();
		TitledBorder cnDestPanelTitle = new TitledBorder(cnPanelsBorder, "Destination", TitledBorder.LEFT,
				TitledBorder.TOP);
		cnDestPanel.setBorder(cnDestPanelTitle);

		cnDestPanel.add(cnDestEventPanel);
		cnDestPanel.add(cnDestDatesPanel);

		// SOURCE and DESTINATION SELECTION LOGIC
		Utils.updateCombos(eventList, ourData.getSourceEvent(), cnSrcEventField);
		Utils.updateCombos(eventList, ourData.getDestEvent(), cnDstEventField);
		// With zero events the combos get no listeners, so cnNewSrcEvent and cnNewDstEvent stay
		// null.
		if (allEvents.getTotalNumberOfEvents() != 0) {

			cnSrcEventField.addActionListener(new ActionListener() { // set source event

				@Override
				public void actionPerformed(ActionEvent e) {

					// The combo index is used directly as an index into allEvents, so this relies
					// on the combo listing events in the same order as allEvents numbers them.
					int cnNewSrcEventIndex = cnSrcEventField.getSelectedIndex();
					cnNewSrcEvent = allEvents.getEventByIndex(cnNewSrcEventIndex);
					srcDstLogic();
				}
			});

			cnDstEventField.addActionListener(new ActionListener() { // Set destination event

				@Override
				public void actionPerformed(ActionEvent e) {

					int cnNewDstEventIndex = cnDstEventField.getSelectedIndex();
					cnNewDstEvent = allEvents.getEventByIndex(cnNewDstEventIndex);
					srcDstLogic();
				}
			});
		}

		// SOURCE DATE LOGIC

		if (ourData.getDates().getSrcEarlyDate() != null) {
			// Written with Utils.dayFormatter, the same formatter okApply parses with, so
			// untouched text parses back to the same date.
			cnSrcEarlyDateField.setText(Utils.dayFormatter.format(ourData.getDates().getSrcEarlyDate()));
		}
		if (ourData.getDates().getSrcLateDate() != null) {
			cnSrcLateDateField.setText(Utils.dayFormatter.format(ourData.getDates().getSrcLateDate()));
		}

		if (ourData.getDates().getDstEarlyDate() != null) {
			cnDstEarlyDateField.setText(Utils.dayFormatter.format(ourData.getDates().getDstEarlyDate()));
		}
		if (ourData.getDates().getDstLateDate() != null) {
			cnDstLateDateField.setText(Utils.dayFormatter.format(ourData.getDates().getDstLateDate()));
		}

		// SOURCE
		cnSrcEarlyDateField.addFocusListener(new FocusListener() {

			@Override
			public void focusGained(FocusEvent f) {
			}

			@Override
			public void focusLost(FocusEvent f) {
				// If only a year or year-month is given and no latest date,
				// fill in the earliest and latest dates of that range.
				String eStart = cnSrcEarlyDateField.getText();
				String eStartYear = cnSrcEarlyDateField.getText();
				// A bare year with no latest date becomes a whole-year range: "1850" turns into
				// earliest 1850-01-01 and latest 1850-12-31.
				if (!eStart.isEmpty() && (eStart.length() == 4) && (cnSrcLateDateField.getText().isEmpty())) {
					cnSrcEarlyDateField.setText(eStartYear + "-01-01");
					cnSrcLateDateField.setText(eStartYear + "-12-31");
				} else if (!eStart.isEmpty() && (eStart.length() == 7) && (cnSrcLateDateField.getText().isEmpty())) {
					String mString = cnSrcEarlyDateField.getText().substring(5, 7);
					eStartYear = cnSrcEarlyDateField.getText().substring(0, 4);
					int ultimo = 0;
					try {
						int y = Integer.parseInt(eStartYear);
						int m = Integer.parseInt(mString);
						YearMonth yearMonthObject = YearMonth.of(y, m);
						ultimo = yearMonthObject.lengthOfMonth();
					} catch (NumberFormatException | DateTimeException n) {
						JOptionPane.showMessageDialog(ourGUI,
								"Connection Editor: invalid month or year in source timeline start date field");
					}
					cnSrcEarlyDateField.setText(eStart + "-01");
					cnSrcLateDateField.setText(eStart + "-" + String.valueOf(ultimo));
				}
			}
		});

		// DESTINATION
		cnDstEarlyDateField.addFocusListener(new FocusListener() {

			@Override
			public void focusGained(FocusEvent f) {
				// On entry, empty destination dates are seeded from the source dates, since a
				// connection often starts and ends in the same period.
				if (cnDstEarlyDateField.getText().isEmpty())
					cnDstEarlyDateField.setText(cnSrcEarlyDateField.getText());
				if (cnDstLateDateField.getText().isEmpty())
					cnDstLateDateField.setText(cnSrcLateDateField.getText());
			}

			@Override
			public void focusLost(FocusEvent f) {
				// If only a year or year-month is given and no latest date,
				// fill in the earliest and latest dates of that range.
				String eStart = cnDstEarlyDateField.getText();
				String eStartYear = cnDstEarlyDateField.getText();
				// Same whole-year and whole-month expansion as the source field, applied to the
				// destination dates.
				if (!eStart.isEmpty() && (eStart.length() == 4) && (cnDstLateDateField.getText().isEmpty())) {
					cnDstEarlyDateField.setText(eStartYear + "-01-01");
					cnDstLateDateField.setText(eStartYear + "-12-31");
				} else if (!eStart.isEmpty() && (eStart.length() == 7) && (cnDstLateDateField.getText().isEmpty())) {
					String mString = cnDstEarlyDateField.getText().substring(5, 7);
					eStartYear = cnDstEarlyDateField.getText().substring(0, 4);
					int ultimo = 0;
					try {
						int y = Integer.parseInt(eStartYear);
						int m = Integer.parseInt(mString);
						YearMonth yearMonthObject = YearMonth.of(y, m);
						ultimo = yearMonthObject.lengthOfMonth();
					} catch (NumberFormatException | DateTimeException n) {
						JOptionPane.showMessageDialog(ourGUI,
								"Connection Editor: invalid month or year in destination timeline start date field");
					}
					cnDstEarlyDateField.setText(eStart + "-01");
					cnDstLateDateField.setText(eStart + "-" + String.valueOf(ultimo));
				}
			}
		});

		// SRC AND DST LOGIC - gray out date fields if SRC or DST is a static event

		srcDstLogic();

		// CONNECTION TYPE

		// Line type
		Connection.LineType[] lineTypeValues = Connection.LineType.values();
		// Names are built in ordinal order, so a combo index equals the enum ordinal and maps back
		// through lineTypeValues.
		String[] cnLineTypes = new String[lineTypeValues.length];
		for (int i = 0; i < lineTypeValues.length; i++) {
			cnLineTypes[i] = lineTypeValues[i].toString();
		}
		Connection.LineType cnOldLineType = ourData.getLineType();
		int cnOldLineTypeIdx = cnOldLineType.ordinal();

		cnLineTypeField.setModel(new DefaultComboBoxModel<String>(cnLineTypes));
		cnLineTypeField.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				int cnNewLineTypeIndex = cnLineTypeField.getSelectedIndex();
				cnNewLineType = lineTypeValues[cnNewLineTypeIndex];
			}
		});

		// Runs after the listener is attached because JComboBox fires an action event on
		// programmatic selection, which sets cnNewLineType to the stored type; in the reverse
		// order it would stay null until the user touched the combo.
		cnLineTypeField.setSelectedIndex(cnOldLineTypeIdx);

		JPanel cnLineTypePanel = new JPanel(flowLayoutLeft);

		cnLineTypeLabel.setToolTipText("How should the line look?");
		cnLineTypePanel.add(cnLineTypeLabel);
		cnLineTypeField.setToolTipText("How should the line look?");
		cnLineTypePanel.add(cnLineTypeField);

		Connection.DashType[] dashTypeValues = Connection.DashType.values();
		// Built the same way as the line types, so a combo index maps back through dashTypeValues.
		String[] cnDashTypes = new String[dashTypeValues.length];
		for (int i = 0; i < dashTypeValues.length; i++) {
			cnDashTypes[i] = dashTypeValues[i].toString();
		}
		Connection.DashType cnOldDashType = ourData.getDashType();
		int cnOldDashTypeIdx = cnOldDashType.ordinal();

		cnDashTypeField.setModel(new DefaultComboBoxModel<String>(cnDashTypes));
		cnDashTypeField.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				int cnNewDashTypeIndex = cnDashTypeField.getSelectedIndex();
				cnNewDashType = dashTypeValues[cnNewDashTypeIndex];
			}
		});

		// Selected after the listener is attached for the same reason as the line type, so
		// cnNewDashType starts as the stored dash type.
		cnDashTypeField.setSelectedIndex(cnOldDashTypeIdx);

		JPanel cnDashTypePanel = new JPanel(flowLayoutLeft);

		cnDashTypeLabel.setToolTipText("Select dashes and/or dots for line.");
		cnDashTypePanel.add(cnDashTypeLabel);
		cnDashTypeField.setToolTipText("Select dashes and/or dots for line.");
		cnDashTypePanel.add(cnDashTypeField);

		Box cnLineDashPanel = Box.createVerticalBox();
		cnLineDashPanel.add(cnLineTypePanel);
		cnLineDashPanel.add(cnDashTypePanel);

		// A two-row, one-column grid stacks the two arrow boxes vertically.
		JPanel cnArrowsPanel = new JPanel(new GridLayout(2, 1));

		cnArrowForward.setToolTipText("Filled arrow forwards to destination");
		cnArrowsPanel.add(cnArrowForward);
		cnArrowForward.setSelected(ourData.getArrowForward());
		cnArrowBack.setToolTipText("Open arrow backwards to source");
		cnArrowsPanel.add(cnArrowBack);
		cnArrowBack.setSelected(ourData.getArrowBack());

		// CURVE
		
		// New connections take curve and Bezier controls from the preferences
		if ((isNew.equals(CommonEditor.NewObject.NEW))) {
			ourData.setCurve(ourPrefs.getCurveConnectionsChoice());
			ourData.setBezCtrlX(ourPrefs.getBezierCtrlX());
			ourData.setBezCtrlY(ourPrefs.getBezierCtrlY());
		}

		cnCurveChoice.setSelected(ourData.getCurve());
		cnCurveChoice.setToolTipText("Make connection lines curved");
		cnBezCtrlX.setEnabled(ourData.getCurve());
		cnBezCtrlY.setEnabled(ourData.getCurve());
		cnBezCtrlX.setToolTipText("X coordinate of control point for curves");
		cnBezCtrlY.setToolTipText("Y coordinate of control point for curves");
		cnBezCtrlX.setText(String.valueOf(ourData.getBezCtrlX()));
		cnBezCtrlY.setText(String.valueOf(ourData.getBezCtrlY()));

		JPanel cnBezXPanel = new JPanel(flowLayoutLeft);
		cnBezXPanel.add(cnBezCtrlXLabel);
		cnBezXPanel.add(cnBezCtrlX);
		JPanel cnBezYPanel = new JPanel(flowLayoutLeft);
		cnBezYPanel.add(cnBezCtrlYLabel);
		cnBezYPanel.add(cnBezCtrlY);
		
		Box cnBezierPanel = Box.createVerticalBox();
		cnBezierPanel.setAlignmentX(LEFT_ALIGNMENT);
		cnBezierPanel.add(cnBezXPanel);
		cnBezierPanel.add(cnBezYPanel);

		// Keeps the Bézier fields and labels in step with the Curve box whenever it is ticked or
		// cleared.
		cnCurveChoice.addItemListener(new ItemListener() { // enable/disable Bezier text fields

			@Override
			public void itemStateChanged(ItemEvent e) {
				curveBoxLogic();
			}
		});

		// Make the line type panel
		Box cnLineConfigPanel = Box.createHorizontalBox();
		TitledBorder cnLineConfigPanelTitle = new TitledBorder(cnPanelsBorder, "Line Type", TitledBorder.LEFT,
				TitledBorder.TOP);
		cnLineConfigPanel.setBorder(cnLineConfigPanelTitle);

		cnLineConfigPanel.add(cnLineDashPanel);
		cnLineConfigPanel.add(cnArrowsPanel);
		cnLineConfigPanel.add(cnCurveChoice);
		cnLineConfigPanel.add(cnBezierPanel);
		
		// Initial sync, so the Bézier fields match the stored curve setting before the window is
		// shown.
		curveBoxLogic();

		// Buttons

		buttonOK.addActionListener(new ActionListener() { // OK

			@Override
			public void actionPerformed(ActionEvent ok) {
				// The inherited okApply() runs before the connection-specific validation and
				// write.
				okApply();
				okApply(ourData);
				// On any error the window stays open with the error dialog shown, but the refresh
				// steps after this block still run.
				if (errorCount == 0) {
					// A new connection joins the collection only after passing validation, so a
					// cancelled or failed edit never adds it.
					if (isNew.equals(CommonEditor.NewObject.NEW)) {
						ourConnections.addConnection(ourData);
						ourData.setEditor(ourEditor);
					}

					ourEditorFrame.dispose();
					ourData.setEditor(null);
					ourGUI.getWindowManager().closeWindow();
					ourGUI.setFileSaved(false);

				}
				ourGUI.getFilterEditor().doFilter();
				// Range and pan limits are recomputed because the committed dates may widen or
				// shrink the span of the time panel.
				ourGUI.setRange(); // Could have changed connection start or end dates
				ourGUI.panLimits();

				ourTimePanel.repaint();
			}
		});

		buttonApply.addActionListener(new ActionListener() { // Apply

			@Override
			public void actionPerformed(ActionEvent ok) {
				okApply();
				okApply(ourData);
				if (errorCount == 0) {
					if (isNew.equals(CommonEditor.NewObject.NEW)) {
						ourConnections.addConnection(ourData);
						ourData.setEditor(ourEditor);
						// Switching to EXISTING makes a later Apply or OK edit in place instead of
						// adding the connection a second time; Delete is enabled because the
						// connection is now in the collection.
						isNew = CommonEditor.NewObject.EXISTING;
						buttonDelete.setEnabled(true);
					}
					ourGUI.setFileSaved(false);
					ourEditor.setTitle("Connection Editor: " + ourData.getNiceID());

				}
				ourGUI.getFilterEditor().doFilter();
				ourGUI.setRange(); // Could have changed connection start or end dates
				ourGUI.panLimits();

				ourTimePanel.repaint();
			}
		});

		// Gray out Delete button if new, otherwise enable
		if ((isNew.equals(CommonEditor.NewObject.NEW))) {
			buttonDelete.setEnabled(false);
		} else {
			buttonDelete.setEnabled(true);
		}

		buttonDelete.addActionListener(new ActionListener() { // Delete button

			@Override
			public void actionPerformed(ActionEvent del) { // Delete connection

				// If removal fails the editor stays open and only a message is shown; on success
				// the window is closed and the view refreshed.
				if (!(ourConnections.deleteConnection(ourData))) {
					JOptionPane.showMessageDialog(ourEditorFrame, "Connection Editor: Failed to remove connection");
				} else {
					ourEditorFrame.dispose();
					ourData.setEditor(null);
					ourGUI.getWindowManager().closeWindow();
					mainGUI.setRange();
					mainGUI.panLimits();

					ourTimePanel.repaint();
					ourGUI.setFileSaved(false);
				}
			}
		});

		Box generalTab = Box.createVerticalBox();
		generalTab.add(namePanel);
		generalTab.add(cnSourcePanel);
		generalTab.add(cnDestPanel);
		generalTab.add(cnLineConfigPanel);
		generalTab.add(colorPanel);

		JPanel okPanel = new JPanel();
		okPanel.add(buttonOK);
		okPanel.add(buttonCancel);
		okPanel.add(buttonDelete);
		okPanel.add(buttonApply);

		tabbedPane.addTab("Data", null, generalTab, "General connection data");
		tabbedPane.addTab("MetaData", null, metaDataPanel, "Connection metadata");
		// New connections open on the Data tab, where the required fields are; existing ones open
		// on the MetaData tab.
		if (isNew.equals(CommonEditor.NewObject.NEW)) {
			tabbedPane.setSelectedComponent(generalTab);
		} else {
			tabbedPane.setSelectedComponent(metaDataPanel);
		}

		JPanel allPane = new JPanel();
		allPane.setLayout(new BorderLayout());
		// The whole tabbed content sits inside a scroll pane so it stays reachable on small
		// screens, while the button row stays fixed at the bottom.
		JScrollPane allScroll = new JScrollPane(allPane);
		allPane.add(tabbedPane, BorderLayout.CENTER);
		setLayout(new BorderLayout());
		add(allScroll, BorderLayout.CENTER);
		add(okPanel, BorderLayout.PAGE_END);

		setTitle("Connection Editor: " + ourData.getNiceID());
		pack();

		toFront();
	}

	/**
	 * Checks fields in a fixed order: self-connection, source dates, destination dates, then
	 * Bézier numbers. Each problem appends a line to errorMsg and increments errorCount, and all
	 * of them are shown in one dialog. The connection is written only when errorCount is zero, so
	 * a failed commit leaves it unchanged.
	 */
	private void okApply(Connection ourCn) {
		// The index keeps the connection ID unique between the same source and destination
		cnNewIndex = makeUniqueIndex(cnNewSrcEvent, cnNewDstEvent);

		// Equal selected positions in the two combos mean the same event was picked for both ends.
		if (cnSrcEventField.getSelectedIndex() == cnDstEventField.getSelectedIndex()) {
			errorMsg = errorMsg + "\nConnection Editor: Cannot connect event to itself.";
			errorCount++;
		}

		LocalDate cnNewSrcEarlyDate = null;
		LocalDate cnNewSrcLateDate = null;

		// An empty date field is not an error; it leaves the date as null.
		if (!(cnSrcEarlyDateField.getText().equals(""))) {

			try {
				cnNewSrcEarlyDate = LocalDate.parse(cnSrcEarlyDateField.getText(), Utils.dayFormatter);
			} catch (DateTimeParseException f) {
				cnNewSrcEarlyDate = null;
			}

			if (cnNewSrcEarlyDate == null) {
				errorMsg = errorMsg + "\nConnection Editor: Invalid earliest source start date.\n" + cnCorrectDate;
				errorCount++;
				cnNewSrcEarlyDate = null;
			}

		}

		if (!(cnSrcLateDateField.getText().equals(""))) {

			try {
				cnNewSrcLateDate = LocalDate.parse(cnSrcLateDateField.getText(), Utils.dayFormatter);
			} catch (DateTimeParseException f) {
				cnNewSrcLateDate = null;
			}

			if (cnNewSrcLateDate == null) {
				errorMsg = errorMsg + "\nConnection Editor: Invalid latest source start date.\n" + cnCorrectDate;
				errorCount++;
				cnNewSrcLateDate = null;
			}

			// The order check runs only when both dates parsed, and isBefore is strict, so equal
			// dates pass; early 1900-05-01 with late 1900-04-30 counts one error.
			if ((cnNewSrcEarlyDate != null) && (cnNewSrcLateDate != null)) {
				if (cnNewSrcLateDate.isBefore(cnNewSrcEarlyDate)) {
					errorMsg = errorMsg + "\nConnection Editor: latest source start date must be after earliest.";
					errorCount++;
				}
			}

		}

		LocalDate cnNewDstEarlyDate = null;
		LocalDate cnNewDstLateDate = null;

		if (!(cnDstEarlyDateField.getText().equals(""))) {
			try {
				cnNewDstEarlyDate = LocalDate.parse(cnDstEarlyDateField.getText(), Utils.dayFormatter);
			} catch (DateTimeParseException f) {
				cnNewDstEarlyDate = null;
			}

			if (cnNewDstEarlyDate == null) {
				errorMsg = errorMsg + "\nConnection Editor: Invalid earliest destination start date.\n" + cnCorrectDate;
				errorCount++;
				cnNewDstEarlyDate = null;
			}

		}

		if (!(cnDstLateDateField.getText().equals(""))) {
			try {
				cnNewDstLateDate = LocalDate.parse(cnDstLateDateField.getText(), Utils.dayFormatter);
			} catch (DateTimeParseException f) {
				cnNewDstLateDate = null;
			}

			if (cnNewDstLateDate == null) {
				errorMsg = errorMsg + "\nConnection Editor: Invalid latest destination start date.\n" + cnCorrectDate;
				errorCount++;
				cnNewDstLateDate = null;
			}

			// Same strict order check for the destination pair; a latest date equal to the
			// earliest is accepted.
			if ((cnNewDstEarlyDate != null) && (cnNewDstLateDate != null)) {
				if (cnNewDstLateDate.isBefore(cnNewDstEarlyDate)) {
					errorMsg = errorMsg + "\nConnection Editor: latest destination start date must be after earliest.";
					errorCount++;
				}
			}
		}

		// If the text is not a number, an error is counted and a message is added.
		Double cnNewBezCtrlX = 0.1; // controls for curve of connection
		try {
			cnNewBezCtrlX = Double.valueOf(cnBezCtrlX.getText());
		} catch (NumberFormatException n) {
			errorMsg = errorMsg + "\nConnection Editor: Invalid number in Bézier Control X.";
			errorCount++;
		}
		Double cnNewBezCtrlY = 0.2;
		try {
			cnNewBezCtrlY = Double.valueOf(cnBezCtrlY.getText());
		} catch (NumberFormatException n) {
			errorMsg = errorMsg + "\nConnection Editor: Invalid number in Bézier Control Y.";
			errorCount++;
		}
		
		// One dialog lists every problem found in this pass.
		if (errorCount != 0) {
			JOptionPane.showMessageDialog(ourEditorFrame, errorMsg);
		}

		// Nothing is written to the connection unless every check passed.
		if (errorCount == 0) { // No errors
			// The index comes from makeUniqueIndex above, so it keeps this connection's ID
			// distinct from others between the same two events.
			ourCn.setIndex(cnNewIndex);

			// The name is stored with escapes encoded by Utils.encodeEscapes, not as raw field
			// text.
			newName = Utils.encodeEscapes(nameField.getText());
			ourCn.setName(newName);

			ourCn.setShowAtSrc(cnShowNameAtSrc.isSelected());
			ourCn.setShowAtDst(cnShowNameAtDst.isSelected());

			// The colour changes only when one was chosen in the colour panel; otherwise the
			// stored colour stays.
			if (newColor != null) {
				ourCn.setColor(newColor);
			}

			// Source and destination events are written together with their dates so a single
			// commit updates all of them.
			ourCn.setSourceEvent(cnNewSrcEvent);
			ourCn.getDates().setSrcEarlyDate(cnNewSrcEarlyDate);
			ourCn.getDates().setSrcLateDate(cnNewSrcLateDate);
			ourCn.getDates().setDstEarlyDate(cnNewDstEarlyDate);
			ourCn.getDates().setDstLateDate(cnNewDstLateDate);
			ourCn.setDestEvent(cnNewDstEvent);
			ourCn.setLineType(cnNewLineType);
			ourCn.setDashType(cnNewDashType);
			ourCn.setArrowForward(cnArrowForward.isSelected());
			ourCn.setArrowBack(cnArrowBack.isSelected());

			ourCn.setCurve(cnCurveChoice.isSelected());
			ourCn.setBezCtrlX(cnNewBezCtrlX);
			ourCn.setBezCtrlY(cnNewBezCtrlY);
			
			// A copy of the panel's tag list is stored, so later edits in the panel do not reach
			// the connection until the next commit.
			TagList updatedTags = mainTagsPanel.getNewTagList().getCopyOfTags();
			ourCn.setTags(updatedTags);

			ourCn.setDescription(newDescription);

			// Links are replaced only if the link dialog ran since the last commit; clearing the
			// flag stops a later commit from writing them again.
			if (linkDialogRan) {
				ourCn.setLinks(newLinks);
				linkDialogRan = false;
			}

		}
	}

	/**
	 * With an empty name, both Show at boxes are disabled and unticked, since there is nothing to
	 * show; a non-empty name only enables them and keeps their ticks.
	 */
	private void cnShowNameLogic() {
		if (nameField.getText().isEmpty()) {
			cnShowNameAtSrc.setEnabled(false);
			cnShowNameAtSrc.setSelected(false);
			cnShowNameAtDst.setEnabled(false);
			cnShowNameAtDst.setSelected(false);
		} else {
			cnShowNameAtSrc.setEnabled(true);
			cnShowNameAtDst.setEnabled(true);
		}
	}

	/**
	 * Timeline events enable their date fields; any other event type grays them out and clears
	 * their text, so okApply later reads empty fields and stores null dates for that side.
	 */
	private void srcDstLogic() {

		// Gray out date fields if SRC or DST is a static event

		if (cnNewSrcEvent != null) {
			if (cnNewSrcEvent.getEventType().equals(CommonData.EventType.TIMELINE)) {
				cnSrcEarlyDateLabel.setForeground(Color.black);
				cnSrcEarlyDateField.setEnabled(true);
				cnSrcLateDateLabel.setForeground(Color.black);
				cnSrcLateDateField.setEnabled(true);
			} else {
				cnSrcEarlyDateLabel.setForeground(Color.gray);
				cnSrcEarlyDateField.setEnabled(false);
				cnSrcEarlyDateField.setText("");
				cnSrcLateDateLabel.setForeground(Color.gray);
				cnSrcLateDateField.setEnabled(false);
				cnSrcLateDateField.setText("");
			}
		}

		if (cnNewDstEvent != null) {
			if ((cnNewDstEvent != null) && (cnNewDstEvent.getEventType().equals(CommonData.EventType.TIMELINE))) {
				cnDstEarlyDateLabel.setForeground(Color.black);
				cnDstEarlyDateField.setEnabled(true);
				cnDstLateDateLabel.setForeground(Color.black);
				cnDstLateDateField.setEnabled(true);
			} else {
				cnDstEarlyDateLabel.setForeground(Color.gray);
				cnDstEarlyDateField.setEnabled(false);
				cnDstEarlyDateField.setText("");
				cnDstLateDateLabel.setForeground(Color.gray);
				cnDstLateDateField.setEnabled(false);
				cnDstLateDateField.setText("");
			}
		}
	}

	/**
	 * Counts up from 1 until the ID built from the source name, the index and the destination name
	 * is unused or belongs to this editor's connection. For example, if indexes 1 and 2 are taken
	 * by other connections between the same events, the result is "3".
	 */
	private String makeUniqueIndex(Event src, Event dst) {
		// Find the lowest index whose ID is free or belongs to this editor's connection.

		int index = 1;
		boolean conflict = true;
		while (conflict) {
			Connection tmpCn = ourConnections
					.getConnectionByID(Connection.makeID(src.getName(), String.valueOf(index), dst.getName()));
			// Accepting a connection whose editor is this one lets a reopened connection keep its
			// own index instead of moving up.
			if ((tmpCn == null) || (tmpCn.getEditor() == ourEditor)) {
				conflict = false;
			} else {
				index++;
			}
		}
		return String.valueOf(index);
	}

	/**
	 * Called from the Curve box's item listener and once at construction, so the fields and labels
	 * never disagree with the box.
	 */
	private void curveBoxLogic() { // Gray out Bezier boxes unless curve selected
		if (!cnCurveChoice.isSelected()) {
			cnBezCtrlX.setEnabled(false);
			cnBezCtrlXLabel.setForeground(Color.gray);
			cnBezCtrlY.setEnabled(false);
			cnBezCtrlYLabel.setForeground(Color.gray);
		} else {
			cnBezCtrlX.setEnabled(true);
			cnBezCtrlXLabel.setForeground(Color.black);
			cnBezCtrlY.setEnabled(true);
			cnBezCtrlYLabel.setForeground(Color.black);
		}
	}
	
}
