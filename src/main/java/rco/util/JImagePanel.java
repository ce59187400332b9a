package rco.util;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.image.BufferedImage;
import java.awt.image.LookupOp;
import java.awt.image.LookupTable;
import java.awt.image.RescaleOp;
import java.awt.image.ShortLookupTable;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Panel that shows an image, records freehand orange strokes as GeneralPaths, and lets a drag set
 * a contrast stretch that is applied only when painting.
 */
public class JImagePanel extends JPanel implements MouseListener, MouseMotionListener{

	Image image = null;
	BufferedImage bi = null;
	AffineTransform af = new AffineTransform();

	int curX = 0, curY = 0;
	int oldX = 0, oldY = 0;
	/**
	 * Holds only GeneralPath objects, added in updateShape; paintComponent casts each element
	 * back.
	 */
	ArrayList gpList = new ArrayList();
	GeneralPath gp = null;

	JButton submit = null;

	boolean drawingEnabled = false;
	boolean contrastStretchingEnabled = false;

        RescaleOp ro = null;
        LookupOp lo = null;

	/**
	 * The image must already be loaded: getWidth and getHeight return -1 while unknown, and
	 * BufferedImage rejects a negative size.
	 */
	public JImagePanel(Image backgroundImage, JButton submit) {

		image = backgroundImage;
		bi = new BufferedImage(image.getWidth(this), image.getHeight(this), BufferedImage.TYPE_INT_RGB);
		Graphics2D big2d = bi.createGraphics();
		big2d.drawImage(image, 0, 0, this);
		big2d.dispose();

		setOpaque(true);
		addMouseMotionListener(this);
		addMouseListener(this);

		this.submit = submit;
	}//special Constructor

	protected void paintComponent(Graphics g) {

		super.paintComponent(g);
		// Works on a copy so the colour and stroke set below do not leak into the caller's
		// Graphics; the copy is disposed at the end.
		Graphics2D g2d = (Graphics2D)g.create();

		/*
		 * Draw image with current transformation.
		 * If contrast stretching is enabled and a LookupOp exists,
		 * draw the buffered copy through it; the original image is not changed.
		 */
		if(image != null) {

			if(contrastStretchingEnabled) {

				if(lo != null) {
					g2d.drawImage(bi, lo, 0, 0);
				}
				else
					g2d.drawImage(image, af, this);
			}
			else
				g2d.drawImage(image, af, this);
		}

		g2d.setColor(Color.orange);
		g2d.setStroke(new BasicStroke(3f));

		for(int i = 0; i < gpList.size(); i++)
			g2d.draw((GeneralPath)gpList.get(i));

		g2d.dispose();
	}//paintComponent

	public void enableContrastStretching() {

		contrastStretchingEnabled = true;
	}//enableContrastStretching

	public void disableContrastStretching() {

		contrastStretchingEnabled = false;
	}//disableContrastStretching

	public void enableDrawing() {

		drawingEnabled = true;
	}//enableDrawing

	public void disableDrawing() {

		drawingEnabled = false;
	}//disableDrawing

	public void mouseClicked(MouseEvent me) {

		oldX = 0;
		oldY = 0;
		gp = null;
	}//mouseClicked

	public void mouseDragged(MouseEvent me) {

		if(drawingEnabled)
			updateShape(me);

		if(contrastStretchingEnabled)
			updateImage(me);
	}//mouseDragged

	public void mouseEntered(MouseEvent me) {
	}//MouseEntered

	public void mouseExited(MouseEvent me) {
	}//mouseExited

	public void mouseMoved(MouseEvent me) {
	}//mouseMoved

	/**
	 * Clearing the last point makes the next drag start a new path instead of joining the previous
	 * stroke.
	 */
	public void mousePressed(MouseEvent me) {

		oldX = 0;
		oldY = 0;
		gp = null;
	}//mousePressed

	public void mouseReleased(MouseEvent me) {

		// Adds the release point to the current path, then clears state so the next stroke starts
		// fresh.
		if(drawingEnabled) {
			updateShape(me);

			oldX = 0;
			oldY = 0;
			gp = null;
		}//update
	}//mouseReleased

	public void reset() {

		oldX = 0;
		oldY = 0;
		gp = null;
		gpList.clear();
	}//reset

	public void setImage(Image newImage) {

		image = newImage;
            	bi = new BufferedImage(image.getWidth(this), image.getHeight(this), BufferedImage.TYPE_INT_RGB);
            	Graphics2D big2d = bi.createGraphics();
            	big2d.drawImage(image, 0, 0, this);
            	big2d.dispose();

                // Drops the old table so the new image is painted unstretched until the next drag;
                // with stretching off, lo is kept.
                if(contrastStretchingEnabled)
                    lo = null;

		repaint();
	}//setImage

	/**
	 * Maps the drag position to a stretch window: distance from the bottom edge sets one bound and
	 * distance from the right edge sets the other, each scaled to 0..255. For a 200x100 image and
	 * a mouse at (100,75), lo = 63.75 and hi = 127.5, so input 100 maps to 4 * 36.25 = 145.
	 */
	void updateImage(MouseEvent me) {

		curX = me.getX();
		curY = me.getY();

		/*
		 * Only if mouse is within image boundaries calculates algorithm
		 */
		if((curX <= bi.getWidth())&& (curY <= bi.getHeight()) && (curX >= 0) && (curY >= 0)) {

			// measure distances from the lower right corner of the image
			curY = Math.abs(curY - bi.getHeight());
			curX = Math.abs(curX - bi.getWidth());

			float loBound = (255f/bi.getHeight()) * curY;
			float hiBound = (255f/bi.getWidth()) * curX;

                        // keep loBound below hiBound
			if(loBound > hiBound) {
				float tf = hiBound;
				hiBound = loBound;
				loBound = tf;
			}

			// controlled range
			float range = (hiBound - loBound);

                        // lookup table for all 256 color values
			short[] stretch = new short[256];

			for(int i = 0; i < 256; i++) {

				if(i < loBound)
					// minimum color
					stretch[i] = (short)0;
				else if(i > hiBound)
					// maximum color
					stretch[i] = (short)255;
				else
					stretch[i] = (short)((255f/range)*(i - loBound));
			}//for

			// new table
			LookupTable lt = new ShortLookupTable(0, stretch);
			lo = new LookupOp(lt, null);

			/*
			 * The buffered image is not altered by the LookupOp,
			 * it is only applied when painting.
			 */
			repaint();
		}//if <=
	}//updateImage

	void updateShape(MouseEvent me) {

		curX = me.getX();
		curY = me.getY();

		// Draws straight onto the screen for immediate feedback; the path in gp is what
		// paintComponent redraws later.
		Graphics2D g2d = (Graphics2D)getGraphics();
		g2d.setColor(Color.orange);

		// 0 stands for "no previous point", so a point with either coordinate equal to 0 starts a
		// new path.
		if(oldX != 0 && oldY != 0) {

			g2d.setStroke(new BasicStroke(3f));
			g2d.drawLine(oldX, oldY, curX, curY);
			gp.lineTo(curX, curY);
		}//oldX != 0
		else {

			gp = new GeneralPath();
			gpList.add(gp);
			gp.moveTo(curX, curY);

			// The first recorded point of any stroke enables the submit button and clears its
			// tooltip.
			submit.setEnabled(true);
			submit.setToolTipText(null);
		}

		oldX = curX;
		oldY = curY;
		g2d.dispose();
	}//update
}//class
