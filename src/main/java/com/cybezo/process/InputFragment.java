/*
 * Shows an editable text box with a live character counter, then hands the text back to the host
 * activity's caller and closes that activity. The arguments bundle gives the limit, hint and
 * starting text. The counter and the length filter both read the same max, so the count shown can
 * never pass the limit.
 */
package com.cybezo.process;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cybezo.framework.BaseFragment;
import com.cybezo.xmut.R;

/**
 * A text input of at most "max" characters starting with "content" and showing "hint"; done
 * returns the text to the page's caller as the "string" extra with RESULT_OK.
 */
public class InputFragment extends BaseFragment {
    private EditText input;
    private TextView count;
    private int max;

    public String getFragmentTag() {
        return InputFragment.class.getSimpleName();
    }

    @Override
    protected View createView(LayoutInflater inflater, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_input, null);
        // Missing arguments fall back to an empty bundle, so max becomes 500 and hint and content
        // stay null.
        Bundle arguments = getArguments() != null ? getArguments() : new Bundle();
        max = arguments.getInt("max", 500);
        input = (EditText) view.findViewById(R.id.et_input);
        count = (TextView) view.findViewById(R.id.tv_count);
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(max)});
        input.setHint(arguments.getString("hint"));
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                count.setText(s.length() + "/" + max);
            }
        });
        // The watcher is already attached here, and the counter is written once more below so it
        // shows the starting length: content of 12 characters gives 12/500.
        input.setText(arguments.getString("content"));
        count.setText(input.length() + "/" + max);
        view.findViewById(R.id.tv_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = getActivity();
                // The result is set on the activity rather than on a fragment, and finishing the
                // activity returns control to whoever started it.
                activity.setResult(Activity.RESULT_OK, new Intent().putExtra("string", input.getText().toString()));
                activity.finish();
            }
        });
        return view;
    }
}
