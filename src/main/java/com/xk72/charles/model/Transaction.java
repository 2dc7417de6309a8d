/*
 * A serializable record of one proxied exchange: request line parts, headers and bodies, response
 * code and message, five timestamps and a numeric status. ProxyEngine fills it in stages as a
 * request is read, sent and answered, and getURL rebuilds the address from protocol, host, port
 * and path. Every setter stores its value with no checks, so callers keep the fields consistent
 * with each other.
 */
package com.xk72.charles.model;

import com.xk72.proxy.http.HttpFields;

import java.io.Serializable;
import java.util.Date;

/**
 * One request and its response. The status is the transaction's own state; 80 is complete.
 */
public class Transaction implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * ProxyEngine's record and execute set this on completion; until then the status is 0.
	 */
	public static final int STATUS_COMPLETE = 80;

	private String method = "GET";
	private String protocol = "http";
	private String host;
	/**
	 * -1 means unknown: getURL then leaves the port out and ProxyEngine.execute picks 443 or 80
	 * from the protocol.
	 */
	private int port = -1;
	private String path;
	private int status;
	/**
	 * Start and request begin are stamped with the same Date, then request complete, response
	 * begin and end follow as each stage finishes.
	 */
	private Date startTime;
	private Date requestBeginTime;
	private Date requestCompleteTime;
	private Date responseBeginTime;
	private Date endTime;
	private HttpFields requestHeader;
	/**
	 * A null body means none was read: a request with neither length nor chunking, or a HEAD, 204
	 * or 304 response; stored response bodies are already de-chunked.
	 */
	private byte[] requestBody;
	private int responseCode;
	private String responseMessage;
	private HttpFields responseHeader;
	private byte[] responseBody;

	/**
	 * The request URL; the port is left out where it is the protocol's default or unknown.
	 */
	public String getURL() {
		boolean defaultPort = port == -1 || ("http".equals(protocol) && port == 80) || ("https".equals(protocol) && port == 443);
		return protocol + "://" + host + (defaultPort ? "" : ":" + port) + (path != null ? path : "");
	}

	public String getMethod() { return method; }
	public void setMethod(String method) { this.method = method; }
	public String getProtocol() { return protocol; }
	public void setProtocol(String protocol) { this.protocol = protocol; }
	public String getHost() { return host; }
	public void setHost(String host) { this.host = host; }
	public int getPort() { return port; }
	public void setPort(int port) { this.port = port; }
	public String getPath() { return path; }
	public void setPath(String path) { this.path = path; }
	public int getStatus() { return status; }
	public void setStatus(int status) { this.status = status; }
	public Date getStartTime() { return startTime; }
	public void setStartTime(Date startTime) { this.startTime = startTime; }
	public Date getRequestBeginTime() { return requestBeginTime; }
	public void setRequestBeginTime(Date requestBeginTime) { this.requestBeginTime = requestBeginTime; }
	public Date getRequestCompleteTime() { return requestCompleteTime; }
	public void setRequestCompleteTime(Date requestCompleteTime) { this.requestCompleteTime = requestCompleteTime; }
	public Date getResponseBeginTime() { return responseBeginTime; }
	public void setResponseBeginTime(Date responseBeginTime) { this.responseBeginTime = responseBeginTime; }
	public Date getEndTime() { return endTime; }
	public void setEndTime(Date endTime) { this.endTime = endTime; }
	public HttpFields getRequestHeader() { return requestHeader; }
	public void setRequestHeader(HttpFields requestHeader) { this.requestHeader = requestHeader; }
	public byte[] getRequestBody() { return requestBody; }
	public void setRequestBody(byte[] requestBody) { this.requestBody = requestBody; }
	public int getResponseCode() { return responseCode; }
	public void setResponseCode(int responseCode) { this.responseCode = responseCode; }
	public String getResponseMessage() { return responseMessage; }
	public void setResponseMessage(String responseMessage) { this.responseMessage = responseMessage; }
	public HttpFields getResponseHeader() { return responseHeader; }
	public void setResponseHeader(HttpFields responseHeader) { this.responseHeader = responseHeader; }
	public byte[] getResponseBody() { return responseBody; }
	public void setResponseBody(byte[] responseBody) { this.responseBody = responseBody; }
}
