/*
 * Connects AddBGMusicGuidanceDialog's annotated fields and its click handler to views in the
 * dialog's layout; this is the class ButterKnife.bind(this) in the dialog's onCreate finds by
 * name. The constructor resolves every field from a root view and puts listeners on the empty and
 * skip views, both forwarding to onViewClick. unbind reverses this, clearing the fields and
 * listeners so the dialog stops holding views. Binding must follow setContentView, and unbind may
 * run only once.
 */
package com.sylelin.xvideo.video.music;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sylelin.xvideo.R;
import com.sylelin.xvideo.widget.SnippetSeekBarContainer;

public class AddBGMusicGuidanceDialog_ViewBinding implements Unbinder {
	private AddBGMusicGuidanceDialog target;

	/**
	 * These hold the two clickable views so unbind can detach the listeners set on them.
	 */
	private View view7f090109;
	private View view7f0903f3;

	/**
	 * Searches from the window's decor view, so the dialog's content view must already be set.
	 */
	public AddBGMusicGuidanceDialog_ViewBinding(AddBGMusicGuidanceDialog target) {
		this(target, target.getWindow().getDecorView());
	}

	public AddBGMusicGuidanceDialog_ViewBinding(final AddBGMusicGuidanceDialog target, View source) {
		this.target = target;

		View view;
		// Each lookup throws if the id is absent or the view has another type; the quoted string
		// names the field in that error.
		target.mSnippetSeekBarContainer = Utils.findRequiredViewAsType(source, R.id.snippetbar_container, "field 'mSnippetSeekBarContainer'", SnippetSeekBarContainer.class);
		target.mLayoutStep1 = Utils.findRequiredViewAsType(source, R.id.lly_step1, "field 'mLayoutStep1'", LinearLayout.class);
		target.mLayoutStep2 = Utils.findRequiredViewAsType(source, R.id.lly_step2, "field 'mLayoutStep2'", LinearLayout.class);
		target.mLayoutStep3 = Utils.findRequiredViewAsType(source, R.id.lly_step3, "field 'mLayoutStep3'", LinearLayout.class);
		target.mLayoutStep4 = Utils.findRequiredViewAsType(source, R.id.lly_step4, "field 'mLayoutStep4'", LinearLayout.class);
		target.mTips1 = Utils.findRequiredViewAsType(source, R.id.tv_tips1, "field 'mTips1'", TextView.class);
		target.mTips2 = Utils.findRequiredViewAsType(source, R.id.tv_tips2, "field 'mTips2'", TextView.class);
		target.mTips3 = Utils.findRequiredViewAsType(source, R.id.tv_tips3, "field 'mTips3'", TextView.class);
		target.mTips4 = Utils.findRequiredViewAsType(source, R.id.tv_tips4, "field 'mTips4'", TextView.class);
		target.mPreview1 = Utils.findRequiredViewAsType(source, R.id.tv_preview_1, "field 'mPreview1'", TextView.class);
		target.mAddMusic1 = Utils.findRequiredViewAsType(source, R.id.tv_add_music_1, "field 'mAddMusic1'", TextView.class);
		target.mPreview2 = Utils.findRequiredViewAsType(source, R.id.tv_preview_2, "field 'mPreview2'", TextView.class);
		target.mAddMusic2 = Utils.findRequiredViewAsType(source, R.id.tv_add_music_2, "field 'mAddMusic2'", TextView.class);
		target.mMusciExample = Utils.findRequiredViewAsType(source, R.id.tv_music_example, "field 'mMusciExample'", TextView.class);
		view = Utils.findRequiredView(source, R.id.empty_view, "method 'onViewClick'");
		view7f090109 = view;
		// The debouncing listener drops clicks arriving in quick succession, so a fast double tap
		// advances the guide by only one step.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clicked) {
				target.onViewClick(clicked);
			}
		});
		view = Utils.findRequiredView(source, R.id.tv_skip, "method 'onViewClick'");
		view7f0903f3 = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clicked) {
				target.onViewClick(clicked);
			}
		});
	}

	@Override
	public void unbind() {
		AddBGMusicGuidanceDialog target = this.target;
		// A second unbind throws instead of passing silently.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.mSnippetSeekBarContainer = null;
		target.mLayoutStep1 = null;
		target.mLayoutStep2 = null;
		target.mLayoutStep3 = null;
		target.mLayoutStep4 = null;
		target.mTips1 = null;
		target.mTips2 = null;
		target.mTips3 = null;
		target.mTips4 = null;
		target.mPreview1 = null;
		target.mAddMusic1 = null;
		target.mPreview2 = null;
		target.mAddMusic2 = null;
		target.mMusciExample = null;

		// Removing the listeners stops later clicks from reaching a dialog whose fields are now
		// null.
		view7f090109.setOnClickListener(null);
		view7f090109 = null;
		view7f0903f3.setOnClickListener(null);
		view7f0903f3 = null;
	}
}
