package com.nordetra.android.wlandialer.entity;

import com.nordetra.android.wlandialer.data.TrackItem;

/**
 * One tracking entry (type and url) of an ad: data.TrackItem under the name the entities use.
 */
public class TracksEntity extends TrackItem {
}
