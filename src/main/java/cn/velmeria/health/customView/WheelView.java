package cn.velmeria.health.customView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * A vertical picker wheel of text items: the selected item sits in the middle row; dragging moves
 * the items, and on release the nearest item is chosen. Listeners hear each item passed while
 * dragging ({@link OnSelectListener#selecting}) and the item chosen on release
 * ({@link OnSelectListener#endSelect} and {@link OnSelectListener#onSelect}).
 */
public class WheelView extends View {

	/** Rows shown above and below the selected one. */
	private static final int SIDE_ROWS = 2;

	private ArrayList<String> itemList = new ArrayList<String>();
	private int selected = 0;
	private float offsetY = 0f;
	private float downY;
	private float rowHeight;
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint();
	private OnSelectListener onSelectListener;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		rowHeight = 36 * density;
		textPaint.setTextSize(15 * density);
		textPaint.setColor(Color.GRAY);
		textPaint.setTextAlign(Paint.Align.CENTER);
		selectedPaint.setTextSize(17 * density);
		selectedPaint.setColor(Color.BLACK);
		selectedPaint.setTextAlign(Paint.Align.CENTER);
		linePaint.setColor(Color.LTGRAY);
	}

	/** Shows the given items, keeping the selected index where it still exists. */
	public void setData(ArrayList<String> data) {
		itemList = data == null ? new ArrayList<String>() : new ArrayList<String>(data);
		if (selected >= itemList.size()) {
			selected = itemList.isEmpty() ? 0 : itemList.size() - 1;
		}
		offsetY = 0f;
		invalidate();
	}

	/** Shows the given items from the first one. */
	public void resetData(ArrayList<String> data) {
		selected = 0;
		setData(data);
	}

	/** Selects the item at index (clamped into the list) without telling the listener. */
	public void setDefault(int index) {
		if (itemList.isEmpty()) {
			selected = 0;
		} else {
			selected = Math.max(0, Math.min(index, itemList.size() - 1));
		}
		offsetY = 0f;
		invalidate();
	}

	/** Selects the item at index, as {@link #setDefault(int)}. */
	public void setSelectedIndex(int index) {
		setDefault(index);
	}

	/** The selected index, -1 when the wheel is empty. */
	public int getSelected() {
		return itemList.isEmpty() ? -1 : selected;
	}

	/** The selected item's text, "" when the wheel is empty. */
	public String getSelectedText() {
		return itemList.isEmpty() ? "" : itemList.get(selected);
	}

	public void setOnSelectListener(OnSelectListener listener) {
		onSelectListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = (int) (rowHeight * (SIDE_ROWS * 2 + 1));
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float centerX = getWidth() / 2f;
		float centerY = getHeight() / 2f;
		canvas.drawLine(0, centerY - rowHeight / 2, getWidth(), centerY - rowHeight / 2, linePaint);
		canvas.drawLine(0, centerY + rowHeight / 2, getWidth(), centerY + rowHeight / 2, linePaint);
		for (int i = 0; i < itemList.size(); i++) {
			float y = centerY + (i - selected) * rowHeight + offsetY;
			if (y < -rowHeight || y > getHeight() + rowHeight) {
				continue;
			}
			Paint paint = i == selected && offsetY == 0f ? selectedPaint : textPaint;
			canvas.drawText(itemList.get(i), centerX, y - (paint.descent() + paint.ascent()) / 2, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (itemList.isEmpty()) {
			return true;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			offsetY += event.getY() - downY;
			downY = event.getY();
			// Whole rows moved past the middle change the selection as the finger goes.
			while (offsetY > rowHeight / 2 && selected > 0) {
				selected--;
				offsetY -= rowHeight;
				notifySelecting();
			}
			while (offsetY < -rowHeight / 2 && selected < itemList.size() - 1) {
				selected++;
				offsetY += rowHeight;
				notifySelecting();
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			offsetY = 0f;
			invalidate();
			if (onSelectListener != null) {
				onSelectListener.endSelect(selected, getSelectedText());
				onSelectListener.onSelect(selected, getSelectedText());
			}
			break;
		default:
			break;
		}
		return true;
	}

	private void notifySelecting() {
		if (onSelectListener != null) {
			onSelectListener.selecting(selected, getSelectedText());
		}
	}

	/** Hears the wheel's selection; each caller overrides the calls it needs. */
	public interface OnSelectListener {
		/** The item chosen when the finger leaves the wheel. */
		default void endSelect(int id, String text) {
		}

		/** The item passing the middle row while the wheel is dragged. */
		default void selecting(int id, String text) {
		}

		/** The item chosen when the finger leaves the wheel (after endSelect). */
		default void onSelect(int id, String text) {
		}
	}
}
