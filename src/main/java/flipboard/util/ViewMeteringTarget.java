/*
 * Lets metering code set a view's exit path and read its usage type.
 */
package flipboard.util;

public interface ViewMeteringTarget {
    void setExitPath(MeteringHelper.ExitPath exitPath);

    MeteringHelper.MeteringViewUsageType getViewType();
}
