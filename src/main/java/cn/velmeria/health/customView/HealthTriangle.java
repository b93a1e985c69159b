/*
 * Draws a triangular radar chart: three axes from the center, four nested triangles as grid lines,
 * a label at each axis tip, and a translucent shape whose corners sit along each axis in
 * proportion to values against maxValue. onSizeChanged works out the radius, center and corner
 * positions from the view size, which onDraw reads, and also fills a square touch region and a
 * step number for each of eight evenly spaced points per axis.
 */
package cn.velmeria.health.customView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.View;

import junit.framework.Assert;

/**
 * 三角形健康雷达图
 */
public class HealthTriangle extends View {
    private int sideCount=3;//边形，此处是三角形，即3边
    /**
     * Integer division: 360/3 = 120 degrees between axes.
     */
    private  float angleStep =360/sideCount;
    private int radius;
    private int centerX,centerY;
    private Point[] vertices;
    private int pointRadius =4;
    private Paint axisPaint,valuePaint;
    private int handleSize=10;
    private int levelsPerSide=4;
    private Region[] regions;
    private float[] regionSteps;
    private String[] labels={"Sign","Habit","Exercise"};
    /**
     * One value per axis; a value equal to maxValue puts its point at the axis tip.
     */
    private float[] values={0,0,0};//三边对应的数值
    private int maxValue=10;
    private Point[] valuePoints;//三个代表值数值的点
    private Path path;


    public HealthTriangle(Context context) {
        super(context);
        init();
    }

    public HealthTriangle(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HealthTriangle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public float[] getValues(){
        return values;
    }
    /**
     * The array must have exactly sideCount entries or the junit assertion throws; the array
     * itself is kept, so later changes to it show the next time onDraw runs.
     */
    public void setValues(float[] values){
        Assert.assertTrue("\ufffd\ufffd\ufffd\u0775\ufffdvalues\ufffd\ufffd\ufffd\ufffd\ufffd\u0421\ufffd\ufffd\ufffd\ufffd"+sideCount,values.length==sideCount);
        this.values=values;
    }

    private void init(){
        axisPaint =new Paint();
        valuePaint =new Paint();
        vertices=new Point[sideCount];
        valuePoints=new Point[sideCount];
        path=new Path();
        for (int i = 0; i < sideCount; i++) {
            vertices[i]=new Point();
            valuePoints[i]=new Point();
        }


        // sideCount*levelsPerSide<<1 parses as (3*4)<<1 = 24, eight regions and steps for each of
        // the three axes.
        regionSteps=new float[sideCount*levelsPerSide<<1];
        regions=new Region[sideCount*levelsPerSide<<1];
        for (int i = 0; i < regions.length; i++) {
            regions[i]=new Region();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // A 400 by 300 view gives radius 300/2-20 = 130 and center (200,150).
        radius=Math.min(h,w)/2-20;//半径=短边的一半-20
        centerX=w/2;
        centerY=h/2;

        for (int j = 0; j < sideCount; j++) {
            // Adding 90 degrees puts vertex 0 straight up, and y is subtracted because screen y
            // grows downward; with radius 130, vertex 0 is (200,20), vertex 1 at 210 degrees
            // (88,215) and vertex 2 at 330 degrees (312,215).
            vertices[j].x = centerX + ((int) (radius * Math.cos(Math.toRadians(j * angleStep + 90))));
            vertices[j].y = centerY - ((int) (radius * Math.sin(Math.toRadians(j * angleStep + 90))));

            for (int i = 1; i <= (levelsPerSide<<1); i++) {
                // The offset is divided by 8 before multiplying, so each step truncates: an offset
                // of -130 gives -16 per step and -128 at i=8 instead of -130.
                int x = centerX + (vertices[j].x - centerX) / (levelsPerSide<<1) * i;
                int y = centerY + (vertices[j].y - centerY) / (levelsPerSide<<1) * i;
                // Index 8j + i - 1 lays the regions of axis j side by side, 0-7 for axis 0 through
                // 16-23 for axis 2, each a handleSize square centered on its point.
                regions[(levelsPerSide * j<<1)+ i - 1].set(x-handleSize/2,y-handleSize/2,x+handleSize/2,y+handleSize/2);//手势区域
                // The step records how many eighths along the axis the point lies.
                regionSteps[(levelsPerSide*j<<1) + i - 1] = i;
            }

        }

        postInvalidate();
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.WHITE);
        //画坐标轴
        axisPaint.setAntiAlias(true);
        axisPaint.setColor(Color.parseColor("#bcc0c5"));
        axisPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        for (int j = 0; j < sideCount; j++) {
            int next = (j + 1 == sideCount ? 0 : j + 1);
            for (int i = 1; i <= levelsPerSide; i++) {
                // Each grid line joins the points i quarters along two neighbouring axes, forming
                // four nested triangles; the divisor 4 equals levelsPerSide.
                canvas.drawLine(centerX+(vertices[j].x-centerX)/4*i,centerY+(vertices[j].y-centerY)/4*i,
                                centerX+(vertices[next].x-centerX)/4*i,centerY+(vertices[next].y-centerY)/4*i,axisPaint);
            }
                canvas.drawLine(centerX, centerY, vertices[j].x, vertices[j].y, axisPaint);
            }
            //画数值标签
            axisPaint.setTextSize(25.0F);
            axisPaint.setColor(Color.parseColor("#bcc0c5"));
            //坐标轴标签偏移量，位于正下方的标签向下偏移一个文本高度
            float fontHeight = -axisPaint.getFontMetrics().ascent;
            for (int j = 0; j < sideCount; j++) {

                // This uses the vertex angle with the +90 offset. For three sides it is 90, 210
                // and 330, so label 0 is centered and the others extend away from the chart.
                float angle = (angleStep*j+90)%360;
                if (angle==90||angle==270){
                    axisPaint.setTextAlign(Paint.Align.CENTER);
                } else if (angle<90||angle>270){
                    axisPaint.setTextAlign(Paint.Align.LEFT);
                } else if (angle>90||angle<270){
                    axisPaint.setTextAlign(Paint.Align.RIGHT);
                }
                if (angle==270){
                    canvas.drawText(labels[j], vertices[j].x, vertices[j].y + fontHeight, axisPaint);
                }else {
                    canvas.drawText(labels[j], vertices[j].x, vertices[j].y , axisPaint);
                }
            }

            //画数值图形
        for (int i = 0; i < sideCount; i++) {
            // values[i]/maxValue is the fraction of the axis used, so a value of 5 sits halfway
            // from center to tip; the product is float and only the final cast truncates.
            valuePoints[i].x=(int)(centerX+(vertices[i].x-centerX)*values[i]/maxValue);
            valuePoints[i].y=(int)(centerY+(vertices[i].y-centerY)*values[i]/maxValue);
        }
        path.reset();
        valuePaint.setAntiAlias(true);
        valuePaint.setColor(Color.parseColor("#3bcdff"));
        valuePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // The path starts at the first value point and lines through the rest; filling treats the
        // open contour as closed back to the first point.
        for (int i = 0; i < vertices.length; i++) {
            if (i==0){
                path.moveTo(valuePoints[i].x,valuePoints[i].y);
            }else {
                path.lineTo(valuePoints[i].x,valuePoints[i].y);
            }
            canvas.drawCircle(valuePoints[i].x,valuePoints[i].y,pointRadius,axisPaint);
        }
        // Alpha is set after setColor because setColor also replaces the alpha with the color's
        // own, fully opaque here.
        valuePaint.setAlpha(150);
        canvas.drawPath(path, valuePaint);



    }
}
