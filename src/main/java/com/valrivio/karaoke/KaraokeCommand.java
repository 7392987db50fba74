/*
 * Holds one karaoke command (key, data and option) together with the response code, data and
 * message. toString writes it as a pipe-separated Key=..|Data=.. line, and the string constructor
 * reads such a line back. The id is not part of that line, so a round trip through text leaves it
 * at 1.
 */
package com.valrivio.karaoke;

import java.io.Serializable;
import java.util.StringTokenizer;

public class KaraokeCommand implements Serializable {
	private static final long serialVersionUID = -6259708810355592357L;

	/**
	 * Defaults to 1, and the three-argument constructor sets 1 as well, so only setCmdId gives
	 * another value.
	 */
	private int cmdId = 1;
	private String cmdKey = "z";
	private String cmdData = "";
	private String cmdOption = "";

	private int response = 0;
	private String responseData = "";
	private String responseMessage = "";

	public KaraokeCommand() {
	}

	public KaraokeCommand(String info) {
		// Splits toString's "Key=..|Data=..|..." format into fields on '|', and each field at its
		// first '='; an empty value stays empty, but any value holding '|' breaks the pairing.
		StringTokenizer stk = new StringTokenizer(info, "|");
		while (stk.hasMoreTokens()) {
			String field = stk.nextToken();
			// A field without '=' gives an empty name and the whole field as its value, so it is
			// skipped. A field "Key=a=b" gives the name Key and the value "a=b".
			String var = field.substring(0, Math.max(field.indexOf('='), 0));
			String value = field.substring(field.indexOf('=') + 1);
			// Unknown names are skipped, and absent fields keep their defaults.
			if (var.equals("Key")) {
				cmdKey = value;
			} else if (var.equals("Data")) {
				cmdData = value;
			} else if (var.equals("Opt")) {
				cmdOption = value;
			} else if (var.equals("Res")) {
				// Integer.parseInt throws NumberFormatException when Res is not an integer, which
				// aborts the whole parse.
				response = Integer.parseInt(value);
			} else if (var.equals("RData")) {
				responseData = value;
			} else if (var.equals("RMsg")) {
				responseMessage = value;
			}
		}
	}

	public KaraokeCommand(String key, String data, String option) {
		cmdId = 1;
		cmdKey = key;
		cmdData = data;
		cmdOption = option;
	}
	
	@Override
	public String toString() {
		// A null string field prints as "null" and parses back as the text "null". For example,
		// key play, data 7 and the other defaults give Key=play|Data=7|Opt=|Res=0|RData=|RMsg=.
		return String.format("Key=%s|Data=%s|Opt=%s|Res=%d|RData=%s|RMsg=%s",
				cmdKey, cmdData, cmdOption, response, responseData,
				responseMessage);
	}

	public int getCmdId() {
		return cmdId;
	}

	public void setCmdId(int cmdId) {
		this.cmdId = cmdId;
	}

	public void setCmdKey(String cmdKey) {
		this.cmdKey = cmdKey;
	}

	public String getCmdKey() {
		return cmdKey;
	}

	public void setCmdData(String cmdData) {
		this.cmdData = cmdData;
	}

	public String getCmdData() {
		return cmdData;
	}

	public void setCmdOption(String cmdOption) {
		this.cmdOption = cmdOption;
	}

	public String getCmdOption() {
		return cmdOption;
	}

	public void setResponse(int response) {
		this.response = response;
	}

	public int getResponse() {
		return response;
	}

	public void setResponseData(String responseData) {
		this.responseData = responseData;
	}

	public String getResponseData() {
		return responseData;
	}

	public void setResponseMessage(String responseMessage) {
		this.responseMessage = responseMessage;
	}

	public String getResponseMessage() {
		return responseMessage;
	}
}
