package sprite;

/** Where a sprite is heading, and a step count for getting there. */
public final class Motion {
    public int targetY;
    public int counter;
}
