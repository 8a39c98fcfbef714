// Stand-in for the charting library's LineChart, which no registry here serves: only the members
// the app calls. Not the library's renderer: a plain View that draws each data set as a line over
// its x labels (with the axes, legend, description and a touch marker), or the no-data text when
// there is nothing to show. Every point is always in view, so there is no zoom or viewport.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.Locale;

/**
 * onDraw recomputes the value range, slot count and plot area on every draw and keeps them in
 * fields. It then paints the background, the axis labels and grid, each data set's path with its
 * optional fill, circles and values, and then the legend, the description and the marker.
 * onTouchEvent maps a touch to the entry whose x lies nearest, using the layout of the last draw.
 * animateXY scales the share of points drawn and their height through phaseX and phaseY.
 */
public class LineChart extends View {
    /** getPaint key of the paint for the no-data text. */
    public static final int PAINT_INFO = 7;
    private final float dp;
    private final Paint info = new Paint(Paint.ANTI_ALIAS_FLAG), desc = new Paint(Paint.ANTI_ALIAS_FLAG),
            text = new Paint(Paint.ANTI_ALIAS_FLAG), paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final XAxis xAxis = new XAxis();
    private final YAxis left = new YAxis(), right = new YAxis();
    private final Legend legend = new Legend();
    private LineData data;
    private String description = "", noData = "No chart data available.", noDataDesc;
    private float descX = Float.NaN, descY, phaseX = 1, phaseY = 1;
    private boolean gridBackground = true;
    private MarkerView marker;
    private int hlSet = -1, hlEntry;
    // plot area and value range of the last draw, used to map touches
    private float l, t, r, b, min, max;
    private int slots;

    public LineChart(Context context) {
        super(context);
        dp = getResources().getDisplayMetrics().density;
        info.setColor(Color.rgb(247, 189, 51));
        info.setTextAlign(Paint.Align.CENTER);
        info.setTextSize(12 * dp);
        desc.setTextAlign(Paint.Align.RIGHT);
        desc.setTextSize(9 * dp);
    }

    public void setDrawGridBackground(boolean b) { gridBackground = b; }
    public void setDescription(String s) { description = s == null ? "" : s; }
    public void setDescriptionColor(int color) { desc.setColor(color); }
    public void setDescriptionTextSize(float sizeDp) { desc.setTextSize(sizeDp * dp); }
    public void setDescriptionTypeface(Typeface tf) { desc.setTypeface(tf); }
    /** Right end of the description's baseline, in pixels. */
    public void setDescriptionPosition(float x, float y) { descX = x; descY = y; }
    public void setNoDataText(String s) { noData = s; }
    public void setNoDataTextDescription(String s) { noDataDesc = s; }
    public void setMarkerView(MarkerView v) { marker = v; }
    /**
     * Gives null for every key but PAINT_INFO, while the library also hands out its description
     * paint under its own key.
     */
    public Paint getPaint(int which) { return which == PAINT_INFO ? info : null; }
    /**
     * Does nothing here; in the library it makes a pinch scale the x and y axes together.
     */
    public void setPinchZoom(boolean enabled) {}
    /**
     * Does nothing here; in the library it allows or blocks zooming along the x axis.
     */
    public void setScaleXEnabled(boolean enabled) {}
    /** The value range always fits the points. */
    public void setAutoScaleMinMaxEnabled(boolean enabled) {}
    /**
     * Both moves do nothing here, since the whole chart is always in view; the library shifts its
     * viewport to the given x index or y value.
     */
    public void moveViewToX(float xIndex) {}
    public void moveViewToY(float yValue, YAxis.AxisDependency axis) {}
    public XAxis getXAxis() { return xAxis; }
    public YAxis getAxisLeft() { return left; }
    public YAxis getAxisRight() { return right; }
    public Legend getLegend() { return legend; }

    public void setData(LineData d) {
        data = d;
        hlSet = -1;
        invalidate();
    }

    /** Reveals the points left to right over durationX and raises them over durationY. */
    public void animateXY(final int durationX, final int durationY) {
        final int total = Math.max(durationX, durationY);
        if (total <= 0) return;
        ValueAnimator a = ValueAnimator.ofFloat(0, 1).setDuration(total);
        a.addUpdateListener(v -> {
            float ms = v.getAnimatedFraction() * total;
            phaseX = durationX > 0 ? Math.min(1, ms / durationX) : 1;
            phaseY = durationY > 0 ? Math.min(1, ms / durationY) : 1;
            invalidate();
        });
        a.start();
    }

    private float x(int index) { return slots < 2 ? (l + r) / 2 : l + index * (r - l) / (slots - 1); }
    private float y(float v) { return b - (v - min) / (max - min) * (b - t) * phaseY; }
    private static String fmt(float v) { return v == Math.round(v) ? String.valueOf(Math.round(v)) : String.format(Locale.US, "%.1f", v); }

    @Override
    protected void onDraw(Canvas c) {
        float w = getWidth(), h = getHeight(), pad = 10 * dp;
        int points = 0;
        min = Float.MAX_VALUE;
        max = -Float.MAX_VALUE;
        slots = data == null ? 0 : data.xVals.size();
        if (data != null) for (LineDataSet s : data.dataSets) for (Entry e : s.entries) {
            points++;
            min = Math.min(min, e.getVal());
            max = Math.max(max, e.getVal());
            slots = Math.max(slots, e.getXIndex() + 1);
        }
        if (points == 0) {
            c.drawText(noData, w / 2, h / 2, info);
            if (noDataDesc != null) c.drawText(noDataDesc, w / 2, h / 2 + info.getTextSize() * 1.5f, info);
            return;
        }
        if (left.startAtZero) { min = Math.min(min, 0); max = Math.max(max, 0); }
        float span = max == min ? 1 : (max - min) * 0.1f;
        min -= span;
        max += span;
        // plot area: room for outside y labels, x labels and the legend
        l = pad;
        r = w - pad;
        t = pad;
        b = h - pad;
        text.setTextSize(left.textSize * dp);
        if (left.needsOffset()) l += text.measureText(fmt(max)) + 4 * dp;
        text.setTextSize(right.textSize * dp);
        if (right.needsOffset()) r -= text.measureText(fmt(max)) + 4 * dp;
        float xh = xAxis.enabled ? xAxis.textSize * dp + 4 * dp : 0;
        if (xAxis.position == XAxis.XAxisPosition.TOP) t += xh; else b -= xh;
        if (legend.enabled) b -= legend.textSize * dp + 6 * dp;

        paint.setStyle(Paint.Style.FILL);
        if (gridBackground) {
            paint.setColor(Color.rgb(240, 240, 240));
            c.drawRect(l, t, r, b, paint);
        }
        paint.setColor(Color.GRAY);
        paint.setStrokeWidth(dp);
        if (xAxis.enabled) {
            text.setTextSize(xAxis.textSize * dp);
            text.setColor(xAxis.textColor);
            text.setTextAlign(Paint.Align.CENTER);
            float widest = 0;
            for (String s : data.xVals) widest = Math.max(widest, text.measureText(s));
            int step = slots < 2 ? 1 : Math.max(1, (int) Math.ceil((widest + 4 * dp) / ((r - l) / (slots - 1))));
            boolean top = xAxis.position == XAxis.XAxisPosition.TOP;
            float ly = top ? t - 4 * dp : b + xAxis.textSize * dp + 2 * dp;
            for (int i = 0; i < slots; i += step) {
                String label = i < data.xVals.size() ? data.xVals.get(i) : "";
                float x = x(i), half = text.measureText(label) / 2;
                if (xAxis.avoidFirstLastClipping) x = Math.max(half, Math.min(w - half, x));
                c.drawText(label, x, ly, text);
                if (xAxis.drawGridLines) c.drawLine(x(i), t, x(i), b, paint);
            }
            if (xAxis.drawAxisLine) c.drawLine(l, top ? t : b, r, top ? t : b, paint);
        }
        for (YAxis a : new YAxis[]{left, right}) {
            if (!a.enabled) continue;
            boolean isLeft = a == left, inside = a.position == YAxis.YAxisLabelPosition.INSIDE_CHART;
            text.setTextSize(a.textSize * dp);
            text.setColor(a.textColor);
            text.setTextAlign(isLeft == inside ? Paint.Align.LEFT : Paint.Align.RIGHT);
            float lx = (isLeft ? l : r) + (isLeft == inside ? 2 : -2) * dp;
            for (int k = 0; k <= 4; k++) {
                float ly = b - (b - t) * k / 4;
                if (a.drawGridLines) c.drawLine(l, ly, r, ly, paint);
                c.drawText(fmt(min + (max - min) * k / 4), lx, ly - 2 * dp, text);
            }
            if (a.drawAxisLine) c.drawLine(isLeft ? l : r, t, isLeft ? l : r, b, paint);
        }

        for (LineDataSet s : data.dataSets) {
            int shown = Math.min(s.entries.size(), (int) Math.ceil(s.entries.size() * phaseX));
            if (shown == 0) continue;
            Path path = new Path();
            float px = 0, py = 0;
            for (int i = 0; i < shown; i++) {
                Entry e = s.entries.get(i);
                float x = x(e.getXIndex()), y = y(e.getVal());
                if (i == 0) path.moveTo(x, y);
                else if (s.drawCubic) path.cubicTo((px + x) / 2, py, (px + x) / 2, y, x, y);
                else path.lineTo(x, y);
                px = x;
                py = y;
            }
            if (s.drawFilled) {
                Path fill = new Path(path);
                fill.lineTo(px, b);
                fill.lineTo(x(s.entries.get(0).getXIndex()), b);
                fill.close();
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(s.fillColor);
                paint.setAlpha(s.fillAlpha);
                c.drawPath(fill, paint);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(s.color);
            paint.setStrokeWidth(s.lineWidth * dp);
            c.drawPath(path, paint);
            paint.setStyle(Paint.Style.FILL);
            text.setTextAlign(Paint.Align.CENTER);
            text.setTextSize(9 * dp);
            text.setColor(s.color);
            for (int i = 0; i < shown; i++) {
                Entry e = s.entries.get(i);
                float x = x(e.getXIndex()), y = y(e.getVal());
                if (s.drawCircles) {
                    paint.setColor(s.color);
                    c.drawCircle(x, y, 4 * dp, paint);
                    if (s.drawCircleHole) {
                        paint.setColor(Color.WHITE);
                        c.drawCircle(x, y, 2 * dp, paint);
                    }
                }
                if (s.drawValues) c.drawText(fmt(e.getVal()), x, y - 6 * dp, text);
            }
        }

        if (legend.enabled) {
            text.setTextSize(legend.textSize * dp);
            text.setColor(legend.textColor);
            text.setTextAlign(Paint.Align.LEFT);
            float lx = l, ly = h - pad, box = legend.textSize * dp * 0.8f;
            for (LineDataSet s : data.dataSets) {
                paint.setColor(s.color);
                c.drawRect(lx, ly - box, lx + box, ly, paint);
                lx += box + 4 * dp;
                String label = s.label == null ? "" : s.label;
                c.drawText(label, lx, ly, text);
                lx += text.measureText(label) + 10 * dp;
            }
        }
        if (!description.isEmpty()) {
            boolean placed = !Float.isNaN(descX);
            c.drawText(description, placed ? descX : w - pad, placed ? descY : h - pad, desc);
        }
        if (marker != null && hlSet >= 0 && hlSet < data.dataSets.size() && hlEntry < data.dataSets.get(hlSet).entries.size()) {
            Entry e = data.dataSets.get(hlSet).entries.get(hlEntry);
            marker.refreshContent(e, new Highlight(e.getXIndex(), hlSet));
            int any = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            marker.measure(any, any);
            marker.layout(0, 0, marker.getMeasuredWidth(), marker.getMeasuredHeight());
            c.save();
            c.translate(x(e.getXIndex()) + marker.getXOffset(), y(e.getVal()) + marker.getYOffset());
            marker.draw(c);
            c.restore();
        }
    }

    /** A touch highlights the point nearest to it, which the marker then shows. */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (data == null || slots == 0 || (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE))
            return super.onTouchEvent(ev);
        float best = Float.MAX_VALUE;
        for (int si = 0; si < data.dataSets.size(); si++) {
            java.util.List<Entry> es = data.dataSets.get(si).entries;
            for (int i = 0; i < es.size(); i++) {
                float d = Math.abs(x(es.get(i).getXIndex()) - ev.getX());
                if (d < best) { best = d; hlSet = si; hlEntry = i; }
            }
        }
        invalidate();
        return true;
    }
}
