package dordaNex;

import java.time.LocalDate;

/**
 * This is a class to store a date and an integer width.
 */
class DateAndWidth {
    /** Class member data. */
    private LocalDate date;
    private int width;

    /**
     * Make a new instance of one date and one width.
     * 
     * @param d
     * @param w
     */
    DateAndWidth(LocalDate d, int w) {
        // Nothing is checked here. The date may be null and the width may take any int value.
        this.date = d;
        this.width = w;
    }

    public LocalDate getDate() {
        return date;
    }

    public void setDate(LocalDate d) {
        this.date = d;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int w) {
        this.width = w;
    }
}
