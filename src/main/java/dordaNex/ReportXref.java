/*
 * Builds an HTML cross-reference report of the open file's events, connections, saved filters and
 * tags, and shows it in a window with export, print and close buttons. The constructor does all
 * the work in one pass. It first walks the events and connections, writing their sections straight
 * into the text buffer while gathering per-colour and per-icon groups in parallel lists that are
 * sorted and emitted later. It then checks each master tag against the tags of every event,
 * connection and filter stage. The finished buffer is rendered in a read-only editor pane, and
 * export writes the same text unchanged.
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
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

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

// cross reference from event, icon and filter tags to event names and to filters
class ReportXref extends JFrame {


  /**
   * Fixed serial version for this serializable Swing frame.
   */
  private static final long serialVersionUID = 1L;
  
  /**
   * Main window that supplies the open file, preferences, input data, saved filters, master tags
   * and the window manager.
   */
  private CDgui ourGUI;
  /**
   * Holds this frame so the anonymous close listener can dispose it, since "this" inside that
   * listener means the listener.
   */
  private JFrame xrefFrame;
  
  /**
   * The whole report as HTML text, grown only through appendString and read by the editor pane and
   * by export.
   */
  private String buffer;
  
  /**
   * Colour keys in first-seen order; index i here pairs with index i of byColourContent until that
   * list is sorted.
   */
  private ArrayList<String> byColour = new ArrayList<String>();
  /**
   * Accumulated HTML per colour: a heading with the anchor, followed by one line per event,
   * segment or connection that uses the colour.
   */
  private ArrayList<String> byColourContent = new ArrayList<String>();
  /**
   * Icon names in first-seen order, paired by index with byIconContent in the same way as the
   * colour lists.
   */
  private ArrayList<String> byIcon = new ArrayList<String>();
  /**
   * Accumulated HTML per icon: a heading with the anchor, then one line per event that starts or
   * ends with that icon.
   */
  private ArrayList<String> byIconContent = new ArrayList<String>();
  
  
  // toolbar items for the exporter
  private JButton exportButton = new JButton("Export");
  /**
   * Tooltip text for the export button.
   */
  private String exportButtonTip = "Export report to an html file.";
  /**
   * Opens the print dialog for the rendered report.
   */
  private JButton printButton = new JButton("Print");
  /**
   * Tooltip text for the print button.
   */
  private String printButtonTip = 
                    "Print the summary report. Note the number of pages is not available in the print dialog.";
  /**
   * Closes the report through the window manager.
   */
  private JButton closeButton = new JButton("Close");
  /**
   * Tooltip text for the close button.
   */
  private String closeButtonTip = "Close the summary.";
  // layout for the button panel
  private FlowLayout flowLayoutCenter =  new FlowLayout(FlowLayout.CENTER);
    
  // last directory used for export
  private String currentExportDir = "";
  
  /**
   * Writer for the current export, opened in the export listener and closed by its
   * try-with-resources block.
   */
  private BufferedWriter outBuffer = null;
  
  //text for dialogs
  private String newOverwriteDialog = "New output file already exists. Do you want to overwrite it?";
  
  // variables for HTML output
  private String head = "<html><head><meta charset=\"UTF-8\"><title>Cultural Dynamics Cross Reference Report</title>";
  /**
   * CSS placed in the document head; it sets spacing and heading sizes and defines the indent
   * class.
   */
  private String styles = "<style type=\"text/css\">\n" +
                          "\t" +
                          "p{margin: 0px 0px 0px 0px; padding: 0px 0px 0px 0px;}" +
                          "\n" +
                          "\t" +
                          ".indent{margin: 0px 0px 0px 30px;}\n" +
                          "h1{margin: 12pt 0px 0px 0px; padding: 0px 0px 0px 0px; font-size:24pt;}\n" +
                          "h2{margin:  9pt 0px 0px 0px; padding: 0px 0px 0px 0px; font-size:18pt;}\n" +
                          "h3{margin:  7pt 0px 0px 0px; padding: 0px 0px 0px 0px; font-size:14pt;}\n" +
                          "h4(margin:  6pt 0px 0px 0px; padding: 0px 0px 0px 0px; font-size:12pt;)\n" +
                          "</style>";
  /**
   * Sets the default body text size for the whole report.
   */
  private String body = "<body style=\"font-size:10pt;\">";
  
  // table of contents headers, also used elsewhere, so now variables to prevent spelling errors
  private String headerEvents = "Events";
  /**
   * Section heading text, also used to build the matching contents link.
   */
  private String headerConnections = "Connections";
  private String headerByColour = "Colours";
  private String headerFilters = "Saved Filters";
  private String headerByTag = "Tags";
  private String headerByIcon = "Icons";
  
  
  /**
   * Builds the entire report before the window is shown, so any change to the event, connection,
   * filter or tag data afterwards is not reflected until a new report is opened.
   */
  ReportXref (final CDgui mainGUI) {
    ourGUI = mainGUI;
    xrefFrame = this;
    // The window title names the file the report was made from.
    setTitle("Cross-Reference Report of " + ourGUI.getOpenFile());
    
    // override the close button, makes sure close gets done through the window manager
    addWindowListener( new WindowAdapter() {
      public void  windowClosing( WindowEvent we) {
        // Closing with the window decoration goes through the window manager, the same path the
        // Close button uses.
        ourGUI.getWindowManager().closeWindow();
      }
    });
    
    // Reset the buffer before anything is appended.
    buffer = "";  
    appendString(head); 
    appendString(styles); 
    appendString("</head>");
    appendString(body);
    
    // Local time stamp such as 2024-01-31 14:05:09, followed by the program name and version,
    // showing when the report was made.
    String tmpTimestamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    tmpTimestamp = tmpTimestamp + " with " + ourGUI.getProgramName() + " version " + ourGUI.getProgramVersion();
    
    // make title
    appendString(Utils.makeH1("Cross-Reference Report"));
    appendString("For file " + ourGUI.getOpenFile() + "<br>");
    appendString("File written at " + tmpTimestamp + "<br>");
    // Records which optional sections the preferences enabled, so a reader of an exported file
    // knows why a section is missing.
    appendString("Settings: Colors: " + Utils.makeHTMLCheckbox(ourGUI.getPreferences().getXrefColour()) +
                 " Icons: "           + Utils.makeHTMLCheckbox(ourGUI.getPreferences().getXrefIcons()) + "<br>");
    
    
    // table of contents
    appendString(Utils.makeH2("Contents"));
    appendString(Utils.makeIntLink("toc_" + Utils.noSpace(headerEvents), headerEvents) + "<br>\n");
    appendString(Utils.makeIntLink("toc_" + Utils.noSpace(headerConnections), headerConnections) + "<br>\n");
    // Contents entries for Colours and Icons appear only when the same preference that produces
    // those sections is set.
    if (ourGUI.getPreferences().getXrefColour()) {
      appendString(Utils.makeIntLink("toc_" + Utils.noSpace(headerByColour), headerByColour) + "<br>\n");
    }
    appendString(Utils.makeIntLink("toc_" + Utils.noSpace(headerFilters), headerFilters) + "<br>\n");
    appendString(Utils.makeIntLink("toc_" + Utils.noSpace(headerByTag), headerByTag) + "<br>\n");
    if (ourGUI.getPreferences().getXrefIcons()) {
      appendString(Utils.makeIntLink("toc_" + Utils.noSpace(headerByIcon), headerByIcon) + "<br>\n");
    }
    
    // events
    EventData events = ourGUI.getInput().getEventData();
    // The same event list is reused in the tag section, so both parts list events in this order.
    List<Event> eventsList = events.getListOfAllEvents(true);
    
    appendString(Utils.makeH2(headerEvents));
    for ( int i = 0; i < eventsList.size(); i ++) {
      Event ourEv = eventsList.get(i);
      String type = ourEv.getEventType().toString();
      
      // The link target is "event_" plus the type and name with spaces removed, and the anchor
      // below is made from the same type and name text, so events with equal type and name share
      // one anchor.
      String evLink = Utils.makeIntLink("event_" + Utils.noSpace(type + " " + ourEv.getName()), ourEv.getName());
      // Event heading carrying the anchor that colour, icon and tag entries link to.
      appendString(Utils.makeH3(Utils.makeAnchor("event_", type + " " + ourEv.getName())));
            
      appendString("Tags: ");
      // Each tag becomes a link to its entry in the Tags section.
      String [] tagsArray = ourEv.getTags().getTagsAsArray();
      for (int j = 0; j < tagsArray.length; j++) { 
        appendString( Utils.makeIntLink("tag_" + tagsArray[j], tagsArray[j]));
      }
            
      // The colour block both writes the event's own colour line and files the event under that
      // colour in the parallel lists.
      if  ( ourGUI.getPreferences().getXrefColour()) {
              
        // Event Colors
        String colour = ourEv.getColor();
        appendString("<br>\nColour: ");
        appendString(Utils.makeIntLink("col_" + Utils.noSpace(colour), colour) + "<br>\n");
        // Linear search, so the first sighting of a colour creates its heading and later sightings
        // append to the same entry. For example, two red events give one red entry with two lines.
        int colourIdx = byColour.indexOf(colour);
        if ( colourIdx == -1) {
          byColour.add( colour );
          byColourContent.add(Utils.makeH3("Colour " + Utils.makeAnchor("col_", colour)) );
          // The new entry is always last, so its index is size minus one.
          colourIdx = byColour.size() - 1;
        }
        // Strings are immutable, so the entry is read, extended and written back.
        String tmp = byColourContent.get(colourIdx);
        tmp = tmp + type + " " + evLink + "<br>\n";
        byColourContent.set(colourIdx, tmp);

        // Timeline Segment Colours
        SegmentList segments = ourEv.getTlSegmentList();
        // Events without a segment list add only their own colour.
        if ( segments != null ) {
          // Each segment files itself under four colours: foreground, outer start, outer end and
          // inner. If two of those are equal, the segment appears twice under that colour.
          for (int j = 0; j < segments.getNumberOfSegments(); j ++) {
            String segColourFG = segments.getASegment(j).getColorFG();
            String segmentName = segments.getASegment(j).getText();
            int segColourIdx = byColour.indexOf(segColourFG);
            if ( segColourIdx == -1) {
              byColour.add( segColourFG );
              byColourContent.add(Utils.makeH3("Colour " + Utils.makeAnchor("col_", segColourFG)) );
              segColourIdx = byColour.size() - 1;
            }
            String segmentTmp = byColourContent.get(segColourIdx);
            segmentTmp = segmentTmp + type + " " + evLink + " Segment " + segmentName + "<br>\n";
            byColourContent.set(segColourIdx, segmentTmp);
            
            String segColourBGOS = segments.getASegment(j).getColorOuterStart();
            segmentName = segments.getASegment(j).getText();
            segColourIdx = byColour.indexOf(segColourBGOS);
            if ( segColourIdx == -1) {
              byColour.add( segColourBGOS );
              byColourContent.add(Utils.makeH3("Colour " + Utils.makeAnchor("col_", segColourBGOS)) );
              segColourIdx = byColour.size() - 1;
            }
            segmentTmp = byColourContent.get(segColourIdx);
            segmentTmp = segmentTmp + type + " " + evLink + " Segment " + segmentName + "<br>\n";
            byColourContent.set(segColourIdx, segmentTmp);
            
            String segColourBGOE = segments.getASegment(j).getColorOuterEnd();
            segmentName = segments.getASegment(j).getText();
            segColourIdx = byColour.indexOf(segColourBGOE);
            if ( segColourIdx == -1) {
              byColour.add( segColourBGOE );
              byColourContent.add(Utils.makeH3("Colour " + Utils.makeAnchor("col_", segColourBGOE)) );
              segColourIdx = byColour.size() - 1;
            }
            segmentTmp = byColourContent.get(segColourIdx);
            segmentTmp = segmentTmp + type + " " + evLink + " Segment " + segmentName + "<br>\n";
            byColourContent.set(segColourIdx, segmentTmp);
            
            String segColourBGin = segments.getASegment(j).getColorInner();
            segmentName = segments.getASegment(j).getText();
            segColourIdx = byColour.indexOf(segColourBGin);
            if ( segColourIdx == -1) {
              byColour.add( segColourBGin );
              byColourContent.add(Utils.makeH3("Colour " + Utils.makeAnchor("col_", segColourBGin)) );
              segColourIdx = byColour.size() - 1;
            }
            segmentTmp = byColourContent.get(segColourIdx);
            segmentTmp = segmentTmp + type + " " + evLink + " Segment " + segmentName + "<br>\n";
            byColourContent.set(segColourIdx, segmentTmp);          
          }
        }
      }
         
      // Icons are keyed by their string form; start and end icons share one list, so an icon used
      // both ways gets one heading with lines from both uses.
      if (ourGUI.getPreferences().getXrefIcons()) {
        // Event Icons
        if ( ourEv.getIcon() != null) {
          String startIcon = ourEv.getIcon().toString();
          appendString("Start Icon: ");
          appendString(Utils.makeIntLink("icon_" + Utils.noSpace(startIcon), startIcon) + "<br>\n");
          int iconIdx = byIcon.indexOf(startIcon);
          if (iconIdx == -1) {
            byIcon.add( startIcon );
            byIconContent.add(Utils.makeH3("Icon " + Utils.makeAnchor("icon_", startIcon)) );
            iconIdx = byIcon.size() - 1;
          }
          String tmp = byIconContent.get(iconIdx);
          tmp = tmp + type + " " + evLink + "<br>\n";
          byIconContent.set(iconIdx, tmp);
        }
              
        // Same steps as for the start icon, applied to the end icon.
        if ( ourEv.getEndIcon() != null) {
          String endIcon = ourEv.getEndIcon().toString();
          appendString("End Icon: ");
          appendString(Utils.makeIntLink("icon_" + Utils.noSpace(endIcon), endIcon) + "<br>\n");
          int iconIdx = byIcon.indexOf(endIcon);
          if (iconIdx == -1) {
            byIcon.add( endIcon );
            byIconContent.add(Utils.makeH3("Icon " + Utils.makeAnchor("icon_", endIcon)));
            iconIdx = byIcon.size() - 1;
          }
          String tmp = byIconContent.get(iconIdx);
          tmp = tmp + type + " " + evLink + "<br>\n";
          byIconContent.set(iconIdx, tmp);
        }
      }
            
    }  // end of cycle over events
     
        
          
    // connections
    appendString(Utils.makeH2(headerConnections));
    ConnectionData connections = ourGUI.getInput().getConnections();
    // Sorts the shared connection data in place, which also fixes the order used later in the tag
    // section.
    connections.sortConnectionsByName();
    for (int i = 0; i < connections.getNumberOfConnections(); i ++) {
      Connection ourCn = connections.getConnection(i);
      // The anchor is built from the source and destination event names with spaces removed, so
      // connections between the same two events share one anchor.
      String anchor = Utils.noSpace("cn_" + 
                                    ourCn.getSourceEvent().getName() + "_" + 
                                    ourCn.getDestEvent().getName());
      // The heading shows the nice ID, while the colour list below links with the plain ID.
      appendString(Utils.makeH3("Connection " + Utils.makeCnAnchor(anchor, ourCn.getNiceID())));
      
      String cnLink = Utils.makeIntLink(anchor, ourCn.getID());
      // The name line is skipped when the name is empty.
      if ( !"".equals(ourCn.getName())) appendString("Name: " +  ourCn.getName() + "<br>\n");
      appendString("Tags: ");
      String [] tagsArray = ourCn.getTags().getTagsAsArray();
      for (int j = 0; j < tagsArray.length; j++) { 
        appendString( Utils.makeIntLink("tag_" + tagsArray[j], tagsArray[j]));
      }
      // Connections go into the same colour lists as events, marked CONNECTION.
      if  ( ourGUI.getPreferences().getXrefColour()) {        
        String colour = ourCn.getColor();
        appendString("<br>\nColour: ");
        appendString(Utils.makeIntLink("col_" + Utils.noSpace(colour), colour) + "<br>\n");
        int colourIdx = byColour.indexOf(colour);
        if ( colourIdx == -1) {
          byColour.add( colour );
          byColourContent.add( Utils.makeH3("Colour " + Utils.makeAnchor("col_", colour)) );
          colourIdx = byColour.size() - 1;
        }
        String tmp = byColourContent.get(colourIdx);
        tmp = tmp + "CONNECTION " + cnLink + "<br>\n";
        byColourContent.set(colourIdx, tmp);
      }
    }
    // The Colours section is emitted only after all events and connections have been filed, since
    // entries keep growing until then.
    if  ( ourGUI.getPreferences().getXrefColour()) {
      // Sorting by natural string order orders entries by their full HTML text, which begins with
      // the heading, so colours come out alphabetically. byColour is not reordered and from here
      // on serves only as the count.
      byColourContent.sort( null );
      appendString(Utils.makeH2(headerByColour));
      for (int colourIdx = 0; colourIdx < byColour.size(); colourIdx++) {
          // Each colour block is followed by a blank line.
          appendString(byColourContent.get(colourIdx) + "<br>\n");
      }
    }
    
    // filters
    SavedFilterData ourFilters = ourGUI.getSavedFilterData();     
    appendString(Utils.makeH2(headerFilters));
    for (int i = 0; i < ourFilters.getNumFilters(); i ++) {
      Filter currentFilter    = ourFilters.getSavedFilterByIndex(i);
      String name = currentFilter.getName();
      // Filter heading carrying the anchor that the Tags section links to.
      appendString(Utils.makeH3(Utils.makeAnchor("fil_", name)));
      for (int j = 0; j < currentFilter.getNumFilterStages(); j++) {
        String logic = String.valueOf(currentFilter.getLogic(j));
        // Stages whose logic is NOP show no logic word, only the operation and tags.
        if ("NOP".equals(logic)) logic = "";
        FilterEditor.Operation op = currentFilter.getOperation(j);
        appendString(logic + " " + op);
        // Tags of the saved stage are linked to the Tags section, each preceded by a space.
        String [] tagsArray = currentFilter.getFilterStageSaved(j).getTags().getTagsAsArray();
        for (int k = 0; k < tagsArray.length; k++) {
          appendString(" ");
          appendString(Utils.makeIntLink("tag_" + tagsArray[k], tagsArray[k]));
        }
      }     
    }
     
    // tags
    appendString(Utils.makeH2(headerByTag));
    TagList allTags = ourGUI.getMasterTags();
    // Sorts the master tag list in place so the Tags section is alphabetical.
    allTags.sortTags();
    for (int i = 0; i< allTags.getSize(); i++ ) {
      String ourTag = allTags.getTagByIndex(i);
      // Only the end of the tag is bounded, by a space or the end. For example, the tag "war"
      // matches the tag string "war peace" but not "warfare". The tag itself is matched as text.
      String tagPattern = ".*" + Pattern.quote(ourTag) + "(?!\\S).*";  // boundary to match whole word, not just prefix followed by more text
      appendString(Utils.makeH3(Utils.makeAnchor("tag_", ourTag)));
      
      // events
      for (int j = 0; j < eventsList.size(); j ++) {
        Event ourEv = eventsList.get(j);
        String type =  ourEv.getEventType().toString();
        String evLink = Utils.makeIntLink("event_" + Utils.noSpace(type + " " + ourEv.getName()), ourEv.getName());
        // Events with no tags are skipped before any matching is attempted.
        if ( ourEv.getTags().getSize() !=0) {
          String evTags = ourEv.getTags().getTagsAsString();
          if (Utils.patternMatch(tagPattern, evTags, false, true, false)) {
            appendString(type + " " + evLink + "<br>\n");
          }
        }
      }
      
      // connections
      for (int j = 0; j < connections.getNumberOfConnections(); j ++) {
        Connection ourCn = connections.getConnection(j);
        String cnTags = ourCn.getTags().getTagsAsString();
        // The size check comes first, so untagged connections never reach the pattern match.
        if ((ourCn.getTags().getSize() != 0) && 
            (Utils.patternMatch(tagPattern, cnTags, false, true, false))) {
            // The link target is built the same way as the connection anchor above, so it jumps to
            // that connection's heading.
            String cnLink = Utils.makeIntLink(
                            Utils.noSpace("cn_" + ourCn.getSourceEvent().getName() + "_" + ourCn.getDestEvent().getName()),
                            ourCn.getNiceID());
          appendString("CONNECTION " + cnLink + "<br>\n");
        }
      }
      
      // saved Filters
      for (int j = 0; j < ourFilters.getNumFilters(); j++) {
        Filter currentFilter = ourFilters.getSavedFilterByIndex(j);
        // The link uses "fil_" plus the name with spaces removed, paired with the anchor made from
        // the same name in the filter section.
        String filterLink = Utils.makeIntLink("fil_" + Utils.noSpace(currentFilter.getName()), currentFilter.getName());
        for (int k = 0; k < currentFilter.getNumFilterStages(); k++) {
          TagList tagList     = currentFilter.getFilterStageSaved(k).getTags();
          String stageTags    = tagList.getTagsAsString();
          boolean tagIsInList = Utils.patternMatch(tagPattern, stageTags, false, true, false);
          // Checked per stage, so a filter whose two stages both contain the tag is listed twice.
          if (tagIsInList) {
            appendString("Filter " + filterLink + "<br>\n");
          }
        }
      }
    
    }

    // Icons are sorted and emitted the same way as colours, after all events have been filed.
    if  ( ourGUI.getPreferences().getXrefIcons()) {
      byIconContent.sort( null );
      appendString(Utils.makeH2(headerByIcon));
      for (int iconIdx = 0; iconIdx < byIcon.size(); iconIdx++) {
        appendString(byIconContent.get(iconIdx));
      }
    }
    appendString("<br>End of Cross Reference Report");
    appendString("</body></html>");
   
    // OK, we now have the data ready for writing
    
    final JEditorPane htmlPane = new JEditorPane("text/html", buffer);
    
    // internal links scroll to their anchor, other links open in the default browser
    htmlPane.addHyperlinkListener(new HyperlinkListener() {

        @Override
        public void hyperlinkUpdate(HyperlinkEvent hle) {

            // Only clicks are handled; hover enter and exit events are ignored.
            if (HyperlinkEvent.EventType.ACTIVATED.equals(hle.getEventType())) {
                String ref = hle.getDescription();    
                // References starting with "#" are anchors within the report, so the pane scrolls
                // to them instead of leaving it.
                if (ref!=null && ref.startsWith("#")) {
                    ref=ref.substring(1); //remove #
                    htmlPane.scrollToReference(ref);
                } else {
                    // Any other link opens in the system browser; any failure there is only
                    // printed.
                    try {
                        Desktop desktop = Desktop.getDesktop();
                        desktop.browse(hle.getURL().toURI());
                    } catch (Exception ex) {ex.printStackTrace();}
                }
            }

        }
    });    
    
    JScrollPane xrefScrollPane = new JScrollPane( htmlPane );
    // Puts the caret at the start so the view opens at the top of the report.
    htmlPane.setCaretPosition(0);
    // A JEditorPane fires hyperlink events only when it is not editable, so this also makes the
    // links work.
    htmlPane.setEditable(false);
    add ( xrefScrollPane );
    
    // toolbar buttons for export, print and close
    JPanel buttonPanel = new JPanel(flowLayoutCenter);
    
    printButton.setToolTipText(printButtonTip);
    ActionListener printListener = new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        try {
          // Prints each page with the number in the footer, for example "Page - 3". The call shows
          // a print dialog and returns after printing or cancelling.
          htmlPane.print(   null, new MessageFormat("Page - {0}")  );  // null for header and no print attributes
        } catch (PrinterException e) {
          // No action required 
          e.printStackTrace();
        }
      }
    };
    printButton.addActionListener(printListener);
    
    
    exportButton.setToolTipText(exportButtonTip);  
    ActionListener exportListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // On the first export the chooser opens in the user's home directory; afterwards it opens
        // in the last directory used.
        if (currentExportDir == "") currentExportDir = System.getProperty("user.home");
        
        JFileChooser expChooser = new JFileChooser (currentExportDir);
        expChooser.setDialogTitle("Save Report to HTML File");
        expChooser.setMultiSelectionEnabled(false);
        // Allows picking an existing file to overwrite as well as typing a new name.
        expChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
        FileNameExtensionFilter filter = new FileNameExtensionFilter("HTML files", "htm", "html");
        expChooser.setFileFilter(filter);
        expChooser.setFileHidingEnabled(true);
        int expChoice = expChooser.showSaveDialog(ourGUI);
        // Cancel or closing the chooser ends the export with nothing written.
        if (expChoice != JFileChooser.APPROVE_OPTION) return;
        File saveFile = expChooser.getSelectedFile();               // absolute file path including name
        // Remembered so the next export starts in the same directory.
        currentExportDir = saveFile.getParent();

        if (saveFile.exists()) {
          int newOverwriteSelection = JOptionPane.showConfirmDialog(
              ourGUI,
              newOverwriteDialog,
              "That File Already Exists - overwrite it?",
              JOptionPane.YES_NO_OPTION,
              JOptionPane.QUESTION_MESSAGE);
          // Any answer but Yes, including closing the dialog, stops the export.
          if (newOverwriteSelection != JOptionPane.YES_OPTION) return;
        }
        
        try {
          // Creates the file if it is missing; if it exists, opening the stream below truncates
          // it.
          saveFile.createNewFile();
          String path = saveFile.getAbsolutePath();
          // UTF-8 matches the charset declared in the report's meta tag.
          Writer outWriter = new BufferedWriter( new OutputStreamWriter( new FileOutputStream(path), StandardCharsets.UTF_8 ));
          // A second buffering layer on top of the writer above; closing it closes the whole chain
          // down to the file.
          outBuffer = new BufferedWriter(outWriter);     
        }
        catch (IOException ex) {
          JOptionPane.showMessageDialog(
            ourGUI,
            "Output File: IO Exception opening file for write" +
            ex.getMessage()
          );
            return;
        }        
        // The resource alias makes sure the writer and the file are closed after the write, even
        // when it fails.
        try (Writer closing = outBuffer) {
          // Writes exactly the HTML the pane shows, including the head and styles.
          outBuffer.write(buffer);
          outBuffer.flush();
        }
        catch (Exception ex) {
          JOptionPane.showMessageDialog(ourGUI, "Output File: IO Exception writing file " + ex.getMessage());
        }
      }
    };
    exportButton.addActionListener(exportListener);
    
    
    closeButton.setToolTipText(closeButtonTip);
    ActionListener closeListener = new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        // Lets the window manager update its state before the frame is disposed.
        ourGUI.getWindowManager().closeWindow();
        xrefFrame.dispose();
      }
    };
    closeButton.addActionListener(closeListener);
    
    // layout the panel
    Box overallPanel = Box.createVerticalBox();
    buttonPanel.add(exportButton);
    buttonPanel.add(printButton);
    buttonPanel.add(closeButton);
    // A component has only one parent, so adding the scroll pane here takes it out of the content
    // pane where it was added earlier.
    overallPanel.add( xrefScrollPane );
    overallPanel.add( buttonPanel );
    // The box becomes the frame's content: the report above, the button row below.
    add( overallPanel ); // across all

    // Shown at 600 by 600 pixels.
    setVisible(true);
    setSize (600, 600);    
  } // end constructor
  
  /**
   * Adds the text and a newline to the end of the report. Every section is built only through this
   * method.
   */
  private void appendString(String in) {
    buffer = buffer + in + "\n";
  }
}
