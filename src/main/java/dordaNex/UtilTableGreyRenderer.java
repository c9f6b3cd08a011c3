/*
 * Renders a table cell as a solid grey block derived from the Color in its value, for grey
 * printing, with selection and focus ignored.
 */
package dordaNex;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

class UtilTableGreyRenderer extends JLabel implements TableCellRenderer {

	private static final long serialVersionUID = 1L;

    public UtilTableGreyRenderer() {
		super();
	}

    @Override
    public Component getTableCellRendererComponent(
                            JTable table, Object value,
                            boolean isSelected, boolean hasFocus,
                            int rowIndex, int vColIndex) {
    	// Pure blue becomes grey 28 here, because 255 times 0.11 is 28.05, and alpha is kept.
    	Color cellColor = Utils.colorToGrey((Color) value);
        setOpaque(true);
        setBackground(cellColor);
        setForeground(cellColor);
    	
        return this;
    }
}
