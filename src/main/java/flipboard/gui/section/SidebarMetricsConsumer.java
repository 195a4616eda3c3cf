/*
 * Fills a profile header from sidebar groups: the follower metric becomes the header's follower
 * count text, and up to four other metrics go into the metric bar, with articles selected.
 */
package flipboard.gui.section;

import flipboard.app.R;
import flipboard.gui.MetricBar;
import flipboard.gui.board.ProfileHeaderView;
import flipboard.model.Metric;
import flipboard.model.SidebarGroup;
import app.ui.StringFormatter;

import java.util.ArrayList;
import java.util.List;

class SidebarMetricsConsumer implements e.b.d.e_2<List<SidebarGroup>> {
    final MetricBar metricBar;
    final ProfileHeaderView profileHeaderView;
    final SectionHeaderView headerView;

    SidebarMetricsConsumer(SectionHeaderView headerView, MetricBar metricBar, ProfileHeaderView profileHeaderView) {
        this.headerView = headerView;
        this.metricBar = metricBar;
        this.profileHeaderView = profileHeaderView;
    }

    @Override
    public void accept(List<SidebarGroup> sidebarGroups) {
        // A null list leaves the header untouched.
        if (sidebarGroups != null) {
            for (SidebarGroup group : sidebarGroups) {
                // Groups without metrics are skipped; each group that has them sets the bar's
                // metrics again, so the last such group wins.
                if (group.metrics != null && !group.metrics.isEmpty()) {
                    metricBar.setPlaceholderMetric("placeholder");
                    List<Metric> metrics = new ArrayList<>(group.metrics.size());
                    for (Metric metric : group.metrics) {
                        // Example: a group with a follower metric and five others sets the
                        // follower text and puts the first four others in the bar; the fifth is
                        // dropped.
                        if ("follower".equals(metric.getType())) {
                            profileHeaderView.setFollowersCount(StringFormatter.format(headerView.getResources().getString(R.string.follower_header_view_placeholder_format), metric.getValue()));
                        } else if (metrics.size() < 4) {
                            // at most four metrics besides the follower count are shown
                            metrics.add(metric);
                        }
                    }
                    metricBar.setMetrics(metrics, new MetricSelectionListener(this));
                    metricBar.setSelectedMetric("articles");
                }
            }
        }
    }
}
