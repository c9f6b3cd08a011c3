/*
 * Pairs a display name with an AWT Color so that palette entries can be shown and looked up by
 * name. Both values are set once in the constructor, and neither has a setter.
 */
package dordaNex;

import java.awt.Color;

/*==============================================================================
 * Class PaletteColor - one named color of the Palette.
 *============================================================================*/

class PaletteColor {
	private String name;
	private Color color;

/*--------------------------------------------------------------------------
 * Constructor
 *------------------*/
	PaletteColor (String nameIn, Color colorIn) {
		name  = nameIn;
		color = colorIn;
	}

/*--------------------------------------------------------------------------
 * Getters
 *---------------*/
	public String getName() {
		return name;
	}

	public Color getColor() {
		return color;
	}
}
