/*
 * Handles the result of posting a comment from CommentsActivity. A successful result logs a
 * comment usage event with the item count as tap count, logs the ad's comment metric when the ad
 * item has metric values, and reloads the comments. An unsuccessful result that asks for relogin
 * opens ServiceLoginActivity for the item's service. A request that fails outright shows an error
 * dialog whose message depends on whether the device is online.
 */
package flipboard.activities;

import android.content.Intent;

import flipboard.app.R;
import flipboard.toolbox.rx.ObserverAdapter;
import app.usage.UsageEventTracker;
import flipboard.model.AdMetricValues;
import flipboard.model.FlapObjectResult;
import flipboard.service.AdManager2;
import flipboard.service.ErrorDialogs;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.usage.UsageEvent;

import java.util.List;
import java.util.Map;

class ReplyCallback extends ObserverAdapter<FlapObjectResult<Map<String, Object>>> {
    private final CommentsActivity activity;
    /**
     * Its size is reported as the tap count on the comment event.
     */
    private final List items;

    ReplyCallback(CommentsActivity activity, List items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public void onError(Throwable e) {
        String errorMessage;
        String title;

        // Both branches use the same title; only the message differs between online and offline.
        if (FlipboardManager.getInstance().getNetworkManager2().isConnected()) {
            errorMessage = activity.getString(R.string.reply_to_error_generic);
            title = activity.getString(R.string.social_action_reply_to_error_title);
        } else {
            errorMessage = activity.getString(R.string.reply_to_error_offline);
            title = activity.getString(R.string.social_action_reply_to_error_title);
        }
        ErrorDialogs.show(activity, title, errorMessage, false);
    }

    @Override
    public void onNext(FlapObjectResult<Map<String, Object>> result) {
        if (result.success) {
            UsageEventTracker.createEvent(UsageEvent.EventCategory.item, UsageEvent.EventAction.comment, activity.section,
                    activity.item, activity.item.getService()).set(
                    UsageEvent.CommonEventData.tap_count, items.size()).submit(true);
            AdMetricValues adMetricValues = activity.adItem.getAdMetricValues();
            // Ads without metric values skip the metric call.
            if (adMetricValues != null) {
                AdManager2.logMetricForAd(adMetricValues.getComment(), activity.adItem.getFlintAd(), true, false);
            }
            // The reload passes the from_user extra from the activity's intent, which is null when
            // the extra is absent.
            activity.commentsPresenter.reload(true, activity.getIntent().getStringExtra("from_user"));
        } else {
            Map<String, Object> resultMap = result.result;
            // A failure with no result map, or with any action other than relogin, is left without
            // any response to the user.
            if (resultMap != null) {
                Object action = resultMap.get("action");
                if ("relogin".equals(action)) {
                    Intent intent = new Intent(activity, ServiceLoginActivity.class);
                    intent.putExtra("service", activity.serviceItem.getService());
                    intent.putExtra("extra_usage_login_opened_from", "usageSocialLoginOriginRelogin");
                    activity.startActivity(intent);
                }
            }
        }
    }
}
