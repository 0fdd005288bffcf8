package com.dalvaren.inmotion.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ExpandableListView;

/**
 * ExpandableListView with the same refresh header as PullToRefreshListView. Group and child
 * positions are unaffected by the header, as ExpandableListView accounts for header views.
 */
public class PullToRefreshExpandableListView extends ExpandableListView {

    public interface OnRefreshListener extends PullToRefreshListView.OnRefreshListener {
    }

    private final PullToRefreshListView.Header header;

    public PullToRefreshExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        header = new PullToRefreshListView.Header(this);
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        header.listener = onRefreshListener;
    }

    public void onRefreshComplete() {
        header.complete();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        header.onTouchEvent(event);
        return super.onTouchEvent(event);
    }
}
