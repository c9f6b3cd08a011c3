package dordaNex;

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

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Lines are appended as colored HTML paragraphs to logBuffer. The pane shows the whole buffer only
 * when endLog replaces its text.
 */
class LogScrollPane extends JFrame {
  /* Create a window which can be scrolled through to display status
   */
	private static final long serialVersionUID = 1L;
	/**
	 * When false, only ERROR lines are added to the buffer.
	 */
	private boolean logChoice;
	private CDgui ourGUI;
  private JScrollPane ourScrollPane;
  private JFrame ourFrame;
  private JButton exportButton = new JButton("Export");
  private String exportButtonTip = "Export log to an html file.";
  private JButton printButton = new JButton("Print");
  private String printButtonTip = "Print the log. Note the number of pages is not available in the print dialog.";
  private JButton closeButton = new JButton("Close");
  private String closeButtonTip = "Close the log.";
  private String currentExportDir = "";  
  private JEditorPane logPane;
  private String logBuffer;
  private BufferedWriter outBuffer = null;
  private String newOverwriteDialog = "New output file already exists. Do you want to overwrite it?";
  /**
   * These class names must match the rules in styles below.
   */
  private String errorStyleBegin = "<p class=\"red\">";
  private String warningStyleBegin = "<p class =\"orange\">";
  private String convertedStyleBegin = "<p class=\"green\">";
  private String okStyleBegin = "<p class=\"black\">";
  private String styleEnd = "</p>";
  private String head = "<html><head><meta charset=\"UTF-8\"><title>Open File Log</title>";
  private String styles = "<style type=\"text/css\">\n"+
    "	p{margin: 0px 0px 0px 0px; padding: 0px 0px 0px 0px; white-space: nowrap; overflow: hidden;}\n"+
    "	.red{color:red;}\n .black{color:black}\n .green{color:green}\n .orange{color:orange}\n"+
    "</style>"
  ;
  private String body = "<body style=\"font-size:12pt;\">";
  private String endHTML = "</body>\n</html>";
  private FlowLayout flowLayoutCenter = new FlowLayout(FlowLayout.CENTER);
  
	public LogScrollPane(CDgui mainGUI, String fileIn, String titleIn, boolean choiceIn) { 
    ourGUI = mainGUI;
    logBuffer = head+styles+"</head>"+body; // HTML is an easy way to get colored text
    ourFrame = this;
    logPane = new JEditorPane("text/html",logBuffer); // Support for HTML
    logPane.setCaretPosition(0); // have to reset because html causes automatic scroll to bottom
    logPane.setEditable(false);
    ourScrollPane = new JScrollPane(logPane);    
    ourFrame.setTitle("Log "+fileIn+" "+titleIn);
    logChoice = choiceIn;
    //What to do if the window is closed
    this.addWindowListener(new WindowAdapter() {
      @Override
      public void windowClosing(WindowEvent we) {
        ourGUI.getWindowManager().closeWindow();
      }
    });
    // Now add a panel of buttons for Export, Print and Close
    JPanel buttonPanel = new JPanel(flowLayoutCenter);
    // A print button  
    printButton.setToolTipText(printButtonTip);
    printButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent print) {
        try {
          // No header. The footer shows "Page - " followed by the page number.
          logPane.print(null, new MessageFormat("Page - {0}"));
        } catch (PrinterException e) {
          e.printStackTrace();
        }
      }
    });
    // An export button (saves the log's html to a chosen file)
    exportButton.setToolTipText(exportButtonTip);
    exportButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        // The empty string marks that nothing has been exported yet in this window.
        if (currentExportDir == "") currentExportDir = System.getProperty("user.home"); // on the first save, default to user's home and not local working directory
        JFileChooser expChooser = new JFileChooser(currentExportDir);
        expChooser.setDialogTitle("Save Report to text File");
        expChooser.setMultiSelectionEnabled(false);
        expChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
        FileNameExtensionFilter filter = new FileNameExtensionFilter("Text files", "txt", "log");
        expChooser.setFileFilter(filter);
        expChooser.setFileHidingEnabled(true);
        int expChoice = expChooser.showSaveDialog(ourGUI);
        if (expChoice != JFileChooser.APPROVE_OPTION) return; // cancel 
        File saveFile = expChooser.getSelectedFile();
        // Remembered so the next export opens in the same folder.
        currentExportDir = saveFile.getParent(); // used to default to this on next call
        if (saveFile.exists()) { // check for overwriting 
          int newOverwriteSelection = JOptionPane.showConfirmDialog(ourGUI,newOverwriteDialog,"That File Already Exists - overwrite it?",JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE);
          // Only choosing Yes goes on to overwrite the existing file.
          if (newOverwriteSelection != JOptionPane.YES_OPTION) return;
        }
        try {
          saveFile.createNewFile();
          String path = saveFile.getAbsolutePath();
          // UTF-8 matches the meta charset declared in head.
          Writer outWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(path),StandardCharsets.UTF_8));
          outBuffer = new BufferedWriter(outWriter);
        } catch (IOException ex) {
          JOptionPane.showMessageDialog(ourGUI, "Output File: IO Exception opening file for write"+ex.getMessage());
          return;
        }
        try (Writer closing = outBuffer) {
          // Writes the pane's HTML as currently displayed. This reflects logBuffer only after
          // endLog has been called.
          outBuffer.write(logPane.getText());
          outBuffer.flush();
        } catch (Exception ex) {
          JOptionPane.showMessageDialog(ourGUI, "Output File: IO Exception writing file " + ex.getMessage());
        }
      }
    });
    // A close button
    closeButton.setToolTipText(closeButtonTip);
    closeButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent close) {
        ourGUI.getWindowManager().closeWindow();
        ourFrame.dispose();
      }
    });
    // Add the buttons to the panel
    buttonPanel.add(exportButton);
    buttonPanel.add(printButton);
    buttonPanel.add(closeButton);
    // And add scroll pane and buttons to the window
    Box overallPanel = Box.createVerticalBox();
    overallPanel.add(ourScrollPane);
    overallPanel.add(buttonPanel);
    this.add(overallPanel); // this window will display it!
  }
	
	public int logLine(lineType typeIn, String msg) {
	  // With logChoice false, only WARNING, CONVERTED and ERROR get past here. Of those, only
	  // ERROR gives non-empty text, yet the raw message still goes to the console if that is
	  // enabled.
	  if (logChoice || !typeIn.equals(lineType.OK)) { // otherwise don't log OK messages and ignore this call 
	    String tmp = "";
	    switch(typeIn) { // get the message class and set color
	      case OK: if (logChoice) tmp = okStyleBegin+msg+styleEnd; // only colour messages when in logging state as this is also send by routines while opening.
	        break;
	      case ERROR: tmp = errorStyleBegin+msg+styleEnd; // error messages always logged
	        break;
	      case WARNING: if (logChoice) tmp = warningStyleBegin+msg+styleEnd;
	        break;
	      case CONVERTED: if (logChoice) tmp = convertedStyleBegin+msg+styleEnd;
	        break;
	      // Reached only if lineType gains a value not handled above.
	      default: tmp = errorStyleBegin+msg+" Bad message type"+styleEnd;
	      break;
	    }
	    logBuffer += tmp;  // amend this classes buffer
	    logPane.setCaretPosition(logPane.getDocument().getLength());
	    if (ourGUI.getPreferences().getLogToConsole()) { //test if log to console is set
        // Uses print, not println, so each message must carry its own line break.
        System.out.print(msg);
      }
	  }
	  // The return value lets callers count errors by summing. ERROR gives 1 whether or not it was
	  // logged.
	  if (typeIn.equals(lineType.ERROR)) return 1; else return 0;// always return 1 to the caller if an error message input
  }
	
	/**
	 * Call after the last logLine. Text logged afterwards is appended after the closing tags.
	 */
	public void endLog() {
	  logBuffer += endHTML; // amend this classes buffer with the end html
	  logPane.setText(logBuffer);  // reset the buffer
	  logPane.setCaretPosition(0); // the html causes the window to move to the end
	}
	
	/**
	 * Selects the paragraph color and whether logChoice filters the line.
	 */
	public enum lineType{OK, ERROR, WARNING, CONVERTED}
	
} // end of the LogScrollPane Class
