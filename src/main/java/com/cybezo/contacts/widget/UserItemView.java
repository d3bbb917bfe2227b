/*
 * One clickable row holding a name and an optional rotated arrow, inflated from the user_item
 * layout into this LinearLayout. setItem relies on the views found in initView during
 * construction.
 */
package com.cybezo.contacts.widget;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybezo.xmut.R;

public class UserItemView extends LinearLayout {

	private TextView nameView;
	private ImageView arrowView;

	public UserItemView(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View contentView = inflater.inflate(R.layout.user_item, this);
		nameView = (TextView) contentView.findViewById(R.id.contact_name);
		arrowView = (ImageView) contentView.findViewById(R.id.array_right);
		this.setBackgroundResource(R.drawable.bt_nobgd);
	}

	public void setItem(String name, Integer arrowResId, int orientation,boolean more) {
		// A null arrowResId hides the arrow; otherwise orientation rotates it in degrees, e.g. 90
		// for the expand item and -90 for the collapse item in ClipContactView.
		arrowView.setVisibility(arrowResId == null ? GONE : VISIBLE);
		if (arrowResId != null) {
			arrowView.setImageResource(arrowResId);
			arrowView.setRotation(orientation);
		}
		// When more is true, the comma string resource is appended to the name.
		nameView.setText(name + (more?getResources().getString(R.string.comma):""));
		nameView.setVisibility(VISIBLE);
		nameView.setPadding(0, 0, 0, 0);
		nameView.setTextColor(ContextCompat.getColor(getContext(), R.color.application_theme_color));
	}

}
