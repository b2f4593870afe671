package sprite;

/** Position, animation and timing state of one figure; GameScreen moves it, GameView draws it. */
public final class Sprite {
    private int x;
    private int y;
    private int type;
    private int state;
    private int delay;
    private int frame;
    private int frameCount;
    private int counter;
    private long lastTime;
    private final Motion motion = new Motion();

    public int getX() { return x; }
    public void setX(int x) { this.x = x; }
    public int getY() { return y; }
    public void setY(int y) { this.y = y; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public int getState() { return state; }
    public void setState(int state) { this.state = state; }
    public int getDelay() { return delay; }
    public void setDelay(int delay) { this.delay = delay; }
    public int getFrame() { return frame; }
    public void setFrame(int frame) { this.frame = frame; }
    public int getFrameCount() { return frameCount; }
    public void setFrameCount(int frameCount) { this.frameCount = frameCount; }
    public int getCounter() { return counter; }
    public void setCounter(int counter) { this.counter = counter; }
    public long getLastTime() { return lastTime; }
    public void setLastTime(long lastTime) { this.lastTime = lastTime; }
    public Motion getMotion() { return motion; }

    /** The rope's hit window, which counts down in the counter. */
    public int getGauge() { return counter; }

    /** The rope's frame count: 1 carries the cat on the tray. */
    public int getCatState() { return frameCount; }
}
