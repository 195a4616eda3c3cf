/*
 * Tracks the page offset of the home carousel to switch which view is drawn on top. At an offset
 * of exactly 1.0 the header is brought to the front. When the offset moves away from 1.0, the
 * pager is brought back to the front. The shared BooleanRef records which state is current, so
 * only changes of state act, and a repeated offset does nothing. On the way back it may fetch a
 * content guide, which is passed to ContentGuideConsumer.
 */
package flipboard.gui

import flipboard.toolbox.rx.ObserverAdapter
import app.ui.subscribeOnIo
import flipboard.service.ConfigStore
import flipboard.service.FlipboardManager
import flipboard.service.Section
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref

class TopicDiscoveryAction(private val owner: HomeCarouselController,
                           private val discoveryFlag: Ref.BooleanRef) : (Section, Float) -> Unit {

    override fun invoke(section: Section, f: Float) = handleFollowDiscovery(section, f)

    fun handleFollowDiscovery(section: Section, positionOffset: Float) {
        if (positionOffset == 1.0f && !discoveryFlag.element) {
            owner.headerWrapper.bringToFront()
            discoveryFlag.element = true
        } else if (positionOffset != 1.0f && discoveryFlag.element) {
            owner.viewPager.bringToFront()
            discoveryFlag.element = false
            // Both tests must pass. The section's root topic must be on the whitelist, and the
            // refresh interval must have passed: with an interval of 3600 seconds and a last show
            // at time T, the check passes only after T + 3,600,000 ms.
            val showFollowDiscovery = ConfigStore.getConfig()
                    .getFollowDiscoveryTopicWhiteList()
                    .contains(section.getMeta2()
                            .getRootTopic()) &&
                    System.currentTimeMillis() > section.getMeta2().getLastShownFollowDiscoveryTimeMillis() + TimeUnit.SECONDS.toMillis(ConfigStore.getConfig().getFollowDiscoveryInjectionMinimumRefreshInterval())
            if (showFollowDiscovery) {
                // The request runs through subscribeOnIo. Each response is stored on the section
                // through doOnNext, and an ObserverAdapter subscribes so that the request runs.
                FlipboardManager
                        .instance
                        .flapClient
                        .service
                        .getContentGuide(section.getRemoteId())
                        .subscribeOnIo()
                        .doOnNext(ContentGuideConsumer(section))
                        .subscribe(ObserverAdapter())
            }
        }
    }

}
