/*
 * Pairs a main message with an optional reply and titles; equality and hashing both use only the
 * main message text, compared without regard to case.
 */
package com.talvator.lottery.bean;

public class Thread {

	public class Message2 {
		public UserInfo2 sender;
		public String text;
		public String imgUrl;
		public String imgEtag;
		public String time;
	}
    public Message2 main = new Message2();
	public Message2 reply;
	public String threadTitle;
	public String threadSubtitle;
	
	@Override
	public boolean equals(Object o) {
		return o instanceof Thread
				&& ((Thread) o).main.text.equalsIgnoreCase(main.text);
	}

	@Override
	public int hashCode() {
		if (main.text == null) {
			return 0;
		}
		int h = 0;
		for (int i = 0; i < main.text.length(); i++) {
			// Upper-casing and then lower-casing each char matches the comparison equalsIgnoreCase
			// makes, so "Abc" and "aBC" hash alike, as equals requires.
			h = 31 * h + Character.toLowerCase(Character.toUpperCase(main.text.charAt(i)));
		}
		return h;
	}
}
