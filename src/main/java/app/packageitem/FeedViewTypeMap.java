/*
 * Lookup table from each ViewType constant's ordinal to a case number, filled once when the class
 * initializes, so code can branch on a ViewType by indexing this array with ordinal() and
 * switching on the small int. The feed, group, sponsor, item and ad view types receive the numbers
 * 1 to 22.
 */
package app.packageitem;

import app.packageitem.PackageAdapter.Companion.ViewType;

public final class FeedViewTypeMap {
  public static final int[] $SwitchMap$app$packageitem$ViewTypes$Companion$ViewType;
  
  static {
    // Sized from ViewType.values(), so every ordinal has a slot; any constant not set below keeps
    // the default 0, which matches no case number here.
    $SwitchMap$app$packageitem$ViewTypes$Companion$ViewType = new int[ViewType.values().length];
    // Example: a FEED_HEADER_MAGAZINE value reads 1 at its ordinal and AD_NO_AD reads 22; the
    // numbers follow the order of these lines and don't depend on the ordinal values themselves.
    $SwitchMap$app$packageitem$ViewTypes$Companion$ViewType[ViewType.FEED_HEADER_MAGAZINE.ordinal()] = 1;
    $SwitchMap$app$packageitem$ViewTypes$Companion$ViewType[ViewType.FEED_HEADER_PACKAGE.ordinal()] = 2;
    $SwitchMap$app$packageitem$ViewTypes$Companion$ViewType[ViewType.FEED_HEADER_PROFILE.ordinal()] = 3;
    $SwitchMap$app$packageitem$ViewTypes$Companion$ViewType[ViewType.FEED_HEADER_TOPIC.ordinal()] = 4;
    $SwitchMap$app$packageitem$ViewTypes$Companion$ViewType[ViewType.FEED_ACTIONS.ordinal()] = 5;
    $SwitchMap$app$packageitem$ViewTypes$Companion$ViewType[ViewType.GROUP_HEADER.ordinal()] = 6;
    $SwitchMap$app$packageitem$ViewTypes$Companion$ViewType[ViewType.SPONSOR_HEADER.ordinal()] = 7;
    $SwitchMap$app$packageitem$ViewTypes$Companion$ViewType[ViewType.ITEM_INTRO.ordinal()] = 8;
    $SwitchMap$app$packageitem$ViewTypes$Companion$ViewType[ViewType.ITEM_SECTION_SMALL.ordinal()] = 9;
    $SwitchMap$app$packageitem$ViewTypes$Companion$ViewType[ViewType.ITEM_SECTION_MEDIUM.ordinal()] = 10;
    $SwitchMap$app$packageitem$ViewTypes$Companion$ViewType[ViewType.ITEM_SECTION_LARGE.ordinal()] = 11;
    $SwitchMap$app$packageitem$ViewTypes$Companion$ViewType[ViewType.ITEM_POST_SMALL.ordinal()] = 12;
    $SwitchMap$app$packageitem$ViewTypes$Companion$ViewType[ViewType.ITEM_POST_MEDIUM.ordinal()] = 13;
    $SwitchMap$app$packageitem$ViewTypes$Companion$ViewType[ViewType.ITEM_POST_LARGE.ordinal()] = 14;
    $SwitchMap$app$packageitem$ViewTypes$Companion$ViewType[ViewType.ITEM_STATUS.ordinal()] = 15;
    $SwitchMap$app$packageitem$ViewTypes$Companion$ViewType[ViewType.ITEM_IMAGE.ordinal()] = 16;
    $SwitchMap$app$packageitem$ViewTypes$Companion$ViewType[ViewType.AD_MRAID.ordinal()] = 17;
    $SwitchMap$app$packageitem$ViewTypes$Companion$ViewType[ViewType.AD_VAST.ordinal()] = 18;
    $SwitchMap$app$packageitem$ViewTypes$Companion$ViewType[ViewType.AD_CONSTRUCTED_NATIVE.ordinal()] = 19;
    $SwitchMap$app$packageitem$ViewTypes$Companion$ViewType[ViewType.AD_CONSTRUCTED_NATIVE_DFP.ordinal()] = 20;
    $SwitchMap$app$packageitem$ViewTypes$Companion$ViewType[ViewType.AD_SHADOW.ordinal()] = 21;
    $SwitchMap$app$packageitem$ViewTypes$Companion$ViewType[ViewType.AD_NO_AD.ordinal()] = 22;
  }
}
