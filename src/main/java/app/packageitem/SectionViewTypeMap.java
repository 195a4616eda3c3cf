/*
 * Lookup table giving ITEM_SECTION_SMALL, ITEM_SECTION_MEDIUM and ITEM_SECTION_LARGE the case
 * numbers 1, 2 and 3 by ViewType ordinal; every other ViewType reads 0.
 */
package app.packageitem;

import app.packageitem.PackageAdapter.Companion.ViewType;

public final class SectionViewTypeMap {
  public static final int[] $SwitchMap$app$packageitem$ViewTypes$Companion$ViewType;
  
  static {
    $SwitchMap$app$packageitem$ViewTypes$Companion$ViewType = new int[ViewType.values().length];
    $SwitchMap$app$packageitem$ViewTypes$Companion$ViewType[ViewType.ITEM_SECTION_SMALL.ordinal()] = 1;
    $SwitchMap$app$packageitem$ViewTypes$Companion$ViewType[ViewType.ITEM_SECTION_MEDIUM.ordinal()] = 2;
    $SwitchMap$app$packageitem$ViewTypes$Companion$ViewType[ViewType.ITEM_SECTION_LARGE.ordinal()] = 3;
  }
}
