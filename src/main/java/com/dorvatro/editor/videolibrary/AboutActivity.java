/*
 * About screen: it sizes a header image, a header container and a footer as fractions of the
 * screen height, and lists rows for related apps, each with a click listener holding that app's
 * package name. It can also send feedback email. The content root must be found before the base
 * onCreate runs, because that method calls initAds, which sets a background on the root.
 */
package com.dorvatro.editor.videolibrary;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public class AboutActivity extends BaseMusicActivity {

    private ViewGroup appListContainer;
    private ImageView shareButton;
    private TextView footerText;
    private ImageView headerImage;
    private LayoutInflater inflater;
    private ViewGroup headerContainer;
	private ViewGroup contentRoot;
	private TextSizeSynchronizer textFitter;

	/**
	 * Builds an ACTION_SEND intent to the application's contact address, with the app label in
	 * square brackets as its subject, and opens a chooser. If no activity can handle the intent, a
	 * short toast is shown instead.
	 */
	protected final void sendFeedbackEmail() {
        Intent intent = new Intent(
                android.content.Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        intent.putExtra(
                android.content.Intent.EXTRA_EMAIL,
                new String[] {((VideoLibraryApp) getApplication()).getContactEmail()});
        intent.putExtra(
        		android.content.Intent.EXTRA_SUBJECT, "[" + getString(getApplicationInfo().labelRes) + "] ");
        try {
            startActivity(Intent.createChooser(intent, "Send mail..."));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "There are no email clients installed.",
                    Toast.LENGTH_SHORT).show();
        }
    }
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// The layout and contentRoot must be set before super.onCreate, because
		// BaseActivity.onCreate calls initAds, which reads contentRoot.
		setContentView(com.dorvatro.editor.reversevideo.R.layout.about);
		contentRoot = (ViewGroup) findViewById(com.facebook.ads.R.style.Platform_V14_AppCompat);
		super.onCreate(savedInstanceState);
		
		headerImage = (ImageView) findViewById(com.facebook.ads.R.style.Platform_V14_AppCompat_Light);
		headerContainer = (ViewGroup) findViewById(com.facebook.ads.R.style.TextAppearance_StatusBar_EventContent);
		shareButton = (ImageView) findViewById(com.facebook.ads.R.style.TextAppearance_StatusBar_EventContent_Info);
		footerText = (TextView) findViewById(com.facebook.ads.R.style.TextAppearance_StatusBar_EventContent_Line2);
		appListContainer = (ViewGroup) findViewById(com.facebook.ads.R.style.TextAppearance_StatusBar_EventContent_Time);
		inflater = LayoutInflater.from(this);
		textFitter = new TextSizeSynchronizer(22.0F);
		
		@SuppressWarnings("deprecation")
		int height = getResources().getDisplayMetrics().heightPixels;
		ViewGroup.LayoutParams headerLayout = headerImage.getLayoutParams();
		headerLayout.height = (int) (0.3F * height);
		headerImage.setLayoutParams(headerLayout);
		ViewGroup.LayoutParams containerLayout = headerContainer.getLayoutParams();
		containerLayout.height = (int) (0.5F * height);
		headerContainer.setLayoutParams(containerLayout);
		ViewGroup.LayoutParams footerLayout = footerText.getLayoutParams();
		footerLayout.height = (int) (0.1f * height);
		footerText.setLayoutParams(footerLayout);
		
		shareButton.setOnClickListener(new AboutBackClickListener(this));
		
        addAppEntry(com.facebook.ads.R.drawable.abc_btn_borderless_material, "Reverse Movie FX", "com.dorvatro.editor.reversevideo");
        addAppEntry(com.facebook.ads.R.drawable.abc_btn_check_to_on_mtrl_000, "Video Voice Changer FX", "com.dorvatro.editor.videovoicechanger");
        addAppEntry(com.facebook.ads.R.drawable.abc_btn_check_material, "Slow Motion Video FX", "com.dorvatro.editor.slowmotion");

		((VideoLibraryApp) getApplication()).allowRatePrompt();
		footerText.setVisibility(View.VISIBLE);
		appListContainer.setVisibility(View.VISIBLE);		
	}
    
    @Override
    protected final void initAds(){
		((VideoLibraryApp) getApplication()).setBackgroundImage(contentRoot, com.facebook.ads.R.drawable.abc_ab_share_pack_mtrl_alpha);    	
    }

    /**
     * Opens the URL with ACTION_VIEW through startActivityKeepMusic, passing false so
     * continueMusic is false when onPause runs. If no installed activity resolves the intent,
     * nothing happens.
     */
    static void openUrl(AboutActivity activity, String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // only start it if some installed activity can open the link
        if (activity.getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
            activity.startActivityKeepMusic(intent, false);
        }
    }

	// adds an entry for another app unless it is this app itself
	private boolean addAppEntry(int imageResource, String titleString, String packageName){
    	// The comparison ignores case, so a package name that differs only in letter case still
    	// counts as this app.
    	if (!getPackageName().equalsIgnoreCase(packageName)){
			View appView = inflater.inflate(com.dorvatro.editor.reversevideo.R.layout.about_app, null);
			ImageView appImage = (ImageView) appView.findViewById(com.facebook.ads.R.style.TextAppearance_StatusBar_EventContent_Title);
			TextFitTextView appTitle = (TextFitTextView) appView.findViewById(com.facebook.ads.R.style.RtlOverlay_DialogWindowTitle_AppCompat);
			appView.setOnClickListener(new OpenMarketClickListener(this, packageName));
	        appImage.setImageResource(imageResource);
	        appTitle.setText(titleString);
	    	// All titles register with the same synchronizer, which was created with 22.0.
	    	textFitter.register(appTitle);
	    	
		    @SuppressWarnings("deprecation")
			int height = getResources().getDisplayMetrics().heightPixels;

		    appListContainer.addView(appView, ViewGroup.LayoutParams.MATCH_PARENT, (int) (0.35f * height));
			View space = new View(this);
		    appListContainer.addView(space, ViewGroup.LayoutParams.MATCH_PARENT, (int) (0.1f * height));
			return true;
    	}
		return false;
    }

}
