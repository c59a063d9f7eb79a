// Stand-in for cn.sharesdk.onekeyshare.OnekeyShare (ShareSDK's share panel, served by no registry
// here): offers the platforms in a list dialog and reports the pick to the callback. Nothing is
// sent anywhere.
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import java.util.HashMap;

public class OnekeyShare {
    // The action code handed to the callback; this panel only shares.
    private static final int ACTION_SHARE = 0;
    private static final String[] PLATFORM_NAMES = {"Wechat", "WechatMoments", "QQ", "SinaWeibo"};
    private static final String[] PLATFORM_LABELS = {"微信", "朋友圈", "QQ", "微博"};

    private String imageUrl;
    private String site;
    private PlatformActionListener callback;

    public void disableSSOWhenAuthorize() {
        // No platform client signs in here, so there is no single sign-on to turn off.
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    public void show(Context context) {
        new AlertDialog.Builder(context)
                .setItems(PLATFORM_LABELS, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callback != null) {
                            HashMap<String, Object> res = new HashMap<>();
                            res.put("imageUrl", imageUrl);
                            res.put("site", site);
                            // Reports success as soon as a platform is picked; ShareSDK calls
                            // onComplete only after the share itself ends.
                            callback.onComplete(new Platform(PLATFORM_NAMES[which]), ACTION_SHARE, res);
                        }
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Dismissed without a pick: no platform was chosen.
                        if (callback != null) {
                            callback.onCancel(null, ACTION_SHARE);
                        }
                    }
                })
                .show();
    }
}
