/*
 * A layout manager that stacks the children at their preferred sizes as one column. The preferred
 * and minimum sizes are the widest child by the sum of all heights, plus the insets.
 * layoutContainer centres the column vertically and each child horizontally. Adding and removing
 * are no-ops because the children are read from the parent on every call.
 */
package com.dorteren.pulsarpicture;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Lays the children out at their preferred size, one under another, as a column centred in the
 * container's insets.
 */
public class BzCenterLayout implements LayoutManager {

    public void addLayoutComponent(String name, Component comp) {
    }

    public void removeLayoutComponent(Component comp) {
    }

    public Dimension preferredLayoutSize(Container parent) {

        Insets insets = parent.getInsets();
        Dimension d = new Dimension(0, 0);
        for (Component c : parent.getComponents()) {
            Dimension p = c.getPreferredSize();
            d.width = Math.max(d.width, p.width);
            d.height += p.height;
        }
        d.width += insets.left + insets.right;
        d.height += insets.top + insets.bottom;
        return d;

    }

    public Dimension minimumLayoutSize(Container parent) {

        return preferredLayoutSize(parent);

    }

    public void layoutContainer(Container parent) {

        Insets insets = parent.getInsets();
        Dimension column = preferredLayoutSize(parent);
        int width = parent.getWidth() - insets.left - insets.right;
        // column.height already includes the insets. Example: a height of 100, insets of 5 top and
        // 5 bottom, and children 20 and 30 tall give a column of 60 and a start of y = 5 + 20 =
        // 25.
        int y = insets.top + (parent.getHeight() - column.height) / 2;
        for (Component c : parent.getComponents()) {
            Dimension p = c.getPreferredSize();
            // Children are never shrunk. When the space is narrower than a child, (width -
            // p.width) / 2 turns negative and the child starts left of the inset.
            c.setBounds(insets.left + (width - p.width) / 2, y, p.width, p.height);
            y += p.height;
        }

    }

}
