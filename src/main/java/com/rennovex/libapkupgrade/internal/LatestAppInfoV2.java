/*
 * Holds the same fields as LatestAppInfo plus an upgrade value; unknown keys are ignored, and the
 * boxed fields stay null when absent.
 */
package com.rennovex.libapkupgrade.internal;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import androidx.annotation.Nullable;
import java.util.Date;


@JsonIgnoreProperties(ignoreUnknown = true)
public class LatestAppInfoV2 {
    public String url;

    @Nullable
    public Long versionCode;

    public String version;

    public String note;

    public Date date;

    @Nullable
    public Integer upgrade;
}
