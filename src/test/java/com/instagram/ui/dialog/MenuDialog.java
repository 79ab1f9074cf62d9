// Stands in for the hooked app's options-menu dialog class, found by the scan of its classes
package com.instagram.ui.dialog;

import android.content.DialogInterface;

public class MenuDialog {
    public void setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
    }
}
