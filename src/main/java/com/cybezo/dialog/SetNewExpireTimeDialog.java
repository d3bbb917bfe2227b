package com.cybezo.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.cybezo.xmut.R;

/**
 * Expiry picker with four options. Checkbox indices 0–3 follow the order set up in onCreateView.
 */
public class SetNewExpireTimeDialog extends DialogFragment {
    public interface OnMenuItemClickListener {
        void onMenuItemClick(View v, int clickPosition);
    }

    private CheckBox[] checkBoxes = new CheckBox[4];
    OnMenuItemClickListener menuItemClickListener;

    /**
     * Checks exactly the box at index and clears the rest, like a radio group. An index outside
     * 0–3 clears all four. This only works after onCreateView has filled the array.
     */
    private void updateChecked(int index) {
        for(int i = 0; i < this.checkBoxes.length; ++i) {
            if(i == index) {
                this.checkBoxes[i].setChecked(true);
            } else {
                this.checkBoxes[i].setChecked(false);
            }
        }

    }

    // Accessor used by the option click listeners.
    static void access$2600(SetNewExpireTimeDialog dialog, int index) {
        dialog.updateChecked(index);
    }

    @SuppressLint({"ValidFragment"})
    public SetNewExpireTimeDialog() {

    }

    public void setMenuItemClickListener(OnMenuItemClickListener menuItemClickListener) {
        this.menuItemClickListener = menuItemClickListener;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setStyle(0, R.style.Theme_Dialog);
        this.setCancelable(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Dialog dialog = this.getDialog();
        // FEATURE_NO_TITLE has to be requested before the content view is added.
        dialog.requestWindowFeature(1);
        // Outside touches do not close the dialog, but back still cancels it.
        dialog.setCanceledOnTouchOutside(false);
        this.setCancelable(true);
        View view = LayoutInflater.from(this.getActivity()).inflate(R.layout.layout_newexpire_time, null);
        View oneHour = view.findViewById(R.id.oneHour);
        this.checkBoxes[0] = (CheckBox)view.findViewById(R.id.oneHour_check);
        this.checkBoxes[1] = (CheckBox)view.findViewById(R.id.twlHour_check);
        this.checkBoxes[2] = (CheckBox)view.findViewById(R.id.oneday_check);
        this.checkBoxes[3] = (CheckBox)view.findViewById(R.id.oneweek_check);
        // Each row listener selects its matching checkbox index.
        oneHour.setOnClickListener(new SetNewExpireTimeDialog$1(this));
        view.findViewById(R.id.twlHour).setOnClickListener(new SetNewExpireTimeDialog$2(this));
        view.findViewById(R.id.oneday).setOnClickListener(new SetNewExpireTimeDialog$3(this));
        view.findViewById(R.id.oneweek).setOnClickListener(new SetNewExpireTimeDialog$4(this));
        return view;
    }
}
