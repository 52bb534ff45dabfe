/* Stand-in for the Ixtetor roaming SDK's China Telecom hotspot record: the roaming wrapper's record, the same members. */
package com.ixtetor.wifi.ct;

public class HotspotInfo extends com.zalvilio.wifi.roaming.HotspotInfo {
}
