package com.dorvatro.editor.reversevideo;

import android.app.AlertDialog;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioGroup;

import com.dorvatro.editor.videolibrary.EditorTask;
import com.dorvatro.editor.videolibrary.FrameChooser;

import java.io.File;
import java.util.List;

/**
 * The frame chooser of the reverse editor: before a run the user picks how to reverse, whether the
 * clip keeps its own sound, and a music.
 */
public class ReverseFrameChooser extends FrameChooser
{
    /**
     * Static like the editor task, so the music dialog's listeners reach the preview player; set
     * each time the music dialog is opened.
     */
    static MusicLoadingTask loadingMusicTask;

    /**
     * The chosen music, null for none.
     */
    MusicFileEntry musicFileEntry;

    private ReversingMode reversingMode = ReversingMode.REVERSED;
    private boolean includeAudio = true;

    /**
     * The content of the options dialog last shown.
     */
    private View optionsView;

    /**
     * Shows the options dialog; its start button goes on with the base class's start.
     */
    @Override
    public void startReverse()
    {
        // A new view on each call; onOptionsChosen and onMusicSelected read only this last one.
        optionsView = LayoutInflater.from(this).inflate(R.layout.chooser_options, null);
        // The radio buttons are in the order of the modes.
        RadioGroup modes = (RadioGroup) optionsView.findViewById(R.id.chooser_mode);
        // Child index is the mode's ordinal, so the layout's radio buttons and the enum must list
        // the modes in the same order.
        modes.check(modes.getChildAt(reversingMode.ordinal()).getId());
        ((CheckBox) optionsView.findViewById(R.id.chooser_include_audio)).setChecked(includeAudio);
        optionsView.findViewById(R.id.chooser_music).setOnClickListener(new MusicOpenClickListener(this));
        // Names the kept music on the button before the dialog shows.
        onMusicSelected();

        new AlertDialog.Builder(this)
            .setTitle(R.string.chooser_options_title)
            .setView(optionsView)
            .setPositiveButton(R.string.chooser_start, new ReverseFrameChooserStartListener(this))
            .setNegativeButton(android.R.string.cancel, null)
            .show();
    }

    /**
     * Keeps the options of the dialog and starts.
     */
    final void onOptionsChosen()
    {
        RadioGroup modes = (RadioGroup) optionsView.findViewById(R.id.chooser_mode);
        // The reverse of the mapping in startReverse: the checked button's child index is taken as
        // the ordinal.
        reversingMode = ReversingMode.values()[
                modes.indexOfChild(modes.findViewById(modes.getCheckedRadioButtonId()))];
        includeAudio = ((CheckBox) optionsView.findViewById(R.id.chooser_include_audio)).isChecked();
        // The options are stored first so that createEditorTask uses the ones just chosen.
        super.startReverse();
    }

    /**
     * Lists the music entries; the music dialog shows when they are listed.
     */
    final void loadMusic()
    {
        // The old task's preview is stopped before the static field is replaced; afterwards its
        // player could no longer be reached.
        if (loadingMusicTask != null)
        {
            loadingMusicTask.stopAudio();
        }
        loadingMusicTask = new MusicLoadingTask(this);
        loadingMusicTask.execute();
    }

    /**
     * A single-choice list of the entries, the current music checked: a tap plays the entry,
     * Select keeps it, closing stops the preview.
     */
    final void showMusicDialog(List<AbsMusicEntry> entries)
    {
        // 0 is the "none" entry, checked when no music is kept or no name matches.
        int checked = 0;
        for (int i = 0; i < entries.size(); i++)
        {
            // Matched by name with no break, so when several entries share the name the last one
            // is checked.
            if (musicFileEntry != null && entries.get(i).getName().equals(musicFileEntry.getName()))
            {
                checked = i;
            }
        }
        AlertDialog dialog = new AlertDialog.Builder(this)
            .setTitle(R.string.chooser_music_title)
            .setSingleChoiceItems(new ArrayAdapter<AbsMusicEntry>(this, android.R.layout.select_dialog_singlechoice, entries),
                    checked, new MusicPlayClickListener(this))
            .setPositiveButton(R.string.chooser_select, new MusicSelectClickListener(this))
            .setNegativeButton(android.R.string.cancel, null)
            .create();
        // The dismiss listener runs for Select, Cancel and back alike.
        dialog.setOnDismissListener(new ReverseFrameChooserDismissListener(this));
        dialog.show();
    }

    /**
     * Shows the chosen music on the options dialog's music button.
     */
    final void onMusicSelected()
    {
        String name = musicFileEntry != null ? musicFileEntry.getName() : getString(R.string.chooser_music_none);
        ((Button) optionsView.findViewById(R.id.chooser_music)).setText(getString(R.string.chooser_music, name));
    }

    /**
     * The folder of the music files the user can choose; bundled music is copied here when used.
     */
    final File getMusicFolder()
    {
        // getExternalFilesDir gives null when shared storage is unavailable; the internal "music"
        // folder is used then.
        File folder = getExternalFilesDir(Environment.DIRECTORY_MUSIC);
        if (folder == null)
        {
            folder = new File(getFilesDir(), "music");
        }
        // The result of mkdirs is not checked; an existing folder is fine.
        folder.mkdirs();
        return folder;
    }

    @Override
    protected EditorTask createEditorTask()
    {
        // As in the base class: ReverseEditorTask hands the whole duration, the size and the
        // rotation on to EditorTask.
        return new ReverseEditorTask(this, new File(this.sourceVideoPath), this.startTimeMs, this.endTimeMs, this.durationMs,
                this.sourceVideoResolution, this.sourceVideoRotation, reversingMode, includeAudio,
                musicFileEntry != null ? musicFileEntry.getMusicFile() : null);
    }

    @Override
    protected void onDestroy()
    {
        // The music dialog goes with the screen, so its preview must stop too.
        if (loadingMusicTask != null)
        {
            loadingMusicTask.stopAudio();
        }
        super.onDestroy();
    }

    /**
     * How the chosen range is played in the result: backwards only, forwards then backwards, or
     * backwards then forwards.
     */
    public enum ReversingMode {
        /**
         * The constants' order is the order of the options dialog's radio buttons; see
         * startReverse.
         */
        REVERSED,
        ORIGINAL_REVERSED,
        REVERSED_ORIGINAL
    }
}
