/*
 * Checks a two-frame JAnimatedImage measured in km and hours. logData must post one record per
 * marked frame to the venus servlet, with speed and bearings worked out from the previous mark.
 * The annotation must draw each frame's time in yellow near the bottom. Clicks go straight to the
 * panel with no window. JUnit makes a new instance for each test, so each test starts from a fresh
 * panel and image.
 */
package rco.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static rco.Fixtures.paint;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.Date;
import java.util.List;

import org.junit.Test;

import rco.Fixtures;

public class JAnimatedImageTest {
    static final long HOUR = 3600 * 1000;
    BufferedImage frame = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
    JAnimatedImage panel = new JAnimatedImage(null, 2, 2f, 1f, "hour", "km", false);

    void click(int x, int y) {
        panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_CLICKED, 0, 0, x, y, 1, false, MouseEvent.BUTTON1));
    }

    @Test
    public void logDataPostsEachMarkedFrame() throws Exception {
        // This is the shared servlet's request log. Each check compares only the tail after the
        // size taken just before logData, so requests from other tests don't matter.
        List<String> requests = Fixtures.servlet().requests;
        panel.setSize(200, 100);
        panel.setImageTime(0, HOUR);
        panel.setImageTime(1, 2 * HOUR);
        panel.enableTracking();
        panel.setImage(frame, 0);
        click(10, 10);
        panel.setImage(frame, 1);
        click(40, 50);
        paint(panel);
        int before = requests.size();
        // The result is 0 while the servlet runs. The first mark has no earlier one, so its speed
        // and bearings are 0.
        assertEquals(0, panel.logData("ann"));
        // Bearings are the previous mark minus this one: 10 - 40 = -30 and 10 - 50 = -40.
        assertEquals(List.of(
                "POST /sose/venus {imagetime=" + new Date(HOUR) + ", speed=0.0, speedunits=km/hour, username=ann, x=10.0, xbearing=0.0, y=10.0, ybearing=0.0}",
                // 50 pixels of 2 km in an hour, from 10,10 to 40,50
                "POST /sose/venus {imagetime=" + new Date(2 * HOUR) + ", speed=100.0, speedunits=km/hour, username=ann, x=40.0, xbearing=-30.0, y=50.0, ybearing=-40.0}"),
                requests.subList(before, requests.size()));

        // the same track in days, then a marked frame without a time
        panel.setTimeUnits("day");
        paint(panel);
        before = requests.size();
        assertEquals(0, panel.logData("ann"));
        // Only the second record is checked: 100 km in an hour is 100 x 24 = 2400 km in a day.
        assertTrue(requests.get(before + 1), requests.get(before + 1).contains("speed=2400.0, speedunits=km/day"));
        // After setNumImages(1), the earlier marks and image 0's time are gone. One record is
        // posted, with no imagetime key, and the lone mark at 5,5 has speed and bearings 0.
        panel.setNumImages(1);
        panel.setImage(frame, 0);
        click(5, 5);
        before = requests.size();
        assertEquals(0, panel.logData("bob"));
        assertEquals(List.of("POST /sose/venus {speed=0.0, speedunits=km/day, username=bob, x=5.0, xbearing=0.0, y=5.0, ybearing=0.0}"),
                requests.subList(before, requests.size()));

        // Stopping the shared servlet clears it, so a later servlet() call starts a new one. Until
        // then logData's post fails and it returns -1.
        Fixtures.stopServlet();
        assertEquals(-1, panel.logData("ann"));
    }

    @Test
    public void annotationShowsTheCurrentFramesTime() throws Exception {
        frame.getGraphics().fillRect(0, 0, 200, 100); // white
        panel.setSize(400, 100);
        panel.setImageTime(0, HOUR);
        panel.setImageTime(1, 2 * HOUR);
        panel.setImage(frame, 0);
        BufferedImage plain = paint(panel);
        panel.enableAnnotation();
        BufferedImage first = paint(panel);
        panel.setImage(frame, 1);
        BufferedImage second = paint(panel);
        // Every yellow pixel must lie below y = 60. Some pixel must also differ between the two
        // frames: both show the same white image, so the difference can only come from their
        // times, which are an hour apart.
        int yellow = 0, changed = 0;
        for (int x = 0; x < 400; x++) {
            for (int y = 0; y < 100; y++) {
                if (first.getRGB(x, y) == Color.yellow.getRGB()) {
                    yellow++;
                    assertTrue("drawn at the bottom left", y > 60);
                }
                if (first.getRGB(x, y) != second.getRGB(x, y))
                    changed++;
            }
        }
        assertTrue(yellow > 0);
        assertTrue(changed > 0);
        assertNotEquals(plain.getRGB(11, 89), first.getRGB(11, 89));
    }
}
