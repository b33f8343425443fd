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

/**
 * tạo ra seekbar dọc
 */

public class SeeBarCustomBrightness extends View {

    /**
     * Same vertical seekbar as SeeBarCustom, with sun icons drawn into the backgrounds and
     * long-press detection.
     */
    private Paint mPaintDark;
    private Paint mPaintWhite;

    private Bitmap bitmapDark;
    private Bitmap bitmapWhite;

    private Bitmap bitmapTop;
    private Bitmap bitmapBottom;

    private int progress;
    private int radius;
    private int yProgressImage = -1;
    private Rect rectTop;
    private Rect rectBottom;

    private EventTouchListener eventTouchListener;
    private int iconSize;
    /**
     * True while a long press can still fire. It is cleared by ACTION_UP, by leaving the top or
     * bottom edge, or by the press firing.
     */
    private boolean isLong;
    private int xProgressImage = -1;


    /**
     * Runs the long-press check on the looper of the thread that created the view.
     */
    private Handler handler = new Handler();

    /**
     * Posted only from inside the listener check. Reports the last touch point.
     */
    private Runnable runnable = new Runnable() {

        @Override
        public void run() {

            if (isLong)
            {
                isLong = false;

                eventTouchListener.onLongClick(xProgressImage, yProgressImage);
            }

        }
    };

    public SeeBarCustomBrightness(Context context) {
        super(context);
        init();
    }

    public SeeBarCustomBrightness(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SeeBarCustomBrightness(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * @param x           :tọa độ x của điểm trái nhất của box cần vẽ
     * @param y           :tọa độ y của điểm trên nhất của box cần vẽ
     * @param w           :width của box
     * @param h           :height của box
     * @param topLeft     :có bo góc trên bên trái hay không
     * @param topRight    :có bo góc trên bên phải hay không
     * @param bottomRight :có bo góc dưới bên phải hay không
     * @param bottomLeft  :có bo góc dưới bên trái hay không
     */
    public static Path getPath(float x, float y, float w, float h, float rx, float ry,
                               boolean topLeft, boolean topRight, boolean bottomRight, boolean bottomLeft) {

        Path mPath = new Path();
        // making sure that non-negative values are given for rx and ry
        if (rx < 0) rx = 0;
        if (ry < 0) ry = 0;
        // making sure that the corner radii fit into half of the width and height
        float width = w - x;
        float height = h - y;
        if (rx > width / 2) rx = width / 2;
        if (ry > height / 2) ry = height / 2;

        // diminishing the rest
        float widthMinusCorners = width - (2 * rx);
        float heightMinusCorners = height - (2 * ry);

        // creating path now
        mPath.moveTo(w, y + ry);

        if (topRight)
            mPath.rQuadTo(0, -ry, -rx, -ry);//top-right corner
        else {
            mPath.rLineTo(0, -ry);
            mPath.rLineTo(-rx, 0);
        }
        mPath.rLineTo(-widthMinusCorners, 0);
        if (topLeft)
            mPath.rQuadTo(-rx, 0, -rx, ry); //top-left corner
        else {
            mPath.rLineTo(-rx, 0);
            mPath.rLineTo(0, ry);
        }
        mPath.rLineTo(0, heightMinusCorners);

        if (bottomLeft)
            mPath.rQuadTo(0, ry, rx, ry);//bottom-left corner
        else {
            mPath.rLineTo(0, ry);
            mPath.rLineTo(rx, 0);
        }

        mPath.rLineTo(widthMinusCorners, 0);
        if (bottomRight)
            mPath.rQuadTo(rx, 0, rx, -ry); //bottom-right corner
        else {
            mPath.rLineTo(rx, 0);
            mPath.rLineTo(0, -ry);
        }

        mPath.rLineTo(0, -heightMinusCorners);

        mPath.close();//Given close, last lineto can be removed.

        return mPath;
    }

    /**
     * khởi tạo đối tượng và các giá trị ban đầu
     */
    private void init() {

        mPaintDark = new Paint(Paint.ANTI_ALIAS_FLAG);
        // 30% alpha rounded: 255 * 0.3 + 0.5 = 77.0, giving 77.
        int alphaDark = (int) (255f * 0.3f + 0.5f);
        mPaintDark.setColor(Color.BLACK);
        mPaintDark.setAlpha(alphaDark);

        mPaintWhite = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintWhite.setColor(Color.WHITE);
        mPaintWhite.setAlpha(200);
        radius = (int) getResources().getDimension(R.dimen.radius);

        bitmapDark = BitmapFactory.decodeResource(getResources(), R.drawable.ic_sun_b);
        bitmapWhite = BitmapFactory.decodeResource(getResources(), R.drawable.ic_sun_w);


    }

    /**
     * vẽ background trước, tạo 2 câu lệnh onDraw() để có thể thay đổi view progress seekbar
     *
     * @param canvas : đối tượng để vẽ
     */
    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (bitmapDark != null) {

            if (bitmapTop == null) {

                // Icon box top sits at 17/24 of the height, centred horizontally with side
                // iconSize. Example: 60x240 gives startY = 170, iconSize = 34, box
                // (13, 170, 47, 204).
                int startY = getHeight() * 17 / 24;

                Rect dst = new Rect((getWidth() - iconSize) / 2, startY, (getWidth() - iconSize) / 2 + iconSize, startY + iconSize);

                bitmapTop = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas1 = new Canvas(bitmapTop);
                canvas1.drawPath(getPath(0, 0, getWidth(), getHeight(), radius, radius, true, true, true, true), mPaintDark);
                // The light icon goes on the dark background and the dark icon on the light one,
                // so the icon contrasts with whichever half shows it.
                canvas1.drawBitmap(bitmapWhite, null, dst, null);

                bitmapBottom = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas2 = new Canvas(bitmapBottom);
                canvas2.drawPath(getPath(0, 0, getWidth(), getHeight(), radius, radius, true, true, true, true), mPaintWhite);
                canvas2.drawBitmap(bitmapDark, null, dst, null);
            }
        }

        // onLayout must have created rectTop and rectBottom. Each half is copied unscaled from its
        // bitmap.
        rectTop.set(0, 0, getWidth(), yProgressImage);
        rectBottom.set(0, yProgressImage, getWidth(), this.getHeight());

        canvas.drawBitmap(bitmapTop, rectTop, rectTop, null);
        canvas.drawBitmap(bitmapBottom, rectBottom, rectBottom, null);

    }

    /**
     * tạo kích thước các vùng vẽ theo kích thước view khi layout lần đầu
     *
     * @param changed
     * @param left
     * @param top
     * @param right
     * @param bottom
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (rectTop == null) {

            // Example: height 300 and progress 40 give y 180. This happens only on the first
            // layout.
            if (yProgressImage == -1) yProgressImage = getHeight() - getHeight() * progress / 100;

            rectTop = new Rect(0, 0, getWidth(), yProgressImage);
            rectBottom = new Rect(0, yProgressImage, getWidth(), getHeight());
            iconSize = getHeight() / 7;
        }
    }

    /**
     * bắt sự kiện touch view
     *
     * @param event
     * @return
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        yProgressImage = (int) event.getY();

        xProgressImage = (int) event.getX();

        // Leaving the top or bottom edge cancels a pending long press for the rest of the gesture.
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
                    // A long press fires 300 ms after the finger goes down if nothing cancels it.
                    handler.postDelayed(runnable, 300);
                    isLong = true;
                    eventTouchListener.onDownProgress(this);
                    break;

                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    handler.removeCallbacks(runnable);
                    isLong = false;
                    eventTouchListener.onUpProgress(this);
                    break;

                case MotionEvent.ACTION_MOVE:
                    // Each move restarts the 300 ms timer. onLongClick still fires at most once
                    // per gesture, because isLong is set only on ACTION_DOWN.
                    handler.removeCallbacks(runnable);
                    handler.postDelayed(runnable, 300);
                    // Example: height 300 and y 180 give progress 40. Integer division truncates.
                    eventTouchListener.onMoveProgress(this, (getHeight() - yProgressImage) * 100 / getHeight());
                    break;
            }
        }

        return true;
    }


    /**
     * cho biết người dùng có đang touch view không ?
     *
     * @param eventTouchListener
     */
    public void setOnTouchViewSeekBar(EventTouchListener eventTouchListener) {
        this.eventTouchListener = eventTouchListener;
    }

    /**
     * set progress view seekbar
     *
     * @param progress
     */
    public void setProgress(int progress) {

        // Before the first layout, the value is only stored and applied in onLayout.
        if (yProgressImage == -1) {

            this.progress = progress;

        } else {

            yProgressImage = getHeight() - getHeight() * progress / 100;
            invalidate();
        }
    }

    public interface EventTouchListener {

        /**
         * người dùng đang touch view
         *
         * @param seeBarCustom :đối tượng view
         */
        void onDownProgress(SeeBarCustomBrightness seeBarCustom);

        /**
         * người dùng đang thả ngón tay khỏi view
         *
         * @param seeBarCustom : đối tượng view
         */
        void onUpProgress(SeeBarCustomBrightness seeBarCustom);

        /**
         * người dùng đang kéo rê
         *
         * @param seeBarCustom   :đối tượng view
         * @param progressPoints : giá trị progess được tính từ vị trí y của ngón tay
         */
        void onMoveProgress(SeeBarCustomBrightness seeBarCustom, int progressPoints);

        /**
         * long click view
         *
         * @param x : tọa độ x của view touch
         * @param y : tọa đồ y của view touch
         */
        void onLongClick(int x, int y);
    }

}
