/*
 * Plays a YouTube video in a VideoView. onCreate reads the "youtubeId" extra and starts a
 * background thread running VideoUrlFetcher. The static getYoutubeVideoUrl turns an ID into a
 * playable URL by reading the video's feed XML. That lookup does network I/O, which Android does
 * not allow on the main thread.
 */
package com.dorvatro.editor.reversevideo;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.MediaController;
import android.widget.VideoView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ExampleVideoActivity extends Activity {
	
	/**
	 * Returns the url attribute chosen from the feed's media:content elements, the watch-page URL
	 * if no entry carries one, or null on any failure. Example: entries with yt:format 5 then 1
	 * first store the format-5 URL, then overwrite it with the format-1 URL and stop.
	 */
	public static String getYoutubeVideoUrl(String id) {
		String url = "";
		HttpURLConnection conn = null;
		try {
			
			url = "http://www.youtube.com/watch?v="+id;

			String fetchUrl = "http://gdata.youtube.com/feeds/api/videos/";
			fetchUrl += id;
			URL feedUrl = new URL(fetchUrl);
			conn = (HttpURLConnection) feedUrl.openConnection();
			InputStream in = conn.getInputStream();
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			try {
				// Reject DOCTYPE declarations to prevent external entity resolution
				dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException ignored) {
				// The parser does not support this feature
			}
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(in);
			Element root = doc.getDocumentElement();
			NodeList items = root.getElementsByTagName("media:content");
			for (int i = 0; i < items.getLength(); i++) {
				Node item = items.item(i);
				if (item != null) {
					NamedNodeMap attrs = item.getAttributes();
					Map<String, String> map = new HashMap<String, String>();
					for (int j = 0; j < attrs.getLength(); j++) {
						Attr attribute = (Attr) attrs.item(j);
						map.put(attribute.getName(), attribute.getValue());
					}
					if (map.containsKey("yt:format")) {
						String format = map.get("yt:format");
						if (map.containsKey("url")) {
							url = map.get("url");
						}
						// Stop at the first entry with format 1
						if (format.equals("1")) {
							break;
						}
					}
				}
			}
		} catch (Exception e) {
			Log.e("Get Url Video RTSP Exception======>>", e.toString());
			// Null, not the watch-page URL, tells callers that the lookup failed.
			url = null;
		} finally {
			// conn is still null if the URL could not be opened, so disconnect runs only after
			// openConnection succeeded.
			if (conn != null) {
				conn.disconnect();
			}
		}
		return url;
	}
    
    VideoView videoView;
    String youtubeId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.example_video);
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		if(extras != null) {
			// youtubeId stays null when the activity starts without extras.
			youtubeId = extras.getString("youtubeId");
		}
		videoView = (VideoView)findViewById(R.id.example_video);
		videoView.setMediaController(new MediaController(this));
		Thread t = new Thread(new VideoUrlFetcher(this));
		t.start();
	}
}
