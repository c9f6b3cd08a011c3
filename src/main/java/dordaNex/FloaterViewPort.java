package dordaNex;

import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JViewport;

/*==============================================================================================================
 * FloaterViewPort class - override JViewport to allow us to use paint() while controlling entire control area
 *============================================================================================================*/

class FloaterViewPort extends JViewport {
	private static final long serialVersionUID = 1L;
	
	private CDgui ourGUI;

	private TimePanel ourTimelinePanel;

	FloaterViewPort(CDgui mainGUI, TimePanel timelinePanel) {
		ourGUI              = mainGUI;
		ourTimelinePanel    = timelinePanel;
	}
	
/*----------------------------------------------------------------------------------------------
 * Override the paint method to allow us to draw an overall timeline
 *--------------------------------------------------------------------------------------------*/
	@Override
	public void paint(Graphics g) {
		// The viewport content is painted first, so the year lines are drawn over it.
		super.paint(g);
		Graphics2D g2 = (Graphics2D) g;
		
		// For example, a panel 800 pixels wide with a 15-pixel scrollbar gives 785, so the lines
		// do not run under the scrollbar.
		int effectiveWidth = ourTimelinePanel.getWidth() - ourGUI.getTimeScrollPane().getVerticalScrollBar().getWidth();
		// effectiveWidth is the full width minus the width of the (hopefully) displayed scrollbar
		
		ourTimelinePanel.drawYearLines(g2, ourGUI.getViewStartDate(), ourGUI.getViewEndDate(), effectiveWidth, ourGUI.getTimeScrollPane().getHeight(), TimePanel.BottomMargin.NO_MARGIN);
		// No bottom margin because JViewport to control viewable area
	}
}
