/*
 * Same Size ordinal table as ValidItemSizeMap (Small 1, Medium 2, Large 3), its array created by
 * the field initializer before the static block fills it.
 */
package app.packageitem;

import flipboard.model.ValidItem;

public final class ValidItemSizeMapCopy {
  public static final int[] $SwitchMap$flipboard$model$ValidItem$Size = new int[ValidItem.Size.values().length];
  
  static {
    $SwitchMap$flipboard$model$ValidItem$Size[ValidItem.Size.Small.ordinal()] = 1;
    $SwitchMap$flipboard$model$ValidItem$Size[ValidItem.Size.Medium.ordinal()] = 2;
    $SwitchMap$flipboard$model$ValidItem$Size[ValidItem.Size.Large.ordinal()] = 3;
  }
}
