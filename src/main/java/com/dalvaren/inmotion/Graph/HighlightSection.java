package com.dalvaren.inmotion.Graph;

import android.graphics.RectF;

/**
 * Representation of a highlighted section of the bar plot between two x-positions,
 * with its highlight color and bounding rect.
 */
public class HighlightSection {

    /**
     * Allocated once per section and never replaced.
     */
    private final RectF rect; // Bounding rectangle for this section
    private final boolean isFullSection; // Shading mode

    private int highlightColor; // Color for the section

    /**
     * Starting x-factor
     */
    final int start;

    /**
     * End x-factor
     */
    final int end;

    /**
     * Create an Highlighted section between x-positions.
     * @param start        Starting x-factor of the highlighted section.
     * @param end          End x-factor of the highlighted section.
     * @param isFullsec    Indicates whether it is a fullsized section.
     * @param highlight    Color of the highlighted section.
     */
    public HighlightSection(int start, int end, boolean isFullsec, int highlight) {
        // start and end are kept as given. No ordering between them is checked here.
        this.start = start;
        this.end = end;
        this.rect = new RectF();
        this.isFullSection = isFullsec;
        this.highlightColor = highlight;
    }

    /**
     * Return the used highlight color.
     * @return The highlight color.
     */
    public int getHighlightColor() {
        return highlightColor;
    }
}
