package com.Dorvadex.XposedModules.IgZoom;

import android.view.View;

class ZoomButtonClickListener implements View.OnClickListener {

    final IgZoomButton button;

    ZoomButtonClickListener(IgZoomButton button) {
        this.button = button;
    }

    @Override
    public void onClick(final View v) {

        // The zoom activity from com.Dorvadex.ZoomFI is used only when it is installed at version
        // code 4 or higher. Otherwise the internal zoom activity opens.
        if (button.isPackageInstalled(button.getContext(), "com.Dorvadex.ZoomFI") && button.getVersionCode("com.Dorvadex.ZoomFI") >= 4) {

            button.showZoomedImage();

        } else {

            button.openInternalZoomActivity();
        }
    }
}
