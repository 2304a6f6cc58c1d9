package com.mirerio.antifake;

import android.graphics.Bitmap;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Face Engine Object
 *
 */
public class FaceEngineObject {
    /**
     * A list without duplicates, and callbacks run in registration order. Register and unregister
     * are synchronized; each notify loop walks a snapshot of the list, so they may run meanwhile.
     */
    private List<OnFaceEngineListener_> onFaceEngineListenerList = new CopyOnWriteArrayList<OnFaceEngineListener_>();

    /** regist face engine listener*/
    public synchronized void registFaceEngineListener(
    		OnFaceEngineListener_ faceEngineListener) {

        // A null listener is rejected here, so the notify loops never meet null.
        if (faceEngineListener == null) {
            throw new NullPointerException();
        }

        // Matching uses equals, so registering a listener twice adds it once.
        if (!onFaceEngineListenerList.contains(faceEngineListener)) {
        	onFaceEngineListenerList.add(faceEngineListener);
        }
    }

    /** unregist face engine listener*/
    public synchronized void unregistFaceEngineListener(
    		OnFaceEngineListener_ faceEngineListener) {
    	// Removing an absent or null listener does nothing.
    	onFaceEngineListenerList.remove(faceEngineListener);
    }

    /** get Order when verify is false */
    public void notifyListenersOnOrderPublish(int order) {
        // All notify methods call listeners on the calling thread. A listener registered or
        // unregistered while a loop is running, even from a callback, counts from the next loop.
        for (OnFaceEngineListener_ faceEngineListener : onFaceEngineListenerList) {
        	faceEngineListener.onOrderPublish(order);
        }
    }
    
    /** get Order when verify is true */
    public void notifyListenersOnNoOrderPublished(int faceVerifyErrorStatus) {
        for (OnFaceEngineListener_ faceEngineListener : onFaceEngineListenerList) {
        	faceEngineListener.onNoOrderPublished(faceVerifyErrorStatus);
        }
    }

    /** get the Bitmap of the verification face */
    public void notifyListenersOnFaceVerify(Bitmap verResBitmap) {
        for (OnFaceEngineListener_ faceEngineListener : onFaceEngineListenerList) {
        	faceEngineListener.onFaceVerify(verResBitmap);
        }
    }

    /** get action data */
    public void notifyListenersOnDoingAction(FaceResult_ faceResult_) {
        for (OnFaceEngineListener_ faceEngineListener : onFaceEngineListenerList) {
        	faceEngineListener.onDoingAction(faceResult_);
        }
    }

    /** judge whether fake body */
    public void notifyListenersIsFakeBody(int isFakeBody) {
        for (OnFaceEngineListener_ faceEngineListener : onFaceEngineListenerList) {
        	faceEngineListener.isFakeBody(isFakeBody);
        }
    }

    /** terminate Detection */
    public void notifyListenersOnTerminate(int terminateStatus) {
        for (OnFaceEngineListener_ faceEngineListener : onFaceEngineListenerList) {
        	faceEngineListener.onTerminate(terminateStatus);
        }
    }

    /** prepare Detection */
    public void notifyListenersOnPrepare(int status) {
        for (OnFaceEngineListener_ faceEngineListener : onFaceEngineListenerList) {
        	faceEngineListener.onPrepare(status);
        }
    }

    /** is face fake */
    public void notifyListenersOnAntiFaking(int errorStatus) {
        for (OnFaceEngineListener_ faceEngineListener : onFaceEngineListenerList) {
        	faceEngineListener.onAntiFaking(errorStatus);
        }
    }

    /** the result of Error Bitmap*/
    public void notifyListenersOnErrorImage(Bitmap errorResBitmap, int errorLine) {
        for (OnFaceEngineListener_ faceEngineListener : onFaceEngineListenerList) {
        	faceEngineListener.onErrorImage(errorResBitmap, errorLine);
        }
    }
}
