package com.dorvatro.editor.reversevideo;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvatro.editor.moreapps.MoreAppsActivity;
import com.dorvatro.standin.MakerServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host, Robolectric: builds the launcher ReverseVideoEditor with the
 * application of the manifest, prints what the main screen shows and writes a PNG of it
 * (-Dscreen=FILE). With -Dvideo=PATH the file is handed to the app as the gallery app's pick, and
 * the frame chooser that opens is reported. The media facts that a device's media framework would
 * read from the file are taken from it with ffprobe and registered with the host. With
 * -Dmaker=DIR the maker's servers stand-in serves DIR and the app reaches it through the JVM's
 * http and https proxy settings; the main screen's downloads are awaited and the more-apps screen
 * is reported.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	/**
	 * Runs the single test outside a JUnit runner and prints each failure's trace. The exit status
	 * is 0 only when the test passed.
	 */
	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(Start.class);
		for (Failure failure : result.getFailures()) {
			System.out.println("START FAILED: " + failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		String maker = System.getProperty("maker", "");
		if (!maker.isEmpty()) {
			// started in the host, whose TLS provider its https side then uses
			MakerServer server = MakerServer.start(0, new File(maker));
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
			System.setProperty("https.proxyHost", "127.0.0.1");
			System.setProperty("https.proxyPort", String.valueOf(server.getHttpsPort()));
			System.out.println("The maker's servers stand-in serves " + new File(maker).getAbsolutePath());
		}
		// setup() takes the activity through create, start and resume.
		ReverseVideoEditor editor = Robolectric.buildActivity(ReverseVideoEditor.class).setup().get();
		idle();
		System.out.println("Application: " + editor.getApplication().getClass().getName());
		System.out.println("Main screen (" + editor.getClass().getSimpleName() + ") shows:");
		describe(editor.getWindow().getDecorView(), "  ");
		// By default the PNG goes to main-screen.png in the working directory.
		String screen = System.getProperty("screen", "main-screen.png");
		capture(editor, new File(screen));
		System.out.println("Screen written to " + screen);
		if (!maker.isEmpty()) {
			reportDownloads(editor);
		}

		String video = System.getProperty("video", "");
		// Without a video, the run ends after the main screen.
		if (video.isEmpty()) {
			return;
		}
		File videoFile = new File(video).getAbsoluteFile();
		// The device's own chooser, which lists the gallery apps (the host's part).
		ComponentName systemChooser = new ComponentName("android", "ChooserActivity");
		IntentFilter chooserFilter = new IntentFilter(Intent.ACTION_CHOOSER);
		chooserFilter.addCategory(Intent.CATEGORY_DEFAULT);
		// Registers the chooser so that an ACTION_CHOOSER intent resolves in the host's package
		// manager.
		shadowOf(editor.getPackageManager()).addActivityIfNotPresent(systemChooser);
		shadowOf(editor.getPackageManager()).addIntentFilterForActivity(systemChooser, chooserFilter);
		// The user taps the first start button, then the gallery in the source dialog.
		editor.findViewById(R.id.more_apps_button).performClick();
		idle();
		// The dialog that the click above opened.
		Dialog sourceDialog = ShadowDialog.getLatestDialog();
		sourceDialog.findViewById(R.id.gallery_source).performClick();
		idle();
		Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
		System.out.println("Gallery pick intent: " + pick);
		// The gallery app (the host's part) answers with the file.
		registerMedia(videoFile);
		shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(videoFile)));
		idle();
		// The frame chooser is started plainly, not for a result.
		Intent chooserIntent = shadowOf(editor).getNextStartedActivity();
		System.out.println("Chooser intent: " + chooserIntent + " source_video_filepath="
				+ chooserIntent.getStringExtra("source_video_filepath"));
		Activity chooser = Robolectric.buildActivity(ReverseFrameChooser.class, chooserIntent).setup().get();
		idle();
		System.out.println("Chooser (" + chooser.getClass().getSimpleName() + ") shows"
				+ (chooser.isFinishing() ? " nothing: it closed." : ":"));
		describe(chooser.getWindow().getDecorView(), "  ");
		// Written next to the main-screen PNG.
		File chooserScreen = new File(new File(screen).getParentFile(), "chooser-screen.png");
		capture(chooser, chooserScreen);
		System.out.println("Chooser screen written to " + chooserScreen);
	}

	/** Waits for the main screen's downloads of more apps and the promo window, then shows more apps. */
	private static void reportDownloads(Activity editor) throws Exception {
		// The downloads count as done once both preference files hold "entries_count".
		String[] names = {"more_apps_preferences_2", "ads_preferences_2"};
		// Runs at most 1000 passes of at least 20 ms each, about 20 s. If it runs out, the missing
		// counts print as 0.
		for (int i = 0; i < 1000 && !(stored(editor, names[0]) && stored(editor, names[1])); i++) {
			idle();
			Thread.sleep(20);
		}
		for (String name : names) {
			System.out.println("Downloaded into " + name + ": "
					+ editor.getSharedPreferences(name, 0).getInt("entries_count", 0) + " entries");
		}
		Activity moreApps = Robolectric.buildActivity(MoreAppsActivity.class).setup().get();
		System.out.println("More apps (" + moreApps.getClass().getSimpleName() + ") shows:");
		describe(moreApps.getWindow().getDecorView(), "  ");
	}

	private static boolean stored(Activity activity, String preferencesName) {
		return activity.getSharedPreferences(preferencesName, 0).contains("entries_count");
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Registers the clip's duration, size and first frame, read with ffprobe/ffmpeg. */
	private static void registerMedia(File video) throws Exception {
		String path = video.getAbsolutePath();
		String[] facts = run("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries",
				"stream=width,height:format=duration", "-of", "default=nw=1:nk=1", path).split("\\s+");
		// ffprobe prints width, height, then duration. Fewer than three values means the file
		// could not be read, and nothing is registered.
		if (facts.length < 3) {
			System.out.println("ffprobe cannot read " + path);
			return;
		}
		// Seconds to ms, truncated: 2.5 becomes 2500.
		int durationMs = (int) (Double.parseDouble(facts[2]) * 1000);
		DataSource source = DataSource.toDataSource(path);
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, facts[0]);
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, facts[1]);
		// The frame is blank; only its size is taken from the clip.
		Bitmap frame = Bitmap.createBitmap(Integer.parseInt(facts[0]), Integer.parseInt(facts[1]), Bitmap.Config.ARGB_8888);
		// The host's getFrameAtTime() asks for the frame at 1 us.
		ShadowMediaMetadataRetriever.addFrame(source, 1, frame);
		ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(durationMs, 0));
	}

	private static String run(String... command) throws Exception {
		// Error output is merged into the same text, so ffprobe's messages end up among the values
		// that registerMedia splits.
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		StringBuilder out = new StringBuilder();
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
			String line;
			// The output is read to its end before waiting, so a full pipe cannot stall the
			// process. The exit status is not checked.
			while ((line = reader.readLine()) != null) {
				out.append(line).append('\n');
			}
		}
		process.waitFor();
		return out.toString().trim();
	}

	private static void describe(View view, String indent) {
		// An invisible view and everything under it are left out.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		String name = view.getClass().getSimpleName();
		if (view.getId() != View.NO_ID) {
			try {
				// Ids with no resource name throw here, and the number is printed instead.
				name += " " + view.getResources().getResourceEntryName(view.getId());
			} catch (Exception e) {
				name += " #" + view.getId();
			}
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			name += " \"" + ((TextView) view).getText() + "\"";
		}
		// A DecorView with children is not marked as having a background.
		if (view.getBackground() != null && !(view instanceof ViewGroup && ((ViewGroup) view).getChildCount() > 0 && name.startsWith("DecorView"))) {
			name += " [background]";
		}
		System.out.println(indent + name);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				describe(group.getChildAt(i), indent + "  ");
			}
		}
	}

	private static void capture(Activity activity, File file) throws Exception {
		View root = activity.getWindow().getDecorView();
		// The root is measured and laid out to the display size before drawing, so the PNG has the
		// screen's exact size.
		int width = activity.getResources().getDisplayMetrics().widthPixels;
		int height = activity.getResources().getDisplayMetrics().heightPixels;
		root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// A bare file name has no parent, and it is written to the working directory.
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
