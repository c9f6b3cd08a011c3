package dordaNex;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;

class XAxisPanel extends JPanel {			// panel showing the time axis below the timeline
	private static final long serialVersionUID = 1L;
	private TimePanel ourTimelinePanel;
	private CDgui ourGUI;
	private int xAxisHeight;
	
	
	/*
	 * Constructor
	 */
	XAxisPanel(CDgui mainGUI, TimePanel tp) {
		ourGUI = mainGUI;
		ourTimelinePanel = tp;
		
		// initial size from prefs. will be adjusted with time label size
		xAxisHeight = ourTimelinePanel.getXaxisHeight()  + ourGUI.getPreferences().getMarginBottom();
		// getWidth is still 0 before layout, so only the height carries any meaning here.
		setPreferredSize(new Dimension(getWidth(), xAxisHeight));
	}


	@Override
	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		Graphics2D g2d = (Graphics2D)g;
		// This is recomputed on every paint so a changed label height or margin is picked up. The
		// new preferred size only applies at the next layout.
		xAxisHeight = ourTimelinePanel.getXaxisHeight() + ourGUI.getPreferences().getMarginBottom();
		setPreferredSize(new Dimension(getWidth(), xAxisHeight));
		g2d.setColor(new Color( 250, 250, 250 ));		// very light grey for background of x axis
		// The fill uses the timeline panel's width so the axis background lines up with the
		// timeline above it.
		g2d.fillRect(0, 0 , ourTimelinePanel.getWidth(), xAxisHeight);
		
		ourTimelinePanel.drawXAxis(g2d, ourTimelinePanel.createXAxis(ourGUI.getViewStartDate(), ourGUI.getViewEndDate()),
				  	ourTimelinePanel.getWidth() - ourGUI.getTimeScrollPane().getVerticalScrollBar().getWidth(), xAxisHeight, TimePanel.BottomMargin.MARGIN);
	}
	
}
