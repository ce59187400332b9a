/*
 * A Swing panel that paints a background image and layers on top of it freehand strokes, red
 * tracking paths with yellow cross markers and distance or speed labels, a time caption and an
 * event-driven marker shape. Mouse handlers feed it: drags and releases build freehand paths while
 * drawing is enabled, and clicks while tracking is enabled either add a distance point or store a
 * speed point for the current image, then rebuild the track paths and repaint. The per-image
 * arrays are all indexed by curImageIndex, which setImage sets, so their size from the constructor
 * or setNumImages must cover every index passed in. Speeds are computed only while painting and
 * kept in speedArray, which logData later posts with each marked point and bearing.
 */
package rco.util;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;

import javax.swing.JPanel;

/**
 * This class defines a custom component capable of rendering an image, accepting
 * user annotations, and participating in a multimedia presentation.
 *
 */
public class JAnimatedImage extends JPanel implements MouseListener, MouseMotionListener {

  /**
   * Drawn at the panel origin when not null; either setImage replaces it.
   */
  BufferedImage bi = null;
  int curX = 0;
  int curY = 0;
  /**
   * oldX and oldY hold the last stroke point; updateShape treats either of them being 0 as no
   * stroke in progress, which is why press, click and release reset them to 0.
   */
  int oldX = 0;
  int oldY = 0;
  /**
   * Every freehand path ever started; while a stroke is under way gp is the last element here, so
   * extending gp also changes what paintComponent draws.
   */
  ArrayList gpList = new ArrayList();
  /**
   * These three lists are parallel, one entry per hot spot at the same index; addHotSpot appends
   * to all three and reset clears all three, which keeps their lengths equal.
   */
  ArrayList hotBoxLoc = new ArrayList();
  ArrayList hotBoxTxt = new ArrayList();
  ArrayList hotBoxActive = new ArrayList();
  GeneralPath gp = null;
  GeneralPath distanceTrackGP = new GeneralPath();  //collects user marked locations for generating a distance trajectory
  GeneralPath speedTrackGP = new GeneralPath();   //collects user marked locations, if any, for generating a speed trajectory
  
  boolean drawingEnabled = false;   //only draw if explicitly enabled
  boolean trackingEnabled = false;  //same for distance/speed tracking
  int curImageIndex = 0;
  /**
   * Points in click order, independent of the current image; consecutive points form the measured
   * segments.
   */
  ArrayList distanceMarkers = new ArrayList();
  /**
   * One slot per image, null until the user clicks while that image is shown in speed mode.
   */
  Point2D [] speedMarkers = null;  
  float[] speedArray = null;
  /**
   * For each marked slot after the first, the previous marked point minus this one, truncated to
   * whole pixels; the first marked slot stays null.
   */
  Point2D [] bearingMarkers = null;
  AudioGraphicEvent audioMarker = null;
  /**
   * Milliseconds per image, 0 until setImageTime supplies a positive value; only differences
   * between them are used, in the speed formula.
   */
  long [] imageTimes = null;
  String [] imageTimeStrings = null;
  /**
   * Both hold the most recent value computed in updateTrackMarkers and are overwritten on every
   * paint.
   */
  int distanceCurrentSegment = 0;
  float speedCurrentSegment = 0;
  float resolution = -1;  //the number of user units (distance) per pixel
  float timeDelta = 1;    //total progression of time depicted in all images
  Point2D prevSpeedMarker = null;

  boolean showDistance = false;  //the default is to show speed...but the parent can choose otherwise (via setShowDistance)
  String timeUnits = "unknown";
  String distanceUnits = "unknown";
  /**
   * Static, so every instance shares one formatter; each constructor resets it to exactly two
   * decimal places.
   */
  static final NumberFormat nf = NumberFormat.getInstance();
  
  /**
   * The L suffix is required: 365*24*3600*1000 is 31,536,000,000, beyond the int maximum of
   * 2,147,483,647, while the day value 86,400,000 still fits.
   */
  long YEAR_IN_MILLISECONDS = 365L*24*3600*1000;
  long DAY_IN_MILLISECONDS = 24*3600*1000;
  long HOUR_IN_MILLISECONDS = 3600*1000;
  long timeDivisor = HOUR_IN_MILLISECONDS;   //the default setting for the time component of the speed calculation

  private boolean annotationEnabled = false;
  private int bufImageWidth = -1;
  private int bufImageHeight = -1;

  /**
   * The per-image arrays are sized here from numImages; timeUnits of exactly "day" or "year" picks
   * that divisor, and any other string keeps the hourly default.
   */
  public JAnimatedImage(BufferedImage backgroundImage, int numImages, float resolution, 
			float timeDelta, String timeUnits, String distanceUnits, boolean showDistance) {
    super();
    this.resolution = resolution;
    this.timeDelta = timeDelta;
    this.showDistance = showDistance;
    this.timeUnits = timeUnits;
    if (timeUnits.equals("day"))
      timeDivisor = DAY_IN_MILLISECONDS;
    if (timeUnits.equals("year"))
      timeDivisor = YEAR_IN_MILLISECONDS;
    this.distanceUnits = distanceUnits;
    setBackground(Color.white);
    if (backgroundImage != null)
      this.bi = backgroundImage;
    this.speedMarkers = new Point2D[numImages];
    this.bearingMarkers = new Point2D[numImages];
    this.speedArray = new float[numImages];
    this.imageTimes = new long[numImages];
    this.imageTimeStrings = new String[numImages];
    setOpaque(true);
    addMouseMotionListener(this);
    addMouseListener(this);
    // The formatter is static, so this runs again for every new panel with the same effect.
    nf.setMinimumFractionDigits(2);
    nf.setMaximumFractionDigits(2);

  }

  /**
   * A null rectangle or text is dropped so the three lists never get out of step; a new spot
   * starts inactive, so its label appears on the first hover.
   */
  public void addHotSpot(Rectangle r, String s) {
    if ((r == null) || (s == null))
      return;
    hotBoxLoc.add(r);
    hotBoxTxt.add(s);
    hotBoxActive.add(Boolean.FALSE);
  }

  /**
   * Layers are drawn in this order: image, strokes, tracks, caption, event marker, each over the
   * last; all work uses a copy of g so colour and stroke changes do not leak back to the caller.
   */
  protected void paintComponent(Graphics g) {
  super.paintComponent(g);
  Graphics2D g2d = (Graphics2D)g.create();

//paint the background image 
    if (bi != null) {
      g2d.drawImage(bi,null,this);
    }

//add user drawn data, if any
  if (drawingEnabled) {
    g2d.setColor(Color.orange);
    g2d.setStroke(new BasicStroke(3));
    for (int i=0; i<gpList.size(); i++)
      g2d.draw((GeneralPath)gpList.get(i));
  }

//add distance/speed data, if any
  if (trackingEnabled) {
    g2d.setColor(Color.red);
    g2d.setStroke(new BasicStroke(2));
    g2d.draw(distanceTrackGP);
    g2d.draw(speedTrackGP);
    // Besides drawing crosses and labels, this call computes the speeds and stores them in
    // speedArray.
    updateTrackMarkers(g2d);
  }

//add annotation data, if enabled

  if (annotationEnabled) {
    // Needs a time string set for the current index, from setImageTime or setImageTimeString.
    Rectangle2D r2d = g2d.getFont().getStringBounds(imageTimeStrings[curImageIndex], g2d.getFontRenderContext());
    int xLoc = 10;
    // Puts the caption 10 pixels from the left and bottom edges: on a 400-pixel-high panel with
    // 15-pixel text, yLoc is 375, the box spans 375 to 394 and the baseline sits at 392.
    int yLoc = this.getHeight() - (int)r2d.getHeight() - 10;
    g2d.setColor(Color.black);
    g2d.fillRect(xLoc,yLoc, (int)r2d.getWidth()+4,(int)r2d.getHeight()+4);
    g2d.setColor(Color.yellow);
    g2d.drawString(imageTimeStrings[curImageIndex], xLoc+2, yLoc+2+(int)r2d.getHeight());
  }

  // Runs last so the marker sits on top; a type 3 marker clears itself here, so it is gone from
  // the next paint.
  updateAudioMarker(g2d);  //performs, based on the marker type, the necessary updates to the "audio markers"...
  g2d.dispose();
  } //end paintComponent

  public void enableAnnotation() {
    this.annotationEnabled = true;
  }

  public void disableAnnotation() {
    this.annotationEnabled = false;
  }
  public void enableDrawing() {
  	this.drawingEnabled = true;
  }

  public void disableDrawing() {
  	this.drawingEnabled = false;
  }

  public void enableTracking() {
  	this.trackingEnabled = true;
  }

  public void disableTracking() {
  	this.trackingEnabled = false;
  }

  /**
   * A click ends any stroke, so the next drag starts a new path. In speed mode the click replaces
   * the current image's slot, so clicking again on the same image moves its point; both modes then
   * rebuild the paths before repainting.
   */
  public void mouseClicked(MouseEvent me) {
    if (drawingEnabled) {
      oldX = oldY = 0;
      gp = null;
    }
    if (trackingEnabled) {
      if (showDistance)
          distanceMarkers.add(new Point2D.Float(me.getX(),me.getY()));
      else {
          speedMarkers[this.curImageIndex] = new Point2D.Float(me.getX(),me.getY());
          updateBearingMarkers();
      }
      updateFeatureData();
      repaint();
    }
  }
  
  /**
   * Walks the slots in index order, skipping nulls, and pairs each marked slot with the nearest
   * earlier marked one: previous (100,50) and current (130,40) give bearing (-30,10).
   */
  private void updateBearingMarkers()
  {
      Point2D pPrv = null;
      Point2D pCur = null;
      for (int i=0; i<speedMarkers.length; i++)
      {
          pCur = speedMarkers[i];
          if ((pCur != null) && (pPrv != null))
          {
              Point2D bearing = new Point((int)(pPrv.getX()-pCur.getX()),(int)(pPrv.getY()-pCur.getY()));
              bearingMarkers[i] = bearing;
              System.err.println("new bearing: "+bearing);
          }
          if (pCur != null)
            pPrv = pCur;
      }
  }
  
  /**
   * Checks only that there are at least two image slots, not whether any of them is marked.
   */
  public boolean hasSpeedTrackingData() {
      if ((speedMarkers == null) || (speedMarkers.length < 2))
        return false;
      else
        return true;
  }
  
  public void mouseDragged(MouseEvent me) {
    if (drawingEnabled)
    updateShape(me);
  }

  public void mouseEntered(MouseEvent me) {}

  public void mouseExited(MouseEvent me) {}

  /**
   * Entering a spot draws its label straight onto the screen at the rectangle's bottom-right
   * corner and flags it active so it is drawn once; leaving clears the flag and repaints, and
   * since paintComponent never draws hot spot labels, that repaint erases it.
   */
  public void mouseMoved(MouseEvent me) {
    if (hotBoxLoc.isEmpty())
      return;
    for (int i=0; i<hotBoxLoc.size(); i++) {
      Rectangle r = (Rectangle)hotBoxLoc.get(i);
      Boolean b = (Boolean)hotBoxActive.get(i);
      if (r.contains(me.getX(),me.getY())) {
        if (!b) {
          Graphics2D g2d = (Graphics2D)this.getGraphics();
          String s = (String)hotBoxTxt.get(i);
          Rectangle2D r2d = g2d.getFont().getStringBounds(s, g2d.getFontRenderContext());
          g2d.setColor(Color.black);
          g2d.fillRect((int)r.getX()+(int)r.getWidth(),(int)r.getY()+(int)r.getHeight(), (int)r2d.getWidth()+4,(int)r2d.getHeight()+4);
          g2d.setColor(Color.yellow);
          g2d.drawString(s, (int)r.getX()+(int)r.getWidth()+2, (int)r.getY()+(int)r.getHeight()+(int)r2d.getHeight()-2);
          g2d.dispose();
          hotBoxActive.set(i,Boolean.TRUE);
        }
        //else no change
      }
      else {
        if (b) {
          hotBoxActive.set(i,Boolean.FALSE);
          repaint();
        }
      }
    }
  }

  /**
   * Runs even when drawing is disabled, so every press starts the next stroke fresh.
   */
  public void mousePressed(MouseEvent me) {
    oldX = oldY = 0;
    gp = null;
  }

  /**
   * Adds the release point to the stroke, then ends it.
   */
  public void mouseReleased(MouseEvent me) {
     if (drawingEnabled) {
        updateShape(me);
        oldX = oldY = 0;
        gp = null;
    }
  }

  /**
   * Clears marks, strokes, hot spots and the event marker; the image, index, times, time strings,
   * units and array sizes are kept.
   */
  public void reset() {
    oldX = oldY = 0;
    gp = null;
    gpList.clear();
    distanceTrackGP.reset();
    speedTrackGP.reset();
    for (int i=0; i<this.speedMarkers.length; i++) {
      speedMarkers[i] = null;
      bearingMarkers[i] = null;
      speedArray[i] = 0;
    }
    distanceMarkers.clear();
    audioMarker = null;
    hotBoxLoc.clear();
    hotBoxTxt.clear();
    hotBoxActive.clear();
    repaint();
  }

  public void setAudioMarker(AudioGraphicEvent age) {
    audioMarker = age;
    repaint();
  }

  public void setDistanceUnits(String newUnits) {
    if (newUnits != null)
      distanceUnits = newUnits;
  }

  /**
   * newIndex must lie within the per-image arrays, since painting with tracking enabled reads
   * speedMarkers at this index.
   */
  public void setImage(BufferedImage newImage, int newIndex) {
    bi = newImage;
    curImageIndex = newIndex;
    repaint();
  }
  

  public void setImage(Image newImage, int newIndex) {
   // The image's size must already be known, because BufferedImage rejects a width or height of
   // -1; the copy is RGB, so transparency is dropped and uncovered pixels stay black.
   bi = new BufferedImage(newImage.getWidth(null), newImage.getHeight(null),BufferedImage.TYPE_INT_RGB);
   Graphics2D g2d = bi.createGraphics();
   g2d.drawImage(newImage,0,0,this);
   g2d.dispose();
   curImageIndex = newIndex;
   repaint();
  }

  /**
   * Zero or negative times are ignored; a valid time also overwrites the caption with
   * Date.toString text in the default time zone.
   */
  public void setImageTime(int index, long newTime) {
    if (newTime > 0) {
      imageTimes[index] = newTime;
      Date d = new Date(newTime);
      imageTimeStrings[index] = d.toString();
    }
  }

  /**
   * Changes only the caption; the speed calculation still uses the value from setImageTime.
   */
  public void setImageTimeString(int index, String s) {
    if (s != null) {
      imageTimeStrings[index] = s;
      System.err.println("Image time string set to: "+s);
    }
  }


  /**
   * Replaces every per-image array, discarding all marks, bearings, speeds and times; a count of
   * zero or less is ignored, and curImageIndex is left unchanged.
   */
  public void setNumImages(int count) {
    if (count > 0) {
      speedMarkers = null;
      bearingMarkers = null;
      imageTimes = null;
      imageTimeStrings = null;
      speedArray = null;
      speedMarkers = new Point2D[count];
      bearingMarkers = new Point2D[count];
      imageTimes = new long[count];
      imageTimeStrings = new String[count];
      speedArray = new float[count];
    }

  }
  /**
   * Values of zero or less are ignored, keeping the previous resolution.
   */
  public void setResolution(float newRes) {
    if (newRes > 0)
      resolution = newRes;
  }

  public void setShowDistance() {
    showDistance = true;
  }

  public void setShowSpeed() {
    showDistance = false;
  }

  /**
   * Values of zero or less are ignored.
   */
  public void setTimeDelta(float newDelta) {
    if (newDelta > 0)
      timeDelta = newDelta;
  }

  public void setTimeUnits(String newUnits) {
    if (newUnits != null) {
      timeUnits = newUnits;
      // as in the constructor, with the hour for any other unit
      timeDivisor = HOUR_IN_MILLISECONDS;
      if (newUnits.equals("day"))
        timeDivisor = DAY_IN_MILLISECONDS;
      if (newUnits.equals("year"))
        timeDivisor = YEAR_IN_MILLISECONDS;
    }
  }

  /**
   * Type 0 fills a triangle with vertices (x,y), (x+d/2,y+d) and (x+d,y+d/2), so x=10, y=20, d=8
   * gives (10,20), (14,28), (18,24). Type 1 outlines a square of side getW() centred on the point,
   * type 2 a circle of diameter getD() centred on it, type 3 removes the marker, and any other
   * type draws nothing.
   */
  void updateAudioMarker(Graphics2D g2d) {
    if (audioMarker != null) {
      g2d.setColor(Color.red);
      g2d.setStroke(new BasicStroke(2));
      switch (audioMarker.getType()) {
      case 0:
        System.err.println("Updating cursor...");
        int []x = {audioMarker.getX(),audioMarker.getX()+audioMarker.getD()/2,
		   audioMarker.getX()+audioMarker.getD()};
	int []y = {audioMarker.getY(),audioMarker.getY()+audioMarker.getD(),
		   audioMarker.getY()+audioMarker.getD()/2};
	Polygon p = new Polygon(x,y,3);
	g2d.fill(p);
        break;
      case 1:
        System.err.println("Updating square...");
        int offset = audioMarker.getW()/2;
        g2d.drawLine(audioMarker.getX()-offset,audioMarker.getY()-offset,audioMarker.getX()-offset,audioMarker.getY()+offset);
        g2d.drawLine(audioMarker.getX()-offset,audioMarker.getY()-offset,audioMarker.getX()+offset,audioMarker.getY()-offset);
        g2d.drawLine(audioMarker.getX()+offset,audioMarker.getY()-offset,audioMarker.getX()+offset,audioMarker.getY()+offset);
        g2d.drawLine(audioMarker.getX()-offset,audioMarker.getY()+offset,audioMarker.getX()+offset,audioMarker.getY()+offset);
        break;
      case 2:
        System.err.println("Updating circle...");
        int radius = audioMarker.getD()/2;
        g2d.drawOval(audioMarker.getX()-radius,audioMarker.getY()-radius,audioMarker.getD(),audioMarker.getD());
        break;
      case 3:
        System.err.println("Updating with a clear...");
        audioMarker = null;
        break;
      default:
      }
    }
  }

  /**
   * Rebuilds both paths from scratch, so any change to the markers only needs this one call;
   * lastIndex serves as a first-point flag, so the first point gets moveTo and the rest lineTo.
   */
  void updateFeatureData() {
    int lastIndex = -1;
    distanceTrackGP.reset();
    speedTrackGP.reset();
//build distance track first
    if (!distanceMarkers.isEmpty()) {
      for (int i=0; i<distanceMarkers.size(); i++) {
        Point2D p2d = (Point2D)distanceMarkers.get(i);
        if (lastIndex >= 0) {
          distanceTrackGP.lineTo((float)p2d.getX(),(float)p2d.getY());
        }
        else {
          distanceTrackGP.moveTo((float)p2d.getX(),(float)p2d.getY());
        }
        lastIndex = i;
      }
    } //end build distance track

    lastIndex = -1;
    // Unmarked slots are skipped, so the speed path joins marked images directly in index order.
    for (int i=0; i<speedMarkers.length; i++) {
      if (speedMarkers[i] != null) {
        if (lastIndex >= 0) {
          speedTrackGP.lineTo((float)speedMarkers[i].getX(),(float)speedMarkers[i].getY());
        }
        else {
          speedTrackGP.moveTo((float)speedMarkers[i].getX(),(float)speedMarkers[i].getY());
        }
        lastIndex = i;
      }
    }
  }

  /**
   * Draws the new segment straight onto the screen for immediate feedback and also appends it to
   * gp, so later repaints with drawing enabled redraw it; the first event of a stroke creates the
   * path and adds it to gpList.
   */
  void updateShape(MouseEvent m) {
    curX = m.getX();
    curY = m.getY();
    Graphics2D g2d = (Graphics2D)this.getGraphics();
    g2d.setColor(Color.orange);
    if ((oldX != 0) && (oldY != 0)) {
      g2d.setStroke(new BasicStroke(3));
      g2d.drawLine(oldX,oldY,curX,curY);
      gp.lineTo(curX,curY);
    }
    else {
      gp = new GeneralPath();
      gpList.add(gp);
      gp.moveTo(curX,curY);
    }
    oldX = curX;
    oldY = curY;
    g2d.dispose();
  }

  /**
   * Finds the last marked image before the current one, crosses it, crosses and labels the
   * distance points, then crosses the current image's point and labels it with a speed.
   */
  void updateTrackMarkers(Graphics2D g2d) {

    prevSpeedMarker = null;
    int prevSpeedIndex = -1;
    for (int i=0; i<curImageIndex; i++) {
      if (speedMarkers[i] != null) {
        prevSpeedMarker = speedMarkers[i];
        prevSpeedIndex = i;
      }
    }

    if (prevSpeedMarker != null) {   //if there have been any previous points, then mark the last one
      g2d.setColor(Color.yellow);
      g2d.drawLine((int)prevSpeedMarker.getX(),(int)prevSpeedMarker.getY()-5,(int)prevSpeedMarker.getX(),(int)prevSpeedMarker.getY()+5);
      g2d.drawLine((int)prevSpeedMarker.getX()-5,(int)prevSpeedMarker.getY(),(int)prevSpeedMarker.getX()+5,(int)prevSpeedMarker.getY());
    }

    if (!distanceMarkers.isEmpty()) {
        Point2D p2d = (Point2D)distanceMarkers.get(0);
        g2d.setColor(Color.yellow);
        g2d.setStroke(new BasicStroke(2));
        g2d.drawLine((int)p2d.getX(),(int)p2d.getY()-5,(int)p2d.getX(),(int)p2d.getY()+5);
        g2d.drawLine((int)p2d.getX()-5,(int)p2d.getY(),(int)p2d.getX()+5,(int)p2d.getY());
    }

    for (int i=1; i<distanceMarkers.size(); i++) {
      g2d.setColor(Color.yellow);
      g2d.setStroke(new BasicStroke(2));
      Point2D p2d = (Point2D)distanceMarkers.get(i);
      g2d.drawLine((int)p2d.getX(),(int)p2d.getY()-5,(int)p2d.getX(),(int)p2d.getY()+5);
      g2d.drawLine((int)p2d.getX()-5,(int)p2d.getY(),(int)p2d.getX()+5,(int)p2d.getY());
      Point2D pp2d = (Point2D)distanceMarkers.get(i-1);
      // The label shows the straight-line pixel distance from the previous point, truncated to an
      // int, followed by distanceUnits.
      distanceCurrentSegment = (int)p2d.distance(pp2d);
      String s = distanceCurrentSegment+" "+distanceUnits;
      Rectangle2D r2d = g2d.getFont().getStringBounds(s, g2d.getFontRenderContext());
      g2d.setColor(Color.black);
      g2d.fillRect((int)p2d.getX()+10-2,(int)p2d.getY()+10-2, (int)r2d.getWidth()+4,(int)r2d.getHeight()+4);
      g2d.setColor(Color.yellow);
      g2d.drawString(s, (int)p2d.getX()+10, (int)p2d.getY()+10+(int)r2d.getHeight());
    }

    if (speedMarkers[this.curImageIndex] != null) {
      g2d.setColor(Color.yellow);
      g2d.setStroke(new BasicStroke(2));
      Point2D p2d = speedMarkers[curImageIndex];
      g2d.drawLine((int)p2d.getX(),(int)p2d.getY()-5,(int)p2d.getX(),(int)p2d.getY()+5);
      g2d.drawLine((int)p2d.getX()-5,(int)p2d.getY(),(int)p2d.getX()+5,(int)p2d.getY());
      // A speed label needs a marked earlier image, and the time difference is taken from that
      // image, so unmarked images between the two are spanned by both distance and time.
      if ((curImageIndex > 0) && (prevSpeedMarker != null)) {
        distanceCurrentSegment = (int)speedMarkers[curImageIndex].distance(prevSpeedMarker);
	long timeDiff = imageTimes[curImageIndex] - imageTimes[prevSpeedIndex];
        // Pixels times resolution over elapsed units: 50 pixels at resolution 2 across 7,200,000
        // ms with the hourly divisor gives 100/2 = 50 per hour. Equal image times make this float
        // division yield Infinity, or NaN when the distance is also 0.
        speedCurrentSegment = (distanceCurrentSegment*resolution)/((float)timeDiff/timeDivisor);
        speedArray[curImageIndex] = speedCurrentSegment;
        String s = nf.format(speedCurrentSegment) +" "+distanceUnits+"/"+timeUnits;
        Rectangle2D r2d = g2d.getFont().getStringBounds(s, g2d.getFontRenderContext());
        g2d.setColor(Color.black);
        g2d.fillRect((int)p2d.getX()+10-2,(int)p2d.getY()+10-2, (int)r2d.getWidth()+4,(int)r2d.getHeight()+4);
        g2d.setColor(Color.yellow);
        g2d.drawString(s, (int)p2d.getX()+10, (int)p2d.getY()+10+(int)r2d.getHeight());
      }
      prevSpeedMarker = speedMarkers[curImageIndex];
    }
  }
  /**
   * Sends one request per marked image in index order and returns -1 at the first failure, so
   * later images are not sent while earlier ones already have been; with no marks it returns 0 at
   * once. A speed is 0 unless that image was painted with tracking enabled after an earlier image
   * had been marked.
   */
  public int logData( String username ) {
    //iterate thru all points, and fire off a message to Venus for each that's marked
    for (int i=0; i<speedMarkers.length; i++) {
      if (speedMarkers[i] != null) {
          
          Point2D p2d = bearingMarkers[i];
          // The first marked image has no bearing, so it is sent as (0,0).
          if (p2d == null)
              p2d = new Point(0,0);
          //send text
        try {
          URL servletURL = SoseUtil.servletURL(this, "venus");
          System.err.println("Calling Venus data logger servlet at address: "+ servletURL );
        ServletInvoker si = new ServletInvoker(servletURL);
        Properties p = new Properties();
        p.put("username",username);
        if (imageTimeStrings[i] != null)
          p.put("imagetime",imageTimeStrings[i]);
        p.put("x",""+speedMarkers[i].getX());
        p.put("y",""+speedMarkers[i].getY());
        p.put("speed",""+speedArray[i]);
        p.put("speedunits",distanceUnits+"/"+timeUnits);
        p.put("xbearing",""+p2d.getX());
        p.put("ybearing",""+p2d.getY());
        InputStream is = si.performPost(p);
        if (is == null)
          return -1;  // no answer; performPost has printed why
        //response...feedback does not matter at this point                
        BufferedReader br = new BufferedReader(new InputStreamReader(is));
        try {
          String s = br.readLine();
          while (s != null) {
            System.err.println("Database update returns: "+s);
            s = br.readLine();
          }
          br.close();
        }
        catch (IOException ioe) {
          ioe.printStackTrace();
          return -1;
        }

        }
        catch (MalformedURLException murle) {
          murle.printStackTrace();
          return -1;
        }
      }
    }
    return 0;
  }
}
