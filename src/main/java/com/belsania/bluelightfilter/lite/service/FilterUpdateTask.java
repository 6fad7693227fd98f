/*
 * Runnable that calls applyFilter on the FilterService passed to its constructor each time it is
 * run.
 */
package com.belsania.bluelightfilter.lite.service;

class FilterUpdateTask implements Runnable
{
    final FilterService service;

    FilterUpdateTask(FilterService filterService)
    {
        service = filterService;
    }

    @Override
    public void run()
    {
        service.applyFilter();
    }
}
