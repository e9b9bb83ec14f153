// Stand-in for com.ox.gpuimg.GPUImageFilterGroup (GPUImage fork, absent): an ordered filter chain.
package com.ox.gpuimg;

import java.util.ArrayList;
import java.util.List;

public class GPUImageFilterGroup extends GPUImageFilter {

    private final List<GPUImageFilter> mFilters = new ArrayList<>();

    public void addFilter(GPUImageFilter filter) {
        mFilters.add(filter);
    }

    /** The chain in the order it was built (read by the app's VideoFilterDevice). */
    public List<GPUImageFilter> getFilters() {
        return mFilters;
    }

    @Override
    public void onDestroy() {
        for (GPUImageFilter filter : mFilters) {
            filter.onDestroy();
        }
    }
}
