/*
 * Fills a context menu with two items whose titles depend on the mode given at construction. Every
 * branch uses group 0 with item ids 1 and 2, so a selection handler can tell the items apart by id
 * alone in any mode.
 */
package app.sleep;

import android.view.ContextMenu;
import android.view.View;

// Context menu creation listener adding two items, whose titles depend on the mode.
public final class ContextMenuHandler implements View.OnCreateContextMenuListener {
	public final int mode;

	public ContextMenuHandler(final int mode) {
		this.mode = mode;
	}

	@Override
	public final void onCreateContextMenu(final ContextMenu menu, @SuppressWarnings("unused") final View v, @SuppressWarnings("unused") final ContextMenu.ContextMenuInfo menuInfo) {
		switch (mode) {
			case 0 -> {
				menu.add(0, 1, 0, R.string.menu_setup_restore);

				menu.add(0, 2, 0, R.string.menu_log_delete);
			}
			case 1 -> {
				menu.add(0, 1, 0, 2131886452);

				menu.add(0, 2, 0, 2131886451);
			}
			// Any mode other than 0 or 1 falls through to here.
			default -> {
				menu.add(0, 1, 0, 2131886462);

				menu.add(0, 2, 0, 2131886461);
			}
		}
	}
}
