// Stand-in for the GUI builder's layout jar (org.dyno.visual.swing.layouts): a component's horizontal and vertical placement.
package org.dyno.visual.swing.layouts;

public class Constraints {

    final Alignment horizontal;
    final Alignment vertical;

    public Constraints(Alignment horizontal, Alignment vertical) {
        this.horizontal = horizontal;
        this.vertical = vertical;
    }
}
