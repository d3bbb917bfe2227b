/*
 * Edits one piece of share text in a single field, limited by a LengthFilter to extra max
 * characters (500 when the extra is missing) and hinted by extra hint, and returns the text when
 * done is tapped.
 */
package com.cybezo.process.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;

import com.cybezo.framework.BaseActivity;
import com.cybezo.xmut.R;

/**
 * Types a share's text (extra type; TYPE_MESSAGE, its message) of at most extra max characters,
 * starting from extra content; hands it back as extra string.
 */
public class ShareInputActivity extends BaseActivity {
    public static final int TYPE_MESSAGE = 1;

    @Override
    public String getPageName() {
        return ShareInputActivity.class.getSimpleName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_input);
        final EditText input = (EditText) findViewById(R.id.share_input);
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(getIntent().getIntExtra("max", 500))});
        input.setHint(getIntent().getStringExtra("hint"));
        // Only filled on first creation; after a rebuild the field keeps what the user had typed
        // instead of resetting to content.
        if (savedInstanceState == null) {
            input.setText(getIntent().getStringExtra("content"));
        }
        findViewById(R.id.share_input_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text goes back even when unchanged or empty; leaving with back sets no
                // result, so the caller sees a cancel.
                setResult(Activity.RESULT_OK, new Intent().putExtra("string", input.getText().toString()));
                finish();
            }
        });
    }
}
