package dordaNex;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONWriter;

/**
 * Stores and provides access to connections from/to an event.
 */
class ConnectionData {
    /**
     * One list of connections. getConnections hands out this same list, so changes a caller makes
     * to it show here.
     */
    private List<Connection> connections = new ArrayList<>();

    /**
     * Used to sort a list of connections on their ID.
     */
    private class NameSorter implements Comparator<Connection> {
        /**
         * This compares whole IDs (source-destination-index) without regard to case. So
         * sortConnectionsByName orders first by source event name, not by the connection's own
         * name.
         */
        @Override
        public int compare(Connection o1, Connection o2) {
            return o1.getID().compareToIgnoreCase(o2.getID());
        }
    }

    public enum Direction {
        INCOMING,
        OUTGOING,
    }

    public ConnectionData() {
    }

    /**
     * Add a connection to the set of connections
     * 
     * @param con The connection to add
     */
    public void addConnection(Connection con) {
        connections.add(con);
    }

    /**
     * Get the set of all connections
     * 
     * @return List<Connection> All the connections
     */
    public List<Connection> getConnections() {
        return connections;
    }

    /**
     * Get the number of the connections
     * 
     * @return Int The number of connections
     */
    public int getNumberOfConnections() {
        return connections.size();
    }

    /**
     * Get the requested connection from the list.
     * 
     * @param i
     * @return Connection The i-th Connection
     */
    public Connection getConnection(int i) {
        // An index outside 0 to size-1 throws IndexOutOfBoundsException.
        return connections.get(i);
    }

    /**
     * Find a connection based on its ID
     * 
     * @param id
     * @return Connection The matching connection, or null if there is none
     */
    public Connection getConnectionByID(String id) {
        for (int i = 0; i < connections.size(); i++) {
            // This needs an exact, case-sensitive ID match and returns the first one found.
            // NameSorter, by contrast, ignores case.
            if (connections.get(i).getID().equals(id)) {
                return getConnection(i);
            }
        }
        return null;
    }

    /**
     * Remove a particular connection
     * 
     * @param con Connection to be deleted
     * @return boolean True if the connection was found and deleted
     */
    public Boolean deleteConnection(Connection con) {
        // This removes only the first occurrence of the connection.
        return connections.remove(con);
    }

    /**
     * Sorts the set of connections by ID, ignoring case
     */
    public void sortConnectionsByName() {
        if (connections == null || connections.size() == 0) {
            return;
        }
        connections.sort(new NameSorter());
    }

    /**
     * Sorts the set of connection by their IDs
     */
    public void sortConnectionsByID() {
        // Sorts by source name, then index, then destination name, all as Strings. Index "10"
        // therefore sorts before index "2".
        if (connections == null || connections.size() == 0) {
            return;
        }
        // Sort on three sub-fields of the ID
        Collections.sort(connections,
                Comparator.comparing(Connection::getSrcEvTlName)
                        .thenComparing(Connection::getIndex)
                        .thenComparing(Connection::getDstEvTlName));
    }

    /**
     * Get all attached connections that are outgoing from or
     * incoming to an event.
     * 
     * @param ev The event whose connections come From or go To
     * @param dir The direction of the connections - INCOMING or OUTGOING
     * @return ConnectionData The matching connections
     */
    public ConnectionData getConnectedEvents(Event ev, ConnectionData.Direction dir) {
        // go through all connections
        ConnectionData result = new ConnectionData();
        // Only the requested direction is checked for each connection. The result holds the same
        // Connection objects, not copies.
        for (Connection connection : connections) {
            if (dir.equals(Direction.INCOMING)) {
                if (connection.getDestEvent() != null && connection.getDestEvent().equals(ev)) {
                    result.addConnection(connection);
                }
            }
            if (dir.equals(Direction.OUTGOING)) {
                if (connection.getSourceEvent() != null && connection.getSourceEvent().equals(ev)) {
                    result.addConnection(connection);
                }
            }
        }
        return result;
    }

    /**
     * Describe all connections to/from an event, one per line.
     * 
     * @param ev Event to check.
     * @return String List of connection descriptions
     */
    public String getConnectedEvTlNamesOfEvent(Event ev) {
        // Each matching connection gives one line: "<index> to event <name>", "<index> to timeline
        // <name>" or "<index> from event <name>". An empty string means no connection touches the
        // event.
        String result = "";
        String thisCnIndex;
        for (Connection connection : connections) {
            thisCnIndex = connection.getIndex();
            String tmp = "";
            if (connection.getSourceEvent() != null && connection.getSourceEvent().equals(ev)
                    && connection.getDestEvent() != null) {
                // A connection whose destination is not yet set gives no line here.
                if (!connection.getDestEvent().getEventType().equals(CommonData.EventType.TIMELINE)) {
                    tmp += thisCnIndex + " to event " + connection.getDestEvent().getName();
                } else {
                    tmp += thisCnIndex + " to timeline " + connection.getDestEvent().getName();
                }
            }
            if (connection.getDestEvent() != null && connection.getDestEvent().equals(ev)) {
                tmp += thisCnIndex + " from event " + connection.getSourceEvent().getName();
            }
            if (!tmp.equals("")) {
                result += tmp + "\n";
            }
        }
        return result;
    }

    /**
     * Get the earliest start date from the set of all connections.
     * 
     * @return LocalDate The earliest start date
     */
    public LocalDate getEarliestStartDate() {
        LocalDate minimumStartDate = null;
        // The result is also null when no shown connection has any early date.
        if (connections.size() == 0) {
            return null;
        }
        // go through all connections
        for (Connection connection : connections) {
            // Only shown connections count. The early dates of both ends are compared and late
            // dates are ignored.
            if (connection.isShown() && connection.getDates().getSrcEarlyDate() != null
                    && (minimumStartDate == null
                            || connection.getDates().getSrcEarlyDate().isBefore(minimumStartDate))) {
                minimumStartDate = connection.getDates().getSrcEarlyDate();
            }
            if (connection.isShown() && connection.getDates().getDstEarlyDate() != null
                    && (minimumStartDate == null
                            || connection.getDates().getDstEarlyDate().isBefore(minimumStartDate))) {
                minimumStartDate = connection.getDates().getDstEarlyDate();
            }
        }

        return minimumStartDate;
    }

    /**
     * Get the latest end date from the set of all connections.
     * 
     * @return LocalDate The latest end date
     */
    public LocalDate getLatestEndDate() {
        LocalDate maximumEndDate = null;
        LocalDate tmp;
        if (connections.size() == 0) {
            return null;
        }
        tmp = null;

        // go through all connections
        for (Connection connection : connections) {
            if (connection.isShown()) {
                // Each end uses its late date if it has one and falls back to its early date.
                if (connection.getDates().getSrcLateDate() != null) {
                    tmp = connection.getDates().getSrcLateDate();
                } else if (connection.getDates().getSrcEarlyDate() != null) {
                    tmp = connection.getDates().getSrcEarlyDate();
                }
                if (maximumEndDate == null || (maximumEndDate != null && tmp.isAfter(maximumEndDate))) {
                    maximumEndDate = tmp;
                }

                if (connection.getDates().getDstLateDate() != null) {
                    tmp = connection.getDates().getDstLateDate();
                } else if (connection.getDates().getDstEarlyDate() != null) {
                    tmp = connection.getDates().getDstEarlyDate();
                }
                if (maximumEndDate == null || (maximumEndDate != null && tmp.isAfter(maximumEndDate))) {
                    maximumEndDate = tmp;
                }
            }
        }

        return maximumEndDate;
    }

    /**
     * Write out connections and their settings in JSON format.
     *
     * @param writer
     * @param mainGUI the main GUI, source of all the data to be written
     */
    public void toJSON(JSONWriter writer, CDgui mainGUI) {
        // Exit if either the list of connections is null or it is empty
        if (this.connections == null || this.connections.size() <= 0) {
            return;
        }

        writer.key("connections");
        writer.array();

        for (int i = 0; i < connections.size(); i++) {
            Connection tmpConnection = connections.get(i);
            tmpConnection.toJSON(writer, mainGUI);
        }
        writer.endArray();
    }
}
