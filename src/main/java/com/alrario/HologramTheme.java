/*
 * Immutable bundle of one theme's layout and colours: line widths, vertical and horizontal
 * offsets, packed background colours and ChatFormatting colours for the title, meta, names and
 * ranked values.
 */
package com.alrario;

import net.minecraft.ChatFormatting;

/**
 * HologramManager subtracts the positive Y offsets from the base height, so larger values push
 * lines lower.
 */
public record HologramTheme(
    String id,
    String displayName,
    String description,
    int headerLineWidth,
    int metaLineWidth,
    int rowNameLineWidth,
    int rowValueLineWidth,
    double metaOffsetY,
    double dividerOffsetY,
    double entryStartOffsetY,
    double entrySpacingY,
    double rowNameXOffset,
    double rowValueXOffset,
    int headerBackground,
    int metaBackground,
    int dividerBackground,
    int topOneBackground,
    int topTwoBackground,
    int topThreeBackground,
    int defaultRowBackground,
    ChatFormatting titleColor,
    ChatFormatting metaColor,
    ChatFormatting topNameColor,
    ChatFormatting defaultNameColor,
    ChatFormatting firstValueColor,
    ChatFormatting secondValueColor,
    ChatFormatting thirdValueColor,
    ChatFormatting defaultValueColor) {
}
