/*
 * Shows an editable form for a calendar event with title, location, description and begin and end
 * date and time fields. The form is prefilled from the fragment arguments and otherwise defaults
 * to a one-hour span starting now. The four date and time fields are not typed into: touching one
 * opens a date or time picker. That picker's listeners receive this fragment, and beginCalendar
 * and endCalendar hold the span the fields display. Save and delete menu items are published
 * through the listener while the form is shown and disabled again in onHide; save hands the whole
 * fragment to CalendarEventTask.
 */
package de.teldatix.android.eyeguidecf.fragments;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import de.teldatix.android.eyeguidecf.bau2015.R;
import de.teldatix.android.eyeguidecf.data.model.UniqueItem;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CalendarEventFragment extends BaseFragment implements
		View.OnTouchListener {

	/**
	 * Both menu items are created on the first updateMenuItems call and afterwards only re-enabled
	 * or disabled, so the listener keeps receiving the same instances.
	 */
	private UniqueItem saveMenuItem;
	private UniqueItem deleteMenuItem;
	/**
	 * Both formats use the device default locale; timeFormat gives 24-hour hours and minutes,
	 * dateFormat an abbreviated weekday, the day of month followed by a dot, an abbreviated month
	 * and a four-digit year.
	 */
	SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
	SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, d. MMM yyyy");
	EditText titleField;
	EditText locationField;
	EditText beginTimeField;
	EditText endTimeField;
	EditText beginDateField;
	EditText endDateField;
	EditText descriptionField;

	/**
	 * The event span itself; the four date and time fields only display these calendars and are
	 * rewritten from them.
	 */
	Calendar beginCalendar;
	Calendar endCalendar;

	/**
	 * Snapshot of the matching calendar's instant, taken in showPickerFor just before a picker
	 * opens; the picker listeners get this fragment and can reach it.
	 */
	long beginMillis;
	long endMillis;

	/**
	 * Read from the fragment uri's query parameters in createContentView; each stays null when its
	 * parameter is absent.
	 */
	String companyId;
	String talkId;
	String personId;

	/**
	 * Rewrites both begin fields from beginCalendar, so it has to run after each change to
	 * beginCalendar for the text to match.
	 */
	final void updateBeginFields() {
		Date d = beginCalendar.getTime();
		beginDateField.setText(dateFormat.format(d));
		beginTimeField.setText(timeFormat.format(d));
	}

	final void updateEndFields() {
		Date d = endCalendar.getTime();
		endDateField.setText(dateFormat.format(d));
		endTimeField.setText(timeFormat.format(d));
	}

	@Override
	protected boolean showsLoadingDialog() {
		return false;
	}

	/**
	 * Creates each item enabled on first use, re-enables an existing one otherwise, and
	 * republishes both, which undoes the disabling done in onHide.
	 */
	private void updateMenuItems() {
		if (saveMenuItem == null) {
			saveMenuItem = new UniqueItem(R.id.default_menu_save_note, true,
					instanceId, "saveEvent");
		} else {
			saveMenuItem.setEnabled(true);
		}
		listener.showItem(saveMenuItem);

		if (deleteMenuItem == null) {
			deleteMenuItem = new UniqueItem(R.id.default_menu_delete_note,
					true, instanceId, "deleteEvent");
		} else {
			deleteMenuItem.setEnabled(true);
		}
		listener.showItem(deleteMenuItem);
	}

	/**
	 * Publishes existing items as disabled so the menu stops offering save and delete; items never
	 * created are skipped.
	 */
	@Override
	protected void onHide() {
		if (saveMenuItem != null) {
			saveMenuItem.setEnabled(false);
			listener.showItem(saveMenuItem);
		}
		if (deleteMenuItem != null) {
			deleteMenuItem.setEnabled(false);
			listener.showItem(deleteMenuItem);
		}
	}

	/**
	 * Chooses the dialog by comparing the touched view with the four fields; any other view opens
	 * nothing. Each picker starts at the calendar's current value, the time picker in 24-hour
	 * mode, and Calendar.MONTH and DatePickerDialog both count months from zero, so the month
	 * passes through unchanged.
	 */
	public void showPickerFor(View caller) {
		if (caller.equals(beginTimeField)) {
			beginMillis = beginCalendar.getTimeInMillis();
			TimePickerDialog picker = new TimePickerDialog(getActivity(),
					new StartTimeSetListener(this), beginCalendar.get(Calendar.HOUR_OF_DAY), beginCalendar.get(Calendar.MINUTE), true);
			
			picker.setOnCancelListener(new StartTimeCancelListener(this));
			picker.setCancelable(true);
			picker.show();			
		} else if (caller.equals(endTimeField)) {
			endMillis = endCalendar.getTimeInMillis();
			TimePickerDialog picker = new TimePickerDialog(getActivity(),
					new EndTimeSetListener(this), endCalendar.get(Calendar.HOUR_OF_DAY), endCalendar.get(Calendar.MINUTE), true);
			picker.setOnCancelListener(new EndTimeCancelListener(this));
			picker.setCancelable(true);
			picker.show();
		} else if (caller.equals(beginDateField)) {
			beginMillis = beginCalendar.getTimeInMillis();
			DatePickerDialog picker = new DatePickerDialog(getActivity(),
					new StartDateSetListener(this), beginCalendar.get(Calendar.YEAR), beginCalendar.get(Calendar.MONTH), beginCalendar.get(Calendar.DAY_OF_MONTH));
			picker.setOnCancelListener(new StartDateCancelListener(this));
			picker.setCancelable(true);
			picker.show();
		} else if (caller.equals(endDateField)) {
			endMillis = endCalendar.getTimeInMillis();
			DatePickerDialog picker = new DatePickerDialog(getActivity(),
					new EndDateSetListener(this), endCalendar.get(Calendar.YEAR), endCalendar.get(Calendar.MONTH), endCalendar.get(Calendar.DAY_OF_MONTH));
			picker.setOnCancelListener(new EndDateCancelListener(this));
			picker.setCancelable(true);
			picker.show();
		}
	}

	@Override
	protected boolean needsPreload() {
		return false;
	}

	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup v,
			Bundle savedInstanceState) {
		View time = inflater.inflate(R.layout.dialog_calendar_event, v, false);
		titleField = (EditText) time.findViewById(R.id.fragment_calendar_title);
		locationField = (EditText) time
				.findViewById(R.id.fragment_calendar_location);
		beginTimeField = (EditText) time
				.findViewById(R.id.fragment_calendar_begin_time);
		endTimeField = (EditText) time
				.findViewById(R.id.fragment_calendar_end_time);
		beginDateField = (EditText) time
				.findViewById(R.id.fragment_calendar_begin_date);
		endDateField = (EditText) time
				.findViewById(R.id.fragment_calendar_end_date);
		descriptionField = (EditText) time
				.findViewById(R.id.fragment_calendar_description);
		// Defaults: begin is now and end one hour later, so a form opened without arguments at
		// 14:30 shows 14:30 to 15:30.
		beginCalendar = Calendar.getInstance();
		endCalendar = Calendar.getInstance();
		endCalendar.add(Calendar.HOUR, 1);

		beginTimeField.setOnTouchListener(this);
		endTimeField.setOnTouchListener(this);
		beginDateField.setOnTouchListener(this);
		endDateField.setOnTouchListener(this);
		if (getArguments() != null) {
			if (getArguments().containsKey("title")) {
				titleField.setText(getArguments().getString("title"));
			}
			if (getArguments().containsKey("location")) {
				locationField.setText(getArguments().getString("location"));
			}
			if (getArguments().containsKey("description")) {
				descriptionField
						.setText(getArguments().getString("description"));
			}
			// A begin or end value of 0 counts as unset and keeps the default.
			if (getArguments().containsKey("begin")) {
				long dt = getArguments().getLong("begin");
				if (dt != 0)
					beginCalendar.setTimeInMillis(dt);
			}
			if (getArguments().containsKey("end")) {
				long dt = getArguments().getLong("end");
				if (dt != 0)
					endCalendar.setTimeInMillis(dt);
			}
		}
		updateBeginFields();
		updateEndFields();

		// uri is dereferenced without a check, so it has to be set before the content view is
		// created.
		talkId = uri.getQueryParameter("talkId");
		companyId = uri.getQueryParameter("companyId");
		personId = uri.getQueryParameter("personId");
		return time;
	}

    @Override
    public void setupMenu(Menu menu) {
        updateMenuItems();
    }

    @Override
    public boolean onMenuItemSelected(MenuItem item) {
        boolean consumed = true;
        switch (item.getItemId()) {
            case R.id.default_menu_delete_note:
                // the event is not saved: the form is left
                listener.canGoBack();
                break;
            case R.id.default_menu_save_note:
            	// The task gets the fragment itself and so can read the fields, calendars and ids
            	// gathered above.
            	new CalendarEventTask(this).execute();
                break;
            default:
                consumed = false;
                break;
        }
        return consumed;
    }

	@Override
	public boolean onTouch(View caller, MotionEvent me) {
		// Only ACTION_DOWN opens a picker, so one tap opens one dialog; returning true for every
		// event consumes it, so the EditText's own touch handling does not run.
		if (me.getAction() == MotionEvent.ACTION_DOWN) {
			showPickerFor(caller);
		}
		return true;
	}

}
