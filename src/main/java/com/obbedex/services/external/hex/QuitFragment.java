/*
 * Shows an exit-confirmation screen. Confirm records an exit result of true; cancel and the title
 * bar's back record false; each then closes the hosting activity. While the view is built, an
 * image slot is filled with an advert. Signed-in users get the first advert from SdkApiClient,
 * loaded by ImageLoader, which opens its link on tap. Signed-out users, an empty list, a failed
 * request or a failed image load get the bundled default picture.
 */
package com.obbedex.services.external.hex;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.obbedex.services.R;
import com.obbedex.services.activity.LaunchActivity;
import com.obbedex.services.view.TitleBarView;

public class QuitFragment extends Fragment {

    private ImageView adImage;

    public static QuitFragment newInstance() {
        return new QuitFragment();
    }

    /**
     * The result is set before the activity finishes, so the handler already holds it when the
     * screen closes.
     */
    private void onConfirm() {
        MuMuApiImpl.getInstance().getHandler().setExitResult(true);
        exitActivity();
    }

    private void onCancel() {
        MuMuApiImpl.getInstance().getHandler().setExitResult(false);
        exitActivity();
    }

    /**
     * LaunchActivity is closed through its finishSafely; other hosts use plain finish, and a
     * detached fragment does nothing.
     */
    private void exitActivity() {
        if (getActivity() instanceof LaunchActivity) {
            ((LaunchActivity)getActivity()).finishSafely();
        } else if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * Returns silently when detached. A missing login result or an empty token skips the network
     * request and shows the default image directly.
     */
    private void loadAd() {
        if (getActivity() == null) {
            return;
        }
        LoginResult loginResult = UserManager.getInstance().getLoginResult();
        if (loginResult == null || TextUtils.isEmpty(loginResult.getToken())) {
            showDefaultAd();
            return;
        }

        SdkApiClient.getInstance().fetchAds(new ResponseCallback<AdsResponse>(getActivity()) {
            @Override
            public void onData(AdsResponse data) {
                // The request is asynchronous, so the host may be gone or finishing by now; in
                // that case the views are left alone.
                if (QuitFragment.this.getActivity() == null || QuitFragment.this.getActivity().isFinishing()) {
                    return;
                }
                if (data != null && data.getAds() != null && !data.getAds().isEmpty()) {
                    // Only the first advert is used; the rest of the list is ignored.
                    final AdsResponse.AdItem ad = data.getAds().get(0);
                    adImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(ad.getUrl()));
                                // NEW_TASK lets the link open in its own task. A failure to start,
                                // such as no app handling the URI, is logged, and the tap does
                                // nothing else.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            } catch (Exception e) {
                                Logger.logError(e);
                            }
                        }
                    });
                    ImageLoader.DisplayOptions options = new ImageLoader.DisplayOptions();
                    options.setCache(true);
                    // The image request is sized to the image view's measured dimensions at the
                    // moment the data arrives.
                    options.setSize(adImage.getMeasuredWidth(), adImage.getMeasuredHeight());
                    new ImageLoader(QuitFragment.this.getActivity())
                            .load(ad.getImage(), new ImageLoader.LoadCallback() {
                                @Override
                                public void onLoaded(Bitmap bitmap) {
                                    adImage.setImageBitmap(bitmap);
                                }

                                @Override
                                public void onLoadFailed() {
                                    showDefaultAd();
                                }
                            }, options);
                } else {
                    showDefaultAd();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                if (QuitFragment.this.getActivity() == null || QuitFragment.this.getActivity().isFinishing()) {
                    return;
                }
                showDefaultAd();
            }
        });
    }

    private void showDefaultAd() {
        adImage.setImageResource(R.drawable.mumu_sdk_default_quit_ad_img);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mumu_sdk_quit, container, false);
        TitleBarView titleView = (TitleBarView) view.findViewById(R.id.mumu_sdk_feedback_title_bar_view);
        titleView.setTitle(R.drawable.mumu_sdk_icon_quit, getString(R.string.mumu_sdk_exit_game));
        titleView.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancel();
            }
        });
        // adImage is assigned before loadAd because the signed-out path calls showDefaultAd
        // synchronously, and that needs the view.
        adImage = (ImageView)view.findViewById(R.id.mumu_sdk_exit_img);
        view.findViewById(R.id.mumu_sdk_exit_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirm();
            }
        });
        view.findViewById(R.id.mumu_sdk_exit_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancel();
            }
        });
        loadAd();
        return view;
    }
}
