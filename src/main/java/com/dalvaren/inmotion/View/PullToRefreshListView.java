package com.dalvaren.inmotion.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvaren.inmotion.R;

/**
 * ListView with a refresh header at position 0. Tapping the header, or pulling the list down past
 * it while the list is at its top, asks the listener to reload.
 */
public class PullToRefreshListView extends ListView {

    public interface OnRefreshListener {
        /**
         * @return the "last updated" text shown in the header, or null when none is known
         */
        String onRefresh();
    }

    private final Header header;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        header = new Header(this);
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        header.listener = onRefreshListener;
    }

    /**
     * Hides the spinner; called when a load ends, whether or not it was started by a refresh.
     */
    public void onRefreshComplete() {
        header.complete();
    }

    /**
     * The adapters index their rows from 0, so the header's place is taken off the position.
     */
    @Override
    public void setOnItemClickListener(final OnItemClickListener listener) {
        super.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listener.onItemClick(parent, view, position - getHeaderViewsCount(), id);
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        header.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    /**
     * The header view and its pull handling; PullToRefreshExpandableListView uses it too.
     */
    static class Header implements View.OnClickListener {
        private final ListView list;
        private final View view;
        private final View arrow;
        private final View spinner;
        private final TextView lastUpdated;
        private final int paddingTop;
        OnRefreshListener listener;
        // Where the pull started, or -1 while the list is not pulled from its top.
        private float pullStartY = -1;
        private int pullThreshold;

        Header(ListView list) {
            this.list = list;
            view = LayoutInflater.from(list.getContext()).inflate(R.layout.pull_to_refresh_header, list, false);
            arrow = view.findViewById(R.id.ptr_id_image);
            spinner = view.findViewById(R.id.ptr_id_spinner);
            lastUpdated = (TextView) view.findViewById(R.id.ptr_id_last_updated);
            paddingTop = view.getPaddingTop();
            view.setOnClickListener(this);
            // Not selectable, so item clicks never reach position 0.
            list.addHeaderView(view, null, false);
        }

        @Override
        public void onClick(View v) {
            refresh();
        }

        void onTouchEvent(MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    // A pull counts only while the whole header shows at the top of the list.
                    if (list.getFirstVisiblePosition() > 0 || view.getTop() < list.getListPaddingTop()) {
                        pullStartY = -1;
                    } else if (pullStartY < 0) {
                        pullStartY = event.getY();
                        pullThreshold = view.getHeight();
                    } else {
                        // The header stretches by half the finger's travel.
                        stretch((int) (event.getY() - pullStartY) / 2);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // Released after stretching the header to twice its height.
                    if (pullStartY >= 0 && view.getPaddingTop() - paddingTop > pullThreshold) {
                        refresh();
                    }
                    // fall through
                case MotionEvent.ACTION_CANCEL:
                    pullStartY = -1;
                    stretch(0);
                    break;
            }
        }

        private void stretch(int by) {
            view.setPadding(view.getPaddingLeft(), paddingTop + Math.max(by, 0), view.getPaddingRight(), view.getPaddingBottom());
        }

        private void refresh() {
            arrow.setVisibility(View.GONE);
            spinner.setVisibility(View.VISIBLE);
            lastUpdated.setText(listener.onRefresh());
        }

        void complete() {
            spinner.setVisibility(View.GONE);
            arrow.setVisibility(View.VISIBLE);
        }
    }
}
