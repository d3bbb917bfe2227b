package com.cybezo.search.file;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.cybezo.model.department.Department;
import com.cybezo.workbench.bookmark.BookMarkPresenter;
import com.cybezo.workbench.bookmark.view.IBookMarkView;
import com.cybezo.framework.BasePageInterface;
import com.cybezo.xmut.R;

/**
 * A department's name and item count, with a button that sets it as (or removes it from) common
 * use; the page is told of the change. A dialog recreated by the system, which has no department
 * or page, closes itself.
 */
public class DepartmentInfoDialogFragment extends DialogFragment {
    private Department department;
    private BookMarkPresenter bookMarkPresenter;

    public static <P extends BasePageInterface & IBookMarkView> DepartmentInfoDialogFragment newInstance(Department department, P page) {
        DepartmentInfoDialogFragment fragment = new DepartmentInfoDialogFragment();
        fragment.department = department;
        fragment.bookMarkPresenter = new BookMarkPresenter(page, page);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (department == null) {
            dismissAllowingStateLoss();
            return super.onCreateDialog(savedInstanceState);
        }
        int count = department.direct_item_count;
        return new AlertDialog.Builder(getActivity()).setTitle(department.getName())
                .setMessage(count <= 0 ? getString(R.string.folder_empty) : getString(R.string.folder_counts, count))
                .setPositiveButton(department.isMarked() ? R.string.delete_common_use : R.string.set_as_common_use, (dialog, which) -> bookMarkPresenter.toggleBookmark(department))
                .create();
    }
}
