/*
 * Holds one int per UpdateAccountMessage constant, indexed by ordinal; SUCCEEDED maps to 1 and
 * every other constant keeps the default 0.
 */
package flipboard.activities;

import flipboard.service.FlipboardManager;

/**
 * Maps UpdateAccountMessage ordinals to switch case indexes.
 */
public final class UpdateAccountMessageSwitchMap {
    public static final int[] $SwitchMap$flipboard$service$FlipboardManager$UpdateAccountMessage =
            new int[FlipboardManager.UpdateAccountMessage.values().length];

    static {
        $SwitchMap$flipboard$service$FlipboardManager$UpdateAccountMessage[FlipboardManager.UpdateAccountMessage.SUCCEEDED.ordinal()] = 1;
    }
}
