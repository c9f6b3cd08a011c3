package dordaNex;

import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.time.LocalDate;

import org.json.JSONWriter;

/**
 * This class represents a Connection between an EventTimeLine point (a source event) and either
 * another point (a destination event) on the same EventTimeLine, an event on another EventTimeLine,
 * or the centre of another EventTimeLine
 */
class Connection extends CommonData {

    /**
     * Each display option arrives as a two-value enum and is turned into a boolean in the
     * constructor. A null argument throws a NullPointerException at the equals call there.
     */
    enum ShowNameAtSrc {
        NAME_AT_SRC,
        NO_NAME_AT_SRC,
    }

    enum ShowNameAtDst {
        NAME_AT_DST,
        NO_NAME_AT_DST,
    }

    enum LineType {
        DIRECT,
        WAVY,
        HELIX,
    }

    enum FwdArrow {
        FWD_ARROW,
        NO_FWD_ARROW,
    }

    enum DashType {
        PLAIN,
        DOT,
        DASH,
        DOT_DASH,
    }

    enum Curve {
        CURVED,
        STRAIGHT,
    }

    enum BckArrow {
        BCK_ARROW,
        NO_BCK_ARROW,
    }

    /* Class-specific final data. */
    static final Point2D.Double INITIAL_CON_NAME_SRC = new Point2D.Double(20.0, 20.0);
    /**
     * The destination label starts at the same (20, 20) offset as the source label.
     */
    static final Point2D.Double INITIAL_CON_NAME_DST = new Point2D.Double(20.0, 20.0);
    /* Connection stuff */
    // three parts: source part, index, destination part
    private Event cSrcEvent;
    /**
     * The destination may be an event or a timeline. ConnectionData checks the TIMELINE event type
     * to tell them apart.
     */
    private Event cDstEvent;
    /**
     * This is the last part of the ID from getID. Two connections between the same pair of events
     * get different IDs only if their indexes differ.
     */
    private String index;
    /**
     * Early and late dates for each end, any of which may be null. A non-null early date marks
     * that end as attached to a timeline point.
     */
    private Dates dates;

    // fields for drawing
    private LineType cLineType;
    private DashType cDashType;
    private boolean cArrowForward;
    private boolean cArrowBack;
    private boolean cCurve;
    /**
     * These are boxed Doubles, so they may be null. toJSON writes them as they are.
     */
    private Double cBezCtrlX;
    private Double cBezCtrlY;

    private boolean cShowAtSrc; // Controls whether the source end label (the name) is displayed
    private Point2D.Double posNameSource; // position of the name label

    private boolean cShowAtDst; // Controls whether the destination end label (the name) is displayed
    private Point2D.Double posNameDestination; // position of the name label

    // mouse click detection fields
    private Path2D clickPath; // This is the path of the connection including the bezier curve part
    /**
     * The drawing code fills in the click path and label bounds. While they are null, the
     * isClicked* tests return false.
     */
    private Rectangle2D boundsNameSource; // This is the rectangle of the label for the name of the connection
    // at the source
    private Rectangle2D boundsNameDestination; // This is the rectangle of the label for the name of the connection
    // at the destination

    // selection states
    private boolean srcNameSelected;
    private boolean dstNameSelected;

    /**
     * Make a new connection.
     * 
     * @param index
     * @param name
     * @param color
     * @param source
     * @param srcEarlyDate
     * @param srcLateDate
     * @param dest
     * @param dstEarlyDate
     * @param dstLateDate
     * @param linetype
     * @param dashtype
     * @param arrowForward
     * @param arrowBack
     * @param curve
     * @param ctrlX
     * @param ctrlY
     * @param showAtSrc
     * @param posSrc
     * @param showAtDst
     * @param posDst
     */
    Connection(String index, String name, String color, Event source, LocalDate srcEarlyDate, LocalDate srcLateDate,
            Event dest, LocalDate dstEarlyDate,
            LocalDate dstLateDate, LineType linetype, DashType dashtype, FwdArrow arrowForward, BckArrow arrowBack,
            Curve curve, Double ctrlX, Double ctrlY,
            ShowNameAtSrc showAtSrc, Point2D.Double posSrc, ShowNameAtDst showAtDst, Point2D.Double posDst) {

        // CommonData keeps the name and colour.
        super(name, color); // store the name and colour

        this.index = index;

        // Connection-specific stuff
        cSrcEvent = source;
        cDstEvent = dest;

        // toJSON leaves out the keys for any of these four dates that are null.
        this.dates = new Dates(srcEarlyDate, srcLateDate, dstEarlyDate, dstLateDate);

        cLineType = linetype;
        cDashType = dashtype;
        // Enum values become booleans here. Anything that is not the "on" constant gives false.
        if (arrowForward.equals(FwdArrow.FWD_ARROW)) {
            cArrowForward = true;
        } else if (arrowForward.equals(FwdArrow.NO_FWD_ARROW)) {
            cArrowForward = false;
        } else {
            cArrowForward = false;
        }
        if (arrowBack.equals(BckArrow.BCK_ARROW)) {
            cArrowBack = true;
        } else if (arrowBack.equals(BckArrow.NO_BCK_ARROW)) {
            cArrowBack = false;
        } else {
            cArrowBack = false;
        }
        if (curve.equals(Curve.CURVED)) {
            cCurve = true;
        } else if (curve.equals(Curve.STRAIGHT)) {
            cCurve = false;
        } else {
            cCurve = false;
        }

        cBezCtrlX = ctrlX;
        cBezCtrlY = ctrlY;

        if (showAtSrc.equals(ShowNameAtSrc.NAME_AT_SRC)) {
            cShowAtSrc = true;
        } else if (showAtSrc.equals(ShowNameAtSrc.NO_NAME_AT_SRC)) {
            cShowAtSrc = false;
        } else {
            cShowAtSrc = false;
        }
        // This stores the given Point2D itself, so later changes to it move the label. toJSON
        // reads X and Y from it, so it must be non-null before saving.
        this.posNameSource = posSrc;
        if (showAtDst.equals(ShowNameAtDst.NAME_AT_DST)) {
            cShowAtDst = true;
        } else if (showAtDst.equals(ShowNameAtDst.NO_NAME_AT_DST)) {
            cShowAtDst = false;
        } else {
            cShowAtDst = false;
        }
        this.posNameDestination = posDst;
    }

    public Event getSourceEvent() {
        return cSrcEvent;
    }

    public void setSourceEvent(Event sourceEvent) {
        this.cSrcEvent = sourceEvent;
    }

    /**
     * Is this source attached to a timeline point?
     * 
     * @return 1 for true; 0 for false
     */
    public int getSourceTimelinePoint() {
        // This returns an int rather than a boolean. Only the early date counts, so a source with
        // just a late date gives 0.
        if (this.dates.getSrcEarlyDate() != null) {
            return 1;
        }
        return 0;
    }

    /**
     * Is this destination attached to a timeline point?
     * 
     * @return 1 for true; 0 for false
     */
    public int getDestTimelinePoint() {
        if (this.dates.getDstEarlyDate() != null) {
            return 1;
        }
        return 0;
    }

    public Event getDestEvent() {
        return cDstEvent;
    }

    public void setDestEvent(Event destEvent) {
        this.cDstEvent = destEvent;
    }

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public Dates getDates() {
        return this.dates;
    }

    /**
     * The ID is source name, destination name and index joined by "-". For example, source "A",
     * destination "B" and index "2" give "A-B-2". Both events must be non-null.
     */
    public String getID() {
        return cSrcEvent.getName() + "-" + cDstEvent.getName() + "-" + getIndex();
    }

    /**
     * The same parts in a readable form, e.g. "A -> B :2", passed through Utils.flatline.
     */
    public String getNiceID() {
        String tmp = cSrcEvent.getName() + " -> " + cDstEvent.getName() + " :" + getIndex();
        return (Utils.flatline(tmp));
    }

    /**
     * Makes an ID from a source event name, connection index and end event name.
     * 
     * @param src
     * @param idx
     * @param dst
     * @return a connection ID
     */
    public static String makeID(String src, String idx, String dst) {
        // The parameters come in the order source, index, destination. The result uses getID's
        // order of source, destination, index, so makeID("A", "2", "B") gives "A-B-2".
        return src + "-" + dst + "-" + idx;
    }

    /* Connection-specific stuff for drawing on the Time Line panel */
    public LineType getLineType() {
        return cLineType;
    }

    public void setLineType(LineType lineType) {
        this.cLineType = lineType;
    }

    public DashType getDashType() {
        return cDashType;
    }

    public void setDashType(DashType dashType) {
        this.cDashType = dashType;
    }

    public boolean getArrowForward() {
        return cArrowForward;
    }

    public void setArrowForward(boolean arrowForward) {
        this.cArrowForward = arrowForward;
    }

    public boolean getArrowBack() {
        return cArrowBack;
    }

    public void setArrowBack(boolean arrowBack) {
        this.cArrowBack = arrowBack;
    }

    public boolean getCurve() {
        return cCurve;
    }

    public void setCurve(boolean curve) {
        this.cCurve = curve;
    }

    public Double getBezCtrlX() {
        return cBezCtrlX;
    }

    public void setBezCtrlX(Double bezCtrlX) {
        this.cBezCtrlX = bezCtrlX;
    }

    public Double getBezCtrlY() {
        return cBezCtrlY;
    }

    public void setBezCtrlY(Double bezCtrlY) {
        this.cBezCtrlY = bezCtrlY;
    }

    public Path2D getClickPath() {
        return clickPath;
    }

    public void setClickPath(Path2D path) {
        this.clickPath = path;
    }

    /**
     * Is the connection near the mouse location specified (within 5 pixels)?
     * 
     * @param mouseX - location of mouse
     * @param mouseY - location of mouse
     * @return boolean whether clicked or not
     */
    public boolean isClickedConnection(double mouseX, double mouseY) {
        // This builds a 5 by 5 box centred on the mouse. A click at (100, 100) tests the box from
        // (97.5, 97.5) to (102.5, 102.5), so the path must pass within 2.5 pixels on each axis.
        double mouseW = 5.0;
        Rectangle2D mouseR = new Rectangle2D.Double(mouseX - mouseW / 2, mouseY - mouseW / 2, mouseW, mouseW);
        // A connection not yet drawn has no path and cannot be clicked.
        if (getClickPath() != null && getClickPath().intersects(mouseR)) {
            return true;
        }
        return false;
    }

    /**
     * Is the connection name at the source near the mouse location specified
     * (within 5 pixels)?
     * 
     * @param mouseX - location of mouse
     * @param mouseY - location of mouse
     * @return boolean whether clicked at source name or not
     */
    public boolean isClickedSrcName(double mouseX, double mouseY) {
        // Same 5 by 5 box as isClickedConnection, tested against the source label bounds.
        double mouseW = 5.0;
        Rectangle2D mouseR = new Rectangle2D.Double(mouseX - mouseW / 2, mouseY - mouseW / 2, mouseW, mouseW);
        if (getBoundsNameSource() != null && getBoundsNameSource().intersects(mouseR)) {
            return true;
        }
        return false;
    }

    /**
     * Is the connection name at the destination near the mouse location specified
     * (within 5 pixels)?
     * 
     * @param mouseX - location of mouse
     * @param mouseY - location of mouse
     * @return boolean
     */
    public boolean isClickedDstName(double mouseX, double mouseY) {
        // Same 5 by 5 box, tested against the destination label bounds.
        double mouseW = 5.0;
        Rectangle2D mouseR = new Rectangle2D.Double(mouseX - mouseW / 2, mouseY - mouseW / 2, mouseW, mouseW);
        if (getBoundsNameDestination() != null && getBoundsNameDestination().intersects(mouseR)) {
            return true;
        }
        return false;
    }

    /**
     * Returns the source event's name. It is the first sort key in
     * ConnectionData.sortConnectionsByID.
     */
    public String getSrcEvTlName() {
        return cSrcEvent.getName();
    }

    public String getDstEvTlName() {
        return cDstEvent.getName();
    }

    public boolean getShowAtSrc() {
        return cShowAtSrc;
    }

    public void setShowAtSrc(boolean cShowAtSrc) {
        this.cShowAtSrc = cShowAtSrc;
    }

    public Point2D.Double getPosNameSource() {
        return posNameSource;
    }

    public void setPosNameSource(Point2D.Double posNameSource) {
        this.posNameSource = posNameSource;
    }

    public Rectangle2D getBoundsNameSource() {
        return boundsNameSource;
    }

    public void setBoundsNameSource(Rectangle2D boundsNameSource) {
        this.boundsNameSource = boundsNameSource;
    }

    public boolean getShowAtDst() {
        return cShowAtDst;
    }

    public void setShowAtDst(boolean cShowAtDst) {
        this.cShowAtDst = cShowAtDst;
    }

    public Point2D.Double getPosNameDestination() {
        return posNameDestination;
    }

    public void setPosNameDestination(Point2D.Double posNameDestination) {
        this.posNameDestination = posNameDestination;
    }

    public Rectangle2D getBoundsNameDestination() {
        return boundsNameDestination;
    }

    public void setBoundsNameDestination(Rectangle2D boundsNameDestination) {
        this.boundsNameDestination = boundsNameDestination;
    }

    /**
     * Set whether the name at source is selected
     * 
     * @param n
     */
    public void setSrcNameSelected(boolean n) {
        srcNameSelected = n;
    }

    /**
     * Is the name at source selected?
     * 
     * @return boolean
     */
    public boolean getSrcNameSelected() {
        return srcNameSelected;
    }

    /**
     * Set whether the name at destination is selected.
     * 
     * @param n
     */
    public void setDstNameSelected(boolean n) {
        dstNameSelected = n;
    }

    /**
     * Is the name at destination selected?
     * 
     * @return boolean
     */
    public boolean getDstNameSelected() {
        return dstNameSelected;
    }

    /**
     * Write out connection and its setting in JSON format.
     *
     * @param writer  the JSONWriter writing to file
     * @param mainGUI the main GUI, source of all the data to be written
     */
    public void toJSON(JSONWriter writer, CDgui mainGUI) {
        // output order
        writer.object()
                .key("index").value(this.getIndex())
                .key("name").value(this.getName())
                .key("colour").value(this.getColor())
                .key("sourceEvent").value(this.getSourceEvent().getName());

        // Each date key is written only when that date is set, so a reader must treat all four as
        // optional.
        if (this.getDates().getSrcEarlyDate() != null) {
            writer.key("sourceEarlyDate").value(Utils.dayFormatterOut.format(this.getDates().getSrcEarlyDate()));
        }
        if (this.getDates().getSrcLateDate() != null) {
            writer.key("sourceLateDate").value(Utils.dayFormatterOut.format(this.getDates().getSrcLateDate()));
        }
        writer.key("destinationEvent").value(this.getDestEvent().getName());
        if (this.getDates().getDstEarlyDate() != null) {
            writer.key("destinationEarlyDate").value(Utils.dayFormatterOut.format(this.getDates().getDstEarlyDate()));
        }
        if (this.getDates().getDstLateDate() != null) {
            writer.key("destinationLateDate").value(Utils.dayFormatterOut.format(this.getDates().getDstLateDate()));
        }
        // The label positions must be non-null here, since getX and getY are called on them.
        writer.key("lineType").value(this.getLineType())
                .key("dashType").value(this.getDashType())
                .key("arrowForward").value(this.getArrowForward())
                .key("arrowBack").value(this.getArrowBack())
                .key("curve").value(this.getCurve())
                .key("bezierCtrlX").value(this.getBezCtrlX())
                .key("bezierCtrlY").value(this.getBezCtrlY())
                .key("showAtSource").value(this.getShowAtSrc())
                .key("srcPosX").value(this.getPosNameSource().getX())
                .key("srcPosY").value(this.getPosNameSource().getY())
                .key("showAtDestination").value(this.getShowAtDst())
                .key("dstPosX").value(this.getPosNameDestination().getX())
                .key("dstPosY").value(this.getPosNameDestination().getY());

        // Metadata is written before endObject so that it goes inside this connection's JSON
        // object.
        this.metaDataToJSON(writer, mainGUI);

        writer.endObject();
    }
}
