/*
 * Builds a slide-show panel for an applet from an XML data file. The constructor reads the
 * show-wide settings and the slide titles once, and showSlide reparses the same file whenever the
 * active slide changes, rebuilding every component for that one slide. The content of each slide
 * is collected into a MultiContent object: images, audio, graphic events, quiz data, answer
 * images, colour enhancements and control flags. That object then fills the control panels and
 * feeds images to a JAnimatedImage panel. actionPerformed is the shared listener for slide
 * navigation, the combo box, the MultiContent buttons and the animation timer, and it works on the
 * same activeSlideIndex, curImageIndex, mc and imagePanel fields that showSlide resets. A second
 * timer, created only when the audio carries graphic_event elements, polls the main clip and sends
 * markers that have come due to the image panel; clip stop events come back through update.
 */
package rco.slide_show;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.awt.image.LookupOp;
import java.awt.image.LookupTable;
import java.awt.image.ShortLookupTable;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.UnsupportedAudioFileException;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.Timer;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.html.HTMLEditorKit;

import net.n3.nanoxml.IXMLElement;
import net.n3.nanoxml.IXMLParser;
import net.n3.nanoxml.IXMLReader;
import net.n3.nanoxml.NonValidator;
import net.n3.nanoxml.StdXMLBuilder;
import net.n3.nanoxml.StdXMLParser;
import net.n3.nanoxml.StdXMLReader;
import net.n3.nanoxml.XMLElement;
import net.n3.nanoxml.XMLEntityResolver;

import rco.RCO;
import rco.util.AudioGraphicEvent;
import rco.util.Evaluation;
import rco.util.HelloWorld;
import rco.util.HotSpot;
import rco.util.JAnimatedImage;
import rco.util.JInternalQuizFrame;
import rco.util.MultiContent;
import rco.util.SoseUtil;

/**
 * One object acts as the RCO panel and as the action, slider-change and audio-line listener, so
 * every button, timer tick, slider move and clip event comes back to this instance. All per-slide
 * state lives in fields that showSlide resets before it rebuilds.
 */
public class JSlideShowRCO extends RCO implements ActionListener, ChangeListener, LineListener {

    /**
     * Passed to SoseUtil.setREOComponentName when naming the two slide buttons, and handed to
     * MultiContent as its parent RCO name, so the components it creates are named under the same
     * prefix.
     */
    final static String RCO_NAME = "Slide Show";
    // default height/width values for the main image panel
    private static final int DEFAULT_IMAGE_PANEL_HEIGHT = 480;
    /**
     * The image panel size is used for more than the panel's preferred size. It also bounds
     * hotspot x and y, and its height is subtracted from parentHeight to get the room left for the
     * control panels.
     */
    private static final int DEFAULT_IMAGE_PANEL_WIDTH = 640;
    /**
     * Zero-based position of the shown slide among the Slide elements only; other root children
     * are not counted. For example, the second Slide element in the file is index 1 even if a
     * Title element comes before it.
     */
    int activeSlideIndex = 0;
    /**
     * Set in the constructor to the number of Slide elements minus one; next and previous
     * navigation wrap between 0 and this value. A file with no Slide elements leaves it at -1.
     */
    int maxSlideIndex = 0;
    /**
     * Holds one entry per Title child found inside a Slide. It fills the combo box and the "of N"
     * count in the slide label, so its size differs from the slide count when a slide has no Title
     * or several.
     */
    ArrayList slideTitles = new ArrayList();
    // AudioGraphicEvent list
    ArrayList agel = new ArrayList();
    /**
     * Text shown in the title panel when no usable UseImage title exists; replaced by the root
     * Title element's content when that content is non-null.
     */
    String showTitleText = "Slide Show Presentation";
    /**
     * Image file name taken from the UseImage attribute and resolved against pathToImages; it
     * stays null when the attribute is absent or "no".
     */
    String showTitleFile = null;
    /**
     * Title-panel background channels, used only with an image title.
     */
    int rVal;
    int gVal;
    /**
     * bVal starts at -1 while rVal and gVal start at 0, so the colour test in showSlide, which
     * needs all three to be non-negative, passes only after a numeric BackgroundBlue has been
     * parsed.
     */
    int bVal = -1;
    /**
     * URL string of the XML data file; showSlide opens and parses it again on every call.
     */
    String fileName = null;
    JButton nextSlideButton = null;
    JButton prevSlideButton = null;
    private static final String PREV_SLIDE = "PREV_SLIDE";
    private static final String NEXT_SLIDE = "NEXT_SLIDE";
    /**
     * Holds everything parsed for the current slide; showSlide closes its clips and then replaces
     * it with a fresh MultiContent.
     */
    MultiContent mc = null;
    /**
     * Applet dimensions used as the limits in the control-panel size checks and as the bounds of
     * the error labels.
     */
    int parentWidth = -1;
    /**
     * A value of -1 here would make the height budget for the controls negative.
     */
    int parentHeight = -1;
    /**
     * Prefix joined to audio FileName attributes and answer Audio contents to form the clip URLs.
     */
    String path = null;
    /**
     * Folder under the code base for the slide navigation button images; it is only read in the
     * constructor.
     */
    String pathToIcons = null;
    /**
     * Prefix for slide images, answer images and the title image, each built as pathToImages plus
     * the file name.
     */
    String pathToImages = null;
    /**
     * Supplies the code base and getImage for every icon, and its applet context opens the answer
     * link.
     */
    JApplet parent = null;
    // We use 2 timers for RCOs that have synchronized audio graphics
    // If there are no synch audio graphics, we use just the 
    // single timer for "frame at a time" changes in image panels.
    Timer timer = null;
    /**
     * Created by showSlide only for slides with synchronized graphics. showSlide stops it but
     * never sets it back to null, so the reference can carry into a later slide that has none.
     */
    Timer audioTimer = null;
    /**
     * Timer period in milliseconds; the audio timer uses five times this, 1000 ms, so markers are
     * checked once per second.
     */
    static final int DEFAULT_TIMER_DELAY = 200;
    static final int DEFAULT_SIDEBAR_WIDTH = 200;
    /**
     * Preferred width of the left text panel; the constructor replaces it when a SidebarWidth
     * element holds an integer.
     */
    int sidebarWidth = DEFAULT_SIDEBAR_WIDTH;
    /**
     * Parses ImageDateTime text. The Z is a quoted literal and the constructor sets the zone to
     * GMT, so every timestamp is read as GMT with no offset parsing.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
    int imagePanelHeight = DEFAULT_IMAGE_PANEL_HEIGHT;
    int imagePanelWidth = DEFAULT_IMAGE_PANEL_WIDTH;
    /**
     * Copied from mc after each slide is built, and used as the wrap point for image navigation
     * and timer advances.
     */
    int numImages = 0;
    /**
     * Index of the frame shown in imagePanel, reset to 0 on every slide.
     */
    int curImageIndex = 0;
    /**
     * The trace and track flags record which drawing controls the current slide declared;
     * actionPerformed handles Trace, Track and Erase commands only when the matching flag is set.
     */
    boolean trace = false;
    /**
     * trackDistance is also passed to the JAnimatedImage constructor.
     */
    boolean trackDistance = false;
    boolean trackSpeed = false;
    /**
     * Stays null unless the current slide has at least one Image content element.
     */
    JAnimatedImage imagePanel = null;
    /**
     * Chooses between the animated image panel and the HelloWorld applet in the data panel.
     */
    boolean imageContent = false;
    /**
     * Records whether the secondary control panel received any components, which decides whether
     * it is added below the primary panel.
     */
    boolean botControlPanelNotEmpty = false;

    /**
     * Builds the two slide buttons, sets up the animation timer, reads show-wide settings and
     * slide titles from dataFile, then renders slide 0 through showSlide. dataFile must be a
     * complete URL string, because it is passed straight to new URL; path and pathToImages are
     * used as URL prefixes in the same way.
     */
    public JSlideShowRCO(JApplet parent, String path, String pathToImages, String dataFile, int parentWidth, int parentHeight) {

        this.fileName = dataFile;
        this.parent = parent;
        this.parentWidth = parentWidth;
        this.parentHeight = parentHeight;
        this.path = path;
        this.pathToIcons = "images/";
        this.pathToImages = pathToImages;

        try {
            // Load the images for the buttons.
            // Pressed images are optional; if missing, the pressed icon is null.
            System.err.println("Loading image icons for slide buttons...");

            // getImage resolves the file against the applet's code base. Wrapping the image in an
            // ImageIcon waits for it to load, so getImageLoadStatus can then tell whether the file
            // was found.
            Image nextImg = parent.getImage(parent.getCodeBase(), pathToIcons + "next_button.gif");
            ImageIcon nextIcon = new ImageIcon(nextImg);

            // A normal icon that failed to load becomes null, and the null test below turns that
            // into the fallback to text buttons.
            if (nextIcon.getImageLoadStatus() != MediaTracker.COMPLETE) 
               nextIcon = null;

            Image nextImgPressed = parent.getImage(parent.getCodeBase(), pathToIcons + "next_button_pressed.gif");
            ImageIcon nextIconPressed = new ImageIcon(nextImgPressed);

            // The pressed icon is optional; one that fails to load is set to null and passed to
            // setPressedIcon as is.
            if (nextIconPressed.getImageLoadStatus() != MediaTracker.COMPLETE) 
               nextIconPressed = null;

            // The exception is thrown on purpose to jump to the catch, which replaces both buttons
            // with text buttons. For example, if only the previous icon is missing, the next
            // button already built with its icon is replaced by ">" as well.
            if (nextIcon == null)
                throw new java.net.MalformedURLException("Error: Next slide button missing");

            nextSlideButton = new JButton(nextIcon);
            nextSlideButton.setPressedIcon(nextIconPressed);
            // With the border, focus and content fill turned off, only the icon image is drawn.
            nextSlideButton.setBorderPainted( false ); // remove border
            nextSlideButton.setFocusable( false );
            nextSlideButton.setContentAreaFilled( false );
            // size the button to its icon
            nextSlideButton.setMaximumSize(new Dimension(nextIcon.getIconWidth(), nextIcon.getIconHeight()));
            nextSlideButton.setPreferredSize(new Dimension(nextIcon.getIconWidth(), nextIcon.getIconHeight()));
           
            Image prevImg = parent.getImage(parent.getCodeBase(), pathToIcons + "prev_button.gif");
            ImageIcon prevIcon = new ImageIcon(prevImg);

            // Loaded and checked in the same way as the next-slide icons.
            if (prevIcon.getImageLoadStatus() != MediaTracker.COMPLETE) 
               prevIcon = null;

            Image prevImgPressed = parent.getImage(parent.getCodeBase(), pathToIcons + "prev_button_pressed.gif");
            ImageIcon prevIconPressed = new ImageIcon(prevImgPressed);

            if (prevIconPressed.getImageLoadStatus() != MediaTracker.COMPLETE) 
               prevIconPressed = null;

            if (prevIcon == null)
               throw new java.net.MalformedURLException("Error: Previous slide button missing");

            prevSlideButton = new JButton(prevIcon);
            prevSlideButton.setPressedIcon(prevIconPressed);
            prevSlideButton.setBorderPainted( false );
            prevSlideButton.setFocusable( false );
            prevSlideButton.setContentAreaFilled( false );
            prevSlideButton.setMaximumSize(new Dimension(prevIcon.getIconWidth(), prevIcon.getIconHeight()));
            prevSlideButton.setPreferredSize(new Dimension(prevIcon.getIconWidth(), prevIcon.getIconHeight()));

        } catch (java.net.MalformedURLException mue ) {
           // fall back to plain text buttons
           nextSlideButton = new JButton(">");
           prevSlideButton = new JButton("<");
           mue.printStackTrace();
        }

        // associate actions with the buttons
        nextSlideButton.setActionCommand(NEXT_SLIDE);
        prevSlideButton.setActionCommand(PREV_SLIDE);
        nextSlideButton.addActionListener(this);
        prevSlideButton.addActionListener(this);
        // set Evaluation-related names for each component
        nextSlideButton.setName(SoseUtil.setREOComponentName(RCO_NAME, "Next slide button")); //slide show button next
        prevSlideButton.setName(SoseUtil.setREOComponentName(RCO_NAME, "Previous slide button")); //slide show button prev

        // Setting a BorderLayout here lets showSlide put the title panel at NORTH and the content
        // panel at CENTER.
        setOpaque(true);
        setBackground(Color.white);
        setLayout(new BorderLayout());

        // Without this, sdf would use the local zone and every image time would shift by the local
        // offset.
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));

        /* This timer is used for sound-free RCOs
        * When sound is present and graphics to be synchronized, we use an
        * additional timer for this purpose. The second timer refreshes
        * the display every second as compared to this timer, which refreshes
        * more quickly when it is on (display updates at 200 millisecond
        * intervals).
        */
        timer = new Timer(DEFAULT_TIMER_DELAY, this);
        timer.setInitialDelay(DEFAULT_TIMER_DELAY);
        // With coalescing off, queued ticks are each delivered instead of merged, so a slow slide
        // build can be followed by several quick image advances.
        timer.setCoalesce(false);

        // Read the slide show XML data file
        URL url = null;
        InputStream is = null;

        // This is the same URL, stream, parser and parse sequence that showSlide repeats; each
        // stage prints its own failure to standard error and the code goes on to the next stage.
        try {
            url = new URL(dataFile);
        } catch (MalformedURLException mue) {
            System.err.println("Unable to create URL from: " + dataFile);
            mue.printStackTrace();
        }

        BufferedReader br = null;

        try {
            is = url.openStream();
            br = new BufferedReader (new InputStreamReader(is));
        } catch (IOException ioe) {
            System.err.println("Unable to open input stream from: " + url);
            ioe.printStackTrace();
        }

        IXMLParser parser = null;

        try {
            // NanoXML is assembled from a reader over the buffered stream, the standard builder,
            // an entity resolver and a NonValidator, so no DTD validation is done.
            parser = new StdXMLParser();
            IXMLReader reader = new StdXMLReader(br);
            parser.setReader(reader);
            parser.setBuilder(new StdXMLBuilder());
            parser.setResolver(new XMLEntityResolver());
            parser.setValidator(new NonValidator());
        } catch (Exception e) {
            System.err.println("Unable to create XML parser");
            e.printStackTrace();
        }

        IXMLElement root = null;

        try {
            // The parse builds the whole element tree in memory, so the stream can be closed right
            // after it.
            root = (IXMLElement)parser.parse();
            br.close();
        } catch (Exception e) {
            System.err.println("Unable to parse file: " + dataFile);
            e.printStackTrace();
        }

        // Only direct children of the root are examined: Title, SidebarWidth and Slide.
        Vector rootVector = root.getChildren();
        int numSlides = 0;

        for (int rootIdx = 0; rootIdx < rootVector.size(); rootIdx++) {

            XMLElement e = (XMLElement) rootVector.elementAt(rootIdx);

            if (e.getName().equals("Title")) {

                // Get title of slide show presentation
                String tmpStr = e.getContent();
                if (tmpStr != null) 
                    showTitleText = tmpStr;

                // A missing UseImage attribute defaults to "no", so it means the same as a literal
                // "no": use a text title.
                String attStr = e.getAttribute("UseImage", "no");

                if ((attStr != null) && (!attStr.equals("no"))) {
                    showTitleFile = attStr;
                }

                String rStr = e.getAttribute("BackgroundRed", "no");
                String gStr = e.getAttribute("BackgroundGreen", "no");
                String bStr = e.getAttribute("BackgroundBlue", "no");

                // The channels are parsed in order, and a failure keeps the values parsed before
                // it. For example, "200", "abc", "0" sets rVal to 200 and leaves gVal and bVal
                // unchanged.
                try {
                    rVal = Integer.parseInt(rStr);
                    gVal = Integer.parseInt(gStr);
                    bVal = Integer.parseInt(bStr);
                } catch (NumberFormatException nfe) {
                    // background color not specified; keep current values
                }

            } else if (e.getName().equals("SidebarWidth")) {
                // get requested width of sidebar
                String sidebarStr = e.getContent();
                // A non-numeric or empty SidebarWidth keeps the default of 200.
                try {
                    sidebarWidth = Integer.parseInt(sidebarStr);
                } catch (NumberFormatException nfe) {
                    // keep current sidebar width
                }
            }
            else if (e.getName().equals("Slide")) {
                // get index to create slide index menu
                numSlides++;
                Vector slideChildren = e.getChildren();
                for (int childIdx = 0; childIdx < slideChildren.size(); childIdx++) {
                    XMLElement child = (XMLElement)slideChildren.elementAt(childIdx);
                    // Each Title child adds one entry, so a slide with two titles adds two and
                    // shifts later titles in the combo box.
                    if (child.getName().equals("Title")) {
                        String s = child.getContent();
                        slideTitles.add(s);
                    }
                }
            }
        }
        
        System.err.println("calling showSlide from constructor...");
        // Must be set before showSlide runs, because navigation wraps at this index.
        maxSlideIndex = numSlides - 1;
        // activeSlideIndex is still 0, so the first Slide element is rendered.
        showSlide();
    }

    /**
     *
     * Here is the real work of drawing the slide based on parsing the XML in the 
     * data file. It happens whenever the active slide changes.
     *
     */

    public void showSlide() {

        // The slide number in the log is one-based, activeSlideIndex + 1.
        System.err.println("showSlide called for slide number " + (activeSlideIndex + 1));

        // release clip resources held by the previous slide's multicontent, if it exists
        if (mc != null) {
            // The clips of the outgoing slide are closed before mc is replaced; after the
            // replacement there is no reference left to close them with, and their lines would
            // stay held.
            Clip tmpAnswClip = mc.getAudioClipAnswer();
            if (tmpAnswClip != null)
                tmpAnswClip.close();
            Clip tmpMainClip = mc.getAudioClipMain();
            if (tmpMainClip != null)
                tmpMainClip.close();
        }

        // All components are removed first, so any early return below leaves the panel empty or
        // showing only an error label.
        removeAll();
        timer.stop();
        if (audioTimer != null)
            audioTimer.stop();

        agel.clear(); // clear out representation of any previous set of synchronized audio graphics
        // Set when at least one graphic_event is accepted; it decides whether the audio timer is
        // created.
        boolean hasSynchronizedGraphics = false;
        boolean botControlPanelNotEmpty = false;
        imageContent = false;

        String slideText = null;

        // The new MultiContent starts empty, so nothing from the previous slide leaks into this
        // one.
        mc = null;
        mc = new MultiContent();
        // set Evaluation-related names for each provided interactive component
        mc.setParentRCOName(RCO_NAME);

        // A set size of 0 means no image has been seen yet; the first Image element fixes the size
        // that the later images and answer images must match.
        int imageSetWidth = 0;
        int imageSetHeight = 0; // Width and height of images as a set
        curImageIndex = 0; // Index of current image
        numImages = 0;
        // The flags are reset before parsing, so the icon-loading guards in the TraceControl,
        // track_distance and track_speed branches run on each slide.
        trace = false;
        trackDistance = false;
        trackSpeed = false;
        imagePanel = null;

        // Read the slide show XML data file
        URL url = null;
        InputStream is = null;

        try {
            // The data file is read again from fileName on every slide change, so changes to the
            // file show up on the next navigation.
            url = new URL(fileName);
        } catch (MalformedURLException mue) {
            System.err.println("Unable to create URL from: " + fileName);
            mue.printStackTrace();
        }

        BufferedReader br = null;

        try {
            is = url.openStream();
            br = new BufferedReader (new InputStreamReader(is));
        } catch (IOException ioe) {
            System.err.println("Unable to open input stream from: " + url);
            ioe.printStackTrace();
        }

        IXMLParser parser = null;

        try {
            parser = new StdXMLParser();
            IXMLReader reader = new StdXMLReader(br);
            parser.setReader(reader);
            parser.setBuilder(new StdXMLBuilder());
            parser.setResolver(new XMLEntityResolver());
            parser.setValidator(new NonValidator());
        } catch (Exception e) {
            System.err.println("Unable to create XML parser");
            e.printStackTrace();
        }

        IXMLElement root = null;

        try {
            root = (IXMLElement)parser.parse();
            br.close();
        } catch (Exception e) {
            System.err.println("Unable to parse file: " + fileName);
            e.printStackTrace();
        }

        Vector rootVector = root.getChildren();
        // Counts the Slide elements passed, so the loop can find the one at activeSlideIndex.
        int slideIndex = 0;

        for (int rootIdx = 0; rootIdx < rootVector.size(); rootIdx++) {

            XMLElement e = (XMLElement) rootVector.elementAt(rootIdx);
            if (e.getName().equals("Slide")) {

                // Earlier slides are skipped by counting. Once the active slide has been
                // processed, the break after it stops the search, so later elements are never
                // visited.
                if (slideIndex != activeSlideIndex) {
                    slideIndex++;
                    continue;
                }

                Vector slideChildren = e.getChildren();

                for (int childIdx = 0; childIdx < slideChildren.size(); childIdx++) {
                    XMLElement child = (XMLElement)slideChildren.elementAt(childIdx);
                    // When a slide has several Text children, the last one's content is used as
                    // the sidebar HTML.
                    if (child.getName().equals("Text")) {
                        String s = child.getContent();
                        slideText = s;
                    }
                    // Each element inside Content is checked by name; Audio and applet are tested
                    // in separate ifs, and every other name is handled by the else-if chain that
                    // starts at Image.
                    if (child.getName().equals("Content")) {
                        Vector contentChildren = child.getChildren();
                        for (int contentChildIdx = 0; contentChildIdx < contentChildren.size(); contentChildIdx++) {
                            XMLElement contentChild = (XMLElement)(contentChildren.elementAt(contentChildIdx));
                            if (contentChild.getName().equals("Audio")) {
                                AudioInputStream ais = null;
                                // A missing Button attribute defaults to "no", which selects the
                                // stock sound icons; any other value is treated as an image file
                                // name under images/.
                                String attStr = contentChild.getAttribute("Button", "no");
                                if ((attStr == null) || (attStr.equals("no"))) {
                                    Image audioImg = parent.getImage(parent.getCodeBase(), "images/sound.gif");
                                    Image audioActiveImg = parent.getImage(parent.getCodeBase(), "images/sound_active.gif");
                                    ImageIcon audioIcon = new ImageIcon(audioImg);
                                    ImageIcon audioActiveIcon = new ImageIcon(audioActiveImg);
                                    mc.setAudioControl(true, audioIcon, audioActiveIcon);
                                }
                                // A custom button uses the same file for both the normal and the
                                // active icon.
                                if ((attStr != null) && (!attStr.equals("no"))) {
                                     Image audioImg = parent.getImage(parent.getCodeBase(), "images/" + attStr);
                                     Image audioActiveImg = parent.getImage(parent.getCodeBase(), "images/" + attStr);
                                     ImageIcon audioIcon = new ImageIcon(audioImg);
                                     ImageIcon audioActiveIcon = new ImageIcon(audioActiveImg);
                                     mc.setAudioControl(true, audioIcon, audioActiveIcon);
                                }
                                // The label attribute, when present and not "no", becomes the text
                                // shown next to the audio control.
                                attStr = contentChild.getAttribute("label", "no");
                                if ((attStr != null) && (!attStr.equals("no"))) {
                                    mc.setAudioLabel(attStr);
                                }
                                // A missing FileName falls back to "unknown", which is then looked
                                // up as path + "unknown".
                                String s = contentChild.getAttribute("FileName", "unknown");
                                if (s != null) {
                                    try {
                                        // The audio URL is path plus the file name; a format Java
                                        // Sound cannot read gives UnsupportedAudioFileException,
                                        // which is logged, and ais stays null.
                                        ais = AudioSystem.getAudioInputStream(new URL(path + s));
                                    } catch (UnsupportedAudioFileException uafe) {
                                        uafe.printStackTrace();
                                        System.err.println("Error opening audio file: " + s);
                                    } catch (java.io.IOException ioe) {
                                        ioe.printStackTrace();
                                        System.err.println("Error opening audio file: " + s);
                                    }

                                    if (ais != null) {
                                        AudioFormat af = ais.getFormat();
                                        // Requests a Clip line able to play the stream's own
                                        // format.
                                        DataLine.Info dataLineInfo =
                                                new DataLine.Info(Clip.class, af);

                                        Clip c = null;

                                        try {
                                            // open loads the whole stream into the clip's buffer,
                                            // so the logged buffer size is the upper limit on the
                                            // clip's length.
                                            c = (Clip) AudioSystem.getLine(dataLineInfo);
                                            System.err.println("Max audio file size supported: " + c.getBufferSize());
                                            c.open(ais);
                                            // The registration routes start and stop events of
                                            // this clip to update.
                                            c.addLineListener(this);
                                        } catch (LineUnavailableException lue) {
                                            lue.printStackTrace();
                                            System.err.println("Error opening audio file: " + s);
                                        } catch (java.io.IOException ioe) {
                                            ioe.printStackTrace();
                                            System.err.println("Error opening audio file: " + s);
                                        }
                                        // The clip is stored even when getLine threw, in which
                                        // case c is still null here.
                                        mc.setMainAudioClip(c);
                                    }
                                }
                                // handle synchronized audio-graphics events
                                Vector audioChildren = contentChild.getChildren();
                                for (int audioChildIdx = 0; audioChildIdx < audioChildren.size(); audioChildIdx++) {
                                    XMLElement audioChild = (XMLElement)(audioChildren.elementAt(audioChildIdx));
                                    if (audioChild.getName().equals("graphic_event")) {
                                        // Missing attributes default to "-1", which parses as a
                                        // number, so only an explicit non-numeric value reaches
                                        // the catch.
                                        String timeStr = audioChild.getAttribute("time", "-1");
                                        String typeStr = audioChild.getAttribute("type", "-1");
                                        String xStr = audioChild.getAttribute("x", "-1");
                                        String yStr = audioChild.getAttribute("y", "-1");
                                        String lStr = "-1"; // length value indicates circle diameter or square side length
                                        if (typeStr.equals("circle"))
                                            lStr = audioChild.getAttribute("d", "-1");
                                        if (typeStr.equals("square"))
                                            lStr = audioChild.getAttribute("s", "-1");
                                        try {
                                            // For example, time="3" gives 3,000,000 microseconds,
                                            // the same unit as Clip.getMicrosecondPosition in the
                                            // audio timer. A missing time gives -1,000,000 and is
                                            // rejected by the check below.
                                            long t = Long.parseLong(timeStr) * 1000000; // time is in seconds in the XML
                                            int x = Integer.parseInt(xStr);  // x coordinate
                                            int y = Integer.parseInt(yStr);  // y coordinate
                                            // Cursor and clear events have no d or s attribute, so
                                            // lStr stays "-1", which parses without error.
                                            int l = Integer.parseInt(lStr);  // length of circle dia or square side
                                            // time="0" gives 0 and is accepted, while time="-1"
                                            // gives -1,000,000 and is logged as invalid.
                                            if (t < -1) {
                                                System.err.println("Invalid graphic_event element time attribute in XML file");
                                            } else {
                                                // event type codes: 0 cursor, 1 square, 2 circle, 3 clear
                                                AudioGraphicEvent age = null;
                                                // The type string picks the constructor: clear takes
                                                // only the time, cursor adds a point, and circle and
                                                // square also take the length.
                                                if (typeStr.equals("clear")) {
                                                    age = new AudioGraphicEvent(t, 3);
                                                }
                                                if (typeStr.equals("cursor")) {
                                                    age = new AudioGraphicEvent(t, 0, x, y);
                                                }
                                                if (typeStr.equals("circle")) {
                                                    age = new AudioGraphicEvent(t, 2, x, y, l);
                                                }
                                                if (typeStr.equals("square")) {
                                                    age = new AudioGraphicEvent(t, 1, x, y, l);
                                                }
                                                // Markers are kept in document order; the audio
                                                // timer scans them in that order.
                                                agel.add(age);
                                                hasSynchronizedGraphics = true;
                                            }
                                        } catch (NumberFormatException nfe) {
                                            // A non-numeric attribute skips only this
                                            // graphic_event; the other events and the audio itself
                                            // are kept.
                                            nfe.printStackTrace();
                                            System.err.println("Invalid graphic_event element in XML file");
                                        }
                                    }
                                }

                            }
                            // An applet element is only checked for empty content; nothing else is
                            // done with it here.
                            if (contentChild.getName().equals("applet")) {
                                String appletName = contentChild.getContent();
                                if (appletName == null) {
                                    System.err.println("Invalid use of applet slide option");
                                }
                            }
                            else if (contentChild.getName().equals("Image")) {
                                // The flag is set even when the image URL turns out to be
                                // malformed, so the image panel is still built for this slide.
                                imageContent = true;
                                String fileName = contentChild.getAttribute("FileName", "unknown");
                                try {
                                    // An ImageIcon built from a URL waits for the image to finish
                                    // loading, which makes getWidth and getHeight available right
                                    // away.
                                    Image img = new ImageIcon(
                                        new URL(pathToImages + fileName)).getImage();
                                    System.err.println("loading: " + pathToImages + fileName);
                                    int iw = img.getWidth(this);
                                    int ih = img.getHeight(this);
                                    // The size check only applies once a size has been set. For
                                    // example, if the first image is 640x480, a later 320x240
                                    // image fails the check and showSlide returns showing only the
                                    // error label.
                                    if (((imageSetWidth > 0) && (iw != imageSetWidth)) ||
                                        ((imageSetHeight > 0) && (ih != imageSetHeight))) { // Cannot compare until set
                                        System.err.println("iw: " + iw + ", ih: " + ih);
                                        System.err.println("imageSetWidth: " + imageSetWidth + ", imageSetHeight: " + imageSetHeight);
                                        System.err.println("RCO cannot initialize: source images differ in size");
                                        JLabel errorLabel = new JLabel("<html><font size=+2 color=red>" +
                                            "RCO cannot initialize: source images differ in size</font></html>");
                                        errorLabel.setBounds(0, 0, parentWidth, parentHeight);
                                        add(errorLabel);
                                        revalidate();
                                        repaint();
                                        // Returning here skips the rest of the slide: no title,
                                        // controls or timers are set up.
                                        return;
                                    } else { // Set the Image set dimensions
                                        // The first image sets the size, and each matching image
                                        // is appended in document order, which becomes its frame
                                        // index.
                                        imageSetWidth = iw;
                                        imageSetHeight = ih;
                                        mc.addDisplayedImage(img);
                                    }
                                } catch (java.net.MalformedURLException murle) {
                                    murle.printStackTrace();
                                }

                                // Nested image timestamps and hotspots
                                Vector imageChildren = contentChild.getChildren();
                                // ImageDateTime and hotspot children are attached to the slide as
                                // a whole rather than to the particular image they appear under.
                                for (int imgChildIdx = 0; imgChildIdx < imageChildren.size(); imgChildIdx++) {
                                    XMLElement imgChild = (XMLElement)imageChildren.elementAt(imgChildIdx);
                                    if (imgChild.getName().equals("ImageDateTime")) {
                                        String s = imgChild.getContent();
                                        if (s != null) {
                                            try {
                                                // The result is milliseconds since the epoch in GMT.
                                                // The times are stored in document order and matched
                                                // to frames by index when the image panel is built.
                                                Date d = sdf.parse(s);
                                                long imageTime = d.getTime(); // (in milliseconds)
                                                mc.addImageTime(new Long(imageTime));
                                            } catch (ParseException pe) {
                                                System.err.println("Error: invalid date/time format: " + s);
                                                // A malformed timestamp ends showSlide, leaving the
                                                // panel empty after the earlier removeAll.
                                                return;
                                            }
                                        }
                                    }
                                    // hotspot stuff here
                                    if (imgChild.getName().equals("hotspot")) {
                                        // Missing coordinates default to -1, and the range checks
                                        // below reject that value, so a hotspot needs all four
                                        // numbers; text defaults to empty.
                                        String xStr = imgChild.getAttribute("x", "-1");
                                        String yStr = imgChild.getAttribute("y", "-1");
                                        String wStr = imgChild.getAttribute("w", "-1");
                                        String hStr = imgChild.getAttribute("h", "-1");
                                        String tStr = imgChild.getAttribute("text", "");
                                        int x = -1;
                                        int y = -1;
                                        int w = -1;
                                        int h = -1;
                                        boolean validBox = true;
                                        try {
                                            x = Integer.parseInt(xStr);
                                            y = Integer.parseInt(yStr);
                                            w = Integer.parseInt(wStr);
                                            h = Integer.parseInt(hStr);
                                        } catch (NumberFormatException nfe) {
                                            // A non-numeric value in any of the four fields drops
                                            // the hotspot.
                                            validBox = false; // no box info supplied
                                        }
                                        // x must lie in 0..640 and y in 0..480 inclusive for the
                                        // default panel, and w and h must be non-negative. For
                                        // example, x=700 is rejected, while a box at x=600 with
                                        // w=100 is kept even though it extends past the edge.
                                        if (validBox) {
                                            if ((x > imagePanelWidth) || (x < 0))
                                                validBox = false;
                                            if ((y > imagePanelHeight) || (y < 0))
                                                validBox = false;
                                            if ((w < 0 ) || (h < 0 ))
                                                validBox = false;
                                        }
                                        if (validBox) {
                                            // Accepted hotspots are handed to the image panel
                                            // later by index, along with their text.
                                            HotSpot hs = new HotSpot();
                                            hs.setX(x);
                                            hs.setY(y);
                                            hs.setW(w);
                                            hs.setH(h);
                                            hs.setText(tStr);
                                            mc.addHotSpot(hs);
                                        }
                                    }
                                }

                            } else if (contentChild.getName().equals("resolution")) {
                                // The resolution falls back to 1.0 when the content is not a
                                // number.
                                String s = contentChild.getContent();
                                if (s != null) {
                                    float resolution = (float)1.0; // default value
                                    try {
                                        resolution = Float.valueOf(s);
                                    } catch (NumberFormatException nfe) {
                                        resolution = (float)1.0; // if parsing numeric value failed for some reason
                                    }
                                    mc.setResolution(resolution);
                                }
                            } else if (contentChild.getName().equals("time_increment")) {
                                // The time increment also falls back to 1.0 on bad input; it is
                                // passed with the time units to JAnimatedImage.
                                String s = contentChild.getContent();
                                if (s != null) {
                                    float timeDelta = (float)1.0; // default value for time increment
                                    try {
                                        timeDelta = Float.valueOf(s);
                                    } catch (NumberFormatException nfe) {
                                        timeDelta = (float)1.0; // if parsing numeric value failed for some reason
                                    }
                                    mc.setTimeDelta(timeDelta);
                                }
                            } else if (contentChild.getName().equals("distance_units")) {
                                // Unit strings are stored as given, without checks.
                                String s = contentChild.getContent();
                                if (s != null) {
                                    mc.setDistanceUnits(s);
                                }
                            } else if (contentChild.getName().equals("time_units")) {
                                String s = contentChild.getContent();
                                if (s != null) {
                                    mc.setTimeUnits(s);
                                }
                            } else if (contentChild.getName().equals("image_number_label")) {
                                String s = contentChild.getContent();
                                // Only the exact content "true" turns on the image number label;
                                // "TRUE" or " true" do not.
                                if ((s != null) && (s.equals("true"))) {
                                    System.err.println("Setting image number label to true");
                                    mc.setImageNumberLabel(true);
                                }
                            } else if (contentChild.getName().equals("first_control")) {
                                String s = contentChild.getContent();
                                if ((s != null) && (s.equals("true"))) {
                                    // A missing first.gif is passed as a null icon, leaving it to
                                    // MultiContent to build the control without an image.
                                    Image firstImg = parent.getImage(parent.getCodeBase(), "images/first.gif");
                                    ImageIcon firstIcon = new ImageIcon(firstImg);

                                    if (firstIcon.getImageLoadStatus() != MediaTracker.COMPLETE)
                                        firstIcon = null;

                                    System.err.println("Setting first control to true");
                                    mc.setFirstControl(true, firstIcon);
                                }
                            } else if (contentChild.getName().equals("last_control")) {
                                String s = contentChild.getContent();
                                if ((s != null) && (s.equals("true"))) {
                                    // last_control uses the same exact-"true" test and null-icon
                                    // fallback as first_control.
                                    Image lastImg = parent.getImage(parent.getCodeBase(), "images/last.gif");
                                    ImageIcon lastIcon = new ImageIcon(lastImg);

                                    if (lastIcon.getImageLoadStatus() != MediaTracker.COMPLETE)
                                        lastIcon = null;

                                    System.err.println("Setting last control to true");
                                    mc.setLastControl(true, lastIcon);
                                }
                            } else if (contentChild.getName().equals("NextControl")) {
                                String s = contentChild.getContent();
                                if ((s != null) && (s.equals("true"))) {
                                    // The image-stepping next and previous controls use next.gif
                                    // and previous.gif, not the slide buttons' icons.
                                    Image nextImg = parent.getImage(parent.getCodeBase(), "images/next.gif");
                                    ImageIcon nextIcon = new ImageIcon(nextImg);

                                    if (nextIcon.getImageLoadStatus() != MediaTracker.COMPLETE)
                                        nextIcon = null;

                                    System.err.println("Setting next control to true");
                                    mc.setNextControl(true, nextIcon);
                                }
                            } else if (contentChild.getName().equals("PrevControl")) {
                                String s = contentChild.getContent();
                                if ((s != null) && (s.equals("true"))) {
                                    Image prevImg = parent.getImage(parent.getCodeBase(), "images/previous.gif");
                                    ImageIcon prevIcon = new ImageIcon(prevImg);

                                    if (prevIcon.getImageLoadStatus() != MediaTracker.COMPLETE)
                                        prevIcon = null;

                                    System.err.println("Setting prev control to true");
                                    mc.setPrevControl(true, prevIcon);
                                }
                            } else if (contentChild.getName().equals("StopStartControl")) {
                                String s = contentChild.getContent();
                                if ((s != null) && (s.equals("true"))) {
                                    System.err.println("Parent codebase: " + parent.getCodeBase());
                                    Image stopImg = parent.getImage(parent.getCodeBase(), "images/stop.gif");
                                    Image startImg = parent.getImage(parent.getCodeBase(), "images/play.gif");
                                    ImageIcon stopIcon = new ImageIcon(stopImg);
                                    ImageIcon startIcon = new ImageIcon(startImg);

                                    // If either the stop or the play icon is missing, both are set
                                    // to null, so the button never mixes an image with a text
                                    // state.
                                    if ((stopIcon.getImageLoadStatus() != MediaTracker.COMPLETE) ||
                                        (startIcon.getImageLoadStatus() != MediaTracker.COMPLETE)) {
                                        stopIcon = null;
                                        startIcon = null;
                                    }
                                    System.err.println("Setting start control to true");
                                    mc.setStopStartControl(true, stopIcon, startIcon);
                                }
                            } else if (contentChild.getName().equals("TraceControl")) {
                                String s = contentChild.getContent();
                                if ((s != null) && (s.equals("true"))) {
                                    System.err.println("Setting trace control to true");
                                    Image traceImg = null;
                                    Image eraseImg = null;
                                    Image traceActiveImg = null;

                                    // trace is false on the first TraceControl of a slide, because
                                    // showSlide reset it, so the images are loaded then.
                                    if ( trace == false ) {
                                        traceImg = parent.getImage(parent.getCodeBase(), "images/tracer.gif");
                                        eraseImg = parent.getImage(parent.getCodeBase(), "images/eraser.gif");
                                        traceActiveImg = parent.getImage(parent.getCodeBase(), "images/tracer_active.gif");
                                    }

                                    // Tracing comes with an erase control, and both are handled in
                                    // actionPerformed only while trace is true.
                                    mc.setTraceControl(true, new ImageIcon(traceImg), new ImageIcon(traceActiveImg));
                                    mc.setEraseControl(true, new ImageIcon(eraseImg));
                                    trace = true;
                                }
                            } else if (contentChild.getName().equals("track_distance")) {
                                String s = contentChild.getContent();
                                if ((s != null) && (s.equals("true"))) {
                                    System.err.println("Setting track control to true");
                                    Image eraseImg = null;
                                    Image trackImg = null;
                                    Image trackActiveImg = null;

                                    // track_distance loads the ruler icons; trackDistance is later
                                    // passed to the image panel's constructor.
                                    if ( trackDistance == false ) {
                                        trackImg = parent.getImage(parent.getCodeBase(), "images/ruler.gif");
                                        trackActiveImg = parent.getImage(parent.getCodeBase(), "images/ruler_active.gif");
                                        eraseImg = parent.getImage(parent.getCodeBase(), "images/eraser.gif");
                                    }

                                    // The distance and speed branches both call setTrackControl,
                                    // so a slide with both passes the track icons twice, the later
                                    // element's last.
                                    mc.setTrackControl(true, new ImageIcon(trackImg), new ImageIcon(trackActiveImg));

                                    mc.setEraseControl(true, new ImageIcon(eraseImg));

                                    trackDistance = true;
                                }
                            } else if (contentChild.getName().equals("track_speed")) {
                                String s = contentChild.getContent();
                                if ((s != null) && (s.equals("true"))) {
                                    System.err.println("Setting track speed control to true");
                                    Image eraseImg = null;
                                    Image trackImg = null;
                                    Image trackActiveImg = null;

                                    if ( trackSpeed == false ) {
                                        trackImg = parent.getImage(parent.getCodeBase(), "images/speed.gif");
                                        trackActiveImg = parent.getImage(parent.getCodeBase(), "images/speed_active.gif");
                                        eraseImg = parent.getImage(parent.getCodeBase(), "images/eraser.gif");
                                    }

                                    // Speed tracking also sets the erase control; the Track and
                                    // Erase commands are handled when either tracking flag is set.
                                    mc.setTrackControl(true, new ImageIcon(trackImg), new ImageIcon(trackActiveImg));
                                    mc.setEraseControl(true, new ImageIcon(eraseImg));
                                    trackSpeed = true;
                                }
                            } else if (contentChild.getName().equals("quiz")) {
                                /******************** QUIZ INFO PARSING ****************************************/
                                Vector quizChildren = contentChild.getChildren();
                                // Unset question or button label stays null, and feedback defaults
                                // to an empty string, before being passed to setQuizInfo.
                                String quizQuestion = null;
                                String quizButtonLabel = null;
                                String quizFeedback = "";
                                ArrayList choices = new ArrayList();
                                int choiceIdx = 0;
                                ArrayList answers = new ArrayList();

                                for (int quizIdx = 0; quizIdx < quizChildren.size(); quizIdx++) {
                                    XMLElement quizChild = (XMLElement)quizChildren.elementAt(quizIdx);

                                    if (quizChild.getName().equals("button_label")) {
                                        quizButtonLabel = quizChild.getContent();
                                    } else if (quizChild.getName().equals("question")) {
                                        quizQuestion = quizChild.getContent();
                                    } else if (quizChild.getName().equals("feedback")) {
                                        // Feedback is trimmed so indentation in the XML does not
                                        // reach the quiz display.
                                        quizFeedback = quizChild.getContent();
                                        // remove leading and trailing whitespace
                                        if (quizFeedback != null)
                                            quizFeedback = quizFeedback.trim();

                                    } else if (quizChild.getName().equals("choice")) {
                                        // At most six choices are kept; each later choice is
                                        // logged and dropped, and its correct attribute is
                                        // ignored.
                                        if (choiceIdx < 6) {
                                            choices.add(quizChild.getContent());
                                            String attStr = quizChild.getAttribute("correct", "no");
                                            // Answer indices are zero-based positions among the
                                            // kept choices. For example, choices A, B with
                                            // correct="yes", then C give answers [1].
                                            if ((attStr != null) && (attStr.equals("yes"))) {
                                                answers.add(new Integer(choiceIdx));
                                            }
                                            choiceIdx += 1;
                                        } else {
                                            System.err.println("Quiz question choice limit of 6 exceeded");
                                        }
                                    }
                                }
                                // The quiz data is stored even when no question was given.
                                mc.setQuizInfo(quizQuestion, choices, answers, quizButtonLabel, quizFeedback);
                                /********************************************************************************/

                            } else if (contentChild.getName().equals("Answer")) {
                                // An Answer image is loaded the same way as slide images but
                                // copied into two buffers.
                                String fileName = contentChild.getAttribute("FileName", "unknown");
                                try {
                                    Image img = new ImageIcon(
                                        new URL(pathToImages + fileName)).getImage();
                                    int iw = img.getWidth(this);
                                    int ih = img.getHeight(this);
                                    // two copies of the answer image: original and displayed
                                    BufferedImage baio = new BufferedImage(iw, ih, BufferedImage.TYPE_INT_RGB);
                                    BufferedImage baie = new BufferedImage(iw, ih, BufferedImage.TYPE_INT_RGB);

                                    System.err.println("loading: " + pathToImages + fileName);
                                    Graphics2D g2d1 = baio.createGraphics();
                                    // drawImage copies the loaded pixels into each buffer; dispose
                                    // frees each Graphics2D once its copy is done.
                                    g2d1.drawImage(img, 0, 0, this); // transfer to buffered image
                                    g2d1.dispose();

                                    Graphics2D g2d2 = baie.createGraphics();
                                    g2d2.drawImage(img, 0, 0, this); // transfer to buffered image
                                    g2d2.dispose();

                                    // Answer images are checked against the size set by earlier
                                    // Image elements but never set it themselves, so an Answer
                                    // before any Image is not compared with anything.
                                    if (((imageSetWidth > 0) && (iw != imageSetWidth)) || ((imageSetHeight > 0) && (ih != imageSetHeight))) {
                                        System.err.println("iw: " + iw + ", ih: " + ih);
                                        System.err.println("imageSetWidth: " + imageSetWidth + ", imageSetHeight: "
                                                                             + imageSetHeight);
                                        System.err.println("RCO cannot initialize: source images differ in size");
                                        JLabel errorLabel = new JLabel("<html><font size=+2 color=red>RCO cannot initialize: " +
                                                                       "source images differ in size</font></html>");
                                        errorLabel.setBounds(0, 0, parentWidth, parentHeight);
                                        add(errorLabel);
                                        revalidate();
                                        repaint();
                                        return;
                                    } else {
                                        // The two copies are registered as a pair.
                                        mc.addOriginalAnswerImage(baio);
                                        mc.addDisplayedAnswerImage(baie);
                                    }
                                } catch (java.net.MalformedURLException murle) {
                                    murle.printStackTrace();
                                }
                                // Answer children configure the answer button, its colour, an
                                // optional link and an optional answer clip.
                                Vector answerChildren = contentChild.getChildren();
                                for (int answerIdx = 0; answerIdx < answerChildren.size(); answerIdx++) {
                                    XMLElement answerChild = (XMLElement)answerChildren.elementAt(answerIdx);
                                    if (answerChild.getName().equals("Label")) {
                                        mc.addAnswerButton(answerChild.getContent());
                                    }
                                    if (answerChild.getName().equals("InitiallyDisabled")) {
                                        // An InitiallyDisabled element disables the answer button;
                                        // the Trace, Track and Quiz actions enable it again.
                                        mc.disableAnswerButton();
                                    }
                                    if (answerChild.getName().equals("color")) {
                                        mc.setAnswerButtonColor(answerChild.getContent());
                                    }
                                    if (answerChild.getName().equals("link_text")) {
                                        // The presence of link_url is assumed
                                        mc.setAnswerLinkText(answerChild.getContent());
                                    }
                                    if (answerChild.getName().equals("link_url")) {
                                        try {
                                            // A malformed link_url is logged and no link URL is
                                            // set.
                                            URL u = new URL(answerChild.getContent());
                                            mc.setAnswerLinkURL(u);
                                        } catch (MalformedURLException murle) {
                                            System.err.println("Unable to create URL from: " + answerChild.getContent());
                                        }
                                    }
                                    // Unlike the main Audio element, the answer audio file name is
                                    // the element's text content, not a FileName attribute.
                                    if (answerChild.getName().equals("Audio")) {
                                        AudioInputStream ais = null;
                                        String s = answerChild.getContent();
                                        if (s != null) {
                                            try {
                                                ais = AudioSystem.getAudioInputStream(new URL(path + s));
                                            } catch (UnsupportedAudioFileException uafe) {
                                                uafe.printStackTrace();
                                                System.err.println("Error opening audio file: " + s);
                                            } catch (java.io.IOException ioe) {
                                                ioe.printStackTrace();
                                                System.err.println("Error opening audio file: " + s);
                                            }

                                            if (ais != null) {
                                                AudioFormat af = ais.getFormat();
                                                DataLine.Info dataLineInfo =
                                                        new DataLine.Info(Clip.class, af);

                                                Clip c = null;

                                                try {
                                                    // The answer clip is opened and wired the same way
                                                    // as the main clip, so its stop events also reach
                                                    // update.
                                                    c = (Clip) AudioSystem.getLine(dataLineInfo);
                                                    c.open(ais);
                                                    c.addLineListener(this);
                                                } catch (LineUnavailableException lue) {
                                                    lue.printStackTrace();
                                                    System.err.println("Error opening audio file: " + s);
                                                } catch (java.io.IOException ioe) {
                                                    ioe.printStackTrace();
                                                    System.err.println("Error opening audio file: " + s);
                                                }
                                                mc.setAnswerAudioClip(c);
                                            }
                                        }
                                    }
                                }
                            } else if (contentChild.getName().equals("enhancement")) {
                                String enhancementName = null;
                                // Each table has 256 entries that start at zero, so any input
                                // value outside the given range maps to 0 in all three channels.
                                short[] red = new short[256];
                                short[] green = new short[256];
                                short[] blue = new short[256];
                                int loVal = 0;
                                int hiVal = 0;
                                int loR = 0;
                                int hiR = 0;
                                int loG = 0;
                                int hiG = 0;
                                int loB = 0;
                                int hiB = 0;
                                Vector enhChildren = contentChild.getChildren();
                                for (int enhChildIdx = 0; enhChildIdx < enhChildren.size(); enhChildIdx++) {
                                    XMLElement enhChild = (XMLElement)enhChildren.elementAt(enhChildIdx);
                                    if (enhChild.getName().equals("name")) {
                                        enhancementName = enhChild.getContent();
                                    }
                                    if (enhChild.getName().equals("range")) {
                                        String s = enhChild.getContent();
                                        if (s != null) {
                                            // The content must have four comma-separated ranges,
                                            // in the order input, red, green, blue, each written
                                            // as low-high, such as "50-150,0-200,100-100,255-0".
                                            StringTokenizer stOuter = new StringTokenizer(s, ",");
                                            int numTokens = stOuter.countTokens();
                                            // A wrong number of ranges ends showSlide with the
                                            // panel emptied.
                                            if (numTokens != 4) {
                                                System.err.println("Error: must be four sets of values per enhancement range");
                                                return;
                                            }
                                            int innerIndex = 0; // track index of token in outer loop while parsing in inner
                                            while (stOuter.hasMoreTokens()) {
                                                String range = stOuter.nextToken();
                                                // Splitting on "-" means negative numbers cannot be
                                                // written. A range that does not give exactly two
                                                // parts is skipped without advancing innerIndex, so
                                                // the next range fills that slot.
                                                StringTokenizer stInner = new StringTokenizer(range, "-");
                                                int numInnerTokens = stInner.countTokens();
                                                if (numInnerTokens == 2) {
                                                    try {
                                                        if (innerIndex == 0) {
                                                            loVal = Integer.valueOf(stInner.nextToken()).intValue();
                                                            hiVal = Integer.valueOf(stInner.nextToken()).intValue();
                                                        } else if (innerIndex == 1) {
                                                            loR = Integer.valueOf(stInner.nextToken()).intValue();
                                                            hiR = Integer.valueOf(stInner.nextToken()).intValue();
                                                        } else if (innerIndex == 2) {
                                                            loG = Integer.valueOf(stInner.nextToken()).intValue();
                                                            hiG = Integer.valueOf(stInner.nextToken()).intValue();
                                                        } else if (innerIndex == 3) {
                                                            loB = Integer.valueOf(stInner.nextToken()).intValue();
                                                            hiB = Integer.valueOf(stInner.nextToken()).intValue();
                                                        }
                                                    } catch (NumberFormatException nfe) {
                                                        System.err.println("Error: must be a low and high value per enhancement range");
                                                        return;
                                                    }
                                                    innerIndex += 1; // done with this token...move on
                                                }
                                            }
                                            // Each channel is a straight line from its low to its
                                            // high value across the input range. With 50-150 and
                                            // red 0-200, deltaR is 200/100 = 2.0; with blue 255-0,
                                            // deltaB is -2.55.
                                            float deltaR = (float)(hiR - loR) / (float)(hiVal - loVal);
                                            float deltaG = (float)(hiG - loG) / (float)(hiVal - loVal);
                                            float deltaB = (float)(hiB - loB) / (float)(hiVal - loVal);
                                            // Continuing the example, at i=100 red is 0 + 2.0*50 =
                                            // 100 and blue is 255 - 127.5 = 127.5, stored as 127
                                            // by the short cast.
                                            for (int i = loVal; i <= hiVal; i++) {
                                                red[i] = (short)(loR + (deltaR * (i - loVal)));
                                                green[i] = (short)(loG + (deltaG * (i - loVal)));
                                                blue[i] = (short)(loB + (deltaB * (i - loVal)));
                                            }
                                        }
                                    }
                                }
                                // Offset 0 means the table is indexed directly by the sample
                                // value, and the three arrays apply to the red, green and blue
                                // bands separately.
                                short[][] shortArray = {red, green, blue};
                                LookupTable lt = new ShortLookupTable(0, shortArray);
                                System.err.println("Adding an enhancement");
                                // The LookupOp gets null rendering hints; the enhancement is
                                // stored under its name, which is null when no name element was
                                // given.
                                mc.addEnhancement(enhancementName, new LookupOp(lt, null));
                            } else if (contentChild.getName().equals("looping_initially_on")) {
                                System.err.println("Setting looping flag to true");
                                // When looping is on, the animation timer is started at the end of
                                // showSlide.
                                mc.setLoopingOn();
                            } else if (contentChild.getName().equals("animation_rate_control")) {
                                // The presence of the element turns the control on.
                                System.err.println("Adding an animation rate slider");
                                // The slider created for this control sends its changes to
                                // stateChanged, which sets the timer delay.
                                mc.setFrameRateControl(true);
                            }
                        }
                    }
                }
                // Stops the root loop once the active slide has been processed.
                break; // Got the active slide, stop searching.
            }
        }

        // The title is rebuilt on every slide from the show-wide fields set in the constructor.
        JPanel titlePanel = new JPanel();
        titlePanel.setLayout(new FlowLayout());
        
        boolean haveValidTitle = false;

        if (showTitleFile != null) {
            try {
                // The title image is resolved under pathToImages and used only if it loaded
                // completely; otherwise the text title is used below.
                ImageIcon ii = new ImageIcon(
                        new URL(pathToImages + showTitleFile));
                if (ii.getImageLoadStatus() == MediaTracker.COMPLETE) {
                    if ((rVal >= 0) && (gVal >= 0) && (bVal >= 0)) { // we use negative color values to indicate values not specified
                        titlePanel.setBackground(new Color(rVal, gVal, bVal));
                    }
                    titlePanel.add(new JLabel(ii));
                    haveValidTitle = true;
                }
            } catch (java.net.MalformedURLException mue) {
                // We don't have a valid image for a title, so ... 
                ;  // ... just fall through and create default styled title text below
            }
        }
        // Covers an absent UseImage, a malformed URL and an image that did not load.
        if (!haveValidTitle) {
            // In this case we display the show title string.
            // This is either the default string, or one provided in the config file.
            JLabel titleLabel = new JLabel("<html><div style=\"font-family: Helvetica, sans-serif; " +
                                           "font-size:26;\">" + showTitleText + "</div></html>");

            titlePanel.setBackground(Color.white);
            titlePanel.add(titleLabel);
        }

        // The slide navigation bar holds the previous button, a position label and the next
        // button.
        JPanel controlPanel = new JPanel();
        controlPanel.setBackground(Color.white);
        controlPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        controlPanel.add(prevSlideButton);
        // The position is one-based and the total is the number of titles collected. For example,
        // activeSlideIndex 1 with three titles reads "[Slide 2 of 3]".
        controlPanel.add(new JLabel("[Slide " + (activeSlideIndex + 1) + " of " + slideTitles.size() + "]"));
        controlPanel.add(nextSlideButton);
        // put slide control buttons into element to the left of sidebar instructions

        JPanel contentPanel = new JPanel(new BorderLayout());

        JPanel textPanel = new JPanel(new BorderLayout());
        // Only the width follows sidebarWidth; the height of 200 is a preferred minimum that the
        // BorderLayout can stretch.
        textPanel.setPreferredSize(new Dimension(sidebarWidth, 200)); //default width

        JComboBox jcb = new JComboBox();
        // The combo box is recreated every time a slide changes.
        jcb.setEnabled(false);
        for (int i = 0; i < slideTitles.size(); i++)
            jcb.addItem(slideTitles.get(i));
        // The selection is set before the listener is attached, so setting it does not call
        // actionPerformed and rebuild the slide again.
        jcb.setSelectedIndex(activeSlideIndex);

        // First border line further out (exterior), compound blends w/second interior border that 
        // matches the map panel border color
        jcb.setBorder(BorderFactory.createCompoundBorder(
                      BorderFactory.createMatteBorder(4, 4, 0, 4, Color.white),
                      BorderFactory.createMatteBorder(4, 4, 0, 4, new Color(208, 208, 208))));

        textPanel.add(jcb, BorderLayout.NORTH);

        // Changing the selection now sends COMBO_BOX to actionPerformed, which rebuilds on a
        // different slide.
        jcb.setActionCommand("COMBO_BOX");
        jcb.addActionListener(this);
        jcb.setEnabled(true);

        JEditorPane jep = new JEditorPane();
        jep.setContentType("text/html");

        // Make sure the JEditorPane uses the ParserDelegator HTML parser.
        jep.setEditorKit(new HTMLEditorKit() {
        // Creates the ParserDelegator by reflection; any failure, including a missing class, gives
        // a null parser.
        protected HTMLEditorKit.Parser getParser() {
            try {
                Class c = Class.forName("javax.swing.text.html.parser.ParserDelegator");

                HTMLEditorKit.Parser defaultParser = (HTMLEditorKit.Parser) c.newInstance();

                return defaultParser;
            } catch (Throwable e) {
                return null;
            }
        }
        });

        // The slide's Text content is placed unescaped inside a div, so HTML markup in the XML is
        // rendered as markup.
        jep.setText("<div style=\"font-family: Arial, Helvetica, sans-serif;\">" + slideText + "</div>");
        jep.setBorder(BorderFactory.createEmptyBorder(6,6,6,6));
        jep.setEditable(false);
        // Placing the caret at 0 keeps the scroll pane at the top of long text.
        jep.setCaretPosition(0);

        JScrollPane jsp = new JScrollPane(jep);
        jsp.setBackground(Color.white);
        jsp.setBorder(BorderFactory.createLineBorder(Color.black, 1)); //e.g., thin black line
        // This second call replaces the line border set just above, so only the compound matte
        // border is shown.
        jsp.setBorder(BorderFactory.createCompoundBorder(
                      BorderFactory.createMatteBorder(0, 4, 4, 4, Color.white),
                      BorderFactory.createMatteBorder(0, 4, 4, 4, new Color(208, 208, 208))));

        textPanel.add(jsp, BorderLayout.CENTER);

        // The image panel is built only when the slide declared Image content; otherwise
        // imagePanel stays null.
        if (imageContent) {
            // add animated image panel and be done
            imagePanel = new JAnimatedImage (null, mc.getNumImages(), mc.getResolution(), 
                                             mc.getTimeDelta(), mc.getTimeUnits(), 
                                             mc.getDistanceUnits(), trackDistance);
            // The image panel gets the default size of 640x480 whatever the size of the images.
            imagePanel.setPreferredSize(new Dimension(imagePanelWidth, imagePanelHeight));
            // reset runs before hotspots, times and the first image are added.
            imagePanel.reset();
            // Hotspots are passed as box and text, in the order they were parsed.
            for (int i = 0; i < mc.getNumHotSpots(); i++)
                imagePanel.addHotSpot(mc.getHotSpot(i).getBox(), mc.getHotSpot(i).getText());

            imagePanel.setNumImages(mc.getNumImages());
            // Times are assigned by index, so each ImageDateTime lines up with the image at the
            // same position.
            for (int i = 0; i < mc.getNumImages(); i++)
                imagePanel.setImageTime(i, mc.getImageTime(i));
            // curImageIndex is 0 here, so the first image is shown.
            imagePanel.setImage(mc.getDisplayedImage(curImageIndex), curImageIndex);
        }

        // numImages is set even without images, so the image navigation has a wrap point.
        numImages = mc.getNumImages();

        mc.updateImageNumberLabel(curImageIndex);

        // create JPanel for control panels
        JPanel primaryControlPanel = new JPanel();
        // The primary panel is left-aligned with a small empty border; the secondary uses a
        // centred FlowLayout.
        primaryControlPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        primaryControlPanel.setBackground(Color.white);
        primaryControlPanel.setBorder(BorderFactory.createEmptyBorder( 2, 2, 2, 2));
        JPanel secondaryControlPanel = new JPanel();
        secondaryControlPanel.setLayout(new FlowLayout());
        secondaryControlPanel.setBackground(Color.white);
        // let MultiContent fill the control panels, with this as the action listener
        mc.enable(primaryControlPanel, secondaryControlPanel, this);
        // Only the secondary panel's component count decides whether it is added to the data panel
        // later.
        botControlPanelNotEmpty = secondaryControlPanel.getComponentCount() > 0;

        // The panels are revalidated so the preferred sizes read next take in the components
        // MultiContent just added.
        primaryControlPanel.revalidate();
        secondaryControlPanel.revalidate();

        Dimension controlSize = primaryControlPanel.getPreferredSize();
        System.err.println("Control panel preferred size, height: " + ((int)controlSize.getHeight()) + 
                 ", width: " + ((int)controlSize.getWidth()));
        Dimension botControlSize = secondaryControlPanel.getPreferredSize();
        System.err.println("Bottom control panel preferred size, height: " + ((int)botControlSize.getHeight()) + 
                 ", width: " + ((int)botControlSize.getWidth()));
        // The primary controls must fit the applet's width. For example, controls 700 wide in a
        // 640-wide applet report 60 more pixels needed and stop the slide build.
        if (controlSize.getWidth() > parentWidth) {
            int needed = (int)controlSize.getWidth() - parentWidth;
            System.err.println("RCO cannot initialize: applet width not great enough");
            System.err.println("  Additional width needed: " + needed);
            JLabel errorLabel = new JLabel("<html><font size=+2 color=red>RCO cannot initialize: " +
                    "applet width not great enough  Additional width needed: " + needed + "</font></html>");
            errorLabel.setBounds(0, 0, parentWidth, parentHeight);
            add(errorLabel);
            revalidate();
            repaint();
            return;
        }
        // The two control panels share the height left under the image panel. With parentHeight
        // 600 that is 120, so controls of 90 and 40 report 10 more pixels needed; the secondary
        // panel counts here even when it would not be added.
        if ((controlSize.getHeight() + botControlSize.getHeight()) > (parentHeight - imagePanelHeight)) {
            int needed = (int)(controlSize.getHeight() + botControlSize.getHeight()) - (parentHeight - imagePanelHeight);
            System.err.println("RCO cannot initialize: applet height not great enough");
            System.err.println("  Additional height needed: " + needed);
            JLabel errorLabel = new JLabel("<html><font size=+2 color=red>RCO cannot initialize: " +
                    "applet height not great enough  Additional height needed: " + needed + "</font></html>");
            errorLabel.setBounds(0, 0, parentWidth, parentHeight);
            add(errorLabel);
            revalidate();
            repaint();
            return;
        }

        // add the controlPanel to the slide's layout.
        textPanel.add(controlPanel, BorderLayout.SOUTH);

        // The text sidebar goes on the left and the data panel fills the centre.
        contentPanel.add(textPanel, BorderLayout.WEST);
        JPanel dataPanel = new JPanel();
        dataPanel.setLayout(new BoxLayout(dataPanel, BoxLayout.Y_AXIS));
        dataPanel.setBackground(Color.white);
        // Slides without Image content show a HelloWorld applet in place of the animation panel.
        if (imageContent) {
            dataPanel.add(imagePanel);
        } else {
            // This applet is not started by a browser, so init and start are called by hand before
            // it is added.
            JApplet applet = new HelloWorld();
            applet.init();
            applet.start();
            dataPanel.add(applet);
        }
        dataPanel.add(primaryControlPanel);
        // The secondary panel is added only when MultiContent put something in it.
        if (botControlPanelNotEmpty) {
            dataPanel.add(secondaryControlPanel);
        }

        dataPanel.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createMatteBorder(4, 4, 4, 4, Color.white),
                BorderFactory.createMatteBorder(4, 4, 4, 4, Color.lightGray)));
        // When the inherited reo field is set, its processChildren is called on the finished data
        // panel before that panel is added.
        if (reo != null) {
            reo.processChildren(dataPanel);
        }
        contentPanel.add(dataPanel, BorderLayout.CENTER);
        // The title goes in NORTH and the content in CENTER of the BorderLayout set in the
        // constructor.
        add(titlePanel, BorderLayout.NORTH);
        add(contentPanel, BorderLayout.CENTER);
        setBorder(BorderFactory.createLineBorder(Color.black , 1));

        // The audio timer runs at 1000 ms and is started only when the main clip is played, either
        // by the audio button or by Stop/Start.
        if (hasSynchronizedGraphics) {
            // create a second timer for the synchronized graphics, separate from the main animation timer.
            audioTimer = new javax.swing.Timer(DEFAULT_TIMER_DELAY * 5, 
                        new ActionListener() {
                            // Each tick handles at most one marker: the first one in agel whose
                            // time is earlier than the clip position is shown, removed and the
                            // method returns. With markers at 2 s and 3 s and the clip already at
                            // 3.4 s, the 2 s marker is shown on this tick and the 3 s marker on
                            // the next.
                            public void actionPerformed(ActionEvent evt) {
                                Clip ac = mc.getAudioClipMain();
                                if (ac != null) {
                                    for (int i = 0; i < agel.size(); i++) {
                                        AudioGraphicEvent age = (AudioGraphicEvent)agel.get(i);
                                        if (ac.getMicrosecondPosition() > age.getTime()) {
                                            imagePanel.setAudioMarker(age);
                                            // Removing a shown marker keeps it from being shown
                                            // again when the clip is replayed; agel is refilled
                                            // only when showSlide runs.
                                            agel.remove(i);
                                            return; //NOTE RETURN FROM INNER CLASS
                                        }
                                    }
                                }
                            }
                        }
            );
        }
        // Without looping_initially_on the timer stays stopped until the Stop/Start button starts
        // it.
        if (mc.isLoopingOn())
            timer.start();
        // revalidate and repaint make the newly added components visible.
        revalidate();
        repaint();
    }

    /** Handle slide navigation and the MultiContent control actions
     */
    public void actionPerformed(ActionEvent ae) {

        // Commands are checked in a fixed order, and each handled branch returns; anything left
        // unmatched advances the image at the bottom.
        String actionCommand = ae.getActionCommand();

        // Timer ticks have no action command, so they become DEFAULT and reach the image advance
        // at the end.
        if (actionCommand == null) // Catch stuff with no action command first
            actionCommand = "DEFAULT";

        // Next wraps to the first slide. With three slides, maxSlideIndex is 2, so next from index
        // 2 goes to 0.
        if (actionCommand.equals(NEXT_SLIDE)) {
            if (activeSlideIndex < maxSlideIndex) {
                activeSlideIndex++;
            } else {
                activeSlideIndex = 0;
            }
            // show wait cursor while the slide is built
            Cursor currentCursor = this.getCursor();
            // A wait cursor is shown while showSlide rebuilds, and the previous cursor is put back
            // afterwards.
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            showSlide();
            setCursor(currentCursor);
            return; //NOTE RETURN
        } else if (actionCommand.equals(PREV_SLIDE)) {
            // Previous wraps the other way: from index 0 it goes to maxSlideIndex, so with three
            // slides it goes to 2.
            if (activeSlideIndex == 0) {
                activeSlideIndex = maxSlideIndex;
            } else {
                activeSlideIndex--;
            }
            // show wait cursor while the slide is built
            Cursor currentCursor = this.getCursor();
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            showSlide();
            setCursor(currentCursor);
            return; //NOTE RETURN
        } else if (actionCommand.equals("COMBO_BOX")) {
            // The source is the combo box that showSlide built for the current slide.
            JComboBox jcb = (JComboBox)ae.getSource();
            int slideIdx = jcb.getSelectedIndex();
            if (slideIdx != activeSlideIndex) {
                System.err.println("ActionEvent fired in JSlideShowRCO, slide changed to: " + (slideIdx+1));
                activeSlideIndex = slideIdx;
                // The old box's listener is removed before showSlide builds a new box, so the old
                // box cannot send another COMBO_BOX into this method. Choosing the slide already
                // shown skips this branch and the event falls through to the image advance at the
                // end.
                jcb.removeActionListener(this); // to prevent recursive reentrancy to this method
                showSlide();
                return; //NOTE RETURN
            }
        }

        // Now the many component-specific actions handled by MultiContent
        if (("Audio").equals(actionCommand)) {
            // The audio button's selected state tracks playback: a selected button stops the main
            // clip and clears the state, otherwise it plays the clip.
            if (((JButton)ae.getSource()).isSelected()) {
                ((JButton)ae.getSource()).setSelected(false);
                Clip ac = mc.getAudioClipMain();
                if (ac != null) {
                    ac.stop();
                }
            } else {
                ((JButton)ae.getSource()).setSelected(true);
                Clip ac = mc.getAudioClipMain();
                if (ac != null) {
                    System.err.println("Trying to play Clip ONE time");
                    // loop(0) plays the clip once from its current position; update rewinds it
                    // when it stops.
                    ac.loop(0);
                    if (audioTimer != null)
                        audioTimer.start();
                }
            }
            return; //NOTE RETURN
        }

        // Trace and Erase are handled only when the slide has a trace control; Trace turns on
        // drawing in the panel and enables the answer button.
        if (trace) {
            if (("Trace").equals(actionCommand)) {
                imagePanel.enableDrawing();
                mc.enableTracing();
                // And finally enable answer button now that we have something to say
                mc.enableAnswerButton();
                return; //NOTE RETURN
            } else if ("Erase".equals(actionCommand)) {
                imagePanel.reset();
                return; //NOTE RETURN
            }
        }

        // Track works the same way for distance and speed tracking; Erase is handled here when the
        // slide has tracking but no trace control.
        if (trackDistance || trackSpeed) {
            if (("Track").equals(actionCommand)) {
                mc.enableTracking();
                imagePanel.enableTracking();
                // And finally enable answer button now that we have something to say
                mc.enableAnswerButton();
                return; //NOTE RETURN
            } else if ("Erase".equals(actionCommand)) {
                imagePanel.reset();
                return; //NOTE RETURN
            }
        }

        // The answer is shown only when the slide has an answer image: the timers stop, the
        // displayed answer image replaces the frame, and the answer clip starts.
        if (mc.hasAnswerImage() && ("Answer").equals(actionCommand)) {
            timer.stop();
            if (audioTimer != null) {
                audioTimer.stop();
            }
            // The answer image takes the last frame index, so the frame label and any per-frame
            // data refer to the final image.
            imagePanel.setImage(mc.getDisplayedAnswerImage(), numImages - 1);
            Clip aac = mc.getAudioClipAnswer();
            if (aac != null) {
                aac.start();
            }
            if (mc.hasAnswerLink()) {
                mc.enableAnswerLink(); // hook up answer link button if present
            }
            return;
        }

        // Before leaving, both timers and both clips are stopped.
        if (("Link").equals(actionCommand)) {
            timer.stop();
            if (audioTimer != null)
                audioTimer.stop();
            // Stop any audio clips that are running before following the link
            Clip ac = mc.getAudioClipMain();
            if (ac != null) 
                ac.stop();
            Clip aac = mc.getAudioClipAnswer();
            if (aac != null) 
                aac.stop();
            // The answer link is opened through the applet context, and then the parent applet is
            // destroyed.
            parent.getAppletContext().showDocument(mc.getAnswerLinkURL());
            parent.destroy();
            return; //NOTE RETURN
        }

        // The quiz frame is added to imagePanel, so it floats over the image area.
        if (("Quiz").equals(actionCommand)) {
            // Pop up a quiz window over the image panel.
            JInternalQuizFrame jif = mc.createQuizFrame();
            if (jif != null) {
                jif.setVisible(true);
                jif.setClosable(true);
                jif.setMaximizable(false);
                jif.setResizable(false);
                jif.setBackground(Color.white);
                jif.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
                jif.setBorder(BorderFactory.createLineBorder(Color.black , 1));
                imagePanel.add(jif);
            }
            // Enable the answer button only if an answer image exists.
            if (mc.hasAnswerImage()) {
                // Answering the quiz makes the answer button usable, but only when there is an
                // answer image to show.
                mc.enableAnswerButton();
            }
            return; //NOTE RETURN
        }

        // The Stop/Start button's selected state means the animation is running; toggling it stops
        // or starts the timers.
        if (("Stop/Start").equals(actionCommand)) {
            if (((JButton)ae.getSource()).isSelected()) {
                ((JButton)ae.getSource()).setSelected(false);
                timer.stop();
                if (audioTimer != null)
                    audioTimer.stop();
                // When the slide has its own audio button, Stop/Start leaves the main clip alone;
                // otherwise the clip starts and stops with the animation.
                if (!mc.hasAudioControl()) {
                    Clip ac = mc.getAudioClipMain();
                    if (ac != null)
                        ac.stop ();
                }
            } else {
                ((JButton)ae.getSource()).setSelected(true);
                timer.start();
                if (!mc.hasAudioControl()) {
                    Clip ac = mc.getAudioClipMain();
                    if (ac != null) {
                        ac.loop(0);
                        if (audioTimer != null)
                            audioTimer.start();
                    }
                }
            }
            return; //NOTE RETURN
        }
        // Manual stepping stops both timers so the next tick does not move the frame the user
        // chose.
        if (("Prev").equals(actionCommand)) {
            timer.stop();
            if (audioTimer != null)
                audioTimer.stop();
            curImageIndex--;
            // Prev wraps from the first frame to the last. With 5 images, index 0 goes to 4.
            if (curImageIndex < 0) {
                curImageIndex = numImages - 1;
            }
            imagePanel.setImage(mc.getDisplayedImage(curImageIndex), curImageIndex);
            mc.updateImageNumberLabel(curImageIndex);
            return; //NOTE RETURN
        }
        if (("Next").equals(actionCommand)) {
            timer.stop();
            if (audioTimer != null)
                audioTimer.stop();
            // Next wraps from the last frame to the first. With 5 images, index 4 goes to 0.
            curImageIndex++;
            if (curImageIndex == numImages) {
                curImageIndex = 0;
            }
            imagePanel.setImage(mc.getDisplayedImage(curImageIndex), curImageIndex);
            mc.updateImageNumberLabel(curImageIndex);
            return; //NOTE RETURN
        }
        if (("First").equals(actionCommand)) {
            timer.stop();
            if (audioTimer != null)
                audioTimer.stop();
            // First and Last jump to index 0 and numImages - 1 and also stop both timers.
            curImageIndex = 0;
            imagePanel.setImage(mc.getDisplayedImage(curImageIndex), curImageIndex);
            mc.updateImageNumberLabel(curImageIndex);
            return; //NOTE RETURN
        }
        if (("Last").equals(actionCommand)) {
            timer.stop();
            if (audioTimer != null)
                audioTimer.stop();
            curImageIndex = numImages - 1;
            imagePanel.setImage(mc.getDisplayedImage(curImageIndex), curImageIndex);
            mc.updateImageNumberLabel(curImageIndex);
            return; //NOTE RETURN
        }
        // Timer ticks and any other unhandled command advance the image
        // displayed in the main image panel.
        curImageIndex++;
        // The image advance wraps the same way as Next but leaves the timers running, because
        // timer ticks arrive here.
        if (curImageIndex == numImages) {
            curImageIndex = 0;
        }
        // The frame and its label change only when MultiContent returns an image for the new
        // index.
        if (mc.getDisplayedImage(curImageIndex) != null) {
            imagePanel.setImage(mc.getDisplayedImage(curImageIndex), curImageIndex);
            mc.updateImageNumberLabel(curImageIndex); // update current image label if it exists
        }
    }

    // use this method to monitor changes to the slider and update the timer interval accordingly
    public void stateChanged(ChangeEvent ce) {
        // The slider value is read as frames per second and turned into a delay in milliseconds.
        // For example, 5 gives 1000 / 5 = 200 ms, and 4 gives 250 ms.
        JSlider frameRateSlider = (JSlider)ce.getSource();
        int frameRateIndex = frameRateSlider.getValue();
        timer.setDelay(1000 / frameRateIndex);
    }

    /**
     * Receives line events from both the main and the answer clip, because showSlide registers
     * this object on each.
     */
    public void update(LineEvent le) {
        System.err.println("LineEvent fired: " + le);
        // A STOP from either clip enables the quiz button when the slide has one, so a quiz can
        // follow the narration.
        if (le.getType().equals(LineEvent.Type.STOP)) {
            if (mc.hasQuizButton()) {
                System.err.println("Enabling quiz button...");
                mc.enableQuizButton();
            }
            // Any stop also rewinds the main clip to frame 0 and clears the audio button's
            // selected state, so the next press plays it again from the start.
            Clip ac = mc.getAudioClipMain();
            if (ac != null) {
                ac.stop();
                ac.setFramePosition(0); // rewind to the start
                JButton jb = mc.getAudioButton();
                if (jb != null)
                    jb.setSelected(false);
            }
        }
    }

    /**
     * This stops and releases both audio clips of the current slide. imagePanel is set only for
     * slides with Image content.
     */
    public void cleanup() {
        // Stops and closes both clips of the current slide, then empties the image panel if the
        // slide has one; mc must be non-null, which holds once the constructor has run showSlide.
        Clip c = mc.getAudioClipMain();
        if (c != null) {
            c.stop();
            c.close();
        }
        Clip a = mc.getAudioClipAnswer();
        if (a != null) {
            a.stop();
            a.close();
        }
        // imagePanel is null on slides without Image content, so that case is skipped.
        if (imagePanel != null)
            imagePanel.removeAll();
    }
}
