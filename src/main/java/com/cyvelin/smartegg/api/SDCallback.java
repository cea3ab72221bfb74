/*
 * Receives either a parsed SDBaseModel on success or the exception when a request fails.
 */
package com.cyvelin.smartegg.api;

import com.cyvelin.smartegg.apimodel.SDBaseModel;

public interface SDCallback {
    public void onFailure(final Exception e);
    public void onResponse(SDBaseModel modelObject);
}
