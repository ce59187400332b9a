/*
 * Drives the slide show end to end: each test loads a page into an AppletHost, reaches the
 * JSlideShowRCO through the SlideShowWrapper, and acts on it as a user would, by clicking buttons
 * found by action command, sending mouse events to the image panel, and reading labels and painted
 * pixels. Every Swing read or action goes through onEdt, and anything that changes later, such as
 * timer frames or clip playback, is polled with await. The servlet from Fixtures is started before
 * each page opens so that named controls have somewhere to post. close disposes the frame after
 * each test, and some tests call it midway before opening a second page.
 */
package rco.slide_show;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static rco.Fixtures.await;
import static rco.Fixtures.field;
import static rco.Fixtures.find;
import static rco.Fixtures.onEdt;
import static rco.Fixtures.paint;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.IntStream;

import javax.sound.sampled.Clip;
import javax.sound.sampled.LineEvent;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import rco.Fixtures;
import rco.util.HelloWorld;
import rco.util.JAnimatedImage;
import standin.AppletHost;

/**
 * Runs the example page in the applet host stand-in and uses the slide show as its user would.
 */
public class SlideShowTest {
    /**
     * Absolute, so that openSlide can relativize it against the absolute temporary folder.
     */
    static final File EXAMPLE = new File("example").getAbsoluteFile();
    /**
     * Both carry full alpha, like the values pixel returns after OR-ing in 0xff000000.
     */
    static final int ORANGE = Color.orange.getRGB(), RED = Color.red.getRGB();

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    /**
     * Null until open; close skips the dispose while it is null.
     */
    AppletHost host = null;

    void open(File page) throws Exception {
        Fixtures.servlet();
        host = new AppletHost(page);
    }

    void openExample(int slide) throws Exception {
        open(new File(EXAMPLE, "index.html"));
        // Slides are 1-based and the list is 0-based, so slide 4 selects index 3; slide 1 needs no
        // selection.
        if (slide > 1)
            onEdt(() -> find(host.applet, JComboBox.class, c -> true).setSelectedIndex(slide - 1));
    }

    /** A page in a temporary folder whose code base is the example's (or the given folder). */
    File page(String params, int width, int height, File codeBase) throws Exception {
        File page = temp.newFile();
        // The codebase is a file URI, whose host is empty, so SoseUtil.servletURL sends posts to
        // localhost, where Fixtures runs the servlet.
        Files.writeString(page.toPath(), "<applet code=rco.slide_show.SlideShowWrapper width=" + width + " height=" + height
                + " codebase=\"" + codeBase.toURI() + "\">" + params + "</applet>");
        return page;
    }

    @After
    public void close() throws Exception {
        if (host != null)
            onEdt(() -> host.frame.dispose());
    }

    void closeWindow() throws Exception {
        // Unlike dispose, this goes through the frame's closing handling, which the last test
        // expects to remove the show and close its clips.
        onEdt(() -> host.frame.dispatchEvent(new WindowEvent(host.frame, WindowEvent.WINDOW_CLOSING)));
    }

    JSlideShowRCO show() {
        // Null when the wrapper built no show, and again after the window closes or the link is
        // followed.
        return ((SlideShowWrapper)host.applet).slideShow;
    }

    JButton button(String command) throws Exception {
        // Searches depth first from the applet, so a button anywhere is found; if none has the
        // command the result is null and click fails.
        return onEdt(() -> find(host.applet, JButton.class, b -> command.equals(b.getActionCommand())));
    }

    void click(String command) throws Exception {
        JButton b = button(command);
        // doClick(0) fires the listeners at once on the event thread, so their effects are in
        // place when onEdt returns.
        onEdt(() -> b.doClick(0));
    }

    String text(String start) throws Exception {
        // Fails with a NullPointerException when no label starts with the prefix.
        return onEdt(() -> find(host.applet, JLabel.class, l -> l.getText() != null && l.getText().startsWith(start)).getText());
    }

    JAnimatedImage image() {
        return show().imagePanel;
    }

    int pixel(int x, int y) throws Exception {
        // Paints the panel afresh, so the pixel reflects every change made before the call.
        return paint(image()).getRGB(x, y) | 0xff000000;
    }

    void mouse(int id, int x, int y) throws Exception {
        JAnimatedImage p = image();
        // Dispatched straight to the panel, so x and y are panel coordinates and no real pointer
        // moves.
        onEdt(() -> p.dispatchEvent(new MouseEvent(p, id, 0, 0, x, y, 1, false, MouseEvent.BUTTON1)));
    }

    @Test
    public void opensTheShowAtItsFirstSlide() throws Exception {
        openExample(1);
        assertEquals("[Slide 1 of 7]", text("[Slide"));
        assertNotNull(onEdt(() -> find(show(), JLabel.class, l -> l.getIcon() != null)));
        assertEquals(7, (int)onEdt(() -> find(show(), JComboBox.class, c -> true).getItemCount()));
        JEditorPane sidebar = onEdt(() -> find(show(), JEditorPane.class, e -> true));
        assertTrue(onEdt(() -> sidebar.getText()).contains("This show follows storms"));
        // Three levels up from the editor pane is the sidebar's container, whose preferred width
        // is fixed at 220.
        assertEquals(220, sidebar.getParent().getParent().getParent().getPreferredSize().width);
    }

    @Test
    public void pageMistakesLeaveTheAppletEmptyOrShowWhatIsNeeded() throws Exception {
        String params = "<param name=configfile value=slideshow.xml><param name=pathtoimages value=slides/>";
        // An rconame other than SlideShow leaves the wrapper without a show and its content pane
        // empty.
        open(page(params + "<param name=rconame value=Other>", 900, 720, EXAMPLE));
        assertNull(show());
        assertEquals(0, ((SlideShowWrapper)host.applet).getContentPane().getComponentCount());
        close();

        // A width of 400 is too narrow; the error message is still found after a slide button
        // click.
        open(page(params + "<param name=rconame value=SlideShow>", 400, 720, EXAMPLE));
        click("NEXT_SLIDE");
        String message = text("<html><font size=+2 color=red>RCO cannot initialize: applet width");
        // Keeps the digits after "needed: ", so a message containing needed: 850 gives 850.
        int needed = Integer.parseInt(message.replaceAll(".*needed: (\\d+).*", "$1"));
        assertTrue(needed > 0);
        Point at = onEdt(() -> show().getLocationOnScreen());
        Robot robot = new Robot();
        robot.waitForIdle();
        // Reads the real screen, since the message must actually be painted in red, not only held
        // by a label.
        BufferedImage screen = robot.createScreenCapture(new Rectangle(at.x, at.y, 400, 720));
        assertTrue("the message is painted", IntStream.range(0, 400 * 720).anyMatch(i -> screen.getRGB(i % 400, i / 400) == RED));
        close();

        open(page(params + "<param name=rconame value=SlideShow>", 900, 490, EXAMPLE));
        assertTrue(text("<html><font size=+2 color=red>RCO cannot initialize: applet height").contains("needed: "));
    }

    @Test
    public void slideButtonsAndListWrapAndFollow() throws Exception {
        openExample(1);
        // Previous from the first slide wraps to the last, and Next from the last wraps back to
        // the first.
        click("PREV_SLIDE");
        assertEquals("[Slide 7 of 7]", text("[Slide"));
        click("NEXT_SLIDE");
        assertEquals("[Slide 1 of 7]", text("[Slide"));
        // Choosing in the list updates the slide label, and the list keeps the choice.
        onEdt(() -> find(host.applet, JComboBox.class, c -> true).setSelectedIndex(3));
        assertEquals("[Slide 4 of 7]", text("[Slide"));
        assertEquals(3, (int)onEdt(() -> find(host.applet, JComboBox.class, c -> true).getSelectedIndex()));
    }

    @Test
    public void textOnlySlideShowsHelloWorld() throws Exception {
        openExample(2);
        // Reaches slide 1 by a slide change rather than opening there, so HelloWorld must show
        // after navigation.
        click("PREV_SLIDE");
        assertNotNull(onEdt(() -> find(show(), HelloWorld.class, h -> h.isShowing())));
        assertNotNull(onEdt(() -> find(show(), JLabel.class, l -> "Hello World!".equals(l.getText()))));
    }

    /** The white eye of the storm in frame i (0-based) of the storm slide. */
    boolean showsStormFrame(int i) throws Exception {
        // The eye moves 110 pixels right and 30 up per frame: frame 0 at (140, 260), frame 3 at
        // (470, 170).
        return pixel(140 + 110 * i, 260 - 30 * i) == Color.white.getRGB();
    }

    @Test
    public void frameControlsStepAndWrap() throws Exception {
        openExample(2);
        assertEquals("Image 1 of 4", text("Image "));
        assertTrue(showsStormFrame(0));
        // Prev from image 1 wraps to image 4, and Next from image 4 wraps back to 1.
        click("Prev");
        assertEquals("Image 4 of 4", text("Image "));
        assertTrue(showsStormFrame(3));
        click("Next");
        assertTrue(showsStormFrame(0));
        click("Last");
        assertEquals("Image 4 of 4", text("Image "));
        // From image 4, two Nexts pass through image 1 to image 2.
        click("Next");
        click("Next");
        assertEquals("Image 2 of 4", text("Image "));
        assertTrue(showsStormFrame(1));
        click("First");
        assertEquals("Image 1 of 4", text("Image "));
    }

    /** Opens a one-slide show with the given content, whose pictures are the example's. */
    void openSlide(String content) throws Exception {
        File dir = temp.newFolder();
        // The slide's XML goes in a fresh folder that is also the codebase.
        Files.writeString(new File(dir, "show.xml").toPath(), "<Show><Slide><Title>One</Title><Content>" + content + "</Content></Slide></Show>");
        // pathtoimages is the relative path from that folder to the example's slides, so the
        // pictures are shared.
        open(page("<param name=rconame value=SlideShow><param name=configfile value=show.xml><param name=pathtoimages value="
                + dir.toPath().relativize(EXAMPLE.toPath().resolve("slides")) + "/>", 900, 720, dir));
    }

    @Test
    public void imagesOfDifferentSizesAreRefused() throws Exception {
        // storm1.png and title.png differ in size, so the show refuses them.
        openSlide("<Image FileName=\"storm1.png\"/><Image FileName=\"title.png\"/>");
        assertTrue(text("<html>").contains("RCO cannot initialize: source images differ in size"));
    }

    @Test
    public void loopingSlideAnimatesUntilStoppedAtTheSliderRate() throws Exception {
        openExample(3);
        JButton stopStart = button("Stop/Start");
        // Slide 3 starts looping, so Stop/Start begins selected and the frame advances without a
        // click.
        assertTrue(stopStart.isSelected());
        await(() -> show().curImageIndex != 0);
        click("Stop/Start");
        assertFalse(stopStart.isSelected());
        assertFalse(show().timer.isRunning());
        int frame = onEdt(() -> show().curImageIndex);
        // With the timer stopped the frame must hold for half a second.
        Thread.sleep(500);
        assertEquals(frame, (int)onEdt(() -> show().curImageIndex));

        onEdt(() -> find(show(), JSlider.class, s -> true).setValue(10));
        // 10 frames per second gives a 100 ms delay, as the default 5 gives 200 ms.
        assertEquals(100, show().timer.getDelay());
        click("Stop/Start");
        assertTrue(show().timer.isRunning());
        await(() -> show().curImageIndex != frame);
    }

    List<LineEvent.Type> listen(Clip clip) {
        // Line events arrive on the audio thread while the test reads, hence a concurrent list.
        List<LineEvent.Type> events = new CopyOnWriteArrayList<>();
        clip.addLineListener(e -> events.add(e.getType()));
        return events;
    }

    @Test
    public void audioButtonPlaysStopsAndResets() throws Exception {
        openExample(4);
        Clip clip = show().mc.getAudioClipMain();
        List<LineEvent.Type> events = listen(clip);
        JButton audio = button("Audio");
        assertEquals("Play narration", audio.getText());
        // Click and read in one event-thread task, so the selection is seen before the clip's end
        // can clear it.
        assertTrue(onEdt(() -> { audio.doClick(0); return audio.isSelected(); }));
        // At the clip's end the button deselects and the clip rewinds to frame 0, after exactly
        // one START and one STOP.
        await(() -> !audio.isSelected() && clip.getFramePosition() == 0);
        assertEquals(List.of(LineEvent.Type.START, LineEvent.Type.STOP), events);

        // A second click at once stops the clip it started.
        onEdt(() -> { audio.doClick(0); audio.doClick(0); });
        assertFalse(audio.isSelected());
        assertFalse(clip.isRunning());
        close();

        // a missing main or answer audio file leaves the slide without that clip
        openSlide("<Image FileName=\"coast.png\"/><Audio FileName=\"none.wav\"/>"
                + "<Answer FileName=\"map.png\"><Label>Answer</Label><Audio>none.wav</Audio></Answer>");
        // With none.wav missing the Audio button does nothing harmful, and the answer image still
        // replaces the coast.
        click("Audio");
        int coast = pixel(600, 10);
        click("Answer");
        assertNotEquals(coast, pixel(600, 10));
    }

    @Test
    public void graphicEventsAreDrawnInOrderAsTheClipPlays() throws Exception {
        openExample(4);
        Clip clip = show().mc.getAudioClipMain();
        JButton audio = button("Audio");
        click("Audio");
        await(() -> !audio.isSelected() && clip.getFramePosition() == 0);
        // ALSA's null device plays a clip at once, so the clip's position is moved by hand.
        clip.setFramePosition(27200);
        // Each marker replaces the one before it as the position passes its time, until the last
        // clears the image.
        await(() -> pixelOf(158, 128) == RED);
        await(() -> pixelOf(230, 260) == RED && pixelOf(158, 128) != RED);
        await(() -> pixelOf(155, 380) == RED && pixelOf(230, 260) != RED);
        await(() -> pixelOf(155, 380) != RED);
    }

    /**
     * Wraps pixel's checked exception so it can be used inside await's Supplier.
     */
    int pixelOf(int x, int y) {
        try {
            return pixel(x, y);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void hotSpotTextShowsWhileTheMouseIsInside() throws Exception {
        openExample(2);
        Point p = onEdt(() -> image().getLocationOnScreen());
        Robot robot = new Robot();
        // (140, 260) lies in the first frame's hot spot; the Robot reads the screen 13 pixels
        // right and below, where the spot's text is drawn black.
        mouse(MouseEvent.MOUSE_MOVED, 140, 260);
        robot.waitForIdle();
        assertEquals(Color.black, robot.getPixelColor(p.x + 153, p.y + 273));
        // Outside every hot spot that point shows the image's grey again.
        mouse(MouseEvent.MOUSE_MOVED, 300, 100);
        robot.waitForIdle();
        assertEquals(new Color(0x555555), robot.getPixelColor(p.x + 153, p.y + 273));
    }

    @Test
    public void traceDrawsAndEraseClears() throws Exception {
        openExample(5);
        // On slide 5 the answer stays disabled until tracing starts.
        assertFalse(button("Answer").isEnabled());
        click("Trace");
        assertTrue(button("Answer").isEnabled());
        mouse(MouseEvent.MOUSE_PRESSED, 100, 100);
        mouse(MouseEvent.MOUSE_DRAGGED, 100, 100);
        mouse(MouseEvent.MOUSE_DRAGGED, 200, 100);
        // The release at (200, 200) adds a last segment, so both the top edge at (150, 100) and
        // the right edge at (200, 150) turn orange.
        mouse(MouseEvent.MOUSE_RELEASED, 200, 200);
        assertEquals(ORANGE, pixel(150, 100));
        assertEquals(ORANGE, pixel(200, 150));
        click("Erase");
        // Erase removes the orange from the top edge.
        assertFalse(pixel(150, 100) == ORANGE);
    }

    @Test
    public void trackMeasuresDistanceBetweenClicks() throws Exception {
        openExample(6);
        click("Track");
        mouse(MouseEvent.MOUSE_CLICKED, 100, 100);
        mouse(MouseEvent.MOUSE_CLICKED, 500, 300);
        // The segment from (100, 100) to (500, 300) is drawn red through its midpoint (300, 200).
        assertEquals(RED, pixel(300, 200));
        // The segment is sqrt(400² + 200²) ≈ 447.2 pixels long, which the panel keeps as 447 km.
        assertEquals(447, field(image(), "distanceCurrentSegment"));
        assertEquals("km", field(image(), "distanceUnits"));
    }

    @Test
    public void trackMeasuresSpeedBetweenFrames() throws Exception {
        openExample(7);
        click("Track");
        mouse(MouseEvent.MOUSE_CLICKED, 480, 380);
        click("Next");
        // From (480, 380) on frame 1 to (400, 320) on frame 2 is sqrt(80² + 60²) = 100 pixels,
        // marked red through (440, 350).
        mouse(MouseEvent.MOUSE_CLICKED, 400, 320);
        assertEquals(RED, pixel(440, 350));
        // 100 pixels of 2.5 km in 6 hours
        assertEquals(41.667f, ((float[])field(image(), "speedArray"))[1], 0.001f);

        // frame 3 after frame 1, with frame 2 unmarked: 200 pixels of 2.5 km in 12 hours
        click("Erase");
        click("Prev");
        // Prev from frame 2 returns to frame 1 for the first click.
        mouse(MouseEvent.MOUSE_CLICKED, 480, 380);
        // Prev from frame 1 wraps to the last frame, so the second click lands on frame 3.
        click("Prev");
        // From (480, 380) to (320, 260) is 200 pixels: 500 km over 12 hours is again about 41.667
        // km per hour.
        mouse(MouseEvent.MOUSE_CLICKED, 320, 260);
        pixel(0, 0);
        assertEquals(41.667f, ((float[])field(image(), "speedArray"))[2], 0.001f);
    }

    @Test
    public void quizOpensAfterTheClipAndJudgesTheChoice() throws Exception {
        openExample(4);
        JButton quiz = button("Quiz");
        assertEquals("Take the quiz", quiz.getText());
        // Slide 4 has a main clip, so the quiz stays disabled until the clip stops.
        assertFalse(quiz.isEnabled());
        click("Audio");
        await(() -> quiz.isEnabled());
        click("Quiz");
        // The quiz box opens inside the image panel; the width test skips boxes not yet laid out.
        JInternalFrame box = onEdt(() -> find(image(), JInternalFrame.class, f -> f.isShowing() && f.getWidth() > 0));
        assertNotNull(box);
        // Each choice's action command is its 0-based index; choice 2 is the correct one.
        JRadioButton third = onEdt(() -> find(box, JRadioButton.class, r -> r.getActionCommand().equals("2")));
        onEdt(() -> third.doClick(0));
        assertEquals(Color.green, third.getBackground());
        assertNotNull(onEdt(() -> find(box, JLabel.class, l -> l.getText().contains("Correct!") && l.getText().contains("southern town"))));
        JRadioButton first = onEdt(() -> find(box, JRadioButton.class, r -> r.getActionCommand().equals("0")));
        onEdt(() -> first.doClick(0));
        // A wrong choice turns red, where the right one turned green.
        assertEquals(Color.red, first.getBackground());
        onEdt(() -> find(box, JButton.class, b -> b.getText().equals("Close")).doClick(0));
        assertFalse(box.isVisible());
    }

    @Test
    public void quizWithoutAudioIsUsableAtOnceAndEnablesTheAnswer() throws Exception {
        // Both frames use the same picture, so only curImageIndex can show whether the frame
        // changed.
        openSlide("<Image FileName=\"coast.png\"/><Image FileName=\"coast.png\"/><quiz><question>Q?</question><choice correct=\"yes\">A</choice></quiz>"
                + "<Answer FileName=\"map.png\"><Label>Answer</Label><InitiallyDisabled/></Answer>");
        assertFalse(button("Answer").isEnabled());
        // With no main clip the quiz is usable at once, while InitiallyDisabled holds the answer
        // back until the quiz is taken.
        assertTrue(button("Quiz").isEnabled());
        click("Quiz");
        assertTrue(button("Answer").isEnabled());
        assertEquals("the frame stays", 0, show().curImageIndex);
    }

    @Test
    public void answerShowsWithItsAudioThenTheLinkLeaves() throws Exception {
        openExample(5);
        List<LineEvent.Type> events = listen(show().mc.getAudioClipAnswer());
        // The link stays disabled until the answer has been shown.
        assertFalse(button("Link").isEnabled());
        click("Trace");
        click("Answer");
        assertEquals(RED, pixel(400, 240));
        await(() -> events.contains(LineEvent.Type.START));
        // Kept before the link is followed, since show() returns null afterwards.
        JSlideShowRCO show = show();
        click("Link");
        // The link is resolved on the servlet's host, so it leaves for localhost:8080.
        assertEquals("http://localhost:8080/sose/storms.html", host.shownDocument.toString());
        assertNull(show());
        assertFalse(show.mc.getAudioClipAnswer().isOpen());
    }

    @Test
    public void enhancementRedrawsTheAnswerThroughItsTable() throws Exception {
        openExample(5);
        click("Trace");
        click("Answer");
        // The answer pixel is grey, so its blue byte is its level.
        int grey = pixel(600, 10) & 0xff;
        click("Warm");
        // The Warm table keeps red at the grey level, scales green by 128/255 and zeroes blue: a
        // level of 200 gives (200, 100, 0).
        assertEquals(new Color(grey, (int)(128f / 255 * grey), 0).getRGB(), pixel(600, 10));
    }

    @Test
    public void namedControlsPostToTheEvaluationServlet() throws Exception {
        openExample(1);
        List<String> requests = Fixtures.servlet().requests;
        click("NEXT_SLIDE");
        // The slide button is named "Next slide button"; instance name demo and rco Slide Show
        // come from the page.
        assertEquals("POST /sose/reo {component=Next slide button, name=demo, rco=Slide Show, value=clicked}",
                requests.get(requests.size() - 1));
        click("Next");
        // The frame button is named by its label, as MultiContent.createButton does.
        assertEquals("POST /sose/reo {component=Next, name=demo, rco=Slide Show, value=clicked}",
                requests.get(requests.size() - 1));
    }

    @Test
    public void closingTheWindowStopsAndClosesTheClips() throws Exception {
        openExample(1);
        // Closing a show with no clip playing still removes it from the wrapper.
        closeWindow();
        assertNull(show());
        close();

        openExample(4);
        Clip clip = show().mc.getAudioClipMain();
        click("Audio");
        // With the main clip playing, closing must both stop and close it.
        closeWindow();
        assertFalse(clip.isRunning());
        assertFalse(clip.isOpen());
    }
}
