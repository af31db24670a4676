/*
 * Handles the buttons of GraphVisibilityDialog, with each instance bound to one action number at
 * construction. The owner's settings object is a working copy that these listeners edit:
 * TagSelectionListener toggles types in its times set, and SpinnerSelectionListener2 sets its
 * state. Only the OK action (1) copies that working state out to the owner's callback. Cancel and
 * OK both dismiss the owner, but opening the type list (0) and rebuilding the graph list (6) do
 * not.
 */
package app.sleep;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import java.util.TreeSet;

/**
 * action 0 opens the type list, 1 applies the choice, 6 rebuilds the graph list, and any other
 * value cancels.
 */
public final class DialogButtonHandler
implements View.OnClickListener
{
   public final int action;
   public final GraphVisibilityDialog owner;

   public DialogButtonHandler(final GraphVisibilityDialog owner, final int action)
   {
      this.action = action;
      this.owner = owner;
   }

   @Override
   public final void onClick(final View view)
   {
      // The action was fixed when the handler was built, so one class serves several buttons of
      // the same dialog.
      switch (this.action)
      {
         case 0:
            this.handleButtons(view);
            break;

         case 1:
            this.handleOk();
            break;

         case 6:
            // The graph list's refresh button: the list is built again for the "all graphs"
            // toggle.
            this.owner.populateGraphList();
            break;

         default:
            this.handleCancel();
            break;
      }
   }

   private void handleButtons(final View view)
   {
      final GraphVisibilityDialog owner = this.owner;

      // A new dialog is built on each press, so the type list always reflects the current working
      // times set.
      final Dialog dialog = new Dialog(view.getContext());
      dialog.setTitle(2131886729);
      dialog.setCancelable(true);
      dialog.setContentView(2131493058);

      final ListView list = (ListView) dialog.findViewById(R.id.list);

      // The adapter is handed the live working set, not a copy.
      final MultiChoiceAdapter adapter = new MultiChoiceAdapter(
         owner.getContext(), ((DebtSchedule) owner.settings).times);

      list.setAdapter(adapter);
      list.setTextFilterEnabled(true);
      list.setSmoothScrollbarEnabled(true);
      // Each item click toggles its type in the working set and shows that type's description; see
      // TagSelectionListener.
      list.setOnItemClickListener(new TagSelectionListener(owner, dialog));

      ((Button) dialog.findViewById(R.id.buttonAll))
         .setOnClickListener(new ActionClickListener2(
            owner, 1, adapter));

      ((Button) dialog.findViewById(R.id.buttonClose))
         .setOnClickListener(
            v -> dialog.dismiss());

      ((Button) dialog.findViewById(R.id.buttonNone))
         .setOnClickListener(new ActionClickListener2(
            owner, 2, dialog));

      dialog.show();
   }

   private void handleCancel()
   {
      this.owner.dismiss();
   }

   private void handleOk()
   {
      final GraphVisibilityDialog owner = this.owner;

      // With no callback nothing is passed on, but the dialog is still dismissed below.
      final ItemChosenCallback callback =
         (ItemChosenCallback) owner.callback;

      if (callback != null)
      {
         final DebtSchedule uiState = (DebtSchedule) owner.settings;

         final DebtSchedule s =
            (DebtSchedule) owner.selection;

         if (s != null)
         {
            // Values are copied into the existing selection object, so a caller holding that
            // reference sees the change. clear then addAll keeps the same TreeSet instance while
            // replacing its contents: a selection of {A, B} edited to {B, C} ends as {B, C}.
            s.state = uiState.state;
            s.offset = uiState.offset;

            final TreeSet times = s.times;
            times.clear();
            times.addAll(uiState.times);

            callback.onItemChosen(s);
         }
         else
         {
            // With no prior selection, the working object itself is handed to the callback.
            callback.onItemChosen(uiState);
         }
      }

      // Reached on every OK path, whether or not a callback exists.
      owner.dismiss();
   }
}
