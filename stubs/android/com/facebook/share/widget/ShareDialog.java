// Stand-in for the Facebook SDK's share dialog: showing content records it in lastShown, so a
// run can see what was shared; not the real SDK.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {

    public static ShareLinkContent lastShown;

    public ShareDialog(Activity activity) {
    }

    public boolean canShow(ShareLinkContent content) {
        return content != null;
    }

    public void show(ShareLinkContent content) {
        lastShown = content;
    }
}
