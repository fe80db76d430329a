// Stand-in for the Polyv live-class SDK (plain: a sign-in service that lets the code run).
// The kinds of live channel; the cloud-class room takes PPT and ALONE.
package com.easefun.polyv.livescenes.config;

public enum PolyvLiveChannelType {
    PPT, ALONE, SEMINAR
}
