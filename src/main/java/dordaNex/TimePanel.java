package dordaNex;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LinearGradientPaint;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.time.LocalDate;
import java.time.MonthDay;
import java.time.Period;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import dordaNex.CommonData.EventType;
import dordaNex.Connection.DashType;
import dordaNex.Find.Found;

import static dordaNex.Utils.dateAxisColor;
import static dordaNex.Utils.dayFormatterAxis;
import static dordaNex.Utils.rowColor;
import static dordaNex.Utils.setGraphicsFont;

class TimePanel extends JPanel
{
	private static final long serialVersionUID = 1L;
	private final Color exportBackground = Color.WHITE;
	private final Color graphicBackground = new Color(250, 250, 250);
	private final int untimedXgap = 5, untimedYgap = 10;			// gaps for untimed events. X gap done all at once, not incrementally for each event.
	private int untimedAreaHeight;
	private int minEventDistanceBelow = 5;							// minimum distance below a timeline that a general event icon can be drawn
	private int emptyRowHeight = 20;								// only used for empty rows (empty means no timeline and no connections)
	private double segmentAscent;									// ascent of font used for segments, ie timeline sub-ranges
	private int segmentAscentInt;
	private double segmentHeight;									// height of font used for segments
	private int segmentHeightInt;
	private int xAxisHeight;										// height of XAxis
	private int maxSegLine;											// number of lines in the tallest set of timeline segments in a row
	private int maxYscreen;											// maximum Y value for all events, used to set panel size
	private boolean screenEnabled = true;
	private CDgui ourGUI;
	private Graphics2D g2dScreen;									// remember last screen Graphics2D for use in Find
	private boolean rowLabelsChoice;								// row numbers or no row numbers, TRUE for row numbers
	private int waveAmplitude = 5, wavelength = 10, waveSteps = 20;	// sine wave
	private double[] halfWave1 = new double[waveSteps];			// table for sine wave
	private double[] halfWave2 = new double[waveSteps];
	private double helixAmplitude = 5.0;							// Helix (spiral)
	private int helixPitch = 10;
	private int helixSteps = 30;
	private double[] circleX = new double[helixSteps] ;			// used to store table of one helix turn
	private double[] circleY = new double[helixSteps] ;
	/**
	 * prepareHelix replaces this with pitch / 2π, and getPreferences calls it before any drawing.
	 */
	private double pFactor = (double)helixPitch * helixAmplitude / (2.0*Math.PI);	// pitch factor
	/**
	 * Zero until prepareHelix sets it to one pitch.
	 */
	private double helixDX = 0.0;									// forward movement along X in one circle
	private double bezCtrlX = 0.1, bezCtrlY = 0.2;					// default values, set by Preferences, used by connections
	private int arrowLength = 20;									// arrow total distance from tip to tail (by default)
	private int arrowTail = 5;										// how much arrow tail is clear of the X axis (by default)
	private int arrowHWidth = 6;									// half width (i.e. from the X axis) arrow line for end-point
	private boolean showAges = true;								// default is show ages on timelines and connections between timelines
	private int ageTickHeight = 10;									// height of tick marks for time markers on timelines, set from font height
	private int bracketHeight = 10;									// height of event brackets indicating start / end / both dates
	/**
	 * A bracket height of 10 gives a 50 by 24 box.
	 */
	private int highlightWidth = 50, highlightHeight = (bracketHeight*2)+4;	// size of Find highlight box
	private int panelWidth = 1000;									// default width of panel, updated in constructor and setWidth
	private int marginLeft;											// margins used on all sides (left, right etc) of main panel
	private int marginRight;
	private int marginTop;											// margins for top of timelines to top of view panel
	private int marginBottom;
	private final int xAxisTickLength;								// default is 20, set in constructor to allow changing
	private int nTicks;
	private Found foundItem = null;									// item found by Find (or previous Find Next or Prev)
	private HighlightEnd foundCnSrc = HighlightEnd.SRC;				// connection source or destination
	private final RowData rowData;
	private final ConnectionData connectionData;					// connections data
	private Preferences prefs;										// preferences
	
	enum XaxisPaging { ONLY_FIRST_PAGE, EVERY_PAGE }
	private enum SrcDst { SRC, DST }
	enum SplitRows { SPLIT, NO_SPLIT }
	enum Scaling { SCREEN, PRINTER }
	enum Layout  { SINGLE_IMAGE, MULTIPLE_HIGH, FULL_DIAGRAM }
	enum HighlightEnd { SRC, DST }
	private enum DrawOrCalculate { DRAW, CALCULATE_ONLY }		// draw text or only calculate its bounds
	enum BottomMargin { MARGIN, NO_MARGIN }
/**
 * Panel where time runs from left to right (i.e. across main screen).
 * Time flows from left to right.
 * @param mainGUI						main GUI panel of program
 * @param connectionDataIn 				connections data
 * @param nTicks						how many dates / ticks along the xAxis
 */
	TimePanel (CDgui mainGUI, ConnectionData connectionDataIn, int nTicks)
	{	
 		ourGUI = mainGUI;
 		// A panel that has not been laid out yet reports width 0; the default of 1000 then stays
 		// until setWidth is called.
 		if (getWidth() != 0) {panelWidth = getWidth();}
 		xAxisTickLength = 20;
 		connectionData = connectionDataIn;
 		this.nTicks = nTicks;
		prefs = ourGUI.getPreferences();					// preferences
 		rowData = ourGUI.getRowData();
  	 }

/**
 * Export Timepanel (main window) as graphics file (default .png)
 * @param layout						Layout of graphics, single image, multiple pages high or full diagram
 * @param xAxisPerPage					Add X Axis to all pages
 * @param splitRows						Split at row boundaries
 * @param dpi							dpi used for Printer scaling
 * @param scale							scaling for ScaledPixels image scaling
 * @param imageWidthPx					image width in pixels or screen pixels, before scaling
 * @param imageHeightPx					image height in pixels or screen pixels, used by MULTIPLE_HIGH
 * @param startDate						start date
 * @param rangeDays 					range of export (days)
 * @param exportFileIn					directory and file name for exported image
 * @param fileType						either default(PNG) or JPG
 * @param print							Scaling for print dialog or screen
 */
	public void export (Layout layout, XaxisPaging xAxisPerPage, SplitRows splitRows, int dpi,
			double scale, int imageWidthPx, int imageHeightPx, LocalDate startDate, int rangeDays, File exportFileIn, 
			String fileType, Scaling print)
	{
// Determine correct width and height, allowing for scaling for large Printer dialog dpi
		ourGUI.setViewPortTop();								// set the viewport at the top
		File exportFile = exportFileIn;							
		int finalWidth = 0;
		int basicWidth = 0;
		double scaleFactor = 1.0f;
		
		// PRINTER: imageWidthPx is the final pixel width and drawing is done at 72 units per inch,
		// so the drawing width shrinks by dpi/72. Example: dpi 300 gives a scaleFactor of 4.1667,
		// and 2480 px becomes a basicWidth of 595. The other branch keeps imageWidthPx as the
		// drawing width and multiplies the output instead: 1000 px at scale 2.0 gives a finalWidth
		// of 2000.
		if (print.equals(Scaling.PRINTER)) 
			{												// print dialog: scale to given dpi 
				finalWidth = imageWidthPx;
				scaleFactor = (double)dpi / 72.0f;
				basicWidth = (int)Math.round(imageWidthPx / scaleFactor);
			}
		else
			{												// scale given as ScaledPixels
				finalWidth = (int) (imageWidthPx * scale);
				scaleFactor = scale;
				basicWidth = imageWidthPx;
			}
		// Page splitting below works from the height of the image drawn for this export, set
		// once that image is made.
		int scaledHeight = 0;
		int scaledXAxisHeight = (int) Math.round(scaleFactor * xAxisHeight);
		int pageCounter = 1;							// export pages, starting from 1
		
// Prepare BufferedImage
		BufferedImage exportImage = new BufferedImage(finalWidth, 100, BufferedImage.TYPE_INT_RGB);
		BufferedImage xAxisImage = null;
		Graphics2D g2dExport = initialiseImage(exportImage, finalWidth, 100, scaleFactor);
// Update xAxisHeight to ensure existing value is for right scaling
		FontMetrics metrics = g2dExport.getFontMetrics(prefs.getTimeAxisFont());		// set xAxisHeight (includes each string twice)
		// Two label lines, the tick, one descent and one pixel. Example: font height 15 and
		// descent 4 give 15*2 + 20 + 4 + 1 = 55. Recomputed here because the export context may
		// give different metrics from the screen.
		xAxisHeight = (metrics.getHeight() * 2) + xAxisTickLength + metrics.getDescent() + 1;
		scaledXAxisHeight = (int) Math.round(scaleFactor * xAxisHeight);
		
		ourGUI.getExportDialog().setWorking("Exporting");
		ourGUI.setViewportTopLeft();

		switch (layout)
		{
		case SINGLE_IMAGE:
		case MULTIPLE_HIGH:					
		case FULL_DIAGRAM:
			{
			// The full diagram is a column of pages for each view width across the whole data
			// range, each column cut down as MULTIPLE_HIGH cuts it. The other layouts are one column.
			String biggerPages = ""; 
			if (layout.equals(Layout.FULL_DIAGRAM)) {startDate = ourGUI.getRangeStart();}
			do {
// Draw the actual graphics of the main window and save it as the image
			prefs = ourGUI.getPreferences();	
			// Reloads the margins, the wave and helix tables and the arrow sizes. It must run
			// before drawData, which reads all of them.
			getPreferences (ourGUI);						// get colors etc
			LocalDate endDate = startDate.plusDays(rangeDays);
			if (showAges) {ageTickHeight = g2dExport.getFontMetrics(prefs.getTlNameFont()).getHeight();}
// Use drawData() to calculate maxHeight, then resize BufferedImage (g2dExport) and again do drawData()
// into the correctly sized image
			int maxHeight = drawData(g2dExport, startDate, endDate, basicWidth, -1);
			maxHeight = Math.max(maxHeight,  100);		// with no timelines, avoid minimum size image
			maxHeight += g2dExport.getFontMetrics(prefs.getTimeAxisFont()).getHeight();
			// Rounded up so the last pixel row of scaled content is kept. Example: 813 * 1.5 =
			// 1219.5 becomes 1220.
			int scaledMaxHeight = (int) Math.ceil(maxHeight * scaleFactor);		
			exportImage = new BufferedImage(finalWidth, scaledMaxHeight, BufferedImage.TYPE_INT_RGB);
			g2dExport = initialiseImage(exportImage, finalWidth, scaledMaxHeight, scaleFactor);
			scaledHeight = scaledMaxHeight;
					
			// Real pass into the correctly sized image. The positive height also makes curve
			// control points clamp to the whole export, from marginTop down to this value, instead
			// of to the screen viewport.
			drawData(g2dExport, startDate, endDate, basicWidth, scaledMaxHeight);
			// Drawn after the data so the year lines and year numbers lie over it. NO_MARGIN puts
			// the year numbers at the very bottom of the image, just above where the axis is
			// appended.
			drawYearLines(g2dExport, startDate, endDate, basicWidth, maxHeight, BottomMargin.NO_MARGIN);	// draw vertical yearlines	
			String[] xAxis = createXAxis(startDate, endDate);
			// The X axis goes into its own image so it can be appended to the single image or to
			// every page.
			xAxisImage = new BufferedImage(finalWidth, scaledXAxisHeight, BufferedImage.TYPE_INT_RGB);
			Graphics2D xAxis2d = xAxisImage.createGraphics();
			xAxis2d.scale(scaleFactor, scaleFactor);
			xAxis2d.setColor(exportBackground);
			xAxis2d.fillRect(0, 0, finalWidth, scaledXAxisHeight);
			drawXAxis(xAxis2d, xAxis, basicWidth, xAxisHeight, BottomMargin.NO_MARGIN);	// finally, draw the X Axis
			xAxis2d.dispose();
			
			switch (layout)
			{
			case SINGLE_IMAGE:
				{
// append the X Axis and write single file
				exportImage = appendXAxis(exportImage, xAxisImage);
 				try
    			{
    				// ImageIO.write returns false, without an exception, when no writer exists for
    				// fileType, so that case needs its own message.
    				if (!ImageIO.write(exportImage, fileType, exportFile))
    					{JOptionPane.showMessageDialog(this, "TimePanel write export image: No writer for image type ");}
    			}
    			catch (IOException io)
    			{
    				JOptionPane.showMessageDialog(this, "Error writing export image file " + exportFile.getAbsolutePath() + " Error: " + io);
    				ourGUI.getExportDialog().setWorking("Export failed");
    			}
 				// The counter goes to 2 so the final message reports 1 page.
 				pageCounter ++;
				break;
				}
			case MULTIPLE_HIGH:
			case FULL_DIAGRAM:
				{
				String exportPath = exportFileIn.getAbsolutePath();
				// Page file names take the text before the last dot of the file name and the text
				// after it: a path ending in out.png gives out_1.png, out_2.png. Dots in the
				// directories are kept. A name without a dot takes the export format's extension.
				int dot = exportPath.length() - exportFileIn.getName().length() + exportFileIn.getName().lastIndexOf('.');
				String[] pathParts = {exportPath.substring(0, dot), exportPath.substring(dot + 1)};
				if (exportFileIn.getName().lastIndexOf('.') < 0) {pathParts = new String[] {exportPath, fileType.toLowerCase(Locale.ENGLISH)};}
				if (splitRows.equals(SplitRows.SPLIT))		// simply split tall image into pages at constant intervals
				{
					int currentY = 0;												// any multi-page always starts at Y = 0 left corner and extends down as far as possible
					int pageHeight = imageHeightPx;		
					// Leave room so that a page plus its appended axis stays within the requested
					// height.
					if (xAxisPerPage.equals(XaxisPaging.EVERY_PAGE)) {pageHeight = pageHeight - scaledXAxisHeight;}
					boolean lastPage = false;
					// Pages are cut at fixed intervals regardless of row boundaries, down to the
					// bottom of the image.
					while (currentY < scaledHeight)
					{															
						// getSubimage throws if the rectangle extends past the image, so the last
						// page is shortened to what remains and marked to receive the axis.
						if (currentY + pageHeight >= scaledHeight)
							{pageHeight = scaledHeight - currentY; lastPage = true;}
						// getSubimage shares pixels with exportImage rather than copying them;
						// nothing draws on the page before it is written.
						BufferedImage pageImage = exportImage.getSubimage(0, currentY, finalWidth, pageHeight);
						if (xAxisPerPage.equals(XaxisPaging.EVERY_PAGE) || lastPage)
							{pageImage = appendXAxis(pageImage, xAxisImage);}
						String newPath = pathParts[0] + "_" + String.valueOf(pageCounter) + "." + pathParts[1];
						exportFile = new File(newPath);
						try
		    			{
		    				ourGUI.getExportDialog().setWorking("Exporting " + newPath);
		    				if (!ImageIO.write(pageImage, fileType, exportFile))
		    					{JOptionPane.showMessageDialog(this, "TimePanel write export image: No writer for image type ");}
		    			}
		    			catch (IOException io)
		    			{
		    				JOptionPane.showMessageDialog(this, "Error writing export image file " + exportFile.getAbsolutePath() + " Error: " + io);
		    				ourGUI.getExportDialog().setWorking("Export failed");
		    			}
		    			// Example: with pageHeight 500, successive pages begin at y 0, 500 and
		    			// 1000.
		    			currentY = currentY + pageHeight;
		    			pageCounter ++;
					}					// end of multiple pages with X axis
				}
// Split only at row boundaries
				else								// NO_SPLIT (i.e. so rows are not split across pages or divided, pages only at row boundaries
				{
					int pageHeight = imageHeightPx;										// maximum requested height for most pages
					if (xAxisPerPage.equals(XaxisPaging.EVERY_PAGE)) {pageHeight = pageHeight - scaledXAxisHeight;}
					int pageStart = 0;
					int pageEnd = pageHeight;
					// Row zero is the <All Rows> entry, so paging starts at row 1.
					for (int r = 1; r < rowData.getSize(); r++)							// ignore row zero <All Rows>
					{	
						if (rowData.getRowByIndex(r).isShown())							// ignore hidden rows
						{
							// Rows are scaled because getRowY holds drawing coordinates from the
							// last drawData pass, while pages are cut in image pixels.
							int rowY = (int)Math.round(rowData.getRowByIndex(r).getRowY() * scaleFactor);
							if (rowY >= pageEnd)										// row starts below this page, so page ends at previous row
							{
								// The page is cut at the top Y of row r-1, whether or not that row
								// is shown, and the next page starts there. A page taller than
								// pageHeight has its number listed in the final message.
								pageEnd = (int)Math.round(rowData.getRowByIndex(r-1).getRowY() * scaleFactor);	// wrap up previous page			
								if (pageEnd - pageStart > pageHeight) {biggerPages = biggerPages + pageCounter + " ";}	// formatting message if taller than requested
								BufferedImage pageImage = exportImage.getSubimage(0, pageStart, finalWidth, pageEnd - pageStart); 
								if (xAxisPerPage.equals(XaxisPaging.EVERY_PAGE)) {pageImage = appendXAxis(pageImage, xAxisImage);}
// write image	
								String newPath = pathParts[0] + "_" + String.valueOf(pageCounter) + "." + pathParts[1];
								exportFile = new File(newPath);
								try
				    			{
				    				ourGUI.getExportDialog().setWorking("Exporting " + newPath);
				    				if (!ImageIO.write(pageImage, fileType, exportFile))
				    					{JOptionPane.showMessageDialog(this, "TimePanel write export image: No writer for image type ");}
				    			}
				    			catch (IOException io)
				    			{
				    				JOptionPane.showMessageDialog(this, "Error writing export image file " + exportFile.getAbsolutePath() + " Error: " + io);
				    				ourGUI.getExportDialog().setWorking("Export failed");
				    			}
				    			// The next page starts at the cut and allows another pageHeight.
				    			pageStart = pageEnd;			// prepare for next page
				    			pageEnd = pageStart + pageHeight;			
				    			pageCounter ++;
				    		}
						}							
					}			// end of process all rows	
					// Whatever remains after the last cut, down to scaledHeight, forms the final
					// page. It always gets the axis, even when EVERY_PAGE is not chosen.
					if (pageStart < scaledHeight)				// final page
					{
						pageEnd = scaledHeight;
						BufferedImage pageImage = exportImage.getSubimage(0, pageStart, finalWidth, pageEnd - pageStart); 
						pageImage = appendXAxis(pageImage, xAxisImage);			// final pages always print X Axis
						if (pageImage.getHeight() > pageHeight) {biggerPages = biggerPages + pageCounter + " ";}
						String newPath = pathParts[0] + "_" + String.valueOf(pageCounter) + "." + pathParts[1];
						exportFile = new File(newPath);
						try
		    			{
		    				ourGUI.getExportDialog().setWorking("Exporting " + newPath);
		    				if (!ImageIO.write(pageImage, fileType, exportFile))
		    					{JOptionPane.showMessageDialog(this, "TimePanel write export image: No writer for image type ");}
		    			}
		    			catch (IOException io)
		    			{
		    				JOptionPane.showMessageDialog(this, "Error writing export image file " + exportFile.getAbsolutePath() + " Error: " + io);
		    				ourGUI.getExportDialog().setWorking("Export failed");
		    			}
		    			pageCounter ++;
					}										// end of final page
				}											// end of NO_SPLIT version
				break;
				}
			default:
				JOptionPane.showMessageDialog(this, "Export called with invalid layout " + layout);
				ourGUI.getExportDialog().setWorking("Export failed");		
			}
			startDate = endDate;
			} while (layout.equals(Layout.FULL_DIAGRAM) && startDate.isBefore(ourGUI.getRangeEnd()));
			if (!biggerPages.equals("")) {biggerPages = " The following pages are taller: " + biggerPages;}
			// pageCounter starts at 1 and is incremented after each written page, hence the minus
			// one.
			ourGUI.getExportDialog().setWorking("Export done " + String.valueOf(pageCounter - 1) + " pages." + biggerPages);
			// Export changed fields that screen drawing shares (xAxisHeight, ageTickHeight, and
			// the positions and bounds drawData stores on events, segments and connections), so
			// the screen is repainted to put them back into screen coordinates.
			repaint();
			break;
			}
		default:
			JOptionPane.showMessageDialog(this, "Export called with invalid layout " + layout);
			ourGUI.getExportDialog().setWorking("Export failed");		
		}
	}		// end of export()
/**
 * Initialise Graphics image for export.
 * Sets defaults
 * @param img							image to be used
 * @param w								width to fill with background
 * @param h								height to fill with background
 * @param scaling						scaling of image (usually 1.0)
 */
	private Graphics2D initialiseImage(BufferedImage img, int w, int h, double scaling)
	{
		// The fill happens after scale(), so w and h are multiplied by scaling: for scaling 2 and
		// w 1000 the fill spans 2000 pixels.
		Graphics2D g2d = img.createGraphics();
		g2d.scale(scaling, scaling);
		g2d.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
		g2d.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
		g2d.setRenderingHint(RenderingHints.KEY_DITHERING, RenderingHints.VALUE_DITHER_ENABLE);
		g2d.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
		g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		g2d.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
		g2d.setColor(exportBackground);
		g2d.fillRect(0,0,w,h);
		return g2d;
	}

/**
 * Append the X Axis BufferedImage to an existing, completed, BufferedImage
 */
	private BufferedImage appendXAxis (BufferedImage image1, BufferedImage image2)
	{
		// One extra row separates the two images. A new TYPE_INT_RGB image starts with all pixels
		// zero, so that row stays black.
		int totalHeight = image1.getHeight() + image2.getHeight() + 1;
		BufferedImage totalImage = new BufferedImage(image1.getWidth(), totalHeight, BufferedImage.TYPE_INT_RGB);
		Graphics2D g2D = totalImage.createGraphics();
		g2D.drawImage(image1, null, 0, 0);
		g2D.drawImage(image2, null, 0, image1.getHeight() + 1);
		g2D.dispose();
		return totalImage;
	}
/**
 * Get preferred size for panel.
 */
	@Override public Dimension getPreferredSize() 		// apparently called after paintComponent each time (drawData), then JScrollPane
    										     	// resets its maximum scroll bar value, hence need to resize here to increase margins
	{return new Dimension(panelWidth, maxYscreen); }

/**
 * paintComponent to draw screen display (not Export)
 */
	@Override protected void paintComponent(Graphics g) 
	{
		// With screen drawing disabled nothing is painted, not even the background.
		if (!screenEnabled) {return;}
		super.paintComponent(g);						// super.paintComponent(g) seems to do redraw at correct size when scrolling
		g2dScreen = (Graphics2D) g;						// saved so other code can find coords of timeline name
// Reset xAxisHeight to ensure existing value is for current scaling
		getPreferences (ourGUI);						// get updated values of colors and other display properties
		FontMetrics metrics = g.getFontMetrics(prefs.getTimeAxisFont());		// set xAxisHeight (which includes each string twice)
		xAxisHeight = (metrics.getHeight() * 2) + xAxisTickLength + metrics.getDescent() + 1;
		// The X axis is a separate panel. It is revalidated here because its height depends on the
		// xAxisHeight just computed.
		ourGUI.getXAxis().revalidate();					// apply to X Axis panel
		ourGUI.getXAxis().repaint();
		LocalDate newStartDate = ourGUI.getViewStartDate();
		LocalDate newEndDate = newStartDate.plusDays(ourGUI.getViewRangeDays());	// prepare start / end dates for this screen

		if (showAges) {ageTickHeight = g.getFontMetrics(prefs.getTlNameFont()).getHeight();}
		g2dScreen.setColor(graphicBackground);												// clear background
		g2dScreen.fillRect(0, 0, panelWidth, this.getHeight());					
		// The clip below starts rowMargin left of marginLeft so row numbers stay visible. It
		// starts at the current vertical scroll offset plus marginTop and excludes the width of
		// the vertical scroll bar.
		int rowMargin = getRowLabelMargin(g2dScreen);
// finally draw the graphics below the margin, excluding any scrolled vertical height, plus rowlabel margin if used
		g2dScreen.clipRect(marginLeft - rowMargin, ourGUI.getTimeScrollPane().getVerticalScrollBar().getValue() + marginTop,   	// clip from top of time panels including any scrolling  
							panelWidth - marginLeft - marginRight - ourGUI.getTimeScrollPane().getVerticalScrollBar().getWidth(), // exclude any vertical scroll bar, row labels
							ourGUI.getTimeScrollPane().getHeight() - marginTop);		// bottom of time panels
		// The drawing width excludes the vertical scroll bar. The returned bottom Y becomes
		// maxYscreen, used by getPreferredSize and by export paging.
		maxYscreen = drawData(g2dScreen, newStartDate, newEndDate, 
				panelWidth - ourGUI.getTimeScrollPane().getVerticalScrollBar().getWidth(), -1);			// draw the data into the Graphics image, allowing for vertical scroll bar
	}


/**
 * Create strings for X Axis
 * @return 								string[] of dates
 */
	public String[] createXAxis(LocalDate startDate, LocalDate endDate) 
    {  
        String[] axis = new String[nTicks+1];      					// there is an extra tick at right of graph
// get tick start day, then create strings for each tick's label
        double increment = (double) ChronoUnit.DAYS.between(startDate, endDate) / nTicks;
        // The increment keeps its fraction: 365 days with 10 ticks gives 36.5, and label i is
        // start plus i times that, rounded to a day, so the labels stay with their evenly spaced
        // ticks. nTicks must not be 0.
        LocalDate axisDate = startDate;
        for (int i = 0; i < nTicks+1; i++) 
        	{
        	axis[i] = dayFormatterAxis.format(axisDate);
        	axisDate = startDate.plusDays(Math.round(increment * (i + 1)));
        	}
        return axis;
    }

	/**
	 * Draw X Axis line with vertical gradations (ticks)
	 * @param inWidth						requested width of axis, from start of start of first tick to end of last tick
	 * @param g2d							Graphics context
	 * @param xAxis							Xaxis string[] to draw
	 * @param inHeight						height of whole timePanel
	 * @param withMargin					whether margin is wanted at bottom
	 */

    public void drawXAxis(Graphics2D g2d, String[] xAxis, int inWidth, int inHeight, BottomMargin withMargin)
    {
    	int margin = 0;
    	if (withMargin.equals(BottomMargin.MARGIN)) {margin = marginBottom;}
    	int width  = inWidth - marginLeft - marginRight;									// width of y-value line on image, excluding margins
    	// Integer division before conversion: a width of 905 with 11 labels gives a gap of 90.
    	// xAxis needs at least two entries.
    	double pixelGap = width / (xAxis.length - 1);										// gap between ticks
        int x = marginLeft;																	// shortcut for following use to draw line first before loop
        int x1 = x;																			// starting x value (used for horizontal line in X axis drawing)
        FontMetrics metrics = g2d.getFontMetrics(prefs.getTimeAxisFont());
        xAxisHeight = (metrics.getHeight() * 2) + xAxisTickLength + metrics.getDescent() + 1;	// updated here so correct for exports
        int y = inHeight - margin - xAxisHeight + 1; 										// draw X Axis at bottom of panel
        g2d.setColor(Color.BLACK);															// allow for margins in Y value calcs
        setGraphicsFont(g2d, prefs.getTimeAxisFont());
        g2d.setStroke(new BasicStroke(2));
        for (int i = 0; i < xAxis.length; i++) 
        {
            g2d.drawLine(x, y, x, y + xAxisTickLength);										// tick is xAxisTickLength pixels long
            // Labels start a quarter of their width left of the tick, so they sit mostly to the
            // right of it.
            int labelX = x - metrics.stringWidth(xAxis[i]) / 4;
            int labelY = y + xAxisTickLength + metrics.getHeight();
            ArrayList<String> lines = splitString(xAxis[i]);
            drawSplitString(g2d, metrics, lines, labelX, labelY, DrawOrCalculate.DRAW);
            x = (int) (x + pixelGap);
        }
        // After the loop x is one gap past the last tick, so the gap is subtracted to end the
        // horizontal line at that tick.
        g2d.drawLine(x1, y, x - (int)pixelGap, y);											// horizontal line of X axis for all ticks
    }

/**
 * Split text into lines at newlines or escaped newlines.
 * @param text							text to split
 * @return								list of lines
 */
	private ArrayList<String> splitString(String text)
	{
		ArrayList<String> linesOut = new ArrayList<>();
		// Splits on the two characters backslash and n as well as on a real newline. String.split
		// drops trailing empty parts, so text ending in a newline gives no empty last line, and an
		// empty name gives one empty line.
		for (String line : text.split("\\\\n|\n"))
			{linesOut.add(line);}
		return linesOut;
	}

/**
 * Draw lines of text one below the other, or only calculate the space they need.
 * @param g								graphics context
 * @param metrics						metrics of font used
 * @param text							lines of text
 * @param xIn							x of text
 * @param yIn							baseline y of first line
 * @param draw							draw or only calculate
 * @return								bounds of the text
 */
	private Rectangle2D drawSplitString(Graphics g, FontMetrics metrics, ArrayList<String> text, int xIn, int yIn, DrawOrCalculate draw)
	{
		String longest = "";
		double width = 0.0;
		int nextY = yIn;
		for (int i = 0; i < text.size(); i++)
			{
			if (draw.equals(DrawOrCalculate.DRAW)) {g.drawString(text.get(i), xIn, nextY);}
			nextY = nextY + metrics.getHeight();
			// The line used for the width is the one with the most characters; its measured width
			// is taken for the whole block.
			if (text.get(i).length() > longest.length()) {longest = text.get(i);}
			}
		width = metrics.getStringBounds(longest, g).getWidth();
		// The top of the box is one line height above the first baseline, plus the descent; the
		// height is one line height per line. Example: baseline 100, height 16, descent 4 and two
		// lines give y 88 and height 32.
		return new Rectangle2D.Double(xIn, yIn - metrics.getHeight() + metrics.getDescent(), (int) width,
				metrics.getHeight() * text.size());
	}
    
/**
 * Draw vertical year lines if maximum number not exceeded. 
 * @param g2d							Graphics context
 * @param startDate						start date
 * @param endDate						end date
 * @param inWidth						requested width of graphic, from start of start of first tick to end of last tick
 * @param inHeight						height of whole timePanel
 * @param withMargin					whether margin is wanted at bottom
 */
    public void drawYearLines(Graphics2D g2d, LocalDate startDate, LocalDate endDate, int inWidth, int inHeight, BottomMargin withMargin)
    {
    	int margin = 0;
    	if (withMargin.equals(BottomMargin.MARGIN)) {margin = marginBottom;}
        MonthDay startMD = MonthDay.from(startDate);						// for testing against dates
        MonthDay endMD = MonthDay.from(endDate);
        if (!((startDate.getYear() != endDate.getYear()) ||					// exit if year-lines not wanted
        	(startDate.getYear() == endDate.getYear()) &&
        	(startMD.isAfter(MonthDay.of(1, 1)) ||
        	 startMD.equals(MonthDay.of(1, 1))) &&
        	(endMD.isBefore(MonthDay.of(12, 31)) ||
        	 endMD.equals(MonthDay.of(12, 31)))))
        	{return;}
// Draw the year-lines 		
        long years = ChronoUnit.YEARS.between(startDate, endDate);
        if (years == 0) {years = 1;}					// i.e. this is a range just inside or bridging 1 year boundary
        // At most 11 year lines are aimed for, with a step of years/11 rounded. Example: 30 years
        // gives a step of 3; 16 years gives round(1.45) = 1, and so one line per year.
        long yearsToMark = years;
        if (years > 11) {yearsToMark = 11;}
        long yearInc = Math.round((double)years / yearsToMark);
        LocalDate currentYear = LocalDate.of(startDate.getYear(), 1, 1);
        // Lines start at the first 1 January on or after startDate.
        if (currentYear.isBefore(startDate)) {currentYear = currentYear.plusYears(1);}
        setGraphicsFont(g2d, prefs.getTimeAxisFont());
        g2d.setStroke(new BasicStroke(1));
        g2d.setColor(dateAxisColor);
// sanity checks performed; year marks are in date range               
        while (!currentYear.isAfter(endDate))
        	{
        	long daysToYear = ChronoUnit.DAYS.between(startDate,  currentYear);
        	int width  = inWidth - marginLeft - marginRight;
        	// The same scale as drawData, so the lines align with the timelines.
        	double pxPerDay = (double)width / ChronoUnit.DAYS.between(startDate,  endDate);
        	int yearX  = marginLeft + (int)Math.round(daysToYear * pxPerDay);	// next year-line x-value
        	g2d.drawLine(yearX, marginTop, yearX, inHeight - margin);		// draw vertical line at year position top of panel to bottom
        	int intYear = currentYear.getYear();
        	// Java dates use proleptic ISO years, where year 0 is 1 BC and -1 is 2 BC. Subtracting
        	// one shows these as -1 and -2, the usual numbering with no year zero.
        	if (intYear <= 0) {intYear--;}
        	// The year number sits 5 px above the bottom of the line.
        	g2d.drawString(String.valueOf(intYear), yearX, inHeight - margin - 5);		// draw year at bottom of panel
        	currentYear = currentYear.plusYears(yearInc);
        	}
    }

/**
 * Draw dates, events, segments, brackets etc within the visible range of dates (scrolled Y values can be clipped out).
 * Untimed events are placed at the top, then each row's timelines are drawn with their names,
 * date ranges, segments and events, positions recorded so as to be available for connections.
 * General events are then drawn, and connections are drawn as required (taking dates into account),
 * followed by the untimed event boxes and any Find highlight.
 * 
 * Note when calculating pixel positions that difference between the start date and an event date can be negative,
 * hence ChronoUnit.DAYS.between() is used.
 *
 * @param g2d							graphics context
 * @param startDate						date at left edge
 * @param endDate						date at right edge
 * @param inWidth						requested width of graphic, from start of start of first tick to end of last tick
 * @param exportHeight					maximumHeight of export to be used for clip region of draw or -1
 * @return								maximum Y of all rows drawn
 */
    private int drawData(Graphics2D g2d, LocalDate startDate, LocalDate endDate, int inWidth, int exportHeight)
    {
    	// Drawing order inside this method matters. Timeline positions recorded on the events are
    	// read later in the same pass by the events hung on that timeline, by the connections and
    	// by the Find highlight. All date-to-pixel conversions here use pxPerDay and marginLeft.
    	int maxY = 0;		// maximum Y (vertical) position on panel for screen and export
    	int x = marginLeft;
        int y = marginTop;
        int width  = inWidth - marginLeft - marginRight;							// width of y-value line on image, excluding margins
        // Example: a width of 900 and a view of 3650 days gives about 0.247 px per day.
        double pxPerDay = (double)width / ChronoUnit.DAYS.between(startDate,  endDate);
        Palette ourPalette = ourGUI.getPreferences().getPalette();
        // true asks for a sorted list. It is reordered by sequence below, and that order decides
        // the left-to-right placement.
        List<Event> untimedEventList = ourGUI.getInput().getEventData().getListOfUntimedEvents(true);	// true for sorted
        untimedAreaHeight = 0;
        if (untimedEventList.size() > 0)
        	{
            setGraphicsFont(g2d, prefs.getUntimedNameFont());
            FontMetrics metrics = g2d.getFontMetrics(prefs.getUntimedNameFont());
            g2d.setStroke(new BasicStroke(1));
        	int textBoxInnerMargin = prefs.getMarginInner();
        	int rightEdgeX = inWidth - marginLeft;									// absolute x position at right of usable panel area
        	int untimedX = marginLeft + textBoxInnerMargin;							// next untimed event name position
        	// First baseline: the ascent plus twice the inner margin below marginTop, leaving room
        	// for the box border drawn later.
        	int untimedY = marginTop + metrics.getAscent() + (textBoxInnerMargin * 2);			// next untimed event name position
            EventData.sortEventsBySequence(untimedEventList);
        	boolean anyShown = false;
        	int maxUntimedHeight = 0;
    		for (int i = 0; i < untimedEventList.size(); i++)
    			{
    			Event ev = untimedEventList.get(i);
    			if (ev.isShown())
					{
					anyShown = true;
					ArrayList<String> nameLines = splitString(ev.getName());
					int evNameHeight = metrics.getHeight() * nameLines.size();
    				// Measured at 0,0 with CALCULATE_ONLY; only the width and height are used.
    				Rectangle2D eventNameSize = drawSplitString(g2d, metrics, nameLines, 0, 0, DrawOrCalculate.CALCULATE_ONLY);
					int evNameWidth = (int)Math.round(eventNameSize.getWidth());	// how much space this event needs
					// Wrap when the box, with its inner margins and the gap, would cross the right
					// edge.
					if (untimedX + evNameWidth + untimedXgap + (textBoxInnerMargin * 2) > rightEdgeX)		// go down to next line as will hit right margin
    					{
						// The new line is lower by the tallest name of the line just finished plus
						// untimedYgap.
						untimedY = untimedY + maxUntimedHeight + untimedYgap;	// start new line, increase y
						untimedX = marginLeft + textBoxInnerMargin;					// reset x
						maxUntimedHeight = 0;
    					}
					maxUntimedHeight = Math.max(maxUntimedHeight, evNameHeight);			// maximum height of any name on this line
					Rectangle2D eventNameBounds = new Rectangle2D.Double(untimedX, untimedY, eventNameSize.getWidth(), eventNameSize.getHeight());
					// These bounds hold the baseline as their Y, not the box top. The final
					// untimed drawing and the Find highlight read them.
					ev.setNameBounds(eventNameBounds);
					// The position is the box centre in x and just below the text in y;
					// connections and adjustJoin read it.
					ev.setPosition(	untimedX + (evNameWidth / 2) + textBoxInnerMargin, untimedY + metrics.getDescent() + textBoxInnerMargin);	// set centre bottom of name for connections
					untimedX = untimedX + evNameWidth + untimedXgap + (textBoxInnerMargin * 2);		// x of next event name box
					}		// end of event on this row has been shown
  				}		// end of loop over all untimed events
    		if (anyShown)
    			{
    			// Height of the untimed area measured from marginTop, including the last line and
    			// the inner margin. Rows start below it.
    			untimedAreaHeight = untimedY + maxUntimedHeight - marginTop + textBoxInnerMargin + 2;
				y += untimedAreaHeight;
    			}
        	}		// end of if()anyUntimed
        
// iterate through rows (i.e. vertical areas)
        for (int currentRowIdx = 0; currentRowIdx < rowData.getSize(); currentRowIdx++) 
        {
            Row currentRow = rowData.getRowByIndex(currentRowIdx);			// get a row, includes events in this row only
            int rowNameY = y;												// save for row label drawing
	        // A row is skipped only when the filter is on, empty rows are hidden, and the row is
	        // not shown.
	        if (!ourGUI.getFilterEditor().isFilterOn() ||
	            !ourGUI.getFilterEditor().isHideEmptyRows() ||
	             currentRow.isShown())
	        {
            int nextRowYInc = 0;
            // The row top is recorded before the space reserved above the timeline. Export paging
            // with NO_SPLIT cuts pages at these values.
            currentRow.setRowY(y);											// save Y position of this row (not where timeline drawn but top of display)
 	        // The timeline itself is drawn at y after this step, so rowMaxHeightAbove reserves
 	        // room for the name and age labels above it.
 	        y += currentRow.rowMaxHeightAbove(prefs, g2d);					// before drawing, allow for annotation etc above timeline
		    rowNameY = y;													// save for row label drawing
            List<Event> eventsOfRow = currentRow.getEvents();				// events of this row
            int maxGenEvIconHeight = 0;										// updated below if events in this row, otherwise used for zero-height empty rows
            if (eventsOfRow == null || eventsOfRow.size() == 0) {}			// no events of any sort, do nothing
            else															
            {
                int tlHeight = prefs.getTimelineThickness();				// thickness of timeline
                // tlHeight/2 is already integer division, so odd thicknesses round down: thickness
                // 5 gives 2, and the timeline spans y-2 to y+2 with the stroke centred on y.
                int tlHalfHeight = Math.round(tlHeight/2);					// half height of timeline
                float tlHeightFloat = (float)tlHeight;
                BasicStroke tlStroke = new BasicStroke((float)tlHeight);		// stroke for dates on timeline
                g2d.setStroke(tlStroke);
                long daysToEarlyStart 		= 0;							// work variables for timeline dates, start and end
                int pxToEarlyStart          = 0;
                long daysToLateStart		= 0;
                int pxToLateStart  			= 0;
                int pxToRealStart 			= 0;							// start date of real range: earlyStart always, then lateStart if not null
    			long daysToLateEnd 			= 0;
                int pxToLateEnd 			= 0;
        		int pxToRealEnd 			= 0;							// end date of real range: earlyEnd always, then lateEnd if not null
                int tlMaxYinc               = 0;							// max y of any timeline components (+ levels of segments)
                int maxEventNameY           = 0;
// draw lines colored for events (timelines etc) below the row name
                for (int i = 0; i < eventsOfRow.size(); i++) {
                	// Reset for each event; the row height keeps the maximum through nextRowYInc.
                	tlMaxYinc = 0;
                	maxEventNameY = 0;
                	Event event = eventsOfRow.get(i);
                 	if (event.getEventType().equals(EventType.TIMELINE))	// draw timeline here
	                {
                 		if (event.isShown())									// timeline is drawn only if it is shown
                 		{
	                 	int    tlTopY      = (y - tlHalfHeight);							// top of timeline
	                 	int    tlBottomY   = (y + tlHalfHeight);							// bottom of timeline
           				// Age labels and ticks start one timeline-name line above the top of the
           				// timeline.
           				int    ageY 	   = tlTopY - 													// y for displaying age markers or ticks
           										g2d.getFontMetrics(prefs.getTlNameFont()).getHeight();		// just above top (timeline)
	                 	LocalDate tlEarlyStartDate   = event.getDates().getEarlyStartDate();
           				// Negative when the timeline starts before the view, giving an x left of
           				// marginLeft.
           				daysToEarlyStart = ChronoUnit.DAYS.between(startDate, tlEarlyStartDate);
           				pxToEarlyStart	 = x + (int) Math.round(daysToEarlyStart * pxPerDay);   // start x of timeline, at least for now
           				pxToRealStart    = pxToEarlyStart;
                 		LocalDate lateStartDate = event.getDates().getLateStartDate();
           				if(lateStartDate!=null) {
           					daysToLateStart  = ChronoUnit.DAYS.between(startDate, lateStartDate);
           					pxToLateStart  	 = x + (int) Math.round(daysToLateStart * pxPerDay);
           					pxToRealStart    = pxToLateStart;
           					}
           				LocalDate earlyEndDate       = event.getDates().getEarlyEndDate();
           				long daysToEarlyEnd	     = ChronoUnit.DAYS.between(startDate, earlyEndDate);
           				int pxToEarlyEnd 	     = x + (int) Math.round(daysToEarlyEnd * pxPerDay);
           				pxToRealEnd              = pxToEarlyEnd;
                		LocalDate lateEndDate    = event.getDates().getLateEndDate();
           				if(lateEndDate!=null) {
           					daysToLateEnd  = ChronoUnit.DAYS.between(startDate, lateEndDate);
               				pxToLateEnd  = x + (int) Math.round(daysToLateEnd * pxPerDay);
               				pxToRealEnd  = pxToLateEnd;
               				}
                		String text = event.getName();
                		int startIconHeight = 0;							// default in case no icons are defined for start or end
                		int startIconWidth  = 0;
                		if (event.getIcon() != null)
        	            	{startIconHeight = event.getIcon().getIconHeight();
        	            	startIconWidth  = event.getIcon().getIconWidth(); }
                	 	int endIconHeight = 0;
                	 	int endIconWidth  = 0;
                	 	if (event.getEndIcon() != null)
        	                {endIconHeight = event.getEndIcon().getIconHeight();
        	                endIconWidth  = event.getEndIcon().getIconWidth();}
// draw timeline name
    	            	setGraphicsFont(g2d, prefs.getTlNameFont());
            			FontMetrics metrics = g2d.getFontMetrics(prefs.getTlNameFont());
            			g2d.setColor(ourPalette.getColorByName(event.getColor()));
                 		// The name goes at the left margin when the timeline began before the
                 		// view; otherwise it goes just after the start icon at the real start.
                 		int tlNameX = marginLeft;							// unless tl starts after left margin, where name is drawn there
            			LocalDate tmpEndDate = earlyEndDate;
            			if (lateEndDate != null) {tmpEndDate = lateEndDate;}
            			// A timeline that ends before the view gets no name drawn and keeps its
            			// earlier name bounds.
            			if (!tmpEndDate.isBefore(startDate))							// timeline ends on or after left margin
            				{																// left margin of timeline may be on or off visible part of panel
            				if (!tlEarlyStartDate.isBefore(startDate))					// timeline starts on or after left margin
    	                	{
            				tlNameX = pxToRealStart + startIconWidth;
		                 	}
                 			// Baseline placed so the descent sits at the top of the timeline.
                 			int tlNameY  = tlTopY - metrics.getDescent() + metrics.getLeading();
                 			g2d.drawString(text, tlNameX, tlNameY);
                 			// Font-metrics bounds are relative to the baseline origin; they are
                 			// shifted to panel coordinates so Find and connection ends can use
                 			// them.
                 			Rectangle2D tlNameBounds = metrics.getStringBounds(text, g2d);
                 			tlNameBounds.setRect(tlNameBounds.getX() + tlNameX, tlNameBounds.getY() + tlNameY, 
                 					tlNameBounds.getWidth(), tlNameBounds.getHeight());		// find is on Graphics coordinates, ie panel
                 			event.setNameBounds(tlNameBounds);
	            			}
// if the lateStartDate is null then one line for whole timeline (may have icons at ends, different colors for interior)
	                 		if (lateStartDate == null) 
	                 			{
            	        		g2d.setStroke(tlStroke);
                 				g2d.drawLine(pxToEarlyStart, y, pxToEarlyEnd, y);
                 				}
// otherwise solid line from late start, dashed line drawn below to show latestart gap
	                 		else
	                 			{
            	        		g2d.setStroke(tlStroke);
                 				g2d.drawLine(pxToLateStart, y, pxToEarlyEnd, y);
                 				}
    	                 	// The start icon is centred vertically on the timeline, and half its
    	                 	// height adds to the space needed below.
    	                 	if (event.getIcon() != null)
    		                	{event.getIcon().paintIcon(this, g2d, pxToEarlyStart, y - startIconHeight / 2);
    		                	tlMaxYinc = Math.max(tlMaxYinc, startIconHeight / 2);}
// If lateStart specified, draw dashed line to show a range
                	        if (lateStartDate!=null) 
                	        	{
       	    		            float[] dash2 = {2f, 0f, 2f};									// pattern for non-range dashes
       	    		            BasicStroke dashed = new BasicStroke(tlHeightFloat, BasicStroke.CAP_BUTT,
                                    BasicStroke.JOIN_ROUND, 1f, dash2, 2f);
                        	        g2d.setStroke(dashed);
                        	        g2d.drawLine(pxToEarlyStart, y, pxToLateStart, y);
                	        	}
//  if showAges is set to show, draw age tick mark above timeline end
                 			if (showAges)
                 				{
                 				Color tmpColor = g2d.getColor();
                 				g2d.setColor(ourPalette.getColorByName(event.getColor()));
            	            	setGraphicsFont(g2d, prefs.getTlAgeFont());
                 				metrics = g2d.getFontMetrics(prefs.getTlAgeFont());
                 				g2d.setStroke(new BasicStroke(1));
                 				// Age tick at the early end, in whole years from early start to
                 				// early end: 1900-03-01 to 1950-02-28 gives 49.
                 				g2d.drawLine(pxToEarlyEnd, ageY, pxToEarlyEnd, tlTopY);
                 				int tmpAge = Period.between(tlEarlyStartDate, earlyEndDate).getYears();
    	            			String ageString = String.valueOf(tmpAge); 
        	            		int segNameX = pxToEarlyEnd - metrics.stringWidth(ageString) / 2;
        	            		int segNameY = ageY;
        	    	   			g2d.drawString(ageString, segNameX, segNameY);
        	    	   			g2d.setColor(tmpColor);
                 				}
// end of timeline may have an icon
                 			if (event.getEndIcon() != null)
                 				{
    	                        // The end icon is aligned so its right edge is at the real end.
    	                        event.getEndIcon().paintIcon(this, g2d, 
    	                        		pxToRealEnd - endIconWidth, 
                                        y - endIconHeight / 2);
    	                        tlMaxYinc = Math.max(tlMaxYinc, endIconHeight / 2);
                 				}
                	        if (lateEndDate!=null) 
                	        	{
       	    		            float[] dash2 = {2f, 0f, 2f};									// pattern for non-range dashes
       	    		            BasicStroke dashed = new BasicStroke(tlHeightFloat, BasicStroke.CAP_BUTT,
                                    BasicStroke.JOIN_ROUND, 1f, dash2, 2f);
                        	        g2d.setStroke(dashed);													
                        	        g2d.drawLine(pxToEarlyEnd, y, pxToLateEnd, y);
                	        	}	
// record timeline start position for connections
	                 		event.setPosition(pxToEarlyStart, y);
// Draw any timeline segments below the timeline
		            	SegmentList tlSegments = event.getTlSegmentList();
		            	// maxSegLine is reset for every timeline and read again by this timeline's
		            	// events, so they clear its segment lines.
		            	maxSegLine = 0;
		            	metrics = g2d.getFontMetrics(prefs.getTlSegmentFont());
		            	segmentHeight = (double)metrics.getHeight();
		            	segmentHeightInt = (int) Math.round(segmentHeight);
		            	segmentAscent = (double)metrics.getAscent();
		            	segmentAscentInt = (int) Math.round(segmentAscent);
					  	if (tlSegments == null) {}		// do nothing
						else
		  					{
		  					setGraphicsFont(g2d, prefs.getTlSegmentFont());
// Draw segmentLists of this timeline, for each segment draw underline & segment name
		  					for (int j = 0; j < tlSegments.getNumberOfSegments(); j++)
		  						{
		  						Segment tmpSeg = tlSegments.getASegment(j);
		  						maxSegLine = Math.max(maxSegLine, tmpSeg.getLine());  
		  						// Segment line 1 sits directly under the timeline, and each
		  						// further line is one segment height lower. Example: tlBottomY
		  						// 102, segment height 14 and line 3 give segY 130.
		  						int segY = tlBottomY + (segmentHeightInt * (tmpSeg.getLine() - 1));
		  						LocalDate earlySegStartDate = tmpSeg.getDates().getEarlyStartDate();
		  						daysToEarlyStart = ChronoUnit.DAYS.between(startDate, earlySegStartDate);
		  						pxToEarlyStart	 = x + (int) Math.round(daysToEarlyStart * pxPerDay);
		  						pxToRealStart    = pxToEarlyStart;
		  						LocalDate lateSegStartDate = tmpSeg.getDates().getLateStartDate();
		  						if(lateSegStartDate!=null) {
		  							daysToLateStart  = ChronoUnit.DAYS.between(startDate, lateSegStartDate);
		  							pxToLateStart  	 = x + (int) Math.round(daysToLateStart * pxPerDay);
		  							pxToRealStart    = pxToLateStart;
		  						}
		  						LocalDate earlySegEndDate = tmpSeg.getDates().getEarlyEndDate();
		  						daysToEarlyEnd	     = ChronoUnit.DAYS.between(startDate, earlySegEndDate);
		  						pxToEarlyEnd 	     = x + (int) Math.round(daysToEarlyEnd * pxPerDay);
		  						pxToRealEnd          = pxToEarlyEnd;
		  						LocalDate lateSegEndDate      = tmpSeg.getDates().getLateEndDate();
		  						if(lateSegEndDate!=null) {
		  							daysToLateEnd  = ChronoUnit.DAYS.between(startDate, lateSegEndDate);
		  							pxToLateEnd  = x + (int) Math.round(daysToLateEnd * pxPerDay);
		  							pxToRealEnd  = pxToLateEnd;
		  							}
		  					
			  					g2d.setStroke(new BasicStroke(1));
// If lateStart specified, draw gradient from early start to late start to show a range
			  					if (lateSegStartDate!=null) 
    	        					{
			  						Color bgStartColor = prefs.getPalette().getColorByName(tmpSeg.getColorOuterStart());
			  						Color bgEndColor = prefs.getPalette().getColorByName(tmpSeg.getColorOuterEnd());
			  						Color[] gradStartColors = {bgStartColor, bgEndColor};
					                if (pxToLateStart == pxToEarlyStart) {pxToLateStart++;}							// gradient needs distinct start and end points
					                Point2D gradStart = new Point2D.Float(pxToEarlyStart, segY);
									Point2D gradEnd   = new Point2D.Float(pxToLateStart, segY);
									float[] gradDistance = {0.0f, 1.0f};
									LinearGradientPaint earlyGradient = new LinearGradientPaint(gradStart, gradEnd, gradDistance, gradStartColors);
									g2d.setPaint(earlyGradient);
									// The early-to-late start band is filled with a gradient from
									// the outer start colour to the outer end colour.
									g2d.fill(new Rectangle2D.Double(pxToEarlyStart, segY + 1, pxToLateStart - pxToEarlyStart, segmentHeight));
									}
//  Seg's lateStart is null, draw single vertical line
			  					else
			  						{
			  						g2d.setColor(ourPalette.getColorByName(tmpSeg.getColorOuterStart()));		
			  						g2d.drawLine(pxToEarlyStart, segY + 1, pxToEarlyStart, segY + segmentHeightInt);
			  						}
//  if showAges is set, draw segment start age tick marks
			  					if (showAges)
			  						{
			            	        setGraphicsFont(g2d, prefs.getTlAgeFont());
					  				metrics = g2d.getFontMetrics(prefs.getTlAgeFont());
			  						// Age of the segment start in whole years from the timeline's
			  						// early start. A segment starting within the timeline's first
			  						// year gives 0 and gets no tick.
			  						int tmpAge = Period.between(tlEarlyStartDate, earlySegStartDate).getYears();
		            				String ageString = String.valueOf(tmpAge); 
		            				int segNameX = pxToEarlyStart - metrics.stringWidth(ageString) / 2;
		            				if (tmpAge != 0)
		            					{       										// no age if segment same as timeline start
		            					g2d.setColor(ourPalette.getColorByName(tmpSeg.getColorFG()));
		            					g2d.setStroke(new BasicStroke(1));
		            					g2d.drawLine(pxToEarlyStart, ageY, pxToEarlyStart, y);
		            					g2d.drawString(ageString, segNameX, ageY);	
		            					}
			  						}
			  					
// draw late seg end (gradient from early end to late end)
			  					g2d.setStroke(new BasicStroke(1));
			  					if (lateSegEndDate!=null) 
    	        					{
			  						Color bgStartColor = prefs.getPalette().getColorByName(tmpSeg.getColorOuterStart());
			  						Color bgEndColor = prefs.getPalette().getColorByName(tmpSeg.getColorOuterEnd());
			  						float[] gradLateDistance = {0.0f, 1.0f};
			  						// The colours are reversed so the end band fades back to the
			  						// outer start colour.
			  						Color[] gradEndColors = {bgEndColor, bgStartColor};
					                if (pxToLateEnd == pxToEarlyEnd) {pxToLateEnd++;}							// gradient needs distinct start and end points
					                Point2D gradStart = new Point2D.Float(pxToEarlyEnd, segY);
									Point2D gradEnd   = new Point2D.Float(pxToLateEnd, segY);
									LinearGradientPaint lateGradient = new LinearGradientPaint(gradStart, gradEnd, gradLateDistance, gradEndColors);
									g2d.setPaint(lateGradient);
									g2d.fill(new Rectangle2D.Double(pxToEarlyEnd, segY + 1, pxToLateEnd - pxToEarlyEnd, segmentHeight));
									}
			  					else
			  						{
			  						g2d.setColor(ourPalette.getColorByName(tmpSeg.getColorOuterStart()));		
			  						g2d.drawLine(pxToEarlyEnd, segY, pxToEarlyEnd, segY + segmentHeightInt);
			  						}
//  if showAges is set to show, draw segment age tick mark
			  					if (showAges)
			  						{
			  						g2d.setColor(ourPalette.getColorByName(tmpSeg.getColorFG()));
			            	        setGraphicsFont(g2d, prefs.getTlAgeFont());
					  				metrics = g2d.getFontMetrics(prefs.getTlAgeFont());
			  						g2d.setStroke(new BasicStroke(1));
			  						g2d.drawLine(pxToEarlyEnd, ageY, pxToEarlyEnd, y);
			  						int tmpAge = Period.between(tlEarlyStartDate, earlySegEndDate).getYears();
		            				String ageString = String.valueOf(tmpAge); 
		            				int segNameX = pxToEarlyEnd - metrics.stringWidth(ageString) / 2;
		            				if (tmpAge != 0) // no age if segment same as timeline start
		            					{
		            					g2d.drawString(ageString, segNameX, ageY);
		            					}
			  						}
			  				
// background drawn, now draw segment name on top
			  					g2d.setColor(ourPalette.getColorByName(tmpSeg.getColorInner()));
			  					// The inner colour covers from the real start to the early end,
			  					// over the start band and under the name.
			  					g2d.fill(new Rectangle2D.Double(pxToRealStart, segY + 1, pxToEarlyEnd - pxToRealStart, segmentHeight));
			  					setGraphicsFont(g2d, prefs.getTlSegmentFont());
			  					metrics = g2d.getFontMetrics(prefs.getTlSegmentFont());
			  					// The name is centred between the real start and the early end;
			  					// wider text extends beyond the segment.
			  					int segNameX = pxToRealStart + ((pxToEarlyEnd - pxToRealStart) / 2) - (metrics.stringWidth(tmpSeg.getText()) / 2);
			  					int segNameY = segY + 1 + metrics.getAscent();
			  					g2d.setStroke(new BasicStroke(1));
			  					Rectangle2D segNameBounds = metrics.getStringBounds(tmpSeg.getText(), g2d);
			  					segNameBounds.setRect(segNameBounds.getX() + segNameX, segNameBounds.getY() + segNameY, 
			  							segNameBounds.getWidth(), segNameBounds.getHeight());		// find is on Graphics coordinates, ie panel
			  					tmpSeg.setNameBounds(segNameBounds);
			  					// The name box is filled with the inner colour before the text is
			  					// drawn, so lines underneath do not show through.
			  					g2d.fill(segNameBounds);
			  					g2d.setColor(ourPalette.getColorByName(tmpSeg.getColorFG()));
			  					g2d.drawString(tmpSeg.getText(), segNameX, segNameY);
		  						}	// end of segment in segment list of this timeline
		  					// Space below the timeline for all the segment lines of this timeline.
		  					tlMaxYinc = Math.max(tlMaxYinc, segmentHeightInt * maxSegLine);		// maximum over all events in row
		  					}	// end of valid segment list for timeline
                 		
// now draw events (i.e. brackets for those that are in a timeline)
		 			   	EventData events = event.getTlEventList();		// events of this timeline, or null if timeline has no events
		 			   	if (events == null) {}		// do nothing if timeline has no events
					    else
		  				{
		 			   	float eventWidth = (float)prefs.getEventThickness();
  		            	BasicStroke eventStroke = new BasicStroke(eventWidth);
    		            g2d.setStroke(eventStroke);
						List<Rectangle2D> evBoundsList = new ArrayList<>();		// list of all bounds to handle overlaps
// process events in reverse index order
		 			   	for (int j = events.getNumberOfEventsOnly()-1; j >= 0; j--) 
		 			   		{
		 			   		Event tmpEvent = events.getEventByIndex(j);
		 			   		if (tmpEvent.isShown())
		 			   		{
		 			   		Event tmpTimeline = tmpEvent.getEventTimeline();
	 			   			Integer pxToEventEarlyStart 	= 0;	
	 			   			Integer pxToEventEarlyEnd 	= null;		// null if no end
		 			   		Integer pxToEventLateStart	= null;		// only needed if early/late specified
		 			   		Integer pxToEventLateEnd 	= null;
		 			   		Integer pxToEventRealEnd 	= null;
	 			   			pxToEventEarlyStart = dateToPx(startDate, tmpEvent.getDates().getEarlyStartDate(), pxPerDay, marginLeft);
		 			   		if (tmpEvent.getDates().getLateStartDate()!= null)
	 				   			{pxToEventLateStart = dateToPx(startDate, tmpEvent.getDates().getLateStartDate(), pxPerDay, marginLeft);}
 				   			if (tmpEvent.getDates().getEarlyEndDate()!= null)
    				   			{pxToEventEarlyEnd = dateToPx(startDate, tmpEvent.getDates().getEarlyEndDate(), pxPerDay, marginLeft);}
    			   			if (tmpEvent.getDates().getLateEndDate()!= null)
				   				{pxToEventLateEnd  = dateToPx(startDate, tmpEvent.getDates().getLateEndDate(), pxPerDay, marginLeft);}
    			   			// The real end date must be non-null for every event, even one without
    			   			// end dates, because it is passed to ChronoUnit.DAYS.between.
    			   			pxToEventRealEnd  = dateToPx(startDate, tmpEvent.getDates().getRealEndDate(), pxPerDay, marginLeft);	               
 		               		int pxToEventMid 	= pxToEventEarlyStart + ((pxToEventRealEnd - pxToEventEarlyStart) / 2);	// center x value of event bracket
 		            		int eventY = y + (bracketHeight / 2);													// center point y for bracket
 		            		// Events attached to a timeline hang from that timeline's recorded y,
 		            		// which was set for it earlier in this pass.
 		            		if (tmpTimeline != null) {eventY = tmpTimeline.getPositionY() + (bracketHeight / 2);}
 		            		int ih, iw;
 		            		if (tmpEvent.getIcon() != null) {
 		            			ih = tmpEvent.getIcon().getIconHeight();		// this ih and iw are needed below, when calculating name position
 		            			iw = tmpEvent.getIcon().getIconWidth();
 		            		}	else {
 		            			ih = Utils.getDefaultIcon().getIconHeight();
 		            			iw = Utils.getDefaultIcon().getIconWidth();
 		            		}
	            			metrics = g2d.getFontMetrics(prefs.getEventNameFont());
	            			int evNameHeight = 0;
	 				   		ArrayList<String> nameLines = splitString(tmpEvent.getName());
	 		            	Rectangle2D nameBoundsSize = drawSplitString(g2d, metrics, nameLines, 0, 0, DrawOrCalculate.CALCULATE_ONLY);
	// calculate number of pixels at center x position to avoid colliding with timeline items
		            		evNameHeight = (int)nameBoundsSize.getHeight();		
		            		int evNameDescent = metrics.getDescent();
           					// Distance below the timeline that clears its thickness and all its
           					// segment lines, with a floor of minEventDistanceBelow plus half a
           					// bracket. Example: thickness 4, segment height 14 and two lines gives
           					// 32; with no segments, 4 against 5 + 5 gives 10.
           					int eventDistanceBelow = prefs.getTimelineThickness() + (segmentHeightInt * maxSegLine);
		            		eventY = eventY + Math.max(eventDistanceBelow, minEventDistanceBelow + (bracketHeight / 2));
		            		int eventIconY = eventY + (bracketHeight / 2);
		            		// Name baseline: below the icon and half a bracket, plus the ascent.
		            		int eventNameY = eventY + ih + (bracketHeight / 2) + Math.round(metrics.getAscent());	
		            		int eventNameX = pxToEventMid - (int) Math.round(nameBoundsSize.getWidth()/2.00);
		            		Rectangle2D.Double eventNameBounds = new Rectangle2D.Double(eventNameX, eventNameY, nameBoundsSize.getWidth(), nameBoundsSize.getHeight());
		            		maxEventNameY = Math.max(maxEventNameY, eventNameY + (int)nameBoundsSize.getHeight());
		            		if (prefs.getStackEvents())
		            			{		// bounds = bracket + icon + name
					            // The stacking box spans the bracket, icon and name, taking the
					            // wider of the name and the bracket in x.
					            double eventBoxX = (int) Math.min(eventNameBounds.getX(), (pxToEventEarlyStart));
						        double eventBoxY = eventY - bracketHeight ;
					            double eventBoxW = (int) Math.max(eventNameBounds.getWidth(), (pxToEventRealEnd - pxToEventEarlyStart) ) + 1;
					            double eventBoxH = bracketHeight + ih + evNameHeight + evNameDescent + 1;
					            Rectangle2D eventBoxBounds = new Rectangle2D.Double(eventBoxX, eventBoxY, eventBoxW, eventBoxH);
					            boolean done = false;
				            	while (!done)
				    				{
				    				for (int k = 0; k < evBoundsList.size(); k++)
				    					{
				    					if (eventBoxBounds.intersects(evBoundsList.get(k)))
				    						{
				    						// Move the box to just below the one it overlaps.
				    						// Example: a placed box at y 100 with height 40 and a
				    						// new box at y 120 gives a shift of 21 and a new top
				    						// of 141.
				    						double yInc = (evBoundsList.get(k).getY() + evBoundsList.get(k).getHeight()) - eventBoxBounds.getY() + 1;
				    						eventY = (int)(eventY + yInc);
				    						eventNameY = (int)(eventNameY + yInc);
				    						eventIconY = (int)(eventIconY + yInc);
				    						eventNameBounds.setRect(eventNameBounds.getX(), eventNameBounds.getY() + yInc, eventNameBounds.getWidth(), eventNameBounds.getHeight());	// screen position needed in case of Find and drawing
				    						eventBoxBounds.setRect(eventBoxBounds.getX(), eventBoxBounds.getY() + yInc, eventBoxBounds.getWidth(), eventBoxBounds.getHeight());	// event box bounds stored for next intersection check
				    						k = -1;		// slow but simple way of checking again all previous for clear space for this one (k++ makes it 0)
				    						}
				    					maxEventNameY = Math.max(maxEventNameY, eventNameY + evNameDescent);
				    					}
				    				done = true;
				    				}			// while(!done)
						        // Only placed boxes are kept, so later (lower-index) events stack
						        // under them.
						        evBoundsList.add(eventBoxBounds);
		            		}				// end of if (prefs.getStackEvents()
	                    // draw bracket for event
	                		g2d.setColor(ourPalette.getColorByName(tmpEvent.getColor()));
	                		drawEventBracket(g2d, eventWidth, pxToEventEarlyStart, pxToEventLateStart, pxToEventEarlyEnd, pxToEventLateEnd, eventY);
	                		if (tmpEvent.getIcon() != null) {
	            				tmpEvent.getIcon().paintIcon(
	            	                    this, g2d, pxToEventMid - iw/2, eventIconY); 
	            			} else {
	            				Utils.getDefaultIcon().paintIcon(
	            	                    this, g2d, pxToEventMid - iw/2, eventIconY); 
	            			} 
	                    // record the midpoint x for drawing connections into and out of this event
		                	tmpEvent.setPosition(pxToEventMid, eventIconY);    	// for connections, use center
		                	if (showAges)
		                		{
		                		Color tmpColor = g2d.getColor();
		                		setGraphicsFont(g2d, prefs.getTlAgeFont());
		                		metrics = g2d.getFontMetrics(prefs.getTlAgeFont());
		                		g2d.setColor(ourPalette.getColorByName(tmpEvent.getColor()));
		                		g2d.setStroke(new BasicStroke(1));
		                		g2d.drawLine(pxToEventMid, ageY, pxToEventMid, y);
		                		// Age is the whole years from the timeline's early start to the
		                		// event start, plus half the event's own length in years. Example:
		                		// a timeline from 1900 and an event from 1920 to 1930 gives 20 + 5
		                		// = 25.
		                		int tmpAge = Period.between(tmpTimeline.getDates().getEarlyStartDate(), 
		                									tmpEvent.getDates().getEarlyStartDate()).getYears();
		                		if (tmpEvent.getDates().getEarlyEndDate() != null)
		                			{tmpAge = tmpAge + (Period.between(tmpEvent.getDates().getEarlyStartDate(), 
		                									tmpEvent.getDates().getRealEndDate()).getYears() / 2);}
		                		if (tmpAge != 0)
		                			{
		                			String ageString = String.valueOf(tmpAge); 
		                			int ageNameX = pxToEventMid - (metrics.stringWidth(ageString) / 2);
		                			g2d.drawString(ageString, ageNameX, ageY);
		                			}
		                		g2d.setColor(tmpColor);
		                		}
	            			// finally, draw event name
	            			g2d.setColor(ourPalette.getColorByName(tmpEvent.getColor()));
	            			setGraphicsFont(g2d, prefs.getEventNameFont());
	            			metrics = g2d.getFontMetrics(prefs.getEventNameFont());
	            			Rectangle2D finalEvBounds = drawSplitString(g2d, metrics, nameLines, eventNameX, eventNameY, DrawOrCalculate.DRAW);
	            			tmpEvent.setNameBounds(finalEvBounds); 
       		                }		// end of event is shown
	                }		// end of event loop in this timeline
	             }			// end of timeline has events
                 		}	// end of this timeline is shown
                   // The row height grows with the tallest timeline part and the lowest event name
                   // in the row.
                   nextRowYInc = Math.max(nextRowYInc, tlMaxYinc);
                   nextRowYInc = Math.max(nextRowYInc, maxEventNameY - y);
                	}	// end of timeline existing as an event
                 	else if (event.isShown())
                 	{							// event is drawn here as a single event (not part of timeline)
                 		float eventWidth = (float)prefs.getEventThickness();
   		            	BasicStroke eventStroke = new BasicStroke(eventWidth);
     		            g2d.setStroke(eventStroke);
 		                Integer pxToEventEarlyStart = 0;
 		                Integer pxToEventLateStart 	= null;
                		Integer pxToEventEarlyEnd 	= null;		// null if no end
                		Integer pxToEventLateEnd 	= null;		// only needed if early/late specified
                		Integer pxToEventRealEnd 	= null;
                 		pxToEventEarlyStart = dateToPx(startDate, event.getDates().getEarlyStartDate(), pxPerDay, marginLeft);
                 		if (event.getDates().getLateStartDate()!= null)
                 				{pxToEventLateStart = dateToPx(startDate, event.getDates().getLateStartDate(), pxPerDay, marginLeft);}
                 			if (event.getDates().getEarlyEndDate()!= null)
    	    				{pxToEventEarlyEnd = dateToPx(startDate, event.getDates().getEarlyEndDate(), pxPerDay, marginLeft);}
    	    			if (event.getDates().getLateEndDate()!= null)
    	    				{pxToEventLateEnd  = dateToPx(startDate, event.getDates().getLateEndDate(), pxPerDay, marginLeft);}
    	    			pxToEventRealEnd  = dateToPx(startDate, event.getDates().getRealEndDate(), pxPerDay, marginLeft);	               
                		int pxToEventMid 	= pxToEventEarlyStart + ((pxToEventRealEnd - pxToEventEarlyStart) / 2);	// center x value of event bracket
					// draw event icon
                		int eventY = y;																			// top y for bracket
                		int eventIconY = y + (bracketHeight / 2);												// start point for icon below bracket
                    	g2d.setColor(ourPalette.getColorByName(event.getColor()));
                    	int ih, iw;
                		if (event.getIcon() != null) {
                			ih = event.getIcon().getIconHeight();		// this ih and iw are needed below, when calculating name position
                			iw = event.getIcon().getIconWidth();
                			event.getIcon().paintIcon(
                	                    this, g2d, pxToEventMid - iw/2, eventIconY); 
                		} else {
                			ih = Utils.getDefaultIcon().getIconHeight();
                			iw = Utils.getDefaultIcon().getIconWidth();
                			Utils.getDefaultIcon().paintIcon(
                	                    this, g2d, pxToEventMid - iw/2, eventIconY); 
                		} 
                		// record the midpoint x for drawing connections into and out of this event
	                	event.setPosition(pxToEventMid, eventIconY);    	// for connections, use center
                    	// draw bracket for event
                		g2d.setColor(ourPalette.getColorByName(event.getColor()));
                		drawEventBracket(g2d, eventWidth, pxToEventEarlyStart, pxToEventLateStart, pxToEventEarlyEnd, pxToEventLateEnd, eventY);
                		g2d.setColor(ourPalette.getColorByName(event.getColor()));
                		setGraphicsFont(g2d, prefs.getEventNameFont());
            			FontMetrics metrics = g2d.getFontMetrics(prefs.getEventNameFont());
            			ArrayList<String> textLines = splitString(event.getName());
   		            	Rectangle2D textBoundSize = drawSplitString(g2d, metrics, textLines, 0, 0, DrawOrCalculate.CALCULATE_ONLY);
            			int eventNameX = pxToEventMid - (int) Math.round(textBoundSize.getWidth()/2.00);
            			int eventNameY = eventIconY + ih + metrics.getAscent() + 2;	// draw below icon, 2 is margin
            			Rectangle2D textBoundRect = drawSplitString(g2d, metrics, textLines, eventNameX, eventNameY, DrawOrCalculate.DRAW);
            			// The bounds top is the first baseline minus the ascent, so the box covers
            			// the text from its top.
            			textBoundRect.setRect(eventNameX, eventNameY - metrics.getAscent(), textBoundSize.getWidth(), textBoundSize.getHeight());
		            	event.setNameBounds(textBoundRect); 
		                // Space needed below y for this event's icon, half bracket and name.
		                maxGenEvIconHeight = Math.max(maxGenEvIconHeight, ih + (bracketHeight / 2) + (int)textBoundRect.getHeight());
                 	 	}
                }		// end of loop over all eventsOfRow
                }		// end of eventsOfRow not empty
            nextRowYInc = Math.max(nextRowYInc, maxGenEvIconHeight);						// will be zero if no general events
            nextRowYInc += prefs.getTimelineThickness();									// always add timeline height (space above next row)
// row kept empty gets extra height
            if ((eventsOfRow == null || eventsOfRow.size() == 0) && currentRow.getKeepRowEmpty()) 
            	{nextRowYInc += emptyRowHeight;}
            y += Math.max(nextRowYInc, prefs.getRowMinYGap()); 								// advance row Y index, ensuring big enough if empty row
	        }	// end of if row enabled
               
      // Reassigned after each row; the final value is the y below the last drawn row.
      maxY = y;														// including all icons etc at bottom AND below previous timeline
// row label always marginLeft from left edge of panel
        int rowMargin = getRowLabelMargin(g2d);
        if (rowLabelsChoice)		// row numbers or no row numbers, TRUE for row numbers
        	{
            FontMetrics metrics = g2d.getFontMetrics(prefs.getRowLabelsFont());
        	// Labels count from 1, so row index 0 is labelled 1.
        	String rowLabelString = String.valueOf(currentRowIdx + 1);
        	setGraphicsFont(g2d, prefs.getRowLabelsFont());
            g2d.setStroke(new BasicStroke(1));
            Rectangle2D rowNameBounds = metrics.getStringBounds(rowLabelString, g2d);
            int rowH = (int) Math.round(rowNameBounds.getHeight());
            int rowW = (int) Math.round(rowNameBounds.getWidth());
            int rowX = marginLeft - rowMargin;
            g2d.setColor(rowColor);
   	   		// The label baseline is rowNameY: the timeline y for drawn rows, or the row top for
   	   		// skipped rows.
   	   		g2d.drawString(rowLabelString, rowX, rowNameY);
            rowNameBounds.setRect(rowNameBounds.getX() + rowX, rowNameBounds.getY() + rowNameY, rowW, rowH);
            currentRow.setNameBounds(rowNameBounds);
        	}
        } 		// end of loop over all rows
// Finally, use end date of whole range to set panel width
       int fullWidth = (int) (pxPerDay * (ChronoUnit.DAYS.between(ourGUI.getRangeStart(), ourGUI.getRangeEnd())))
    		   + (marginLeft + marginRight);
       this.setPreferredSize(new Dimension(fullWidth, maxY));
        
// draw connections between timeline or general events
       int[] sourcePos = null;
       int[] destPos = null;
       double x1 = 0;
       double y1 = 0;
       double x2 = 0;
       double y2 = 0;
       
      
        		if (ourGUI.getFilterEditor().isHideConnections() == false)
        		{
            	List<Connection> connections = connectionData.getConnections();
            	for(int i = 0; i < connections.size(); i++)
            	{
					Connection tmpConnection = connections.get(i);
					// && binds before ||. A connection is drawn when it is shown and at least one
					// end is a timed item that is shown and overlaps the view. The other end may
					// be off screen or untimed.
					if (tmpConnection.isShown() &&
					   (tmpConnection.getSourceEvent().getEventType() != EventType.UNTIMED &&
					    isTimelineOnScreen(tmpConnection.getSourceEvent(), startDate, endDate) && tmpConnection.getSourceEvent().isShown()||
					    tmpConnection.getDestEvent().getEventType() != EventType.UNTIMED  &&
					    isTimelineOnScreen(tmpConnection.getDestEvent(), startDate, endDate) && tmpConnection.getDestEvent().isShown()))
					{
					g2d.setColor(ourPalette.getColorByName(tmpConnection.getColor()));				// default
					BasicStroke cnStroke = new BasicStroke(1);		// solid
// Get correct dash type
					DashType dashType = tmpConnection.getDashType();
					BasicStroke dashStroke = new BasicStroke(1);		// default solid
					switch(dashType)
						{
						case PLAIN:
		 	                dashStroke = new BasicStroke(1);				// plain, no dash
		 	                break;
						case DOT:
							float[] dots = {prefs.getNewDotMark(), prefs.getNewDotGap()}; 	// pattern for dotted line
		  		            dashStroke = new BasicStroke(1, BasicStroke.CAP_SQUARE,
                                    BasicStroke.JOIN_MITER, 1f, dots, 0f);
		  		            break;
						case DASH:
							float[] dashes = {prefs.getNewDashMark(), prefs.getNewDashGap()}; 	// pattern for dashed line
		                    dashStroke = new BasicStroke(1, BasicStroke.CAP_SQUARE,
                                    BasicStroke.JOIN_MITER, 1f, dashes, 0f);
		  		            break;
						case DOT_DASH:
							float[] dotDashes = {	prefs.getNewDotDashMark1(), prefs.getNewDotDashGap1(),
													prefs.getNewDotDashMark2(), prefs.getNewDotDashGap2()}; 	// pattern for dot-dash line
		                    dashStroke = new BasicStroke(1, BasicStroke.CAP_SQUARE,
                                    BasicStroke.JOIN_MITER, 1f, dotDashes, 0f);
		                    break;
						default:
							JOptionPane.showMessageDialog (ourGUI, "TimePanel: Invalid Dash Type " + dashType);
						}
					Path2D srcBracket = null;
					if (!tmpConnection.getSourceEvent().getEventType().equals(EventType.TIMELINE))
						{	// inside event
						Event sourceEvent = tmpConnection.getSourceEvent();
						sourcePos = sourceEvent.getPosition();
                        x1 = sourcePos[0];
                        y1 = sourcePos[1];
						}
					else													// inside timeline
						{
						// Timeline join point: 0 joins at the recorded timeline start position, 1
						// at the connection's date on the timeline, 2 at the timeline name.
						int srcPoint = tmpConnection.getSourceTimelinePoint();		// which point on timeline
						switch (srcPoint)
							{
							case 0:
            					x1 = (double) tmpConnection.getSourceEvent().getPosition()[0];		// event middle
            					y1 = (double) tmpConnection.getSourceEvent().getPosition()[1];
            				break;
							case 1:
								{
								LocalDate srcEarly = tmpConnection.getDates().getSrcEarlyDate();
                				LocalDate srcLate =  tmpConnection.getDates().getSrcLateDate();
           						long eDays = ChronoUnit.DAYS.between(startDate, srcEarly);			// event to use early date, always exists
                				// x is marginLeft here, as in all the date conversions.
                				x1 = x + (int) Math.round(eDays * pxPerDay);
            					y1 = (double) tmpConnection.getSourceEvent().getPosition()[1];
            					if (showAges)
            						{												// x1 already OK for early (lower) reference date
            						Color tmpColor = g2d.getColor();										// save current color, ageColor set below                  		
            						drawAge(g2d, ourPalette.getColorByName(tmpConnection.getColor()), 	// color 
            											x1, y1, 															// x & y
            											(Period.between(tmpConnection.getSourceEvent().getDates().getEarlyStartDate(),	// event early to srcEarly
            														srcEarly).getYears()));
            						g2d.setColor(tmpColor);
            						}
            					// A late date turns the join into a bracket from the early to the
            					// late date. The line then attaches to the middle of the bracket,
            					// bracketHeight away from the timeline.
            					if(srcLate != null) 
            						{
									long lDays =  ChronoUnit.DAYS.between(startDate, srcLate);
									int xl = x + (int) Math.round(lDays * pxPerDay);
// prepare a simple horizontal bracket to show gap, above or below timeline
									boolean above = false;			// default, changed if destination is higher
									int yOffset = bracketHeight;
							        // The bracket flips above the timeline when the destination
							        // lies higher on screen, that is, at a smaller y.
							        y2 = (double) tmpConnection.getDestEvent().getPosition()[1];
							        if (y2 < y1) {above = true; yOffset = -yOffset;}
									srcBracket = prepareTlBracket(x1, xl, y1, bracketHeight, above);
// adjust x1 and y1 to center point of  new bracket, allowing for being above or below timeline
								    x1 = x1 + ((xl - x1) / 2.00);
								    y1 = y1 + yOffset;
            						}
            					break;
								}
							case 2:
								{	// source at timeline name
								// x and y are translated to the left edge of the name bounds, as going to draw a connection line there
								x1 = tmpConnection.getSourceEvent().getNameBounds().getX();
								y1 = tmpConnection.getSourceEvent().getNameBounds().getY();
								// The tick is half a timeline-name line long. The connection then
								// starts at the far end of the tick, left of the name.
								int yOffset = g2d.getFontMetrics(prefs.getTlNameFont()).getHeight() / 2;
								Shape tickLine = new Line2D.Double(x1, y1 + yOffset, x1 - yOffset, y1 + yOffset);		// horizontal tick to name
								g2d.draw(tickLine);
// adjust x1 and y1 to end point of tick line
								x1 = x1 - yOffset;
								y1 = y1 + yOffset;
								break;
								}
							default: 
								JOptionPane.showMessageDialog (ourGUI, "TimePanel: Invalid Source Point on timeline " + String.valueOf(srcPoint));
							} 			// end of switch(srcPoint) source point on timeline
	   					}		// end of source is timeline
					Path2D dstBracket = null;
					if (!tmpConnection.getDestEvent().getEventType().equals(EventType.TIMELINE))
						{
						Event destEvent = tmpConnection.getDestEvent();		// not on timeline
						destPos = destEvent.getPosition();
                        x2 = destPos[0];
                        y2 = destPos[1];
						}
					else
						{
						int dstPoint = tmpConnection.getDestTimelinePoint();
						switch (dstPoint)
							{
							case 0:
            					x2 = tmpConnection.getDestEvent().getPosition()[0];		// event middle
            					y2 = tmpConnection.getDestEvent().getPosition()[1];
            				break;
							case 1:
								{
								LocalDate dstEarly = tmpConnection.getDates().getDstEarlyDate();
                				LocalDate dstLate =  tmpConnection.getDates().getDstLateDate();
           						long eDays = ChronoUnit.DAYS.between(startDate, dstEarly);			// event to use early date, always exists
                				x2 = x + (int) Math.round(eDays * pxPerDay);
            					y2 = (double) tmpConnection.getDestEvent().getPosition()[1];
            					if (showAges)
            						{												// x2 already OK for early (lower) reference date
            						Color tmpColor = g2d.getColor();										// save current color, ageColor set below                  		
            						drawAge(g2d, ourPalette.getColorByName(tmpConnection.getColor()), 	// color 
            											x2, y2, 															// x & y
            											(Period.between(tmpConnection.getDestEvent().getDates().getEarlyStartDate(),	// event early to dstEarly
            														dstEarly).getYears()));
            						g2d.setColor(tmpColor);
            						}
            					if(dstLate != null) {
									long lDays =  ChronoUnit.DAYS.between(startDate, dstLate);
									int xl = x + (int) Math.round(lDays * pxPerDay);
// prepare a simple horizontal bracket to show gap, above or below timeline
									boolean above = false;				// default, changed if source is higher
									int yOffset = bracketHeight;
							        // Flipped above when the source, already resolved above, is
							        // higher on screen.
							        if (y1 < y2) {	above = true;
							        				yOffset = -yOffset;}
									dstBracket = prepareTlBracket(x2, xl, y2, bracketHeight, above);
// adjust x2 and y2 to center point of new bracket, allowing for being above or below timeline
								    x2 = x2 + ((xl - x2) / 2.00);
								    y2 = y2 + yOffset;
            											
            					}
            					break;
								}
							case 2:
								{	// destination at timeline name
								// x and y are translated to the left edge of the name bounds, as going to draw a connection line there
								x2 = tmpConnection.getDestEvent().getNameBounds().getX();
								y2 = tmpConnection.getDestEvent().getNameBounds().getY();
								int yOffset = g2d.getFontMetrics(prefs.getTlNameFont()).getHeight() / 2;
								Shape tickLine = new Line2D.Double(x2, y2 + yOffset, x2 - yOffset, y2 + yOffset);		// horizontal tick to name
								g2d.draw(tickLine);
// adjust x2 and y2 to end point of tick line
								x2 = x2 - yOffset;
								y2 = y2 + yOffset;
								break;
								}
							default: 
								JOptionPane.showMessageDialog (ourGUI, "TimePanel: Invalid Destination Point on timeline " + String.valueOf(dstPoint));
							} 			// end of switch(dstPoint) destination point on timeline
	   					}		// end of destination is timeline
					g2d.setStroke(cnStroke);
					if (srcBracket != null) {g2d.draw(srcBracket);}
					if (dstBracket != null) {g2d.draw(dstBracket);}
   		            Path2D.Double linePath = new Path2D.Double();
					Point2D.Double bezTransformedCtrlPoint = new Point2D.Double();		// Bezier control point in panel coordinates
   		            Point2D.Double arrowLineEnd = new Point2D.Double();
   		            Point2D.Double arrowLineStart = new Point2D.Double();
   		            Path2D.Double arrowPathFwd = new Path2D.Double();
 					Path2D.Double arrowPathBck = new Path2D.Double();
   		            // Without an arrow the path is just the tail-length line. The connection line
   		            // is then shortened by the same arrowLength + arrowTail in both cases, and
   		            // this path fills the gap.
   		            if (tmpConnection.getArrowForward()) {arrowPathFwd = prepareArrow();}
   		            else
   		            	{arrowPathFwd.moveTo(-arrowTail-arrowLength, 0);	// otherwise straight line between events or points 
   		            	 arrowPathFwd.lineTo(0.0, 0.0);
   		            	}
   		            if (tmpConnection.getArrowBack())    {arrowPathBck = prepareArrow();}
   		            else
   		            	{arrowPathBck.moveTo(-arrowTail-arrowLength, 0);	// otherwise straight line between events or points 
   		            	 arrowPathBck.lineTo(0.0, 0.0);
   		            	}
   	                double dx = x2-x1;
   	                double dy = y2-y1;
   	                // Used as the scale for the control point, which is stored relative to the
   	                // line: x as a fraction along it and y as a fraction across it. Example:
   	                // control (0.5, 0.2) on a line from (0,0) to (200,0) lands at (100, 40).
   	                double lineLength = Math.sqrt((dx*dx) + (dy*dy));
 					int eventPointSrc;
   		            if (tmpConnection.getCurve())
   		            	{
   	   		            bezCtrlX = tmpConnection.getBezCtrlX();
   	   		            bezCtrlY = tmpConnection.getBezCtrlY();
 						bezTransformedCtrlPoint = pointTransform(bezCtrlX, bezCtrlY, x1, y1, x2, y2, lineLength);
// Curve view boundary check
 		 	            double leftX = marginLeft;
 		 	            double rightX = width + marginLeft;
						double topY = 0;    
						Rectangle2D view = ourGUI.getViewPort().getViewRect(); 	    
						double bottomY = view.getMaxY();						// absolute bottom of visible part NOT usable bottom of whole panel
						topY = view.getMinY() + marginTop;			// usual case, screen coords.
	                    if (exportHeight != -1) {
		 	            	topY = marginTop;						// export case, absolute coords. and everything used
		 	            	bottomY = exportHeight;
	                    }
	        			double checkX = bezTransformedCtrlPoint.getX();
						double checkY = bezTransformedCtrlPoint.getY();
	                    bezCtrlX = Math.max(checkX, leftX);					// check within viewport boundaries
	                    bezCtrlX = Math.min(bezCtrlX, rightX);
	                    bezCtrlY = Math.max(checkY, topY);
	                    bezCtrlY = Math.min(bezCtrlY, bottomY);
	                    bezTransformedCtrlPoint = new Point2D.Double(bezCtrlX, bezCtrlY);
   		                // For a curve, the source side is chosen towards the control point, which
   		                // is the direction in which the curve leaves the source.
   		                eventPointSrc = eventDirection(new Point2D.Double(x1, y1), bezTransformedCtrlPoint, SrcDst.SRC);
  		                }
					else		// straight line
						{
						eventPointSrc = eventDirection(new Point2D.Double(x1, y1), new Point2D.Double(x2, y2), SrcDst.SRC);
						}
	                    
   					// Moves the line end off the icon or name to the chosen one of eight
   					// positions.
   					Point2D.Double movedPoint = adjustJoin(g2d, tmpConnection, DoingName.OTHER,SrcDst.SRC,
   											eventPointSrc, x1, y1);
   					x1 = movedPoint.getX();
   					y1 = movedPoint.getY();
   					int eventPointDst;
					if (tmpConnection.getCurve())
						{
						// For a curve, the destination side is chosen from the control point,
						// which is the direction from which the curve arrives.
						eventPointDst = eventDirection(bezTransformedCtrlPoint,new Point2D.Double(x2, y2), SrcDst.DST);
						}
					else
						{
						eventPointDst = eventDirection(new Point2D.Double(x1, y1), new Point2D.Double(x2, y2), SrcDst.DST);
						}
   					movedPoint = adjustJoin(g2d, tmpConnection, DoingName.OTHER,SrcDst.DST, eventPointDst, x2, y2);
   					x2 = movedPoint.getX();
   					y2 =  movedPoint.getY();
   	                if (tmpConnection.getCurve()) {
   	                	// Arrow forward path
   		                arrowLineEnd.setLocation(x2, y2);
   		                // A quadratic curve meets its end point along the line from the control
   		                // point, so the arrow is rotated along that line and then moved to the end
   		                // point.
   		                Path2D.Double transformedForwArrowPath =
   		                    pathTransform(arrowPathFwd, bezTransformedCtrlPoint.getX(), bezTransformedCtrlPoint.getY(), x2, y2, x2, y2);
   		                // prepared arrow path is moved to dest
   		                g2d.draw(transformedForwArrowPath);
   		                g2d.fill(transformedForwArrowPath);
   		                // The line end is pulled back arrowLength + arrowTail towards the control
   		                // point, for example 20 + 5 = 25 px, so the drawn line meets the arrow's
   		                // tail.
   		                arrowLineEnd = pointTransform(arrowLength + arrowTail, 0.0, x2, y2, bezTransformedCtrlPoint.getX(), bezTransformedCtrlPoint.getY(), null);
   		                // Arrow backward path
   		                arrowLineStart.setLocation(x1, y1);
   		                Path2D.Double transformedBackArrowPath =
   		                    pathTransform(arrowPathBck, bezTransformedCtrlPoint.getX(), bezTransformedCtrlPoint.getY(), x1, y1, x1, y1);
   		                // prepared arrow path is moved to source
		                g2d.draw(transformedBackArrowPath);
 		                arrowLineStart = pointTransform(arrowLength + arrowTail, 0.0, x1, y1, bezTransformedCtrlPoint.getX(), bezTransformedCtrlPoint.getY(), null);
			                }
   	                else {
   	                	// straight line
   		                arrowLineEnd.setLocation(x2, y2);
   		                Path2D.Double transformedForwArrowPath =
   		                    pathTransform(arrowPathFwd, x1, y1, x2, y2, x2, y2);		// position where arrow should overall move when in correct place
   		                g2d.draw(transformedForwArrowPath);
   		                g2d.fill(transformedForwArrowPath);
   		                arrowLineEnd = pointTransform(arrowLength + arrowTail, 0.0, x2, y2, x1, y1, null);
   		                // Arrow backward path
   		                arrowLineStart.setLocation(x1, y1);
   		                Path2D.Double transformedBackArrowPath =
   		                    pathTransform(arrowPathBck, x2, y2, x1, y1, x1, y1);
   		                g2d.draw(transformedBackArrowPath);
 		                arrowLineStart = pointTransform(arrowLength + arrowTail, 0.0, x1, y1, x2, y2, null);
   	                	}
   	                double arrowLineX1 = arrowLineStart.getX();
 	                double arrowLineY1 = arrowLineStart.getY();
 	                double arrowLineX2 = arrowLineEnd.getX();
 	                double arrowLineY2 = arrowLineEnd.getY();
 	                g2d.setStroke(dashStroke);							//  will be solid by default 
 	                // A found connection is recognised as the found item itself.
 	                if (tmpConnection.getSrcNameSelected() || tmpConnection.getDstNameSelected() ||
 	                		(foundItem != null &&					// thicker line for selected or found connection
 	                		foundItem.getType().equals("connection") && foundItem.getItem() == tmpConnection))
 	                	{
 		 	            g2d.setStroke(new BasicStroke(3));
 	                	}
 	                else {g2d.setStroke(dashStroke);}
// draw the line itself: straight or curve, plain, wave or helix
	                switch(tmpConnection.getLineType())
	                	{
	                	case WAVY:
	                		{
		                	Path2D wavePath = new Path2D.Double();
		        			if (tmpConnection.getCurve())
		                    	{wavePath = drawCurveWave(arrowLineX1, arrowLineY1, arrowLineX2, arrowLineY2, bezTransformedCtrlPoint);}
		        			else {wavePath = drawStraightWave(arrowLineX1, arrowLineY1, arrowLineX2, arrowLineY2);}
		        			g2d.draw(wavePath);
		        			tmpConnection.setClickPath(wavePath);
		                	break;
	                		}
	                	case HELIX:
	                		{
		                	Path2D helixPath = new Path2D.Double();
		                	if (tmpConnection.getCurve())
		                		{helixPath = drawCurveHelix(arrowLineX1, arrowLineY1, arrowLineX2, arrowLineY2, bezTransformedCtrlPoint);}
		        			else {helixPath = drawStraightHelix(arrowLineX1, arrowLineY1, arrowLineX2, arrowLineY2);}
		        			g2d.draw(helixPath);
		        			tmpConnection.setClickPath(helixPath);
		                	break;
		                	}
	                	default:
	                		{ 	// plain curve or straight line
		                	if (tmpConnection.getCurve())
		    	                    {	// path is also kept for clicks on connection
		    	                    	linePath.reset();
		    	                    	linePath.moveTo(arrowLineX1, arrowLineY1);
		        			// bezCtrlX and bezCtrlY now hold the clamped control point in panel
		        			// coordinates set above, not the preference values.
		        			linePath.quadTo(bezCtrlX, bezCtrlY, arrowLineX2, arrowLineY2);
		        			g2d.draw(linePath);
		        			tmpConnection.setClickPath(linePath);
		         				}
							else
	                			{
								linePath = new Path2D.Double(
	    	            				new Line2D.Double(arrowLineX1, arrowLineY1, arrowLineX2, arrowLineY2));
		    	                g2d.draw(new Line2D.Double(arrowLineX1, arrowLineY1, arrowLineX2, arrowLineY2));
		    	                tmpConnection.setClickPath(linePath);
			                	}
	            			break;
	                		}
	                } 				// end of switch(lineType)
	 	            if (!ourGUI.getFilterEditor().isHideCnNames())
	            	{   // draw source connection name if required
	 		            if (tmpConnection.getShowAtSrc())
	 		            	{
	            	        setGraphicsFont(g2d,prefs.getConnectionFont());
	   		    		    FontMetrics metrics = g2d.getFontMetrics(prefs.getConnectionFont());
	   		    		    // Decode any escapes for BR & CR (new line)
	   		    		    String cnName = Utils.decodeEscapes(tmpConnection.getName());
	   		    		    ArrayList<String> cnNameLines = splitString(cnName);
	    	            	// The name position is an offset from the shortened line end at the
	    	            	// source, so the name moves with the line.
	    	            	double nameX = arrowLineX1 + tmpConnection.getPosNameSource().getX();
	    	            	double nameY = arrowLineY1 + tmpConnection.getPosNameSource().getY() + metrics.getDescent();
		    	            Rectangle2D cnNameBounds = drawSplitString(g2d, metrics, cnNameLines, (int)nameX, (int)nameY, DrawOrCalculate.DRAW);
			            if (!tmpConnection.getSrcNameSelected() && (foundItem == null ||										// Find highlighting
 	                			!foundItem.getType().equals("connection") || foundItem.getItem() != tmpConnection))
			            	{g2d.setStroke(new BasicStroke(1));}
 	                	else {g2d.setStroke(new BasicStroke(2));}
			            // show box around source name
	    				int nameHeight = (int)cnNameBounds.getHeight();		
	   	        		int nameWidth = (int)cnNameBounds.getWidth();
						int textBoxInnerMargin = prefs.getMarginInner();	// allow some space around inside of box
    	        		int boundsX = (int) Math.round(nameX - textBoxInnerMargin);
    	        		int boundsY = (int) Math.round(nameY - textBoxInnerMargin - metrics.getAscent());
    	        		int boundsW = Math.round(nameWidth + (textBoxInnerMargin * 2));
    	        		int boundsH = Math.round(nameHeight + (textBoxInnerMargin * 2));
    	        		double centreX = boundsX + boundsW/2;
	    	    	    double centreY = nameY + boundsH/2;
	    	    	    g2d.drawRect(boundsX, boundsY, boundsW, boundsH);
	   	        		tmpConnection.setBoundsNameSource(new Rectangle2D.Double(boundsX, boundsY, boundsW, boundsH));
    					// Direction from the line end to the box centre, taken as destination so
    					// that the box side facing the line end is chosen. For example, a box to
    					// the right of the end gives position 4, its left centre.
    					eventPointSrc = eventDirection(new Point2D.Double((int)arrowLineX1, (int)arrowLineY1), new Point2D.Double(centreX, centreY), SrcDst.DST);
    					// eventPointSrc normally will be set to lowerleft, lowerright etc depending on x1, y1 and centre of name box
   		    	    	Point2D.Double movedSrc = adjustJoin(g2d, tmpConnection, DoingName.NAME, SrcDst.SRC, eventPointSrc, centreX, centreY);
   		    	        double movedX = movedSrc.getX();
   		    	        double movedY = movedSrc.getY();
   		    	        g2d.drawLine((int)movedX, (int)movedY, (int)arrowLineX1, (int)arrowLineY1);
   		    	 		}			// end of showing source name
 	 		            if (tmpConnection.getShowAtDst())
	            		{
 	 		            setGraphicsFont(g2d,prefs.getConnectionFont());
   		    		    FontMetrics metrics = g2d.getFontMetrics(prefs.getConnectionFont());
	            		// Decode any escapes for BR & CR (new line)
   		    		    String cnName = Utils.decodeEscapes(tmpConnection.getName());
   		    		    ArrayList<String> cnNameLines = splitString(cnName);
    	            	double nameX = arrowLineX2 + tmpConnection.getPosNameDestination().getX();
    	            	double nameY = arrowLineY2 + tmpConnection.getPosNameDestination().getY() + metrics.getDescent();
		    	        Rectangle2D cnNameBounds = drawSplitString(g2d, metrics, cnNameLines, (int)nameX, (int)nameY, DrawOrCalculate.DRAW);
			            if (!tmpConnection.getDstNameSelected() && (foundItem == null ||										// Find highlighting
 	                			!foundItem.getType().equals("connection") || foundItem.getItem() != tmpConnection))
			            	{g2d.setStroke(new BasicStroke(1));}
 	                	else {g2d.setStroke(new BasicStroke(2));}
	    	            // show box around destination name
	    	    		int nameHeight = (int)cnNameBounds.getHeight();		
	    	    	   	int nameWidth = (int)cnNameBounds.getWidth();	
						int textBoxInnerMargin = prefs.getMarginInner();	// allow some space around inside of box
    	        		int boundsX = (int) Math.round(nameX - textBoxInnerMargin);
    	        		int boundsY = (int) Math.round(nameY - textBoxInnerMargin - metrics.getAscent());
    	        		int boundsW = Math.round(nameWidth + (textBoxInnerMargin * 2));
    	        		int boundsH = Math.round(nameHeight + (textBoxInnerMargin * 2));
    	        		double centreX = boundsX + boundsW/2;
	    	    	    double centreY = nameY + boundsH/2;
	    	    	    g2d.drawRect(boundsX, boundsY, boundsW, boundsH);
	   	        		tmpConnection.setBoundsNameDestination(new Rectangle2D.Double(boundsX, boundsY, boundsW, boundsH));
    					eventPointDst = eventDirection(new Point2D.Double((int)arrowLineX2, (int)arrowLineY2), new Point2D.Double(centreX, centreY), SrcDst.DST);
    					// eventPointDst normally will be set to lowerleft, lowerright etc depending on x2, y2 and centre of name box
   		    	    	Point2D.Double movedDst = adjustJoin(g2d, tmpConnection, DoingName.NAME, SrcDst.DST, eventPointDst, centreX, centreY);
   		    	        double movedX = movedDst.getX();
   		    	        double movedY = movedDst.getY();
   		    	        g2d.drawLine((int)movedX, (int)movedY, (int)arrowLineX2, (int)arrowLineY2);
	    	    	}			// end of showing destination name
	            	}			// end of names not hidden
					   }			// end of connection shown and source/dest timeline is on screen
            	}					// end of connection loop
            }						// end of Hide Connections
// finally draw untimed events on top of everything
            if (untimedEventList.size() > 0)	
            	{
                setGraphicsFont(g2d, prefs.getUntimedNameFont());
    		    FontMetrics metrics = g2d.getFontMetrics(prefs.getUntimedNameFont());
                g2d.setStroke(new BasicStroke(1));
            	for (int i = 0; i < untimedEventList.size(); i++)
            		{
        			Event ev = untimedEventList.get(i);
        			if (ev.isShown())
        				{
        		    	Rectangle2D evNameBounds = ev.getNameBounds();
    	    	    	int untimedX = (int) evNameBounds.getX() + 1;	// +1 to get just inside border
    	    	    	int untimedY = ev.getPositionY();				// i.e. include descender
        				int evNameWidth = (int) evNameBounds.getWidth();														
        				int evNameHeight = (int) evNameBounds.getHeight();
						int textBoxInnerMargin = prefs.getMarginInner();			// allow some space around inside of box
	        			// White fill, not the panel background, so each untimed box covers the
	        			// lines drawn under it.
	        			g2d.setColor(Color.WHITE);
	    	    	    // The box top is the stored baseline less the ascent and the inner margin.
	    	    	    g2d.fillRect(untimedX - textBoxInnerMargin, untimedY - metrics.getAscent() - textBoxInnerMargin, 
	    	    	    		evNameWidth + (textBoxInnerMargin * 2), evNameHeight + (textBoxInnerMargin * 2));
	    	    	    g2d.setColor(ourPalette.getColorByName(ev.getColor()));
	    	    	    g2d.drawRect(untimedX - textBoxInnerMargin, untimedY - metrics.getAscent() - textBoxInnerMargin, 
	    	    	    		evNameWidth + (textBoxInnerMargin * 2), evNameHeight + (textBoxInnerMargin * 2));
	    	    	    ArrayList<String> lines = splitString(ev.getName());
	                    drawSplitString(g2d, metrics, lines, untimedX, ev.getPositionY(), DrawOrCalculate.DRAW);
        				}	
            		}
           	}		// end of if(any untimed events)
// draw box around item found by Find - need to do last so on top of all other graphics
			if (foundItem != null)
	    			{
					// Default box of highlightWidth by highlightHeight (50 by 24) at 0,0; each
					// case below replaces it.
					Rectangle2D foundHighlight = new Rectangle2D.Float(0,0,highlightWidth,highlightHeight);
	    			switch (foundItem.getType())
	    				{
	    				case "timeline":
	    				case "general_event":
	    				case "timeline_event":
	    					{
	    					Event tmpTl = (Event)foundItem.getItem();
	    					foundHighlight.setRect(tmpTl.getNameBounds().getX()-2, tmpTl.getNameBounds().getY()-2, 
	    							tmpTl.getNameBounds().getWidth()+4, tmpTl.getNameBounds().getHeight()+4);
	    					break;
	    					}
	    				case "untimed":
	    					{
	    					Event tmpTl = (Event)foundItem.getItem();
	    					foundHighlight.setRect(tmpTl.getNameBounds().getX()-2, tmpTl.getNameBounds().getY()-6, 
	    							tmpTl.getNameBounds().getWidth()+6, tmpTl.getNameBounds().getHeight()+6);
	    					break;
	    					}
	   				case "connection":
	   					{
	   					Connection tmpCn = (Connection)foundItem.getItem();
	   					if (foundCnSrc.equals(HighlightEnd.SRC))	// source or dest, i.e. x1, y1 or x2, y2
							{												// source first
							if (!tmpCn.getSourceEvent().getEventType().equals(EventType.TIMELINE))
								{
								foundHighlight.setRect(tmpCn.getSourceEvent().getNameBounds().getX() - 2.0, 
										tmpCn.getSourceEvent().getNameBounds().getY() - 2.0, 
										tmpCn.getSourceEvent().getNameBounds().getWidth() + 4.0, 
										tmpCn.getSourceEvent().getNameBounds().getHeight() + 4.0);}			// i.e. in an event
							else if (tmpCn.getSourceTimelinePoint() == 1)	// early / late date on timeline
								{
								LocalDate srcEarly = tmpCn.getDates().getSrcEarlyDate();
								LocalDate srcLate = tmpCn.getDates().getSrcLateDate();
		    					long eDays = ChronoUnit.DAYS.between(startDate, srcEarly);
		           				// x1 here is relative to marginLeft, which is added when the box
		           				// is placed. The variable is reused from the connection loop.
		           				x1 =  (int) Math.round(eDays * pxPerDay);
		           				if(srcLate != null) {
		    						long lDays = ChronoUnit.DAYS.between(startDate, srcLate);
		    						int xl = (int) Math.round(lDays * pxPerDay);
		    						x1 =  x1 + ((xl - x1) / 2.00);
		    						}
		    					// The box is centred vertically on the timeline's recorded y.
		    					y1 = tmpCn.getSourceEvent().getPosition()[1] - (highlightHeight / 2);
		    					foundHighlight.setRect(marginLeft + x1 - (highlightWidth / 2), y1, highlightWidth, highlightHeight);
								}
							else foundHighlight.setRect(tmpCn.getSourceEvent().getNameBounds().getX() - 2.0, 
									tmpCn.getSourceEvent().getNameBounds().getY() - 2.0, 
									tmpCn.getSourceEvent().getNameBounds().getWidth() + 4.0, 
									tmpCn.getSourceEvent().getNameBounds().getHeight() + 4.0);			// highlight name
							}
						else			// destination
							{
							if (!tmpCn.getDestEvent().getEventType().equals(EventType.TIMELINE))
								foundHighlight.setRect(tmpCn.getDestEvent().getNameBounds().getX() - 2.0, 
										tmpCn.getDestEvent().getNameBounds().getY() - 2.0, 
										tmpCn.getDestEvent().getNameBounds().getWidth() + 4.0, 
										tmpCn.getDestEvent().getNameBounds().getHeight() + 4.0);			// (i.e. event name)
							else if (tmpCn.getDestTimelinePoint() == 1)	// early / late date on timeline
								{
								LocalDate dstEarly = tmpCn.getDates().getDstEarlyDate();
								LocalDate dstLate = tmpCn.getDates().getDstLateDate();
		    					long eDays = ChronoUnit.DAYS.between(startDate, dstEarly);
		           				x1 =  (int) Math.round(eDays * pxPerDay);
		           				if(dstLate != null) {
		    						long lDays = ChronoUnit.DAYS.between(startDate, dstLate);
		    						int xl = (int) Math.round(lDays * pxPerDay);
		    						x1 =  x1 + ((xl - x1) / 2.00);
		    						}
		    					y1 = tmpCn.getDestEvent().getPosition()[1] - (highlightHeight / 2);
		    					foundHighlight.setRect(marginLeft + x1 - (highlightWidth / 2), y1, highlightWidth, highlightHeight);
								}		// end of dest point is timeline
							else
								{
								foundHighlight.setRect(tmpCn.getDestEvent().getNameBounds().getX() - 2.0, 
										tmpCn.getDestEvent().getNameBounds().getY() - 2.0, 
										tmpCn.getDestEvent().getNameBounds().getWidth() + 4.0, 
										tmpCn.getDestEvent().getNameBounds().getHeight() + 4.0);		// highlight name
								}
							}
						break;
						}
	   				case "segment": 
	   					{
	   					Segment tmpSeg = (Segment)foundItem.getItem();
						foundHighlight.setRect(tmpSeg.getNameBounds().getX() - 2.0, 
											tmpSeg.getNameBounds().getY() - 2.0, 
											tmpSeg.getNameBounds().getWidth() + 4.0, 
											tmpSeg.getNameBounds().getHeight() + 4.0);
						break;
						}
	   				case "introduction":
	   					{
						break;
						}
	   				default:
	   					{JOptionPane.showMessageDialog (ourGUI, "TimePanel: Invalid found item type " + foundItem.getType()
	   							+ " Name: " + foundItem.getName());}
	    				}
	    			g2d.setColor(Color.RED);
	    			g2d.setStroke(new BasicStroke(2));
	    			g2d.draw(foundHighlight);
	    			}
        return maxY;							// finally, return the yValue of the bottom of all rows drawn
    }						// end of drawData

/**
 * Draw a sine wave approximation to a straight line.
 * @param x1 starting X
 * @param y1 starting y
 * @param x2 end X
 * @param y2 end Y
 */
	private Path2D drawStraightWave(double x1, double y1, double x2, double y2)
	{
		double lineLength = Math.sqrt(((x2-x1)*(x2-x1)) + ((y2-y1)*(y2-y1)));
		// There is at least one half wave. Example: a length of 103 with wavelength 10 gives
		// floor(103 / 5) = 20 half waves.
		int halfCycles = Math.max(1, (int) Math.floor(lineLength / (wavelength / 2.0)));
		// Each half wave covers half a wavelength in waveSteps steps: 5 / 20 = 0.25 px per step.
		double xInc = (wavelength / 2.0) / waveSteps;
		int nPoints = (int) lineLength;
		// Lead-in before the wave, using integer division: 103 % 20 = 3, so the wave starts 1 px
		// along the line.
		int remainder  = nPoints % halfCycles;
		double startLine = remainder / 2;								// start waves after half the spare length
		Path2D path = new Path2D.Double();
		path.moveTo(x1, y1);												// start point of line
		Point2D.Double point = new Point2D.Double(0.0, 0.0);				// basic point before transforming
		Point2D.Double transformedPoint = new Point2D.Double(0.0, 0.0);				// actual point after transforming
        point.setLocation(startLine, 0.0);
        transformedPoint = pointTransform(point.getX(), point.getY(), x1, y1, x2, y2, null);		// positioned on start of wave
        path.lineTo(transformedPoint.getX(), transformedPoint.getY());							// remove small gap starting line, i.e. start point of waveform
		double currentX = startLine;
		for(int i = 0; i < halfCycles; i++)
			{
			for(int j = 0; j < waveSteps; j++)
	        	{
	        	// Alternate half waves use the positive and negative tables, making a full sine
	        	// wave from two halves.
	        	if (i % 2 == 0)						// even number from 0, i.e. +ve sine wave, else negative sine wave
	        		{point.setLocation(currentX, halfWave1[j]);}
	        	else
	        		{point.setLocation(currentX, halfWave2[j]);}
	        	// Wave points are given along and across the line, then rotated onto it from x1,
	        	// y1.
	        	transformedPoint = pointTransform(point.getX(), point.getY(), x1, y1, x2, y2, null);
	        	path.lineTo(transformedPoint.getX(), transformedPoint.getY());
	        	currentX = currentX + xInc;
	        	}
			}
		point.setLocation(currentX, 0.0);
        transformedPoint = pointTransform(point.getX(), point.getY(), x1, y1, x2, y2, null);
        path.lineTo(transformedPoint.getX(), transformedPoint.getY());							// final point before end of line
        currentX = currentX + 1;
        path.lineTo(x2, y2);												// remove gap at end point of line
        return path;
	}

/**
 * Draw a sine wave approximation to a curved line.
 * Create successive pairs of Bezier line points, draw sine half-waves between each pair.
 * @param x1 starting X
 * @param y1 starting y
 * @param x2 end X
 * @param y2 end Y
 * @param ctrl Bezier control
 */
	private Path2D drawCurveWave(double x1, double y1, double x2, double y2, Point2D.Double ctrl)
	{
		Path2D curvePath = new Path2D.Double();
		// The curve is cut into pieces about half a wavelength long, measured along the shorter
		// control arm. wavelength / 2 is integer division, so a wavelength of 9 gives 4.
		Point2D.Double[] pointsOnCurve = approxBezier(x1, y1, x2, y2, (wavelength / 2), ctrl);
		int nPoints = pointsOnCurve.length;
		double xInc = (wavelength / 2.0) / waveSteps;
		Point2D.Double currentPoint = new Point2D.Double(x1, y1);					// basic point before transforming
		Point2D.Double currentScaledPoint = new Point2D.Double(x1, y1);			// current point after transforming
		Point2D.Double prevScaledPoint = new Point2D.Double(x1, y1);				// previous one after transforming, start point of this segment
		curvePath.moveTo(x1, y1);												// start point of line
		// The sign carries over from piece to piece, so the wave keeps alternating along the whole
		// curve.
		boolean pos = true;
		for (int i = 0; i < nPoints - 1; i++)
			{
			// Measured from where the previous wave ended, not from the previous curve point, so
			// the pieces join without a jump.
			double segLength = java.lang.Math.hypot(pointsOnCurve[i+1].getX() - prevScaledPoint.getX(), 
										pointsOnCurve[i+1].getY() - prevScaledPoint.getY());
			// A piece shorter than half a wavelength adds nothing and leaves the start point
			// unchanged, so its length counts towards the next piece.
			int halfCycles = (int) Math.floor(segLength / (wavelength / 2.0));
			double currentX = 0.0;
			for(int j = 0; j < halfCycles; j++)
				{
				for(int k = 0; k < waveSteps; k++)
		        	{
					if(pos)
						{currentPoint.setLocation(currentX, halfWave1[k]);}
					else
						{currentPoint.setLocation(currentX, halfWave2[k]);}
					currentScaledPoint = pointTransform(currentPoint.getX(), currentPoint.getY(), 
								prevScaledPoint.getX(), prevScaledPoint.getY(), pointsOnCurve[i+1].getX(), pointsOnCurve[i+1].getY(), null);
					curvePath.lineTo(currentScaledPoint.getX(), currentScaledPoint.getY());
					currentX = currentX + xInc;
		        	}
				pos = !pos;
				}
			prevScaledPoint = currentScaledPoint;
			}
		// The stretch from the last wave to the end point; if it is under half a wavelength it is
		// drawn as a straight line.
		double segLength = java.lang.Math.hypot(x2 - prevScaledPoint.getX(), y2 - prevScaledPoint.getY());
		if (segLength < (wavelength / 2.0))
			{curvePath.lineTo(x2, y2);										// final point after wave
			return curvePath;}
		int halfCycles = (int) Math.floor(segLength / (wavelength / 2.0));
		double currentX = 0.0;
		for(int j = 0; j < halfCycles; j++)
			{
			for(int k = 0; k < waveSteps; k++)
				{
				if(pos)
				{currentPoint.setLocation(currentX, halfWave1[k]);}
				else
				{currentPoint.setLocation(currentX, halfWave2[k]);}
				currentScaledPoint = pointTransform(currentPoint.getX(), currentPoint.getY(), 
							prevScaledPoint.getX(), prevScaledPoint.getY(), x2, y2, null);
        		curvePath.lineTo(currentScaledPoint.getX(), currentScaledPoint.getY());
        		currentX = currentX + xInc;
              	}
			pos = !pos;
			}
		curvePath.lineTo(x2, y2);												// final point after wave
		return curvePath;
	}


	/**
	 * Draw helix shape from helix pattern of points already initialised correctly.
	 * Coordinates for one turn are stored in the circle tables, 
	 * the loop of helixSteps points is executed once for every turn, each time
	 * starting from the end x of the previous turn.
	 * @param x1 starting X
	 * @param y1 starting y
	 * @param x2 end X
	 * @param y2 end Y
	 * @return outline shape of helix
	 */
    private Path2D drawStraightHelix(double x1, double y1, double x2, double y2)
    {
		double lineLength = Math.sqrt( ((x2-x1)*(x2-x1)) + ((y2-y1)*(y2-y1)) );		// main connection line length 
        // helixDX is one pitch, set by prepareHelix. Example: a length of 105 and pitch 10 give 10
        // turns, and 105 % 10 = 5 leaves a 2 px lead-in.
        int loops = (int) Math.floor(lineLength / helixDX);
		if (loops <= 0) {loops = 1;}
		int nPoints = (int) lineLength;
        int remainder  = nPoints % loops;										// remainder = extra points
        int startLine = remainder / 2;
		Path2D path = new Path2D.Double();
        path.moveTo(x1, y1);
		Point2D.Double point = new Point2D.Double(0.0, 0.0);						// basic point before transforming
		Point2D.Double transformedPoint = new Point2D.Double(0.0, 0.0);						// actual point after transforming
        point.setLocation(startLine, 0.0);
        transformedPoint = pointTransform(point.getX(), point.getY(), x1, y1, x2, y2, null);		// positioned on start of helix
        path.lineTo(transformedPoint.getX(), transformedPoint.getY());									// remove small gap starting line, i.e. start point of helix
		int loopStartX = startLine;
		int currentX = 0;
		int currentY = 0;
		for(int i = 0; i < loops; i++)
        	{
			for(int j = 0; j < helixSteps; j++)
				{
				// Turn points are rounded to whole pixels before they are rotated onto the line.
				currentX = loopStartX + (int)Math.round(circleX[j]);
				currentY = (int)Math.round(circleY[j]);
	     		point.setLocation(currentX, currentY);
   	        transformedPoint = pointTransform(point.getX(), point.getY(), x1, y1, x2, y2, null);
   	        path.lineTo(transformedPoint.getX(), transformedPoint.getY());
				}
			// The next turn starts at the last point of this one, which prepareHelix sets exactly
			// one pitch ahead.
			loopStartX = (int)Math.round(point.getX());								// ending x of this loop starts next
        	}
		point.setLocation(currentX, 0.0);
        transformedPoint = pointTransform(point.getX(), point.getY(), x1, y1, x2, y2, null);
        path.lineTo(transformedPoint.getX(), transformedPoint.getY());									// end loop point of line, ready to draw final point x2, y2
        currentX = currentX + 1;
        path.lineTo(x2, y2);													// remove gap at end point of line
		return path;
    }
	
	/**
	 * Draw helix shape over curved line.
	 * First create sub-points on curve, then draw successive portions of helix, rotated appropriately.
	 * @param x1 starting X
	 * @param y1 starting y
	 * @param x2 end X
	 * @param y2 end Y
	 * @param ctrl Bezier control
	 * @return outline shape of helix, used for drawing and for finding clicks on helix.
	 */
	private Path2D drawCurveHelix(double x1, double y1, double x2, double y2, Point2D.Double ctrl)
    {
		Path2D curvePath = new Path2D.Double();
		// Curve pieces are about one pitch long, rounded up to whole pixels.
		Point2D.Double[] pointsOnCurve = approxBezier(x1, y1, x2, y2, (int)Math.ceil(helixDX), ctrl);
		int nPoints = pointsOnCurve.length;
		Point2D.Double currentPoint = new Point2D.Double(x1, y1);							// basic point before transforming
		Point2D.Double currentScaledPoint = new Point2D.Double(x1, y1);					// actual point after transforming
		Point2D.Double prevScaledPoint = new Point2D.Double(x1, y1);						// previous one after transforming, start point of this segment
		curvePath.moveTo(x1, y1);														// start point of line
		int currentX = 0;
		int currentY = 0;
		int loopStartX = 0;
		for (int i = 0; i < nPoints - 1; i++)
			{
			double segLength = java.lang.Math.hypot(pointsOnCurve[i+1].getX() - prevScaledPoint.getX(),
										pointsOnCurve[i+1].getY() - prevScaledPoint.getY());
			int loops = (int) Math.floor(segLength / helixDX);
			// Each piece restarts its turns at its own start, and the turns are rotated along that
			// piece.
			loopStartX = 0;
			for(int j = 0; j < loops; j++)
				{
				for(int k = 0; k < helixSteps; k++)
					{
			        currentX = loopStartX + (int)Math.round(circleX[k]);
					currentY = (int)Math.round(circleY[k]);
					currentPoint.setLocation(currentX, currentY);
					currentScaledPoint = pointTransform(currentPoint.getX(), currentPoint.getY(), 
												prevScaledPoint.getX(), prevScaledPoint.getY(), pointsOnCurve[i+1].getX(), pointsOnCurve[i+1].getY(), null);
        			curvePath.lineTo(currentScaledPoint.getX(), currentScaledPoint.getY());
					}
				loopStartX = (int)Math.round(currentPoint.getX());
				}
			// As in drawCurveWave, the next piece is measured from where the last turn ended.
			prevScaledPoint = currentScaledPoint;
			}
		
		double segLength = java.lang.Math.hypot(x2 - prevScaledPoint.getX(), y2 - prevScaledPoint.getY());
		if (segLength >= helixDX) 
			{
			int loops = (int) Math.floor(segLength / helixDX);
			if (loops <= 0) {loops = 1;}
			currentX = 0;
			currentY = 0;
			loopStartX = 0;
			for(int j = 0; j < loops; j++)
				{
				for(int k = 0; k < helixSteps; k++)
					{
				    currentX = loopStartX + (int)Math.round(circleX[k]);
					currentY = (int)Math.round(circleY[k]);
					currentPoint.setLocation(currentX, currentY);
					currentScaledPoint = pointTransform(currentPoint.getX(), currentPoint.getY(), 
												prevScaledPoint.getX(), prevScaledPoint.getY(), x2, y2, null);
					curvePath.lineTo(currentScaledPoint.getX(), currentScaledPoint.getY());
					}
				loopStartX = (int)Math.round(currentPoint.getX());
				}
			}
		else
			{curvePath.lineTo(x2, y2);}			// no room for a helix turn, straight line to end
		curvePath.lineTo(x2, y2);												// final point is always on end point of line
		return curvePath;
    }
    
	/**
	 * Approximate a Bezier curve with straight line segments.
	 * @param x1, y1		start point of Bezier
	 * @param x2, y2		end point of Bezier
	 * @param segLen		distance between curve points along the shorter control line
	 * @param ctrl 			Bezier control point
	 * @return points 		points on the curve, the first at x1, y1
	 */
	private Point2D.Double[] approxBezier(double x1, double y1, double x2, double y2, int segLen, Point2D.Double ctrl)
	{
		// De Casteljau construction for a quadratic curve: at parameter t a point is taken on each
		// control arm, and the curve point lies at t between those two points.
		double ctrlX = ctrl.getX();
		double ctrlY = ctrl.getY();
        Point2D.Double startPoint = new Point2D.Double(x1, y1);
        Point2D.Double endPoint = new Point2D.Double(x2, y2);
        double ctrlLine1Length = java.lang.Math.hypot(ctrlX - x1, ctrlY - y1);	// start to Bezier control points
        double ctrlLine2Length = java.lang.Math.hypot(x2 - ctrlX, y2 - ctrlY);	// Bezier control to end points
        double shorterLine = Math.min(ctrlLine1Length, ctrlLine2Length);					// shorter line used for ensuring enough points
        // The t step per point. Example: a shorter arm of 52 and segLen 5 give 11 points, with t
        // from 0 to about 0.96 in steps of about 0.096. The last point stops short of the end, and
        // callers cover that with a final stretch to x2, y2.
        double div = segLen / shorterLine;
        int nPoints = (int) Math.ceil(shorterLine / segLen);
        // A control point on one end makes the shorter arm 0. Only the start point is then
        // returned, and callers treat the whole length as the final stretch.
        if (nPoints == 0) {nPoints = 1;}
        Point2D.Double[] pointsOnLine1 = new Point2D.Double[nPoints];
        Point2D.Double[] pointsOnLine2 = new Point2D.Double[nPoints];
        Point2D.Double[] pointsOnCurve = new Point2D.Double[nPoints];
        for (int i = 0; i < nPoints; i++)
        	{
        	pointsOnLine1[i] = divLine(div * i, startPoint, ctrl);
        	pointsOnLine2[i] = divLine(div * i, ctrl, endPoint);
        	}
        pointsOnCurve[0] = startPoint;
        for (int i = 1; i < nPoints; i++)
        	{pointsOnCurve[i] = divLine(div * i, pointsOnLine1[i], pointsOnLine2[i]);}
        return pointsOnCurve;
	}

	/**
	 * Find the point on a unit quadratic Bezier curve (from 0,0 to 1,0) at or just past a given x.
	 * @param targetX		x to search for
	 * @param ctrlX			control point x
	 * @param ctrlY			control point y
	 * @return				point found, or 0,0 if none
	 */
	private Point2D.Double findY(double targetX, double ctrlX, double ctrlY)
	{
		double x = 0.0;
		double y = 0.0;
		for (double t = 0.0; t < 1.0; t = t + 0.01)
			{
			x = (2.0 * t * (1.0 - t) * ctrlX) + (t * t);
			if (x >= targetX)
				{
				y = 2.0 * t * (1.0 - t) * ctrlY;
				break;
				}
			}
		return new Point2D.Double(x, y);
	}
	
	/**
	 * Create and calculate positions for all points on a 'circular' helix of a full turn.
	 * @param amp	current amplitude = radius of current helix
	 * First point is at zero, last point has zero Y value and X position one full pitch ahead.
	 */
	private void prepareHelix(double amp)
	{
	    // x = amp·sin t + pitch·t/2π and y = amp·cos t − amp. The turn starts at 0,0, lies wholly
	    // on the negative-y side between 0 and −2·amp, and moves one pitch forward per turn.
	    double increment = (2.0f * Math.PI) / helixSteps;
	    pFactor = (double)helixPitch / (2.0f * Math.PI);
	    double t = 0.0f;
	    for (int i = 0; i < helixSteps; i++)
	         {
	    	circleX[i] = (amp * Math.sin(t)) + (pFactor * t);
	        circleY[i] = (amp * Math.cos(t)) - amp;
            t = t + increment;
	        }
	    // The last step is at t = 2π(steps−1)/steps, short of a full turn, so the end point is set
	    // exactly one pitch ahead to make successive turns join.
	    circleX[helixSteps-1] = helixPitch;			// set final point exactly one pitch ahead on the axis
	    circleY[helixSteps-1] = 0;
	    // One pitch: the forward distance per turn, used to count turns.
	    helixDX = circleX[helixSteps-1];
	}

	/**
	 * Find a point on the line between two other points.
	 * @param div	position on line for required point (0 = start, 1 = end)
	 * @param start	start point of line
	 * @param end	end point of line
	 * @return 		point on line
	 */
	private Point2D.Double divLine(double div, Point2D.Double start, Point2D.Double end)
	{
        // A div outside 0..1 gives points beyond the ends of the line.
        double x = start.getX() + ((end.getX() - start.getX()) * div);
        double y = start.getY() + ((end.getY() - start.getY()) * div);
        return new Point2D.Double(x,y);
	}

	/**
	 * Draw tick and age numbers for source or destination on timeline
	 * @param x1
	 * @param y1
	 * @param age
	 */
	private void drawAge(Graphics2D g2d, Color ageColor, double x1, double y1, int age)
	{
// Get variables setup for age markers
 		if (age != 0)
 			{
 			setGraphicsFont(g2d, prefs.getTlAgeFont());
 			FontMetrics metrics = g2d.getFontMetrics(prefs.getTlAgeFont());
			g2d.setColor(ageColor);
			// Age 0 draws nothing. Otherwise the tick rises ageTickHeight from the join point, and
			// the number sits centred on top of it.
			Shape tick = new Line2D.Double(x1, y1, x1, y1 - ageTickHeight);
			g2d.setStroke(new BasicStroke(1));
			g2d.draw(tick);
			String ageString = String.valueOf(age); 
			int ageX = (int) Math.round(x1) - metrics.stringWidth(ageString) / 2;
			int ageY = (int) Math.round(y1) - ageTickHeight;
			g2d.drawString(ageString, ageX, ageY);
	 		}
	}
/**
 * Point-transform a point to the coordinate system rotated along the line x1, y1 to x2, y2 with origin x1, y1.
 * Optional scaling.
 */
	private Point2D.Double pointTransform(double myX, double myY, double x1, double y1, double x2, double y2, Double scale)
	{
		double oldX = myX;
		double oldY = myY;
		// Rotation by the line's angle, an optional scale, then translation to x1, y1. Example: a
		// line from (10,10) to (10,50) is at 90°, so (5, 0) maps to (10, 15). Equal end points
		// give an angle of 0 and only translation.
		double angleRad = Math.atan2(y2-y1, x2-x1);
		double newX = 0;
		double newY = 0;
		double cosAngle = Math.cos(angleRad);		// Java trigonometric functions work in Radians
		double sinAngle = Math.sin(angleRad);
		double m00 = cosAngle;							// base values for matrix
		double m01 = -sinAngle;
		double m10 = sinAngle;
		double m11 = cosAngle;
		if (scale != null) {		// scaling needed 
			m00 = m00 * scale;
			m01 = m01 * scale;
			m10 = m10 * scale;
			m11 = m11 * scale;
		}
		newX = x1 + ((oldX * m00) + (oldY * m01));		// apply matrix, translate point to new origin
		newY = y1 + ((oldX * m10) + (oldY * m11));
		return new Point2D.Double(newX, newY);
	}

	private Point2D.Double inversePointTransform(double myX, double myY, double x1, double y1, double x2, double y2, Double scale)
	{
		double oldX = myX;
		double oldY = myY;
		double angleRad = Math.atan2(y2-y1, x2-x1);
		double newX = 0;
		double newY = 0;
		double cosAngle = Math.cos(angleRad);		// Java trigonometric functions work in Radians
		double sinAngle = Math.sin(angleRad);
		double m00 = cosAngle;							// base values for matrix
		double m01 = -sinAngle;
		double m10 = sinAngle;
		double m11 = cosAngle;
		oldX = oldX - x1;					// translate back to origin
		oldY = oldY - y1;
		double determinantR = 1/((m00 * m11) - (m01 * m10));
		if (scale != null) {		// scaling needed 
			determinantR = determinantR / scale;
		}
		newX = ((m11 * oldX) - (m01 * oldY)) * determinantR;		// apply inverse matrix
		newY = ((-m10 * oldX) + (m00 * oldY)) * determinantR;
		return new Point2D.Double(newX, newY);
	}
	
	private Path2D.Double pathTransform(Path2D.Double inPath, double x1, double y1, double x2, double y2, double x3, double y3)
	{
		// rotate to the direction x1, y1 to x2, y2 then translate to x3, y3
		double angleRad = Math.atan2(y2-y1, x2-x1);
		Path2D.Double resultPath = new Path2D.Double();
		AffineTransform ourTransform = new AffineTransform();
		// AffineTransform applies the last added operation first: points are rotated about the
		// origin, then moved to x3, y3.
		ourTransform.translate(x3, y3);
		ourTransform.rotate(angleRad);
		// Cloned so the prepared arrow path is left unchanged.
		resultPath = (Path2D.Double) (inPath.clone());
		resultPath.transform(ourTransform);
		return resultPath;
	}
/**
 * Choose which of eight positions around an event or name box a connection should join,
 * depending on the direction from start to end.
 * Layout of positions:
 * 			5	6	7
 * 			4		8
 * 			3	2	1
 */
	private int eventDirection(Point2D.Double start, Point2D.Double end, SrcDst asSource)
	{
		// Screen y grows downward. A slope |dy/dx| up to 0.5 counts as horizontal, 0.5 to 2 as
		// diagonal, and over 2 as vertical. The source takes the side facing the other end and the
		// destination the opposite side: start (0,0) and end (100,30) give 8 as source and 4 as
		// destination.
		int result = 1; // default
		double dx = end.getX() - start.getX();
		double dy = end.getY() - start.getY();
		// Equal points, with dx and dy both 0, fall into the straight-down branch.
		if (dx == 0)		// straight up and down
			{
			if (dy < 0)							// straight up
				{
				if (asSource.equals(SrcDst.SRC)) {result = 6;}
				else {result = 2;}
				}
			else							// straight down
				{
				if (asSource.equals(SrcDst.SRC)) {result = 2;}
				else {result = 6;}
				}
			}
		else			// dx is non-zero
			{
			double dydx = dy / dx;
			// Boundary slopes: +0.5 counts as horizontal, while −0.5, +2 and −2 count as diagonal.
			if (dydx > -0.5 && dydx <= 0.5)	// left or right
				{
				if (dx < 0) 					// negative means left
					{
 					if (asSource.equals(SrcDst.SRC)) {result = 4;}
					else {result = 8;}
					}
				else 											// or positive means right
					{
 					if (asSource.equals(SrcDst.SRC)) {result = 8;}
					else {result = 4;}
					}
				}
			else if (dydx > 0.5 && dydx <= 2.0) // diagonal, down right or up left
				{
				if (dx > 0) 
					{
 					if (asSource.equals(SrcDst.SRC)) {result = 1;}
					else {result = 5;}
					}
				else 
					{
 					if (asSource.equals(SrcDst.SRC)) {result = 5;}
					else {result = 1;}
					}
				}
			else if (dydx >= -2 && dydx <= -0.5) // diagonal, down left or up right
				{
				if (dx < 0) 
					{
 					if (asSource.equals(SrcDst.SRC)) {result = 3;}
					else {result = 7;}
					}
				else 
					{
 					if (asSource.equals(SrcDst.SRC)) {result = 7;}
					else {result = 3;}
					}
				}
			else if (dydx > 2.0 || dydx < -2 ) // steep, up or down
				{
				if (dy > 0) 
					{
 					if (asSource.equals(SrcDst.SRC)) {result = 2;}
					else {result = 6;}
					}
				else
					{
 					if (asSource.equals(SrcDst.SRC)) {result = 6;}
					else {result = 2;}
					}
				}
			}
		return result;
	}
		
/**
 * Adjust the source or destination point for the connection to one of eight places dependent on the
 * direction between the connected objects.
 * Can also join to name-boundary using similar logic.
 * @param xIn, yIn	caller's x and y coordinates for possible arrow head / tail
 * @param c			connection object
 * @param asSource	Is this for start or end point of the connection (i.e. x1, Y1 or x2, y2)
 * @param direction position number as from eventDirection()
 * @return	Point2D.Double x and y coordinates
 */
	private Point2D.Double adjustJoin(Graphics2D g2d, Connection c, DoingName doName, SrcDst asSource, int direction,
			double xIn, double yIn)
	{
		// For icon events the position is the top centre of the icon, so moves are half the icon
		// width sideways and the icon height down.
		double x = xIn;				// assign to caller's coords, this method can then change just the coords that need modifying
		double y = yIn;
		Event e = null;
		int moveX = 0;				// how much to move caller's position
		int moveY = 0;
		if (doName.equals(DoingName.OTHER))
		{
			if (asSource.equals(SrcDst.SRC))
				{e = c.getSourceEvent();}
			else
				{e = c.getDestEvent();}
			int iconWidth = 0;
			int iconHeight = 0;
			if (e.getIcon() == null) 
				{iconWidth  = Utils.getDefaultIcon().getIconWidth();
				iconHeight = Utils.getDefaultIcon().getIconHeight();
				}
	        else 
	        	{iconWidth  = e.getIcon().getIconWidth();
	        	iconHeight = e.getIcon().getIconHeight();
	        	}
			if (e.getEventType().equals(EventType.GENERAL_EVENT) ||
				e.getEventType().equals(EventType.TIMELINE_EVENT))
				{moveX = iconWidth / 2;moveY = iconHeight;}			// half icon width, icon height
			// For untimed items, y is first raised to the top of the name, then moves use the name
			// box size.
			if (e.getEventType().equals(EventType.UNTIMED))
			{
				y = y - e.getNameBounds().getHeight() - prefs.getMarginInner();
				moveX = (int)e.getNameBounds().getWidth()  / 2;
				moveY = (int)e.getNameBounds().getHeight()  + g2d.getFontMetrics(prefs.getUntimedNameFont()).getDescent();	// arrow tail starts below name
			}
			switch (direction)
			{
			case 1:								// lower right
				{
				// At positions 1 and 2, general and timeline events join at the name under the
				// icon instead of at the icon; at position 3 only general events do so.
				if (e.getEventType().equals(EventType.GENERAL_EVENT) ||
						e.getEventType().equals(EventType.TIMELINE_EVENT))		// centre point rightside of name
					{x = e.getNameBounds().getMaxX(); y = e.getNameBounds().getCenterY();}
				else
					{x  = x + moveX;y = y + moveY;}
				}
				break;
			case 2:								// bottom
				{
				if (e.getEventType().equals(EventType.GENERAL_EVENT) ||
					e.getEventType().equals(EventType.TIMELINE_EVENT))		// centre point under name
					{x = e.getNameBounds().getCenterX(); y = e.getNameBounds().getMaxY();}
				else
					{y  = y + moveY;}												// icon or text line
				}
				break;
			case 3:					// lower left
				{
				if (e.getEventType().equals(EventType.GENERAL_EVENT))		// centre point leftside of name
					{x = e.getNameBounds().getX(); y = e.getNameBounds().getCenterY();}
				else
					{x  = x-moveX;y = y + moveY;}
				}
				break;
			case 4:							// left
				{
				// Positions 4 and 5 both join at the left middle of the icon or name.
				x  = x - moveX;	y = y + (moveY / 2); 								// centre of icon or name
				}
				break;
			case 5:								// upper left
			{
				x  = x - moveX;	y = y + (moveY / 2); 								// centre of icon or name
			}
				break;
			case 6:					// top
				{
				// unchanged
				break;
				}
			case 7:									// upper right
				{
				x  = x + moveX;
				}
				break;
			case 8:								// right
				{
				x  = x + moveX;	y = y + (moveY / 2); 								// centre of icon or name
				}
				break;
			default:
				{
				System.out.println("TimePanel connection destination switch has bad source event point " + direction);
				}
			}
		}		// end of not doing name
		else		// (i.e. joining to rectangular border of name
		{
			// Precondition: the name at this end is shown and its box has been stored; drawData
			// stores the box just before calling.
			Rectangle2D cnNameBounds = null;
			if (asSource.equals(SrcDst.SRC) && c.getShowAtSrc() && c.getBoundsNameSource() != null)
				{	
				cnNameBounds = c.getBoundsNameSource();
				}
			if ((asSource.equals(SrcDst.DST) && c.getShowAtDst() && c.getBoundsNameDestination() != null))
			{
				cnNameBounds = c.getBoundsNameDestination();
			}
			switch (direction)
			{
			case 1:					// lower right corner
					{
					x = cnNameBounds.getMaxX(); y = cnNameBounds.getMaxY();
					}
					break;
			case 2:					// bottom centre
					{
					x = cnNameBounds.getCenterX(); y = cnNameBounds.getMaxY();
					}
					break;
			case 3:					// lower left corner
					{
					x = cnNameBounds.getX(); y = cnNameBounds.getMaxY();
					}
					break;
			case 4:					// left centre
					{
					x = cnNameBounds.getMinX(); y = cnNameBounds.getCenterY();
					}
					break;
			case 5:					// upper left corner
					{
					x = cnNameBounds.getMinX(); y = cnNameBounds.getMinY();
					}
					break;
			case 6:					// top centre
					{
					x = cnNameBounds.getCenterX(); y = cnNameBounds.getMinY();
					}
					break;
			case 7:					// upper right corner
					{
					x = cnNameBounds.getMaxX(); y = cnNameBounds.getMinY();
					}
					break;
			case 8:							// right centre
					{
					x  = cnNameBounds.getMaxX(); 	y = cnNameBounds.getCenterY();
					}
					break;
			default:
				{
				System.out.println("TimePanel connection destination switch has bad source event point " + direction);
				}
			}
		}		// end of name border
		return new Point2D.Double(x, y);
	}

	/**
	 * Get Preferences that do not change during any of the screen or export drawing.
	 */
	private void getPreferences (CDgui gui)
	{
		// Must run before drawData: the margins, the wave and helix tables and the arrow sizes are
		// read there and not reloaded.
		Preferences ourPrefs = gui.getPreferences();
		// Empty rows use the same value as the row minimum gap.
		emptyRowHeight = ourPrefs.getRowMinYGap();
		rowLabelsChoice = ourPrefs.getShowRowNosChoice();
		marginLeft   = ourPrefs.getMarginLeft();
		marginRight  = ourPrefs.getMarginRight();
		marginTop    = ourPrefs.getMarginTop();
		marginBottom = ourPrefs.getMarginBottom();
		showAges = ourPrefs.getTimelineShowAgesChoice();
	    waveAmplitude = ourPrefs.getWaveAmplitude();
        wavelength = ourPrefs.getWaveLength();
        // The halfWave tables hold waveSteps entries, so the length passed here must stay
        // waveSteps.
        prepareSineWave(waveAmplitude, waveSteps);			// allows altering amplitude
        helixAmplitude = ourPrefs.getHelixAmplitude();
		helixPitch = ourPrefs.getHelixPitch();
        // Sets helixDX and the turn tables from the new amplitude and pitch.
        prepareHelix(helixAmplitude);						// updates user amplitude (= radius) and pitch values
		arrowLength = ourPrefs.getArrowLength();
		arrowTail  = ourPrefs.getArrowTail();
		arrowHWidth = ourPrefs.getArrowWidth();
		bezCtrlX = ourPrefs.getBezierCtrlX();
		bezCtrlY = ourPrefs.getBezierCtrlY();
	}
	
	/**
	 * Create path for an arrow, with its point at the origin and pointing along the positive X axis.
	 * @return Path2D				path of arrow shape
	 */
	private Path2D.Double prepareArrow()
	{
		// Tip at the origin pointing along +x, with the tail arrowTail beyond the head. With
		// length 20, tail 5 and half width 6 the path runs from (−25, 0) to the back of the head
		// at x −20, out to ±6, and to the tip at (0, 0).
		Path2D.Double resultPath = new Path2D.Double();	
		resultPath.moveTo(-arrowTail-arrowLength, 0.0);				// start of tail
		resultPath.lineTo(-arrowLength, 0.0);								// tail line to back of arrowhead
		resultPath.lineTo(-arrowLength, arrowHWidth);						// out to half width of arrow
		resultPath.lineTo(0.0, 0.0);									// to arrow point
		resultPath.lineTo(-arrowLength, -arrowHWidth);					// back to other side of arrowhead
		resultPath.lineTo(-arrowLength, 0.0);								// return to back of arrowhead
		return resultPath;
	}

	/**
	 * Prepare bracket Shape for a date range on a timeline.
	 * @param x1 starting X
	 * @param x2 ending X
	 * @param y 	y value
	 * @param h 	height of bracket
	 * @param above	bracket drawn above y instead of below
	 * @return bracket outline shape 
	 */
	private Path2D prepareTlBracket(double x1, double x2, double y, double h, boolean above)
	{
		// Open three-sided shape: down from x1 (up when above), across to x2, then back to y.
		Path2D.Double bPath = new Path2D.Double();
		double height = h;
		if (above) {height = -height;}
		bPath.moveTo(x1, y);									// from early date
		bPath.lineTo(x1, y + height);
		bPath.lineTo(x2, y + height);							// along bottom of early to late
		bPath.lineTo(x2, y);									// back to late date
		return bPath;
	}
	
	/**
	 * Draw event date range bracket: vertical ticks at each date given, solid line for the
	 * certain part and dashed lines for early to late ranges.
	 * @param 	g2d
	 * @param 	thickness	line thickness
	 * @param	xES, xLS, xEE, xLE	Early and Late start, Early and Late end x values for event (null if not given)
	 * @param	y			y position
	 */
	private void drawEventBracket(Graphics2D g2d, float thickness, Integer xES, Integer xLS, Integer xEE, Integer xLE, Integer y)
	{
		float[] dash = {2f, 0f, 2f};									// pattern for dashes demarcating the range
        BasicStroke solid = new BasicStroke(thickness);
        Stroke savedStroke = null;
        // Mode is a bit set: 1 always, +2 for a late start, +4 for an early end, +8 for a late
        // end. Example: all four dates give 15; early start and early end give 5. A late end
        // without an early end (9 or 11) goes to the default message and draws nothing.
        int mode = 1;
        if (xLS != null) {mode = mode + 2;}
        if (xEE != null) {mode = mode + 4;}
        if (xLE != null) {mode = mode + 8;}
        // Ticks span h/2 above and below y; an h of 10 gives 5 each way.
        int h = bracketHeight;												// whole height of ticks
        switch (mode)
        {
        case 1: 	// earlyStart with no lateStart, no earlyEnd or lateend:
        	savedStroke = g2d.getStroke();
        	g2d.setStroke(solid);
       		g2d.drawLine(xES, y - h/2, xES, y + h/2);
       		g2d.setStroke(savedStroke);
       		return;
        case 3: 	// earlyStart and lateStart, no end
        	savedStroke = g2d.getStroke();
        	g2d.setStroke(solid);
    		g2d.drawLine(xES, y - h/2, xES, y + h/2);
    		g2d.drawLine(xLS, y - h/2, xLS, y + h/2);
	        BasicStroke dashed = new BasicStroke(thickness, BasicStroke.CAP_BUTT,
                    BasicStroke.JOIN_ROUND, 1f, dash, 2f);
  	        g2d.setStroke(dashed);
  	        g2d.drawLine(xES, y, xLS, y);
        	g2d.setStroke(savedStroke);
			return;
        case 5: 	// earlyStart and earlyEnd (simple)
        	savedStroke = g2d.getStroke();
        	g2d.setStroke(solid);
   			g2d.drawLine(xES, y - h/2, xES, y + h/2);
   			g2d.drawLine(xES, y, xEE, y);
   			g2d.drawLine(xEE, y - h/2, xEE, y + h/2);
        	g2d.setStroke(savedStroke);
        	return;
        case 7: 	// earlyStart and lateStart, earlyEnd, but no lateEnd
        	savedStroke = g2d.getStroke();
	        BasicStroke dashed7 = new BasicStroke(thickness, BasicStroke.CAP_BUTT,
                    BasicStroke.JOIN_ROUND, 1f, dash, 2f);
  	        g2d.setStroke(dashed7);
  	        g2d.drawLine(xES, y, xLS, y);
        	g2d.setStroke(solid);
        	g2d.drawLine(xLS, y, xEE, y);
    		g2d.setStroke(solid);
        	g2d.drawLine(xES, y - h/2, xES, y + h/2);
        	g2d.drawLine(xLS, y - h/2, xLS, y + h/2);
   			g2d.drawLine(xEE, y - h/2, xEE, y + h/2);
        	g2d.setStroke(savedStroke);
        	return;
        case 13:	// earlyStart, earlyEnd and lateEnd, but no latestart
        	savedStroke = g2d.getStroke();
        	g2d.setStroke(solid);
   			g2d.drawLine(xES, y - h/2, xES, y + h/2);
   			g2d.drawLine(xEE, y - h/2, xEE, y + h/2);
   			g2d.drawLine(xLE, y - h/2, xLE, y + h/2);
   			g2d.drawLine(xES, y, xEE, y);
   		    BasicStroke dashed13 = new BasicStroke(thickness, BasicStroke.CAP_BUTT,
                    BasicStroke.JOIN_ROUND, 1f, dash, 2f);
			g2d.setStroke(dashed13);
   			g2d.drawLine(xEE, y, xLE, y);
        	g2d.setStroke(savedStroke);
        	return;
        case 15: // earlyStart, latestart, earlyEnd and lateEnd
        	savedStroke = g2d.getStroke();
        	g2d.setStroke(solid);
   			g2d.drawLine(xES, y - h/2, xES, y + h/2);
   			g2d.drawLine(xLS, y - h/2, xLS, y + h/2);
   			g2d.drawLine(xEE, y - h/2, xEE, y + h/2);
   			g2d.drawLine(xLE, y - h/2, xLE, y + h/2);
    		BasicStroke dashed15 = new BasicStroke(thickness, BasicStroke.CAP_BUTT,
                    BasicStroke.JOIN_ROUND, 1f, dash, 2f);
	        g2d.setStroke(dashed15);    	
   			g2d.drawLine(xES, y, xLS, y);
			g2d.setStroke(solid);
   			g2d.drawLine(xLS, y, xEE, y);
    		g2d.setStroke(dashed15);    	
   			g2d.drawLine(xEE, y, xLE, y);
   			g2d.setStroke(savedStroke);
        	return;
        default:
        	{JOptionPane.showMessageDialog (ourGUI, "TimePanel: Invalid combination of start and end types for bracket mode " + mode);
        	return;}
        }
	}
	
/**
 * Prepare a half sine wave of required amplitude, and its negative copy.
 * Other code will determine how each half-wave is used around the line between source and destination.
 * @param amp	amplitude
 * @param len	number of points in the half wave
 */
	private void prepareSineWave(int amp, int len)
	{		
		// Half a period over len steps: t runs from 0 to π(len−1)/len, so the last sample is set
		// to exactly 0 to end on the line. len must not exceed waveSteps, the size of the tables.
		double increment = Math.PI / len;
		double t = 0.0f;
		for (int i = 0; i < len; i++)
			{
			halfWave1[i] = amp * Math.sin(t);
			halfWave2[i] = -halfWave1[i];				// i.e. negative sine wave
			t = t + increment;
			}
		halfWave1[len-1] = 0.0f;
		halfWave2[len-1] = 0.0f;
	}

	/**
	 * Convert a date to the nearest pixel x position.
	 * @param ref	range start date
	 * @param date	date of event, start or end or connection or whatever (works also if date before ref, i.e. negative offset)
	 * @param pxPerDay
	 * @param margin	left margin
	 * @return		x value for event, start or end or whatever
	 */
	private Integer dateToPx(LocalDate ref, LocalDate date, double pxPerDay, int margin)
    {
      	// Dates before ref give negative day counts and an x left of the margin. Example: ref
      	// 2000-01-01, date 1999-12-22, 2 px per day and margin 50 give 50 − 20 = 30.
      	return margin + (int)Math.round(ChronoUnit.DAYS.between(ref, date) * pxPerDay);
    }
		
	/**
	 * Is parameter-timeline on visible screen?
	 * @param tl			timeline or event
	 * @param screenStart	start date of screen
	 * @param screenEnd		end date of screen
	 * @return		true if any of its date range is within the screen dates
	 */
	private boolean isTimelineOnScreen(Event tl, LocalDate screenStart, LocalDate screenEnd)
    {
		// Inclusive at both ends: a range ending on screenStart or starting on screenEnd counts as
		// on screen.
		LocalDate tmpEndDate = tl.getDates().getRealEndDate();
		if (tmpEndDate.isBefore(screenStart) || tl.getDates().getEarlyStartDate().isAfter(screenEnd))
			{return false;}
		return true;
    }
	
	/**
	 * Calculate the margin needed for row number labels.
	 * Uses Graphics context from either screen display or export drawing.
	 * @param g2d
	 * @return margin needed for row labels (for subtracting from x)
	 */
	private int getRowLabelMargin (Graphics2D g2d)
	{
		int rowMargin = 0;
		if (rowLabelsChoice) 				
		{	
			// The width of the row count as text, for example "120" for 120 rows, which is the
			// longest label drawn.
			FontMetrics metrics = g2d.getFontMetrics(prefs.getRowLabelsFont());
	        if (prefs.getShowRowNosChoice())
	        	{
	        	int nRows = ourGUI.getRowData().getSize();
		        rowMargin = (int)metrics.getStringBounds(String.valueOf(nRows), g2d).getWidth();
	        	}
		}
		return rowMargin;
	}
	
	private enum DoingName {NAME, OTHER}						// drawing name item (instead of icon, tl etc) or other items

	public void setWidth (int w) {panelWidth = w;}
		
	public void setFound (Found found, HighlightEnd cnSrc)
		{
		// Repaint so the red highlight box is drawn for the new item.
		foundItem = found;
		foundCnSrc = cnSrc;
		repaint();
		}
 /**
  * Get export background and main background for other classes.
  */
	public Color getExportBackground()  		{return exportBackground;}
	
	/**
	 * Null until the first screen paint; after that, the Graphics2D of the most recent paint.
	 */
	public Graphics2D getGraphicsContext()		{return g2dScreen;}
	
	public Color getGraphicBackground() 		{return graphicBackground;}

	public int getXaxisHeight() 				{return xAxisHeight;}

	public void setScreenEnabled(boolean enabled) 		{screenEnabled = enabled;}
	
}
