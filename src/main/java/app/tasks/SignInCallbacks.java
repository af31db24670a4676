package app.tasks;

/** Holds the paint that a chart draws its grid lines with. */
public final class SignInCallbacks {
    public Object paint;
}
