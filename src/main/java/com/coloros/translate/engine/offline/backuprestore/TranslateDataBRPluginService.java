/*
 * SDK plugin service holding shared constants; BACKUP_FOLDER names the folder both plugins build
 * their backup, restore and transit paths from.
 */
package com.coloros.translate.engine.offline.backuprestore;

import com.oplus.backup.sdk.component.BRPluginService;

public class TranslateDataBRPluginService extends BRPluginService {

    public static final String TAG = "TranslateDataBRPluginService";
    public static final String UID = "1180";
    public static final String BACKUP_FOLDER = "TranslationService";

}
