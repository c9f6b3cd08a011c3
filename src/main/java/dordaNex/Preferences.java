/*
 * Builds the Preferences window, a tabbed Swing frame whose widgets can be edited freely while a
 * parallel set of committed fields (the new… values, tfOldFonts and oldPalette) holds what was
 * last applied. Apply and OK copy the widgets into the committed fields through setNewsFromFields;
 * Cancel and closing the window copy them back through setFieldsFromCurrent, which also undoes
 * palette renames already pushed into the event and connection data. Font choices and the palette
 * are edited in place, so their getters return the edited state even before Apply. Other classes
 * read the committed values through the getters and set them, for example from a loaded file,
 * through the setters. toJSON writes all of them out when the save box is ticked.
 */
package dordaNex;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import javax.swing.text.InternationalFormatter;

import org.json.JSONWriter;

/**
 * Preferences window with tabs for files, graphics, palette, events, connections and reports.
 * The settings are written to JSON by toJSON when the 'save preferences' box is ticked.
 */
class Preferences extends JFrame implements ActionListener
{
	private static final long serialVersionUID = 1L;

	/**
	 * Palette colour names for the four default segment colours that initDefaultPalette adds to
	 * the default palette.
	 */
	public String defaultSegFG = "SegmentFG";
	public String defaultSegBGouterStart = "SegmentBGOuterStart";
	public String defaultSegBGouterEnd = "SegmentBGOuterEnd";
	public String defaultBGinner = "SegmentBGInner";
	
	/**
	 * Set in the constructor and used only to list the installed fonts.
	 */
	private GraphicsEnvironment graphicsEnvironment = null;
	private JTabbedPane tabbedPane = new JTabbedPane();
	/**
	 * One LineBorder instance is wrapped by every TitledBorder in the window, so changing its
	 * colour or thickness changes every section frame at once.
	 */
	private LineBorder contentBorder = new LineBorder(Color.lightGray,3);
	
	/**
	 * A single FlowLayout is shared by many panels. FlowLayout keeps only its alignment and gap
	 * settings, so sharing works, but changing those settings would change every panel that uses
	 * it.
	 */
	private FlowLayout flowLayout = new FlowLayout(FlowLayout.LEFT);	

	// File
	
	private JCheckBox savePrefsBox = new JCheckBox("Save Preferences", true);
	/**
	 * Committed choice read by getSavePrefsChoice. toJSON writes nothing unless it is true, and
	 * Apply marks the file unsaved only when it is true.
	 */
	private boolean newSavePrefsChoice = true;

	private JLabel logLabel = new JLabel("File open/convert logging");	
	private JRadioButton logAllButton = new JRadioButton("All");
	private JRadioButton logErrorsButton = new JRadioButton("Errors only");
	private JCheckBox logToConsoleBox = new JCheckBox("and to console");
	private ButtonGroup logGroup = new ButtonGroup();
	/**
	 * Committed logging choices. false for newLogAll means errors only, and setFieldsFromCurrent
	 * sets both radio buttons from it.
	 */
	private boolean newLogAll;
	private boolean newLogToConsole;

	private JTextField iconsDirField = new JTextField(30);
	/**
	 * Committed icons folder. The Browse button writes a chosen folder here directly as well as
	 * into the field, and setNewsFromFields later reads it back from the field text.
	 */
	private String newIconsPath = "";
	
	// Fonts and margins
	
    private String[] fonts; // gets set in constructor
    /**
     * Sizes are kept as strings because they are the combo box items. There are 21 entries, and a
     * size missing from the list, such as 23, is mapped to index 0 ("8") by getIndexOfSize.
     */
    private final static String[] fontSizes = {"8", "9", "10", "11", "12","13","14","15","16","17","18","19","20","21","22", "24", "26", "28", "36", "48", "72"};

    // General fonts
    
    private String[] tfObjects = {"Timeline Names", "Timeline Segments", "Timeline Ages", "Event Names", "Untimed Event Names", "Connection Names", "Time Axis", "Row Labels"};
    private final static int timelineNamesIdx = 0;
    private final static int timelineSegmentsIdx = 1;
    private final static int timelineAgesIdx = 2;
    private final static int eventNamesIdx = 3;
    private final static int untimedIdx = 4;
    private final static int connectionIdx = 5;
    private final static int timeAxisIdx = 6;
    private final static int rowLabelsIdx = 7;
    /**
     * Used by the SizeBox, BoldBox and ItalicBox cases of fontsListener to pick which font slot to
     * rebuild.
     */
    private int tfCurrentObject = 0; // corresponds to the selected index of the fontObjectBox
    
    /**
     * One default per tfObjects entry, in the same order. For example, index 6 (Time Axis) is
     * Serif bold 16, and index 7 (Row Labels) is SansSerif plain 14.
     */
    private Font[] tfDefaultFonts = {new Font("Serif", Font.BOLD, 14),
									 new Font("SansSerif", Font.PLAIN, 10),
									 new Font("SansSerif", Font.PLAIN, 10),
									 new Font("SansSerif", Font.BOLD, 14),
									 new Font("Serif", Font.BOLD, 14),
	    	                			 new Font("SansSerif", Font.PLAIN, 10),
	    	                			 new Font("Serif", Font.BOLD, 16),
	    	                			 new Font("SansSerif", Font.PLAIN, 14)};
    								  
    /**
     * Live fonts. fontsListener changes them as soon as a widget changes, and the font getters
     * return them.
     */
    private Font[] tfCurrentFonts = new Font[8];
    /**
     * Committed fonts. setNewsFromFields copies the live fonts here, and setFieldsFromCurrent
     * copies them back on Cancel or close.
     */
    private Font[] tfOldFonts = new Font[8];
    /**
     * Preview text shown in generalFontSample in the font of the selected slot.
     */
    private String tfSampleText = "ABCDEFGHIJKLMNOPQRSTUVWXYZ\nabcdefghijklmnopqrstuvwxyz\n0123456789."; 
    
    private JComboBox<String> generalFontObjectBox = new JComboBox<String>(tfObjects);
    private JComboBox<String> generalFontsBox = new JComboBox<String>();
    private JComboBox<String> generalSizeBox = new JComboBox<String>(fontSizes);
    private JCheckBox generalBoldBox = new JCheckBox("Bold");
    private JCheckBox generalItalicBox = new JCheckBox("Italic");
    private JTextArea generalFontSample = new JTextArea(tfSampleText);

    // Margins
    
    private final static int defaultMargin = 50;
    private final static int defaultMarginInner = 2;
    
    /**
     * Each margin spinner has its own model, starting at 50 pixels and stepping by 1 within 0 to
     * 500.
     */
    private SpinnerModel spinnerModelMarginLeft = new SpinnerNumberModel(defaultMargin,0,500,1);
    private SpinnerModel spinnerModelMarginRight = new SpinnerNumberModel(defaultMargin,0,500,1);
    private SpinnerModel spinnerModelMarginTop = new SpinnerNumberModel(defaultMargin,0,500,1);
    private SpinnerModel spinnerModelMarginBottom = new SpinnerNumberModel(defaultMargin,0,500,1);
    private JSpinner spinnerMarginLeft = new JSpinner(spinnerModelMarginLeft);
	private JLabel marginLabelLeft = new JLabel("Left",SwingConstants.LEFT);
	/**
	 * Committed margins, returned by getMarginLeft and the other margin getters and restored into
	 * the spinners on Cancel.
	 */
	private int newMarginLeft = defaultMargin;
    private JSpinner spinnerMarginRight = new JSpinner(spinnerModelMarginRight);
	private JLabel marginLabelRight = new JLabel("Right",SwingConstants.LEFT);
	private int newMarginRight = defaultMargin;
    private JSpinner spinnerMarginTop = new JSpinner(spinnerModelMarginTop);
	private JLabel marginLabelTop = new JLabel("Top",SwingConstants.LEFT);
	private int newMarginTop = defaultMargin;
    private JSpinner spinnerMarginBottom = new JSpinner(spinnerModelMarginBottom);
	private JLabel marginLabelBottom = new JLabel("Bottom",SwingConstants.LEFT);
	private int newMarginBottom = defaultMargin;

	// Inner margin for text in untimed events and connections
    private SpinnerModel spinnerModelMarginInner = new SpinnerNumberModel(defaultMarginInner,0,50,1);
	private JLabel textMarginInner = new JLabel("Textbox inner");
	/**
	 * Inner text margin for untimed-event and connection text boxes. Its model allows 0 to 50 and
	 * starts at 2.
	 */
	private JSpinner spinnerTextMarginInner = new JSpinner(spinnerModelMarginInner);
	private int newMarginInner = defaultMarginInner;

	// Rows
	
	private JCheckBox showRowNosBox = new JCheckBox("Show Row Numbers", true);
	private JCheckBox optimiseRowsBox = new JCheckBox("Optimise Row Usage", true);
	
	/**
	 * X gap from 0 to 365, starting at 1. The tooltip describes the unit as days between entries
	 * in one row.
	 */
	private SpinnerModel spinnerRowMinXGapModel = new SpinnerNumberModel(1, 0, 365, 1);
	private JSpinner spinnerRowMinXGap = new JSpinner(spinnerRowMinXGapModel);
	private JLabel spinnerRowMinXGapLabel = new JLabel("Minimum X Gap");
	
	/**
	 * Y gap from 0 to 100 pixels, starting at 5.
	 */
	private SpinnerModel spinnerRowMinYGapModel = new SpinnerNumberModel(5, 0, 100, 1);
	private JSpinner spinnerRowMinYGap = new JSpinner(spinnerRowMinYGapModel);
	private JLabel spinnerRowMinYGapLabel = new JLabel("Minimum Y Gap");

	/**
	 * Committed row settings, initialised to the same values the widgets start with.
	 */
	private boolean newShowRowNos = true;
	private boolean newOptimiseRows = true;
	private int newRowMinXGap = 1;
	private int newRowMinYGap = 5;

	// Palette
	
	private PaletteColorPanel paletteColorPanel;

	private Palette defaultPalette; // base values to reset from
	/**
	 * Live palette edited by the palette tab and returned by getPalette. The constructor replaces
	 * this empty instance with a copy of defaultPalette.
	 */
	private Palette newPalette = new Palette();
	// Colour renames since the last Apply or OK, each as {old name, new name}
	private List<String[]> renamesSinceApply = new ArrayList<>();
	/**
	 * Snapshot taken at each Apply, OK or palette read. Cancel replaces newPalette with a copy of
	 * it.
	 */
	private Palette oldPalette = new Palette();
	
	// General Events
	
	
	// Tl info
	
	private final static int defaultLineThickness = 1;

    /**
     * Line-thickness models start at 1 and cannot be stepped below 1 or above 100.
     */
    private SpinnerModel spinnerModelTlThickness = new SpinnerNumberModel(defaultLineThickness,1,100,1);
    private SpinnerModel spinnerModelEvThickness = new SpinnerNumberModel(defaultLineThickness,1,100,1);
	
	private JLabel tlThicknessLabel = new JLabel("Timeline line thickness:", SwingConstants.LEFT);
	private JSpinner spinnerTlThickness = new JSpinner(spinnerModelTlThickness);	
	private int newTlThickness = defaultLineThickness;
	
	private JCheckBox tlShowAgesBox = new JCheckBox("Show Ages on Timelines", true);
	/**
	 * Boxed Boolean. It is unboxed when returned from getTimelineShowAgesChoice and passed to
	 * setSelected.
	 */
	private Boolean newTlShowAgesChoice = true;
	
	// Event Info

	private JLabel evThicknessLabel = new JLabel("Event line thickness:", SwingConstants.LEFT);
	private JSpinner spinnerEvThickness = new JSpinner(spinnerModelEvThickness);
	private int newEvThickness = defaultLineThickness;
	/**
	 * Ticked by default, and committed as newStackEvents.
	 */
	private JCheckBox stackEventsBox = new JCheckBox("Stack Timeline-Events", true);
	private boolean newStackEvents = true;
	
	// Connections
	
	// Lines

    private final static int defaultWaveAmplitude = 5;
    private final static int defaultWaveLength = 10;
    private final static int defaultHelixAmplitude = 5;
    private final static int defaultHelixPitch = 10;
    /**
     * Bézier defaults. The two-decimal formatter shows them as 0.10 and 0.20.
     */
    private final static double defaultBezCtrlX = 0.1;
    private final static double defaultBezCtrlY = 0.2;
    private final static int defaultDotMark = 1;
    private final static int defaultDotGap = 5;
    private final static int defaultDashMark = 10;
    private final static int defaultDashGap = 10;
    private final static int defaultDotDashMark1 = 1;
    private final static int defaultDotDashGap1 = 5;
    private final static int defaultDotDashMark2 = 10;
    private final static int defaultDotDashGap2 = 10;

    private SpinnerModel spinnerModelWaveAmp = new SpinnerNumberModel(defaultWaveAmplitude,1,100,1);
    /**
     * Wavelength starts at 2 and steps by 2, so from the default 10 the arrows give 8, 12 and so
     * on. The value stays even when it starts even.
     */
    private SpinnerModel spinnerModelWaveLen = new SpinnerNumberModel(defaultWaveLength,2,100,2);
	private SpinnerModel spinnerModelHelixAmp = new SpinnerNumberModel(defaultHelixAmplitude,1,100,1);
	private SpinnerModel spinnerModelHelixPitch = new SpinnerNumberModel(defaultHelixPitch,1,100,1);

	// Parameters for waves and helixes
	private JLabel waveAmpLabel = new JLabel("Amplitude:", SwingConstants.LEFT);
	private JSpinner spinnerWaveAmp = new JSpinner(spinnerModelWaveAmp);
	private JLabel waveLengthLabel = new JLabel("Wavelength:", SwingConstants.LEFT);
	private JSpinner spinnerWaveLength = new JSpinner(spinnerModelWaveLen);
	private JLabel helixAmpLabel = new JLabel("Amplitude:", SwingConstants.LEFT);
	private JSpinner spinnerHelixAmp = new JSpinner(spinnerModelHelixAmp);
	private JLabel helixLengthLabel = new JLabel("Helix Pitch:", SwingConstants.LEFT);
	private JSpinner spinnerHelixPitch = new JSpinner(spinnerModelHelixPitch);

    /**
     * Mark and gap lengths for the three line patterns. Each ranges from 1 to 100.
     */
    private SpinnerModel spinnerModelDotMark = new SpinnerNumberModel(defaultDotMark,1,100,1);
    private SpinnerModel spinnerModelDotGap = new SpinnerNumberModel(defaultDotGap,1,100,1);
	private SpinnerModel spinnerModelDashMark = new SpinnerNumberModel(defaultDashMark,1,100,1);
	private SpinnerModel spinnerModelDashGap = new SpinnerNumberModel(defaultDashGap,1,100,1);
	private SpinnerModel spinnerModelDotDashMark1 = new SpinnerNumberModel(defaultDotDashMark1,1,100,1);
	private SpinnerModel spinnerModelDotDashGap1 = new SpinnerNumberModel(defaultDotDashGap1,1,100,1);
	private SpinnerModel spinnerModelDotDashMark2 = new SpinnerNumberModel(defaultDotDashMark2,1,100,1);
	private SpinnerModel spinnerModelDotDashGap2 = new SpinnerNumberModel(defaultDotDashGap2,1,100,1);
	
	/**
	 * Column headers for the dot-dash grid. There are two Mark/Gap pairs because the dot-dash row
	 * has two mark and gap settings.
	 */
	private JLabel markLabel1 = new JLabel("Mark", JLabel.CENTER);
	private JLabel gapLabel1 = new JLabel("Gap", JLabel.CENTER);
	private JLabel markLabel2 = new JLabel("Mark", JLabel.CENTER);
	private JLabel gapLabel2 = new JLabel("Gap", JLabel.CENTER);
	private JLabel dotLabel = new JLabel("Dot:", JLabel.RIGHT);
	private JLabel dashLabel = new JLabel("Dash:", JLabel.RIGHT);
	private JLabel dotDashLabel = new JLabel("Dot-Dash:", JLabel.RIGHT);
	private JSpinner spinnerDotMark = new JSpinner(spinnerModelDotMark);
	private JSpinner spinnerDotGap = new JSpinner(spinnerModelDotGap);
	private JSpinner spinnerDashMark = new JSpinner(spinnerModelDashMark);
	private JSpinner spinnerDashGap = new JSpinner(spinnerModelDashGap);
	private JSpinner spinnerDotDashMark1 = new JSpinner(spinnerModelDotDashMark1);
	private JSpinner spinnerDotDashGap1 = new JSpinner(spinnerModelDotDashGap1);
	private JSpinner spinnerDotDashMark2 = new JSpinner(spinnerModelDotDashMark2);
	private JSpinner spinnerDotDashGap2 = new JSpinner(spinnerModelDotDashGap2);

	/**
	 * Committed pattern lengths, read by the getNew… getters and written to JSON.
	 */
	private int newDotMark = defaultDotMark;
	private int newDotGap = defaultDotGap;
	private int newDashMark = defaultDashMark;
	private int newDashGap = defaultDashGap;
	private int newDotDashMark1 = defaultDotDashMark1;
	private int newDotDashGap1 = defaultDotDashGap1;
	private int newDotDashMark2 = defaultDotDashMark2;
	private int newDotDashGap2 = defaultDotDashGap2;

	// Parameters for arrows

    private final static int defaultArrowLength = 10;
    private final static int defaultArrowTail = 5;
    private final static int defaultArrowWidth = 3;
    
    /**
     * Arrow models range from 1 to 50 and start at 10 (length), 5 (tail) and 3 (half width).
     */
    private SpinnerModel spinnerModelArrowLength = new SpinnerNumberModel(defaultArrowLength,1,50,1);
    private SpinnerModel spinnerModelArrowTail = new SpinnerNumberModel(defaultArrowTail,1,50,1);
    private SpinnerModel spinnerModelArrowHWidth = new SpinnerNumberModel(defaultArrowWidth,1,50,1);
	private JLabel arrowLengthLabel = new JLabel("Arrow Length");
	private JSpinner spinnerArrowLength = new JSpinner(spinnerModelArrowLength);
	private JLabel arrowTailLabel = new JLabel("Arrow Tail Length");
	private JSpinner spinnerArrowTail = new JSpinner(spinnerModelArrowTail);
	private JLabel arrowWidthLabel = new JLabel("Half Arrow Width");
	private JSpinner spinnerArrowWidth = new JSpinner(spinnerModelArrowHWidth);
	
	private int newArrowLength = defaultArrowLength;
	private int newArrowTail = defaultArrowTail;
	private int newArrowWidth = defaultArrowWidth;

	private JCheckBox bezCheckBox = new JCheckBox("Curved Lines");
	private JLabel bezCtrlXLabel = new JLabel("Bézier Control Point X:", SwingConstants.LEFT);
	private JLabel bezCtrlYLabel = new JLabel("Bézier Control Point Y:", SwingConstants.LEFT);
	/**
	 * Formatter factories are installed in the constructor. They limit both fields to two decimals
	 * between 0.0 and 1000.0.
	 */
	private JFormattedTextField bezCtrlXField = new JFormattedTextField();
	private JFormattedTextField bezCtrlYField = new JFormattedTextField();
		
	/**
	 * Committed connection drawing settings, read by the getters and written by toJSON.
	 */
	private int newWaveAmplitude = defaultWaveAmplitude;
	private int newWaveLength = defaultWaveLength;
	private int newHelixAmplitude = defaultHelixAmplitude;
	private int newHelixPitch = defaultHelixPitch;
	private boolean newBezCurveChoice = false;
	private double newBezCtrlX = defaultBezCtrlX;
	private double newBezCtrlY = defaultBezCtrlY;
	
	// Reports
	
	private JCheckBox rptSummaryIntro = new JCheckBox("Introduction");
	private JCheckBox rptSummaryDescription = new JCheckBox("Description");
	private JCheckBox rptSummaryUntimed = new JCheckBox("Untimed Events");
	private JCheckBox rptSummaryLinks = new JCheckBox("Links");
	private JCheckBox rptSummaryTags = new JCheckBox("Tags");
	private JCheckBox rptSummaryIcons = new JCheckBox("Icons");
	private JCheckBox rptSummaryTlEventList = new JCheckBox("Timeline Event List");
	private JCheckBox rptSummaryConnections = new JCheckBox("Connections");
	private JCheckBox rptSummaryStats = new JCheckBox("Statistics");
	private JCheckBox rptSummaryOmitEmpty = new JCheckBox("Omit Empty Titles");
	private JCheckBox rptSummaryFilter = new JCheckBox("Apply Filter");
	private JCheckBox rptXrefColours = new JCheckBox("Colours");
	private JCheckBox rptXrefIcons = new JCheckBox("Icons");
	private JCheckBox rptMissingDescription = new JCheckBox("Description");
	private JCheckBox rptMissingLinks = new JCheckBox("Links");
	private JLabel rptMissingCnNameLabel = new JLabel("Connection");
	private JCheckBox rptMissingCnName = new JCheckBox("Name");
	private JCheckBox rptMissingTags = new JCheckBox("Tags");
    /**
     * The model starts at 0, but the constructor and setFieldsToDefaults set the spinner to 1. It
     * allows 0 to 10.
     */
    private SpinnerModel spinnerModelMissingCnTags = new SpinnerNumberModel(0,0,10,1);
    private JSpinner rptMissingCnTagsSpinner = new JSpinner (spinnerModelMissingCnTags);
    private JLabel rptMissingCnTagsLabel1 = new JLabel("With <");
    private JLabel rptMissingCnTagsLabel2 = new JLabel("Tags");
    private JCheckBox rptMissingEmptyRows = new JCheckBox("Empty Rows");
	private JCheckBox rptMissingStats = new JCheckBox("Statistics");

	/**
	 * Committed report choices. They stay false until the constructor's setNewsFromFields copies
	 * the default selections into them.
	 */
	private boolean newSummaryIntro;
	private boolean newSummaryDescription;
	private boolean newSummaryUntimed;
	private boolean newSummaryLinks;
	private boolean newSummaryTags;
	private boolean newSummaryIcons;
	private boolean newSummaryTlEventList;
	private boolean newSummaryConnections;
	private boolean newSummaryStats;
	private boolean newSummaryOmitEmpty;
	private boolean newSummaryFilter;
	private boolean newXrefColours;
	private boolean newXrefIcons;
	private boolean newMissingDescription;
	private boolean newMissingLinks;
	private boolean newMissingTags;
	private boolean newMissingCnName;
	private int newMissingCnTags;
	private boolean newMissingEmptyRows;
	private boolean newMissingStats;
	
	
	// bottom buttons
	
	private JButton buttonOK = new JButton("OK");
	private JButton buttonApply = new JButton("Apply");
	private JButton buttonCancel = new JButton("Cancel");
	
	/**
	 * Refers to this frame so the anonymous listeners can use it as a dialog parent; inside them,
	 * this would be the listener.
	 */
	private JFrame prefsFrame;
	/**
	 * Main window, the source of the event data, connections, time panel, axis and error text used
	 * here.
	 */
	private CDgui ourGUI;
	
	// Constructor - set up fonts array and text of window
	 
	Preferences(CDgui mainGUI)
	{		 
             // Restore the fields from the current values when the window is closed
        prefsFrame = this;
		ourGUI = mainGUI;
        // Closing the window through its title bar runs the same revert as Cancel, so unapplied
        // edits in every tab are dropped.
        addWindowListener(new WindowAdapter() {
        	@Override
        	public void windowClosing(WindowEvent we) {
        		setFieldsFromCurrent();
        	}
        	@Override
        	public void windowActivated(WindowEvent wa) {
        	    // Re-lays out the window when it comes to the front, so widget values changed by
        	    // setters while it was in the background are laid out.
        	    prefsFrame.revalidate();
        	}
        });
        
         // start of Prefs construction - set fonts
         
        graphicsEnvironment = GraphicsEnvironment.getLocalGraphicsEnvironment();      
        // The font names are taken once, when the window is built; fonts installed later do not
        // appear in the list.
        Font[] allFonts = graphicsEnvironment.getAllFonts();
        fonts = new String[allFonts.length];
        for (int i = 0; i < allFonts.length; i++) 
        {
        	fonts[i] = allFonts[i].getName();
        }
             
        generalFontsBox.setModel(new DefaultComboBoxModel<>(fonts));
		
		JLabel fontsLabel = new JLabel("Font:");
		JLabel styleLabel = new JLabel("Style:");
		JLabel sizeLabel = new JLabel("Size:");
		
		// Set action commands
		
		// general fonts tab
		
		generalFontObjectBox.setActionCommand("ObjectBox");
		// The five font widgets share fontsListener, which switches on these command strings, so
		// each string must match a case label there.
		generalFontsBox.setActionCommand("FontsBox");
		generalSizeBox.setActionCommand("SizeBox");
		generalBoldBox.setActionCommand("BoldBox");
		generalItalicBox.setActionCommand("ItalicBox");
		
		// The live and committed fonts both start as the defaults. The Font references are copied,
		// not the objects.
		copyFonts(tfDefaultFonts, tfCurrentFonts);
		copyFonts(tfDefaultFonts, tfOldFonts);
		
///////////////////////  FILES /////////////////////////
		
		JPanel savePrefsPanel = new JPanel(flowLayout);
		// Saving preferences puts them into the output file through toJSON.
		savePrefsBox.setToolTipText("Save preferences in the output file.");
		savePrefsPanel.add(savePrefsBox);
				
		logLabel.setToolTipText("Select whether to log all input lines or just the errors");
		logAllButton.setToolTipText("Log all input lines and errors in a log window");
		logErrorsButton.setToolTipText("Only log errors in a log window");
		// The ButtonGroup keeps exactly one of All and Errors only selected.
		logGroup.add(logAllButton);
		logGroup.add(logErrorsButton);
	
		// Errors only is the starting choice, and setFieldsFromCurrent later restores it from
		// newLogAll.
		logErrorsButton.setSelected(true); // Default
	
		logToConsoleBox.setToolTipText("Check this box to additionally write error logging to the java console.");
		logToConsoleBox.setSelected(false); // Default
	
		JPanel logPanel = new JPanel(flowLayout);
		logPanel.add(logLabel);
		logPanel.add(logAllButton);
		logPanel.add(logErrorsButton);
		logPanel.add(logToConsoleBox);
		
		JPanel iconsPanel = new JPanel();
		iconsPanel.setLayout(flowLayout);
				
		// One tooltip is shared by the label, field and button of the icons row.
		final String iconsTip = "Browse to preset the icons folder or edit it in the field.";
		JLabel iconsDirLabel = new JLabel("Icons Folder");
		iconsDirField.setToolTipText(iconsTip);
		iconsDirLabel.setToolTipText(iconsTip);
		
		JButton iconsBrowseButton = new JButton("Browse");
		iconsBrowseButton.setToolTipText(iconsTip);
		iconsBrowseButton.setPreferredSize(new Dimension(100, 20));
		// Lets the user choose a folder and writes the choice both to the field and to
		// newIconsPath.
		iconsBrowseButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				try
				{
					// default location for choice of icons dir is ~/icons if it exists;
					// if not, it is the home directory
					
					String iconBrowsePath = iconsDirField.getText();
					// With an empty field, the chooser starts in an icons folder under the user's
					// home directory if that exists, otherwise in the home directory itself. For
					// example, with a home of /home/user it tries /home/user/icons first.
					if (iconBrowsePath.equals(""))
					{
						iconBrowsePath = System.getProperty("user.home") + File.separator + "icons";
						File tmp = new File(iconBrowsePath);
						if (!tmp.exists()) iconBrowsePath = System.getProperty("user.home");
					}
					
					JFileChooser iconDirChooser = new JFileChooser(iconBrowsePath);
					iconDirChooser.setDialogTitle("Folder with Icons");
					iconDirChooser.setApproveButtonText("Select");
					// Only directories can be picked, because the setting names a folder.
					iconDirChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);		
								
					// Blocks until the dialog closes. Its parent is this frame, not the listener.
					int iconDirChoice = iconDirChooser.showOpenDialog(prefsFrame);
	
					// Cancelling the chooser leaves both the field and newIconsPath as they were.
					if (iconDirChoice == JFileChooser.APPROVE_OPTION)
					{ 
						File chosenFile = iconDirChooser.getSelectedFile();
						newIconsPath = chosenFile.getAbsolutePath();
						iconsDirField.setText(newIconsPath);
					}
				}
				catch (Throwable unforeseen)
				{
					// Any Throwable, errors included, is shown to the user with the text from
					// ourGUI.displayError rather than left to propagate out of the listener.
					JOptionPane.showMessageDialog(ourGUI, "Preferences: Unhandled Error!\n" + ourGUI.displayError(unforeseen));
				}
			}});
		
		iconsPanel.add(iconsDirLabel);
		iconsPanel.add(iconsDirField);
		iconsPanel.add(iconsBrowseButton);

		// Files tab: the save box, the logging row and the icons row, stacked vertically in one
		// titled box.
		Box filesPanel = Box.createVerticalBox();
		TitledBorder filesTitle = new TitledBorder(contentBorder,
				"Files",
				TitledBorder.LEFT,
				TitledBorder.TOP);
		filesPanel.setBorder(filesTitle);
		filesPanel.add(savePrefsPanel);
		filesPanel.add(logPanel);
		filesPanel.add(iconsPanel);

///////////////////////  FONTS  /////////////////////		

		// General fonts
		
		Box fontsPanel = Box.createVerticalBox();
		TitledBorder fontsTitle = new TitledBorder(contentBorder,
				"Fonts",
				TitledBorder.LEFT,
				TitledBorder.TOP);
		fontsPanel.setBorder(fontsTitle);
		
		JPanel generalObjectPanel = new JPanel();
		JLabel generalObjectLabel = new JLabel("Select font for:");
		generalObjectLabel.setToolTipText("Select the graphic item on which the fields below will act");
		generalFontObjectBox.setToolTipText("Select the graphic item on which the fields below will act");
		generalObjectPanel.add(generalObjectLabel);
		generalObjectPanel.add(generalFontObjectBox);
		
		JPanel generalFontPanel = new JPanel();
		// The sample starts in the timeline-names font because the object box starts at index 0.
		generalFontSample.setFont(tfCurrentFonts[timelineNamesIdx]);
		generalFontSample.setAlignmentX(CENTER_ALIGNMENT);
		generalFontPanel.add(fontsLabel);
		generalFontPanel.add(generalFontsBox);
		generalFontPanel.add(sizeLabel);
		generalFontPanel.add(generalSizeBox);
		generalFontPanel.add(styleLabel);
		generalFontPanel.add(generalBoldBox);
		generalFontPanel.add(generalItalicBox);
		
		generalFontsBox.setToolTipText("Select the font for the above graphic item");
		generalSizeBox.setToolTipText("Select the size for the above graphic item");
		generalBoldBox.setToolTipText("Tick to make the above graphic item bold");
		generalItalicBox.setToolTipText("Tick to make the above graphic item italic");
		
		// These initial selections are made before fontsListener is attached below, so they change
		// the widgets without rebuilding any font.
		String tmpFont = tfCurrentFonts[timelineNamesIdx].getFontName();
		int tmpFontIdx = getIndexOfString(fonts, tmpFont);
		generalFontsBox.setSelectedIndex(tmpFontIdx);
		
		int tmpSize = tfCurrentFonts[timelineNamesIdx].getSize();
		int tmpSizeIdx = getIndexOfSize(fontSizes, tmpSize);
		generalSizeBox.setSelectedIndex(tmpSizeIdx);
		
		generalBoldBox.setSelected(tfCurrentFonts[timelineNamesIdx].isBold());
		generalItalicBox.setSelected(tfCurrentFonts[timelineNamesIdx].isItalic());
		
		// fontsListener is attached only after the widgets show the first slot.
		generalFontObjectBox.addActionListener(fontsListener);
		generalFontsBox.addActionListener(fontsListener);
		generalSizeBox.addActionListener(fontsListener);
		generalBoldBox.addActionListener(fontsListener);
		generalItalicBox.addActionListener(fontsListener);

		fontsPanel.add(generalObjectPanel);
		fontsPanel.add(generalFontPanel);
		fontsPanel.add(generalFontSample);
		
///////////////////////  GRAPHICS /////////////////////////		
		
		
		// Margins

		JPanel marginPanel = new JPanel(flowLayout);
		TitledBorder marginBorder = new TitledBorder(contentBorder,
				"Margins",
				TitledBorder.LEFT,
				TitledBorder.TOP);
		marginPanel.setBorder(marginBorder);
		
		marginPanel.add(marginLabelLeft);
		marginPanel.add(spinnerMarginLeft);
		marginPanel.add(marginLabelRight);
		marginPanel.add(spinnerMarginRight);
		marginPanel.add(marginLabelTop);
		marginPanel.add(spinnerMarginTop);
		marginPanel.add(marginLabelBottom);
		marginPanel.add(spinnerMarginBottom);
		marginPanel.add(textMarginInner);
		marginPanel.add(spinnerTextMarginInner);
		
		spinnerMarginLeft.setToolTipText("Set the left margin in pixels");
		spinnerMarginRight.setToolTipText("Set the right margin in pixels");
		spinnerMarginTop.setToolTipText("Set the top margins in pixels");
		spinnerMarginBottom.setToolTipText("Set the bottom margin in pixels");
		spinnerTextMarginInner.setToolTipText("Set the inner margin of text boxes in pixels - Untimed Events and Connection Names");
		
		// Rows
		
		JPanel rowPanel = new JPanel(flowLayout);
		TitledBorder rowBorder = new TitledBorder(contentBorder,
				"Rows",
				TitledBorder.LEFT,
				TitledBorder.TOP);
		rowPanel.setBorder(rowBorder);
		
		showRowNosBox.setToolTipText("Show row numbers in the left margin");
		optimiseRowsBox.setToolTipText("Place new timelines and events in the first row where they will fit");
		spinnerRowMinXGap.setToolTipText("Minimum number of days between entries in the same row");
		spinnerRowMinXGapLabel.setToolTipText(spinnerRowMinXGap.getToolTipText());
		spinnerRowMinYGap.setToolTipText("Minimum number of vertical pixels between rows");
		spinnerRowMinYGapLabel.setToolTipText(spinnerRowMinYGap.getToolTipText());
		
		rowPanel.add(showRowNosBox);
		rowPanel.add(optimiseRowsBox);
		rowPanel.add(spinnerRowMinXGapLabel);
		rowPanel.add(spinnerRowMinXGap);
		rowPanel.add(spinnerRowMinYGapLabel);
		rowPanel.add(spinnerRowMinYGap);
		
		// Graphics General tab: fonts, margins and rows stacked in one vertical box.
		Box graphicsPanel = Box.createVerticalBox();
		graphicsPanel.add(fontsPanel);
		graphicsPanel.add(marginPanel);
		graphicsPanel.add(rowPanel);
			
///////////////////////// PALETTE ///////////////////////////

		initDefaultPalette();
		
		resetPalette();  // sets newPalette to several default items
		// The snapshot is taken before any edit, so a Cancel before the first Apply returns to the
		// default palette.
		oldPalette = newPalette.copyPalette();
		paletteColorPanel = new PaletteColorPanel(newPalette, null);
		// A double-click on a palette row does the same as the Edit button.
		paletteColorPanel.addTableListener(new MouseAdapter()
    	{
    		@Override
    		public void mouseClicked(MouseEvent me)
    		{
    		    if (me.getClickCount() == 2)
    			{
    		    	editActions();
    		    }
    		}
    	});
		
		Box palettePanel = Box.createVerticalBox();
		
		JButton buttonPaletteNew = new JButton("New");
		buttonPaletteNew.setToolTipText("Add a new color to the palette");
		buttonPaletteNew.setPreferredSize(new Dimension(100, 20));
		buttonPaletteNew.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Opens the colour editor for a new entry. Nothing is added unless it returns
				// "OK".
				PaletteEditor editor = new PaletteEditor(ourGUI, newPalette, null, null, true);
				if (editor.getResult().equals("OK")) {
					Color newColor = editor.getResultColor();
					String newName = editor.getResultName();
					// The two background checks are independent, so a colour equal to both
					// backgrounds gets two warnings. Either way it is still added.
					if (newColor.equals(ourGUI.getTimePanel().getGraphicBackground()))
						JOptionPane.showMessageDialog(prefsFrame, "Preferences color " + newName + " is the same as the graphics background, so will not be visible.");
					if (newColor.equals(ourGUI.getTimePanel().getExportBackground()))
						JOptionPane.showMessageDialog(prefsFrame, "Preferences color " + newName + " is the same as the export background, so will not be visible.");
					PaletteColor newPaletteColor = new PaletteColor(newName,newColor);
					// Sorting after the add moves the colour to its sorted place, so the table is
					// given its name rather than an index. A Cancel drops the colour again because
					// newPalette is restored from oldPalette.
					newPalette.addColorToPalette(newPaletteColor);
					newPalette.sortPalette();
					paletteColorPanel.updatePaletteTable(newPalette, true, newName);
				}	
			}
			
		});
		
		JButton buttonPaletteEdit = new JButton("Edit");
		buttonPaletteEdit.setToolTipText("Edit the selected color");
		buttonPaletteEdit.setPreferredSize(new Dimension(100, 20));
		buttonPaletteEdit.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				editActions();
			}});
	
		JButton buttonPaletteDelete = new JButton("Delete");
		buttonPaletteDelete.setToolTipText("Delete this color from the palette");
		buttonPaletteDelete.setPreferredSize(new Dimension(100, 20));
		buttonPaletteDelete.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Collects one line for each place the selected colour is used.
				String inUseText = "";
				String deletingColor = paletteColorPanel.getSelectedColorName();
				
				// The last remaining colour cannot be deleted. This check runs before any usage
				// scan.
				if (newPalette.getSize() == 1) {
					JOptionPane.showMessageDialog(prefsFrame, "You cannot delete the last colour");
					return;
				}
				// check if it is in use
				
				EventData ourEventData = ourGUI.getInput().getEventData();
				// Checks each event's own colour. For timelines with a segment list, it also
				// checks all four colour slots of each segment, so one segment can add up to four
				// lines.
				for (int i = 0; i < ourEventData.getTotalNumberOfEvents(); i ++)
				{
					if (ourEventData.getEventByIndex(i).getColor().equals(deletingColor))
						inUseText += "Event " + ourEventData.getEventByIndex(i).getName() + "\n";
					if (ourEventData.getEventByIndex(i).getEventType().equals(CommonData.EventType.TIMELINE) && ourEventData.getEventByIndex(i).getTlSegmentList() != null)
					{
						SegmentList ourSegmentList = ourEventData.getEventByIndex(i).getTlSegmentList();
						for (int j = 0; j < ourSegmentList.getNumberOfSegments(); j++)
						{
							if (ourSegmentList.getASegment(j).getColorFG().equals(deletingColor))
								inUseText += "Segment foreground " + ourSegmentList.getASegment(j).getText() + " of timeline " + ourEventData.getEventByIndex(i).getName() + "\n";
							if (ourSegmentList.getASegment(j).getColorOuterStart().equals(deletingColor))
								inUseText += "Segment outer background start " + ourSegmentList.getASegment(j).getText() + " of timeline " + ourEventData.getEventByIndex(i).getName() + "\n";
							if (ourSegmentList.getASegment(j).getColorOuterEnd().equals(deletingColor))
								inUseText += "Segment outer background end " + ourSegmentList.getASegment(j).getText() + " of timeline " + ourEventData.getEventByIndex(i).getName() + "\n";
							if (ourSegmentList.getASegment(j).getColorInner().equals(deletingColor))
								inUseText += "Segment inner background " + ourSegmentList.getASegment(j).getText() + " of timeline " + ourEventData.getEventByIndex(i).getName() + "\n";
						}
					}
				}
				ConnectionData ourConnections = ourGUI.getInput().getConnections();				
				// Connections are checked by their single colour.
				for (int i = 0; i < ourConnections.getNumberOfConnections(); i++)
				{
					if (ourConnections.getConnection(i).getColor().equals(deletingColor))
						inUseText += "Connection " + ourConnections.getConnection(i).getName() + "\n";
				}
				// If any use is found, the colour is kept and the list is shown instead.
				if (!inUseText.equals(""))
				{
					inUseText = "The colour is in use in the following items. Either change their colours or delete them before deleting the colour from the palette.\n" + inUseText;
					JOptionPane.showMessageDialog(prefsFrame, inUseText);
				}
				else
				{
					// Deletes by the table's selected index, then re-sorts and refreshes the table
					// with no name to highlight.
					newPalette.deleteColorByIndex(paletteColorPanel.getSelectedColorIndex());
					newPalette.sortPalette();
					paletteColorPanel.updatePaletteTable(newPalette, true, "");
				}		
			}});
	
		JPanel paletteButtonsPanel = new JPanel();
		paletteButtonsPanel.add(buttonPaletteNew);
		paletteButtonsPanel.add(buttonPaletteEdit);
		paletteButtonsPanel.add(buttonPaletteDelete);
		
		palettePanel.add(paletteColorPanel);
		palettePanel.add(paletteButtonsPanel);
					
///////////////////// EVENTS ///////////////////////		
		
		// First subsection: timeline info
		
		Box eventsPanel = Box.createVerticalBox();
		TitledBorder eventTitle = new TitledBorder(contentBorder,
				"Events",
				TitledBorder.LEFT,
				TitledBorder.TOP);
		eventsPanel.setBorder(eventTitle);
		
		final String tlThicknessTip = "Set the thickness of the timeline in pixels.";
		tlThicknessLabel.setToolTipText(tlThicknessTip);
		spinnerTlThickness.setToolTipText(tlThicknessTip);
				
		// Timeline row: line thickness and the show-ages box.
		JPanel tlPanel = new JPanel();
		tlPanel.setLayout(flowLayout);
		tlPanel.add(tlThicknessLabel);
		tlPanel.add(spinnerTlThickness);
		tlPanel.add(tlShowAgesBox);
		
		final String evThicknessTip = "Set the thickness of the line between event and timeline in pixels.";
		evThicknessLabel.setToolTipText(evThicknessTip);
		spinnerEvThickness.setToolTipText(evThicknessTip);
		
		// Event row: line thickness and the stacking box.
		JPanel evPanel = new JPanel();
		evPanel.setLayout(flowLayout);
		evPanel.add(evThicknessLabel);
		evPanel.add(spinnerEvThickness);
		
		stackEventsBox.setToolTipText("Stack timeline-events to avoid their names overlapping");
		evPanel.add(stackEventsBox);
		
		eventsPanel.add(tlPanel);
		eventsPanel.add(evPanel);
		
///////////////////// CONNECTIONS ///////////////////////
		
		// First subsection: Wave and Helix Parameters
		
		Box connectionsPanel = Box.createVerticalBox();

		spinnerWaveAmp.setToolTipText("Amplitude in pixels of the wave connection");
		spinnerWaveLength.setToolTipText("Wavelength in pixels of the wave connection");
		JPanel wavePanel = new JPanel();

		TitledBorder waveTitle = new TitledBorder(contentBorder,
				"Wave Parameters",
				TitledBorder.LEFT,
				TitledBorder.TOP);

		wavePanel.setBorder(waveTitle);
		wavePanel.setLayout(flowLayout);
		wavePanel.add(waveAmpLabel); 
		wavePanel.add(spinnerWaveAmp);
		wavePanel.add(waveLengthLabel);
		wavePanel.add(spinnerWaveLength);
			
		spinnerHelixAmp.setToolTipText("Amplitude in pixels of the helix connection");
		spinnerHelixPitch.setToolTipText("Pitch in pixels of the helix connection");
		
		JPanel helixPanel = new JPanel();
		
		TitledBorder helixTitle = new TitledBorder(contentBorder,
				"Helix Parameters",
				TitledBorder.LEFT,
				TitledBorder.TOP);

		helixPanel.setBorder(helixTitle);
		helixPanel.setLayout(flowLayout);
		helixPanel.add(helixAmpLabel);
		helixPanel.add(spinnerHelixAmp);
		helixPanel.add(helixLengthLabel);
		helixPanel.add(spinnerHelixPitch);
			
		// Wave and helix settings sit side by side in one horizontal row.
		Box waveHelixPanel = Box.createHorizontalBox();
		waveHelixPanel.add(wavePanel);
		waveHelixPanel.add(helixPanel);
		
		// Second subsection: dot, dash, dotdash parameters:

		spinnerDotMark.setToolTipText("Set the length of the mark for dotted lines");
		spinnerDotGap.setToolTipText("Set the length of the gap between dots for dotted lines");
		spinnerDashMark.setToolTipText("Set the length of the mark for dashed lines");
		spinnerDashGap.setToolTipText("Set the length of the gap between dashed for dashed lines");
		spinnerDotDashMark1.setToolTipText("Set the length of the dash mark for dot-dashed lines");
		spinnerDotDashGap1.setToolTipText("Set the length of the gap after dashes for dot-dashed lines");
		spinnerDotDashMark2.setToolTipText("Set the length of the dot mark for dot-dashed lines");
		spinnerDotDashGap2.setToolTipText("Set the length of the gap after dots for dot-dashed lines");

		// Note: 5 columns to include spare column left of the labels
		JPanel dotDashPanel = new JPanel(new GridLayout (4,5,3,1)); // gap of 3 for sliver of whitespace to make it look better

		TitledBorder dotDashTitle = new TitledBorder(contentBorder,
				"Dot-Dash Parameters",
				TitledBorder.LEFT,
				TitledBorder.TOP);

		dotDashPanel.setBorder(dotDashTitle);
				
		// GridLayout fills its 20 cells row by row. The rows are: a header row, the dot row with
		// mark, gap and two blanks, the dash row laid out the same way, and the dot-dash row with
		// all four spinners. The blank cells keep each spinner under its Mark or Gap heading.
		dotDashPanel.add(new JLabel("")); // leftmost spare column
		dotDashPanel.add(markLabel1);
		dotDashPanel.add(gapLabel1);
		dotDashPanel.add(markLabel2);
		dotDashPanel.add(gapLabel2);
		dotDashPanel.add(dotLabel);
		dotDashPanel.add(spinnerDotMark);
		dotDashPanel.add(spinnerDotGap);
		dotDashPanel.add(new JLabel("")); // To align it correctly
		dotDashPanel.add(new JLabel(""));
		dotDashPanel.add(dashLabel);
		dotDashPanel.add(spinnerDashMark);
		dotDashPanel.add(spinnerDashGap);
		dotDashPanel.add(new JLabel(""));
		dotDashPanel.add(new JLabel("")); // To align it correctly
		dotDashPanel.add(dotDashLabel);
		dotDashPanel.add(spinnerDotDashMark1);
		dotDashPanel.add(spinnerDotDashGap1);
		dotDashPanel.add(spinnerDotDashMark2);
		dotDashPanel.add(spinnerDotDashGap2);
		
		// Third subsection: arrow parameters
		
		spinnerArrowLength.setToolTipText("Length of arrows (excluding the tail)");
		spinnerArrowTail.setToolTipText("Length of arrow tail");
		spinnerArrowWidth.setToolTipText("Half the width of arrow");
		JPanel lineEndPanel = new JPanel();

		TitledBorder arrowTitle = new TitledBorder(contentBorder,
				"Arrow Parameters",
				TitledBorder.LEFT,
				TitledBorder.TOP);

		// Arrow row: length, tail and half width, in that order.
		lineEndPanel.setBorder(arrowTitle);
		lineEndPanel.setLayout(flowLayout);
		lineEndPanel.add(arrowLengthLabel);
		lineEndPanel.add(spinnerArrowLength);
		lineEndPanel.add(arrowTailLabel);
		lineEndPanel.add(spinnerArrowTail);
		lineEndPanel.add(arrowWidthLabel);
		lineEndPanel.add(spinnerArrowWidth);
		
		// Fourth subsection: Bezier curves
		
		bezCheckBox.setSelected(false);
		// The control-point fields start disabled to match the unticked box. The item listener
		// that normally keeps them in step is added further down.
		bezCtrlXField.setEnabled(false);
		bezCtrlYField.setEnabled(false);
		
		bezCheckBox.setToolTipText("Preset curved lines in new connections");
		bezCtrlXField.setToolTipText("Preset X control point in new connections");
		bezCtrlYField.setToolTipText("Preset Y control point in new connections");
		bezCtrlXField.setColumns(10);
		bezCtrlYField.setColumns(10);
		
		bezCtrlXField.setValue(defaultBezCtrlX);
		bezCtrlYField.setValue(defaultBezCtrlY);
				
		JPanel bezierPanel = new JPanel();

		TitledBorder bezierTitle = new TitledBorder(contentBorder,
				"Bézier Curve Presets for New Connections",
				TitledBorder.LEFT,
				TitledBorder.TOP);

		bezierPanel.setBorder(bezierTitle);
		bezierPanel.setLayout(flowLayout);
		bezierPanel.add(bezCheckBox);
		bezierPanel.add(bezCtrlXLabel); 
		bezierPanel.add(bezCtrlXField);	
		bezierPanel.add(bezCtrlYLabel);
		bezierPanel.add(bezCtrlYField);
		
		// Keeps the enabled state of the two control-point fields in step with the box on every
		// change.
		bezCheckBox.addItemListener(new ItemListener() {

			@Override
			public void itemStateChanged(ItemEvent e) {
				curveBoxLogic();
			}
			
		});
		
		// Each formatter uses the default locale, exactly two decimals and HALF_UP rounding, so
		// 0.125 is shown as 0.13. Because it does not allow invalid edits, any keystroke that
		// would make the text unparsable or outside 0.0 to 1000.0 is refused.
		bezCtrlXField.setFormatterFactory(new JFormattedTextField.AbstractFormatterFactory() {

			@Override
			public JFormattedTextField.AbstractFormatter getFormatter(JFormattedTextField tf) {
				NumberFormat format = NumberFormat.getInstance();
				format.setMinimumFractionDigits(2);
				format.setMaximumFractionDigits(2);
				format.setRoundingMode(RoundingMode.HALF_UP);
				InternationalFormatter formatter = new InternationalFormatter(format);
				formatter.setAllowsInvalid(false);
				formatter.setMinimum(0.0);
				formatter.setMaximum(1000.0);
				return formatter;
			} 
			
		});
		
		// The same formatting and range rules as the X field.
		bezCtrlYField.setFormatterFactory(new JFormattedTextField.AbstractFormatterFactory() {

			@Override
			public JFormattedTextField.AbstractFormatter getFormatter(JFormattedTextField tf) {
				NumberFormat format = NumberFormat.getInstance();
				format.setMinimumFractionDigits(2);
				format.setMaximumFractionDigits(2);
				format.setRoundingMode(RoundingMode.HALF_UP);
				InternationalFormatter formatter = new InternationalFormatter(format);
				formatter.setAllowsInvalid(false);
				formatter.setMinimum(0.0);
				formatter.setMaximum(1000.0);
				return formatter;
			}	 
		});
		
		// Connections tab, top to bottom: wave and helix, dot-dash, arrows, then Bézier presets.
		connectionsPanel.add(waveHelixPanel);
		connectionsPanel.add(dotDashPanel);
		connectionsPanel.add(lineEndPanel);
		connectionsPanel.add(bezierPanel);
		
///////////////////////  REPORTS /////////////////////////		
		
		rptSummaryIntro.setToolTipText("Include Introduction in Summary Report");
		rptSummaryDescription.setToolTipText("Include Descriptions in Summary Report");
		rptSummaryUntimed.setToolTipText("Include Untimed Events in Summary Report");
		rptSummaryLinks.setToolTipText("Include Links in Summary Report");
		rptSummaryTags.setToolTipText("Include Tags in Summary Report");
		rptSummaryIcons.setToolTipText("Include Icons in Summary Report");
		rptSummaryTlEventList.setToolTipText("Include list of Timeline-Events in Timelines in Summary Report");
		rptSummaryConnections.setToolTipText("Include Connections in Summary Report");
		rptSummaryStats.setToolTipText("Include statistics at end of Summar Report");
		rptSummaryOmitEmpty.setToolTipText("Omit titles of empty fields in Summary Report");
		rptSummaryFilter.setToolTipText("Apply the current filter to the Summary Report data");
		rptXrefColours.setToolTipText("Include colours in the cross-reference report");
		rptXrefIcons.setToolTipText("Include icons in the cross-reference report");
		rptMissingDescription.setToolTipText("Include Descriptions in Missing MetaData Report");
		rptMissingLinks.setToolTipText("Include Links in Missing MetaData Report");
		rptMissingTags.setToolTipText("Include Tags in Missing MetaData Report");
		final String missingCnNameTip = "Include connection Names in Missing MetaData Report";
		rptMissingCnNameLabel.setToolTipText(missingCnNameTip);
		rptMissingCnName.setToolTipText(missingCnNameTip);
		final String missingCnTagsTip = "Include connections with less than this number of tags in Missing MetaData Report";
		rptMissingCnTagsLabel1.setToolTipText(missingCnTagsTip);
		rptMissingCnTagsLabel2.setToolTipText(missingCnTagsTip);
		rptMissingCnTagsSpinner.setToolTipText(missingCnTagsTip);
		rptMissingEmptyRows.setToolTipText("Include empty rows");
		rptMissingStats.setToolTipText("Include statistics at end of Missing MetaData Report");
		
		// Starting selections for the report switches. setFieldsToDefaults later applies the same
		// values, with Apply Filter and connection Name unticked and the tag threshold at 1.
		rptSummaryIntro.setSelected(true);
		rptSummaryDescription.setSelected(true);
		rptSummaryUntimed.setSelected(true);
		rptSummaryLinks.setSelected(true);
		rptSummaryTags.setSelected(true);
		rptSummaryIcons.setSelected(true);
		rptSummaryTlEventList.setSelected(true);
		rptSummaryConnections.setSelected(true);
		rptSummaryStats.setSelected(true);
		rptSummaryOmitEmpty.setSelected(true);
		rptSummaryFilter.setSelected(false);
		rptXrefColours.setSelected(true);
		rptXrefIcons.setSelected(true);
		rptMissingDescription.setSelected(true);
		rptMissingLinks.setSelected(true);
		rptMissingCnName.setSelected(false);
		rptMissingTags.setSelected(true);
		rptMissingCnTagsSpinner.setValue(1);
		rptMissingStats.setSelected(true);
		
		// active logic
		
		rptMissingTags.addItemListener(new ItemListener() {

			@Override
			public void itemStateChanged(ItemEvent e) {
				// The tag-threshold spinner is enabled only while Missing Tags is ticked.
				// setMissingTags applies the same rule for values set in code.
				if (rptMissingTags.isSelected())
				{
					rptMissingCnTagsSpinner.setEnabled(true);
				}
				else
				{
					rptMissingCnTagsSpinner.setEnabled(false);
				}
			} 	 
		});
		
		// Summary switches are split over two flow rows so the long list wraps predictably inside
		// a two-row grid.
		JPanel summaryPanel1 = new JPanel(flowLayout);
		summaryPanel1.add(rptSummaryIntro);
		summaryPanel1.add(rptSummaryDescription);
		summaryPanel1.add(rptSummaryUntimed);
		summaryPanel1.add(rptSummaryLinks);
		summaryPanel1.add(rptSummaryTags);
		summaryPanel1.add(rptSummaryIcons);
		summaryPanel1.add(rptSummaryTlEventList);
		summaryPanel1.add(rptSummaryConnections);
		JPanel summaryPanel2 = new JPanel(flowLayout);
		summaryPanel2.add(rptSummaryStats);
		summaryPanel2.add(rptSummaryOmitEmpty);
		summaryPanel2.add(rptSummaryFilter);
		
		JPanel summaryPanel = new JPanel(new GridLayout(2,1));
		
		TitledBorder summaryTitle = new TitledBorder(contentBorder,
				"Summary Report Content",
				TitledBorder.LEFT,
				TitledBorder.TOP);
		summaryPanel.setBorder(summaryTitle);
		summaryPanel.add(summaryPanel1);
		summaryPanel.add(summaryPanel2);
		
		// Cross-reference switches: colours and icons.
		JPanel xRefPanel = new JPanel(flowLayout);

		TitledBorder xRefTitle = new TitledBorder(contentBorder,
				"Cross-Reference Report Content",
				TitledBorder.LEFT,
				TitledBorder.TOP);
		xRefPanel.setBorder(xRefTitle);
		xRefPanel.add(rptXrefColours);
		xRefPanel.add(rptXrefIcons);
		
		// Missing-data switches, including the connection name box and the "With < n Tags"
		// threshold spinner.
		JPanel missingPanel = new JPanel(flowLayout);

		TitledBorder missingTitle = new TitledBorder(contentBorder,
				"Missing Data Report Content",
				TitledBorder.LEFT,
				TitledBorder.TOP);
		missingPanel.setBorder(missingTitle);
		missingPanel.add(rptMissingDescription);
		missingPanel.add(rptMissingLinks);
		missingPanel.add(rptMissingTags);
		missingPanel.add(rptMissingCnNameLabel);
		missingPanel.add(rptMissingCnName);
		missingPanel.add(rptMissingCnTagsLabel1);
		missingPanel.add(rptMissingCnTagsSpinner);
		missingPanel.add(rptMissingCnTagsLabel2);
		missingPanel.add(rptMissingEmptyRows);
		missingPanel.add(rptMissingStats);
		
		// Reports tab: summary, cross-reference and missing-data sections, top to bottom.
		Box reportsPanel = Box.createVerticalBox();
		reportsPanel.add(summaryPanel);
		reportsPanel.add(xRefPanel);
		reportsPanel.add(missingPanel);
		
/////////////// end of panel additions - bottom buttons /////////////

		// buttons include appropriate tool-tips
		// Main listener deals with closure of preferences frame
		
		buttonOK.setActionCommand("OKButton");
		// The three buttons get the same preferred size so they line up in the south panel.
		buttonOK.setToolTipText("Apply the preferences and close window");
		buttonOK.setPreferredSize(new Dimension(100, 20));
		buttonCancel.setActionCommand("CancelButton");
		buttonCancel.setToolTipText("Cancel all changes in all tabs");
		buttonCancel.setPreferredSize(new Dimension(100, 20));
		buttonApply.setActionCommand("ApplyButton");
		buttonApply.setToolTipText("Apply the preferences and leave window open");
		buttonApply.setPreferredSize(new Dimension(100, 20));
		
		// actionPerformed in this class handles all three buttons by their action commands.
		buttonOK.addActionListener(this);
		buttonCancel.addActionListener(this);
		buttonApply.addActionListener(this);
		
		JPanel buttonsPanel = new JPanel();
		buttonsPanel.add(buttonOK);
		buttonsPanel.add(buttonCancel);
		buttonsPanel.add(buttonApply);
			
		// Tabs in display order. No code here refers to them by index.
		tabbedPane.addTab("Files", null, filesPanel, "Input/Output file settings");
		tabbedPane.addTab("Graphics General", null, graphicsPanel, "General Settings for graphics");
		tabbedPane.addTab("Color Palette", null, palettePanel, "Color Palette for graphics");
		tabbedPane.addTab("Events", null, eventsPanel, "Settings for events");
		tabbedPane.addTab("Connections", null, connectionsPanel, "Settings for connections");
		tabbedPane.addTab("Reports", null, reportsPanel, "Settings for Reports");
		
		tabbedPane.setBorder(new EmptyBorder(10,10,10,10));		
		
	    // Defaults are pushed into the widgets first and then committed, so the new… fields,
	    // tfOldFonts and oldPalette all match the defaults before the window is first shown.
	    // Reversing the two calls would commit the widgets' construction-time state instead.
	    setFieldsToDefaults();
	    setNewsFromFields();
	   	add(tabbedPane, BorderLayout.CENTER);
	   	add(buttonsPanel, BorderLayout.SOUTH);
	   	setTitle("Preferences");
	   	// Sizes the frame to the preferred sizes of the tabs and the button row.
	   	pack();
	}

    /**
     * Field initialisers run before the constructor body, so this listener already exists when the
     * constructor attaches it, even though it appears later. JComboBox fires an action event even
     * when its selection is set in code, so setting a combo box from code re-enters this listener.
     */
    private ActionListener fontsListener = new ActionListener()
    { // internal listener just for changes in font choices
    	@Override
    	public void actionPerformed(ActionEvent e)
    	{
    		String cmd = e.getActionCommand();
    		switch(cmd)
    		{ 
    			case "FontsBox":
    			{
    				// get current style and size values for the current object, change its font to new selection
    				
    				Font tmpFont = tfCurrentFonts[generalFontObjectBox.getSelectedIndex()];
    				int style = tmpFont.getStyle();
    				int size = tmpFont.getSize();    
    				tmpFont = new Font((String)generalFontsBox.getSelectedItem(),style,size);
    				tfCurrentFonts[generalFontObjectBox.getSelectedIndex()] = tmpFont;
    				generalFontSample.setFont(tmpFont);
    				// Repaints at once so the graphic shows the new font before Apply. If no time
    				// panel exists yet, the font is only stored.
    				if (ourGUI.getTimePanel() != null) ourGUI.getTimePanel().repaint();
    				return;
    			}
    			case "SizeBox":
    			{
    				// get current name and style values for the current object, change its font size to new selection
    				
    				Font tmpFont = tfCurrentFonts[tfCurrentObject];
    				String name = tmpFont.getName();    				
    				int style = tmpFont.getStyle();
    				// The size items are digit strings such as "24", so parseInt turns the
    				// selection into 24 points.
    				int size = Integer.parseInt((String) generalSizeBox.getSelectedItem()); // string of number    				
    				tmpFont = new Font(name,style,size);
    				tfCurrentFonts[tfCurrentObject] = tmpFont;
    				generalFontSample.setFont(tmpFont);
    				if (ourGUI.getTimePanel() != null) ourGUI.getTimePanel().repaint();
    				return;
    			}
    			// There is no return here, so control falls into the ItalicBox case, which
    			// rebuilds the style from both check boxes.
    			case "BoldBox":
    			{
    			}
    			case "ItalicBox":
    			{
    				// get current name and size values for the current object, change its style to new selection
    				
    				Font tmpFont = tfCurrentFonts[tfCurrentObject];
    				String name = tmpFont.getName();
    				int size = tmpFont.getSize();    
    				// The style is recomputed from both boxes rather than toggled. For example,
    				// Bold ticked and Italic unticked gives 1, which is Font.BOLD.
    				tmpFont = new Font(name,getStyleFromBoolean(generalBoldBox.isSelected(),generalItalicBox.isSelected()),size);
    				tfCurrentFonts[tfCurrentObject] = tmpFont;
    				generalFontSample.setFont(tmpFont);
    				if (ourGUI.getTimePanel() != null) ourGUI.getTimePanel().repaint();
    				return;
    			}
    			case "ObjectBox":
    			{
    				// Set the current index and get the value from the combobox members
    				
    				tfCurrentObject = generalFontObjectBox.getSelectedIndex();
    				Font tmpFont = tfCurrentFonts[tfCurrentObject];
    				// getIndexOfSelectedFont scans the combo items, so it serves both for the font
    				// name and for the size written as a string.
    				int fontIdx = getIndexOfSelectedFont(generalFontsBox, tmpFont.getFontName());
    				generalFontsBox.setSelectedIndex(fontIdx);
    				int sizeIdx = getIndexOfSelectedFont(generalSizeBox, String.valueOf(tmpFont.getSize()));
    				generalSizeBox.setSelectedIndex(sizeIdx);
    						
    				// JCheckBox.setSelected fires item events, not action events, so updating the
    				// style boxes does not re-enter this listener.
    				setStyleBoxes(tmpFont);
    				generalFontSample.setFont(tmpFont);
    				if (ourGUI.getTimePanel() != null) ourGUI.getTimePanel().repaint();
    				return;
    			}
    			default:
    			{
    				// Reached only if a widget's action command matches none of the cases above.
    				JOptionPane.showMessageDialog(prefsFrame, "Preferences Fonts listener called with unexpected action command " + cmd);
    				return;
    			}
    		}
    	}
    };

	/**
	 * Handles the three bottom buttons. There is no return in the OK case, so OK runs the Apply
	 * code and then also hides the window.
	 */
	@Override
    public void actionPerformed(ActionEvent e)
    { // listener for the bottom buttons
		String cmd = e.getActionCommand();
		switch(cmd)
		{	
			case "OKButton":
			{
			}
			case "ApplyButton":
			{
				try
				{
					// Everything is committed before the main window is asked to recompute, so
					// anything it reads through the getters already has the new values.
					setNewsFromFields();
					ourGUI.setRange();
					ourGUI.panLimits();
					
					TimePanel ourTimePanel = ourGUI.getTimePanel();
					// With no time panel yet there is nothing to redraw. The values are still
					// committed, but the file is not marked unsaved in that case.
					if (ourTimePanel != null) 
					{
						ourGUI.getXAxis().revalidate();
						ourGUI.getXAxis().repaint();
						ourTimePanel.revalidate();
						ourTimePanel.repaint();
						// Preferences are saved inside the output file when the box is ticked, so
						// applying them makes the file differ from what was saved.
						if (newSavePrefsChoice) ourGUI.setFileSaved(false);
					}
					// Only OK hides the window; Apply leaves it open.
					if (cmd.equals("OKButton")) setVisible(false);
					return;
				}
				catch (Throwable unforeseen)
				{
					// An exception here leaves whatever setNewsFromFields had committed before the
					// failure.
					JOptionPane.showMessageDialog(prefsFrame, "Unhandled Error!\n" + ourGUI.displayError(unforeseen));
					return;
				}
			}
			case "CancelButton":
			{
				// Restores every widget, the live fonts and the palette from the committed values,
				// and undoes the colour renames made since the last Apply, before hiding.
				setFieldsFromCurrent();
				setVisible(false);
				return;
			}
   			default:
   			{
   				JOptionPane.showMessageDialog(prefsFrame, "Preferences listener called with unexpected action command " + cmd);
   				return;
   			}
		}
    }
	
	// Allow fonts to be set from an input file
	
	public void setFontsFromFile(Font[] fontsIn)
	{
		// Detaching fontsListener keeps the selections made in code by setFontFields from firing
		// FontsBox or SizeBox events that would rebuild tfCurrentFonts from the combo boxes.
		generalFontObjectBox.removeActionListener(fontsListener);
		generalFontsBox.removeActionListener(fontsListener);
		generalSizeBox.removeActionListener(fontsListener);
		generalBoldBox.removeActionListener(fontsListener);
		generalItalicBox.removeActionListener(fontsListener);
		
		// fontsIn must have at most eight entries. A null entry falls back to that slot's default,
		// and slots past the end of fontsIn keep their current font. For example, {f, null} sets
		// slot 0 to f, slot 1 to SansSerif plain 10, and leaves slots 2 to 7 unchanged.
		for (int i = 0 ; i < fontsIn.length ; i++)
		{
			if (fontsIn[i] != null)
			{
				tfCurrentFonts[i] = fontsIn[i];
			}
			else
			{
				tfCurrentFonts[i] = tfDefaultFonts[i];
			}
		}
		// The view is reset to the first slot, Timeline Names.
		tfCurrentObject = timelineNamesIdx;
		setFontFields();
		// The loaded fonts are committed at once, so a later Cancel returns to them rather than to
		// earlier fonts.
		copyFonts(tfCurrentFonts, tfOldFonts);
		
		// Reattached after the widgets are in step, so later user changes are handled again.
		generalFontObjectBox.addActionListener(fontsListener);
		generalFontsBox.addActionListener(fontsListener);
		generalSizeBox.addActionListener(fontsListener);
		generalBoldBox.addActionListener(fontsListener);
		generalItalicBox.addActionListener(fontsListener);
	}
	
	/**
	 * Font.PLAIN is 0, BOLD is 1 and ITALIC is 2, so adding gives the same result as OR-ing. Bold
	 * and italic together give 3.
	 */
	public int getStyleFromBoolean(boolean bold, boolean italic)
	{
		int style = Font.PLAIN;
		if (bold) style += 1;
		if (italic) style += 2;
		return style;
	}
	
	/**
	 * Uses setSelected, which does not fire action events, so calling this never re-enters
	 * fontsListener.
	 */
	private void setStyleBoxes(Font font)
	{
		generalBoldBox.setSelected(font.isBold());
		generalItalicBox.setSelected(font.isItalic());
	}

	/**
	 * Shows slot tfCurrentObject in the object, family, size and style widgets. With fontsListener
	 * attached, the combo box selections re-enter it, so callers that must not change fonts detach
	 * it first, as setFontsFromFile does.
	 */
	public void setFontFields()
	{
		generalFontObjectBox.setSelectedIndex(tfCurrentObject);

		String tmpFont = tfCurrentFonts[tfCurrentObject].getFontName();
		int tmpFontIdx = getIndexOfString(fonts, tmpFont);
		generalFontsBox.setSelectedIndex(tmpFontIdx);
		
		int tmpSize = tfCurrentFonts[tfCurrentObject].getSize();
		int tmpSizeIdx = getIndexOfSize(fontSizes, tmpSize);
		generalSizeBox.setSelectedIndex(tmpSizeIdx);
						
		setStyleBoxes(tfCurrentFonts[tfCurrentObject]);
	}
	
	/**
	 * Copies references, from.length of them, so the destination must be at least as long. Each
	 * call here pairs two of the eight-slot font arrays.
	 */
	private void copyFonts(Font[] from, Font[] to)
	{
		System.arraycopy(from, 0, to, 0, from.length);
	}
	
	private void editActions()
	{
		// The old name is read before the editor opens, because the rename record and
		// renameColorUsers both need the name that was replaced.
		String oldName = paletteColorPanel.getSelectedColorName();
		PaletteEditor editor = new PaletteEditor(prefsFrame, newPalette, oldName, paletteColorPanel.getSelectedPaletteColor(), false);
		// Accepts only an "OK" result. A null result, as well as any other value, leaves the
		// palette unchanged.
		if ((editor.getResult() != null) && editor.getResult().equals("OK"))
		{
			Color newColor = editor.getResultColor();
			String newName = editor.getResultName();
			// The same two background warnings as for a new colour. They only inform; the edit
			// still goes ahead.
			if (newColor.equals(ourGUI.getTimePanel().getGraphicBackground()))
				JOptionPane.showMessageDialog(prefsFrame, "Preferences color " + newName + " is the same as the graphics background, so will not be visible.");
			if (newColor.equals(ourGUI.getTimePanel().getExportBackground()))
				JOptionPane.showMessageDialog(prefsFrame, "Preferences color " + newName + " is the same as the export background, so will not be visible.");
			PaletteColor newPaletteColor = new PaletteColor(newName,newColor);
			// The colour is replaced at the selected index before sorting, because sorting may
			// change that index.
			newPalette.replaceColorInPalette(newPaletteColor, paletteColorPanel.getSelectedColorIndex());
			newPalette.sortPalette();
			paletteColorPanel.updatePaletteTable(newPalette, true, newName);
			// Events, segments and connections are renamed at once, not at Apply, so the data
			// never names a colour the live palette lacks. The rename is therefore logged for
			// Cancel to reverse.
			renameColorUsers(oldName, newName);
			// Cancel undoes the renames made since the last Apply or OK.
			renamesSinceApply.add(new String[] {oldName, newName});
		}
	}

	/** Every event, segment and connection that uses the colour oldName is given newName. */
	private void renameColorUsers(String oldName, String newName)
	{
		// update old events and segments
		EventData ourEventData = ourGUI.getInput().getEventData();
		// Uses the same scan as the Delete button: each event's colour, and each timeline
		// segment's four colour slots.
		for (int i = 0; i < ourEventData.getTotalNumberOfEvents(); i ++)
		{
			if (ourEventData.getEventByIndex(i).getColor().equals(oldName))
				ourEventData.getEventByIndex(i).setColor(newName);
			if (ourEventData.getEventByIndex(i).getEventType().equals(CommonData.EventType.TIMELINE) && ourEventData.getEventByIndex(i).getTlSegmentList() != null)
			{
				SegmentList ourSegmentList = ourEventData.getEventByIndex(i).getTlSegmentList();
				for (int j = 0; j < ourSegmentList.getNumberOfSegments(); j++)
				{
					if (ourSegmentList.getASegment(j).getColorFG().equals(oldName))
						ourSegmentList.getASegment(j).setColorFG(newName);
					if (ourSegmentList.getASegment(j).getColorOuterStart().equals(oldName))
						ourSegmentList.getASegment(j).setColorOuterStart(newName);
					if (ourSegmentList.getASegment(j).getColorOuterEnd().equals(oldName))
						ourSegmentList.getASegment(j).setColorOuterEnd(newName);
					if (ourSegmentList.getASegment(j).getColorInner().equals(oldName))
						ourSegmentList.getASegment(j).setColorInner(newName);
				}
			}
		}
		// update old connections
		ConnectionData ourConnections = ourGUI.getInput().getConnections();
		// Connections have one colour each.
		for (int i = 0; i < ourConnections.getNumberOfConnections(); i++)
			if (ourConnections.getConnection(i).getColor().equals(oldName))
				ourConnections.getConnection(i).setColor(newName);
	}
	
	// Set current values from fields
	
	private void setNewsFromFields()
	{
		// Copies every widget into the committed fields. Apply, OK, the constructor and
		// resetToDefaults use it.
		newLogAll = logAllButton.isSelected();
		newLogToConsole = logToConsoleBox.isSelected();
		newSavePrefsChoice = savePrefsBox.isSelected();
		newIconsPath = iconsDirField.getText();
		
		// Commits the live fonts by copying them over the committed array.
		copyFonts(tfCurrentFonts, tfOldFonts);
		
		// The models were built from int values, so getValue returns an Integer and the cast
		// unboxes it.
		newMarginLeft = (int)spinnerMarginLeft.getValue();
		newMarginRight = (int)spinnerMarginRight.getValue();
		newMarginTop = (int)spinnerMarginTop.getValue();
		newMarginBottom = (int)spinnerMarginBottom.getValue();
		
		newMarginInner = (int)spinnerTextMarginInner.getValue();
		
		newShowRowNos = showRowNosBox.isSelected();
		newOptimiseRows = optimiseRowsBox.isSelected();
		newRowMinXGap = (int)spinnerRowMinXGap.getValue();
		newRowMinYGap = (int)spinnerRowMinYGap.getValue();
		
		// Takes a new palette snapshot and empties the rename log. After this, Cancel can no
		// longer undo renames made earlier.
		oldPalette = newPalette.copyPalette();
		renamesSinceApply.clear();
		
		newTlThickness = (int)spinnerTlThickness.getValue();
		newTlShowAgesChoice = tlShowAgesBox.isSelected();
		newEvThickness = (int)spinnerEvThickness.getValue();
		newStackEvents = stackEventsBox.isSelected();
		newWaveAmplitude = (int)spinnerWaveAmp.getValue();
		newWaveLength = (int)spinnerWaveLength.getValue();
		newHelixAmplitude = (int)spinnerHelixAmp.getValue();
		newHelixPitch = (int)spinnerHelixPitch.getValue();
		newDotMark = (int)spinnerDotMark.getValue();
		newDotGap = (int)spinnerDotGap.getValue();
		newDashMark = (int)spinnerDashMark.getValue();
		newDashGap = (int)spinnerDashGap.getValue();
		newDotDashMark1 = (int)spinnerDotDashMark1.getValue();
		newDotDashGap1 = (int)spinnerDotDashGap1.getValue();
		newDotDashMark2 = (int)spinnerDotDashMark2.getValue();
		newDotDashGap2 = (int)spinnerDotDashGap2.getValue();
		newArrowLength = (int)spinnerArrowLength.getValue();
		newArrowTail = (int)spinnerArrowTail.getValue();
		newArrowWidth = (int)spinnerArrowWidth.getValue();
		newBezCurveChoice = bezCheckBox.isSelected();
		// The formatted fields hold Double values, which the casts unbox.
		newBezCtrlX = (double)bezCtrlXField.getValue();
		newBezCtrlY = (double)bezCtrlYField.getValue();
		
		newSummaryIntro = rptSummaryIntro.isSelected();
		newSummaryDescription = rptSummaryDescription.isSelected();
		newSummaryUntimed = rptSummaryUntimed.isSelected();
		newSummaryLinks = rptSummaryLinks.isSelected();
		newSummaryTags = rptSummaryTags.isSelected();
		newSummaryIcons = rptSummaryIcons.isSelected();
		newSummaryTlEventList = rptSummaryTlEventList.isSelected();
		newSummaryConnections = rptSummaryConnections.isSelected();
		newSummaryStats = rptSummaryStats.isSelected();
		newSummaryOmitEmpty = rptSummaryOmitEmpty.isSelected();
		newSummaryFilter = rptSummaryFilter.isSelected();
		newXrefColours = rptXrefColours.isSelected();
		newXrefIcons = rptXrefIcons.isSelected();
		newMissingDescription = rptMissingDescription.isSelected();
		newMissingLinks = rptMissingLinks.isSelected();
		newMissingTags = rptMissingTags.isSelected();
		newMissingCnName = rptMissingCnName.isSelected();
		newMissingCnTags = (int)rptMissingCnTagsSpinner.getValue();
		newMissingEmptyRows = rptMissingEmptyRows.isSelected();
		newMissingStats = rptMissingStats.isSelected();
	}
	
	/**
	 * Resets the widgets, the live fonts and the live palette to their defaults. The committed
	 * fields change only when setNewsFromFields runs afterwards.
	 */
	private void setFieldsToDefaults()
	{
		savePrefsBox.setSelected(true); 
		iconsDirField.setText("");

		// Restores the default fonts into the live array and shows the first slot.
		copyFonts(tfDefaultFonts, tfCurrentFonts);
		tfCurrentObject = timelineNamesIdx;
		setFontFields();
		
		spinnerMarginLeft.setValue(defaultMargin);
		spinnerMarginRight.setValue(defaultMargin);
		spinnerMarginTop.setValue(defaultMargin);
		spinnerMarginBottom.setValue(defaultMargin);
		
		spinnerTextMarginInner.setValue(defaultMarginInner);
		
		showRowNosBox.setSelected(true);
		optimiseRowsBox.setSelected(true);		
		spinnerRowMinXGap.setValue(1);
		spinnerRowMinYGap.setValue(5);
		
		// Replaces newPalette with a fresh copy of the defaults and refreshes the table.
		// oldPalette is left alone.
		resetPalette();

		spinnerTlThickness.setValue(defaultLineThickness); 	
		tlShowAgesBox.setSelected(true); 
		spinnerEvThickness.setValue(defaultLineThickness); 
		stackEventsBox.setSelected(true);
		spinnerWaveAmp.setValue(defaultWaveAmplitude);
		spinnerWaveLength.setValue(defaultWaveLength);
		spinnerHelixAmp.setValue(defaultHelixAmplitude);
		spinnerHelixPitch.setValue(defaultHelixPitch);
		spinnerDotMark.setValue(defaultDotMark);
		spinnerDotGap.setValue(defaultDotGap);
		spinnerDashMark.setValue(defaultDashMark);
		spinnerDashGap.setValue(defaultDashGap);
		spinnerDotDashMark1.setValue(defaultDotDashMark1);
		spinnerDotDashGap1.setValue(defaultDotDashGap1);
		spinnerDotDashMark2.setValue(defaultDotDashMark2);
		spinnerDotDashGap2.setValue(defaultDotDashGap2);
		bezCheckBox.setSelected(false); 
		spinnerArrowLength.setValue(defaultArrowLength);
		spinnerArrowTail.setValue(defaultArrowTail);
		spinnerArrowWidth.setValue(defaultArrowWidth);
		// Called explicitly because the item listener fires only when the box actually changes
		// state; if it was already unticked, the fields would otherwise keep their enabled state.
		curveBoxLogic(); 
		bezCtrlXField.setValue(defaultBezCtrlX);
		bezCtrlYField.setValue(defaultBezCtrlY);
		
		rptSummaryIntro.setSelected(true); 
		rptSummaryDescription.setSelected(true); 
		rptSummaryUntimed.setSelected(true); 
		rptSummaryLinks.setSelected(true); 
		rptSummaryTags.setSelected(true); 
		rptSummaryIcons.setSelected(true); 
		rptSummaryTlEventList.setSelected(true); 
		rptSummaryConnections.setSelected(true); 
		rptSummaryStats.setSelected(true); 
		rptSummaryOmitEmpty.setSelected(true); 
		rptSummaryFilter.setSelected(false); 
		rptXrefColours.setSelected(true); 
		rptXrefIcons.setSelected(true);
		rptMissingDescription.setSelected(true);
		rptMissingLinks.setSelected(true);
		rptMissingCnName.setSelected(false);
		rptMissingTags.setSelected(true);
		rptMissingCnTagsSpinner.setValue(1);
		rptMissingStats.setSelected(true);
	}
		
		/**
		 * The reverse of setNewsFromFields: puts every committed value back into its widget,
		 * restores the live fonts and palette, and undoes the logged colour renames.
		 */
		private void setFieldsFromCurrent()
		{
			savePrefsBox.setSelected(newSavePrefsChoice);
			logAllButton.setSelected(newLogAll);
			// Both radio buttons are set so the group matches newLogAll whichever way it points.
			logErrorsButton.setSelected(!newLogAll); 
			logToConsoleBox.setSelected(newLogToConsole); 
			iconsDirField.setText(newIconsPath);
			
			// The committed fonts overwrite the live ones, then the widgets show the current slot.
			copyFonts(tfOldFonts, tfCurrentFonts);
			setFontFields();
			
			spinnerMarginLeft.setValue(newMarginLeft);
			spinnerMarginRight.setValue(newMarginRight);
			spinnerMarginTop.setValue(newMarginTop);
			spinnerMarginBottom.setValue(newMarginBottom);
		
			spinnerTextMarginInner.setValue(newMarginInner);
			
			showRowNosBox.setSelected(newShowRowNos);
			optimiseRowsBox.setSelected(newOptimiseRows);
			spinnerRowMinXGap.setValue(newRowMinXGap);
			spinnerRowMinYGap.setValue(newRowMinYGap);
			
			// A copy is used so that later edits to newPalette cannot alter the snapshot.
			newPalette = oldPalette.copyPalette();
			// Renames are undone newest first. For example, after A→B and then B→C, reversing C→B
			// and then B→A brings the items back to A. Going oldest first would try B→A while the
			// items say C, and then C→B, leaving them at B.
			for (int i = renamesSinceApply.size() - 1; i >= 0; i--)
				renameColorUsers(renamesSinceApply.get(i)[1], renamesSinceApply.get(i)[0]);
			renamesSinceApply.clear();
			
			paletteColorPanel.updatePaletteTable(newPalette, true, "");

			spinnerTlThickness.setValue(newTlThickness); 	
			tlShowAgesBox.setSelected(newTlShowAgesChoice); 
			spinnerEvThickness.setValue(newEvThickness); 
			stackEventsBox.setSelected(newStackEvents);
			spinnerWaveAmp.setValue(newWaveAmplitude);
			spinnerWaveLength.setValue(newWaveLength);
			spinnerHelixAmp.setValue(newHelixAmplitude);
			spinnerHelixPitch.setValue(newHelixPitch);
			spinnerDotMark.setValue(newDotMark);
			spinnerDotGap.setValue(newDotGap);
			spinnerDashMark.setValue(newDashMark);
			spinnerDashGap.setValue(newDashGap);
			spinnerDotDashMark1.setValue(newDotDashMark1);
			spinnerDotDashGap1.setValue(newDotDashGap1);
			spinnerDotDashMark2.setValue(newDotDashMark2);
			spinnerDotDashGap2.setValue(newDotDashGap2);
			// setSelected fires the item listener only on a change, so curveBoxLogic is called
			// after the remaining settings to match the field states either way.
			bezCheckBox.setSelected(newBezCurveChoice); 
			spinnerArrowLength.setValue(newArrowLength);
			spinnerArrowTail.setValue(newArrowTail);
			spinnerArrowWidth.setValue(newArrowWidth);
			
			curveBoxLogic(); 
			bezCtrlXField.setValue(newBezCtrlX);
			bezCtrlYField.setValue(newBezCtrlY);
			
			rptSummaryIntro.setSelected(newSummaryIntro); 
			rptSummaryDescription.setSelected(newSummaryDescription); 
			rptSummaryUntimed.setSelected(newSummaryUntimed); 
			rptSummaryLinks.setSelected(newSummaryLinks); 
			rptSummaryTags.setSelected(newSummaryTags); 
			rptSummaryIcons.setSelected(newSummaryIcons); 
			rptSummaryTlEventList.setSelected(newSummaryTlEventList); 
			rptSummaryConnections.setSelected(newSummaryConnections); 
			rptSummaryStats.setSelected(newSummaryStats); 
			rptSummaryOmitEmpty.setSelected(newSummaryOmitEmpty); 
			rptSummaryFilter.setSelected(newSummaryFilter); 
			rptXrefColours.setSelected(newXrefColours); 
			rptXrefIcons.setSelected(newXrefIcons);
			rptMissingDescription.setSelected(newMissingDescription);
			rptMissingLinks.setSelected(newMissingLinks);
			rptMissingCnName.setSelected(newMissingCnName);
			rptMissingTags.setSelected(newMissingTags);
			rptMissingCnTagsSpinner.setValue(newMissingCnTags);
			rptMissingEmptyRows.setSelected(newMissingEmptyRows);
			rptMissingStats.setSelected(newMissingStats);
		}
		
	/**
	 * Linear scan over the combo items, returning the first exact match or 0 if there is none. It
	 * is used for size strings too; for example, "14" is at index 6 of the size box.
	 */
	private int getIndexOfSelectedFont(JComboBox<String> b, String f)
	{
		for (int i = 0; i < b.getItemCount(); i++)
		{
			if (b.getItemAt(i).equals(f)) return i;
		}
		return 0;
	}
	
	/**
	 * Returns the first exact match, or 0 when the string is absent, so an unknown font name
	 * selects the first listed font.
	 */
	private int getIndexOfString(String[] a, String f)
	{
		for (int i = 0; i < a.length; i++)
		{			
			if (a[i].equals(f)) 
			{			
				return i;
			}
		}
		return 0;
	}
	
	/**
	 * Turns the size into its string form before matching. For example, 14 is "14" at index 6,
	 * while 23 is not listed and gives 0, the "8" entry.
	 */
	private int getIndexOfSize(String[] a, int s)
	{
		String size = String.valueOf(s);
		for (int i = 0; i < a.length; i++)
		{			
			if (a[i].equals(size)) 
			{			
				return i;
			}
		}
		return 0;
	}

	/**
	 * The control-point fields are enabled only while Curved Lines is ticked.
	 */
	private void curveBoxLogic()
	{
		if (!bezCheckBox.isSelected()) 
		{
			bezCtrlXField.setEnabled(false);
			bezCtrlYField.setEnabled(false);
		}
		else 
		{
			bezCtrlXField.setEnabled(true);
			bezCtrlYField.setEnabled(true);
		}
	}
	
	/**
	 * Resets and commits in one step. It neither hides the window nor repaints the graphic.
	 */
	public void resetToDefaults()
	{
		setFieldsToDefaults();
		setNewsFromFields();
	}
	
	/**
	 * Builds the base palette of twelve named colours that resetPalette copies from. It is sorted
	 * once here, so every copy starts in sorted order.
	 */
	private void initDefaultPalette()
	{
		defaultPalette = new Palette();	
		
		defaultPalette.addColorToPalette(new PaletteColor("A missing", Color.GRAY));
		defaultPalette.addColorToPalette(new PaletteColor("Red", Color.RED));
		defaultPalette.addColorToPalette(new PaletteColor("Black", Color.BLACK));
		defaultPalette.addColorToPalette(new PaletteColor("Green", Color.GREEN));
		defaultPalette.addColorToPalette(new PaletteColor("Blue", Color.BLUE));
		defaultPalette.addColorToPalette(new PaletteColor("Dark Gray", Color.DARK_GRAY));
		defaultPalette.addColorToPalette(new PaletteColor("Light Gray", Color.LIGHT_GRAY));
		defaultPalette.addColorToPalette(new PaletteColor("Orange", Color.ORANGE));
		// The four segment colours are given explicit RGBA values; alpha 200 on the two outer
		// colours makes them partly transparent.
		defaultPalette.addColorToPalette(new PaletteColor(defaultSegFG, new Color(0, 0, 0, 255)));
		defaultPalette.addColorToPalette(new PaletteColor(defaultSegBGouterStart, new Color(100, 100, 100, 200)));
		defaultPalette.addColorToPalette(new PaletteColor(defaultSegBGouterEnd, new Color(200, 200, 200, 200)));
		defaultPalette.addColorToPalette(new PaletteColor(defaultBGinner, new Color(230, 230, 230, 255)));
		
		defaultPalette.sortPalette();
	}

	private void resetPalette()
	{
		// Works on a copy, so edits never reach defaultPalette. The table check matters because
		// the constructor calls this before paletteColorPanel exists.
		newPalette = defaultPalette.copyPalette();
		if (paletteColorPanel != null) paletteColorPanel.updatePaletteTable(newPalette, true, "");
	}

	public void createEmptyPalette()
	{
		// Leaves the table and oldPalette as they were. updatePaletteAfterRead is the method that
		// sorts, shows and snapshots the palette.
		newPalette = new Palette();
	}
	
	public Palette getPalette()
	{
		// Returns the live palette itself, so the caller sees edits made in the palette tab even
		// before Apply.
		return(newPalette);
	}
	
	public void updatePaletteAfterRead()
	{
		newPalette.sortPalette();
		paletteColorPanel.updatePaletteTable(newPalette, true, "");
		// A palette that has just been read becomes the new baseline, so the rename log from
		// before the read is dropped.
		oldPalette = newPalette.copyPalette(); // if Cancel is clicked
		renamesSinceApply.clear();
	}

	// for access from other windows
	
	public boolean getLogChoice()
	{
		// Committed values, not widget state: edits that have not been applied are not seen here.
		// true means log all lines.
		return newLogAll;
	}
	
	public boolean getLogToConsole()
	{
		return newLogToConsole;
	}
	
	public boolean getSavePrefsChoice()
	{
		return newSavePrefsChoice;
	}
	
	public void setSavePrefsChoice(boolean p)
	{
		// Each setter below writes both the committed value and its widget, so the value survives
		// a later Cancel and is what the next Apply reads back.
		newSavePrefsChoice = p;
		savePrefsBox.setSelected(p);
	}
	
	public String getIconsPath()
	{
		return(newIconsPath);
	}
	
	public void setIconsPath(String path)
	{
		newIconsPath = path;
		iconsDirField.setText(path);
	}
	
	public void setMarginLeft(int m)
	{
		newMarginLeft = m;
		spinnerMarginLeft.setValue(m);	
	}
	
	public int getMarginLeft()
	{
		return(newMarginLeft);
	}
	
	public void setMarginRight(int m)
	{
		newMarginRight = m;
		spinnerMarginRight.setValue(m);	
	}

	public int getMarginRight()
	{ 
		return(newMarginRight);
	}

	public void setMarginTop(int m)
	{
		newMarginTop = m;
		spinnerMarginTop.setValue(m);	
	}
	
	public int getMarginTop()
	{
		return(newMarginTop);
	}

	public void setMarginBottom(int m)
	{
		newMarginBottom = m;
		spinnerMarginBottom.setValue(m);	
	}
	
	public int getMarginBottom()
	{
		return(newMarginBottom);
	}

	public void setMarginInner(int m)
	{
		newMarginInner = m;
		spinnerTextMarginInner.setValue(m);	
	}

	public int getMarginInner() 
	{ 
		return(newMarginInner);
	}

	public boolean getShowRowNosChoice()
	{
		return(newShowRowNos);
	}

	public boolean getOptimiseRowsChoice()
	{
		return(newOptimiseRows);
	}

	public int getRowMinXGap()
	{
		return(newRowMinXGap);
	}

	public int getRowMinYGap()
	{
		return(newRowMinYGap);
	}

	/**
	 * Sets all four row settings together, each in both its committed field and its widget.
	 */
	public void setRowPreferences(boolean show, boolean optimise, int minXGap, int minYGap)
	{
		newShowRowNos = show;
		showRowNosBox.setSelected(show);
		newOptimiseRows = optimise;
		optimiseRowsBox.setSelected(optimise);
		newRowMinXGap = minXGap;
		spinnerRowMinXGap.setValue(minXGap);
		newRowMinYGap = minYGap;
		spinnerRowMinYGap.setValue(minYGap);
	}
	
	public int getTimelineThickness()
	{
		return(newTlThickness);
	}
	
	public void setTimelineThickness(int th)
	{
		newTlThickness = th;  	
		spinnerTlThickness.setValue(th);
	}
	
	public boolean getTimelineShowAgesChoice()
	{
		return(newTlShowAgesChoice);
	}

	public void setTimelineShowAgesChoice(boolean a)
	{
		newTlShowAgesChoice = a;  	
		tlShowAgesBox.setSelected(a);
	}

	public int getEventThickness()
	{
		return(newEvThickness);
	}

	public void setEventThickness(int th)
	{
		newEvThickness = th;  	
		spinnerEvThickness.setValue(th);
	}
	
	public boolean getStackEvents()
	{
		return(newStackEvents);
	}

	public void setStackEvents(boolean stack)
	{
		newStackEvents = stack;  	
		stackEventsBox.setSelected(stack);
	}
	
	public int getWaveAmplitude()
	{
		return(newWaveAmplitude);
	}

	public void setWaveAmplitude(int a)
	{
		newWaveAmplitude = a;  	
		spinnerWaveAmp.setValue(a);
	}
	
	public int getWaveLength()
	{
		return(newWaveLength);
	}

	public void setWaveLength(int l)
	{
		newWaveLength = l;  	
		spinnerWaveLength.setValue(l);
	}

	public int getHelixAmplitude()
	{
		return(newHelixAmplitude);
	}

	public void setHelixAmplitude(int a)
	{
		newHelixAmplitude = a;  	
		spinnerHelixAmp.setValue(a);
	}

	public int getHelixPitch()
	{
		return(newHelixPitch);
	}

	public void setHelixPitch(int p)
	{
		newHelixPitch = p;  	
		spinnerHelixPitch.setValue(p);
	}

	public double getBezierCtrlX()
	{
		return(newBezCtrlX);
	}
	
	public void setBezierCtrlX(double b)
	{
		newBezCtrlX = b;  	
		bezCtrlXField.setValue(b);
	}
	
	public double getBezierCtrlY()
	{
		return(newBezCtrlY);
	}
	
	public void setBezierCtrlY(double b)
	{
		newBezCtrlY = b;  	
		bezCtrlYField.setValue(b);
	}
	
	public boolean getCurveConnectionsChoice()
	{
		return(newBezCurveChoice);
	}

	public void setCurveConnectionsChoice(boolean c)
	{
		newBezCurveChoice = c;
		bezCheckBox.setSelected(c);
		// Called explicitly because setSelected fires the item listener only when the state
		// actually changes.
		curveBoxLogic();
	}

	public int getArrowLength()
	{
		return(newArrowLength);
	}
	
	public void setArrowLength(int length)
	{
		newArrowLength = length;
		spinnerArrowLength.setValue(length);
	}
	
	public int getArrowTail()
	{
		return(newArrowTail);
	}
	
	public void setArrowTail(int tail)
	{
		newArrowTail = tail;
		spinnerArrowTail.setValue(tail);
	}

	public int getArrowWidth()
	{
		return(newArrowWidth);
	}
	
	public void setArrowWidth(int width)
	{
		newArrowWidth = width;
		spinnerArrowWidth.setValue(width);
	}

	public int getNewDotMark()
	{
		return(newDotMark);
	}

	public void setNewDotMark(int dotMark)
	{
		newDotMark = dotMark;
		spinnerDotMark.setValue(dotMark);
	}

	public int getNewDotGap()
	{
		return(newDotGap);
	}

	public void setNewDotGap(int dotGap)
	{
		newDotGap = dotGap;
		spinnerDotGap.setValue(dotGap);
	}

	public int getNewDashMark()
	{
		return(newDashMark);
	}

	public void setNewDashMark(int dashMark)
	{
		newDashMark = dashMark;
		spinnerDashMark.setValue(dashMark);
	}
	
	public int getNewDashGap()
	{
		return(newDashGap);
	}

	public void setNewDashGap(int dashGap)
	{
		newDashGap = dashGap;
		spinnerDashGap.setValue(dashGap);
	}
	
	public int getNewDotDashMark1()
	{
		return(newDotDashMark1);
	}
	
	public void setNewDotDashMark1(int dotdashMark)
	{
		newDotDashMark1 = dotdashMark;
		spinnerDotDashMark1.setValue(dotdashMark);
	}

	public int getNewDotDashGap1()
	{
		return(newDotDashGap1);
	}
	
	public void setNewDotDashGap1(int dotdashGap)
	{
		newDotDashGap1 = dotdashGap;
		spinnerDotDashGap1.setValue(dotdashGap);
	}

	public int getNewDotDashMark2()
	{
		return(newDotDashMark2);
	}
	
	public void setNewDotDashMark2(int dotdashMark)
	{
		newDotDashMark2 = dotdashMark;
		spinnerDotDashMark2.setValue(dotdashMark);
	}

	public int getNewDotDashGap2()
	{
		return(newDotDashGap2);
	}
	
	public void setNewDotDashGap2(int dotdashGap)
	{
		newDotDashGap2 = dotdashGap;
		spinnerDotDashGap2.setValue(dotdashGap);
	}

	// Font Access //
	
	// Set value
	private void setCurrentFont(int idx, Font f)
	{
		// Changes only the live array. tfOldFonts and the font widgets are untouched, so a later
		// Cancel or window close restores the previous committed font unless Apply, OK or
		// setFontsFromFile commits first.
		tfCurrentFonts[idx] = f;
	}
	
	public Font getTlNameFont()
	{
		// The font getters return live slots, so they reflect font choices that have not yet been
		// applied.
		return(tfCurrentFonts[timelineNamesIdx]);
	}
	
	public void setTlNameFont(Font f)
	{
		setCurrentFont(timelineNamesIdx, f);
	}

	public Font getTlSegmentFont()
	{
		return(tfCurrentFonts[timelineSegmentsIdx]);
	}
	
	public void setTlSegmentFont(Font t)
	{
		setCurrentFont(timelineSegmentsIdx, t);
	}
	
	public Font getTlAgeFont()
	{
		return(tfCurrentFonts[timelineAgesIdx]);
	}
	
	public void setTlAgeFont(Font t)
	{
		setCurrentFont(timelineAgesIdx, t);
	}

	public Font getEventNameFont()
	{
		return(tfCurrentFonts[eventNamesIdx]);
	}
	
	public void setEventNameFont(Font t)
	{
		setCurrentFont(eventNamesIdx, t);
	}

	public Font getUntimedNameFont()
	{
		return(tfCurrentFonts[untimedIdx]);
	}
	
	public void setUntimedNameFont(Font t)
	{
		setCurrentFont(untimedIdx, t);
	}
	
	public Font getConnectionFont()
	{
		return(tfCurrentFonts[connectionIdx]);
	}
	
	public void setConnectionFont(Font t)
	{
		setCurrentFont(connectionIdx, t);
	}
	
	public Font getTimeAxisFont()
	{
		return(tfCurrentFonts[timeAxisIdx]);
	}
	
	public void setTimeAxisFont(Font t)
	{
		setCurrentFont(timeAxisIdx, t);
	}
	
	public Font getRowLabelsFont()
	{
		return(tfCurrentFonts[rowLabelsIdx]);
	}
	
	public void setRowLabelsFont(Font t)
	{
		setCurrentFont(rowLabelsIdx, t);
	}
	
	public boolean getSummaryIntro()
	{
		return(newSummaryIntro);
	}
	
	public void setSummaryIntro(boolean intro)
	{
		newSummaryIntro = intro;
		rptSummaryIntro.setSelected(intro);
	}
	
	public boolean getSummaryDescription()
	{
		return(newSummaryDescription);
	}
	
	public void setSummaryDescription(boolean x)
	{
		newSummaryDescription = x;
		rptSummaryDescription.setSelected(x);
	}
	
	public boolean getSummaryUntimed()
	{
		return(newSummaryUntimed);
	}
	
	public void setSummaryUntimed(boolean x)
	{
		newSummaryUntimed = x;
		rptSummaryUntimed.setSelected(x);
	}
	
	public boolean getSummaryLinks()
	{
		return(newSummaryLinks);
	}
	
	public void setSummaryLinks(boolean x)
	{
		newSummaryLinks = x;
		rptSummaryLinks.setSelected(x);
	}

	public boolean getSummaryTags()
	{
		return(newSummaryTags);
	}
	
	public void setSummaryTags(boolean x)
	{
		newSummaryTags = x;
		rptSummaryTags.setSelected(x);
	}

	public boolean getSummaryIcons()
	{
		return(newSummaryIcons);
	}
	
	public void setSummaryIcons(boolean x)
	{
		newSummaryIcons = x;
		rptSummaryIcons.setSelected(x);
	}
	
	public boolean getSummaryTlEventList()
	{
		return(newSummaryTlEventList);
	}
	
	public void setSummaryTlEventList(boolean x)
	{
		newSummaryTlEventList = x;
		rptSummaryTlEventList.setSelected(x);
	}
	
	public boolean getSummaryConnections()
	{
		return(newSummaryConnections);
	}
	
	public void setSummaryConnections(boolean x)
	{
		newSummaryConnections = x;
		rptSummaryConnections.setSelected(x);
	}
	
	public boolean getSummaryStats()
	{
		return(newSummaryStats);
	}
	
	public void setSummaryStats(boolean x)
	{
		newSummaryStats = x;
		rptSummaryStats.setSelected(x);
	}

	public boolean getSummaryOmitEmpty()
	{
		return(newSummaryOmitEmpty);
	}
	
	public void setSummaryOmitEmpty(boolean x)
	{
		newSummaryOmitEmpty = x;
		rptSummaryOmitEmpty.setSelected(x);
	}
	
	public boolean getSummaryFilter()
	{
		return(newSummaryFilter);
	}
	
	public void setSummaryFilter(boolean x)
	{
		newSummaryFilter = x;
		rptSummaryFilter.setSelected(x);
	}
	
	public boolean getXrefColour()
	{
		return(newXrefColours);
	}
	
	public void setXrefColours(boolean x)
	{
		newXrefColours = x;
		rptXrefColours.setSelected(x);
	}
	
	public boolean getXrefIcons()
	{
		return(newXrefIcons);
	}
	
	public void setXrefIcons(boolean x)
	{
		newXrefIcons = x;
		rptXrefIcons.setSelected(x);
	}
	
	public boolean getMissingDescription()
	{
		return(newMissingDescription);
	}
	
	public void setMissingDescription(boolean x)
	{
		newMissingDescription = x;
		rptMissingDescription.setSelected(x);
	}

	public boolean getMissingLinks()
	{
		return(newMissingLinks);
	}
	
	public void setMissingLinks(boolean x)
	{
		newMissingLinks = x;
		rptMissingLinks.setSelected(x);
	}
	
	public boolean getMissingTags()
	{
		return(newMissingTags);
	}
	
	public void setMissingTags(boolean x)
	{
		newMissingTags = x;
		rptMissingTags.setSelected(x);
		// Applies the same enable rule as the item listener on the Missing Tags box.
		if (x) { rptMissingCnTagsSpinner.setEnabled(true); }
		else { rptMissingCnTagsSpinner.setEnabled(false); }
	}
	
	public boolean getMissingCnName()
	{
		return(newMissingCnName);
	}
	
	public void setMissingCnName(boolean name)
	{
		newMissingCnName = name;
		rptMissingCnName.setSelected(name);
	}
	
	public int getMissingCnTags()
	{
		return(newMissingCnTags);
	}
	
	public void setMissingCnTags(int x)
	{
		newMissingCnTags = x;
		rptMissingCnTagsSpinner.setValue(x);
	}
	
	public boolean getMissingEmptyRows()
	{
		return(newMissingEmptyRows);
	}
	
	public void setMissingEmptyRows(boolean x)
	{
		newMissingEmptyRows = x;
		rptMissingEmptyRows.setSelected(x);
	}
	
	public boolean getMissingStats()
	{
		return(newMissingStats);
	}
	
	public void setMissingStats(boolean x)
	{
		newMissingStats = x;
		rptMissingStats.setSelected(x);
	}
	
	/**
	 * Writes the committed settings as a "settings" key holding one object, so the writer must
	 * already be inside an object. When the save box is unticked, nothing is written.
	 */
	public void toJSON(JSONWriter writer)
	{
		if (getSavePrefsChoice())
		{
			writer.key("settings").object();
			// The icons path is written as stored, including when it is empty.
			writer.key("settingIconsPath").value(getIconsPath());
			writer.key("settingMargins").object().key("left").value(getMarginLeft()).key("right").value(getMarginRight()).key("top").value(getMarginTop())
					.key("bottom").value(getMarginBottom()).key("inner").value(getMarginInner()).endObject();
			// Each font is stored as its name, point size and separate bold and italic flags;
			// getStyleFromBoolean turns such a pair of flags back into a style value. The timeline
			// object also carries the line thickness and the show-ages choice.
			writer.key("settingTimeline").object().key("font").value(getTlNameFont().getName())
					.key("size").value(getTlNameFont().getSize())
					.key("bold").value(getTlNameFont().isBold())
					.key("italic").value(getTlNameFont().isItalic()).key("thickness").value(getTimelineThickness()).key("showAges").value(getTimelineShowAgesChoice()).endObject();
			writer.key("settingSegment").object().key("font").value(getTlSegmentFont().getName())
			.key("size").value(getTlSegmentFont().getSize())
			.key("bold").value(getTlSegmentFont().isBold())
			.key("italic").value(getTlSegmentFont().isItalic()).endObject();
			writer.key("settingAges").object().key("font").value(getTlAgeFont().getName())
			.key("size").value(getTlAgeFont().getSize())
			.key("bold").value(getTlAgeFont().isBold())
			.key("italic").value(getTlAgeFont().isItalic()).endObject();
			// The events object adds the event line thickness and the stacking choice to the font
			// fields.
			writer.key("settingEvents").object().key("font").value(getEventNameFont().getName())
					.key("size").value(getEventNameFont().getSize())
					.key("bold").value(getEventNameFont().isBold())
					.key("italic").value(getEventNameFont().isItalic()).key("thickness").value(getEventThickness()).key("stackEvents").value(getStackEvents()).endObject();
			writer.key("settingUntimedEvents").object().key("font").value(getUntimedNameFont().getName())
					.key("size").value(getUntimedNameFont().getSize())
					.key("bold").value(getUntimedNameFont().isBold())
					.key("italic").value(getUntimedNameFont().isItalic()).endObject();
			// The connections object holds its font plus the wave, helix, dot-dash, arrow and
			// Bézier settings.
			writer.key("settingConnections").object().key("font").value(getConnectionFont().getName())
					.key("size").value(getConnectionFont().getSize())
					.key("bold").value(getConnectionFont().isBold())
					.key("italic").value(getConnectionFont().isItalic()).key("waveAmplitude").value(getWaveAmplitude())
					.key("waveLength").value(getWaveLength()).key("helixAmplitude").value(getHelixAmplitude())
					.key("helixPitch").value(getHelixPitch()).key("dotMark").value(getNewDotMark()).key("dotGap").value(getNewDotGap()).key("dashMark").value(getNewDashMark())
					.key("dashGap").value(getNewDashGap()).key("dotDashMark1").value(getNewDotDashMark1())
					.key("dotDashGap1").value(getNewDotDashGap1()).key("dotDashMark2").value(getNewDotDashMark2())
					.key("dotDashGap2").value(getNewDotDashGap2()).key("arrowLength").value(getArrowLength())
					.key("arrowTail").value(getArrowTail()).key("arrowWidth").value(getArrowWidth())
					.key("curvedLines").value(getCurveConnectionsChoice()).key("bezierX").value(getBezierCtrlX())
					.key("bezierY").value(getBezierCtrlY()).endObject();
			writer.key("settingTimeAxis").object().key("font").value(getTimeAxisFont().getName())
						.key("size").value(getTimeAxisFont().getSize())
						.key("bold").value(getTimeAxisFont().isBold())
						.key("italic").value(getTimeAxisFont().isItalic()).endObject();			
				writer.key("settingRowLabels").object().key("font").value(getRowLabelsFont().getName())
						.key("size").value(getRowLabelsFont().getSize())
						.key("bold").value(getRowLabelsFont().isBold())
						.key("italic").value(getRowLabelsFont().isItalic()).endObject();			
				
	    	// Report switches are written with their own key names, which differ from the getter
	    	// names.
	    	writer.key("settingReports").object().key("summaryIntroduction").value(getSummaryIntro())
				.key("summaryDescription").value(getSummaryDescription())
				.key("summaryUntimedEvents").value(getSummaryUntimed())
				.key("summaryLinks").value(getSummaryLinks())
				.key("summaryTags").value(getSummaryTags())
				.key("summaryIcons").value(getSummaryIcons())
				.key("summaryTimelineEventList").value(getSummaryTlEventList())
				.key("summaryConnections").value(getSummaryConnections())
				.key("summaryStatistics").value(getSummaryStats())	
				.key("summaryOmitEmpty").value(getSummaryOmitEmpty())	
				.key("summaryFilter").value(getSummaryFilter())
				.key("xRefColours").value(getXrefColour())
				.key("xRefIcons").value(getXrefIcons())
				.key("missingDescription").value(getMissingDescription())
				.key("missingLinks").value(getMissingLinks())
				.key("missingTags").value(getMissingTags())
				.key("missingConnectionName").value(getMissingCnName())
				.key("missingConnectionTags").value(getMissingCnTags())
				.key("missingEmptyRows").value(getMissingEmptyRows())
				.key("missingStatistics").value(getMissingStats()).endObject();
				// Row settings: row numbers, row optimisation and the two minimum gaps.
				writer.key("settingRows").object().key("showRowNumbers").value(getShowRowNosChoice())
				.key("optimiseRows").value(getOptimiseRowsChoice()).key("minimumXGap").value(getRowMinXGap())
				.key("minimumYGap").value(getRowMinYGap()).endObject();
					
			// The live palette is written in its current sorted order, one object per colour with
			// its name and the hex text from getColorHex.
			Palette tmpPal = getPalette();
			writer.key("settingPaletteColour").array();
			for (int i = 0; i < tmpPal.getSize(); i++)
			{
				writer.object().key("name").value(tmpPal.getColorName(i)).key("colourRGB").value(tmpPal.getColorHex(i)).endObject();
			}
			writer.endArray();
			// Closes the "settings" object opened at the start.
			writer.endObject();
		}
	}
}
