/*
 * Wires DeleteDialogActivity's title field and both button clicks to views found under a layout
 * root, and releases them on unbind. The one-argument constructor searches the window's decor
 * view. Both buttons call the same onViewClicked, which tells them apart by view id.
 */
package com.sylelin.xvideo.ui.dialog;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sylelin.xvideo.R;

public class DeleteDialogActivity_ViewBinding implements Unbinder {
    private DeleteDialogActivity target;

    private View viewCancel;
    private View viewConfirm;

    public DeleteDialogActivity_ViewBinding(DeleteDialogActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public DeleteDialogActivity_ViewBinding(final DeleteDialogActivity target, View source) {
        this.target = target;

        View view;
        target.mTitleView = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTitleView'", TextView.class);
        view = Utils.findRequiredView(source, R.id.tv_cancel, "method 'onViewClicked'");
        viewCancel = view;
        // DebouncingOnClickListener drops rapid repeat clicks, so a quick double tap on confirm
        // runs the handler once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_confirm, "method 'onViewClicked'");
        viewConfirm = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
    }

    @Override
    public void unbind() {
        DeleteDialogActivity target = this.target;
        // Unbind works once; a second call throws because target is already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTitleView = null;

        // Clearing the listeners stops the views from keeping the activity reachable through the
        // anonymous handlers.
        viewCancel.setOnClickListener(null);
        viewCancel = null;
        viewConfirm.setOnClickListener(null);
        viewConfirm = null;
    }
}
