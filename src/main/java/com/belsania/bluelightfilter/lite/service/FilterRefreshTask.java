/*
 * Runnable that calls refreshFilter on its FilterService when run; FilterActionReceiver posts it
 * to the main looper on screen-on.
 */
package com.belsania.bluelightfilter.lite.service;

class FilterRefreshTask implements Runnable
{
    final FilterService service;

    FilterRefreshTask(FilterService filterService)
    {
        service = filterService;
    }

    @Override
    public void run()
    {
        service.refreshFilter();
    }
}
