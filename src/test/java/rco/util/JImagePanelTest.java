/*
 * Shows a uniform grey 200 x 100 JImagePanel in a window and drives it with mouse events on the
 * event thread. It checks the orange strokes and the Submit button while drawing, and the grey
 * level after a contrast-stretch drag.
 */
package rco.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static rco.Fixtures.onEdt;
import static rco.Fixtures.paint;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.JButton;
import javax.swing.JFrame;

import org.junit.After;
import org.junit.Test;

public class JImagePanelTest {
    JFrame frame = new JFrame();
    JButton submit = new JButton("Submit");
    JImagePanel panel;

    void mouse(int id, int x, int y) throws Exception {
        onEdt(() -> panel.dispatchEvent(new MouseEvent(panel, id, 0, 0, x, y, 1, false, MouseEvent.BUTTON1)));
    }

    void show() throws Exception {
        BufferedImage grey = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
        Graphics g = grey.getGraphics();
        g.setColor(new Color(100, 100, 100));
        g.fillRect(0, 0, 200, 100);
        panel = new JImagePanel(grey, submit);
        // The preferred size equals the image, so pack makes panel pixels match image pixels.
        panel.setPreferredSize(new java.awt.Dimension(200, 100));
        onEdt(() -> {
            frame.add(panel);
            frame.pack();
            frame.setVisible(true);
        });
    }

    @After
    public void close() throws Exception {
        onEdt(() -> frame.dispose());
    }

    @Test
    public void drawingLeavesOrangeStrokesAndEnablesSubmit() throws Exception {
        // Submit is disabled first, so only drawing can enable it. The first drag enables it even
        // without moving.
        submit.setEnabled(false);
        show();
        panel.enableDrawing();
        mouse(MouseEvent.MOUSE_PRESSED, 20, 20);
        mouse(MouseEvent.MOUSE_DRAGGED, 20, 20);
        assertTrue(submit.isEnabled());
        mouse(MouseEvent.MOUSE_DRAGGED, 120, 20);
        mouse(MouseEvent.MOUSE_RELEASED, 120, 60);
        // Point 70,20 lies on the drag from 20,20 to 120,20. Point 120,40 lies on the path from
        // 120,20 to the release at 120,60, so the release also draws a stroke.
        assertEquals(Color.orange.getRGB(), paint(panel).getRGB(70, 20));
        assertEquals(Color.orange.getRGB(), paint(panel).getRGB(120, 40));
    }

    @Test
    public void contrastStretchFollowsTheDrag() throws Exception {
        show();
        panel.enableContrastStretching();
        mouse(MouseEvent.MOUSE_DRAGGED, 100, 75);
        // the window runs from 63.75 to 127.5, so 100 maps to 4 x 36.25 = 145
        assertEquals(new Color(145, 145, 145).getRGB(), paint(panel).getRGB(150, 50));
    }
}
