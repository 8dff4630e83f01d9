package com.bradavan.smartpillow.recyclerlistener;

import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Row taps and long presses for a RecyclerView, found from the touch position: a subclass
 * overrides onItemClick and/or onLongClick, which get the view holder of the row under the
 * finger. Both do nothing by default.
 */
public class OnRecyclerItemClickListener<VH extends RecyclerView.ViewHolder> implements RecyclerView.OnItemTouchListener {

    private final RecyclerView mRecyclerView;
    private final GestureDetectorCompat mGestureDetector;

    public OnRecyclerItemClickListener(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        mGestureDetector = new GestureDetectorCompat(recyclerView.getContext(),
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onSingleTapUp(MotionEvent e) {
                        VH vh = findViewHolder(e);
                        if (vh != null) {
                            onItemClick(vh);
                        }
                        return true;
                    }

                    @Override
                    public void onLongPress(MotionEvent e) {
                        VH vh = findViewHolder(e);
                        if (vh != null) {
                            onLongClick(vh);
                        }
                    }
                });
    }

    @SuppressWarnings("unchecked")
    private VH findViewHolder(MotionEvent e) {
        View child = mRecyclerView.findChildViewUnder(e.getX(), e.getY());
        return child == null ? null : (VH) mRecyclerView.getChildViewHolder(child);
    }

    /** The row was tapped. */
    public void onItemClick(VH vh) {
    }

    /** The row was long-pressed. */
    public void onLongClick(VH vh) {
    }

    /**
     * Feeds every touch to the gesture detector and intercepts none, so the rows keep their own
     * touch handling.
     */
    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        mGestureDetector.onTouchEvent(e);
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        mGestureDetector.onTouchEvent(e);
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
