/*
 * Builds a Swing dialog that exports the open timeline as a small static website: PNG images of
 * the time panel, clickable image maps, one HTML page per event, optional introduction and summary
 * pages, and a side menu that swaps in the image for each saved filter. The dialog keeps a primary
 * folder, a subdirectory flag and an image width. makeFinalPath turns the folder and flag into
 * outFolderPath and finalFolder, which the Export handler checks before it starts exportWork on a
 * new thread. exportWork writes index.html through the shared outBuffer via writeDataLine. It
 * changes the main window's filter state to render each image and puts that state back at the end.
 * The three settings are written by toJSON, and public setters let them be applied back.
 */
package dordaNex;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.json.JSONWriter;

/**
 * Settings frame for the HTML export; the constructor wires every listener and lays out the
 * panels, and the frame is hidden rather than disposed so its fields keep their values.
 */
class ExportHTML extends JFrame {
	private static final long serialVersionUID=1L;
	/**
	 * Popup window size, inserted as quoted strings into every generated myPopup call.
	 */
	private static final String INITIAL_POPUP_WIDTH = "750";
	private static final String INITIAL_POPUP_HEIGHT = "450";
	/**
	 * DEFAULT_HEIGHT is passed as the image height on every export call, while DEFAULT_WIDTH only
	 * seeds the width field and newWidth.
	 */
	private static final int DEFAULT_WIDTH = 800;
	private static final int DEFAULT_HEIGHT = 600;
	/**
	 * Used both as the image file extension and as the format name passed to the time panel's
	 * export; DPI and SCALING are passed through unchanged.
	 */
	private static final String GRAPHIC_TYPE = "png";
	private static final int DPI = 600;
	private static final double SCALING = 2;
	
	private CDgui ourGUI;
	private JFrame exportFrame;
	private JLabel exportToLabel = new JLabel("Export to folder:");
	private JTextField exportFolderField = new JTextField(30);
	private JCheckBox subdirsBox = new JCheckBox("Subdirectory per File");
	private JLabel finalDirLabel = new JLabel("");
	private JLabel widthLabel = new JLabel("Width [pixels]");
	private JTextField widthField = new JTextField(10);
	private JButton browseButton = new JButton("Browse");
	private JButton exportButton = new JButton("Export");
	private JButton closeButton = new JButton("Close");
	private JLabel workingLabel1 = new JLabel(" ");
	private JLabel workingLabel2 = new JLabel(" ");
	
	private String exportTip = "Select the folder in which all the html files will be created.";
	private String browseTip  = "Click this button to open a file browser to choose the export folder.";
	private String subdirsTip = "Check this box to create the files in a subdirectory with the same name as the currently open input file.";
	private String finalDirTip = "This shows the directory where the files will be saved depending on the Subdirectory checkbox.";
	private String widthTip = "Enter the width in pixels for the generated graphics.";
	private String closeTip = "This button will close the Export to HTML window. The entries will be remembered.";
	private String exportButtonTip = "Use this button to start the export.";
	
	/**
	 * outFolderPrimaryPath is the folder the user chose; outFolderPath is where files are written
	 * (the primary path, or that path plus the open file's name when the subdirectory box is
	 * ticked); finalFolder is outFolderPath as a File, and makeFinalPath keeps all three in step.
	 */
	private File finalFolder;
	private String outFolderPrimaryPath;
	private String outFolderPath;
	
	/**
	 * outBuffer stays open on index.html for the whole of exportWork; evBuffer is reopened and
	 * closed for each event page.
	 */
	private BufferedWriter outBuffer = null;
	private BufferedWriter evBuffer = null;
	/**
	 * Pixel width for the exported images and the main img tag, updated when the width field loses
	 * focus and again on Export.
	 */
	private int newWidth = DEFAULT_WIDTH;
	/**
	 * Head of index.html: the side menu is hidden until openNav shows it; myPopup opens a page in
	 * a new window placed at the click point; replaceGraphic swaps the image source, its map and
	 * the TheTitle heading, then closes the menu.
	 */
	private String htmlHeadings = "<!DOCTYPE html>\n" + 
			"<html lang=\"en\">\n" + 
			"<head>\n" + 
			"	<meta charset=\"utf-8\" />\n" + 
			"	\n" + 
			"<title>Cultural Dynamics</title>\n"+
			"	<style type=\"text/css\">\n" + 
			"body {\n" + 
			"}\n" + 
			"img {\n" + 
			"	border: solid;\n" + 
			"	border-width: 1px;\n" + 
			"	height: auto;\n" + 
			"	resize: both;\n" + 
			"}\n" + 
			".sidenav {\n" + 
			"  display: none;\n" + 
			"  height: 50vh;\n" + 
			"  width: auto;\n" + 
			"  padding: 1px 10px 1px 1px;\n" + 
			"  position: fixed;\n" + 
			"  z-index: 1;\n" + 
			"  left: 10px;\n" + 
			"  background-color: LightGrey;\n" + 
			"  overflow-x: hidden;\n" + 
			"  overflow-y: auto;\n" + 
			"}\n" + 
			"\n" + 
			".sidenav a {\n" + 
			"  text-decoration: none;\n" + 
			"  color: Blue;\n" + 
			"  display: block;\n" + 
			"}\n" + 
			"\n" + 
			".sidenav a:hover {\n" + 
			"  color: Orange;\n" + 
			"}\n" + 
			"\n" + 
			".sidenav .closebtn {\n" + 
			"  position: absolute;\n" + 
			"  top: 0;\n" + 
			"  right: 25px;\n" + 
			"  font-size: 36px;\n" + 
			"  margin-left: 50px;\n" + 
			"}\n" +
			"	</style>\n" + 
			"	<script language=\"javascript\">\n" + 
			"		// Initialise the element IDs\n" + 
			"		function init() {\n" + 
			"			var image = document.getElementById(\"image)\");\n" + 
			"			var title = document.getElementById(\"title\");\n" + 
			"		}\n" + 
			"\n" + 
			"		// Open the information window when event clicked\n" + 
			"		function myPopup(url,windowname,w,h){\n" + 
			"			window.open(url,windowname,\"resizable=yes,toolbar=no,scrollbars=yes,menubar=no,status=no,directories=no, width=\"+w+\",height=\"+h+\",left=\"+window.event.clientX+\",top=\"+window.event.clientY+\"\");\n" + 
			"		}\n" + 
			"\n" + 
			"		// Replace the graphic when menu button clicked\n" + 
			"		function replaceGraphic(url, text, map) {\n" + 
			"			image.src = url;\n" + 
			"			image.useMap = map;\n" + 
			"			document.getElementById(\"TheTitle\").outerHTML = (\"<h1 id='TheTitle'>\" + text + \"</h1>\");\n" +
			"			closeNav();\n" + 
			"		}\n" + 
			"		// Initialise when document loaded\n" + 
			"		document.addEventListener('readystatechange', function() {\n" + 
			"			if (document.readyState === \"complete\") {\n" + 
			"			init();\n" + 
			"			}\n" + 
			"		});\n" + 
			"		function openNav() {\n" + 
			"		  document.getElementById(\"navigation\").style.display = \"block\";\n" + 
			"		}\n" + 
			"\n" + 
			"		function closeNav() {\n" + 
			"		  document.getElementById(\"navigation\").style.display = \"none\";\n" + 
			"		}\n" + 
			"	</script>\n" + 
			"\n" + 
			"</head>\n" +
			"<body style=\"font-size:10pt;\">\n\n";
	
	/**
	 * Only the popup function, so that links inside an event page can open further popups.
	 */
	private String popUpOnly = "<script>\n" + 
			"// Open the information window when event clicked\n" + 
			"function myPopup(url,windowname,w,h){\n" + 
			"window.open(url,windowname,\"resizable=yes,toolbar=no,scrollbars=yes,menubar=no,status=no,directories=no, width=\"+w+\",height=\"+h+\",left=\"+window.event.clientX+\",top=\"+window.event.clientY+\"\");\n" + 
			"}\n" + 
			"</script>\n";

	/**
	 * The menu glyph calls openNav, and the red cross calls closeNav; exportWork appends the list
	 * items and closes the list with htmlNavEnd.
	 */
	private String htmlNavStart = "	<div style=\"font-size:30px;cursor:pointer\" onclick=\"openNav()\">&#9776;</div>\n" + 
			"	<div id=\"navigation\" class = \"sidenav\">\n" + 
			"	<nav>\n" + 
			"		<span>Filters&nbsp&nbsp&nbsp&nbsp</span> <span style=\"font-size:15px;color:Red;cursor:pointer\" onclick=\"closeNav()\">&#10060</span>\n" + 
			"		<ul id=\"menu\">\n";
	
	private String htmlNavEnd =  "		</ul>\n"+
			"	</nav>\n" + 
			"</div>\n";
	private String htmlEnd = "\n</body>\n</html>\n\n";
	private String htmlMapEnd = "</map>\n";
	/**
	 * Start of the extra pages; the head is left open so callers can append styles and, for event
	 * pages, the script, title and closing head.
	 */
	private String htmlEventFileStart = "<!DOCTYPE html>\n<html lang=\"en\">\n<head>\n	<meta charset=\"utf-8\" />\n\n";
	private String htmlEventFileEnd = "</body>\n</html>\n";
	
	ExportHTML(CDgui mainGUI) {
		ourGUI =mainGUI;
		exportFrame = this;
		
		// The user's home folder is the starting point until Browse, Export or setHTMLPrimaryPath
		// changes it.
		outFolderPrimaryPath=System.getProperty("user.home");

		// Listener for exportFrame close
		addWindowListener(new WindowAdapter()
		{
			// Closing the frame by its title bar goes through the same window manager call as the
			// Close button.
			public void windowClosing(WindowEvent we) {
				ourGUI.getWindowManager().closeWindow();
			}
		});

		FlowLayout flowLayoutRight=new FlowLayout(FlowLayout.RIGHT);
		FlowLayout flowLayoutLeft=new FlowLayout(FlowLayout.LEFT);
		
		// listeners:
		// Browse button click
		browseButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent b)
			{ try {
				// The chooser opens at the current primary path and accepts only directories.
				JFileChooser outFileChooser = new JFileChooser(outFolderPrimaryPath);
				outFileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
				outFileChooser.setDialogTitle("Export HTML");
				outFileChooser.setApproveButtonText("Choose");
				int outfolderChoice = outFileChooser.showOpenDialog(exportFrame);

				// Cancel or an error in the chooser leaves every path unchanged.
				if (outfolderChoice != JFileChooser.APPROVE_OPTION) {
					return;
				}
				// A chosen folder enables Export, recomputes the final path and marks the project
				// unsaved, since the folder is one of the settings toJSON writes.
				exportButton.setEnabled(true);
				File chosenFolder = outFileChooser.getSelectedFile();
				outFolderPrimaryPath = chosenFolder.getAbsolutePath();
				makeFinalPath();
				ourGUI.setFileSaved(false);
			}
			catch (Throwable unforeseen) {
				// Any failure is shown through the main window's error text and disables Export
				// until a folder is picked again.
				JOptionPane.showMessageDialog(exportFrame,
						"Unhandled Error!\n"+ourGUI.displayError(unforeseen));
				exportButton.setEnabled(false);
			}
			}});

		// Export button
		exportButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent s)
			{
				// The width is read again here because the text may have changed without a focus
				// loss; a bad number stops the export before anything is written.
				try {newWidth=Integer.parseInt(widthField.getText());}
				catch (NumberFormatException n) {
					JOptionPane.showMessageDialog(exportFrame,"Invalid number in width field.");
					return;
				}
				// Text typed in the folder field wins over the last Browse choice.
				outFolderPrimaryPath = exportFolderField.getText();
				makeFinalPath();
				// The subdirectory (and any missing parents) is created only when the box is
				// ticked; if this fails, the message is shown and the isDirectory test below then
				// decides.
				if(subdirsBox.isSelected()) {
					try {
						Files.createDirectories(Paths.get(outFolderPath));
					}
					catch (IOException io){
						JOptionPane.showMessageDialog(ourGUI,"Could not create subdirectory "+outFolderPath+" error: "+io.getMessage());
					}
				}
				
				if(finalFolder !=null && finalFolder.isDirectory()) {
					// A non-empty target asks before proceeding, and any answer but Yes cancels
					// the export.
					if(finalFolder.list().length !=0) {					// warn about non-empty
						int newOverwriteSelection =JOptionPane.showConfirmDialog (exportFrame,
								"The target directory is not empty! Proceed to overwrite existing files?",
								"Target directory",JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE);
						if(newOverwriteSelection != JOptionPane.YES_OPTION)
							return;
					}
					// The buttons and time panel stay disabled while the export runs; exportWork
					// calls finishedActions before each of its returns and at its end to enable
					// them again.
					setWorking("Exporting",0,0);		// do work
					exportButton.setEnabled(false);
					browseButton.setEnabled(false);
					ourGUI.getTimePanel().setScreenEnabled(false);
					// run the export on a separate thread
					Thread exportHTMLThread = new Thread(new Runnable() {
						public void run() {
							exportWork();
						}
					});  
					exportHTMLThread.start();  
				}
				
				else JOptionPane.showMessageDialog(ourGUI,"The chosen location "+finalFolder+" is not a folder");
			}
		});

		// Close button
		closeButton.addActionListener(new ActionListener()
		{
			// Close only hides the frame, so the fields and paths remain for the next opening and
			// for toJSON.
			public void actionPerformed(ActionEvent s)
			{
				ourGUI.getWindowManager().closeWindow();
				exportFrame.setVisible(false);
			}
		});

		// tooltips
		exportToLabel.setToolTipText(exportTip);
		exportFolderField.setToolTipText(exportTip); 			
		finalDirLabel.setToolTipText(finalDirTip);  				
		browseButton.setToolTipText(browseTip);
		subdirsBox.setToolTipText(subdirsTip); 	
		widthField.setToolTipText(widthTip); 
		closeButton.setToolTipText(closeTip);
		exportButton.setToolTipText(exportButtonTip); 

		//Folder select field
		JPanel folderPanel = new JPanel(flowLayoutLeft);
		folderPanel.add(exportToLabel);
		folderPanel.add(exportFolderField);
		folderPanel.add(browseButton);
		
		// add subdirs panel
		subdirsBox.addActionListener(new ActionListener()
		{
			// Ticking or clearing the box recomputes the shown final path and marks the project
			// unsaved.
			public void actionPerformed(ActionEvent e)
			{
				makeFinalPath();
				// mark as unsaved
				ourGUI.setFileSaved(false);
			}

		});
		
		// show effective path
		JPanel subdirsPanel = new JPanel(flowLayoutLeft);
		subdirsPanel.add(subdirsBox);
		subdirsPanel.add(finalDirLabel);
		
		// width selector
		widthField.setText(String.valueOf(DEFAULT_WIDTH));
		// Focus selects the whole width for easy retyping; on focus loss a bad number shows a
		// message and keeps the previous newWidth, and the project is marked unsaved either way.
		widthField.addFocusListener(new FocusListener()
		{
			public void focusGained(FocusEvent f)  {widthField.selectAll();}
			public void focusLost(FocusEvent f) {
				try {newWidth=Integer.parseInt(widthField.getText());}
				catch (NumberFormatException n) {
					JOptionPane.showMessageDialog(exportFrame,"Invalid number in width field.");				}
				// mark as unsaved
				ourGUI.setFileSaved(false);
			}
		});
		JPanel widthPanel=new JPanel(flowLayoutLeft);
		widthPanel.add(widthLabel);
		widthPanel.add(widthField);
				
		// Close and Export buttons
		JPanel buttonsPanel=new JPanel(flowLayoutRight);
		buttonsPanel.add(closeButton);
		buttonsPanel.add(exportButton);
		
		// Working label
		JPanel statusPanel = new JPanel(flowLayoutRight);
		statusPanel.add(workingLabel1);
		JPanel statusPanel2 = new JPanel(flowLayoutRight);
		statusPanel2.add(workingLabel2);
		
		//vertical box for panels
		Box exportPanel = Box.createVerticalBox();
		exportPanel.add(folderPanel);
		exportPanel.add(subdirsPanel);
		exportPanel.add(widthPanel);
		exportPanel.add(buttonsPanel);
		exportPanel.add(statusPanel);
		exportPanel.add(statusPanel2);
		
		// add to Frame
		add(exportPanel);
		setTitle("Export to HTML");
		pack();
	}

	// work of creating and saving files
	private void exportWork() {
		// Progress total: one per event page plus one per saved-filter image.
		int totalFiles = ourGUI.getInput().getEventData().getTotalNumberOfEvents()+ourGUI.getSavedFilterData().getNumFilters();
		int filesDone = 0;
		// createNewFile does nothing if index.html already exists; the FileOutputStream below then
		// truncates it.
		File saveFile = new File(outFolderPath,"index.html");
		try {
			saveFile.createNewFile();
		}
		catch (IOException ex) {
			JOptionPane.showMessageDialog(ourGUI,"Output File: IO Exception creating file"+saveFile.getAbsolutePath()+" for write. Error: "+ex.getMessage());
			finishedActions();
			return;
		}
		String path = saveFile.getAbsolutePath();
		try {
			Writer outWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(path),
					StandardCharsets.UTF_8));
			outBuffer=new BufferedWriter(outWriter);
		}
		catch (IOException ex) {
			JOptionPane.showMessageDialog(ourGUI,"Output File: IO Exception writing file"+path+" for write. Error: "+ex.getMessage());
			finishedActions();
			return;
		}
		// The menu and all image maps are built in memory and written after the images and pages
		// exist, so entries for the introduction and summary can be added as those files are made.
		String navBuffer = htmlNavStart;
		String mapBuffer = "";
		// make introduction
		String introText = ourGUI.getIntroText();
		String introHTML = htmlEventFileStart + Utils.getHTMLstyles();
		// The introduction page and its menu entry appear only when the intro text is non-empty;
		// line breaks become br tags after escaping so they survive as markup.
		if(!introText.isEmpty() && introText!="") {
			introHTML = introHTML + "<h1>Introduction</h1>\n";
			// decoded as the Summary Report does, then HTML-escaped before line breaks become <br>
			introHTML = introHTML + escapeHtml(Utils.decodeEscapes(introText)).replace("\n", "<br>\n");
			introHTML = introHTML + htmlEventFileEnd;
			String introPath ="";
			try {
			    File introFile = new File(outFolderPath,"introduction.html");
			    introFile.createNewFile();
				introPath = introFile.getAbsolutePath();
				Writer introWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(introPath),
						StandardCharsets.UTF_8));
				BufferedWriter introBuffer = new BufferedWriter(introWriter);
				introBuffer.write(introHTML);
				introBuffer.flush();
				introBuffer.close();
			}
			catch (IOException ex) {
				JOptionPane.showMessageDialog(ourGUI,"Output File: IO Exception opening introduction file "+introPath+" for write "+ex.getMessage());
				finishedActions();
				return;
			}
			navBuffer = navBuffer + "			<li><a onclick=\"javascript:myPopup('./introduction.html', 'Introduction', '"+INITIAL_POPUP_WIDTH+"', '"+INITIAL_POPUP_HEIGHT+"')\">Introdution</a></li>\n";
		}
		// The head and the title heading are the first things written to index.html.
		writeDataLine(htmlHeadings);
		// The title names the heading, the main image file and, through makeFinalPath, the
		// subdirectory.
		String title = Utils.getFileWoExt(ourGUI.getOpenFile());
		writeDataLine("<h1 id='TheTitle'>"+title+"</h1>\n");
		
		// No filter
		// save graphic, tweak menu, make map
		String fileName = this.outFolderPath+System.getProperty("file.separator")+title+"."+GRAPHIC_TYPE;
		File outFile = new File(fileName);
		setWorking("Exporting "+fileName,filesDone,totalFiles);
		// The active filter's name and on/off state are recorded so they can be put back at the
		// end, and filtering is switched off so the first image shows every event.
		String originalFilterName = ourGUI.getFilterEditor().getActiveFilter().getName();
		boolean filterWasOn = ourGUI.getFilterEditor().isFilterOn();
		ourGUI.getFilterEditor().setFilterOn(false);
		ourGUI.getFilterEditor().doFilter();
		ourGUI.setViewportTopLeft();
		// The title is HTML-escaped and then escaped again by jsArg, because replaceGraphic
		// inserts it as HTML: "A&B" becomes "A&amp;amp;B" in the attribute, the browser decodes it
		// to "A&amp;B", and the heading then shows "A&B".
		String quotedTitle = "'"+jsArg(escapeHtml(title))+"'";
		TimePanel ourTimePanel=ourGUI.getTimePanel();
		// Renders the unfiltered timeline to a single PNG at newWidth by DEFAULT_HEIGHT over the
		// main window's current date range.
		ourTimePanel.export(TimePanel.Layout.SINGLE_IMAGE, TimePanel.XaxisPaging.EVERY_PAGE,
				TimePanel.SplitRows.NO_SPLIT, DPI, SCALING,
				newWidth,DEFAULT_HEIGHT,ourGUI.getRangeStart(),ourGUI.getRangeDays(),outFile, GRAPHIC_TYPE,TimePanel.Scaling.SCREEN);
		filesDone++;
		// The initial image uses Mainmap and carries the id "image", which the menu script works
		// on; it is written after the menu.
		String mainImgLine = "<img src=\"./"+title+"."+GRAPHIC_TYPE+"\" usemap=\"#Mainmap\" id=\"image\"width=\""+newWidth+"\">\n";
		String mapName = "#Mainmap";
		// "No Filters" puts the main image, title and Mainmap back after a filter image was shown.
		navBuffer = navBuffer + "			<li><a onclick=\"replaceGraphic('./"+jsArg(title+"."+GRAPHIC_TYPE)+"',"+quotedTitle+", '"+mapName+"')\">No Filters</a></li>\n";
		mapBuffer = mapBuffer + "<map name = \"Mainmap\">\n";
		EventData ourEvents = ourGUI.getInput().getEventData();
		// For each event, an area over its name bounds is added to Mainmap and the event's own
		// page is written.
		for(int i=0;i<ourEvents.getTotalNumberOfEvents();i++) {
			Event ev = ourEvents.getEventByIndex(i);
			// make map for main image
			String eventName = Utils.correctFilename(ev.getName());
			String eventFileName = eventName+".html";
			setWorking("Exporting "+eventFileName,filesDone,totalFiles);
			// Scale 1.0 keeps the map in the name-bound coordinates as they are.
			String boundaries = makeMap(ev,1.0); // no scaling
			mapBuffer = mapBuffer + "<area shape=\"rect\"  href=\"#\" coords="+boundaries
					+ " onclick=\"javascript:myPopup('./"+jsArg(eventFileName)+"', '"+jsArg(ev.getName())+"',  '"+INITIAL_POPUP_WIDTH+"', '"+INITIAL_POPUP_HEIGHT+"')\">\n";
			// make individual event file
			try {
			    File eventFile = new File(outFolderPath,eventFileName);
			    eventFile.createNewFile();
				String eventPath = eventFile.getAbsolutePath();
				try {
					Writer evWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(eventPath),
							StandardCharsets.UTF_8));
					evBuffer=new BufferedWriter(evWriter);
				}
				catch (IOException ex) {
					JOptionPane.showMessageDialog(ourGUI,"Output File: IO Exception opening event file "+eventPath+" for write "+ex.getMessage());
					finishedActions();
					return;
				}
		
			filesDone++;
			String filebuffer = htmlEventFileStart + Utils.getHTMLstyles()+popUpOnly;
			filebuffer = filebuffer + "\n<title>"+escapeHtml(ev.getName())+"</title>\n";
			filebuffer = filebuffer + "</head>\n<body style=\"font-size:10pt;\">\n";
			// The event's summary is inserted as HTML without escaping, while its name in the
			// title is escaped.
			filebuffer = filebuffer + ev.getEventHTMLSummary(ourGUI);
			filebuffer = filebuffer + htmlEventFileEnd;
			// try-with-resources closes evBuffer once the page is written, before the next event
			// reopens it.
			try (Writer closing = evBuffer) {
				evBuffer.write(filebuffer);
				evBuffer.flush();
			}
			}
			catch (IOException ex) {
				JOptionPane.showMessageDialog(ourGUI,"Output File: IO Exception opening file "+eventFileName+" for write "+ex.getMessage());
				finishedActions();
				return;
			}
		}
		mapBuffer = mapBuffer + htmlMapEnd;

		// Filters
		SavedFilterData filters = ourGUI.getSavedFilterData();
		// For each saved filter, the filter is applied, its image is rendered, a menu entry is
		// added, and a map is built for the events it shows; event pages are not written again, so
		// the areas link to the pages from the loop above.
		for (int i=0;i<filters.getNumFilters();i++){
			Filter tmpFilter = filters.getSavedFilterByIndex(i);
			ourGUI.getFilterEditor().applyGivenFilter(tmpFilter);
			// save graphic,rebuild filtered dropdown entries
			String filterFileName= Utils.correctFilename(tmpFilter.getName());
			String outFilePath = outFolderPath+System.getProperty("file.separator")+filterFileName+"."+GRAPHIC_TYPE;
			outFile = new File(outFilePath);
			setWorking("Exporting Filter "+filterFileName,filesDone,totalFiles);
			ourTimePanel.export(TimePanel.Layout.SINGLE_IMAGE, TimePanel.XaxisPaging.EVERY_PAGE,
					TimePanel.SplitRows.NO_SPLIT, DPI, SCALING,
					newWidth,DEFAULT_HEIGHT,ourGUI.getRangeStart(),ourGUI.getRangeDays(),outFile, GRAPHIC_TYPE,TimePanel.Scaling.SCREEN);
			filesDone++;
			// make menu entry
			String graphicText = title+" - Filter "+tmpFilter.getName()+".";
			mapName = "#"+filterFileName+"map";
			navBuffer = navBuffer + "			<li><a onclick=\"replaceGraphic('./"+jsArg(filterFileName+"."+GRAPHIC_TYPE)+"', '"
					+jsArg(escapeHtml(graphicText))+"', '"+jsArg(mapName)+"')\">"+escapeHtml(tmpFilter.getName())+"</a></li>\n";

			// make map
			ourEvents = ourGUI.getInput().getEventData();
			mapBuffer = mapBuffer + "<map name = \""+escapeHtml(filterFileName)+"map\">\n";
			for(int j=0;j<ourEvents.getTotalNumberOfEvents();j++) {
				Event ev = ourEvents.getEventByIndex(j);
				if(ev.isShown()) {
					// make map for filtered image
					String eventName = Utils.correctFilename(ev.getName());
					String eventFileName = eventName+".html";
					String boundaries = makeMap(ev,1.0); // no scaling
					mapBuffer = mapBuffer + "<area shape=\"rect\"  href=\"#\" coords="+boundaries
							+ " onclick=\"javascript:myPopup('./"+jsArg(eventFileName)+"', '"+jsArg(ev.getName())+"',  '"+INITIAL_POPUP_WIDTH+"', '"+INITIAL_POPUP_HEIGHT+"')\">\n";	
				}
			}
			mapBuffer = mapBuffer + htmlMapEnd;
		}
		// Filtering is switched off before the summary report is built.
		ourGUI.getFilterEditor().setFilterOn(false);
		ourGUI.getFilterEditor().doFilter();
		// The report window is created only to get its HTML and is disposed of at once.
		ReportSummary summaryWindow = new ReportSummary(ourGUI);
		String summaryHTML = summaryWindow.getSummaryHTML();
		summaryWindow.dispose();
		// The summary page and its menu entry are written only when the report returns some HTML.
		if(!summaryHTML.isEmpty() && summaryHTML !="") {
			setWorking("Exporting Summary",filesDone,totalFiles);
			String summaryPath ="";
			try {
			    File summaryFile = new File(outFolderPath,"summary.html");
			    summaryFile.createNewFile();
				summaryPath = summaryFile.getAbsolutePath();
				Writer summaryWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(summaryPath),
						StandardCharsets.UTF_8));
				BufferedWriter summaryBuffer = new BufferedWriter(summaryWriter);
				summaryBuffer.write(summaryHTML);
				summaryBuffer.flush();
				summaryBuffer.close();
			}
			catch (IOException ex) {
				JOptionPane.showMessageDialog(ourGUI,"Output File: IO Exception opening summary file "+summaryPath+" for write "+ex.getMessage());
				finishedActions();
				return;
			}
			navBuffer = navBuffer + "			<li><a onclick=\"javascript:myPopup('./summary.html', 'Summary',  '"+INITIAL_POPUP_WIDTH+"', '"+INITIAL_POPUP_HEIGHT+"')\">Summary Report</a></li>\n";
		}

		// write out the lines
		navBuffer = navBuffer + htmlNavEnd;
		writeDataLine(navBuffer);
		writeDataLine(mainImgLine);
		writeDataLine(mapBuffer);
		writeDataLine(htmlEnd);

		// write out the overall index if subdirs
		if(subdirsBox.isSelected()) {
			setWorking("Writing overall Table of Contents",0,0);
			String toc = htmlEventFileStart + Utils.getHTMLstyles();
			toc = toc + "<ul>\n";
			// file names for toc
			File root = new File(outFolderPrimaryPath);
			String[] files = root.list();
			for (String file : files) {
				if(new File(outFolderPrimaryPath+File.separator+file).isDirectory() && !file.equals("scripts")
						&& !file.equals("web_images"))
					toc = toc + "<li><a href=\"./"+file+"/index.html\">"+file+"</a>\n";
			}
			toc = toc + "</ul>";
			toc = toc + htmlEventFileEnd;
			String tocPath ="";
			try {
				File tocFile = new File(outFolderPrimaryPath,"index.html");
				tocFile.createNewFile();
				tocPath = tocFile.getAbsolutePath();
				Writer tocWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(tocPath),
						StandardCharsets.UTF_8));
				BufferedWriter tocBuffer = new BufferedWriter(tocWriter);
				tocBuffer.write(toc);
				tocBuffer.flush();
				tocBuffer.close();
			}
			catch (IOException ex) {
				JOptionPane.showMessageDialog(ourGUI,"Output File: IO Exception opening summary file "+tocPath+" for write "+ex.getMessage());
				finishedActions();
				return;
			}
			navBuffer = navBuffer + "			<li><a onclick=\"javascript:myPopup('./summary.html', 'Summary', '"+INITIAL_POPUP_WIDTH+"', '"+INITIAL_POPUP_HEIGHT+"')\">Summary Report</a></li>\n";
		}

		// The earlier filter is looked up again by name among the saved filters, or cleared when
		// it had no name; then the earlier on/off state is set and filtering is rerun.
		if (originalFilterName!=null)
			ourGUI.getFilterEditor().applyGivenFilter(ourGUI.getSavedFilterData().getSavedFilterByName(originalFilterName));
		else
			ourGUI.getFilterEditor().applyGivenFilter(null);
		ourGUI.getFilterEditor().setFilterOn(filterWasOn);
		ourGUI.getFilterEditor().doFilter();
		setWorking("Export complete.",0,0);
		finishedActions();

		// index.html is flushed and closed only here, so until this point its text may still sit
		// in the buffers.
		try {
			outBuffer.flush();
			outBuffer.close();
		}
		catch (Exception ex){
			JOptionPane.showMessageDialog(ourGUI,"Output File: IO Exception closing index.html "+ex.getMessage());
		}     
	}
	
// Methods:
	private void makeFinalPath() {
		// Example: primary /out with getFileWoExt returning Story gives /out/Story; without the
		// box the primary path is used as it is. Both the label and the folder field are
		// refreshed.
		if(subdirsBox.isSelected()) {
			outFolderPath = outFolderPrimaryPath+System.getProperty("file.separator")+Utils.getFileWoExt(ourGUI.getOpenFile());
		}
		else
			outFolderPath = outFolderPrimaryPath;
		finalFolder = new File(outFolderPath);
		finalDirLabel.setText(outFolderPath);
		exportFolderField.setText(outFolderPrimaryPath);

	}
	
	/**
	 * Returns false after showing a message on a write error; UnsupportedEncodingException, an
	 * IOException subclass caught first, is only printed and counts as success.
	 */
	private boolean writeDataLine(String line) { 
		try {
			outBuffer.write(line);
		}
		catch (UnsupportedEncodingException e) {System.out.println(e.getMessage());}
		catch (IOException e) {
			JOptionPane.showMessageDialog(ourGUI,"HTML output File: IO Exception writing data file "+e.getMessage());
			return false;
		}
		return true;
	}
	
	// this will make an html area string for an image map
	private String makeMap(Event ev, double scale) {
		//scale will correct for export image scaling
		String x1 = String.valueOf(ev.getNameBounds().getX()*scale);
		String y1 = String.valueOf(ev.getNameBounds().getY()*scale);
		String x2 = String.valueOf((ev.getNameBounds().getX()+ev.getNameBounds().getWidth())*scale);
		String y2 = String.valueOf((ev.getNameBounds().getY()+ev.getNameBounds().getHeight())*scale);
		return "\""+x1+","+y1+","+x2+","+y2+"\"";
	}

	// encode text for use in html content or attributes
	private static String escapeHtml(String s) {
		// Replaces the five characters that are special in HTML text and attributes, and returns
		// null for null; for example Tom's <b> becomes Tom&#39;s &lt;b&gt;.
		if (s == null)
			return null;
		StringBuilder sb = new StringBuilder(s.length());
		for (char c : s.toCharArray()) {
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	// encode text as a single quoted javascript string argument inside a double quoted html attribute
	private static String jsArg(String s) {
		// Backslashes are doubled before quotes are escaped, so the added escapes are not doubled;
		// the HTML escape is undone by the browser's attribute decoding. O'Neil becomes
		// O\&#39;Neil in the page, decodes to O\'Neil, and the script reads O'Neil.
		if (s == null)
			return null;
		return escapeHtml(s.replace("\\", "\\\\").replace("'", "\\'"));
	}

	/**
	 * A done count of zero clears the counter line, so status-only messages show no "Done" text.
	 */
	private void setWorking(String text, int done, int todo) {
		if(done == 0)
			workingLabel1.setText("");
		else
			workingLabel1.setText("Done "+done+" of "+todo);
		workingLabel2.setText(text);
	}
	/**
	 * Undoes the disabling done when Export starts and repaints the time panel, which was redrawn
	 * during the export.
	 */
	private void finishedActions() {
		exportButton.setEnabled(true);
		browseButton.setEnabled(true);
		ourGUI.getTimePanel().setScreenEnabled(true);
		ourGUI.getTimePanel().repaint();
	}
	
	/**
	 * Recomputes the final path and refreshes the fields for a path set from outside the dialog.
	 */
	public void setHTMLPrimaryPath(String p) {
		outFolderPrimaryPath = p;
		makeFinalPath();
		revalidate();
		repaint();
	}

	public String getHTMLPrimaryPathString() {
		return outFolderPrimaryPath;
	}
	
	/**
	 * setSelected fires no ActionEvent, so the final path is recomputed here directly and the
	 * project is not marked unsaved.
	 */
	public void setHTMLSubdirs(boolean s) {
		subdirsBox.setSelected(s);
		makeFinalPath();
	}
	
	public boolean getHTMLSubdirs() {
		return subdirsBox.isSelected();
	}
	
	/**
	 * Sets the field text as well, so a later focus loss or Export parses the same value.
	 */
	public void setHTMLWidth(int w) {
		newWidth = w;
		widthField.setText(String.valueOf(w));
	}
	
	public int getHTMLWidth() {
		return newWidth;
	}
	
	// get parameters as JSON object and save
	public void toJSON(JSONWriter writer) {
		writer.key("exportHTML").object()
		.key("folder").value(ourGUI.getHTMLDialog().getHTMLPrimaryPathString())
		.key("subdirs").value(ourGUI.getHTMLDialog().getHTMLSubdirs())
		.key("width").value(ourGUI.getHTMLDialog().getHTMLWidth())
		.endObject();
	}

}
