package dordaNex;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONWriter;

/**
 * This class represents the rows that can be displayed by the Timeline Panel
 * 
 * @see Row
 * @see Event
 */
class RowData {
	
	/**
	 * The constructor always adds one row, so a new RowData is never empty.
	 */
	private List<Row> rows; // the list of all rows to be displayed. 
    
    /**
     * Constructor. Creates a new array list for rows.
     * A blank new GUI will have one empty row, so we need to insert an empty row at 0
     */	
	public RowData(){
		rows = new ArrayList<Row>();

		// On the empty list, index 0 is not below the size, so this appends.
		insertRow(new Row(), 0);
	}
	
	/**
	 * Returns true if there are no rows at all.
	 * @return
	 */
	public boolean isRowDataEmpty() {
		if (rows == null || rows.size() == 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * Returns true if the whole timeline is empty (all rows are empty).
	 * @return
	 */
	public boolean isRowDataPlusEmpty() {
		if (rows == null || rows.size() == 0) {
			return true;
		}
		
		/*
		 * Check if all rows are empty
		 */
		for (int i = 0; i < rows.size();i++) {
			Row tmpRow = rows.get(i);
			if (!tmpRow.isRowEmpty()) {
				return false;
			}
		}
		
		return true;
	}
	
	
	/**
	 * Returns the number of rows in the timeline.
	 * @return
	 */
	public int getSize() {
		return rows.size();
	}
	
	/**
	 * Returns the row at this index in the timeline.
	 * @param idx
	 * @return
	 */
	public Row getRowByIndex(int idx) {
		return rows.get(idx);
	}
	
	/**
	 * Adds the passed row to the end of the rows list.
	 * @param r
	 */
	public void appendRow(Row r) {
		rows.add(r);
	}
	
	/**
	 * Inserts the passed row at this index in the array.
	 * @param r
	 * @param idx
	 */
	public void insertRow(Row r, int idx) {
		
		// Any index at or past the end appends; a negative index is passed on to List.add.
		if ((idx == 0 && rows == null) || idx >= rows.size()) {
			rows.add(r);
		} else {
			rows.add(idx, r);
		}
		
		// Reload the ageTo and ageFrom times in event editors if row is changed
		for (int i = idx; i < rows.size(); i++) {
			notifyEventEditors(i);
		}		
	}

	/**
	 * Add an event to this row, assuming it does NOT overlap with another event with given spacing.
	 * Returns false if the row is full
	 * @param ev
	 * @param minXGap
	 * @param rowIdx
	 * @return
	 */
	public boolean addEventToRow(Event ev, int minXGap, int rowIdx) {
		// Does not check the keep-empty flag; callers that need it use getFirstRowWithFreeDates or
		// areEvDatesFreeInRow.
		if (areDatesFreeInRow(ev.getDates().getEarlyStartDate(), ev.getDates().getRealEndDate(), minXGap, rowIdx)) {
			Row tmpRow = rows.get(rowIdx);
			tmpRow.getEvents().add(ev);
		} else {
			return false;
		}
		
		return true;
	}
	
	/**
	 * Removes the specified event from the row
	 * @param ev
	 * @param rowIdx
	 */
	public void removeEventFromRow(Event ev, int rowIdx) {
		Row tmpRow = rows.get(rowIdx);
		tmpRow.removeEvent(ev);
	}
	
	/**
	 * Removes this row from the timeline
	 * @param idx
	 */
	public void removeRow(int idx) {
		rows.remove(idx);
		
		// Reload the ageTo and ageFrom times in event editors if row is changed
		for (int i = idx; i < rows.size(); i++) {
			notifyEventEditors(i);
		}
	}
	
	/**
	 * Returns the index of the first row with free dates for the given start and (optional) end dates and
	 * minimum X gap. <br>
	 * If there are no rows with free dates available, create a new one and return its index.
	 * @param start
	 * @param end (may be null)
	 * @param minXGap
	 * @return
	 */
	public int getFirstRowWithFreeDates(LocalDate start, LocalDate end, int minXGap) {
		
		for (int i = 0; i < rows.size(); i++) {
			// Keep-empty rows are skipped. The result is always a valid index because a new row is
			// appended when nothing fits.
			if (!rows.get(i).getKeepRowEmpty() && areDatesFreeInRow(start, end, minXGap, i)) {
				return i;
			}
		}
		
		// If we haven't returned by now, it means there are no free dates in ANY rows, so we create a new row and return its index
		rows.add(new Row());
		return rows.size() - 1;
	}

	/**
	 * Return the row that this event is assigned to (found by brute force search), or -1 if not found
	 * @param ev
	 * @return
	 */
	public int getRowOfEvent(Event ev) {
		for (int i = 0; i < rows.size(); i++) {
			Row tmpRow = rows.get(i);
			for (int j = 0; j < tmpRow.getNumberOfEvents(); j++) {
				// Matches by identity, so an equal but distinct Event is not found.
				if (tmpRow.getEventByIndex(j) == ev) {
					return i;
				}
			}
		}
		return -1;
	}
	
	/**
	 * Sorts rows by earliest date and rechecks reference nodes
	 */
	public void sortRows() {
		
		if(rows!=null)
			rows.sort((row1, row2) -> row1.getEarliestDate().compareTo(row2.getEarliestDate()));
		
		// Reload the ageTo and ageFrom times in event editors for sorted rows and reassign reference nodes
		for (int i = 0; i < rows.size(); i++) {
			notifyEventEditors(i);
		}
	}
	
	/**
	 * Move the row up one (towards row 0), assuming it's not already in row 0. If it is, wrap round to the end.
	 * @param idx
	 * @return
	 */
	public int moveUp(int idx) {
		Row tmpRow = rows.get(idx);
		int newIdx = idx - 1;
		int chgIdx = newIdx;
		// Moving row 0 up wraps it to the end, e.g. with 4 rows moveUp(0) returns 3. Every row has
		// shifted then, so notification starts at 0.
		if (newIdx < 0) {
			newIdx = rows.size() - 1;
			chgIdx = 0;
		}
		rows.remove(idx);
		rows.add(newIdx, tmpRow);
		
		// Reload the ageTo and ageFrom times in event editors for sorted rows and reassign reference nodes
		for (int i = chgIdx; i < rows.size(); i++) {
			notifyEventEditors(i);
		}		
		
		return newIdx;
	}
	
	/**
	 * Move the row down one (away from row 0), assuming it's not already at the other end of the list. If it is, wrap round to the start.
	 * @param idx
	 * @return
	 */
	public int moveDown(int idx) {
		Row tmpRow = rows.get(idx);
		int newIdx = idx + 1;
		int chgIdx = idx;
		// Moving the last row down wraps it to the start, e.g. with 4 rows moveDown(3) returns 0,
		// notifying from 0.
		if (newIdx > rows.size() - 1) {
			newIdx = 0;
			chgIdx = 0;
		}
		// For a move that does not wrap, newIdx is at most the size after removal, so add stays in
		// range.
		rows.remove(idx);
		rows.add(newIdx, tmpRow);
		
		// Reload the ageTo and ageFrom times in event editors for sorted rows and reassign reference nodes
		for (int i = chgIdx; i < rows.size(); i++) {
			notifyEventEditors(i);
		}				
		
		return newIdx;
	}
	
	/**
	 * Returns true if the date range from the start minus the gap to the end plus the gap
	 * does not overlap any event currently in this row.
	 * @param startIn
	 * @param endIn
	 * @param daysMinXGap
	 * @param rowIdx 
	 * @return
	 */
	private boolean areDatesFreeInRow(LocalDate startIn, LocalDate endIn, int daysMinXGap, int rowIdx) {
		Row ourRow = rows.get(rowIdx);
		
		// The window is padded asymmetrically: gap 3, start 10 Jan, end 20 Jan gives 8 Jan to 23
		// Jan.
		LocalDate start = startIn.minusDays(daysMinXGap - 1);
		LocalDate end = endIn; 
		if (end == null) {
			// With no end date the window ends gap days after the start: gap 3, start 10 Jan gives
			// 8 Jan to 13 Jan.
			end = startIn;
		}
		end = end.plusDays(daysMinXGap);
		
		for (int i = 0; i < ourRow.getNumberOfEvents(); i++) {
			Event tmpEv = ourRow.getEventByIndex(i);
			// Clash if the window's start or end falls inside an event, or the window encloses the
			// whole event.
			if (dateIsOnOrBetween(start, tmpEv.getDates().getEarlyStartDate(), tmpEv.getDates().getRealEndDate()) ||
					dateIsOnOrBetween(end, tmpEv.getDates().getEarlyStartDate(), tmpEv.getDates().getRealEndDate()) ||
					(start.isBefore(tmpEv.getDates().getEarlyStartDate()) && end.isAfter(tmpEv.getDates().getRealEndDate()))) {
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * This routine takes an event as one parameter and the start and optional end date for the event and the minimum spacing required between events 
	 * in number of days as parameter and returns true if, for all days between this start minus that spacing and the end date plus that spacing,
	 * the gap between that day and the earliest or latest date of any other event in the given row is at least that spacing.
	 * Returns false if the row is to be kept empty.
	 * 
	 * @param event
	 * @param startIn
	 * @param endIn (may be null)
	 * @param daysMinXGap
	 * @param rowIdx
	 * @return
	 */
	public boolean areEvDatesFreeInRow(Event event, LocalDate startIn, LocalDate endIn, int daysMinXGap, int rowIdx) {
		Row ourRow = rows.get(rowIdx);
		
		// Keep-empty rows accept no event.
		if (ourRow.getKeepRowEmpty()) {
			return false;
		}
		
		LocalDate start = startIn.minusDays(daysMinXGap - 1);
		LocalDate end = endIn; 
		if (end == null) {
			end = startIn;
		}
		end = end.plusDays(daysMinXGap);
		
		for (int i = 0; i < ourRow.getNumberOfEvents(); i++) {
			Event tmpEv = ourRow.getEventByIndex(i);
			// The event itself is skipped by identity, so an event already in this row can be
			// rechecked against the others.
			if (tmpEv != event) {
				if (dateIsOnOrBetween(start, tmpEv.getDates().getEarlyStartDate(), tmpEv.getDates().getRealEndDate()) ||
						dateIsOnOrBetween(end, tmpEv.getDates().getEarlyStartDate(), tmpEv.getDates().getRealEndDate()) ||
						(start.isBefore(tmpEv.getDates().getEarlyStartDate()) && end.isAfter(tmpEv.getDates().getRealEndDate()))) {
					return false;
				}
			}
		}
		
		return true;
	}

	
	/**
	 * Checks if the date is between the start and end date, inclusive
	 * @param date
	 * @param start
	 * @param end
	 * @return
	 */
	private boolean dateIsOnOrBetween(LocalDate date, LocalDate start, LocalDate end) {
		// Inclusive at both ends, so touching dates count as overlap.
		if ((date.isAfter(start) || date.equals(start)) && (date.isBefore(end) || date.equals(end))) {
			return true;
		}
		return false;
	}
	
	/**
	 * Reloads the EventEditor ageTo and ageFrom fields for all timelines and general events in this row. <br>
	 * This is to ensure that new reference nodes are sent to each. Only needed if the event's editor exists.
	 * @param row
	 */
	private void notifyEventEditors(int row) {
		Row aRow = getRowByIndex(row);
		for (int i = 0; i < aRow.getNumberOfEvents(); i++) {
			Event tmpEv = aRow.getEventByIndex(i);
			// Only timelines and general events with an open editor are told about row changes.
			if (tmpEv.getEventType().equals(CommonData.EventType.TIMELINE) || tmpEv.getEventType().equals(CommonData.EventType.GENERAL_EVENT)){
				if (tmpEv.getEditor() != null){
					EventEditor evEd =  (EventEditor) tmpEv.getEditor();
					evEd.setRowChanges();
				}
			}
		}
		// TODO: array of undated events if added to GUI.
		
	}

	/**
	 * Generate the JSON for this object
	 * @param writer
	 */
	public void toJSON(JSONWriter writer) {
		// Writes only the row index and keep-empty flag, both as strings; events are not written
		// here.
		writer.key("rows").array();
		for (int i = 0; i < getSize(); i++) {
			writer.object().
			key("rowIndex").value(String.valueOf(i)).
				key("keepEmpty").value(String.valueOf(getRowByIndex(i).getKeepRowEmpty()));
			writer.endObject();
		}
		writer.endArray();
	}
}
