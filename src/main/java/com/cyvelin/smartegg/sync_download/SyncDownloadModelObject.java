/*
 * Top-level sync download reply: lists of beacons, copied remoters, remoters, scenes and timers,
 * plus the custom remoter block and a revision string.
 */
package com.cyvelin.smartegg.sync_download;

import com.cyvelin.smartegg.apimodel.SDBaseModel;

import java.util.List;

public class SyncDownloadModelObject extends SDBaseModel {


    public List<UserBeaconModelObject> user_beacons;
    public List<UserCopyRemoterSyncModelObject> user_copy_remoters;
    public List<UserRemoterModelObject> user_remoters;
    public List<UserSceneModelObject> user_scenes;
    public List<UserTimerModelObject> user_timers;

    public CustomUserRemoter custom_remoters;
    public String revision;



}
