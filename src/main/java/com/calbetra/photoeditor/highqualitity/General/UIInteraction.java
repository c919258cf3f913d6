/*
 * Classifies one view's touch stream into taps, long presses, one-finger pans and two-finger pan,
 * pinch and rotation. Each gesture goes to the owner only through the listener interfaces it
 * implements, which is checked with instanceof on every event. updateEvent is the single entry
 * point and must get the whole stream starting with ACTION_DOWN, because that event sets
 * downPoint, lastPoint and panPoint and clears the gesture flags. One-finger moves go to
 * moveOneFinger; two-finger moves go to moveTwoFingers, whose reference focus, span and angle
 * startTwoFingers sets. A Handler delivers the delayed long press.
 */
package com.calbetra.photoeditor.highqualitity.General;

import android.graphics.PointF;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Turns a view's touch events into gestures and reports each one to the owner through those of
 * the listeners below it implements. Movements are reported as the change since the previous
 * report, pinches as the span ratio since then, rotations in degrees, counter-clockwise on screen.
 * Once a second finger has touched, the rest of the gesture is a two-finger one.
 */
public class UIInteraction {

    public interface OnDownListener {
        void onDown(PointF point);
    }

    public interface OnUpListener {
        void onUp(PointF point);
    }

    /**
     * Down and up without moving past the touch slop, no second finger and no long press.
     */
    public interface OnTap1Listener {
        void onTap1(PointF point);
    }

    public interface OnLongPressListener {
        void onLongPress(PointF point);
    }

    /**
     * One finger dragged past the touch slop: displacement since the last report, and the point.
     */
    public interface OnPan1Listener {
        void onPan1(PointF delta, PointF point);
    }

    /**
     * Every one-finger move from the first one on, as brush strokes need: displacement and point.
     */
    public interface OnPan1FastListener {
        void onPan1Fast(PointF delta, PointF point);
    }

    /**
     * The one-finger stroke has ended: the finger went up or a second finger touched.
     */
    public interface OnNotDownListener {
        void onNotDown(PointF point);
    }

    public interface OnPan2Listener {
        void onPan2(PointF delta);
    }

    public interface OnPinchListener {
        void onPinch(float scale, PointF focus);
    }

    public interface OnRotateListener {
        void onRotate(float angle, PointF center);
    }

    public interface OnPointerDownListener {
        void onPointerDown(PointF point);
    }

    public interface OnPointerUpListener {
        void onPointerUp(PointF point);
    }

    /**
     * Receives every callback and is cast only after an instanceof check, except in longPress,
     * which is only posted when the owner is an OnLongPressListener.
     */
    private final Object owner;
    private final int touchSlop;
    /**
     * Built with the no-argument constructor, so it uses the looper of the thread that creates
     * this object, and the long press runs on that thread.
     */
    private final Handler handler = new Handler();
    /**
     * Posted on down and removed on a second finger, on pan start, on up and on cancel; when it
     * does run, longPressed stops the tap on the following up.
     */
    private final Runnable longPress = new Runnable() {
        @Override
        public void run() {
            longPressed = true;
            ((OnLongPressListener) owner).onLongPress(downPoint);
        }
    };

    /**
     * downPoint anchors the slop test and the long press, lastPoint is the previous move for the
     * fast pan, panPoint is the previous onPan1 position, lastFocus the previous two-finger
     * midpoint.
     */
    private PointF downPoint, lastPoint, panPoint, lastFocus;
    private float lastSpan, lastAngle;
    /**
     * twoFingers stays true until the next ACTION_DOWN, even after the fingers drop back to one,
     * so a gesture never returns to one-finger pans.
     */
    private boolean panning, twoFingers, longPressed;

    public UIInteraction(Object owner) {
        this.owner = owner;
        // Touch slop in pixels for the display density, read through the application context.
        touchSlop = ViewConfiguration.get(QuasatroApplication.get()).getScaledTouchSlop();
    }

    public void updateEvent(MotionEvent event) {
        PointF point = new PointF(event.getX(), event.getY());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // All three start at the down point, so the first move measures both the fast
                // delta and the pan delta from it.
                downPoint = lastPoint = panPoint = point;
                panning = twoFingers = longPressed = false;
                if (owner instanceof OnDownListener)
                    ((OnDownListener) owner).onDown(point);
                // The long press is scheduled only for owners that listen for it, so for other
                // owners longPressed stays false and never blocks a tap.
                if (owner instanceof OnLongPressListener)
                    handler.postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                handler.removeCallbacks(longPress);
                // The one-finger stroke is closed once, at the first extra finger, using the last
                // one-finger position rather than a point of the new finger.
                if (!twoFingers && owner instanceof OnNotDownListener)
                    ((OnNotDownListener) owner).onNotDown(lastPoint);
                twoFingers = true;
                // -1 skips no index, so the first two pointers, which may include the new one,
                // become the reference.
                startTwoFingers(event, -1);
                if (owner instanceof OnPointerDownListener)
                    ((OnPointerDownListener) owner).onPointerDown(pointAt(event, event.getActionIndex()));
                break;
            case MotionEvent.ACTION_MOVE:
                if (twoFingers)
                    moveTwoFingers(event);
                else
                    moveOneFinger(point);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The lifting pointer is still part of this event; if only one other finger
                // remains, startTwoFingers finds too few and keeps the old reference, and moves
                // are then ignored.
                if (owner instanceof OnPointerUpListener)
                    ((OnPointerUpListener) owner).onPointerUp(pointAt(event, event.getActionIndex()));
                // The remaining fingers become the reference, so the gesture does not jump.
                startTwoFingers(event, event.getActionIndex());
                break;
            case MotionEvent.ACTION_UP:
                handler.removeCallbacks(longPress);
                // A gesture that had two fingers already got onNotDown at the pointer down, so it
                // is not repeated here.
                if (!twoFingers && owner instanceof OnNotDownListener)
                    ((OnNotDownListener) owner).onNotDown(point);
                // A tap needs no pan past the slop, never a second finger and no fired long press,
                // all within the same down-up sequence.
                if (!panning && !twoFingers && !longPressed && owner instanceof OnTap1Listener)
                    ((OnTap1Listener) owner).onTap1(point);
                if (owner instanceof OnUpListener)
                    ((OnUpListener) owner).onUp(point);
                break;
            case MotionEvent.ACTION_CANCEL:
                // Cancel only stops the pending long press; no up, tap or not-down callback is
                // sent.
                handler.removeCallbacks(longPress);
                break;
        }
    }

    /**
     * Example with touchSlop 8 and down at (100,100): a move to (105,104) is 6.4 away, so only
     * onPan1Fast fires with (5,4); a move to (110,100) crosses the slop, cancels the long press
     * and gives onPan1 with (10,0), measured from the down point.
     */
    private void moveOneFinger(PointF point) {
        if (owner instanceof OnPan1FastListener)
            ((OnPan1FastListener) owner).onPan1Fast(new PointF(point.x - lastPoint.x, point.y - lastPoint.y), point);
        lastPoint = point;

        // Once set, panning is only cleared by the next down, so going back inside the slop keeps
        // reporting pans.
        if (!panning && Math.hypot(point.x - downPoint.x, point.y - downPoint.y) > touchSlop) {
            panning = true;
            handler.removeCallbacks(longPress);
        }
        if (panning && owner instanceof OnPan1Listener) {
            ((OnPan1Listener) owner).onPan1(new PointF(point.x - panPoint.x, point.y - panPoint.y), point);
            panPoint = point;
        }
    }

    /**
     * Measures focus, span and angle of the first two pointers, reports their change since the
     * reference, then makes them the new reference so each report is incremental.
     */
    private void moveTwoFingers(MotionEvent event) {
        PointF[] fingers = fingers(event, -1);
        // Null when a pointer up has left a single finger; the reference is then left unchanged.
        if (fingers == null)
            return;
        PointF focus = focus(fingers);
        float span = span(fingers);
        float angle = angle(fingers);

        if (owner instanceof OnPan2Listener)
            ((OnPan2Listener) owner).onPan2(new PointF(focus.x - lastFocus.x, focus.y - lastFocus.y));
        // A zero lastSpan, with both fingers on one spot, would divide by zero, so that step is
        // skipped. Example: span 300 after 200 gives scale 1.5.
        if (owner instanceof OnPinchListener && lastSpan > 0)
            ((OnPinchListener) owner).onPinch(span / lastSpan, focus);
        if (owner instanceof OnRotateListener) {
            // Kept within half a turn, so crossing the +-180 degree line is a small step.
            float turn = angle - lastAngle;
            // Example: from 170 to -175 degrees the raw difference is -345, which becomes 15, a
            // small counter-clockwise turn.
            if (turn > 180)
                turn -= 360;
            else if (turn < -180)
                turn += 360;
            ((OnRotateListener) owner).onRotate(turn, focus);
        }
        lastFocus = focus;
        lastSpan = span;
        lastAngle = angle;
    }

    /**
     * Takes the first two fingers other than skip as the reference; with fewer left, moves are
     * ignored until the final up.
     */
    private void startTwoFingers(MotionEvent event, int skip) {
        PointF[] fingers = fingers(event, skip);
        if (fingers != null) {
            lastFocus = focus(fingers);
            lastSpan = span(fingers);
            lastAngle = angle(fingers);
        }
    }

    /**
     * Collects the first two pointers in index order, leaving out skip, or returns null when fewer
     * than two remain. Example: three pointers with skip 0 give indices 1 and 2.
     */
    private static PointF[] fingers(MotionEvent event, int skip) {
        PointF[] fingers = new PointF[2];
        int count = 0;
        for (int i = 0; i < event.getPointerCount() && count < 2; i++) {
            if (i != skip)
                fingers[count++] = pointAt(event, i);
        }
        return count == 2 ? fingers : null;
    }

    private static PointF pointAt(MotionEvent event, int index) {
        return new PointF(event.getX(index), event.getY(index));
    }

    /**
     * The midpoint, used as the pan reference, the pinch focus and the rotation centre.
     */
    private static PointF focus(PointF[] fingers) {
        return new PointF((fingers[0].x + fingers[1].x) / 2, (fingers[0].y + fingers[1].y) / 2);
    }

    private static float span(PointF[] fingers) {
        return (float) Math.hypot(fingers[1].x - fingers[0].x, fingers[1].y - fingers[0].y);
    }

    /**
     * Screen y grows downwards, so it is negated to count counter-clockwise turns as positive.
     */
    private static float angle(PointF[] fingers) {
        // Example: fingers[0] at (0,100) and fingers[1] at (100,0) give atan2(100, 100), 45
        // degrees, so a line rising to the right on screen is a positive angle.
        return (float) Math.toDegrees(Math.atan2(fingers[0].y - fingers[1].y, fingers[1].x - fingers[0].x));
    }
}
