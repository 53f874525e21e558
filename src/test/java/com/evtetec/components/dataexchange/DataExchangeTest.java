/*
 * Exercises the data-exchange path end to end: a client send over SOAP to the running test web
 * app, the XML envelope round trip, and a form POST to the server servlet. What was received is
 * checked through the text DataReceiver4Console prints, so each exchange runs inside captured,
 * which swaps System.out for the length of the call. The first test changes the live config
 * objects handed out by the client and server factories. It sets the service URL and the
 * compressor items, and it resets the compressor items in a finally block.
 */
package com.evtetec.components.dataexchange;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;

import org.junit.Test;

import com.evtetec.TestWebApp;
import com.evtetec.components.dataexchange.compressor.DataCompressor;
import com.evtetec.components.dataexchange.parser.configitem.DataExchangeConfigItem;
import com.evtetec.components.dataexchange.parser.configitem.DataExchangeConfigItemsClient;
import com.evtetec.components.dataexchange.parser.configitem.DataExchangeConfigItemsServer;
import com.evtetec.components.dataexchange.provider.DataProvider;

public class DataExchangeTest {

    /**
     * Identifier of the exchange configured on both the client and the server side; the failing
     * servlet case uses the unknown identifier "nobody" instead.
     */
    private static final String ID = "horizon-console";

    /** Runs the call with System.out captured (DataReceiver4Console prints what it receives) and returns both. */
    private static Object[] captured(Callable<Object> call) throws Exception {
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Autoflush with UTF-8 so the Chinese test text survives the bytes-to-string round trip in
        // out.toString("UTF-8").
        System.setOut(new PrintStream(out, true, "UTF-8"));
        try {
            Object result = call.call();
            return new Object[] {result, out.toString("UTF-8")};
        } finally {
            // Restored in finally so a failing call does not leave later tests printing into a
            // discarded buffer.
            System.setOut(old);
        }
    }

    @Test
    public void sendCarriesTheTextOverSoapToTheConfiguredReceiver() throws Exception {
        String base = TestWebApp.start();
        // The shipped client config points at this web app under jetty:run (port 8080); the test app runs on a
        // free port, so the port of the parsed (live) parameter is set to it.
        Map params = DataExchangeConfigItemsClientFactory.getInstance().getDataExchangeConfigItems(ID)
                .getDataExchangerConfigItem().getMapParams();
        assertEquals("http://127.0.0.1:8080/services/DataExchangeService", params.get("service_url"));
        // The map belongs to the parsed config item itself, so this put redirects later sends that
        // read the same item to the test app's port.
        params.put("service_url", base + "/services/DataExchangeService");

        // Chinese text plus the XML-special characters <, > and & check encoding and escaping; the
        // random UUID makes the text unique to this run, so contains() cannot match stale output.
        String text = "数据交换 <a & b> " + UUID.randomUUID();
        // A local class rather than a lambda, because the provider must also extend
        // AbstractDataExchangeConfigParams.
        class Provider extends AbstractDataExchangeConfigParams implements DataProvider {
            public String getData() {
                return text;
            }
        }
        Object[] r = captured(() -> DataExchangeClient.getInstance().send(ID, new Provider()));
        assertEquals(Boolean.TRUE, r[0]);
        assertTrue((String) r[1], ((String) r[1]).contains(text));
        // The one-argument send has no provider passed in, so with none configured it answers
        // false.
        assertFalse("the shipped client configures no data-provider", DataExchangeClient.getInstance().send(ID));

        // with a data compressor on both sides (one that reverses the text)
        DataExchangeConfigItem reverser = new DataExchangeConfigItem();
        reverser.setClassName(Reverser.class.getName());
        DataExchangeConfigItemsClient client = DataExchangeConfigItemsClientFactory.getInstance().getDataExchangeConfigItems(ID);
        DataExchangeConfigItemsServer server = DataExchangeConfigItemsServerFactory.getInstance().getDataExchangeConfigItems(ID);
        // Reversing twice gives back the original, so the printed text still contains it only when
        // both sides apply the same reverser.
        client.setDataCompressorConfigItem(reverser);
        server.setDataCompressorConfigItem(reverser);
        try {
            r = captured(() -> DataExchangeClient.getInstance().send(ID, new Provider()));
            assertEquals(Boolean.TRUE, r[0]);
            assertTrue((String) r[1], ((String) r[1]).contains(text));
        } finally {
            // Reset to null so other tests reading the same config items run without a compressor.
            client.setDataCompressorConfigItem(null);
            server.setDataCompressorConfigItem(null);
        }
    }

    /**
     * Public and static so the class named through setClassName can be instantiated on its own,
     * without an enclosing test instance.
     */
    public static class Reverser extends AbstractDataExchangeConfigParams implements DataCompressor {
        public Object compress(Object obj) {
            return new StringBuilder(obj.toString()).reverse().toString();
        }

        public Object decompress(Object obj) {
            // Reversal is its own inverse: "abc" gives "cba", and "cba" gives "abc" again.
            return compress(obj);
        }
    }

    @Test
    public void xmlEnvelopeKeepsIdentifierAndDataAsGiven() {
        // Leading and trailing spaces, markup and & check that the envelope neither trims the data
        // nor leaves it escaped after parsing.
        String[] sent = {"R&D", " <p>a & b</p> "};
        assertArrayEquals(sent, DataExchangeXmlTool.parseXml(DataExchangeXmlTool.toXml(sent[0], sent[1])));
    }

    @Test
    public void postToTheServerServletAnswersItsResultCode() throws Exception {
        String text = "表单数据 " + UUID.randomUUID();
        // URL-encoded here, so the known identifier gets result code 1 and the receiver prints the
        // text.
        Object[] r = captured(() -> TestWebApp.post("/dataexchange", "identifier=" + ID + "&dataContent=" + URLEncoder.encode(text, StandardCharsets.UTF_8)));
        String answer = ((TestWebApp.Response) r[0]).text();
        assertTrue(answer, answer.contains("<result-code>1</result-code>"));
        assertTrue((String) r[1], ((String) r[1]).contains(text));

        // An unknown identifier gets result code 0 with the failure message, and the receiver must
        // print nothing of the text.
        r = captured(() -> TestWebApp.post("/dataexchange", "identifier=nobody&dataContent=" + text));
        answer = ((TestWebApp.Response) r[0]).text();
        assertTrue(answer, answer.contains("<result-code>0</result-code>"));
        assertTrue(answer, answer.contains("<message>数据交换接收失败。</message>"));
        assertFalse((String) r[1], ((String) r[1]).contains(text));
    }
}
