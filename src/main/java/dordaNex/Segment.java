package dordaNex;

import java.awt.geom.Rectangle2D;

import org.json.JSONWriter;

// segment objects, i.e. small bits of timeline
class Segment {

	// attributes

	private Event timeline;
	/**
	 * Display name; setText applies no trimming or default.
	 */
	private String text; // SVG annotation name
	private String colorFG; // SVG segment foreground (name & boundary lines)
	private String colorOuterStart; // SVG segment outer background, start colour
	private String colorOuterEnd; // SVG segment outer background, end colour
	private String colorInner; // SVG segment inner background solid colour
	private Dates dates; // start/end dates used to place segment in time/space
	private int line; // line no. (in SVG) to avoid overlaps

	private Rectangle2D nameBounds; // the bounding box around the name
	private SegmentEditor editor; // the editor for this segment

	// constructors

	Segment(Preferences prefs, Event tl, String tx, String cfg, String cbgos, String cbgoe, String cbgi, Dates datesIn,
			int line) {
		// Colour arguments that are null or empty fall back to the preference defaults here only;
		// the colour setters store whatever they are given.
		timeline = tl;
		text = tx;
		// if the colour strings are blank, use the defaults
		if (cfg != null && !cfg.equals("")) {
			colorFG = cfg;
		} else {
			colorFG = prefs.defaultSegFG;
		}
		if (cbgos != null && !cbgos.equals("")) {
			colorOuterStart = cbgos;
		} else {
			colorOuterStart = prefs.defaultSegBGouterStart;
		}
		if (cbgoe != null && !cbgoe.equals("")) {
			colorOuterEnd = cbgoe;
		} else {
			colorOuterEnd = prefs.defaultSegBGouterEnd;
		}
		if (cbgi != null && !cbgi.equals("")) {
			colorInner = cbgi;
		} else {
			// The inner colour falls back to defaultBGinner, not a segment-specific default.
			colorInner = prefs.defaultBGinner;
		}
		dates = datesIn;
		this.line = line;
	}

// getters and setters for the above instance variables

	// get/set the name
	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	// get/set the name's foreground colour
	public String getColorFG() {
		return colorFG;
	}

	public void setColorFG(String color) {
		this.colorFG = color;
	}

	// get/set the segment's outer BG start colour
	public String getColorOuterStart() {
		return colorOuterStart;
	}

	public void setColorOuterStart(String colorOuterStart) {
		this.colorOuterStart = colorOuterStart;
	}

	// get/set the segment's outer BG end colour
	public String getColorOuterEnd() {
		return colorOuterEnd;
	}

	public void setColorOuterEnd(String colorOuterEnd) {
		this.colorOuterEnd = colorOuterEnd;
	}

	// get/set the segment's inner BG colour
	public String getColorInner() {
		return colorInner;
	}

	public void setColorInner(String colorInner) {
		this.colorInner = colorInner;
	}

	// get/set the segment's start/end dates
	public void setDates(Dates newDates) {
		dates = newDates;
	}

	public Dates getDates() {
		return dates;
	}
	
	// get/set the segment's line (used in SVG where segments can occupy multiple lines)
	public void setLine(int l) {
		line = l;
	}
	
	public int getLine() {
		return line;
	}

	// get/set the segment's name bounds ("hotspot")
	public Rectangle2D getNameBounds() {
		return nameBounds;
	}

	public void setNameBounds(Rectangle2D nameBounds) {
		this.nameBounds = nameBounds;
	}
	
	/**
	 * Given a point on the screen (usually the last mouse click),
	 * determines if it falls inside the hotspot for this segment
	 * @param mouseX where the mouse clicked
	 * @param mouseY
	 * @return whether the segment hotspot was clicked
	 */
	public boolean isClickedSegment(double mouseX, double mouseY) {
		// With no bounds recorded yet, nothing counts as a click, so an undrawn segment can't be
		// selected.
		if (nameBounds != null && nameBounds.contains(mouseX, mouseY)) {
			// if we clicked on the segment display name AND SVG has drawn this
			// we've got the segment we want to open a window about
			return true;
		} else {
			return false;
		}
	}

	// get the segment's timeline
	public Event getTimeline() {
		return timeline;
	}
	
	// Get the Editor for this segment
	public SegmentEditor getEditor() {
		return editor;
	}
	
	public void setEditor(SegmentEditor editor) {
		this.editor = editor;
	}
	
	// convert Segment to JSON
	public void toJSON(JSONWriter writer, CDgui mainGUI) {
		// getDates() and the earliest start date must be non-null, as both are formatted
		// unconditionally below.
		writer.object().key("timeline").value(getTimeline().getName()).key("text") .value(getText())
		.key("colour").value(getColorFG()).key("colourBGouterStart").value(getColorOuterStart())
		.key("colourBGouterEnd").value(getColorOuterEnd()).key("colourBGinner").value(getColorInner());
		writer.key("earliestStartDate").value(Utils.dayFormatterOut.format(getDates().getEarlyStartDate()));
		// Null optional dates are omitted entirely rather than written as null, so readers must
		// treat missing keys as absent dates.
		if (getDates().getLateStartDate() != null) { // optional latest start date
			writer.key("latestStartDate").value(Utils.dayFormatterOut.format(getDates().getLateStartDate()));
		}
		if (getDates().getEarlyEndDate() != null) { // optional earliest end date
			writer.key("earliestEndDate").value(Utils.dayFormatterOut.format(getDates().getEarlyEndDate()));
		}
		if (getDates().getLateEndDate() != null) { // optional latest end date
			writer.key("latestEndDate").value(Utils.dayFormatterOut.format(getDates().getLateEndDate()));
		}
		// endObject closes the object opened by object() above; both must stay paired or the
		// writer rejects later output.
		writer.key("line").value(getLine()).endObject();
	}
	
}
