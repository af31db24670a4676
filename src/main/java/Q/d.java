package Q;

/** Held by C.d for DialogClickHandler's kinds 3 and up: f holds the W0.n_2 with the activity. */
public final class d {
    public Object f;
}
