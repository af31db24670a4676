package app.future;

public final class TagFuture extends FutureBase {

    public final CompleterFuture owner;

    public TagFuture(CompleterFuture owner) {
        this.owner = owner;
    }

    @Override
    public final String pendingToString() {
        // The completer is held only weakly through owner.ref; null means it was collected.
        Completer completer = owner.ref.get();
        if (completer == null) {

            // Our Completer has been GC'd. The future will likely fail soon.
            return "Completer object has been garbage collected, future will fail soon";
        } else {
            return "tag=[" + completer.tag + "]";
        }
    }
}
