package dordaNex;

import java.time.LocalDate;
import java.time.Month;

class Dates {
	private LocalDate earlyStartDate, lateStartDate;
	private LocalDate earlyEndDate, lateEndDate;
	
	/**
	 * Arguments are early start, late start, early end and late end, in that order. Any of them
	 * may be null.
	 */
	Dates(LocalDate eStartDate, LocalDate lStartDate, LocalDate eEndDate, LocalDate lEndDate) {
		earlyStartDate = eStartDate;
		lateStartDate  = lStartDate;
		earlyEndDate   = eEndDate;
		lateEndDate    = lEndDate;
	}
	
	public LocalDate getEarlyStartDate() { return earlyStartDate; }
	public void setEarlyStartDate(LocalDate eStart) { earlyStartDate = eStart; }
	public LocalDate getLateStartDate() { return lateStartDate; }
	public void setLateStartDate(LocalDate lStart) { lateStartDate = lStart; }
	public LocalDate getEarlyEndDate() { return earlyEndDate; }
	public void setEarlyEndDate(LocalDate eEnd) { earlyEndDate = eEnd; }
	public LocalDate getLateEndDate() { return lateEndDate; }
	public void setLateEndDate(LocalDate lEnd) { lateEndDate = lEnd; }

	
	// Aliases for the start and end date accessors above
	public LocalDate getSrcEarlyDate() { return earlyStartDate; }
	public void setSrcEarlyDate(LocalDate cEarlyDate) { earlyStartDate = cEarlyDate; }
	public LocalDate getSrcLateDate() { return lateStartDate; }
	public void setSrcLateDate(LocalDate cLateDate) { lateStartDate = cLateDate; }	
	public LocalDate getDstEarlyDate() { return earlyEndDate; }
	public void setDstEarlyDate(LocalDate cDstEarlyDate) { earlyEndDate = cDstEarlyDate; }	
	public LocalDate getDstLateDate() { return lateEndDate; }
	public void setDstLateDate(LocalDate cDstLateDate) { lateEndDate = cDstLateDate; }	
	
	/* --------------- getRealEndDate ------------------------
	 * Returns the actual end date for an event, from a range of possilbe values.
	 * This is the latest non-null value.
	 */
	LocalDate getRealEndDate() {
		return getRealEndDateOf(earlyStartDate, lateStartDate, earlyEndDate, lateEndDate);
	}
	
	/* --------------- getRealEndDateOf ------------------------
	 * Returns the actual end date for the four dates passed.
	 * The latest non-null value.
	 */	
	LocalDate getRealEndDateOf(LocalDate eS, LocalDate lS, LocalDate eE, LocalDate lE) {
		// Checked latest first, so with only early start and early end set, early end is returned.
		// The result is null only when all four dates are null.
		if (lE != null) return lE;
		if (eE != null) return eE;
		if (lS != null) return lS;
		return eS;
	}
		
	/* --------------- getSimpleDate ---------------------
	 * Takes two dates, returns a string with one date or two dates
	 */
	String getSimpleDate(LocalDate early, LocalDate late) {
		String result = "";
		// Without a late date only the early date is printed. Early must not be null, because
		// toString is called on it.
		if (late == null) {
			result = early.toString();
		} else if ((late.getYear() == early.getYear()) && (early.getMonth().equals(Month.JANUARY)) &&
					(early.getDayOfMonth() == 1) && (late.getMonth().equals(Month.DECEMBER)) &&
					(late.getDayOfMonth() == 31)) {
			// A single whole year collapses to the year: 1 Jan 2000 to 31 Dec 2000 gives "2000".
			result = String.valueOf(early.getYear());
		} else if ((early.getMonth().equals(Month.JANUARY)) && (early.getDayOfMonth() == 1) &&
					(late.getMonth().equals(Month.DECEMBER)) && (late.getDayOfMonth() == 31)) {
			// Whole years across a span: 1 Jan 1990 to 31 Dec 1995 gives "1990 - 1995".
			result = String.valueOf(early.getYear()) + " - " + String.valueOf(late.getYear());
		} else {
			// Any other pair prints both ISO dates, e.g. "1990-03-01 - 1990-04-15".
			result = early.toString() + " - " + late.toString();
		}					
		return result;
	}
			

}
