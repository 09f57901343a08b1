/*
 * Carries no data; receivers can only react to its type.
 */
package com.prilato.xiangxue.event;

public class StopRecordedEvent {
}
