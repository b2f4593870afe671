package sprite;

/** The girl's pose for a round. */
public final class Pose {
    public int counter;
}
