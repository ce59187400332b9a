package rco.util;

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
}
