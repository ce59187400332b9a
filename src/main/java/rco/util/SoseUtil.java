package rco.util;

import java.applet.Applet;
import java.awt.Component;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.SwingUtilities;

/**
 * Helpers shared by the RCOs.
 */
public class SoseUtil {

    /**
     * Returns the component name that Evaluation parses back into rco and component:
     * ("Slide Show", "Next") gives "REO: Slide Show, Component: Next".
     */
    public static String setREOComponentName(String rcoName, String label) {
        return "REO: " + rcoName + ", Component: " + label;
    }

    /**
     * The URL of the named servlet under /sose/ on port 8080 of the host that served the applet
     * holding the component, since the applet runs on the user's machine and may only connect back
     * to that host. Outside an applet, or for an applet loaded from files, it is localhost.
     */
    public static URL servletURL(Component c, String servlet) throws MalformedURLException {
        Applet applet = (Applet)SwingUtilities.getAncestorOfClass(Applet.class, c);
        String host = (applet == null) ? "" : applet.getCodeBase().getHost();
        return new URL("http", host.equals("") ? "localhost" : host, 8080, "/sose/" + servlet);
    }
}
