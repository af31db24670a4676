package C;

/** The target of DialogClickHandler's kinds 3 and up: c holds the Q.d of the screen to adjust. */
public final class d {
    public Object c;
}
