/*
 * Feedback callback whose handler ignores the received text and rating.
 */
package com.dorvatro.editor.rating;

class NoOpFeedbackCallback implements RateActivity.FeedbackCallback {

  private String action;
  RateActivity activity;

  public void onFeedbackObtained(final String feedback, final Integer rating) {
  }

}
