/*
 * Builds the title bar's child views in code, then applies the layout's attributes. The one int
 * functions is a bit mask that addFunction and removeFunction change. updateFunctions turns that
 * mask into the visibility of each button. Every clickable child carries its function number as
 * its tag, so a single onClick reads the tag, offers the number to the listener, and finishes the
 * hosting Activity for an unhandled back click. initViews must run before the attributes and
 * updateFunctions, because both write into the views it creates.
 */
package cn.velmeria.health.customView;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.velmeria.health.R;

/**
 * Title bar of the screens. Its buttons are functions, numbered by bit flag; each shows while its
 * function is added, and a click reports the function's number to the listener:
 * 2 right text, 4 right image, 8 back, 16 right icon, 64 loading progress, 128 close.
 */
public class HActionBar extends RelativeLayout implements View.OnClickListener {
    /**
     * Each value is a single bit, so several combine with |; for example, FUNCTION_BACK |
     * FUNCTION_RIGHT_TEXT is 10.
     */
    public static final int FUNCTION_RIGHT_TEXT = 2;
    public static final int FUNCTION_RIGHT_IMAGE = 4;
    public static final int FUNCTION_BACK = 8;
    public static final int FUNCTION_RIGHT_ICON = 16;
    /**
     * The progress bar gets neither a tag nor a click listener, so it only shows or hides and
     * never reports a click.
     */
    public static final int FUNCTION_PROGRESS = 64;
    public static final int FUNCTION_CLOSE = 128;

    /**
     * Text colours of ActionBarTextView: pressed and normal.
     */
    public static int prsssTextColor = 0xff999999;
    public static int defaultTextColor = Color.WHITE;

    public interface OnActionBarClickListener {
        /**
         * function is the FUNCTION_ value taken from the clicked view's tag; onClick decides what
         * the returned boolean leads to.
         */
        boolean onActionBarClickListener(int function);
    }

    /**
     * The same listener under its other spelling.
     */
    public interface OnActionBarClickListerner extends OnActionBarClickListener {
    }

    /**
     * Only the back button shows unless a layout attribute or addFunction changes the mask.
     */
    private int functions = FUNCTION_BACK;
    private OnActionBarClickListener listener;

    private ImageView backView;
    private TextView closeView;
    private TextView titleView;
    private ActionBarTextView rightTextView;
    private ImageView rightImageView;
    private ImageView rightIconView;
    private ProgressBar progressBar;

    public HActionBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HActionBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
        // A layout may give the bar its functions, title, right text and right image.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HActionBar);
        // A functions attribute replaces the default rather than adding to it: functions="2" shows
        // the right text and hides back.
        functions = a.getInt(R.styleable.HActionBar_functions, functions);
        if (a.hasValue(R.styleable.HActionBar_titleText)) {
            titleView.setText(a.getText(R.styleable.HActionBar_titleText));
        }
        if (a.hasValue(R.styleable.HActionBar_rightText)) {
            rightTextView.setText(a.getText(R.styleable.HActionBar_rightText));
        }
        if (a.hasValue(R.styleable.HActionBar_rightSrc)) {
            rightImageView.setImageDrawable(a.getDrawable(R.styleable.HActionBar_rightSrc));
        }
        a.recycle();
        updateFunctions();
    }

    /**
     * The cast truncates toward zero: 48 dp at density 1.5 gives 72 px, and 24 dp at density 1.33
     * gives 31 px, not 32.
     */
    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private void initViews(Context context) {
        setMinimumHeight(dp(48));
        setBackgroundColor(0xff2db7f5);

        // The back button sits in this RelativeLayout itself: screens cast its layout params.
        backView = newImage(context, FUNCTION_BACK);
        backView.setImageResource(R.drawable.ic_actionbar_back_normal_white);
        // The back view needs an id before the left container can be placed RIGHT_OF it;
        // generateViewId gives one that is unique within the app.
        backView.setId(generateViewId());
        LayoutParams backParams = new LayoutParams(dp(48), dp(48));
        backParams.addRule(ALIGN_PARENT_LEFT);
        backParams.addRule(CENTER_VERTICAL);
        addView(backView, backParams);

        // This container holds only the close view, so the close button sits right next to the
        // back button.
        LinearLayout left = new LinearLayout(context);
        left.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams leftParams = new LayoutParams(LayoutParams.WRAP_CONTENT, dp(48));
        leftParams.addRule(RIGHT_OF, backView.getId());
        leftParams.addRule(CENTER_VERTICAL);
        addView(left, leftParams);

        // newText sets the click listener but no tag, so the FUNCTION_CLOSE tag set here is what
        // lets onClick read a number from this view.
        closeView = newText(context, "");
        closeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_actionbar_close, 0, 0, 0);
        closeView.setTag(FUNCTION_CLOSE);
        left.addView(closeView);

        LinearLayout right = new LinearLayout(context);
        right.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams rightParams = new LayoutParams(LayoutParams.WRAP_CONTENT, dp(48));
        rightParams.addRule(ALIGN_PARENT_RIGHT);
        rightParams.addRule(CENTER_VERTICAL);
        addView(right, rightParams);

        // Children are added in this order, so they appear left to right as progress, right text,
        // right image and right icon.
        progressBar = new ProgressBar(context);
        right.addView(progressBar, new LinearLayout.LayoutParams(dp(24), dp(24)));
        rightTextView = new ActionBarTextView(context);
        // defaultTextColor is read once, when this bar is built, so changing the static later does
        // not recolour bars that already exist.
        rightTextView.setTextColor(defaultTextColor);
        rightTextView.setGravity(Gravity.CENTER);
        rightTextView.setPadding(dp(12), 0, dp(12), 0);
        rightTextView.setTag(FUNCTION_RIGHT_TEXT);
        rightTextView.setOnClickListener(this);
        right.addView(rightTextView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        rightImageView = newImage(context, FUNCTION_RIGHT_IMAGE);
        right.addView(rightImageView, new LinearLayout.LayoutParams(dp(48), LinearLayout.LayoutParams.MATCH_PARENT));
        rightIconView = newImage(context, FUNCTION_RIGHT_ICON);
        rightIconView.setImageResource(R.drawable.ic_right_icon_placeholder);
        right.addView(rightIconView, new LinearLayout.LayoutParams(dp(48), LinearLayout.LayoutParams.MATCH_PARENT));

        // Added last, the title is centred in the whole bar, independent of the side containers,
        // and as the last child it is drawn above them.
        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setSingleLine(true);
        titleView.setGravity(Gravity.CENTER);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleParams.addRule(CENTER_IN_PARENT);
        addView(titleView, titleParams);
    }

    private TextView newText(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        view.setGravity(Gravity.CENTER);
        view.setMinWidth(dp(40));
        view.setOnClickListener(this);
        return view;
    }

    private ImageView newImage(Context context, int function) {
        ImageView view = new ImageView(context);
        view.setScaleType(ImageView.ScaleType.CENTER);
        view.setTag(function);
        view.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Each clickable child got an Integer tag in initViews, either through newImage or through
        // an explicit setTag.
        int function = (Integer) v.getTag();
        // A listener that answers true leaves the click to the bar: back then closes the screen.
        boolean unhandled = listener == null || listener.onActionBarClickListener(function);
        // Back is the only function with a built-in action; when the bar's context is not an
        // Activity, nothing is finished.
        if (unhandled && function == FUNCTION_BACK && getContext() instanceof Activity) {
            ((Activity) getContext()).finish();
        }
    }

    /**
     * Both setters write the same field, so the last call wins; passing null makes every back
     * click finish the Activity.
     */
    public void setOnActionBarClickListener(OnActionBarClickListener listener) {
        this.listener = listener;
    }

    public void setOnActionBarClickListerner(OnActionBarClickListener listener) {
        this.listener = listener;
    }

    public void addFunction(int function) {
        // With the default mask 8, addFunction(2 | 16) gives 26, and the right text and right icon
        // appear next to back.
        functions |= function;
        updateFunctions();
    }

    public void removeFunction(int function) {
        // From 26, removeFunction(8) gives 26 & ~8 = 18, which hides back and leaves the right
        // text and right icon.
        functions &= ~function;
        updateFunctions();
    }

    public boolean isAddFunction(int function) {
        // All bits asked for must be set: with functions 10, isAddFunction(6) is false because 10
        // & 6 = 2; isAddFunction(0) is always true.
        return (functions & function) == function;
    }

    /**
     * Every button is set from the whole mask on each call, so the visible state depends only on
     * the current mask, not on the order of add and remove calls.
     */
    private void updateFunctions() {
        backView.setVisibility(isAddFunction(FUNCTION_BACK) ? VISIBLE : GONE);
        closeView.setVisibility(isAddFunction(FUNCTION_CLOSE) ? VISIBLE : GONE);
        rightTextView.setVisibility(isAddFunction(FUNCTION_RIGHT_TEXT) ? VISIBLE : GONE);
        rightImageView.setVisibility(isAddFunction(FUNCTION_RIGHT_IMAGE) ? VISIBLE : GONE);
        rightIconView.setVisibility(isAddFunction(FUNCTION_RIGHT_ICON) ? VISIBLE : GONE);
        progressBar.setVisibility(isAddFunction(FUNCTION_PROGRESS) ? VISIBLE : GONE);
    }

    public void setTitleText(int resId) {
        titleView.setText(resId);
    }

    public void setTitleText(String text) {
        titleView.setText(text);
    }

    public void setRightText(int resId) {
        rightTextView.setText(resId);
    }

    public void setRightText(String text) {
        rightTextView.setText(text);
    }

    /**
     * Shows an icon left of the right text.
     */
    public void setRightTextIcon(int resId) {
        // The drawable is drawn at its intrinsic size; resId 0 removes the icon.
        rightTextView.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
    }

    /**
     * Going through removeFunction keeps the mask and the visibility in step, so
     * isAddFunction(FUNCTION_RIGHT_TEXT) is false afterwards.
     */
    public void hideRightTextView() {
        removeFunction(FUNCTION_RIGHT_TEXT);
    }

    public void showRightTextView() {
        addFunction(FUNCTION_RIGHT_TEXT);
    }

    /**
     * The image of the right icon button (function 16), the button that the screens calling this
     * listen to (a placeholder dot until a screen sets one); null clears it. A layout's rightSrc
     * is the image of the function 4 button.
     */
    public void setRightSrc(Drawable drawable) {
        rightIconView.setImageDrawable(drawable);
    }

    /**
     * The image of the back button (function 8).
     */
    public void setLeftSrc(Drawable drawable) {
        backView.setImageDrawable(drawable);
    }

    /**
     * Returns the back ImageView even while function 8 is off and the view is GONE.
     */
    public View getLeftButton() {
        return backView;
    }

    /** The right icon button (function 16). */
    public View getRightButton() {
        return rightIconView;
    }
}
