/*
 * Describes one blocked entry as a photo URI, display name and number, all public fields set by
 * its constructor.
 */
package com.solvezo.icalldialer.dialer.model;

import android.net.Uri;

import java.io.Serializable;

public class BlockListModel implements Serializable {
    public Uri photoUri;
    public String displayName;
    public String number;

    public BlockListModel(Uri photoUri, String displayName, String number) {
        this.photoUri = photoUri;
        this.displayName = displayName;
        this.number = number;
    }
}
