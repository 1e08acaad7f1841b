package com.rennovex.quickshare.phone.view.customView.dragSortListView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * The list of a play-list dialog, whose rows the user reorders and removes: a row pressed long
 * is dragged and dropped where the finger lifts (DropListener), and a row swiped sideways by more
 * than half the list's width is removed (RemoveListener).
 */
public class DragSortListView extends ListView {

    public DropListener dropListener;
    public RemoveListener removeListener;
    public boolean dragEnabled;
    /** The row being dragged, or INVALID_POSITION. */
    public int dragPosition = INVALID_POSITION;
    public float downX;

    public DragSortListView(Context context) {
        this(context, null);
    }

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemLongClickListener((parent, view, position, id) -> {
            if (!dragEnabled) {
                return false;
            }
            dragPosition = position;
            return true;
        });
    }

    public void setDropListener(DropListener dropListener) {
        this.dropListener = dropListener;
    }

    public void setRemoveListener(RemoveListener removeListener) {
        this.removeListener = removeListener;
    }

    public void setDragEnabled(boolean dragEnabled) {
        this.dragEnabled = dragEnabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            dragPosition = INVALID_POSITION;
        } else if (dragEnabled && event.getAction() == MotionEvent.ACTION_UP) {
            int row = pointToPosition((int) event.getX(), (int) event.getY());
            if (dragPosition != INVALID_POSITION) {
                // The finger lifted below the last row drops the row at the end.
                int to = row != INVALID_POSITION ? row : getCount() - 1;
                if (dropListener != null) {
                    dropListener.drop(dragPosition, to);
                }
                dragPosition = INVALID_POSITION;
                return true;
            }
            if (row != INVALID_POSITION && Math.abs(event.getX() - downX) > getWidth() / 2f && removeListener != null) {
                removeListener.remove(row);
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    /** A row moved from one position to another. */
    public interface DropListener {
        void drop(int from, int to);
    }

    /** A row swiped away. */
    public interface RemoveListener {
        void remove(int which);
    }
}
