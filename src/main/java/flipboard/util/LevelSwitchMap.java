/*
 * Holds two identical lookup tables that map each FlipLogger.Level ordinal to a case number: DEBUG
 * 1, INFO 2, WARN 3 and ERROR 4. Any level not listed keeps the array default of 0.
 */
package flipboard.util;

public final class LevelSwitchMap {
    public static final int[] $SwitchMap$flipboard$util$FlipLogger$Level = new int[FlipLogger.Level.values().length];
    public static final int[] $SwitchMap$flipboard$util$FlipLogger$Level$;

    static {
        $SwitchMap$flipboard$util$FlipLogger$Level[FlipLogger.Level.DEBUG.ordinal()] = 1;
        $SwitchMap$flipboard$util$FlipLogger$Level[FlipLogger.Level.INFO.ordinal()] = 2;
        $SwitchMap$flipboard$util$FlipLogger$Level[FlipLogger.Level.WARN.ordinal()] = 3;
        $SwitchMap$flipboard$util$FlipLogger$Level[FlipLogger.Level.ERROR.ordinal()] = 4;
        // The second table is created inside the static block after the first is filled, and
        // receives the same four values.
        $SwitchMap$flipboard$util$FlipLogger$Level$ = new int[FlipLogger.Level.values().length];
        $SwitchMap$flipboard$util$FlipLogger$Level$[FlipLogger.Level.DEBUG.ordinal()] = 1;
        $SwitchMap$flipboard$util$FlipLogger$Level$[FlipLogger.Level.INFO.ordinal()] = 2;
        $SwitchMap$flipboard$util$FlipLogger$Level$[FlipLogger.Level.WARN.ordinal()] = 3;
        $SwitchMap$flipboard$util$FlipLogger$Level$[FlipLogger.Level.ERROR.ordinal()] = 4;
    }
}
