package rco.util;

import java.awt.Color;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.awt.image.LookupOp;
import java.net.URL;
import java.util.ArrayList;

import javax.sound.sampled.Clip;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeListener;

/**
 * Holds what one slide shows (images, times, hot spots, audio, quiz, answer) and builds the
 * slide's controls. Each control button carries the action command that the slide show's
 * actionPerformed tests; enhancement choices are handled here.
 */
public class MultiContent implements ActionListener {

	String parentRCOName = null;

	ArrayList displayedImages = new ArrayList();
	/**
	 * Image times in milliseconds, as Longs, in the order of the images they belong to.
	 */
	ArrayList imageTimes = new ArrayList();
	ArrayList hotSpots = new ArrayList();

	float resolution = 1f;    // user distance units per pixel
	float timeDelta = 1f;
	String distanceUnits = "pixels";
	String timeUnits = "hour"; // JAnimatedImage divides by an hour for any unit but day and year

	Clip audioClipMain = null;
	Clip audioClipAnswer = null;

	JButton firstButton = null;
	JButton prevButton = null;
	JButton nextButton = null;
	JButton lastButton = null;
	JButton stopStartButton = null;
	JLabel imageNumberLabel = null;
	JSlider frameRateSlider = null;
	boolean loopingOn = false;

	JButton audioButton = null;
	JButton traceButton = null;
	JButton trackButton = null;
	JButton eraseButton = null;

	String quizQuestion = null;
	ArrayList quizChoices = null;
	ArrayList quizAnswers = null;
	String quizFeedback = null;
	JButton quizButton = null;

	BufferedImage originalAnswerImage = null;
	BufferedImage displayedAnswerImage = null;
	JButton answerButton = null;
	boolean answerInitiallyDisabled = false;
	Color answerButtonColor = null;
	String answerLinkText = "Link";
	URL answerLinkURL = null;
	JButton linkButton = null;

	/**
	 * Enhancement names and their LookupOps, at the same index.
	 */
	ArrayList enhancementNames = new ArrayList();
	ArrayList enhancements = new ArrayList();
	JPanel secondaryPanel = null;

	public void setParentRCOName(String name) {
		parentRCOName = name;
	}

	static boolean loaded(ImageIcon icon) {
		return icon != null && icon.getImageLoadStatus() == MediaTracker.COMPLETE;
	}

	/**
	 * Makes a button with the given action command, showing the icon if it loaded and the label
	 * otherwise, and names it for Evaluation with the label. The active icon, if any, is shown
	 * while the button is selected.
	 */
	JButton createButton(String command, String label, ImageIcon icon, ImageIcon activeIcon) {
		JButton b = new JButton(label);
		if (loaded(icon)) {
			b.setText(null);
			b.setIcon(icon);
			if (loaded(activeIcon))
				b.setSelectedIcon(activeIcon);
		}
		b.setActionCommand(command);
		b.setName(SoseUtil.setREOComponentName(parentRCOName, label));
		return b;
	}

	/******************** images, times, hot spots and measures ********************/

	public void addDisplayedImage(Image img) {
		displayedImages.add(img);
	}

	public int getNumImages() {
		return displayedImages.size();
	}

	/**
	 * Returns null for an index that holds no image.
	 */
	public Image getDisplayedImage(int i) {
		if (i < 0 || i >= displayedImages.size())
			return null;
		return (Image)displayedImages.get(i);
	}

	public void addImageTime(Long time) {
		imageTimes.add(time);
	}

	/**
	 * Returns 0 for an image without a time.
	 */
	public long getImageTime(int i) {
		if (i < 0 || i >= imageTimes.size())
			return 0;
		return ((Long)imageTimes.get(i)).longValue();
	}

	public void addHotSpot(HotSpot hs) {
		hotSpots.add(hs);
	}

	public int getNumHotSpots() {
		return hotSpots.size();
	}

	public HotSpot getHotSpot(int i) {
		return (HotSpot)hotSpots.get(i);
	}

	public void setResolution(float r) {
		resolution = r;
	}

	public float getResolution() {
		return resolution;
	}

	public void setTimeDelta(float t) {
		timeDelta = t;
	}

	public float getTimeDelta() {
		return timeDelta;
	}

	public void setDistanceUnits(String s) {
		distanceUnits = s;
	}

	public String getDistanceUnits() {
		return distanceUnits;
	}

	public void setTimeUnits(String s) {
		timeUnits = s;
	}

	public String getTimeUnits() {
		return timeUnits;
	}

	/******************** audio ********************/

	public void setMainAudioClip(Clip c) {
		audioClipMain = c;
	}

	public Clip getAudioClipMain() {
		return audioClipMain;
	}

	public void setAnswerAudioClip(Clip c) {
		audioClipAnswer = c;
	}

	public Clip getAudioClipAnswer() {
		return audioClipAnswer;
	}

	/**
	 * The button is selected while the clip plays, and then shows the active icon.
	 */
	public void setAudioControl(boolean on, ImageIcon icon, ImageIcon activeIcon) {
		audioButton = on ? createButton("Audio", "Audio", icon, activeIcon) : null;
	}

	/**
	 * The label is shown beside the audio icon, or in place of the text "Audio".
	 */
	public void setAudioLabel(String label) {
		if (audioButton != null)
			audioButton.setText(label);
	}

	public JButton getAudioButton() {
		return audioButton;
	}

	public boolean hasAudioControl() {
		return audioButton != null;
	}

	/******************** frame controls ********************/

	public void setFirstControl(boolean on, ImageIcon icon) {
		firstButton = on ? createButton("First", "First", icon, null) : null;
	}

	public void setPrevControl(boolean on, ImageIcon icon) {
		prevButton = on ? createButton("Prev", "Prev", icon, null) : null;
	}

	public void setNextControl(boolean on, ImageIcon icon) {
		nextButton = on ? createButton("Next", "Next", icon, null) : null;
	}

	public void setLastControl(boolean on, ImageIcon icon) {
		lastButton = on ? createButton("Last", "Last", icon, null) : null;
	}

	/**
	 * The button is selected while the animation runs: it shows the start icon while stopped and
	 * the stop icon while running.
	 */
	public void setStopStartControl(boolean on, ImageIcon stopIcon, ImageIcon startIcon) {
		stopStartButton = on ? createButton("Stop/Start", "Stop/Start", startIcon, stopIcon) : null;
	}

	public void setImageNumberLabel(boolean on) {
		imageNumberLabel = on ? new JLabel() : null;
	}

	/**
	 * Shows which image of how many is displayed, for the 0-based index i.
	 */
	public void updateImageNumberLabel(int i) {
		if (imageNumberLabel != null)
			imageNumberLabel.setText("Image " + (i + 1) + " of " + getNumImages());
	}

	/**
	 * The slider gives frames per second, starting at 5, the 200 ms default delay.
	 */
	public void setFrameRateControl(boolean on) {
		frameRateSlider = null;
		if (on) {
			frameRateSlider = new JSlider(1, 20, 5);
			frameRateSlider.setBackground(Color.white);
			frameRateSlider.setName(SoseUtil.setREOComponentName(parentRCOName, "Animation rate"));
		}
	}

	/**
	 * The slide starts animating when it is shown.
	 */
	public void setLoopingOn() {
		loopingOn = true;
	}

	public boolean isLoopingOn() {
		return loopingOn;
	}

	/******************** trace and track ********************/

	public void setTraceControl(boolean on, ImageIcon icon, ImageIcon activeIcon) {
		traceButton = on ? createButton("Trace", "Trace", icon, activeIcon) : null;
	}

	public void enableTracing() {
		traceButton.setSelected(true);
	}

	public void setTrackControl(boolean on, ImageIcon icon, ImageIcon activeIcon) {
		trackButton = on ? createButton("Track", "Track", icon, activeIcon) : null;
	}

	public void enableTracking() {
		trackButton.setSelected(true);
	}

	/**
	 * Trace and tracking both ask for an erase button; a later call replaces the earlier one.
	 */
	public void setEraseControl(boolean on, ImageIcon icon) {
		eraseButton = on ? createButton("Erase", "Erase", icon, null) : null;
	}

	/******************** quiz ********************/

	/**
	 * choices holds the choice texts and answers the 0-based indexes (Integers) of the correct
	 * ones.
	 */
	public void setQuizInfo(String question, ArrayList choices, ArrayList answers, String buttonLabel, String feedback) {
		quizQuestion = question;
		quizChoices = choices;
		quizAnswers = answers;
		quizFeedback = feedback;
		quizButton = createButton("Quiz", buttonLabel != null ? buttonLabel : "Quiz", null, null);
	}

	public boolean hasQuizButton() {
		return quizButton != null;
	}

	public void enableQuizButton() {
		quizButton.setEnabled(true);
	}

	/**
	 * Returns a new quiz box, or null when the slide has no quiz.
	 */
	public JInternalQuizFrame createQuizFrame() {
		if (quizButton == null)
			return null;
		int[] correct = new int[quizAnswers.size()];
		for (int i = 0; i < correct.length; i++)
			correct[i] = ((Integer)quizAnswers.get(i)).intValue();
		return new JInternalQuizFrame(quizQuestion, (String[])quizChoices.toArray(new String[0]), correct, quizFeedback);
	}

	/******************** answer, link and enhancements ********************/

	public void addOriginalAnswerImage(BufferedImage bi) {
		originalAnswerImage = bi;
	}

	public void addDisplayedAnswerImage(BufferedImage bi) {
		displayedAnswerImage = bi;
	}

	public boolean hasAnswerImage() {
		return displayedAnswerImage != null;
	}

	/**
	 * Returns the image itself, so that enhancements redrawn into it are shown.
	 */
	public BufferedImage getDisplayedAnswerImage() {
		return displayedAnswerImage;
	}

	public void addAnswerButton(String label) {
		answerButton = createButton("Answer", label != null ? label : "Answer", null, null);
		answerButton.setEnabled(!answerInitiallyDisabled);
		if (answerButtonColor != null)
			answerButton.setBackground(answerButtonColor);
	}

	public void disableAnswerButton() {
		answerInitiallyDisabled = true;
		if (answerButton != null)
			answerButton.setEnabled(false);
	}

	public void enableAnswerButton() {
		if (answerButton != null)
			answerButton.setEnabled(true);
	}

	/**
	 * Takes a colour name such as "yellow", or a number such as "#FFCC00".
	 */
	public void setAnswerButtonColor(String s) {
		try {
			answerButtonColor = Color.decode(s);
		} catch (NumberFormatException nfe) {
			try {
				answerButtonColor = (Color)Color.class.getField(s.trim().toLowerCase()).get(null);
			} catch (Exception e) {
				System.err.println("Unknown answer button color: " + s);
				return;
			}
		}
		if (answerButton != null)
			answerButton.setBackground(answerButtonColor);
	}

	public void setAnswerLinkText(String s) {
		answerLinkText = s;
	}

	public void setAnswerLinkURL(URL u) {
		answerLinkURL = u;
	}

	public URL getAnswerLinkURL() {
		return answerLinkURL;
	}

	public boolean hasAnswerLink() {
		return answerLinkURL != null;
	}

	/**
	 * The link can be followed once the answer has been shown.
	 */
	public void enableAnswerLink() {
		linkButton.setEnabled(true);
	}

	public void addEnhancement(String name, LookupOp op) {
		enhancementNames.add(name);
		enhancements.add(op);
	}

	/**
	 * An enhancement choice redraws the displayed answer image from the original through its
	 * LookupOp.
	 */
	public void actionPerformed(ActionEvent ae) {
		if (originalAnswerImage == null)
			return;
		int i = enhancementNames.indexOf(ae.getActionCommand());
		((LookupOp)enhancements.get(i)).filter(originalAnswerImage, displayedAnswerImage);
		secondaryPanel.getParent().repaint();
	}

	/******************** building the controls ********************/

	/**
	 * Adds the slide's controls: frame, audio, trace/track/erase, quiz, answer and link controls
	 * and the image number label to the primary row, the rate slider and enhancement choices to
	 * the secondary row. The listener hears every button and the slider.
	 */
	public <L extends ActionListener & ChangeListener> void enable(JPanel primary, JPanel secondary, L listener) {
		secondaryPanel = secondary;
		if (quizButton != null)
			quizButton.setEnabled(audioClipMain == null); // enabled by the clip stopping otherwise
		if (hasAnswerLink()) {
			linkButton = createButton("Link", answerLinkText, null, null);
			linkButton.setEnabled(false);
		}
		if (stopStartButton != null)
			stopStartButton.setSelected(loopingOn);

		JButton[] buttons = {firstButton, prevButton, stopStartButton, nextButton, lastButton, audioButton,
				traceButton, trackButton, eraseButton, quizButton, answerButton, linkButton};
		for (int i = 0; i < buttons.length; i++) {
			if (buttons[i] != null) {
				buttons[i].addActionListener(listener);
				primary.add(buttons[i]);
			}
		}
		if (imageNumberLabel != null)
			primary.add(imageNumberLabel);

		if (frameRateSlider != null) {
			frameRateSlider.addChangeListener(listener);
			secondary.add(frameRateSlider);
		}
		for (int i = 0; i < enhancementNames.size(); i++) {
			String name = (String)enhancementNames.get(i);
			JButton b = createButton(name, name, null, null);
			b.addActionListener(this);
			secondary.add(b);
		}
	}
}
