package rco.util;

/**
 * A marker drawn on the image once the audio clip has played past its time.
 */
public class AudioGraphicEvent {
    /**
     * Size of a cursor triangle, which is made without a length.
     */
    static final int CURSOR_SIZE = 16;

    long time;
    int type;
    int x = -1;
    int y = -1;
    int length = CURSOR_SIZE;

    /**
     * time is in microseconds, like Clip.getMicrosecondPosition; type is 0 cursor, 1 square,
     * 2 circle or 3 clear.
     */
    public AudioGraphicEvent(long time, int type) {
        this.time = time;
        this.type = type;
    }

    public AudioGraphicEvent(long time, int type, int x, int y) {
        this(time, type);
        this.x = x;
        this.y = y;
    }

    /**
     * length is the side of a square or the diameter of a circle.
     */
    public AudioGraphicEvent(long time, int type, int x, int y, int length) {
        this(time, type, x, y);
        this.length = length;
    }

    public long getTime() {
        return time;
    }

    public int getType() {
        return type;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    /**
     * Diameter of a circle, or size of a cursor.
     */
    public int getD() {
        return length;
    }

    /**
     * Side of a square.
     */
    public int getW() {
        return length;
    }
}
