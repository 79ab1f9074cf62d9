// Stands in for a list adapter of the hooked app, found by the scan of its classes
package com.instagram.feed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public class FeedAdapter extends BaseAdapter {
    static class Media {
        private final String id;
        private final String url;
        private final String type;

        Media(int position) {
            id = "" + position;
            url = "http://cdn/" + position;
            type = position == 1 ? "VIDEO" : "PHOTO";
        }
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public Object getItem(int position) {
        return new Media(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return convertView;
    }
}
