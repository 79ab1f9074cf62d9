// Stands in for the hooked app: a Context whose Resources name the ids the hooks look for, and its views, known by class-name suffix
package com.Dorvadex.XposedModules.IgZoom;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

class IgApp extends ContextWrapper {
    static final String[] IDS = {"row_feed_button_like", "row_feed_button_comment", "row_feed_button_share",
            "media_option_button", "row_message_media_image"};
    private final Resources resources;

    IgApp(Context base) {
        super(base);
        Resources r = base.getResources();
        // Reuses the base assets, metrics and configuration, so the entry-name lookup is the only
        // thing that differs.
        resources = new Resources(r.getAssets(), r.getDisplayMetrics(), r.getConfiguration()) {
            @Override
            public String getResourceEntryName(int id) {
                // Ids 1 to IDS.length resolve to IDS entries, so id 1 names "row_feed_button_like"
                // and id 5 names "row_message_media_image". Any other id, including 0 and
                // negatives, goes to the real lookup. Test views get these small ints as their
                // ids.
                return id > 0 && id <= IDS.length ? IDS[id - 1] : super.getResourceEntryName(id);
            }
        };
    }

    @Override
    public Resources getResources() {
        return resources;
    }
}

class RefreshableListView extends LinearLayout {
    RefreshableListView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }
}

class StickyHeaderListView extends LinearLayout {
    StickyHeaderListView(Context context) {
        super(context);
    }
}

class IgProgressImageView extends FrameLayout {
    IgProgressImageView(Context context) {
        super(context);
    }
}

class MediaFrameLayout extends FrameLayout {
    MediaFrameLayout(Context context) {
        super(context);
    }
}

class MediaOptionsButton extends ImageView {
    MediaOptionsButton(Context context) {
        super(context);
    }
}

class IgImageView extends ImageView {
    private final String url;

    IgImageView(Context context, String url) {
        super(context);
        this.url = url;
    }
}
