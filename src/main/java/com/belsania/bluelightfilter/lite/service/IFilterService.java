/*
 * What bound clients read from the filter service: the overlay colour and two statuses as JSON.
 */
package com.belsania.bluelightfilter.lite.service;

import android.os.Binder;

interface IFilterService
{
    int getFilterColor();

    String getFilterStatusJson();

    String getCurrentStatusJson();

    abstract class BinderBase extends Binder implements IFilterService
    {
    }
}
