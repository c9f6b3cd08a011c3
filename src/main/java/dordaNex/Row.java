package dordaNex;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/**
 * This class represents one row in the timeline display.
 * 
 * @see RowData
 * @see Event
 */
class Row {
	
	private List<Event> events;			// the Event objects to be displayed on this row
	private boolean keepEmpty;			// true if this row is not to be used during the row optimiser routine
	private Rectangle2D nameBounds = null;		// bounds of the row name display
	private int rowY;						// vertical position down the screen for the first line of an event occupying this row
	/**
	 * Written both by setRowTopY and as a side effect of rowMaxHeightAbove, so it holds whichever
	 * ran last.
	 */
	private int rowMaxHeight;					// Max height of all events on this row
	
	
	private boolean isShown; //if false, should not be shown as it is empty when filtered
	
	/**
	 * Constructor. Creates a new array list for events, and sets it not to be kept empty by default.
	 */
	public Row() {
		events = new ArrayList<Event>();
		keepEmpty = false;
		isShown = true;
	}
	
	public int getRowY() {
		return rowY;
	}

	public void setRowY(int rowY) {
		this.rowY = rowY;
	}
	
	/**
	 * Returns rowMaxHeight, the height above the baseline, not a screen Y coordinate.
	 */
	public int getRowTopY() {
		return rowMaxHeight;
	}

	public void setRowTopY(int rowTopY) {
		this.rowMaxHeight = rowTopY;
	}
	
	//TODO add this to sorters
	public boolean isShown() {
		return isShown;
	}
	
	public void setShown(boolean shown) {
		isShown = shown;
	}

	/**
	 * Returns the keepEmpty flag for this row.
	 * @return
	 */
	public boolean getKeepRowEmpty() {
		return keepEmpty;
	}
	
	/**
	 * Sets the keepEmpty flag for this row. If newKeep is true, the row will be kept empty during the row optimisation routine.
	 * @param newKeep
	 */
	public void setKeepRowEmpty(boolean newKeep) {
		keepEmpty = newKeep;
	}
	
	/**
	 * Returns true if the row contains no events.
	 * @return
	 */
	public boolean isRowEmpty() {
		if (events.size() == 0) {
			return true;
		}
		return false;
	}
	
	
	/**
	 * Returns true if none of the events on this row are shown.
	 * @return
	 */
	public boolean isRowFilteredEmpty() {
		boolean result = true;
		
		// A row with no events counts as filtered empty too, since the loop never runs.
		for (int i = 0; i < getNumberOfEvents(); i++) {
			if (events.get(i).isShown()) {
				result = false;
			}
		}
		
		
		return result;
	}
	

	/**
	 * Returns the list of events on this row.
	 * @return
	 */
	public List<Event> getEvents() {
		return events;
	}
	
	/**
	 * Returns the number of events on this row.
	 * @return
	 */
	public int getNumberOfEvents() {
		return events.size();
	}
	
	/**
	 * Returns the event at this index in the events list.
	 * @param idx
	 * @return
	 */
	public Event getEventByIndex(int idx) {
		return events.get(idx);
	}
	
	/**
	 * Removes this event from the row (if found)
	 * @param ev
	 */
	public void removeEvent(Event ev) {
		for (int i = 0; i < getNumberOfEvents(); i++) {
			// Matches by equals, whereas RowData.getRowOfEvent matches by identity.
			if (events.get(i).equals(ev)) {
				events.remove(i);
			}
		}
	}
	
	/**
	 * Returns the bounding box for the row name, which is used to tell if the user has clicked on the row name.
	 * @return
	 */
	public Rectangle2D getNameBounds() {
		return nameBounds;
	}
	
	/**
	 * Sets the bounding box for the row name.
	 * @param nameBounds
	 */
	public void setNameBounds(Rectangle2D nameBounds) {
		this.nameBounds = nameBounds;
	}
	
	/**
	 * Used to sort rows in ascending order by finding the earliest start date of any event in the row
	 * @return
	 */
	public LocalDate getEarliestDate() {
		// LocalDate.MAX is what an empty row returns, so empty rows sort after every row that has
		// events.
		LocalDate result = LocalDate.MAX;
		
		//FIXME Could just set this to end of timeline on timelinePanel
		
		for (int i = 0; i < getNumberOfEvents(); i++) {
			Event tmpEv = getEventByIndex(i);
			if (result == null || tmpEv.getDates().getEarlyStartDate().isBefore(result)) {
				result = tmpEv.getDates().getEarlyStartDate();
			}
		}
		
		return result;
	}

	
	/**
	 * Returns the height above the row baseline required to display everything in this row. By default, that
	 * is the row minimum vertical spacing setting. But
	 * it could be more because of the timeline name and age and start and end icons, if the row contains any timeline.<br>
 	 * This routine takes into account whether these options are turned on or not.
	 * TODO: This does not yet deal with wrapped timeline names, ages, and icons below the baseline
	 * TODO: Could consider pre-calculating this when rows are created
	 * @param prefs
	 * @param g2d
	 * @return
	 */
	public int rowMaxHeightAbove(Preferences prefs, Graphics2D g2d) {
		// The minimum row gap is the floor; names, ages and icons can only raise it.
		int maxHeight = prefs.getRowMinYGap();
		int tlNameHeight = g2d.getFontMetrics(prefs.getTlNameFont()).getHeight();
		int tlAgeHeight = 0;
		int maxTlIconHeight = 0;
		if (prefs.getTimelineShowAgesChoice()) {
			// The age line stacks on the name line, so it adds to the name height, e.g. name 15 +
			// age 12 = 27.
			tlAgeHeight = g2d.getFontMetrics(prefs.getTlAgeFont()).getHeight() + tlNameHeight;
		}
		
		if (events != null && events.size() != 0) {
			for (int j = 0; j < events.size(); j++) {
				Event tmpEv = events.get(j);
				// Filtered-out events add no height.
				if (tmpEv.isShown()) {
					if (tmpEv.getEventType().equals(CommonData.EventType.TIMELINE)) {
						if (tmpEv.getIcon() != null) {
							// Only half of each icon counts toward the height above the baseline,
							// e.g. a 32-pixel icon adds 16.
							maxTlIconHeight = Math.max(maxTlIconHeight, tmpEv.getIcon().getIconHeight() / 2);
						}
						if (tmpEv.getEndIcon() != null) {
							maxTlIconHeight = Math.max(maxTlIconHeight, tmpEv.getEndIcon().getIconHeight() / 2);
						}
						// Name and age heights count even if the timeline has no icons.
						maxHeight = Math.max(Math.max(Math.max(maxHeight, tlNameHeight), tlAgeHeight), maxTlIconHeight);
					} else {
						// events without an icon fall back to the default icon's height
						// FIXME: Might have to have a deprecated routine that creates icons for those events that
						// have no icons in a file that is out of date.
						int ih = 0;	
						if (tmpEv.getIcon() != null) {
							ih = tmpEv.getIcon().getIconHeight();
						} else {
							// An event without its own icon is sized by the default icon.
							ih = Utils.getDefaultIcon().getIconHeight();
						}

						if (ih / 2 > maxHeight) {
							maxHeight = ih / 2;
						}
					}
				}
			}
		}

		// Cached here so getRowTopY returns the height last computed for drawing.
		rowMaxHeight = maxHeight;
		
		return maxHeight;
	}
	
	/**
	 * Checks whether the Row name has been clicked
	 * @param mouseX
	 * @param mouseY
	 * @return
	 */
	public boolean isClickedRow(double mouseX, double mouseY) {
		// Before the row name has been drawn, nameBounds is null and no click can match.
		if (nameBounds != null && nameBounds.contains(mouseX, mouseY)) {
			return true;
		}
		return false;
	}
}
