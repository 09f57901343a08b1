/*
 * Carries no data; a receiver can tell it apart only by its type.
 */
package com.prilato.xiangxue.event;

public class AnswerSheetNotifyEvent {
}
