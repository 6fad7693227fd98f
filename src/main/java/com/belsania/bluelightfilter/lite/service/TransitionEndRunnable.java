/*
 * Runnable whose only step is FilterService.revertTransition, letting that call be scheduled for
 * later.
 */
package com.belsania.bluelightfilter.lite.service;

class TransitionEndRunnable implements Runnable
{
    final FilterService service;

    TransitionEndRunnable(FilterService filterService)
    {
        service = filterService;
    }

    @Override
    public void run()
    {
        service.revertTransition();
    }
}
