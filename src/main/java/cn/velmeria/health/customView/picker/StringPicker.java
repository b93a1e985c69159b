/*
 * Draws a vertically scrolling, wrap-around column of strings from a StringPickerAdapter. The item
 * at the view's vertical center is drawn in the selected color, and its neighbours above and below
 * are drawn in the item color. One float, scrollOffset, holds the state: dividing it by the item
 * height, modulo the item count, gives the current position, and its remainder shifts every drawn
 * row. Touches go to a GestureDetector, and a Scroller animates scrollOffset. computeScroll copies
 * each animation step back, tells the listener when the position changes, and, if snapPending is
 * set, snaps to a whole item once the scroller finishes.
 */
package cn.velmeria.health.customView.picker;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import cn.velmeria.health.R;

/**
 * 这个控件显示一个文本列表，一个一个（Item）地选择，同时显示出当前选中的Item
 */

/**
 * 选择控件
 */
public class StringPicker extends View {
    private int textSize; // 文本大小
    private int textColorItem; // 项的文本颜色
    private int textColorSelected; // 选中项的文本颜色
    private int itemHeight; // Item高度
    private StringPickerAdapter stringPickerAdapter; // 数据适配器

    // Scrolling, 滚动，偏移量
    float scrollOffset = 0.0f;
    Scroller scroller; // 不断让数值累进的辅助类
    private GestureDetector
            gestureDetector;  // 手势识别
    /**
     * When this is true and the scroller is idle, computeScroll clears it and starts a 300 ms
     * scroll that removes the part of scrollOffset beyond a whole item.
     */
    boolean snapPending = false;
    private OnStringPickerItemChangeListener onItemChangeListener;

    // Painting paint，绘画字体画笔
    private TextPaint textPaint;
    // Item中心的字符串所占的高度
    private float textCenterOffset;

    // Gesture
    private GestureDetector.OnGestureListener gestureListener = new StringPickerGestureListener(this);

    public StringPicker(Context context) {
        this(context, null);
    }

    public StringPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }

    /**
     * 设置Item的改变的监听
     *
     * @param onItemChangeListener 监听
     */
    public void setOnStringPickerItemChangeListener(OnStringPickerItemChangeListener onItemChangeListener) {
        this.onItemChangeListener = onItemChangeListener;
    }

    /**
     * 通知列表改变
     *
     * @param pos 当前位置
     */
    private void notifyItemChange(int pos) {
        if (this.onItemChangeListener != null) {
            // pos comes from getCurrentPosition and is already between 0 and count-1, so wrapping
            // leaves it unchanged.
            this.onItemChangeListener.onItemChange(this, getWrappedIndex(pos),
                    stringPickerAdapter);
        }
    }

    /**
     * 获取文本的大小信息
     *
     * @return 文本大小
     */
    public int getTextSize() {
        return textSize;
    }

    /**
     * 设置项的文本大小
     *
     * @param textSize 文本大小
     */
    public void setTextSize(int textSize) {
        textPaint.setTextSize(textSize);
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        // This is half the full line height minus the gap between descent and bottom. drawItem
        // adds half of this value to each row center to get the text baseline.
        textCenterOffset =
                (fontMetrics.bottom - fontMetrics.top) / 2.0f - (fontMetrics.bottom - fontMetrics.descent);
        this.textSize = textSize;
        invalidate();
    }

    /**
     * 获取项的文本颜色信息
     *
     * @return 颜色值
     */
    public int getTextColorItem() {
        return textColorItem;
    }

    /**
     * 设置项的文本颜色
     *
     * @param textColorItem 项的文本颜色
     */
    public void setTextColorItem(int textColorItem) {
        this.textColorItem = textColorItem;
        invalidate();
    }

    /**
     * 获取选中项的文本颜色
     *
     * @return 颜色信息
     */
    public int getTextColorSelected() {
        return textColorSelected;
    }

    /**
     * 设置选中项的文本颜色
     *
     * @param textColorSelected 选中项的文本颜色
     */
    public void setTextColorSelected(int textColorSelected) {
        this.textColorSelected = textColorSelected;
        invalidate();
    }

    /**
     * 获取项的高度信息
     *
     * @return 高度值
     */
    public int getItemHeight() {
        return itemHeight;
    }

    /**
     * 设置项的高度
     *
     * @param itemHeight 高度值
     */
    public void setItemHeight(int itemHeight) {

        // Zero would make the int modulo in getItemOffset throw ArithmeticException.
        if (itemHeight == 0) {
            throw new IllegalArgumentException("setItemHeight(),Item高度不能为0");
        }
        if (this.itemHeight != itemHeight) {
            // This runs before the new height is stored, so getCurrentPosition still divides by
            // the old height and the same item stays centered. For example, position 3 with a new
            // height of 60 gives scrollOffset 180.
            this.scrollOffset = getCurrentPosition() * itemHeight;
            this.itemHeight = itemHeight;
            invalidate();
        }
    }

    /**
     * 取得数据适配器
     */
    public StringPickerAdapter getStringPickerAdapter() {
        return stringPickerAdapter;
    }

    /**
     * 设置数据适配器
     *
     * @param adapter 适配器
     */
    public void setStringPickerAdapter(StringPickerAdapter adapter) {
        this.stringPickerAdapter = adapter;
        invalidate();
    }

    /**
     * 初始化参数
     *
     * @param attrs 属性集
     */
    private void initAttributes(AttributeSet attrs) {
        // Runs from the constructor while no adapter is set. The setters below rely on
        // getCurrentPosition returning 0 in that state instead of reaching the adapter.
        scroller = new Scroller(getContext(), new DecelerateInterpolator());
        gestureDetector = new GestureDetector(getContext(), gestureListener);
        // Implement textPaint
        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // Attributes
        TypedArray a =
                getContext().obtainStyledAttributes(attrs, R.styleable.StringPicker);
        // 文本大小
        setTextSize(a.getDimensionPixelSize(0, 18));
        // default #BDBFC4，默认文本颜色
        setTextColorItem(a.getColor(1, Color.parseColor("#BDBFC4")));
        // default #50B3FA，选中项文本颜色
        setTextColorSelected(a.getColor(2,
                Color.parseColor("#50B3FA")));
        // Item高度，默认值为 48dp
        setItemHeight(a.getDimensionPixelSize(3,
                (int) (getResources().getDisplayMetrics().density * 48)));
        // 当前项
        setCurrentItem(a.getInt(5, 0));
        // 列表，以逗号分隔
        String items = a.getString(4);
        if (items != null) {
            // Items come as one comma-separated string, so "a,b,c" gives three items.
            setStringPickerAdapter(new SimpleStringPickerAdapter(items.split(",")));
        }
        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (stringPickerAdapter == null) {
            return;
        }
        // This is the offset's remainder within one item. For example, scrollOffset 130 with
        // itemHeight 48 gives 34, which moves every row up 34 pixels.
        final int scrollOffset = getItemOffset(); // 滚轴偏移量
        // 中央绘制
        final int current = getCurrentPosition(); // 当前索引位置
        final int height = getHeight();// View高
        final int width = getWidth();
        final int centerX = width / 2;
        final int centerY = height / 2 - scrollOffset; // 每一行中文字的Y坐标
        drawItem(canvas, getItemText(current), centerX, centerY, textColorSelected);
        // Upper,画上面的Item界面
        // 以中间的当前偏移为起点，画笔绘制的坐标为当前Y的坐标（Y在View正中央）加上当前偏移距离
        // 一直递减至小于0为止
        for (int lower = current, y = centerY; y > 0; ) {
            y -= getItemHeight();
            drawItem(canvas, getItemText(--lower), centerX, y, textColorItem);
        }
        // Lower,画下面的Item界面,思路同上
        for (int upper = current, y = centerY; y < height; ) {
            y += getItemHeight();
            drawItem(canvas, getItemText(++upper), centerX, y, textColorItem);
        }
    }

    // 取得当前偏移量，与ItemHeight取余
    private int getItemOffset() {
        // The offset is cast to int before the remainder, and Java keeps the sign of the left
        // operand. A negative scrollOffset therefore gives a value between -(itemHeight-1) and 0.
        return (int) scrollOffset % getItemHeight();
    }

    // 通过索引获取项
    private String getItemText(int index) {
        return stringPickerAdapter.getItem(getWrappedIndex(index));
    }

    // 取得索引
    // 原理：（index + n * StringPickerAdapter.getCount()）% StringPickerAdapter.getCount() = index
    private int getWrappedIndex(int index) {
        // The result of % keeps the sign of index, so negative values are shifted into range. With
        // 5 items, -1 % 5 is -1, and adding 5 gives 4.
        index = index % stringPickerAdapter.getCount();
        if (index < 0) {
            index += stringPickerAdapter.getCount();
        }
        return index;
    }

    /**
     * 返回当前项index
     *
     * @return index
     */
    public int getCurrentItem() {
        return getWrappedIndex(getCurrentPosition());
    }

    /**
     * 设置当前Index
     *
     * @param currentItem 项索引
     */
    public void setCurrentItem(int currentItem) {
        // Setting lastPosition here means computeScroll does not later report this jump as a
        // change, as long as currentItem lies within the item range.
        if (getCurrentPosition() != currentItem) {
            this.scrollOffset = getItemHeight() * currentItem;
            lastPosition = currentItem;
            invalidate();
        }
    }

    // 上次通知时的位置
    int lastPosition;

    /**
     * 返回当前项位置
     *
     * @return position
     */
    final int getCurrentPosition() {
        // With no height or no adapter set, this returns 0 without touching the adapter; with no
        // items (an empty range), 0 without dividing by the count.
        if (itemHeight > 0 && stringPickerAdapter != null && stringPickerAdapter.getCount() > 0) {
            // Integer division truncates toward zero before wrapping. With itemHeight 48 and 5
            // items, scrollOffset 130 gives 2, while -50 gives -1, which wraps to 4.
            int ret = (int) scrollOffset / itemHeight % stringPickerAdapter.getCount();
            if (ret < 0) {
                ret += stringPickerAdapter.getCount();
            }
            return ret;
        }
        return 0;

    }

    /**
     * 绘画每一项
     */
    private void drawItem(Canvas canvas, String item, float x, float y, int color) {
        textPaint.setColor(color);
        // x is the horizontal center of the text, because textPaint uses Paint.Align.CENTER.
        canvas.drawText(item, x, y + (textCenterOffset / 2.0f), textPaint);
    }

    @Override
    public void computeScroll() {
        // This is called during drawing. While the scroller runs, its current Y replaces
        // scrollOffset and postInvalidate requests the next frame.
        if (scroller.computeScrollOffset()) {
            scrollOffset = scroller.getCurrY();
            // 位置改变时通知监听
            if (lastPosition != getCurrentPosition()) {
                lastPosition = getCurrentPosition();
                notifyItemChange(lastPosition);
            }

            postInvalidate();
        } else if (this.snapPending) {
            this.snapPending = false;
            int offset = this.getItemOffset();
            // Scrolling back by the remainder lands on a whole item. For example, offset 130 with
            // height 48 scrolls by -34 to 96.
            scroller.startScroll(0, (int) this.scrollOffset, 0, -offset, 300);
            postInvalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (null != stringPickerAdapter) {
            super.onTouchEvent(event);
            // An up or cancel that the detector did not consume starts a 400 ms scroll to a whole
            // item, the same correction computeScroll makes in 300 ms.
            if (!gestureDetector.onTouchEvent(event)) { // if not handled
                if (event.getAction() == MotionEvent.ACTION_CANCEL ||
                        event.getAction() == MotionEvent.ACTION_UP) {

                    int itemOffset = getItemOffset();
                    scroller.startScroll(0, (int) scrollOffset, 0, -itemOffset, 400);
                    invalidate();
                }
            }
            // Every event is consumed while an adapter is set, so this view keeps receiving the
            // rest of the gesture.
            return true;
        } else {
            return super.onTouchEvent(event);
        }
    }


}
