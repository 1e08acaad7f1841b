package com.rennovex.libapkupgrade.internal;

import java.util.Date;

import unnamed.Nullable2;
import unnamed.IgnoreUnknown;

@IgnoreUnknown(ignoreUnknown = true)
public class LatestAppInfoV2 {
    public String url;

    @Nullable2
    public Long versionCode;

    public String version;

    public String note;

    public Date date;

    @Nullable2
    public Integer upgrade;
}
