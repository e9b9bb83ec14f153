/*
 * Builds the profile screen: onCreateView inflates the layout, binds it with ButterKnife, wires
 * the feedback, settings, privacy-policy and user-protocol rows to their screens, fills the
 * version text and starts a banner ad load into the banner container. onResume refreshes the user
 * area from UserAgent each time the fragment comes back to the foreground. The view field set in
 * onCreateView is read later by setUserInfo and by the ad callbacks, so both depend on
 * onCreateView having run first.
 */
package com.sylelin.xvideo.ui.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.ft.ads.TTBannerAd;
import com.ft.ads.listeners.TTAdListener;
import com.ft.ads.utils.AdUtils;
import com.sylelin.xvideo.FeedbackActivity;
import com.sylelin.xvideo.PrivacyPolicyActivity;
import com.sylelin.xvideo.R;
import com.sylelin.xvideo.UserProtocolActivity;
import com.sylelin.xvideo.utils.ScreenUtil;
import com.sylelin.xvideo.utils.StatAgent;
import com.xqb.user.bean.UserInfo;
import com.xqb.user.net.engine.UserAgent;

/**
 * 我的界面
 */

public class MeFragment extends Fragment {

    /**
     * ButterKnife binding created in onCreateView; it stays null if the view was never created,
     * which is why onDestroy checks it before unbinding.
     */
    private Unbinder bind;
    /**
     * Root view kept after inflation so setUserInfo can look up the name and avatar views on every
     * resume.
     */
    private View view;
    /**
     * Holder for the rendered banner; it is hidden on load failure or close and shown on load or
     * render success.
     */
    private FrameLayout adLayout;

    public MeFragment() {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment_me, container, false);
        bind = ButterKnife.bind(view);
        view.findViewById(R.id.me_layout_feedback).setOnClickListener(v -> FeedbackActivity.start(requireActivity()));
        view.findViewById(R.id.me_layout_setting).setOnClickListener(v -> SettingActivity.start(requireActivity()));
        TextView tvVersionValue = (TextView) view.findViewById(R.id.tv_version_value);
        tvVersionValue.setText("1.0.7");
        view.findViewById(R.id.layout_privacy_policy).setOnClickListener(v -> {
            Intent intent = new Intent(requireActivity(), PrivacyPolicyActivity.class);
            requireActivity().startActivity(intent);
        });
        view.findViewById(R.id.layout_user_protocol).setOnClickListener(v -> UserProtocolActivity.start(requireActivity()));
        // Assigned before showAd so the ad callbacks always find the container.
        adLayout = (FrameLayout) view.findViewById(R.id.layout_banner);
        showAd();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so a sign-in state change made on another screen shows up when the
        // user comes back.
        setUserInfo();
    }

    /**
     * Handles only the unregistered case: with no stored user info, or is_register anything other
     * than 1, the name becomes a guest label and the avatar is made INVISIBLE, keeping its space
     * in the layout. A registered user leaves both views as the layout set them.
     */
    private void setUserInfo() {
        UserInfo userInfo = UserAgent.getInstance(requireContext()).getUserInfo();
        if (null == userInfo || userInfo.is_register != 1) {
            TextView tvLoginName = (TextView) view.findViewById(R.id.me_tv_login_name);
            tvLoginName.setText("游客");
            View ivAvatar = view.findViewById(R.id.me_iv_avatar);
            ivAvatar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Factory that attaches an empty argument bundle, so getArguments() is non-null for this
     * fragment.
     */
    public static MeFragment newInstance() {
        Bundle bundle = new Bundle();
        MeFragment meFragment = new MeFragment();
        meFragment.setArguments(bundle);
        return meFragment;
    }

    /**
     * Loads a banner only when AdUtils.isShowAd() allows it, passing the screen width and 0 as the
     * size arguments; when ads are off the container keeps whatever visibility the layout gives
     * it.
     */
    private void showAd() {
        if (AdUtils.isShowAd()) {
            TTBannerAd ttBannerAd = new TTBannerAd(requireActivity(), ScreenUtil.getScreenWidth(requireContext()), 0);
            ttBannerAd.load(AdUtils.getBannerId2(), new TTAdListener() {
                @Override
                public void loadError(int flag, String errorMsg) {

                    adLayout.setVisibility(View.GONE);
                }

                @Override
                public void loadSuccess() {
                    adLayout.setVisibility(View.VISIBLE);
                }



                @Override
                public void close() {
                    adLayout.removeAllViews();
                    adLayout.setVisibility(View.GONE);
                }

                // The old content is removed before adding the new view, so a repeated render
                // replaces the banner instead of stacking a second one.
                @Override
                public void onRenderSuccess(View view, float width, float height) {
                    super.onRenderSuccess(view, width, height);
                    adLayout.setVisibility(View.VISIBLE);
                    adLayout.removeAllViews();
                    adLayout.addView(view);
                }

                @Override
                public void onAdShow(View view, int type) {
                    super.onAdShow(view, type);
                    // Reports an impression event tagged with the ad type and the screen position
                    // of this banner; the click handler below sends the matching click event.
                    StatAgent.onEvent(requireContext(), "adshow", "ad_type", "banner广告", "ad_scene", "我的界面底部广告");
                }

                @Override
                public void onAdClicked(View view, int type) {
                    super.onAdClicked(view, type);
                    StatAgent.onEvent(requireContext(), "adclick", "ad_type", "banner广告", "ad_scene", "我的界面底部广告");
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        // Releases the ButterKnife binding before the fragment is torn down.
        if (null != bind) {
            bind.unbind();
        }

        super.onDestroy();
    }
}
