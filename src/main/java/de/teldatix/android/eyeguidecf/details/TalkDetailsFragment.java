/*
 * Detail screen for one talk. createContentView reads the persistent id and highlight term from
 * the fragment URI, loads the talk, reports the page and binds every view. preload then fetches
 * the attachment, speakers, companies and linked stands into fields, and onPreloadComplete, which
 * reads those fields, builds the UI from them. All button clicks go through one onClick, which
 * cycles the talk's status, opens a stand's hall plan, adds the talk to the calendar, or opens the
 * attachment or info page. With several stands, a picker dialog built by createDialog hands the
 * chosen index back to the DialogInterface onClick.
 */
package de.teldatix.android.eyeguidecf.details;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.FileStorage;
import de.teldatix.android.eyeguidecf.AppLogger;
import de.teldatix.android.eyeguidecf.bau2015.R;
import de.teldatix.android.eyeguidecf.data.model.Attachment;
import de.teldatix.android.eyeguidecf.data.model.Company;
import de.teldatix.android.eyeguidecf.data.model.Contact;
import de.teldatix.android.eyeguidecf.data.model.EntityKey;
import de.teldatix.android.eyeguidecf.data.model.FloorPlan;
import de.teldatix.android.eyeguidecf.data.model.Hall;
import de.teldatix.android.eyeguidecf.data.model.Talk;
import de.teldatix.android.eyeguidecf.database.ContentDatabaseManager;
import de.teldatix.android.eyeguidecf.util.Analytics;
import de.teldatix.android.eyeguidecf.util.AppUtils;
import de.teldatix.android.eyeguidecf.util.CalendarUtils;
import de.teldatix.android.eyeguidecf.util.IntentFactory;
import de.teldatix.android.eyeguidecf.util.ListItemHolder;
import de.teldatix.android.eyeguidecf.views.EyeGuideCFGallery;
import de.teldatix.android.eyeguidecf.views.listeners.GalleryItemClickListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TalkDetailsFragment extends NoteDetailBase implements View.OnClickListener, DialogInterface.OnClickListener {

    /**
     * Set in createContentView from the URI's persistent id; preload and every handler read it.
     */
    private Talk talk;
    /**
     * Raw lists filled in preload and cast per element: persons holds Contact, companies holds
     * Company and stands holds Hall.
     */
    private List persons;
    private List companies;
    private Button hallButton;
    private Button beginButton;
    /**
     * The linked stands of the talk. Whether there are none, one or several decides the hall
     * button's text and what its click does.
     */
    private List stands;
    private WebView infoWebView;
    private Button infoMoreButton;
    private Button locationButton;
    private Button extraResourceButton;
    /**
     * Null when the talk has no extra resource. In that case the resource button is hidden and its
     * click does nothing.
     */
    private Attachment attachment;
    /**
     * Kept from createContentView so that onPreloadComplete can inflate rows later.
     */
    private LayoutInflater layoutInflater;
    /**
     * A second tap target for the info page. It starts GONE and is shown together with
     * infoMoreButton only when getInfoLang() is non-empty.
     */
    private View infoClicker;

    @Override
    protected boolean showsLoadingDialog() {
        return true;
    }

    /**
     * All three database lookups are keyed by the talk's title. The stands come from the talk
     * object itself, so talk must already be set by createContentView.
     */
    @Override
    protected void preload() {
        attachment = ContentDatabaseManager.INSTANCE.getResourceFor(talk);
        persons = ContentDatabaseManager.INSTANCE.getTalkSpeakers(talk.getTitle());
        companies = ContentDatabaseManager.INSTANCE.getCompaniesByTalk(talk.getTitle());
        stands = talk.getLinkedCompanies();
    }

    @Override
    protected void onPreloadComplete() {
        // Html.fromHtml strips markup and entities, so a name of 'A &amp; B' shows as 'A & B'.
        actionButton.setText(Html.fromHtml(talk.getName()).toString());
        setTitle(Html.fromHtml(talk.getName()).toString());
        updateHeader();

        if (attachment != null) {
            extraResourceButton.setVisibility(View.VISIBLE);
            // A name of 'Slides' with a size of 512 gives 'Slides (512 KB)'. The size is shown as
            // stored, with no unit conversion.
            extraResourceButton.setText(attachment.getName() + " (" + attachment.getSize() + " KB)");
            File thumb = FileStorage.INSTANCE.getThumbnailFile(attachment.getThumbnail());
            // Without a thumbnail file, the button gets no left drawable.
            if (thumb != null) {
                Drawable d = Drawable.createFromPath(thumb.getAbsolutePath());
                extraResourceButton.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
            }
        } else {
            extraResourceButton.setVisibility(View.GONE);
        }

        // Both add methods clear their container before adding rows, so running this again
        // replaces the rows instead of doubling them.
        addPersons(layoutInflater, rootView);
        addCompanies(layoutInflater, rootView);

        WebViewClient client = new TalkDetailsLinkClient(this);
        infoWebView.setWebViewClient(client);
        if(!TextUtils.isEmpty(talk.getInfo())) {
            String content = talk.getInfo();
            // Bare HTML fragments get a zero-margin body so the text sits flush with the layout.
            // Content with its own body tag is left as it is.
            if (!content.contains("<body")) {
                content = "<body style=\"margin: 0; padding: 0;\">" + content;
            }
            LinearLayout infoContainer = (LinearLayout) rootView.findViewById(R.id.talk_details_info_container);
            infoContainer.setVisibility(View.VISIBLE);
            // The info container is made visible only here. With empty info it keeps its layout
            // visibility.
            infoWebView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
            highlightSearchTerm(infoWebView);
        }
        // Hall button text depends on the stands. With none, it uses the location, then the joined
        // hall and stand, and is hidden if both are empty. Several stands show a fixed text. One
        // stand prefers the location over the stand's toString().
        hallButton.setVisibility(View.VISIBLE);
        if (stands.isEmpty()) {
            final String stand = AppUtils.joinPipeLists(talk.getHall(), talk.getStand());
            final String loc = talk.getLocation();
            if(!TextUtils.isEmpty(loc)) {
                hallButton.setText(loc);
            } else if(!TextUtils.isEmpty(stand)) {
                hallButton.setText(stand);
            } else {
                hallButton.setVisibility(View.GONE);
            }
        } else if(stands.size() > 1){
            hallButton.setText(getString(R.string.multiple_stands_text));
        } else {
            final String loc = talk.getLocation();
            if (!TextUtils.isEmpty(loc)) {
                hallButton.setText(loc);
            } else {
                hallButton.setText(((Hall) stands.get(0)).toString());
            }
        }
        // The begin button is only ever made visible here. When no time range results, its layout
        // default visibility stays.
        String begin = AppUtils.formatTimeRangeFromStrings(talk.getBegin(), talk.getEnd());
        if (!TextUtils.isEmpty(begin)) {
            beginButton.setText(begin);
            beginButton.setVisibility(View.VISIBLE);
        }
        // TalkGalleryChangeListener hides the gallery container whenever the gallery's data leaves
        // it empty.
        gallery.setLongClickable(true);
        gallery.setOnItemClickListener(new GalleryItemClickListener());
        gallery.setOnDataChangedListener(new TalkGalleryChangeListener(this));
    }

    /**
     * Shows the info-more button and its clicker only when info-lang text exists, since
     * createContentView starts both as GONE. It then sets the status icon, note details and
     * gallery items from the talk.
     */
    private void updateHeader() {
        if (talk.getInfoLang() != null && !talk.getInfoLang().isEmpty()) {
            infoMoreButton.setVisibility(View.VISIBLE);
            infoClicker.setVisibility(View.VISIBLE);
        }
        setActionIcon(talk.getStatus());
        showNoteDetails(talk);
        loadGalleryItems(talk);
    }

    @Override
    protected boolean needsPreload() {
        return true;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_talk_details, container, false);
        layoutInflater = inflater;
        String uuid = uri.getQueryParameter(EyeGuideCFApp.getInstance().uriParamPersistentId);
        searchTerm = uri.getQueryParameter(EyeGuideCFApp.getInstance().uriParamWordHighlight);
        talk = ContentDatabaseManager.INSTANCE.getTalkByPersistentId(uuid);
        currentNote = talk;
        if (TextUtils.isEmpty(contentId)) {
            contentId = talk.getSplashId();
        }
        listener.openUrl(contentId, tracked);
        processUri(uri);
        // noFooter is read only after processUri has handled the URI. Analytics errors are logged
        // and swallowed, so tracking cannot stop the screen from opening.
        if(!noFooter) {
            try {
                Analytics.getInstance().trackTalk(talk);
            } catch(Exception e) {
                AppLogger.logException(e);
            }
        }
        actionButton = (Button) rootView.findViewById(R.id.talk_details_title);
        locationButton = (Button) rootView.findViewById(R.id.talk_details_set_location_bt);
        extraResourceButton = (Button) rootView.findViewById(R.id.talk_details_extresbt);
        hallButton = (Button) rootView.findViewById(R.id.talk_details_halbt);
        beginButton = (Button) rootView.findViewById(R.id.talk_details_begin);
        infoView = (TextView) rootView.findViewById(R.id.notes_view);
        galleryLayout = (LinearLayout) rootView.findViewById(R.id.notes_container);
        gallery = (EyeGuideCFGallery) rootView.findViewById(R.id.picture_notes_gallery);
        galleryContainer = (LinearLayout) rootView.findViewById(R.id.picture_notes_container);
        infoWebView = (WebView) rootView.findViewById(R.id.talk_details_info);
        infoWebView.setOnClickListener(this);
        infoMoreButton = (Button) rootView.findViewById(R.id.talk_details_info_more);
        infoMoreButton.setVisibility(View.GONE);
        infoMoreButton.setOnClickListener(this);
        infoClicker = rootView.findViewById(R.id.talk_details_info_clicker);
        infoClicker.setVisibility(View.GONE);

        infoClicker.setOnClickListener(this);
        actionButton.setOnClickListener(this);
        locationButton.setOnClickListener(this);
        extraResourceButton.setOnClickListener(this);
        hallButton.setOnClickListener(this);
        beginButton.setOnClickListener(this);

        // Posting runs the keyboard-hiding action on a later pass of the main thread's loop, after
        // this method has returned the view.
        Handler handler = new Handler();
        handler.post(hideKeyboardAction);

        return rootView;
    }

    /**
     * Adds one clickable row per company, showing its name and logo. Each row's listener captures
     * its own Company. With an empty list nothing changes, and the container keeps its layout
     * visibility.
     */
    private void addCompanies(LayoutInflater inflater, View view) {
        if (!companies.isEmpty()) {
            LinearLayout companyContainer = (LinearLayout) view.findViewById(R.id.talk_details_company_container);
            companyContainer.removeAllViews();
            companyContainer.setVisibility(View.VISIBLE);
            for (int i = 0; i < companies.size(); i++) {
                final Company company = (Company) companies.get(i);
                final ListItemHolder itemHolder = new ListItemHolder(inflater, companyContainer, getResources());
                itemHolder.setTexts(new String[]{company.getName()});
                itemHolder.setImage(FileStorage.INSTANCE.getLogoFile(company.getLogo()));
                final View rowView = itemHolder.getView();
                rowView.setOnClickListener(new TalkCompanyClickListener(this, company));
                companyContainer.addView(rowView);
            }
        }
    }

    /**
     * Groups speakers under headers keyed on getNotes(). A header is added the first time a notes
     * value appears, so speakers with the same value must be next to each other to share one
     * header. Every speaker still gets its own row under the latest header.
     */
    private void addPersons(LayoutInflater inflater, View view) {
        if(persons != null && !persons.isEmpty()) {
            LinearLayout personContainer = (LinearLayout) view.findViewById(R.id.talk_details_person_container);
            personContainer.removeAllViews();
            personContainer.setVisibility(View.VISIBLE);
            ArrayList ids = new ArrayList();
            for(int i = 0; i < persons.size(); i++) {
                final Contact person = (Contact) persons.get(i);
                if(ids.isEmpty() || !ids.contains(person.getNotes())) {
                    ids.add(person.getNotes());
                    final int dp = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, EyeGuideCFApp.getInstance().getDisplayMetrics()));
                    final View separator1 = new View(view.getContext());
                    final View separator2 = new View(view.getContext());
                    final TextView headerView = new TextView(view.getContext());
                    final LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    headerView.setLayoutParams(labelParams);
                    final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp);
                    separator1.setLayoutParams(params);
                    separator2.setLayoutParams(params);
                    separator1.setBackgroundColor(getResources().getColor(R.color.primary_color));
                    separator2.setBackgroundColor(getResources().getColor(R.color.primary_color));
                    headerView.setTextColor(getResources().getColor(R.color.primary_color));
                    headerView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                    headerView.setTypeface(null, Typeface.BOLD);
                    // The header looks one speaker ahead. If the next speaker shares this notes
                    // value, the header shows getExtra(); otherwise it shows the notes value. For
                    // notes [A, A, B], the first speaker's extra heads two rows, then 'B' heads
                    // one row.
                    if(persons.size() > i+1 && ((Contact) persons.get(i+1)).getNotes().equals(person.getNotes())) {
                        headerView.setText(person.getExtra());
                    } else {
                        headerView.setText(person.getNotes());
                    }
                    personContainer.addView(headerView);
                }
                final ListItemHolder itemHolder = new ListItemHolder(inflater, personContainer, getResources());
                itemHolder.setTexts(person.getName(), person.getPosition(), person.getCompany());
                String pic = person.getPicture();
                // Speakers without a picture get the bundled person drawable.
                if (!TextUtils.isEmpty(pic)) {
                    itemHolder.setImage(FileStorage.INSTANCE.getPersonFile(pic));
                } else {
                    itemHolder.setImage(R.drawable.person);
                }
                View rowView = itemHolder.getView();
                rowView.setOnClickListener(new PersonClickListener(this, person));
                personContainer.addView(rowView);
            }
        }
    }

    /**
     * Handles three menu ids and returns false for any other, so the caller can handle it.
     */
    @Override
    public boolean onMenuItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.default_menu_add_note) {
            final Uri uri = IntentFactory.notesUri(talk.getTitle(), EyeGuideCFApp.getInstance().uriHostTalks);
            listener.openLinkWithTracking(uri, false, false);
            return true;
        } else if (item.getItemId() == R.id.default_menu_share) {
            shareNoteText(talk);
            return true;
        } else if (item.getItemId() == R.id.default_menu_picture_note) {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            try {
                // A subtitle of 'T12' gives 'dbv_T12_<timestamp>.jpg'. photoPath is stored before
                // the camera starts with request code 99.
                File image = FileStorage.INSTANCE.getMediaFile("dbv_" + talk.getSubtitle() + "_" + AppUtils.getCurrentTimestamp() + ".jpg", false);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(image));
                photoPath = image.getAbsolutePath();
                startActivityForResult(takePictureIntent, 99);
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
        // Registers a page key for this instance each time the fragment resumes.
        pageRequest = EntityKey.forUuid(instanceId, false);
        listener.addPage(pageRequest);
    }

    /**
     * A single handler for all the buttons, matched by view identity. A view that matches no
     * branch does nothing.
     */
    @Override
    public void onClick(View view) {
        if (view.equals(actionButton)) {
            // clicked on the button with the title
            int status = talk.getStatus();
            // Status cycles 0, 1, 2, 0; for example, 2 becomes (2 + 1) % 3 = 0.
            status = (status + 1) % 3;
            talk.setStatus(status);
            setActionIcon(status);
            listener.clearBackStack();
        } else if (view.equals(hallButton)) {
            int count = stands.size();
            if (count == 1) {
                // open stand fragment
                FloorPlan map = ContentDatabaseManager.INSTANCE.getMapByStandId(((Hall) stands
                        .get(0)).getId().toString());
                // An empty map title is treated as no plan, and a toast replaces navigation.
                if (!TextUtils.isEmpty(map.getTitle())) {
                    final String hallId = map.getLabel();
                    final Uri uri = IntentFactory.hallUri(map.getTitle(), ((Hall) stands.get(0)).getId().toString(), hallId, "");
                    // Opened with false here, while the location button passes true.
                    listener.openLink(uri, false);
                } else {
                    Toast.makeText(getActivity(), R.string.no_stands_text, Toast.LENGTH_LONG).show();
                }
            } else if (count > 1) {
                // Dialog 18 lets the user pick one of several stands.
                getActivity().showDialog(18);
            } else if (stands.isEmpty()) {
                Toast.makeText(getActivity(), R.string.hall_no_info, Toast.LENGTH_LONG).show();
            }
        } else if (view.equals(beginButton)) {
            CalendarUtils.addToCalendar(getActivity(), talk);
        } else if (view.equals(extraResourceButton)) {
            if (attachment != null) {
                final String uriValue = attachment.getUrl();
                Bundle bundle = new Bundle();
                bundle.putString("uri", uriValue);
                // The attachment URL is passed under the key 'uri'. createDialog in this class
                // builds only the stand picker, so dialog 13 is created elsewhere.
                getActivity().showDialog(13, bundle);
            }
        } else if(view.equals(locationButton)) {
            // Only a single stand can be set as the location; with none or several, the click does
            // nothing.
            if (stands.size() == 1) {
                // The stand id is stored as a string under 'lastLocation' before the hall plan
                // opens.
                EyeGuideCFApp.getInstance().setPref("lastLocation", Integer.toString(((Hall) stands.get(0)).getId()));
                FloorPlan map = ContentDatabaseManager.INSTANCE.getMapByStandId(((Hall) stands
                        .get(0)).getId().toString());
                if (!TextUtils.isEmpty(map.getTitle())) {
                    final String hallId = map.getLabel();
                    final Uri uri = IntentFactory.hallUri(map.getTitle(), ((Hall) stands.get(0)).getId().toString(), hallId, "");
                    listener.openLink(uri, true);
                    try {
                        Analytics.getInstance().trackStand(((Hall) stands.get(0)).getHall(), ((Hall) stands.get(0)).getName());
                    } catch(Exception e) {
                        AppLogger.logException(e);
                    }
                } else {
                    Toast.makeText(getActivity(), R.string.no_stands_text, Toast.LENGTH_LONG).show();
                }
            }
        } else if(view.equals(infoMoreButton) || view.equals(infoClicker)) {
            // show info for this talk
            if (talk.getInfoLang() != null && !talk.getInfoLang().isEmpty()) {
                // Opens the info-lang text as an in-app web page titled with the talk's name.
                Uri uri = IntentFactory.webviewUri(talk.getInfoLang(), "UTF-8", talk.getName());
                listener.openLinkWithTracking(uri, false, false);
            }
        }
    }

    /**
     * Builds only the stand picker. Any other id returns null. Items are built in the same order
     * as stands, so the index the user picks maps straight back into stands.
     */
    @Override
    public Dialog createDialog(int id) {
        if (id != 18) {
            return null;
        }
        String[] items = new String[stands.size()];
        for (int index = 0; index < items.length; index++) {
            // A stand in hall '3' named 'A12' gives the item '3 A12'.
            items[index] = ((Hall) stands.get(index)).getHall() + " " + ((Hall) stands.get(index)).getName();
        }
        return new AlertDialog.Builder(getActivity()).setTitle(R.string.select_hall_text)
                .setItems(items, this).setNegativeButton(android.R.string.cancel, null).create();
    }

    /** A stand picked in dialog 18 opens on its hall plan. */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is the picked item's index. It is valid only while stands keeps the order it had
        // when the dialog was built.
        Hall stand = (Hall) stands.get(which);
        FloorPlan map = ContentDatabaseManager.INSTANCE.getMapByStandId(stand.getId().toString());
        if (!TextUtils.isEmpty(map.getTitle())) {
            listener.openLink(IntentFactory.hallUri(map.getTitle(), stand.getId().toString(), map.getLabel(), ""), false);
        } else {
            Toast.makeText(getActivity(), R.string.no_stands_text, Toast.LENGTH_LONG).show();
        }
    }
}
