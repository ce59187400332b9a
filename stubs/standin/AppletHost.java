/*
 * Acts as both stub and context for the applet of the first applet tag in a page. Tag, attribute
 * and param names are matched without regard to case.
 */
package standin;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Stand-in for the browser that hosts the applet, since no applet viewer runs on Java 17. It reads
 * an HTML page's applet tag (code, width, height, codebase) and its params, and runs the applet in
 * a window: init off the event thread, then start; stop and destroy when the window closes.
 * showDocument and showStatus are reported on stdout.
 */
public class AppletHost implements AppletStub, AppletContext {
    static final Pattern APPLET = Pattern.compile("<applet\\b([^>]*)>(.*?)</applet>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    static final Pattern PARAM = Pattern.compile("<param\\b([^>]*)>", Pattern.CASE_INSENSITIVE);
    static final Pattern ATTRIBUTE = Pattern.compile("(\\w+)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s>]+))");

    final Map<String, String> params = new HashMap<>();
    final URL documentBase;
    final URL codeBase;
    public final Applet applet;
    public final JFrame frame = new JFrame();
    /** The last page the applet asked to show, or null. */
    public volatile URL shownDocument = null;

    /**
     * Loads the page's applet and shows it in a window; closing the window stops and destroys it.
     */
    public AppletHost(File page) throws Exception {
        documentBase = page.getAbsoluteFile().toURI().toURL();
        Matcher m = APPLET.matcher(Files.readString(page.toPath()));
        if (!m.find())
            throw new IllegalArgumentException("no applet tag in " + page);
        Map<String, String> tag = attributes(m.group(1));
        Matcher p = PARAM.matcher(m.group(2));
        while (p.find()) {
            Map<String, String> param = attributes(p.group(1));
            params.put(param.get("name").toLowerCase(), param.get("value"));
        }
        String base = tag.getOrDefault("codebase", ".");
        codeBase = new URL(documentBase, base.endsWith("/") ? base : base + "/");
        String code = tag.get("code").replaceAll("\\.class$", "").replace('/', '.');
        applet = (Applet)Class.forName(code).getDeclaredConstructor().newInstance();
        applet.setStub(this);
        Dimension size = new Dimension(Integer.parseInt(tag.get("width")), Integer.parseInt(tag.get("height")));
        applet.setSize(size);
        applet.setPreferredSize(size);

        frame.setTitle("Applet host: " + page);
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent we) {
                applet.stop();
                applet.destroy();
            }
        });
        SwingUtilities.invokeAndWait(() -> {
            frame.add(applet);
            frame.pack();
            frame.setVisible(true);
        });
        applet.init();
        SwingUtilities.invokeAndWait(() -> applet.validate());
        applet.start();
    }

    static Map<String, String> attributes(String s) {
        Map<String, String> map = new HashMap<>();
        Matcher m = ATTRIBUTE.matcher(s);
        while (m.find())
            map.put(m.group(1).toLowerCase(), m.group(2) != null ? m.group(2) : m.group(3) != null ? m.group(3) : m.group(4));
        return map;
    }

    /**
     * Usage: AppletHost page.html
     */
    public static void main(String[] args) throws Exception {
        AppletHost host = new AppletHost(new File(args[0]));
        host.frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    }

    /**
     * Here the applet is always active, even before start and after stop. A browser marks it
     * active only between start and stop.
     */
    public boolean isActive() {
        return true;
    }

    public URL getDocumentBase() {
        return documentBase;
    }

    public URL getCodeBase() {
        return codeBase;
    }

    public String getParameter(String name) {
        return params.get(name.toLowerCase());
    }

    public AppletContext getAppletContext() {
        return this;
    }

    public void appletResize(int width, int height) {
    }

    /**
     * Gives no clip here, where a browser's context returns an AudioClip for the URL.
     */
    public AudioClip getAudioClip(URL url) {
        return null;
    }

    public Image getImage(URL url) {
        return Toolkit.getDefaultToolkit().getImage(url);
    }

    public Applet getApplet(String name) {
        return null;
    }

    public Enumeration<Applet> getApplets() {
        return Collections.enumeration(Collections.singleton(applet));
    }

    public void showDocument(URL url) {
        System.out.println("showDocument: " + url);
        shownDocument = url;
    }

    /**
     * The target frame or window is ignored.
     */
    public void showDocument(URL url, String target) {
        showDocument(url);
    }

    public void showStatus(String status) {
        System.out.println("showStatus: " + status);
    }

    public void setStream(String key, InputStream stream) {
    }

    public InputStream getStream(String key) {
        return null;
    }

    public Iterator<String> getStreamKeys() {
        return Collections.emptyIterator();
    }
}
