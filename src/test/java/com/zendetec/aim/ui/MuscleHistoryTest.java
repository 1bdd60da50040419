/*
 * Checks the muscle detail screen against stored right biceps readings from 100, 40 and 5 days
 * ago, plus one left biceps reading. It covers the dial, the dated list and the graph's ranges.
 * `open` builds the activity and waits for the list adapter, since the rows load after setup.
 * `assertRange` and `circlesDrawn` measure, lay out and draw the graph off screen. `day` formats
 * dates the same way the graph labels them. One test builds a graph in code; another opens a
 * muscle with no rows to check the empty state.
 */
package com.zendetec.aim.ui;

import static com.zendetec.aim.AppTestSupport.runMainLooperUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zendetec.aim.R;
import com.zendetec.aim.data.measurements.MeasurementDbManager;
import com.zendetec.aim.ui.muscle_detail.MuscleDetailActivity;
import com.zendetec.aim.ui.views.GraphView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MuscleHistoryTest {

    private Context mContext;

    @Before
    public void storeRightBicepsHistory() throws Exception {
        // Sign-in clears the singletons kept from earlier tests, so the database written next
        // belongs to this test's application.
        mContext = StoredUser.signIn();
        // Three right biceps readings spread across the one-month, three-month and six-month
        // windows; the left reading is there to check that the other side stays out of the list.
        StoredUser.store(mContext,
                StoredUser.reading("biceps", "r", 100, 14, 100),
                StoredUser.reading("biceps", "r", 120, 12, 40),
                StoredUser.reading("biceps", "r", 140, 9, 5),
                StoredUser.reading("biceps", "l", 80, 20, 5));
    }

    @Test
    public void dialGraphAndDatedListComeFromTheStoredRows() throws Exception {
        MuscleDetailActivity detail = open("biceps", "r");
        assertEquals("Right Biceps", ((TextView) detail.findViewById(R.id.header)).getText().toString());
        // The dial shows the newest reading, scaled.
        assertEquals("96.1", ((TextView) detail.findViewById(R.id.mq_value)).getText().toString());
        // Its scale draws in a locale whose digits are not ASCII too.
        Locale locale = Locale.getDefault();
        // Only the dial's draw runs under the Arabic locale; the finally block restores the old
        // locale even if the draw throws, so later formatting in this and other tests is not
        // affected.
        Locale.setDefault(new Locale("ar"));
        try {
            detail.findViewById(R.id.dial).draw(new Canvas(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)));
        } finally {
            Locale.setDefault(locale);
        }

        ListView list = (ListView) detail.findViewById(R.id.measurements_list_view);
        ListAdapter rows = list.getAdapter();
        // The graph takes row 0 and each of the three right biceps readings takes a row, giving 4;
        // the left reading is not counted.
        assertEquals(4, rows.getCount());
        // Row 1 is the newest reading, from 5 days ago, and its date text begins with the
        // upper-cased month and day.
        View newest = rows.getView(1, null, list);
        assertTrue(((TextView) newest.findViewById(R.id.time_text)).getText().toString()
                .startsWith(day(5).toUpperCase()));
        // The newest raw MQ of 140 is shown scaled as 96.1, next to its 9.0% fat.
        assertEquals("96.1 Muscle Quality   9.0% Body Fat",
                ((TextView) newest.findViewById(R.id.mq_or_fat_percentage_text)).getText().toString());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.graph_texts).getVisibility());

        // Each range starts at its first reading inside it; all runs from the first to the last.
        GraphView graph = (GraphView) rows.getView(0, null, list);
        // The one-month range starts at the reading 5 days ago and ends 30 days later, 25 days
        // ahead. Three months starts 40 days ago and ends 50 ahead, 90 days in all. Six months
        // starts 100 days ago and ends 80 ahead, 180 days in all. All runs from the oldest reading
        // to the newest.
        assertRange(graph, day(5), day(-25));
        detail.findViewById(R.id.three_month_text).performClick();
        assertTrue(detail.findViewById(R.id.three_month_text).isSelected());
        assertRange(graph, day(40), day(-50));
        detail.findViewById(R.id.six_month_text).performClick();
        assertRange(graph, day(100), day(-80));
        detail.findViewById(R.id.all_text).performClick();
        assertRange(graph, day(100), day(5));
    }

    @Test
    public void graphMadeInCodeDrawsBeforeItsDataAndKeepsItsPointOnAModeSwitch() throws Exception {
        // A graph built in code with no measurements must draw without failing and place no
        // points.
        GraphView graph = new GraphView(mContext);
        assertTrue(circlesDrawn(graph).isEmpty());
        graph.setGraphMeasurements(MeasurementDbManager.getInstance(mContext).getGraphMeasurements("biceps", "r"),
                GraphView.Mode.MQ);
        // Switching to fat percentage keeps the one-month window, which still holds only the 5-day
        // reading, so exactly one point is drawn.
        graph.toggleMode(GraphView.Mode.FAT_PERCENTAGE);
        // The one-month window holds one reading, so its fat span is the padding alone.
        List<Float> ys = circlesDrawn(graph);
        assertEquals(1, ys.size());
        // The point's y must fall strictly inside the 200-pixel-high canvas; the message shows the
        // value when it does not.
        assertTrue(String.valueOf(ys.get(0)), ys.get(0) > 0 && ys.get(0) < 200);
    }

    @Test
    public void muscleWithNoRowsShowsTheEmptyState() throws Exception {
        MuscleDetailActivity detail = open("calves", "l");
        // A muscle and side with no stored rows shows "--" on the dial, a single empty-state row
        // in the list, and hides the graph labels.
        assertEquals("--", ((TextView) detail.findViewById(R.id.mq_value)).getText().toString());
        ListView list = (ListView) detail.findViewById(R.id.measurements_list_view);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("No measurements yet", ((TextView) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.empty_text)).getText().toString());
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.graph_texts).getVisibility());
    }

    private MuscleDetailActivity open(String muscle, String side) throws Exception {
        // The MQ toggle extra starts the screen in MQ mode, which the dial and row texts above
        // expect.
        Intent intent = new Intent(mContext, MuscleDetailActivity.class)
                .putExtra(MuscleDetailActivity.EXTRA_MUSCLE, muscle)
                .putExtra(MuscleDetailActivity.EXTRA_SIDE, side)
                .putExtra(MuscleDetailActivity.ARG_MQ_TOGGLE_SELECTED, true);
        final MuscleDetailActivity detail = Robolectric.buildActivity(MuscleDetailActivity.class, intent).setup().get();
        final ListView list = (ListView) detail.findViewById(R.id.measurements_list_view);
        // Waits on the main looper until the list has an adapter, since the rows arrive after
        // setup.
        runMainLooperUntil("the list", () -> list.getAdapter() != null);
        return detail;
    }

    /** The graph's labels for its current range, and a draw of it, which must not fail. */
    private static void assertRange(GraphView graph, String start, String end) {
        assertEquals(start, graph.getStartDate());
        assertEquals(end, graph.getEndDate());
        // Measuring and laying out at 400 by 200 first gives the graph a size, so the draw covers
        // the whole range.
        graph.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        graph.layout(0, 0, 400, 200);
        graph.draw(new Canvas(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888)));
    }

    /** The y of each point that a draw of the graph, 400 by 200, puts on the canvas. */
    private static List<Float> circlesDrawn(GraphView graph) {
        final List<Float> ys = new ArrayList<>();
        graph.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        graph.layout(0, 0, 400, 200);
        // The anonymous canvas records the y of every circle instead of drawing it, and the test
        // counts each one as a plotted point.
        graph.draw(new Canvas(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawCircle(float cx, float cy, float radius, Paint paint) {
                ys.add(cy);
            }
        });
        return ys;
    }

    /**
     * Uses the default locale and time zone with the "MMM dd" pattern; a positive number goes back
     * in time and a negative one goes forward, so day(-25) is 25 days ahead.
     */
    private static String day(int daysAgo) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, -daysAgo);
        return new SimpleDateFormat("MMM dd").format(day.getTime());
    }
}
