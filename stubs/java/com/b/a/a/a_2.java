/*
 * Stand-in for the section index bar of an outside indexed-list library, which reaches this code
 * only under the obfuscated name com.b.a.a.a (members a(..), b(), onAction()). Once shown, it draws
 * the adapter's sections in a bar at the right edge of the list; touching the bar jumps the list to
 * the touched section.
 */
package com.b.a.a;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

public class a_2 {

    private final ListView listView;
    private final float density;
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private SectionIndexer indexer;
    private Object[] sections;
    private RectF bar;
    private boolean shown;

    public a_2(Context context, ListView listView) {
        this.listView = listView;
        density = context.getResources().getDisplayMetrics().density;
        barPaint.setColor(0x40000000);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
        a(listView.getAdapter());
    }

    /** Draws the bar with the section names while it is shown. */
    public void a(Canvas canvas) {
        if (!shown || bar == null || sections == null || sections.length == 0) {
            return;
        }
        canvas.drawRoundRect(bar, 5 * density, 5 * density, barPaint);
        float step = bar.height() / sections.length;
        for (int i = 0; i < sections.length; i++) {
            canvas.drawText(String.valueOf(sections[i]), bar.centerX(), bar.top + step * i + (step + textPaint.getTextSize()) / 2, textPaint);
        }
    }

    /** Places the bar along the right edge of a list of the new size. */
    public void a(int w, int h, int oldw, int oldh) {
        float margin = 10 * density;
        bar = new RectF(w - margin - 20 * density, margin, w - margin, h - margin);
    }

    /** Returns true when the touch fell on the shown bar and moved the list. */
    public boolean a(MotionEvent event) {
        if (!shown || bar == null || indexer == null || sections == null || sections.length == 0) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_UP || !bar.contains(event.getX(), event.getY())) {
            return false;
        }
        int section = (int) ((event.getY() - bar.top) / (bar.height() / sections.length));
        section = Math.max(0, Math.min(sections.length - 1, section));
        listView.setSelection(indexer.getPositionForSection(section));
        return true;
    }

    /** Takes the sections of an adapter that is a SectionIndexer. */
    public void a(Adapter adapter) {
        indexer = adapter instanceof SectionIndexer ? (SectionIndexer) adapter : null;
        sections = indexer != null ? indexer.getSections() : null;
    }

    /** Hides the bar. */
    public void b() {
        shown = false;
        listView.invalidate();
    }

    /** Shows the bar. */
    public void onAction() {
        shown = true;
        listView.invalidate();
    }
}
