/*
 * Watches an ad container for an impression and attaches click listeners to its views.
 * registerForImpression plants a zero-sized probe view in the container. The probe's
 * window-visibility callbacks post or cancel a check message on a main-looper handler. That check
 * tests position, size, alpha, screen power and keyguard state, and re-posts itself every 100 ms
 * until the container qualifies. The first qualifying check reports onImpression(true), later ones
 * report onImpression(false), and a hidden window reports onHide. destroy() only sets a flag that
 * makes queued checks return early; the probe view and listeners stay in place.
 */
package com.tornerel.ads.core.api.ad.nativeinteraction;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.tornerel.ads.core.api.utils.LogUtil;

import java.lang.ref.WeakReference;
import java.util.List;

@Deprecated
public class InteractionChecker {
  private final String tag = "InteractionChecker";
  private Context context;
  private ViewGroup container;
  private boolean impressed;
  private ImpressionListener impressionListener;
  private Handler handler;
  private boolean destroyed;

  public InteractionChecker(Context context) {
    this.context = context;
    // The handler holds the checker only through a WeakReference, so queued check messages do not
    // keep it reachable.
    handler = new InnerHandler(this);
  }

  public void registerForImpression(ViewGroup container,
                                    ImpressionListener impressionListener) {
    if (null == container || null == impressionListener) {
      return;
    }

    // Reset so that a re-registered container reports a first impression (true) again.
    impressed = false;

    this.container = container;
    this.impressionListener = impressionListener;
    CheckWindowVisibilityView checkWindowVisibilityView =
        new CheckWindowVisibilityView(container.getContext(), new WindowVisibilityListener() {
          @Override
          public void onWindowVisibilityChanged(int visibility) {
            // Any pending check is dropped before posting a new one, so only one check chain runs
            // at a time.
            if (visibility == View.VISIBLE) {
              LogUtil.d(tag, "View Is Visible, Check Impression");
              if (handler != null) {
                handler.removeMessages(InnerHandler.MSG_CHECK);
                handler.sendEmptyMessageDelayed(InnerHandler.MSG_CHECK, 0);
              }
            } else {
              LogUtil.d(tag, "View Is Not Visible");
              if (handler != null) {
                handler.removeMessages(InnerHandler.MSG_CHECK);
              }
              // onHide fires on every non-visible window change, even if no impression was ever
              // reported.
              if (InteractionChecker.this.impressionListener != null) {
                InteractionChecker.this.impressionListener.onHide();
              }
            }
          }
        });

    // The search stops at the first probe view found, and only that one is removed before the new
    // one is added.
    CheckWindowVisibilityView current = null;

    int count = container.getChildCount();
    for (int i = 0; i < count; i++) {
      View child = container.getChildAt(i);
      if (child instanceof CheckWindowVisibilityView) {
        current = (CheckWindowVisibilityView) child;
        break;
      }
    }
    if (current != null) {
      container.removeView(current);
    }
    // A 0x0 layout means the probe takes no space but still gets window visibility callbacks while
    // the container is in a window.
    container.addView(checkWindowVisibilityView, new ViewGroup.LayoutParams(0, 0));
  }

  public void registerForClick(View clickableView,
                               List<View> clickableViews,
                               View.OnClickListener onClickListener) {
    // clickableView is handled first; a null list is skipped, and null entries are ignored by the
    // single-view overload's null check.
    registerForClick(clickableView, onClickListener);
    if (clickableViews != null && !clickableViews.isEmpty()) {
      for (View v : clickableViews) {
        registerForClick(v, onClickListener);
      }
    }
  }

  /**
   * Recurses through every descendant of a ViewGroup, setting the same listener on the group and
   * on each child, so a tap anywhere inside reaches onClickListener.
   */
  public void registerForClick(View v, View.OnClickListener onClickListener) {
    if (null == v || null == onClickListener) {
      return;
    }
    if (v instanceof ViewGroup) {
      v.setOnClickListener(onClickListener);
      ViewGroup viewGroup = (ViewGroup) v;
      int count = viewGroup.getChildCount();
      for (int i = 0; i < count; i++) {
        registerForClick(viewGroup.getChildAt(i), onClickListener);
      }
    } else {
      v.setOnClickListener(onClickListener);
    }
  }

  /**
   * Returns true only when the container has a parent and is VISIBLE. On API 11+ it must also have
   * at least 0.9 alpha. It must be fully on screen horizontally and cut off by no more than 99%
   * vertically. Finally, the screen must be on and not locked.
   */
  private boolean isViewImpressed() {
    if (context == null) {
      return false;
    }

    if (container == null) {
      return false;
    }

    if (container.getParent() == null) {
      return false;
    }

    if (container.getVisibility() != View.VISIBLE) {
      return false;
    }

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB &&
        container.getAlpha() < 0.9f) {
      return false;
    }

    int width = container.getWidth();
    int height = container.getHeight();
    int coords[] = {0, 0};

    // A NullPointerException from the location lookup counts as not impressed instead of
    // propagating.
    try {
      container.getLocationOnScreen(coords);
    } catch (NullPointerException e) {
      return false;
    }

    final DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
    // The left edge must be on screen and the full width must fit. For example, with a screen
    // width of 1080, x of 200 and width of 900, the check fails because 880 < 900.
    if (coords[0] < 0 || displayMetrics.widthPixels - coords[0] < width) {
      return false;
    }

    // Vertical overflow is allowed up to 99% of the height. For a height of 200,
    // differenceInPixels is 198, so y = -150 passes but y = -199 fails. The bottom overflow uses
    // the same limit.
    double viewVisiblePercent = 99.0;
    int differenceInPixels = (int) (height * viewVisiblePercent / 100);
    if (coords[1] < 0 && Math.abs(coords[1]) > differenceInPixels) {
      return false;
    }

    if (coords[1] + height - displayMetrics.heightPixels > differenceInPixels) {
      return false;
    }

    return isScreenInteractive();
  }

  /**
   * Any exception or error from the system services yields false, so the check simply polls again
   * later.
   */
  private boolean isScreenInteractive() {
    try {
      PowerManager powerManager = ((PowerManager) context.getSystemService(Context.POWER_SERVICE));
      if (!powerManager.isScreenOn()) {
        return false;
      }
      KeyguardManager keyguardManager =
          ((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE));
      return !keyguardManager.inKeyguardRestrictedInputMode();
    } catch (Exception | Error e) {
      return false;
    }
  }

  /**
   * Only sets the flag; queued messages still arrive but return before checking or re-posting, so
   * polling stops.
   */
  public void destroy() {
    destroyed = true;
  }

  private static class InnerHandler extends Handler {
    public static final int MSG_CHECK = 4096;

    private WeakReference<InteractionChecker> checkerRef;

    InnerHandler(InteractionChecker checker) {
      super(Looper.getMainLooper());
      checkerRef = new WeakReference<>(checker);
    }

    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      InteractionChecker checker = checkerRef.get();
      if (checker == null) {
        return;
      }
      switch (msg.what) {
        case MSG_CHECK:
          // The destroyed flag and the null reference are both checked before anything else, so
          // neither case reschedules a check.
          if (checker.destroyed) {
            return;
          }
          LogUtil.d(checker.tag, "Check Impression");
          if (checker.isViewImpressed()) {
            LogUtil.d(checker.tag, "Is Impressed");
            // After a success no new check is posted, so only a later visible window change
            // restarts polling, and repeats report onImpression(false).
            if (checker.impressed) {
              if (checker.impressionListener != null) {
                checker.impressionListener.onImpression(false);
              }
            } else {
              checker.impressed = true;
              if (checker.impressionListener != null) {
                checker.impressionListener.onImpression(true);
              }
            }
          } else {
            LogUtil.d(checker.tag, "Not Impressed, Check Impression Delay");
            // A failed check re-posts itself after 100 ms. Polling continues until the container
            // qualifies, the window hides, or the checker is destroyed or collected.
            sendEmptyMessageDelayed(MSG_CHECK, 100);
          }
          break;
      }
    }
  }

  /**
   * Being an inner class, the probe also holds the enclosing checker; it only forwards window
   * visibility changes to the listener.
   */
  private class CheckWindowVisibilityView extends View {
    private WindowVisibilityListener listener;

    public CheckWindowVisibilityView(Context context, WindowVisibilityListener listener) {
      super(context);
      this.listener = listener;
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
      super.onWindowVisibilityChanged(visibility);
      if (listener != null) {
        listener.onWindowVisibilityChanged(visibility);
      }
    }
  }

  private interface WindowVisibilityListener {
    void onWindowVisibilityChanged(int visibility);
  }
}
