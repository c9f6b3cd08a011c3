package dordaNex;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class SegmentList {
	// Contains all of the segments for a given timeline
	private Event timeline;
	private List<Segment> segments;

	// Compare segments using their earliest start dates.
	private static class StartSorter implements Comparator<Segment> {
	    /**
	     * Every segment needs a non-null earliest start date, or sorting throws.
	     */
	    @Override
		public int compare(Segment o1, Segment o2) {
	        return o1.getDates().getEarlyStartDate().compareTo(o2.getDates().getEarlyStartDate());
	    }
	}

	// constructor

	public SegmentList(Event tl) {
		timeline = tl;

		segments = new ArrayList<>();
	}
	
	// add segment
	
	public void addSegment(Segment seg) {
		segments.add(seg);
	}

	// get/set the timeline

	public Event getTimeline() {
		return timeline;
	}

	public void setTimeline(Event timeline) {
		this.timeline = timeline;
	}

	// get/set the list of segments

	public List<Segment> getSegments() {
		return segments;
	}

	public void setSegments(List<Segment> segments) {
		this.segments = segments;
	}
	
	public int getNumberOfSegments() {
		return segments.size();
	}
	
	public Segment getASegment(int idx) {
		return segments.get(idx);
	}
	
	public Boolean deleteSegment(Segment seg) {
		// Segment does not override equals, so only this exact instance is removed.
		return segments.remove(seg);
	}

	
	// get the earliest start date of the segments (if any)

	public LocalDate getEarliestStartDate() {
		// Stays null for an empty list; on ties the first segment's date is kept.
		LocalDate minimumStartDate = null;

		for (Segment segment: segments) {
			if (minimumStartDate == null ||
					segment.getDates().getEarlyStartDate().isBefore(minimumStartDate)) {
				minimumStartDate = segment.getDates().getEarlyStartDate();
			}
		}

		return minimumStartDate;
	}
	
	// get the latest end date of the segments (if any) - the latest end date
	// is used where present, otherwise the earliest end date
	public LocalDate getLatestEndDate() {
		LocalDate maximumEndDate = null;

		for (Segment segment: segments) {
			// Uses the late end date when present, otherwise the early end; e.g. early 1 May and
			// late 9 May gives 9 May.
			LocalDate tmp = segment.getDates().getEarlyEndDate();
			if (segment.getDates().getLateEndDate() != null) {
				tmp = segment.getDates().getLateEndDate();
			}
			if (maximumEndDate == null || tmp.isAfter(maximumEndDate)) {
				maximumEndDate = tmp;
			}
		}

		return maximumEndDate;
	}
	
	/**
	 * Finds the segment that ends last
	 * @return the segment with the latest end date, or null if there are no segments
	 */
	public Segment getLatestSegment() {
		
		// if we have no segments, stop now
		if (segments.size() == 0) {
			return null;
		}
		// get the latest date for all of the segments
		LocalDate maximumEndDate = null;
		Segment lastSegment = null;
		for (Segment segment: segments) {
			// use the latest end date where present, otherwise the earliest end date
			LocalDate tmp = segment.getDates().getEarlyEndDate();
			if (segment.getDates().getLateEndDate() != null) {
				tmp = segment.getDates().getLateEndDate();
			}
			// Strict isAfter keeps the first segment among those sharing the latest end date.
			if (maximumEndDate == null || tmp.isAfter(maximumEndDate)) {
				maximumEndDate = tmp;
				lastSegment = segment;
			}
		}

		return lastSegment;
	}
	
	public void sortSegmentsByStart() {
		if (segments == null || segments.size() == 0) {
			return;
		}
        // Collections.sort is stable, so segments with equal start dates keep their insertion
        // order.
        Collections.sort(segments, new StartSorter());
    }
	
}
