/*
 * Builds event property objects for login page views, login results and function-button clicks,
 * and hands each to track2, which forwards the named event to the shared UniversalSensorsDataAPI
 * instance. Every public method catches its own exceptions and logs them through Logger, so a
 * tracking failure is never thrown back to the caller.
 */
package com.obbedex.services.external.hex;

import com.universal.sensorsdata.analytics.android.sdk.UniversalSensorsDataAPI;

import org.json.JSONObject;

public class AnalyticsTracker {

    public static void trackLoginPageView(int pageType, String pageTitle) {
        try {
            JSONObject properties = new JSONObject();
            properties.put("page_type", pageType);
            properties.put("page_title", pageTitle);
            track2("LoginPageView", properties);
        } catch (Exception ex) {
            Logger.logError(ex);
        }
    }

    public static void trackLoginResult(int loginMethod, boolean isSuccess, int failureCode,
                                        String failureReason, boolean isPrivacyAgreeAgain) {
        try {
            JSONObject properties = new JSONObject();
            properties.put("login_method", loginMethod);
            properties.put("is_login_success", isSuccess);
            properties.put("is_privacy_agree_again", isPrivacyAgreeAgain);
            // Error code and reason are attached only on failure; a successful login sends just
            // the method, the success flag and the privacy re-agree flag, and failureCode and
            // failureReason are ignored.
            if (!isSuccess) {
                properties.put("error_code", failureCode);
                properties.put("login_failure_reason", failureReason);
            }
            track2("ReturnLoginResult", properties);
        } catch (Exception ex) {
            Logger.logError(ex);
        }
    }

    /**
     * Same event as trackButtonClickWithRemember, with is_remember_account fixed to true.
     */
    public static void trackButtonClick(String resourcePageTitle, String buttonName) {
        trackButtonClickWithRemember(resourcePageTitle, buttonName, true);
    }

    public static void trackButtonClickWithRemember(String resourcePageTitle, String buttonName, boolean isRemember) {
        try {
            JSONObject properties = new JSONObject();
            properties.put("resource", resourcePageTitle);
            properties.put("button_type", buttonName);
            properties.put("is_remember_account", isRemember);
            track2("FunctionButtonClick", properties);
        } catch (Exception ex) {
            Logger.logError(ex);
        }
    }

    /**
     * The single path into the analytics SDK; the try also covers sharedInstance(), so an error
     * there is logged as well.
     */
    public static void track2(String event, JSONObject properties) {
        try {
            UniversalSensorsDataAPI.sharedInstance().track(event, properties);
        } catch (Exception exception) {
            Logger.logError(exception);
        }
    }
}
