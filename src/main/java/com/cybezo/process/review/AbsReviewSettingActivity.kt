/*
 * Runs a review setup screen where the user types a title, picks files and edits a description,
 * while subclasses supply the list delegates and react to file changes. Files chosen in the picker
 * come back through onActivityResult into FileUploadPresenter's callback. That callback appends
 * them to fileItems and asks ReviewFilePresenter to check their versions, which later arrive in
 * updateFileVersions. Every change ends in refreshFileList, which rebuilds the adapter rows from
 * fileItems and the shared expandElement. onCreate must run first, because it binds the lateinit
 * views and presenters that the other methods use.
 */
package com.cybezo.process.review

import adapterdelegates.ItemClickListener
import adapterdelegates.adapter.ListDelegationAdapter
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.cybezo.folderlist.adapters.element.ExpandElement
import com.cybezo.folderlist.adapters.element.ExpandElementDelegate
import com.cybezo.folderselect.SpaceLocation
import com.cybezo.framework.BaseActionBarActivity
import com.cybezo.model.UploadFileBeen
import com.cybezo.model.item.BaseItem
import com.cybezo.model.item.FileItem
import com.cybezo.model.process.review.ReviewFileItem
import com.cybezo.model.process.review.ReviewNodeDefinition
import com.cybezo.model.process.review.TinyFileItem
import com.cybezo.model.user.Contact
import com.cybezo.network.NetworkException
import com.cybezo.process.review.common.ReviewUtils
import com.cybezo.process.review.delegate.ImageTextDelegate
import com.cybezo.process.review.presenter.ReviewFilePresenter
import com.cybezo.process.review.presenter.ReviewRedirectorPresenter
import com.cybezo.process.review.view.IReviewFileView
import com.cybezo.upload.FileUploadPresenter
import com.cybezo.upload.listener.FileUploadHandleInterface
import com.cybezo.utils.SystemHelper
import com.cybezo.xmut.R
import java.io.Serializable
import android.app.Activity

abstract class AbsReviewSettingActivity : BaseActionBarActivity(), IReviewFileView {
    /**
     * Bound in onCreate; touching any lateinit view before then throws
     * UninitializedPropertyAccessException.
     */
    protected lateinit var titleEditText: EditText
    protected lateinit var fileListView: RecyclerView
    protected lateinit var confirmLayout: View
    protected lateinit var confirmTextView: TextView
    protected lateinit var descriptionLayout: View
    protected lateinit var descriptionTextView: TextView
    protected var description = ""
    protected var reviewTitle = ""
    /**
     * canSubmit needs this list to be non-empty, so the confirm colour stays disabled until nodes
     * are added.
     */
    protected val reviewNodes = ArrayList<ReviewNodeDefinition>()
    protected val contacts = ArrayList<Contact>()
    protected val adapter = ListDelegationAdapter<Serializable>()
    /**
     * A single instance is reused on every refresh: its expand flag chooses between the collapsed
     * and full list, and its count holds the total number of files.
     */
    protected val expandElement = ExpandElement(false, 0)
    /**
     * Cleared and refilled by each refreshFileList call, then handed to the adapter as its row
     * list.
     */
    private val adapterItems = ArrayList<Serializable>()
    protected lateinit var fileAddElement: ImageTextDelegate.Element
    protected val fileItems = ArrayList<ReviewFileItem>()

    private lateinit var fileUploadPresenter: FileUploadPresenter
    protected lateinit var reviewFilePresenter: ReviewFilePresenter
    private lateinit var redirectorPresenter: ReviewRedirectorPresenter

    /**
     * Each edit stores the title and recolours the confirm button; the button's enabled state is
     * not changed here.
     */
    private val titleTextWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable) {
            reviewTitle = s.toString()
            if (canSubmit()) {
                setConfirmEnabled(true)
            } else {
                setConfirmEnabled(false)
            }
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
    }

    /**
     * All three parts must be non-empty; for example a title of "Q3" with one node and no files
     * returns false.
     */
    protected fun canSubmit(): Boolean {
        return !reviewTitle.isEmpty() && !reviewNodes.isEmpty() && !fileItems.isEmpty()
    }

    protected abstract fun initDelegate()


    /**
     * Row order is the add-file row, then the files, then the expand row. Five files collapsed
     * give add, f1, f2, f3, expand(count=5); expanded gives seven rows; exactly three files give
     * four rows and no expand row.
     */
    protected fun refreshFileList() {
        adapterItems.clear()
        adapterItems.add(fileAddElement)
        val list = ArrayList<ReviewFileItem>()
        // Show at most three files unless the list is expanded
        if (fileItems.size > 3 && !expandElement.expand) {
            list.addAll(fileItems.subList(0, 3))
        } else {
            list.addAll(fileItems)
        }
        adapterItems.addAll(list)
        // The expand row stays in both states so the user can also collapse the list again.
        if (fileItems.size > 3) {
            expandElement.count = fileItems.size
            adapterItems.add(expandElement)
        }
        adapter.setItems(adapterItems)
    }

    protected abstract fun onFileListUpdated(fileItems: ArrayList<ReviewFileItem>)


    /**
     * Calls the default implementation from IReviewFileView and adds nothing here.
     */
    override fun onFilesLoaded(fileItems: MutableList<out ReviewFileItem>, flag: Boolean) {
        super<IReviewFileView>.onFilesLoaded(fileItems, flag)
    }

    override fun onFileVersionChanged(flag: Boolean, oldVersionFile: ReviewFileItem, newVersionFile: ReviewFileItem) {
        super<IReviewFileView>.onFileVersionChanged(flag, oldVersionFile, newVersionFile)
    }

    /**
     * Reports the error together with this page's name, then returns whatever the base class
     * decides about handling it.
     */
    override fun handleException(error: NetworkException): Boolean {
        ReviewUtils.onNetworkError(this, pageName)
        return super.handleException(error)
    }

    override fun onFilesRemoved(fileItems: MutableList<out ReviewFileItem>) {
        super<IReviewFileView>.onFilesRemoved(fileItems)
    }


    /**
     * Matches each held file to the incoming items by source_item_id against id. Files with no
     * match keep their version, and if several items match, the last one wins. The rows are
     * redrawn afterwards so the new versions appear.
     */
    override fun updateFileVersions(fileItems: MutableList<out TinyFileItem>) {
        this.fileItems.forEach { item ->
            fileItems.forEach { tinyItem ->
                if (item.source_item_id == tinyItem.id) {
                    item.version = tinyItem.current_version
                }
            }
        }
        refreshFileList()
    }

    /**
     * Changes only the text colour; taps on the button are not blocked here.
     */
    protected fun setConfirmEnabled(enabled: Boolean) {
        if (enabled) {
            confirmTextView.setTextColor(ContextCompat.getColor(this, R.color.color_9))
        } else {
            confirmTextView.setTextColor(Color.parseColor("#dbdcdd"))
        }
    }


    /**
     * Only RESULT_OK results are handled. Request 43 puts the trimmed "string" extra into the
     * description view, or null if the extra is missing. Every other request goes to the upload
     * presenter, which is how picker results reach onItemsSelected.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                43 -> {
                    descriptionTextView.text = data?.getStringExtra("string")?.trim()
                    resources
                }
                else -> {
                    fileUploadPresenter.onActivityResult(requestCode, resultCode, data)
                }
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_review_setting)
        // Must exist before the first refreshFileList, because that method always puts this
        // element first.
        fileAddElement = ImageTextDelegate.Element(R.drawable.list_add_file,
                getString(R.string.add_file), ContextCompat.getColor(this, R.color.color_1), 16f)
        fileUploadPresenter = FileUploadPresenter(this, object : FileUploadHandleInterface {
            override fun onItemsSelected(selectedFiles: ArrayList<FileItem>?) {
                // Only items whose isYiqixie is false are sent for a version check, but every
                // selected item is appended below.
                reviewFilePresenter.checkFileVersions(ReviewFileItem.from(selectedFiles).filter { !it.isYiqixie })
                fileItems.addAll(ReviewFileItem.from(selectedFiles))
                // The subclass hook runs before the rows are rebuilt.
                onFileListUpdated(fileItems);
                refreshFileList();
            }

            override fun onUploadFilesSelected(files: ArrayList<UploadFileBeen>?) {

            }

            override fun onExternalFileSelected(text: String?) {

            }

            override fun onLocationSelected(location: SpaceLocation?) {

            }
        })

        reviewFilePresenter = ReviewFilePresenter(this, this)
        redirectorPresenter = ReviewRedirectorPresenter()


        titleEditText = findViewById<EditText>(R.id.et_title) as EditText
        fileListView = findViewById<RecyclerView>(R.id.file_list) as RecyclerView
        confirmLayout = findViewById<View>(R.id.fl_confirm)!!
        confirmTextView = findViewById<TextView>(R.id.tv_confirm) as TextView
        descriptionLayout = findViewById<View>(R.id.ll_description)!!
        descriptionTextView = findViewById<TextView>(R.id.tv_description) as TextView
        ViewCompat.setElevation(confirmLayout, resources.getDimension(R.dimen.bottom_btn_elevation))
        // getContext()!! throws if the context is null.
        expandElement.setTextColor(ContextCompat.getColor(getContext()!!, R.color.color_4))

        titleEditText.addTextChangedListener(titleTextWatcher)
        // The limit comes from the companion object and is 30 characters unless titleMaxLength is
        // changed.
        titleEditText.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(getMaxTitleLength()))
        titleEditText.setOnFocusChangeListener(object : View.OnFocusChangeListener {
            override fun onFocusChange(view: View?, hasFocus: Boolean) {
                if (!hasFocus) {
                    SystemHelper.hideSoftInput(view)
                }
            }

        });
        descriptionLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Opens the text input page with the current description and a remarks hint; the
                // result comes back through onActivityResult.
                redirectorPresenter.openInputPage(this@AbsReviewSettingActivity, 500, descriptionTextView.text.toString(), getString(R.string.please_input_remarks))
            }
        });
        // Returning false stops the RecyclerView from scrolling vertically on its own.
        fileListView.layoutManager = object : LinearLayoutManager(getContext()) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        fileListView.adapter = adapter

        adapter.addDelegate(object : ExpandElementDelegate(getContext()) {
            override fun onItemClick(view: View?, element: ExpandElement?, position: Int) {
                // The clicked element is the shared expandElement placed in adapterItems, so
                // reading its flag and flipping it toggles the list.
                if (element!!.expand) {
                    expandElement.expand = false
                    refreshFileList()
                } else {
                    expandElement.expand = true
                    refreshFileList()
                }
            }
        })

        val imageTextDelegate = ImageTextDelegate(getContext()!!)
        adapter.addDelegate(imageTextDelegate)
        // Tapping the add-file row converts the current files to FileItem and passes them as the
        // starting selection to the file picker.
        imageTextDelegate.setOnItemClickListener(object : ItemClickListener<ImageTextDelegate.Element> {
            override fun onItemClick(view: View?, element: ImageTextDelegate.Element?, position: Int) {
                val originFiles = ArrayList<BaseItem>()
                fileItems.forEach {
                    val convertToOriginFileItem: FileItem = it.convertToOriginFileItem()
                    originFiles.add(convertToOriginFileItem)
                }
                FileUploadPresenter.startFileSelect(this@AbsReviewSettingActivity, null, originFiles, true)
            }

        });
    }

    /**
     * Holds the title length limit that onCreate applies to the title field.
     */
    companion object {
        private var titleMaxLength = 30
        fun getMaxTitleLength(): Int {
            return titleMaxLength
        }
    }
}
