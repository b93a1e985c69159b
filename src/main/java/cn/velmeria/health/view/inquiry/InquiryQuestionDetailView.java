/*
 * A vertical LinearLayout that inflates its own children and forwards its setters: the text goes
 * to a TextView, and the image URLs and click listener go to a JiuGongGeImageView grid.
 */
package cn.velmeria.health.view.inquiry;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.view.JiuGongGeImageView;

import java.util.List;

/**
 * An inquiry's question as the user sent it: the described condition and the pictures in a grid.
 */
public class InquiryQuestionDetailView extends LinearLayout {

    /**
     * Both are looked up once in the constructor and reused by every setter.
     */
    private final TextView contentText;
    private final JiuGongGeImageView imageGrid;

    public InquiryQuestionDetailView(Context context) {
        this(context, null);
    }

    public InquiryQuestionDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Inflated with attachToRoot set to true, so the layout's views become children of this
        // view and findViewById can find them right after.
        LayoutInflater.from(context).inflate(R.layout.view_inquiry_question_detail, this, true);
        contentText = (TextView) findViewById(R.id.inquiry_question_detail_content);
        imageGrid = (JiuGongGeImageView) findViewById(R.id.inquiry_question_detail_images);
    }

    public void setContent(String content) {
        contentText.setText(content);
    }

    public void loadImgs(List<String> urls) {
        imageGrid.loadImgs(urls);
    }

    public void setOnJggImageClickListener(JiuGongGeImageView.OnImageClickListener listener) {
        imageGrid.setOnImageClickListener(listener);
    }
}
