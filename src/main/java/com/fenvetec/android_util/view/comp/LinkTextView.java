/*
 * Renders HTML passed to setHTML as styled text whose links respond to taps.
 */
package com.fenvetec.android_util.view.comp;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

/**
 * Shows HTML text whose links open when tapped.
 */
public class LinkTextView extends TextView {

	public LinkTextView(Context context) {
		super(context);
		// Without this movement method the links from Html.fromHtml are drawn but taps on them do
		// nothing.
		setMovementMethod(LinkMovementMethod.getInstance());
	}

	public void setHTML(String html) {
		setText(Html.fromHtml(html));
	}
}
