package dordaNex;

import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.geom.Rectangle2D;

import javax.swing.JFrame;

/**
 * Places windows relative to the screen that holds the main window. The cascades restart whenever
 * that screen changes.
 */
class WindowManager {										// screen support for general windows
	
	enum ScreenSide {TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT, CASCADE_TR, CASCADE_TL}

	// window managed
	private GraphicsConfiguration mainWindowConfig;			// subwindows like to relate to main window
	private GraphicsDevice  graphicsDevice;
	private CDgui mainWindow;
	/**
	 * newScreenIndex is -1 when the main window's device is not among the screen devices. Any
	 * allScreens lookup with it would then throw.
	 */
	private int newScreenIndex, oldScreenIndex = -1;		// if changes, reset the cascades etc to new screen (-1: none placed yet)
	
	// default config
	private GraphicsEnvironment env;
	private GraphicsDevice[] allScreens;
	private Insets insets;
	private int currentScreenX, currentScreenY;				// in case the screen environment is not origin at top left of first screen
	
	// side positions
	private int xStart_Left, xStart_Right, yStart_Top;		// cascade start positions
	private int xNext_Left, xNext_Right, yNext_Top;			// running cascades
	private int xPos = 0, yPos = 0;
	
	// cascading offsets
	private static final int xCascade = 20;					// cascade down to the right or left
	private static final int yCascade = 20;		
	private int openWindows = 0;							// reset to origin after all windows are closed so the cascade is visible
	
	// constructor
	WindowManager(CDgui mainWindow) {
		this.mainWindow = mainWindow;
		setCurrentConfig();
	}

	
	// util method: calculate the window position and show the window
	// if it's a different screen than last time, reset all the cascades
	public <T extends JFrame> void positionWindow (T window, ScreenSide where) {
		setCurrentConfig();
		if (newScreenIndex != oldScreenIndex) {
			resetWindows();
			oldScreenIndex = newScreenIndex;
		}
		
		int w = window.getWidth();
		int h = window.getHeight();
		Point result = new Point(0, 0);
		
		switch (where) {								// set
			case TOP_LEFT:
				// TOP_LEFT uses the screen origin itself, without applying the insets.
				result.setLocation(currentScreenX, currentScreenY);
				break;
				
			case TOP_RIGHT:
				// The right edge sits at the usable edge of the screen. For example, a screen at x
				// 1920 with width 1920, a right inset of 0 and a window 600 wide gives x 3240.
				xPos = currentScreenX + allScreens[newScreenIndex].getDefaultConfiguration().getBounds().width - insets.right - w;
				yPos = currentScreenY + insets.top;
				result.setLocation(xPos, yPos);
				break;
				
			case BOTTOM_LEFT:
				xPos = currentScreenX;
				yPos = currentScreenY + allScreens[newScreenIndex].getDefaultConfiguration().getBounds().height - insets.bottom - h;
				result.setLocation(xPos, yPos);
				break;
				
			case BOTTOM_RIGHT:
				xPos = currentScreenX + allScreens[newScreenIndex].getDefaultConfiguration().getBounds().width - insets.right - w;
				yPos = currentScreenY + allScreens[newScreenIndex].getDefaultConfiguration().getBounds().height - insets.bottom - h;
				result.setLocation(xPos, yPos);
				break;
			
			case CASCADE_TR:
				xNext_Right -= xCascade;
				// Only the first cascaded window shifts by its own width; later windows step 20 px
				// further left. For example, starting at 1900 with a window 500 wide gives 1380.
				if (openWindows <= 0) {						// if this is the first window, shift to its left
					xNext_Right -= w;						// (otherwise window goes off screen at rt)
				}
				// Both cascades share yNext_Top, so mixing them keeps stepping downward.
				yNext_Top += yCascade;
				result.setLocation(currentScreenX + xNext_Right, currentScreenY + yNext_Top);
				break;
			
			case CASCADE_TL:
				xNext_Left += xCascade;
				yNext_Top += yCascade;
				result.setLocation(currentScreenX + xNext_Left, currentScreenY + yNext_Top);
				break;
				
			default:
				System.out.println("*** Bad position argument in WindowManager");
		}
		
		window.setLocation(result);
		window.setResizable(true);
		window.setVisible(true);
		
		// count some windows
		if (where.equals(ScreenSide.CASCADE_TL) || where.equals(ScreenSide.CASCADE_TR)) {
			// Only cascaded windows are counted. closeWindow must be called once for each of them
			// so the count returns to zero.
			openWindows++;
		}
	}
	
	
	// for any kind of window except the main window - explicit call to the window manager
	public void closeWindow() {
		openWindows--;
		
		if (openWindows <= 0) {		// explicit re-set when no windows are open
			xNext_Right = xStart_Right;
			xNext_Left = xStart_Left;
			yNext_Top = yStart_Top;
		}
		
		if (openWindows < 0) {		// report this unusual condition
			System.out.println("WindowManager closed too many windows " + openWindows);
		}
	}
	
	
	// re-initialize when a window on a new screen opens
	public void resetWindows() {
		resetCascade();
		openWindows = 0;
	}
	
	
	// calculate dimensions of current config - good if it has changed
	private void setCurrentConfig() {
		mainWindowConfig = mainWindow.getGraphicsConfiguration();
		insets = Toolkit.getDefaultToolkit().getScreenInsets(mainWindowConfig);
		graphicsDevice = mainWindowConfig.getDevice();
		
		env = GraphicsEnvironment.getLocalGraphicsEnvironment();
		allScreens = env.getScreenDevices();
		newScreenIndex = -1;					// stays -1 if the screen is not found
		for (int j=0; j<allScreens.length; j++) {
			if (allScreens[j].equals(graphicsDevice)) {
				newScreenIndex = j;
				currentScreenX = (int) allScreens[j].getDefaultConfiguration().getBounds().getX();
				currentScreenY = (int) allScreens[j].getDefaultConfiguration().getBounds().getY();
				break;
			}
		}
	}
	
	private void resetCascade() {
		// Start positions are relative to the screen, and currentScreenX and currentScreenY are
		// added when a window is placed.
		xStart_Right = allScreens[newScreenIndex].getDefaultConfiguration().getBounds().width - insets.right;
		xStart_Left = insets.left;
		yStart_Top = insets.top;
		
		xNext_Left = xStart_Left;
		xNext_Right = xStart_Right;
		yNext_Top = yStart_Top;
	}
	
	
	/*
	 * getters and setters
	 */
	public Rectangle2D getCurrentScreenBounds() {
		// This throws if the main window's screen was not found.
		return allScreens[newScreenIndex].getDefaultConfiguration().getBounds();
	}

}
