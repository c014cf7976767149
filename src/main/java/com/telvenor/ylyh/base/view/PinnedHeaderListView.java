/*
 * Keeps a copy of a group header drawn over the top of an expandable list, placed according to the
 * adapter's answer for the first visible row. onLayout and onScroll both turn the first visible
 * flat position into a group and child position and pass them to updateHeader. updateHeader asks
 * the adapter for a state, lets it fill the header view, and moves the header to the top or to a
 * pushed-up offset. dispatchDraw paints the header after the list's own rows, and
 * onInterceptTouchEvent routes taps inside the header to views registered with
 * registerClickableChild.
 */
package com.telvenor.ylyh.base.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

public class PinnedHeaderListView extends ExpandableListView implements AbsListView.OnScrollListener {
    /**
     * Last state used to lay out the header. It starts at -1, which matches none of the three
     * states, so the first onLayout always positions the header.
     */
    private int currentHeaderState;
    private static final int HEADER_STATE_TOP = 1;
    private static final int HEADER_STATE_PUSHOFFSET = 2;
    private static final int HEADER_STATE_GONE = 0;
    private View pinnedHeaderView;
    private int pinnedHeaderWidth;
    private int pinnedHeaderHeight;
    private boolean pinnedHeaderVisible;
    private PinnedHeaderAdapter headerAdapter;
    /**
     * Header subviews registered for taps, keyed by their id.
     */
    private SparseArray<View> clickableViews;
    /**
     * One listener shared by all registered views; each registerClickableChild call replaces it.
     */
    private OnClickListener childClickListener;

    public interface PinnedHeaderAdapter {

        public int getHeaderState(int groupPosition, int childPosition);

        public void configureHeader(View header, int groupPosition);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        currentHeaderState = -1;
        setOnScrollListener(this);
        clickableViews = new SparseArray<>();
    }

    public void setPinnedHeaderView(View headerView) {
        pinnedHeaderView = headerView;
        if (pinnedHeaderView != null)
            setFadingEdgeLength(0);

        requestLayout();
    }

    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        super.setAdapter(adapter);
        // The cast throws ClassCastException for any adapter that does not also implement
        // PinnedHeaderAdapter.
        headerAdapter = (PinnedHeaderAdapter) adapter;
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (pinnedHeaderView != null) {
            // The header is not a real child of the list, so it is measured here by hand, and its
            // measured size sets its drawn and touchable area.
            measureChild(pinnedHeaderView, widthMeasureSpec, heightMeasureSpec);
            pinnedHeaderWidth = pinnedHeaderView.getMeasuredWidth();
            pinnedHeaderHeight = pinnedHeaderView.getMeasuredHeight();
        }
    }

    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        long pos = getExpandableListPosition(getFirstVisiblePosition());
        int groinPos = ExpandableListView.getPackedPositionGroup(pos);
        int childPosition = ExpandableListView.getPackedPositionChild(pos);
        int state = HEADER_STATE_GONE;
        if (headerAdapter == null)
            state = HEADER_STATE_GONE;
        else
            state = headerAdapter.getHeaderState(groinPos, childPosition);
        // The header is re-laid at the origin only when the state changes; updateHeader then sets
        // its final top.
        if ((pinnedHeaderView != null) && (headerAdapter != null) && (state != currentHeaderState)) {
            currentHeaderState = state;
            pinnedHeaderView.layout(0, 0, pinnedHeaderWidth, pinnedHeaderHeight);
        }
        updateHeader(groinPos, childPosition);
    }

    public final void updateHeader(int groupPosition, int childPosition) {
        int flag = 0;
        if ((pinnedHeaderView == null) || (headerAdapter == null))
            return;
        int state = HEADER_STATE_GONE;
        state = headerAdapter.getHeaderState(groupPosition, childPosition);
        switch (state) {
            case HEADER_STATE_PUSHOFFSET:
                View firstVisibleItem = getChildAt(0);
                if (firstVisibleItem == null)
                    return;
                int bottomEdge = firstVisibleItem.getBottom();
                int headerHeight = pinnedHeaderView.getHeight();
                // Example: if the first row's bottom is at 30 and the header is 50 px high, flag
                // is -20, so the header is laid out 20 px above the list top and looks pushed up
                // by the next group.
                if (bottomEdge < headerHeight)
                    flag = bottomEdge - headerHeight;
                else
                    flag = 0;
                // configureHeader runs before layout so the header shows the current group's
                // content.
                headerAdapter.configureHeader(pinnedHeaderView, groupPosition);
                if (pinnedHeaderView.getTop() != flag)
                    pinnedHeaderView.layout(0, flag, pinnedHeaderWidth, (pinnedHeaderHeight + flag));
                pinnedHeaderVisible = true;
                break;
            case HEADER_STATE_TOP:
                headerAdapter.configureHeader(pinnedHeaderView, groupPosition);
                if (pinnedHeaderView.getTop() != 0)
                    pinnedHeaderView.layout(0, 0, pinnedHeaderWidth, pinnedHeaderHeight);
                pinnedHeaderVisible = true;
                break;
            case HEADER_STATE_GONE:
                pinnedHeaderVisible = false;
                break;
            default:
                break;
        }

    }

    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn after the rows so the header covers whatever lies beneath it.
        if (pinnedHeaderVisible)
            drawChild(canvas, pinnedHeaderView, getDrawingTime());

    }

    public final void registerClickableChild(int id, OnClickListener listener) {
        // Looks only inside the pinned header; an id not found there is ignored.
        View clickableView = pinnedHeaderView.findViewById(id);
        if (clickableView != null) {
            clickableViews.put(id, clickableView);
            childClickListener = listener;
            clickableView.setOnClickListener(listener);
        }

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (pinnedHeaderVisible) {

            float x = ev.getX();
            float y = ev.getY();
            // The touch is tested against the header's measured width and height, counted from the
            // list's top-left corner.
            if (x <= pinnedHeaderWidth && y <= pinnedHeaderHeight) {

                int num = clickableViews.size();
                for (int i = 0; i < num; i++) {
                    Rect r = new Rect();
                    Point point = new Point();
                    View view = clickableViews.valueAt(i);
                    view.getGlobalVisibleRect(r, point);
                    // shift the rect by the reported global offset when they differ
                    if (point.x != r.left) {
                        r.left += point.x;
                        r.top += point.y;
                        r.right += point.x;
                        r.bottom += point.y;
                    }
                    if (r.contains((int) x, (int) y)) {
                        // The hit view goes to the shared listener, the one from the latest
                        // registration.
                        childClickListener.onClick(view);
                        return true;
                    }
                }
                // A touch inside the header is consumed even when it hits no registered view, so
                // the rows under the header never get it.
                return true;
            } else {
                return super.onInterceptTouchEvent(ev);
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Each scroll repeats the onLayout lookup for the new first visible item, which keeps the
        // header in step without a relayout.
        long pos = getExpandableListPosition(firstVisibleItem);
        updateHeader(ExpandableListView.getPackedPositionGroup(pos), ExpandableListView.getPackedPositionChild(pos));

    }

}
