package dordaNex;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/* The Palette class has a nested class NameSorter
 * Palette Class definition:
 *   public Palette(); 
 *   public boolean paletteColorExists(String name); 
 *   public PaletteColor getPaletteColorByName(String n);
 *   public Color getColorByName(String n); 
 *   public void addColorToPalette(PaletteColor c);
 *   public void deleteColorByIndex(int i); 
 *   public void replaceColorInPalette(PaletteColor c, int p);
 *   public Palette copyPalette();
 *   public int getSize(); 
 *   public Color getColor(int i);
 *   public String getColorName(int i);
 *   public String getColorHex(int i);
 *   public void sortPalette();
 */

/* The Palette is a set of user defined colors for the timeline. Events are specified in the input
 * file by a string and CD gives these user defined strings a Color to allow the tiles to be easily 
 * identified and the tiles within a row to be colored according to the type of event.
 * Additional colors may be added to the palette by the user. The Palette consists of a list
 * of all the colors and their names.
 */

class Palette {
  /* This Palette's list of colors. It is an array of paletteColor objects which have a color and a String description */
  private List<PaletteColor> paletteColors = new ArrayList<>();
  
  /**
   * Compares names ignoring case. List.sort is stable, so names differing only in case keep their
   * existing order.
   */
  private class NameSorter implements Comparator<PaletteColor> { // used by sortPalette
    @Override
    public int compare(PaletteColor o1, PaletteColor o2) {
      return o1.getName().compareToIgnoreCase(o2.getName());
    }
  }
  
  /* Constructor initializer is of minimal value for the Palette
   */
  
  public Palette() { // default constructor - there will be an addColorToPalette for each color.
  }
  
  /* paletteColorExists
   * Takes a String as input and returns true or false depending on whether
   * a PaletteColor exists with the same name as the input String.
   */
  
  public boolean paletteColorExists(String name) {
    // Matches names case-sensitively, unlike the sort, so "Red" and "red" are different colors.
    for (int i = 0; i < paletteColors.size(); i++) {
      if (paletteColors.get(i).getName().equals(name)) return true;
    }
    return false;    
  }
  
  /* getPaletteColorByname
   */
  
  public PaletteColor getPaletteColorByName(String n) {
    for (int i=0; i < paletteColors.size(); i++) {
      if (paletteColors.get(i).getName().equals(n)) return paletteColors.get(i);
    }
    // An unknown name falls back to the first color. The palette must hold at least one color, or
    // get(0) throws IndexOutOfBoundsException.
    return paletteColors.get(0); // default to the first color if can't find it
  }
  
  /* getColorByName
   */
  
  public Color getColorByName(String n) {
    for (PaletteColor pc : paletteColors) {
      if (pc.getName().equals(n)) return pc.getColor();
    }
    // Same fallback and the same need for a non-empty palette.
    return paletteColors.get(0).getColor(); // default to the first color if can't find it
  }
  
  /* addColorToPalette adds a single color to the current palette
   */  
  
  public void addColorToPalette(PaletteColor c) {
    // Names are not checked, so duplicates can be added. Name lookups return the first match.
    paletteColors.add(c);    
  }
  
  /* deleteColorByIndex deletes a color by its position in the list
   */
  
  public void deleteColorByIndex(int i) {
    // Later colors move down one index.
    paletteColors.remove(i);
  }
  
  /* replaceColorInPalette replaces an existing color at position p
   */
  
  public void replaceColorInPalette(PaletteColor c, int p) {
    // p must be an existing index from 0 to getSize()-1.
    paletteColors.set(p, c);
  }
  
  /* copyPalette returns a copy of a palette
   */
  
  public Palette copyPalette() {
    // A new list holding the same PaletteColor objects. Adding, deleting or sorting in the copy
    // leaves this palette alone, but changes made inside a shared PaletteColor show in both.
    Palette newPalette = new Palette();
    for (int i = 0; i < paletteColors.size(); i++) {
      newPalette.addColorToPalette(paletteColors.get(i));
    }
    return newPalette;
  }
  
  /* getSize returns the number of colors in the Palette
   */
  
  public int getSize() {
    return paletteColors.size();
  }
  
  /* getColor returns the color in the index position
   */
  
  public Color getColor(int i) {
    return paletteColors.get(i).getColor();
  }
  
  /* getColorName returns the color name in the index position
   */
  
  public String getColorName(int i) {
    return paletteColors.get(i).getName();
  }
  
  /* getColorHex returns the color hex value
   */
  
  public String getColorHex(int i) {
    return Utils.stringFromColor(paletteColors.get(i).getColor());
  }
 
  /* sortPalette - sort our colors alphabetically by name (for showing user)
   */
  
  public void sortPalette() {
    // Nothing to sort for an empty palette.
    if (paletteColors == null || paletteColors.size() == 0) return;
    paletteColors.sort(new NameSorter());
  }
} // end of Palette
