/*
 * Draws a square-style avatar from up to four entries. With no entries the empty drawable fills
 * the content area. One entry fills the area, two sit side by side in the top half, three form a
 * centered top cell over two bottom cells, and four or more fill a two-by-two grid. Each entry
 * shows its cached bitmap if there is one, otherwise a colored circle with centered text,
 * otherwise its drawable resource. setInfo replaces the entries and starts Glide loads once the
 * view has a size, or the first sized layout starts them if no load pass has run yet. Load
 * callbacks fill bitmapCache under the view's own lock, and onDraw draws from copies taken under
 * that same lock.
 */
package com.cybezo.framework.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.bumptech.glide.Glide;
import com.cybezo.R;
import com.cybezo.imagecache.DisplayImageOptions;
import com.cybezo.imagecache.ImageCacheManager;
import com.cybezo.imagecache.listener.ImageLoadingListener;
import com.cybezo.imagecache.target.CustomViewTarget;
import com.cybezo.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CircleHeadView extends View {
    /**
     * Entries in display order, guarded by synchronized(this) together with bitmapCache and
     * loadingCount.
     */
    private final List<Info> infos = new ArrayList<>();
    /**
     * Loaded bitmaps keyed by url. A failed load adds nothing, so that entry keeps drawing its
     * text or resource fallback. Cleared on every setInfo.
     */
    private final Map<String, Bitmap> bitmapCache = new HashMap<>();
    private ColorStateList textColor;
    private float textSize;
    private int space;
    /**
     * -1 means no load pass has started yet, and only then does onLayout start one. Otherwise it
     * counts loads still pending, clamped at zero.
     */
    private int loadingCount = -1;
    /**
     * Drawn over the whole content area when there are no entries; stays null when the attribute
     * is absent.
     */
    private Drawable emptyDrawable;
    private Paint bgPaint;
    private TextPaint textPaint;
    /**
     * Reused by every drawText call instead of allocating a Rect per draw.
     */
    private final Rect textBounds = new Rect();

    public CircleHeadView(Context context) {
        super(context);
        initAttributes(context, null, 0, 0);
    }

    public CircleHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0, 0);
    }

    public CircleHeadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr, 0);
    }

    public CircleHeadView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttributes(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Returns null for a null or empty url and for a url whose load hasn't succeeded, which sends
     * drawInfo down its fallback path.
     */
    private Bitmap lookupBitmap(Map<String, Bitmap> bitmaps, String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        return bitmaps.get(url);
    }

    /**
     * Bails out while the content area has no size, for example width 40 with 20 padding on each
     * side gives 0, and leaves loadingCount untouched so a later layout can retry. Otherwise it
     * resets the counter to 0 and adds one for each entry with a url before starting that entry's
     * load, so onImageLoaded can tell when the last one reports.
     */
    private void loadImages() {
        int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        if (contentWidth <= 0 || contentHeight <= 0) {
            return;
        }
        synchronized (this) {
            loadingCount = 0;
            for (Info info : infos) {
                // 只加载需要加载的图片
                if (!TextUtils.isEmpty(info.url)) {
                    loadingCount++;
                    loadImage(info);
                }
            }
        }
    }

    /**
     * Reads by position in the CircleHeadView styleable array: 2 text color, 3 text size (default
     * 20 px), 4 font weight, 1 space, 0 empty drawable. A font weight of -1 turns on fake bold,
     * and any other value leaves it off. Without attrs, textColor stays null and textSize and
     * space stay 0.
     */
    private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        int fontWeight = 0;
        if (attrs != null) {
            TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.CircleHeadView, defStyleAttr, defStyleRes);

            textColor = attributes.getColorStateList(2);
            textSize = attributes.getDimensionPixelSize(3, 20);
            fontWeight = attributes.getInt(4, 0);
            space = attributes.getDimensionPixelSize(1, 0);
            int emptyDrawableId = attributes.getResourceId(0, -1);
            // Only a positive id is loaded, so the -1 default leaves emptyDrawable null and an
            // empty list draws nothing.
            if (emptyDrawableId > 0) {
                emptyDrawable = ContextCompat.getDrawable(context, emptyDrawableId);
            }
            attributes.recycle();
        }
        bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        // Center alignment makes the x passed to drawText the horizontal middle of the text.
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setFakeBoldText(fontWeight == -1);
    }

    /**
     * Resolves the drawable on every call; nothing is cached between draws.
     */
    private void drawResource(Canvas canvas, @DrawableRes int resDrawable, int x, int y, int width, int height) {
        Drawable drawable = ContextCompat.getDrawable(getContext(), resDrawable);
        drawDrawable(canvas, drawable, x, y, width, height);
    }

    /**
     * A null drawable draws nothing; otherwise it is stretched to the given box.
     */
    private void drawDrawable(Canvas canvas, Drawable drawable, int x, int y, int width, int height) {
        if (drawable != null) {
            drawable.setBounds(x, y, x + width, y + height);
            drawable.draw(canvas);
        }
    }

    /**
     * A bitmap is scaled into the full box whatever its aspect ratio. The circle radius uses width
     * / 2 in integer math, so a 49-pixel cell gets radius 24 around x + 24.5.
     */
    private void drawInfo(Canvas canvas, Info info, Bitmap bitmap, int x, int y, int width, int height) {
        float centerX = x + width / 2f;
        float centerY = y + height / 2f;
        if (bitmap == null) {
            if (TextUtils.isEmpty(info.text)) {
                drawResource(canvas, info.resId, x, y, width, height);
            } else {
                bgPaint.setColor(info.color);
                canvas.drawCircle(centerX, centerY, width / 2, bgPaint);
                drawText(canvas, textPaint, info.text, centerX, centerY);
            }
        } else {
            Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            Rect dest = new Rect(x, y, x + width, y + height);
            canvas.drawBitmap(bitmap, src, dest, null);
        }
    }

    /**
     * Only the first entry with this url counts, and it decrements once, clamped at 0. A url no
     * longer in infos because setInfo replaced the list changes nothing and triggers no redraw.
     * The redraw waits for the last pending load: with three urls, the first two callbacks only
     * count down and the third posts the invalidate.
     */
    private void onImageLoaded(String url, Bitmap bitmap) {
        boolean needInvalidate = false;
        synchronized (this) {
            for (Info info : infos) {
                if (url.equals(info.url)) {
                    loadingCount--;
                    loadingCount = loadingCount >= 0 ? loadingCount : 0;
                    needInvalidate = true;
                    if (bitmap != null) {
                        bitmapCache.put(url, bitmap);
                    }
                    break;
                }
            }
            if (needInvalidate && loadingCount <= 0) {
                postInvalidate();
            }
        }
    }

    /**
     * getTextBounds measures relative to the baseline, so its center y is negative for most text.
     * Subtracting it moves the baseline down so the glyphs sit centered: bounds from -14 to 0 give
     * a center of -7 and a baseline at centerY + 7.
     */
    public void drawText(@NonNull Canvas canvas, @NonNull Paint paint, @NonNull String text, float centerX, float centerY) {
        paint.getTextBounds(text, 0, text.length(), textBounds);
        canvas.drawText(text, centerX, centerY - textBounds.exactCenterY(), paint);
    }

    /**
     * Each entry gets its own request with RGB_565 decoding and memory and disk caching, turned
     * into Glide options by ImageCacheManager. The listener forwards only results reported for
     * this view. A failure reports a null bitmap so the pending count still drops.
     */
    public void loadImage(Info info) {
        DisplayImageOptions options = DisplayImageOptions.newBuilder()
                .cacheInMemory(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true).resetViewBeforeLoading(true).build();
        Glide.with(this)
                .asBitmap()
                .load(info.url)
                .apply(ImageCacheManager.createRequestOptions(getContext(), options))
                .into(new CustomViewTarget<>(this, info.url, new ImageLoadingListener<Bitmap>() {
                    private final CircleHeadView view = CircleHeadView.this;

                    @Override
                    public void onLoadingStarted(String url, View view) {

                    }

                    @Override
                    public void onLoadingComplete(String url, View view, Bitmap bitmap) {
                        if (view == this.view) {
                            this.view.onImageLoaded(url, bitmap);
                        }

                    }

                    @Override
                    public void onLoadingFailed(String url, View view, Exception failureReason) {
                        if (view == this.view) {
                            this.view.onImageLoaded(url, null);
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String url, View view) {

                    }
                }));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        List<Info> infos;
        Map<String, Bitmap> bitmaps;
        // Snapshots taken under the lock, so drawing iterates stable copies while load callbacks
        // change the originals.
        synchronized (this) {
            infos = new ArrayList<>(this.infos);
            bitmaps = new HashMap<>(bitmapCache);
        }

        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        float contentCenterX = Math.min(contentWidth, contentHeight) / 2f;
        float radius = (Math.min(contentWidth, contentHeight) - space) / 2f;
        // Cell size for multi-entry layouts is half of what remains after the gap: 100 wide with
        // space 4 gives 48, and the right column starts 48 + 4 = 52 past the padding.
        int infoWidth = (contentWidth - space) / 2;
        int infoHeight = (contentHeight - space) / 2;
        int infoCount = infos.size();
        // Text scales with the cell: textSize 20 with a 48-of-100 cell gives 9.6. Only the
        // one-entry layout uses the full textSize.
        float smallTextSize = textSize * 1f * infoWidth / contentWidth;
        if (textColor != null) {
            // Only the state list's default color is used; view states don't change it.
            textPaint.setColor(textColor.getDefaultColor());
        }
        if (infoCount <= 0) {
            drawDrawable(canvas, emptyDrawable, paddingLeft, paddingTop, contentWidth, contentHeight);
        } else if (infoCount == 1) {
            textPaint.setTextSize(textSize);
            Info info = infos.get(0);
            drawInfo(canvas, info, lookupBitmap(bitmaps, info.url), paddingLeft, paddingTop, contentWidth, contentHeight);
        } else if (infoCount == 2) {
            textPaint.setTextSize(smallTextSize);
            Info info1 = infos.get(0);
            drawInfo(canvas, info1, lookupBitmap(bitmaps, info1.url), paddingLeft, paddingTop, infoWidth, infoHeight);
            Info info2 = infos.get(1);
            drawInfo(canvas, info2, lookupBitmap(bitmaps, info2.url), paddingLeft + infoWidth + space, paddingTop, infoWidth, infoHeight);
        } else if (infoCount == 3) {
            textPaint.setTextSize(smallTextSize);
            Info info1 = infos.get(0);
            // (contentWidth - infoWidth) / 2 centers the top cell: 26 in the 100 and 48 example.
            drawInfo(canvas, info1, lookupBitmap(bitmaps, info1.url), paddingLeft + (contentWidth - infoWidth) / 2, paddingTop, infoWidth, infoHeight);
            Info info2 = infos.get(1);
            drawInfo(canvas, info2, lookupBitmap(bitmaps, info2.url), paddingLeft, paddingTop + infoHeight + space, infoWidth, infoHeight);
            Info info3 = infos.get(2);
            drawInfo(canvas, info3, lookupBitmap(bitmaps, info3.url), paddingLeft + infoWidth + space, paddingTop + infoHeight + space, infoWidth, infoHeight);
        } else if (infoCount >= 4) {
            textPaint.setTextSize(smallTextSize);
            Info info1 = infos.get(0);
            drawInfo(canvas, info1, lookupBitmap(bitmaps, info1.url), paddingLeft, paddingTop, infoWidth, infoHeight);
            Info info2 = infos.get(1);
            drawInfo(canvas, info2, lookupBitmap(bitmaps, info2.url), paddingLeft + infoWidth + space, paddingTop, infoWidth, infoHeight);
            Info info3 = infos.get(2);
            drawInfo(canvas, info3, lookupBitmap(bitmaps, info3.url), paddingLeft, paddingTop + infoHeight + space, infoWidth, infoHeight);
            Info info4 = infos.get(3);
            drawInfo(canvas, info4, lookupBitmap(bitmaps, info4.url), paddingLeft + infoWidth + space, paddingTop + infoHeight + space, infoWidth, infoHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        synchronized (this) {
            // Starts loads on a sized layout only while no pass has run, so later layouts such as
            // resizes don't reload.
            if (loadingCount == -1 && getWidth() > 0 && getHeight() > 0) {
                loadImages();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Drops the entries and cached bitmaps, clears this view's Glide request, and redraws so
     * fallbacks show at once. Without a size yet, loading is left to onLayout, which starts it
     * only while loadingCount is still -1.
     */
    public void setInfo(Info... infos) {
        synchronized (this) {
            this.infos.clear();
            this.bitmapCache.clear();
            CollectionUtils.addItems(this.infos, infos);
        }

        Glide.with(this).clear(this);
        postInvalidate();
        if (getWidth() > 0 && getHeight() > 0) {
            loadImages();
        }
    }

    /**
     * Takes effect at the next draw, because nothing here invalidates; the same holds for the two
     * setters below.
     */
    public void setSpace(int space) {
        this.space = space;
    }

    /**
     * Stored as a single-color state list so that getDefaultColor in onDraw returns exactly this
     * color.
     */
    public void setTextColor(@ColorInt int textColor) {
        this.textColor = ColorStateList.valueOf(textColor);
    }

    /**
     * In pixels, like the attribute; the multi-entry layouts scale it down to the cell width.
     */
    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    /**
     * drawInfo decides which field shows: a cached bitmap for url wins, then non-empty text drawn
     * on a circle of color, then resId.
     */
    public static class Info {
        public String url;
        public int resId;
        public int color;
        public String text;

        public Info() {
        }

        public Info(int resId) {
            this.resId = resId;
        }
    }
}
