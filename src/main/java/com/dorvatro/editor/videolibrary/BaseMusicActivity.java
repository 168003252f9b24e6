/*
 * Keeps music playback in step with the lifecycle: playMusic runs only once the activity is both
 * resumed and window-focused. onPause makes its static call only when continueMusic is false. The
 * keep-music start methods and onBackPressed set that flag, onResume clears it, and it survives
 * recreation through the saved instance state. The sound setting lives in soundPreferences.
 */
package com.dorvatro.editor.videolibrary;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

public abstract class BaseMusicActivity extends BaseActivity {
	protected boolean continueMusicDefault = true;
	protected boolean continueMusic = true;
	private boolean resumed = false;
	private boolean windowFocused = false;

    protected boolean isSoundEnabled(){ 
    	SharedPreferences settings = getSharedPreferences("soundPreferences", Context.MODE_PRIVATE);
    	return settings.getBoolean("soundEnabled", true);
    }

    protected final void setSoundEnabled(boolean enabled){
    	SharedPreferences settings = getSharedPreferences("soundPreferences", Context.MODE_PRIVATE);
    	SharedPreferences.Editor settingsEditor = settings.edit();
	    settingsEditor.putBoolean("soundEnabled", enabled).commit();
	    if (enabled){
	    	playMusic();
	    }
	    else {
	    	com.facebook.a.a.b();
	    }
    }

    /**
     * Returns false and does nothing when sound is disabled. The setting defaults to true when it
     * was never stored.
     */
    protected boolean playMusic(){
    	if (isSoundEnabled()){
    		com.facebook.a.a.a(this);
    		return true;
    	}
    	return false;
    }
    
    @Override
    protected void onStart() {
        super.onStart();
    }
    
    @Override
    protected void onStop() {
        super.onStop();
    }
    
    @Override
    protected void onResume(){
    	resumed = true;
    	// onResume and onWindowFocusChanged each check the other's flag, so playMusic fires on
    	// whichever of the two events arrives second.
    	if (windowFocused) playMusic();
    	super.onResume();
    	// Cleared after every resume, so a later pause makes its static call unless a keep-music
    	// start or a back press sets the flag again.
    	continueMusic = false;
    }
    
    @Override
    protected void onPause(){
    	resumed = false;
    	super.onPause();
    	if (!continueMusic) com.facebook.a.a.b();
    }
    
	@Override
	public void onBackPressed(){
		continueMusic = continueMusicDefault;
		super.onBackPressed();
	}
	
	public final void startActivityKeepMusic(Intent intent, boolean continueMusic){
		this.continueMusic = continueMusic;
		startActivity(intent);
	}
	
	protected final void startActivityForResultKeepMusic(Intent intent, int requestCode, boolean continueMusic){
		this.continueMusic = continueMusic;
		startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null){
			continueMusic = savedInstanceState.getBoolean("continueMusic", continueMusic);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if (outState != null){
			outState.putBoolean("continueMusic", continueMusic);
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus){
		windowFocused = hasFocus;
		if (resumed && hasFocus) playMusic();
		super.onWindowFocusChanged(hasFocus);
	}
}
