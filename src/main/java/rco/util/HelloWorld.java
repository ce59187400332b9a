package rco.util;

import java.awt.Color;

import javax.swing.JApplet;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * The applet shown in the data area of slides without images. It is run without a browser, so it
 * uses no applet stub.
 */
public class HelloWorld extends JApplet {

    public void init() {
        getContentPane().setBackground(Color.white);
        getContentPane().add(new JLabel("Hello World!", SwingConstants.CENTER));
    }
}
