/*
 * Shows one person's details. createContentView inflates the layout, wires the phone, web and mail
 * buttons and creates the Handler. preload then looks the person up from the fragment's uri and
 * posts its view changes through that handler as small Runnable tasks. Session rows are built from
 * the person's talks, and each row carries listeners that open the talk, toggle its favorite
 * status or add it to a calendar. preload relies on createContentView having run first, since it
 * uses the handler and the view fields assigned there, and onClick reads the person that preload
 * loaded.
 */
package de.teldatix.android.eyeguidecf.details;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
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
import de.teldatix.android.eyeguidecf.data.model.Contact;
import de.teldatix.android.eyeguidecf.data.model.Talk;
import de.teldatix.android.eyeguidecf.fragments.BaseFragment;
import de.teldatix.android.eyeguidecf.util.Analytics;
import de.teldatix.android.eyeguidecf.util.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;

public class PersonDetailsFragment extends BaseFragment implements View.OnClickListener {

    /* data members */
    private Contact person;
    /**
     * Talks found for this person by title, held as a raw List whose items are cast to Talk.
     */
    private List sessions;
    /**
     * Created in createContentView; preload posts its view updates through it, and they run in
     * posting order.
     */
    private Handler handler;

    /* view references */
    private TextView nameView;
    private TextView positionView;
    private TextView companyView;
    /**
     * Package-visible, like infoContainer, imageView and infoWebView, so that the posted task
     * classes can reach them.
     */
    LinearLayout sessionsContainer;
    LinearLayout infoContainer;
    ImageView imageView;
    private Button phoneButton;
    private Button webButton;
    private Button mailButton;
    WebView infoWebView;

    @Override
    protected boolean showsLoadingDialog() {
        return false;
    }

    @Override
    protected boolean needsPreload() {
        return true;
    }

    @Override
    @SneakyThrows
    protected void preload() {

        // The persistent id parameter takes precedence; the plain id is read only when the
        // persistent id is empty or absent.
        String persistentId = uri.getQueryParameter(EyeGuideCFApp.getInstance().uriParamPersistentId);
        
        if (TextUtils.isEmpty(persistentId)) {
            // fall back to the ID parameter
            String id = uri.getQueryParameter(EyeGuideCFApp.getInstance().uriParamId);
            if (TextUtils.isEmpty(id)) {
                // Thrown as a checked Exception without a throws clause through Lombok's
                // SneakyThrows, as is the "Person not found" case below.
                throw new Exception("ID is missing");
            }
            
            person = ContentDatabaseManager.INSTANCE.getPersonById(id);
            
        } else {
            person = ContentDatabaseManager.INSTANCE
                    .getPersonByPersistentId(persistentId);
        }

        if (person == null) {
            throw new Exception("Person not found");
        }
        
        // Analytics failures are only logged, so a tracking error does not stop the details from
        // being shown.
        try {
            Analytics.getInstance().trackPerson(person);
        } catch (Exception e) {
            AppLogger.logException(e);
        }

        postText(handler, nameView, person.getName());
        postText(handler, positionView, person.getPosition());
        postText(handler, companyView, person.getCompany());
        postText(handler, phoneButton, person.getPhone());
        postText(handler, webButton, person.getWeb());
        postText(handler, mailButton, person.getEmail());

        String info = person.getInfo();
        // The info block is posted only when there is text; otherwise infoContainer keeps the
        // visibility the layout gave it.
        if (!TextUtils.isEmpty(info)) {
            handler.post(new LoadInfoTask(this, info));
        }

        String picture = person.getPicture();
        if (!TextUtils.isEmpty(picture)) {
            File imageFile = FileStorage.INSTANCE.getPersonFile(picture);
            // The photo is posted only when a file is returned and decoding yields a bitmap; a
            // file that fails to decode leaves imageView unchanged.
            if (imageFile != null) {
                BitmapDrawable drawable = new BitmapDrawable(getResources(), imageFile.getAbsolutePath());
                if (drawable.getBitmap() != null) {
                    handler.post(new ShowPhotoTask(this, drawable));
                }
            }
        }

        // Talks are matched by the person's title, not by an id.
        sessions = ContentDatabaseManager.INSTANCE.getTalksByPerson(person.getTitle());
        if (sessions == null || sessions.isEmpty()) {
            handler.post(new HideSessionsTask(this));
        } else {
            final ArrayList views = new ArrayList();
            final LayoutInflater inflater = getLayoutInflater(null);

            // the session items are only added while the container holds its single initial child
            if (sessionsContainer.getChildCount() != 1) {
                // If the container already has rows, for example because preload ran again,
                // returning here keeps a second copy of the rows from being appended.
                return;
            }
            for (int i = 0; i < sessions.size(); i++) {
                Talk session = (Talk) sessions.get(i);
                // The row is inflated with the container as parent for its layout params but is
                // not attached; AddViewTask attaches it later.
                final View view = inflater.inflate(R.layout.person_details_session_item, sessionsContainer, false);

                ImageView fav = (ImageView) view.findViewById(R.id.session_item_fav);
                fav.setImageResource(AppUtils.getFavoriteIcon(session.getStatus()));

                Button titleButton = (Button) view.findViewById(R.id.session_item_title);
                Button timeButton = (Button) view.findViewById(R.id.session_item_time);
                View divider = view.findViewById(R.id.session_item_divider);

                // Dividers go only between rows: with three talks, rows 0 and 1 get one, and row 2
                // keeps the layout default.
                if (i < sessions.size() - 1) {
                    divider.setVisibility(View.VISIBLE);
                }
                titleButton.setText(session.getName());
                titleButton.setOnClickListener(new PersonSessionLinkListener(this, session));

                fav.setOnClickListener(new FavoriteToggleListener(this, session));

                timeButton.setOnClickListener(new PersonSessionTimeListener(this, session));
                timeButton.setText(AppUtils.formatTimeRangeFromStrings(session.getBegin(), session.getEnd()));

                views.add(view);
                // views.add comes before the post, so index i already points at this row when the
                // task runs; rows are attached in talk order.
                handler.post(new AddViewTask(this, views, i));

            }
        }

    }
    @Override
    @SneakyThrows
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Without a uri, preload has nothing to look a person up by, so creation fails at once.
        if (uri == null) {
            throw new Exception("Invalid uri");
        }

        // Bound to the looper of the thread that calls createContentView; preload's view updates
        // are posted here.
        handler = new Handler();
        View view = inflater.inflate(R.layout.fragment_person_details, container, false);

        nameView = (TextView) view.findViewById(R.id.person_details_name);
        positionView = (TextView) view.findViewById(R.id.person_details_position);
        companyView = (TextView) view.findViewById(R.id.person_details_company);
        imageView = (ImageView) view.findViewById(R.id.person_details_image);
        phoneButton = (Button) view.findViewById(R.id.person_details_phone);
        webButton = (Button) view.findViewById(R.id.person_details_web);
        mailButton = (Button) view.findViewById(R.id.person_details_mail);
        // The fragment itself handles all three buttons and tells them apart in onClick.
        phoneButton.setOnClickListener(this);
        webButton.setOnClickListener(this);
        mailButton.setOnClickListener(this);
        infoWebView = (WebView) view.findViewById(R.id.person_details_info);
        sessionsContainer = (LinearLayout) view.findViewById(R.id.person_details_sessions_container);
        infoContainer = (LinearLayout) view.findViewById(R.id.person_details_info_container);

        return view;
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        if (v.equals(phoneButton)) {
            // Removes every literal "(0)" from the number, so "+49 (0)89 1234" is dialled as "+49
            // 89 1234".
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + person.getPhone().replaceAll("\\(0\\)", "")));
        } else if (v.equals(webButton)) {
            Bundle args = new Bundle();
            args.putString("uri", person.getWeb());
            // The web address is not opened directly but handed to the activity's dialog 13 under
            // the key "uri"; intent stays null, so nothing is started below.
            getActivity().showDialog(13, args);
        } else if (v.equals(mailButton)) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:" + person.getEmail()));
        }

        // If no app can handle the intent, a toast is shown instead.
        if (intent != null) {
            try {
                startActivity(intent);
            } catch (Exception e) {
                AppLogger.logClassError(getClass(), e);
                Toast.makeText(getActivity(), getString(R.string.not_supported_fature_text), Toast.LENGTH_LONG).show();
            }
        }
    }
}
