package dordaNex;

/**
 * Holds a palette read from a preferences file until it is accepted into or rejected from the main
 * palette.
 */
class PreferencesImport {

	// Holds palette read from Preferences file so it can be used in the
	// import checking process before being used to update the main palette
	private Palette newPalette = new Palette();

	// create new empty palette - called by other code when creating new palette
	public void createEmptyPalette() {
		this.newPalette = new Palette();
	}

	// get palette so that it can be safely added to main (or rejected)
	public Palette getPalette() {
		// Returns the held instance itself, not a copy.
		return newPalette;
	}

	// sort out palette to make sure it can be used in the
	// referencing process later on
	public void updatePaletteAfterRead() {

		// sort it
		newPalette.sortPalette();

	}

}
