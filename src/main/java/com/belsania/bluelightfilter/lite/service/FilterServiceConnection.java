/*
 * Binds ProjectorService to the filter service: on connect it stores the binder, cast to
 * IFilterService, in the service's field and only then calls onFilterServiceConnected, so that
 * callback can use it; on disconnect the field returns to null.
 */
package com.belsania.bluelightfilter.lite.service;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class FilterServiceConnection implements ServiceConnection
{
    final ProjectorService service;

    FilterServiceConnection(ProjectorService projectorService)
    {
        service = projectorService;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder)
    {
        service.filterService = (IFilterService) binder;
        service.onFilterServiceConnected();
    }

    @Override
    public void onServiceDisconnected(ComponentName name)
    {
        service.filterService = null;
    }
}
