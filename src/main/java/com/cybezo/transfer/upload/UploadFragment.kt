/*
 * Shows the upload screen. It inflates the transport layout, builds a view controller over that
 * view and a view model, links the model into the controller, and registers both as lifecycle
 * observers. Both properties stay unset until createView runs.
 */
package com.cybezo.transfer.upload

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import com.cybezo.framework.BaseFragment
import com.cybezo.xmut.R

class UploadFragment : BaseFragment() {
    lateinit var uploadViewController: UploadViewController
    lateinit var uploadViewModel: UploadViewModel

    override fun createView(inflater: LayoutInflater, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.layout_transport, null)
        uploadViewController = UploadViewController(this, view)
        uploadViewModel = UploadViewModel(this)
        uploadViewController.setViewModel(uploadViewModel)
        lifecycle.addObserver(uploadViewController)
        lifecycle.addObserver(uploadViewModel)
        return view
    }

    override fun getPageName(): String {
        return UploadFragment::class.java.simpleName
    }

}
