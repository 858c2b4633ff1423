/*
 * Paints a bevelled border, an outer bevel with an inner one-pixel frame inside it.
 * getBorderInsets reserves the outer width plus one pixel for each side that is drawn. paintBorder
 * draws the outer bevel as nested one-pixel frames and then the inner frame just inside them. The
 * bottom side cannot be switched off, so it is always painted and always counted in the insets.
 * The setters only store their values and do not trigger a repaint.
 */
package com.dorteren.pulsarpicture;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;

/**
 * Border of an outer and an inner bevel. Bevel types: 0 none, 1 lowered, 2 raised, 3 flat line.
 * The outer bevel is outerBorderWidth pixels wide, the inner one a single pixel; each side but the
 * bottom can be switched off.
 */
public class BzBorder extends AbstractBorder {

    private static final long serialVersionUID = 3702384611473095374L;

    public static final int NONE = 0;
    public static final int LOWERED = 1;
    public static final int RAISED = 2;
    public static final int FLAT = 3;

    private int outerBevelType = NONE;
    private int innerBevelType = NONE;
    private int outerBorderWidth = 1;
    private boolean leftEnabled = true;
    private boolean rightEnabled = true;
    private boolean topEnabled = true;

    public void setOuterBevelType(int type) {
        outerBevelType = type;
    }

    public void setInnerBevelType(int type) {
        innerBevelType = type;
    }

    public void setOuterBorderWidth(int width) {
        outerBorderWidth = width;
    }

    public void setLeftEnabled(boolean enabled) {
        leftEnabled = enabled;
    }

    public void setRightEnabled(boolean enabled) {
        rightEnabled = enabled;
    }

    public void setTopEnabled(boolean enabled) {
        topEnabled = enabled;
    }

    public Insets getBorderInsets(Component c, Insets insets) {

        // Example: an outer RAISED bevel of width 2 with an inner LOWERED bevel gives w = 3; with
        // the top switched off, the insets are top 0, left 3, bottom 3, right 3.
        int w = (outerBevelType == NONE ? 0 : outerBorderWidth)
                + (innerBevelType == NONE ? 0 : 1);
        insets.set(topEnabled ? w : 0, leftEnabled ? w : 0, w, rightEnabled ? w : 0);
        return insets;

    }

    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {

        int w = (outerBevelType == NONE) ? 0 : outerBorderWidth;
        // The outer bevel is built from w frames, each one inset one pixel further than the last.
        for (int i = 0; i < w; ++i)
            paintBevel(c, g, outerBevelType, x, y, width, height, i);
        if (innerBevelType != NONE)
            paintBevel(c, g, innerBevelType, x, y, width, height, w);

    }

    /**
     * Draws one pixel wide frame, inset by i pixels on each enabled side.
     */
    private void paintBevel(Component c, Graphics g, int type, int x, int y,
            int width, int height, int i) {

        // The colours come from the component's current background on every paint, so the border
        // follows a change of background.
        Color light = c.getBackground().brighter().brighter();
        Color dark = c.getBackground().darker();
        int left = x + (leftEnabled ? i : 0);
        int top = y + (topEnabled ? i : 0);
        int right = x + width - 1 - (rightEnabled ? i : 0);
        // The bottom is always inset by i because it has no enabled flag, which keeps the frames
        // nested on that side too.
        int bottom = y + height - 1 - i;

        // RAISED draws the top and left light and the bottom and right dark, and LOWERED does the
        // reverse. FLAT draws all four sides dark.
        g.setColor(type == RAISED ? light : dark);
        if (topEnabled)
            g.drawLine(left, top, right, top);
        if (leftEnabled)
            g.drawLine(left, top, left, bottom);
        g.setColor(type == LOWERED ? light : dark);
        g.drawLine(left, bottom, right, bottom);
        if (rightEnabled)
            g.drawLine(right, top, right, bottom);

    }

}
