/*
 * Activity that lets the user pick a start and end time in a source video and then runs the
 * editing task on that range. onCreate restores or probes the duration, resolution and rotation,
 * checks the file with a MediaMetadataRetriever, and sets up a preview plus a range seek bar. The
 * preview is a VideoView from Honeycomb on, or an ImageView fed with extracted frames below it.
 * startReverse either shows the long-movie warning dialog or calls runEditor, which keeps the task
 * in a static field so it outlives this instance. While that field is set, setPlaybackMode swaps
 * the trim controls for a progress bar and an example video, and music and the back key are held
 * off.
 */
package com.dorvatro.editor.videolibrary;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import java.io.File;
import java.io.IOException;

public class FrameChooser
  extends BaseMusicActivity
{
  /**
   * Shared by every instance, so a task started here survives the activity being recreated;
   * non-null is what isEditorRunning reports as running.
   */
  private static EditorTask editorTask;
  private ViewGroup menuPanel;
  private ViewGroup progressPanel;
  private ViewGroup trimPanel;
  /**
   * Trim range start in milliseconds; startTimeMs, endTimeMs and durationMs all share this unit.
   */
  protected int startTimeMs;
  protected int endTimeMs;
  /**
   * Stays -1 until it is restored or read from the metadata; zero or below after onCreate's checks
   * makes the activity finish.
   */
  protected int durationMs;
  protected VideoView videoView;
  protected String sourceVideoPath;
  /**
   * Pixel size of the source video, taken from saved state, the FFmpeg probe or a decoded frame,
   * in that order; it may stay null.
   */
  protected Point sourceVideoResolution;
  protected boolean videoPrepared;
  
  private MediaMetadataRetriever metadataRetriever;
  
  private ProgressBar progressBar = null;
  /**
   * Playback position of the example video in milliseconds, saved in onPause and used when
   * playback restarts.
   */
  protected int moviePosition;
  /**
   * Set in onCreate when the screen is on; onPause only saves the example position while it is
   * true, and onStart only restarts playback while it is true.
   */
  protected boolean wasScreenOn;
  /**
   * Time of the frame currently shown in the preview, saved and restored across recreation.
   */
  protected int showedFrameTimeMs;
  private ImageView frameImageView;
  private ImageView previewImageView = null;
  private VideoView exampleVideoView;
  private TextView infoText;
  protected int sourceVideoRotation;
  private BroadcastReceiver screenOffReceiver = new ChooserStopReceiver(this);
  /**
   * Once true, and once a resolution is known, later onCreate calls skip decoding a test frame.
   */
  private boolean videoValidated;
  
  @Override
  protected final void initAds()
  {
    // The orientation picks which background images go on the menu and progress panels.
    boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    VideoLibraryApp app = (VideoLibraryApp)getApplication();
    app.setBackgroundImage(this.menuPanel, isPortrait ? com.facebook.ads.R.drawable.abc_ic_menu_moreoverflow_mtrl_alpha : com.facebook.ads.R.drawable.abc_ic_menu_cut_mtrl_alpha);
    app.setBackgroundImage(this.progressPanel, isPortrait ? com.facebook.ads.R.drawable.abc_ic_menu_selectall_mtrl_alpha : com.facebook.ads.R.drawable.abc_ic_menu_paste_mtrl_am_alpha);
  }
  
  protected Dialog onCreateDialog(int id, Bundle args)
  {
    switch (id)
    {
    // Dialog 98723 is the long-movie warning that startReverse opens.
    case 98723: 
      return createHideableDialog(98723, 
        getString(com.dorvatro.editor.reversevideo.R.string.long_movie_warning_title), 
        getString(com.dorvatro.editor.reversevideo.R.string.long_movie_warning_message), new FrameChooserOkListener(this), true);
    }
    return super.onCreateDialog(id, args);
  }
  
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // 928 is the request code used by launchVideoChooser; on return, the panels are brought back
    // in line with whether the editor task is still set.
    if (requestCode == 928) {
      setPlaybackMode(isEditorRunning());
    }
    super.onActivityResult(requestCode, resultCode, data);
  }
  
  @SuppressLint({"ShowToast"})
  public void onCreate(Bundle savedInstanceState)
  {
    Log.d("FrameChooser", "onCreate started");
    
    // Views are bound before super.onCreate, so they are already set if the base class uses them
    // during that call; initAds reads menuPanel and progressPanel.
    setContentView(com.dorvatro.editor.reversevideo.R.layout.frame_chooser);
    this.trimPanel = ((ViewGroup)findViewById(com.facebook.ads.R.style.Base_TextAppearance_AppCompat_Widget_TextView_SpinnerItem));
    this.menuPanel = ((ViewGroup)findViewById(com.facebook.ads.R.style.Base_TextAppearance_Widget_AppCompat_Toolbar_Title));
    this.progressPanel = ((ViewGroup)findViewById(com.facebook.ads.R.style.Base_TextAppearance_AppCompat_Widget_Button));
    this.progressBar = ((ProgressBar)findViewById(com.facebook.ads.R.style.Base_TextAppearance_AppCompat_Widget_PopupMenu_Small));
    this.exampleVideoView = ((VideoView)findViewById(com.facebook.ads.R.style.Base_TextAppearance_AppCompat_Widget_PopupMenu_Large));
    
    super.onCreate(savedInstanceState);
    
    // Screen-off broadcasts go to ChooserStopReceiver; onDestroy unregisters it.
    registerReceiver(this.screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
    
    PowerManager pm = (PowerManager)getSystemService(POWER_SERVICE);
    if (pm.isScreenOn()) {
      this.wasScreenOn = true;
    }
    // The launching intent must carry extras that hold the source path, or this line throws.
    this.sourceVideoPath = getIntent().getExtras().getString("source_video_filepath");
    // A task left running by an earlier instance is pointed at this instance's progress bar.
    if (editorTask != null) {
      editorTask.setProgressBar(this.progressBar);
    }
    FrameChooserSave saveState = null;
    if (savedInstanceState != null)
    {
      saveState = (FrameChooserSave)savedInstanceState.getSerializable("frameChooserSave");
    }
    Point videoResolution;
    // Restored state takes the place of the fresh defaults; the resolution comes back only if both
    // of its dimensions were saved.
    if (saveState != null)
    {
      this.moviePosition = saveState.moviePosition;
      this.durationMs = saveState.durationMs;
      this.startTimeMs = saveState.startTimeMs;
      this.endTimeMs = saveState.endTimeMs;
      this.showedFrameTimeMs = saveState.showedFrameTimeMs;
      videoResolution = null;
      if ((saveState.sourceVideoResolutionWidth != null) && (saveState.sourceVideoResolutionHeight != null)) {
        videoResolution = new Point(saveState.sourceVideoResolutionWidth.intValue(), saveState.sourceVideoResolutionHeight.intValue());
      }
      this.sourceVideoResolution = videoResolution;
      this.sourceVideoRotation = saveState.sourceVideoRotation;
      this.videoValidated = saveState.videoValidated;
    }
    else
    {
      this.moviePosition = 0;
      this.startTimeMs = 0;
      this.showedFrameTimeMs = 0;
      this.durationMs = -1;
    }
    // The FFmpeg probe runs only when no saved resolution exists; a failed probe leaves the
    // resolution null for the frame check below.
    if (this.sourceVideoResolution == null)
    {
      FFmpegExecution ffmpegExecution = FFmpegManager.getVideoInfo(this, this.sourceVideoPath);
      if (ffmpegExecution.getResult() == FFmpegManager.FFmpegResult.SUCCESS)
      {
        VideoInfo videoInfo = (VideoInfo)ffmpegExecution.getData();
        if ((videoInfo != null) && (videoInfo.resolution != null))
        {
          this.sourceVideoResolution = videoInfo.resolution;
          this.sourceVideoRotation = videoInfo.rotation;
          Log.i("FrameChooser", "videoResolution=" + videoInfo.resolution + ", rotation=" + videoInfo.rotation);
        }
      }
    }
    this.metadataRetriever = new MediaMetadataRetriever();
    try
    {
      this.metadataRetriever.setDataSource(this.sourceVideoPath);
      if (this.durationMs <= 0) {
        // The duration is in milliseconds; a missing value throws and goes to the validation
        // error path.
        this.durationMs = Integer.parseInt(this.metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
      }
      // A positive saved end time is kept; otherwise the range ends at the full duration.
      this.endTimeMs = ((saveState != null) && (this.endTimeMs > 0) ? saveState.endTimeMs : this.durationMs);
      // A test frame is decoded when the video was never validated or its size is still unknown; a
      // null frame is treated as an unreadable stream.
      if ((!this.videoValidated) || (this.sourceVideoResolution == null))
      {
        Bitmap frame = this.metadataRetriever.getFrameAtTime();
        if (frame == null)
        {
          Log.e("FrameChooser", "retrieved frame is null");
          showValidationErrorAndFinish();
        }
        else
        {
          if (this.sourceVideoResolution == null) {
            // The decoded frame's own pixel size is the fallback resolution.
            this.sourceVideoResolution = new Point(frame.getWidth(), frame.getHeight());
          }
          // Only the size is needed, so the bitmap is freed straight away.
          frame.recycle();
        }
        this.videoValidated = true;
      }
    }
    catch (OutOfMemoryError e)
    {
      // An out-of-memory error is only logged; the activity carries on with the values it has.
      Log.e("FrameChooser", "OOM while validating video stream");
    }
    catch (Exception e)
    {
      Log.e("FrameChooser", "Exception while validating video stream", e);
      showValidationErrorAndFinish();
    }
    // A duration still at or below zero means neither the restored state nor the metadata gave a
    // usable length.
    if (this.durationMs <= 0) {
      showValidationErrorAndFinish();
    }
    // From Honeycomb on, the preview is a VideoView that is seeked directly; older versions show
    // retriever frames in an ImageView.
    if (isHoneycombOrLater())
    {
      this.videoView = ((VideoView)findViewById(com.facebook.ads.R.style.Base_V21_Theme_AppCompat));
      this.videoView.setVisibility(View.VISIBLE);
      this.videoView.setOnPreparedListener(new FrameChooserPreparedListener(this));
      this.videoView.setOnErrorListener(new FrameChooserErrorListener(this));
      this.videoView.setVideoPath(this.sourceVideoPath);
    }
    else
    {
      this.frameImageView = ((ImageView)findViewById(com.facebook.ads.R.style.Base_TextAppearance_Widget_AppCompat_Toolbar_Subtitle));
      this.frameImageView.setVisibility(View.VISIBLE);
      // Shows the restored or initial frame straight away.
      seekPreviewTo(this.showedFrameTimeMs);
    }
    // The bar spans 0 to durationMs in milliseconds, and FrameRangeController receives its
    // changes.
    RangeSeekBar<Integer> rangeSeekBar = new RangeSeekBar(0, this.durationMs, this);
    rangeSeekBar.setId(123456);
    rangeSeekBar.setNotifyWhileDragging(true);
    // The minimum gap is 950 ms taken as a fraction of the duration: for a 10 000 ms video it is
    // 950 / 10000 = 0.095. max(1, …) keeps the divisor from reaching zero.
    rangeSeekBar.setNormalizedMinDifference(950.0F / Math.max(1, this.durationMs));
    rangeSeekBar.setOnRangeSeekBarChangeListener(new FrameRangeController(this));
    LinearLayout layout_MainMenu = (LinearLayout)findViewById(com.facebook.ads.R.style.Base_Theme_AppCompat_Light);
    // Zero width with weight 740 lets the bar take its share of the row by weight.
    layout_MainMenu.addView(rangeSeekBar, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 740.0F));
    
    this.previewImageView = ((ImageView)findViewById(com.facebook.ads.R.style.Base_Theme_AppCompat));
    this.previewImageView.setOnClickListener(new FrameChooserCheckListener(this));
    this.infoText = ((TextView)findViewById(com.facebook.ads.R.style.Base_TextAppearance_AppCompat_Widget_Switch));
    this.infoText.setText(getString(com.dorvatro.editor.reversevideo.R.string.loading_hint) + "\n" + getString(com.dorvatro.editor.reversevideo.R.string.resolution_info));
    
    // A recreated activity whose task is still running shows the progress view straight away.
    setPlaybackMode(isEditorRunning());
  }
  
  public void startReverse()
  {
    // Example: start 10 000 and end 75 000 give 65 000 ms, which is at least the 60 000 ms
    // threshold. If isDialogShown(98723) also returns true, the warning dialog opens instead of
    // runEditor.
    if ((this.endTimeMs - this.startTimeMs >= getLongMovieThresholdMs()) && (isDialogShown(98723))) {
      showDialog(98723);
    } else {
      runEditor();
    }
  }
  
  /**
   * One minute in milliseconds; subclasses may override it to move the warning threshold.
   */
  protected int getLongMovieThresholdMs()
  {
    return 60000;
  }
  
  private static boolean isHoneycombOrLater()
  {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
  }
  
  protected final void showValidationErrorAndFinish()
  {
    Toast.makeText(this, com.dorvatro.editor.reversevideo.R.string.movie_validating_error, Toast.LENGTH_LONG).show();
    
    finish();
  }
  
  private void setPlaybackMode(boolean playback)
  {
    // The preview view that onCreate set up for this SDK level is the one toggled.
    View frameChooseView = isHoneycombOrLater() ? this.videoView : this.frameImageView;
    if (playback)
    {
      this.trimPanel.setVisibility(View.GONE);
      frameChooseView.setVisibility(View.INVISIBLE);
      this.progressPanel.setVisibility(View.VISIBLE);
      this.exampleVideoView.setVisibility(View.VISIBLE);
    }
    else
    {
      this.trimPanel.setVisibility(View.VISIBLE);
      frameChooseView.setVisibility(View.VISIBLE);
      this.progressPanel.setVisibility(View.GONE);
      this.exampleVideoView.setVisibility(View.INVISIBLE);
    }
  }
  
  protected final void seekPreviewTo(int timeMs)
  {
    // The time is recorded first, so a save keeps it even when no frame is produced.
    this.showedFrameTimeMs = timeMs;
    if (isHoneycombOrLater())
    {
      this.videoView.seekTo(timeMs);
    }
    else
    {
      // Requests are clamped to 1100 ms before the end and not below 0. With a 5000 ms video, a
      // request for 4500 extracts at 3900.
      int extractTimeMs = Math.max(this.durationMs - 1100, 0);
      int actualSeekTimeMs = Math.min(timeMs, extractTimeMs);
      
      Bitmap frame = null;
      try
      {
        // OPTION_CLOSEST asks for the closest frame rather than a keyframe. The time is in
        // microseconds, so it is milliseconds × 1000.
        frame = this.metadataRetriever.getFrameAtTime(actualSeekTimeMs * 1000L, MediaMetadataRetriever.OPTION_CLOSEST);
      }
      catch (OutOfMemoryError e) {}
      // A null frame, which is also the result of an out-of-memory error, is passed to the view as
      // is and clears the image.
      if ((frame != null) && (this.sourceVideoRotation != 0))
      {
        Matrix matrix = new Matrix();
        // Rotates by the stored rotation in degrees. createBitmap may return the same bitmap, so
        // the old one is recycled only when a new one was made.
        matrix.postRotate(this.sourceVideoRotation);
        Bitmap oldframe = frame;
        frame = Bitmap.createBitmap(frame, 0, 0, frame.getWidth(), frame.getHeight(), matrix, true);
        if (oldframe != frame) {
          oldframe.recycle();
        }
      }
      this.frameImageView.setImageBitmap(frame);
    }
  }
  
  public final void launchVideoChooser(String inputVideoPath, boolean internalInputVideo)
  {
    // All current extras are forwarded before the chooser-specific ones are added; the result
    // returns under request code 928.
    Intent intent = ((VideoLibraryApp)getApplication()).createVideoPlayerIntent();
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    intent.putExtras(getIntent());
    intent.putExtra("videopath", inputVideoPath);
    intent.putExtra("internalVideo", internalInputVideo);
    intent.putExtra("allowframechoosing", true);
    startActivityForResult(intent, 928);
  }
  
  @Override
  protected final boolean playMusic()
  {
    // No music plays while the editor task exists.
    if (isEditorRunning()) {
      return false;
    }
    return super.playMusic();
  }
  
  public void onStart()
  {
    super.onStart();
    // The example video restarts only if the task is running and the screen was on.
    if ((isEditorRunning()) && (this.wasScreenOn)) {
      playExampleVideo();
    }
    if (this.videoView != null) {
      try
      {
        this.videoView.pause();
      }
      catch (IllegalArgumentException e)
      {
        Log.e("FrameChooser", "Pausing preview video has failed: " + e);
      }
    }
  }
  
  protected void runEditor()
  {
    // The progress is reset and the panels are switched before the task starts, so the bar handed
    // to the task begins at zero.
    this.progressBar.setProgress(0);
    setPlaybackMode(true);
    com.facebook.a.a.b();
    
    // Storing the task in the static field makes isEditorRunning true for new instances too, until
    // clearEditorTask runs.
    editorTask = createEditorTask();
    editorTask.setListener(new FrameChooserCallback(this));
    editorTask.setProgressBar(this.progressBar);
    editorTask.execute(new Void[0]);
    
    playExampleVideo();
    
    // Counts each started run, whatever its outcome.
    UsageManager.incrementProcessedMoviesCount(this);
  }
  
  protected final void showReversingError(Object reversingResult)
  {
    // The dialog cannot be cancelled, so only the OK button, handled by FrameChooserCloseListener,
    // closes it.
    AlertDialog alertDialog = new AlertDialog.Builder(this).create();
    alertDialog.setCancelable(false);
    alertDialog.setTitle(com.dorvatro.editor.reversevideo.R.string.reversing_error_title);
    alertDialog.setMessage(getString(com.dorvatro.editor.reversevideo.R.string.reversing_error));
    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new FrameChooserCloseListener(this));
    try
    {
      alertDialog.show();
    }
    catch (Exception e)
    {
      // If showing the dialog throws, the activity finishes instead.
      finish();
    }
  }
  
  public static void clearEditorTask()
  {
    // Setting the field to null is what ends "running" for isEditorRunning, playMusic, onStart and
    // the back key.
    editorTask = null;
  }
  
  public static boolean isEditorRunning()
  {
    return editorTask != null;
  }
  
  /**
   * Subclasses can override this to build a different task from the same trim range, duration,
   * resolution and rotation.
   */
  protected EditorTask createEditorTask()
  {
    return new EditorTask(this, new File(this.sourceVideoPath), this.startTimeMs, this.endTimeMs, this.durationMs, this.sourceVideoResolution, this.sourceVideoRotation);
  }
  
  protected final boolean playExampleVideo()
  {
    try
    {
      // Playback resumes at moviePosition; any exception is logged and makes the method return
      // false.
      this.exampleVideoView.setVideoPath(getExampleVideoUri());
      this.exampleVideoView.seekTo(this.moviePosition);
      
      this.exampleVideoView.setOnErrorListener(createErrorListener());
      this.exampleVideoView.setOnCompletionListener(createCompletionListener(this.exampleVideoView));
      this.exampleVideoView.start();
    }
    catch (Exception e)
    {
      Log.e("FrameChooser", "Playing example video has failed", e);
      return false;
    }
    return true;
  }
  
  protected String getExampleVideoUri()
  {
    // Points at the raw resource named trailer in this app's own package.
    return "android.resource://" + getApplicationInfo().packageName + "/raw/trailer";
  }
  
  protected MediaPlayer.OnCompletionListener createCompletionListener(VideoView eventSource)
  {
    return new FrameChooserCompletionListener(this, eventSource);
  }
  
  protected MediaPlayer.OnErrorListener createErrorListener()
  {
    return new ErrorSuppressingListener(this);
  }
  
  public boolean onKeyDown(int keyCode, KeyEvent keyEvent)
  {
    // Returning false skips the default back handling while the editor runs.
    if ((isEditorRunning()) && (keyCode == KeyEvent.KEYCODE_BACK)) {
      return false;
    }
    return super.onKeyDown(keyCode, keyEvent);
  }
  
  protected void onPause()
  {
    // The position is saved only when the screen was on. A position at or past the end resets to
    // 0, so the next start begins from the beginning.
    if (this.wasScreenOn)
    {
      if (this.exampleVideoView.isPlaying()) {
        this.exampleVideoView.pause();
      }
      this.moviePosition = this.exampleVideoView.getCurrentPosition();
      if (this.moviePosition >= this.exampleVideoView.getDuration()) {
        this.moviePosition = 0;
      }
    }
    super.onPause();
    Log.d("FrameChooser", "onPause ended");
  }
  
  protected void onDestroy()
  {
    // Releases the retriever and receiver set up in onCreate; the bitmap is detached from the
    // view.
    // release() declares IOException from API 29 on; nothing is left to do if it fails.
    try
    {
      this.metadataRetriever.release();
    }
    catch (IOException e)
    {
      Log.e("FrameChooser", "Releasing the retriever has failed", e);
    }
    unregisterReceiver(this.screenOffReceiver);
    if (this.frameImageView != null) {
      this.frameImageView.setImageBitmap(null);
    }
    super.onDestroy();
  }
  
  protected void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
    // The resolution is split into nullable Integers, so an unknown size is saved as null and
    // onCreate rebuilds the Point only when both parts are present.
    FrameChooserSave saveState = new FrameChooserSave();
    saveState.moviePosition = this.moviePosition;
    saveState.startTimeMs = this.startTimeMs;
    saveState.endTimeMs = this.endTimeMs;
    saveState.showedFrameTimeMs = this.showedFrameTimeMs;
    saveState.sourceVideoResolutionWidth = (this.sourceVideoResolution != null ? Integer.valueOf(this.sourceVideoResolution.x) : null);
    saveState.sourceVideoResolutionHeight = (this.sourceVideoResolution != null ? Integer.valueOf(this.sourceVideoResolution.y) : null);
    saveState.sourceVideoRotation = this.sourceVideoRotation;
    saveState.videoValidated = this.videoValidated;
    saveState.durationMs = this.durationMs;
    outState.putSerializable("frameChooserSave", saveState);
  }
}
