/*
 * Runnable that stops ProjectorService when run, so stopping can be queued as a task behind other
 * work.
 */
package com.belsania.bluelightfilter.lite.service;

class PostCaptureTask implements Runnable
{
    final ProjectorService service;

    PostCaptureTask(ProjectorService projectorService)
    {
        service = projectorService;
    }

    @Override
    public void run()
    {
        // Stopping the service ends the projection in onDestroy.
        service.stopSelf();
    }
}
