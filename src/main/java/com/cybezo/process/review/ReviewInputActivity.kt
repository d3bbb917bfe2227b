/*
 * Hosts an InputFragment for editing a remark and passes the "max", "content" and optional "hint"
 * extras to it as arguments. finish is overridden so that the back button and any other close play
 * the exit animation.
 */
package com.cybezo.process.review

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.cybezo.actionbar.ActionLayoutManager
import com.cybezo.anim.CybezoAnimationUtils
import com.cybezo.framework.BaseActionBarActivity
import com.cybezo.process.InputFragment
import com.cybezo.xmut.R

class ReviewInputActivity : BaseActionBarActivity() {

    companion object {}

    override fun getPageName(): String = ReviewInputActivity::class.java.simpleName

    override fun finish() {
        super.finish()
        CybezoAnimationUtils.playExitAnimation(this)
    }

    override fun setupActionBar(): Boolean {
        val builder = ActionLayoutManager.Params.builder().setTitle(getString(R.string.remark))
                .setBackVisible(true).setLeftClickListener(View.OnClickListener { finish() })
        actionLayoutManager!!.setParams(builder.build())
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_review_input)
        // Without a "max" extra the limit defaults to 500.
        val max = intent.getIntExtra("max", 500)
        val content = intent.getStringExtra("content")
        val hint = intent.getStringExtra("hint")
        // A fragment already registered under this tag is reused, but its arguments are rebuilt
        // from the intent each time.
        val fragment = supportFragmentManager.findFragmentByTag(
                InputFragment::class.java.simpleName) as InputFragment?
                ?: InputFragment()
        val bundle = Bundle()
        bundle.putInt("max", max)
        bundle.putString("content", content)
        // The hint is stored only when it is non-empty, so an absent or empty extra leaves the key
        // out of the bundle.
        if (!TextUtils.isEmpty(hint))
            bundle.putString("hint", hint)
        fragment.arguments = bundle
        supportFragmentManager.beginTransaction().replace(R.id.container, fragment, fragment.getFragmentTag()).commit()
    }
}
