package com.belsania.bluelightfilter.lite.service;

import c.c.e.p;

class FilterBinder extends IFilterService.BinderBase {
    final FilterService service;

    FilterBinder(FilterService filterService) {
        service = filterService;
    }

    @Override
    public int getFilterColor() {
        int result = 0;
        if (service.filterStatus != null) {
            if ((service.filterStatus.isEnabled) && (service.filterStatus.isEnabledTemp)) {
                result = service.computeFilterColor(service.filterStatus.opacity, service.filterStatus.colorIdx);
            }
        }
        return result;
    }

    @Override
    public String getFilterStatusJson() {
        if (service.filterStatus != null) {
            return new p().a(service.filterStatus);
        } else {
            return null;
        }
    }

    @Override
    public String getCurrentStatusJson() {
        if (FilterService.currentStatus != null) {
            return new p().a(FilterService.currentStatus);
        } else {
            return null;
        }
    }
}
