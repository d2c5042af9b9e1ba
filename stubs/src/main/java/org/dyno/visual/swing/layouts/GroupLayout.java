// Stand-in for the GUI builder's layout jar (org.dyno.visual.swing.layouts): places each component by its Constraints.
package org.dyno.visual.swing.layouts;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.HashMap;
import java.util.Map;

public class GroupLayout implements LayoutManager2 {

    private final Map<Component, Constraints> constraints = new HashMap<>();

    @Override
    public void addLayoutComponent(Component comp, Object constraint) {
        if (!(constraint instanceof Constraints)) {
            throw new IllegalArgumentException("GroupLayout needs a Constraints object");
        }
        constraints.put(comp, (Constraints) constraint);
    }

    @Override
    public void addLayoutComponent(String name, Component comp) {
    }

    @Override
    public void removeLayoutComponent(Component comp) {
        constraints.remove(comp);
    }

    @Override
    public void layoutContainer(Container parent) {
        Insets in = parent.getInsets();
        int width = parent.getWidth() - in.left - in.right;
        int height = parent.getHeight() - in.top - in.bottom;
        for (Component comp : parent.getComponents()) {
            Constraints c = constraints.get(comp);
            if (c != null) {
                Dimension pref = comp.getPreferredSize();
                int[] x = c.horizontal.place(width, pref.width);
                int[] y = c.vertical.place(height, pref.height);
                comp.setBounds(in.left + x[0], in.top + y[0], x[1], y[1]);
            }
        }
    }

    @Override
    public Dimension preferredLayoutSize(Container parent) {
        Insets in = parent.getInsets();
        int width = 0;
        int height = 0;
        for (Component comp : parent.getComponents()) {
            Constraints c = constraints.get(comp);
            if (c != null) {
                Dimension pref = comp.getPreferredSize();
                width = Math.max(width, c.horizontal.extent(pref.width));
                height = Math.max(height, c.vertical.extent(pref.height));
            }
        }
        return new Dimension(width + in.left + in.right, height + in.top + in.bottom);
    }

    @Override
    public Dimension minimumLayoutSize(Container parent) {
        return preferredLayoutSize(parent);
    }

    @Override
    public Dimension maximumLayoutSize(Container target) {
        return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    @Override
    public float getLayoutAlignmentX(Container target) {
        return 0.5f;
    }

    @Override
    public float getLayoutAlignmentY(Container target) {
        return 0.5f;
    }

    @Override
    public void invalidateLayout(Container target) {
    }
}
