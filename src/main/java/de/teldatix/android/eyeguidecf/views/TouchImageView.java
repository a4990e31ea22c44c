/*
 * Displays a floor-plan bitmap that can be zoomed, panned and tilted, and draws selected stands, a
 * destination and the current location over it. baseMatrix holds the image scale and translation:
 * onMeasure fits the bitmap to the view, and fixTranslation keeps it inside the view.
 * ZoomInRunnable and ZoomOutRunnable read and set its package-private zoom fields. rotateX,
 * rotateY and rotateZ store angles and post redraws through handler. onDraw turns those angles
 * into rotationMatrix with a Camera and composes it with baseMatrix into drawMatrix for all
 * overlays. handleSelection turns a tapped element into a hall chooser, a companies or talks
 * dialog, or a link opened through listener.
 */
package de.teldatix.android.eyeguidecf.views;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.database.MergeCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import de.teldatix.android.eyeguidecf.AppLogger;
import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.activities.BaseActivity;
import de.teldatix.android.eyeguidecf.bau2015.R;
import de.teldatix.android.eyeguidecf.database.ContentDatabaseManager;
import de.teldatix.android.eyeguidecf.data.model.FloorPlan;
import de.teldatix.android.eyeguidecf.data.model.Hall;
import de.teldatix.android.eyeguidecf.fragments.FragmentListener;
import de.teldatix.android.eyeguidecf.util.AppUtils;
import de.teldatix.android.eyeguidecf.util.GeometryUtils;
import de.teldatix.android.eyeguidecf.util.IntentFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class TouchImageView extends ImageView implements StateListener {
    
    /**
     * Paint for every overlay path, set through setPathPaint; onDraw also copies it as the base
     * for the location circle and arrow paints, so it must be set before overlays are drawn.
     */
    private Paint pathPaint;
    Context context;
    /** Current matrix. Recreated on demand. */
    private final Matrix drawMatrix = new Matrix();
    /** The image outline transformed by the base and rotation matrices. */
    private Path transformedOutline;
    /** The path of the image. Transformed by matrix. */
    private Path imageOutline;
    /** Current base matrix. Recreated on demand. Contains currend image scale and translation. */
    final Matrix baseMatrix = new Matrix();
    /** Current rotation matrix */
    final Matrix rotationMatrix = new Matrix();
    /**
     * Created on the constructing thread; rotation and zoom requests post their redraw or
     * animation work through it.
     */
    Handler handler;
    
    int mode = 0;
    
    // Remember some things for zooming
    PointF lastTouch = new PointF();
    PointF startTouch = new PointF();
    
    /**
     * Zoom limits. The zoom runnables clamp view.zoom to this range, and setMaxZoom replaces the
     * upper limit.
     */
    float minScale = 1f;
    float maxScale = 3f;
    /**
     * Compared with 1.0 in onMeasure to decide whether to refit, and with the limits in isReady
     * and isLoading.
     */
    float currentScale = 1f;
    float translateOffset = 0;

    /**
     * Last measured size; fixTranslation uses it as the space the content must fill or be centred
     * in.
     */
    int viewWidth;
    int viewHeight;
    /**
     * Rounded on-screen size of the bitmap after the fit in onMeasure.
     */
    protected float imageDisplayWidth;
    protected float imageDisplayHeight;
    /**
     * Size of the last fit. A change triggers a refit and new zoom buttons, and setImageBitmap
     * zeroes both values to force one.
     */
    int lastWidth;
    int lastHeight;
    
    /**
     * Degrees passed to Camera.rotateZ in onDraw; rotationX and rotationY hold the tilts set by
     * rotateX and rotateY.
     */
    double rotationZ = 0;
    private double rotationX = 0;
    private double rotationY = 0;
    private boolean rotationEnabled = false;
    /**
     * Counted in 90-degree steps, since rotateZ adds orientation times 90. onDraw swaps the X and
     * Y tilts for 1 and 3; rotateX works only for 0 and 2, and rotateY only for 1 and 3.
     */
    private int orientation = 0;
    
    ScaleGestureDetector scaleDetector;
    ZoomGestureListener gestureListener;
    GestureDetector gestureDetector;
    
    ZoomButtons zoomButtons;
    /**
     * Raw list that onDraw casts element by element to MarkerPath; the add methods create it on
     * first use.
     */
    private List selectedPaths;
    private Bitmap arrowBitmap;
    /**
     * Null until setRotationOffset is called; while it is null, rotateZ uses the raw angle without
     * the orientation term.
     */
    private Float rotationOffset;
    String themeId;
    FragmentListener listener;
    List mapPaths;
    private Bitmap pinBitmap;
    private RectF pinBounds;
    /**
     * Scratch array for Matrix.getValues, reused by onDraw and fixTranslation.
     */
    float[] matrixValues;
    private Camera camera;
    boolean active = true;
    Boolean enabled = new Boolean(true);
    /**
     * Reused in onDraw to transform each selected path without changing the stored one.
     */
    private MarkerPath scratchPath;
    private MarkerPath destinationPath;
    private MarkerPath location;
    /**
     * Target zoom kept by ZoomInRunnable and ZoomOutRunnable, which set it before their animation
     * starts.
     */
    Float zoom = 1f;
    /**
     * Decode subsampling factor. Values above 1 shrink the overlay scale by 1/sampleSize in
     * onDraw; 0 and 1 leave it unchanged.
     */
    int sampleSize = 0;
    
    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        super.setClickable(true);
        this.context = context;
        camera = new Camera();
        int resource = R.drawable.pin_75;
        pinBitmap = BitmapFactory.decodeResource(getContext().getResources(), resource);
        handler = new Handler();
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureListener(this));
        gestureListener = new ZoomGestureListener(this);
        gestureDetector = new GestureDetector(gestureListener);
        scratchPath = new MarkerPath();
        pinBounds = new RectF();
        // Nine entries, the size Matrix.getValues fills.
        matrixValues = new float[9];
        // The ImageView copies the matrix, so every edit of baseMatrix is handed on again with
        // setImageMatrix (TouchListener, ZoomStep, onMeasure).
        setImageMatrix(baseMatrix);
        setScaleType(ScaleType.MATRIX);
        arrowBitmap = BitmapFactory.decodeResource(getContext().getResources(),
                   R.drawable.ic_map_arrow);
        setOnTouchListener(new TouchListener(this));
    }
    
    /**
     * Wraps one stand in a list so the companies-or-talks dialog of showMultiChoice also serves a
     * single stand.
     */
    void showPathChoice(Hall item) {
        List items = new ArrayList();
        items.add(item);
        showMultiChoice(items);
    }
    
    /**
     * Lists the maps under hallId. Several maps get a picker, exactly one is opened through
     * listener at once, and none shows nothing. Entries whose map has elements for themeId get a "
     * <--" suffix.
     */
    private void showHallChooser(final String hallId) {
    
            Cursor newCursor = ContentDatabaseManager.INSTANCE.getMapsByParent(hallId);
            newCursor.moveToFirst();
            int elementCount = newCursor.getCount();
            if (elementCount>1) {
                
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle(getContext().getString(R.string.choose_hall));
                String[] items = new String[newCursor.getCount()];
                // Maps each displayed title back to its id for the click listener; two rows with
                // the same displayed title keep only the later id.
                HashMap hashMap = new HashMap();
                for (int i = 0; i < newCursor.getCount(); i++) {
                    // get the additional info        
                    String htitel = AppUtils.getStringColumn(newCursor, "NAME");
                    String hid = AppUtils.getStringColumn(newCursor, "ID");
                    // Counts this hall's map elements for the current theme; a positive count
                    // marks the entry.
                    int tot = ContentDatabaseManager.INSTANCE.countMapElementsForTheme(hid, themeId);
                    if (tot > 0) {
                        htitel = htitel + " <--";
                    }
                    hashMap.put(htitel, hid);
                    items[i] = htitel;
                    newCursor.moveToNext();
                }
    
                builder.setItems(items, new HallPickerClickListener(this, items, hashMap));
    
                builder.setNegativeButton(android.R.string.cancel,
                        new DismissClickListener(this));
                builder.setOnCancelListener(new RedrawCancelListener(this));
                AlertDialog alert = builder.create();
                alert.show();
            } else if (elementCount == 1) {
                // A single map skips the picker: the plan is looked up by hallId and opened as a
                // link, with the theme when themeId is set.
                FloorPlan plan = ContentDatabaseManager.INSTANCE.getMapByElementId(hallId);
                Uri uri = null;
                try {
                    String url = plan.getLabel();
                    if (!TextUtils.isEmpty(themeId)) {
                        uri = IntentFactory.hallThemeUri(plan.getTitle(), url, themeId);
                    } else {
                        uri = IntentFactory.hallUri(plan.getTitle(), "", url, "");
                    }
                } catch (Exception e) {
                    // A failed lookup or URI build is logged, and nothing is opened.
                    AppLogger.logClassError(BaseActivity.class, e);
                }
                if (uri != null) {
                    listener.openLinkWithTracking(uri, false, false);
                }
    
            }
    // Closed after either branch, including when the count is zero.
    newCursor.close();
    }
    /**
     * Collects companies and talks for all given stands through merged cursors. Companies take
     * precedence: with at least one company only companies are listed, and talks are offered only
     * when no stand has any. When both counts are zero no dialog appears, but both cursors are
     * still closed. Null or empty input does nothing.
     */
    private void showMultiChoice(final List paths) {
        String[] items;
        if (paths != null && !paths.isEmpty()) {
            String title = null;
            Cursor[] cursors = new Cursor[paths.size()];
            Cursor[] tCursors = new Cursor[paths.size()];
    
            for (int i = 0; i < paths.size(); i++)
            {
                // One cursor per stand; each MergeCursor presents them back to back in the order
                // of paths.
                cursors[i] = ContentDatabaseManager.INSTANCE.getCompaniesByStandId((((Hall)paths.get(i)).getId().toString()));
                tCursors[i] = ContentDatabaseManager.INSTANCE.getTalksByStandId((((Hall)paths.get(i)).getId().toString()));
            }
            MergeCursor newCursor = new MergeCursor(cursors);
            MergeCursor newTCursor = new MergeCursor(tCursors);
            newCursor.moveToFirst();
            newTCursor.moveToFirst();
            int cnt = newCursor.getCount();
            int tCnt = newTCursor.getCount();
            AlertDialog alert = null;
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            if (cnt > 0) {
                // One entry per row, in the cursor's order, each with its own id.
                items = new String[cnt];
                String[] ids = new String[cnt];
                for (int i = 0; i < cnt; i++) {
                    // get the additional info        
                    items[i] = AppUtils.getStringColumn(newCursor, "NAME");
                    ids[i] = AppUtils.getStringColumn(newCursor, "_id");
                    newCursor.moveToNext();
                }
                title = getContext().getString(R.string.companies_text);
                builder.setTitle(title);
                // The listener receives ids in the same order as items, so dialog index i maps to
                // ids[i].
                builder.setItems(items, new CompanyClickListener(this, ids));
            } else if (tCnt > 0) {
                final String[] titles = new String[tCnt];
                String[] rowIds = new String[tCnt];
                // Indices are sorted instead of the arrays so each title stays paired with its row
                // id: titles [B, A] with ids [7, 9] give order [1, 0], items [A, B] and ids [9,
                // 7].
                Integer[] order = new Integer[tCnt];
                for (int i = 0; i < tCnt; i++) {
                    // get the additional info        
                    titles[i] = AppUtils.getStringColumn(newTCursor, "TITEL");
                    rowIds[i] = AppUtils.getStringColumn(newTCursor, "_id");
                    order[i] = i;
                    newTCursor.moveToNext();
                }
                // Only talk titles are sorted alphabetically; each keeps its own id.
                Arrays.sort(order, new Comparator<Integer>() {
                    @Override
                    public int compare(Integer a, Integer b) {
                        return titles[a].compareTo(titles[b]);
                    }
                });
                items = new String[tCnt];
                String[] ids = new String[tCnt];
                for (int i = 0; i < tCnt; i++) {
                    items[i] = titles[order[i]];
                    ids[i] = rowIds[order[i]];
                }
                title = getContext().getString(R.string.talks_text);
                builder.setTitle(title);
                builder.setItems(items, new TalkClickListener(this, ids));
            }
            builder.setNegativeButton(android.R.string.cancel,
                    new DismissClickListener(this));
            builder.setOnCancelListener(new RedrawCancelListener(this));
            if (tCnt > 0 || cnt > 0) {
                alert = builder.create();
                alert.show();
            }
            newCursor.close();
            newTCursor.close();
        }
    }
    
    
    /**
     * Computes the translation that keeps the content within the available size.
     * 
     * @param translation the current translation
     * @param top one edge of the content
     * @param bottom the opposite edge of the content
     * @param h the available size
     * @return the corrected translation
     */
    
    final float computeTranslation(float translation, float top, float bottom,
            float h) {
        // The edges may arrive in either order; swapping them keeps diff non-negative.
        if (top > bottom) {
            float tmp = top;
            top = bottom;
            bottom = tmp;
        }
        // The size of the content
        float diff = bottom - top;
        // Examples with h 1000: content 0..600 gives 200 whatever the input. Content 0..2000 gives
        // 0 with translation 100, -1000 with -1500, and keeps -500 as it is.
        if (diff < h) {
            // Center the content within the screen
            translation = (h - diff) * 0.5f;
        } else if (diff == h) {
            // Content fits exactly
            translation = 0;
        } else if (top + translation > 0) {
            // Content is too high. Scroll so content top is at edge
            translation = -top;
        } else if (bottom + translation < h) {
            // Content is too low. Scroll so content bottom is at edge
            translation = h - bottom;
        }
        return translation;
    }
    /**
     * Moves baseMatrix so that, on each axis, the scaled bitmap either fills the view or is
     * centred in it, using computeTranslation per axis. Only the matrix changes; this method
     * neither calls setImageMatrix nor invalidates.
     */
    final void fixTranslation() {
        // Without a bitmap there is nothing to keep in the view.
        if (getDrawable() == null) {
            return;
        }
        // The lock turns reading the values and applying the correction into one step for any code
        // that also locks baseMatrix.
        synchronized (baseMatrix) {
            baseMatrix.getValues(matrixValues);
        float origTransX = matrixValues[Matrix.MTRANS_X];
        float origTransY = matrixValues[Matrix.MTRANS_Y];
        RectF dest = new RectF(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
        // Removing the current translation gives the content's extent at zero offset, which is
        // what computeTranslation expects for top and bottom.
        Matrix detachedMatrix = new Matrix(baseMatrix);
        detachedMatrix.postTranslate(-origTransX, -origTransY);
        detachedMatrix.mapRect(dest);
        float transX = 0, transY = 0;
        transX = computeTranslation(origTransX, dest.left, dest.right,
                   viewWidth);
        transY = computeTranslation(origTransY, dest.top, dest.bottom,
                           viewHeight);
        // Only the difference is post-applied, so the scale and the other matrix terms stay as
        // they are.
        if (transX != origTransX || transY != origTransY) {
            baseMatrix.postTranslate(transX - origTransX, transY
                           - origTransY);
        }
        }
    }
    /**
     * When an offset is set, the angle gains orientation times 90 plus rotationOffset: angle 20,
     * orientation 1 and offset 10 give 120. Changes of 0.1 degree or less are dropped without a
     * redraw, and nothing happens while rotation is disabled.
     */
    public void rotateZ(double angle) {
        if (rotationEnabled) {
            if (rotationOffset != null) {
                angle+=(orientation*90f)+rotationOffset+0f;
            }
            if (Math.abs(angle - rotationZ) > 0.1f) {
                rotationZ = angle;
                handler.post(new RotateZRedrawRunnable(this));
            }
        }
    }
    /**
     * Appends to the overlay list, creating it on first use. Duplicates are kept and drawn twice,
     * and no redraw is requested.
     */
    public void addSelectedPath(final MarkerPath path) {
        if (selectedPaths == null) {
            selectedPaths = new ArrayList();
        }
        selectedPaths.add(path);
    }

    /**
     * Takes effect on the next rotateZ call; no redraw is posted here.
     */
    public void setRotationOffset(Float rotationOffset, int orientation) {
        this.rotationOffset = rotationOffset;
        this.orientation = orientation;
    }

    /**
     * Article "3" treats standuid as a hall id and opens the hall chooser. Any other value parses
     * standuid as an int, so a non-numeric id throws NumberFormatException. The stands found then
     * decide the result: none shows a toast, one is handled by its talks and companies, and
     * several go to showMultiChoice.
     */
    public void handleSelection(String standuid,
            String article) {
        if ("3".equals(article)) {
            showHallChooser(standuid);
        } else {
            List paths = ContentDatabaseManager.INSTANCE.getStandsByElement(Integer.parseInt(standuid));
            if (paths.isEmpty()) {
                Toast.makeText(getContext(), R.string.no_info_text, Toast.LENGTH_SHORT).show();
            } else if (1 == paths.size()) {
                // single stand
                Hall singleStand = (Hall)paths.get(0);
                Uri hallUri = null;
                // Talks only open the stand's talks. Companies only list the companies.
                // Both shows a companies or talks dialog. Neither shows a "no sessions" notice.
                if (singleStand.hasTalks() && !singleStand.hasCompanies()) {
                    try {
                        hallUri = IntentFactory.talkAtStandUri(singleStand.getId().toString(), singleStand.getName());
                    } catch (Exception e) {
                        AppLogger.logClassError(BaseActivity.class, e);
                    }
                } else if (!singleStand.hasTalks() && singleStand.hasCompanies()) {
                    
                    showPathChoice(singleStand);
                } else if (singleStand.hasTalks() && singleStand.hasCompanies()) {
                    // Lets the user pick companies or talks. Each button listener gets the dialog
                    // so it can dismiss it, and a button missing from the layout is left unwired.
                    final Dialog dialog = new Dialog(getContext(), R.style.DialogWhite);
                    LayoutInflater inflater = LayoutInflater.from(getContext());
                    View view = inflater.inflate(R.layout.dialog_choose_stand_talk_company, null);
                    Button button = (Button)view.findViewById(R.id.dialog_companies);
                    if (button != null) {
                        button.setOnClickListener(new CompaniesButtonListener(this, singleStand, dialog));
                    }
                    button = (Button)view.findViewById(R.id.dialog_talks);
                    if (button != null) {
                        button.setOnClickListener(new TalksButtonListener(this, singleStand, dialog));
                    }
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.setTitle(singleStand.getName());
                    dialog.setCancelable(true);
                    dialog.setContentView(view);
                    dialog.show();
                } else {
                    // Neither talks nor companies: a plain notice titled with the stand's
                    // getHall() value.
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle(((Hall)paths.get(0)).getHall());
                    builder.setMessage(EyeGuideCFApp.getInstance().getString(R.string.no_sessions)).setPositiveButton("OK", 
                new DismissClickListener(this));
                    builder.show();
                }
                // Set for a stand with talks only: its talks open.
                if (hallUri != null) {
                    listener.openLinkWithTracking(hallUri, false, false);
                }
            } else {
                // multiple stands
                showMultiChoice(paths);
            }
        }
        
        
    }

    /**
     * Appends every entry, creating the list on first use; entries must be MarkerPath, because
     * onDraw casts them.
     */
    public void addSelectedPaths(List paths) {
        if (selectedPaths == null) {
            selectedPaths = new ArrayList();
        }
        selectedPaths.addAll(paths);
    }

    /**
     * Disabling zeros all three angles and posts one redraw. Enabling only allows later rotate
     * calls to take effect.
     */
    public void setRotationEnabled(boolean value) {
        this.rotationEnabled = value;
        if (!value) {
            rotationZ = 0;
            rotationX = 0;
            rotationY = 0;
            handler.post(new ResetRedrawRunnable(this));
        }
    }
    /**
     * True unless currentScale is within 0.01 of maxScale.
     */
    @Override
    public boolean isReady() {
        return !(Math.abs(currentScale - maxScale) < 0.01f);
    }
    /**
     * True unless currentScale is within 0.01 of minScale.
     */
    @Override
    public boolean isLoading() {
        return !(Math.abs(currentScale - minScale) < 0.01f);
    }
    /**
     * Works only for orientations 0 and 2, and orientation 2 flips the sign. The stored tilt is
     * the negated angle scaled by 60/90: 45 stores -30, or 30 under orientation 2.
     */
    public void rotateX(double angle) {
        if (rotationEnabled && (orientation != 1 && orientation != 3)) {
            if (orientation == 2) {
                angle *= -1;
            }
            if (Math.abs(angle - rotationX) > 0.1f) {
                rotationX = -angle*(1.0/90.0)*60.0;
                handler.post(new RotateXRedrawRunnable(this));
            }
        }
    }
    /**
     * Posts one zoom-in step of factor 1.6, clamped to maxScale.
     */
    @Override
    public void reload() {
        handler.post(new ZoomInRunnable(this));
    }
    /**
     * Works only for orientations 1 and 3, with the same scaling as rotateX: 90 stores -60.
     */
    public void rotateY(double angle) {
        if (rotationEnabled && (orientation != 0 && orientation != 2)) {
            if (Math.abs(angle - rotationY) > 0.1f) {
                rotationY = -angle*(1.0/90.0)*60.0;
                handler.post(new RotateYRedrawRunnable(this));
            }
        }
    }
    /**
     * Posts one zoom-out step of factor 0.625, clamped to minScale.
     */
    @Override
    public void clear() {
        handler.post(new ZoomOutRunnable(this));
    }
    @Override
    public void refresh() {
        invalidate();
    }
    /**
     * @return the mapPaths
     */
    public List getMapPaths() {
        return mapPaths;
    }
    /**
     * @return the selectedPaths
     */
    public List getSelectedPaths() {
        return selectedPaths;
    }
    /**
     * Besides requesting a redraw, refreshes transformedOutline as the bitmap outline mapped by
     * baseMatrix and then by rotationMatrix as the last onDraw left it. This is skipped until
     * setImageBitmap has built the outline.
     */
    @Override
    public void invalidate() {
        super.invalidate();
        if (imageOutline != null) {
            Matrix m = new Matrix(baseMatrix);
            m.postConcat(rotationMatrix);
            imageOutline.transform(m, transformedOutline);
        }
    }
    @Override
    public void onDraw(Canvas canvas) {
        BitmapDrawable drawable = (BitmapDrawable) getDrawable();
        // Without a live bitmap nothing is drawn, overlays included.
        if (drawable == null || drawable.getBitmap() == null || drawable.getBitmap().isRecycled()) {
            return;
        }
        // Draw image canvas
        baseMatrix.getValues(matrixValues);
        // Overlays are scaled by the matrix scale times 1/sampleSize: scale 2 with sampleSize 4
        // gives s 0.5.
        float sampleScale = sampleSize > 1 ? (1f/(float)sampleSize) : 1f;
        float s = matrixValues[Matrix.MSCALE_X]* sampleScale;
        float xt = matrixValues[Matrix.MTRANS_X];
        float yt = matrixValues[Matrix.MTRANS_Y];
    
        camera.save();
        // Orientations 1 and 3 swap which stored tilt drives which camera axis.
        if (orientation == 1 || orientation == 3) {
            camera.rotateX((float)rotationY);    
            camera.rotateY((float)rotationX);
        } else {
            camera.rotateX((float)rotationX);    
            camera.rotateY((float)rotationY);
        }
        camera.rotateZ((float)rotationZ);
        camera.getMatrix(rotationMatrix);
        // Centres the 3D rotation on the view: the centre moves to the origin, the rotation
        // applies, and the centre moves back.
        rotationMatrix.preTranslate(-0.5f*getWidth(), -.5f*getHeight());
        rotationMatrix.postTranslate(.5f*getWidth(), .5f*getHeight());
        
        // drawMatrix maps overlay path coordinates to the screen: scale s, then the base
        // translation, then the rotation.
        drawMatrix.reset();
        drawMatrix.setScale(s, s);
        drawMatrix.postTranslate(xt, yt);
        drawMatrix.postConcat(rotationMatrix);
        canvas.save();
        // The canvas gets only rotationMatrix, because super.onDraw applies the image matrix
        // itself.
        canvas.concat(rotationMatrix);
        super.onDraw(canvas);
        canvas.restore();
        camera.restore();
        // Draw pins on the selected paths
        if (selectedPaths != null && !selectedPaths.isEmpty()) {
            Iterator i = selectedPaths.iterator();
            while (i.hasNext()) {
                MarkerPath path = (MarkerPath) i.next();
                pinBounds.setEmpty();
                // Pins scale with the map but stay between half and full size: s 0.3 gives 0.5,
                // and s 2 gives 1.
                float pinScale = Math.min(1.0f, Math.max(.5f, s));    
                pinBounds.set(0, 0, pinScale * pinBitmap.getWidth(), pinScale * pinBitmap.getHeight());
                float[] centroidDraw = GeometryUtils.getCentroid(path.getClosedPoints(), path.getClosedPoints().length);
                drawMatrix.mapPoints(centroidDraw);
                // Places the pin so its bottom centre sits on the path's centroid.
                pinBounds.offsetTo(centroidDraw[0] - pinBounds.width() * 0.5f, centroidDraw[1] - pinBounds.height());
                scratchPath.reset();
                scratchPath.addPath(path);
                scratchPath.transform(drawMatrix);
                canvas.drawPath(scratchPath, pathPaint);
                canvas.drawBitmap(pinBitmap, null, pinBounds, null);
            }
        }
        if (destinationPath != null) {
            // Copied so the stored destination path keeps its own coordinates.
            Path dPath = new Path(destinationPath);
            dPath.transform(drawMatrix);
            canvas.drawPath(dPath, pathPaint);
        }
        // Draw the current location with an arrow pointing to the destination
        if (location != null) {
            Path pPath = new Path(location);
            float angle = 0;
            float[] centroidDraw = GeometryUtils.getCentroid(location.getClosedPoints(), location.getClosedPoints().length);
            drawMatrix.mapPoints(centroidDraw);
            // Without a destination the arrow keeps angle 0.
            if (destinationPath != null) {
                float[] targetDraw = GeometryUtils.getCentroid(destinationPath.getClosedPoints(), destinationPath.getClosedPoints().length);
                drawMatrix.mapPoints(targetDraw);
                angle = GeometryUtils.getAngle(centroidDraw[0], centroidDraw[1], targetDraw[0], targetDraw[1]);
            }
            if (arrowBitmap != null) {
                
                int height = arrowBitmap.getHeight();
                int width = arrowBitmap.getWidth();
                Matrix arrowMap = new Matrix();
                // Rotates the arrow about its own centre, then centres it on the location.
                arrowMap.postRotate(angle, 0.5f * width, 0.5f * height);
                arrowMap.postTranslate(centroidDraw[0] - 0.5f * width, centroidDraw[1] - 0.5f * height);
                Paint circlePaint = new Paint(pathPaint);
                circlePaint.setColor(Color.BLUE);
                circlePaint.setAlpha(80);
                // A translucent blue disc of radius 32, with an opaque ring at radius 33, marks
                // the location.
                canvas.drawCircle(centroidDraw[0], centroidDraw[1], 32.0f, circlePaint);
                circlePaint.setStyle(Paint.Style.STROKE);
                circlePaint.setAlpha(255);
                circlePaint.setStrokeWidth(2.5f);
                canvas.drawCircle(centroidDraw[0], centroidDraw[1], 33.0f, circlePaint);
                Paint paint = new Paint(pathPaint);
                paint.setAlpha(255);
                canvas.drawBitmap(arrowBitmap, arrowMap, paint);
                
            }
        }
        // Zoom buttons are drawn last, over every overlay.
        if (zoomButtons != null) {
            zoomButtons.draw(canvas);
        }
    }
    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        viewWidth = MeasureSpec.getSize(widthSpec);
        viewHeight = MeasureSpec.getSize(heightSpec);
        //
        // Set view dimensions
        //
        if ((lastWidth != viewWidth || lastHeight != viewHeight) && viewWidth != 0 && viewHeight!=0) {
            lastHeight = viewHeight;
            lastWidth = viewWidth;
            zoomButtons = new ZoomButtons(this, context, viewHeight, viewWidth);
        //
        // Not zoomed: center and scale the image to fit the screen
        //
            if (currentScale == 1.0f) {
                // Fit to screen, scale up to fill
                final Drawable drawable = getDrawable();
                // Without an intrinsic size the fit is skipped and fixTranslation is not reached.
                // lastWidth and lastHeight are already updated, so no refit follows until the size
                // changes again or setImageBitmap resets them.
                if (drawable == null || drawable.getIntrinsicWidth() == 0
                        || drawable.getIntrinsicHeight() == 0) {
                    return; // nothing to measure
                }
                int drawableWidth = drawable.getIntrinsicWidth();
                int drawableHeight = drawable.getIntrinsicHeight();
                // Compute the scale
                float scale = Math.min((float) viewWidth / (float) drawableWidth,
                        (float) viewHeight / (float) drawableHeight);
                // Example: view 1000x500 and bitmap 2000x2000 give scale min(0.5, 0.25) = 0.25, a
                // 500x500 image, and a translation of (250, 0).
                baseMatrix.setScale(scale, scale);
                float heightDiff = viewHeight - drawableHeight * scale;
                float widthDiff = viewWidth - drawableWidth * scale;
                baseMatrix.postTranslate(widthDiff / 2, heightDiff / 2);
                imageDisplayWidth = Math.round(drawableWidth * scale);
                imageDisplayHeight = Math.round(drawableHeight * scale);
                setImageMatrix(baseMatrix);
    
                invalidate();
            }
            // Runs on every size change, zoomed or not, to pull the image back into the new
            // bounds.
            fixTranslation();
        }
    
    }
    /**
     * Neither this nor setLocation requests a redraw; the change shows on the next draw.
     */
    public void setDestinationPath(final MarkerPath path) {
        destinationPath = path;
    }
    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // The outline is the bitmap's intrinsic rectangle, which invalidate maps to the screen.
        // The refit in onMeasure happens only while currentScale is still 1; otherwise only
        // fixTranslation runs.
        imageOutline = new Path();
        imageOutline.lineTo((int)getDrawable().getIntrinsicWidth(), 0);
        imageOutline.lineTo((int)getDrawable().getIntrinsicWidth(), (int)getDrawable().getIntrinsicHeight());
        imageOutline.lineTo(0, (int)getDrawable().getIntrinsicHeight());
        imageOutline.lineTo(0, 0);
        imageOutline.close();
        transformedOutline = new Path();
        // The next measure fits the new bitmap to the view.
        lastWidth = 0;
        lastHeight = 0;
        requestLayout();
    
    }
    public void setListener(FragmentListener listener) {
        this.listener = listener;
    }
    public void setLocation(final MarkerPath path) {
        location = path;
    
    }
    public void setMapPaths(final List paths) {
        // A null or empty list is accepted and only logged.
        mapPaths = paths;
        invalidate();
        if (paths == null || paths.isEmpty()) {
            AppLogger.logWarning("mapPaths is empty");
        }
    }
    /**
     * @param maxZoom the maximum zoom
     */
    public void setMaxZoom(float maxZoom) {
        // Later zoom steps clamp to the new value.
        maxScale = maxZoom;
    }
    public void setPathPaint(final Paint paint) {
        pathPaint = paint;
    }
    /**
     * @param sampleSize the sampleSize to set
     */
    public void setSampleSize(int sampleSize) {
        this.sampleSize = sampleSize;
        AppLogger.logInfo("setSampleSize " + sampleSize);
    }
    public void setSelectedPaths(final List paths) {
        // Null becomes a new empty list. A given list is kept by reference, so later changes to it
        // show on the next draw.
        selectedPaths = paths == null ? new ArrayList() : paths;
    }
    public void setThemeId(String themeId) {
        this.themeId = themeId;
    }
}
