/*
 * Builds and binds list rows for CommonElement items. onCreateViewHolder inflates the configured
 * layout into an ItemHolderV2. onBindViewHolder casts the item and hands it to bindElement, which
 * writes the title, icon, arrow, checkbox, divider drawable and an optional fixed height into the
 * holder. The three constructors chain into one another, so a missing layout or divider falls back
 * to the resources named in the shorter ones. Each holder keeps the delegate's divider drawable so
 * that getDivider can return it through DividerOperateInterface.
 */
package com.cybezo.folderlist.adapters.element;

import adapterdelegates.ListAdapterDelegate;
import adapterdelegates.ListDividerItemDecoration.DividerOperateInterface;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.widget.ViewBinder;
import com.cybezo.widget.annotations.ViewBind;
import com.cybezo.xmut.R;

import java.util.List;

public class CommonElementDelegate extends ListAdapterDelegate {

    private Context context;
    private final int layoutResId;
    /**
     * One drawable shared by every holder this delegate binds; it is handed to each holder on
     * every bind rather than when the holder is created.
     */
    private Drawable dividerDrawable;

    public CommonElementDelegate(Context context) {
        this(context, R.layout.folder_home_common_item_for_goto);
    }

    public CommonElementDelegate(Context context, int layoutResId) {
        // The default divider is resolved from the same context that is later used for inflation.
        this(context, layoutResId, ContextCompat.getDrawable(context, R.drawable.item_divider_space_folder_v2));
    }

    public CommonElementDelegate(Context context, int layoutResId, Drawable dividerDrawable) {
        this.context = context;
        this.layoutResId = layoutResId;
        this.dividerDrawable = dividerDrawable;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent) {
        // Inflating with attachToRoot false gives the row layout params derived from the parent
        // without adding it to the parent, because RecyclerView attaches rows itself.
        return new ItemHolderV2(LayoutInflater.from(context).inflate(layoutResId, parent, false));
    }


    @Override
    protected Class getElementClass() {
        // onBindViewHolder casts each item to this type, so an item of any other type would throw
        // ClassCastException there.
        return CommonElement.class;
    }

    @Override
    protected void onBindViewHolder(Object item, int position, RecyclerView.ViewHolder holder, List payloads) {
        CommonElement element = (CommonElement) item;
        bindElement(element, position, holder, payloads);
    }

    /**
     * Each holder is expected to be the ItemHolderV2 made by onCreateViewHolder, so a subclass
     * that creates another holder type must override this method as well. Holders are recycled, so
     * every field is written again on each bind.
     */
    protected void bindElement(CommonElement element, int position, RecyclerView.ViewHolder holder, List<Object> payloads) {
        ((ItemHolderV2) holder).bind(element.title, element.icon, element.dividerVisible, element.rightArrowVisible);
        ((ItemHolderV2) holder).setCheckableVisible(element.checkable);
        ((ItemHolderV2) holder).setChecked(element.isChecked);
        ((ItemHolderV2) holder).setDividerDrawable(dividerDrawable);

        // Only a positive height changes the row. For example, a height of 120 sets the params to
        // 120 pixels, and requestLayout applies the change. A height of 0 or less leaves the
        // params as they already are.
        if (element.height > 0 && holder.itemView != null) {
            ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.height = element.height;
                holder.itemView.requestLayout();
            }

        }
    }


    /**
     * Every method null-checks its view before using it, so any view ViewBinder leaves null is
     * simply skipped.
     */
    static class ItemHolderV2 extends RecyclerView.ViewHolder implements DividerOperateInterface {
        private Drawable dividerDrawable;

        @Override
        public Drawable getDivider(int currentPosition) {
            // Returns the drawable from the most recent bind, whatever the position.
            return dividerDrawable;
        }

        public void setDividerDrawable(Drawable dividerResId) {
            this.dividerDrawable = dividerResId;
        }

        public ItemHolderV2(View convertView) {
            super(convertView);
            // Fills the @ViewBind fields below from convertView; they stay unset until this call
            // runs.
            ViewBinder.bind(this, convertView);
        }

        @ViewBind(R.id.radioSelected)
        private CheckBox radioSelected;
        @ViewBind(R.id.tag)
        private View tag;
        @ViewBind(R.id.depart_name)
        private TextView name;
        @ViewBind(R.id.divider)
        private View divider;
        @ViewBind(R.id.company_icon)
        private ImageView icon;

        /**
         * An iconRes of -1 hides the icon, and any other value is loaded as an image resource.
         * showRightArrow controls the view bound to R.id.tag.
         */
        public void bind(String title, int iconRes, boolean dividerVisible, boolean showRightArrow) {
            if (name != null) {
                name.setText(title);
            }
            if (divider != null) {
                divider.setVisibility(dividerVisible ? View.VISIBLE : View.GONE);
            }
            if (icon != null) {
                if (iconRes != -1) {
                    icon.setImageResource(iconRes);
                    icon.setVisibility(View.VISIBLE);
                } else {
                    icon.setVisibility(View.GONE);
                }

            }

            if (tag != null) {
                tag.setVisibility(showRightArrow ? View.VISIBLE : View.GONE);
            }
        }

        public void setCheckableVisible(boolean isCheckboxVisible) {
            if (radioSelected != null) {
                radioSelected.setVisibility(isCheckboxVisible ? View.VISIBLE : View.GONE);

            }
        }

        /**
         * Sets the checked state even while the checkbox is hidden by setCheckableVisible.
         */
        public void setChecked(boolean isSelected) {
            if (radioSelected != null) {
                radioSelected.setChecked(isSelected);
            }
        }
    }

}
