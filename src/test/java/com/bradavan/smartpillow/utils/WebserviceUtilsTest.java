package com.bradavan.smartpillow.utils;

import com.bradavan.smartpillow.AppTestSupport;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilderFactory;

import org.xml.sax.InputSource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The two SOAP calls of WebserviceUtils against a small SOAP responder on this machine. */
public class WebserviceUtilsTest extends AppTestSupport {
    private HttpServer soap;
    /**
     * Written by the test thread and read by the server's handler thread, so the handler sees the
     * envelope set just before the call.
     */
    private volatile String reply;
    /**
     * Each entry holds path, SOAPAction and body; add throws once four requests are waiting, and
     * each test here sends at most three.
     */
    private final BlockingQueue<String[]> requests = new ArrayBlockingQueue<>(4);
    private final BlockingQueue<Integer> results = new ArrayBlockingQueue<>(4);
    /**
     * Every result the code under test reports is queued here, in order, for nextResult.
     */
    private final WebserviceUtils.OnWebserviceListener listener = results::add;

    @Before
    public void startSoap() throws Exception {
        // Port 0 lets the system pick a free port and backlog 0 takes the default; port() reads
        // back the chosen one.
        soap = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // The root context gets every path, so the test can check which path the client posted to.
        soap.createContext("/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                byte[] buffer = new byte[4096];
                // Reads until end of stream so the whole SOAP body is recorded, however the client
                // sends it.
                for (int n; (n = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                }
            }
            // The request is queued before the reply goes out, so once a result has arrived its
            // request is already waiting in the queue.
            requests.add(new String[]{exchange.getRequestURI().getPath(),
                    exchange.getRequestHeaders().getFirst("SOAPAction"), body.toString("UTF-8")});
            byte[] out = reply.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
            // The exact length is sent because a length of 0 would make the server send the body
            // chunked.
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream o = exchange.getResponseBody()) {
                o.write(out);
            }
        });
        soap.start();
    }

    @After
    public void stopSoap() {
        soap.stop(0);
    }

    private String port() {
        return String.valueOf(soap.getAddress().getPort());
    }

    /**
     * For example, envelope("SetBTFourTable", r) wraps r in a SetBTFourTableResponse element in
     * the tempuri namespace inside soap:Body.
     */
    private static String envelope(String method, String result) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<soap:Body><" + method + "Response xmlns=\"http://tempuri.org/\">" + result + "</" + method
                + "Response></soap:Body></soap:Envelope>";
    }

    /**
     * Gives the text of the first element with that tag; getTextContent resolves entities, so one
     * call turns an escaped inner document back into plain XML.
     */
    private static String text(String xml, String tag) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)))
                .getElementsByTagName(tag).item(0).getTextContent();
    }

    private String[] nextRequest() throws Exception {
        return requests.poll(10, TimeUnit.SECONDS);
    }

    private int nextResult() throws Exception {
        // A timeout gives null, which fails the test when it is unboxed to int.
        return results.poll(10, TimeUnit.SECONDS);
    }

    private void initDevice() {
        // The first two arguments are the service host and port; the other eleven are the settings
        // that the first test looks for in the body.
        WebserviceUtils.setBTSqlFTPIniUNI("127.0.0.1", port(), "10.0.0.5", "sa", "pw", "1433", "holter",
                "10.0.0.6", "ftp", "fpw", "21", "P1", "J7", listener);
    }

    @Test
    public void setBTSqlFTPIniUNISendsTheSettingsAndMapsTheReply() throws Exception {
        // A plain false result must give INIT_RESULT_OK.
        reply = envelope("SetBTSqlFTPIniUNI", "<SetBTSqlFTPIniUNIResult>false</SetBTSqlFTPIniUNIResult>");
        initDevice();
        assertEquals(WebserviceUtils.INIT_RESULT_OK, nextResult());
        String[] request = nextRequest();
        assertEquals("/WBBTToHolter.asmx", request[0]);
        assertEquals("http://tempuri.org/SetBTSqlFTPIniUNI", request[1]);
        // The settings go as one escaped XML document inside sqlini, each value in its own element
        // in a fixed order.
        assertTrue(request[2], request[2].contains("<soap:Body><SetBTSqlFTPIniUNI xmlns=\"http://tempuri.org/\"><sqlini>"
                + "&lt;SetBTSqlFTPIniUNI&gt;&lt;sqlip&gt;10.0.0.5&lt;/sqlip&gt;&lt;sqlyh&gt;sa&lt;/sqlyh&gt;"
                + "&lt;sqlmm&gt;pw&lt;/sqlmm&gt;&lt;sqldk&gt;1433&lt;/sqldk&gt;&lt;sqldbname&gt;holter&lt;/sqldbname&gt;"
                + "&lt;ftpip&gt;10.0.0.6&lt;/ftpip&gt;&lt;ftpyh&gt;ftp&lt;/ftpyh&gt;&lt;ftpmm&gt;fpw&lt;/ftpmm&gt;"
                + "&lt;ftpdk&gt;21&lt;/ftpdk&gt;&lt;jbxxhzid&gt;P1&lt;/jbxxhzid&gt;&lt;zdxxjch&gt;J7&lt;/zdxxjch&gt;"
                + "&lt;/SetBTSqlFTPIniUNI&gt;</sqlini></SetBTSqlFTPIniUNI></soap:Body>"));

        // The reply is read after unescaping, so an escaped result counts too; "true" = set up before.
        reply = envelope("SetBTSqlFTPIniUNI", "&lt;SetBTSqlFTPIniUNIResult&gt;true&lt;/SetBTSqlFTPIniUNIResult&gt;");
        initDevice();
        assertEquals(WebserviceUtils.INIT_RESULT_EXIST, nextResult());
        // With nothing listening, the call cannot connect, and that failure must come back as
        // INIT_RESULT_ERROR.
        soap.stop(0);
        initDevice();
        assertEquals(WebserviceUtils.INIT_RESULT_ERROR, nextResult());
    }

    @Test
    public void setBTFourTableSendsThePatientAndMapsTheReply() throws Exception {
        reply = envelope("SetBTFourTable", "<SetBTFourTableResult>true</SetBTFourTableResult>");
        // Twenty-one distinct values, v0 to v20, so the position of each argument can be checked
        // in the body.
        String[] values = new String[21];
        for (int i = 0; i < values.length; i++) {
            values[i] = "v" + i;
        }
        // Holds both characters that XML must escape.
        values[1] = "Li & <Wang>";
        // Kept as a Runnable so the same twenty-one arguments can be sent three times.
        Runnable send = () -> WebserviceUtils.setBTFourTable("127.0.0.1", port(), values[0], values[1], values[2],
                values[3], values[4], values[5], values[6], values[7], values[8], values[9], values[10], values[11],
                values[12], values[13], values[14], values[15], values[16], values[17], values[18], values[19],
                values[20], listener);
        send.run();
        assertEquals(WebserviceUtils.SET_RESULT_OK, nextResult());
        String[] request = nextRequest();
        assertEquals("http://tempuri.org/SetBTFourTable", request[1]);
        assertTrue(request[2], request[2].contains("<SetBTFourTable xmlns=\"http://tempuri.org/\"><patient>"
                + "&lt;SetBTFourTable&gt;&lt;jbxxhzid&gt;v0&lt;/jbxxhzid&gt;&lt;jbxxxm&gt;"));
        // The first parse gives the inner patient document as text, and the second parse reads the
        // name out of it.
        String patient = text(request[2], "patient"); // a name with markup characters stays that name
        assertEquals("Li & <Wang>", text(patient, "jbxxxm"));
        // The last two values close the inner document, so every argument has been sent in order.
        assertTrue(request[2], request[2].contains("&lt;reportscsj&gt;v19&lt;/reportscsj&gt;"
                + "&lt;reportbllj&gt;v20&lt;/reportbllj&gt;&lt;/SetBTFourTable&gt;</patient></SetBTFourTable>"));

        reply = envelope("SetBTFourTable", "<SetBTFourTableResult>false</SetBTFourTableResult>");
        send.run();
        assertEquals(WebserviceUtils.SET_RESULT_ERROR, nextResult());
        // With the server stopped, the third send must also report SET_RESULT_ERROR.
        soap.stop(0);
        send.run();
        assertEquals("no service listening", WebserviceUtils.SET_RESULT_ERROR, nextResult());
    }
}
