/*
 * Confirm callback for the gallery-mode warning raised by CategoryItemClickListener: it reaches
 * the activity through that listener, clears remoteModePending, sets galleryModePending and queues
 * UI code 8233 at once.
 */
package com.belraren.android.mobileapp;

import app.support.InputCallback;

class CategoryGalleryConfirmListener implements InputCallback {
    final CategoryItemClickListener category;

    CategoryGalleryConfirmListener(CategoryItemClickListener categoryitemclicklistener) {
        this.category = categoryitemclicklistener;
    }

    @Override
    public boolean accept(String s) {
        CategoryActivity activity = category.activity;
        activity.remoteModePending = false;
        activity.galleryModePending = true;
        activity.sendUiCodeDelayed(8233, 0L);
        return true;
    }
}
