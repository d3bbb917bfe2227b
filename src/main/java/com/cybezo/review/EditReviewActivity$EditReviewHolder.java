/*
 * Binds the edit screen's review to its views and keeps the activity's due_time in step with the
 * date widget. The constructor finds the complete button and the DateTimeSet and wires the
 * widget's listener. Both callbacks write reviewInfo.due_time in seconds and call updateSaveState,
 * so Save follows each change. showDatePicker opens a date picker that writes the picked date back
 * the same way. bindReviewInfo shows the due date or the expired label, hands the reviewers to the
 * member fragment and sets up the complete button from the review's state.
 */
package com.cybezo.review;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.cybezo.model.DataTypes;
import com.cybezo.model.user.Contact;
import com.cybezo.utils.Utils;
import com.cybezo.widget.datetimepicker.date.DatePickerDialog;
import com.cybezo.widget.view.DateTimeSet;
import com.cybezo.xmut.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.joda.time.DateTime;

class EditReviewActivity$EditReviewHolder {
    public DateTimeSet dateTimeSet;
    public TextView completedView;
    final EditReviewActivity activity;
    private Context context;

    public EditReviewActivity$EditReviewHolder(EditReviewActivity activity, Context context, View view) {
        this.activity = activity;
        this.context = context;
        completedView = (TextView) activity.findViewById(R.id.tv_completed);
        dateTimeSet = ((DateTimeSet) activity.findViewById(R.id.dateset));
        dateTimeSet.setOnDateTimeChangedListener(new DateTimeSet.OnDateTimeChangedListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void onChooseClicked(DateTimeSet view) {
                // Choosing first clears the due time to 0, so until a date is picked the review
                // has no due time, and a review that had one counts as changed.
                activity.reviewInfo.due_time = 0;
                activity.updateSaveState();
                showDatePicker();
            }

            @SuppressWarnings("unchecked")
            @Override
            public void onDateTimeChanged(long time) {
                // The widget reports milliseconds while reviewInfo keeps seconds, e.g.
                // 1500000000000 ms is stored as 1500000000.
                activity.reviewInfo.due_time = time / 1000;
                activity.updateSaveState();
            }
        });
    }

    public void showDatePicker() {
        DateTime now = DateTime.now();
        DateTime when = DateTime.now();
        // A stored due time is used as the start date only when it is set and
        // Utils.isTimestampInPast does not report it as past; otherwise the picker opens on today.
        if (activity.reviewInfo.due_time > 0 && !Utils.isTimestampInPast(activity.reviewInfo.due_time)) {
            when = new DateTime(activity.reviewInfo.due_time * 1000);
        }
        activity.datePickerDialog = DatePickerDialog.newInstance(context,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DateTime when) {
                        // The picked date is stored in seconds, while the widget is given
                        // milliseconds.
                        activity.reviewInfo.due_time = when.getMillis() / 1000;
                        dateTimeSet.setText(when.getMillis());
                        activity.updateSaveState();
                    }
                },
                when.getYear(), when.getMonthOfYear() - 1,
                when.getDayOfMonth(), false);
        // Years offered run from the current year to 100 years on.
        activity.datePickerDialog.setYearRange(now.getYear(), now.getYear() + 100);
        activity.datePickerDialog.setMinDate(now.getYear(), now.getMonthOfYear(), now.getDayOfMonth());
        activity.datePickerDialog.show(activity.getSupportFragmentManager(), "dataSelected");
    }

    public void bindReviewInfo(DataTypes.ReviewInfoBundle info) {
        // A due_time of 0 or less means no due date, so the widget is emptied.
        if (info.due_time <= 0) {
            dateTimeSet.clear();
        } else {
            // Both checks are also true when reviewInfo is null, so the date text is then replaced
            // by the expired label.
            if (activity.isExpired() || activity.isCompleted()) {
                dateTimeSet.setLabel(activity.getString(R.string.expired));
            } else {
                dateTimeSet.setText(info.due_time * 1000);
            }
        }

        DataTypes.BaseItems items = new DataTypes.BaseItems();
        items.children_count = info.items != null ? info.items.size() : 0;
        items.items = new ArrayList<>();
        if (info.items != null) {
            items.items.addAll(info.items);
        }
        ArrayList<Contact> contacts = new ArrayList<>();
        // reviewers may be null; the fragment then gets an empty list.
        if(info.reviewers != null){
            contacts.addAll(Arrays.asList(info.reviewers));
        }
        activity.setupMemberFragment(contacts);
        // Together the due_time tests come to due_time >= 0, so only a negative due time or a
        // completed review disables the button.
        if (!activity.isCompleted() && (info.due_time > 0 || info.due_time == 0)) {
            // The click only opens the confirm dialog; completion runs after the user confirms
            // there.
            completedView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.showCompleteDialog();
                }
            });
            completedView.setEnabled(true);
            completedView.setTextColor(ContextCompat.getColor(activity.getContext(), R.color.delete_normal));
        } else {
            completedView.setEnabled(false);
            completedView.setTextColor(ContextCompat.getColor(activity.getContext(), R.color.text_disable));
        }
    }
}
