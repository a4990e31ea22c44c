/*
 * Shows the detail screen for one product. createContentView takes the product id from a uri's
 * query or from the fragment arguments, loads the product, binds the views and shows notes and
 * gallery. onPreloadComplete then fills in logo, picture, stands, web link, company, HTML info and
 * the attachment button. Button clicks reach onClick, which opens the stand map, shows a link
 * dialog, or starts or confirms a download through ResourceDownloadTask. createDialog builds
 * dialogs by id with the small listener classes. The package-visible fields product, resource and
 * remindShare are shared with those helpers.
 */
package de.teldatix.android.eyeguidecf.details;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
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
import de.teldatix.android.eyeguidecf.data.model.Company;
import de.teldatix.android.eyeguidecf.data.model.Hall;
import de.teldatix.android.eyeguidecf.data.model.Product;
import de.teldatix.android.eyeguidecf.util.Analytics;
import de.teldatix.android.eyeguidecf.util.AppUtils;
import de.teldatix.android.eyeguidecf.util.IntentFactory;
import de.teldatix.android.eyeguidecf.views.EyeGuideCFGallery;
import de.teldatix.android.eyeguidecf.views.listeners.GalleryItemClickListener;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.ListIterator;

import lombok.SneakyThrows;

public class ProductDetailsFragment extends NoteDetailBase implements View.OnClickListener {
    /**
     * The product's attachment, looked up in onPreloadComplete; null when the product has none,
     * which hides the download button and blocks the download branch of onClick.
     */
    Attachment resource;
    private Button downloadButton;
    private String productId = "";
    /**
     * Set in createContentView; onPreloadComplete, onClick, the menu handler and the helper
     * listeners all read it, so view creation must come first.
     */
    Product product = null;
    private Button standsButton = null;
    private Button webButton = null;
    private Button companyButton = null;
    private LinearLayout infoContainer = null;
    private WebView productInfoView = null;
    private ImageView logoView = null;
    private ImageView pictureView = null;
    /**
     * Starts true; SaveSettingsTask overwrites it with the inverse of the dialog checkbox and
     * stores it in preferences.
     */
    boolean remindShare = true;
    private final String remindShareKey = "remindShare";

    /**
     * Needs a non-null resource; it is called from onPreloadComplete only after that check, and
     * after each download so that the label picks up the new state. The label is the name with the
     * formatted size in parentheses, and the downloaded string is appended once the file is
     * present.
     */
    final void updateDownloadButton() { downloadButton.setText(resource.isDownloaded() ? resource.getName() + " ("
                    + AppUtils.formatByteSize(resource.getSize()) + ")" + getString(R.string.downloaded) : resource.getName()
                    + " (" + AppUtils.formatByteSize(resource.getSize()) + ")"); }

    @Override
    protected boolean showsLoadingDialog() { return true; }

    @Override
    protected void preload() { }

    @Override
    protected void onPreloadComplete() {
        // A null company hides both the logo and the company button further down.
        Company company = ContentDatabaseManager.INSTANCE.getCompanyById(product.getCompanyId());
        if (company == null || TextUtils.isEmpty(company.getLogo())) logoView.setVisibility(View.GONE);
        else { File file = FileStorage.INSTANCE.getLogoFile(company.getLogo());
            // When storage returns no file, the drawable is not set, but the logo view keeps its
            // visibility.
            if (file != null) logoView.setImageDrawable(Drawable.createFromPath(file.getAbsolutePath())); }
        if (TextUtils.isEmpty(product.getLogo())) pictureView.setVisibility(View.GONE);
        else { File file = FileStorage.INSTANCE.getProductFile(product.getLogo());
            // The picture is decoded as if made for 160 dpi and scaled to the screen density; on a
            // 320 dpi screen, for example, a 100 px wide image comes out 200 px wide.
            if (file != null) { BitmapFactory.Options options = new BitmapFactory.Options(); options.inDensity = 160;
                options.inTargetDensity = EyeGuideCFApp.getInstance().getDisplayMetrics().densityDpi; pictureView.setImageBitmap(
                        BitmapFactory.decodeFile(file.getAbsolutePath(),options)); } }
        List<Hall> halls = product.getStands();
        // A product with no halls gets no stands button; otherwise the label lists "hall /
        // name" pairs joined by commas with no trailing comma.
        if (halls.isEmpty()) standsButton.setVisibility(View.GONE);
        else { StringBuilder txt = new StringBuilder(); ListIterator<Hall> it = halls.listIterator();
            while (it.hasNext()) { Hall hall = it.next(); txt.append(hall.getHall()); txt.append(" / ");
                // Example: halls (A, S1) and (B, S2) give the label "A / S1,B / S2".
                txt.append(hall.getName()); if (it.hasNext()) txt.append(","); }
            // Only the first hall is used on click, so the button gets the fragment as its
            // listener only in this non-empty branch, where get(0) exists.
            standsButton.setText(txt.toString()); standsButton.setOnClickListener(ProductDetailsFragment.this);
            standsButton.setVisibility(View.VISIBLE); }
        // The raw web address becomes the button text; a click passes it on to dialog 13 in
        // onClick.
        String site = product.getWeb();
        if (!TextUtils.isEmpty(site)) { webButton.setVisibility(View.VISIBLE);
            webButton.setText(site); webButton.setOnClickListener(ProductDetailsFragment.this); }
        else webButton.setVisibility(View.GONE);
        // An empty company name falls back to the company_text string, so the button never shows
        // blank text.
        if (company == null) companyButton.setVisibility(View.GONE);
        else { companyButton.setVisibility(View.VISIBLE); if (!TextUtils.isEmpty(company.getName()))
                companyButton.setText(company.getName()); else companyButton.setText(getString(R.string.company_text));
            companyButton.setOnClickListener(new CompanyClickListener(this, company)); }
        // The info container is only made visible here; with empty info its visibility stays as
        // the layout sets it.
        if (!TextUtils.isEmpty(product.getInfo())) { infoContainer.setVisibility(View.VISIBLE);
            // Info without a "<body" tag gets a body with zero margin and padding prepended, so
            // the text sits flush with the container edges. It is loaded with a null base URL, and
            // the search term is highlighted afterwards.
            String prodInfo = product.getInfo(); if (!prodInfo.contains("<body"))
                prodInfo = "<body style=\"margin: 0; padding: 0;\">" + prodInfo; productInfoView.loadDataWithBaseURL(
                    null, prodInfo, "text/html", "UTF-8", null); highlightSearchTerm(productInfoView); }
        // The download button is shown only when a resource exists; otherwise it is hidden and
        // nothing else in it is set.
        resource = ContentDatabaseManager.INSTANCE.getResourceFor(product);
        if (resource != null) { downloadButton.setVisibility(View.VISIBLE); downloadButton.setOnClickListener(this);
            // With no thumbnail file, only the arrow is shown.
            updateDownloadButton(); File file = FileStorage.INSTANCE.getThumbnailFile(resource.getThumbnail());
            Drawable arrow = getResources().getDrawable(R.drawable.button_web_image);
            // The thumbnail is decoded with purgeable, input-shareable options and no dithering.
            BitmapDrawable thumbnail = null; if (file != null) { BitmapFactory.Options options = new BitmapFactory.Options();
                options.inInputShareable = true; options.inPurgeable = true; options.inDither = false;
                Bitmap bm = BitmapFactory.decodeFile(file.getAbsolutePath(), options); thumbnail = new BitmapDrawable(bm); }
            // The drawables are placed as left, top, right, bottom, so the arrow sits on the left
            // and the thumbnail on the right.
            downloadButton.setCompoundDrawablesWithIntrinsicBounds(arrow, null, thumbnail, null); }
        else downloadButton.setVisibility(View.GONE); }

    @Override
    protected boolean needsPreload() { return true; }

    @Override
    public Dialog createDialog(int dialogId) { Dialog dialog = null; switch (dialogId) {
            // Case 19 is the download confirmation; it shows the resource URL, so resource must be
            // set, which onClick ensures before requesting it. The checkbox starts unchecked and
            // is handed to ConfirmDownloadListener, which stores the choice.
            case 19: LayoutInflater factory = getActivity().getLayoutInflater();
                View settingsView = factory.inflate(R.layout.dialog_save_settings, null);
                final CheckBox checkBox = (CheckBox) settingsView.findViewById(R.id.save_settings_checkbox);
                checkBox.setText(R.string.never_ask_again); checkBox.setChecked(false);
                TextView messageView = (TextView) settingsView.findViewById(R.id.save_settings_message);
                messageView.setText(getString(R.string.confirm_download_file) + "\n" + resource.getUrl());
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()); builder.setView(settingsView)
                    .setPositiveButton(R.string.yes_text, new ConfirmDownloadListener(this, checkBox))
                    .setNegativeButton(R.string.no_text, new NoDialogListener(this));
                dialog = builder.create(); break;
            // Case 18 is shown by ResourceDownloadTask when no app can open the file; its one
            // button only dismisses it.
            case 18: AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
                dialogBuilder.setPositiveButton(getString(R.string.quit_text), new QuitDialogListener(this));
                dialogBuilder.setCancelable(true); dialogBuilder.setMessage(getString(R.string.app_not_found));
                dialog = dialogBuilder.create(); break;
            // Case 12 reuses the same layout. OK hands the checkbox to SaveSettingsListener, which
            // saves the remind-share choice and then shares the note images.
            case 12: LayoutInflater inflater = getActivity().getLayoutInflater();
                View checkboxView = inflater.inflate(R.layout.dialog_save_settings, null);
                final CheckBox box = (CheckBox) checkboxView.findViewById(R.id.save_settings_checkbox);
                AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity()); builder1.setView(checkboxView)
                    .setPositiveButton("OK", new SaveSettingsListener(this, box))
                    .setNegativeButton(R.string.cancel_text, new CancelDialogListener(this));
                dialog = builder1.create(); break; default: break; }
                    return dialog; }

    @Override
    @SneakyThrows
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_products_details, container, false);
        Bundle args = getArguments();
        // opened through a uri: id and search term come from its query parameters
        if (uri != null) { productId = uri.getQueryParameter(EyeGuideCFApp.getInstance().uriParamPersistentId);
            searchTerm = uri.getQueryParameter(EyeGuideCFApp.getInstance().uriParamWordHighlight); }
        else if (args.containsKey("id")) productId = args.getString("id"); else productId = "";
        if ("".equals(productId)) throw new Exception("Missing product id");
        // The product is also stored as currentNote for the base class.
        product = ContentDatabaseManager.INSTANCE.getProductByPersistentId(productId); currentNote = product;
        // Tracking failures are logged and swallowed, so analytics cannot stop the screen from
        // being built.
        try { Analytics.getInstance().trackProduct(product); } catch (Exception e) { AppLogger.logException(e); }
        // Stands and web buttons start hidden, and only onPreloadComplete shows them when the
        // product has data for them.
        standsButton = (Button) rootView.findViewById(R.id.product_details_halbt); standsButton.setVisibility(View.GONE);
        webButton = (Button) rootView.findViewById(R.id.product_details_webbt); webButton.setVisibility(View.GONE);
        companyButton = (Button) rootView.findViewById(R.id.product_details_companybt);
        productInfoView = (WebView) rootView.findViewById(R.id.product_details_productinfo);
        logoView = (ImageView) rootView.findViewById(R.id.product_details_logo_iv);
        pictureView = (ImageView) rootView.findViewById(R.id.product_details_productpicture_iv);
        downloadButton = (Button) rootView.findViewById(R.id.product_details_extresbt);
        infoContainer = (LinearLayout) rootView.findViewById(R.id.product_details_info_container);
        // The title button shows the product name; clicks go to ViewModeClickListener, and the
        // icon starts from the current status.
        actionButton = (Button) rootView.findViewById(R.id.product_details_title); actionButton.setText(product.getName());
        actionButton.setOnClickListener(new ViewModeClickListener(this)); setActionIcon(product.getStatus());
        infoView = (TextView) rootView.findViewById(R.id.notes_view);
        galleryLayout = (LinearLayout) rootView.findViewById(R.id.notes_container);
        galleryContainer = (LinearLayout) rootView.findViewById(R.id.picture_notes_container);
        gallery = (EyeGuideCFGallery) rootView.findViewById(R.id.picture_notes_gallery); gallery.setLongClickable(true);
        // The change listener shows or hides the picture container whenever the gallery data
        // changes.
        gallery.setOnItemClickListener(new GalleryItemClickListener()); gallery.setOnDataChangedListener(new ProductGalleryChangeListener(this));
        // Hiding the keyboard is posted to the handler, so it runs after this method returns and
        // the view is in place.
        showNoteDetails(product); loadGalleryItems(product); new Handler().post(hideKeyboardAction); return rootView; }

    @Override
    public void onRefresh() { super.onRefresh(); showNoteDetails(product); loadGalleryItems(product); }

    @Override
    public boolean onMenuItemSelected(MenuItem item) { boolean handled = true; if (item.getItemId() == R.id.default_menu_add_note) {
            Uri intent = IntentFactory.notesUri(product.getTitle(), EyeGuideCFApp.getInstance().uriHostProducts); listener.openLinkWithTracking(intent, false, false); }
        else if (item.getItemId() == R.id.default_menu_share) shareNoteText(product); else if (item.getItemId() == R.id.default_menu_picture_note) {
            // The photo file is named "dbp_" + subtitle + "_" + timestamp + ".jpg", for example
            // "dbp_X12_T.jpg" for subtitle X12 and timestamp T.
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); try { File file = FileStorage.INSTANCE.getMediaFile(
                    "dbp_" + product.getSubtitle() + "_" + AppUtils.getCurrentTimestamp() + ".jpg", false);
                // photoPath keeps the target path for the camera result under request code 99.
                // When getMediaFile throws, the camera is not started, but the item still counts
                // as handled.
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file)); photoPath = file.getAbsolutePath();
                startActivityForResult(cameraIntent, 99); } catch (IOException e) {
                    AppLogger.logException(e); } } else handled = false; return handled; }

    @Override
    public void onClick(View view) { if (view.equals(standsButton)) {
            List<Hall> halls = product.getStands();
            String stand = ContentDatabaseManager.INSTANCE.getMapIdByStandId(halls.get(0).getId().intValue());
            if (stand != null) { Uri intent = IntentFactory.hallStandUri(stand, halls.get(0).getId().toString());
                listener.openLink(intent, false); } else Toast.makeText(getActivity(), R.string.no_stands_text, Toast.LENGTH_LONG).show(); }
        else if (view.equals(webButton)) { String uri = product.getWeb(); Bundle args = new Bundle(); args.putString("uri", uri);
            // The web address goes to activity dialog 13 under the "uri" key rather than being
            // opened here.
            getActivity().showDialog(13, args); }
        else if (view.equals(downloadButton) && resource != null) { if (resource.isDownloaded())
                new ResourceDownloadTask(this).execute(resource); else if (TextUtils.isEmpty(
                    EyeGuideCFApp.getInstance().getPrefString("downloadResource"))) getActivity().showDialog(19);
                else new ResourceDownloadTask(this).execute(resource); } }
}
