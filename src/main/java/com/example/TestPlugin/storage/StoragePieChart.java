package com.example.TestPlugin.storage;

import com.ralmevo.center.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Ring chart of three weighted shares with optional text labels joined to the ring by lines.
 * System sits counterclockwise from 12 o'clock, plugin clockwise from it, and idle fills the rest.
 */
public class StoragePieChart extends View {

    // variable
    private int systemColor;
    private float systemWeight;
    private String systemText;
    private int pluginColor;
    private float pluginWeight;
    private String pluginText;
    private int idleColor;
    private float idleWeight;
    private String idleText;

    // constant
    private static int DEFAULT_SYSTEM_COLOR = Color.RED;
    private static int DEFAULT_PLUGIN_COLOR = Color.CYAN;
    private static int DEFAULT_IDLE_COLOR = Color.GRAY;

    // utilities
    private TextPaint textPaint;
    private Paint arcPaint;
    private Rect clipRect = new Rect();
    private RectF arcRect = new RectF();
    /**
     * Layout values below are recomputed on every onDraw. The label points are reused, so drawing
     * allocates no objects.
     */
    Point center = new Point();
    int ringRadius;
    float halfSize;
    PointF labelPoint = new PointF();
    PointF anchorPoint = new PointF();
    int labelMargin;
    int lineGap;

    public StoragePieChart(Context context) {
        super(context);
        readAttributes(null, 0);
    }

    public StoragePieChart(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs, 0);
    }

    public StoragePieChart(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs, defStyleAttr);
    }

    private void readAttributes(@Nullable AttributeSet attrs, int defStyleAttr) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.StoragePieChart, defStyleAttr, 0);

        systemColor = typedArray.getColor(R.styleable.StoragePieChart_systemColor, DEFAULT_SYSTEM_COLOR);
        // Unset weights default to 1, which gives three equal thirds. Only the ratio of the three
        // weights matters.
        systemWeight = typedArray.getFloat(R.styleable.StoragePieChart_systemWeight, 1);
        // This is null when the attribute is absent, and drawPie then skips that label.
        systemText = typedArray.getString(R.styleable.StoragePieChart_systemText);

        pluginColor = typedArray.getColor(R.styleable.StoragePieChart_pluginColor, DEFAULT_PLUGIN_COLOR);
        pluginWeight = typedArray.getFloat(R.styleable.StoragePieChart_pluginWeight, 1);
        pluginText = typedArray.getString(R.styleable.StoragePieChart_pluginText);

        idleColor = typedArray.getColor(R.styleable.StoragePieChart_idleColor, DEFAULT_IDLE_COLOR);
        idleWeight = typedArray.getFloat(R.styleable.StoragePieChart_idleWeight, 1);
        idleText = typedArray.getString(R.styleable.StoragePieChart_idleText);

        // All values are read before recycling; the TypedArray must not be used after this.
        typedArray.recycle();

        // set up a default TextPaint object
        textPaint = new TextPaint();
        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20
                , getResources().getDisplayMetrics()));
        textPaint.setColor(Color.BLACK);

        // set up a default Paint object
        arcPaint = new Paint();
        arcPaint.setAntiAlias(true);
        arcPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        // set gap between label and pie
        labelMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20
                , getResources().getDisplayMetrics());

        lineGap = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1
                , getResources().getDisplayMetrics());

        // Update TextPaint and other attributes if needed.
        initViews();
    }

    private void initViews() {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.getClipBounds(clipRect);
        // The center is half of right and bottom, measured from the canvas origin.
        center.set(clipRect.right / 2, clipRect.bottom /2);
        int diameter = clipRect.height() > clipRect.width() ? clipRect.width() : clipRect.height();
        // Example: a 480x600 area gives diameter 480 and ringRadius 480*13/48 = 130 in integer
        // math.
        ringRadius = diameter * 13 /48;
        // clipRect is reused as the square around the ring; drawPie re-reads the clip before
        // placing labels.
        clipRect.set(center.x - ringRadius, center.y - ringRadius, center.x + ringRadius, center.y + ringRadius);
        arcRect.set(clipRect);
        // This equals ringRadius, so label anchors sit on the middle of the stroke.
        halfSize = arcRect.height() / 2;
        drawPie(canvas);

    }

    private void drawPie(Canvas canvas) {
        // Set on every draw because the label pass below leaves the paint at 2px black. The stroke
        // is centered on the radius.
        arcPaint.setStrokeWidth(ringRadius / 2);
        arcPaint.setStyle(Paint.Style.STROKE);
        float totalWeight = systemWeight + pluginWeight + idleWeight;
        // Angles follow drawArc: 0 is 3 o'clock, positive is clockwise, and -90 is 12 o'clock.
        // With weights 1,1,1, systemBegin is -210, pluginBegin is 30 and idleEnd is 150.
        int systemBeginDegree = (int)(-systemWeight / totalWeight * 360 - 90);
        int systemEndDegree = -90;
        int pluginBeginDegree = (int)(pluginWeight / totalWeight * 360 - 90);
        int idleBeginDegree = pluginBeginDegree;
        int idleEndDegree = systemBeginDegree + 360;

        // draw system arc
        arcPaint.setColor(systemColor);
        // Each arc starts one degree early and sweeps one degree more, overlapping its neighbour
        // so the int truncation leaves no gap. Example: the system arc starts at -211 with a sweep
        // of 121.
        canvas.drawArc(arcRect, systemBeginDegree - 1, systemEndDegree - systemBeginDegree + 1, false, arcPaint);

        // draw plugin arc
        arcPaint.setColor(pluginColor);
        canvas.drawArc(arcRect, systemEndDegree - 1, pluginBeginDegree - systemEndDegree + 1, false, arcPaint);

        // draw idle arc
        arcPaint.setColor(idleColor);
        canvas.drawArc(arcRect, idleBeginDegree - 1, idleEndDegree - idleBeginDegree + 1, false, arcPaint);

        // draw label text and line
        arcPaint.setStrokeWidth(2);
        arcPaint.setColor(Color.BLACK);
        // This restores the clip that onDraw replaced with the ring square, so label strips span
        // the whole width.
        canvas.getClipBounds(clipRect);

        // draw system text
        if (!TextUtils.isEmpty(systemText)) {
            // Half the system sweep, measured counterclockwise from 12 o'clock, which is why the x
            // below subtracts. A sweep of 120 gives 60, so the anchor is at center.x - r*sin60,
            // center.y - r*cos60.
            int systemMiddleDegree = (systemEndDegree - systemBeginDegree) / 2;
            float labelTop = arcRect.top;
            // Width of the strip left of the ring, less half the margin. The text is centered in
            // it.
            float systemWidth = clipRect.width() / 2 - halfSize - labelMargin / 2;
            float textWidth = textPaint.measureText(systemText);
            final float textStart = systemWidth / 2 - textWidth / 2;
            canvas.drawText(systemText, textStart, labelTop, textPaint);
            // The line starts at the text's right end, a third of the text size above the
            // baseline.
            labelPoint.set(textStart + textWidth, labelTop - textPaint.getTextSize() / 3);
            anchorPoint.set(
            (float)(center.x - halfSize * Math.sin((float) (systemMiddleDegree * Math.PI / 180))),
            (float)(center.y - halfSize * Math.cos((float) (systemMiddleDegree * Math.PI / 180))));
            drawConnector(canvas, labelPoint, anchorPoint);
        }

        // draw plugin text
        if (!TextUtils.isEmpty(pluginText)) {
            // Half the plugin sweep, measured clockwise from 12 o'clock, hence the added sine
            // below.
            int pluginMiddleDegree = (pluginBeginDegree - systemEndDegree) / 2;
            float labelTop = arcRect.top;
            float stripStart = clipRect.width() / 2 + halfSize + labelMargin / 2;
            // Centered in the strip right of the ring; the line starts at the text's left end.
            float labelStart = stripStart + (clipRect.width() - stripStart) / 2 -
                    textPaint.measureText(pluginText) / 2;
            canvas.drawText(pluginText, labelStart, labelTop, textPaint);
            labelPoint.set(labelStart, labelTop - textPaint.getTextSize() / 3);
            anchorPoint.set(
            (float)(center.x + halfSize * Math.sin((float) (pluginMiddleDegree * Math.PI / 180))),
            (float)(center.y - halfSize * Math.cos((float) (pluginMiddleDegree * Math.PI / 180))));
            drawConnector(canvas, labelPoint, anchorPoint);
        }

        // draw idle text
        if (!TextUtils.isEmpty(idleText)) {
            // Midpoint of the idle arc in drawArc angles, plus 90 to move into the top-based
            // frame. With weights 1,1,1, (30+150)/2+90 = 180, which puts the anchor straight below
            // the center.
            int idleMiddleDegree = (idleBeginDegree + idleEndDegree) / 2 + 90;
            float labelBottom = arcRect.bottom;
            float stripStart = clipRect.width() / 2 + halfSize + labelMargin / 2;
            float labelStart = stripStart + (clipRect.width() - stripStart) / 2 -
                    textPaint.measureText(idleText) / 2;
            canvas.drawText(idleText, labelStart, labelBottom, textPaint);
            labelPoint.set(labelStart, labelBottom - textPaint.getTextSize() / 3);
            anchorPoint.set(
            (float)(center.x + halfSize * Math.sin((float) (idleMiddleDegree * Math.PI / 180))),
            (float)(center.y - halfSize * Math.cos((float) (idleMiddleDegree * Math.PI / 180))));
            drawConnector(canvas, labelPoint, anchorPoint);
        }
    }

    private void drawConnector(Canvas canvas, PointF anchor1, PointF anchor2) {
        // Uses arcPaint as drawPie left it: 2px black.
        canvas.drawLine(anchor1.x, anchor1.y, anchor2.x, anchor2.y, arcPaint);
    }

    /**
     * Gets the system weight for the pie chart.
     * @return The system weight of the pie chart.
     */
    public float getSystemWeight() {
        return systemWeight;
    }

    /**
     * Sets the system weight of the pie chart.
     * @param weight The new system weight for the pie chart.
     */
    public void setSystemWeight(float weight) {
        systemWeight = weight;
        invalidate();
    }

    /**
     * Gets the plugin weight for the pie chart.
     * @return The plugin weight of the pie chart.
     */
    public float getPluginWeight() {
        return pluginWeight;
    }

    /**
     * Sets the plugin weight of the pie chart.
     * @param weight The new plugin weight for the pie chart.
     */
    public void setPluginWeight(float weight) {
        pluginWeight = weight;
        invalidate();
    }

    /**
     * Gets the idle weight for the pie chart.
     * @return The idle weight of the pie chart.
     */
    public float getIdleWeight() {
        return idleWeight;
    }

    /**
     * Sets the idle weight of the pie chart.
     * @param weight The new idle weight for the pie chart.
     */
    public void setIdleWeight(float weight) {
        idleWeight = weight;
        invalidate();
    }

    /**
     * Gets the text specified for the system type.
     * @return The system type text.
     */
    public String getSystemText() {
        return systemText;
    }

    /**
     * Sets the system type text.
     * @param text The new system type text.
     */
    public void setSystemText(String text) {
        systemText = text;
        invalidate();
    }

    /**
     * Gets the text specified for the plugin type.
     * @return The plugin type text.
     */
    public String getPluginText() {
        return pluginText;
    }

    /**
     * Sets the plugin type text.
     * @param text The new plugin type text.
     */
    public void setPluginText(String text) {
        pluginText = text;
        invalidate();
    }

    /**
     * Gets the text specified for the idle type.
     * @return The idle type text.
     */
    public String getIdleText() {
        return idleText;
    }

    /**
     * Sets the idle type text.
     * @param text The new idle type text.
     */
    public void setIdleText(String text) {
        idleText = text;
        invalidate();
    }


}
