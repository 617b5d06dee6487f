/*
 * A terms row that inflates layout_tos_item into itself and keeps its check image, its text and
 * its link view. The public setters pass values straight to those children, and the link listener
 * runs the given callback on each click.
 */
package com.torsano.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsano.android.R;

/**
 * For custom item view on the TOS dialog
 *
 */
public class TosItemView extends RelativeLayout {

	private CheckableImageView checkView;
	private TextView textView;
	private View linkView;

	public TosItemView(Context context) {
		super(context);
		init(context);
	}

	public TosItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public TosItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Called from every constructor; the setters below rely on the fields it fills.
	 */
	public void init(Context context) {
		inflate(context, R.layout.layout_tos_item, this);

		checkView = (CheckableImageView) findViewById(R.id.tos_check);
		textView = (TextView) findViewById(R.id.tos_text);
		linkView = findViewById(R.id.tos_link);
	}

	public void setChecked(boolean checked) {
		checkView.setChecked(checked);
	}

	public void setText(String text) {
		textView.setText(text);
	}

	public void setOnLinkListener(final Runnable callback) {
		// Wraps the Runnable in a click listener on the link view only, so clicks on the text or
		// the check do not run it.
		linkView.setOnClickListener(view -> callback.run());
	}
}
