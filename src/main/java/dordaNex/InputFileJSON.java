/*
 * Loads a cultural-dynamics JSON document, whose data sits under a top-level "CDdata" object, into
 * the preference, row, tag, filter and event structures the caller passes to the constructor. The
 * constructor fixes the mode: READ applies settings, introduction, filters, rows, HTML export
 * values and row placement, while IMPORT skips those and mainly collects events, connections and a
 * palette into this object's own EventData, ConnectionData and the import preferences.
 * readDataFile opens a log window and walks the sections in a fixed order: settings and palette
 * first, then all timelines, then the other events, then connections, because each later part
 * looks up names made by an earlier one. It finishes by sorting events by start. readJSONEvent
 * builds and stores one event with its tags, links and segments, and every message passes through
 * log, which feeds both the per-read errorCount and the per-item lineErrors counter that decides
 * whether a connection or segment is kept.
 */
package dordaNex;

import static dordaNex.LogScrollPane.lineType.ERROR;
import static dordaNex.LogScrollPane.lineType.OK;
import static dordaNex.LogScrollPane.lineType.WARNING;
import static dordaNex.Utils.MAX_DATE;
import static dordaNex.Utils.MIN_DATE;
import static dordaNex.Utils.dayFormatter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.geom.Point2D;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.List;
import java.util.Locale;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import dordaNex.CommonData.EventType;
import dordaNex.Connection.BckArrow;
import dordaNex.Connection.FwdArrow;
import dordaNex.Connection.ShowNameAtDst;
import dordaNex.Connection.ShowNameAtSrc;
import dordaNex.FilterEditor.Logic;
import dordaNex.FilterEditor.Operation;

/**
 * Read a JSON file about cultural dynamics <br>
 * Called with READ to retrieve the data from a file <br>
 * Called with IMPORT to access a subset of event data from a file
 */
class InputFileJSON {

	/** Options for fileType to help parsing */
	enum ReadImport {
				/** read whole file */READ,
				/** import some Events */IMPORT
	}

	/** Logging window default size */
	private static final Dimension INITIAL_LOG_SIZE = new Dimension(600, 600);

	/** Input reader */
	private BufferedReader in;

	/** Error count for logging */
	private int errorCount = 0;

	/** Count of errors logged, used to decide whether an item is stored */
	private int lineErrors = 0;

	/** Stats for logging. Count of preference fields read */
	private int prefsCount = 0;

	/** Input File name */
	private String fileName;

	/** Event data */
	private EventData ourEventData = new EventData();

	/** Connections data */
	private ConnectionData ourConnections = new ConnectionData();

	/** Row data */
	private RowData ourRowData;

	/** Preferences */
	private Preferences ourPrefs;

	/** Import Preferences, so we can set colours on import */
	private PreferencesImport ourPrefsImport;

	/** The Palette */
	private Palette ourPalette;

	/** The Tags */
	private TagList masterTagList = new TagList();

	/** Type of input read: whole file or import */
	private ReadImport fileType;

	/** The main GUI */
	private CDgui ourGUI;

	/** The main window, for dialogs */
	private JFrame mainFrame;

	/** Initialise with links to data objects */
	InputFileJSON(CDgui mainGUI, Preferences prefsIn,
			PreferencesImport prefsImportIn, TagList tagListIn,
			RowData rowDataIn, ReadImport readImportIn) {
		// The main window is kept only as the parent for the message dialogs shown when a read
		// fails.
		mainFrame = mainGUI.getMainWindow();
		ourGUI = mainGUI;
		ourPrefs = prefsIn;
		ourPrefsImport = prefsImportIn;
		masterTagList = tagListIn;
		// Only a full READ clears the shared master tag list; an IMPORT leaves it as it is, and
		// later tag handling also only adds to the master list in READ mode, so an import never
		// changes it through this reader.
		if (readImportIn == ReadImport.READ) {
			masterTagList.initialiseList(); // set up for reading
		}
		ourRowData = rowDataIn;
		fileType = readImportIn;
		// ourPalette starts as the preferences palette and is replaced if the file carries palette
		// colours; event, connection and segment colours are all checked against it, so the
		// palette must be settled before those sections are read.
		ourPalette = ourPrefs.getPalette();
	}

	/**
	 * Logging
	 */
	private LogScrollPane loggingScrollPane;

	/**
	 * Get the events we read in, either for import to another file, or after
	 * a whole file read
	 *
	 * @return the EventData structure
	 */
	public EventData getEventData() {
		// Returns the structure itself, so it reflects whatever readDataFile or setEventData last
		// put in it.
		return ourEventData;
	}

	/**
	 * Set the events from a file structure, so they can be exported to another
	 * file
	 *
	 * @param d  EventData structure with events to be added
	 */
	public void setEventData(EventData d) {
		// Builds a fresh EventData and adds each of d's events by index, so this reader gets its
		// own container rather than holding on to d.
		ourEventData = new EventData();
		for (int i = 0; i < d.getTotalNumberOfEvents(); i++) {
			ourEventData.addEvent(d.getEventByIndex(i));
		}
	}

	/**
	 * Get just the Timelines from the list of Events that have been read in, so
	 * a subset can be exported to another file.
	 *
	 * @return list of Timelines
	 */
	public List<Event> getTimelines() {
		// Taken from ourEventData at call time, so it only holds timelines after a read or
		// setEventData.
		return ourEventData.getListOfTimelines(false);
	}

	/**
	 * Get just the Events from the list of events that have been read in, so a
	 * subset can be exported to another file.
	 *
	 * @return list of General Events
	 */
	public List<Event> getEvents() {
		// Taken from ourEventData at call time, like getTimelines.
		return ourEventData.getListOfEventsOnly(false);
	}

	/**
	 * Get the Connections data, so they can be exported into another file; just
	 * after whole file read has been used
	 *
	 * @return the ConnectionData structure
	 */
	public ConnectionData getConnections() {
		// Returns the structure itself, filled by the connections section of readDataFile or by
		// setConnections.
		return ourConnections;
	}

	/**
	 * Set the Connections structure from another file structure, so it can be
	 * exported into yet another file.
	 * <p>
	 * In THEORY will link to the same objects as in 'c'; hence the loop rather
	 * than assignment.
	 *
	 * @param c ConnectionData that needs to get added
	 */
	public void setConnections(ConnectionData c) {
		// Like setEventData, a new container is filled connection by connection from c, instead of
		// keeping c itself.
		ourConnections = new ConnectionData();
		for (int i = 0; i < c.getNumberOfConnections(); i++) {
			ourConnections.addConnection(c.getConnection(i));
		}
	}

	/**
	 * Read Cultural Dynamics data from a JSON file
	 *
	 * @param inFileName Name of file to be read
	 * @return true if the file was read, false if it could not be read or closed
	 */
	public boolean readDataFile(String inFileName) {
		// The name is stored before the blank check, so getFileName reports it even when the read
		// is refused.
		fileName = inFileName;
		// A blank name is refused with a dialog before the log window exists, so nothing is logged
		// and no counters change.
		if (inFileName.equals("")) {
			JOptionPane.showMessageDialog(mainFrame,
					"InputFile: read called with blank file name!");
			return false;
		}
		// The counters are reset on every call, so one instance can read more than once;
		// lineErrors is reset per connection and per segment instead.
		errorCount = 0;
		prefsCount = 0;

		// tryingObject names the section being worked on; it is updated before each section so the
		// JSONException dialog can say where parsing stopped.
		String tryingObject="";
		try {
			in = new BufferedReader(new InputStreamReader(new FileInputStream(fileName),"UTF8")); 
			String readImportTitle = "for read";
			if (fileType == ReadImport.IMPORT) {
				readImportTitle = " for import";
			}
			// The log window is created for each read, and log() writes into it, so it must exist
			// before the first log call; the JSONException handler also ends this log.
			loggingScrollPane = new LogScrollPane(ourGUI, inFileName,
					readImportTitle, ourPrefs.getLogChoice());
			loggingScrollPane.setVisible(true);
			loggingScrollPane.setSize(INITIAL_LOG_SIZE);
			// The log window is placed by the window manager in the cascade position at the top
			// right of the screen.
			ourGUI.getWindowManager().positionWindow(loggingScrollPane,
					WindowManager.ScreenSide.CASCADE_TR); // try top right
			log(OK, "Opening file " + inFileName + " " + readImportTitle + "\n");
			// The whole document is parsed into memory here, so a syntax error raises
			// JSONException before any preference or data has been changed.
			JSONTokener cdToken = new JSONTokener(in);
			JSONObject cdJSONObject = new JSONObject(cdToken);
			
			tryingObject="CDdata";
			// getJSONObject throws JSONException when "CDdata" is missing, which ends the read
			// with a dialog naming CDdata.
			JSONObject cdDataJSONObject = cdJSONObject.getJSONObject("CDdata");
			// The eight fonts stay null unless their settings block is present in a READ; they are
			// passed to setFontsFromFile as they stand, nulls included.
			Font timelineNamesFont = null;
			Font timelineSegmentFont = null;
			Font timelineAgesFont = null;
			Font eventNamesFont = null;
			Font untimedEventsFont = null;
			Font connectionsFont = null;
			Font timeAxisFont = null;
			Font rowLabelsFont = null;

			/*
			 * Get the settings section
			 */
			tryingObject="settings";
			// The settings object is optional; when it is absent the whole block, including
			// palette reading and the "Settings read" line, is skipped.
			JSONObject settings = cdDataJSONObject.optJSONObject("settings");
			if (settings != null) {
				tryingObject="settingsIconsPath";
				// Once a settings object exists, settingIconsPath is required in both modes,
				// because getString throws JSONException if the key is missing.
				String iconsDir = settings.getString("settingIconsPath");
				// In READ a non-empty path that does not exist logs a WARNING and is stored as
				// blank; iconFromFile then falls back to an icons folder in the user's home. An
				// empty path leaves the preference untouched and is not counted in prefsCount.
				if (fileType == ReadImport.READ) {
					if (!iconsDir.equals("")) {
						if (!new File(iconsDir).exists()) {
							log(WARNING, "*  Icons directory " + iconsDir
									+ "in JSON object " + iconsDir
									+ " does not exist\n");
							iconsDir = "";
						}
						ourPrefs.setIconsPath(iconsDir);
						prefsCount++;
					}
				}
				tryingObject="margins";
				// Margins are applied only in READ. Each missing value takes its default (10 for
				// left, right, top and bottom, 2 for inner), and a value that is not an integer
				// logs an ERROR and becomes 0 through parseInteger.
				JSONObject settingMargins = settings.optJSONObject("settingMargins");
				if (fileType == ReadImport.READ) {
				if (settingMargins != null) {
					int margin = parseInteger(settingMargins.optString("left", "10"),
							"*** Invalid number in margin left in JSON object left margin " + tryingObject + "\n");
					ourPrefs.setMarginLeft(margin);
					margin = parseInteger(settingMargins.optString("right", "10"),
							"*** Invalid number in margin right in JSON object right margin " + tryingObject + "\n");
					ourPrefs.setMarginRight(margin);
					margin = parseInteger( settingMargins.optString("top","10"),
						"*** Invalid number in margin top in JSON object top margin "+ tryingObject +"\n");
					ourPrefs.setMarginTop(margin);
					margin = parseInteger( settingMargins.optString("bottom","10"),
					    	"*** Invalid number in margin bottom in JSON object bottom margin "+ tryingObject +"\n");
					ourPrefs.setMarginBottom(margin); 
					margin = parseInteger( settingMargins.optString("inner","2"),
					    	"*** Invalid number in margin bottom in JSON object inner margin"+tryingObject+"\n");
					ourPrefs.setMarginInner(margin);
					// prefsCount counts settings groups actually applied; if it is still zero at
					// the end, the file is treated as having no saved preferences.
					prefsCount++;
				}
				}
		/* Fonts */	
				tryingObject = "settingTimeline";
				// Each font group follows one pattern: a family name (default serif), a size
				// (default 10), and bold and italic flags merged into one style by
				// getStyleFromBoolean. For example, bold "true" and italic "FALSE" give a bold
				// style, since parseBoolean ignores case.
				JSONObject settingTimelines = settings.optJSONObject("settingTimeline");
				if (fileType == ReadImport.READ) {
					if (settingTimelines != null) {
 						String font = settingTimelines.optString("font", "serif");
						int size = parseInteger(settingTimelines.optString("size", "10"),
							"*** Invalid font size in JSON object " + tryingObject + "\n");
						boolean bold = parseBoolean(settingTimelines.optString("bold","false"),
							"*** Invalid boolean for bold in JSON object " + tryingObject + "\n");
						boolean italic = parseBoolean(settingTimelines.optString("italic","false"),
							"*** Invalid boolean for italic in JSON object " + tryingObject + "\n");
						timelineNamesFont = new Font(font, ourPrefs.getStyleFromBoolean(bold, italic), size);
						// Besides its font, the timeline group also sets line thickness (default
						// 1) and whether ages are shown (default true).
						int thickness = parseInteger(settingTimelines.optString("thickness", "1"),
							"*** Invalid thickness in JSON object " + tryingObject + "\n");
						ourPrefs.setTimelineThickness(thickness);
						ourPrefs.setTimelineShowAgesChoice(parseBoolean(settingTimelines.optString("showAges", "true"),
							"*** Invalid boolean for show ages in JSON object " + tryingObject + "\n"));
						prefsCount++;
					}
				}

				tryingObject = "settingSegment";
				// The segment group only yields a font, built like the timeline names font.
				JSONObject settingSegments = settings.optJSONObject("settingSegment");
				if (fileType == ReadImport.READ) {
					if (settingSegments != null) {
						String font = settingSegments.optString("font", "serif");
 						int size = parseInteger(settingSegments.optString("size", "10"),
							"*** Invalid font size in JSON object " + tryingObject + "\n");
						boolean bold = parseBoolean(settingSegments.optString("bold","false"),
							"*** Invalid boolean for bold in JSON object " + tryingObject + "\n");
						boolean italic = parseBoolean(settingSegments.optString("italic","false"),
						    "*** Invalid boolean for italic in JSON object " + tryingObject + "\n");
						timelineSegmentFont = new Font(font, ourPrefs.getStyleFromBoolean(bold, italic), size);
						prefsCount++;
					}
				}
				
				tryingObject = "settingAges";
				// The ages group only yields the font for timeline ages.
				JSONObject settingTlAge = settings.optJSONObject("settingAges");
				if (fileType == ReadImport.READ) {
	    				if (settingTlAge != null) {
						String font = settingTlAge.optString("font",	"serif");
						int size = parseInteger(settingTlAge.optString("size","10"),
							"*** Invalid font size in JSON object " + tryingObject + "\n");  
						boolean bold = parseBoolean(settingTlAge.optString("bold","false"),
							"*** Invalid boolean for bold in JSON object " + tryingObject + "\n");
						boolean italic = parseBoolean(settingTlAge.optString("italic","false"),
							"*** Invalid boolean for italic in JSON object " + tryingObject + "\n");
						timelineAgesFont = new Font(font, ourPrefs.getStyleFromBoolean(bold, italic), size);  
						prefsCount++;
					}
				}

				tryingObject = "settingEvents";
				// The events group also sets event line thickness (default 1) and whether events
				// are stacked (default true).
				JSONObject settingEvents = settings.optJSONObject("settingEvents");
				if (fileType == ReadImport.READ) {
					if (settingEvents != null) {
						String font = settingEvents.optString("font", "serif");
						int size = parseInteger(settingEvents.optString("size", "10"),
							"*** Invalid font size in JSON object " + tryingObject + "\n");
						boolean bold = parseBoolean(settingEvents.optString("bold","false"),
							"*** Invalid boolean for bold in JSON object " + tryingObject + "\n");
						boolean italic = parseBoolean(settingEvents.optString("italic","false"),
							"*** Invalid boolean for italic in JSON object " + tryingObject + "\n");
						eventNamesFont = new Font(font,	ourPrefs.getStyleFromBoolean(bold, italic),	size);
						int thickness = parseInteger(settingEvents.optString("thickness", "1"),
							"*** Invalid thickness in JSON object " + tryingObject + "\n");
						ourPrefs.setEventThickness(thickness);
						boolean stack = parseBoolean(settingEvents.optString("stackEvents", "true"),
							"*** Invalid boolean for stack events in JSON object " + tryingObject + "\n");
						ourPrefs.setStackEvents(stack);
						prefsCount++;
					}	
				}

				tryingObject = "settingUntimedEvents";
				// The untimed events group only yields its font.
				JSONObject settingUntimed = settings.optJSONObject("settingUntimedEvents");
				if (fileType == ReadImport.READ) {
					if (settingUntimed != null) {
						String font = settingUntimed.optString("font", "serif");
						int size = parseInteger(settingUntimed.optString("size", "10"),
							"*** Invalid font size in JSON object " + tryingObject + "\n");
						boolean bold = parseBoolean(settingUntimed.optString("bold","false"),
							"*** Invalid boolean for bold in JSON object " + tryingObject + "\n");
						boolean italic = parseBoolean(settingUntimed.optString("italic","false"),
							"*** Invalid boolean for italic in JSON object " + tryingObject + "\n");
						untimedEventsFont = new Font(font, ourPrefs.getStyleFromBoolean(bold, italic), size);
						prefsCount++;
					}
				}

				tryingObject = "settingConnections";
				// Besides the font, this group holds the drawing values for connections: wave and
				// helix shapes, dot, dash and dot-dash patterns, arrow sizes, the curved-lines
				// choice and the Bezier control point. Each missing key takes the default written
				// beside it, for example waveLength 10 and bezierX 0.5.
				JSONObject settingConnections = settings.optJSONObject("settingConnections");
				if (fileType == ReadImport.READ) {
					if (settingConnections !=null) {
						String font = settingConnections.optString("font", "serif");
						int size = parseInteger(settingConnections.optString("size", "10"),
							"*** Invalid font size in JSON object " + tryingObject + "\n");
						boolean bold = parseBoolean(settingConnections.optString("bold","false"),
							"*** Invalid boolean for bold in JSON object " + tryingObject + "\n");
						boolean italic = parseBoolean(settingConnections.optString("italic","false"),
							"*** Invalid boolean for italic in JSON object " + tryingObject + "\n");
						connectionsFont = new Font(font,ourPrefs.getStyleFromBoolean(bold, italic),size);
						ourPrefs.setWaveAmplitude(parseInteger(settingConnections.optString("waveAmplitude", "5"),
							"*** Invalid amplitude in JSON object " + tryingObject + "\n"));
					    	ourPrefs.setWaveLength(parseInteger(settingConnections.optString("waveLength", "10"),
							"*** Invalid wave length in JSON object " + tryingObject + "\n"));
					    	ourPrefs.setHelixAmplitude(parseInteger(settingConnections.optString("helixAmplitude", "5"),
							"*** Invalid helix amplitude in JSON object " + tryingObject + "\n"));
					    	ourPrefs.setHelixPitch(parseInteger(settingConnections.optString("helixPitch", "10"),
							"*** Invalid helix pitch in JSON object " + tryingObject + "\n"));
					    	ourPrefs.setNewDotMark(parseInteger(settingConnections.optString("dotMark", "1"),
							"*** Invalid dot mark in JSON object " + tryingObject + "\n"));
					    	ourPrefs.setNewDotGap(parseInteger(settingConnections.optString("dotGap", "5"),
							"*** Invalid dot gap in JSON object " + tryingObject + "\n"));
					    	ourPrefs.setNewDashMark(parseInteger(settingConnections.optString("dashMark", "10"),
							"*** Invalid dash mark in JSON object " + tryingObject + "\n"));
					    	ourPrefs.setNewDashGap(parseInteger(settingConnections.optString("dashGap", "10"),
							"*** Invalid dash gap in JSON object " + tryingObject + "\n"));
					    	ourPrefs.setNewDotDashMark1(parseInteger(settingConnections.optString("dotDashMark1", "1"),
							"*** Invalid dot-dash mark 1 in JSON object " + tryingObject + "\n"));
					    	ourPrefs.setNewDotDashGap1(parseInteger(settingConnections.optString("dotDashGap1", "5"),
							"*** Invalid dot-dash gap 1 in JSON object " + tryingObject + "\n"));
					    	ourPrefs.setNewDotDashMark2(parseInteger(settingConnections.optString("dotDashMark2", "10"),
							"*** Invalid dot-dash mark 2 in JSON object " + tryingObject + "\n"));
					    	ourPrefs.setNewDotDashGap2(parseInteger(settingConnections.optString("dotDashGap2", "10"),
							"*** Invalid dot-dash gap 2 in JSON object " + tryingObject + "\n"));
					    	ourPrefs.setArrowLength(parseInteger(settingConnections.optString("arrowLength", "8"),
							"*** Invalid arrow length in JSON Object " + tryingObject + "\n"));
					    	ourPrefs.setArrowTail(parseInteger(settingConnections.optString("arrowTail", "3"),
							"*** Invalid arrow tail in JSON Object " + tryingObject + "\n"));
					    	ourPrefs.setArrowWidth(parseInteger(settingConnections.optString("arrowWidth", "3"),
							"*** Invalid arrow width in JSON Object " + tryingObject + "\n"));
						ourPrefs.setCurveConnectionsChoice(parseBoolean(settingConnections.optString("curvedLines","false"),
						    "Invalid boolean for curved connections in JSON object " + tryingObject + "\n"));
					    	// The Bezier control values are parsed as doubles; a bad value logs an
					    	// ERROR and gives 0.0.
					    	ourPrefs.setBezierCtrlX(parseDouble(settingConnections.optString("bezierX", "0.5"),
							"*** Invalid Bezier Control X in JSON object " + tryingObject + "\n"));
					    	ourPrefs.setBezierCtrlY(parseDouble(settingConnections.optString("bezierY", "0.2"),
							"*** Invalid Bezier Control Y in JSON object " + tryingObject + "\n"));
						prefsCount++;
					}
				}

				tryingObject = "settingTimeAxis";
				// The time axis group only yields its font.
				JSONObject settingTimeAxis = settings.optJSONObject("settingTimeAxis");
				if (fileType == ReadImport.READ) {
					if (settingTimeAxis != null) {
						String font = settingTimeAxis.optString("font", "serif");
						int size = parseInteger(settingTimeAxis.optString("size", "10"),
							"*** Invalid font size in JSON object " + tryingObject + "\n");
						boolean bold = parseBoolean(settingTimeAxis.optString("bold","false"),
							"*** Invalid boolean for bold in JSON object " + tryingObject + "\n");
						boolean italic = parseBoolean(settingTimeAxis.optString("italic","false"),
							"*** Invalid boolean for italic in JSON object " + tryingObject + "\n");
						timeAxisFont = new Font(font, ourPrefs.getStyleFromBoolean(bold, italic), size);
						prefsCount++;
					}
				}

				tryingObject = "settingRowLabels";
				// The row labels group only yields its font.
				JSONObject settingRowLabels = settings.optJSONObject("settingRowLabels");
				if (fileType == ReadImport.READ) {
					if (settingRowLabels != null) {
						String font = settingRowLabels.optString("font", "serif");
						int size = parseInteger(settingRowLabels.optString("size", "10"),
							"*** Invalid font size in JSON object " + tryingObject + "\n");
						boolean bold = parseBoolean(settingRowLabels.optString("bold","false"),
							"*** Invalid boolean for bold in JSON object " + tryingObject + "\n");
						boolean italic = parseBoolean(settingRowLabels.optString("italic","false"),
							"*** Invalid boolean for italic in JSON object " + tryingObject + "\n");
						rowLabelsFont = new Font(font, ourPrefs.getStyleFromBoolean(bold, italic), size);				
						prefsCount++;
					}
				}
				
				// The fonts go into the array in a fixed order, and setFontsFromFile receives them
				// by position, so changing the order would give fonts to the wrong elements.
				Font[] fList = {timelineNamesFont, timelineSegmentFont, timelineAgesFont,
					    eventNamesFont, untimedEventsFont, connectionsFont, timeAxisFont, rowLabelsFont};
				if (fileType == ReadImport.READ) {
					ourPrefs.setFontsFromFile(fList);
				}

				tryingObject = "settingReports";
				// The reports group is applied only in READ. All flags default to true except
				// missingConnectionName, which defaults to false; missingConnectionTags is an
				// integer with default 1.
				if (fileType == ReadImport.READ && settings.optJSONObject("settingReports") != null) {
					JSONObject settingReports = settings.optJSONObject("settingReports");
					ourPrefs.setSummaryIntro(parseBoolean(settingReports.optString("summaryIntroduction", "true"),
						"*** Invalid boolean for summary introduction in JSON object " + tryingObject + "\n"));
					ourPrefs.setSummaryDescription(parseBoolean(settingReports.optString("summaryDescription","true"),
						"*** Invalid boolean for summary description in JSON object " + tryingObject + "\n"));
					ourPrefs.setSummaryUntimed(parseBoolean(settingReports.optString("summaryUntimedEvents", "true"),
						"*** Invalid boolean for summary untimed events in JSON object " + tryingObject + "\n"));
					ourPrefs.setSummaryLinks(parseBoolean(settingReports.optString("summaryLinks", "true"),
						"*** Invalid boolean for summary links in JSON object " + tryingObject + "\n"));
					ourPrefs.setSummaryTags(parseBoolean(settingReports.optString("summaryTags", "true"),
						"*** Invalid boolean for summary tags in JSON object " + tryingObject + "\n"));					
					ourPrefs.setSummaryIcons(parseBoolean(settingReports.optString("summaryIcons", "true"),
						"*** Invalid boolean for summary icons in JSON object " + tryingObject + "\n"));
					ourPrefs.setSummaryTlEventList(parseBoolean(settingReports.optString("summaryTimelineEventList", "true"),
						"*** Invalid boolean for summary timeline event list in JSON object " + tryingObject + "\n"));
					ourPrefs.setSummaryConnections(parseBoolean(settingReports.optString("summaryConnections", "true"),
						"*** Invalid boolean for summary connections in JSON object " + tryingObject + "\n"));
					ourPrefs.setSummaryStats(parseBoolean(settingReports.optString("summaryStatistics", "true"),
						"*** Invalid boolean for summary statistics in JSON object " + tryingObject +"\n"));
					ourPrefs.setSummaryOmitEmpty(parseBoolean(settingReports.optString("summaryOmitEmpty", "true"),
						"*** Invalid boolean for summary omit empty in JSON object " + tryingObject +"\n"));
					ourPrefs.setSummaryFilter(parseBoolean(settingReports.optString("summaryFilter", "true"),
						"*** Invalid boolean for summary filter in JSON object " + tryingObject +"\n"));
					ourPrefs.setXrefColours(parseBoolean(settingReports.optString("xRefColours", "true"),
						"*** Invalid boolean for cross-reference colours in JSON object " + tryingObject +"\n"));
					ourPrefs.setXrefIcons(parseBoolean(settingReports.optString("xRefIcons", "true"),
						"*** Invalid boolean for cross-reference icons in JSON object " + tryingObject +"\n"));
					ourPrefs.setMissingDescription(parseBoolean(settingReports.optString("missingDescription", "true"),
						"*** Invalid boolean for missing description in JSON object " + tryingObject +"\n"));
					ourPrefs.setMissingLinks(parseBoolean(settingReports.optString("missingLinks", "true"),
						"*** Invalid boolean for missing links in JSON object " + tryingObject +"\n"));
					ourPrefs.setMissingTags(parseBoolean(settingReports.optString("missingTags", "true"),
						"*** Invalid boolean for missing tags in JSON object " + tryingObject +"\n"));
					ourPrefs.setMissingCnName(parseBoolean(settingReports.optString("missingConnectionName", "false"),
						"*** Invalid boolean for missing connection name in JSON object " + tryingObject +"\n"));
					ourPrefs.setMissingCnTags(parseInteger(settingReports.optString("missingConnectionTags", "1"),
						"*** Invalid number for missing connection tags in JSON object " + tryingObject +"\n"));
					ourPrefs.setMissingEmptyRows(parseBoolean(settingReports.optString("missingEmptyRows", "true"),
						"*** Invalid boolean for missing empty rows in JSON object" + tryingObject +"\n"));
					ourPrefs.setMissingStats(parseBoolean(settingReports.optString("missingStatistics", "true"),
						"*** Invalid boolean for missing statistics in JSON object " + tryingObject +"\n"));
					prefsCount++;
				}

				tryingObject = "settingRows";
				// The row settings are read into locals and handed to the preferences in one call,
				// so all four are set together, with gaps defaulting to 5.
				if (fileType == ReadImport.READ && settings.optJSONObject("settingRows") != null) {
					JSONObject settingRows = settings.optJSONObject("settingRows");
					boolean showNumbers = parseBoolean(settingRows.optString("showRowNumbers", "true"),
						"*** Invalid boolean for show numbers in JSON object " + tryingObject + "\n");
					boolean optimiseRows = parseBoolean(settingRows.optString("optimiseRows", "true"),
						"*** Invalid boolean for optimise rows in JSON object " + tryingObject + "\n");
					int minimumXGap = parseInteger(settingRows.optString("minimumXGap", "5"),
						"*** Invalid boolean for minimum X gap in JSON object " + tryingObject + "\n");
					int minimumYGap = parseInteger(settingRows.optString("minimumYGap", "5"),
						"*** Invalid boolean for minimum Y gap in JSON object " + tryingObject + "\n");
					ourPrefs.setRowPreferences(showNumbers, optimiseRows, minimumXGap, minimumYGap);
					prefsCount++;
				}

				tryingObject = "settingPaletteColour";
				// colorFound makes only the first palette entry start a new, empty palette; each
				// later entry is appended, so three entries give a palette of exactly those three
				// colours in file order.
				boolean colorFound = false;
				JSONArray palette = new JSONArray(settings.optJSONArray("settingPaletteColour"));
				if (palette != null) {
					for (int i = 0; i < palette.length(); i++) {
						// Each entry gives a name and a colour string; a string that
						// Utils.colorFromString cannot turn into a colour logs a WARNING and the
						// entry is still added, with Utils.defaultColor.
						JSONObject c = palette.getJSONObject(i);
						String paletteColorName = c.optString("name");
						String color = c.optString("colourRGB");
						Color paletteColor = Utils.colorFromString(color);
        			       		if (paletteColor == null) {
	           	    				log(WARNING,
	           				    "* Invalid Palette color " + color + " in " + tryingObject + "\n");
        				    paletteColor = Utils.defaultColor; // use the default colour instead
           				}								
						// A READ replaces the preferences palette and an IMPORT replaces the
						// import preferences palette; in both cases ourPalette is switched to the
						// new one, so later colour checks use the file's colours.
						if (colorFound == false) {
						// first colour only: start a new palette
							if (fileType == ReadImport.READ) {
								ourPrefs.createEmptyPalette();
								ourPalette = ourPrefs.getPalette();
							} else {
								ourPrefsImport.createEmptyPalette();
								ourPalette = ourPrefsImport.getPalette(); 
							}
							colorFound = true;
						} // if first
						ourPalette.addColorToPalette(new PaletteColor(
								   paletteColorName, paletteColor));
					} // for palette
				}
				log(OK, "Settings read\n");	
			} // settings != null
		
			/* Introduction */

			if (fileType == ReadImport.READ) {
			        // The introduction is taken only in a full READ; optString gives an empty
			        // string for a missing text, so an absent key clears the matching GUI text.
			        tryingObject = "intro";
				JSONObject introObject = cdDataJSONObject.optJSONObject("intro");
				if (introObject != null) {
				    tryingObject = "introduction";
				    ourGUI.setIntroText(introObject.optString("introduction"));
					tryingObject = "techDetails";
				    ourGUI.setTechText(introObject.optString("techDetails"));			
                }
				// This line is logged whether or not an intro object was found.
				log(OK, "Introductioin read\n");	

			}
			/*
			 * Events and timeline events in the file
			 *  - we need to read timelines first, so timeline events can find them
			 */
			tryingObject = "events";
			// Events are read in two passes over the same array: the first reads only timelines,
			// so that timeline events in the second pass can find their timeline by name.
			JSONArray events = new JSONArray(cdDataJSONObject.optJSONArray("events"));
			if (events != null) {
				for (int i=0; i < events.length(); i++) {
					JSONObject ev = events.getJSONObject(i);
		    		// Every event entry needs a "type" key; getString throws JSONException if it
		    		// is missing, ending the whole read.
		    		String eTypeString = ev.getString("type");
					if (eTypeString.toUpperCase(Locale.ENGLISH).equals("TIMELINE")) {		
	                	readJSONEvent(ev);	
					}
				}
				// The second pass reads every entry whose type is not exactly "TIMELINE".
				for (int i=0; i < events.length(); i++) {
					JSONObject ev = events.getJSONObject(i);
					if (ev.get("type").equals("TIMELINE")) {
						//do nothing
					} else {
		               	readJSONEvent(ev);
	                }
				}
			}
			
			/*
			 * Connections
			 */

			tryingObject = "connections";
			// Each connection is checked field by field; lineErrors is reset per connection, and
			// any ERROR logged while reading it keeps it from being stored.
			JSONArray connections = new JSONArray(cdDataJSONObject.optJSONArray("connections"));
			if (connections != null) {
				for (int i=0; i < connections.length(); i++) {
					JSONObject cn = connections.getJSONObject(i);
					lineErrors = 0;
					// The numeric index is turned into text because it forms part of the
					// connection ID built by Connection.makeID.
					String cIndex = String.valueOf(cn.getInt("index"));
					if (cIndex == null) {
					    log(WARNING, "* Invalid Connection index " + cIndex + "in JSON object " + 
						tryingObject + " not found\n");
					}
					// Name and colour are required keys; a colour missing from the palette logs a
					// WARNING and is replaced by the palette's first colour name.
					String cName = cn.getString("name");
					String cColor = cn.getString("colour");
					if (!ourPalette.paletteColorExists(cColor)) {
					    log(WARNING, "* Connection color " + cColor + "in JSON object " + tryingObject + " not found in palette\n");
					    cColor = ourPalette.getColorName(0);		//if the colour is not available, choose first on list
				    }
					Event cSourceEvent= null;
					String src = cn.getString("sourceEvent");
					// An empty source name logs an ERROR, so the connection is not stored.
					if (src != null && !src.isEmpty() && !src.equals("")) {
					    cSourceEvent = ourEventData.getEventByName(src);
					    if (cSourceEvent == null) {
						log(ERROR, "***  Source Event reference " + src + " in JSON object " + tryingObject + " not found\n");
                    }
					} else {
						log(ERROR, "***  Empty Source Event reference in JSON object " + tryingObject + "\n");
					}

					// The four connection dates are optional: a missing or empty value stays null
					// with no message, while text that dayFormatter cannot parse also gives null
					// but logs an ERROR.
					LocalDate cSrcEarlyDate = null;
					String sED = cn.optString("sourceEarlyDate");
					if (sED != null && !sED.isEmpty() && !sED.equals("")) {
						try {
							cSrcEarlyDate = LocalDate.parse(sED,
									dayFormatter);
	   					} catch (DateTimeParseException f) {
							cSrcEarlyDate = null;
						}
						if (cSrcEarlyDate == null) {
							log(ERROR,
									"***  Invalid source early start date " + sED
									            + " in JSON object " + tryingObject + "\n");
						}
					}

					LocalDate cSrcLateDate = null;
					String sLD = cn.optString("sourceLateDate");
					if (sLD != null && !sLD.isEmpty() && !sLD.equals("")) {
						try {
							cSrcLateDate = LocalDate.parse(sLD,
									dayFormatter);
						} catch (DateTimeParseException f) {
							cSrcLateDate = null;
						}
						if (cSrcLateDate == null) {
							log(ERROR, "***  Invalid source late start date " + sLD
									             + " in JSON object " + tryingObject + "\n");
						}
					}
					
					Event cDestEvent = null;
					// The destination is resolved like the source: an empty name or a name not
					// among the events read so far logs an ERROR.
					String dst = cn.getString("destinationEvent");
					if (dst != null && !dst.isEmpty() && !dst.equals("")) {
					    cDestEvent = ourEventData.getEventByName(dst); 
						if (cDestEvent == null) {
						    log(ERROR, "***  Destination Event reference " + dst + " in JSON object " + tryingObject + " not found\n");			
						}	
                	} else {
						log(ERROR, "***  Empty Destination Event reference in JSON object " + tryingObject + "\n");
					}
					
					
					LocalDate cDstEarlyDate = null;
					String dED = cn.optString("destinationEarlyDate");
					if (dED != null && !dED.isEmpty() && !dED.equals("")) {
						try {
							cDstEarlyDate = LocalDate.parse(dED,
									dayFormatter);
	   					} catch (DateTimeParseException f) {
							cDstEarlyDate = null;
						}
						if (cDstEarlyDate == null) {
							log(ERROR,
									"***  Invalid destination early start date " + dED
									            + " in JSON object " + tryingObject + "\n");
						}
					}

					LocalDate cDstLateDate = null;
					String dLD = cn.optString("destinationLateDate");
					if (dLD != null && !dLD.isEmpty() && !dLD.equals("")) {
						try {
							cDstLateDate = LocalDate.parse(dLD,
									dayFormatter);
						} catch (DateTimeParseException f) {
							cDstLateDate = null;
						}
						if (cDstLateDate == null) {
							log(ERROR, "***  Invalid destination late start date " + dLD
									             + " in JSON object " + tryingObject + "\n");
						}
					}		

					// Line type must be one of the exact upper-case names; anything else logs an
					// ERROR and leaves the type null, which keeps the connection out.
					Connection.LineType cLineType = null;
					String lt = cn.getString("lineType");
					switch(lt) {
						case "DIRECT": cLineType = Connection.LineType.DIRECT; break;
						case "WAVY": cLineType = Connection.LineType.WAVY;  break;
						case "HELIX": cLineType = Connection.LineType.HELIX; break;
						default:
							log(ERROR, "***  Invalid line type " + lt + " in JSON object " + tryingObject + "\n"); 
					}

					// Dash type follows the same rule, with four accepted names.
					Connection.DashType cDashType = null;
					String dt = cn.getString("dashType");
					switch(dt) {
						case "PLAIN": cDashType = Connection.DashType.PLAIN; break;
						case "DOT_DASH": cDashType = Connection.DashType.DOT_DASH; break;
						case "DOT": cDashType = Connection.DashType.DOT; break;
						case "DASH": cDashType = Connection.DashType.DASH; break;
						default:
							log(ERROR, "***  Invalid dash type " + dt + " in JSON object " + tryingObject + "\n"); 
					}
					
										
					// The flags and coordinates from here on are required; getBoolean and
					// getDouble throw JSONException when a key is missing or of the wrong kind,
					// which aborts the whole read rather than only this connection.
					boolean cArrowForwardIn = cn.getBoolean("arrowForward");
					Connection.FwdArrow cArrowForward = FwdArrow.NO_FWD_ARROW;
					if (cArrowForwardIn) {
						cArrowForward = Connection.FwdArrow.FWD_ARROW;
					}

					boolean cArrowBackIn = cn.getBoolean("arrowBack");
					Connection.BckArrow cArrowBack = BckArrow.NO_BCK_ARROW;
					if (cArrowBackIn) {
						cArrowBack = Connection.BckArrow.BCK_ARROW;
					}

					boolean cCurveIn = cn.getBoolean("curve");
					Connection.Curve cCurve = Connection.Curve.STRAIGHT;
					if (cCurveIn) {
						cCurve = Connection.Curve.CURVED;
					}

					double cBezCtrlX = cn.getDouble("bezierCtrlX");
					double cBezCtrlY = cn.getDouble("bezierCtrlY");

					boolean cShowAtSrcIn = cn.getBoolean("showAtSource");
					Connection.ShowNameAtSrc cShowAtSrc = ShowNameAtSrc.NO_NAME_AT_SRC;
					if (cShowAtSrcIn) {
						cShowAtSrc = Connection.ShowNameAtSrc.NAME_AT_SRC;
					}

					double srcX = cn.getDouble("srcPosX");
					double srcY = cn.getDouble("srcPosY");
					Point2D.Double cSrcPos = new Point2D.Double(srcX,srcY);

					boolean cShowAtDstIn = cn.getBoolean("showAtDestination");
					Connection.ShowNameAtDst cShowAtDst = ShowNameAtDst.NO_NAME_AT_DST;
					if (cShowAtDstIn) {
						cShowAtDst = Connection.ShowNameAtDst.NAME_AT_DST;					
					}

					double dstX = cn.getDouble("dstPosX");
					double dstY = cn.getDouble("dstPosY");
					Point2D.Double cDstPos = new Point2D.Double(dstX,dstY);			
					
					// For example, a source early date of 2000-05-01 with a late date of
					// 2000-04-01 logs an ERROR here, so the connection is not stored.
					if (cSrcLateDate != null && cSrcEarlyDate != null
							&& cSrcLateDate.isBefore(cSrcEarlyDate)) {
						log(ERROR,
								"***  Connection source late date is before early date in "
									            + tryingObject + "\n");
					}

					if (cDstLateDate != null && cDstEarlyDate != null
							&& cDstLateDate.isBefore(cDstEarlyDate)) {
						log(ERROR,
								"***  Connection destination late date is before early date  in"
										           + tryingObject + "\n");
					}
					
					
					/* Only store the connection if no errors were logged and its ID is new */
					Connection newConnection = null;
					// When no ERROR was logged for this connection, its source and destination
					// were both found, so their names can be used to build the ID. A duplicate ID
					// logs an ERROR, which raises lineErrors again so the inner test keeps the
					// copy out.
					if (lineErrors == 0) {
					    if (ourConnections.getConnectionByID(Connection.makeID(cSourceEvent.getName(), cIndex, cDestEvent.getName())) != null) {
						log(ERROR, "***  Connection with the same ID already exists from " + cSourceEvent.getName() + " and " + cDestEvent.getName() + "in JSON object " + tryingObject + "\n");
					    }
					if (lineErrors == 0) {
					    newConnection = new Connection(cIndex, cName, cColor, cSourceEvent,
							    cSrcEarlyDate, cSrcLateDate, cDestEvent,
							    cDstEarlyDate, cDstLateDate, cLineType,
							    cDashType, cArrowForward, cArrowBack,
							    cCurve, cBezCtrlX, cBezCtrlY, cShowAtSrc,
							    cSrcPos, cShowAtDst, cDstPos);
						// The connection is stored before its tags and links are read, so an ERROR
						// logged for a bad link afterwards only adds to the counts and does not
						// remove it.
						ourConnections.addConnection(newConnection);
					    	// Tags are separated by single spaces; split with -1 keeps empty
					    	// pieces from runs of spaces, and these are skipped. For example, "war
					    	// trade" splits into "war", "" and "trade", and only the two words are
					    	// added.
					    	String tagsRaw = cn.optString("tags");
					    	if (tagsRaw != null && !tagsRaw.isBlank() && !tagsRaw.isEmpty()) {
							TagList cnTags = newConnection.getTags();
							String[] tags = tagsRaw.split(" ", -1);
							if (tags != null) {
					    		for (int j = 0; j < tags.length; j++) {
									if (!tags[j].equals("")) {
										cnTags.addTag(tags[j]);
							    	// Tags go into the master list only in READ mode; an import
							    	// keeps them on the connection alone.
							    	if (fileType == ReadImport.READ) {
							    		masterTagList.addTag(tags[j]);
									}
		    						} // if tag text not blank
								} // for tags
	    					} // if tags
						} // tags text not blank

					// Connection descriptions use the same key as event descriptions.
					newConnection.setDescription(cn.optString("description"));
					// Each link needs linkText and linkURL. The URL is tested by converting it to
					// a URI, then to a URL and back; a failure logs an ERROR, but the link is
					// still added as written.
					JSONArray linksArray = cn.optJSONArray("links");
					if (linksArray != null) {
					    for (int j=0; j < linksArray.length(); j++) {		
						JSONObject linkObject = linksArray.getJSONObject(j);
						String text = linkObject.getString("linkText");
						String url = linkObject.getString("linkURL");

						try {
	    						URI testURI = new URI(url); //test url
	    						URL testURL = testURI.toURL(); // test url
	    						testURI = testURL.toURI();
						} catch (URISyntaxException urie) {
    							log(ERROR,"*** Invalid URI " + url + " in JSON object " + tryingObject + "\n");
						} catch (MalformedURLException urle) {
    							log(ERROR,"*** Invalid URL " + url + " in JSON object " + tryingObject + "\n");
						}
					newConnection.getLinks().add(new Link(text, url));						
					} // for links
					} // if links
				} // no line errors or duplicates
				} // if line errors or duplicates
				// The OK line appears only for stored connections; a rejected one shows only its
				// ERROR lines.
				if (newConnection != null) {
					log(OK, "CONNECTION " + newConnection.getNiceID() + " read\n");
				}
				} // for connections
				} // if connections

			// Saved filters are read only in READ mode. Every key used here is required, and
			// getBoolean or getString throws JSONException when a key is missing.
			if (fileType == ReadImport.READ) {
				tryingObject="filters";
				JSONArray filters = new JSONArray(cdDataJSONObject.optJSONArray("filters"));
					for (int i=0; i < filters.length(); i++) {
						JSONObject filterObject = filters.getJSONObject(i);
						Filter filter = new Filter();
						
						filter.setName(filterObject.getString("name"));
					        filter.setShowNoTags(filterObject.getBoolean("showNoTags"));
					        filter.setShowTimelines(filterObject.getBoolean("showTimelinsOfEvents"));
						filter.setHideConnections(filterObject.getBoolean("hideConnections"));
						filter.setHideCnNames(filterObject.getBoolean("hideConnectionNames"));
						filter.setHideEmptyRows(filterObject.getBoolean("hideEmptyRows"));
						filter.setDescription(filterObject.getString("description"));
						JSONArray stages = new JSONArray(filterObject.getJSONArray("stages"));
						for (int j=0; j < stages.length(); j++) {
							JSONObject stage = stages.getJSONObject(j);
							// Logic and operation are matched by exact enum name through valueOf,
							// which throws IllegalArgumentException for an unknown name; neither
							// catch clause of this method handles that exception.
							Logic logic = FilterEditor.Logic.valueOf(stage.getString("logic"));
							Operation op = FilterEditor.Operation.valueOf(stage.getString("operation"));
							TagList taglist = new TagList();
							// Each stage's tags arrive as one string and are parsed by
							// setTagListFromString into a new TagList for that stage.
							taglist.setTagListFromString(stage.getString("tags"));
							filter.addStageSaved(logic, op, taglist);
						}
						// Each filter is added to the GUI's saved filter data as soon as it has
						// been built.
						ourGUI.getSavedFilterData().addSavedFilter(filter);
					}
					log(OK, "Filters read\n");	
				}
			
			// Rows 
			if (fileType == ReadImport.READ) {
			   tryingObject="rows";
			   // Rows are read after the events, whose placement may already have created rows.
			   // newLast is the shortfall, and the list is padded to at least one row per entry:
			   // for example, 5 entries and 3 existing rows append 2, while 2 entries and 3 rows
			   // append none.
			   JSONArray rows = new JSONArray(cdDataJSONObject.optJSONArray("rows"));
			   if (rows.length() > 0) {
			       int newLast = rows.length() - ourRowData.getSize();
			       for (int i=0; i < newLast; i++) {
					Row newRow = new Row();
					ourRowData.appendRow(newRow);
				    }
				for (int i = 0; i < rows.length(); i++) {
	    				JSONObject row = rows.getJSONObject(i);
					// Each entry sets the keep-empty flag of the row it names; an index outside
					// the current row count logs an ERROR and the entry is skipped.
					int idx = row.getInt("rowIndex");
					if (idx < 0 || idx >= ourRowData.getSize()) {
					    log(ERROR, "*** Invalid row index " + idx + " in object " + tryingObject +" for " + ourRowData.getSize()
						 + " existing rows.\n");
					    continue;
					}
					boolean keepEmpty = row.getBoolean("keepEmpty");
					ourRowData.getRowByIndex(idx).setKeepRowEmpty(keepEmpty);
				}
			    log(OK, "Rows read\n");
			   }
			} // if rows read
			  
			if (fileType == ReadImport.READ) {
				tryingObject="exportHTML";
				// When the exportHTML object is present, its folder, subdirs and width keys are
				// required; the OK line is logged even when the object is absent.
				JSONObject export = cdDataJSONObject.optJSONObject("exportHTML");
				if (export != null) {
					String folder = export.getString("folder");
					ourGUI.getHTMLDialog().setHTMLPrimaryPath(folder);
					boolean subs = export.getBoolean("subdirs");
					ourGUI.getHTMLDialog().setHTMLSubdirs(subs);					
					Integer width = export.getInt("width");
					ourGUI.getHTMLDialog().setHTMLWidth(width);					
				}

				log(OK, "Export HTML parameters read\n");
			}

			if (fileType == ReadImport.READ) {
				// setFontFields runs after every settings group has been applied, so it works on
				// the final values.
				ourPrefs.setFontFields();
				// No settings group was applied, so the save-preferences choice is switched off
				// for this file.
				if (prefsCount == 0) {
					ourPrefs.setSavePrefsChoice(false); // Old file
				}

				// do lastly, after palette & fonts read
				ourPrefs.updatePaletteAfterRead();
			} else {
				// In IMPORT mode only the import preferences palette is refreshed; the main
				// preferences are left unchanged.
				ourPrefsImport.updatePaletteAfterRead();
			}

		} catch (IOException e) {
			JOptionPane.showMessageDialog(mainFrame,
					"Input File: IO Exception reading JSON file: "
							+ e.getMessage());
			return false;
		} catch (JSONException e) {
			// The dialog names the section in tryingObject; for example, a connection missing
			// "arrowForward" reports JSON-Object connections.
			loggingScrollPane.endLog();
			JOptionPane.showMessageDialog(mainFrame,
					"Input File: JSON Exception reading JSON file: "
							+ e.getMessage()+" JSON-Object "+tryingObject);
			return false;
		} finally {
			// The finally block runs on every exit from the try; returning false from it on a
			// close failure replaces any result returned earlier.
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException f) {
				JOptionPane.showMessageDialog(
						mainFrame,
						"Input File: IO Exception closing JSON input file"
								+ f.getMessage());
				return false;
			}
		} // finally
		// By now the reader has been closed in the finally block; closing a BufferedReader a
		// second time has no effect.
		try {
			if (in != null)
				in.close();
		} catch (IOException f) {
			JOptionPane.showMessageDialog(mainFrame,
					"Input File: IO Exception closing input file"
							+ f.getMessage());
			return false;
		}

		// The final count includes every ERROR reported through log, including entries that were
		// stored anyway, such as events with bad optional dates.
		log(OK, "Completed with " + errorCount + " errors.\n");
		loggingScrollPane.endLog();
		// The log window closes by itself only when the user did not ask to keep logs and no
		// errors were counted.
		if (!ourPrefs.getLogChoice() && errorCount == 0) {
			loggingScrollPane.dispose(); // Otherwise stayed till user acts.
			ourGUI.getWindowManager().closeWindow();
		}

		/*
		 * Now all data should have been read
		 */
		ourEventData.sortEventsByStart();

		// Finally, sort the event lists of the timelines
		for (int i = 0; i < ourEventData.getTotalNumberOfEvents(); i++) {
			// Each timeline event sorts its timeline's event list, so a timeline with several
			// events has its list sorted more than once; the outcome is the same.
			Event event = ourEventData.getEventByIndex(i);
			if (event.getEventType() == EventType.TIMELINE_EVENT) {
				if (event.getEventTimeline().getTlEventList() != null) {
					event.getEventTimeline().getTlEventList()
							.sortEventsByStart();
				}
			}
		}
		// Reaching this point means the file was opened, parsed and closed; individual entries may
		// still have been dropped with logged errors.
		return true;
   	} // readDataFile()

	/**
	 * Builds one Event from a JSON object, checking its type, name, colour, dates, icons, row,
	 * tags, links and, for timelines, segments, then stores it in ourEventData. The method returns
	 * without storing on an unknown type or a bad early start date, and removes the event again
	 * when a timeline event's timeline cannot be found.
	 */
	private void readJSONEvent(JSONObject ev) {
		CommonData.EventType eType = null;
		String eTypeString = ev.getString("type");
		// Locale.ENGLISH keeps the type match independent of the user's locale; an unknown type
		// logs an ERROR and the event is left out.
		switch (eTypeString.toUpperCase(Locale.ENGLISH)) {
		case "TIMELINE_EVENT":
			eType = CommonData.EventType.TIMELINE_EVENT;
			break;
		case "GENERAL_EVENT":
			eType = CommonData.EventType.GENERAL_EVENT;
			break;
		case "UNTIMED":
			eType = EventType.UNTIMED;
			break;
		case "TIMELINE":
			eType = CommonData.EventType.TIMELINE;
			break;
		default:
			log(ERROR, "*** Invalid event type " + eTypeString + ", event left out\n");
			return;
		}

		// Name and colour are required keys; a missing one throws JSONException and ends the whole
		// read.
		String eName = ev.getString("name");
		String eColor = ev.getString("colour");

		// An unknown colour name logs a WARNING and falls back to the first colour name in the
		// current palette.
		if (!ourPalette.paletteColorExists(eColor)) {
			log(WARNING, "* Event color " + eColor + " in " + eTypeString
					+ " not found in palette\n");
			eColor = ourPalette.getColorName(0); // default to first on list if
													// not set
		}

		// Every type except UNTIMED needs a parsable earliestStartDate; an invalid one logs an
		// ERROR and the event is dropped, and a missing key throws JSONException.
		LocalDate eStartDate = null;
		if (!eType.equals(CommonData.EventType.UNTIMED)) {
			try {
				eStartDate = LocalDate.parse(ev.getString("earliestStartDate"),
						dayFormatter);
			} catch (DateTimeParseException f) {
				eStartDate = null;
			}
			if (eStartDate == null) {
				log(ERROR, "***  Invalid event early start date in "
						+ eTypeString + " " + eName + ", event left out\n");
				return;
			}
		}
		// The three remaining dates are optional: a missing value stays null with no message, and
		// an unparsable value logs an ERROR but the event is still kept.
		LocalDate lStartDate = null;
		String lSD = ev.optString("latestStartDate");
		if (lSD != null && !lSD.isEmpty()) {
			try {
				lStartDate = LocalDate.parse(lSD, dayFormatter);
			} catch (DateTimeParseException f) {
				lStartDate = null;
			}
			if (lStartDate == null) {
				log(ERROR, "***  Invalid event late start date in "
						+ eTypeString + "\n");
			}
		}
		LocalDate eEndDate = null;
		String eED = ev.optString("earliestEndDate");
		if (eED != null && !eED.isEmpty()) {
			try {
				eEndDate = LocalDate.parse(eED, dayFormatter);
			} catch (DateTimeParseException f) {
				eEndDate = null;
			}
			if (eEndDate == null) {
				log(ERROR, "***  Invalid event early end date in "
						+ eTypeString + "\n");
			}
		}
		LocalDate lEndDate = null;
		String lED = ev.optString("latestEndDate");
		if (lED != null && !lED.isEmpty()) {
			try {
				lEndDate = LocalDate.parse(lED, dayFormatter);
			} catch (DateTimeParseException f) {
				lEndDate = null;
			}
			if (lEndDate == null) {
				log(ERROR, "***  Invalid event late end date in " + eTypeString
						+ "\n");
			}
		}

		// The icon is looked up by file name under the icons folder; if no such file exists a
		// WARNING is logged and the event simply has no icon.
		ImageIcon sIcon = null;
		String iconRaw = ev.optString("startIcon");
		if (iconRaw != null && !iconRaw.isBlank() && !iconRaw.isEmpty()) {
			sIcon = iconFromFile(iconRaw);
			if (sIcon == null) {
				log(WARNING, "* Invalid start icon in " + eTypeString + "\n");
			}
		}

		// Only timelines read an end icon; other types keep it null.
		ImageIcon eIcon = null;
		if (eType.equals(CommonData.EventType.TIMELINE)) {
			iconRaw = ev.optString("endIcon");
			if (iconRaw != null && !iconRaw.isBlank() && !iconRaw.isEmpty()) {
				eIcon = iconFromFile(iconRaw);
				if (eIcon == null) {
					log(WARNING, "* Invalid end icon in " + eTypeString + "\n");
				}
			}
		}

		// Boolean.parseBoolean gives true only for "true" in any case; anything else, including a
		// misspelling, quietly gives false with no log line.
		boolean firstFit = Boolean.parseBoolean(ev.optString("firstFit", "false"));
		// Check dates are in order
		if (lStartDate != null && eStartDate != null
				&& lStartDate.isBefore(eStartDate)) {
			// These order checks only log; the event is still built and stored. For example, an
			// early start of 1900-01-01 with an early end of 1899-12-31 logs an ERROR for the end
			// date being before the start.
			log(ERROR, "***  Event late start date " + lStartDate
					+ " is before early start " + eStartDate + " in JSON object " + eTypeString + "\n");
		}

		if (lEndDate != null && eEndDate != null
				&& lEndDate.isBefore(eEndDate)) {
			log(ERROR, "***  Event late end date " + lEndDate
					+ " is before early end " + eEndDate + " in JSON object " + eTypeString + "\n");
		}

		if (eEndDate != null && eStartDate != null
				&& eEndDate.isBefore(eStartDate)) {
			log(ERROR, "***  Event end date " + eEndDate
					+ " is before start " + eStartDate + " in JSON object " + eTypeString + "\n");
		}
		if (eEndDate != null && lStartDate != null
				&& eEndDate.isBefore(lStartDate)) {
			log(ERROR, "***  Event end date " + eEndDate
					+ " is before late start " + lStartDate + " in JSON object " + eTypeString + "\n");
		}

		/*
		 * Now set details common to all events that need to be checked
		 */
		Dates checkedDates = new Dates(eStartDate, lStartDate, eEndDate,
				lEndDate);

		// The event starts with sequence number 0; only UNTIMED events then read
		// untimedSequenceNo, a required key for them, and set it.
		Event tmpEvent = new Event(eType, eName, eColor, 0, checkedDates,
				sIcon, eIcon, null);

		int sequenceNo = 0; // defer setting sequence number
		if (eType == CommonData.EventType.UNTIMED) {
			sequenceNo = ev.getInt("untimedSequenceNo");
		
		/*
		 * Now set details common to all events
		 */
		    if (eType.equals(CommonData.EventType.UNTIMED)) {
			   tmpEvent.setSequenceNo(sequenceNo);
		    }	
		
            }
		
		// firstFit is set for every type, after the sequence number.
		tmpEvent.setFirstFit(firstFit);
		
		/*
		 * Now the Event structure for the Event as in the file
		 */
		if (fileType == ReadImport.READ) {
			// Row placement happens only in READ and only for timelines and general events. A
			// missing or non-numeric row logs an ERROR through parseInteger and gives row 0, while
			// -1 means a new row after the current last one.
			if (eType.equals(EventType.TIMELINE) || eType.equals(EventType.GENERAL_EVENT)) {
				int evRowIdx = parseInteger(ev.optString("row"),"*** Invalid row in JSON object "+ eTypeString +"\n");
				if (evRowIdx == -1) { // -1 means start a new row
					evRowIdx = ourRowData.getSize();
				}

				// up to requested row must exist
				for (int j = ourRowData.getSize(); j <= evRowIdx; j++) {
					Row newRow = new Row();
					ourRowData.insertRow(newRow, j);
				}

				// If the event's dates clash with events already in that row, allowing the minimum
				// X gap, it is moved to a newly appended row instead of being dropped.
				if (!ourRowData.areEvDatesFreeInRow(tmpEvent, tmpEvent.getDates().getEarlyStartDate(),
			      tmpEvent.getDates().getRealEndDate(), ourGUI.getPreferences().getRowMinXGap(), evRowIdx)) {
				    log(WARNING, "*** Event " + tmpEvent.getName() + " will not fit in row " + evRowIdx + " moved to end\n");
				    ourRowData.insertRow(new Row(), ourRowData.getSize());
				    evRowIdx = ourRowData.getSize() -1;				
				}

				ourRowData.addEventToRow(tmpEvent, ourPrefs.getRowMinXGap(), evRowIdx); // adds the event
				// always to SAME row

			}
		}

		TagList evTags = tmpEvent.getTags();

		// Tags are handled as for connections: a missing key gives an empty string, which splits
		// into one empty piece and adds nothing.
		String[] tags = ev.optString("tags").split(" ", -1); 
		
		if (tags != null) {
			for (int j=0; j < tags.length; j++) {
					if (!tags[j].equals("")) {
						evTags.addTag(tags[j]);
						if (fileType == ReadImport.READ) {
							masterTagList.addTag(tags[j]);
						}
					} 
			}
	    	}
		
		// The description is optional and is empty when absent.
		tmpEvent.setDescription(ev.optString("description"));
		// Links are checked like connection links; an invalid URL logs an ERROR naming the whole
		// links array, and the link is still added.
		JSONArray linksArray = ev.optJSONArray("links");
		if (linksArray != null) {
			for (int j=0; j < linksArray.length(); j++) {		
				JSONObject linkObject = linksArray.getJSONObject(j);
				String text = linkObject.getString("linkText");
				String url = linkObject.getString("linkURL");
				try {
	    				URI testURI = new URI(url); //test url
	    				URL testURL = testURI.toURL(); // test url
	    				testURI = testURL.toURI();
				} catch (URISyntaxException urie) {
    					log(ERROR,"*** Invalid URI " + url + " in JSON object " + linksArray + "\n");
				} catch (MalformedURLException urle) {
    					log(ERROR,"*** Invalid URL " + url + " in JSON object " + linksArray + "\n");
				}
				tmpEvent.getLinks().add(new Link(text, url));
			}
		}
		
		if (eType.equals(CommonData.EventType.TIMELINE)) {
			// Only timelines carry segments. lineErrors is reset for each segment, and any ERROR
			// logged while reading a segment keeps that segment out while the timeline itself is
			// still stored.
			JSONArray segmentsArray = ev.optJSONArray("segments");
			if (segmentsArray != null) {
				for (int j=0; j < segmentsArray.length(); j++) {		
					JSONObject segmentObject = segmentsArray.getJSONObject(j);
					lineErrors = 0;
					String tmpSegText = segmentObject.getString("text");
					
					/* Check colors in palette */
					String tmpSegFG = segmentObject.getString("colour");
					if (!tmpSegFG.equals("") && !ourPalette.paletteColorExists(tmpSegFG)) {
						log(WARNING, "* Segment foreground color " + tmpSegFG + "in JSON object " + segmentObject + " not found in palette\n");
						tmpSegFG = ourPalette.getColorName(0); // set to first color if not found 
                    			}
					String tmpSegBGouterStart = segmentObject.optString("colourBGouterStart");
					if (!tmpSegBGouterStart.equals("") && !ourPalette.paletteColorExists(tmpSegBGouterStart)) {
						log(WARNING, "* Segment outer background start color " + tmpSegBGouterStart + "in JSON object " + segmentObject + " not found in palette\n");
						tmpSegBGouterStart = ourPalette.getColorName(0); // set to first color if not found 
                    			}					
					String tmpSegBGouterEnd = segmentObject.optString("colourBGouterEnd");
					if (!tmpSegBGouterEnd.equals("") && !ourPalette.paletteColorExists(tmpSegBGouterEnd)) {
						log(WARNING, "* Segment outer background end color " + tmpSegBGouterEnd + "in JSON object " + segmentObject + " not found in palette\n");
					    	tmpSegBGouterEnd = ourPalette.getColorName(0); // set to first color if not found 
                    			}
					String tmpSegBGinner = segmentObject.optString("colourBGinner");
					if (!tmpSegBGinner.equals("") && !ourPalette.paletteColorExists(tmpSegBGinner)) {
						log(WARNING, "* Segment inner background color " + tmpSegBGinner + "in JSON object " + segmentObject + " not found in palette\n");
					    	tmpSegBGinner = ourPalette.getColorName(0); // set to first color if not found 
                   			 }
					
					LocalDate segEStartDate = null;
					try {
						// earliestStartDate and earliestEndDate are required keys; unparsable text
						// logs an ERROR and is replaced by MIN_DATE or MAX_DATE. Because that
						// ERROR raises lineErrors, the segment is then left out at the lineErrors
						// check below.
						segEStartDate = LocalDate.parse(segmentObject.getString("earliestStartDate"), dayFormatter);
					} catch (DateTimeParseException f) {
				    		segEStartDate = null;
					}
					if (segEStartDate == null) {
					    log(ERROR, "***  Invalid segment earliest start date in JSON object " + segmentObject + "\n");
					   segEStartDate = MIN_DATE;
					}

					LocalDate segLStartDate = null;
					// The latest start and end dates are optional: missing or empty stays null,
					// while an invalid value logs an ERROR and is replaced by MIN_DATE or
					// MAX_DATE.
					String segLSD = segmentObject.optString("latestStartDate");
 					if (segLSD != null && !segLSD.isEmpty()) {  
						try {
	    						segLStartDate = LocalDate.parse(segLSD, dayFormatter);
						} catch (DateTimeParseException f) {
			    				segLStartDate = null;
						}

						if (segLStartDate == null) {
							log(ERROR, "***  Invalid segment latest start date in JSON object " + segmentObject + "\n");
						        segLStartDate = MIN_DATE;
						}
					}
					String segEED = segmentObject.getString("earliestEndDate");
					LocalDate segEEndDate = null;
					try {
						segEEndDate = LocalDate.parse(segEED,dayFormatter);
					} catch (DateTimeParseException f) {
				    		segEEndDate = null;
					}
					if (segEEndDate == null) {
						log(ERROR, "***  Invalid segment earliest end date in JSON object " + segmentObject + "\n");
					    	segEEndDate = MAX_DATE;
					}
					LocalDate segLEndDate = null;
					String segLED = segmentObject.optString("latestEndDate");
					if (segLED != null && !segLED.isEmpty()) {  
						try {
	    						segLEndDate = LocalDate.parse(segLED, dayFormatter);
						} catch (DateTimeParseException f) {
			    				segLEndDate = null;
						}
						if (segLEndDate == null) {
							log(ERROR, "***  Invalid timeline latest end date in JSON object " + segmentObject +"\n");
					   		segLEndDate = MAX_DATE;
						}
					}

					/*
					 * Now *optional* fields
					 */
					int segLine = 1;
					// The line number defaults to 1 when the key is missing; text that is not an
					// integer logs an ERROR and gives 0.
					String tmpLine = segmentObject.optString("line","1");
					if (!tmpLine.equals("") && !tmpLine.isEmpty()) {
					   segLine = parseInteger(tmpLine,"*** Invalid segment line number in JSON object "+ segmentObject +"\n");
				        }

					// Check dates are in order

					if (segLStartDate != null && segEStartDate != null
							&& segLStartDate.isBefore(segEStartDate)) {
						log(ERROR, "***  Segment late start date "
								+ segLStartDate + " is before early start " + segEStartDate + "in JSON object " + segmentObject + "\n");
					}

					if (segLEndDate != null && segEEndDate != null
							&& segLEndDate.isBefore(segEEndDate)) {
						log(ERROR, "***  Segment late end date" + segLEndDate
								+ " is before early end date " + segEEndDate + " in JSON object " + segmentObject + "\n");
					}


					if (segEEndDate != null && segEStartDate != null
							&& segEEndDate.isBefore(segEStartDate)) {
						log(ERROR, "***  Segment end date "  + segEEndDate
								+ " is before start date " + segEStartDate + " in JSON object " + segmentObject + "\n");
					}
					// A segment is created only when nothing was logged as an error for it,
					// including the date order checks just above.
					if (lineErrors == 0) {
				    		Dates checkedSegDates = new Dates(segEStartDate,
						    segLStartDate, segEEndDate, segLEndDate);

						// Finally create the segment for this timeline
				    		Segment newSegment = new Segment(ourPrefs, tmpEvent,
						   tmpSegText, tmpSegFG, tmpSegBGouterStart,
						   tmpSegBGouterEnd, tmpSegBGinner, checkedSegDates, segLine);

						// The timeline's segment list is created on its first accepted segment, so
						// a timeline with no valid segments keeps a null list.
						if (tmpEvent.getTlSegmentList() == null) {
					    		SegmentList newSegmentList = new SegmentList(tmpEvent);
					    		tmpEvent.setTlSegmentList(newSegmentList);
					    	        }
						tmpEvent.getTlSegmentList().addSegment(newSegment);		
					}   // if no errors

				}
			}
		}

		/*
		 * Store the event
		 */

		ourEventData.addEvent(tmpEvent);
		
		// The event is stored before its timeline is looked up. If the timeline name is not
		// found, an ERROR is logged and the event is taken out again.
		if (eType.equals(EventType.TIMELINE_EVENT)) {
            		// The timeline is found by the name in timelineOfTimelineEvent, a required
            		// key; the two-pass read puts all timelines in place first, so the order of
            		// entries in the file does not matter.
            		Event eTl = ourEventData.getEventByName(ev.getString("timelineOfTimelineEvent"));
	    		if (eTl == null) {
				log(ERROR, "***  Timeline reference in JSON object " + eTypeString + " not found, " + eName + " left out\n");
				ourEventData.deleteEvent(tmpEvent);
				return;
		    } else {
				// The timeline's own event list is created on its first member; the event also
				// gets a back link to its timeline, which the final sort in readDataFile relies
				// on.
				if (eTl.getTlEventList() == null) {
				    eTl.setTlEventList(new EventData());
		    		}			
				eTl.getTlEventList().addEvent(tmpEvent);
				tmpEvent.setEventTimeline(eTl);
	    		}			
		}

		// Events that were dropped never reach this line, so the OK lines list exactly the events
		// kept.
		log(OK, eType + " " + tmpEvent.getName() + " read\n");

	} // readJSONEvent

	private ImageIcon iconFromFile(String name) {
		// The icons path comes from the GUI's preferences, which a READ may just have set from the
		// file's settingIconsPath.
		String iconPath = ourGUI.getPreferences().getIconsPath();
		if (iconPath.equals("")) {
	    		// A blank icons path falls back to an "icons" folder in the user's home directory.
	    		iconPath = System.getProperty("user.home") + File.separator + "icons"; 
                }
		iconPath = iconPath + File.separator + name;
		
		ImageIcon icon = iconFromPathString(iconPath);
		if (icon != null) {
	    		// The loaded image's reconstructable resources are flushed before the icon is
	    		// returned.
	    		icon.getImage().flush();
		}
		return icon;

	} // iconFromFile

	/**
	 * Returns an icon only when the path names an existing file that is not a directory; otherwise
	 * null. The file contents are not checked here.
	 */
	public static ImageIcon iconFromPathString(String path) {

        	File f = new File(path);
    	    ImageIcon result = null;
    	    if((f.exists()) && !f.isDirectory()) {
	    		ImageIcon icon = new ImageIcon(path);
			// The full path is stored as the icon's description, so it stays with the icon.
			icon.setDescription(path);
			result = icon;
		}
			return result;
	} // iconFromPathString

	/** Log message to screen
	 * 
	 * @param error type of the logged line
	 * @param msg   text to log
	 */
	private void log(LogScrollPane.lineType type, String msg) {
		// logLine returns the number of errors the line counts as; it is added to both the
		// per-item lineErrors and the per-read errorCount.
		int newErrors = loggingScrollPane.logLine(type, msg);
		lineErrors +=newErrors;
		errorCount +=newErrors;
	}

	/**
	 * Convert a string to integer and log error if fails
	 * 
	 * @param in       number as a string
	 * @param errorMsg message to use if fails
	 * @return integer value, or zero if fails
	 */
	private  int parseInteger(String in, String errorMsg) {
		try {
			// Integer.parseInt throws NumberFormatException for null, empty or padded text: "12"
			// gives 12, while " 12" logs the message and gives 0.
			return Integer.parseInt(in);
    	} catch (NumberFormatException e) {
			log(ERROR, errorMsg);
			return 0; // number format
		}
	}

	/**
	 * Convert a string to double and log error if fails
	 * 
	 * @param in       number as a string
	 * @param errorMsg message to use if fails
	 * @return double value, or zero if fails
	 */
	private double parseDouble(String in, String errorMsg) {
		try {
			// Double.parseDouble throws NullPointerException for null rather than
			// NumberFormatException, so both are caught and give 0.0 with an ERROR.
			return Double.parseDouble(in);
		} catch (NumberFormatException|NullPointerException e) {
			log(ERROR, errorMsg);
			return 0.0; // number format
		}
	}

	/**
	 * Convert a string to boolean and log error if fails <br>
	 * Boolean.parseBoolean doesn't do any parsing and fails silently
	 * 
	 * @param in       string, may contain "true" or "false" or neither
	 * @param errorMsg message to use if fails
	 * @return boolean value, or false if fails
	 */
	private boolean parseBoolean(String in, String errorMsg) {
		// Only "true" or "false" in any case are accepted; anything else, such as "yes", logs the
		// message and gives false.
		if (!(in.toLowerCase().equals("true") ||in.toLowerCase().equals("false"))) {
			log(ERROR, errorMsg);
			return false; // not in true/false
		}
		// Boolean.valueOf ignores case, so "TRUE" gives true.
		Boolean result = Boolean.valueOf(in);
		if (result == null) {
			log(ERROR, errorMsg);
			return false; // null result
		}
		return result;
	}

	/**
	 * Get Palette so that we can set flags in it after reading
	 * 
	 * @return private ourPalette
	 */
	public Palette getPalette() {
		// After a file with palette entries, this is the newly created palette, from the
		// preferences in READ mode or from the import preferences in IMPORT mode.
		return ourPalette;
	}

	/**
	 * Get all tags
	 *
	 * @return the master list of tags
	 */
	public TagList getMasterTags() {
		// In READ mode this list was cleared in the constructor and then filled with every event
		// and connection tag; an IMPORT leaves it unchanged.
		return masterTagList;
	}

	/**
	 * Getter for name of file being read
	 *
	 * @return the name of the file being read
	 */
	public String getFileName() {
		// This is the name given to the last readDataFile call, even if that read was refused.
		return fileName;
	}

} // Input File Class
