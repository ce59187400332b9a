package rco;

import javax.swing.JPanel;

import rco.util.Evaluation;

/**
 * Superclass of every RCO: a panel that can report its named controls to the evaluation servlet.
 */
public class RCO extends JPanel {

    /**
     * Null until enableEvaluation; subclasses hand each panel they build later to its
     * processChildren.
     */
    protected Evaluation reo = null;

    /**
     * Hooks every named control now in this panel to a new Evaluation, whose posts carry the
     * given instance name.
     */
    public void enableEvaluation(String instanceName) {
        reo = new Evaluation(this);
        reo.setInstanceName(instanceName);
    }
}
