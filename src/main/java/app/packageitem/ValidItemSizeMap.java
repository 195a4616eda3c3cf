/*
 * Maps ValidItem.Size ordinals to case numbers, Small 1, Medium 2 and Large 3; any other size
 * constant reads 0.
 */
package app.packageitem;

import flipboard.model.ValidItem;

public final class ValidItemSizeMap {
  public static final int[] $SwitchMap$flipboard$model$ValidItem$Size;
  
  static {
    $SwitchMap$flipboard$model$ValidItem$Size = new int[ValidItem.Size.values().length];
    $SwitchMap$flipboard$model$ValidItem$Size[ValidItem.Size.Small.ordinal()] = 1;
    $SwitchMap$flipboard$model$ValidItem$Size[ValidItem.Size.Medium.ordinal()] = 2;
    $SwitchMap$flipboard$model$ValidItem$Size[ValidItem.Size.Large.ordinal()] = 3;
  }
}
