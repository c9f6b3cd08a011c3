package dordaNex;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JOptionPane;

import org.json.JSONWriter;

/* jsonBuffer is the static buffered writer opened by openFileForWrite or createOutFile
 * and used by writeJSONdata to write the data out.
 */

class OutputFile {
  // Private variables
  private static BufferedWriter jsonBuffer = null;
  
  public OutputFile() { // constructor
  }
  
  // Method to open the file chosen by the user for writing, returns true on success or false if the file can't be opened
  public boolean openFileForWrite(File jsonFile, CDgui mainGUI) {
    // jsonBuffer is static, so whichever open method ran last decides the target file.
    // writeJSONdata closes it, so each save needs a fresh open. FileWriter truncates an existing
    // file.
    try {
      FileWriter jsonWriter = new FileWriter(jsonFile);
      jsonBuffer = new BufferedWriter(jsonWriter);
      return true;
    }catch (IOException e){
      JOptionPane.showMessageDialog(mainGUI,"Output File: IO Exception opening file for write");
      return false;
    } 
  }
  
 // Method to create a new output file for writing, returns true on success or false if the file can't be opened  
  public static boolean createOutFile(File outFile, CDgui mainGUI) {
    try {
      if (!outFile.exists()) outFile.createNewFile();
      FileWriter jsonWriter = new FileWriter(outFile);
      jsonBuffer = new BufferedWriter(jsonWriter);
      return true;
    } catch (IOException e) {
      JOptionPane.showMessageDialog(mainGUI,"Output File: IO Exception creating output file");
      return false;
    }
  }
  
  /* Method to write timeline structure after converting it to JSON
   * returns true on success and false if the file can't be closed after writing
   */
  public boolean writeJSONdata(EventData eventDataIn, ConnectionData connectionDataIn, CDgui mainGUI){
    // Produces {"CDdata":{...}}. Each object() needs a matching endObject() below, or JSONWriter
    // throws.
    JSONWriter cdJSONWriter = new JSONWriter(jsonBuffer);
    cdJSONWriter.object().key("CDdata");
    /* Version and datestamp information is written to this file
     * Consists of version number and datestamp of when the file was written.
    */
    cdJSONWriter.object(); // start the first object
    // The timestamp is the local time of writing, as yyyy-MM-dd HH:mm:ss, followed by the program
    // name and version.
    cdJSONWriter.key("programVersion").object().key("version").value(mainGUI.getProgramMajorVersion()).key("timestamp").value((new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(new Date()) + " with " + mainGUI.getProgramName()+" version "+mainGUI.getProgramVersion()); // the timestamp must be of the current date/time, not that of the file that was opened.
    cdJSONWriter.endObject();  // end of programVersion object - always have timestamp and version
    /* Preferences are only saved when chosen in the preferences
     */{
      // The preferences key is present only when saving preferences is chosen.
      if (mainGUI.getPreferences().getSavePrefsChoice()) mainGUI.getPreferences().toJSON(cdJSONWriter);
    }
    /* Intro contains the raw data that might have been added by the user and is written out as is for all files
    */     
    {
      cdJSONWriter.key("intro").object();
      // Both texts are held with their escapes already, so they are written as held.
      cdJSONWriter.key("introduction").value(mainGUI.getIntroText()).key("techDetails").value(mainGUI.getTechText());
      cdJSONWriter.endObject();
    }
    //Then add the arrays of events, connections, rows, filters and dialog
    eventDataIn.writeEventsToJSON(cdJSONWriter, mainGUI);      
    connectionDataIn.toJSON(cdJSONWriter,mainGUI);
    mainGUI.getRowData().toJSON(cdJSONWriter);
    SavedFilterData ourFilters = mainGUI.getSavedFilterData();
    // The filters key is omitted entirely when there are none, so a reader must treat it as
    // optional.
    if (ourFilters != null && ourFilters.getNumFilters() > 0) {
      cdJSONWriter.key("filters").array();
      for (int i = 0; i < ourFilters.getNumFilters(); i++) {
        Filter tmpFilter = ourFilters.getSavedFilterByIndex(i);
        tmpFilter.toJSON(cdJSONWriter);
      }
      cdJSONWriter.endArray();
    }
    mainGUI.getHTMLDialog().toJSON(cdJSONWriter);
    cdJSONWriter.endObject(); // end of the CDdata object
    cdJSONWriter.endObject(); // and end of the outer object
    try (BufferedWriter closing = jsonBuffer) {
      jsonBuffer.flush();
    } catch (IOException e) {
      JOptionPane.showMessageDialog(mainGUI,"Output File: IO Exception closing JSON file");
      // The fileSaved flag is not set, so the data still counts as unsaved.
      return false; // not saved so file is still unchanged
    }
    JOptionPane.showMessageDialog(mainGUI,"Output File: Data written to file");
    // Set only after the buffer has been flushed and closed without error.
    mainGUI.setFileSaved(true); // reset the fileSaved flag ready for new changes
    return true;
  }
}
