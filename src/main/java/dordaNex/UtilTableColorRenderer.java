/*
 * Renders a table cell as a solid block in the Color held by its value, reusing this one label for
 * every cell the table asks for.
 */
package dordaNex;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

class UtilTableColorRenderer extends JLabel implements TableCellRenderer {

	private static final long serialVersionUID = 1L;

    public UtilTableColorRenderer() {
		super();
	}

    @Override
    public Component getTableCellRendererComponent(
                            JTable table, Object value,
                            boolean isSelected, boolean hasFocus,
                            int rowIndex, int vColIndex) {
    	// A value that is not a Color throws ClassCastException.
    	Color cellColor = (Color) value;
        setOpaque(true);
        setBackground(cellColor);
        setForeground(cellColor);
    	
        return this;
    }
}
