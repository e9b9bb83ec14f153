/*
 * Holds the current link in mUrl. It is read from the arguments each time the view is created and
 * replaced by every UpdateUrlEvent while the view exists. The subscription is taken in
 * onCreateView and disposed in onDestroyView, so events only touch a live view. The parse button
 * posts whatever mUrl holds at click time.
 */
package com.sylelin.xvideo.popup;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.sylelin.xvideo.R;
import com.sylelin.xvideo.event.ParseUrlEvent;
import com.sylelin.xvideo.event.UpdateUrlEvent;
import com.sylelin.xvideo.rxbus.RxBus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

/**
 * Offers to remove the watermark of a short-video link found on the clipboard. The link comes in
 * the argument EXTRA_URL, and while the popup is open newer links come as UpdateUrlEvent. The
 * parse button posts ParseUrlEvent, which WaterMarkOnlineActivity handles.
 */
public class LinkDiscoveryWatermarkPopup extends DialogFragment {
    public static final String EXTRA_URL = "EXTRA_URL";

    private String mUrl;
    private TextView mUrlView;
    private Disposable mUpdateSubscribe;

    public LinkDiscoveryWatermarkPopup() {
    }

    /**
     * The context is ignored; the link must still arrive through setArguments with EXTRA_URL.
     */
    public LinkDiscoveryWatermarkPopup(Context context) {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.popup_link_discovery_watermark, container, false);
        // With no arguments the link is null, and setText(null) shows an empty line.
        mUrl = getArguments() != null ? getArguments().getString(EXTRA_URL) : null;
        mUrlView = view.findViewById(R.id.link_discovery_tv_url);
        mUrlView.setText(mUrl);
        view.findViewById(R.id.link_discovery_tv_cancel).setOnClickListener(v -> dismiss());
        view.findViewById(R.id.link_discovery_tv_parse).setOnClickListener(v -> {
            // dismiss does not clear mUrl, so the event below still carries the latest link.
            dismiss();
            RxBus.getDefault().post(new ParseUrlEvent(mUrl));
        });
        // observeOn moves delivery to the main thread, since the handler writes to a TextView
        // whichever thread posted the event.
        mUpdateSubscribe = RxBus.getDefault().register(UpdateUrlEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> {
                    mUrl = event.getUrl();
                    mUrlView.setText(mUrl);
                });
        return view;
    }

    @Override
    public void onDestroyView() {
        // This pairs with the subscription in onCreateView, so each new view holds exactly one
        // subscription and none outlives its TextView.
        mUpdateSubscribe.dispose();
        super.onDestroyView();
    }
}
