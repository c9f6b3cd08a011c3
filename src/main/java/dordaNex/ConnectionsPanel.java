/*
 * Shows, in a two-column read-only table, the connections of one event in one direction, incoming
 * or outgoing. The constructor builds the table model and the table, then fills it through
 * updateConnectionTable. That method filters the full connection list with
 * ConnectionData.getConnectedEvents, sorts the result and adds one row per connection. It also
 * tells the owning EventEditor whether its delete control for that direction should be enabled.
 * Table row i always refers to element i of ourConnectionList, so the double-click handler and the
 * selection getters map rows straight back to Connection objects.
 */
package dordaNex;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;

class ConnectionsPanel extends JPanel {
    private static final long serialVersionUID = 1L;
    private CDgui ourGUI;
    private DefaultTableModel connectionTableModel = null;
    private JTable connectionTable = null;
    /**
     * Replaced on every updateConnectionTable call; row positions in the table match positions in
     * this list, since no row sorter is installed.
     */
    private ConnectionData ourConnectionList; // All the connections attached to an Event (incoming or outgoing,
                                              // depending upon value of "direction")
    private Event ourEv; // The event in question for this set of connections
    private ConnectionData.Direction direction; // The direction of the connection being examined - INCOMING or OUTGOING
    private EventEditor ourEventEditor; // Link back to the editor containing this panel
    private JScrollPane connectionScroll;

    ConnectionsPanel(CDgui mainGUI, EventEditor evEdIn, ConnectionData allConnectionList, Event currentEvent,
            ConnectionData.Direction dir) {

        super();

        this.ourGUI = mainGUI;
        this.ourEventEditor = evEdIn;
        this.ourEv = currentEvent;
        this.direction = dir;

        this.setLayout(new BorderLayout());

        // Table arrangements
        String[] connectionHeader = { dir.equals(ConnectionData.Direction.INCOMING) ? "Source" : "Destination", "Name" };
        // Starts with zero rows and two columns. Because every cell is non-editable, a
        // double-click on a row is not taken as the start of a cell edit and can open the
        // connection editor instead.
        connectionTableModel = new DefaultTableModel(0, 2) {
            private static final long serialVersionUID = 1L;

            @Override
            public boolean isCellEditable(int row, int column) {
                // Disallow editing of all cells.
                return false;
            }
        };

        connectionTableModel.setColumnIdentifiers(connectionHeader);

        connectionTable = new JTable(connectionTableModel) {
            private static final long serialVersionUID = 1L;
            private Border outside = new MatteBorder(1, 0, 1, 0, Color.RED);
            private Border inside = new EmptyBorder(0, 1, 0, 1);
            private Border highlight = new CompoundBorder(outside, inside);
            private Border noHighlight = new EmptyBorder(0, 1, 0, 1);

            // A selected row gets a red line above and below it. Unselected cells keep the same
            // 1-pixel side padding, so the text does not shift when the selection changes.
            @Override
            public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
                Component c = super.prepareRenderer(renderer, row, column);
                JComponent jc = (JComponent) c;
                if (isRowSelected(row)) {
                    jc.setBorder(highlight);
                } else {
                    jc.setBorder(noHighlight);
                }
                return c;
            }
        };

        connectionTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        connectionScroll = new JScrollPane(connectionTable);
        connectionScroll.setPreferredSize(new Dimension(450, 150));

        // Nothing needs clearing here, because the model was just created empty.
        updateConnectionTable(allConnectionList, false, this.direction, null);

        this.add(connectionScroll, BorderLayout.CENTER);

        connectionTable.getColumnModel().getColumn(0).setPreferredWidth(200); // first column wider
        connectionTable.setToolTipText("Double-click a row to open the connection editor.");

        // Mouse listener for row = connection selected
        connectionTable.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent mouseEvent) {
                JTable table = (JTable) mouseEvent.getSource();
                Point point = mouseEvent.getPoint();
                int row = table.rowAtPoint(point);
                // The clicked row must be a real row (rowAtPoint gives -1 outside them) and some
                // row must be selected. That row is then used as an index into ourConnectionList.
                if (mouseEvent.getClickCount() == 2 && table.getSelectedRow() != -1 && row != -1) {
                    // If user double-clicks on connection, then open connection editor unless there
                    // is already one open for this connection, in which case open that.
                    Connection clickedCn = ourConnectionList.getConnection(row);
                    ourGUI.showOrOpenCn(clickedCn);
                } // if double-click
            } // mousePressed
        });

    }

    public void updateConnectionTable(ConnectionData allConnections, boolean clear, ConnectionData.Direction src,
            String selected) {

        // A refresh must pass true; otherwise the new rows are appended after the old ones and no
        // longer line up with the freshly rebuilt ourConnectionList.
        if (clear) {
            connectionTableModel.setRowCount(0);
        }

        // Any value other than INCOMING is handled as OUTGOING. An empty filtered list disables
        // the matching delete control in the editor.
        if (src.equals(ConnectionData.Direction.INCOMING)) {
            ourConnectionList = allConnections.getConnectedEvents(ourEv, ConnectionData.Direction.INCOMING);
            if (ourConnectionList.getNumberOfConnections() == 0) {
                ourEventEditor.enDisableDeleteIncoming(false);
            } else {
                ourEventEditor.enDisableDeleteIncoming(true);
            }
        } else {
            ourConnectionList = allConnections.getConnectedEvents(ourEv, ConnectionData.Direction.OUTGOING);
            if (ourConnectionList.getNumberOfConnections() == 0) {
                ourEventEditor.enDisableDeleteOutgoing(false);
            } else {
                ourEventEditor.enDisableDeleteOutgoing(true);
            }
        }
        // Sort connections by ID
        ourConnectionList.sortConnectionsByName();
        // Rows are added in the sorted list order, which keeps row i and connection i aligned. The
        // first column shows the far-end event: the source for incoming connections, the
        // destination for outgoing ones.
        for (int i = 0; i < ourConnectionList.getNumberOfConnections(); i++) {
            if (src.equals(ConnectionData.Direction.INCOMING)) {
                connectionTableModel.addRow(new Object[] {
                        Utils.flatline(ourConnectionList.getConnection(i).getSourceEvent().getName()),
                        Utils.flatline(ourConnectionList.getConnection(i).getName()) });
            } else {
                connectionTableModel.addRow(new Object[] {
                        Utils.flatline(ourConnectionList.getConnection(i).getDestEvent().getName()),
                        Utils.flatline(ourConnectionList.getConnection(i).getName()) });
            }
        }
        this.revalidate();
        this.repaint();
    }

    /**
     * Returns -1 when no row is selected.
     */
    public int getSelectedConnectionIndex() {
        return connectionTable.getSelectedRow();
    }

    /**
     * Maps each selected row to its connection. With no selection, it returns an empty array.
     */
    public Connection[] getSelectedConnections() {
        int[] rows = connectionTable.getSelectedRows();
        Connection[] result = new Connection[rows.length];
        for (int i = 0; i < rows.length; i++) {
            result[i] = ourConnectionList.getConnection(rows[i]);
        }
        return (result);
    }

}
