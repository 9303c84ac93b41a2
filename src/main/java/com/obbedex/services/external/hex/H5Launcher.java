/*
 * Static entry points open web pages: the user agreement, a help or feedback page, and links
 * tagged with a type. Each returns early on a null context and logs any exception instead of
 * throwing. Whether a page opens in the inner browser or the host browser depends on an empty
 * player UUID and X86DeviceChecker.isSpecialBuild().
 */
package com.obbedex.services.external.hex;

import android.content.Context;

import com.obbedex.services.activity.H5LaunchActivity;

public class H5Launcher {

    /**
     * Adds an emulator label or a mobile label, in full-width parentheses, so tracked click text
     * records where the entry was used.
     */
    private static String appendDeviceSuffix(String baseText, boolean isEmulator) {
        return isEmulator ? baseText + "（模拟器内）" : baseText + "（移动端）";
    }

    public static void openUserAgreement(Context context) {
        if (context == null) {
            return;
        }
        
        try {
            SdkApiClient infoHelper = SdkApiClient.getInstance();
            // The URL comes from the SdkApiClient singleton and always opens in H5LaunchActivity,
            // whatever the device.
            String url = infoHelper.userAgreementUrl();
            Logger.debug(new Object[]{url});
            H5LaunchActivity.startWithUrl(context, url);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public static void openRoleHelpCenter(Context context, String baseText) {
        if (context == null) {
            return;
        }
        
        String feedbackDummy = "https://help.example/sdk";
        
        try {
            // These defaults are what is reported when no login result exists: level -1, uid 0 and
            // no token.
            int userLevel = -1;
            int uid = 0;
            String token = null;
            
            LoginResult loginResult = UserManager.getInstance().getLoginResult();
            if (loginResult != null) {
                uid = loginResult.getUid();
                
                try {
                    String platformToken = loginResult.getPlatformToken();
                    
                    // A missing token on the login result falls back to the shared login store,
                    // looked up by the same uid.
                    if (platformToken == null) {
                        ShareLoginInfo shareInfo = ShareLoginStore.instance.findByUserId(uid);
                        if (shareInfo != null) {
                            platformToken = shareInfo.getPlatformToken();
                        }
                    }
                    
                    if (platformToken != null) {
                        DesCipher cipher = new DesCipher();
                        token = cipher.encrypt(platformToken);
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }
                
                UserProfile profile = UserManager.getInstance().getUserProfile(uid);
                if (profile != null) {
                    VipInfo level = profile.getVipInfo();
                    if (level != null) {
                        userLevel = level.getLevel();
                    }
                }
            }
            
            String finalText;
            // With no player UUID, the fixed help URL opens and the click is tracked with the
            // labelled text and user level.
            if (DeviceInfo.getPlayerUuid().isEmpty()) {
                if (!X86DeviceChecker.isSpecialBuild()) {
                    MumuUtils.openInnerBrowser(context, feedbackDummy);
                    finalText = appendDeviceSuffix(baseText, false);
                } else {
                    MumuUtils.openHostBrowser(new String[]{feedbackDummy});
                    finalText = appendDeviceSuffix(baseText, true);
                }
                EventTracker.trackFeedbackEntryClick(finalText, userLevel);
                return;
            }
            
            // On a newer system version, feedback is sent through MumuUtils with uid, token and
            // level, and no click event is tracked here.
            if (DeviceInfo.isSystemVersionNewer("3.8.29", true)) {
                MumuUtils.sendFeedback(context, 
                        appendDeviceSuffix(baseText, true), uid, token, userLevel);
                return;
            }
            
            MumuUtils.openHostBrowser(new String[]{feedbackDummy});
            finalText = appendDeviceSuffix(baseText, true);
            EventTracker.trackFeedbackEntryClick(finalText, userLevel);
            
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public static void openLinkByType(Context context, String url, String linkType) {
        if (context == null || url == null) {
            return;
        }
        
        try {
            // Null or "2" selects the UUID and build checks. For example, "1" opens the inner
            // browser directly, while "2" opens the host browser only when a player UUID exists or
            // the special build check passes.
            boolean openInApp = (linkType == null || "2".equals(linkType));
            
            if (!openInApp) {
                MumuUtils.openInnerBrowser(context, url);
            } else if (!DeviceInfo.getPlayerUuid().isEmpty()) {
                MumuUtils.openHostBrowser(new String[]{url});
            } else if (X86DeviceChecker.isSpecialBuild()) {
                MumuUtils.openHostBrowser(new String[]{url});
            } else {
                MumuUtils.openInnerBrowser(context, url);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }
}
