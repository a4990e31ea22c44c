/*
 * Builds the detail page for one brand, from its logo, name, favourite status and notes gallery to
 * its HTML info text, contact buttons and linked company. createContentView binds the views, reads
 * the brand id and search term from the uri query and loads the brand from ContentDatabaseManager.
 * It then reports the content id to the listener and tracks the visit. onPreloadComplete relies on
 * the brand and views set there and fills every section. onClick works out which view was tapped
 * by comparing it with the stored button fields. A tap either acts directly, or builds an intent
 * that is started once at the end, with a toast if no app can handle it.
 */
package de.teldatix.android.eyeguidecf.details;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.teldatix.android.eyeguidecf.AppLogger;
import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.FileStorage;
import de.teldatix.android.eyeguidecf.bau2015.R;
import de.teldatix.android.eyeguidecf.database.ContentDatabaseManager;
import de.teldatix.android.eyeguidecf.data.model.Brand;
import de.teldatix.android.eyeguidecf.data.model.Company;
import de.teldatix.android.eyeguidecf.data.model.EntityKey;
import de.teldatix.android.eyeguidecf.util.Analytics;
import de.teldatix.android.eyeguidecf.util.AppUtils;
import de.teldatix.android.eyeguidecf.util.CalendarUtils;
import de.teldatix.android.eyeguidecf.util.IntentFactory;
import de.teldatix.android.eyeguidecf.views.EyeGuideCFGallery;
import de.teldatix.android.eyeguidecf.views.listeners.GalleryItemClickListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class BrandDetailsFragment extends NoteDetailBase implements View.OnClickListener {

	private WebView companyWebView;
	private ImageView logoView;
	private Button webButton;
	private Button emailButton;
	private Button addressButton;
	private Button phoneButton;
	private Button faxButton;
	private ImageView addContactView;
	/**
	 * Set in createContentView and read by every later method; the lookup result is used without a
	 * null check, so the uri id must name a stored brand.
	 */
	Brand brand;

	@Override
	protected boolean showsLoadingDialog() {
		return true;
	}

	/**
	 * Loads the logo only when the brand names one, resolving it through FileStorage and decoding
	 * it from a stream; an IOException is logged and the view keeps no new image.
	 */
	private void loadBrandImage() {
		if (!TextUtils.isEmpty(brand.getLogo())) {
			logoView.setVisibility(View.VISIBLE);
			File imageFile = FileStorage.INSTANCE.getBrandFile(brand.getLogo());
			BitmapFactory.Options options = new BitmapFactory.Options();
			// These flags let the decoder share the input and allow the system to purge the pixel
			// memory under pressure on older platform versions.
			options.inInputShareable = true;
			options.inPurgeable = true;
			options.inDither = false;

			if (imageFile != null) {
				Bitmap cachedMap = null;

				try {
					// The decoded bitmap is shown even if it is null.
					InputStream is = imageFile.toURI().toURL().openStream();
					cachedMap = BitmapFactory.decodeStream(is, null, options);
					is.close();
					logoView.setImageBitmap(cachedMap);
				} catch (IOException e) {
					AppLogger.logError(getClass().getName(), e);
				}
			}
		}
	}

	@Override
	protected void preload() {
	}

	@Override
	protected void onPreloadComplete() {
		// Links inside the info HTML are handled by this client instead of navigating the embedded
		// view.
		companyWebView.setWebViewClient(new InfoLinkClient(this));

		loadBrandImage();
		// Html.fromHtml turns markup and entities in the name into plain text, so a name such as
		// "A &amp; B" is shown as "A & B".
		actionButton.setText(Html.fromHtml(brand.getName()).toString());
		setTitle(Html.fromHtml(brand.getName()).toString());
		// The status is the favourite state, which onClick cycles through 0, 1 and 2.
		setActionIcon(brand.getStatus());
		gallery.setLongClickable(true);
		gallery.setOnItemClickListener(new GalleryItemClickListener());
		gallery.setOnDataChangedListener(new BrandGalleryChangeListener(this));

		showNoteDetails(brand);
		loadGalleryItems(brand);

		if (!TextUtils.isEmpty(brand.getInfo())) {
			String dataStr = brand.getInfo();
			// plain fragments get a body without page margins
			if (!dataStr.contains("<body")) {
				// For example "<p>Text</p>" becomes "<body style=\"margin: 0; padding:
				// 0;\"><p>Text</p>"; text that already has a body tag keeps its own styling.
				dataStr = "<body style=\"margin: 0; padding: 0;\">" + dataStr;
			}
			LinearLayout companyInfoContainer = (LinearLayout) getView().findViewById(R.id.brand_details_info_container);
			companyInfoContainer.setVisibility(View.VISIBLE);

			// No base URL or history URL is given, and the content is declared UTF-8 so that
			// non-ASCII characters render as stored.
			companyWebView.loadDataWithBaseURL(null, dataStr, "text/html", "UTF-8", null);
			// Uses searchTerm, read from the uri in createContentView, so matches of the search
			// that led here stand out in the info text.
			highlightSearchTerm(companyWebView);
		}
		// The returned buttons are kept in fields because onClick identifies taps by comparing the
		// view with these references.
		webButton = setupButton(brand.getWeb(), R.id.brand_details_webbt, this);
		emailButton = setupButton(brand.getEmail(), R.id.brand_details_emailbt, this);
		addressButton = setupButton(brand.getFullAddress(), R.id.brand_details_addressbt, this);
		phoneButton = setupButton(brand.getPhone(), R.id.brand_details_phonebt, this);
		faxButton = setupButton(brand.getFax(), R.id.brand_details_faxbt, this);

		// The add-contact icon and the address block both depend on the full address, so they
		// appear together.
		if (!TextUtils.isEmpty(brand.getFullAddress())) {

			addContactView.setVisibility(View.VISIBLE);
		}

		if (!TextUtils.isEmpty(brand.getFullAddress())) {
			LinearLayout addresContainer = (LinearLayout) rootView.findViewById(R.id.brand_details_address_container);
			addresContainer.setVisibility(View.VISIBLE);			
		}

		// The company block is filled only when the brand has a company id; the company looked up
		// by that id is used directly, so the id must exist in the database.
		if (!TextUtils.isEmpty(brand.getCompanyId())) {
			LinearLayout companyContainer = (LinearLayout) rootView.findViewById(R.id.brand_details_companies_container);
			companyContainer.setVisibility(View.VISIBLE);
			TextView companyTitle = (TextView) rootView.findViewById(R.id.brand_details_company_title);
			companyTitle.setText(brand.getCompanyName());

			Company company = ContentDatabaseManager.INSTANCE.getCompanyById(brand.getCompanyId());
			File logo = FileStorage.INSTANCE.getLogoFile(company.getLogo());
			if (logo!=null) {
				// BitmapDrawable yields a null bitmap when the file cannot be decoded, so the
				// company logo view is made visible only after a successful decode.
				BitmapDrawable drawable = new BitmapDrawable(getResources(), logo.getAbsolutePath());
				if (drawable.getBitmap() != null) {
					ImageView companyLogo = (ImageView) rootView.findViewById(R.id.brand_details_company_logo);
					companyLogo.setVisibility(View.VISIBLE);
					companyLogo.setImageDrawable(drawable);
				}
			}
			companyContainer.setOnClickListener(new BrandCompanyClickListener(this));
		}

	}


	@Override
	protected boolean needsPreload() {
		return true;
	}

	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// rootView, actionButton, infoView and the gallery fields are shared with the base class,
		// whose methods such as showNoteDetails and loadGalleryItems use them later.
		rootView = inflater.inflate(R.layout.fragment_brand_details, container, false);

		companyWebView = (WebView) rootView.findViewById(R.id.brand_details_companyinfo);

		logoView = (ImageView) rootView.findViewById(R.id.brand_details_logo_iv);
		actionButton = (Button) rootView.findViewById(R.id.brand_details_title);
		addContactView = (ImageView) rootView.findViewById(R.id.brand_details_add_contact);

		infoView = (TextView) rootView.findViewById(R.id.notes_view);
		galleryLayout = (LinearLayout) rootView.findViewById(R.id.notes_container);
		gallery = (EyeGuideCFGallery) rootView.findViewById(R.id.picture_notes_gallery);
		galleryContainer = (LinearLayout) rootView.findViewById(R.id.picture_notes_container);

		// The query parameter names come from the app instance, so the uri must use those same
		// keys.
		String id = uri.getQueryParameter(EyeGuideCFApp.getInstance().uriParamId);

		searchTerm = uri.getQueryParameter(EyeGuideCFApp.getInstance().uriParamWordHighlight);
		brand = ContentDatabaseManager.INSTANCE.getBrandById(id);

		// processUri runs after the brand is loaded; right after it, contentId, tracked and
		// noFooter are read, and an empty contentId falls back to the brand's splash id.
		processUri(uri);

		currentNote = brand;

		if (TextUtils.isEmpty(contentId)) {
			contentId = brand.getSplashId();
		}
		listener.openUrl(contentId, tracked);
		if (!noFooter) {
			// An analytics failure is only logged, so tracking can never stop the page from being
			// built.
			try {
				Analytics.getInstance().trackBrand(brand);	
			} catch (Exception e) {
				AppLogger.logException(e);
			}

		}



		actionButton.setOnClickListener(this);
		logoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		addContactView.setOnClickListener(this);
		// Posting to a Handler runs the keyboard hiding after the current message, that is after
		// the view returned here has been handed back.
		new Handler().post(hideKeyboardAction);
		return rootView;
	}

	@Override
	public boolean onMenuItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.default_menu_add_note) {
			listener.openLinkWithTracking(IntentFactory.notesUri(brand.getTitle(), EyeGuideCFApp.getInstance().uriHostBrand), false, false);
			return true;
		}

		if (id == R.id.default_menu_share) {
			shareNoteText(brand);			
			return true;
		}

		if (id == R.id.default_menu_picture_note) {
			Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			try {
				// The name joins a prefix, the brand title and a timestamp, e.g.
				// "dbm_<title>_<timestamp>.jpg"; photoPath keeps the file path and request code 99
				// identifies this capture.
				File file = FileStorage.INSTANCE.getMediaFile("dbm_" + brand.getTitle() + "_" + AppUtils.getCurrentTimestamp() + ".jpg", false);
				i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
				photoPath = file.getAbsolutePath();
				startActivityForResult(i, 99);
			} catch (IOException e) {
				AppLogger.logException(e);
			}
			return true;
		}
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The page is registered with the listener on every resume, keyed by this fragment's
		// instance id.
		pageRequest = EntityKey.forUuid(instanceId, false);
		listener.addPage(pageRequest);
	}

	@Override
	public void onClick(View v) {
		Intent actionIntent = null;
		if (v.equals(actionButton)) {
			// The status cycles through three values, so 0 becomes 1, 1 becomes 2 and 2 becomes (2
			// + 1) % 3 = 0.
			int favType = (brand.getStatus() + 1) % 3;

			brand.setStatus(favType);
			setActionIcon(favType);
			listener.clearBackStack();
		}

		if (v.equals(webButton)){
			String url = brand.getWeb();
			Bundle args = new Bundle();
			args.putString("uri", url);
			// Web links are not opened directly; dialog 13 receives the URL under the "uri" key.
			getActivity().showDialog(13, args);
		}

		if (v.equals(emailButton)){
			actionIntent = new Intent("android.intent.action.VIEW", Uri.parse("mailto:" + brand.getEmail()));
		}

		if (v.equals(addressButton)){
			// The address opens a yes/no dialog whose listeners take this fragment as owner,
			// rather than launching an intent.
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage(getString(R.string.open_google_maps))
			.setPositiveButton(getString(R.string.yes_text), new OpenMapsListener(this))
			.setNegativeButton(getString(R.string.no_text), new DismissDialogListener(this));

			AlertDialog builder1 = builder.create();
			builder1.show();
		}

		if (v.equals(phoneButton)){
			// The trunk prefix "(0)" is stripped before dialling, so "+49 (0)30 123" becomes "+49
			// 30 123"; the fax branch below does the same.
			actionIntent = new Intent("android.intent.action.VIEW", Uri.parse("tel:" + brand.getPhone().replaceAll("\\(0\\)", "")));
		}

		if (v.equals(faxButton)){
			actionIntent = new Intent("android.intent.action.VIEW", Uri.parse("fax:" + brand.getFax().replaceAll("\\(0\\)", "")));
		}

		if (v.equals(addContactView)) {
			CalendarUtils.addContact(getActivity(), brand);
		}

		// startActivity throws when no installed app handles the scheme, as can happen with fax:,
		// so the error is logged and a toast tells the user instead.
		if (actionIntent != null) { 
			try {
				startActivity(actionIntent);
			} catch (Exception e) {
				AppLogger.logClassError(this.getClass(), e);
				Toast.makeText(getActivity(), getString(R.string.not_supported_fature_text), Toast.LENGTH_LONG).show();
			}
		}
	}

}
