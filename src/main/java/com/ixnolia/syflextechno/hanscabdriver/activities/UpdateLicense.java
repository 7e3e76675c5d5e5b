/*
 * Form screen with a licence number box and a date field; tapping the date field opens a picker
 * that starts on today, blocks earlier days and writes the chosen date back as day-month-year
 * text.
 */
package com.ixnolia.syflextechno.hanscabdriver.activities;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixnolia.syflextechno.hanscabdriver.R;

import java.util.Calendar;

public class UpdateLicense extends AppCompatActivity {
    /**
     * Today's date, refreshed on every tap, is the picker's starting selection.
     */
    private int mYear, mMonth, mDay;

    EditText licensenum;
    TextView licensedate;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_license);

        licensenum=findViewById(R.id.licensenum);
        licensedate=findViewById(R.id.licensedate);

        licensedate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears any earlier error mark before a new date is picked.
                licensedate.setError(null);
                // Get Current Date
                final Calendar c = Calendar.getInstance();
                mYear = c.get(Calendar.YEAR);
                mMonth = c.get(Calendar.MONTH);
                mDay = c.get(Calendar.DAY_OF_MONTH);


                DatePickerDialog datePickerDialog = new DatePickerDialog(UpdateLicense.this,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                // monthOfYear counts from zero and nothing is padded, so day 5 of
                                // month index 2 shows as 5-3- followed by the year.
                                licensedate.setText(dayOfMonth + "-" + (monthOfYear + 1) + "-" + year);

                            }
                        }, mYear, mMonth, mDay);
                // Days before today cannot be chosen; taking off one second keeps the minimum just
                // behind the current moment.
                datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
                datePickerDialog.show();

            }
        });

    }
}
