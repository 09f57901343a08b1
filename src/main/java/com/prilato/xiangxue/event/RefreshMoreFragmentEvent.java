/*
 * An empty type with no fields, so its type alone is the signal.
 */
package com.prilato.xiangxue.event;

public class RefreshMoreFragmentEvent {
}
