/*
 * Wires named components of an RCO panel to a servlet and reports user input there. The
 * constructor walks the panel's component tree once, attaching this object as action or mouse
 * listener to each component whose name starts with "REO: ". Each later event becomes a POST built
 * from the component's name, its current value and the optional instance name. That instance name
 * is read when each event fires, so it may be set after construction.
 */
package rco.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

import rco.quiz_image.JQuizImageRCO;

/**
 * Evaluation code that passes information from RCOs to the server. Implements
 * action listener support to buttons, checkboxes, combo boxes, text fields
 * and also translates mouse clicks on JImagePanels.
 */

public class Evaluation implements ActionListener, MouseListener {
    String instanceName = null;

    /**
     * The root panel itself is never visited by processChildren, so a quiz image panel gets its
     * mouse listener here instead.
     */
    public Evaluation(JPanel rcoPanel) {
        //Look at RCO name to enable image mouse listening
        if (rcoPanel.getName() != null && rcoPanel.getName().startsWith("REO: ") && rcoPanel instanceof JQuizImageRCO)
            ((JQuizImageRCO)rcoPanel).addMouseListener(this);

        processChildren(rcoPanel);
    }

    /**
     * Recurses depth first through every descendant, so nested REO components inside sub-panels
     * are also wired.
     */
    public void processChildren(Container c) {
        Component[] components = c.getComponents();

        if (components != null) {
            // An unnamed or non-REO component is skipped for listening, but its children are still
            // searched.
            for (int i=0; i<components.length; i++) {
                //Only components named "REO: ..." are evaluated
                if (components[i].getName() != null && components[i].getName().startsWith("REO: ")) {
                    if (components[i] instanceof JButton)
                        ((JButton)components[i]).addActionListener(this);
                    if (components[i] instanceof JCheckBox)
                        ((JCheckBox)components[i]).addActionListener(this);
                    if (components[i] instanceof JComboBox)
                        ((JComboBox)components[i]).addActionListener(this);
                    if (components[i] instanceof JImagePanel)
                        ((JImagePanel)components[i]).addMouseListener(this);
                    if (components[i] instanceof JTextField)
                        ((JTextField)components[i]).addActionListener(this);
                }

                processChildren((Container)components[i]);
            }
        }
    }

    public void actionPerformed(ActionEvent ae) {
        Object o = ae.getSource();
        // Only kept when the source is none of the four listed types.
        String componentName = "(Name unknown)";

        if (o instanceof JButton)
            componentName = ((JButton)o).getName();
        if (o instanceof JCheckBox)
            componentName = ((JCheckBox)o).getName();
        if (o instanceof JComboBox)
            componentName = ((JComboBox)o).getName();
        if (o instanceof JTextField)
            componentName = ((JTextField)o).getName();

        System.err.println("Got action event in Evaluation class from "+componentName);

        // Both POST paths use the same name parsing: for a name such as "REO: Quiz, Button: Next",
        // "rco" is the text between the first colon plus two and the comma ("Quiz"), and
        // "component" is everything after the last colon plus two ("Next").
        try{
            URL servletURL = SoseUtil.servletURL((Component)o, "reo");
            ServletInvoker si = new ServletInvoker(servletURL);
            Properties p = new Properties();

            p.put("component", componentName.substring(componentName.lastIndexOf(":")+2, componentName.length()));

            // The "name" key is left out entirely until setInstanceName has given a value.
            if (instanceName != null)
                p.put("name", instanceName);

            p.put("rco", componentName.substring(componentName.indexOf(":")+2, componentName.indexOf(",")));

            if (o instanceof JButton) {
                p.put("value", "clicked");
            }

            // The check box's label text is sent, not whether it is selected.
            if (o instanceof JCheckBox) {
                p.put("value", ((JCheckBox)o).getText());
            }

            if (o instanceof JComboBox) {
                p.put("value", ((JComboBox)o).getSelectedItem());
            }

            if (o instanceof JTextField) {
                p.put("value", ((JTextField)o).getText());
            }

            si.performPost(p);
        } catch (MalformedURLException murle) {murle.printStackTrace();}
    }

    public void mouseClicked(MouseEvent me) {
    }
    public void mouseEntered(MouseEvent me) {
    }
    public void mouseExited(MouseEvent me) {
    }

    /**
     * Presses are reported rather than clicks, so a press that never completes a click is still
     * sent.
     */
    public void mousePressed(MouseEvent me) {
        Object o = me.getSource();

        if (o instanceof JImagePanel || o instanceof JQuizImageRCO) {
            String componentName = ((JPanel)o).getName();
            // Coordinates are relative to the pressed component, so a press at its top-left corner
            // sends "X: 0, Y: 0".
            int x = me.getX();
            int y = me.getY();

            System.err.println("Got mouse event in Evaluation class from "+componentName);

            try{
                URL servletURL = SoseUtil.servletURL((Component)o, "reo");
                ServletInvoker si = new ServletInvoker(servletURL);
                Properties p = new Properties();

                p.put("component", componentName.substring(componentName.lastIndexOf(":")+2, componentName.length()));

                if (instanceName != null)
                    p.put("name", instanceName);

                p.put("rco", componentName.substring(componentName.indexOf(":")+2, componentName.indexOf(",")));

                if (o instanceof JImagePanel || o instanceof JQuizImageRCO) {
                    p.put("value", "X: " + x + ", Y: " + y);
                }

                si.performPost(p);
            } catch (MalformedURLException murle) {murle.printStackTrace();}
        }
    }

    public void mouseReleased(MouseEvent me) {
    }

    /**
     * Affects only events fired after this call, because each POST reads the field when it is
     * built.
     */
    public void setInstanceName(String name) {
        instanceName = name;
    }
}
