/*
 * Lends a view for a popup and takes it back afterwards.
 */
package com.torsano.common.view;

import android.view.View;

public interface PopupView {

	View getView();

	void bindView(View content);
}
