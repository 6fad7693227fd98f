/*
 * Runnable that calls FilterService.revertTransition when run, so the revert can be queued as a
 * task.
 */
package com.belsania.bluelightfilter.lite.service;

class OverlayRestoreRunnable implements Runnable
{
    final FilterService service;

    OverlayRestoreRunnable(FilterService filterService)
    {
        service = filterService;
    }

    @Override
    public void run()
    {
        service.revertTransition();
    }
}
