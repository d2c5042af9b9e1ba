// Stand-in for the GUI builder's layout jar (org.dyno.visual.swing.layouts): stretches between both edges of the parent.
package org.dyno.visual.swing.layouts;

public class Bilateral extends Alignment {

    private final int leading;
    private final int trailing;
    private final int minimum;

    public Bilateral(int leading, int trailing, int minimum) {
        this.leading = leading;
        this.trailing = trailing;
        this.minimum = minimum;
    }

    @Override
    int[] place(int parentSize, int preferredSize) {
        return new int[] {leading, Math.max(minimum, parentSize - leading - trailing)};
    }

    @Override
    int extent(int preferredSize) {
        return leading + minimum + trailing;
    }
}
