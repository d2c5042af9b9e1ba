// Stand-in for the GUI builder's layout jar (org.dyno.visual.swing.layouts): a fixed offset from the leading edge.
package org.dyno.visual.swing.layouts;

public class Leading extends Alignment {

    private final int leading;
    private final int size;

    public Leading(int leading, int size, int min, int pref) {
        this.leading = leading;
        this.size = size;
    }

    /** The component keeps its preferred size. */
    public Leading(int leading, int min, int pref) {
        this(leading, -1, min, pref);
    }

    @Override
    int[] place(int parentSize, int preferredSize) {
        return new int[] {leading, size < 0 ? preferredSize : size};
    }

    @Override
    int extent(int preferredSize) {
        return leading + place(0, preferredSize)[1];
    }
}
