/*
 * Offers four expiry choices in a dialog that behaves as a single-choice list. Tapping a row
 * checks that row's box, unchecks the other three and passes the row's position to the menu
 * listener. onCreateView inflates the layout and fills checkBoxes in the order one hour, twelve
 * hours, one day, one week. It then attaches one listener class per row, each with a fixed index
 * from 0 to 3. The dialog stays open after a pick; closing it is left to the caller or to the back
 * key.
 */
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

public class SetNewExpireTimeDialog extends DialogFragment {
    public interface OnMenuItemClickListener {
        void onMenuItemClick(View v, int clickPosition);
    }

    /**
     * Indexes 0 to 3 match the positions sent to the listener; the slots stay null until
     * onCreateView fills them.
     */
    private CheckBox[] checkBoxes = new CheckBox[4];
    /**
     * Package-private so the row listeners can read it. It is not saved with the fragment, so a
     * recreated fragment has no listener until one is set again, and taps then only change the
     * checks.
     */
    OnMenuItemClickListener menuItemClickListener;

    /**
     * Any index outside 0 to 3, such as -1, unchecks all four boxes; the boxes must already be
     * filled by onCreateView.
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
        // Style 0 is DialogFragment.STYLE_NORMAL, combined with the app's dialog theme.
        this.setStyle(0, R.style.Theme_Dialog);
        this.setCancelable(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Dialog dialog = this.getDialog();
        // 1 is Window.FEATURE_NO_TITLE, which must be requested before the content is set.
        dialog.requestWindowFeature(1);
        // Touches outside are ignored, while setCancelable(true) still lets the back key cancel.
        dialog.setCanceledOnTouchOutside(false);
        this.setCancelable(true);
        // Inflated with a null parent, so the layout parameters on the XML root are not applied.
        View view = LayoutInflater.from(this.getActivity()).inflate(R.layout.layout_newexpire_time, null);
        View oneHour = view.findViewById(R.id.oneHour);
        this.checkBoxes[0] = (CheckBox)view.findViewById(R.id.oneHour_check);
        this.checkBoxes[1] = (CheckBox)view.findViewById(R.id.twlHour_check);
        this.checkBoxes[2] = (CheckBox)view.findViewById(R.id.oneday_check);
        this.checkBoxes[3] = (CheckBox)view.findViewById(R.id.oneweek_check);
        // The whole row view is the click target, not just its checkbox.
        oneHour.setOnClickListener(new PickOneHour(this));
        view.findViewById(R.id.twlHour).setOnClickListener(new PickTwelveHours(this));
        view.findViewById(R.id.oneday).setOnClickListener(new PickOneDay(this));
        view.findViewById(R.id.oneweek).setOnClickListener(new PickOneWeek(this));
        return view;
    }

    /**
     * Row 0 of the expiry options: checks its box and tells the menu listener.
     */
    static final class PickOneHour implements View.OnClickListener {
        final SetNewExpireTimeDialog dialog;

        PickOneHour(SetNewExpireTimeDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            // The boxes are updated first, so the listener already sees the new check state when
            // it is called.
            SetNewExpireTimeDialog.access$2600(dialog, 0);
            if (dialog.menuItemClickListener != null) {
                dialog.menuItemClickListener.onMenuItemClick(v, 0);
            }
        }
    }

    /**
     * Row 1 of the expiry options: checks its box and tells the menu listener.
     */
    static final class PickTwelveHours implements View.OnClickListener {
        final SetNewExpireTimeDialog dialog;

        PickTwelveHours(SetNewExpireTimeDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            // Same order as the other rows: update the checks, then report position 1.
            SetNewExpireTimeDialog.access$2600(dialog, 1);
            if (dialog.menuItemClickListener != null) {
                dialog.menuItemClickListener.onMenuItemClick(v, 1);
            }
        }
    }

    /**
     * Row 2 of the expiry options: checks its box and tells the menu listener.
     */
    static final class PickOneDay implements View.OnClickListener {
        final SetNewExpireTimeDialog dialog;

        PickOneDay(SetNewExpireTimeDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            // Position 2 selects the one-day box.
            SetNewExpireTimeDialog.access$2600(dialog, 2);
            if (dialog.menuItemClickListener != null) {
                dialog.menuItemClickListener.onMenuItemClick(v, 2);
            }
        }
    }

    /**
     * Row 3 of the expiry options: checks its box and tells the menu listener.
     */
    static final class PickOneWeek implements View.OnClickListener {
        final SetNewExpireTimeDialog dialog;

        PickOneWeek(SetNewExpireTimeDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            // Position 3 selects the one-week box, the last slot of checkBoxes.
            SetNewExpireTimeDialog.access$2600(dialog, 3);
            if (dialog.menuItemClickListener != null) {
                dialog.menuItemClickListener.onMenuItemClick(v, 3);
            }
        }
    }
}
