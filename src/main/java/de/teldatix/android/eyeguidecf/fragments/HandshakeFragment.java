/*
 * Lets the user enter contact details and shows them as a vCard QR code drawn on a button.
 * createContentView fills the string fields and the form from stored preferences. Tapping the code
 * button opens the form; save copies the form into the string fields, and cancel reloads them from
 * preferences. Both then generate the code when at least one name is present, and only save writes
 * the form back to preferences. generateQrCode encodes the string fields, so they must be set
 * before it runs.
 */
package de.teldatix.android.eyeguidecf.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.WriterException;
import com.google.zxing.client.android.encode.QRCodeEncoder;

import org.apache.commons.lang3.StringUtils;
import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.bau2015.R;

public class HandshakeFragment extends BaseFragment implements View.OnClickListener {
    View rootView;
    /**
     * Holds the values last read from preferences or the form; generateQrCode encodes these, not
     * the edit fields.
     */
    String firstName;
    String lastName;
    String position;
    String company;
    String email;
    String phone;
    String url;
    private TableLayout qrTable;
    private EditText firstNameField;
    private EditText lastNameField;
    private EditText companyField;
    private EditText positionField;
    private EditText urlField;
    private EditText phoneField;
    private EditText emailField;
    private TextView contentsText;
    private Button codeButton;
    private TextView infoText;

    /**
     * A code needs at least one name, so a first name with an empty last name counts as not empty.
     */
    private boolean isNameEmpty() {
        return StringUtils.isEmpty(firstName) && StringUtils.isEmpty(lastName);
    }

    /**
     * Builds a zxing ENCODE intent with a contact bundle and renders a 350 pixel code onto the
     * button; fields left empty are omitted.
     */
    private void generateQrCode() throws WriterException {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();

        // The intent is not started here; it only carries the ENCODE action and the extras that
        // QRCodeEncoder reads.
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setAction("com.google.zxing.client.android.ENCODE");
        if (!StringUtils.isEmpty(firstName))
            bundle.putString("firstName", firstName);
        if (!StringUtils.isEmpty(lastName))
            bundle.putString("lastName", lastName);
        if (!StringUtils.isEmpty(company))
            bundle.putString("company", company);
        if (!StringUtils.isEmpty(phone))
            bundle.putString("phone", phone);
        if (!StringUtils.isEmpty(email))
            bundle.putString("email", email);
        if (!StringUtils.isEmpty(position)) {
            // The position is stored under both the job title key and the note key.
            bundle.putString("job_title", position);
            bundle.putString("NOTE_KEY", position);
        }
        if (!StringUtils.isEmpty(url))
            bundle.putString("URL_KEY", url);
        intent.putExtra("ENCODE_TYPE", "CONTACT_TYPE");
        intent.putExtra("ENCODE_DATA", bundle);
        // Asks the encoder to build a vCard from the contact bundle.
        intent.putExtra("USE_VCARD", true);

        QRCodeEncoder qrCodeEncoder = new QRCodeEncoder(getActivity(), intent, 350, true);
        // The contents text is updated before the bitmap is drawn, so a failing encodeAsBitmap
        // leaves the new contents next to the previous code.
        contentsText.setText(qrCodeEncoder.getContents());
        Bitmap bitmap = qrCodeEncoder.encodeAsBitmap();
        codeButton.setBackgroundDrawable(new BitmapDrawable(getActivity().getResources(), bitmap));
        // Clearing the label leaves only the code image on the button.
        codeButton.setText("");
    }

    private void savePrefs() {
        savePref(firstNameField, "prefQrFirstName");
        savePref(lastNameField, "prefQrLastName");
        savePref(positionField, "prefQrPosition");
        savePref(companyField, "prefQrCompany");
        savePref(phoneField, "prefQrPhone");
        savePref(urlField, "prefQrUrl");
        savePref(emailField, "prefQrEmail");
    }

    private void savePref(EditText editTextField, String pref) {
        // The field's current text is stored even when it is empty, so clearing a field and saving
        // clears its preference.
        EyeGuideCFApp.getInstance().setPref(pref, editTextField.getText().toString());
    }

    @Override
    protected boolean showsLoadingDialog() {
        return false;
    }

    @Override
    protected boolean needsPreload() {
        return false;
    }

    @Override
    protected View createContentView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_handshake, container, false);

        qrTable = (TableLayout) rootView.findViewById(R.id.qr_code_table);
        firstNameField = (EditText) rootView.findViewById(R.id.qr_code_first_name);
        lastNameField = (EditText) rootView.findViewById(R.id.qr_code_last_name);
        companyField = (EditText) rootView.findViewById(R.id.qr_code_company);
        positionField = (EditText) rootView.findViewById(R.id.qr_code_position);
        urlField = (EditText) rootView.findViewById(R.id.qr_code_url);
        phoneField = (EditText) rootView.findViewById(R.id.qr_code_phone);
        emailField = (EditText) rootView.findViewById(R.id.qr_code_email);
        contentsText = (TextView) rootView.findViewById(R.id.qr_contents);
        codeButton = (Button) rootView.findViewById(R.id.qr_code);
        infoText = (TextView) rootView.findViewById(R.id.qr_code_info);
        // The size 20 is in scaled pixels, the unit setTextSize(float) uses.
        infoText.setTextSize(20);
        codeButton.setOnClickListener(this);
        // Missing preferences default to empty strings, so these fields are never null after this
        // point.
        firstName = EyeGuideCFApp.getInstance().getPref("prefQrFirstName", "");
        lastName = EyeGuideCFApp.getInstance().getPref("prefQrLastName", "");
        position = EyeGuideCFApp.getInstance().getPref("prefQrPosition", "");
        company = EyeGuideCFApp.getInstance().getPref("prefQrCompany", "");
        email = EyeGuideCFApp.getInstance().getPref("prefQrEmail", "");
        phone = EyeGuideCFApp.getInstance().getPref("prefQrPhone", "");
        url = EyeGuideCFApp.getInstance().getPref("prefQrUrl", "");
        // Only non-empty values are written, so an empty preference leaves the field as the layout
        // inflated it.
        if (!StringUtils.isEmpty(firstName))
            firstNameField.setText(firstName);
        if (!StringUtils.isEmpty(lastName))
            lastNameField.setText(lastName);
        if (!StringUtils.isEmpty(company))
            companyField.setText(company);
        if (!StringUtils.isEmpty(phone))
            phoneField.setText(phone);
        if (!StringUtils.isEmpty(email))
            emailField.setText(email);
        if (!StringUtils.isEmpty(position))
            positionField.setText(position);
        if (!StringUtils.isEmpty(url))
            urlField.setText(url);
        Button save = (Button) rootView.findViewById(R.id.qr_code_save);
        Button cancel = (Button) rootView.findViewById(R.id.qr_code_cancel);
        save.setTextColor(Color.BLACK);
        cancel.setTextColor(Color.BLACK);
        save.setOnClickListener(this);
        cancel.setOnClickListener(this);


        return rootView;
    }

    @Override
    public void onClick(View v) {
        // The code button opens the form in place of the code and the info text.
        if (v.getId() == R.id.qr_code) {
            qrTable.setVisibility(View.VISIBLE);
            codeButton.setVisibility(View.GONE);
            infoText.setVisibility(View.GONE);
        }
        else if (v.getId() == R.id.qr_code_save) {
            // The form's values replace the in-memory ones before the name check, even when no
            // code is made afterwards.
            firstName = firstNameField.getText().toString();
            lastName = lastNameField.getText().toString();
            position = positionField.getText().toString();
            company = companyField.getText().toString();
            email = emailField.getText().toString();
            phone = phoneField.getText().toString();
            url = urlField.getText().toString();
            // If both names are empty nothing else happens: the form stays open and preferences
            // are unchanged.
            if (!isNameEmpty()) {
                try {
                    generateQrCode();
                    // Only a code made from the form saves it.
                    savePrefs();
                    qrTable.setVisibility(View.GONE);
                    infoText.setVisibility(View.VISIBLE);
                    codeButton.setVisibility(View.VISIBLE);
                }
                catch (Exception e) {
                    // Any failure, whether a WriterException or another exception, shows a toast.
                    // On save the preferences are then not written and the form stays open.
                    Toast.makeText(getActivity(), R.string.qr_code_exception, Toast.LENGTH_LONG).show();
                }
            }
        }
        else if (v.getId() == R.id.qr_code_cancel) {
            // Cancel discards the form's values by reloading the stored ones; the edit fields keep
            // what was typed.
            firstName = EyeGuideCFApp.getInstance().getPref("prefQrFirstName", "");
            lastName = EyeGuideCFApp.getInstance().getPref("prefQrLastName", "");
            position = EyeGuideCFApp.getInstance().getPref("prefQrPosition", "");
            company = EyeGuideCFApp.getInstance().getPref("prefQrCompany", "");
            email = EyeGuideCFApp.getInstance().getPref("prefQrEmail", "");
            phone = EyeGuideCFApp.getInstance().getPref("prefQrPhone", "");
            url = EyeGuideCFApp.getInstance().getPref("prefQrUrl", "");
            if (!isNameEmpty()) {
                try {
                    // The code is rebuilt from stored values, so it matches the last saved
                    // details.
                    generateQrCode();
                    qrTable.setVisibility(View.GONE);
                    infoText.setVisibility(View.VISIBLE);
                    codeButton.setVisibility(View.VISIBLE);
                }
                catch (Exception e) {
                    Toast.makeText(getActivity(), R.string.qr_code_exception, Toast.LENGTH_LONG).show();
                }
            }
            else {
                // With no stored name the form simply closes and the button keeps whatever it
                // showed before.
                qrTable.setVisibility(View.GONE);
                infoText.setVisibility(View.VISIBLE);
                codeButton.setVisibility(View.VISIBLE);
            }
        }
    }
}
