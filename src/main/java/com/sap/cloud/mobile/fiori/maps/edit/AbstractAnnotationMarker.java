/*
 * Holds the state shared by all annotation markers (name, address, sequence number and selection
 * flag) and returns it through the AnnotationMarker getters. Position, selection changes,
 * branching and parceling are left to subclasses.
 */
package com.sap.cloud.mobile.fiori.maps.edit;

/**
 * Abstract base class for AnnotationMarkers
 */
public abstract class AbstractAnnotationMarker<T> implements AnnotationMarker<T> {

    /**
     * There is no setter here, so subclasses assign the sequence directly.
     */
    protected int             mSequence;
    protected String          mName;
    protected String          mAddress;
    protected boolean         mIsSelected;
    /**
     * Static, so one value is shared by every marker of every subclass.
     */
    protected static int      MAX_SEQUENCE = 0;

    /**
     * {@inheritDoc}
     */
    @Override
    public String getName() {
        return mName;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setName(String name) {
        this.mName = name;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setAddress(String address) {
        this.mAddress = address;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getAddress() {
        return mAddress;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getSequence() {
        return mSequence;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isSelected() {
        return mIsSelected;
    }
}
