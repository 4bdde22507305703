package com.ucweb.db.xlib.bean;

/** Sends a message to a method of a game object. */
public interface MessageSender {

	void send(String gameObject, String methodName, String message);
}
