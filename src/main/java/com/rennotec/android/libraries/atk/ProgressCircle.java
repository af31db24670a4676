/*
 * Draws a circular progress indicator. A thin outline arc and a thick ring arc sweep clockwise
 * from the top in proportion to progress/max, around a dark disc showing the whole-number
 * percentage. onDraw first sizes the label so the thick ring keeps a usable width. It then draws
 * the outline arc and edge lines when progress is positive, followed by the thick arc, the disc
 * and the text. max and progress are volatile, but nothing here redraws when they change.
 */
package com.rennotec.android.libraries.atk;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.Locale;

public class ProgressCircle extends View  {
    public ProgressCircle(Context context, AttributeSet attrs) {
        super(context, attrs);

        strokePaint = new Paint();
        strokePaint.setColor(Color.BLACK);
        strokePaint.setAlpha(200);
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(3);

        progressPaint = new Paint();
        progressPaint.setColor(Color.WHITE);
        progressPaint.setAlpha(200);
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);

        backgroundPaint = new Paint();
        backgroundPaint.setColor(Color.BLACK);
        backgroundPaint.setAlpha(200);
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStyle(Paint.Style.FILL);

        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setAntiAlias(true);
        textPaint.setSubpixelText(true);
        textPaint.setStyle(Paint.Style.STROKE);
        // Text starts at 2.5 times the default size; onDraw can only shrink it, and each shrink
        // lasts for later draws.
        textPaint.setTextSize(textPaint.getTextSize() * 2.50f);
        textPaint.setTextAlign(Paint.Align.CENTER);

        max = 100;
        progress = 0;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // The cast avoids integer division; for example, progress 40 of max 100 gives 0.4, a
        // 144-degree sweep.
        final float progressRatio = ((float)progress) / max;
        final int height = getHeight(), width = getWidth();
        final float centerX = width/2.0f, centerY = height/2.0f;
        // The radius is inset by half the stroke so the 3 px outline stays inside the view; a 200
        // by 300 view gives 100 - 1.5 = 98.5.
        final float radius = Math.min(width, height)/2.0f - strokePaint.getStrokeWidth()/2.0f;
        float progressStrokeRadius;
        textPaint.getTextBounds("100%", 0, 4, textBounds);
        // Shrinks the text by a quarter until the ring between hub and outline is at least 20 px
        // thick or the label stops getting narrower; a hub of width 60 in radius 98.5 leaves 64.5.
        int previousTextWidth;
        while ((progressStrokeRadius = radius - (textBounds.width()/2.0f + 4.0f)) < 20.0f) {
            previousTextWidth = textBounds.width();
            textPaint.setTextSize(textPaint.getTextSize()*0.75f);
            textPaint.getTextBounds("100%", 0, 4, textBounds);
            // Without this exit, the loop would never end in a view too small to leave a 20 px
            // ring at any text size.
            if (textBounds.width() >= previousTextWidth) {
                progressStrokeRadius = radius - (textBounds.width()/2.0f + 4.0f);
                break;
            }
        }

        if (progressRatio > 0) {
            arcBounds.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
            // 270 degrees is the top in Android's clockwise angles, so the arc grows clockwise
            // from twelve o'clock.
            canvas.drawArc(arcBounds, 270.0f, progressRatio * 360.0f, false, strokePaint);
            // Marks the start of the sweep with a radial line from the disc's edge out past the
            // outline.
            canvas.drawLine(centerX, centerY - (textBounds.width()/2.0f + 4.0f), centerX, centerY - radius - strokePaint.getStrokeWidth()/2.0f, strokePaint);

            canvas.save();
            canvas.translate(centerX, centerY);
            // Rotating about the center lets the same vertical line mark the end of the sweep, and
            // restore keeps the rotation off later drawing.
            canvas.rotate(progressRatio * 360.0f);
            canvas.drawLine(0, -(textBounds.width()/2.0f + 4.0f), 0, -radius - strokePaint.getStrokeWidth()/2.0f, strokePaint);
            canvas.restore();
        }

        // The stroke width equals the ring's thickness and the arc runs along its midline, so the
        // band spans from the disc edge to the outline; radius 98.5 and width 64.5 put the midline
        // at 66.25.
        progressPaint.setStrokeWidth(progressStrokeRadius);
        arcBounds.set(centerX - (radius - progressStrokeRadius/2.0f), centerY - (radius - progressStrokeRadius/2.0f), centerX + (radius - progressStrokeRadius/2.0f), centerY + (radius - progressStrokeRadius/2.0f));
        canvas.drawArc(arcBounds, 270.0f, progressRatio * 360.0f, false, progressPaint);

        // Background
        arcBounds.set(centerX - (textBounds.width()/2.0f + 4.0f), centerY - (textBounds.width()/2.0f + 4.0f), centerX + (textBounds.width()/2.0f + 4.0f), centerY + (textBounds.width()/2.0f + 4.0f));
        // A full sweep with fill style paints a solid disc, drawn after the ring so the label sits
        // on top.
        canvas.drawArc(arcBounds, 270.0f, 360.0f, false, backgroundPaint);
        // The percentage is truncated, so 0.999 shows 99%. The baseline is moved down by half the
        // measured height of "100%" to center the text vertically.
        canvas.drawText(String.format(Locale.US, "%d%%", (int)(progressRatio*100)), centerX, centerY + textBounds.height()/2.0f, textPaint);
    }

    public final Paint strokePaint;
    public final Paint progressPaint;
    public final Paint backgroundPaint;
    public final Paint textPaint;
    public final Rect textBounds = new Rect();
    public final RectF arcBounds = new RectF();
    public volatile int max;
    public volatile int progress;
}
