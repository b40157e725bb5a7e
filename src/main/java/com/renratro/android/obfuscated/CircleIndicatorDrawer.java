/*
 * Draws one page-indicator dot as two stroked circles, starting from the color, radius and stroke
 * width of the inherited IndicatorStyle. When the given position is a CircleIndicatorState, its
 * selected or unselected values replace those defaults for the matching item index. RTL layouts
 * check different indices than LTR ones.
 */
package com.renratro.android.obfuscated;

import android.graphics.Canvas;
import android.graphics.Paint;

import androidx.annotation.NonNull;

public class CircleIndicatorDrawer extends IndicatorRenderer {

    public Paint strokePaint;

    public CircleIndicatorDrawer(@NonNull Paint paint, @NonNull IndicatorStyle style) {
        super(paint, style);
        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);
    }

    public void drawIndicator(
            @NonNull Canvas canvas,
            @NonNull IndicatorPosition position,
            int itemPosition,
            int x,
            int y
    ) {
        // Any other IndicatorPosition type draws nothing.
        if (!(position instanceof CircleIndicatorState)) {
            return;
        }
        CircleIndicatorState state = (CircleIndicatorState) position;

        int color = style.getNormalColor();
        float radius = style.getRadius();
        int strokeWidth = style.getStrokeWidth();
        int rightIndex = style.getLeftIndex();
        int leftIndex = style.getRightIndex();
        int lastIndex = style.getLastIndex();

        // In RTL, the item at style.getRightIndex() gets the selected values and the item at
        // style.getLeftIndex() gets the unselected ones. In LTR, style.getLeftIndex() is selected
        // and lastIndex is unselected, and if both match, selected wins.
        if (style.isRtl()) {
            if (itemPosition == leftIndex) {
                color = state.getSelectedColor();
                radius = state.getSelectedRadius();
                strokeWidth = state.getSelectedStrokeWidth();
            } else if (itemPosition == rightIndex) {
                color = state.getUnselectedColor();
                radius = state.getUnselectedRadius();
                strokeWidth = state.getUnselectedStrokeWidth();
            }
        } else if (itemPosition == rightIndex) {
            color = state.getSelectedColor();
            radius = state.getSelectedRadius();
            strokeWidth = state.getSelectedStrokeWidth();
        } else if (itemPosition == lastIndex) {
            color = state.getUnselectedColor();
            radius = state.getUnselectedRadius();
            strokeWidth = state.getUnselectedStrokeWidth();
        }

        // The first circle uses the style's stroke width and radius and the second uses the chosen
        // ones, both in the chosen color. For an item that matches no index, the two circles
        // coincide.
        strokePaint.setColor(color);
        strokePaint.setStrokeWidth(style.getStrokeWidth());
        canvas.drawCircle(x, y, style.getRadius(), strokePaint);
        strokePaint.setStrokeWidth(strokeWidth);
        canvas.drawCircle(x, y, radius, strokePaint);
    }
}
