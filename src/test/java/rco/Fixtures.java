package rco;

import java.awt.Component;
import java.awt.Container;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import standin.EvaluationServlet;

/**
 * Shared test helpers: the evaluation servlet stand-in, the event thread, and the component tree.
 */
public class Fixtures {
    static EvaluationServlet servlet = null;

    /** The evaluation servlet stand-in on localhost:8080, started once for all tests. */
    public static synchronized EvaluationServlet servlet() throws Exception {
        if (servlet == null)
            servlet = new EvaluationServlet("localhost", 8080, null);
        return servlet;
    }

    public static synchronized void stopServlet() {
        if (servlet != null)
            servlet.stop();
        servlet = null;
    }

    public static void onEdt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    public static <T> T onEdt(Supplier<T> s) throws Exception {
        Object[] result = new Object[1];
        SwingUtilities.invokeAndWait(() -> result[0] = s.get());
        return (T)result[0];
    }

    /** The first component of the type, depth first, that passes the test, or null. */
    public static <T> T find(Container c, Class<T> type, Predicate<T> test) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child) && test.test(type.cast(child)))
                return type.cast(child);
            if (child instanceof Container) {
                T found = find((Container)child, type, test);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    /** What the component paints, as an image. */
    public static BufferedImage paint(JComponent c) throws Exception {
        return onEdt(() -> {
            BufferedImage bi = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_RGB);
            c.paint(bi.getGraphics());
            return bi;
        });
    }

    /** The value of a field that the tests can't otherwise see. */
    public static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** Waits up to ten seconds for the condition. */
    public static void await(Supplier<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; !condition.get(); Thread.sleep(20))
            if (System.currentTimeMillis() > end)
                throw new AssertionError("condition not met in time");
    }
}
