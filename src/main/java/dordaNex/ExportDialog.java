package dordaNex;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Enumeration;

import javax.print.attribute.standard.MediaSize;
import javax.print.attribute.standard.MediaSizeName;
import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * 
 * Dialog window for exporting to static image files on disk.
 * 
 * Presented as separate window to minimize the impact on the main window.
 *
 */
class ExportDialog extends JFrame implements ActionListener {

	private static final long serialVersionUID = 1L;
	
	// global storage
	private CDgui ourGUI;
	private JFrame exportFrame;
	private TimePanel ourTimePanel;

	// Storage for creating the paper options
	private MediaSizeName[] paperTypes = { MediaSizeName.NA_LETTER, MediaSizeName.ISO_A0, MediaSizeName.ISO_A1,
			MediaSizeName.ISO_A2, MediaSizeName.ISO_A3, MediaSizeName.ISO_A4, MediaSizeName.ISO_A5, MediaSizeName.ISO_A6,
			MediaSizeName.ISO_A7, MediaSizeName.ISO_A8, MediaSizeName.ISO_A9, MediaSizeName.ISO_A10, MediaSizeName.ISO_B0,
			MediaSizeName.ISO_B1, MediaSizeName.ISO_B2, MediaSizeName.ISO_B3, MediaSizeName.ISO_B4, MediaSizeName.ISO_B5,
			MediaSizeName.ISO_B6, MediaSizeName.ISO_B7, MediaSizeName.ISO_B8, MediaSizeName.ISO_B9, MediaSizeName.ISO_B10,
			MediaSizeName.JIS_B0, MediaSizeName.JIS_B1, MediaSizeName.JIS_B2, MediaSizeName.JIS_B3, MediaSizeName.JIS_B4,
			MediaSizeName.JIS_B5, MediaSizeName.JIS_B6, MediaSizeName.JIS_B7, MediaSizeName.JIS_B8, MediaSizeName.JIS_B9,
			MediaSizeName.JIS_B10, MediaSizeName.ISO_C0, MediaSizeName.ISO_C1, MediaSizeName.ISO_C2, MediaSizeName.ISO_C3,
			MediaSizeName.ISO_C4, MediaSizeName.ISO_C5, MediaSizeName.ISO_C6, MediaSizeName.NA_LEGAL, MediaSizeName.EXECUTIVE,
			MediaSizeName.LEDGER, MediaSizeName.TABLOID, MediaSizeName.INVOICE, MediaSizeName.FOLIO, MediaSizeName.QUARTO,
			MediaSizeName.JAPANESE_POSTCARD, MediaSizeName.JAPANESE_DOUBLE_POSTCARD };

	// Storage for creating the file type options
	private String[] fileTypes = { "PNG", "JPG", "GIF", "BMP" };

	// Resolution panel contents
	private JRadioButton res72Button = new JRadioButton("72");
	private JRadioButton res100Button = new JRadioButton("100");
	private JRadioButton res300Button = new JRadioButton("300");
	private JRadioButton res600Button = new JRadioButton("600");
	private JRadioButton res1200Button = new JRadioButton("1200");
	private JRadioButton resCustomButton = new JRadioButton("Custom");
	private ButtonGroup resolutionGroup = new ButtonGroup();
	private JTextField resolutionField = new JTextField(5);

	// Pager Size panel contents
	private JComboBox<String> paperTypeField = new JComboBox<String>();
	private JRadioButton standardButton = new JRadioButton("Standard");
	private JRadioButton sizeCustomButton = new JRadioButton("Custom");
	private ButtonGroup stdCustGroup = new ButtonGroup();
	private JRadioButton inchesButton = new JRadioButton("Inch");
	private JRadioButton mmButton = new JRadioButton("mm");
	private ButtonGroup unitsGroup = new ButtonGroup();
	private JLabel widthLabel = new JLabel("Width");
	private JTextField widthField = new JTextField(10);
	private JLabel heightLabel = new JLabel("Height");
	private JTextField heightField = new JTextField(10);
	private JRadioButton portraitButton = new JRadioButton("Portrait");
	private JRadioButton landscapeButton = new JRadioButton("Landscape");
	private ButtonGroup orientationGroup = new ButtonGroup();

	// File Type panel contents
	private JRadioButton pngButton = new JRadioButton(fileTypes[0]);
	private JRadioButton jpgButton = new JRadioButton(fileTypes[1]);
	private JRadioButton gifButton = new JRadioButton(fileTypes[2]);
	private JRadioButton bmpButton = new JRadioButton(fileTypes[3]);
	private ButtonGroup fileTypeGroup = new ButtonGroup();

	// Page Layout Panel contents
	private JRadioButton singleImageButton = new JRadioButton("Single image");
	private JRadioButton multipleImagesButton = new JRadioButton("Multiple images high");
	private JRadioButton fullDiagramButton = new JRadioButton("Full diagram");
	private ButtonGroup layoutGroup = new ButtonGroup();
	private JCheckBox xAxisPagesField = new JCheckBox("X-Axis on each page");
	private JCheckBox splitRowsField = new JCheckBox("Split rows across pages");

	// Result Panel contents
	private JLabel resultLabel = new JLabel("Image size not yet defined.");

	// Export File Panel Contents
	private JLabel exportAsLabel = new JLabel("Export as:");
	private JTextField exportFileField = new JTextField(30);
	private JButton browseButton = new JButton("Browse");

	// Overall Action Buttons
	private JButton exportButton = new JButton("Export");
	private JButton closeButton = new JButton("Close");

	// Status panel
	private JLabel workingLabel = new JLabel(" ");

	// Storage for export file name and extensions
	private FileNameExtensionFilter pngFilter = new FileNameExtensionFilter("PNG files (*.png)", "png");
	private FileNameExtensionFilter jpgFilter = new FileNameExtensionFilter("JPG files (*.jpg)", "jpg");
	private FileNameExtensionFilter gifFilter = new FileNameExtensionFilter("GIF files (*.gif)", "gif");
	private FileNameExtensionFilter bmpFilter = new FileNameExtensionFilter("BMP files (*.bmp)", "bmp");
	private FileNameExtensionFilter currentExtFilter;
	private File saveFile = null;
	private String outfolderPath;
	private String currentExportDir = "";

	// Variables for storing the state
	private double newPaperX;
	private double newPaperY;
	private int resolution;
	private int imageWidth;
	private int imageHeight;
	private int imageSize;
	private TimePanel.Layout imageLayout = TimePanel.Layout.SINGLE_IMAGE;
	private TimePanel.XaxisPaging xAxisPerPage;
	private TimePanel.SplitRows splitRows;
	private NumberFormat numberFormat;
	private NumberFormat decimalFormat;
	private String fileExtension;

	// Constructor to create the window's contents
	ExportDialog(CDgui mainUI) {
		ourGUI = mainUI;
		exportFrame = this; // need this reference within the listeners

		// Listener to trap the use of the Window Close button instead of our
		// Close button
		this.addWindowListener(new WindowAdapter() {
			// A JFrame's default close operation only hides the window, so, like the Close button,
			// this keeps the dialog for reuse. It also tells the window manager and clears the
			// status.
			public void windowClosing(WindowEvent we) {
				setWorking(" ");
				ourGUI.getWindowManager().closeWindow();
			}
		});

		// Common visual settings
		LineBorder panelsBorder = new LineBorder(Color.lightGray, 3);
		FlowLayout flowLayoutRight = new FlowLayout(FlowLayout.RIGHT);
		FlowLayout flowLayoutLeft = new FlowLayout(FlowLayout.LEFT);

		// Initialize the number display settings
		numberFormat = NumberFormat.getInstance();
		// Shows at most three decimals and drops trailing zeros, so Letter in millimetres shows
		// 215.9 rather than 215.900.
		decimalFormat = new DecimalFormat("#.###");

		// Initialize the Resolution dpi Panel
		res72Button.setToolTipText("Set image resolution to 72 dpi");
		res72Button.addActionListener(this);
		res72Button.setActionCommand("resolution");
		res100Button.setToolTipText("Set image resolution to 100 dpi");
		res100Button.addActionListener(this);
		res100Button.setActionCommand("resolution");
		res300Button.setToolTipText("Set image resolution to 300 dpi");
		res300Button.addActionListener(this);
		res300Button.setActionCommand("resolution");
		res600Button.setToolTipText("Set image resolution to 600 dpi");
		res600Button.addActionListener(this);
		res600Button.setActionCommand("resolution");
		res1200Button.setToolTipText("Set image resolution to 1200 dpi");
		res1200Button.addActionListener(this);
		res1200Button.setActionCommand("resolution");
		resCustomButton.setToolTipText("Set your own image resolution");
		resolutionField.setToolTipText("Enter your own image resolution");
		resolutionGroup.add(res72Button);
		resolutionGroup.add(res100Button);
		resolutionGroup.add(res300Button);
		resolutionGroup.add(res600Button);
		resolutionGroup.add(res1200Button);
		resolutionGroup.add(resCustomButton);
		res300Button.setSelected(true);
		resolutionField.setText(String.valueOf(300));
		resolutionField.addFocusListener(resolutionListener);
		resolution = 300; // also initialize the non-visual variable

		// Initialize the Size control Panel
		standardButton.setToolTipText("Select a standard size from the drop-down list");
		standardButton.addActionListener(this);
		standardButton.setActionCommand("sizing");
		sizeCustomButton.setToolTipText("Use a custom size entered in the width and height fields");
		sizeCustomButton.addActionListener(this);
		sizeCustomButton.setActionCommand("sizing");
		stdCustGroup.add(standardButton);
		stdCustGroup.add(sizeCustomButton);
		standardButton.setSelected(true);
		inchesButton.setToolTipText("Set image size units to inches");
		inchesButton.addActionListener(this);
		inchesButton.setActionCommand("sizing");
		mmButton.setToolTipText("Set image size units to millimeters");
		mmButton.addActionListener(this);
		mmButton.setActionCommand("sizing");
		unitsGroup.add(inchesButton);
		unitsGroup.add(mmButton);
		mmButton.setSelected(true);

		// Initialize the Paper type pull-down list
		String[] paperNames = new String[paperTypes.length];
		for (int i = 0; i < paperTypes.length; i++) {
			// Each label is the name the print library gives the size; later code uses the index,
			// not this text.
			paperNames[i] = paperTypes[i].toString();
		}
		paperTypeField.setModel(new DefaultComboBoxModel<String>(paperNames));
		paperTypeField.addActionListener(this);
		paperTypeField.setActionCommand("sizing");
		// Get and initial display the current selected paper size dimensions
		paperTypeField.setSelectedIndex(5);
		MediaSize newSize = MediaSize.getMediaSizeForName(paperTypes[5]);
		newPaperX = newSize.getX(MediaSize.MM);
		widthField.setText(decimalFormat.format(newPaperX));
		newPaperY = newSize.getY(MediaSize.MM);
		heightField.setText(decimalFormat.format(newPaperY));
		widthField.setToolTipText("Width of image in the selected units");
		widthField.addFocusListener(customWidthListener);
		heightField.setToolTipText("Heigth of image in the selected units");
		heightField.addFocusListener(customHeightListener);
		portraitButton.setToolTipText("Image orientation high");
		portraitButton.addActionListener(this);
		portraitButton.setActionCommand("sizing");
		landscapeButton.setToolTipText("Image orientation wide");
		landscapeButton.addActionListener(this);
		landscapeButton.setActionCommand("sizing");
		orientationGroup.add(portraitButton);
		orientationGroup.add(landscapeButton);
		portraitButton.setSelected(true);

		// Initialize the file type panel
		pngButton.setToolTipText("Export to PNG graphics file");
		pngButton.addActionListener(this);
		pngButton.setActionCommand("pngButton");
		jpgButton.setToolTipText("Export to JPG graphics file");
		jpgButton.addActionListener(this);
		jpgButton.setActionCommand("jpgButton");
		gifButton.setToolTipText("Export to GIF graphics file");
		gifButton.addActionListener(this);
		gifButton.setActionCommand("gifButton");
		bmpButton.setToolTipText("Export to BMP graphics file");
		bmpButton.addActionListener(this);
		bmpButton.setActionCommand("bmpButton");
		fileTypeGroup.add(pngButton);
		fileTypeGroup.add(jpgButton);
		fileTypeGroup.add(gifButton);
		fileTypeGroup.add(bmpButton);
		pngButton.setSelected(true);
		fileExtension = "PNG";
		currentExtFilter = pngFilter;

		// Initialize the exportFileField display
		exportFileField.setEditable(false);

		// Initialize the Export Layout Panel
		singleImageButton
				.setToolTipText("Export the currently viewed time range to a single image file.");
		singleImageButton.addActionListener(this);
		singleImageButton.setActionCommand("singleImage");

		multipleImagesButton.setToolTipText(
				"Export the currently viewed time range to a single page across and multiple pages down");
		multipleImagesButton.addActionListener(this);
		multipleImagesButton.setActionCommand("multipleImages");

		fullDiagramButton
				.setToolTipText("Export the full diagram to multiple pages across and down");
		fullDiagramButton.addActionListener(this);
		fullDiagramButton.setActionCommand("fullDiagram");

		layoutGroup.add(singleImageButton);
		layoutGroup.add(multipleImagesButton);
		layoutGroup.add(fullDiagramButton);
		singleImageButton.setSelected(true);

		xAxisPagesField.setToolTipText("Add the X-axis on every page.");
		xAxisPagesField.setSelected(false);

		splitRowsField.setToolTipText("Allow rows to split across pages");
		splitRowsField.setSelected(false);

		// Initialize the resulting image size panel
		calculateResult();

		// Initialize the buttons
		browseButton.setToolTipText("Select where to save the exported files");
		browseButton.setPreferredSize(new Dimension(100, 20));
		browseButton.setActionCommand("BrowseButton");
		browseButton.addActionListener(this);

		exportButton.setToolTipText("Start the export to one or more files");
		exportButton.setPreferredSize(new Dimension(100, 20));
		exportButton.setActionCommand("ExportButton");
		exportButton.addActionListener(this);
		// Stays off until Browse approves a file, so Export never runs without a target.
		exportButton.setEnabled(false);

		closeButton.setToolTipText("Close this window");
		closeButton.setActionCommand("CloseButton");
		closeButton.setPreferredSize(new Dimension(100, 20));
		closeButton.addActionListener(this);

		// ***ASSEMBLE THE WINDOW***

		// Create the Image Resolution dpi Panel
		JPanel resolutionPanel = new JPanel(flowLayoutLeft);
		TitledBorder resolutionTitle = new TitledBorder(panelsBorder, "Image Resolution dpi",
				TitledBorder.LEFT, TitledBorder.TOP);
		resolutionPanel.setBorder(resolutionTitle);
		resolutionPanel.add(res72Button);
		resolutionPanel.add(res100Button);
		resolutionPanel.add(res300Button);
		resolutionPanel.add(res600Button);
		resolutionPanel.add(res1200Button);
		resolutionPanel.add(resCustomButton);
		resolutionPanel.add(resolutionField);

		// Create the Size control Panel
		Box stdCustPanel = Box.createVerticalBox();
		stdCustPanel.add(standardButton);
		stdCustPanel.add(sizeCustomButton);
		// Paper width and height panel
		JPanel whPanel = new JPanel(flowLayoutLeft);
		whPanel.add(widthLabel);
		whPanel.add(widthField);
		whPanel.add(heightLabel);
		whPanel.add(heightField);
		// Paper Type panel
		Box paperPanel = Box.createVerticalBox();
		paperPanel.add(paperTypeField);
		paperPanel.add(whPanel);
		// Orientation panel
		JPanel orientationPanel = new JPanel(flowLayoutLeft);
		orientationPanel.add(portraitButton);
		orientationPanel.add(landscapeButton);
		// Units panel
		JPanel unitsPanel = new JPanel(flowLayoutLeft);
		unitsPanel.add(inchesButton);
		unitsPanel.add(mmButton);
		// Combined Orientation and Units panel
		Box orientUnitsPanel = Box.createVerticalBox();
		orientUnitsPanel.add(orientationPanel);
		orientUnitsPanel.add(unitsPanel);
		// Put the individual panels together look
		JPanel sizePanel = new JPanel(flowLayoutLeft);
		TitledBorder sizeTitle = new TitledBorder(panelsBorder, "Image Size", TitledBorder.LEFT,
				TitledBorder.TOP);
		sizePanel.setBorder(sizeTitle);
		sizePanel.add(stdCustPanel);
		sizePanel.add(paperPanel);
		sizePanel.add(orientUnitsPanel);

		// Put the result size panel together
		JPanel resultPanel = new JPanel(flowLayoutLeft);
		TitledBorder resultTitle = new TitledBorder(panelsBorder, "Result", TitledBorder.LEFT,
				TitledBorder.TOP);
		resultPanel.setBorder(resultTitle);
		calculateResult();
		resultPanel.add(resultLabel);

		// Create the file type Panel
		JPanel fileTypePanel = new JPanel(flowLayoutLeft);
		TitledBorder fileTypeTitle = new TitledBorder(panelsBorder, "Export File Type",
				TitledBorder.LEFT, TitledBorder.TOP);
		fileTypePanel.setBorder(fileTypeTitle);
		fileTypePanel.add(pngButton);
		fileTypePanel.add(jpgButton);
		fileTypePanel.add(gifButton);
		fileTypePanel.add(bmpButton);

		// Create the Export Layout Panel
		JPanel layout1Panel = new JPanel(flowLayoutLeft);
		layout1Panel.add(singleImageButton);
		layout1Panel.add(multipleImagesButton);
		layout1Panel.add(fullDiagramButton);
		// Create the Export Layout options panel
		JPanel layout2Panel = new JPanel(flowLayoutLeft);
		layout2Panel.add(xAxisPagesField);
		layout2Panel.add(splitRowsField);
		// Combine the rows for the Layout components
		Box layoutPanel = Box.createVerticalBox();
		TitledBorder layoutTitle = new TitledBorder(panelsBorder, "Export Layout",
				TitledBorder.LEFT, TitledBorder.TOP);
		layoutPanel.setBorder(layoutTitle);
		layoutPanel.add(layout1Panel);
		layoutPanel.add(layout2Panel);

		// Create the Export File Panel
		JPanel filePanel = new JPanel(flowLayoutLeft);
		TitledBorder fileTitle = new TitledBorder(panelsBorder, "Export File", TitledBorder.LEFT,
				TitledBorder.TOP);
		filePanel.setBorder(fileTitle);
		filePanel.add(exportAsLabel);
		filePanel.add(exportFileField);
		filePanel.add(browseButton);

		// Create the Buttons Panel
		JPanel buttonsPanel = new JPanel(flowLayoutRight);
		buttonsPanel.add(closeButton);
		buttonsPanel.add(exportButton);

		// Create the Status Panel
		JPanel statusPanel = new JPanel(flowLayoutRight);
		statusPanel.add(workingLabel);

		// Construct the overall Export window
		Box exportPanel = Box.createVerticalBox();

		// Add all components
		exportPanel.add(resolutionPanel);
		exportPanel.add(sizePanel);
		exportPanel.add(resultPanel);
		exportPanel.add(fileTypePanel);
		exportPanel.add(layoutPanel);
		exportPanel.add(filePanel);
		exportPanel.add(buttonsPanel);
		exportPanel.add(statusPanel);

		// Load all visual elements into the frame
		add(exportPanel);
		setTitle("Export to Image Files");
		pack();

	} // End of Export window constructor

	// ******************************************************************
	// ************* Initialization complete, now setup listeners
	// ******************************************************************

	// Listener takes actions as defined above for all components that need to
	@Override
	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();
		switch (cmd) {
		case "resolution": // Resolution Button
			if (!resCustomButton.isSelected()) {
				// Only update the resolution number if the custom selection
				// isn't selected
				Enumeration<AbstractButton> buttons = resolutionGroup.getElements();
				while (buttons.hasMoreElements()) {
					AbstractButton button = buttons.nextElement();
					if (button.isSelected()) {
						// The preset resolution comes from the button's label text. Renaming a
						// label without changing its case here falls through to the "unknown
						// resolution button" message and leaves resolution unchanged.
						switch (button.getText()) {
						case "72":
							resolution = 72;
							break;
						case "100":
							resolution = 100;
							break;
						case "300":
							resolution = 300;
							break;
						case "600":
							resolution = 600;
							break;
						case "1200":
							resolution = 1200;
							break;
						case "Custom":
							try {
								resolution = Integer.parseInt(resolutionField.getText());
							} catch (NumberFormatException n) {
								resolution = 300;
								JOptionPane.showMessageDialog(exportFrame,
										"Export: Invalid number in custom resolution field");
							}
							break;
						default:
							JOptionPane.showMessageDialog(exportFrame,
									"Export: unknown resolution button");
						}
					}
				}
			}
			// recalculate the resulting image size
			resolutionField.setText(String.valueOf(resolution));
			calculateResult();
			break;
		case "sizing": // Paper size buttons and values
			// With Custom selected the typed numbers stay as they are. Switching units then only
			// changes how calculateResult reads them, and switching orientation does not swap
			// them.
			if (!sizeCustomButton.isSelected()) {
				// Only adjust the dimensions if the custom button isn't
				// selected
				int paperIndex = paperTypeField.getSelectedIndex();
				// The combo entries were built in the same order as paperTypes, so the selected
				// index maps straight into that array. Reordering one without the other picks the
				// wrong paper.
				MediaSizeName newPaper = paperTypes[paperIndex];
				MediaSize newSize = MediaSize
						.getMediaSizeForName(newPaper);
				if (inchesButton.isSelected()) {
					newPaperX = newSize.getX(MediaSize.INCH);
					newPaperY = newSize.getY(MediaSize.INCH);
				} else {
					newPaperX = newSize.getX(MediaSize.MM);
					newPaperY = newSize.getY(MediaSize.MM);
				}
				// MediaSize always holds the shorter side as X, so landscape swaps the two. Letter
				// in mm, 215.9 x 279.4, becomes 279.4 x 215.9.
				if (landscapeButton.isSelected()) {
					// Swap the dimensions for landscape orientation
					double tmp = newPaperX;
					newPaperX = newPaperY;
					newPaperY = tmp;
				}
			}
			// recalculate and display the result
			widthField.setText(decimalFormat.format(newPaperX));
			heightField.setText(decimalFormat.format(newPaperY));
			calculateResult();
			break;
		case "sizeField": // Paper size (and units) manual edit
			// setSelected fires no action event, so this does not loop back into "sizing".
			sizeCustomButton.setSelected(true);
			calculateResult();
			break;
		case "pngButton": // Type of output image file
			fileExtension = "PNG";
			currentExtFilter = pngFilter;
			break;
		case "jpgButton":
			fileExtension = "JPG";
			currentExtFilter = jpgFilter;
			break;
		case "gifButton":
			fileExtension = "GIF";
			currentExtFilter = gifFilter;
			break;
		case "bmpButton":
			fileExtension = "BMP";
			currentExtFilter = bmpFilter;
			break;
		case "singleImage": // Export layout options
			imageLayout = TimePanel.Layout.SINGLE_IMAGE;
			break;
		case "multipleImages":
			imageLayout = TimePanel.Layout.MULTIPLE_HIGH;
			break;
		case "fullDiagram":
			imageLayout = TimePanel.Layout.FULL_DIAGRAM;
			break;
		case "BrowseButton": // Select output file
			try {
				if(currentExportDir == "") {
					outfolderPath = System.getProperty("user.home");
				}
				// Until a file has been chosen, the chooser opens in the user's home folder;
				// afterwards it opens at the last chosen path.
				JFileChooser outFileChooser = new JFileChooser(outfolderPath);
				// A directory may be chosen as well as a file, and either one becomes saveFile and
				// is passed to the export as it is.
				outFileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
				outFileChooser.setFileFilter(currentExtFilter);
				outFileChooser.setDialogTitle("Export to File");
				outFileChooser.setApproveButtonText("Choose");
				// The chosen name is not checked here; the overwrite question is asked only when
				// Export is pressed.
				int outfolderChoice = outFileChooser.showOpenDialog(this);
				if (outfolderChoice == JFileChooser.APPROVE_OPTION) {
					// enable the export button now that there's an output
					// file selected
					exportButton.setEnabled(true);

					File chosenFolder = outFileChooser.getSelectedFile();
					outfolderPath = chosenFolder.getAbsolutePath();
					saveFile = outFileChooser.getSelectedFile();
					// extract the directory and save it for next time
					currentExportDir = saveFile.getParent();
					exportFileField.setText(outfolderPath);
				} else {
					// No output file chosen, so nothing can be exported
					exportButton.setEnabled(false);
					// Returning here skips the calculateResult call at the end of actionPerformed.
					return;
				}
			} catch (Throwable unforeseen) {
				JOptionPane.showMessageDialog(this,
						"Unhandled Error!\n" + ourGUI.displayError(unforeseen));
				exportButton.setEnabled(false);
			}
			break;
		case "CloseButton": // Finished: Close the window
			// Matches the window-closing listener in the constructor, so the title-bar close and
			// this button leave the same state.
			ourGUI.getWindowManager().closeWindow();
			setWorking(" ");
			// Only hide the window so it can be shown again
			setVisible(false);
			break;
		case "ExportButton": // ***LET'S GO!***
			// Ask before overwriting an existing file
			if (saveFile.exists()) {
				int newOverwriteSelection = JOptionPane.showConfirmDialog(this.getMainWindow(),
						"New output file already exists. Do you want to overwrite it?",
						"That File Already Exists - overwrite it?", JOptionPane.YES_NO_OPTION,
						JOptionPane.QUESTION_MESSAGE);
				if (newOverwriteSelection != JOptionPane.YES_OPTION) {
					// They don't want to overwrite the available file
					// Let them pick a new target
					break;
				}
			}

			// Get ready to fire up the Export
			setWorking("Exporting");
			// Get the current check box answers
			splitRows = TimePanel.SplitRows.NO_SPLIT;
			if (splitRowsField.isSelected()) {
				splitRows = TimePanel.SplitRows.SPLIT;
			}
			xAxisPerPage = TimePanel.XaxisPaging.ONLY_FIRST_PAGE;
			if (xAxisPagesField.isSelected()) {
				xAxisPerPage = TimePanel.XaxisPaging.EVERY_PAGE;
			}

			// ************* Thread that does the heavy lifting
			Thread exportThread = new Thread(() -> {
				// Temporarily disable the time panel display
				ourTimePanel.setScreenEnabled(false);
				try {
					ourTimePanel.export(imageLayout, xAxisPerPage, splitRows, resolution, 1.0,
							imageWidth, imageHeight, ourGUI.getViewStartDate(),
							ourGUI.getViewRangeDays(), saveFile, fileExtension, TimePanel.Scaling.PRINTER);
				} finally {
					// Re-enable the time panel and the Export button, also when the export failed
					ourTimePanel.setScreenEnabled(true);
					exportButton.setEnabled(true);
				}
			});
			// Setup its error handler
			exportThread.setUncaughtExceptionHandler(unforeseenHandler);
			// Start the thread running; Export is off until it ends
			exportButton.setEnabled(false);
			exportThread.start();
			break;
		default:
			// We hit a button we didn't expect
			JOptionPane.showMessageDialog(exportFrame,
					"Export listener called with unexpected action command " + cmd);
		}
		// Runs after every command, including file type and layout choices that do not change the
		// size. The "sizing" and "resolution" cases therefore calculate twice.
		calculateResult(); // recalculate the resulting image size
	} // End of actionPerformed()

	// Listeners to handle focus selection for text fields
	private FocusListener resolutionListener = new FocusListener() {
		@Override
		public void focusGained(FocusEvent g) {
			resCustomButton.setSelected(true);
		}

		@Override
		public void focusLost(FocusEvent g) {
			resCustomButton.setSelected(true);
			try {
				// On invalid text the previous resolution stays in force after the message.
				resolution = Integer.valueOf(resolutionField.getText());
			} catch (NumberFormatException n) {
				JOptionPane.showMessageDialog(exportFrame, "Invalid number in resolution field.");
			}
			calculateResult();
		}
	};

	private FocusListener customWidthListener = new FocusListener() {
		@Override
		public void focusGained(FocusEvent f) {
			sizeCustomButton.setSelected(true);
			// Selecting everything on entry lets new typing replace the old value.
			widthField.selectAll();
		}

		@Override
		public void focusLost(FocusEvent f) {
			sizeCustomButton.setSelected(true);
			try {
				// On invalid text newPaperX keeps its previous value while the field still shows
				// the rejected text.
				newPaperX = Double.valueOf(widthField.getText());
			} catch (NumberFormatException n) {
				JOptionPane.showMessageDialog(exportFrame, "Invalid number in paper width field.");
			}
			calculateResult();
		}
	};

	private FocusListener customHeightListener = new FocusListener() {
		@Override
		public void focusGained(FocusEvent f) {
			sizeCustomButton.setSelected(true);
			heightField.selectAll();
		}

		@Override
		public void focusLost(FocusEvent f) {
			sizeCustomButton.setSelected(true);
			try {
				// On invalid text newPaperY keeps its previous value while the field still shows
				// the rejected text.
				newPaperY = Double.valueOf(heightField.getText());
			} catch (NumberFormatException n) {
				JOptionPane.showMessageDialog(exportFrame, "Invalid number in paper height field.");
			}
			calculateResult();
		}
	};

	// ******************************************************************
	// ************* Listeners initialization complete
	// ******************************************************************

	// Function to calculate the output size in pixels and update the display.
	private void calculateResult() {
		double conversion = 1; // no conversion necessary for inches
		if (mmButton.isSelected()) { // millimeters to inches
			conversion = 25.4;
		}

		// do the actual calculation
		imageWidth = (int) Math.round(newPaperX / conversion * resolution);
		imageHeight = (int) Math.round(newPaperY / conversion * resolution);
		// calculate the image size in total pixels
		imageSize = imageWidth * imageHeight;

		// update the GUI display
		resultLabel.setText("Resulting image size: " + numberFormat.format(imageWidth) + " x "
				+ numberFormat.format(imageHeight) + " = " + numberFormat.format(imageSize)
				+ " pixels.");
		repaint();
	}

	// Convenience function returning this window as the parent for dialogs
	private JFrame getMainWindow() {
		return this;
	}

	// Function to pull out significant detail from Exception objects
	private String displayError(Throwable t) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		t.printStackTrace(pw);
		String stackTrace = sw.toString(); // stack trace as a string
		// Convert platform specific line-ending into \n
		return stackTrace.replace(System.getProperty("line.separator"), "\n");
	}

	// Handle any unexpected and uncaught Exceptions in this Thread
	private Thread.UncaughtExceptionHandler unforeseenHandler = new Thread.UncaughtExceptionHandler() {
		// Runs on the thread that failed, so for an export error the message box is opened from
		// the export thread.
		public void uncaughtException(Thread th, Throwable ex) {
			JOptionPane.showMessageDialog(getMainWindow(),
					"Unhandled Error in Thread!\n" + displayError(ex));
		}
	};

	// Method to store the reference to the TimePanel containing the loaded data
	public void setTimePanel(TimePanel tp) {
		ourTimePanel = tp;
	}

	// Method to reuse the shared working indicator
	public void setWorking(String status) {
		workingLabel.setText(status);
		// Relayout is needed because the label text changes width, for example from a single space
		// to "Exporting".
		workingLabel.revalidate();
		workingLabel.repaint();
		revalidate();
		repaint();
	}
} // End of the ExportDialog class
