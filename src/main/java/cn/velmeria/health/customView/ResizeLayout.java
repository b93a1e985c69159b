/*
 * A RelativeLayout that notifies one optional listener after each layout pass; it offers only the
 * constructor that takes attributes.
 */
package cn.velmeria.health.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 布局发生改变监听
 */
public class ResizeLayout extends RelativeLayout{

	public ResizeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		
		// The listener runs on every layout, whether or not the changed flag is set, so it can be
		// called repeatedly with the same size.
		if(sizeChangedListener != null){
			sizeChangedListener.onResizeLayoutSizeChanged();
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	public void setOnResizeLayoutSizeChangedListener(OnResizeLayoutSizeChangedListener listener){
		// Only one listener is held: setting another replaces it, and the remove method clears it.
		sizeChangedListener = listener;
	}
	
	public void removeOnResizeLayoutSizeChangedListener(){
		sizeChangedListener = null;
	}
	
	private OnResizeLayoutSizeChangedListener sizeChangedListener;
	
	public interface OnResizeLayoutSizeChangedListener{
		void onResizeLayoutSizeChanged();
	}
}
