package rco.quiz_image;

import rco.RCO;

/**
 * Quiz-image RCO. Evaluation reports mouse presses on it when it is named "REO: ...".
 */
public class JQuizImageRCO extends RCO {
}
