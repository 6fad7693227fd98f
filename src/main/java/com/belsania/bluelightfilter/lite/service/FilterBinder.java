/*
 * Exposes FilterService state through IFilterService.BinderBase: the current filter color, plus
 * JSON snapshots of the service's filterStatus and the static FilterService.userStatus.
 */
package com.belsania.bluelightfilter.lite.service;

import com.google.gson.Gson;

class FilterBinder extends IFilterService.BinderBase {
    final FilterService service;

    FilterBinder(FilterService filterService) {
        service = filterService;
    }

    @Override
    public int getFilterColor() {
        // Stays 0 unless the status is loaded and both isEnabled and isEnabledTemp are true. In
        // that case computeColor derives the color from opacity and colorIdx.
        int result = 0;
        if (service.filterStatus != null) {
            if ((service.filterStatus.isEnabled) && (service.filterStatus.isEnabledTemp)) {
                result = service.computeColor(service.filterStatus.opacity, service.filterStatus.colorIdx);
            }
        }
        return result;
    }

    @Override
    public String getFilterStatusJson() {
        if (service.filterStatus != null) {
            // Returns null rather than JSON while the status is unloaded; ProjectorService parses
            // this string with Gson.
            return new Gson().toJson(service.filterStatus);
        } else {
            return null;
        }
    }

    @Override
    public String getCurrentStatusJson() {
        if (FilterService.userStatus != null) {
            return new Gson().toJson(FilterService.userStatus);
        } else {
            return null;
        }
    }
}
