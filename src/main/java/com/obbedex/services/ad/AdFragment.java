/*
 * Shows an exit-confirmation screen with an advert image and reports the player's choice. The
 * confirm button reports onQuit(true), while the title bar close icon and the cancel button both
 * report onQuit(false). After either choice the host activity is closed. The image starts as the
 * layout's own content. It becomes the first advert from fetchAds when a valid login with a token
 * exists, and the default drawable in every other case.
 */
package com.obbedex.services.ad;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obbedex.services.activity.LaunchActivity;
import com.obbedex.services.api.MumuApi;
import com.obbedex.services.api.envelope.AdsEnvelope;
import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.data.DataManager;
import com.obbedex.services.data.bean.LoginInfo;
import com.obbedex.services.data.image.ImageLoader;
import com.obbedex.services.util.ApiCallback;
import com.obbedex.services.util.DebugLog;
import com.obbedex.services.util.ResourceHelper;
import com.obbedex.services.view.TitleBarView;

public class AdFragment extends Fragment {
  private ImageView adImage;

  public static AdFragment newInstance() {
    return new AdFragment();
  }

  @Override
  public View onCreateView(final LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // Inflated without attaching to the container, as a fragment view must be, so the fragment
    // manager adds it.
    View adView = inflater.inflate(ResourceHelper.LayoutRes.quitLayout, container, false);
    TitleBarView titleBarView = (TitleBarView) adView.findViewById(ResourceHelper.IdRes.feedbackTitleBarViewId);
    titleBarView.showIcon(ResourceHelper.DrawableRes.iconQuit, getString(ResourceHelper.StringRes.exitGame));
    // The close icon and the cancel button share cancelQuit, so both count as "don't quit".
    titleBarView.setCloseListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        cancelQuit();
      }
    });
    adImage = (ImageView) adView.findViewById(ResourceHelper.IdRes.exitImgId);
    adView.findViewById(ResourceHelper.IdRes.exitConfirmId)
        .setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View v) {
            confirmQuit();
          }
        });
    adView.findViewById(ResourceHelper.IdRes.exitCancelId)
        .setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            cancelQuit();
          }
        });
    loadAd();
    return adView;
  }

  /**
   * The handler is told the choice before the activity closes, so it sees the result even as the
   * screen goes away.
   */
  private void confirmQuit() {
    MuMuApiImpl.getInstance().getHandler().onQuit(true);
    finishLaunch();
  }

  private void cancelQuit() {
    MuMuApiImpl.getInstance().getHandler().onQuit(false);
    finishLaunch();
  }

  /**
   * LaunchActivity is closed through its own closeActivity, and any other host just finishes. Once
   * the fragment is detached, getActivity() is null and nothing happens.
   */
  private void finishLaunch() {
    if (getActivity() instanceof LaunchActivity) {
      ((LaunchActivity) getActivity()).closeActivity();
    } else if (getActivity() != null) {
      getActivity().finish();
    }
  }

  private void loadAd() {
    // Called from onCreateView; without an activity there is no context for the request or the
    // image loader.
    if (getActivity() == null) return;

    // without a logged-in token only the default image is shown
    LoginInfo loginInfo = DataManager.getInstance().getValidLogin();
    if (loginInfo == null || TextUtils.isEmpty(loginInfo.getToken())) {
      showPlaceholder();
      return;
    }

    MumuApi.getInstance().fetchAds(new ApiCallback<AdsEnvelope>(getActivity()) {
      @Override public void onError(int errorCode, String error) {
        // The reply arrives later, possibly after the screen was closed, so views are touched only
        // while the activity is alive.
        if (getActivity() == null || getActivity().isFinishing()) return;
        showPlaceholder();
      }

      @Override public void onData(AdsEnvelope adsEnvelope) {
        if (getActivity() == null || getActivity().isFinishing()) return;

        if (adsEnvelope == null || adsEnvelope.getAds() == null || adsEnvelope.getAds().isEmpty()) {
          showPlaceholder();
          return;
        }

        // Only the first advert of a non-empty list is used; the rest are ignored.
        final AdsEnvelope.Ad ad = adsEnvelope.getAds().get(0);
        adImage.setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View v) {
            // Opening the URL can throw, for example ActivityNotFoundException when no app handles
            // it; the error is logged and the click does nothing.
            try {
              Intent intent = new Intent(Intent.ACTION_VIEW);
              intent.setData(Uri.parse(ad.getUrl()));
              // NEW_TASK lets the browser open in its own task, apart from the game's.
              intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
              startActivity(intent);
            } catch (Exception e) {
              DebugLog.logException(e);
            }
          }
        });

        ImageLoader.ImageOptions options = new ImageLoader.ImageOptions();
        // The size comes from the view's measured height and width at the moment the ads arrive.
        options.size(adImage.getMeasuredHeight(),
            adImage.getMeasuredWidth());
        ImageLoader loader = new ImageLoader(getActivity());
        loader.load(ad.getImage(), new ImageLoader.Callback() {
          @Override public void onLoaded(Bitmap bitmap) {
            adImage.setImageBitmap(bitmap);
          }

          @Override public void onFailed() {
            // A failed image download falls back to the same default image as a missing login or
            // an empty advert list.
            showPlaceholder();
          }
        }, options);
      }
    });
  }

  private void showPlaceholder() {
    adImage.setImageResource(ResourceHelper.DrawableRes.defaultQuitAdImg);
  }
}
