package dordaNex;

import static dordaNex.Utils.colorToGrey;
import static dordaNex.Utils.dayFormatter;
import static dordaNex.Utils.setGraphicsFont;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.LinearGradientPaint;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.time.DateTimeException;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeParseException;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

import dordaNex.CommonEditor.NewObject;

//---------------------------------------------------------------------------
//
// SEGMENT EDITOR
//
/**
 * Produce the Segment Editor window. This is a top-level window with buttons to apply the edits and close, to apply the edits and stay open,
 * to cancel all changes and to delete the segment. Tabs are provided for the various properties of the segment. Currently
 * only the following properties can be edited: line, name, start and end dates and colours of the segment including the vague date ranges.
 * Following changes, the TimePanel is repainted, allowing users to see the effect of their changes immediately.
 *
 */
class SegmentEditor extends JFrame {

	private static final long serialVersionUID = 1L;

	private JFrame segEditorFrame;
	private SegmentEditor segEditor;
	private CDgui ourGUI;
	private TimePanel segDisplay;
	private Event segTimeline;
	private NewObject newSeg;

	/**
	 * Number of problems found by the last okApply. Zero means the segment was written.
	 */
	private int segErrors = 0;
	// Text Panel
	private SpinnerModel segLineModel = new SpinnerNumberModel(1, 1, 10, 1);
	private JSpinner segLineSpinner = new JSpinner(segLineModel);
	private JTextField segTextField = new JTextField(30);
	// Dates Panel
	private JTextField segEStartField = new JTextField(10);
	private JTextField segLStartField = new JTextField(10);
	private JTextField segEEndField = new JTextField(10);
	private JTextField segLEndField = new JTextField(10);
	private String segCorrectDate = "Use yyyy-mm-dd, yyyy-mm-dd AD, yyyy-mm-dd BC.";

	/**
	 * Values read when the editor opened. Fields that fail validation fall back to these.
	 */
	private int segOldLine;
	private String segOldName;

	private LocalDate segOldEStartDate;
	private LocalDate segOldLStartDate;
	private LocalDate segOldEEndDate;
	private LocalDate segOldLEndDate;

	private String segOldColorFG;
	private String segOldColorBGOuterStart;
	private String segOldColorBGOuterEnd;
	private String segOldColorBGInner;

	/**
	 * Values collected by the last okApply. They are only copied to the segment when it found no
	 * errors.
	 */
	private int segNewLine;
	private String segNewName;

	private LocalDate segNewEStartDate;
	private LocalDate segNewLStartDate;
	private LocalDate segNewEEndDate;
	private LocalDate segNewLEndDate;

	private String segNewColorFG;
	private String segNewColorBGOuterStart;
	private String segNewColorBGOuterEnd;
	private String segNewColorBGInner;

	// Colour Panels
	private String fgTip = "Edit the foreground (text) colour of the segment";
	private String bgOsTip = "Edit the background colour at the outer ends to start the gradient for vague dates";
	private String bgOeTip = "Edit the background colour at the outer ends to end the gradient for vague dates";
	private String bgInnerTip = "Edit the main background colour for the segment";

	private PaletteColorPanel fgPanel;
	private PaletteColorPanel bgOuterStartPanel;
	private PaletteColorPanel bgOuterEndPanel;
	private PaletteColorPanel bgInnerPanel;
	private JTabbedPane colourTabsPane;

	// Sample Panel
	private String sampleTip = "This shows how the segment will look with the current colours and on a monochrome grey scale printer";
	private SamplePanel segSamplePanel;

	// Command Buttons
	private JButton buttonOK = new JButton("OK");
	private JButton buttonApply = new JButton("Apply");
	private JButton buttonCancel = new JButton("Cancel");
	private JButton buttonDelete = new JButton("Delete");
	private LineBorder contentBorder = new LineBorder(Color.lightGray, 3);
	
	
	//---------------------------------------------------------------------------
	//
	// SEGMENT EDITOR GUI
	//
	/**
	 * Construct the Segment Editor with text, dates and colour components.
	 *
	 * @param mainGUI     GUI owning the TimePanel that displays the timelines
	 * @param ourSeg      Segment being edited
	 * @param timeline    Timeline which contains this segment
	 * @param timePanel   TimePanel to be repainted on changes here
	 * @param isNewSeg    Indicates that is a new object and not a copy created for editing
	 */
	SegmentEditor(CDgui mainGUI, Segment ourSeg, Event timeline, TimePanel timePanel, NewObject isNewSeg) {

		// Save info about our Segment and Line
		segEditorFrame = this;
		segEditor = this;
		// Registers this editor on the segment. Every way of closing (OK, Cancel, Delete, window
		// close) clears it again and tells the window manager.
		ourSeg.setEditor(this);						// Remember me
		ourGUI = mainGUI;
		segTimeline = timeline;
		segDisplay = timePanel;						// TimePanel to be repainted on changes here
		newSeg = isNewSeg;

		setPreferredSize(new Dimension(570,500));

		// Clean up on closing window
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent we) {
				ourSeg.setEditor(null);
				ourGUI.getWindowManager().closeWindow();
				dispose();
			}

			// Update colour panels when window is activated as user may have edited these preferences
			@Override
			public void windowActivated(WindowEvent wa) {
				// The palette may have changed in preferences while this window was inactive. Each
				// panel is rebuilt from the current palette, keeping its selected colour name.
				fgPanel.updatePaletteTable(ourGUI.getPreferences().getPalette(), true, fgPanel.getSelectedColorName());
				bgOuterStartPanel.updatePaletteTable(ourGUI.getPreferences().getPalette(), true, bgOuterStartPanel.getSelectedColorName());
				bgOuterEndPanel.updatePaletteTable(ourGUI.getPreferences().getPalette(), true, bgOuterEndPanel.getSelectedColorName());
				bgInnerPanel.updatePaletteTable(ourGUI.getPreferences().getPalette(), true, bgInnerPanel.getSelectedColorName());

				segSamplePanel.revalidate();
				segSamplePanel.repaint();
			}
		});

		getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));
		segErrors = 0;
		LineBorder segPanelsBorder = new LineBorder(Color.lightGray, 3);

		FlowLayout flowLayoutRight = new FlowLayout(FlowLayout.RIGHT);
		FlowLayout flowLayoutLeft = new FlowLayout(FlowLayout.LEFT);
		// Create Text Panel
		JLabel segLineLabel = new JLabel("Line Number: ", JLabel.RIGHT);
		JComponent editor = segLineSpinner.getEditor();
		JFormattedTextField tf = ((JSpinner.DefaultEditor) editor).getTextField();
		tf.setColumns(2);

		segOldLine = ourSeg.getLine();
		segLineSpinner.setValue(segOldLine);

		segOldName = ourSeg.getText();
		segTextField.setText(segOldName);
		segTextField.selectAll(); 
		
		// Select all the existing name when editing
		segTextField.addFocusListener(nameListener);

		segTextField.setEditable(true);

		JPanel segTextPanel = new JPanel(flowLayoutLeft);
		TitledBorder segPanelTitle = new TitledBorder (segPanelsBorder, "Text", TitledBorder.LEFT, TitledBorder.TOP);
		segTextPanel.setBorder(segPanelTitle);
		segTextPanel.add(segLineLabel);
		segTextPanel.add(segLineSpinner);
		segTextPanel.add(segTextField);

		// Create Dates Panel with tidier alignment when switching field size;
		// TODO how do I justify all the fields to the right?
		JLabel segEStartLabel = new JLabel("Earliest Start: ", JLabel.RIGHT);
		JLabel segLStartLabel = new JLabel("Latest Start: ", JLabel.RIGHT);
		JLabel segEEndLabel = new JLabel("Earliest End: ", JLabel.RIGHT);
		JLabel segLEndLabel = new JLabel("Latest End: ", JLabel.RIGHT);

		segOldEStartDate = ourSeg.getDates().getEarlyStartDate();
		segOldLStartDate = ourSeg.getDates().getLateStartDate();
		segOldEEndDate = ourSeg.getDates().getEarlyEndDate();
		segOldLEndDate = ourSeg.getDates().getLateEndDate();

		String segOldEStart = "";
		if (segOldEStartDate != null) {
			segOldEStart = dayFormatter.format(segOldEStartDate);
		}
		String segOldLStart = "";
		if (segOldLStartDate != null) {
			segOldLStart = dayFormatter.format(segOldLStartDate);
		}
		String segOldEEnd = "";
		if (segOldEEndDate != null) {
			segOldEEnd = dayFormatter.format(segOldEEndDate);
		}    	
		String segOldLEnd = "";
		if (segOldLEndDate != null) {
			segOldLEnd = dayFormatter.format(segOldLEndDate);
		}    
		// For a new segment, the earliest start defaults to the later of the previous segment's
		// two end dates, so the new segment follows on. When the timeline has no segments yet, the
		// later of the timeline's two start dates is used. This replaces any value read from the
		// segment.
		if (segEStartField.getText().isEmpty() && newSeg.equals(NewObject.NEW)) {   		
			Segment latestSeg = null;
			if (segTimeline.getTlSegmentList() != null) {
				latestSeg = segTimeline.getTlSegmentList().getLatestSegment();
			}
			if (latestSeg == null) {
				segOldEStart = ourGUI.getLaterDate(segTimeline.getDates().getEarlyStartDate(), segTimeline.getDates().getLateStartDate()).toString();
			} else {
				segOldEStart = ourGUI.getLaterDate(latestSeg.getDates().getEarlyEndDate(), latestSeg.getDates().getLateEndDate()).toString();
			}  	 
		}

		segEStartField.setText(segOldEStart);
		segLStartField.setText(segOldLStart);
		segEEndField.setText(segOldEEnd);
		segLEndField.setText(segOldLEnd);

		segEStartField.addFocusListener(new FocusListener() {

			@Override
			public void focusGained(FocusEvent f) {
				// Do nothing
			}

			@Override
			public void focusLost(FocusEvent f) {
				// If only the year or year and month entered in the early start field, fill in the first and last days of that period
				String eStart = segEStartField.getText();
				String eStartYear = segEStartField.getText();
				if (!eStart.isEmpty()) {
					// A four-character entry is taken as a bare year. "2020" becomes earliest
					// start 2020-01-01 and latest start 2020-12-31. The expansion only happens
					// while latest start is empty, so a latest start the user typed is never
					// overwritten.
					if (eStart.length() == 4 && segLStartField.getText().isEmpty()) {							
						segEStartField.setText(eStartYear + "-01-01");
						segLStartField.setText(eStartYear + "-12-31");
					} else if (eStart.length() == 7 && segLStartField.getText().isEmpty()) {
						// A seven-character entry is taken as yyyy-mm. For "1999-02" this gives
						// year "1999" and month "02", and lengthOfMonth gives 28. The fields
						// become 1999-02-01 and 1999-02-28, or 2000-02-29 for "2000-02".
						String mString = segEStartField.getText().substring(5,7);
						eStartYear = segEStartField.getText().substring(0,4);
						int ultimo = 0;
						try {
							int y = Integer.parseInt(eStartYear);
							int m = Integer.parseInt(mString);
							YearMonth yearMonthObject = YearMonth.of(y, m);
							ultimo = yearMonthObject.lengthOfMonth();
						} catch (NumberFormatException | DateTimeException n) {
							JOptionPane.showMessageDialog(ourGUI, "Segment Editor: invalid month or year in early start field");
						}
						segEStartField.setText(eStart + "-01");
						segLStartField.setText(eStart + "-" + String.valueOf(ultimo));
					}
				}
			}
		});

		segEEndField.addFocusListener(new FocusListener() {

			@Override
			public void focusGained(FocusEvent f) {
				// Do nothing
			}

			@Override
			public void focusLost(FocusEvent f) {
				// If only the year or year and month entered in the early end field, fill in the first and last days of that period
				String eEnd = segEEndField.getText();
				String eEndYear = segEEndField.getText();
				// Same year or year-month expansion as the start fields, applied to earliest end
				// and latest end. It only fills latest end while that field is empty.
				if (eEnd.length() == 4 && segLEndField.getText().isEmpty()) {							
					segEEndField.setText(eEndYear + "-01-01");
					segLEndField.setText(eEndYear + "-12-31");
				} else if (eEnd.length() == 7 && segLEndField.getText().isEmpty()) {
					String mString = segEEndField.getText().substring(5,7);
					eEndYear = segEEndField.getText().substring(0,4);
					int ultimo = 0;
					try {
						int y = Integer.parseInt(eEndYear);
						int m = Integer.parseInt(mString);
						YearMonth yearMonthObject = YearMonth.of(y, m);
						ultimo = yearMonthObject.lengthOfMonth();
					} catch (NumberFormatException | DateTimeException n) {
						JOptionPane.showMessageDialog(ourGUI, "Segment Editor: invalid month or year in early end field");
					}
					segEEndField.setText(eEnd + "-01");
					segLEndField.setText(eEnd + "-" + String.valueOf(ultimo));
				}
			}
		});

		JPanel segEStartPanel = new JPanel(flowLayoutRight);

		segEStartPanel.add(segEStartLabel);
		segEStartPanel.add(segEStartField);

		JPanel segLStartPanel = new JPanel(flowLayoutRight);
		segLStartPanel.add(segLStartLabel);
		segLStartPanel.add(segLStartField);

		JPanel segEEndPanel = new JPanel(flowLayoutRight);
		segEEndPanel.add(segEEndLabel);
		segEEndPanel.add(segEEndField);

		JPanel segLEndPanel = new JPanel(flowLayoutRight);
		segLEndPanel.add(segLEndLabel);
		segLEndPanel.add(segLEndField);

		JPanel segDatesPanel = new JPanel();
		segDatesPanel.setLayout(new GridLayout(0, 2));
		TitledBorder segDatesTitle = new TitledBorder (segPanelsBorder, "Dates", TitledBorder.LEFT, TitledBorder.TOP);
		segDatesPanel.setBorder(segDatesTitle);

		segDatesPanel.add(segEStartPanel);
		segDatesPanel.add(segLStartPanel);
		segDatesPanel.add(segEEndPanel);
		segDatesPanel.add(segLEndPanel);


		// Segment has FG, BG outer start, BG outer end and BG inner colours,
		// edited using a tabbed pane

		colourTabsPane = new JTabbedPane();
		segOldColorFG = ourSeg.getColorFG();
		segOldColorBGOuterStart = ourSeg.getColorOuterStart();
		segOldColorBGOuterEnd = ourSeg.getColorOuterEnd();
		segOldColorBGInner = ourSeg.getColorInner();

		segNewColorFG = segOldColorFG;
		segNewColorBGOuterStart = segOldColorBGOuterStart;
		segNewColorBGOuterEnd = segOldColorBGOuterEnd;
		segNewColorBGInner = segOldColorBGInner;

		fgPanel = new PaletteColorPanel(ourGUI.getPreferences().getPalette(), segOldColorFG);
		TitledBorder fgTitle = new TitledBorder (contentBorder, "Foreground Colour", TitledBorder.LEFT, TitledBorder.TOP);
		fgPanel.setBorder(fgTitle);

		bgOuterStartPanel = new PaletteColorPanel(ourGUI.getPreferences().getPalette(), segOldColorBGOuterStart);
		TitledBorder bgosTitle = new TitledBorder (contentBorder, "Background Outer Start Colour", TitledBorder.LEFT, TitledBorder.TOP);
		bgOuterStartPanel.setBorder(bgosTitle);

		bgOuterEndPanel = new PaletteColorPanel(ourGUI.getPreferences().getPalette(), segOldColorBGOuterEnd);
		TitledBorder bgoeTitle = new TitledBorder (contentBorder, "Background Outer End Colour", TitledBorder.LEFT, TitledBorder.TOP);
		bgOuterEndPanel.setBorder(bgoeTitle);

		bgInnerPanel = new PaletteColorPanel(ourGUI.getPreferences().getPalette(), segOldColorBGInner);
		TitledBorder bgiTitle = new TitledBorder (contentBorder, "Inner Background Colour", TitledBorder.LEFT, TitledBorder.TOP);
		bgInnerPanel.setBorder(bgiTitle);

		colourTabsPane.addTab("Foreground", null, fgPanel, fgTip);
		colourTabsPane.addTab("Outer Background Start", null, bgOuterStartPanel, bgOsTip);
		colourTabsPane.addTab("Outer Background End", null, bgOuterEndPanel, bgOeTip);
		colourTabsPane.addTab("Inner Background", null, bgInnerPanel, bgInnerTip);

		segSamplePanel = new SamplePanel();
		TitledBorder sampleTitle = new TitledBorder (contentBorder, "Colour Samples", TitledBorder.LEFT, TitledBorder.TOP);
		segSamplePanel.setBorder(sampleTitle);
		// The sample area has a fixed height of 80. The width is taken from the frame before
		// pack().
		segSamplePanel.setPreferredSize(new Dimension(segEditorFrame.getWidth(), 80));
		segSamplePanel.setToolTipText(sampleTip);
		MouseAdapter samplePicker = new MouseAdapter() {
			@Override
			public void mouseReleased(MouseEvent e) {
				pickColours();
				segSamplePanel.repaint();
			}
		};
		fgPanel.addTableListener(samplePicker);
		bgOuterStartPanel.addTableListener(samplePicker);
		bgOuterEndPanel.addTableListener(samplePicker);
		bgInnerPanel.addTableListener(samplePicker);

		// Create Command Panel
		buttonOK.setToolTipText("Apply the edits and close the window");
		buttonOK.setPreferredSize(new Dimension(100, 20));

		buttonOK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				okApply(ourSeg);
				// The window closes only when okApply found no errors. Otherwise it stays open
				// with the entered values so the user can correct them.
				if (segErrors == 0) {
					// If a newly added object, link it in to the segment list when saving it
					if (newSeg.equals(NewObject.NEW)) {
						// If null segment list, create one
						if (segTimeline.getTlSegmentList() == null) {
							SegmentList newSegmentList = new SegmentList(segTimeline);
							segTimeline.setTlSegmentList(newSegmentList);    						
						}					 				 
						// Add link in segment list to the segment			 
						segTimeline.getTlSegmentList().addSegment(ourSeg);
						// Attach this editor to the segment
						ourSeg.setEditor(segEditor);

						// Marking the segment as existing stops a later OK or Apply from adding it
						// to the segment list a second time.
						newSeg = NewObject.EXISTING;
					}         
					ourGUI.setRange();
					ourGUI.panLimits();
					segDisplay.repaint();
					segEditorFrame.dispose();
					ourSeg.setEditor(null);
					ourGUI.getWindowManager().closeWindow();
					// Now that changes have been made and applied, mark file as dirty and ready for saving
					ourGUI.setFileSaved(false);
				}
			}
		}); 

		buttonApply.setToolTipText("Apply edits and keep window open");
		buttonApply.setPreferredSize(new Dimension(100, 20));

		buttonApply.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				okApply(ourSeg);
				if (segErrors == 0) {
					// If a newly added object, enable delete button and link it in to the segment list when saving it
					if (newSeg.equals(NewObject.NEW)) {
						// If null segment list, create one
						if (segTimeline.getTlSegmentList() == null) {
							SegmentList newSegmentList = new SegmentList(segTimeline);
							segTimeline.setTlSegmentList(newSegmentList);    						
						}					 				 
						// Add link in segment list to the segment			 
						segTimeline.getTlSegmentList().addSegment(ourSeg);
						// Attach this editor to the segment
						ourSeg.setEditor(segEditor);
						newSeg = NewObject.EXISTING;
						// Enable delete button		 
						buttonDelete.setEnabled(true);
					}    
					segEditor.setTitle("Segment Editor: " + segNewName + " on " + segTimeline.getName());
					ourGUI.setRange();
					ourGUI.panLimits();
					segDisplay.repaint();
					// Now that changes have been made and applied, mark file as dirty and ready for saving
					ourGUI.setFileSaved(false);
				}
			}
		});


		buttonCancel.setToolTipText("Cancel the edits");
		buttonCancel.setPreferredSize(new Dimension(100, 20));

		buttonCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Do not preserve any changes just made
				segEditorFrame.dispose();
				ourSeg.setEditor(null);
				ourGUI.getWindowManager().closeWindow();
				segSamplePanel.repaint();
			}
		});  

		buttonDelete.setToolTipText("Delete this Segment");
		buttonDelete.setPreferredSize(new Dimension(100, 20));
		// Delete stays disabled for a new segment until Apply has added it to the timeline's
		// segment list. Before that, the list may not exist.
		if (newSeg.equals(NewObject.NEW)) {
			buttonDelete.setEnabled(false);
		}
		buttonDelete.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent del) {
				// Remove the segment		
				segTimeline.getTlSegmentList().deleteSegment(ourSeg);	
				segEditorFrame.dispose();
				ourSeg.setEditor(null);
				ourGUI.getWindowManager().closeWindow();
				ourGUI.setRange();
				ourGUI.panLimits();
				segDisplay.repaint();
				ourGUI.setFileSaved(false);
			}
		});  

		JPanel okPanel = new JPanel();				
		okPanel.add(buttonOK);
		okPanel.add(buttonCancel);
		okPanel.add(buttonDelete);
		okPanel.add(buttonApply);

		Box partsPanel = Box.createVerticalBox();
		partsPanel.add(segTextPanel);
		partsPanel.add(segDatesPanel);
		partsPanel.add(colourTabsPane);
		partsPanel.add(segSamplePanel);

		JPanel allPane = new JPanel();
		allPane.setLayout(new BorderLayout());
		JScrollPane allScroll = new JScrollPane(allPane);

		allPane.add(partsPanel, BorderLayout.CENTER);
		setLayout(new BorderLayout());
		add(allScroll, BorderLayout.CENTER);
		add(okPanel, BorderLayout.PAGE_END);

		setTitle("Segment Editor: " + segOldName + " on " + segTimeline.getName());
		// Sort out suitable size for seg editor for parts sizes.
		pack();
		setVisible(true);
	}

	/**
	 * Selects the whole name on focus only for a new segment, so its default name can be typed
	 * over.
	 */
	private FocusListener nameListener = new FocusListener() {

		@Override
		public void focusGained(FocusEvent f) {
			// Select all the existing name when editing a new segment
			if (newSeg.equals(NewObject.NEW)) {
				segTextField.selectAll();
			}
		}

		@Override
		public void focusLost(FocusEvent f) {
			// Do nothing
		}
	};    

	// To avoid repetition of code actioned by both OK and Apply buttons
	private void okApply(Segment ourSeg) {

		segErrors = 0;

		// repaint() only queues a paint on the event thread. The sample is therefore drawn after
		// the colour fields below have been updated by this call.
		segSamplePanel.repaint();

		// The model holds integers, so the cast matches what the spinner returns.
		segNewLine = (int) segLineSpinner.getValue();

		// A blank or semicolon name leaves segNewName unchanged and counts as an error.
		if (segTextField.getText().equals("")) {
			JOptionPane.showMessageDialog(segEditorFrame, " Segment Editor: Segment name cannot be blank");
			segErrors ++;
		} else if (segTextField.getText().contains(";")) {
			JOptionPane.showMessageDialog(segEditorFrame, " Segment Editor: Segment name cannot contain semicolon");
			segErrors ++;
		} else {
			segNewName = segTextField.getText();
		}

		/*===========================================================================
		Dates
		 ===========================================================================*/
		// Parse dates from string;
		segNewEStartDate = segOldEStartDate;

		if (segEStartField.getText().equals("")) {
			JOptionPane.showMessageDialog(segEditorFrame, "Segment Editor: Segment earliest start date cannot be blank");
			segErrors ++;
		} else {
			// Now editing dates as local date objects
			try {
				segNewEStartDate = LocalDate.parse(segEStartField.getText(), dayFormatter);
			} catch (DateTimeParseException f) {
				segNewEStartDate = null;
			}

			if (segNewEStartDate == null){
				JOptionPane.showMessageDialog(segEditorFrame, "Segment Editor: Invalid segment earliest start date" + "\n" + segCorrectDate);
				segErrors ++;
				segNewEStartDate = segOldEStartDate;
			} 
		}

		// Latest start is optional. An empty field means null, and null is what gets stored in
		// Dates.
		segNewLStartDate = null;
		if (!segLStartField.getText().equals("")) {
			try {
				segNewLStartDate = LocalDate.parse(segLStartField.getText(), dayFormatter);
			} catch (DateTimeParseException f) {
				segNewLStartDate = null;
			}

			if (segNewLStartDate == null){
				JOptionPane.showMessageDialog(segEditorFrame, "Segment Editor: Invalid segment latest start date" + "\n" + segCorrectDate);
				segErrors ++;
			}
		}

		// Earliest end is required, with the same fallback to the value at opening as earliest
		// start.
		segNewEEndDate = segOldEEndDate;

		if (segEEndField.getText().equals("")) {
			JOptionPane.showMessageDialog(segEditorFrame, "Segment Editor: Segment earliest end date cannot be blank");
			segErrors ++;
		} else {

			try {
				segNewEEndDate = LocalDate.parse(segEEndField.getText(), dayFormatter);
			} catch (DateTimeParseException f) {
				segNewEEndDate = null;
			}

			if (segNewEEndDate == null){
				JOptionPane.showMessageDialog(segEditorFrame, "Segment Editor: Invalid segment earliest end date" + "\n" + segCorrectDate);
				segErrors ++;
				segNewEEndDate = segOldEEndDate;
			}
		}

		segNewLEndDate = null;
		if (!segLEndField.getText().equals("")) {
			// Now editing dates

			try {
				segNewLEndDate = LocalDate.parse(segLEndField.getText(), dayFormatter);
			} catch (DateTimeParseException f) {
				segNewLEndDate = null;
			}

			if (segNewLEndDate == null) {
				JOptionPane.showMessageDialog(segEditorFrame, "Segment Editor: Invalid segment latest end date");
				segErrors ++;
			}
		}

		// If dates valid, check they are in the right order
		if (segNewLStartDate != null && segNewEStartDate != null) {
			if (segNewLStartDate.isBefore(segNewEStartDate)) {
				JOptionPane.showMessageDialog(segEditorFrame, "Segment Editor: Latest start date cannot be before earliest start date");
				segErrors ++;
				segNewEStartDate = segOldEStartDate;
				segNewLStartDate = segOldLStartDate;
			}
		}
		if (segNewLEndDate != null && segNewEEndDate != null) {
			if (segNewLEndDate.isBefore(segNewEEndDate)) {
				JOptionPane.showMessageDialog(segEditorFrame, "Segment Editor: Latest end date cannot be before earliest end date" + "\n" + segCorrectDate);
				segErrors ++;
				segNewEEndDate = segOldEEndDate;
			}
		}
		// Check that end dates are after all start dates - 
		LocalDate tmpStart = segNewEStartDate;
		if (segNewLStartDate != null) {
			tmpStart = segNewLStartDate;
		}
		LocalDate tmpEnd = segNewEEndDate;
		if (segNewLEndDate != null) {
			tmpEnd = segNewLEndDate;
		}
		if (tmpStart != null && tmpEnd != null) {
			if (tmpEnd.isBefore(tmpStart)) {
				JOptionPane.showMessageDialog(segEditorFrame, "Segment Editor: End dates cannot be before start dates");
				segErrors ++;
				segNewEEndDate = segOldEEndDate;
			}
		}

		/*===========================================================================
        Colours
		 ===========================================================================*/
		pickColours();

		/*===========================================================================
        Apply
		 ===========================================================================*/
		try {
			if (segErrors == 0) {
				// Do not over-write old values until certain all edits are valid
				ourSeg.setLine(segNewLine);
				ourSeg.setText(segNewName);
				ourSeg.setDates(new Dates(segNewEStartDate, segNewLStartDate, segNewEEndDate, segNewLEndDate));
				ourSeg.setColorFG(segNewColorFG);
				ourSeg.setColorOuterStart(segNewColorBGOuterStart);
				ourSeg.setColorOuterEnd(segNewColorBGOuterEnd);
				ourSeg.setColorInner(segNewColorBGInner);
			}
		} catch (Throwable unforeseen) {
			JOptionPane.showMessageDialog(ourGUI, "Segment Editor: Unhandled Error!\n" + ourGUI.displayError(unforeseen));
		}
	}	

	//---------------------------------------------------------------------------
	//
	// SAMPLE PANEL
	//

	/** Takes the colours picked in the four palette tables, which the sample paints. */
	private void pickColours() {
		segNewColorFG = fgPanel.getSelectedPaletteColor().getName();
		segNewColorBGOuterStart = bgOuterStartPanel.getSelectedPaletteColor().getName();
		segNewColorBGOuterEnd = bgOuterEndPanel.getSelectedPaletteColor().getName();
		segNewColorBGInner = bgInnerPanel.getSelectedPaletteColor().getName();
	}

	private class SamplePanel extends JPanel {

		private static final long serialVersionUID = 1L;

		// Override method from JPanel class to handle graphics
		@Override
		protected void paintComponent(Graphics g) {
			// Automatic call to superclass method
			super.paintComponent(g);
			// Cast to more powerful Graphics2D instance
			Graphics2D g2d = (Graphics2D) g;

			// Colours are looked up by name in the current palette, because the segment stores
			// colour names.
			Color fg = ourGUI.getPreferences().getPalette().getColorByName(segNewColorFG);
			Color bgOS = ourGUI.getPreferences().getPalette().getColorByName(segNewColorBGOuterStart);
			Color bgOE = ourGUI.getPreferences().getPalette().getColorByName(segNewColorBGOuterEnd);
			Color bgIn = ourGUI.getPreferences().getPalette().getColorByName(segNewColorBGInner);

			// RGB  
			drawSample(g2d, 10, 20, fg, bgOS, bgOE, bgIn);

			// Monochrome
			drawSample(g2d, 10, 45, colorToGrey(fg), colorToGrey(bgOS), colorToGrey(bgOE), colorToGrey(bgIn));
		} 
	}

	/**
	 * Draws a sample of three 150 by 20 bands: the early outer gradient, the inner colour and the
	 * late outer gradient. With startX 10 they span x 10 to 160, 160 to 310 and 310 to 460.
	 */
	private void drawSample(Graphics2D g2d, int startX, int startY, Color fg, Color bgos, Color bgoe, Color bgin) {

		int width = 150;
		int height = 20;
		int innerEnd = startX + width + width;

		// Use a gradient paint from outer start to outer end colour for the early outer rectangle

		Point2D gradStart = new Point2D.Float(startX, startY);
		// The gradient runs diagonally from the band's top-left corner to its bottom-right corner.
		Point2D gradEnd = new Point2D.Float(startX + width, startY + height);
		float[] gradDistance = {0.0f, 1.0f};			// constant size so use array notation

		Color[] gradStartColors = {bgos, bgoe};
		LinearGradientPaint earlyGradient = new LinearGradientPaint(gradStart, gradEnd, gradDistance, gradStartColors);

		g2d.setPaint(earlyGradient);
		g2d.fill(new Rectangle2D.Double(startX, startY, width, height));

		// Fill inner rectangle with normal background colour
		g2d.setColor(bgin);
		g2d.fill(new Rectangle2D.Double(startX + width, startY, width, height));

		// Fill late outer rectangle with the reversed gradient
		gradStart = new Point2D.Float(innerEnd, startY);
		gradEnd = new Point2D.Float(innerEnd + width, startY + height);
		float[] gradLateDistance = {0.0f, 1.0f};			// constant size so use array notation

		// The colours are reversed for the late band. Both far edges then show the outer start
		// colour, and the outer end colour sits next to the inner band.
		Color[] gradEndColors = {bgoe, bgos};
		LinearGradientPaint lateGradient = new LinearGradientPaint(gradStart, gradEnd, gradLateDistance, gradEndColors);

		g2d.setPaint(lateGradient);
		g2d.fill(new Rectangle2D.Double(innerEnd, startY, width, height));

		g2d.setStroke(new BasicStroke(1));
		g2d.setColor(fg);			
		// Set font
		setGraphicsFont(g2d, ourGUI.getPreferences().getTlSegmentFont());

		// Draw the segment name outside the fore and aft rectangles
		//
		// Work out where to put Text
		// Not sure if kosher but get WYSIWYG by using same graphics context
		int segHeight = (int) ourGUI.getPreferences().getTlSegmentFont().getMaxCharBounds(
				ourGUI.getTimePanel().getGraphicsContext().getFontRenderContext()).getHeight();

		// Draws the line below the baseline of the text so start at bottom of split
		int segNameX = startX + width;
		int segNameY = startY + segHeight;
		g2d.drawString("Sample Name", segNameX, segNameY);

	}
}
