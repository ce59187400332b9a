/*
 * Shows a multiple-choice question in an internal frame and tells the user whether a picked answer
 * is correct. The constructor lays out the question, one radio button per answer in a single
 * button group, a feedback label and a Close button, and routes every click to actionPerformed.
 * Picking an answer colors that button green or red and shows a verdict followed by the fixed
 * feedback text; Close disposes the frame.
 */
package rco.util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * JInternalQuizFrame is a quizbox with mutiple choice answers
 *
 */

public class JInternalQuizFrame extends JInternalFrame implements ActionListener {

	JButton close = new JButton("Close");
	JLabel feedbackLabel = new JLabel("");
	String feedbackText = null;
	String answerText = null;
	boolean feedbackShown = false;

	/**
	 * Zero-based positions in the answers array that count as correct; they are matched against
	 * the radio buttons' action commands.
	 */
	int[] indeces = null;
	int numAnswers = -1;

	public JInternalQuizFrame(String question, String[] answers, int[] correctAnswerIndeces, String feedback) {

		super("Decision box");

		indeces = correctAnswerIndeces;
		numAnswers = answers.length;
		// Shown below the verdict after any answer is picked, whether or not it is right.
		feedbackText = "<font color=blue>" + feedback + "</font>";

		close.addActionListener(this);
		// The command string "Close" is how actionPerformed tells this button apart from the
		// answer buttons, whose commands are numbers.
		close.setActionCommand(close.getText());

		getContentPane().setLayout(new BorderLayout());
		setMaximumSize(getContentPane().getSize());

		JPanel quizPanel = new JPanel(new GridLayout(0, 1));
		quizPanel.setBackground(Color.white);
		quizPanel.setBorder(BorderFactory.createEmptyBorder(4,4,4,4));
		JLabel questionLabel = new JLabel("<html><span style=\"font-size: 8px;\">" + question + "</span></html>");
		quizPanel.add(questionLabel);

		JRadioButton jrb = null;
		ButtonGroup bg = new ButtonGroup();

		// With an empty answers array only the question and the Close button appear.
		for(int i = 0; i < numAnswers; i++) {

			jrb = new JRadioButton("<html><span style=\"font-size: 8px;\">" + answers[i] + "</span></html>");
			jrb.setBackground(Color.white);
			// The index as text is the only link between a button and its entry in indeces.
			jrb.setActionCommand(i + "");
			jrb.addActionListener(this);

			bg.add(jrb);
			quizPanel.add(jrb);
		}//for

		getContentPane().add(quizPanel, BorderLayout.CENTER);

		JPanel bottomPanel = new JPanel(new BorderLayout());
		JPanel closePanel = new JPanel(new FlowLayout());
		closePanel.setBackground(Color.white);
		bottomPanel.setBackground(Color.white);

		closePanel.add(close);
		bottomPanel.add(closePanel, BorderLayout.SOUTH);

		JPanel feedbackPanel = new JPanel(new BorderLayout());
		feedbackPanel.setBackground(Color.white);
		feedbackPanel.setBorder(BorderFactory.createEmptyBorder(4,4,4,4));
		feedbackPanel.add(feedbackLabel, BorderLayout.CENTER);

		bottomPanel.add(feedbackPanel, BorderLayout.CENTER);

		getContentPane().add(bottomPanel, BorderLayout.SOUTH);
	}//special Constructor

	public void actionPerformed(ActionEvent ae) {

		if(ae.getActionCommand().equals("Close")) {

			dispose();
		}// if
		else {

			for(int i = 0; i < numAnswers; i++) {

				boolean isCorrect = false;

				for(int j = 0; j < indeces.length; j++) {

					// For example, with indeces {1, 3}, clicking the fourth answer sends "3",
					// which matches, so it turns green and shows "Correct!".
					if(ae.getActionCommand().equals(indeces[j] + ""))
						isCorrect = true;
				}//for j

				if(isCorrect) {

					((JRadioButton)ae.getSource()).setBackground(Color.green);
					answerText = "<font color=green size=-2>Correct!</font><br><br>";
				}
				else {

					((JRadioButton)ae.getSource()).setBackground(Color.red);
					answerText = "<font color=red size=-2>Incorrect</font><br><br>";
				}//else
			}//for i

			feedbackLabel.setText("<html><span style=\"font-size: 8px;\">" + answerText + feedbackText + "</span></html>");

			// gets rid of 'hiding' patches - uses label (from) to repaint
			revalidate();
		}//else
	}//actionPerformed
}//class
