/*
 * Describes one app entry (banner, link, type, package and text) built from the maps that
 * ConfigDataManager stores. Banner URL, banner file and text each have a default value plus a
 * per-language map, and their getters resolve them through getLocalizedString.
 * fromConfigDataManager turns each stored map into an AppData and fills its language maps through
 * createLanguageMap. It keeps only valid entries whose package is not in the given set.
 */
package com.dorvatro.editor.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class AppData {
    
    public static final String BANNER_LABEL = "banner";
    public static final String TEXT_LABEL = "text";
    public static final String TYPE_LABEL = "type";
    public static final String LINK_LABEL = "link";
    public static final String PACKAGE_LABEL = "package";
    public static final String BANNER_FILEPATH_LABEL = "banner_filepath";

	private int id;
	private Type type;
	private String link;
	private String bannerUrl;
	private String bannerFilepath;
	private String packageName;
    private String text;
    /**
     * Keyed by the part of the source key after the field's label; the empty key holds the value
     * whose key was the label itself.
     */
    private Map textPerLanguage = new HashMap();
    private Map bannerUrlPerLanguage = new HashMap();
    private Map bannerFilepathPerLanguage = new HashMap();

    
	public AppData(int id, String bannerUrl, Type type, String link) {
		this.id = id;
		this.bannerUrl = bannerUrl;
		this.type = type;
		this.link = link;
	}
	
	public AppData(int id) {
		this.id = id;
	}
	
	public int getId() {
		return id;
	}

	public String getBannerUrl() {
		return getLocalizedString(bannerUrlPerLanguage, bannerUrl);
	}

	public Type getType() {
		return type;
	}

	public String getLink() {
		return link;
	}

	public String getBannerFile() {
		return getLocalizedString(bannerFilepathPerLanguage, bannerFilepath);
	}

    public void setDefaultBannerFile(String bannerFile) {
        this.bannerFilepath = bannerFile;
    }

    public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
	
	public String getText(Context context) {
        return getLocalizedString(textPerLanguage, text);
	}

    public void setDefaultText(String text) {
        this.text = text;
    }

    public void setTextPerLanguage(Map textPerLanguage) {
        this.textPerLanguage = textPerLanguage;
    }

    public void setBannerUrlPerLanguage(Map bannerUrlPerLanguage) {
        this.bannerUrlPerLanguage = bannerUrlPerLanguage;
    }

    public void setBannerFilepathPerLanguage(Map bannerFilepathPerLanguage) {
        this.bannerFilepathPerLanguage = bannerFilepathPerLanguage;
    }

    public enum Type {
		MARKET, WEBPAGE, INVALID
	}

	/**
	 * Data is only valid if all mandatory fields have not-null values
	 * and the type is not INVALID.
	 * @return True if the data is valid
	 */
	public boolean isValid() {
		// Only bannerUrl, type and link are checked, and bannerUrl is the default field, so an
		// entry that has only localized banner URLs is invalid.
		return bannerUrl != null
				&& type != null && type != Type.INVALID
				&& link != null;
	}

    /**
     * The lookup tries the current language, then the empty key, then the default. With map fr to
     * x and the empty key to y, and default z, a current language of fr gives x and any other
     * language gives y.
     */
    private String getLocalizedString(Map languageMap, String defaultValue) {
        String value = (String) languageMap.get(LocaleHelper.getCurrentLanguage());
        if (value == null) {
            value = (String) languageMap.get("");
        }
        if (value == null) {
            value = defaultValue;
        }
        return value;
    }

    public Drawable getBannerDrawable(Context context) {
        return Drawable.createFromPath(getBannerFile());
    }

    public static List fromConfigDataManager(ConfigDataManager configDataManager, Set downloadedPackages) {
        List appDataList = new ArrayList();

        List dataList = configDataManager.fromSharedPreferences();
        // Ids advance only when an entry is kept, so kept entries are numbered 0, 1, 2 in list
        // order. If the first of three maps is invalid, the other two get ids 0 and 1.
        int id = 0;
        for (Iterator iterator = dataList.iterator(); iterator.hasNext(); ) {
            Map namedDataMap = (Map) iterator.next();
            try {
                String bannerUrl = (String) namedDataMap.get(BANNER_LABEL);
                String type = (String) namedDataMap.get(TYPE_LABEL);
                String link = (String) namedDataMap.get(LINK_LABEL);
                String bannerFile = (String) namedDataMap.get(BANNER_FILEPATH_LABEL);
                String packageName = (String) namedDataMap.get(PACKAGE_LABEL);
                String text = (String) namedDataMap.get(TEXT_LABEL);

                // A missing type makes toUpperCase throw, and an unknown one makes valueOf throw;
                // the catch below logs the error and skips that map without using an id. Locale.US
                // keeps the upper-casing independent of the device locale.
                AppData data = new AppData(id, bannerUrl, AppData.Type.valueOf(type.toUpperCase(Locale.US)), link);
                data.setDefaultBannerFile(bannerFile);
                data.setPackageName(packageName);
                data.setDefaultText(text);
                data.setBannerUrlPerLanguage(createLanguageMap(BANNER_LABEL, namedDataMap));
                data.setTextPerLanguage(createLanguageMap(TEXT_LABEL, namedDataMap));
                data.setBannerFilepathPerLanguage(createLanguageMap(BANNER_FILEPATH_LABEL, namedDataMap));

                // Invalid entries and those whose package is already in downloadedPackages are
                // dropped; a null package name is checked the same way.
                if (data.isValid() && !downloadedPackages.contains(packageName)) {
                    appDataList.add(data);
                    id++;
                }
            } catch (Throwable e) {
                Log.e("AppData", "Failed to create downloaded app data", e);
            }
        }
        return appDataList;
    }

    /**
     * Collects entries whose key starts with keyPrefix, keyed by the rest of the key: with prefix
     * text, the keys text and textfr give the empty key and fr. The banner prefix also matches
     * banner_filepath keys, which land under suffixes starting with _filepath.
     */
    public static Map createLanguageMap(String keyPrefix, Map namedDataMap) {
        Map map = new HashMap();
        for (Iterator iterator = namedDataMap.entrySet().iterator(); iterator.hasNext(); ) {
            Map.Entry entry = (Map.Entry) iterator.next();
            String key = (String) entry.getKey();
            if (key.startsWith(keyPrefix)) {
                map.put(key.substring(keyPrefix.length()), (String) entry.getValue());
            }
        }
        return map;
    }

}
