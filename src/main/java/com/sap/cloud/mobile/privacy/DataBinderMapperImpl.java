/*
 * Data binding mapper that binds no layout of its own. It chains to the androidx base adapters
 * mapper and to the permission request tracker's mapper, so that module's layouts resolve through
 * this one.
 */
package com.sap.cloud.mobile.privacy;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.List;

/**
 * The data binding mapper of this library. Its layouts bind no variables, so it maps no layout; the mappers
 * of the libraries it depends on are listed in {@link #collectDependencies()}.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        // Returns null for every layout, whichever of the two overloads is called, so the
        // dependencies answer instead.
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        return 0;
    }

    @Override
    public String convertBrIdToString(int localId) {
        return localId == 0 ? "_all" : null;
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        // The capacity of 2 matches the two mappers added here. The tracker's mapper adds the base
        // adapters mapper itself, so that mapper is reached on both paths.
        ArrayList<DataBinderMapper> result = new ArrayList<>(2);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        result.add(new com.sap.cloud.mobile.permission.request.tracker.DataBinderMapperImpl());
        return result;
    }
}
