/*
 * Renders a department's path on one line that fits the view's width, shortening level names and
 * standing in an ellipsis for middle levels that don't fit. setDepartment clears the applied flag
 * and calls updateText, which builds the text only once the view has a nonzero size; onLayout
 * calls it again so the text appears after the first layout. The separator strings are static and
 * shared by all instances, so setFontAndSeparator changes them for every view.
 */
package com.cybezo.contacts.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.cybezo.model.department.Department;

public class UserDepartmentItemView extends AppCompatTextView {

	private static String separator = ">";

	private static String separatorEllipsis = separator + "...";

	private static String doubleSeparatorEllipsis = separator + "..." + separator;

	public UserDepartmentItemView(Context context) {
		super(context);
	}

	public UserDepartmentItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public UserDepartmentItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private float measureTextWidth(String text) {
		return getPaint().measureText(text);
	}

	private boolean textApplied;

	private String typefacePath;

	/**
	 * Starts from first + separator + "..." + separator + last, or first + separator + last with
	 * only two levels, and trims the longer of first and last one character at a time until the
	 * text fits or both are down to one character; a trimmed end gets "...".
	 */
	private String buildPathText(String[] paths, int width) {
		int middleCount = paths.length - 2;

		String first = paths[0];
		String last = paths[paths.length - 1];
		int firstLength = first.length();
		int lastLength = last.length();

		//中间单独处理
		StringBuilder middleBuilder = new StringBuilder();

		String text = first + (middleCount > 0 ? separatorEllipsis : "")
				+ (middleCount > 0 ? middleBuilder.toString() : "") + separator + last;

		while (measureTextWidth(text) > width && (first.length() > 1 || last.length() > 1)) {
			if (first.length() > last.length()) {
				first = first.substring(0, first.length() - 1);
			} else {
				last = last.substring(0, last.length() - 1);
			}
			text = first + (first.length() < firstLength ? "..." : "") + (middleCount > 0 ? separatorEllipsis : "")
					+ middleBuilder + separator + last
					+ (last.length() < lastLength ? "..." : "");
		}

		// Middle levels are tried only when neither end was trimmed.
		if (middleCount <= 0 || first.length() < firstLength || last.length() < lastLength) {
			return text;
		}


		// Walks the middle levels from the one nearest last toward the first; index 1 joins first
		// with a plain separator, while deeper indices keep the "..." marker for the levels still
		// hidden.
		for (int length = paths.length - 2; length > 0; length--) {
			String previousText = text;
			String current = paths[length];
			int currentLength = current.length();
			text = first + (length == 1 ? separator : doubleSeparatorEllipsis) + current
					+ (middleBuilder.length() == 0 ? "" : separator) + middleBuilder
					+ separator + last;
			float textWidth = measureTextWidth(text);
			// Shortens the current level until the line fits; an empty name stops the trimming.
			while (textWidth > width) {
				current = current.substring(0, current.length() - 1);
				int newCurrentLength = current.length();
				if (current.length() <= 0) {
					break;
				}
				text = first + (length == 1 ? separator : doubleSeparatorEllipsis) + (current) + (newCurrentLength < currentLength ? "..." : "")
						+ (middleBuilder.length() == 0 ? "" : separator) + middleBuilder
						+ separator + last;
				textWidth = measureTextWidth(text);
			}
			// If the line still overflows, the line from the previous step is kept.
			if (textWidth > width) {
				text = previousText;
			}
			//retry if width is less
			if (textWidth < width) {
				// An accepted level is placed ahead of the levels accepted before it, keeping the
				// path order.
				if (middleBuilder.length() == 0) {
					middleBuilder.append(paths[length]);
				} else {
					middleBuilder.insert(0, paths[length] + separator);
				}
			} else {
				// A line at or over the width ends the walk, leaving the remaining shallower
				// levels behind the ellipsis.
				break;
			}
		}
		return text;
	}

	void updateText() {
		// Keeps layout passes from rebuilding the text; only setDepartment clears the flag.
		if (textApplied) {
			return;
		}
		int width = getWidth(), height = getHeight();
		// Zero size means the view is not laid out yet; onLayout calls this again later.
		if (width > 0 && height > 0) {
			textApplied = true;
			String[] paths = department.getPathArray();
			if (paths.length > 0) {
				if (paths.length == 1) {
					setText(paths[0]);
				} else {
					setText(buildPathText(paths, getWidth()));
				}
			}
		}
	}

	/**
	 * An empty fontPath returns early, leaving the shared separators unchanged.
	 */
	public void setFontAndSeparator(String fontPath, String separator) {
		if (TextUtils.isEmpty(fontPath)) {
			return;
		}
		// The typeface is loaded from assets only when the path differs from the last one applied.
		if (!fontPath.equals(typefacePath)) {
			typefacePath = fontPath;
			Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), fontPath);
			if (typeface != null) {
				setTypeface(typeface);
			}
		}
		UserDepartmentItemView.separator = separator;
		separatorEllipsis = separator + "...";
		doubleSeparatorEllipsis = separator + "..." + separator;
		postInvalidate();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		updateText();
	}

	private Department department;

	public void setDepartment(Department department) {
		this.department = department;
		textApplied = false;
		updateText();
	}
}
