// Stand-in for the iOS-style switch library: an on/off View that a tap toggles.
package com.sevenheaven.iosswitch;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ShSwitchView extends View {

    public interface OnSwitchStateChangeListener {
        void onSwitchStateChange(boolean isOn);
    }

    private static final int ON_COLOR = Color.rgb(76, 217, 100);
    private static final int OFF_COLOR = Color.rgb(229, 229, 229);

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private boolean isOn;
    /** The state when the last tap began; setOn reports a change only against this. */
    private boolean preIsOn;
    private OnSwitchStateChangeListener listener;

    public ShSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public void setOnSwitchStateChangeListener(OnSwitchStateChangeListener listener) {
        this.listener = listener;
    }

    public boolean isOn() {
        return isOn;
    }

    public void setOn(boolean on) {
        setOn(on, false);
    }

    /** Sets the state; the listener hears it only when it differs from the state at the last tap. */
    public void setOn(boolean on, boolean animated) {
        if (isOn == on) {
            return;
        }
        isOn = on;
        invalidate();
        if (listener != null && isOn != preIsOn) {
            listener.onSwitchStateChange(isOn);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            performClick();
        }
        return true;
    }

    /** A tap: records the state it began in, then flips the switch and tells the listener. */
    @Override
    public boolean performClick() {
        super.performClick();
        preIsOn = isOn;
        isOn = !isOn;
        invalidate();
        if (listener != null) {
            listener.onSwitchStateChange(isOn);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float height = getHeight();
        float radius = height / 2f;
        rect.set(0, 0, getWidth(), height);
        paint.setColor(isOn ? ON_COLOR : OFF_COLOR);
        canvas.drawRoundRect(rect, radius, radius, paint);
        paint.setColor(Color.WHITE);
        float knobX = isOn ? getWidth() - radius : radius;
        canvas.drawCircle(knobX, radius, radius - 2f, paint);
    }
}
