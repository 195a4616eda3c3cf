/*
 * Logs page changes in the first-launch flip view as usage events. Each time flipping comes to
 * rest, it compares the page now shown with the activity's currentPageType. On a change, it
 * submits an exit event for the old page and an enter event for the new one, both tagged as new or
 * existing user. It then stores the new page type, so the same page is not logged twice.
 */
package flipboard.activities;

import flipboard.flip.FlipView;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.usage.UsageEvent;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

class PageUsageTracker implements Function1<FlipView.FlipState, Unit> {
    private final FirstLaunchCategoryPickerActivity activity;

    PageUsageTracker(FirstLaunchCategoryPickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public Unit invoke(FlipView.FlipState flipState) {
        // Only the IDLE state is handled, so mid-flip states never log, and settling back on the
        // same page logs nothing.
        if (flipState == FlipView.FlipState.IDLE) {
            FirstLaunchCategoryPickerActivity.PageType currentCategory = this.activity.getCurrentPageType();
            if (this.activity.currentPageType != currentCategory) {
                UsageEvent exitEvent = UsageEvent.create(UsageEvent.EventAction.exit, UsageEvent.EventCategory.firstlaunch);
                exitEvent.set(UsageEvent.CommonEventData.type, this.activity.currentPageType);
                // Leaving the category selector records success 0 and leaving the cover records
                // success 1; other page types carry no success field.
                if (this.activity.currentPageType == FirstLaunchCategoryPickerActivity.PageType.category_selector) {
                    exitEvent.set(UsageEvent.CommonEventData.success, Integer.valueOf(0));
                } else {
                    if (this.activity.currentPageType == FirstLaunchCategoryPickerActivity.PageType.cover) {
                        exitEvent.set(UsageEvent.CommonEventData.success, Integer.valueOf(1));
                    }
                }
                UsageEvent enterEvent = UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.firstlaunch);
                enterEvent.set(UsageEvent.CommonEventData.type, currentCategory);
                if (FirstLaunchCategoryPickerActivity.PageType.cover == this.activity.getCurrentPageType()) {
                    // The stored view count goes up each time the cover is entered, so the first
                    // entry stores and reports 1, the next 2.
                    int count = FlipboardManager.getInstance().getSharedPreferences().getInt("app_view_count", 0) + 1;
                    FlipboardManager.getInstance().getSharedPreferences().edit().putInt("app_view_count", count).apply();
                    enterEvent.set(UsageEvent.CommonEventData.view_count, Integer.valueOf(count));
                }
                if (!FlipboardManager.getInstance().getUser().hasAccount()) {
                    exitEvent.set(UsageEvent.CommonEventData.method, UsageEvent.MethodEventData.new_user);
                    enterEvent.set(UsageEvent.CommonEventData.method, UsageEvent.MethodEventData.new_user);
                } else {
                    exitEvent.set(UsageEvent.CommonEventData.method, UsageEvent.MethodEventData.existing_user);
                    enterEvent.set(UsageEvent.CommonEventData.method, UsageEvent.MethodEventData.existing_user);
                }
                // Exit is submitted before enter, matching the order of the page change.
                exitEvent.submit();
                enterEvent.submit();
                this.activity.currentPageType = currentCategory;
            }
        }
        return Unit.INSTANCE;
    }
}
