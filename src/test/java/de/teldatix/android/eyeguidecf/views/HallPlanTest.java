package de.teldatix.android.eyeguidecf.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import de.teldatix.android.eyeguidecf.CatalogueTest;
import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.bau2015.R;
import de.teldatix.android.eyeguidecf.database.ContentDatabaseManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The hall plan and the location and toilet finder. */
public class HallPlanTest extends CatalogueTest {

    private TouchImageView openMap(String uri) throws InterruptedException {
        open(uri);
        // Advances the main looper by 200 ms so that work queued for that span runs before the
        // view is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return (TouchImageView) page().getView().findViewById(R.id.touch_view);
    }

    private static float scaleOf(Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        // MSCALE_X is the horizontal scale of a matrix without rotation or skew.
        return values[Matrix.MSCALE_X];
    }

    /** Two fingers on the view, moved from one span to another. */
    private static void pinch(TouchImageView map, float fromSpan, float toSpan) {
        // Both fingers stay on the centre line, so only their distance changes: pinch(map, 50,
        // 250) starts them at cx-25 and cx+25 and widens the span by 20 px on each of the ten
        // moves, ending at cx-125 and cx+125.
        float cx = map.getWidth() / 2f, cy = map.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(event(t, MotionEvent.ACTION_DOWN, cx, cy, fromSpan, 1));
        // The pointer index, 1, is shifted into the action bits so the event reads as the second
        // finger going down.
        map.dispatchTouchEvent(event(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx, cy, fromSpan, 2));
        for (int step = 1; step <= 10; step++) {
            map.dispatchTouchEvent(event(t + step * 10, MotionEvent.ACTION_MOVE, cx, cy, fromSpan + (toSpan - fromSpan) * step / 10, 2));
        }
        map.dispatchTouchEvent(event(t + 120, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx, cy, toSpan, 2));
        map.dispatchTouchEvent(event(t + 130, MotionEvent.ACTION_UP, cx, cy, toSpan, 1));
    }

    private static MotionEvent event(long time, int action, float cx, float cy, float span, int fingers) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[fingers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers];
        for (int i = 0; i < fingers; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            // Pointer 0 lies span/2 left of the centre and pointer 1 span/2 right of it; with one
            // finger only the left pointer exists.
            coords[i].x = cx + (i == 0 ? -span / 2 : span / 2);
            coords[i].y = cy;
        }
        return MotionEvent.obtain(time, time, action, fingers, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void hallPlanShowsTheStandFittedAndATapOnItOpensItsCompany() throws Exception {
        TouchImageView map = openMap("egcf://hall?id=0&standId=1");
        assertNotNull(map.getDrawable());
        assertEquals(1, map.getSelectedPaths().size());
        // The fitted scale equals the view width over 1000, which means 1000 plan units span the
        // view's width.
        assertEquals(map.getWidth() / 1000f, scaleOf(map.getImageMatrix()), 0.001f);

        // The plan point (125, 125) is taken to lie on stand 1; baseMatrix turns it into view
        // pixels for the tap.
        float[] stand = {125, 125};
        map.baseMatrix.mapPoints(stand);
        // Calling onSingleTapConfirmed directly skips the double-tap wait GestureDetector keeps
        // before it confirms a single tap.
        map.gestureListener.onSingleTapConfirmed(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, stand[0], stand[1], 0));
        settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_companies).performClick();
        settle();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Acme GmbH", picker.getListView().getAdapter().getItem(0));
        shadowOf(picker).clickOnItem(0);
        settle();
        assertEquals("egcf://dbf?pid=101", pageUri());
    }

    @Test
    public void pinchZoomsThePlanWithinItsLimits() throws Exception {
        TouchImageView map = openMap("egcf://hall?id=0");
        float fitted = scaleOf(map.getImageMatrix());

        pinch(map, 50, 250);
        assertTrue(map.currentScale > 1.2f);
        // currentScale is relative to the fitted plan: the image matrix scale is the fitted scale
        // times it.
        assertEquals(fitted * map.currentScale, scaleOf(map.getImageMatrix()), 0.01f);
        for (int i = 0; i < 5; i++) {
            pinch(map, 20, 300);
        }
        // Repeated widening pinches stop at the upper limit of 4; the ten narrowing ones below
        // stop at 1, where the matrix is back at the fitted scale.
        assertEquals(4f, map.currentScale, 0.001f);
        assertFalse(map.isReady());

        for (int i = 0; i < 10; i++) {
            pinch(map, 300, 20);
        }
        assertEquals(1f, map.currentScale, 0.001f);
        assertEquals(fitted, scaleOf(map.getImageMatrix()), 0.001f);
    }

    @Test
    public void locationDialogStoresTheStandWithASpaceInItsName() throws Exception {
        // a stand of the same name in a hall that the hall's name begins
        ContentDatabaseManager.INSTANCE.execute("INSERT INTO STAENDE VALUES (5, 'Hall 10', 'A1')");
        ContentDatabaseManager.INSTANCE.execute("INSERT INTO STAENDE_KARTENELEMENTE_REL VALUES (5, 11)");
        openMap("egcf://hall?id=0");
        menu(R.id.default_menu_location);
        LocationSelectionDialog location = (LocationSelectionDialog) ShadowDialog.getLatestDialog();
        assertEquals(2, location.standAdapter.getItemsCount());
        // Wheel item 1 reads "7", yet confirming it stores stand id 4 as lastLocation and reopens
        // the plan with standId=4 and locationStand=true.
        assertEquals("7", location.standAdapter.getItemText(1));
        location.standWheel.setCurrentItem(1);
        location.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();

        assertEquals("4", EyeGuideCFApp.getInstance().getPrefString("lastLocation"));
        assertEquals("egcf://hall?id=0&standId=4&title=Overview&locationStand=true", pageUri());
    }

    @Test
    public void locationDialogWithoutHallsClosesWhenCancelled() throws Exception {
        // Without any stand-to-map link, the location menu gives a plain AlertDialog, and its
        // Cancel button must dismiss it.
        ContentDatabaseManager.INSTANCE.execute("DELETE FROM STAENDE_KARTENELEMENTE_REL");
        openMap("egcf://hall?id=0");
        menu(R.id.default_menu_location);
        AlertDialog location = (AlertDialog) ShadowDialog.getLatestDialog();
        location.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        settle();
        assertFalse(location.isShowing());
    }

    @Test
    public void toiletFinderOpensTheToiletNearestToTheChosenStand() throws Exception {
        openMap("egcf://hall?id=0");
        menu(R.id.default_menu_location);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        settle();

        menu(R.id.default_menu_find_toilet);
        ShadowDialog.getLatestDialog().findViewById(R.id.toilet_male).performClick();
        settle();
        LocationSelectionDialog location = (LocationSelectionDialog) ShadowDialog.getLatestDialog();
        // With the male button the toilet type is 17; wheel item 0 leads to element 21 and item 1
        // to element 22, so the toilet that opens follows the chosen stand.
        location.standWheel.setCurrentItem(0);
        location.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("egcf://hall?id=0&element=21&toiletType=17", pageUri());

        menu(R.id.default_menu_find_toilet);
        ShadowDialog.getLatestDialog().findViewById(R.id.toilet_male).performClick();
        settle();
        location = (LocationSelectionDialog) ShadowDialog.getLatestDialog();
        location.standWheel.setCurrentItem(1);
        location.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("egcf://hall?id=0&element=22&toiletType=17", pageUri());
    }
}
