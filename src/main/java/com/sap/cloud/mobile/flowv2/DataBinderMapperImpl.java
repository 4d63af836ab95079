/*
 * Wires this module into the data-binding lookup, but its own tables are empty, so it only answers
 * for the shared binding id 0 and hands out mappers for five dependency modules. Both
 * getDataBinder overloads look up INTERNAL_LAYOUT_ID_LOOKUP and fall through to null. getLayoutId
 * reads InnerLayoutIdLookup and getLayoutId returns 0 for every tag. convertBrIdToString reads
 * InnerBrLookup. No mutable state is shared, since every table is static and filled once.
 */
package com.sap.cloud.mobile.flowv2;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * DataBinderMapper implementation.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  public DataBinderMapperImpl() {
  }

  /**
   * SparseIntArray.get returns 0 for an absent key, and the lookup table has no entries. So
   * localizedLayoutId is 0, the tag check is skipped and null is returned for every layout id.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  /**
   * The null-or-empty check must come first so that views[0] is read only when at least one view
   * exists. After it, the same empty-table rule as the single-view overload makes the result null.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  /**
   * A null tag returns 0 before the map is touched. The ternary avoids unboxing a null Integer,
   * which would throw, so an unknown tag also yields 0.
   */
  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Only id 0 maps to "_all". SparseArray.get returns null for any other id, and that null is
   * returned as is.
   */
  @Override
  public String convertBrIdToString(int localId) {
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  /**
   * A new list with five fresh mapper instances is built on every call. The initial capacity of 5
   * matches that count.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(5);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.sap.cloud.mobile.fiori.DataBinderMapperImpl());
    result.add(new com.sap.cloud.mobile.onboarding.DataBinderMapperImpl());
    result.add(new com.sap.cloud.mobile.permission.request.tracker.DataBinderMapperImpl());
    result.add(new com.sap.cloud.mobile.privacy.DataBinderMapperImpl());
    return result;
  }

  /**
   * Initial capacity 0 and no puts, so every get on this table returns the default 0.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(0);

  /**
   * Static holder whose table is filled in its static initializer the first time
   * convertBrIdToString touches sKeys.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(1);

    static {
      sKeys.put(0, "_all");
    }
  }

  /**
   * Empty map, so getLayoutId gives 0 for every non-null tag.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(0);
  }
}
