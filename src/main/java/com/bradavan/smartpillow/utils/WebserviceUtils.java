/*
 * Sends SOAP 1.1 requests to a web service on a caller-given host and port, one upload per public
 * method, and reports the outcome through a listener as one of the integer codes below. Each call
 * starts its own background thread that builds the envelope, POSTs it, reads the whole reply,
 * finds the text between the operation's result tags and maps it to a code. Field values are
 * XML-escaped and wrapped in tags, then the whole inner record is escaped again, so it travels as
 * text inside one parameter. No state is shared between calls.
 */
package com.bradavan.smartpillow.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;

public class WebserviceUtils {
	/**
	 * Receives exactly one code per request, called on the worker thread rather than the caller's
	 * thread.
	 */
	public static interface OnWebserviceListener {
		public void onResult(int what);
	}

	/**
	 * Codes 256 to 259 are for setBTSqlFTPIniUNI, and 512 to 514 for setBTFourTable; the two
	 * ranges do not overlap, so one listener can tell them apart.
	 */
	public static final int INIT_RESULT_OK = 256;                    // 初始化设备成功
	public static final int INIT_RESULT_EXIST = 257;                 // 已初始化过
	public static final int INIT_RESULT_ERROR = 258;                 // 初始化失败
	public static final int INIT_RESULT_UNKNOWN = 259;               // 未知错误

	public static final int SET_RESULT_OK = 512;
	public static final int SET_RESULT_ERROR = 513;
	public static final int SET_RESULT_UNKNOWN = 514;
	
	/**
	 * Reads the stream one byte at a time until end of stream, closes it, and decodes the bytes
	 * with the platform default charset.
	 */
	public static String inputStream2String(InputStream is) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		for (int i = is.read(); i != -1; i = is.read()) {
			baos.write(i);
		}
		is.close();
		return baos.toString();
	}

	/**
	 * "&" must be replaced first, or the "&" inside the "&lt;" and "&gt;" it just added would be
	 * escaped again. Example: "a<b&c" becomes "a&lt;b&amp;c".
	 */
	public static String replaceXmlToken(String xml) {
		return xml.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;");
	}

    /**
     * Undoes only the "<" and ">" escapes, so "&amp;" and other entities stay as they are.
     */
    public static String replaceToken(String xml) {
        return xml.replaceAll("&lt;", "<").replaceAll("&gt;", ">");
    }

	/**
	 * Returns at once; the result arrives later through listener, which may be null to ignore it.
	 */
	public static void setBTSqlFTPIniUNI(final String interfaceIp,
			final String interfacePort, final String sqlipValue,
			final String sqlyhValue, final String sqlmmValue,
			final String sqldkValue, final String sqldbnameValue,
			final String ftpipValue, final String ftpyhValue,
			final String ftpmmValue, final String ftpdkValue,
			final String jbxxhzidValue, final String zdxxjchValue,
			final OnWebserviceListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				int resultCode = INIT_RESULT_OK;
				try {
					// The service path is fixed; only host and port come from the caller.
					String SERVER_URL = "http://" + interfaceIp + ":"
							+ interfacePort + "/WBBTToHolter.asmx";
					HttpURLConnection con = (HttpURLConnection) new URL(
							SERVER_URL).openConnection();
					// Enabling output turns the request into a POST with the envelope as body.
					con.setDoOutput(true);
					con.setRequestProperty("Pragma", "no-cache");
					con.setRequestProperty("Cache-Control", "no-cache");
					con.setRequestProperty("Content-Type",
							"text/xml; charset=utf-8");
					con.setRequestProperty("SOAPAction",
							"http://tempuri.org/SetBTSqlFTPIniUNI");
					OutputStreamWriter out = new OutputStreamWriter(
							con.getOutputStream());
					// String.valueOf turns a null argument into the text "null", so a missing
					// value is sent as that word rather than failing.
					String sqlip = "<sqlip>" + replaceXmlToken(String.valueOf(sqlipValue)) + "</sqlip>";
					String sqlyh = "<sqlyh>" + replaceXmlToken(String.valueOf(sqlyhValue)) + "</sqlyh>";
					String sqlmm = "<sqlmm>" + replaceXmlToken(String.valueOf(sqlmmValue)) + "</sqlmm>";
					String sqldk = "<sqldk>" + replaceXmlToken(String.valueOf(sqldkValue)) + "</sqldk>";
					String sqldbname = "<sqldbname>" + replaceXmlToken(String.valueOf(sqldbnameValue))
							+ "</sqldbname>";
					String ftpip = "<ftpip>" + replaceXmlToken(String.valueOf(ftpipValue)) + "</ftpip>";
					String ftpyh = "<ftpyh>" + replaceXmlToken(String.valueOf(ftpyhValue)) + "</ftpyh>";
					String ftpmm = "<ftpmm>" + replaceXmlToken(String.valueOf(ftpmmValue)) + "</ftpmm>";
					String ftpdk = "<ftpdk>" + replaceXmlToken(String.valueOf(ftpdkValue)) + "</ftpdk>";
					String jbxxhzid = "<jbxxhzid>" + replaceXmlToken(String.valueOf(jbxxhzidValue))
							+ "</jbxxhzid>";
					String zdxxjch = "<zdxxjch>" + replaceXmlToken(String.valueOf(zdxxjchValue)) + "</zdxxjch>";
					// The second escape turns the inner record into plain text for the sqlini
					// element. Example: a value "a&b" first becomes "<sqlip>a&amp;b</sqlip>", then
					// "&lt;sqlip&gt;a&amp;amp;b&lt;/sqlip&gt;".
					String content = replaceXmlToken("<SetBTSqlFTPIniUNI>"
							+ sqlip + sqlyh + sqlmm + sqldk + sqldbname + ftpip
							+ ftpyh + ftpmm + ftpdk + jbxxhzid + zdxxjch
							+ "</SetBTSqlFTPIniUNI>");
					String xmlInfo = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
							+ "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
							+ "<soap:Body>"
							+ "<SetBTSqlFTPIniUNI xmlns=\"http://tempuri.org/\">"
							+ "<sqlini>" + content + "</sqlini>"
							+ "</SetBTSqlFTPIniUNI>"
							+ "</soap:Body>"
							+ "</soap:Envelope>";
					out.write(new String(xmlInfo.getBytes(Charset
							.forName("utf-8"))));
					out.flush();
					out.close();
					// getInputStream throws on an HTTP error status, which lands in the catch and
					// gives INIT_RESULT_ERROR.
					String resultData = inputStream2String(con
							.getInputStream());
					con.disconnect();
                    // Unescaping first lets the result tags below be found even when the service
                    // returns them escaped.
                    resultData = replaceToken(resultData);
					int beginIndex = resultData
							.indexOf("<SetBTSqlFTPIniUNIResult>");
					int endIndex = resultData
							.indexOf("</SetBTSqlFTPIniUNIResult>");
					// Text starts right after the opening tag, which is 25 characters long; a tag
					// found at index 100 puts the value at index 125.
					int strStartIndex = beginIndex
							+ "<SetBTSqlFTPIniUNIResult>".length();
					// The end-before-start check also rejects a closing tag that appears before
					// the opening one, which would otherwise make substring throw.
					if (beginIndex == -1 || endIndex == -1
							|| endIndex < strStartIndex) {
						throw new IOException("no result in the reply");
					}
					String flag = resultData.substring(strStartIndex, endIndex);
					// Here "false" means the device had not been set up yet, so it counts as
					// success, while "true" means it was already done; the comparison ignores
					// case, and surrounding whitespace makes the flag unknown.
					if (flag.equalsIgnoreCase("false")) {
						resultCode = INIT_RESULT_OK;// 第一次初始化
					} else if (flag.equalsIgnoreCase("true")) {
						resultCode = INIT_RESULT_EXIST; // 已初始化过
					} else { // 未知错误
						resultCode = INIT_RESULT_UNKNOWN;
					}
				} catch (Throwable e) { // 初始化失败
					e.printStackTrace();
					resultCode = INIT_RESULT_ERROR;
				}
				if (listener != null) {
					listener.onResult(resultCode);
				}
			}
		}).start();
	}

	/**
	 * Same request and reply flow as setBTSqlFTPIniUNI, but for a single patient record sent
	 * inside the patient element under the SetBTFourTable action.
	 */
	public static void setBTFourTable(final String interfaceIp,
			final String interfacePort, final String jbxxhzidValue,
			final String jbxxxmValue, final String jbxxxbValue,
			final String jbxxnlValue, final String jbxxsfzValue,
			final String jbxxjwbsValue, final String zdxxhzidValue,
			final String zdxxjchValue, final String zdxxjcrqValue,
			final String zdxxqymcValue, final String zdxxzyhValue,
			final String zdxxjcyyValue, final String zdxxfyqkValue,
			final String zdxxlczdValue, final String zdxxjcysValue,
			final String zdxxjlhhValue, final String jlhxxjlhhValue,
			final String reportjchValue, final String reportxmValue,
			final String reportscsjValue, final String reportblljValue,
			final OnWebserviceListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				int resultCode = SET_RESULT_OK;
				try {
					String SERVER_URL = "http://" + interfaceIp + ":" + interfacePort + "/WBBTToHolter.asmx";
					HttpURLConnection con = (HttpURLConnection) new URL(SERVER_URL).openConnection();
					con.setDoOutput(true);
					con.setRequestProperty("Pragma", "no-cache");
					con.setRequestProperty("Cache-Control", "no-cache");
					con.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
					con.setRequestProperty("SOAPAction", "http://tempuri.org/SetBTFourTable");
					OutputStreamWriter out = new OutputStreamWriter(con.getOutputStream());
					String jbxxhzid = "<jbxxhzid>" + replaceXmlToken(String.valueOf(jbxxhzidValue)) + "</jbxxhzid>";
					String jbxxxm = "<jbxxxm>" + replaceXmlToken(String.valueOf(jbxxxmValue)) + "</jbxxxm>";
					String jbxxxb = "<jbxxxb>" + replaceXmlToken(String.valueOf(jbxxxbValue)) + "</jbxxxb>";
					String jbxxnl = "<jbxxnl>" + replaceXmlToken(String.valueOf(jbxxnlValue)) + "</jbxxnl>";
					String jbxxsfz = "<jbxxsfz>" + replaceXmlToken(String.valueOf(jbxxsfzValue)) + "</jbxxsfz>";
					String jbxxjwbs = "<jbxxjwbs>" + replaceXmlToken(String.valueOf(jbxxjwbsValue)) + "</jbxxjwbs>";
					String zdxxhzid = "<zdxxhzid>" + replaceXmlToken(String.valueOf(zdxxhzidValue)) + "</zdxxhzid>";
					String zdxxjch = "<zdxxjch>" + replaceXmlToken(String.valueOf(zdxxjchValue)) + "</zdxxjch>";
					String zdxxjcrq = "<zdxxjcrq>" + replaceXmlToken(String.valueOf(zdxxjcrqValue)) + "</zdxxjcrq>";
					String zdxxqymc = "<zdxxqymc>" + replaceXmlToken(String.valueOf(zdxxqymcValue)) + "</zdxxqymc>";
					String zdxxzyh = "<zdxxzyh>" + replaceXmlToken(String.valueOf(zdxxzyhValue)) + "</zdxxzyh>";
					String zdxxjcyy = "<zdxxjcyy>" + replaceXmlToken(String.valueOf(zdxxjcyyValue)) + "</zdxxjcyy>";
					String zdxxfyqk = "<zdxxfyqk>" + replaceXmlToken(String.valueOf(zdxxfyqkValue)) + "</zdxxfyqk>";
					String zdxxlczd = "<zdxxlczd>" + replaceXmlToken(String.valueOf(zdxxlczdValue)) + "</zdxxlczd>";
					String zdxxjcys = "<zdxxjcys>" + replaceXmlToken(String.valueOf(zdxxjcysValue)) + "</zdxxjcys>";
					String zdxxjlhh = "<zdxxjlhh>" + replaceXmlToken(String.valueOf(zdxxjlhhValue)) + "</zdxxjlhh>";
					String jlhxxjlhh = "<jlhxxjlhh>" + replaceXmlToken(String.valueOf(jlhxxjlhhValue)) + "</jlhxxjlhh>";
					String reportjch = "<reportjch>" + replaceXmlToken(String.valueOf(reportjchValue)) + "</reportjch>";
					String reportxm = "<reportxm>" + replaceXmlToken(String.valueOf(reportxmValue)) + "</reportxm>";
					String reportscsj = "<reportscsj>" + replaceXmlToken(String.valueOf(reportscsjValue)) + "</reportscsj>";
					String reportbllj = "<reportbllj>" + replaceXmlToken(String.valueOf(reportblljValue)) + "</reportbllj>";

					// The record is escaped a second time as a whole, so it reaches the service as
					// text, as in setBTSqlFTPIniUNI.
					String content = replaceXmlToken("<SetBTFourTable>"
									+ jbxxhzid + jbxxxm + jbxxxb + jbxxnl + jbxxsfz
									+ jbxxjwbs + zdxxhzid + zdxxjch + zdxxjcrq
									+ zdxxqymc + zdxxzyh + zdxxjcyy + zdxxfyqk
									+ zdxxlczd + zdxxjcys + zdxxjlhh + jlhxxjlhh
									+ reportjch + reportxm + reportscsj + reportbllj
									+ "</SetBTFourTable>");

					String xmlInfo = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
									+ "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
									+ "<soap:Body>"
									+ "<SetBTFourTable xmlns=\"http://tempuri.org/\">"
									+ "<patient>" + content + "</patient>"
									+ "</SetBTFourTable>"
									+ "</soap:Body>"
									+ "</soap:Envelope>";
					out.write(xmlInfo);
					out.flush();
					out.close();
					String resultData = inputStream2String(con.getInputStream());
					con.disconnect();
					// Unlike setBTSqlFTPIniUNI, the reply is not unescaped first, so only literal
					// result tags are matched; the opening tag here is 22 characters long.
					int beginIndex = resultData.indexOf("<SetBTFourTableResult>");
					int endIndex = resultData.indexOf("</SetBTFourTableResult>");
					int strStartIndex = beginIndex + "<SetBTFourTableResult>".length();
					if (beginIndex == -1 || endIndex == -1 || endIndex < strStartIndex) {
						throw new IOException("no result in the reply");
					}
					String flag = resultData.substring(strStartIndex, endIndex);
					// The meaning is the reverse of the initialisation call: "true" is success and
					// "false" is an error.
					if (flag.equalsIgnoreCase("false")) {
						resultCode = SET_RESULT_ERROR; // 返回false
					} else if (flag.equalsIgnoreCase("true")) {
						resultCode = SET_RESULT_OK; // 返回true
					} else {
						resultCode = SET_RESULT_UNKNOWN;
					}
				} catch (Throwable e) {
					e.printStackTrace();
					resultCode = SET_RESULT_ERROR;
				}
				if (listener != null) {
					listener.onResult(resultCode);
				}
			}
		}).start();
	}
}
