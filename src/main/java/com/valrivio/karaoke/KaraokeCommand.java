package com.valrivio.karaoke;

import java.io.Serializable;
import java.util.StringTokenizer;

public class KaraokeCommand implements Serializable {
	private static final long serialVersionUID = -6259708810355592357L;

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
		// Splits on both '=' and '|', so this parses toString's "Key=..|Data=..|..." format; any
		// value holding '=' or '|' breaks the pairing. An empty value vanishes, so its key's token
		// pairs with the next name instead.
		StringTokenizer stk = new StringTokenizer(info, "=|");
		while (stk.hasMoreTokens()) {
			String var = stk.nextToken();
			// Each name consumes the following token as its value; unknown names are skipped one
			// token at a time, and absent fields keep their defaults.
			if (var.equals("Key") && stk.hasMoreTokens()) {
				cmdKey = stk.nextToken();
			} else if (var.equals("Data") && stk.hasMoreTokens()) {
				cmdData = stk.nextToken();
			} else if (var.equals("Opt") && stk.hasMoreTokens()) {
				cmdOption = stk.nextToken();
			} else if (var.equals("Res") && stk.hasMoreTokens()) {
				// A non-numeric Res value throws NumberFormatException out of the constructor.
				response = Integer.parseInt(stk.nextToken());
			} else if (var.equals("RData") && stk.hasMoreTokens()) {
				responseData = stk.nextToken();
			} else if (var.equals("RMsg") && stk.hasMoreTokens()) {
				responseMessage = stk.nextToken();
			}
		}
	}

	/**
	 * Response fields stay at their defaults (0 and empty).
	 */
	public KaraokeCommand(String key, String data, String option) {
		cmdId = 1;
		cmdKey = key;
		cmdData = data;
		cmdOption = option;
	}
	
	@Override
	public String toString() {
		// Line format read back by the String constructor; keep both in step.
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
