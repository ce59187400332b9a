package rco.util;

import java.awt.Rectangle;

/**
 * A box on a slide image, with the text shown beside it while the mouse is inside.
 */
public class HotSpot {
    Rectangle box = new Rectangle();
    String text = null;

    public void setX(int x) {
        box.x = x;
    }

    public void setY(int y) {
        box.y = y;
    }

    public void setW(int w) {
        box.width = w;
    }

    public void setH(int h) {
        box.height = h;
    }

    public void setText(String s) {
        text = s;
    }

    public Rectangle getBox() {
        return box;
    }

    public String getText() {
        return text;
    }
}
