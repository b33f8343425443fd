/*
 * Keeps one PickerManager in a process-wide instance, so TempActivity can fetch what
 * PickerBuilder.start stored. A later start replaces the earlier manager.
 */
package com.melnerix.ios11.view.CropPickImage;

/**
 * Hands the PickerManager that PickerBuilder made on to TempActivity.
 */
public class GlobalHolder {
    private static final GlobalHolder instance = new GlobalHolder();
    private PickerManager pickerManager;

    public static GlobalHolder getInstance() {
        return instance;
    }

    public PickerManager getPickerManager() {
        return pickerManager;
    }

    public void setPickerManager(PickerManager pickerManager) {
        this.pickerManager = pickerManager;
    }
}
