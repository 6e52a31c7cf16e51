package com.uc.sticker.observer;

/**
 * Observer of StatusObservable: notifyProgress calls onStateChanged, notifyUpdated calls
 * onFinished.
 */
public interface ServiceListener {

	void onStateChanged(int state);

	void onFinished();
}
