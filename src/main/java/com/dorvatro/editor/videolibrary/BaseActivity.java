/*
 * Base for the app's activities: it logs lifecycle steps with the subclass's simple name through
 * the application's logger and calls the subclass's initAds in onCreate and again on every resume.
 * It keeps per-dialog shown flags in a private preference file and builds dialogs whose checkbox
 * is wired to a listener for that dialog's id. It also supplies one default ad entry.
 */
package com.dorvatro.editor.videolibrary;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import com.dorvatro.editor.common.AppData;
import com.dorvatro.editor.common.AppLibraryActivity;
import com.dorvatro.editor.common.DefaultAppData;
import com.dorvatro.editor.common.LoggerSP;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseActivity extends AppLibraryActivity {

	protected final LoggerSP getLogger(){
		return ((VideoLibraryApp) getApplication()).getLogger();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getLogger().log(getClass().getSimpleName() + " onCreate");
		initAds();
	}
	
    @Override
    protected void onDestroy() {
    	getLogger().log(getClass().getSimpleName() + " onDestroy");
    	super.onDestroy();
    }
    
    /**
     * Reads the flag stored under the dialog id as a string (id 7 gives key "7") in
     * dialogPreferences. An id that was never stored counts as shown.
     */
    protected final boolean isDialogShown(int id){
    	SharedPreferences settings = getSharedPreferences("dialogPreferences", Context.MODE_PRIVATE);
    	return settings.getBoolean(String.valueOf(id), true);
    }

    /**
     * Writes the same key with commit, which is synchronous, so a following isDialogShown read
     * sees the new value.
     */
    static void setDialogShown(BaseActivity activity, int id, boolean shown){
    	activity.getSharedPreferences("dialogPreferences", Context.MODE_PRIVATE).edit().putBoolean(String.valueOf(id), shown).commit();
    }
    
	protected abstract void initAds();
	
    @Override
    protected void onStart() {
    	getLogger().log(getClass().getSimpleName() + " onStart");
    	super.onStart();
    }
    
    @Override
    protected void onStop() {
    	getLogger().log(getClass().getSimpleName() + " onStop");
    	super.onStop();
    }
    
	@Override
	public void onBackPressed(){
    	getLogger().log(getClass().getSimpleName() + " onBackPressed");
		super.onBackPressed();
	}
	
    @Override
	protected void onResume(){
		super.onResume();
		// initAds runs on every resume as well as once in onCreate, so implementations are called
		// repeatedly.
		initAds();
	}
    
    /**
     * Inflates the hideable layout, attaches a toggle listener built with this activity and
     * dialogID to its checkbox, and sets title, message and a continue button with the given
     * listener. A cancel button with no listener is added only when cancelAllowed is true.
     */
    @SuppressWarnings("javadoc")
	protected final Dialog createHideableDialog(
    		int dialogID, String title, String message, DialogInterface.OnClickListener positiveListener, boolean cancelAllowed){
        LayoutInflater inflater = LayoutInflater.from(this);
	    View dialogView = inflater.inflate(com.dorvatro.editor.reversevideo.R.layout.hideable_dialog, null);
        CheckBox checkbox = (CheckBox) dialogView.findViewById(com.facebook.ads.R.style.Base_Widget_AppCompat_Button_Small);
    	checkbox.setOnCheckedChangeListener(new ActivityToggleListener(this, dialogID));
    	
    	AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this)
    		.setView(dialogView)
        	.setTitle(title)
        	.setMessage(message)
        	.setPositiveButton(com.dorvatro.editor.reversevideo.R.string.hideabledialog_continue, positiveListener);
    	
    	if (cancelAllowed){
    		dialogBuilder.setNegativeButton(com.dorvatro.editor.reversevideo.R.string.hideabledialog_cancel, null);
    	}
		return dialogBuilder.create();
    }

    @Override
    protected List createDefaultAdsData(){
    	List localAds = new ArrayList();
    	localAds.add(new DefaultAppData(
    			0,
    			"",
    			AppData.Type.MARKET,
    			"market://details?id=com.dorvatro.editor.tattoo.two",
    			com.dorvatro.editor.reversevideo.R.drawable.tattoo,
    			com.dorvatro.editor.reversevideo.R.string.tattoo_ad));
		return localAds;
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
    	super.onSaveInstanceState(savedInstanceState);

    	// workaround for bug 19917: never leave the saved state empty
    	if (savedInstanceState.isEmpty()) {
    		savedInstanceState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
    	}
    }
}
