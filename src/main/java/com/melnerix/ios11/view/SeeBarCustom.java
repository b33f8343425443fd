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
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.melnerix.ios11.R;

/**
 * tạo ra seekbar dọc
 */

public class SeeBarCustom extends View {

    /**
     * Vertical seekbar. Above yProgressImage it draws the dark background, below it the light one.
     * Progress runs 0 to 100 from the bottom.
     */
    private Paint mPaintDark;
    private Paint mPaintWhite;
    //ảnh trong ô tối
    private Bitmap bitmapDark;
    //ảnh trong ô sáng
    private Bitmap bitmapWhite;


    /**
     * Dark and light rounded backgrounds at full view size. They are built once on the first draw,
     * so later size changes are not reflected.
     */
    private Bitmap bitmapTop;
    private Bitmap bitmapBottom;

    private int progress;
    private int radius;

    //vị trí y ranh giới giữa ô tối và ô sáng
    private int yProgressImage = -1;
    //vùng ô tối
    private Rect rectTop;
    //vùng ô sáng
    private Rect rectBottom;

    private EventTouchListener eventTouchListener;
    /**
     * Icon square side, one seventh of the view height, set on the first layout.
     */
    private int iconSize;


    public SeeBarCustom(Context context) {
        super(context);
        init();
    }

    public SeeBarCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SeeBarCustom(Context context, AttributeSet attrs, int defStyleAttr) {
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

        // w and h act as the right and bottom edges, since width = w - x. Radii are clamped to
        // between 0 and half the box size.
        Path mPath = new Path();
        if (rx < 0) rx = 0;
        if (ry < 0) ry = 0;

        float width = w - x;
        float height = h - y;

        if (rx > width / 2) rx = width / 2;
        if (ry > height / 2) ry = height / 2;

        // Straight edge lengths, e.g. a 100x300 box with radius 20 gives 60 and 260.
        float widthMinusCorners = width - (2 * rx);
        float heightMinusCorners = height - (2 * ry);

        // Starts on the right edge below the top-right corner and runs counter-clockwise.
        mPath.moveTo(w, y + ry);

        // Each corner is either a quadratic curve or two straight segments meeting at the square
        // corner.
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
        int colorDark = Color.parseColor("#73000000");
        mPaintDark.setColor(colorDark);

        mPaintWhite = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintWhite.setColor(Color.WHITE);
        mPaintWhite.setAlpha(200);

        radius = (int) getResources().getDimension(R.dimen.radius_othe);

        bitmapDark = BitmapFactory.decodeResource(getResources(), R.drawable.ic_volume_b);
        bitmapWhite = BitmapFactory.decodeResource(getResources(), R.drawable.ic_volume_w);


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

        // Backgrounds are built on the first draw, when the view already has its size.
        if (bitmapDark != null) {

            if (bitmapTop == null) {

                int startY = getHeight() * 17 / 24;

                Rect dst = new Rect((getWidth() - iconSize) / 2, startY, (getWidth() - iconSize) / 2 + iconSize, startY + iconSize);

                bitmapTop = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas1 = new Canvas(bitmapTop);
                canvas1.drawPath(getPath(0, 0, getWidth(), getHeight(), radius, radius, true, true, true, true), mPaintDark);
                canvas1.drawBitmap(bitmapWhite, null, dst, null);

                bitmapBottom = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas2 = new Canvas(bitmapBottom);
                canvas2.drawPath(getPath(0, 0, getWidth(), getHeight(), radius, radius, true, true, true, true), mPaintWhite);
                canvas2.drawBitmap(bitmapDark, null, dst, null);

            }
        }

        // onLayout must have run to create rectTop and rectBottom. Using the same rect as source
        // and destination copies each part unscaled.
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

            // Converts stored progress to y, e.g. height 300 and progress 40 give 300 - 120 = 180.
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

        // Touch y is clamped to the range 0 to height. The view consumes every touch event.
        yProgressImage = (int) event.getY();

        if (yProgressImage < 0) {
            yProgressImage = 0;
        } else if (yProgressImage > getHeight()) {
            yProgressImage = getHeight();
        }

        invalidate();

        if (eventTouchListener != null) {

            switch (event.getAction()) {

                case MotionEvent.ACTION_DOWN:
                    eventTouchListener.onDownProgress(this);
                    break;

                case MotionEvent.ACTION_UP:
                    eventTouchListener.onUpProgress(this);
                    break;

                case MotionEvent.ACTION_MOVE:
                    // Converts y back to progress, e.g. height 300 and y 180 give 40. Integer
                    // division truncates.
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

        // After the first layout, the progress is converted to y and redrawn at once.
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
        void onDownProgress(SeeBarCustom seeBarCustom);

        /**
         * người dùng đang thả ngón tay khỏi view
         *
         * @param seeBarCustom : đối tượng view
         */
        void onUpProgress(SeeBarCustom seeBarCustom);

        /**
         * người dùng đang kéo rê
         *
         * @param seeBarCustom   :đối tượng view
         * @param progressPoints : giá trị progess được tính từ vị trí y của ngón tay
         */
        void onMoveProgress(SeeBarCustom seeBarCustom, int progressPoints);
    }

}
