/*
 * Binds one row of a contacts list (a department, a group, a contact or a group member) onto views
 * that ViewBinder fills from the layout's ids. Each public bind method sets the avatar, name, info
 * line, label and department paths, and hides the checkbox. The WithListener variants give the
 * avatar its own click listener and make the row unclickable. The WithSelection and WithState
 * variants show the checkbox and set its checked, enabled and locked state. Name suffixes such as
 * the me marker go to a separate tag view through setTagText. The divider drawable passed to each
 * bind is stored and returned to the divider decoration whatever the position.
 */
package com.cybezo.contacts.holder;

import adapterdelegates.ListDividerItemDecoration.DividerOperateInterface;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.cybezo.baseutils.SpannableHelper;
import com.cybezo.contacts.widget.UserDepartmentItemView;
import com.cybezo.department.model.ItemState;
import com.cybezo.folderlist.holder.holdertools.ItemHolderTools;
import com.cybezo.framework.view.CircleHeadView;
import com.cybezo.model.department.Department;
import com.cybezo.model.user.Contact;
import com.cybezo.model.user.Group;
import com.cybezo.model.user.GroupContact;
import com.cybezo.model.user.User;
import com.cybezo.utils.CollectionUtils;
import com.cybezo.utils.SystemHelper;
import com.cybezo.widget.ViewBinder;
import com.cybezo.widget.annotations.ViewBind;
import com.cybezo.xmut.R;

import java.util.List;

/**
 * A given layout may lack some of these views, so the setters check each field for null before
 * using it.
 */
public class ContactItemHolderV2 extends RecyclerView.ViewHolder implements DividerOperateInterface {
    /**
     * Taken from the item view in the constructor and used for strings, colors and for creating
     * department path views.
     */
    protected Context context;

    @ViewBind(R.id.info_label)
    private TextView infoLabel;
    @ViewBind(R.id.name)
    private TextView name;
    @ViewBind(R.id.info)
    private TextView info;
    @ViewBind(R.id.background)
    private View background;
    @ViewBind(R.id.icon_area)
    private CircleHeadView headView;
    @ViewBind(R.id.radioSelected)
    CheckBox checkBox;
    @ViewBind(R.id.department_list)
    private ViewGroup departmentList;
    @ViewBind(value = R.id.label, text = R.string.department_manager)
    private TextView text_label;
    @ViewBind(R.id.tag)
    private TextView text_tag;

    /**
     * Divider for this row. Every bind method replaces it, so it follows the item bound last.
     */
    private Drawable drawable;

    public ContactItemHolderV2(View itemView) {
        super(itemView);
        context = itemView.getContext();
        // Fills the @ViewBind fields from itemView. It must run before any setter, since each
        // setter reads those fields.
        ViewBinder.bind(this, itemView);
    }

    /**
     * Returns false whenever the box is missing or hidden, so a hidden box never counts as
     * checked.
     */
    private boolean isChecked() {
        return checkBox != null && checkBox.getVisibility() == View.VISIBLE ? checkBox.isChecked() : false;
    }

    /**
     * Keeps the checkbox and the row background in step: a checked row gets the checked color and
     * an unchecked row gets the default list item background.
     */
    private void setItemChecked(boolean value) {
        if (checkBox != null) {
            checkBox.setChecked(value);
        }
        if (background != null) {
            background.setBackgroundResource(value ? R.color.item_checked_background : R.drawable.listview_item_bg);
        }
    }

    @Override
    public Drawable getDivider(int position) {
        return drawable;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    /**
     * Department rows show the fixed department icon, the member count in the info line, no
     * checkbox and no label. Passing false to setNameWithMe means no include-me marker is added.
     */
    public void bindDepartment(Department department, Drawable drawable) {
        this.setHeadIcon(R.drawable.vector_circle_department);
        setNameWithMe(department.getName(), false);
        this.setInfo(itemView.getResources().getString(R.string.member_by_count, department.getUser_count()));
        this.setCheckVisible(false);
        this.setDrawable(drawable);
        this.setLabel(null);
    }

    /**
     * The row itself is made non-clickable, and the avatar receives headListener.
     */
    public void bindDepartmentWithListener(Department department, Drawable drawable, View.OnClickListener headListener) {
        bindDepartment(department, drawable);
        setCheckVisible(false);
        itemView.setClickable(false);
        if (headView != null) {
            headView.setOnClickListener(headListener);
        }
    }

    /**
     * The enabled flag drives both the checkbox and the whole row, so a disabled department can be
     * neither toggled nor tapped.
     */
    public void bindDepartmentWithSelection(Department department, Drawable drawable, boolean checked, boolean enabled, View.OnClickListener headListener) {
        bindDepartment(department, drawable);
        setCheckVisible(true);
        setSelected(checked);
        setCheckEnabled(enabled);
        itemView.setEnabled(enabled);
        if (headView != null) {
            headView.setOnClickListener(headListener);
        }
    }


    public void bindContactState(Contact contact, Drawable drawable, int state, boolean includeMe, View.OnClickListener headListener) {
        bindContact(contact, includeMe, drawable);
        // bindContact hides the box; a row with a state shows it.
        setCheckVisible(true);
        setSelected(ItemState.isChecked(state));
        // The box accepts changes only when the state is enabled and not locked. For example, an
        // enabled and locked state gives a disabled box on an enabled row, which ItemHolderTools
        // then marks as locked.
        setCheckEnabled(ItemState.isEnabled(state) && !ItemState.isLocked(state));
        ItemHolderTools.setLocked(ItemState.isLocked(state), itemView);
        itemView.setEnabled(ItemState.isEnabled(state));
        if (headView != null) {
            headView.setOnClickListener(headListener);
        }
    }

    /**
     * Picks the info line from how the contact logs in. A phone login shows the phone, or a
     * not-public placeholder when the phone is hidden. An email login shows the email, or the
     * login when the email is null. Any other login shows the login.
     */
    public void bindContact(Contact contact, boolean includeMe, Drawable drawable) {
        this.setDrawable(drawable);
        setNameWithStatus(contact.getName(), contact.is_active(), includeMe);
        setHeadUser(contact);
        String infoText;
        if (contact.isLoginByPhone()) {
            if (contact.is_phone_public()) {
                infoText = contact.getPhone();
            } else {
                infoText = context.getString(R.string.phone_not_public);
            }
        } else if (contact.isLoginByEmail()) {
            infoText = contact.getEmail();
            if (infoText == null) {
                infoText = contact.getLogin();
            }
            // Writes the shown value back into the contact. After binding an email-login contact
            // with no email, its email field holds the login.
            contact.setEmail(infoText);
        } else {
            infoText = contact.getLogin();
        }
        setInfo(infoText);
        // Resets the checkbox and label so a reused holder does not carry them over from a
        // previous row. The state and label variants set them again after this call.
        setCheckVisible(false);
        setLabel(null);
        // A null or empty department list hides the department area.
        setDepartments(contact.getDepartments());
    }

    /**
     * Contact counterpart of bindDepartmentWithListener: the checkbox stays hidden, the row is
     * made non-clickable and the avatar gets headListener.
     */
    public void bindContactWithListener(Contact contact, boolean includeMe, Drawable drawable, View.OnClickListener headListener) {
        bindContact(contact, includeMe, drawable);
        this.setCheckVisible(false);
        itemView.setClickable(false);
        if (headView != null) {
            headView.setOnClickListener(headListener);
        }
    }

    /**
     * For non-managers the empty string hides the label just as null would, because setLabel tests
     * it with TextUtils.isEmpty.
     */
    public void bindContactWithLabel(Contact contact, boolean includeMe, boolean isManager, Drawable drawable) {
        bindContact(contact, includeMe, drawable);
        this.setDrawable(drawable);
        this.setLabel(isManager ? context.getString(R.string.department_manager) : "");
    }

    public void bindContactWithState(Contact contact, boolean includeMe, boolean isManager, Drawable drawable, int state, View.OnClickListener headListener) {
        bindContactWithLabel(contact, includeMe, isManager, drawable);
        setCheckVisible(true);
        setSelected(ItemState.isChecked(state));
        setCheckEnabled(ItemState.isEnabled(state) && !ItemState.isLocked(state));
        // Clicking the row flips the box and the background, starting from the check state as
        // currently shown.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean checked = isChecked();
                setItemChecked(!checked);
            }
        });
        itemView.setEnabled(ItemState.isEnabled(state));
        ItemHolderTools.setLocked(ItemState.isLocked(state), itemView);
        if (headView != null) {
            headView.setOnClickListener(headListener);
        }
    }

    /**
     * group.isCurrent_user() decides whether the include-me marker is shown beside the group name.
     */
    public void bindGroup(Group group, Drawable drawable) {
        this.setHeadIcon(R.drawable.vector_circle_group);
        setNameWithMe(group.getName(), group.isCurrent_user());
        setInfo(itemView.getResources().getString(R.string.member_by_count, group.getUser_count()));
        this.setCheckVisible(false);
        this.setDrawable(drawable);
        this.setLabel(null);
    }

    public void bindGroupWithListener(Group group, Drawable drawable, View.OnClickListener headListener) {
        this.bindGroup(group, drawable);
        this.setCheckVisible(false);
        itemView.setClickable(false);
        if (headView != null) {
            headView.setOnClickListener(headListener);
        }
    }

    public void bindGroupWithSelection(Group group, Drawable drawable, boolean checked, boolean enabled, View.OnClickListener headListener) {
        bindGroup(group, drawable);
        setCheckVisible(true);
        setSelected(checked);
        setCheckEnabled(enabled);
        itemView.setEnabled(enabled);
        if (headView != null) {
            headView.setOnClickListener(headListener);
        }
    }

    /**
     * Works like bindContact for group members, except that the label shows the group-admin text
     * for admins and is hidden for everyone else.
     */
    public void bindGroupContact(GroupContact contact, boolean includeMe, Drawable drawable) {
        this.setDrawable(drawable);
        setNameWithStatus(contact.getName(), contact.is_active(), includeMe);
        setHeadUser(contact);
        String infoText;
        if (contact.isLoginByPhone()) {
            if (contact.is_phone_public()) {
                infoText = contact.getPhone();
            } else {
                infoText = context.getString(R.string.phone_not_public);
            }
        } else if (contact.isLoginByEmail()) {
            infoText = contact.getEmail();
            if (infoText == null) {
                infoText = contact.getLogin();
            }
            // As in bindContact, the email field is overwritten with whatever was shown.
            contact.setEmail(infoText);
        } else {
            infoText = contact.getLogin();
        }
        setInfo(infoText);
        setCheckVisible(false);
        setLabel(contact.is_group_admin() ? context.getString(R.string.group_admin) : null);
        setDepartments(contact.getDepartments());
    }

    protected void setHeadUser(User user) {
        UserItemHolderTools.setHeadUser(headView, user);
    }

    /**
     * Suffix text goes to the tag view, not into the name view. An empty text hides the tag view.
     */
    protected void setNameText(String text) {
        setTagText(text, null, null);
    }

    /**
     * The name view gets the plain name. The tag view gets the include-me marker when includeMe is
     * true and is hidden when it is false.
     */
    public void setNameWithMe(String originName, boolean includeMe) {
        setNameWithSuffix(originName);

        StringBuilder sb = new StringBuilder();
        if (includeMe) {
            sb.append(context.getString(R.string.include_me_with_bracket));
        }
        setNameText(sb.toString());
    }

    /**
     * Active names are black and inactive ones use the subtitle color. The tag can hold both
     * markers: an inactive current user gets the me marker followed by the not-active marker.
     */
    public void setNameWithStatus(String originName, boolean active, boolean me) {
        setNameWithSuffix(originName);
        setNameColor(active ? R.color.black : R.color.apapter_item_subtitle);

        StringBuilder sb = new StringBuilder();
        if (me) {
            sb.append(context.getString(R.string.me_with_bracket));
        }
        if (!active) {
            sb.append(context.getString(R.string.not_active_with_bracket));
        }
        setNameText(sb.toString());
    }

    /**
     * Called with no extra strings, Java passes an empty array rather than null, so the first
     * branch runs and a null or empty originName becomes an empty name.
     */
    protected void setNameWithSuffix(String originName, String... name) {
        if (this.name != null) {
            if (name != null) {
                StringBuilder sb = new StringBuilder(TextUtils.isEmpty(originName) ? "" : originName);
                for (String n : name) {
                    sb.append(n);
                }
                this.name.setText(sb.toString());
            } else {
                this.name.setText(originName);
            }
        }
    }

    /**
     * 显示标签文本，内置标记和传入的标记按对应颜色高亮
     */
    protected void setTagText(String text, String[] tags, int[] colors) {
        if (text_tag != null) {
            if (TextUtils.isEmpty(text)) {
                text_tag.setVisibility(View.GONE);
            } else {
                text_tag.setVisibility(View.VISIBLE);
                // The three built-in markers fill indices 0 to 2 and the caller's tags start at
                // index 3. The caller's tag i therefore lines up with color i only when tags and
                // colors have equal length. With one tag and one color, both arrays have length 4.
                String[] markNames = new String[tags == null ? 3 : 3 + tags.length];
                int[] markColors = new int[colors == null ? 3 : 3 + colors.length];
                markNames[0] = context.getString(R.string.not_accepted_with_bracket);
                markNames[1] = context.getString(R.string.me_with_bracket);
                markNames[2] = context.getString(R.string.include_me_with_bracket);
                markColors[0] = ContextCompat.getColor(context, R.color.user_not_accessed_text);
                markColors[1] = ContextCompat.getColor(context, R.color.application_theme_color);
                markColors[2] = ContextCompat.getColor(context, R.color.application_theme_color);
                if (tags != null) {
                    System.arraycopy(tags, 0, markNames, 3, tags.length);
                }
                if (colors != null) {
                    System.arraycopy(colors, 0, markColors, 3, colors.length);
                }
                CharSequence spanned = SpannableHelper.highlight(text, markNames, markColors);
                text_tag.setText(spanned);
            }
        }
    }

    /**
     * Shows at most three department paths and reuses existing child views. Children past the
     * needed count are removed, and any slot that is empty or holds another view type gets a new
     * UserDepartmentItemView. For example, five departments over four children keep three
     * children, and one department over no children creates one.
     */
    public void setDepartments(List<Department> departments) {
        if (departmentList != null) {
            boolean empty = CollectionUtils.isCollectionEmpty(departments);
            departmentList.setVisibility(empty ? View.GONE : View.VISIBLE);
            if (!empty) {
                int count = departmentList.getChildCount();
                int length = Math.min(departments.size(), 3);
                if (count > length) {
                    departmentList.removeViews(length, count - length);
                }
                for (int i = 0; i < length; i++) {
                    View conv = departmentList.getChildAt(i);
                    // A view of the wrong type at index i is removed first, so the new path view
                    // takes its index.
                    if (conv == null || !(conv instanceof UserDepartmentItemView)) {
                        if (conv != null) {
                            departmentList.removeView(conv);
                        }
                        UserDepartmentItemView departmentItemView = new UserDepartmentItemView(context);
                        // setTextAppearance(int) exists only from API 23, so older devices use the
                        // overload that takes a Context.
                        int androidSDKVersion = Build.VERSION.SDK_INT;
                        if (androidSDKVersion >= 23) {
                            departmentItemView.setTextAppearance(R.style.adapterDefaultItemPath);
                        } else {
                            departmentItemView.setTextAppearance(context, R.style.adapterDefaultItemPath);
                        }
                        departmentItemView.setFontAndSeparator("fonts/arrow_route.ttf", context.getString(R.string.arrow_route_font));
                        departmentItemView.setSingleLine();
                        departmentItemView.setEllipsize(TextUtils.TruncateAt.END);
                        // Each path view is inserted at index i with full width and a fixed height
                        // of 19dp.
                        departmentList.addView(departmentItemView, i, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, SystemHelper.dpToPx(context, 19.0F)));
                        conv = departmentItemView;
                    }
                    UserDepartmentItemView departmentItemView = (UserDepartmentItemView) conv;
                    // Reused views are rebound here too, so a recycled row shows the new contact's
                    // departments.
                    departmentItemView.setDepartment(departments.get(i));
                }
            }
        }
    }

    /**
     * A null or empty label hides the label view.
     */
    protected void setLabel(String label) {
        if (text_label != null) {
            if (TextUtils.isEmpty(label)) {
                text_label.setVisibility(View.GONE);
            } else {
                text_label.setVisibility(View.VISIBLE);
                text_label.setText(label);
            }
        }
    }

    /**
     * Does nothing without a checkbox, so the background is left alone as well.
     */
    public void setSelected(boolean select) {
        if (checkBox != null) {
            setItemChecked(select);
        }
    }

    protected void setInfo(String text) {
        if (info != null) {
            info.setText(text);
        }
    }

    public void setCheckEnabled(boolean enable) {
        if (checkBox != null) {
            checkBox.setEnabled(enable);
        }
    }

    protected void setHeadIcon(int headIconRes) {
        UserItemHolderTools.setHeadResource(headView, headIconRes);
    }

    /**
     * Follows the same show-or-hide rule as setLabel, applied to the info label view.
     */
    protected void setInfoLabel(String label) {
        if (infoLabel != null) {
            if (TextUtils.isEmpty(label)) {
                infoLabel.setVisibility(View.GONE);
            } else {
                infoLabel.setVisibility(View.VISIBLE);
                infoLabel.setText(label);
            }
        }
    }

    public void setCheckVisible(boolean visible) {
        if (checkBox != null) {
            checkBox.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    protected void setNameColor(int colorId) {
        if (name != null) {
            name.setTextColor(ContextCompat.getColor(context, colorId));
        }
    }
}
