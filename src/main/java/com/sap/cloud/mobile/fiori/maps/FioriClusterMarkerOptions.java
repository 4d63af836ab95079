/*
 * Describes a marker that stands for a cluster of merged markers, keeping the member marker
 * options in items. The Builder collects items, then build() fills each value that was not set
 * explicitly from those items. The point comes from the first item or (0,0), the colour from
 * getClusterColor, the priority from getClusterPriority, the label from the item count and the
 * layer from the first item. The constructor sets colour and priority icon to -1, which build()
 * reads as "not set".
 */
package com.sap.cloud.mobile.fiori.maps;

import android.graphics.drawable.Drawable;
import android.util.Pair;

import androidx.annotation.ColorInt;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * FioriClusterMarkerOptions is used to create FioriMarkers that represent
 * clusters of merged FioriMarkers.
 */
public class FioriClusterMarkerOptions extends FioriMarkerOptions {
    public final List<FioriMarkerOptions> items = new ArrayList<>();

    protected FioriClusterMarkerOptions(FioriPoint point, String title, int iconResourceID, Drawable customDrawable,
                                           @ColorInt int color, String legendTitle, String clusteringId, String numberLabel, boolean showInitials,
                                           int priorityIconId, int priorityValue, String layer, Object tag, List<FioriMarkerOptions> items) {
        super(point, title, iconResourceID, customDrawable, color, legendTitle, clusteringId, numberLabel, showInitials, priorityIconId, priorityValue, layer, tag);
        // Copies the builder's items into this object's own list, so later additions to the
        // builder's list do not change it.
        this.items.addAll(items);
    }

    @Override
    public int hashCode() {
        // Items are left out of the hash; this stays consistent because equals only narrows the
        // parent's equality.
        return super.hashCode();
    }

    @Override
    public boolean equals(final Object obj) {
        // Item lists are compared in order, element by element, via List.equals.
        return super.equals(obj) &&
                Objects.equals(this.items, ((FioriClusterMarkerOptions)obj).items);
    }

    /**
     * Builder used to construct a FioriClusterMarkerOptions object.
     */
    public static class Builder extends FioriMarkerOptions.Builder {
        public final List<FioriMarkerOptions> builderItems = new ArrayList<>();

        /**
         * Constructor for building a FioriClusterMarkerOptions object
         */
        public Builder() {
            builderColor = -1;
            builderPriorityIconId = -1;
        }

        /**
         * Set the items associated with this ClusteredMarker.
         *
         * @param items List of items to be clustered
         * @return the builder instance
         */
        public FioriClusterMarkerOptions.Builder items(List<FioriMarkerOptions> items) {
            // Appends rather than replaces, so calling this twice gives a cluster of both lists.
            builderItems.addAll(items);
            return this;
        }

        /**
         * Pairs a priority icon resource ID with its priority value.
         */
        private class ClusterPriority extends Pair<Integer, Integer> {
            public ClusterPriority(int icon, int value) {
                super(icon, value);
            }

            public int getPriorityIcon() { return first; }
            public int getPriorityValue() { return second; }
        }

        /**
         * Finds the highest priority among the items. Built-in icons LOW to VERY_HIGH count as 1
         * to 4. Any other item with a positive priorityValue competes by that value and keeps its
         * own icon.
         */
        private ClusterPriority getClusterPriority() {
            int priorityValue = 0;
            int priorityIcon = 0;
            for (FioriMarkerOptions item : builderItems) {
                if (item.priorityIconId == PriorityIconResource.LOW.getIconResId()) {
                    priorityValue = Math.max(priorityValue, 1);

                } else if (item.priorityIconId == PriorityIconResource.MEDIUM.getIconResId()) {
                    priorityValue = Math.max(priorityValue, 2);

                } else if (item.priorityIconId == PriorityIconResource.HIGH.getIconResId()) {
                    priorityValue = Math.max(priorityValue, 3);

                } else if (item.priorityIconId == PriorityIconResource.VERY_HIGH.getIconResId()) {
                    priorityValue = Math.max(priorityValue, 4);

                } else if (item.priorityValue > 0 && item.priorityValue > priorityValue) {
                    priorityValue = item.priorityValue;
                    priorityIcon = item.priorityIconId;
                }
            }

            if (priorityValue == 1) {
                return new ClusterPriority(PriorityIconResource.LOW.getIconResId(), priorityValue);
            } else if (priorityValue == 2) {
                return new ClusterPriority(PriorityIconResource.MEDIUM.getIconResId(), priorityValue);
            } else if (priorityValue == 3) {
                return new ClusterPriority(PriorityIconResource.HIGH.getIconResId(), priorityValue);
            } else if (priorityValue == 4) {
                return new ClusterPriority(PriorityIconResource.VERY_HIGH.getIconResId(), priorityValue);
            }
            // Reached only for a value of 0 (icon 0) or above 4 (the winning item's own icon).
            return new ClusterPriority(priorityIcon, priorityValue);
        }

        /**
         * Returns the colour shared by every item, or -1 if any item differs. An empty list gives
         * 0.
         */
        private int getClusterColor() {
            int idx = 0;
            int clusterColor = 0;
            boolean sameColor = true;

            // If all items have exactly the same color, we'll use it for our cluster.
            // If there's one difference in the color of the items, we'll use a bicolor marker
            for (FioriMarkerOptions item : builderItems) {
                if (idx == 0) {
                    clusterColor = item.color;
                } else {
                    // Both branches compare each later item's colour with the first item's colour.
                    if (clusterColor != 0) {
                        sameColor &= (clusterColor == item.color);
                    } else {
                        sameColor &= (item.color == 0);
                    }
                }
                idx++;
            }

            if (!sameColor) {
                return -1;
            }

            return clusterColor;
        }

        private String getClusterNumberLabel() {
            // Example: 1001 items give "1000+", while exactly 1000 give "1000".
            if (builderItems.size() > 1000) {
                return "1000+";
            } else {
                return "" + builderItems.size();
            }
        }

        @Override
        public FioriClusterMarkerOptions build() {
            // if the cluster location isn't provided at this point, use the first
            // item in the builderItems point
            if (builderPoint == null) {
                if (builderItems.size() > 0) {
                    builderPoint = builderItems.get(0).point;
                } else {
                    // An empty cluster with no point set is placed at (0,0).
                    builderPoint = new FioriPoint(0.0, 0.0);
                }
            }

            if (builderColor == -1) {
                builderColor = getClusterColor();
            }

            // The priority value is derived only together with the icon. If an icon was set
            // explicitly, builderPriorityValue stays as the caller set it.
            if (builderPriorityIconId == -1) {
                ClusterPriority priority = getClusterPriority();
                builderPriorityIconId = priority.getPriorityIcon();
                builderPriorityValue = priority.getPriorityValue();
            }

            if (builderNumberLabel == null) {
                builderNumberLabel = getClusterNumberLabel();
            }

            // if the layer hasn't been explicitly set, use the first item's layer value
            if ("default layer".equals(builderLayer)) {
                if (builderItems.size() > 0) {
                    if (builderItems.get(0).layer != null) builderLayer = builderItems.get(0).layer;
                }
            }

            // Passing builderItems is acceptable because the constructor copies it.
            return new FioriClusterMarkerOptions(builderPoint, builderTitle,
                    builderIconResourceId, builderDrawable, builderColor, builderLegendTitle,
                    builderClusteringId, builderNumberLabel, builderShowInitials, builderPriorityIconId,
                    builderPriorityValue, builderLayer, builderTag, builderItems);

        }
    }
}
