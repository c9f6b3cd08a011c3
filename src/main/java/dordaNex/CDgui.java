/*
 * Acts as the main window of an editor for dated events, timelines and the connections between
 * them, drawn as a zoomable and pannable diagram. It builds the menu bar, handles every menu
 * command in one listener keyed on the item's label, and holds the loaded data as an
 * InputFileJSON. Each new or opened file goes through initialise and then openFile, which replaces
 * the data and rebuilds the drawing area with a new TimePanel, x-axis, pan scrollbar, zoom slider
 * and status line. openFile then runs setRange, which derives the date range and maximum zoom from
 * the data, and panLimits, which turns the zoom factor into a visible span of days for the pan
 * scrollbar. The drawing panels read these values back through the getters, and a mouse handler
 * opens editors on double-click and lets the user drag connection name labels, which marks the
 * data unsaved.
 */
package dordaNex;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.DirectoryStream;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

import javax.swing.Box;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * The frame is its own ActionListener, so every menu item added in the constructor reports to
 * actionPerformed below, which tells them apart only by their label text.
 */
class CDgui extends JFrame implements ActionListener{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Appears in the window title, in the About border and in the extracted manual's file name;
	 * getProgramMajorVersion takes its first two characters, so "10.03" gives "10".
	 */
	private final String programVersion 	= "10.03";
	private final String programName 		= "Cultural Dynamics";
	private static final Point INITIAL_LOCATION = new Point(0,0);
	
	/**
	 * Tick count handed to each new TimePanel; xMagSlider labels are placed every
	 * X_SLIDER_MAJOR_TICK slider steps, not every magnification step.
	 */
	private static final int N_AXIS_TICKS			= 10;
	private static final int X_SLIDER_MAJOR_TICK	= 10;	
	private static final double INITIAL_XMAG		= 1;
	/**
	 * Default data range used before any file is read; with these dates the initial maxZoom works
	 * out to 1900 - 1600 = 300.
	 */
	private static final LocalDate INITIAL_START_DATE = LocalDate.of(1600, 1, 1);
	private static final LocalDate INITIAL_END_DATE   = LocalDate.of(1900, 1, 1);
	private static final int INITIAL_VIEW_RANGE		= 365;
	/**
	 * The zoom slider runs from 0 to this value; its position is rescaled by maxZoom to get the
	 * magnification, so 200 steps cover whatever year span the data has.
	 */
	private static final int INITIAL_MAX_MAG_SLIDER = 200;
	
	/**
	 * Pixel offsets from the main window's top-left corner and initial sizes for the Release
	 * Notes, About and Help frames built in actionPerformed.
	 */
	private static final int OFFSET_X_REL_NOTES = 100;
	private static final int OFFSET_Y_REL_NOTES = 100;
	private static final Dimension INITIAL_REL_NOTES_SIZE = new Dimension (700, 600);
	
	private static final int OFFSET_X_ABOUT = 80;
	private static final int OFFSET_Y_ABOUT = 80;
	private static final Dimension INITIAL_ABOUT_SIZE = new Dimension (600, 400);
	
	private static final int OFFSET_X_HELP = 60;
	private static final int OFFSET_Y_HELP = 60;
	private static final Dimension INITIAL_HELP_SIZE = new Dimension (550, 350);
	
	

	/**
	 * exitDialog2 replaces exitDialog1 in both close paths whenever fileSaved is false.
	 */
	private static String exitDialog1 = "Are you sure you want to close this program?\n";
	private static String exitDialog2 = "There are unsaved changes - are you sure you want to close this program?\n";
	private static String newSureDialog = "Data has not been saved. Are you sure you want to discard it and start a new history?";
	private static String openSureDialog = "Data has not been saved. Are you sure you want to discard it and open a different file?";
	private static String newOverwriteDialog = "New output file already exists. Do you want to overwrite it?";
	
	
	/**
	 * Same object as this; kept so anonymous listener classes can reach the frame without
	 * qualifying this.
	 */
	private CDgui mainWindow;
	/**
	 * These three are replaced on every openFile call, so anything holding the old TimePanel or
	 * viewport stops seeing the current diagram.
	 */
	private FloaterViewPort timePort = null;
	private JScrollPane timeScrollPane = null;
	/**
	 * Refers to the same TimePanel as timePanel once openFile has run; the constructor's openFile
	 * call sets it before anything reads it.
	 */
	private TimePanel openTimePanel = null;
	
	private WindowManager windowManager;
	
	// The input details - where it came from and the data
	private String filePath = "";
	/**
	 * Folder of the last opened file; when empty, the Open chooser starts in the user's home
	 * folder instead.
	 */
	private String fileDir= "";
	/**
	 * Filled once in the constructor from the code source location; an exception leaves it as the
	 * empty string.
	 */
	private String jarPath = "";
	private String openRoot = "";
	/**
	 * True when there are no unsaved changes; setFileSaved keeps it in step with the red status
	 * label, and the close, new and open commands ask for confirmation only while it is false.
	 */
	private boolean fileSaved = true;
	/**
	 * Replaced by every openFile call, including a failed one, so after the constructor it is not
	 * null; the menu handlers still test it before using it.
	 */
	private InputFileJSON inputFileJSON;
	
	// The import details = the current and old files and details.
	private String importPath = "";
	private String importDir = "";
	private InputFileJSON importFileJSON;
	/**
	 * Holds the previous import data so a failed read of a new import file can put it back.
	 */
	private InputFileJSON oldImportFileJSON;
	private PreferencesImport prefsImport;
	

	private JMenuItem itemPrefs = new JMenuItem("Preferences");
	private JMenuItem itemClose = new JMenuItem("Close");

	private JMenuItem itemNewFile = new JMenuItem("New File ...");
	private JMenuItem itemOpen = new JMenuItem("Open File ...");
	private JMenuItem itemImport = new JMenuItem("Import from File ...");
	private JMenuItem itemSave = new JMenuItem("Save");
	private JMenuItem itemSaveAs = new JMenuItem("Save As ...");
	private JMenuItem itemExportImage = new JMenuItem("Export Image ...");
	private JMenuItem itemExportHTML= new JMenuItem("Export HTML ...");

	private JMenuItem itemNewTimeline = new JMenuItem("New Timeline ...");
	private JMenuItem itemNewTimelineEvent = new JMenuItem("New Timeline Event ...");
	private JMenuItem itemNewGeneralEvent = new JMenuItem("New General Event ...");
	private JMenuItem itemNewConnection = new JMenuItem("New Connection ...");
	private JMenuItem itemNewUntimed = new JMenuItem("New Untimed Event ...");
	private JMenuItem itemEditRows = new JMenuItem("Edit Rows ...");
	private JMenuItem itemEditIntro = new JMenuItem("Edit Introduction ...");
	private JMenuItem itemFilter = new JMenuItem("Filter ...");
	private JMenuItem itemListTags = new JMenuItem("Cross-Reference Report");
	private JMenuItem itemListAll = new JMenuItem("Summary Report");
	private JMenuItem itemListMissing = new JMenuItem("Missing MetaData Report");
	private JMenuItem itemFind = new JMenuItem("Find ...");
	
	private JMenuItem itemAbout = new JMenuItem("About");
	private JMenuItem itemRelNotes = new JMenuItem("Release Notes");
	private JMenuItem itemHelp = new JMenuItem("Help");
	private JMenuItem itemManual = new JMenuItem("Extract Manual");
	private JMenuItem itemIcons = new JMenuItem("Extract Icons");
	
	private int nTicks = N_AXIS_TICKS;
	private double xMag = INITIAL_XMAG;
	
	private String filterStatusString = "Off";
	

	// Data read from the file: start and end dates for the data (not the pan (view range)
	private LocalDate rangeStart = INITIAL_START_DATE;
	private LocalDate rangeEnd = INITIAL_END_DATE;
	
	// These are automatically derived from rangeStart/end
	private int startYear = rangeStart.getYear();
	/**
	 * Computed once from the initial dates when the field is initialised; setRange does not update
	 * them, and here they only seed maxZoom.
	 */
	private int endYear = rangeEnd.getYear();
	
	// The view range is the range of days being displayed - read from the slider/scrollbar
	private int viewRangeDays = INITIAL_VIEW_RANGE;
	
	// max zoom is by year from file of data range
	private int maxZoom = endYear - startYear;
	
	// Maximum value of the zoom slider
	private int maxMagSlider = INITIAL_MAX_MAG_SLIDER;
	
	private JLabel xMagLabel = new JLabel("Zoom", SwingConstants.LEFT);
	/**
	 * Starts at 0; its value is a step count, not a magnification, and the change listener added
	 * in openFile converts it.
	 */
	private JSlider xMagSlider = new JSlider(JSlider.HORIZONTAL, 0, maxMagSlider, 0);
	
	private JLabel panScrollLabel = new JLabel("Pan", SwingConstants.LEFT);
	/**
	 * The constructor's value, extent and limits are placeholders; panLimits resets them so the
	 * value counts days after rangeStart and the extent is the visible span.
	 */
	private JScrollBar panScrollbar = new JScrollBar(JScrollBar.HORIZONTAL, 0, 10, 0, 100);
	
	/**
	 * Kept equal to rangeStart plus the pan scrollbar's value by the scroll listeners and by
	 * panLimits.
	 */
	private LocalDate viewStartDate = INITIAL_START_DATE;
	
	private JLabel unsavedChanges = new JLabel("");
	private final String unsavedString = "Unsaved Changes";
	
	/**
	 * The same "Magnification ... Filter ..." text is rebuilt wherever xMag or filterStatusString
	 * changes.
	 */
	private JLabel status = new JLabel("Magnification: " + xMag + "x", SwingConstants.LEFT);
	
	// Additional windows
	private Preferences prefsWindow;
	private ExportDialog exportImageWindow;
	private ExportHTML exportHTMLWindow;
	private Find findWindow;
	private boolean findPlaced = false;
	private RowEditor rowEditor;
	private RowData ourRowData;
	private FilterEditor ourFilterEditor;
	private boolean filterPlaced = false;
	private SavedFilterData ourSavedFilterData = new SavedFilterData();
	
	// Timeline Panel
	private TimePanel timePanel;
	private XAxisPanel ourXAxis;
	
	// Overall text information for the intro page
	private String introText = "";
	private String techText = "";
	private IntroEditor ourIntroEditor = null;
	
	// Summary report
	private ReportSummary listAllWin;
	
	// Master Tag Data
	private TagList masterTagList = new TagList();

	// Connection Name Dragging
	private Connection selectedCn = null;
	/**
	 * Mouse position at press time (absolute) and the label's stored position at press time
	 * (relative); during a drag the label moves by the mouse's displacement from the press point.
	 */
	private int cnNameOldAbsX;		private int cnNameOldAbsY;
	private double cnNameOldRelX;	private double cnNameOldRelY;
	/**
	 * srcClicked chooses which label a drag moves, source or destination; anyClicked records
	 * whether a press hit any name label at all.
	 */
	private boolean srcClicked = false;
	private boolean anyClicked = false;
	
	/**
	 * A single listener shared by every popup item the double-click menu creates; it hands the
	 * clicked item to openEditor.
	 */
	private PopupListener popupMenuListener = new PopupListener();

	
	
	/**
	 * Builds the dialogs first because openFile and initialise use prefsWindow, the row data and
	 * the export dialogs, then creates an empty history through openFile(""), sizes and shows the
	 * frame and only then builds the menu bar.
	 */
	public CDgui(){
		mainWindow = this;
		setTitle(programName + " " + programVersion);

		// Closing the window does nothing by itself; the window listener below asks for
		// confirmation and calls System.exit only on Yes.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

		setLayout(new BorderLayout());

		// Create the window manager to organise non-driver windows
		windowManager = new WindowManager(mainWindow);

		prefsWindow = new Preferences(this);
		prefsWindow.setResizable(true);
		prefsWindow.setVisible(false);

		exportImageWindow = new ExportDialog(this);
		exportImageWindow.setResizable(true);
		exportImageWindow.setVisible(false);
		
		exportHTMLWindow = new ExportHTML(this);
		exportHTMLWindow.setResizable(true);
		exportHTMLWindow.setVisible(false);
		
		findWindow = new Find(this);
		findPlaced = false;
		findWindow.setResizable(true);
		findWindow.setVisible(false);

		// Create row editor and set for row 0
		ourRowData = new RowData();
		// One empty Row is inserted at index 0 so the row editor, created for row 0, has a row to
		// show before any file is loaded.
		ourRowData.insertRow(new Row(), 0);
		rowEditor = new RowEditor(this, 0, ourRowData);
		rowEditor.setResizable(true);
		rowEditor.setVisible(false);

		// set up system
		filePath = "";
		// An empty path skips reading, so this builds the diagram around an empty InputFileJSON.
		openFile(filePath);
		
		// Initialise Variables
		xMag = INITIAL_XMAG;
		// Resets the zoom to 1x and the slider to 0, then recomputes the range and pan limits from
		// the empty data, the same steps the New File command repeats.
		status.setText("Magnification: " + xMag + "x  Filter: " + filterStatusString);
		nTicks = N_AXIS_TICKS;
		xMagSlider.setValue(0);
		setRange();
		panLimits();
		openTimePanel.revalidate();
		openTimePanel.repaint();
		
		// Move to top
		setLocation(INITIAL_LOCATION);
		
		// Size to two thirds of the screen width and the full screen height
		Rectangle2D screen = windowManager.getCurrentScreenBounds();
		// The cast applies to the width before the multiply and divide, so a 1920-pixel-wide
		// screen gives 1920 * 2 = 3840, then 3840 / 3 = 1280.
		int width = (int) screen.getWidth() * 2/3;
		int height = (int) screen.getHeight();

		setSize(new Dimension(width, height));
		setPreferredSize(new Dimension(width, height));
		
		// Created after openFile, so the openFile call above does not touch the filter editor;
		// initialise, which does, only runs from the New and Open commands.
		ourFilterEditor = new FilterEditor(this);
		ourFilterEditor.setVisible(false);
		unsavedChanges.setForeground(Color.red);
		
		// Handles the title-bar close; the same prompt logic is repeated in the Close menu case.
		getMainWindow().addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e){
				// Brings the frame forward so the confirmation dialog is not hidden behind other
				// windows.
				mainWindow.toFront();

				String exitDialog = exitDialog1;
				if(!fileSaved)	{
					exitDialog = exitDialog2;
				}
				
				int closeSelection = JOptionPane.showConfirmDialog(getMainWindow(), 
						exitDialog,
						"Close Program?",  
						JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

				if(closeSelection == JOptionPane.YES_OPTION)	{
						// Exits immediately; nothing is saved here, whatever the answer to the
						// unsaved-changes prompt.
						System.exit(0);
				}
			}
			
	    });

		// Get path of jar as it may be reqd for extracting files upon request
		try {
			// The same location is resolved again as a local Path by the Extract Manual action.
			jarPath = new File(TimePanel.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
		}
		catch (URISyntaxException e) {
			JOptionPane.showMessageDialog(this, "CDGUI Exception getting jar path\n" + e.getMessage());
		}	

		// Finally set the whole thing to visible!
		setVisible(true);
		
		JMenuBar mainMenu = new JMenuBar();

		JMenu menuProgram 	= new JMenu("Program");
		menuProgram.add(itemPrefs);
		itemPrefs.addActionListener(this);
		menuProgram.add(itemClose);
		itemClose.addActionListener(this);

		JMenu menuFile 		= new JMenu("File");
		menuFile.add(itemNewFile);
		// getMenuShortcutKeyMaskEx gives the platform's menu modifier, Command on macOS and Ctrl
		// elsewhere.
		itemNewFile.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N,
			    java.awt.Toolkit.getDefaultToolkit ().getMenuShortcutKeyMaskEx()));
		itemNewFile.addActionListener(this);
		menuFile.add(itemOpen);
		itemOpen.addActionListener(this);
		menuFile.add(itemImport);
		itemImport.addActionListener(this);
		// Open and Save As choose the modifier by the os.name property instead: META when the name
		// starts with "MAC", CTRL otherwise; Save As adds Shift on top of Save's key.
		if(System.getProperty("os.name", "").toUpperCase().startsWith("MAC"))	{
			itemOpen.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.META_MASK));
		}
		else	{
			itemOpen.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.CTRL_MASK));
		}
		menuFile.add(itemSave);
		itemSave.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S,
			    java.awt.Toolkit.getDefaultToolkit ().getMenuShortcutKeyMaskEx()));
		itemSave.addActionListener(this);
		menuFile.add(itemSaveAs);
		if(System.getProperty("os.name", "").toUpperCase().startsWith("MAC"))	{
			itemSaveAs.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.META_MASK | InputEvent.SHIFT_MASK));
		}
		else	{
			itemSaveAs.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK));
		}
		itemSaveAs.addActionListener(this);
		menuFile.addSeparator();
		menuFile.add(itemExportImage);
		itemExportImage.addActionListener(this);
		menuFile.add(itemExportHTML);
		itemExportHTML.addActionListener(this);

		JMenu menuEdit		= new JMenu("Edit");
		menuEdit.add(itemNewTimeline);
		itemNewTimeline.addActionListener(this);
		menuEdit.add(itemNewTimelineEvent);
		itemNewTimelineEvent.addActionListener(this);
		menuEdit.add(itemNewGeneralEvent);
		itemNewGeneralEvent.addActionListener(this);
		menuEdit.add(itemNewConnection);
		itemNewConnection.addActionListener(this);
		menuEdit.add(itemNewUntimed);
		itemNewUntimed.addActionListener(this);
		menuEdit.addSeparator();
		menuEdit.add(itemEditRows);
		itemEditRows.addActionListener(this);
		menuEdit.add(itemEditIntro);
		itemEditIntro.addActionListener(this);
		
		JMenu menuView		= new JMenu("View");
		menuView.add(itemFilter);
		itemFilter.addActionListener(this);
		menuView.add(itemFind);
		itemFind.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F,
			    java.awt.Toolkit.getDefaultToolkit ().getMenuShortcutKeyMaskEx()));
		itemFind.addActionListener(this);
		menuView.addSeparator();
		menuView.add(itemListAll);
		itemListAll.addActionListener(this);
		menuView.add(itemListTags);
		itemListTags.addActionListener(this);
		menuView.add(itemListMissing);
		itemListMissing.addActionListener(this);
		menuView.addSeparator();
		
		// initially disabled - enabled by opening or creating a file
		itemNewTimeline.setEnabled(false);
		itemNewTimelineEvent.setEnabled(false);
		itemNewGeneralEvent.setEnabled(false);
		itemNewConnection.setEnabled(false);
		itemNewUntimed.setEnabled(false);
		itemEditRows.setEnabled(false);
		itemEditIntro.setEnabled(false);
		itemImport.setEnabled(false);
		itemSave.setEnabled(false);
		itemSaveAs.setEnabled(false);
		itemExportImage.setEnabled(false);
		itemExportHTML.setEnabled(false);
		itemFilter.setEnabled(false);
		itemFind.setEnabled(false);
		itemListTags.setEnabled(false);
		itemListAll.setEnabled(false);
		itemListMissing.setEnabled(false);

		JMenu menuHelp		= new JMenu("Help");
		menuHelp.add(itemRelNotes);
		itemRelNotes.addActionListener(this);
		menuHelp.add(itemAbout);
		itemAbout.addActionListener(this);
		menuHelp.add(itemHelp);
		itemHelp.addActionListener(this);
		menuHelp.add(itemManual);
		itemManual.addActionListener(this);
		menuHelp.add(itemIcons);
		itemIcons.addActionListener(this);
		

		itemPrefs.setToolTipText("Open the preferences window");
		itemClose.setToolTipText("Close the program");
		itemNewFile.setToolTipText("Create a new file");
		itemNewTimeline.setToolTipText("Create a new time line");
		itemNewTimelineEvent.setToolTipText("Create new event associated with a time line");
		itemNewGeneralEvent.setToolTipText("Create new general event");
		itemNewConnection.setToolTipText("Create new connection");
		itemNewUntimed.setToolTipText("Create a new untimed event independent of the timeline");
		itemEditRows.setToolTipText("Open the row editor");
		itemEditIntro.setToolTipText("Edit overall introductory text of the file");
		itemOpen.setToolTipText("Select a JSON file for processing");
		itemImport.setToolTipText("Import selected items from another file");
		itemSave.setToolTipText("Save to the input file");
		itemSaveAs.setToolTipText("Select and save to output file");
		itemExportImage.setToolTipText("Export the diagram to graphics files");
		itemExportHTML.setToolTipText("Export the graphics and descriptions as an HTML website");
		itemFilter.setToolTipText("Filter the display");
		itemListTags.setToolTipText("Show a formatted list of all the tags per item and items that use each tag.");
		itemListAll.setToolTipText("Show a formatted list of all items.");
		itemListMissing.setToolTipText("Show a formatted list of items with missing metadata");
		itemFind.setToolTipText("Find an item on the diagram");
		itemRelNotes.setToolTipText("Display the changes made in all versions of the program");
		itemAbout.setToolTipText("Display information about the program");
		itemHelp.setToolTipText("Display help information");
		itemManual.setToolTipText("Extract the user manual PDF to the location of the jar file or your home folder on your disc and then opens it");
		itemIcons.setToolTipText("Extract some basic icons to your disc, OVERWRITES existing files!");

		mainMenu.add(menuProgram);
		mainMenu.add(menuFile);
		mainMenu.add(menuEdit);
		mainMenu.add(menuView);
		mainMenu.add(menuHelp);
		
		// The menu bar is attached after the frame has been made visible.
		setJMenuBar(mainMenu);
	}


	/**
	 * Dispatches on the action command, which for these menu items is their label text, so
	 * renaming a menu item means changing the matching case string too. Any Throwable escaping a
	 * case ends in a dialog with the full stack trace, so a failing command does not break the
	 * event loop.
	 */
	@Override
	public void actionPerformed(ActionEvent e){
		try {
			switch(e.getActionCommand()) {
			case "Preferences":
				windowManager.positionWindow(prefsWindow, WindowManager.ScreenSide.TOP_RIGHT);
				break;
				
			case "Close":
				String exitDialog = exitDialog1;
				if(!fileSaved)	{
					exitDialog = exitDialog2;
				}		
				int closeSelection = JOptionPane.showConfirmDialog(getMainWindow(), 
						exitDialog,
						"Close Program?",  
						JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
				if(closeSelection == JOptionPane.YES_OPTION)	{
					System.exit(0);
				}
				break;
				
			// Asks for confirmation only when there are unsaved changes; any answer other than Yes
			// leaves the current history in place.
			case "New File ...":
				// Clear any existing file windows including their dialogs
				if(openTimePanel != null && !fileSaved){
					int newSureSelection = JOptionPane.showConfirmDialog(getMainWindow(),
							newSureDialog,
							"New File", 
							JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
					if(newSureSelection != JOptionPane.YES_OPTION)	{
						break;
					}
				}
				
				// set up system
				windowManager.resetWindows();
				initialise();
				filePath = "";
				// A new history has no path, so Save stays disabled until Save As gives it one;
				// timeline events, connections, filtering, find and reports stay off until content
				// exists.
				openFile(filePath);
				itemNewTimeline.setEnabled(true);
				itemNewGeneralEvent.setEnabled(true);
				itemNewUntimed.setEnabled(true);
				itemEditRows.setEnabled(true);
				itemEditIntro.setEnabled(true);
				itemImport.setEnabled(true);
				itemSave.setEnabled(false);
				itemSaveAs.setEnabled(true);
				itemExportImage.setEnabled(true);
				itemExportHTML.setEnabled(true);
				
				// Initialise Variables
				xMag = INITIAL_XMAG;
				status.setText("Magnification: " + xMag + "x  Filter: " + filterStatusString);
				nTicks = N_AXIS_TICKS;
				xMagSlider.setValue(0);
				setRange();
				panLimits();
				openTimePanel.revalidate();
				openTimePanel.repaint();
				break;
				
			// Same unsaved-changes check as New File, and the rest of the case is skipped unless
			// the user confirms.
			case "Open File ...":
				// Clear any existing file windows including their dialogs
				if(openTimePanel != null && !fileSaved){
					int openSureSelection = JOptionPane.showConfirmDialog(getMainWindow(),
							openSureDialog,
							"Open File", 
							JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
					if(openSureSelection != JOptionPane.YES_OPTION)	{
						break;
					}
				}
				
				// open the new file
				String oldFilePath = filePath;
				
				// The chooser starts in the last opened file's folder, or in the user's home
				// folder when none has been opened.
				openRoot = "";
				if(fileDir.equals("")){
					openRoot = System.getProperty("user.home");
				}
				else{
					openRoot = fileDir;
				}
				JFileChooser openChooser = new JFileChooser(openRoot);
				openChooser.setDialogTitle("Open an Existing File");
				
				int openChoice = openChooser.showOpenDialog(getMainWindow());

				// Cancelling the chooser leaves the current path, data and windows untouched.
				if(openChoice != JFileChooser.APPROVE_OPTION)	break;
				File chosenOpenFile = openChooser.getSelectedFile();
				// filePath and fileDir are updated before the read, which is why the old path is
				// saved above for the failure branch.
				filePath = chosenOpenFile.getAbsolutePath();
				fileDir = chosenOpenFile.getParent();

				// Clear any existing file windows including their dialogs
				windowManager.resetWindows();
				
				// set up system
				initialise();
				// On success the title gains the file path and every data menu item is enabled,
				// since the file may already contain timelines, events and connections.
				if(openFile(filePath)){
					setTitle(programName + " " + programVersion + " " + filePath);
					
					itemNewTimeline.setEnabled(true);
					itemNewTimelineEvent.setEnabled(true);
					itemNewGeneralEvent.setEnabled(true);
					itemNewConnection.setEnabled(true);
					itemNewUntimed.setEnabled(true);
					itemEditRows.setEnabled(true);
					itemEditIntro.setEnabled(true);
					itemImport.setEnabled(true);
					itemSave.setEnabled(true);
					itemSaveAs.setEnabled(true);
					itemExportImage.setEnabled(true);
					itemExportHTML.setEnabled(true);
					itemFilter.setEnabled(true);
					itemFind.setEnabled(true);
					itemListTags.setEnabled(true);
					itemListAll.setEnabled(true);
					itemListMissing.setEnabled(true);
				}
				else{
					// initialise has already cleared the previous history, so it is read again
					// from its file, as last saved (a history never saved comes back empty).
					// Without inputFileJSON, initialise leaves the failed read's log open.
					filePath = oldFilePath;
					inputFileJSON = null;
					initialise();
					openFile(filePath);
					if (!filePath.equals("")) {
						setTitle(programName + " " + programVersion + " " + filePath);
					}
				}
				openTimePanel.revalidate();
				openTimePanel.repaint();
				break;
				
			// Reads a second file into a separate InputFileJSON in IMPORT mode, sharing the master
			// tag list and row data, and lets ImportSelector pick items from it.
			case "Import from File ...":
				// open an import file
				String oldImportPath = importPath;
				oldImportFileJSON = importFileJSON;
				
				// Chooser start folder, in order of preference: the last import folder, then the
				// open file's folder, then the user's home folder.
				String ourImportRoot = "";
				if(importDir.equals("")){
					if(!fileDir.equals("")){
						ourImportRoot = fileDir;
					}
					else{
						ourImportRoot = System.getProperty("user.home");
					}
				}
				else{
					ourImportRoot = importDir;
				}
				JFileChooser importChooser = new JFileChooser(ourImportRoot);
				importChooser.setDialogTitle("Import from an Existing File");
				
				int importChoice = importChooser.showOpenDialog(getMainWindow());

				if(importChoice != JFileChooser.APPROVE_OPTION)	break;
				File chosenImportFile = importChooser.getSelectedFile();
				importPath = chosenImportFile.getAbsolutePath();
				importDir = chosenImportFile.getParent();
				
				if(importPath != "") {
					prefsImport = new PreferencesImport();
					importFileJSON = new InputFileJSON(this, prefsWindow, prefsImport, masterTagList, ourRowData, InputFileJSON.ReadImport.IMPORT);
					// A failed read restores the previous import path and data, so a later import
					// session still sees the last good file.
					if(!importFileJSON.readDataFile(importPath)) {
						JOptionPane.showMessageDialog(this, "Could not read JSON Import file.");
						importPath = oldImportPath;
						importFileJSON = oldImportFileJSON;
						break;
					}
					JFrame importFrame = new ImportSelector(this, importFileJSON);
					windowManager.positionWindow(importFrame, WindowManager.ScreenSide.CASCADE_TR);		
				}
				break;
				
			// Writes the current events and connections back to filePath; the unsaved flag and
			// title are cleared only when both opening and writing report success, otherwise the
			// flag stays as it was.
			case "Save":
				if(filePath != ""){
					if(inputFileJSON == null) {
						JOptionPane.showMessageDialog(this, "There is nothing to save!");
						break;
					}
					OutputFile outFile = new OutputFile();
					File saveFile = new File(filePath);
					
					// Open the file
					boolean saveResult1 = outFile.openFileForWrite(saveFile, this);
					// Write the data
					boolean saveResult2 = outFile.writeJSONdata(inputFileJSON.getEventData(), inputFileJSON.getConnections(), this);
					if(saveResult1 && saveResult2) {
						fileSaved = true;
						unsavedChanges.setText("");
						setTitle(programName + " " + programVersion + " " + filePath);
					}
				}
				else{
					// If data has not been read, this should not be selectable!
					JOptionPane.showMessageDialog(this, "CDGUI No file chosen - Use Save As");
				}
				break;
				
			// Writes to a newly chosen file and, on success, makes it the current file so later
			// Save commands go there.
			case "Save As ...":
				// Check that we have something we can write out
				if(inputFileJSON == null) {
					JOptionPane.showMessageDialog(this, "There is nothing to save!");
					break;
				}
				
				// Now try to save it.
				try {
					String outfolderPath = System.getProperty("user.home");
					// The chooser is started from the current file's path, falling back to the
					// home folder for a history that has never been saved.
					if(!filePath.equals(""))	outfolderPath = filePath;
					
					JFileChooser outFileChooser = new JFileChooser(outfolderPath);
					outFileChooser.setDialogType(JFileChooser.SAVE_DIALOG);
					outFileChooser.setDialogTitle("Save to File");
					outFileChooser.setApproveButtonText("Save");
					outFileChooser.setSelectedFile(new File("newfile.json"));
					outFileChooser.setFileFilter(new FileNameExtensionFilter("json file", "json"));
					
					int outfolderChoice = outFileChooser.showSaveDialog(this);
					String filename = null;
					
					if(outfolderChoice == JFileChooser.APPROVE_OPTION){
						filename = outFileChooser.getSelectedFile().toString();
						// The extension check is case-sensitive, so "notes" becomes "notes.json"
						// and "notes.JSON" becomes "notes.JSON.json".
						if(!filename.endsWith(".json"))	filename += ".json";
						File saveFile = new File(filename);
						// Reused to hold the absolute path of the chosen file, which becomes
						// filePath once all the steps succeed.
						outfolderPath = saveFile.getAbsolutePath();
						OutputFile fileToSave = new OutputFile();
						
						// Check it does not exist and ask for a confirmation if it does
						if(saveFile.exists()) {
							int newOverwriteSelection = JOptionPane.showConfirmDialog(getMainWindow(), 
									newOverwriteDialog,
									"That File Already Exists - overwrite it?",  
									JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
							// Declining the overwrite leaves the whole Save As case with no file
							// written.
							if(newOverwriteSelection != JOptionPane.YES_OPTION)	{
								break;
							}
						}
						
						// Create the new file
						boolean saveAsResult1 = OutputFile.createOutFile(saveFile, this);
						// Open the file
						boolean saveAsResult2 = fileToSave.openFileForWrite(saveFile, this);
						// Write the data
						boolean saveAsResult3 = fileToSave.writeJSONdata(inputFileJSON.getEventData(), inputFileJSON.getConnections(), this);
						
						// If all ok, then save details for next time
						if(saveAsResult1 && saveAsResult2 && saveAsResult3) {
							fileSaved = true;
							unsavedChanges.setText("");
							filePath = outfolderPath;
							setTitle(programName + " " + programVersion + " " + filePath);
							itemSave.setEnabled(true);
						}
					}

				} 
				catch(Throwable unforeseen) {
					JOptionPane.showMessageDialog(this, "Unhandled Error in file save!\n" + displayError(unforeseen));			
					fileSaved = false;
					unsavedChanges.setText(unsavedString);
				}
				break;
				
			// Builds a blank timeline with the first palette colour and empty dates and opens it
			// in an editor in NEW mode, handing the editor the current event and connection lists.
			case "New Timeline ...":
				// A file must be open
				if(inputFileJSON == null)	{
					JOptionPane.showMessageDialog(this, "Cannot create new time line if no file is open");
					break;
				}
				Event newTimeline = new Event(CommonData.EventType.TIMELINE, "New Timeline", prefsWindow.getPalette().getColorName(0), 0, 
						new Dates(null, null, null, null), null, null, null);
				EventEditor newTimelineEditor = new EventEditor(mainWindow, newTimeline, openTimePanel,
						inputFileJSON.getEventData(), inputFileJSON.getConnections(), CommonEditor.NewObject.NEW);
				windowManager.positionWindow(newTimelineEditor, WindowManager.ScreenSide.CASCADE_TR);		
				// Enables the items that need a timeline or some content; Save is left alone
				// because its state depends on whether a path exists.
				itemNewTimelineEvent.setEnabled(true);
				itemNewGeneralEvent.setEnabled(true);
				itemNewConnection.setEnabled(true);
				itemNewUntimed.setEnabled(true);
				itemSaveAs.setEnabled(true);
				itemExportImage.setEnabled(true);
				itemFilter.setEnabled(true);
				itemFind.setEnabled(true);
				itemListTags.setEnabled(true);
				itemListAll.setEnabled(true);
				itemListMissing.setEnabled(true);
				break;
				
			case "New Timeline Event ...":
				// A file and at least one timeline must exist
				if(inputFileJSON == null)	{
					JOptionPane.showMessageDialog(this, "Cannot create new event if no file is open");
					break;
				}
				// Timeline events need a timeline to belong to, so this stops before creating an
				// editor when there is none.
				if(inputFileJSON.getEventData().getNumberOfTimelines() == 0){
					JOptionPane.showMessageDialog(this, "Cannot create new timeline event if no timeline exists.");
					break;
				}
				Event newTimelineEvent = new Event(CommonData.EventType.TIMELINE_EVENT, "New Event", prefsWindow.getPalette().getColorName(0), 0, 
						new Dates(null, null, null, null), null, null, null);
				EventEditor newTimelineEventEditor = new EventEditor(this,  newTimelineEvent, openTimePanel,
						inputFileJSON.getEventData(), inputFileJSON.getConnections(), CommonEditor.NewObject.NEW);
				windowManager.positionWindow(newTimelineEventEditor, WindowManager.ScreenSide.CASCADE_TR);		
				itemNewTimelineEvent.setEnabled(true);
				itemNewGeneralEvent.setEnabled(true);
				itemNewConnection.setEnabled(true);
				itemNewUntimed.setEnabled(true);
				itemFilter.setEnabled(true);
				itemFind.setEnabled(true);
				itemListTags.setEnabled(true);
				itemListAll.setEnabled(true);
				itemListMissing.setEnabled(true);
				break;
				
			case "New General Event ...":
				// A file must be open
				if(inputFileJSON == null)	{
					JOptionPane.showMessageDialog(this, "Cannot create new event if no file is open");
					break;
				}
				Event newGeneralEvent = new Event(CommonData.EventType.GENERAL_EVENT, "New Event", prefsWindow.getPalette().getColorName(0), 0, 
						new Dates(null, null, null, null), null, null, null);
				EventEditor newGeneralEventEditor = new EventEditor(this,  newGeneralEvent, openTimePanel,
						inputFileJSON.getEventData(), inputFileJSON.getConnections(), CommonEditor.NewObject.NEW);
				windowManager.positionWindow(newGeneralEventEditor, WindowManager.ScreenSide.CASCADE_TR);		
				itemNewTimeline.setEnabled(true);
				itemNewTimelineEvent.setEnabled(true);
				itemNewConnection.setEnabled(true);
				itemNewUntimed.setEnabled(true);
				itemSaveAs.setEnabled(true);
				itemExportImage.setEnabled(true);
				itemFilter.setEnabled(true);
				itemFind.setEnabled(true);
				itemListTags.setEnabled(true);
				itemListAll.setEnabled(true);
				itemListMissing.setEnabled(true);
				break;
				
			case "New Connection ...":
				// A file must be open
				if(inputFileJSON == null)	{
					JOptionPane.showMessageDialog(this, "Cannot create new connection if no file is open");
					break;
				}
				// Need at least two timelines and/or events for this to work
				if(inputFileJSON.getEventData().getTotalNumberOfEvents() < 2) {
					JOptionPane.showMessageDialog(this, "At least two timelines and/or events are needed for a connection.");
					break;
				}
				// Defaults to linking the items at indexes 0 and 1 with a direct, plain, straight
				// line with no arrows and no names shown, using the Bezier control values from the
				// preferences.
				Connection newConnection = new Connection("", "", prefsWindow.getPalette().getColorName(0), 
						inputFileJSON.getEventData().getEventByIndex(0), null, null, inputFileJSON.getEventData().getEventByIndex(1), null, null,
						Connection.LineType.DIRECT, Connection.DashType.PLAIN, Connection.FwdArrow.NO_FWD_ARROW, Connection.BckArrow.NO_BCK_ARROW, Connection.Curve.STRAIGHT, prefsWindow.getBezierCtrlX(), prefsWindow.getBezierCtrlY(),
						Connection.ShowNameAtSrc.NO_NAME_AT_SRC, Connection.INITIAL_CON_NAME_SRC, Connection.ShowNameAtDst.NO_NAME_AT_DST, Connection.INITIAL_CON_NAME_DST);
				ConnectionEditor newConnectionEditor = new ConnectionEditor(this, newConnection,
						inputFileJSON.getEventData(), inputFileJSON.getConnections(), CommonEditor.NewObject.NEW);
				windowManager.positionWindow(newConnectionEditor, WindowManager.ScreenSide.CASCADE_TR);		
				itemFilter.setEnabled(true);
				itemFind.setEnabled(true);
				itemListTags.setEnabled(true);
				itemListAll.setEnabled(true);
				itemListMissing.setEnabled(true);
				break;
				
			case "New Untimed Event ...":
				// A file must be open
				if(inputFileJSON == null)	{
					JOptionPane.showMessageDialog(this, "Cannot create new untimed event if no file is open");
					break;
				}
				Event newUntimedEvent = new Event(CommonData.EventType.UNTIMED, "New Untimed", prefsWindow.getPalette().getColorName(0), 0, 
						new Dates(null, null, null, null), null, null, null);
				EventEditor newUntimedEventEditor = new EventEditor(this,  newUntimedEvent, openTimePanel,
						inputFileJSON.getEventData(), inputFileJSON.getConnections(), CommonEditor.NewObject.NEW);
				windowManager.positionWindow(newUntimedEventEditor, WindowManager.ScreenSide.CASCADE_TR);		
				itemNewTimeline.setEnabled(true);
				itemNewTimelineEvent.setEnabled(true);
				itemNewConnection.setEnabled(true);
				itemNewUntimed.setEnabled(true);
				itemSaveAs.setEnabled(true);
				itemExportImage.setEnabled(true);
				itemFilter.setEnabled(true);
				itemFind.setEnabled(true);
				itemListTags.setEnabled(true);
				itemListAll.setEnabled(true);
				itemListMissing.setEnabled(true);
				break;
				
			case "Cross-Reference Report":
				ReportXref xRefWindow = new ReportXref(this);
				windowManager.positionWindow(xRefWindow, WindowManager.ScreenSide.CASCADE_TL);
				break;
				
			// Kept in listAllWin so getSummaryWindow returns the most recently opened summary
			// report.
			case "Summary Report":
				// Create and show the list all window
				listAllWin = new ReportSummary(this);
				windowManager.positionWindow(listAllWin, WindowManager.ScreenSide.CASCADE_TL);
				break;
				
			case "Missing MetaData Report":
				ReportMissing missingWin = new ReportMissing(this);
				windowManager.positionWindow(missingWin, WindowManager.ScreenSide.CASCADE_TL);
				break;
				
			case "Edit Rows ...":
				if(inputFileJSON == null)	{
					JOptionPane.showMessageDialog(this, "Cannot edit rows if no file is open");
					break;
				}
				windowManager.positionWindow(rowEditor, WindowManager.ScreenSide.TOP_RIGHT);
				break;
				
			case "Edit Introduction ...":
				if(inputFileJSON == null)	{
					JOptionPane.showMessageDialog(this, "Cannot edit introduction if no file is open");
					break;
				}
				showIntroEditor();
				break;
				
			// The export dialog is pointed at the current TimePanel each time, because openFile
			// replaces the panel whenever a file is created or opened.
			case "Export Image ...":
				exportImageWindow.setTimePanel(openTimePanel);
				windowManager.positionWindow(exportImageWindow, WindowManager.ScreenSide.CASCADE_TR);
				break;
				
			case "Export HTML ...":
				windowManager.positionWindow(exportHTMLWindow, WindowManager.ScreenSide.CASCADE_TR);
				break;
								
			case "Filter ...":
				windowManager.positionWindow(ourFilterEditor, WindowManager.ScreenSide.TOP_RIGHT);
				if(!filterPlaced)	filterPlaced = true;
				ourFilterEditor.setVisible(true);
				break;
				
			case "Find ...":
				windowManager.positionWindow(findWindow, WindowManager.ScreenSide.BOTTOM_RIGHT);
				if(!findPlaced)	findPlaced = true;
				break;
				
			// Builds a fresh frame each time, showing the bundled about.html in a read-only HTML
			// pane; the border title shows the program and Java versions.
			case "About":			
				JFrame aboutFrame = new JFrame();
				aboutFrame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
				
				JEditorPane aboutPane = new JEditorPane();
				aboutPane.setEditable(false);
				aboutPane.setContentType("text/html"); 
				
				// Activated links are opened in the system browser through Desktop; a failure is
				// only printed to the error stream.
				aboutPane.addHyperlinkListener(new HyperlinkListener(){
				    @Override
				    public void hyperlinkUpdate(HyperlinkEvent hle){ 
				        if (HyperlinkEvent.EventType.ACTIVATED.equals(hle.getEventType())){
				            Desktop desktop = Desktop.getDesktop();
				            try {
				                desktop.browse(hle.getURL().toURI());
				            } 
				            catch (Exception ex) {
				                ex.printStackTrace();
				            }
				        }
				    }
				});

				// Looked up through the class loader, so the name is relative to the classpath
				// root, not to this class's package.
				URL aboutURL = getClass().getClassLoader().getResource("about.html"); 
				if (aboutURL != null){ 
					try{
						aboutPane.setPage(aboutURL); 
					}
					catch (IOException ioe) { 
						ioe.printStackTrace(); 
					} 
				} 
				else{ 
					JOptionPane.showMessageDialog(getMainWindow(), "About file not found");
				} 
				
				String versionText = "Program Version: " + programVersion + " Java Version: " + System.getProperty("java.version");
				
				JScrollPane aboutScrollPane = new JScrollPane(aboutPane);
				TitledBorder versionTitle = new TitledBorder (new LineBorder (Color.lightGray, 3), versionText,
						TitledBorder.LEFT, TitledBorder.TOP);
				aboutScrollPane.setBorder(versionTitle);
				aboutFrame.add(aboutScrollPane);
				aboutScrollPane.setPreferredSize(INITIAL_ABOUT_SIZE);
				aboutFrame.setSize(INITIAL_ABOUT_SIZE);
				
				// Position offset from the main window's top left corner
				aboutFrame.setLocation(getMainWindow().getX() + OFFSET_X_ABOUT,
						getMainWindow().getY() + OFFSET_Y_ABOUT);
				aboutFrame.setVisible(true);
				break;
				
			// Same pattern as About, using help.html, without link handling or a version border.
			case "Help":			
				JFrame helpFrame = new JFrame();
				helpFrame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
				
				JEditorPane helpPane = new JEditorPane();
				helpPane.setEditable(false);
				helpPane.setContentType("text/html"); 
				URL helpURL = getClass().getClassLoader().getResource("help.html"); 
				if (helpURL != null){ 
					try{ 
						helpPane.setPage(helpURL); 
					} 
					catch (IOException ioe) { 
						ioe.printStackTrace(); 
					} 
				} 
				else{ 
					JOptionPane.showMessageDialog(getMainWindow(), "Help file not found");

				} 
				JScrollPane helpScrollPane = new JScrollPane(helpPane);
				helpScrollPane.setPreferredSize(INITIAL_HELP_SIZE);
				helpFrame.add(helpScrollPane);
				helpFrame.setPreferredSize(INITIAL_HELP_SIZE);
				helpFrame.setSize(INITIAL_HELP_SIZE);
				
				// Position offset from the main window's top left corner
				helpFrame.setLocation(getMainWindow().getX() + OFFSET_X_HELP,
						getMainWindow().getY() + OFFSET_Y_HELP);
				helpFrame.setVisible(true);

				break;
				
			// Same pattern again, using relnotes.html.
			case "Release Notes":
				JFrame relNotesFrame = new JFrame();
				relNotesFrame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
				
				JEditorPane relNotesPane = new JEditorPane();
				relNotesPane.setEditable(false);
				relNotesPane.setContentType("text/html"); 
				URL relNotesURL = getClass().getClassLoader().getResource("relnotes.html"); 
				if (relNotesURL != null){ 
					try{ 
						relNotesPane.setPage(relNotesURL); 
					} 
					catch (IOException ioe) { 
						ioe.printStackTrace(); 
					} 
				} 
				else{ 
					JOptionPane.showMessageDialog(getMainWindow(), "Release Notes file not found");

				} 
				JScrollPane relNotesScrollPane = new JScrollPane(relNotesPane);
				// Position offset from the main window's top left corner
				relNotesFrame.setLocation(getMainWindow().getX() + OFFSET_X_REL_NOTES,
						getMainWindow().getY() + OFFSET_Y_REL_NOTES);
				relNotesFrame.add(relNotesScrollPane);
				relNotesScrollPane.setPreferredSize(INITIAL_REL_NOTES_SIZE);
				relNotesFrame.setSize(INITIAL_REL_NOTES_SIZE);
				relNotesFrame.setVisible(true);
				
				break;

			// Copies the bundled manual next to the jar, or into the home folder if that write
			// fails, and then opens it with the desktop's PDF viewer.
			case "Extract Manual":
				boolean manualOK = false;
				File manualFile = null;	// Set once the manual has been extracted
				// When running from a jar the code source is the jar file itself, so its parent
				// folder is used; when running from a classes folder the location is already a
				// folder.
				Path manualPath = Paths.get(CDgui.class.getProtectionDomain().getCodeSource().getLocation().toURI());
				String jarPathString = manualPath.toString();
				
				// If it is a jar file then get its folder instead
				if(jarPathString.endsWith(".jar")) {
					jarPathString = manualPath.getParent().toString();
				}
				// The version goes into the file name, so with version 10.03 the manual is written
				// as cdManual10.03.pdf and replaces any copy of that name.
				jarPathString += File.separator + "cdManual" + programVersion + ".pdf";
				manualPath = Paths.get(jarPathString);

				// Class.getResourceAsStream without a leading slash resolves relative to this
				// class's package, unlike the class-loader lookups used for the HTML pages.
				InputStream manualStream = getClass().getResourceAsStream("manual.pdf");
				if (manualStream != null){
					try{ 
						Files.copy(manualStream, manualPath, StandardCopyOption.REPLACE_EXISTING);
						JOptionPane.showMessageDialog(getMainWindow(), "Manual copied to " + manualPath.toString() + "\nWill now open PDF");
						manualFile = manualPath.toFile();
						manualOK = true;
					} 
					catch (IOException exc1) { 
						JOptionPane.showMessageDialog(getMainWindow(), "Manual file could not be written to location of jar file");
						try {
							Path userPath = Paths.get(System.getProperty("user.home") + File.separator + "cdManual" + programVersion + ".pdf");
							Files.copy(manualStream, userPath, StandardCopyOption.REPLACE_EXISTING);
							JOptionPane.showMessageDialog(getMainWindow(), "Manual copied to " + userPath.toString() + "\nWill now open PDF");
							manualFile = userPath.toFile();
							manualOK = true;
						} 
						catch (IOException exc2) {
							JOptionPane.showMessageDialog(getMainWindow(), "Manual file could not be written to user folder - see Help");
						}
					} 
				} 
				else{ 
					JOptionPane.showMessageDialog(getMainWindow(), "Manual file not found in jar file");
				}
				if (manualStream != null) manualStream.close();
				if(manualOK) {
					// The PDF is opened only when the Desktop API is supported; otherwise the
					// success message above is the only result.
					if (Desktop.isDesktopSupported()) {
		                try {
		                    Desktop.getDesktop().open(manualFile);
		                }
		                catch (IOException | IllegalArgumentException exd) {
		                	JOptionPane.showMessageDialog(getMainWindow(), "Cannot open user manual PDF file in desktop");
		                }
		            }
				}
				break;
				
			// Copies every file from the bundled icons folder into a folder the user picks,
			// overwriting same-named files, and then records that folder as the icons path in the
			// preferences.
			case "Extract Icons":
				boolean iconsOK = false;
				String newIconsPath = "";
				
				// Get the folder to write to - starting with the existing icons folder
				String iconBrowsePath = prefsWindow.getIconsPath();
				// The chooser opens at the current icons path from the preferences if that folder
				// exists, otherwise at the home folder.
				File iconBrowseDir = new File(iconBrowsePath);
				if(!iconBrowseDir.exists()){
					iconBrowsePath = System.getProperty("user.home");
				}
				JFileChooser iconDirChooser = new JFileChooser(iconBrowsePath);
				iconDirChooser.setDialogTitle("Folder to Extract Icons  - will overwrite existing!");
				iconDirChooser.setApproveButtonText("Select and Go");
				iconDirChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

				int iconDirChoice = iconDirChooser.showOpenDialog(this);
				if(iconDirChoice != JFileChooser.APPROVE_OPTION)	break;
				File chosenDir = iconDirChooser.getSelectedFile();
				newIconsPath = chosenDir.getAbsolutePath();

				// This URL has protocol "jar" inside the packaged jar and "file" when running from
				// a classes folder.
				URL iconsURL = getClass().getClassLoader().getResource("icons");
				if (iconsURL != null){ 
					// Get a list of the files to be extracted; inside the packaged jar the folder
					// is read through a zip file system, opened for this and closed after it
					try(FileSystem iconsJar = iconsURL.getProtocol().equals("jar") ? FileSystems.newFileSystem(iconsURL.toURI(), Map.of()) : null;
							DirectoryStream<Path> iconsDirStream = Files.newDirectoryStream(Paths.get(iconsURL.toURI()))){
						for (Path iconFile : iconsDirStream) {
							System.out.println(iconFile + " to " + Paths.get(newIconsPath + File.separator + iconFile.getFileName()));
							// Each icon keeps its file name in the target folder, and
							// REPLACE_EXISTING overwrites whatever is there.
							Files.copy(iconFile, Paths.get(newIconsPath + File.separator + iconFile.getFileName()), StandardCopyOption.REPLACE_EXISTING);
						}				
						iconsOK = true;
					}
					catch (Throwable dirStreamError) {
						JOptionPane.showMessageDialog(getMainWindow(), "Directory Stream Error!\n" + dirStreamError);			
					}
				} 
				else{ 
					JOptionPane.showMessageDialog(getMainWindow(), "Icons folder not found in jar file");
				}
				// The preferences change only after every file was copied; a failure part-way
				// leaves the copied files but keeps the old icons path.
				if(iconsOK) {
					// Add to prefs
					prefsWindow.setIconsPath(newIconsPath);
					JOptionPane.showMessageDialog(getMainWindow(),
							"Icons copied to " + (newIconsPath.toString() + " and set in Preferences"));
				}
				break;
				
			// Reached for any action command that matches no case above.
			default:
				JOptionPane.showMessageDialog(getMainWindow(), "cdGUI: Menu Item Listener called with invalid menu."); 
			}
		}
		catch(Throwable unforeseen){
			JOptionPane.showMessageDialog(getMainWindow(), "Unhandled Error!\n" + displayError(unforeseen));	
		}
	}
	
	

	/**
	 * Puts the program back to a no-file state: closes editors and child windows, empties the
	 * frame, resets the saved flag, texts, title, preferences, filter, find lists and HTML export
	 * defaults, and creates new row data with a new row editor. Call it before openFile, which
	 * hands ourRowData to the new InputFileJSON, and while inputFileJSON still holds the old data,
	 * which closeWindows needs.
	 */
	private void initialise(){
		
		// Close any editor windows and prepare default preferences
		closeWindows();
		getContentPane().removeAll();
		
		fileSaved = true;
		unsavedChanges.setText("");
		introText = "";
		techText = "";
		setTitle(programName + " " + programVersion + " (no file open)");
		prefsWindow.resetToDefaults();
		ourFilterEditor.fileNewOpen();
		findWindow.clearLists();
		ourRowData = new RowData();	// Re-initialise the row data
		rowEditor.dispose();
		// The old row editor is disposed and replaced because it is bound to the previous RowData.
		rowEditor = new RowEditor(this, 0, ourRowData);
		rowEditor.setResizable(true);
		rowEditor.setVisible(false);
		
		getHTMLDialog().setHTMLPrimaryPath(System.getProperty("user.home"));
		getHTMLDialog().setHTMLSubdirs(false);
	}
	
	
	
	/**
	 * Creates a new InputFileJSON and, for a non-empty path, fills it from the file; then resets
	 * the zoom, computes the range and pan limits and rebuilds the whole drawing area. Returns
	 * false straight after a failed read, before the content pane is rebuilt, so the caller must
	 * restore a usable state; for an empty path it builds an empty diagram and returns true.
	 */
	private boolean openFile(String filePathIn){

		// Initialise the tag list before reading data
		masterTagList.initialiseList();
		
		// Create a new class to receive the data
		inputFileJSON = new InputFileJSON(this, prefsWindow, null, masterTagList, ourRowData,InputFileJSON.ReadImport.READ);
		if(filePathIn != ""){
			// Try to read the data from the file and return an error dialog if it fails
			if(!inputFileJSON.readDataFile(filePathIn)){
				JOptionPane.showMessageDialog(this, "Could not read JSON file.");
				return false;
			}
		}
		
		// Start with magnification 1 and the pan and zoom bars at position 0,
		// then derive the date range and the pan limits from the data
		xMag = INITIAL_XMAG;
		status.setText("Magnification: " + xMag + "x  Filter: " + filterStatusString);
		nTicks = N_AXIS_TICKS;
		xMagSlider.setValue(0);
		// setRange needs the new inputFileJSON, and panLimits needs the rangeStart, rangeEnd and
		// xMag that setRange just set, so their order matters.
		setRange();
		
		panLimits();
		
		getContentPane().removeAll();
		
		// Each open builds a new TimePanel, and openTimePanel is pointed at it so every later
		// caller draws on the current one.
		timePanel = new TimePanel(this, inputFileJSON.getConnections(), nTicks);
		openTimePanel = timePanel;
		timeScrollPane = new JScrollPane();
		// Horizontal movement is handled by the pan scrollbar, not by the scroll pane, so only a
		// vertical bar is shown.
		timeScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		timeScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		timePort = new FloaterViewPort(this, timePanel);
		timePanel.setOpaque(false);         
		timeScrollPane.setViewport(timePort);
		timeScrollPane.setViewportView(timePanel);
		// A page step on the vertical bar moves half the frame height.
		timeScrollPane.getVerticalScrollBar().setBlockIncrement(this.getHeight() / 2);
		timePort.setVisible(true);

		// Add Component Listener 
		timeScrollPane.addComponentListener(new ComponentAdapter() {  
		    @Override
		    public void componentResized(ComponentEvent componentEvent) {
				openTimePanel.setFound(null, TimePanel.HighlightEnd.SRC);
				mainWindow.setPreferredSize(new Dimension(mainWindow.getWidth(), mainWindow.getHeight()));
		        timePanel.setWidth(componentEvent.getComponent().getWidth());
		     }
		});
		
		JScrollBar timeVerticalScrollbar = timeScrollPane.getVerticalScrollBar();
		// Vertical scrolling clears the find highlight and re-derives viewStartDate from the pan
		// position before repainting.
		timeVerticalScrollbar.addAdjustmentListener(new AdjustmentListener(){
			   @Override
			   public void adjustmentValueChanged(AdjustmentEvent adjustmentEvent) {
				    openTimePanel.setFound(null, TimePanel.HighlightEnd.SRC);
					int panPosition = panScrollbar.getValue();
					// Range start date is only used to match xMagSlider with what we actually display as pan moves
					viewStartDate = rangeStart.plusDays(panPosition);
					timePanel.revalidate();
					timePanel.repaint();
		   }});

		// pan scrollbar updates the view start date and redraws; the listeners that an earlier
		// openFile added to the pan and zoom bars are taken off first, so each runs once
		for (AdjustmentListener old : panScrollbar.getAdjustmentListeners())
			if (old.getClass().getEnclosingClass() == CDgui.class) panScrollbar.removeAdjustmentListener(old);
		for (ChangeListener old : xMagSlider.getChangeListeners())
			if (old.getClass().getEnclosingClass() == CDgui.class) xMagSlider.removeChangeListener(old);
		panScrollbar.addAdjustmentListener(new AdjustmentListener(){
			   @Override
			   public void adjustmentValueChanged(AdjustmentEvent adjustmentEvent) {
				    openTimePanel.setFound(null, TimePanel.HighlightEnd.SRC);
					int panPosition = panScrollbar.getValue();
					// Range start date is only used to match xMagSlider with what we actually display as pan moves
					viewStartDate = rangeStart.plusDays(panPosition);
					timePanel.revalidate();
					timePanel.repaint();
		   }});
	
		// zoom slider moves the slider and the pan and updates their info
		xMagSlider.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				openTimePanel.setFound(null, TimePanel.HighlightEnd.SRC);
				
				// This is adjusted value of the zoom slider.
				// It is recalibrated by overall range in years to set max zoom to one year on the screen.
				xMag = Math.max(xMagSlider.getValue() * maxZoom / maxMagSlider, 1);
				status.setText("Magnification: " + xMag + "x  Filter: " + filterStatusString);
				
				// Adjust the pan limits to match the zoom factor
				panLimits();
				
				timePanel.repaint();
				panScrollbar.repaint();
			}
		});
		// One FlowLayout instance is shared by both label panels.
		FlowLayout flowLayout = new FlowLayout(FlowLayout.LEFT);
		JPanel panScrollLabelPanel =  new JPanel(flowLayout);
		panScrollLabelPanel.add(panScrollLabel);
		
		JPanel xMagLabelPanel = new JPanel(flowLayout);
		xMagLabelPanel.add(xMagLabel);

		Box sliderBox = Box.createVerticalBox();
		sliderBox.setAlignmentX(Component.LEFT_ALIGNMENT);
		sliderBox.add(panScrollLabelPanel);
		panScrollLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
		panScrollbar.setBackground(Color.WHITE);
		sliderBox.add(panScrollbar);
		sliderBox.add(xMagLabelPanel);
		sliderBox.add(xMagSlider);
		
		// A new handler is added to the new TimePanel only, so handlers from earlier opens stay
		// with the discarded panels.
		MouseHandler ourMouseHandler = new MouseHandler();
		timePanel.addMouseListener(ourMouseHandler);
		timePanel.addMouseMotionListener(ourMouseHandler);
		
		Box statusBox = Box.createHorizontalBox();
		statusBox.add(status);
		statusBox.add(Box.createHorizontalGlue());
		statusBox.add(unsavedChanges);
		statusBox.add(Box.createHorizontalGlue());
		
		sliderBox.add(statusBox);
		
		ourXAxis = new XAxisPanel(this, timePanel);
		
		Box bottomBox = Box.createVerticalBox();
		bottomBox.add(ourXAxis);
		bottomBox.add(sliderBox);

		// The diagram fills the centre, and the x-axis, pan, zoom and status rows sit below it.
		add(timeScrollPane, BorderLayout.CENTER);
		add(bottomBox, BorderLayout.SOUTH);
		
		pack();
		return true;
	}
	
	
	
	/**
	 * Sets rangeStart and rangeEnd from the earliest and latest dates among events and
	 * connections, widened so the first and last items' pixel widths fit, then rounded out to
	 * whole calendar years. It then sets maxZoom, rebuilds or disables the zoom slider labels and
	 * lowers xMag if it now exceeds maxZoom. Call panLimits afterwards, since it depends on the
	 * new range.
	 */
	public void setRange(){
		DateAndWidth earlyData = new DateAndWidth(null, 0);
		DateAndWidth lateData  = new DateAndWidth(null, 0);
		int earlyWidth 		= 0;
		int lateWidth 		= 0;
		
		// Get the range of the data (as a minimum, later may extend if needed when we know widths)
		earlyData = inputFileJSON.getEventData().getEarliestStartDate();
		earlyWidth = earlyData.getWidth();
		rangeStart = earlyData.getDate();
		
		// A connection date replaces the event-based start only when connections exist, their
		// earliest date is known and it falls before the events' start; the end is handled the
		// same way below.
		if(inputFileJSON.getConnections().getNumberOfConnections() != 0 
				&& inputFileJSON.getConnections().getEarliestStartDate() != null 
				&& inputFileJSON.getConnections().getEarliestStartDate().isBefore(rangeStart))
					rangeStart = inputFileJSON.getConnections().getEarliestStartDate();
		
		lateData = inputFileJSON.getEventData().getLatestEndDateWidth();
		rangeEnd = lateData.getDate();
		lateWidth = lateData.getWidth();
		if(inputFileJSON.getConnections().getNumberOfConnections() != 0 
				&& inputFileJSON.getConnections().getLatestEndDate() != null 
				&& inputFileJSON.getConnections().getLatestEndDate().isAfter(rangeEnd))
					rangeEnd = inputFileJSON.getConnections().getLatestEndDate();
		
		// Pixels per day across the drawable width of the window
		int width = getWidth();
		width -= prefsWindow.getMarginLeft() + prefsWindow.getMarginRight();
		
		// With 1000 drawable pixels and about 109,570 days (300 years) this gives about 0.0091
		// pixels per day; if start and end are the same day the division gives infinity for a
		// positive width and the cap below brings it to 1.
		double pxPerDay = (double)width/ChronoUnit.DAYS.between(rangeStart, rangeEnd);
		
		// Limit to at most one pixel per day
		pxPerDay = Math.min(pxPerDay, 1);
		
		// Allow sufficient space for the earliest item's width before its start date
		rangeStart = rangeStart.minusDays(Math.round((double) earlyWidth/pxPerDay));

		// Finally set range to spanning years 1 Jan to 31 Dec
		rangeStart = rangeStart.withMonth(1).withDayOfMonth(1);

		// If the range spans the BCE/CE boundary, extend the end by a year
		if(rangeStart.getYear() < 0 && rangeEnd.getYear() > 0 && rangeEnd.isBefore(Utils.MAX_DATE.minusYears(1))) rangeEnd = rangeEnd.plusYears(1);
		
		// Extend upper end date to allow for the width of the latest item
		rangeEnd = rangeEnd.plusDays(Math.round((double) lateWidth/pxPerDay));

		// Finally set range to spanning years 1 Jan to 31 Dec
		rangeEnd = rangeEnd.withMonth(12).withDayOfMonth(31);

		// Update all the values that depend on the range
		maxZoom = Math.max(rangeEnd.getYear() - rangeStart.getYear(), 1);
		
		// start by checking we need more than one year shown
		if(maxZoom > 1){
			Hashtable<Integer,JLabel> xMagTable = new Hashtable<>();
			// Labels are placed at each major tick, every 10 slider steps, and each shows the
			// magnification that step produces. With maxZoom 300 and maxMagSlider 200, step 10 shows
			// 15 and step 200 shows 300. Step 0 is raised to 1 by the max.
			for(int i = 0; i <= maxMagSlider; i += X_SLIDER_MAJOR_TICK){
				int magnification = (int)Math.max((i * ((double)maxZoom / maxMagSlider)), 1);
				xMagTable.put(i, new JLabel(String.valueOf(magnification)));
				}
			xMagSlider.setLabelTable(xMagTable);
			
			xMagSlider.setMajorTickSpacing(X_SLIDER_MAJOR_TICK);
			xMagSlider.setMinorTickSpacing(1);
			xMagSlider.setPaintTicks(true);
			xMagSlider.setPaintLabels(true);
			xMagSlider.setSnapToTicks(false);
			xMagSlider.setEnabled(true);
		}
		else{
			xMagSlider.setPaintTicks(false);
			xMagSlider.setPaintLabels(false);
			xMagSlider.setEnabled(false);
			xMagSlider.setValue(0);
		}
		
		// Check if we have a smaller range that following the range change, will compromise the current magnification and modify accordingly
		if(xMag > maxZoom){
			xMag = maxZoom;
			status.setText("Magnification: " + xMag + "x  Filter: " + filterStatusString);
		}
		
		// Update the magnification slider
		xMagSlider.revalidate();
		xMagSlider.repaint();
	}
	
	
	
	// Set the scrolling limits on the slider and scrollbar - all parameters in DAYS
	public void panLimits(){
		
		// Whole range of the data in days
		long range = ChronoUnit.DAYS.between(rangeStart, rangeEnd);
		
		// The view range for the time panel is the number of days (ie, scale as days) for the start / end range
		viewRangeDays = (int) Math.ceil(range / xMag);
		
		int panScrollVisible = viewRangeDays;
		int panScrollEnd = (int) range;
		int panScrollStart = 0;
		
		panScrollbar.setBlockIncrement(viewRangeDays / 2);
		panScrollbar.setUnitIncrement(1);
		// Pulls the current position back so the thumb still fits after zooming out, and derives
		// viewStartDate from that clamped value.
		int panScrollCurrent = Math.min(panScrollbar.getValue(), panScrollEnd - panScrollVisible);
		viewStartDate = rangeStart.plusDays(panScrollCurrent);
		// JScrollBar.setValues takes value, extent, minimum and maximum, and the largest reachable
		// value is maximum minus extent.
		panScrollbar.setValues(panScrollCurrent, panScrollVisible, panScrollStart, panScrollEnd);
		panScrollbar.repaint();
	}
	
	
	
	public JFrame getMainWindow(){
		return this;
	}
	
	
	
	public InputFileJSON getInput(){
		return inputFileJSON;
	}
	
	
	
	/**
	 * Turns the New Timeline Event item on only when at least one timeline exists, and New
	 * Connection only when there are at least two items to connect.
	 */
	public void menuLogic(){
		// Disable or enable the timeline options depending on whether any timelines exist
		// If no timelines, cannot create timeline events.
		
		if(inputFileJSON.getEventData().getNumberOfTimelines() == 0)
			itemNewTimelineEvent.setEnabled(false);
		else
			itemNewTimelineEvent.setEnabled(true);

		// Need at least two events for this to work
		if(inputFileJSON.getEventData().getTotalNumberOfEvents() < 2)
			itemNewConnection.setEnabled(false);
		else
			itemNewConnection.setEnabled(true);
	}
	
	
	
	/**
	 * Enables every data menu item, since imported content can include any kind of item.
	 */
	public void menusAfterImport(){
		itemNewTimeline.setEnabled(true);
		itemNewTimelineEvent.setEnabled(true);
		itemNewGeneralEvent.setEnabled(true);
		itemNewConnection.setEnabled(true);
		itemNewUntimed.setEnabled(true);
		itemEditRows.setEnabled(true);
		itemEditIntro.setEnabled(true);
		itemImport.setEnabled(true);
		// Don't disable itemSave until a save as which will enable it
		itemSaveAs.setEnabled(true);
		itemExportImage.setEnabled(true);
		itemExportHTML.setEnabled(true);
		itemFilter.setEnabled(true);
		itemFind.setEnabled(true);
		itemListTags.setEnabled(true);
		itemListAll.setEnabled(true);
		itemListMissing.setEnabled(true);
	}
	
	
	
	public String getJarPath(){
		return jarPath;
	}

	
	
	/**
	 * Returns late unless it is null, in which case early is returned; the two dates are not
	 * compared, so getLaterDate(d1, d2) gives d2 even if d2 is earlier.
	 */
	public LocalDate getLaterDate(LocalDate early, LocalDate late){
		LocalDate result = early;
		if(late != null) result = late;
		return result;
	}
	
	
	
	/**
	 * Prints the stack trace into a string and turns the platform line separator into plain
	 * newlines so it lays out properly inside a JOptionPane.
	 */
	public String displayError(Throwable t) {
	      StringWriter sw = new StringWriter();
	      PrintWriter pw = new PrintWriter(sw);
	      t.printStackTrace(pw);
	      String stackTrace = sw.toString();
	      return stackTrace.replace(System.getProperty("line.separator"), "\n");
	}
	
	
	
	/**
	 * Does nothing when no data is loaded. Otherwise disposes the intro editor, each timeline's
	 * segment editors, each event and connection editor, and then every other ownerless top-level
	 * window apart from the main frame, such as the About, Help and Release Notes frames built in
	 * actionPerformed.
	 */
	private void closeWindows() {
		if(inputFileJSON != null) {
			if(ourIntroEditor != null) {
				ourIntroEditor.dispose();
				ourIntroEditor = null;
			}
			Window[] children;
			Event tmpEv = null;
			int i, j;
			
			// Close all child windows
			
			// Close open event and segment editors
			for(i = 0; i < inputFileJSON.getEventData().getTotalNumberOfEvents(); i++){
				tmpEv = inputFileJSON.getEventData().getEventByIndex(i);
				// Close the timeline's segment editor windows
				if(tmpEv.getEventType().equals(CommonData.EventType.TIMELINE) && tmpEv.getTlSegmentList() != null){
					for(j = 0; j < tmpEv.getTlSegmentList().getNumberOfSegments(); j++){
						if(tmpEv.getTlSegmentList().getASegment(j).getEditor() != null)	{
							tmpEv.getTlSegmentList().getASegment(j).getEditor().dispose();
						}
					}
				}
				// Close the event editor
				if(tmpEv.getEditor() != null)
					if(inputFileJSON.getEventData().getEventByIndex(i).getEditor() != null)	{
						inputFileJSON.getEventData().getEventByIndex(i).getEditor().dispose();
					}
			}
			
			// Close open connection editors
			for(i = 0; i < inputFileJSON.getConnections().getNumberOfConnections(); i++)
				if(inputFileJSON.getConnections().getConnection(i).getEditor() != null){
						inputFileJSON.getConnections().getConnection(i).getEditor().dispose();
				}
			
			// Window.getOwnerlessWindows lists every top-level window with no owner, and the main
			// frame itself is skipped.
			children = getOwnerlessWindows();
			for (Window win : children) {
			    if(win != this) win.dispose();
			}
		}
	}


	// Misc - getters, for now
	
	public String getProgramVersion(){
		return programVersion;
	}
	
	/**
	 * Assumes a two-character major part: "10.03" gives "10".
	 */
	public String getProgramMajorVersion(){
		return programVersion.substring(0, 2);
	}
	
	public String getProgramName(){
		return programName;
	}
	
	public String getOpenFile(){
		return filePath;
	}
	
	public InputFileJSON getImportFile() {
		return importFileJSON;
	}
	
	/**
	 * Keeps the flag and the red status label in step; the mouse handler calls it with false on
	 * each drag step of a connection label.
	 */
	public void setFileSaved(boolean s){
		fileSaved = s;
		if(s)	unsavedChanges.setText("");
		else	unsavedChanges.setText(unsavedString);
	}
	
	public WindowManager getWindowManager(){
		return windowManager;
	}
	
	public Preferences getPreferences(){
		return prefsWindow;
	}
	
	public PreferencesImport getPrefsImport() {
		return prefsImport;
	}
	
	public ExportDialog getExportDialog(){
		return exportImageWindow;
	}
	
	public ExportHTML getHTMLDialog(){
		return exportHTMLWindow;
	}
	
	public FilterEditor getFilterEditor(){
		return ourFilterEditor;
	}
	
	public RowData getRowData(){
		return ourRowData;
	}
	
	public TimePanel getTimePanel() {
		return openTimePanel;
	}
	
	public XAxisPanel getXAxis() {
		return ourXAxis;
	}
	
	public JScrollPane getTimeScrollPane(){
		return timeScrollPane;
	}
	
	public LocalDate getRangeStart(){
		return rangeStart;
	}
	
	public LocalDate getRangeEnd(){
		return rangeEnd;
	}
	
	public int getRangeDays(){
		return (int)Math.ceil(ChronoUnit.DAYS.between(rangeStart, rangeEnd));
	}
	
	public LocalDate getViewStartDate(){
		return viewStartDate;
	}
	
	public int getViewRangeDays(){
		return viewRangeDays;
	}
	
	/**
	 * The view end is the pan start plus the visible span computed by panLimits.
	 */
	public LocalDate getViewEndDate(){
		return viewStartDate.plusDays(viewRangeDays);
	}
	
	public void setViewportTopLeft(){
		timePort.setViewPosition(new Point(0, 0));
	}
	
	public void setViewPortTop(){
		timePort.setViewPosition(new Point(timePort.getViewPosition().x, 0));
	}
	
	public FloaterViewPort getViewPort() {
		return timePort;
	}
	
	/**
	 * Scrolls so that vertical position y sits in the middle of the visible area and the pan
	 * starts at date x. For y 800 with 400 pixels visible, the vertical value becomes 600;
	 * panLimits then clamps the pan value so the view fits inside the range and derives
	 * viewStartDate again from it.
	 */
	public void showPosition(LocalDate x, int y) {
		long inc;
		// Go to the y position
		timeScrollPane.getVerticalScrollBar().setValue(y - timeScrollPane.getVerticalScrollBar().getVisibleAmount() / 2);
		// Set the x position to the start date
		inc = ChronoUnit.DAYS.between(rangeStart, x);
		panScrollbar.setValue((int) inc);
		// Set the view date to the start date 
		viewStartDate = rangeStart.plusDays(inc);
		panLimits();
		openTimePanel.revalidate();
		openTimePanel.repaint();
	}
	
	/**
	 * At most one segment editor per segment: an existing one is brought to the front, otherwise a
	 * new one opens on the segment's timeline.
	 */
	public void showSegmentEditor(Segment sg) {
		if(sg.getEditor() != null)	{
			sg.getEditor().toFront();
			return;
		}
		else {
			SegmentEditor sgEditWindow = new SegmentEditor(mainWindow, sg, sg.getTimeline(), openTimePanel, 
					CommonEditor.NewObject.EXISTING);
			windowManager.positionWindow(sgEditWindow, WindowManager.ScreenSide.CASCADE_TR);		
		}
	}

	/**
	 * Same one-editor rule for events, with the new editor given the current event and connection
	 * lists.
	 */
	public void showEventEditor(Event ev) {
		if(ev.getEditor() != null)	{
			ev.getEditor().toFront();
			return;
		}
		else {
			EventEditor evEditWindow = new EventEditor(mainWindow, ev, openTimePanel, 
					inputFileJSON.getEventData(), inputFileJSON.getConnections(), CommonEditor.NewObject.EXISTING);
			windowManager.positionWindow(evEditWindow, WindowManager.ScreenSide.CASCADE_TR);		
		}
	}
	
	public void showConnectionEditor(Connection cn) {
		if(cn.getEditor() != null)	{
			cn.getEditor().toFront();
			return;
		}
		else {
			ConnectionEditor cnEditWindow = new ConnectionEditor(mainWindow, cn, 
					inputFileJSON.getEventData(), inputFileJSON.getConnections(), CommonEditor.NewObject.EXISTING);
			windowManager.positionWindow(cnEditWindow, WindowManager.ScreenSide.CASCADE_TR);		
		}
	}
	
	/**
	 * Only one intro editor exists at a time; closeIntroEditor clears the field so the next call
	 * builds a new one.
	 */
	public void showIntroEditor() {
		if(ourIntroEditor == null)	{
			ourIntroEditor = new IntroEditor(this);
			windowManager.positionWindow(ourIntroEditor, WindowManager.ScreenSide.CASCADE_TR);
		} else {
			ourIntroEditor.toFront();
		}
	}
	
	public ReportSummary getSummaryWindow() {
		return listAllWin;
	}
	
	/**
	 * A null filter description means no filter is active and shows as "Off".
	 */
	public void setFilterStatus(String filter) {
		if(filter != null)	filterStatusString = filter;
		else				filterStatusString = "Off";
		status.setText("Magnification: " + xMag + "x  Filter: " + filterStatusString);
	}
	
	public SavedFilterData getSavedFilterData() {
		return ourSavedFilterData;
	}

	public String getIntroText() {
		return introText;
	}

	public void setIntroText(String introText) {
		this.introText = introText;
	}

	public String getTechText() {
		return techText;
	}

	public void setTechText(String techText) {
		this.techText = techText;
	}
	
	public void closeIntroEditor() {
		ourIntroEditor = null;
	}
	
	public TagList getMasterTags() {
		return masterTagList;
	}
	
	/**
	 * Opens or brings forward the editor for whichever item a popup entry or single double-click
	 * hit. A row entry reuses the single row editor, pointed at that row's index.
	 */
	private void openEditor(PopupMenuItem item) {
		switch(item.getType()) {
		case EVENT:
			Event selectedEvent = item.getEv();
			if(selectedEvent.getEditor() != null) {
				selectedEvent.getEditor().toFront();
			}
			else {
				EventEditor evEditWindow = new EventEditor(mainWindow, selectedEvent, timePanel, 
						inputFileJSON.getEventData(), inputFileJSON.getConnections(), CommonEditor.NewObject.EXISTING);
				windowManager.positionWindow(evEditWindow, WindowManager.ScreenSide.CASCADE_TR);
			}
			break;
			
		case CONNECTION:
			Connection selectedConnection = item.getCn();
			showOrOpenCn(selectedConnection);
			break;
			
		case SEGMENT:
			Segment selectedSegment = item.getSeg();
			Event tmpEvent = selectedSegment.getTimeline();
			if(selectedSegment.getEditor() != null) {
				selectedSegment.getEditor().toFront();
			}
			else {
				SegmentEditor segEditWindow = new SegmentEditor(mainWindow, selectedSegment, tmpEvent, timePanel,
						CommonEditor.NewObject.EXISTING);
				windowManager.positionWindow(segEditWindow, WindowManager.ScreenSide.CASCADE_TR);
			}
			break;
		
		case ROW:
			int row = item.getRow();
			rowEditor.setRow(row);
			windowManager.positionWindow(rowEditor, WindowManager.ScreenSide.TOP_RIGHT);
			rowEditor.setVisible(true);
			break;
			
		default:
			JOptionPane.showMessageDialog(getMainWindow(), "Unknown type in popup menu listener");
			break;	
		}
	}
		
	
	public void showOrOpenCn(Connection cn) {
		if(cn.getEditor() != null)	{
			cn.getEditor().toFront();
			return;
		}
		else {
			ConnectionEditor cnEditWindow = new ConnectionEditor(mainWindow, cn, 
					inputFileJSON.getEventData(), inputFileJSON.getConnections(), CommonEditor.NewObject.EXISTING);
			windowManager.positionWindow(cnEditWindow, WindowManager.ScreenSide.CASCADE_TR);		
		}
	}
	
	
	
	
	/**
	 * Handles the time panel's mouse input: double-clicks open editors for whatever lies under the
	 * pointer, and press, drag and release move a connection's source or destination name label
	 * within the visible diagram.
	 */
	private class MouseHandler extends MouseAdapter{
		
		// Used to limit dragging so the connection name label stays inside the diagram
		private double limitedX;
		private double limitedY;
		
		/**
		 * Distances from the press point to each side of the clicked label's box, so the whole
		 * box, not just the pointer, stays inside the drag limits.
		 */
		private double offsetLeft;
		private double offsetRight;
		private double offsetTop;
		private double offsetBottom;
		
		private boolean mouseDragged;
		
		@Override
		public void mouseClicked(MouseEvent mouseEvent){
			
			// Only double-clicks are handled here; single presses are left to mousePressed for
			// label dragging.
			if(mouseEvent.getClickCount() == 2){
				ArrayList<PopupMenuItem> clickedList = new ArrayList<>();
				
				// Rows are hit-tested only when the preferences show row numbers; the entry label
				// is 1-based ("Row: 1" for index 0) while the stored value is the 0-based index.
				if(prefsWindow.getShowRowNosChoice()){
					for(int i = 0; i < ourRowData.getSize(); i++){
						Row tmpRow = ourRowData.getRowByIndex(i);
						if(tmpRow.isClickedRow(mouseEvent.getX(), mouseEvent.getY())){
							clickedList.add(new PopupMenuItem(PopupMenuItem.ClickedType.ROW, "Row: " + (i + 1), null, null, null, i));
						}
					}
				}
				
				// Iterate through events and then their segments looking for clicks
				for(int i = 0; i < inputFileJSON.getEventData().getTotalNumberOfEvents(); i++){
					Event tmpEvent = inputFileJSON.getEventData().getEventByIndex(i);
					
					// Is it a click on a shown event?
					boolean clickedEvent = tmpEvent.isClicked(mouseEvent.getX(), mouseEvent.getY())
							&& tmpEvent.isShown();	// If hidden we cannot click it!
					
					if(clickedEvent) {
						clickedList.add(new PopupMenuItem(PopupMenuItem.ClickedType.EVENT, tmpEvent.getEventTypeAsName() + ": " + tmpEvent.getName(),
								tmpEvent, null, null, 0));
					}
					
					// Check the segments of shown timelines
					if(tmpEvent.getEventType().equals(CommonData.EventType.TIMELINE) && tmpEvent.isShown()) {
						SegmentList tmpSegList = tmpEvent.getTlSegmentList();
					
						if(tmpSegList != null) {
							for(int j = 0; j < tmpSegList.getNumberOfSegments(); j++){
								Segment tmpSegment = tmpSegList.getASegment(j);
	
								// Is it a click on the segment?
								if(tmpSegment.isClickedSegment(mouseEvent.getX(), mouseEvent.getY())
										&& tmpSegment.getTimeline().isShown()) {
									clickedList.add(new PopupMenuItem(PopupMenuItem.ClickedType.SEGMENT, "Segment: " + tmpSegment.getTimeline().getName() 
											+ "-" + tmpSegment.getText(), null, null, tmpSegment, 0));
								}
							}
						}
					}
				}
				
				// Check for clicks on any connection lines
				for(int i = 0; i < inputFileJSON.getConnections().getNumberOfConnections(); i++){
					Connection tmpConnection = inputFileJSON.getConnections().getConnection(i);
					
					// A connection counts as hit when its line or either of its name labels is
					// under the pointer, and only if it is shown.
					boolean clickedConnection = tmpConnection.isShown() && (tmpConnection.isClickedConnection(mouseEvent.getX(), mouseEvent.getY()) 
							|| tmpConnection.isClickedSrcName(mouseEvent.getX(), mouseEvent.getY())
							|| tmpConnection.isClickedDstName(mouseEvent.getX(), mouseEvent.getY())); 

					// Is it a click on the connection?
					if(clickedConnection) {
						clickedList.add(new PopupMenuItem(PopupMenuItem.ClickedType.CONNECTION, "Connection: " + tmpConnection.getID(), 
								null, tmpConnection, null, 0));
					}
				}
				
				// A single hit opens its editor directly; any other count builds a popup menu so
				// the user chooses among the overlapping items.
				if(clickedList.size() == 1) {
					openEditor(clickedList.get(0));	
				}
				else {
					JPopupMenu clickPopup = new JPopupMenu();
					for(int i = 0; i < clickedList.size(); i++){
						clickPopup.add(clickedList.get(i));
						// Each entry gets the shared popupMenuListener, which routes the choice
						// back to openEditor.
						clickedList.get(i).addActionListener(popupMenuListener);
					}
					clickPopup.show(mouseEvent.getComponent(), mouseEvent.getX(), mouseEvent.getY());
				}
			}
		}
		
		@Override
		public void mousePressed(MouseEvent mouseEvent)	{
			Connection tmpConnection = null;           
			srcClicked = false;
			anyClicked = false;	// Overall click on name label flag
			mouseDragged = false;
			
			// Iterate through connections look for clicks on the names
			for(int i = 0; i < inputFileJSON.getConnections().getNumberOfConnections(); i++){
				tmpConnection = inputFileJSON.getConnections().getConnection(i);
				// Is it a click on the source name label?
				if(tmpConnection.isClickedSrcName(mouseEvent.getX(), mouseEvent.getY()) && tmpConnection.isShown()) {
					srcClicked = true;
					anyClicked = true;
				}
				// Is it a click on the destination name label?
				if(tmpConnection.isClickedDstName(mouseEvent.getX(), mouseEvent.getY()) && tmpConnection.isShown()) {
					srcClicked = false;
					anyClicked = true;
				}
				if(anyClicked)	break;	// We're only interested in one so bail out
				// Cleared for each connection not hit, so tmpConnection is non-null after the loop
				// only when a label was found.
				tmpConnection = null;		// and blank out old data
			}
			
			if(tmpConnection != null) {
				selectedCn = tmpConnection;
				cnNameOldAbsX = mouseEvent.getX();
				cnNameOldAbsY = mouseEvent.getY();
				
				Rectangle2D bounds;
				if(anyClicked) {
					// Get the values for the name label that was clicked
					if(srcClicked) {
						bounds = selectedCn.getBoundsNameSource();
						selectedCn.setSrcNameSelected(true);
						cnNameOldRelX = selectedCn.getPosNameSource().getX();
						cnNameOldRelY = selectedCn.getPosNameSource().getY();
					}
					else {
						bounds = selectedCn.getBoundsNameDestination();
						selectedCn.setDstNameSelected(true);
						cnNameOldRelX = selectedCn.getPosNameDestination().getX();
						cnNameOldRelY = selectedCn.getPosNameDestination().getY();
					}
	
					// These are the maximum offsets, in absolute terms, from the four sides of the label box
					offsetLeft   = mouseEvent.getX() - bounds.getMinX();
					offsetRight  = bounds.getMaxX() - mouseEvent.getX();
					offsetTop    = mouseEvent.getY() - bounds.getMinY();
					offsetBottom = bounds.getMaxY() - mouseEvent.getY();
				}
				
				// Change the cursor and redraw to show the selected name label
				timePanel.setCursor(new Cursor(Cursor.HAND_CURSOR));
				timePanel.repaint();
			}
		}
		
		@Override
		public void mouseDragged(MouseEvent mouseEvent) {
			double leftX, rightX, topY, bottomY;

			// If a line label has been selected, move the label to the new position for display
			if(selectedCn != null) {
				
				mouseDragged = true;
				Rectangle2D view =  getViewPort().getViewRect();
				
				// Set the maximum range within which the label can be dragged.
				// Using the vertical scrollbar width on the right will ensure that there is breathing room around the label clicked.
				// 	Important if the clicked label is near the right hand edge of the diagram
				leftX   = (double)prefsWindow.getMarginLeft()   + offsetLeft;
				rightX  = (double)timePanel.getWidth() - getTimeScrollPane().getVerticalScrollBar().getWidth() 
						- (double)prefsWindow.getMarginRight() - offsetRight;
				topY    = view.getMinY() + (double)prefsWindow.getMarginTop() + offsetTop;
				bottomY = view.getMaxY() - offsetBottom;
		 
				// Find the current absolute mouse position
				limitedX = (double)mouseEvent.getX();
				limitedY = (double)mouseEvent.getY();
				
				// Now limit the values so the label stays within various boundaries
				limitedX = Math.max(limitedX, leftX);
				limitedX = Math.min(limitedX, rightX);
				limitedY = Math.max(limitedY, topY);
				limitedY = Math.min(limitedY, bottomY);
				
				// Move the label to its new position.
				if(srcClicked) {
					// New position = old stored position + (clamped pointer - press point);
					// pressed at x 100 with stored x 40 and dragged to 130, the label's x becomes
					// 70.
					selectedCn.setPosNameSource(
							new Point2D.Double(limitedX - cnNameOldAbsX + cnNameOldRelX, limitedY - cnNameOldAbsY + cnNameOldRelY));
				}
				else {
					selectedCn.setPosNameDestination(
							new Point2D.Double(limitedX - cnNameOldAbsX + cnNameOldRelX, limitedY - cnNameOldAbsY + cnNameOldRelY));					
				}
				// Every drag step marks the history unsaved, so the change prompt appears on
				// close, New File and Open File.
				setFileSaved(false);
				timePanel.repaint();
			}
		}	
		
		@Override
		public void mouseReleased(MouseEvent mouseEvent) {

			if(selectedCn != null && mouseDragged) {
				// Assuming they have been moved, cement the changes in JSON data
				if(srcClicked) {
					selectedCn.setPosNameSource(
							new Point2D.Double(limitedX - cnNameOldAbsX + cnNameOldRelX, limitedY - cnNameOldAbsY + cnNameOldRelY));
				}
				else {
					selectedCn.setPosNameDestination(
							new Point2D.Double(limitedX - cnNameOldAbsX + cnNameOldRelX, limitedY - cnNameOldAbsY + cnNameOldRelY));
				}
	
			}
			if(selectedCn != null){
				selectedCn.setSrcNameSelected(false);
				selectedCn.setDstNameSelected(false);
			}
			timePanel.repaint();
			// Reset the selected flag in case of two quick clicks
			selectedCn = null;
			mouseDragged = false;
			timePanel.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		}
	}	// Private Class MouseHandler
	
	/**
	 * The event source is the PopupMenuItem itself, which carries the clicked item and its type
	 * for openEditor.
	 */
	private class PopupListener implements ActionListener
	{
		@Override	
		public void actionPerformed(ActionEvent e)
		{
			PopupMenuItem item = (PopupMenuItem)e.getSource();
			openEditor(item);
			
		}
	}

}	// Class CDgui
