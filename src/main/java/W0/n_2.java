package W0;

/** Held by Q.d for DialogClickHandler's kinds 3 and up: h is the activity the dialog opens on. */
public final class n_2 {
    public Object h;
}
