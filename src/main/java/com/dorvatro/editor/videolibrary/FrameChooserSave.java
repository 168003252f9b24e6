/*
 * Serializable snapshot of FrameChooser's trim range, positions, duration, resolution, rotation
 * and validation flag, kept in the instance-state bundle.
 */
package com.dorvatro.editor.videolibrary;

import java.io.Serializable;

class FrameChooserSave
  implements Serializable
{
  int moviePosition;
  int durationMs;
  int startTimeMs;
  int endTimeMs;
  int showedFrameTimeMs;
  Integer sourceVideoResolutionWidth;
  Integer sourceVideoResolutionHeight;
  int sourceVideoRotation;
  boolean videoValidated;
}
