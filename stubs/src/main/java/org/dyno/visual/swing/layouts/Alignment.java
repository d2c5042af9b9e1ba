// Stand-in for the GUI builder's layout jar (org.dyno.visual.swing.layouts): how a component is placed along one axis.
package org.dyno.visual.swing.layouts;

public abstract class Alignment {

    /** Returns {position, size} inside a parent of the given size, for a component of the given preferred size. */
    abstract int[] place(int parentSize, int preferredSize);

    /** The parent size this placement needs. */
    abstract int extent(int preferredSize);
}
