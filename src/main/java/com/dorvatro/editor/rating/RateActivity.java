/*
 * Abstract activity base that shows a star-rating prompt and routes the chosen rating to one
 * follow-up. Every public showRate… overload funnels into showRateAndOtherDialog, which stores
 * texts, threshold, finish flag and handlers in fields, then shows the managed dialog.
 * onCreateDialog builds the RateDialog and its button listeners, and onPrepareDialog applies the
 * stored texts before each showing. On confirm, ratings above lowRateLimit open the store page;
 * lower ratings go to the contact dialog, else the feedback dialog, else a toast. One private
 * preferences file holds the hide flag, the ever-shown flag and the first-run time recorded in
 * onCreate.
 */
package com.dorvatro.editor.rating;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.Toast;

import com.dorvatro.editor.common.AsyncTaskHelper;
import com.dorvatro.editor.reversevideo.R;

import java.util.List;

public abstract class RateActivity extends FragmentActivity {

  /**
   * All rating state lives in this one private preferences file under the three keys below, so it
   * survives restarts of the activity and the app.
   */
  private static final String RATING_PREFERENCES = "rating_preferences";
  private static final String RATING_HIDE_KEY = "rating_hide";
  private static final String RATING_EVER_SHOWN_KEY = "rating_ever_shown";
  private static final String RATING_FIRST_RUN_TIME_KEY = "rating_first_run_time";

  /**
   * Created by onCreateDialog; onPrepareDialog and the confirm listener read it, so they rely on
   * the managed dialog having been created first.
   */
  RateDialog rateDialog;

  /**
   * Id for the managed showDialog/dismissDialog calls; onCreateDialog and onPrepareDialog pass any
   * other id to the superclass untouched.
   */
  public static final int RATE_DIALOG_ID = 1723948103;
  /**
   * Request code of the mail chooser; onActivityResult checks it to decide whether to finish.
   */
  public static final int RATE_CONTACT_REQUEST_CODE = 1913;

  /**
   * These fields hold the settings of the latest showRateAndOtherDialog call; the listeners read
   * them when clicked, not when built, so a later call also changes a dialog already created.
   */
  private String text = RATING_DEFAULT_TEXT;
  OnRateListener ratingListener = null;
  FeedbackCallback feedbackCallback;
  /**
   * Ratings strictly greater than this go to the store; with the default 3, ratings 4 and 5 open
   * the store and 0 to 3 take the low-rating path.
   */
  int lowRateLimit = RATING_DEFAULT_LOW_RATE_UPPER_LIMIT;
  String lowRateText = RATING_DEFAULT_LOW_RATE_TEXT;
  /**
   * When true, each path through the rating flow ends by finishing this activity, directly, after
   * a delay, or on return from another screen.
   */
  boolean finishActivity = true;
  /**
   * When set, the contact dialog wins over feedbackCallback for low ratings.
   */
  LowRateDialogInfo contactDialogInfo;

  private int lowRateDelayMs = RATING_DEFAULT_LOW_RATE_DELAY_MS;
  private String dontShowText = RATING_DEFAULT_DONT_SHOW_TEXT;
  private String rateButtonText = RATING_DEFAULT_RATE_BUTTON_TEXT;

  public static final int RATING_DEFAULT_LOW_RATE_DELAY_MS = 2000;
  public static final int RATING_DEFAULT_LOW_RATE_UPPER_LIMIT = 3;
  public static final String RATING_DEFAULT_TEXT = "Please rate this application. Thank you!";
  public static final String RATING_DEFAULT_LOW_RATE_TEXT = "Thank you!";
  public static final String RATING_DEFAULT_DONT_SHOW_TEXT = "Don't show it again";
  public static final String RATING_DEFAULT_RATE_BUTTON_TEXT = "Rate";

  /**
   * Receives the text typed into the feedback dialog together with the star rating that led to it.
   */
  public interface FeedbackCallback {
    void onFeedbackObtained(String feedback, Integer rating);
  }

  /**
   * Immutable set of string resource ids and mail fields used to build the contact dialog and its
   * mail intent.
   */
  public static class LowRateDialogInfo {
    public final int titleResId;
    public final int messageResId;
    public final int contactButtonResId;
    public final int cancelButtonResId;
    public final String mailAddress;
    public final String mailSubject;

    /**
     * Uses this package's contact strings and the platform cancel label, so callers only supply
     * the mail address and subject.
     */
    public LowRateDialogInfo(final String mailAddress, final String mailSubject) {
      this(R.string.rate_contact_title, R.string.rate_contact_message,
          R.string.rate_contact_contact, android.R.string.cancel, mailAddress,
          mailSubject);
    }

    public LowRateDialogInfo(final int titleResId, final int messageResId,
        final int contactButtonResId, final int cancelButtonResId,
        final String mailAddress, final String mailSubject) {
      super();
      this.titleResId = titleResId;
      this.messageResId = messageResId;
      this.contactButtonResId = contactButtonResId;
      this.cancelButtonResId = cancelButtonResId;
      this.mailAddress = mailAddress;
      this.mailSubject = mailSubject;
    }
  }

  @Override
  protected void onActivityResult(final int requestCode,
      final int resultCode, final Intent data) {

    // Only the return from the mail chooser finishes the activity; other request codes just go on
    // to the superclass.
    if (requestCode == RATE_CONTACT_REQUEST_CODE) {
      if (finishActivity) {
        finish();
      }
    }

    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  protected void onCreate(final Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);

    // Loads the AsyncTask class up front; any Throwable is swallowed so activity creation always
    // continues.
    asyncTaskNoClassDefFoundWorkaround();

    // Writes the time only when none is stored yet, so getSecondsSinceFirstAppRun counts from the
    // first creation ever, not the current one.
    setRateFirstRunTime();
  }

  private void asyncTaskNoClassDefFoundWorkaround() {
    try {
      Class.forName("android.os.AsyncTask");
    } catch (Throwable ignore) {
    }
  }

  @Override
  protected void onSaveInstanceState(final Bundle outState) {
    if (outState != null) {
      // Adds a fixed entry to the outgoing bundle before the superclass saves its own state.
      outState.putString("WORKAROUND_FOR_BUG_19917_KEY",
          "WORKAROUND_FOR_BUG_19917_VALUE");
    }
    super.onSaveInstanceState(outState);
  }

  @Override
  @SuppressWarnings("deprecation")
  protected Dialog onCreateDialog(final int id, final Bundle args) {
    final Dialog dialog;

    if (id == RATE_DIALOG_ID) {
      rateDialog = new RateDialog(RateActivity.this);
      // The visible label is set later in onPrepareDialog from rateButtonText.
      rateDialog.setButton(DialogInterface.BUTTON_POSITIVE, " ",
          new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog,
                final int which) {

              // getRating returns a float and the cast truncates, so a half-star 3.5 becomes 3
              // and, with the default limit, takes the low-rating path.
              final int rating = (int) rateDialog.getRatingBar()
                  .getRating();

              // The listener hears every confirmed rating, high or low, before any routing
              // happens.
              if (ratingListener != null) {
                ratingListener.onRate(rating, finishActivity);
              }

              if (rating > lowRateLimit) {
                final Uri uri = Uri.parse("market://details?id="
                    + getApplicationContext().getPackageName());
                final Intent goToMarket = new Intent(
                    Intent.ACTION_VIEW, uri);
                // Checks that some activity can handle the store URI; if none can, nothing is
                // launched but the activity still finishes when finishActivity is set.
                final PackageManager pm = getPackageManager();
                final List<ResolveInfo> list = pm
                    .queryIntentActivities(goToMarket, 0);
                if (list.size() > 0) {
                  startActivity(goToMarket);
                }
                if (finishActivity) {
                  finish();
                }
              } else if (contactDialogInfo != null) {
                showContactDialog(contactDialogInfo, finishActivity);
              } else if (feedbackCallback != null) {
                showRateFeedbackDialog(rating, finishActivity);
              } else {
                Toast.makeText(getApplication(), lowRateText,
                    Toast.LENGTH_SHORT).show();
                if (finishActivity) {
                  // Finishing is delayed by lowRateDelayMs (default 2000) so the toast is seen
                  // before the activity closes.
                  scheduleActivityFinishing(lowRateDelayMs);
                }
              }
              // After any confirmed rating the hide flag is stored, so isHideFlagSet reports true
              // from then on.
              setRateDialogHideFlag(true);
              dismissDialog(RATE_DIALOG_ID);
            }
          });

      // The negative button shows dontShowText; it stores the hide flag and closes at once without
      // asking for a rating.
      rateDialog.setButton(DialogInterface.BUTTON_NEGATIVE, " ",
          new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog,
                final int which) {
              setRateDialogHideFlag(true);
              dismissDialog(RATE_DIALOG_ID);
              if (finishActivity) {
                finish();
              }
            }
          });

      // Cancelling by back press or outside touch does not store the hide flag, so the prompt can
      // be shown again later.
      rateDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
        public void onCancel(final DialogInterface dialog) {
          if (finishActivity) {
            finish();
          }
        }
      });

      dialog = rateDialog;
    } else {
      dialog = super.onCreateDialog(id, args);
    }

    return dialog;
  }

  @Override
  protected void onPrepareDialog(final int id, final Dialog dialog,
      final Bundle args) {
    if (id == RATE_DIALOG_ID) {

      // Runs before every showing, so texts from the latest show call apply even when the dialog
      // object is reused.
      rateDialog.getMessageTextView().setText(text);

      rateDialog.getButton(DialogInterface.BUTTON_POSITIVE).setText(
          rateButtonText);
      rateDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setText(
          dontShowText);
    }
    super.onPrepareDialog(id, dialog, args);
  }

  protected void showRateFeedbackDialog(final int rating,
      final boolean finishActivity) {
    // lowRateText doubles as the toast shown once feedback is confirmed.
    showFeedbackDialog(rating, feedbackCallback,
        getString(R.string.feedback_title),
        getString(R.string.feedback_rate_hint),
        getString(R.string.feedback_confirm), lowRateText, finishActivity);
  }

  public void showFeedbackDialog(final int rating,
      final FeedbackCallback callback, final String title,
      final String hint, final String confirmText,
      final String confirmToast, final boolean finishActivity) {
    // A plain multi-line text field, at least four lines high, serves as the whole dialog body.
    final EditText feedbackView = new EditText(this);
    feedbackView.setMinLines(4);
    feedbackView.setHint(hint);

    final AlertDialog dialog = new AlertDialog.Builder(this)
        .setTitle(title)
        .setView(feedbackView)
        .setPositiveButton(confirmText,
            new DialogInterface.OnClickListener() {
              public void onClick(final DialogInterface dialog,
                  final int whichButton) {
                final String value = feedbackView.getText().toString();
                // The text is passed as typed, including an empty string; checking it is left to
                // the callback.
                callback.onFeedbackObtained(value, rating);
                Toast.makeText(getApplication(), confirmToast,
                    Toast.LENGTH_SHORT).show();
              }
            })
        .setNegativeButton(android.R.string.cancel, null).create();
    // Any dismissal, from the confirm button, the cancel button or back, finishes the activity
    // when finishActivity is set.
    dialog.setOnDismissListener(new OnDismissListener() {
      public void onDismiss(final DialogInterface dialog) {
        if (finishActivity) {
          finish();
        }
      }
    });
    dialog.show();
  }

  protected void showContactDialog(final LowRateDialogInfo info,
      final boolean finishActivity) {
    new AlertDialog.Builder(this)
        .setTitle(info.titleResId)
        .setMessage(info.messageResId)
        .setPositiveButton(info.contactButtonResId,
            new DialogInterface.OnClickListener() {
              public void onClick(final DialogInterface dialog,
                  final int whichButton) {
                // The rfc822 type limits the chooser to mail-capable apps; the address goes in as
                // a one-element array as EXTRA_EMAIL expects.
                final Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("message/rfc822");
                intent.putExtra(Intent.EXTRA_EMAIL,
                    new String[] { info.mailAddress });
                intent.putExtra(Intent.EXTRA_SUBJECT, info.mailSubject);
                try {
                  // Started for a result so that onActivityResult sees RATE_CONTACT_REQUEST_CODE
                  // and finishes when the mail screen returns.
                  startActivityForResult(
                      Intent.createChooser(intent, "Send mail..."),
                      RATE_CONTACT_REQUEST_CODE);
                } catch (final android.content.ActivityNotFoundException ex) {
                  // With no app to take the intent, the user gets a toast and the activity
                  // finishes here instead of in onActivityResult.
                  Toast.makeText(RateActivity.this,
                      "There are no email clients installed.",
                      Toast.LENGTH_SHORT).show();
                  if (finishActivity) {
                    finish();
                  }
                }
              }
            }).setNegativeButton(info.cancelButtonResId, null).create()
        .show();
  }

  protected void scheduleActivityFinishing(final int delayMs) {
    // The Handler binds to the calling thread's looper; the callers here run on the main thread,
    // so finish also runs there.
    new Handler().postDelayed(new Runnable() {
      public void run() {
        finish();
      }
    }, delayMs);
  }

  public void setRateDialogHideFlag(final boolean flag) {
    final SharedPreferences.Editor editor = getSharedPreferences(
        RATING_PREFERENCES, MODE_PRIVATE).edit();
    editor.putBoolean(RATING_HIDE_KEY, flag);
    // commit writes synchronously, so the flag is on disk before the dialog is dismissed.
    editor.commit();
  }

  public boolean isHideFlagSet() {
    return getSharedPreferences(RATING_PREFERENCES, MODE_PRIVATE)
        .getBoolean(RATING_HIDE_KEY, false);
  }

  public boolean isRateDialogEverShown() {
    return getSharedPreferences(RATING_PREFERENCES, MODE_PRIVATE)
        .getBoolean(RATING_EVER_SHOWN_KEY, false);
  }

  private void setRateDialogEverShownFlag() {
    final SharedPreferences.Editor editor = getSharedPreferences(
        RATING_PREFERENCES, MODE_PRIVATE).edit();
    editor.putBoolean(RATING_EVER_SHOWN_KEY, true);
    editor.commit();
  }

  private long getRateFirstRunTime() {
    // Returns -1 when no time has been stored; setRateFirstRunTime treats any negative value as
    // unset.
    return getSharedPreferences(RATING_PREFERENCES, MODE_PRIVATE).getLong(
        RATING_FIRST_RUN_TIME_KEY, -1);
  }

  /**
   * @return true if sets value successful, false if was already set
   */
  private boolean setRateFirstRunTime() {
    final boolean result;
    if (getRateFirstRunTime() < 0) {
      final SharedPreferences.Editor editor = getSharedPreferences(
          RATING_PREFERENCES, MODE_PRIVATE).edit();
      editor.putLong(RATING_FIRST_RUN_TIME_KEY, System.currentTimeMillis());
      editor.commit();
      result = true;
    } else {
      result = false;
    }
    return result;
  }

  public long getSecondsSinceFirstAppRun() {
    // Integer division truncates; a first run stored at t and a current time of t + 90500 ms gives
    // 90 seconds.
    return (System.currentTimeMillis() - getRateFirstRunTime()) / 1000;
  }

  public void setOnRateListener(final OnRateListener listener) {
    this.ratingListener = listener;
  }

  /**
   * Builds a callback that sends the feedback text with SendFeedbackDBTask on a parallel executor;
   * the rating argument is not sent.
   */
  public FeedbackCallback createFeedbackDatabaseCallback(
      final String appName, final SendFeedbackDBTask.FeedbackSendCallback callback) {
    return new FeedbackCallback() {
      @Override
      public void onFeedbackObtained(final String feedback,
          final Integer rating) {
        // The application context is passed instead of the activity, so the task does not hold the
        // activity while it runs.
        AsyncTaskHelper.executeAsyncTaskParallel(new SendFeedbackDBTask(
            getApplicationContext(), appName, feedback, callback),
            new Void[0]);
      }
    };
  }

  /**
   * The overloads below only fill defaults; passing neither callback nor contact info leaves the
   * toast as the low-rating path.
   */
  public void showRateDialog(final boolean finishActivity) {
    showRateDialog(RATING_DEFAULT_TEXT, RATING_DEFAULT_LOW_RATE_TEXT,
        RATING_DEFAULT_LOW_RATE_UPPER_LIMIT, RATING_DEFAULT_LOW_RATE_DELAY_MS,
        RATING_DEFAULT_DONT_SHOW_TEXT, RATING_DEFAULT_RATE_BUTTON_TEXT,
        finishActivity);
  }

  public void showRateDialog(final String text, final String lowRateText,
      final int lowRateLimit, final boolean finishActivity) {
    showRateDialog(text, lowRateText, lowRateLimit,
        RATING_DEFAULT_LOW_RATE_DELAY_MS, RATING_DEFAULT_DONT_SHOW_TEXT,
        RATING_DEFAULT_RATE_BUTTON_TEXT, finishActivity);
  }

  public void showRateDialog(final String text, final String lowRateText,
      final int lowRateLimit, final int lowRateDelayMs,
      final String dontShowText, final String rateButtonText,
      final boolean finishActivity) {
    showRateAndFeedbackDialog(text, lowRateText, lowRateLimit,
        lowRateDelayMs, dontShowText, rateButtonText, finishActivity, null);
  }

  public void showRateAndFeedbackDialog(final boolean finishActivity,
      final FeedbackCallback callback) {
    showRateAndFeedbackDialog(RATING_DEFAULT_TEXT,
        RATING_DEFAULT_LOW_RATE_TEXT, RATING_DEFAULT_LOW_RATE_UPPER_LIMIT,
        RATING_DEFAULT_LOW_RATE_DELAY_MS, RATING_DEFAULT_DONT_SHOW_TEXT,
        RATING_DEFAULT_RATE_BUTTON_TEXT, finishActivity, callback);
  }

  public void showRateAndFeedbackDialog(final String text,
      final String lowRateText, final int lowRateLimit,
      final int lowRateDelayMs, final String dontShowText,
      final String rateButtonText, final boolean finishActivity,
      final FeedbackCallback callback) {

    showRateAndOtherDialog(text, lowRateText, lowRateLimit, lowRateDelayMs,
        dontShowText, rateButtonText, finishActivity, callback, null);
  }

  public void showRateAndContactDialog(final boolean finishActivity,
      final LowRateDialogInfo info) {
    showRateAndContactDialog(RATING_DEFAULT_TEXT,
        RATING_DEFAULT_LOW_RATE_TEXT, RATING_DEFAULT_LOW_RATE_UPPER_LIMIT,
        RATING_DEFAULT_LOW_RATE_DELAY_MS, RATING_DEFAULT_DONT_SHOW_TEXT,
        RATING_DEFAULT_RATE_BUTTON_TEXT, finishActivity, info);
  }

  public void showRateAndContactDialog(final String text,
      final String lowRateText, final int lowRateLimit,
      final int lowRateDelayMs, final String dontShowText,
      final String rateButtonText, final boolean finishActivity,
      final LowRateDialogInfo info) {

    showRateAndOtherDialog(text, lowRateText, lowRateLimit, lowRateDelayMs,
        dontShowText, rateButtonText, finishActivity, null, info);
  }

  private void showRateAndOtherDialog(final String text,
      final String lowRateText, final int lowRateLimit,
      final int lowRateDelayMs, final String dontShowText,
      final String rateButtonText, final boolean finishActivity,
      final FeedbackCallback feedbackCallback,
      final LowRateDialogInfo contactDialogInfo) {
    // Every setting is overwritten, including the callback and contact info, so values from an
    // earlier call never carry over.
    this.text = text;
    this.lowRateText = lowRateText;
    this.lowRateLimit = lowRateLimit;
    this.lowRateDelayMs = lowRateDelayMs;
    this.dontShowText = dontShowText;
    this.rateButtonText = rateButtonText;
    this.finishActivity = finishActivity;
    this.feedbackCallback = feedbackCallback;
    this.contactDialogInfo = contactDialogInfo;
    // The managed dialog is built by onCreateDialog only the first time; later calls reuse it
    // after onPrepareDialog.
    showDialog(RATE_DIALOG_ID);
    // Stored right after showDialog, so isRateDialogEverShown turns true even if the user then
    // cancels.
    setRateDialogEverShownFlag();
  }
}
