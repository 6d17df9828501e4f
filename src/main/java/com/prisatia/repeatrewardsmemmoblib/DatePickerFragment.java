package com.prisatia.repeatrewardsmemmoblib;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.TextView;

import java.util.Calendar;

/**
 * Date picker for the member forms. The argument "myitemID" is the id of the view in the
 * calling screen that gets the picked date, as MM/dd/yyyy.
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Calendar c = Calendar.getInstance();
		// Opens on today's date; Calendar.MONTH is zero-based, as the dialog takes it.
		return new DatePickerDialog(getActivity(), this, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
	}

	/**
	 * The view with this id must be a TextView in the activity showing then. Month arrives
	 * zero-based: month 2, day 5 gives "03/05/" and the year.
	 */
	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		// the enrol screen puts the id as a long, the edit screen as an int
		int myitemID = ((Number) getArguments().get("myitemID")).intValue();
		((TextView) getActivity().findViewById(myitemID)).setText(String.format("%02d/%02d/%04d", month + 1, day, year));
	}
}
