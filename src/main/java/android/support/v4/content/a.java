package android.support.v4.content;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

/**
 * The app's file locations. Every folder is created when asked for.
 */
public final class a {

	/**
	 * Only static helpers; never instantiated.
	 */
	private a() {
	}

	/** The app's private files folder; the installed tools and the cached outro live here. */
	public static File getInternalDirectory(Context context) {
		// The getters below pass their folder through mkdirs, but the file getters (movie, copied,
		// recorded, outro) only build a path and create nothing.
		return mkdirs(context.getFilesDir());
	}

	/** Working files of one run; the editor task clears it before and after each run. */
	public static File getInternalProcessingTempDirectory(Context context) {
		return mkdirs(new File(getInternalDirectory(context), "processing"));
	}

	/** The results: every file here is a video shown by the gallery. */
	public static File getGalleryDirectory(Context context) {
		// Gallery and thumbs sit under the external files folder when there is one, otherwise
		// under the private files folder.
		return mkdirs(new File(getExternalDirectory(context), "gallery"));
	}

	/** One JPEG per result, named as its video with ".jpg". */
	public static File getThumbsDirectory(Context context) {
		return mkdirs(new File(getExternalDirectory(context), "thumbs"));
	}

	public static File getPublicMoviesDirectory() {
		return mkdirs(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES));
	}

	/** A result kept in private storage when it cannot be copied out; ext includes the dot. */
	public static File getInternalMovieFile(Context context, String ext) {
		// Every call with the same ext names the same file: ".mp4" always gives "movie.mp4" in the
		// private folder.
		return new File(getInternalDirectory(context), "movie" + ext);
	}

	/** The copy of a picked video that has no file path. */
	public static File getCopiedMovieFile(Context context) {
		return new File(getInternalDirectory(context), "copiedMovie.mp4");
	}

	public static File getRecordedMovieFile(Context context) {
		return new File(getExternalDirectory(context), "recordedMovie.mp4");
	}

	/** The outro appended to every result, copied from the assets. */
	public static File getExtraMovieFile(Context context) {
		return new File(getInternalDirectory(context), "extraMovie.mp4");
	}

	/**
	 * The file path of a file:// uri or of a MediaStore content:// uri, otherwise null.
	 */
	public static String getPath(Context context, Uri uri) {
		// Schemes are compared ignoring case, so "FILE" also counts.
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		// Only the MediaStore authority is queried; a content uri of any other provider gives
		// null.
		if ("content".equalsIgnoreCase(uri.getScheme()) && MediaStore.AUTHORITY.equals(uri.getAuthority())) {
			Cursor cursor = null;
			try {
				cursor = context.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
				if (cursor != null && cursor.moveToFirst()) {
					// A missing DATA column throws and ends in the catch below; a row whose DATA
					// is null returns null.
					return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
				}
			} catch (Exception e) {
				// Any failure of the query, a denied permission included, gives null; the finally
				// still closes the cursor.
				return null;
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return null;
	}

	/** The ad server's positioning for native ads in a list. */
	public static com.mopub.nativeads.y serverPositioning() {
		return new com.mopub.nativeads.y();
	}

	/** The example videos stored by the application's examples download; those without a video id are left out. */
	public static java.util.List<com.dorvatro.editor.reversevideo.ExampleEntry> getExamplesEntries(Context context) {
		// The application context must be a ReverseApp, or this cast throws ClassCastException.
		com.dorvatro.editor.reversevideo.ReverseApp app = (com.dorvatro.editor.reversevideo.ReverseApp) context.getApplicationContext();
		java.util.List<com.dorvatro.editor.reversevideo.ExampleEntry> entries = new java.util.ArrayList<com.dorvatro.editor.reversevideo.ExampleEntry>();
		for (java.util.Map<String, String> data : app.getConfigDataManager().fromSharedPreferences()) {
			com.dorvatro.editor.reversevideo.ExampleEntry entry = new com.dorvatro.editor.reversevideo.ExampleEntry(data);
			if (entry.getYoutubeId() != null) {
				entries.add(entry);
			}
		}
		return entries;
	}

	/** The intent of the YouTube app's standalone player for one video. */
	public static android.content.Intent createVideoIntent(android.app.Activity activity, String developerKey, String videoId,
			int timeMillis, boolean autoplay, boolean lightboxMode) {
		// The intent names the YouTube package, so starting it throws ActivityNotFoundException
		// when that app is not installed.
		return new android.content.Intent("com.google.android.youtube.api.StandalonePlayerActivity.START")
				.setPackage("com.google.android.youtube")
				.putExtra("developer_key", developerKey)
				.putExtra("app_package", activity.getPackageName())
				.putExtra("video_id", videoId)
				.putExtra("start_time_millis", timeMillis)
				.putExtra("autoplay", autoplay)
				.putExtra("lightbox_mode", lightboxMode);
	}

	private static File getExternalDirectory(Context context) {
		File dir = context.getExternalFilesDir(null);
		// getExternalFilesDir returns null while shared storage is unavailable; the private files
		// folder is used instead.
		return dir != null ? dir : context.getFilesDir();
	}

	/**
	 * The File is returned whether or not mkdirs succeeded; mkdirs also returns false when the
	 * folder already exists.
	 */
	private static File mkdirs(File dir) {
		dir.mkdirs();
		return dir;
	}
}
