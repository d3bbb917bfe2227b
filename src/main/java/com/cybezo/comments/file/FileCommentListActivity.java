package com.cybezo.comments.file;

import android.os.Bundle;
import android.view.WindowManager;

import com.cybezo.framework.BaseActionBarActivity;
import com.cybezo.xmut.R;

/**
 * Hosts a file's comment list (FileCommentListFragment, with the file's header) for the file of
 * the "item_id" extra (opened from a comment message, "message_id" names it); "show_keyboard"
 * opens the keyboard for the input at once.
 */
public class FileCommentListActivity extends BaseActionBarActivity {
    private FileCommentListFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container);
        if (getIntent().getBooleanExtra("show_keyboard", false)) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
        fragment = (FileCommentListFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment == null) {
            fragment = new FileCommentListFragment();
            fragment.setArguments(FileCommentListFragment.createArguments(getIntent().getLongExtra("item_id", 0), true, getIntent().getLongExtra("message_id", 0)));
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        }
    }

    @Override
    public void onBackPressed() {
        if (!fragment.onBackPressed()) {
            super.onBackPressed();
        }
    }
}
