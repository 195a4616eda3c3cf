/*
 * Runs the first launch. startFirstLaunch shows progress and, when online, posts section building
 * to the database thread. buildFirstLaunchSections merges the user's picks with the configured
 * default sections, adds them to the account, and then builds the table of contents. That step
 * refreshes the home section and up to three account sections under one TOCBuilderObserver. The
 * observer posts either OpenTilesPageRunnable or the failure dialog to the main thread. The two
 * static flags are shared with OpenTilesPageRunnable.
 */
package flipboard.util;

import flipboard.app.R;
import app.util.ChangeObserver;

import flipboard.activities.FlipboardActivity;
import flipboard.gui.dialog.AlertDialogFragment;
import flipboard.model.ConfigFirstLaunch;
import flipboard.model.FirstRunSection;
import flipboard.service.Account2;
import flipboard.service.FeedUpdater;
import flipboard.service.FlapService;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class FirstLaunchHelper {
    /**
     * OpenTilesPageRunnable skips the completion steps while this is true, then resets it to
     * false.
     */
    public static boolean firstLaunchInProgress;
    /**
     * Reset at the start of each build. OpenTilesPageRunnable sets it to true so the completion
     * steps run once.
     */
    static boolean firstLaunchCompleted = false;

    static void buildFirstLaunchSections(FlipboardActivity activity, ConfigFirstLaunch config, Set<FirstRunSection> selectedSections) {
        List<FirstRunSection> add;
        Account2 account = FlipboardManager.getInstance().getUser();
        firstLaunchCompleted = false;
        List<FirstRunSection> firstLaunchSections = new ArrayList(selectedSections);
        // Tablets, or configs without a topic-picker list, use DefaultSections.
        if (FlipboardManager.getInstance().isTablet() || config.TopicPickerDefaultSections == null) {
            add = config.DefaultSections;
        } else {
            add = config.TopicPickerDefaultSections;
        }
        // Defaults whose service the user has an account for are inserted in order from position
        // 2, clamped to the list end. The others are appended. Example: picks [P,Q,R], defaults S
        // (account), T (none), U (account) gives [P,Q,S,U,R,T].
        int defaultIndex = 2;
        for (FirstRunSection s : add) {
            int index;
            if (FlipboardManager.getInstance().hasAccountForService(s.remoteid)) {
                index = defaultIndex;
                if (index > firstLaunchSections.size()) {
                    index = firstLaunchSections.size();
                }
                firstLaunchSections.add(index, s);
                defaultIndex++;
            } else {
                firstLaunchSections.add(s);
            }
        }
        List<Section> defaultSectionsToBuild = new ArrayList();
        // Only entries whose remoteid has no account become Section objects, keeping the merged
        // order.
        for (FirstRunSection i : firstLaunchSections) {
            if (!FlipboardManager.getInstance().hasAccountForService(i.remoteid)) {
                defaultSectionsToBuild.add(new Section(i, i.title));
            }
        }
        int i2 = 0;
        for (Section section : defaultSectionsToBuild) {
            // The third argument is true only for the last section added.
            account.addSection(section, true, i2 == defaultSectionsToBuild.size() - 1, "firstlaunch", null);
            i2++;
        }
        // The table of contents uses all of the account's sections, not only those just added.
        buildTableOfContents(activity, account.getAccountSections());
    }

    static boolean isFirstLaunchCompleted() {
        return firstLaunchCompleted;
    }

    public static void startFirstLaunch(FlipboardActivity activity) {
        // When offline, an error dialog is shown and nothing is built. When online, "fresh_user"
        // is stored before the build is posted.
        if (FlipboardManager.getInstance().getNetworkManager2().isConnected()) {
            FlipboardActivity.ProgressDialogParams params = activity.createProgressParams();
            params.setMessage(R.string.building_your_flipboard);
            params.show();
            FirstLaunchSectionsRunnable firstLaunchSectionsRunnable = new FirstLaunchSectionsRunnable(activity);
            FlipboardManager.getInstance().getSharedPreferences().edit().putBoolean("fresh_user", true).apply();
            FlipboardManager.getInstance().postToDatabaseThread(firstLaunchSectionsRunnable);
            return;
        }
        AlertDialogFragment alertDialogFragment = new AlertDialogFragment();
        alertDialogFragment.setTitle(R.string.first_launch_failed_title);
        alertDialogFragment.setMessage(activity.getString(R.string.fl_account_login_failed_offline_message));
        alertDialogFragment.setNeutralText(R.string.ok_button);
        alertDialogFragment.show(activity.getSupportFragmentManager(), "error");
    }

    private static void buildTableOfContents(FlipboardActivity activity, List<Section> sections) {
        Account2 account = FlipboardManager.getInstance().getUser();
        for (Section section : sections) {
            section.setSynthetic(true);
        }
        TOCBuilderObserver observer = new TOCBuilderObserver(activity);
        List<Section> toRefresh = new ArrayList(3);
        toRefresh.add(account.getHomeSection());
        // bound is min(2, size-1), so at most the first three sections are refreshed. With five
        // sections the list holds home plus three entries. With none, bound is -1 and only home is
        // refreshed.
        int bound = Math.min(2, sections.size() - 1);
        for (int i = 0; i <= bound; i++) {
            toRefresh.add(sections.get(i));
        }
        // Pending sections are cleared before the refresh starts.
        account.clearPendingSections();
        FeedUpdater.refreshSections(toRefresh, true, -1, sections, Collections.emptyMap(), observer);
    }

    /**
     * Observes the refresh. It keeps the first reported exception. When a section stops being in
     * progress, the observer stops watching it, and until some section has items it decides which
     * screen to post. An empty section posts the failure dialog unless the kept exception is a
     * maintenance exception, and suppressDialogs blocks both outcomes.
     */
    static class TOCBuilderObserver implements ChangeObserver<Section, Section.Message, Object> {
        FlipboardActivity activity;
        Exception exception;
        boolean isReady;
        public boolean suppressDialogs;

        TOCBuilderObserver(FlipboardActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onNotify(Section section, Section.Message message, Object value) {
            switch (message) {
                case IN_PROGRESS:
                    // A false value means this section's refresh has finished.
                    if (!((Boolean) value).booleanValue()) {
                        section.stopObserving(this);
                        if (!this.isReady) {
                            // isReady stays false until a finished section has items, so each
                            // empty section checked before that can post a dialog.
                            this.isReady = section.hasItems();
                            if (!this.suppressDialogs) {
                                if (this.isReady) {
                                    FlipboardManager.getInstance().postToMainThread(new OpenTilesPageRunnable(this));
                                    return;
                                } else if (!(this.exception instanceof FlapService.ServiceDownForMaintenanceException)) {
                                    FlipboardManager.getInstance().postToMainThread(new FirstLaunchFailedDialogRunnable(this));
                                    return;
                                } else {
                                    return;
                                }
                            }
                            return;
                        }
                        return;
                    }
                    return;
                case EXCEPTION:
                    // Later exceptions are ignored, so the maintenance check above sees only the
                    // first one.
                    if (this.exception == null) {
                        this.exception = (Exception) value;
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    }
}
