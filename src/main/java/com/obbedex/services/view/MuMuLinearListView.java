package com.obbedex.services.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

/**
 * Vertical list without its own scrolling, for use inside a scroll view: one child per adapter
 * item, rebuilt on refresh().
 */
public class MuMuLinearListView extends LinearLayout {
    private BaseAdapter adapter;

    public MuMuLinearListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setAdapter(BaseAdapter adapter) {
        this.adapter = adapter;
        refresh();
    }

    public void refresh() {
        // Old rows are cleared first, so a null adapter leaves the list empty.
        removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            // convertView is null, so the adapter creates a new view for every item on each
            // refresh.
            addView(adapter.getView(i, null, this));
        }
    }
}
