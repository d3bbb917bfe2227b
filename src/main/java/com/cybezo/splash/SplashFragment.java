/*
 * Shows one splash page: a title and a GIF from a drawable resource. Both come from the bundle
 * built by createArguments and are read back in onCreate. createView inflates the layout and binds
 * the annotated fields. A fresh GIF target is built each time the page becomes visible,
 * startGifLoad then sends the GIF into that target with Glide, and onDestroy clears the request.
 */
package com.cybezo.splash;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.cybezo.framework.BaseFragment;
import com.cybezo.imagecache.target.GifDrawableImageViewTarget;
import com.cybezo.utils.SystemHelper;
import com.cybezo.widget.ViewBinder;
import com.cybezo.widget.annotations.ViewBind;
import com.cybezo.widget.optiondialog.OptionSystemConfig;
import com.cybezo.xmut.R;

public class SplashFragment extends BaseFragment {
    @ViewBind(R.id.title)
    private TextView titleText;
    @ViewBind(R.id.image)
    private ImageView imageView;
    String title;
    int drawableId;
    boolean loop;
    private GifDrawableImageViewTarget gifTarget;
    private boolean gifStarted = false;

    /**
     * The keys "title", "drawable" and "loop" written here must match the ones onCreate reads.
     */
    public static Bundle createArguments(String title, int drawableId, boolean loop) {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putInt("drawable", drawableId);
        bundle.putBoolean("loop", loop);
        return bundle;
    }

    @Override
    protected View createView(LayoutInflater inflater, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.layout_splash, null);
        // Binds the @ViewBind fields titleText and imageView to views in root; the margin code
        // below needs imageView to be set already.
        ViewBinder.bind(this, root);
        if (new OptionSystemConfig(getActivity()).isEnabled()) {
            ViewGroup.LayoutParams params = imageView.getLayoutParams();
            // Only LinearLayout params carry bottomMargin, so with any other parent the 40dp gap
            // is skipped.
            if (params instanceof LinearLayout.LayoutParams) {
                ((LinearLayout.LayoutParams) params).bottomMargin = SystemHelper.dpToPx(getContext(), 40.0F);
                imageView.setLayoutParams(params);
            }
        }
        return root;
    }

    @Override
    protected String getPageName() {
        return SplashFragment.class.getSimpleName();
    }

    @Override
    public void onVisibilityChanged(boolean userVisable, Bundle bundle) {
        super.onVisibilityChanged(userVisable, bundle);
        if (userVisable) {
            // A looping target is built when loop is true; otherwise the target gets the extra
            // argument 1. Each visible change replaces the previous target.
            if (loop)
                gifTarget = new GifDrawableImageViewTarget(imageView);
            else
                gifTarget = new GifDrawableImageViewTarget(imageView, 1);
            titleText.setText(title);
        }
    }


    /**
     * Needs gifTarget, which exists only after onVisibilityChanged(true). The GIF skips the memory
     * cache and lets Glide pick the disk cache strategy automatically.
     */
    public void startGifLoad() {
        gifStarted = true;
        Glide.with(this).asGif().load(Integer.valueOf(drawableId)).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).skipMemoryCache(true)).into(gifTarget);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must come from createArguments: a null bundle throws here, and missing keys
        // give null, 0 and false.
        Bundle bundle = getArguments();
        title = bundle.getString("title");
        drawableId = bundle.getInt("drawable");
        loop = bundle.getBoolean("loop");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any Glide load still bound to imageView when the fragment is destroyed.
        Glide.with(this).clear(imageView);
    }


}
