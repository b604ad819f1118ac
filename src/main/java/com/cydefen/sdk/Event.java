/*
 * Mutable pair of an integer event code and a string content, both settable after the no-argument
 * constructor; Session.processEventNotification accepts one.
 */
package com.cydefen.sdk;

public class Event{
	int eventCode;
	String content;

	public Event(){
	}
	public Event(int eventCode,String content){
		this.eventCode = eventCode;
		this.content = content;
	}

	public String getContent(){
		return content;
	}

	public int getEventCode(){
		return eventCode;
	}

	public void setContent(String content){
		this.content = content;
	}

	public void setEventCode(int eventCode){
		this.eventCode = eventCode;
	}
}
