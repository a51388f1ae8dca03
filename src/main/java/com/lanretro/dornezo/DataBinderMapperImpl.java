/*
 * Maps layout resource ids and view tags to the binding classes of two layouts. getDataBinder
 * looks the resource id up in INTERNAL_LAYOUT_ID_LOOKUP to get a local id, then checks the root
 * view's tag against an expected string before constructing the binding. getLayoutId does the
 * reverse lookup, from tag to resource id. collectDependencies adds the library's base-adapters
 * mapper to the result.
 */
package com.lanretro.dornezo;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.lanretro.dornezo.databinding.CustomMapsBindingImpl;
import com.lanretro.dornezo.databinding.LayoutPopUpBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends androidx.databinding.DataBinderMapper {

  private static final int LAYOUT_CUSTOMMAPS = 1;

  private static final int LAYOUT_LAYOUTPOPUP = 2;

  /**
   * SparseIntArray.get returns 0 for an unregistered key, so the local ids start at 1 and callers
   * test for a value above 0.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(2);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.custom_maps, LAYOUT_CUSTOMMAPS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_pop_up, LAYOUT_LAYOUTPOPUP);
  }

  @Override
  public ViewDataBinding getDataBinder(androidx.databinding.DataBindingComponent component,
      View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag must equal the expected string exactly. A null tag throws RuntimeException, and
      // any other wrong value throws IllegalArgumentException.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_CUSTOMMAPS: {
          if ("layout/custom_maps_0".equals(tag)) {
            return new CustomMapsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for custom_maps is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTPOPUP: {
          if ("layout/layout_pop_up_0".equals(tag)) {
            return new LayoutPopUpBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_pop_up is invalid. Received: " + tag);
        }
      }
    }
    // A layout id that is not registered yields null, not an error.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(androidx.databinding.DataBindingComponent component,
      View[] views, int layoutId) {
    // Null or empty arrays return null at once. For a registered layout, only the first view's tag
    // is checked for null, and this method returns null in every case.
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

  @Override
  public int getLayoutId(String tag) {
        if (tag == null) {
          return 0;
        }
        // A tag that is not in the map gives 0.
        Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
        return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Only id 0 is registered, as "_all"; any other id gives null.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(1);

    static {
      sKeys.put(0, "_all");
    }
  }

  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(2);

    static {
      sKeys.put("layout/custom_maps_0", com.lanretro.dornezo.R.layout.custom_maps);
      sKeys.put("layout/layout_pop_up_0", com.lanretro.dornezo.R.layout.layout_pop_up);
    }
  }
}
