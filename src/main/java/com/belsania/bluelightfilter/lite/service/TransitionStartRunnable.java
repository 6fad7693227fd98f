/*
 * Runnable that calls FilterService.finishTransition when run, so that step can be scheduled for
 * later.
 */
package com.belsania.bluelightfilter.lite.service;

class TransitionStartRunnable implements Runnable
{
    final FilterService service;

    TransitionStartRunnable(FilterService filterService)
    {
        service = filterService;
    }

    @Override
    public void run()
    {
        service.finishTransition();
    }
}
