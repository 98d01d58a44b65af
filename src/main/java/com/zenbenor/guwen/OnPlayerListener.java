/*
 * Callbacks from RecordPlayer: stopped with a file path, or playback completed.
 */
package com.zenbenor.guwen;

public interface OnPlayerListener {
     void onStop(String strFile);
     void onComplete( );
}
