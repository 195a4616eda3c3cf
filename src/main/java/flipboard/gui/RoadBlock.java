package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui.StringFormatter;
import flipboard.app.R;
import flipboard.model.ConfigService;
import flipboard.util.MeteringHelper;
import flipboard.util.ViewMeteringTarget;

/**
 * Stands over a metered article once the reader has read the free articles of the service's
 * period: it says so, and its button (a tap is needed) leads to the service's sign-in. The way the
 * reader left it is kept for the usage event.
 */
public class RoadBlock extends LinearLayout implements ViewMeteringTarget {
    private MeteringHelper.ExitPath exitPath;

    public RoadBlock(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the limit of {@code service} as reached.
     */
    public void setService(ConfigService service) {
        int max = service.meteringMaxArticleCountPerSession;
        ((TextView) findViewById(R.id.road_block_status)).setText(StringFormatter.format(MeteringHelper.getMeteringStatus(service), max, max, service.displayName()));
        ((TextView) findViewById(R.id.road_block_explanation)).setText(MeteringHelper.getMeteringExplanation(service));
    }

    public MeteringHelper.ExitPath getExitPath() {
        return exitPath;
    }

    @Override
    public void setExitPath(MeteringHelper.ExitPath exitPath) {
        this.exitPath = exitPath;
    }

    @Override
    public MeteringHelper.MeteringViewUsageType getViewType() {
        return MeteringHelper.MeteringViewUsageType.roadblockPage;
    }
}
