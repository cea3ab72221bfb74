/*
 * Empty base type that every listener event type must extend.
 */
package com.cyvelin.smartegg.bluetooth.callback;

public class AIBLEEvent {
}
