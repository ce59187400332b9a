package rco.slide_show;

import javax.swing.JApplet;
import javax.swing.SwingUtilities;

/**
 * Applet wrapper for the SlideShow RCO.
 */

public class SlideShowWrapper extends JApplet {                  //class declaration
    String rconame = null;
    String configfile = null;
    String pathtoimages = "";
    String doEvaluation = null;
    String instancename = null;

    JSlideShowRCO slideShow = null;

    public void init(){               //method to initialize the applet
        // Parameters are read before the GUI is built, because createGUI depends on all of them.
        loadParameters();

        try {
            // invokeAndWait builds the Swing tree on the event thread and keeps init from
            // returning until it is done.
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    createGUI();
                }
            });
        } catch (Exception exc) {
            System.err.println("createGUI didn't successfully complete");
            exc.printStackTrace();
        }
    }

    private void createGUI(){             //method for applet initializations
        // With any other rco name the applet stays empty and slideShow stays null.
        if ((rconame != null) && rconame.equals("SlideShow")) {
            slideShow = new JSlideShowRCO(this, getCodeBase()+"", getCodeBase()+pathtoimages, getCodeBase()+configfile, getWidth(), getHeight());

            setContentPane(slideShow);

            // Only the exact, case-sensitive value "true" turns evaluation on.
            if ((doEvaluation != null) && doEvaluation.equals("true")) {
                slideShow.enableEvaluation(instancename);
            }
        }
    }

    public void destroy(){            //method for clean up
        // The check is needed because createGUI may not have created a slide show.
        if (slideShow != null) {
            slideShow.cleanup();
        }
        slideShow = null;
        System.gc();
    }

    /**
     * Loads parameters passed to the wrapper from the webpage.
     */
    private void loadParameters() {
        rconame = getParameter("rconame");
        configfile = getParameter("configfile");
        // Without the param the empty default stays, so images are read from the code base.
        if (getParameter("pathtoimages") != null)
            pathtoimages = getParameter("pathtoimages");
        doEvaluation = getParameter("evaluation");
        instancename = getParameter("instancename");
    }
}
