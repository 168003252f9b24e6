/*
 * Background task that sends one feedback text with a hash and reports the outcome as a
 * FeedbackResult. doInBackground checks the input, builds the hash, sends, and maps the reply;
 * onPostExecute hands the result to the callback on the main thread.
 */
package com.dorvatro.editor.rating;

import android.content.Context;
import android.os.AsyncTask;

import com.dorvatro.editor.common.HashHelper;
import com.dorvatro.editor.common.NetHelper;

import java.io.IOException;
import java.net.URLEncoder;

public class SendFeedbackDBTask extends AsyncTask<Void, Void, Void> {

  private static final String ANSWER_OK = "OK";
  private static final int HASH_FEEDBACK_PREFIX_LENGTH = 10;
  private String appName;
  private String feedback;
  private Context context;
  private FeedbackSendCallback callback;
  private FeedbackResult result;

  public enum FeedbackResult {
    SUCCESS, CONNECTION_ERROR, HASH_ERROR, INPUT_ERROR, ANSWER_ERROR
  }

  public interface FeedbackSendCallback {
    void onResult(FeedbackResult result);
  }

  public SendFeedbackDBTask(final Context context, final String appName,
      final String feedback, final FeedbackSendCallback callback) {
    this.context = context;
    this.appName = appName;
    this.feedback = feedback;
    this.callback = callback;
  }

  /**
   * Only the feedback is URL-encoded in UTF-8; appName and the hash go into the query as given. An
   * IOException leaves the answer null, which the caller maps to CONNECTION_ERROR.
   */
  private String sendFeedback(final String feedback, final String hash) {
    String answer = null;
    try {
      final String url = String
          .format("http://feedback.example/feedbackApp/index.php?n=%s&feedback=%s&h=%s",
              appName, URLEncoder.encode(feedback, "UTF-8"), hash);
      answer = NetHelper.connectForAnswer(url);
    } catch (final IOException e) {
    }
    return answer;
  }

  @Override
  protected Void doInBackground(final Void... params) {
    if (feedback == null || feedback.length() == 0) {
      result = FeedbackResult.INPUT_ERROR;
    } else {
      // Only the first ten characters feed the hash; "Great app!!" uses "Great app!", and shorter
      // texts are used whole.
      final String hashPart = feedback.substring(0,
          Math.min(HASH_FEEDBACK_PREFIX_LENGTH, feedback.length()));
      final String PSK = "PSK_PLACEHOLDER";
      final String salt = "SALT_PLACEHOLDER";
      final String hash = HashHelper.calculateMD5(PSK + hashPart + salt
          + appName + "SUFFIX_PLACEHOLDER");

      // A null hash from HashHelper stops before any network call.
      if (hash == null) {
        result = FeedbackResult.HASH_ERROR;
      } else {
        final String answer = sendFeedback(feedback, hash);

        if (answer == null) {
          result = FeedbackResult.CONNECTION_ERROR;
        } else if (ANSWER_OK.equalsIgnoreCase(answer)) {
          result = FeedbackResult.SUCCESS;
        } else {
          result = FeedbackResult.ANSWER_ERROR;
        }
      }
    }
    return null;
  }

  @Override
  protected void onPostExecute(final Void result) {
    // References are released only after the callback runs; with no callback the result is simply
    // dropped.
    if (callback != null) {
      callback.onResult(this.result);

      // dispose resources
      context = null;
      callback = null;
    }
  }
}
