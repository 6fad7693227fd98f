/*
 * Runnable that calls ProjectorService.captureScreen when run, so a capture can be scheduled as a
 * task.
 */
package com.belsania.bluelightfilter.lite.service;

class CaptureScreenTask implements Runnable
{
    final ProjectorService service;

    CaptureScreenTask(ProjectorService projectorService)
    {
        service = projectorService;
    }

    @Override
    public void run()
    {
        service.captureScreen();
    }
}
