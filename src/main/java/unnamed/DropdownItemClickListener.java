/*
 * Forwards item clicks from a popup list to its owner, with kind choosing the owner's type. Kind 0
 * selects the row in a DropdownPopup's listView, replays the click there when that view has a
 * listener, and dismisses the popup. Any other kind treats owner as an AutoCompleteView: it sets
 * the view's text for the chosen item, notifies the view's own item listener, then dismisses its
 * popup.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

public final class DropdownItemClickListener implements AdapterView.OnItemClickListener {

    public final Object owner;
    public final int kind;

    public DropdownItemClickListener(Object obj, int i) {
        this.kind = i;
        this.owner = obj;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int i, long j) {
        int i2 = this.kind;
        Object obj = this.owner;
        switch (i2) {
            case 0:
                DropdownPopup dropdownPopup = (DropdownPopup) obj;
                AdapterView adapterView2 = dropdownPopup.listView;
                adapterView2.setSelection(i);
                // The click is replayed only when listView has a listener, using the id reported
                // by the popup's adapter for that position.
                if (adapterView2.getOnItemClickListener() != null) {
                    adapterView2.performItemClick(view, i, dropdownPopup.adapter.getItemId(i));
                }
                dropdownPopup.dismiss();
                return;
            default:
                AutoCompleteView autoCompleteView = (AutoCompleteView) obj;
                PopupController popupController = autoCompleteView.popup;
                AutoCompleteView autoCompleteView2 = autoCompleteView;
                // A negative position means no row was clicked: the text then comes from the
                // popup's selected item, or from null if the popup is closed; false is passed
                // through to setText.
                autoCompleteView2.setText(AutoCompleteView.toSelectionText(autoCompleteView2, i < 0 ? !popupController.popupWindow.isShowing() ? null : popupController.listView.getSelectedItem() : autoCompleteView2.getAdapter().getItem(i)), false);
                AdapterView.OnItemClickListener onItemClickListener = autoCompleteView2.getOnItemClickListener();
                if (onItemClickListener != null) {
                    View selectedView;
                    long selectedItemId;
                    // Without a clicked row, report the popup's current selection instead
                    if (view == null || i < 0) {
                        if (!popupController.popupWindow.isShowing()) {
                            selectedView = null;
                        } else {
                            selectedView = popupController.listView.getSelectedView();
                        }
                        view = selectedView;
                        // Example: with the popup closed, the listener gets a null view, position
                        // -1 and id Long.MIN_VALUE.
                        if (!popupController.popupWindow.isShowing()) {
                            i = -1;
                        } else {
                            i = popupController.listView.getSelectedItemPosition();
                        }
                        if (!popupController.popupWindow.isShowing()) {
                            j = Long.MIN_VALUE;
                        } else {
                            selectedItemId = popupController.listView.getSelectedItemId();
                            j = selectedItemId;
                        }
                    }
                    // The listener receives the popup's listView as the AdapterView, not the view
                    // that fired this event.
                    onItemClickListener.onItemClick(popupController.listView, view, i, j);
                }
                popupController.dismiss();
                return;
        }
    }
}
