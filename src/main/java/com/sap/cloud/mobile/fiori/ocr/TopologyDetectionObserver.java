package com.sap.cloud.mobile.fiori.ocr;

/**
 * Told the topology of the text detected in each camera frame; called on the main thread, so it
 * may update the UI.
 *
 * @see MlKitTextDetectionView#setTopologyDetectionObserver(TopologyDetectionObserver)
 */
public interface TopologyDetectionObserver {
    /**
     * @param topology the rows, columns and blocks of the words detected in the frame
     */
    void onTopologyDetected(TextBlockTopology topology);
}
