// Stands in for the companion app's clipboard listener, which the hooks mark as hooked
package com.Dorvadex.ZoomFI;

import android.content.ClipboardManager;

public class ClipboardService implements ClipboardManager.OnPrimaryClipChangedListener {
    public String handshake = "xnothooked";

    @Override
    public void onPrimaryClipChanged() {
    }

    public void start() {
    }

    public void dispose() {
    }
}
