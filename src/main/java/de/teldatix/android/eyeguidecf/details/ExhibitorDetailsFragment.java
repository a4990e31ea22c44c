/*
 * Shows one exhibitor's detail page: it resolves the company from the persistent id in the
 * incoming uri, binds the layout's widgets, then fills them in two steps. createContentView
 * inflates the layout and calls loadExhibitor, then the preload hook queries talks, themes and
 * brands and hands talk and theme rows to a Handler for attaching. onPreloadComplete adds the
 * brand rows, logo, buttons, info HTML, notes and gallery. onClick and createDialog route taps to
 * phone, mail, map, hall, product and parent links, and offer the stand and material-group choices
 * as dialogs chosen by numeric id. The products cursor opened after preload is read again by
 * onClick and closed in onHide.
 */
package de.teldatix.android.eyeguidecf.details;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.teldatix.android.eyeguidecf.AppLogger;
import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.FileStorage;
import de.teldatix.android.eyeguidecf.bau2015.R;
import de.teldatix.android.eyeguidecf.database.ContentDatabaseManager;
import de.teldatix.android.eyeguidecf.data.model.Attachment;
import de.teldatix.android.eyeguidecf.data.model.Brand;
import de.teldatix.android.eyeguidecf.data.model.EntityKey;
import de.teldatix.android.eyeguidecf.data.model.Company;
import de.teldatix.android.eyeguidecf.data.model.FloorPlan;
import de.teldatix.android.eyeguidecf.data.model.Hall;
import de.teldatix.android.eyeguidecf.data.model.Section;
import de.teldatix.android.eyeguidecf.data.model.Talk;
import de.teldatix.android.eyeguidecf.util.Analytics;
import de.teldatix.android.eyeguidecf.util.AppUtils;
import de.teldatix.android.eyeguidecf.util.CalendarUtils;
import de.teldatix.android.eyeguidecf.util.IntentFactory;
import de.teldatix.android.eyeguidecf.util.ListItemHolder;
import de.teldatix.android.eyeguidecf.views.EyeGuideCFGallery;
import de.teldatix.android.eyeguidecf.views.listeners.GalleryItemClickListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ExhibitorDetailsFragment extends NoteDetailBase implements
        View.OnClickListener {

    /**
     * Sections the company belongs to, filled in preload and read in onPreloadComplete, where
     * exactly one entry can become the theme name label.
     */
    private List themes;

    /**
     * Talks given by this company, queried by its title in preload; each becomes a row with a name
     * button and a time button.
     */
    private List talks;

    /**
     * Sections listed by the material-group dialog (id 9); the button that opens it is shown only
     * when this list is non-empty.
     */
    List matGroups;

    /**
     * Opened in onPreloadComplete, read again by onClick for the products button, and closed in
     * onHide if still open.
     */
    private Cursor productsCursor;

    private List brands;

    /**
     * Stays null when the uri carries no persistent id or no company matches it, and then
     * loadExhibitor binds no widgets. MapsClickListener reads the address from it directly.
     */
    Company exhibitor = null;

    private TextView themeNameView;

    private ImageView logoView;

    private Button webButton;

    private Button emailButton;

    private Button addressButton;

    private Button phoneButton;

    private Button hallButton;

    private Button parentButton;

    private Button matGroupButton;

    private Button productsButton;

    private Button faxButton;

    private Button extResButton;

    private Button locationButton;

    private Button appointmentButton;

    private Attachment attachment;

    private WebView companyInfoView;

    private ImageView addContactIcon;

    private final String remindShareKey = "remindShare";

    boolean autoShow = true;

    /**
     * Set to true only by the location button, just before it opens the stand chooser (dialog 18);
     * the hall button opens the same dialog without setting it.
     */
    boolean pendingHallSelection = false;

    /**
     * Created in createContentView, so it posts to that thread's looper; preload uses it to attach
     * talk and theme rows and to show their containers.
     */
    private Handler handler;


    /**
     * Reads the persistent id and the highlight term from uri, loads the matching company and
     * binds the layout's widgets to fields. Widgets are bound only when a company was found, so
     * the later steps that use them need exhibitor to be non-null.
     */
    private void loadExhibitor() {
        String id = null;
        if (uri != null) {
            id = uri.getQueryParameter(EyeGuideCFApp.getInstance().uriParamPersistentId);
            searchTerm = uri.getQueryParameter(EyeGuideCFApp.getInstance().uriParamWordHighlight);
        }
        if (!TextUtils.isEmpty(id)) {
            this.exhibitor = ContentDatabaseManager.INSTANCE
                    .getCompanyByPersistentId(id);
        }
        // processUri runs whether or not a company was found.
        processUri(uri);
        if (exhibitor != null) {
            currentNote = exhibitor;
            // A content id supplied by the uri wins; only an empty one falls back to the company's
            // splash id.
            if (TextUtils.isEmpty(contentId))
                contentId = exhibitor.getSplashId();
            listener.openUrl(contentId, tracked);
            // Tracking is skipped when noFooter is set, and a failure inside analytics is only
            // logged, so it cannot stop the page from loading.
            if (!noFooter) {
                try {
                    Analytics.getInstance().trackExhibitor(this.exhibitor);
                } catch (Exception e) {
                    AppLogger.logException(e);
                }
            }
            this.logoView = (ImageView) rootView
                    .findViewById(R.id.exhibitor_details_logo_iv);
            locationButton = (Button) rootView
                    .findViewById(R.id.exhibitor_details_set_location_bt);
            hallButton = (Button) rootView
                    .findViewById(R.id.exhibitor_details_halbt);
            actionButton = (Button) rootView
                    .findViewById(R.id.exhibitor_details_title);
            // The title button also acts as the status toggle handled in onClick.
            actionButton.setOnClickListener(this);

            appointmentButton = (Button) rootView
                    .findViewById(R.id.exhibitor_details_appointment);
            appointmentButton.setOnClickListener(this);

            productsButton = (Button) rootView
                    .findViewById(R.id.exhibitor_details_productsbt);
            matGroupButton = (Button) rootView
                    .findViewById(R.id.exhibitor_details_matgroupbt);
            parentButton = (Button) rootView
                    .findViewById(R.id.exhibitor_details_parentbt);
            // Fetched here but used in onPreloadComplete, where a non-null attachment shows the
            // external resource button.
            attachment = ContentDatabaseManager.INSTANCE.getResourceFor(exhibitor);
            extResButton = (Button) rootView
                    .findViewById(R.id.exhibitor_details_extresbt);
            logoView.setScaleType(ImageView.ScaleType.FIT_CENTER);

            addContactIcon = (ImageView) rootView
                    .findViewById(R.id.exhibitor_details_add_contact);
            addContactIcon.setOnClickListener(this);

            themeNameView = (TextView) rootView
                    .findViewById(R.id.exhibitor_details_theme_name);
            infoView = (TextView) rootView.findViewById(R.id.notes_view);
            galleryLayout = (LinearLayout) rootView
                    .findViewById(R.id.notes_container);
            galleryContainer = (LinearLayout) rootView
                    .findViewById(R.id.picture_notes_container);
            gallery = (EyeGuideCFGallery) rootView.findViewById(R.id.picture_notes_gallery);
        }
    }

    /**
     * Decodes the logo file into logoView when the company names a logo; with an empty logo name
     * the view's visibility is left as it was.
     */
    private void loadLogo() {
        if (!TextUtils.isEmpty(exhibitor.getLogo())) {
            logoView.setVisibility(View.VISIBLE);
            File logoFile = FileStorage.INSTANCE
                    .getLogoFile(exhibitor.getLogo());
            BitmapFactory.Options opt = new BitmapFactory.Options();
            // Purgeable, input-shareable decoding lets the system reclaim the bitmap's pixel
            // memory and decode again from the input when it is needed; dithering is turned off.
            opt.inInputShareable = true;
            opt.inPurgeable = true;
            opt.inDither = false;

            // If storage returns no file, the view has already been made visible but gets no new
            // bitmap.
            if (logoFile != null) {
                try {
                    InputStream logoStream = logoFile.toURI().toURL().openStream();
                    Bitmap bitmap = BitmapFactory.decodeStream(logoStream, null, opt);
                    logoStream.close();
                    logoView.setImageBitmap(bitmap);
                } catch (IOException e) {
                    // A read error is only logged, and the page continues without the logo.
                    AppLogger.logError(getClass().getName(), e);
                }
            }
        }
    }

    /**
     * Shows the hall button with the joined hall and stand text, and hides the location button
     * only when the company has neither stands nor such text. Both buttons get this fragment as
     * click listener, so the stand handling in onClick applies to them.
     */
    private void setupHallButtons() {
        locationButton.setText(locationButton.getText());
        locationButton.setOnClickListener(this);

        List stands = exhibitor.getStands();
        String locationText = AppUtils.joinPipeLists(exhibitor.getHall(),
                exhibitor.getStand());

        if (stands.isEmpty() && TextUtils.isEmpty(locationText)) {
            locationButton.setVisibility(View.GONE);
        }

        // A non-empty joined text becomes the hall button's label and makes it visible; an empty
        // text leaves the button as the layout declared it.
        if (!TextUtils.isEmpty(locationText)) {
            hallButton.setText(locationText);
            hallButton.setVisibility(View.VISIBLE);
        }

        hallButton.setOnClickListener(this);
    }

    @Override
    protected boolean showsLoadingDialog() {
        return true;
    }

    /**
     * Closes the products cursor when the page is hidden; the isClosed check means a second hide
     * does not close it again.
     */
    @Override
    protected void onHide() {
        super.onHide();
        if (productsCursor != null && !productsCursor.isClosed()) {
            productsCursor.close();
        }
    }

    /**
     * Queries talks, themes and brands for the company, keyed by its title. Talk and theme rows
     * are inflated here, but attaching them and showing their containers is posted to handler, so
     * that work runs on the handler's thread in posting order. Brands are only queried here; their
     * views are built in onPreloadComplete.
     */
    @Override
    protected void preload() {
        this.talks = ContentDatabaseManager.INSTANCE.getTalksByCompany(exhibitor
                .getTitle());
        if (!talks.isEmpty()) {
            LinearLayout talksContainer = (LinearLayout) rootView
                    .findViewById(R.id.exhibitor_details_talks_container);
            LayoutInflater inflater = getLayoutInflater(null);
            ArrayList viewToAdd = new ArrayList();
            // Rows are built only while the talks container holds exactly two children, so a
            // container that already has more is not filled again.
            if (talksContainer.getChildCount() == 2) {
                for (int index = 0; index < this.talks.size(); index++) {
                    Talk item = (Talk) this.talks.get(index);
                    View view = inflater.inflate(
                            R.layout.person_details_session_item, talksContainer, false);
                    ImageView favIcon = (ImageView) view
                            .findViewById(R.id.session_item_fav);

                    Button sessionName = (Button) view
                            .findViewById(R.id.session_item_title);
                    Button sessionTime = (Button) view
                            .findViewById(R.id.session_item_time);
                    sessionName.setText(Html.fromHtml(item.getName()).toString());
                    sessionTime.setText(AppUtils.formatTimeRangeFromStrings(item.getBegin(), item.getEnd()));
                    // Each row gets listeners bound to its own talk: the name opens the talk page,
                    // and the time goes to SessionTimeListener.
                    sessionName.setOnClickListener(new SessionLinkListener(this, item));
                    sessionTime.setOnClickListener(new SessionTimeListener(this, item));
                    viewToAdd.add(view);
                    // Every runnable gets the same growing list together with its row's index; one
                    // is posted per talk, in index order.
                    handler.post(new AddItemViewRunnable(this, talksContainer, viewToAdd, index));
                }
            }
            // Posted after all the row runnables, so the container is shown only after they have
            // run.
            handler.post(new ShowLayoutRunnable(this, talksContainer));
        }

        // Themes
        this.themes = ContentDatabaseManager.INSTANCE.getThemesByCompany(exhibitor
                .getTitle());
        if (!themes.isEmpty()) {
            LinearLayout linearLayout = (LinearLayout) rootView
                    .findViewById(R.id.exhibitor_details_themes_container);
            LayoutInflater inflater = getLayoutInflater(null);
            ArrayList viewsToAdd = new ArrayList();
            // Theme rows follow the same pattern, here guarded by the container holding exactly
            // one child.
            if (linearLayout.getChildCount() == 1) {
                for (int index = 0; index < this.themes.size(); index++) {
                    Section section = (Section) this.themes.get(index);

                    View view = inflater.inflate(R.layout.category_list_item,
                            linearLayout, false);
                    TextView textView = (TextView) view
                            .findViewById(R.id.text_view_text);
                    textView.setText(section.getName());
                    // The size is set in scaled pixels, so it follows the user's font scale.
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    viewsToAdd.add(view);
                    handler.post(new AddListViewRunnable(this, linearLayout, viewsToAdd, index));
                }
            }
            // Posted after the theme row runnables, so the container is shown once they have run.
            handler.post(new ShowViewRunnable(this, linearLayout));
        }

        // Brands
        brands = ContentDatabaseManager.INSTANCE.getBrandsByCompany(exhibitor
                .getTitle());
    }

    /**
     * Fills the rest of the page from the loaded company and from what preload queried: brand
     * rows, theme label, logo, hall, parent, material-group, products and attachment buttons, the
     * info HTML, contact buttons, notes and gallery.
     */
    @Override
    protected void onPreloadComplete() {
        // Installed before the info HTML is loaded further down, so that page is handled by this
        // client.
        companyInfoView.setWebViewClient(new BrandWebViewClient(this));
        if (!brands.isEmpty()) {
            LinearLayout linearLayout = (LinearLayout) rootView
                    .findViewById(R.id.exhibitor_details_brands_container);

            LayoutInflater inflater = getLayoutInflater(null);

            linearLayout.setVisibility(View.VISIBLE);

            // Brand rows are added only while the container holds its single layout child, which
            // keeps a repeated call from adding them twice.
            if (linearLayout.getChildCount() == 1) {
                for (int index = 0; index < this.brands.size(); index++) {
                    Brand brand = (Brand) brands.get(index);
                    ListItemHolder itemHolder = new ListItemHolder(inflater,
                            linearLayout, getResources());
                    itemHolder.setTexts(new String[]{brand.getName()});
                    itemHolder.setImage(FileStorage.INSTANCE.getBrandFile(brand
                            .getLogo()));
                    View view = itemHolder.getView();
                    // Tapping a brand row goes to OpenInMapClickListener bound to that brand.
                    view.setOnClickListener(new OpenInMapClickListener(this, brand));
                    int leftPadding = Math.round(TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP, 16, EyeGuideCFApp.getInstance().getDisplayMetrics()));
                    int topPadding = Math.round(TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP, 11, EyeGuideCFApp.getInstance().getDisplayMetrics()));

                    linearLayout.addView(view);
                }
            }
        }

        // A single theme is shown as a label unless the parent id is the string "-1"; if the
        // company has an arrow, the check below overwrites that label with the cross-reference
        // text.
        if (themes.size() == 1
                && !exhibitor.getParentId().equals("-1")) {
            themeNameView.setVisibility(View.VISIBLE);
            themeNameView.setText(((Section) themes.get(0)).getName());
        }

        if (exhibitor.hasArrow()) {
            themeNameView.setVisibility(View.VISIBLE);
            themeNameView.setText(R.string.exhibitor_details_cross_ref);
        }

        loadLogo();

        setupHallButtons();

        actionButton.setText(Html.fromHtml(this.exhibitor.getName()).toString());
        setTitle(Html.fromHtml(this.exhibitor.getName()).toString());
        parentButton.setOnClickListener(this);
        // The parent button appears only for a parent id that is neither "-1" nor empty; its click
        // listener is set either way.
        if (!"-1".equals(this.exhibitor.getParentId())
                && !"".equals(this.exhibitor.getParentId())) {
            parentButton.setVisibility(View.VISIBLE);
        }
        if (exhibitor.hasArrow())
            parentButton.setText(R.string.exhibitor_details_cross_ref);

        // Material groups are looked up by the parent's id when the company has a parent,
        // otherwise by its own title.
        String sectionId = this.exhibitor.getTitle();
        if (this.exhibitor.hasParent())
            sectionId = exhibitor.getParentId();
        this.matGroups = ContentDatabaseManager.INSTANCE
                .getThemesForCompanies(sectionId);
        if (!matGroups.isEmpty()) {
            matGroupButton.setVisibility(View.VISIBLE);
            matGroupButton.setOnClickListener(this);
        }

        setActionIcon(this.exhibitor.getStatus());
        // The cursor stays open after this count check because onClick reads its first row when
        // there is exactly one product.
        this.productsCursor = ContentDatabaseManager.INSTANCE
                .getProductsByCompany(exhibitor.getTitle());
        if (productsCursor.getCount() > 0) {
            productsButton.setOnClickListener(this);
            productsButton.setVisibility(View.VISIBLE);
        }
        if (this.attachment != null) {
            extResButton.setVisibility(View.VISIBLE);
            extResButton.setOnClickListener(this);
            // Label example: the name "Brochure" with size 250 gives "Brochure (250 KB)"; a
            // thumbnail, if storage has one, is drawn at the label's left.
            extResButton.setText(attachment.getName() + " ("
                    + attachment.getSize() + " KB)");
            File attachmentThumbnail = FileStorage.INSTANCE
                    .getThumbnailFile(attachment.getThumbnail());
            if (attachmentThumbnail != null) {
                Drawable drawable = Drawable.createFromPath(attachmentThumbnail
                        .getAbsolutePath());
                extResButton.setCompoundDrawablesWithIntrinsicBounds(drawable,
                        null, null, null);
            }
        }

        gallery.setLongClickable(true);
        gallery.setOnItemClickListener(new GalleryItemClickListener());
        gallery.setOnDataChangedListener(new ExhibitorGalleryChangeListener(this));
        if (!TextUtils.isEmpty(this.exhibitor.getInfo())) {
            String htmlData = this.exhibitor.getInfo();
            // HTML without a body tag gets one with zero margin and padding put in front, so
            // "<p>Hi</p>" becomes a styled body followed by "<p>Hi</p>"; HTML that already has a
            // body tag is left alone.
            if (!htmlData.contains("<body"))
                htmlData = "<body style=\"margin: 0; padding: 0;\">" + htmlData;
            LinearLayout infoContainer = (LinearLayout) getView().findViewById(
                    R.id.exhibitor_details_info_container);
            infoContainer.setVisibility(View.VISIBLE);
            // Loaded with no base URL as UTF-8 HTML, and the search term taken from the uri is
            // highlighted in it afterwards.
            this.companyInfoView.loadDataWithBaseURL(null, htmlData,
                    "text/html", "UTF-8", null);
            highlightSearchTerm(companyInfoView);
        }
        // setupButton takes the value, the button id and the click listener; the buttons it
        // returns are the ones onClick compares taps against.
        webButton = setupButton(this.exhibitor.getWeb(),
                R.id.exhibitor_details_webbt, this);
        emailButton = setupButton(this.exhibitor.getEmail(),
                R.id.exhibitor_details_emailbt, this);
        addressButton = setupButton(this.exhibitor.getFullAddress(),
                R.id.exhibitor_details_addressbt, this);
        phoneButton = setupButton(this.exhibitor.getPhone(),
                R.id.exhibitor_details_phonebt, this);
        faxButton = setupButton(this.exhibitor.getFax(),
                R.id.exhibitor_details_faxbt, this);

        // The add-contact icon and the address container both depend on the same full-address
        // check.
        if (!TextUtils.isEmpty(this.exhibitor.getFullAddress())) {
            addContactIcon.setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(this.exhibitor.getFullAddress())) {
            LinearLayout addressContainer = (LinearLayout) rootView
                    .findViewById(R.id.exhibitor_details_address_container);
            addressContainer.setVisibility(View.VISIBLE);
        }

        // Notes and gallery items are loaded last, after every widget above has been set up.
        showNoteDetails(exhibitor);
        loadGalleryItems(exhibitor);
    }

    @Override
    protected boolean needsPreload() {
        return true;
    }

    /**
     * Builds the dialog for a numeric id: 18 and 9 are the ids onClick asks the activity to show,
     * 12 is the share reminder, and any other id returns null.
     */
    @Override
    public Dialog createDialog(int id) {
        Dialog dialog = null;
        AlertDialog.Builder builder;
        FragmentActivity activity = getActivity();
        switch (id) {

            // The share reminder is built from a layout with a checkbox; OK hands the checkbox to
            // ShareReminderListener, and cancel goes to DismissAlertListener.
            case 12: {
                LayoutInflater inflater = getActivity().getLayoutInflater();
                View saveSettings = inflater.inflate(
                        R.layout.dialog_save_settings, null);
                CheckBox checkBox = (CheckBox) saveSettings
                        .findViewById(R.id.save_settings_checkbox);
                builder = new AlertDialog.Builder(getActivity());
                builder.setView(saveSettings)
                        .setPositiveButton("OK",
                                new ShareReminderListener(this, activity, checkBox))
                        .setNegativeButton(R.string.cancel_text,
                                new DismissAlertListener(this));
                dialog = builder.create();
                break;
            }

            case 18: {
                // One entry per stand, in list order, made of hall and name joined by a space:
                // hall "A1" with name "112" yields "A1 112". A company with no stands yields an
                // empty list.
                int listCount = exhibitor.getStands().size();

                String[] items = new String[listCount];
                int index = 0;
                List stands = exhibitor.getStands();
                Iterator it = stands.iterator();
                while (it.hasNext()) {
                    Hall entry = (Hall) it.next();
                    items[index] = entry.getHall() + " " + entry.getName();
                    index++;
                }

                builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(getString(R.string.select_hall_text));
                // Picking an entry goes to StandChoiceListener together with the activity; cancel
                // only dismisses.
                builder.setNegativeButton(android.R.string.cancel, new CancelListener(this));
                builder.setItems(items, new StandChoiceListener(this, activity));
                dialog = builder.create();
                break;
            }

            case 9: {
                // Names keep the order of matGroups, so the index a click listener receives
                // matches the position in that list.
                String[] groups = new String[this.matGroups.size()];
                for (int index = 0; index < matGroups.size(); index++) {
                    groups[index] = ((Section) matGroups.get(index))
                            .getName();
                }
                builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.mat_group_bt);
                builder.setItems(groups, new MatGroupClickListener(this));
                builder.setNegativeButton(android.R.string.cancel, new MatGroupCancelListener(this));
                dialog = builder.create();
                break;
            }

            default:
                break;
        }
        return dialog;
    }

    /**
     * Inflates the layout and creates handler before loadExhibitor runs, because loadExhibitor
     * looks up its widgets under rootView. The keyboard-hiding action is posted, so it runs on a
     * later turn of the looper.
     */
    @Override
    protected View createContentView(LayoutInflater inflater,
                                     ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_exhibitor_details,
                container, false);
        handler = new Handler();
        companyInfoView = (WebView) rootView
                .findViewById(R.id.exhibitor_details_companyinfo);
        new Handler().post(hideKeyboardAction);

        loadExhibitor();

        return rootView;
    }

    /**
     * Handles the add-note, share and picture-note items and returns false for any other item, so
     * that item is not marked as handled.
     */
    @Override
    public boolean onMenuItemSelected(MenuItem item) {
        boolean performed = true;
        if (item.getItemId() == R.id.default_menu_add_note) {
            listener.openLinkWithTracking(IntentFactory.notesUri(
                    this.exhibitor.getTitle(), EyeGuideCFApp.getInstance().uriHostCompanies), false, false);
        } else if (item.getItemId() == R.id.default_menu_share) {
            shareNoteText(exhibitor);
        } else if (item.getItemId() == R.id.default_menu_picture_note) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            try {
                // The photo name joins "dbf_", the company subtitle, the current timestamp and
                // ".jpg"; photoPath records where the camera was asked to write before the capture
                // starts with request code 99.
                File photo = FileStorage.INSTANCE.getMediaFile("dbf_"
                        + exhibitor.getSubtitle() + "_"
                        + AppUtils.getCurrentTimestamp() + ".jpg", false);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
                photoPath = photo.getAbsolutePath();
                startActivityForResult(intent, 99);
            } catch (IOException e) {
                // If the media file cannot be created, the camera is not started and the item
                // still counts as handled.
                AppLogger.logException(e);
            }

        } else {
            performed = false;
        }
        return performed;
    }

    /**
     * Registers this page with the listener on each resume, keyed by the instance id, then redraws
     * the view.
     */
    @Override
    public void onResume() {
        super.onResume();
        pageRequest = EntityKey.forUuid(instanceId, false);
        listener.addPage(pageRequest);
        getView().invalidate();
    }

    /**
     * Dispatches by comparing the tapped view with each stored widget. The mail, phone and fax
     * branches only build an intent; it is started once at the end, and a failure to start it
     * shows a not-supported toast instead of ending the app.
     */
    @Override
    public void onClick(View view) {
        Intent intent = null;
        if (view.equals(actionButton)) {
            // Status cycles through 0, 1 and 2: 0 becomes 1, 1 becomes 2 and 2 wraps to 0, and the
            // icon is updated to match.
            int status = (exhibitor.getStatus() + 1) % 3;
            this.exhibitor.setStatus(status);
            setActionIcon(status);
            listener.clearBackStack();
        } else if (view.equals(webButton)) {
            String url = this.exhibitor.getWeb();
            Bundle args = new Bundle();
            // Web links and attachments both go to activity dialog 13, with the URL under the key
            // "uri".
            args.putString("uri", url);
            getActivity().showDialog(13, args);
        } else if (view.equals(emailButton)) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:"
                    + this.exhibitor.getEmail()));
        } else if (view.equals(addressButton)) {
            // The address is opened in a maps app only after the user confirms; yes goes to
            // MapsClickListener, no just dismisses.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(getString(R.string.open_google_maps))
                    .setPositiveButton(getString(R.string.yes_text),
                            new MapsClickListener(this))
                    .setNegativeButton(getString(R.string.no_text),
                            new DismissListener(this));

            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        } else if (view.equals(phoneButton)) {
            String temp = this.exhibitor.getPhone();
            // Removes a literal "(0)", so "+1 (0)23 45" is dialled as "+1 23 45"; the fax branch
            // below does the same.
            temp = temp.replaceAll("\\(0\\)", "");
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:"
                    + temp));
        } else if (view.equals(hallButton)) {
            List stands = exhibitor.getStands();
            int standCount = stands.size();
            // One stand opens its floor plan directly with the plan's label highlighted, several
            // stands open the stand chooser, and none shows a toast.
            if (standCount == 1) {
                FloorPlan floorPlan = ContentDatabaseManager.INSTANCE
                        .getMapByStandId(((Hall) stands.get(0)).getId()
                                .toString());

                // A floor plan without a title counts as no stand to show.
                if (!TextUtils.isEmpty(floorPlan.getTitle())) {
                    String titleHighlight = floorPlan.getLabel();
                    listener.openLink(IntentFactory.hallUri(
                            floorPlan.getTitle(), ((Hall) stands.get(0))
                                    .getId().toString(), titleHighlight,
                            ""), false);
                } else {
                    Toast.makeText(getActivity(), R.string.no_stands_text,
                            Toast.LENGTH_LONG).show();
                }
            } else if (standCount > 1) {
                getActivity().showDialog(18);
            } else if (stands.isEmpty()) {
                Toast.makeText(getActivity(), R.string.no_stands_text,
                        Toast.LENGTH_LONG).show();
            }
        } else if (view.equals(parentButton)) {
            // Opens the parent company's page, looked up by the parent's subtitle.
            Uri uri = IntentFactory.companyUri(this.exhibitor.getParent().getSubtitle());
            listener.openLink(uri, false);
        } else if (view.equals(matGroupButton)) {
            getActivity().showDialog(9);
        } else if (view.equals(productsButton)) {
            // A single product opens directly by its PERSISTENTE_ID column, found regardless of
            // case, and an empty id does nothing. With more products, the list of the company's
            // products opens, titled with the products string.
            if (productsCursor.getCount() == 1) {
                productsCursor.moveToFirst();
                String persistentId = productsCursor.getString(AppUtils
                        .getColumnIndexIgnoreCase(productsCursor, "PERSISTENTE_ID"));
                if (!TextUtils.isEmpty(persistentId)) {
                    Uri uri = IntentFactory.productUri(persistentId);
                    listener.openLinkWithTracking(uri, false, tracked);
                }
            } else {
                Uri uri = IntentFactory.buildUri(EyeGuideCFApp.getInstance().uriScheme,
                        EyeGuideCFApp.getInstance().uriHostProducts, new String[] {EyeGuideCFApp.getInstance().uriParamTitle, EyeGuideCFApp.getInstance().uriParamCompanyId}, new String[] {getActivity().getString(R.string.products_text), this.exhibitor.getTitle()});
                listener.openLinkWithTracking(uri, true, tracked);
            }
        } else if (view.equals(faxButton)) {
            String number = this.exhibitor.getFax().replaceAll("\\(0\\)",
                    "");
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fax:"
                    + number));
        } else if (view.equals(extResButton)) {
            if (this.attachment != null) {
                String url = this.attachment.getUrl();
                Bundle args = new Bundle();
                args.putString("uri", url);
                getActivity().showDialog(13, args);
            }
        } else if (view.equals(locationButton)) {
            List stands = exhibitor.getStands();
            int standCount = stands.size();

            // Unlike the hall button, one stand here also stores its id as the "lastLocation"
            // preference, opens the plan with the second openLink argument true and tracks the
            // stand.
            if (standCount == 1) {
                EyeGuideCFApp.getInstance().setPref(
                        "lastLocation",
                        Integer.toString(((Hall) stands.get(0)).getId().intValue()));
                FloorPlan entry = ContentDatabaseManager.INSTANCE
                        .getMapByStandId(((Hall) stands.get(0)).getId()
                                .toString());
                if (!TextUtils.isEmpty(entry.getTitle())) {
                    String titleHighlight = entry.getLabel();
                    listener.openLink(IntentFactory.hallUri(
                            entry.getTitle(), ((Hall) stands.get(0))
                                    .getId().toString(), titleHighlight,
                            ""), true);
                    try {
                        Analytics.getInstance().trackStand(
                                ((Hall) stands.get(0)).getHall(),
                                ((Hall) stands.get(0)).getName());
                    } catch (Exception e) {
                        AppLogger.logException(e);
                    }
                } else {
                    Toast.makeText(getActivity(), R.string.no_stands_text,
                            Toast.LENGTH_LONG).show();
                }
            } else if (standCount > 1) {
                // Several stands set pendingHallSelection before opening the same chooser; with no
                // stands this branch does nothing.
                this.pendingHallSelection = true;
                getActivity().showDialog(18);
            }
            if (standCount > 0) {
                AppLogger.logInfo("Putting pref stand id " + ((Hall) stands.get(0)).getId());
            }
        } else if (view.equals(appointmentButton)) {
            CalendarUtils.addAppointment(getActivity(), exhibitor);
        } else if (view.equals(addContactIcon)) {
            CalendarUtils.addContact(getActivity(), exhibitor);
        }

        if (intent != null) {
            try {
                startActivity(intent);
            } catch (Exception e) {
                AppLogger.logClassError(getClass(), e);
                Toast.makeText(getActivity(),
                        getString(R.string.not_supported_fature_text),
                        Toast.LENGTH_LONG).show();
            }
        }
    }
}
