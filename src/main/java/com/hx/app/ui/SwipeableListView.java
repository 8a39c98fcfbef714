package com.hx.app.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ListView;

public class SwipeableListView extends ListView {

    float 	downX, downY, upX, upY;
    SwipeDirection listener;

    public SwipeableListView(Context context) {
        super(context);
        // The hosting context must implement SwipeDirection, or construction throws
        // ClassCastException. The same rule applies to all three constructors.
        listener=(SwipeableListView.SwipeDirection)context;
    }
    public SwipeableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        listener=(SwipeableListView.SwipeDirection)context;
    }
    public SwipeableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        listener=(SwipeableListView.SwipeDirection)context;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // ACTION_DOWN keeps this true, so the list intercepts from the first touch and its
        // children do not receive the rest of the gesture.
        boolean valueToBeReturned = true;
        int action = ev.getAction();
        // Cancel events are never intercepted
        if (action == MotionEvent.ACTION_CANCEL) {
            return false;
        }
        switch (ev.getAction()) {

            // The down position is kept as the start point for measuring the swipe.
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_UP: {

                upX = ev.getX();
                upY = ev.getY();

                float deltaX = upX - downX;
                float deltaY = downY - upY;

                if(Math.abs(deltaX)>Math.abs(deltaY)) {
                    Log.d("tag" , "swipe direction");
                    if(deltaX>0) {
                        this.listener.leftToRight();
                    } else if (deltaX<0) {
                        this.listener.rightToLeft();
                    }
                    valueToBeReturned = false;
                }
                break;
            }

            // Moves and all other actions are passed on without interception.
            default:
                valueToBeReturned = false;
                break;
        }
        return valueToBeReturned;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The list took the gesture at its down event, so its up event comes here, not to
        // onInterceptTouchEvent, which measures it as a swipe.
        if (event.getAction() == MotionEvent.ACTION_UP) onInterceptTouchEvent(event);
        return super.onTouchEvent(event);
    }

    public interface SwipeDirection
    {
        public void leftToRight();
        public void rightToLeft();
    }
}
