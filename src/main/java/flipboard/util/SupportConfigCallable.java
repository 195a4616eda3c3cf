/*
 * Implements G by returning AppHolder.getSupportConfig() on every call.
 */
package flipboard.util;

import com.helpshift.support.F;
import com.helpshift.support.G;

final class SupportConfigCallable implements G {
    @Override
    public F call() {
        return AppHolder.getSupportConfig();
    }
}
