/*
 * Shows an optional title followed by wrapping rows of tappable contact names. Collapsed, it shows
 * at most three names and an expand item; expanded, it shows every name and a collapse item.
 * setContacts rebuilds all child views, and the expand and collapse items call it again with the
 * stored title and contacts to switch mode. onMeasure computes titleWidth-capped child widths and
 * the shared rowHeight that onLayout reuses, so layout relies on a prior measure pass.
 */
package com.cybezo.contacts.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cybezo.model.user.Contact;
import com.cybezo.xmut.R;

public class ClipContactView extends ViewGroup {

	/**
	 * Number of contacts shown while collapsed; a longer list also gets the expand or collapse
	 * item.
	 */
	final static int MAX_TO_DISPLAY = 3;

	public String TAG = "ClipContactView";
	private int rowHeight;
	Contact[] contacts;

	Context context;
	String title;
	/**
	 * Pixel width of the title text, subtracted from every child's width cap so that items fit
	 * beside the title on its row.
	 */
	private int titleWidth = 0;
	private boolean expanded=false;

    public ClipContactView(Context context) {
		super(context);
		setContext(context);
	}

	public ClipContactView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setContext(context);
	}

	private void setContext(Context c) {
		this.context = c;
	}

	public ClipContactView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setContext(context);
	}

	/**
	 * When more is true the item appends the comma string after the name; tapping the item places
	 * a call to this contact through CallProviderManager.
	 */
	private void addContactItem(final Contact contact, boolean more) {
		UserItemView contactItemView = new UserItemView(context);
		contactItemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CallProviderManager.call(context, contact);
			}
		});
		contactItemView.setItem(contact.getName(), null, 0, more);
		addView(contactItemView);
	}

	private void addCollapseItem() {
		UserItemView collapseView = new UserItemView(context);
		collapseView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setContacts(title, contacts, true);
			}
		});
		collapseView.setItem(getResources().getString(R.string.collapse),R.drawable.vector_list_arrow,-90,false);
		addView(collapseView);
	}

	private void setExpandString(int total) {
		UserItemView expandView = new UserItemView(context);
		expandView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setContacts(title, contacts, false);
			}
		});
		expandView.setItem(getResources().getString(R.string.deng_count_person, total),R.drawable.vector_list_arrow,90,false);
		addView(expandView);
	}



	public void setContacts(final String title, Contact[] contacts, boolean collapse) {
		// The collapse argument is the inverse of the stored expanded flag.
		this.expanded = !collapse;
		this.contacts = contacts;
		this.title = title;
		removeAllViews();
		titleWidth = 0;

		if (title != null) {
			TextView titleView = new TextView(context);
			titleView.setTextAppearance(context, R.style.Large_Name_Form_Title);
			titleView.setText(title);
			addView(titleView);
			titleWidth = (int) titleView.getPaint().measureText(title);
		}

		int count = 0;
		final int total = contacts.length;
		for (Contact contact : contacts) {
			if (count < MAX_TO_DISPLAY || !collapse) {
				// A comma follows each shown name except the last one of a list that fits
				// entirely; with 5 contacts collapsed, all three shown names get a comma because
				// the expand item follows, while with 2 contacts only the first does.
				addContactItem(contact, total > MAX_TO_DISPLAY || count < total - 1);
			} else {
				break;
			}
			count++;
		}

		// Only lists longer than three get a toggle item: expand, labelled with the total, when
		// collapsed, and collapse when expanded.
		if (total > MAX_TO_DISPLAY) {
			if (collapse) {
				setExpandString(total);
			} else {
				addCollapseItem();
			}
		}
	}

	public boolean isExpanded() {
		return expanded;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final int width = r - l - getPaddingLeft() - getPaddingRight();
		int xpos = getPaddingLeft();
		int ypos = getPaddingTop();
		int count = getChildCount();
		for (int i = 0; i < count; ++i) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			// The width cap and the 2px gap match onMeasure, so both passes wrap at the same
			// children.
			final int childw = Math.min(child.getMeasuredWidth(), width - titleWidth - 2);
			final int childh = child.getMeasuredHeight();
			if (xpos + childw > width) {
				xpos = getPaddingLeft();
				ypos += rowHeight;
			}
			child.layout(xpos, ypos, xpos + childw, ypos + childh);
			// The title at index 0 is followed without the 2px gap.
			if (title != null && i == 0) {
				xpos += childw;
			} else {
				xpos += childw + 2;
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		assert (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED);
		final int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		int height = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
		final int count = getChildCount();
		int xpos = getPaddingLeft();
		int ypos = getPaddingTop();
		int rows = 0;
		int childHeightMeasureSpec;
		// Under AT_MOST the children may use the available height; otherwise they are measured
		// without a height limit.
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
			childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
		} else {
			childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		rowHeight = 0;
		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}

			child.measure(MeasureSpec.makeMeasureSpec(width - titleWidth, MeasureSpec.AT_MOST), childHeightMeasureSpec);
			final int childw = Math.min(child.getMeasuredWidth(), width - titleWidth - 2);
			// rowHeight becomes the tallest child plus 2 and is the uniform line pitch here and in
			// onLayout.
			rowHeight = Math.max(rowHeight, child.getMeasuredHeight() + 2);
			if (xpos + childw > width) {
				xpos = getPaddingLeft();
				rows++;
			}

			if (title != null && i == 0) {
				xpos += childw;
			} else {
				xpos += childw + 2;
			}

		}
		// Height is one rowHeight per wrapped line above the last plus one more row; e.g. 3 lines
		// with rowHeight 40 give ypos = paddingTop + 80 and, when UNSPECIFIED, height = paddingTop
		// + 120 before the extra 5px; under EXACTLY the spec size minus the vertical padding is
		// kept.
		ypos += rows * rowHeight;
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			height = ypos + rowHeight;
		} else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
			if (ypos + rowHeight < height) {
				height = ypos + rowHeight;
			}
		}
		height+=5;
		setMeasuredDimension(width + getPaddingLeft() + getPaddingRight(), height);
	}

}
