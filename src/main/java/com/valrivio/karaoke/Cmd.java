/*
 * Builds KaraokeCommand values for the player: fixed commands with no arguments as shared
 * constants, and factories that turn numbers into string arguments, where "P" as the last argument
 * marks a priority queue request.
 */
package com.valrivio.karaoke;

public class Cmd {
	public final static KaraokeCommand 
		STOP = new KaraokeCommand("stop", "", ""),
		PLAY = new KaraokeCommand("play", "", ""),
		PAUSE = new KaraokeCommand("pause", "", ""),
		NEXT = new KaraokeCommand("next", "", ""),
		REPEAT = new KaraokeCommand("reload", "", ""),
		VOCAL = new KaraokeCommand("vocal", "", ""),
		CHANGED = new KaraokeCommand("changed", "", ""),
		ASSISTANCE = new KaraokeCommand("assistance", "", "");
		
	public static KaraokeCommand QUEUE(long songId, boolean priority) {
		return new KaraokeCommand("queue", String.valueOf(songId), (priority ? "P" : ""));
	}
	
	public static KaraokeCommand QUEUE(String code, boolean priority) {
		return new KaraokeCommand("queue", code, (priority ? "P" : ""));
	}
	
	public static KaraokeCommand QUERY(String code) {
		return new KaraokeCommand("query", code, "");
	}
	
	public static KaraokeCommand REMOVE(int position) {
		return new KaraokeCommand("remove", String.valueOf(position), "");
	}
	
	public static KaraokeCommand MOVE(int pos1, int pos2) {
		return new KaraokeCommand("move", String.valueOf(pos1), String.valueOf(pos2));
	}
	
	public static KaraokeCommand VOLUME(int vol) {
		// Multiplies by 10, so vol 7 sends "70".
		return new KaraokeCommand("volume", String.valueOf(vol * 10), "");
	}
	
	public static KaraokeCommand PITCH(int vol) {
		// Centres the value on 5: vol 5 sends "0" and vol 2 sends "-3".
		return new KaraokeCommand("pitch", String.valueOf(vol - 5), "");
	}
	
	public static KaraokeCommand TEMPO(int vol) {
		// Maps vol to 2*vol-10: vol 5 sends "0" and vol 8 sends "6".
		return new KaraokeCommand("tempo", String.valueOf(vol * 2 - 10), "");
	}
	
}
