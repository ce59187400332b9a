/*
 * Checks the HTTP calls the RCO code makes, against a servlet that records each request. It covers
 * Evaluation's posts to /sose/reo for an image, a combo box, a check box, a text field and a
 * quiz-image panel, and how those posts go to the applet's host. It also covers ServletInvoker's
 * GET. Each check reads the last request right after the action, so the post must be recorded by
 * then.
 */
package rco.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.List;
import java.util.Properties;

import javax.swing.JApplet;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.junit.Test;

import rco.Fixtures;
import rco.quiz_image.JQuizImageRCO;
import standin.EvaluationServlet;

public class ServletCallsTest {

    String last() throws Exception {
        List<String> requests = Fixtures.servlet().requests;
        return requests.get(requests.size() - 1);
    }

    void press(JComponent c, int x, int y) {
        c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, 0, 0, x, y, 1, false, MouseEvent.BUTTON1));
    }

    @Test
    public void evaluationPostsEachKindOfNamedComponent() throws Exception {
        // Starts the shared servlet on localhost:8080, where servletURL points outside an applet.
        Fixtures.servlet();
        JPanel rcoPanel = new JPanel();
        JImagePanel image = new JImagePanel(new BufferedImage(50, 50, BufferedImage.TYPE_INT_RGB), null);
        image.setName(SoseUtil.setREOComponentName("Map", "Picture"));
        JComboBox combo = new JComboBox(new String[] {"A", "B"});
        combo.setName(SoseUtil.setREOComponentName("Map", "Layer"));
        JCheckBox check = new JCheckBox("Rivers");
        check.setName(SoseUtil.setREOComponentName("Map", "Show"));
        JTextField field = new JTextField("Lisbon");
        field.setName(SoseUtil.setREOComponentName("Map", "Town"));
        // The combo box sits in a nested panel, so Evaluation must reach controls below the
        // panel's direct children.
        JPanel inner = new JPanel();
        inner.add(combo);
        rcoPanel.add(inner);
        rcoPanel.add(image);
        rcoPanel.add(check);
        rcoPanel.add(field);
        new Evaluation(rcoPanel).setInstanceName("t1");

        press(image, 12, 40);
        // rco and component are parsed back from the name "REO: Map, Component: Picture", and the
        // image reports the press point as its value.
        assertEquals("POST /sose/reo {component=Picture, name=t1, rco=Map, value=X: 12, Y: 40}", last());
        combo.setSelectedItem("B");
        assertEquals("POST /sose/reo {component=Layer, name=t1, rco=Map, value=B}", last());
        check.doClick(0);
        assertEquals("POST /sose/reo {component=Show, name=t1, rco=Map, value=Rivers}", last());
        field.postActionEvent();
        assertEquals("POST /sose/reo {component=Town, name=t1, rco=Map, value=Lisbon}", last());

        JQuizImageRCO quiz = new JQuizImageRCO();
        quiz.setName(SoseUtil.setREOComponentName("Quiz image", "Picture"));
        // No instance name is set, so the post has no name key.
        new Evaluation(quiz);
        press(quiz, 3, 4);
        assertEquals("POST /sose/reo {component=Picture, rco=Quiz image, value=X: 3, Y: 4}", last());

        // in an applet, posts go to the host that served it
        URL codeBase = new URL("http://127.0.0.2/course/");
        new JApplet() {
            public URL getCodeBase() {
                return codeBase;
            }
        }.add(rcoPanel);
        EvaluationServlet server = new EvaluationServlet("127.0.0.2", 8080, null);
        try {
            field.postActionEvent();
            assertEquals(List.of("POST /sose/reo {component=Town, name=t1, rco=Map, value=Lisbon}"), server.requests);
        } finally {
            server.stop();
        }
    }

    @Test
    public void performGetReturnsTheServletsAnswer() throws Exception {
        Fixtures.servlet();
        Properties p = new Properties();
        p.put("town", "Porto Alegre");
        p.put("kind", "a&b");
        ServletInvoker si = new ServletInvoker(new URL("http://localhost:8080/sose/reo"));
        String answer = new BufferedReader(new InputStreamReader(si.performGet(p))).readLine();
        // The space and the & in the values must arrive unchanged. The answer's first line echoes
        // the request number and the parameters.
        assertTrue(answer, answer.matches("recorded request \\d+: \\{kind=a&b, town=Porto Alegre\\}"));
        assertEquals("GET /sose/reo {kind=a&b, town=Porto Alegre}", last());
    }
}
