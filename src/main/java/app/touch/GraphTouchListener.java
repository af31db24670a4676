package app.touch;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import app.sleep.GraphFlingListener;
import app.sleep.GraphsFragment;

/**
 * The touch listener of the shown graph: its touches go through a gesture detector whose flings
 * change the graph type (vertical) or the period (horizontal).
 */
public final class GraphTouchListener implements View.OnTouchListener {
    public final GestureDetector detector;

    public GraphTouchListener(GraphsFragment fragment) {
        this.detector = new GestureDetector(fragment.requireActivity(), new GraphFlingListener(fragment));
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return this.detector.onTouchEvent(event);
    }
}
