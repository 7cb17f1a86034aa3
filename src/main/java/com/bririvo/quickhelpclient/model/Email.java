/*
 * Mail item record filled entirely by its constructor: image, name, time, text, a read-flag string
 * and an id.
 */
package com.bririvo.quickhelpclient.model;

public class Email {
	public String img;
	public String name;
	public String time;
	public String text;
	public String news;//0未读1已阅读
	public int id;

	public Email(String img, String name, String time, String text, String news, int id) {
		super();
		this.img = img;
		this.name = name;
		this.time = time;
		this.text = text;
		this.news = news;
		this.id = id;
	}

}
