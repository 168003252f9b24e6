/*
 * Creates the ConfigDataManager for a ContentHelper; it is Serializable because the helper carries
 * it through intents.
 */
package com.dorvatro.editor.content;

import android.app.Application;

import com.dorvatro.editor.common.ConfigDataManager;

import java.io.Serializable;

public interface IContentDataManagerFactory extends Serializable {
	public ConfigDataManager createConfigManager(Application application);
}
