package dordaNex;

import java.awt.geom.Rectangle2D;
import java.nio.file.Paths;
import java.util.List;

import javax.swing.ImageIcon;

import org.json.JSONWriter;

/**
 * A timeline, timeline event, general event or untimed item. The event type decides which fields
 * are used, written to JSON and shown in the summary.
 */
class Event extends CommonData {

	/* ------------ private constants ----------------------------------------*/

	private static final String INITIAL_POPUP_WIDTH = "750";
	private static final String INITIAL_POPUP_HEIGHT = "450";

	private EventType eType;
	private boolean firstFit;
	private int sequenceNo;
	private Dates dates;
	private ImageIcon icon, endIcon;

	private Event timeline;
	private SegmentList segmentList;
	private EventData eventList;  // for timelines, only used for timeline-events

	/**
	 * getPosition hands out this array itself, so callers see later updates and can change it.
	 * Being final, the reference never changes.
	 */
	private final int[] position = new int[2];
	private Rectangle2D nameBounds;


	/*
	 * Class constructor
	 * We have slightly different arguments depending on eventType:
	 *  for Timelines, we have both start and end icons
	 *  for TLEvents, we have only start Icon, and owning Timeline must be set
	 */
	
	Event (EventType eType, String name, String color, int seq, Dates datesIn,
		   ImageIcon sIcon, ImageIcon eIcon, Event timeline) {
		super(name, color);
		this.eType = eType;
		sequenceNo = seq;
		dates = datesIn;
		icon = sIcon;
		endIcon = eIcon;
		this.timeline = timeline;

		// Default name bounds until the event's name is drawn
		nameBounds = new Rectangle2D.Double(0, 0, 20,20);
	}

/*
 * Class methods follow
 */

	// Event type
	public String getID() { return super.getName(); }
	public EventType getEventType() { return eType; }
	public String getEventTypeAsName() { return eType.name(); }
	public void setEventType(EventType t) { eType = t; }

	// sequence no, for untimed events only
	public int getSequenceNo() {
		// Only untimed events carry a sequence number. Other types print a console message and
		// give 0.
		if (eType != EventType.UNTIMED) {
			System.out.println("Can't get sequence number for non-Untimed event!");
			return 0;
		} else {
			return sequenceNo;
		}
	}

	public void setSequenceNo(int seq) {
		int newSeq = seq;
		if (eType != EventType.UNTIMED) {
			System.out.println("Can't set sequence number for non-Untimed event!");
			// For other types 0 is stored, not the value passed.
			newSeq = 0;
		}
		sequenceNo = newSeq;
	}

	// First Fit
	public boolean getFirstFit() {return firstFit;}
	public void setFirstFit(boolean firstFit) {this.firstFit = firstFit;}

	// Dates
	public void setDates (Dates newDates) { dates = newDates; }
	public Dates getDates() { return dates; }

	// Start Icon
	public ImageIcon getIcon() { return icon; }
	public void setIcon(ImageIcon icon) { this.icon = icon;}

	// End Icon
	public ImageIcon getEndIcon() { return endIcon; }
	public void setEndIcon(ImageIcon e) { endIcon = e; }

	// Timeline this event is in
	public Event getEventTimeline() { return timeline; }
	public void setEventTimeline(Event tl) { timeline = tl; }
	
	// Segment List
	public SegmentList getTlSegmentList() { return segmentList; }
	public void setTlSegmentList( SegmentList segments) { segmentList = segments; }

	// "EventList" - for timelines only, events on a timeline
	public EventData getTlEventList() { return eventList; }
	public void setTlEventList( EventData eList) { eventList = eList; }
	public List<Event> getListOfTlEvents(boolean sort) {
		List<Event> result = null;
		// Gives null rather than an empty list when there is no list or it holds no events, so
		// callers must check. With sort true, the stored list is reordered by name.
		if ((eventList != null) && (eventList.getTotalNumberOfEvents() > 0)) {
			result = eventList.getListOfAllEvents(sort);
		}
		return result;
	}

	// Position in absolute coordinates on screen (User's coordinte system reversed)
	public int[] getPosition() { return position; }
	public int getPositionX() { return (position[0]); }
	public int getPositionY() { return (position[1]); }
	public void setPosition(int x, int y) {
			position[0] = x;
			position[1] = y;
	}

	/*
	 * Bounds of the event's name label, used for click detection
	 * and for the width added at the ends of the view.
	 */
	public Rectangle2D getNameBounds() { return nameBounds; }
	public void setNameBounds(Rectangle2D nameBounds) { this.nameBounds = nameBounds; }

	/** Is the given x,y inside the name bounds and therefore clicked? */
	//TODO add support for clicking the icon.
	public boolean isClicked(double mouseX, double mouseY) {
		// Null bounds means the event can never be clicked.
		if ((nameBounds != null) && (nameBounds.contains(mouseX, mouseY))) {
			return true;
		}
		return false;
	}
	
	/* ---------------------------- toJSON ------------------------------------------
	 * Outputs JSON representation of event
	 * We call metaDataToJSON for the superclass data
	 */
	 
	public void toJSON(JSONWriter writer, CDgui mainGUI) {
		writer.object();
		writer.key("type").value(getEventType().toString())
			.key("name").value(getName())
			.key("colour").value(getColor());
			
		if ((getEventType().equals(EventType.TIMELINE))
				|| (getEventType().equals(EventType.TIMELINE_EVENT))
				|| (getEventType().equals(EventType.GENERAL_EVENT))) {
			// The earliest start is written unconditionally for these types, so their Dates and
			// its early start must be set. The other three dates are optional.
			writer.key("earliestStartDate").value(Utils.dayFormatterOut.format(getDates().getEarlyStartDate()));
			if (getDates().getLateStartDate() != null) {
				writer.key("latestStartDate").value(Utils.dayFormatterOut.format(getDates().getLateStartDate()));
			}
			if (getDates().getEarlyEndDate() != null) {
				writer.key("earliestEndDate").value(Utils.dayFormatterOut.format(getDates().getEarlyEndDate()));
			}		
			if (getDates().getLateEndDate() != null) {
				writer.key("latestEndDate").value(Utils.dayFormatterOut.format(getDates().getLateEndDate()));
			}		
			if (getIcon() != null) {
				// Only the last path element of the icon's string form is kept, e.g. "icons/a.png"
				// becomes "a.png".
				writer.key("startIcon").value(Paths.get(getIcon().toString()).getFileName().toString());
			}
		}
		if (getEventType().equals(EventType.TIMELINE)) {
			if (getEndIcon() != null) {
				writer.key("endIcon").value(Paths.get(getEndIcon().toString()).getFileName().toString());
			}
		}
		if (getEventType().equals(EventType.TIMELINE_EVENT)) {
			// A timeline event must have its owning timeline set, or this call fails.
			writer.key("timelineOfTimelineEvent").value(getEventTimeline().getName());
		}
		if ((getEventType().equals(EventType.TIMELINE))
				|| (getEventType().equals(EventType.GENERAL_EVENT))) {
			// The row comes from the GUI's row data and is written as a string, not a number.
			writer.key("row").value(String.valueOf(mainGUI.getRowData().getRowOfEvent(this)))
				.key("firstFit").value(getFirstFit());
		}
		if (getEventType().equals(EventType.UNTIMED)) {
				writer.key("untimedSequenceNo").value(getSequenceNo());
		}		
		// Superclass data must be written inside this object, before endObject closes it.
		metaDataToJSON(writer, mainGUI);  // superclass
		if (getEventType().equals(EventType.TIMELINE)) {
			if ((segmentList != null) && (segmentList.getNumberOfSegments() > 0)) {
				writer.key("segments").array();
				// Each segment writes its own element into the "segments" array.
				for (int j = 0; j <  segmentList.getNumberOfSegments(); j++) {
					Segment tmpSegment = segmentList.getASegment(j);
					tmpSegment.toJSON(writer, mainGUI);
				}
				writer.endArray();
			}
		}
		writer.endObject();
	}

	/*-------------------------- getEventHTMLSummary --------------------
	 * Takes an event, and returns an html statement describing things
	 *  that are not already shown from a glance at the timeline view.
	 * Eg incoming and outgoing connections.
	 * For timelines, we return all timeline events
	 * NB LocalDate.ToString returns ISO date.
	 */
	public String getEventHTMLSummary(CDgui mainGUI) {
		// <h1> type name </h1>
		// Type is TimeLine, TimelineEvent, GeneralEvent or Untimed
		// Flatline the event name and convert to a filename - then these are used
		// in the popups created within the content of each pop-up window
		// <h2> Dates </h2>
		// Simple dates
		// <h2> Segments </h2> (if there are any

		String result = "<h1>" + getEventType().toString() + " ";
		// The name is flattened and then escaped before it goes inside the heading.
		result = result + escapeHtml(Utils.flatline(getName())) + "</h1>\n";

		//Now we put out the start/end etc dates
		// first check this is not an untimed event

		if (!getEventType().equals(EventType.UNTIMED)) {
			result = result + "<h2>Dates</h2>\n";
			// The start is always shown for timed events. The end appears only when an early end
			// date exists.
			result = result + "Start: " + getDates().getSimpleDate(
					getDates().getEarlyStartDate(), getDates().getLateStartDate()) + "<br>\n";
			if (getDates().getEarlyEndDate() != null) {
				result = result + "End : " + getDates().getSimpleDate(
						getDates().getEarlyEndDate(), getDates().getLateEndDate()) + "<br>\n";
			}
		}


		// Segments? then simple dates

		if (getEventType().equals(EventType.TIMELINE)) {
			SegmentList ourSegs = this.segmentList;
			if ((ourSegs != null) && (ourSegs.getNumberOfSegments() != 0)) {
				// This sorts the timeline's own segment list, so its stored order changes as a
				// side effect of building the summary.
				ourSegs.sortSegmentsByStart(); //sort by start date first
				result = result + "<h2>Segments</h2>\n";
				for (int i=0; i < ourSegs.getNumberOfSegments(); i++) {
					// for each segment, headed by s.getText() then dates
					Segment s = ourSegs.getASegment(i);
					result = result + "<h3>" + escapeHtml(s.getText()) + "</h3>\n";
					result = result + "Start: " + s.getDates().getSimpleDate(
						s.getDates().getEarlyStartDate(), s.getDates().getLateStartDate()) + "<br>\n";
					result = result + "End: " + s.getDates().getSimpleDate(
						s.getDates().getEarlyEndDate(), s.getDates().getLateEndDate()) + "<br>\n";
				}
			}
		}


		// Description

		String tmp = getDescription();
		// Only a non-blank description is shown, and links are listed only inside that branch. An
		// event with links but no description shows no links.
		if ((!tmp.isEmpty()) && (!tmp.isBlank())) {
			result = result + "<h2>Description</h2>\n";
			// Escaping comes first so the inserted <br> tags survive. The match is the two
			// characters backslash and n, not a newline.
			tmp = escapeHtml(tmp).replace("\\n", "<br>\n");
			result = result + tmp + "<br>\n";

			// Links
			if (getLinks().size() != 0) {
				result = result + "<h2>Links</h2>\n";
				for (int j=0; j<getLinks().size(); j++) {
					result = result + Utils.makeExtLink(getLinks().get(j).getURL(),
							getLinks().get(j).getText()) + "<br>\n";
				}
			}
		}

		// timeline events

		if ((getEventType().equals(EventType.TIMELINE)) && (getTlEventList() != null) &&
				(getTlEventList().getNumberOfEventsOnly() != 0)) {
			result += "<h2>Timeline Events</h2>";
			// For each, we append the event filename to an ./ as the filename
			// and the pop-up has the (flatlined) event name
			for (int j=0; j<getTlEventList().getNumberOfEventsOnly(); j++) {
				Event ourEv = getTlEventList().getEventByIndex(j);
				// The corrected filename serves as the link text, the popup title and the page
				// name. The page "./name.html" is looked up next to the current one.
				String eventName = Utils.correctFilename(ourEv.getName());
				String eventFileName = "./" + eventName + ".html";
				String namePopup = "<a onclick=\"javascript:myPopup('" +
					eventFileName + "', '" + eventName + "',  '" +
						INITIAL_POPUP_WIDTH + "', '" + INITIAL_POPUP_HEIGHT +"')\">" + eventName + "</a>";
				result += namePopup + "<br>\n";



			}
		}

		// Connections. We need to get all possible connections.
		ConnectionData allConnections = mainGUI.getInput().getConnections();
		if (allConnections.getNumberOfConnections() != 0) {
			// The Connections heading appears only when at least one incoming or outgoing
			// connection exists.
			if ((allConnections.getConnectedEvents(this, ConnectionData.Direction.INCOMING).getNumberOfConnections() != 0) ||
				(allConnections.getConnectedEvents(this, ConnectionData.Direction.OUTGOING).getNumberOfConnections() != 0)) {
				result = result + "<h2>Connections</h2>\n";
				ConnectionData inConnections = allConnections.getConnectedEvents(this, ConnectionData.Direction.INCOMING);
				inConnections.sortConnectionsByName();
				if (inConnections.getNumberOfConnections() != 0) {
					result = result + "<h3>Incoming</h3>\n";
					for (int i=0; i < inConnections.getNumberOfConnections(); i++) {
						String eventName = Utils.correctFilename(inConnections.
							getConnection(i).getSourceEvent().getName());
						String eventFileName = "./" + eventName + ".html";
						String namePopup = "<a onclick=\"javascript:myPopup('" +
							eventFileName + "', '" + eventName + "',  '" +
							INITIAL_POPUP_WIDTH + "', '" + INITIAL_POPUP_HEIGHT +"')\">" + eventName + "</a>";
						result = result + "<strong> from </strong>" + namePopup +
								" : " + escapeHtml(inConnections.getConnection(i).getName()).replace("\\n"," ") + "\n";
						result = result + "<blockquote>" + escapeHtml(inConnections.getConnection(i).getDescription()).replace("\\n", "<br>") + "</blockquote>\n";
					}
				}

				ConnectionData outConnections = allConnections.getConnectedEvents(this, ConnectionData.Direction.OUTGOING);
				outConnections.sortConnectionsByName();
				if (outConnections.getNumberOfConnections() != 0) {
					result = result + "<h3>Outgoing</h3>\n";
					for (int i=0; i < outConnections.getNumberOfConnections(); i++) {
						String eventName = Utils.correctFilename(outConnections.getConnection(i).getDestEvent().getName());
						String eventFileName = "./" + eventName + ".html";
						String namePopup = "<a onclick=\"javascript:myPopup('" +
							eventFileName + "', '" + eventName + "',  '" +
							INITIAL_POPUP_WIDTH + "', '" + INITIAL_POPUP_HEIGHT +"')\">" + eventName + "</a>";
						result = result + "<strong> to </strong>" + namePopup +
								" : " + escapeHtml(outConnections.getConnection(i).getName()).replace("\\n"," ") + "<br>\n";
						result = result + "<blockquote>" + escapeHtml(outConnections.getConnection(i).getDescription()).replace("\\n", "<br>") + "</blockquote>\n";
					}
				}
			}
		}
		return result;
	}

	/* Encodes characters that have a meaning in HTML */
	private static String escapeHtml(String s) {
		// Null passes through unchanged. For example, a<b & 'c' becomes a&lt;b &amp; &#39;c&#39;.
		if (s == null) return null;
		StringBuilder sb = new StringBuilder(s.length());
		for (char c : s.toCharArray()) {
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}


}
