/*
 * AlertDialog without a title whose body is inflated from a rating layout, exposing its message
 * text and rating bar to the activity that shows it. Both getters return null until onCreate has
 * run.
 */
package com.dorvatro.editor.rating;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dorvatro.editor.reversevideo.R;

public class RateDialog extends AlertDialog {

  private TextView txtRateText;
  private RatingBar ratingBar;

  protected RateDialog(final Context context) {
    super(context);
  }

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    final LayoutInflater inflater = (LayoutInflater) getContext()
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // Inflated without a parent, then installed with setView before AlertDialog builds its
    // content.
    final LinearLayout alertDialogLayout = (LinearLayout) inflater.inflate(
        R.layout.rate_dialog, null);
    txtRateText = (TextView) alertDialogLayout.findViewById(R.id.rate_text);
    ratingBar = (RatingBar) alertDialogLayout.findViewById(R.id.rating_bar);
    setView(alertDialogLayout);
    // Window features must be requested before content is added, which is why this precedes
    // super.onCreate.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    super.onCreate(savedInstanceState);
  }
  
  public TextView getMessageTextView() {
    return txtRateText;
  }

  public RatingBar getRatingBar() {
    return ratingBar;
  }

}
