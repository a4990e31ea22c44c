/*
 * Shows one press release with its linked company, contact person, logos and picture-note gallery.
 * preload only queries the database, filling press, company and person from the uri's id.
 * onPreloadComplete then writes those values into the views that createContentView looked up, so
 * it depends on both having run. Clicking the title cycles the release's status, while the company
 * and person blocks open their own detail pages. Menu items add a note, share the release or
 * capture a photo note. Fields such as actionButton, gallery, currentNote, searchTerm and
 * photoPath are inherited, and this class fills them in.
 */
package de.teldatix.android.eyeguidecf.details;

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
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.teldatix.android.eyeguidecf.AppLogger;
import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.FileStorage;
import de.teldatix.android.eyeguidecf.bau2015.R;
import de.teldatix.android.eyeguidecf.database.ContentDatabaseManager;
import de.teldatix.android.eyeguidecf.data.model.Company;
import de.teldatix.android.eyeguidecf.data.model.Contact;
import de.teldatix.android.eyeguidecf.data.model.ContentItem;
import de.teldatix.android.eyeguidecf.util.AppUtils;
import de.teldatix.android.eyeguidecf.util.IntentFactory;
import de.teldatix.android.eyeguidecf.views.EyeGuideCFGallery;
import de.teldatix.android.eyeguidecf.views.listeners.GalleryItemClickListener;

import java.io.File;
import java.io.IOException;

public class PressInfoFragment extends NoteDetailBase implements View.OnClickListener {


    private ContentItem press;
    private Company company;
    private Contact person;

    /* view references */
    private TextView subtitleView;
    private WebView infoWebView;
    private LinearLayout companyContainer;
    private LinearLayout companyDetails;
    private TextView companyTitle;
    private ImageView companyLogo;
    private LinearLayout personContainer;
    private RelativeLayout personDetails;
    private TextView personTitle;
    private TextView personPosition;
    private TextView personContact;
    private ImageView personImage;
    private LinearLayout logoContainer;

    @Override
    protected boolean showsLoadingDialog() {
        return false;
    }

    @Override
    protected void preload() {
        String id = uri.getQueryParameter(EyeGuideCFApp.getInstance().uriParamId);
        // An optional word to highlight, which highlightSearchTerm uses after the info HTML is
        // loaded.
        searchTerm = uri.getQueryParameter(EyeGuideCFApp.getInstance().uriParamWordHighlight);

        press = ContentDatabaseManager.INSTANCE
                .getPressInfoById(id);
        // currentNote is the inherited slot for the note on display, set here to this release.
        currentNote = press;

        // look up the related company and person
        company = ContentDatabaseManager.INSTANCE.getCompanyById(press.getCompanyId());

        // Both lookups use ids stored on the release; a null result leaves the matching block
        // hidden in onPreloadComplete.
        person = ContentDatabaseManager.INSTANCE.getPersonById(press.getPersonId());
    }

    @Override
    protected void onPreloadComplete() {

        // The name is HTML: Html.fromHtml renders it on the button, and its plain string becomes
        // the title.
        actionButton.setText(Html.fromHtml(press.getName()));
        setTitle(Html.fromHtml(press.getName()).toString());
        subtitleView.setText(Html.fromHtml(press.getSubtitleText()));

        if (!TextUtils.isEmpty(press.getInfo())) {
            String content = press.getInfo();
            // Same wrapping as for person info: a body tag with zero margin and padding is added
            // only when none exists.
            if (!content.contains("<body")) {
                content = "<body style=\"margin: 0; padding: 0;\">" + content;
            }

            infoWebView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
            // Highlighting runs right after loadDataWithBaseURL and uses the searchTerm read in
            // preload.
            highlightSearchTerm(infoWebView);
        }

        if (company != null) {
            companyContainer.setVisibility(View.VISIBLE);

            companyTitle.setText(Html.fromHtml(company.getName()));
            File logoFile = FileStorage.INSTANCE.getLogoFile(company.getLogo());
            // The logo view is made visible only when the file exists and decodes; otherwise only
            // the company title shows.
            if (logoFile != null) {
                Bitmap bitmap = BitmapFactory.decodeFile(logoFile.getAbsolutePath());
                if (bitmap != null) {
                    companyLogo.setImageBitmap(bitmap);
                    companyLogo.setVisibility(View.VISIBLE);
                }
            }

        }

        if (person != null) {
            personContainer.setVisibility(View.VISIBLE);

            personTitle.setText(Html.fromHtml(person.getName()));
            String picture = person.getPicture();

            // The picture name is passed on even when it is empty; a null file or an image that
            // fails to decode leaves personImage as the layout set it.
            File pictureFile = FileStorage.INSTANCE.getPersonFile(picture);
            if (pictureFile != null) {
                BitmapDrawable drawable = new BitmapDrawable(getResources(), pictureFile.getAbsolutePath());
                if (drawable.getBitmap() != null) {
                    personImage.setImageDrawable(drawable);
                }
            }
            // The position and company lines are revealed separately, each only when it has text.
            if (!TextUtils.isEmpty(person.getPosition())) {
                personPosition.setVisibility(View.VISIBLE);
                personPosition.setText(person.getPosition());
            }
            if (!TextUtils.isEmpty(person.getCompany())) {
                personContact.setVisibility(View.VISIBLE);
                personContact.setText(person.getCompany());
            }
        }

        if (!TextUtils.isEmpty(press.getLogos())) {
            // The pipe is escaped because split takes a regex, in which a bare | means
            // alternation.
            String[] logos = press.getLogos().split("\\|");
            // The limit of logos.length keeps captions in line with logos: logos "a|b" with
            // captions "A|B|C" give ["A", "B|C"], while captions "A" give only ["A"], so b gets a
            // null caption below.
            String[] captions = press.getLogoCaptions().split("\\|", logos.length);

            // When the container already holds one child per logo, the rows are not added a second
            // time.
            if (logoContainer.getChildCount() != logos.length) {
                for (int i = 0; i < logos.length; i++) {

                    String name = logos[i];
                    File file = FileStorage.INSTANCE.getPressFile(name);
                    // there may be fewer captions than logos
                    String caption = i < captions.length ? captions[i] : null;

                    // A logo whose file cannot be resolved is skipped entirely, with no
                    // placeholder row.
                    if (file != null) {

                        // Inflated against logoContainer for its layout params, then attached
                        // explicitly by addView.
                        View view = getActivity().getLayoutInflater().inflate(R.layout.image_caption, logoContainer, false);
                        ImageView imageView = (ImageView) view.findViewById(R.id.image_caption_image);
                        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                        // A failed decode still adds the row, with an empty image and possibly a
                        // caption.
                        if (bitmap != null) {
                            imageView.setImageBitmap(bitmap);
                        }
                        if (!TextUtils.isEmpty(caption)) {
                            TextView captionView = (TextView) view.findViewById(R.id.image_caption_text);
                            captionView.setText(caption);
                        }
                        logoContainer.addView(view);
                    }
                }
            }
        }

        // Both listeners are set before loadGalleryItems, so PressGalleryChangeListener is in
        // place to toggle galleryContainer before any items are loaded.
        gallery.setOnItemClickListener(new GalleryItemClickListener());
        gallery.setOnDataChangedListener(new PressGalleryChangeListener(this));
        showNoteDetails(press);
        loadGalleryItems(press);
        // The icon reflects the stored status; onClick keeps it in step after each change.
        setActionIcon(press.getStatus());
    }

    @Override
    protected boolean needsPreload() {
        return true;

    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_press_info, container, false);
        actionButton = (Button) rootView.findViewById(R.id.press_info_title);
        subtitleView = (TextView) rootView.findViewById(R.id.press_info_subtitle);
        infoWebView = (WebView) rootView.findViewById(R.id.press_info_info);
        companyContainer = (LinearLayout) rootView.findViewById(R.id.press_info_details_company_container);
        companyDetails = (LinearLayout) rootView.findViewById(R.id.press_info_details_company);
        companyTitle = (TextView) rootView.findViewById(R.id.press_info_details_company_title);
        companyLogo = (ImageView) rootView.findViewById(R.id.press_info_details_company_logo);
        personContainer = (LinearLayout) rootView.findViewById(R.id.press_info_details_person_container);
        personDetails = (RelativeLayout) rootView.findViewById(R.id.press_info_details_person);
        personTitle = (TextView) rootView.findViewById(R.id.press_info_person_title);
        personImage = (ImageView) rootView.findViewById(R.id.press_info_person_image);
        personPosition = (TextView) rootView.findViewById(R.id.press_info_person_position);
        personContact = (TextView) rootView.findViewById(R.id.press_info_person_company);
        logoContainer = (LinearLayout) rootView.findViewById(R.id.press_info_logo_container);
        infoView = (TextView) rootView.findViewById(R.id.notes_view);
        galleryLayout = (LinearLayout) rootView.findViewById(R.id.notes_container);
        gallery = (EyeGuideCFGallery) rootView.findViewById(R.id.picture_notes_gallery);
        galleryContainer = (LinearLayout) rootView.findViewById(R.id.picture_notes_container);

        actionButton.setOnClickListener(this);
        companyDetails.setOnClickListener(this);
        personDetails.setOnClickListener(this);
        
        // Posting defers hideKeyboardAction until the looper reaches it, which is after
        // createContentView has returned the view.
        new Handler().post(hideKeyboardAction);

        return rootView;
    }

    @Override
    public boolean onMenuItemSelected(MenuItem item) {
        boolean handledIntent = true;

        if (item.getItemId() == R.id.default_menu_add_note) {
            // The note uri is built from the release title together with the app's info host.
            Uri uri = IntentFactory.notesUri(press.getTitle(), EyeGuideCFApp.getInstance().uriHostInfo);
            listener.openLinkWithTracking(uri, false, false);

        } else if (item.getItemId() == R.id.default_menu_share) {
            shareNoteText(press);

        } else if (item.getItemId() == R.id.default_menu_picture_note) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File imageFile;
            try {
                // The camera output file is named "dbi_" + subtitle + "_" + timestamp + ".jpg"; if
                // creating it throws IOException, the camera is not started and the error is only
                // logged.
                imageFile = FileStorage.INSTANCE.getMediaFile("dbi_" + press.getSubtitle() + "_"
                        + AppUtils.getCurrentTimestamp() + ".jpg", false);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
                // photoPath records where the camera is told to write the image; the request is
                // started with request code 99.
                photoPath = imageFile.getAbsolutePath();
                startActivityForResult(intent, 99);
            } catch (IOException e) {
                AppLogger.logException(e);
            }

        } else {
            // Any other menu item makes this method return false.
            handledIntent = false;
        }

        return handledIntent;
    }

    @Override
    public void onClick(View v) {
        if (v.equals(actionButton)) {
            // Same three-step cycle as the session favorites: 0 to 1, 1 to 2, and 2 back to 0.
            int status = (press.getStatus() + 1) % 3;
            press.setStatus(status);
            setActionIcon(status);
            listener.clearBackStack();

        } else if (v.equals(personDetails)) {
            // The detail pages are addressed by the subtitle of the person or company, which is
            // passed to IntentFactory.
            Uri uri = IntentFactory.personUri(person.getSubtitle());
            listener.openLinkWithTracking(uri, false, false);

        } else if (v.equals(companyDetails)) {
            Uri uri = IntentFactory.companyUri(company.getSubtitle());
            listener.openLinkWithTracking(uri, false, false);
        }

    }
}
