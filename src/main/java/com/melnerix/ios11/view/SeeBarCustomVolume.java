/*
 * Draws a vertical slider whose split line follows the finger. Above the split it shows a dark,
 * translucent rounded layer with a white icon, and below it a whiter layer with a dark icon.
 * onLayout must run first because it creates the two rectangles and the icon size. onDraw then
 * builds both layers once and shows one slice of each. Touches clamp the split to the view, report
 * a 0–100 level counted from the bottom, and a 300 ms hold with no move events fires onLongClick.
 */
package com.melnerix.ios11.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.melnerix.ios11.R;

public class SeeBarCustomVolume extends View {
    private int iconSize;
    private int radius;
    /**
     * The dark and white bitmaps are the decoded icons, and bitmapTop and bitmapBottom are
     * full-view layers cached on the first draw.
     */
    private Bitmap bitmapDark, bitmapWhite, bitmapTop, bitmapBottom;
    /**
     * This is the split line's y in pixels, with -1 meaning it is not yet set by layout, a touch
     * or setProgress.
     */
    private int yProgressImage = -1;
    private int xProgressImage = -1;
    private EventTouchListener eventTouchListener;
    private Rect rectTop, rectBottom;
    private Paint mPaintDark, mPaintWhite;
    private int progress;
    /**
     * It is true while a long click is still pending, so the runnable fires only if no cancel
     * cleared it first.
     */
    private boolean isLong;
    private Handler handler = new Handler();
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (isLong) {
                // Clearing the flag first means one press yields at most one onLongClick.
                isLong = false;
                eventTouchListener.onLongClick(xProgressImage, yProgressImage);
            }
        }
    };

    public SeeBarCustomVolume(Context context) {
        super(context);
        init();
    }

    public SeeBarCustomVolume(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SeeBarCustomVolume(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Builds a closed rectangle path in which each corner is either a quadratic curve or a square
     * corner. It starts on the right edge just below the top-right corner and goes
     * counterclockwise. Every step is relative, so each corner branch must end at the same point.
     */
    public static Path getPath(float viewLeft, float viewTop, float viewRight, float viewBottom, float radiusX, float radiusY,
                               boolean leftTopCorner, boolean rightTopCorner, boolean rightBottomCorner,
                               boolean leftBottomCorner) {
        Path path = new Path();

        if (radiusX < 0) {
            radiusX = 0;
        }

        if (radiusY < 0) {
            radiusY = 0;
        }

        float width = viewRight - viewLeft;
        float height = viewBottom - viewTop;

        // Radii are clamped to half the side so that the two corners on one side cannot overlap:
        // for example, width 100, height 40 and radius 30 keep radiusX at 30 but cut radiusY to
        // 20, which makes heightMinusCorners 0.
        if (radiusX > width / 2) {
            radiusX = width / 2;
        }

        if (radiusY > height / 2) {
            radiusY = height / 2;
        }

        float widthMinusCorners = width - (2 * radiusX);
        float heightMinusCorners = height - (2 * radiusY);

        path.moveTo(viewRight, viewTop + radiusY);

        if (rightTopCorner) {
            path.rQuadTo(0, -radiusY, -radiusX, -radiusY);
        } else {
            // A square corner goes out to the corner point and back along the next edge, ending
            // where the curve would end.
            path.rLineTo(0, -radiusY);
            path.rLineTo(-radiusX, 0.0f);
        }

        path.rLineTo(-widthMinusCorners, 0);

        if (leftTopCorner) {
            path.rQuadTo(-radiusX, 0, -radiusX, radiusY);
        } else {
            path.rLineTo(-radiusX, 0.0f);
            path.rLineTo(0.0f, radiusY);
        }

        path.rLineTo(0, heightMinusCorners);

        if (leftBottomCorner) {
            path.rQuadTo(0, radiusY, radiusX, radiusY);
        } else {
            path.rLineTo(0.0f, radiusY);
            path.rLineTo(radiusX, 0.0f);
        }

        path.rLineTo(widthMinusCorners, 0);

        if (rightBottomCorner) {
            path.rQuadTo(radiusX, 0, radiusX, -radiusY);
        } else {
            path.rLineTo(radiusX, 0.0f);
            path.rLineTo(0.0f, -radiusY);
        }

        path.rLineTo(0, -heightMinusCorners);

        path.close();

        return path;
    }

    private void init() {
        mPaintDark = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintDark.setColor(Color.BLACK);
        // Alphas are out of 255: 77 makes the black fill faint and 200 makes the white fill mostly
        // opaque.
        mPaintDark.setAlpha(77);
        mPaintWhite = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintWhite.setColor(Color.WHITE);
        mPaintWhite.setAlpha(200);
        radius = (int) getResources().getDimension(R.dimen.radius);
        bitmapDark = BitmapFactory.decodeResource(getResources(), R.drawable.ic_volume_b);
        bitmapWhite = BitmapFactory.decodeResource(getResources(), R.drawable.ic_volume_w);
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The layers are built only on the first draw, at the size the view has then, and the null
        // check on bitmapDark skips this if decoding failed.
        if (bitmapDark != null && bitmapTop == null) {
            // The icon is centred across the width and placed 17/24 down: at height 240, iconSize
            // is 34 and startY is 170.
            int startY = getHeight() * 17 / 24;
            int startX = (getWidth() - iconSize) / 2;
            Rect rectBitmap = new Rect(startX, startY, startX + iconSize, startY + iconSize);
            bitmapTop = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bitmapTop);
            Path path = getPath(0, 0, getWidth(), getHeight(), radius, radius, true, true, true, true);
            c.drawPath(path, mPaintDark);
            c.drawBitmap(bitmapWhite, null, rectBitmap, null);
            bitmapBottom = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            Canvas c2 = new Canvas(bitmapBottom);
            c2.drawPath(path, mPaintWhite);
            c2.drawBitmap(bitmapDark, null, rectBitmap, null);
        }
        rectTop.set(0, 0, getWidth(), yProgressImage);
        rectBottom.set(0, yProgressImage, getWidth(), getHeight());
        // Using the same rectangle as source and target keeps the two slices aligned: at height
        // 240 with y at 180, rows 0–180 come from the dark layer and 180–240 from the white one.
        canvas.drawBitmap(bitmapTop, rectTop, rectTop, null);
        canvas.drawBitmap(bitmapBottom, rectBottom, rectBottom, null);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // This runs once, on the first layout, and turns a progress stored by setProgress into a
        // split: height 200 with progress 30 gives 200 − 60 = 140.
        if (rectTop == null) {
            if (yProgressImage == -1) {
                yProgressImage = getHeight() - getHeight() * progress / 100;
            }
            rectTop = new Rect(0, 0, getWidth(), yProgressImage);
            rectBottom = new Rect(0, yProgressImage, getWidth(), getHeight());
            iconSize = getHeight() / 7;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event, including the first down, moves the split to the finger, and leaving the
        // view vertically clamps it and drops any pending long click.
        yProgressImage = (int) event.getY();
        xProgressImage = (int) event.getX();
        if (yProgressImage < 0) {
            handler.removeCallbacks(runnable);
            isLong = false;
            yProgressImage = 0;
        } else if (yProgressImage > getHeight()) {
            handler.removeCallbacks(runnable);
            isLong = false;
            yProgressImage = getHeight();
        }
        invalidate();
        if (eventTouchListener != null) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // The long click fires after 300 ms unless a move, an up, a cancel or leaving
                    // the bounds cancels it first.
                    handler.postDelayed(runnable, 300);
                    isLong = true;
                    eventTouchListener.onDownProgress(this);
                    break;
                case MotionEvent.ACTION_MOVE:
                    handler.removeCallbacks(runnable);
                    // Each move restarts the 300 ms timer, but isLong is not set again, so after
                    // the finger leaves the bounds no long click can fire until the next down.
                    handler.postDelayed(runnable, 300);
                    // Level is (height − y) × 100 / height with integer division: at height 200
                    // with y at 50 it is 75, and the clamp keeps it within 0–100.
                    eventTouchListener.onMoveProgress(this, (getHeight() - yProgressImage) * 100 / getHeight());
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    handler.removeCallbacks(runnable);
                    isLong = false;
                    eventTouchListener.onUpProgress(this);
                    break;
            }
        }
        // Returning true keeps the move and up events of the gesture coming to this view.
        return true;
    }

    public void setOnTouchViewSeekBar(EventTouchListener eventTouchListener) {
        this.eventTouchListener = eventTouchListener;
    }

    /**
     * Before the split exists this only stores the level for onLayout, and afterwards it sets the
     * split directly and redraws.
     */
    public void setProgress(int progress) {
        if (yProgressImage == -1) {
            this.progress = progress;
        } else {
            yProgressImage = getHeight() - getHeight() * progress / 100;
            invalidate();
        }
    }

    /**
     * onMoveProgress receives the 0–100 level counted from the bottom, and onLongClick receives
     * the touch's view-pixel coordinates.
     */
    public interface EventTouchListener {
        void onDownProgress(SeeBarCustomVolume seekBarBrightness);

        void onMoveProgress(SeeBarCustomVolume seekBarBrightness, int progress);

        void onUpProgress(SeeBarCustomVolume seekBarBrightness);

        void onLongClick(int x, int y);
    }
}
