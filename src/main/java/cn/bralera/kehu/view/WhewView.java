/*
 * Draws three concentric rings that grow from the centre and fade, repeating every PERIOD ms while
 * started. start sets the time base and requests a draw. Each onDraw derives ring phases from the
 * elapsed time and schedules the next frame, and stop ends the loop at the next draw.
 */
package cn.bralera.kehu.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * 派单时的水波纹扩散动画
 */
public class WhewView extends View {

    private static final long PERIOD = 1800;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean isStarting = false;
    private long mStartTime;

    public WhewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(0xFF1E88E5);
    }

    public void start() {
        isStarting = true;
        mStartTime = SystemClock.uptimeMillis();
        invalidate();
    }

    public void stop() {
        isStarting = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!isStarting) {
            return;
        }
        float maxRadius = Math.min(getWidth(), getHeight()) / 2f;
        long elapsed = SystemClock.uptimeMillis() - mStartTime;
        for (int i = 0; i < 3; i++) {
            // The rings are offset by a third of the period; at elapsed 0 their fractions are 0,
            // 1/3 and 2/3. The radius grows with the fraction while alpha falls from 160 to 0.
            float fraction = ((elapsed + i * PERIOD / 3) % PERIOD) / (float) PERIOD;
            mPaint.setAlpha((int) (160 * (1 - fraction)));
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, maxRadius * fraction, mPaint);
        }
        // A frame is requested only while running; after stop, onDraw returns early and no further
        // frames are posted.
        postInvalidateOnAnimation();
    }
}
