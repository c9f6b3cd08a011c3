package dordaNex;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONWriter;

import dordaNex.CommonData.EventType;

/*
 * EventData provides an interface to store or create a list of events, providing methods
 * to access that list.
 * We can also sort the list of events
 * We can return various items of data from the list.
 */

 class EventData {

	/**
	 * Assigned only in the constructor. getListOfAllEvents returns this list itself.
	 */
	private List<Event> allEvents;
	/**
	 * These hold the names from the last comparison, so the catch in sortEventsByStart can report
	 * the pair. Being static, they reflect the latest comparison made by any instance.
	 */
	private static String compErr1, compErr2;

	// Sort Event lists by start date.
	// Since untimed events have no date, we need to put them first
	private static class  StartSorter implements Comparator<Event> {
		public int compare(Event o1, Event o2) {
			compErr1 = o1.getName();
			compErr2 = o2.getName();
			// Untimed events come before timed ones and compare equal among themselves.
			if ((o1.getEventType().equals(EventType.UNTIMED)) &&
				(o2.getEventType().equals(EventType.UNTIMED))) {
				return 0;
			} else if (o1.getEventType().equals(EventType.UNTIMED)) {
				return -1;
			} else if (o2.getEventType().equals(EventType.UNTIMED)) {
				return 1;
			} else {
				// Timed events compare on early start only. A null early start throws here, and
				// sortEventsByStart catches it.
				return (o1.getDates().getEarlyStartDate().compareTo(o2.getDates().getEarlyStartDate()));
			}
		}
	}

	// Sort untimed events by sequence number
	private static class  SeqSorter implements Comparator<Event> {
		public int compare(Event o1, Event o2) {
			// Ascending by sequence number.
			return o1.getSequenceNo() - o2.getSequenceNo();
		}

	}

	// Sort events by Name
	private static class  NameSorter implements Comparator<Event> {
		public int compare(Event o1, Event o2) {
			// Case is ignored, so "alpha" and "Alpha" tie.
			return o1.getName().compareToIgnoreCase(o2.getName());
		}
	}

	// Constructor
	public EventData() {
		allEvents = new ArrayList<>();
	}

	// Adds an event to the Event List

	public void addEvent(Event event) {
		allEvents.add(event);
	}

	// Return total number of ALL events in Event List (i.e. including timeline events)
	public int getTotalNumberOfEvents() {
		if (allEvents == null) return 0;
		return allEvents.size();
	}

	// return the number of E or TLE in the event List

	public int getNumberOfEventsOnly() {
		int number = 0;
		if (allEvents == null) return 0;
		for (Event event: allEvents) {
			if ((event.getEventType().equals(EventType.GENERAL_EVENT))
				|| (event.getEventType().equals(EventType.TIMELINE_EVENT))) {
				number ++;
			}
		}
		return number;
	}
	// return number of timelines in the event List

	public int getNumberOfTimelines() {
		int number = 0;
		if (allEvents == null) return 0;
		for (Event event: allEvents) {
			if (event.getEventType().equals(EventType.TIMELINE)) {
				number ++;
			}
		}
		return number;
	}

	// return number of untimed events in this event list
	public int getNumberOfUntimed() {
		int number = 0;
		if (allEvents == null) return 0;
		for (Event event: allEvents) {
			if (event.getEventType().equals(EventType.UNTIMED)) {
				number ++;
			}
		}
		return number;
	}

	// Get List of all events not timelines
	// If parameter is true, the list we return is sorted

	public List<Event> getListOfEventsOnly(boolean sort) {
		List<Event> result = new ArrayList<>();
		for (Event event: allEvents) {
			if ((event.getEventType().equals(EventType.GENERAL_EVENT)) ||
				(event.getEventType().equals((EventType.TIMELINE_EVENT)))) {
				result.add(event);
			}
		}
		// Sorting here is by name, not date. The result is a new list, so sorting leaves the
		// stored order alone.
		if (sort) sortEventsByName(result);
		return result;
	}

	// Get List of all events
	// If parameter id true, the list we return is sorted.
	public List<Event> getListOfAllEvents(boolean sort) {
		// Unlike the filtered getters, this sorts the stored list in place and returns it. The new
		// order persists, and changes made through the returned list affect this store.
		if (sort) sortEventsByName(allEvents);
		return allEvents;
	}

	// Get List of all timelines
	// If parameter id true, the list we return is sorted.
	public List<Event> getListOfTimelines(boolean sort) {
		List<Event> result = new ArrayList<>();
		for (Event event: allEvents) {
			if (event.getEventType().equals(EventType.TIMELINE)) {
				result.add(event);
			}
		}
		if (sort) sortEventsByName(result);
		return result;
	}

	// Get List of all untimed events
	// If parameter id true, the list we return is sorted.
	public List<Event> getListOfUntimedEvents(boolean sort) {
		List<Event> result = new ArrayList<>();
		for (Event event: allEvents) {
			if (event.getEventType().equals(EventType.UNTIMED)) {
				result.add(event);
			}
		}
		if (sort) sortEventsByName(result);
		return result;
	}
	
	// Get List of all untimed events which are shown
	// If parameter id true, the list we return is sorted.
	public List<Event> getListOfShownUntimedEvents(boolean sort) {
		List<Event> result = new ArrayList<>();
		for (Event event: allEvents) {
			if (event.getEventType().equals(EventType.UNTIMED)) {
				if (event.isShown()) result.add(event);
			}
		}
		if (sort) sortEventsByName(result);
		return result;
	}

		// Get Event by index
	public Event getEventByIndex(int i) {
		return allEvents.get(i);
	}

	// Get Event by name
	public Event getEventByName(String name) {
		for (Event event: allEvents) {
			// The first exact, case-sensitive match wins. Gives null when there is none.
			if (event.getName().equals(name)) {return event;}
		}
		return null;
	}

	/* -------------------SortEventsBySequence---------------------------
	 * Sort a list in sequence number order
	 */
	public static void sortEventsBySequence(List<Event> events) {
		if ((events != null) && (events.size() != 0)) {
			events.sort(new SeqSorter());
		}
	}

	/* --------------SortEventsByName-----------------------------------
	 * Sort a list by event name
	 */
	private static void sortEventsByName(List<Event> events) {
		if ((events != null) && (events.size() != 0)) {
			events.sort(new NameSorter());
		}
	}

	/* -------------SortEventsByStart--------------------------------------
	 * Sorts the list of events by the earliestStart time. The end times are ignored.
	 * Sorts all events, including timelines, by start time
	 */
	public void sortEventsByStart() {
		if ((allEvents != null) && (allEvents.size() != 0)) {
			try {
				allEvents.sort(new StartSorter());
			} catch (Exception e) {
				// The exception is only printed with the last compared names. The caller is not
				// told.
				System.out.println("Exception " + e.toString() + "in sorting events by start 1:" + compErr1 + " 2:" + compErr2);}
		}
	}

	/* -------------------getEarliestStartDate----------
	 * Works through the list of shown timed events, returning earliest start date.
	 * Timeline segments are counted too.
	 * We also return the width needed by the icon or name label of that event
	 */
	 
	public DateAndWidth getEarliestStartDate() {

		// The minimum starts at MAX_DATE so that the first shown timed event replaces it. An empty
		// list gives MIN_DATE. A non-empty list with no shown timed events gives MAX_DATE.
		LocalDate defaultStartDate = Utils.MIN_DATE;
		LocalDate minimumStartDate = Utils.MAX_DATE;
		int textWidth = 0;
		int w = 0;
		if ((allEvents != null) && (allEvents.size() != 0)) {
			for (Event event: allEvents) {
				if ((event.isShown()) && (event.getEventType() != EventType.UNTIMED)) {
					// The width is recomputed only when an event's own start becomes the minimum.
					// If a segment moves the minimum, the width stays from the earlier event.
					// Example: icon 40 and label 30 give max(20, 15) + 5 = 25.
					if (event.getDates().getEarlyStartDate().isBefore(minimumStartDate)) {
						minimumStartDate = event.getDates().getEarlyStartDate();
						w = 0; textWidth = 0;
						if (event.getIcon() != null) { w = (event.getIcon().getIconWidth()/2); }
						if (((event.getEventType() == EventType.GENERAL_EVENT) ||
								(event.getEventType() == EventType.TIMELINE_EVENT)) &&
							(event.getNameBounds() != null)) {
							textWidth = (int)event.getNameBounds().getWidth();
						}
						w = Math.max(w, textWidth/2);
						w = w + 5;
					}
					if ((event.getEventType().equals(EventType.TIMELINE)) &&
							(event.isShown()) && (event.getTlSegmentList() != null)) {
							LocalDate earliestSegment = event.getTlSegmentList().getEarliestStartDate();
							if ((minimumStartDate != null) &&
								(earliestSegment != null) &&
								earliestSegment.isBefore(minimumStartDate)) {
								minimumStartDate = earliestSegment;
							}
					}
				}
			}
			return new DateAndWidth(minimumStartDate, w);
		}
		return new DateAndWidth (defaultStartDate, w);
	}

	/** Works through the list of shown timed events, returning latest end date.
	 *  Timeline segments are counted too.
	 * We add the width of the icon or label here
	 * @return latest end date and width
	 */
	public DateAndWidth getLatestEndDateWidth() {

		// Mirror of the start search: an empty list gives MAX_DATE, and a list with no shown timed
		// events gives MIN_DATE.
		LocalDate defaultEndDate = Utils.MAX_DATE;
		LocalDate maximumEndDate = Utils.MIN_DATE;
		int textWidth = 0, w=0;
		if ((allEvents != null) && (allEvents.size() != 0)) {
			for (Event event: allEvents) {
				if ((event.isShown()) && (event.getEventType() != EventType.UNTIMED)) {
					// Compares on the latest non-null date. Widths here are not halved: icon 40
					// and label 30 give max(40, 30) + 5 = 45.
					if (event.getDates().getRealEndDate().isAfter(maximumEndDate)) {
						maximumEndDate = event.getDates().getRealEndDate();
						w = 0; textWidth = 0;
						if ((event.getEventType() == EventType.TIMELINE) && (event.getEndIcon() != null)) {
							w = event.getEndIcon().getIconWidth();
						} else if (((event.getEventType() == EventType.GENERAL_EVENT) ||
									(event.getEventType() == EventType.TIMELINE_EVENT)) &&
									(event.getIcon() != null)) { 
									w = event.getIcon().getIconWidth();
						}
						if (((event.getEventType() == EventType.GENERAL_EVENT) ||
								(event.getEventType() == EventType.TIMELINE_EVENT)) &&
							(event.getNameBounds() != null)) {
							textWidth = (int)event.getNameBounds().getWidth();
						}
						w = Math.max(w, textWidth);
						w = w + 5;
					}
					if ((event.getEventType().equals(EventType.TIMELINE)) &&
							(event.getTlSegmentList() != null)) {
						LocalDate latestSegment = event.getTlSegmentList().getLatestEndDate();
						if ((latestSegment != null) &&
								latestSegment.isAfter(maximumEndDate)) {
								maximumEndDate = latestSegment;
						}
					}
				}
			}
			return new DateAndWidth(maximumEndDate, w);
		}
		return new DateAndWidth(defaultEndDate, w);
	}
	
	//-----------------------deleteEvent------------------
	/** Removes the event from the list.
	 * @param ev the event to be deleted
	 * @return true if it was in the list
	 */
	public boolean deleteEvent(Event ev) {
		// Removes the first entry equal to ev.
		return allEvents.remove(ev);
	}

	/* ----------------- writeEventsToJSON -------------------------------------------
	 * Appends a list of all events of all types to JSON writer
	 * Different kinds have different fields
	* @param writer
	*/	
	public void writeEventsToJSON(JSONWriter writer, CDgui mainGUI) {
		// Events are written in stored order, since no sort is requested.
		List<Event> events = getListOfAllEvents(false);
		// With no events nothing is written, not even the "events" key. A reader must treat a
		// missing key as an empty list.
		if ((events == null) || (events.size() == 0))  return;
		writer.key("events").array();
		for (int i = 0; i< events.size(); i++) {
			Event ev = events.get(i);
			ev.toJSON(writer, mainGUI);
		}		
		writer.endArray();  // events
	}
}
